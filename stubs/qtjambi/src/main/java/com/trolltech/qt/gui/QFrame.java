// Stand-in for Qt Jambi 4's QFrame.
package com.trolltech.qt.gui;

public class QFrame extends QWidget {

	public enum Shape {
		NoFrame, Box, Panel, StyledPanel, HLine, VLine, WinPanel
	}

	private Shape shape = Shape.NoFrame;

	public QFrame(QWidget parent) {
		super(parent);
	}

	public void setFrameShape(Shape shape) {
		this.shape = shape;
		update();
	}

	public Shape frameShape() {
		return shape;
	}
}
