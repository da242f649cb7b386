package com.zennotec.ipp.impl.alarm;

import static org.junit.Assert.*;

import com.zennotec.ipp.core.Project;
import com.zennotec.ipp.core.objects.GroupAddress;
import com.zennotec.ipp.core.objects.ObjectsRegistry;
import com.zennotec.ipp.core.properties.DataPointDescriptor;
import com.zennotec.ipp.gui.print.IPrintData;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The host's side of the editor: drops on the object trees, their Reset, print. Needs a display. */
public class AlarmHostJobsTest extends AlarmEditorFixture {
	private GroupAddress siren;

	@Override
	protected void addAddresses(Project project) {
		project.addGroupAddress(new GroupAddress(1, 0, 1, "Front door contact", "BIT1"));
		project.addGroupAddress(new GroupAddress(1, 1, 1, "Contacts enabled", "BIT1"));
		siren = new GroupAddress(2, 0, 2, "Siren", "BIT1");
		project.addGroupAddress(siren);
	}

	@Before
	public void setUp() {
		AlarmEditorExample.sampleContact(app, project); // contact 1 on circuit 1
	}

	@After
	public void tearDown() {
		ObjectsRegistry.setCurrentDragSource(null);
	}

	/** The editor, then its objects page. */
	private void openObjects() throws Exception {
		openEditor();
		editor.openObjectsOverview();
	}

	/** The trees' canvases, objects first, circuits second. */
	private List<Canvas> trees() {
		List<Canvas> found = new ArrayList<Canvas>();
		collect(editor.getShell(), found);
		assertEquals(2, found.size());
		return found;
	}

	private static void collect(Control c, List<Canvas> found) {
		if (c instanceof Canvas && c.getData(DND.DROP_TARGET_KEY) != null && !c.isDisposed()) {
			found.add((Canvas) c);
		}
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				collect(child, found);
			}
		}
	}

	/** Drops the address on the first row, as the host does: drag source, then dropAccept and drop. */
	private void dropOnFirstRow(Canvas tree, GroupAddress ga) throws Exception {
		ObjectsRegistry.setCurrentDragSource(GroupAddress.getAsLabel(ga));
		DropTarget target = (DropTarget) tree.getData(DND.DROP_TARGET_KEY);
		Point p = tree.toDisplay(4, 2);
		Constructor<?> c = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
		c.setAccessible(true);
		Event e = (Event) c.newInstance();
		e.widget = target;
		e.display = display;
		e.x = p.x;
		e.y = p.y;
		e.detail = DND.DROP_COPY;
		DropTargetEvent evt = DropTargetEvent.class.getConstructor(c.getDeclaringClass()).newInstance(e);
		for (DropTargetListener l : target.getDropListeners()) {
			l.dropAccept(evt);
			l.drop(evt);
		}
	}

	/** The data point whose cached addresses hold ga, or -1. */
	private int dpHolding(GroupAddress ga) {
		for (Map.Entry<Integer, Vector<GroupAddress>> e : app.getObjectsGAs().entrySet()) {
			if (e.getValue().contains(ga)) {
				return e.getKey();
			}
		}
		return -1;
	}

	private List<GroupAddress> stored(int dp) {
		List<DataPointDescriptor> dps = app.getPropertyDescriptors().getDps();
		return dps.get(dp).getAddresses(app);
	}

	private void apply() throws Exception {
		press("applyButton");
	}

	@Test
	public void droppedAddressesStickAfterApply() throws Exception {
		openObjects();
		dropOnFirstRow(trees().get(0), siren);
		int objectDp = dpHolding(siren);
		assertTrue("object data point " + objectDp, objectDp >= 0 && objectDp <= 14 || objectDp == 83);
		dropOnFirstRow(trees().get(1), siren);
		assertTrue(app.getObjectsGAs().get(75).contains(siren));
		apply();
		assertEquals(List.of(siren), stored(objectDp));
		assertEquals(List.of(siren), stored(75));
	}

	@Test
	public void resetClearsTheSelectedDataPoint() throws Exception {
		openObjects();
		dropOnFirstRow(trees().get(0), siren);
		int objectDp = dpHolding(siren);
		apply();
		assertEquals(List.of(siren), stored(objectDp));

		Canvas tree = trees().get(0);
		Event click = new Event();
		click.x = 4;
		click.y = 2;
		tree.notifyListeners(SWT.MouseDown, click);
		tree.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
		assertTrue(app.getObjectsGAs().get(objectDp).isEmpty());
		apply();
		assertTrue(stored(objectDp).isEmpty());
		assertEquals(1, stored(15).size()); // the contact keeps its sensor
	}

	@Test
	public void printListsContactsCircuitsAndAddresses() {
		GroupAddress arm = new GroupAddress(2, 0, 1, "Arm alarm", "BIT1");
		project.addGroupAddress(arm);
		app.getPropertyDescriptors().getDps().get(0).add(app, arm);
		app.getPropertyDescriptors().getDps().get(75).add(app, siren);
		List<IPrintData> print = app.getPrintInfo(false, 0x80);
		assertEquals(1, print.size());
		String text = print.get(0).toText();
		assertTrue(text, text.contains("Front door"));
		assertTrue(text, text.contains("Door contact failed"));
		assertTrue(text, text.contains("Ground floor"));
		assertTrue(text, text.contains(GroupAddress.getAsLabel(project.getGroupAddress("1/0/1"))));
		assertTrue(text, text.contains(GroupAddress.getAsLabel(project.getGroupAddress("1/1/1"))));
		assertTrue(text, text.contains(GroupAddress.getAsLabel(siren)));
		assertTrue(text, text.contains(GroupAddress.getAsLabel(arm)));
		assertNull(app.getPrintInfo(false, 0));
	}
}
