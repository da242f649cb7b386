// Stand-in for the IPP designer's row of tool buttons.
package com.zennotec.ipp.core.gui.expand;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ToolBarView {
	private final Composite bar;

	public ToolBarView(Composite parent) {
		bar = new Composite(parent, SWT.NONE);
		bar.setLayout(new RowLayout(SWT.HORIZONTAL));
		bar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	public Button createButton(Image image) {
		Button button = new Button(bar, SWT.PUSH);
		button.setImage(image);
		return button;
	}
}
