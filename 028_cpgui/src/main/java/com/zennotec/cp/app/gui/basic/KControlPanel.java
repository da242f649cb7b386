package com.zennotec.cp.app.gui.basic;

import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QLine;
import com.zennotec.cp.app.gui.basic.ui.KComponentUI;
import com.zennotec.cp.app.gui.basic.ui.KControlPanelUI;
import com.zennotec.cp.app.gui.skin.KSkinManager;

/**
 * Panel of a control area: a function line along its top and separator lines.
 */
public class KControlPanel extends KPanel {

	public static final int FUNCTION_LINE_HEIGHT = KUtils.is9Inch() ? 3 : 4;

	protected QLine[] separators;
	protected QColor functionLineColor;
	protected int functionLineHeight = FUNCTION_LINE_HEIGHT;

	public KControlPanel(String name) {
		this(name, false);
	}

	public KControlPanel(String name, boolean clip) {
		super(name, clip);
		functionLineColor = KSkinManager.getColor("ControlFrame", "Function Line Neutral");
	}

	public KComponentUI getComponentUI() {
		if (ui == null) {
			ui = new KControlPanelUI();
		}
		return ui;
	}

	public void setFunctionLineColor(QColor color) {
		functionLineColor = color;
		repaint();
	}

	public QColor getFunctionLineColor() {
		return functionLineColor;
	}

	public void setFunctionLineHeight(int height) {
		functionLineHeight = height;
		repaint();
	}

	public int getFunctionLineHeight() {
		return functionLineHeight;
	}

	public void setSeparator(QLine line) {
		setSeparators(line == null ? null : new QLine[] { line });
	}

	public void setSeparators(QLine[] lines) {
		separators = lines;
		repaint();
	}

	public QLine[] getSeparators() {
		return separators;
	}

	/**
	 * Sets the texts again after a language change.
	 */
	protected void refreshTexts() {
		repaint();
	}

	protected void release() {
		separators = null;
		super.release();
	}
}
