package com.zalnoren.mgui;

import com.zalnoren.mgui.gfx.Color;
import com.zalnoren.mgui.gfx.Graphics;

import java.awt.Component;

/**
 * A lightweight mgui component over java.awt.Component; subclasses draw in paintComponent.
 */
public class PComponent extends Component {

	private Color background;

	public void setBackground(Color c) {
		background = c;
		super.setBackground(c);
	}

	public Color getBackground() {
		return background;
	}

	public void paint(java.awt.Graphics g) {
		paintComponent(new Graphics(g));
	}

	public void paintComponent(Graphics g) {
	}
}
