// Stand-in for the IPP designer's modal editor dialog (library, workspace, parameter area, buttons).
package com.zennotec.ipp.editors.core.app;

import com.zennotec.ipp.core.resources.ColorHolder;
import com.zennotec.ipp.core.resources.FontsHolder;
import com.zennotec.ipp.editors.core.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * open() builds the library (left), the header and workspace (right), the parameter area under
 * the workspace and the Help/Apply/OK/Cancel buttons, then runs the event loop until the shell
 * is disposed; atClose runs once on disposal. The buttons report to widgetSelected.
 */
public abstract class DefaultEditorDialog implements SelectionListener {
	protected Display display;
	protected Shell shell;
	protected Composite parameterArea;
	protected Composite headerComposite;
	protected Color headerTableColor;
	protected Button helpButton, applyButton, okButton, cancelButton;
	private Label workspaceTitle;
	private String workspaceText = "";
	private boolean withParamArea;

	public DefaultEditorDialog(Shell parent) {
		display = parent.getDisplay();
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		headerTableColor = display.getSystemColor(SWT.COLOR_DARK_BLUE);
	}

	public abstract void insertIntoLibrary(Composite parent);

	public abstract void insertIntoWorkspace(Composite parent);

	public abstract void insertIntoParameterArea(Composite parent);

	public Display getDisplay() {
		return display;
	}

	public Shell getShell() {
		return shell;
	}

	public void setTitleBarName(String name) {
		shell.setText(name);
	}

	public void setWorkspaceTitle(String title) {
		workspaceText = title;
		if (workspaceTitle != null && !workspaceTitle.isDisposed()) {
			workspaceTitle.setText(title);
			workspaceTitle.getParent().layout();
		}
	}

	public void setWithParamArea(boolean with) {
		withParamArea = with;
	}

	/** Builds the dialog and blocks until it is closed. */
	public void open() {
		build();
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/** Builds the dialog's contents without opening it. */
	public void build() {
		shell.setLayout(grid(2, 0));
		shell.addListener(SWT.Dispose, e -> atClose());

		Composite library = new Composite(shell, SWT.NONE);
		library.setLayout(grid(1, 0));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, true);
		gd.widthHint = 280;
		library.setLayoutData(gd);
		library.setBackground(ColorHolder.libraryBackgroundColor);

		Composite right = new Composite(shell, SWT.NONE);
		right.setLayout(grid(1, 0));
		right.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		headerComposite = new Composite(right, SWT.NONE);
		headerComposite.setLayout(grid(1, 4));
		headerComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		headerComposite.setBackground(ColorHolder.backgroundPageColor);
		workspaceTitle = new Label(headerComposite, SWT.NONE);
		workspaceTitle.setFont(FontsHolder.BASIC_GROUP_FONT);
		workspaceTitle.setForeground(headerTableColor);
		workspaceTitle.setBackground(ColorHolder.backgroundPageColor);
		workspaceTitle.setText(workspaceText);
		workspaceTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Composite workspace = new Composite(right, SWT.NONE);
		workspace.setLayout(grid(1, 0));
		workspace.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		workspace.setBackground(ColorHolder.backgroundPageColor);

		if (withParamArea) {
			parameterArea = new Composite(right, SWT.NONE);
			parameterArea.setLayout(grid(1, 0));
			gd = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
			parameterArea.setLayoutData(gd);
			parameterArea.setBackground(ColorHolder.parametersBackgroundColor);
		}

		Composite buttons = new Composite(shell, SWT.NONE);
		buttons.setLayout(grid(5, 6));
		gd = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
		gd.horizontalSpan = 2;
		buttons.setLayoutData(gd);
		helpButton = button(buttons, Messages.getString("editors.help"));
		new Label(buttons, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		applyButton = button(buttons, Messages.getString("editors.apply"));
		okButton = button(buttons, Messages.getString("editors.ok"));
		cancelButton = button(buttons, Messages.getString("editors.cancel"));

		insertIntoLibrary(library);
		insertIntoWorkspace(workspace);
		if (withParamArea) {
			insertIntoParameterArea(parameterArea);
		}
		shell.setSize(1100, 720);
		shell.layout(true, true);
	}

	private Button button(Composite parent, String text) {
		Button b = new Button(parent, SWT.PUSH);
		b.setText(text);
		GridData gd = new GridData();
		gd.widthHint = 90;
		b.setLayoutData(gd);
		b.addSelectionListener(this);
		return b;
	}

	private static GridLayout grid(int columns, int margin) {
		GridLayout gl = new GridLayout(columns, false);
		gl.marginWidth = margin;
		gl.marginHeight = margin;
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		return gl;
	}

	/** Runs once when the dialog's shell is disposed. */
	public void atClose() {
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}
}
