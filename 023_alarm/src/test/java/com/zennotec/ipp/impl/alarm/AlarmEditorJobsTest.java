package com.zennotec.ipp.impl.alarm;

import static org.junit.Assert.*;

import com.zennotec.cp.sys.config.ConfigNode;
import com.zennotec.ipp.core.Project;
import com.zennotec.ipp.core.objects.GroupAddress;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.junit.Test;

/** The editor's widgets driven as a user would, then Apply; SWT needs a display (xvfb-run where there is none). */
public class AlarmEditorJobsTest extends AlarmEditorFixture {
	private GroupAddress door, window;

	@Override
	protected void addAddresses(Project project) {
		door = new GroupAddress(1, 0, 1, "Door contact", "BIT1");
		window = new GroupAddress(1, 0, 3, "Window contact", "BIT1");
		project.addGroupAddress(door);
		project.addGroupAddress(window);
	}

	private Object editorField(String name) throws Exception {
		return field(AlarmEditor.class, editor, name);
	}

	private Object overviewField(String name) throws Exception {
		return field(OverviewComposite.class, editor.getOverviewComposite(), name);
	}

	private static void send(Widget w, int type) {
		w.notifyListeners(type, new Event());
	}

	private static void select(Combo combo, int index) {
		combo.select(index);
		send(combo, SWT.Selection);
	}

	private static void type(Text text, String value) {
		send(text, SWT.FocusIn);
		text.setText(value);
		send(text, SWT.FocusOut);
	}

	private static <T> T find(Control c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void contactsAddedAndEditedThroughWidgetsAreStoredOnApply() throws Exception {
		openEditor();
		row(0).setAddress(door, true); // a drop on the sensor cell
		row(1).setAddress(window, true);
		send(row(0), SWT.MouseDown); // the user clicks the first row again
		select((Combo) editorField("typeCombo"), 2);
		select((Combo) editorField("monitorCombo"), 1);
		type((Text) editorField("descrText"), "Front door");
		type((Text) editorField("onText"), "Open");
		type((Text) editorField("failText"), "Broken");
		type((Text) editorField("msg1Text"), "Released");
		type((Text) editorField("msg2Text"), "Failure");
		Button thirdCircuit = (Button) row(1).getChildren()[6]; // sensor, |, enable, |, circuits 1..8
		thirdCircuit.setSelection(true);
		send(thirdCircuit, SWT.Selection);
		press("applyButton");

		ConfigNode first = app.getNode().getChild("INPUT0");
		assertEquals(Byte.valueOf((byte) 3), first.getProperty("IN_TYPE"));
		assertEquals(Boolean.TRUE, first.getProperty("IN_MON_CYC"));
		assertEquals("Front door", texts().get(app, "INPUT0.IN_DSC"));
		assertEquals("Open", texts().get(app, "INPUT0.IN_TXT_ON"));
		assertEquals("Broken", texts().get(app, "INPUT0.IN_TXT_FAIL"));
		assertEquals("Released", texts().get(app, "INPUT0.IN_TXT_RELEASE"));
		assertEquals("Failure", texts().get(app, "INPUT0.IN_TXT_FAILURE"));
		assertEquals(window, app.getPropertyDescriptors().getDps().get(17).getAddresses(app).get(0));
		assertNull(app.getNode().getChild("INPUT1").getProperty("IN_TYPE"));
		ConfigNode mapping = app.getNode().getChild("MAPPING");
		assertEquals("0", mapping.getProperty("$CIRCUIT1"));
		assertEquals("1", mapping.getProperty("$CIRCUIT3"));
		assertEquals("true", app.getIppProperty("CP-ALCU.DATA_POINTS.DP77.visible"));
	}

	@Test
	public void generalSettingChangedInEditorIsStoredOnApply() throws Exception {
		openEditor();
		send((StyledText) overviewField("genSettingsLabel"), SWT.MouseDown);
		TabFolder settings = find(editor.getShell(), TabFolder.class);
		select(find(settings, Combo.class), 2); // CP-ALCU.DOORS: "2 doors"
		press("applyButton");
		closeEditor(); // cancels what was not applied

		assertEquals(Byte.valueOf((byte) 2), app.getProperty("CP-ALCU.DOORS"));
		assertEquals(Byte.valueOf((byte) 2), app.getNode().getProperty("DOORS"));
	}

	@Test
	public void circuitRenamedInEditorIsStoredOnApplyAndShown() throws Exception {
		openEditor();
		StyledText circuit = ((StyledText[]) overviewField("messageCircuits"))[2];
		send(circuit, SWT.FocusIn);
		send((Button) overviewField("editButton"), SWT.Selection);
		Text box = find(circuit.getParent(), Text.class);
		box.setText("Garage");
		send(box, SWT.FocusOut);
		assertEquals("Garage", circuit.getText());
		press("applyButton");
		assertEquals("Garage", texts().get(app, "Circuit3.Name"));

		closeEditor();
		openEditor();
		assertEquals("Garage", ((StyledText[]) overviewField("messageCircuits"))[2].getText());
	}
}
