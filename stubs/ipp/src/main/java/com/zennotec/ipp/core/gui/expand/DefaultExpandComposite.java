// Stand-in for the IPP designer's content of an expandable section.
package com.zennotec.ipp.core.gui.expand;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class DefaultExpandComposite {
	protected Composite expandComposite;

	public DefaultExpandComposite(Composite parent) {
		expandComposite = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.verticalSpacing = 0;
		expandComposite.setLayout(gl);
	}

	public Control getControl() {
		return expandComposite;
	}

	public void dispose() {
		if (!expandComposite.isDisposed()) {
			expandComposite.dispose();
		}
	}
}
