package com.zennotec.ipp.impl.alarm;

import com.zennotec.ipp.core.Project;
import com.zennotec.ipp.core.properties.CPResourceManager;
import com.zennotec.ipp.core.properties.MetaDataManager;
import com.zennotec.ipp.editors.core.app.DefaultEditorDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;

/**
 * Shared set-up of the alarm editor tests: a host shell, an active project holding the
 * subclass's group addresses, an alarm application on its panel, and the editor opened
 * without its modal loop. SWT needs a display (xvfb-run where there is none).
 */
public abstract class AlarmEditorFixture {
	protected Display display;
	protected Shell host;
	protected Project project;
	protected AlarmApplication app;
	protected AlarmEditor editor;

	/** Adds the test's group addresses to the project, before it becomes active. */
	protected abstract void addAddresses(Project project);

	@Before
	public void setUpFixture() throws Exception {
		display = Display.getDefault();
		host = new Shell(display);
		project = new Project("test");
		addAddresses(project);
		Project.setActiveProject(project);
		app = new AlarmApplication();
		project.getPanel().addChild(app);
		MetaDataManager.addMetaDataListener(app);
	}

	@After
	public void tearDownFixture() {
		MetaDataManager.removeMetaDataListener(app);
		closeEditor();
		host.dispose();
	}

	/** What createComponent does, without its modal loop. */
	protected void openEditor() throws Exception {
		Method load = AlarmApplication.class.getDeclaredMethod("loadObjectGAs");
		load.setAccessible(true);
		load.invoke(app);
		editor = new AlarmEditor(host, app);
		editor.build();
	}

	/** Disposes the editor's shell if it is open; what was not applied is cancelled. */
	protected void closeEditor() {
		if (editor != null && !editor.getShell().isDisposed()) {
			editor.getShell().dispose();
		}
	}

	protected static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The editor's i-th contact row. */
	protected AlarmElement row(int i) {
		try {
			return (AlarmElement) ((Composite) field(AlarmEditor.class, editor, "table")).getChildren()[i];
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Selects one of the dialog's buttons, e.g. "applyButton". */
	protected void press(String buttonField) throws Exception {
		((Button) field(DefaultEditorDialog.class, editor, buttonField)).notifyListeners(SWT.Selection, new Event());
	}

	protected CPResourceManager texts() {
		return CPResourceManager.getInstance(project.getPanel());
	}
}
