// Stand-in for the IPP designer's bar of expandable sections.
package com.zennotec.ipp.core.gui.expand;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/** Each section is a header and a control composite; clicking the header folds the section. */
public class IPExpandBar extends Composite {
	private Composite controlComposite;
	private final Map<String, Control> titleControls = new HashMap<String, Control>();

	public IPExpandBar(Composite parent, int style) {
		super(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.verticalSpacing = 0;
		setLayout(gl);
	}

	public Composite createHeaderComposite(String title, boolean expanded) {
		Label header = new Label(this, SWT.NONE);
		header.setText((expanded ? "\u25BE " : "\u25B8 ") + title);
		header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		controlComposite = new Composite(this, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		controlComposite.setLayout(gl);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.exclude = !expanded;
		controlComposite.setLayoutData(gd);
		controlComposite.setVisible(expanded);
		Composite section = controlComposite;
		header.addListener(SWT.MouseDown, e -> {
			GridData data = (GridData) section.getLayoutData();
			data.exclude = !data.exclude;
			section.setVisible(!data.exclude);
			header.setText((data.exclude ? "\u25B8 " : "\u25BE ") + title);
			layout(true, true);
		});
		return controlComposite;
	}

	public Composite getControlComposite() {
		return controlComposite;
	}

	public void addTitleControl(String title, Control control) {
		titleControls.put(title, control);
	}

	public Control getTitleControl(String title) {
		return titleControls.get(title);
	}
}
