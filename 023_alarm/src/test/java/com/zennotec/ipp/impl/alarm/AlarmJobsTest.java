package com.zennotec.ipp.impl.alarm;

import static org.junit.Assert.*;

import com.zennotec.cp.sys.config.ConfigNode;
import com.zennotec.ipp.core.Project;
import com.zennotec.ipp.core.objects.GroupAddress;
import com.zennotec.ipp.core.properties.DataPointDescriptor;
import com.zennotec.ipp.core.properties.MetaDataEvent;
import com.zennotec.ipp.core.properties.MetaDataManager;
import com.zennotec.ipp.core.properties.PropertyDescriptorImpl;
import com.zennotec.ipp.core.undo.DoManager;

import java.util.List;

import org.eclipse.swt.SWT;
import org.junit.Test;

/** The editor's jobs on a sample project; SWT needs a display (xvfb-run where there is none). */
public class AlarmJobsTest extends AlarmEditorFixture {
	private GroupAddress door, enable;

	@Override
	protected void addAddresses(Project project) {
		door = new GroupAddress(1, 0, 1, "Door contact", "BIT1");
		enable = new GroupAddress(1, 0, 2, "Door enable", "BIT1");
		project.addGroupAddress(door);
		project.addGroupAddress(enable);
	}

	private List<DataPointDescriptor> dps() {
		return app.getPropertyDescriptors().getDps();
	}

	/** One bound contact with no texts and no MAPPING node, as a project could hold it. */
	private void storeContactWithoutTexts() {
		dps().get(15).add(app, door);
		ConfigNode input = new ConfigNode();
		input.setName("INPUT0");
		app.getNode().addChild(input);
	}

	@Test
	public void applyStoresContactAndUndoRestores() throws Exception {
		openEditor();
		AlarmElement first = row(0);
		first.setAddress(door, true);
		first.setAddress(enable, false);
		app.getElements().get(0).setDescr("Front door");
		press("applyButton");

		assertEquals(door, dps().get(15).getAddresses(app).get(0));
		assertEquals(enable, dps().get(16).getAddresses(app).get(0));
		assertNotNull(app.getNode().getChild("INPUT0"));
		assertEquals("Front door", texts().get(app, "INPUT0.IN_DSC"));
		assertEquals(2, app.getElements().size()); // the contact and a new empty row

		DoManager.getInstance().undo();
		assertTrue(dps().get(15).getAddresses(app).isEmpty());
		assertNull(app.getNode().getChild("INPUT0"));
		assertNull(texts().get(app, "INPUT0.IN_DSC"));
	}

	@Test
	public void undoAfterApplyRestoresEveryAddressOfADataPoint() throws Exception {
		dps().get(0).add(app, door);
		dps().get(0).add(app, enable);
		openEditor();
		row(0).setAddress(door, true);
		press("applyButton");
		DoManager.getInstance().undo();
		assertEquals(List.of(door, enable), dps().get(0).getAddresses(app));
	}

	@Test
	public void removingAContactRenumbersTheCircuitsCountingUnmappedInputs() throws Exception {
		GroupAddress window = new GroupAddress(1, 0, 3, "Window contact", "BIT1");
		project.addGroupAddress(window);
		dps().get(15).add(app, door);
		dps().get(17).add(app, enable);
		dps().get(19).add(app, window);
		for (int i = 0; i < 3; i++) {
			ConfigNode input = new ConfigNode();
			input.setName("INPUT" + i);
			app.getNode().addChild(input);
		}
		ConfigNode mapping = new ConfigNode();
		mapping.setName("MAPPING");
		mapping.setProperty("$CIRCUIT1", "2");
		app.getNode().addChild(mapping);
		project.removeGroupAddress(door);
		assertEquals("1", mapping.getProperty("$CIRCUIT1"));
	}

	@Test
	public void removingBoundAddressCleansInputs() throws Exception {
		storeContactWithoutTexts();
		texts().set(app, "INPUT0.IN_DSC", "Front door");
		project.removeGroupAddress(door);
		assertTrue(dps().get(15).getAddresses(app).isEmpty());
		assertNull(app.getNode().getChild("INPUT0"));
	}

	@Test
	public void inputWithMissingTextsOpensAndApplies() throws Exception {
		storeContactWithoutTexts(); // no MAPPING node either: circuits must not be null
		openEditor();
		assertEquals(door, app.getElements().get(0).getGAsensor());
		assertNull(app.getElements().get(0).clone().getDescr());
		row(0).setAddress(enable, false);
		press("applyButton");
		assertEquals(enable, dps().get(16).getAddresses(app).get(0));
	}

	@Test
	public void propertyEventBeforeEditorWasOpened() {
		PropertyDescriptorImpl armObj = (PropertyDescriptorImpl) MetaDataManager.get("CP-ALCU.ARM_OBJ");
		MetaDataManager.fire(new MetaDataEvent(armObj, MetaDataEvent.Type.PROPERTY_EVENT, MetaDataEvent.Source.PD, app, true, false));
		MetaDataManager.fire(new MetaDataEvent(armObj, MetaDataEvent.Type.PROPERTY_EVENT, MetaDataEvent.Source.PD, app, true, null));
		assertNull(app.getObjectsGAs());
	}

	@Test
	public void delKeyDeletesOneContact() throws Exception {
		openEditor();
		row(0).setAddress(door, true);
		row(1).setAddress(enable, true);
		assertEquals(3, app.getElements().size());
		row(0).forceFocus();
		row(0).deleteElement();
		assertEquals(2, app.getElements().size());
		assertEquals(enable, app.getElements().get(0).getGAsensor());
	}
}
