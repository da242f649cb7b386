// Stand-in for the IPP designer's label with a settable bottom margin.
package com.zennotec.ipp.widgets.custom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CLabel extends Composite {
	private final Label label;

	public CLabel(Composite parent, int style) {
		super(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		setLayout(gl);
		label = new Label(this, style);
		label.setLayoutData(new GridData(SWT.FILL, SWT.END, true, true));
	}

	public void setText(String text) {
		label.setText(text);
	}

	public String getText() {
		return label.getText();
	}

	public void setBottomMargin(int margin) {
		((GridLayout) getLayout()).marginBottom = margin;
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		label.setBackground(color);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		label.setFont(font);
	}
}
