package com.zennotec.cp.tests;

import static com.zennotec.cp.tests.PanelScene.clickWhenFree;
import static com.zennotec.cp.tests.PanelScene.await;
import static com.zennotec.cp.tests.PanelScene.hidden;
import static com.zennotec.cp.tests.PanelScene.items;
import static com.zennotec.cp.tests.PanelScene.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.gui.QGraphicsItem;

/**
 * The scenes GUI 019 on the scenes application 035 (CP-SCN 1 of the sample project): the list by
 * provider and group; a control scene sends its commands on the bus and shows its state; a
 * sequence counts down, pauses and resumes; teach-in takes the values seen on the bus; edited
 * values and delays, reordered and inserted commands are saved and come back; a scene that would
 * call itself is refused with a system warning; the path keeps the group when the editor is left;
 * a language command's language and country are chosen; the status sort with idle scenes; a quick
 * run.
 */
public class ScenesTest {

	static Object app;
	static BundleContext bc;

	@BeforeClass
	public static void start() throws Exception {
		PanelScene.start();
		bc = Panel.context();
		app = bc.getService(bc.getServiceReferences("com.zennotec.cp.sys.config.CPConfigurable", "(appType=CP-SCN)")[0]);
	}

	@Test(timeout = 60000)
	public void theListShowsTheScenesByProviderAndGroup() throws Exception {
		Object panel = open("Scenes", "Ground floor");
		assertEquals(Arrays.asList("Evening", "Guests", "Night"), names(hidden(panel, "scenesList")));
		panel = open("Scenes", "Outdoor");
		assertEquals(Arrays.asList("Garden party"), names(hidden(panel, "scenesList")));
		panel = open("Sequences", null);
		assertEquals(Arrays.asList("Wake up"), names(hidden(panel, "scenesList")));
	}

	@Test(timeout = 60000)
	public void startingASceneSendsItsCommandsAndShowsItsState() throws Exception {
		Object panel = open("Scenes", "Ground floor");
		Object evening = select(panel, "Evening");
		Panel.call(evening, "stop");
		QGraphicsItem button = (QGraphicsItem) hidden(panel, "sceneButton");
		int mark = Panel.printed().length();
		clickWhenFree(button);
		String out = Panel.waitFor("[bus] 3/1/1 = 40", mark);
		assertTrue(out, out.contains("[bus] 1/1/1 = true") && out.contains("[bus] 1/2/1 = true"));
		assertEquals(Integer.valueOf(2), await(evening, "getState", Integer.valueOf(2)));
		assertEquals("Started", until(() -> "Started".equals(cell(panel, "Evening", 1)) ? "Started" : null));
		assertEquals(Boolean.TRUE, await(button, "isActivated", Boolean.TRUE));
		clickWhenFree(button);
		assertEquals(Integer.valueOf(1), await(evening, "getState", Integer.valueOf(1)));
	}

	@Test(timeout = 60000)
	public void aSequenceCountsDownPausesAndResumes() throws Exception {
		Object panel = open("Sequences", null);
		Object wakeUp = select(panel, "Wake up");
		assertEquals("00'10", cell(panel, "Wake up", 2));
		Object buttons = hidden(panel, "sequenceButton");
		int mark = Panel.printed().length();
		clickWhenFree((QGraphicsItem) hidden(buttons, "runButton"));
		Panel.waitFor("[bus] 3/1/1 = 50", mark);
		assertEquals(Integer.valueOf(2), await(wakeUp, "getState", Integer.valueOf(2)));
		until(() -> "00'09".equals(cell(panel, "Wake up", 2)) ? Boolean.TRUE : null);
		clickWhenFree((QGraphicsItem) hidden(buttons, "runButton"));
		assertEquals(Integer.valueOf(3), await(wakeUp, "getState", Integer.valueOf(3)));
		long remaining = ((Long) Panel.call(wakeUp, "getRemainingTime")).longValue();
		int paused = Panel.printed().length();
		Thread.sleep(4500);
		assertEquals(remaining, ((Long) Panel.call(wakeUp, "getRemainingTime")).longValue());
		assertFalse(Panel.printed().substring(paused).contains("[bus] 1/1/1"));
		assertEquals("Paused", cell(panel, "Wake up", 1));
		clickWhenFree((QGraphicsItem) hidden(buttons, "runButton"));
		assertEquals(Integer.valueOf(2), await(wakeUp, "getState", Integer.valueOf(2)));
		Panel.waitFor("[bus] 1/1/1 = true", paused);
		Panel.waitFor("[bus] 3/1/1 = 100", paused);
		assertEquals(Integer.valueOf(1), await(wakeUp, "getState", Integer.valueOf(1)));
		assertEquals("00'10", until(() -> "00'10".equals(cell(panel, "Wake up", 2)) ? "00'10" : null));
	}

	@Test(timeout = 60000)
	public void teachInStoresTheValuesTheDataPointsHaveNow() throws Exception {
		Panel.waitFor("[bus] 4/1/1 <- false", Panel.type("bus.send 4/1/1 false"));
		Object panel = open("Scenes", "Outdoor");
		Object party = select(panel, "Garden party");
		assertEquals(Boolean.TRUE, value(party, 0));
		clickWhenFree((QGraphicsItem) hidden(panel, "teachInButton"));
		assertEquals(Boolean.FALSE, until(() -> Boolean.FALSE.equals(value(party, 0)) ? Boolean.FALSE : null));
		assertEquals(Integer.valueOf(1), Panel.call(party, "getState"));
	}

	@Test(timeout = 90000)
	public void editedValuesAndDelaysReorderedAndInsertedCommandsSaveAndComeBack() throws Exception {
		Object panel = open("Scenes", "Ground floor");
		Object guests = select(panel, "Guests");
		Object editor = edit(panel);
		Object list = hidden(editor, "list");
		clickRow(list, "Kitchen light");
		clickWhenFree((QGraphicsItem) hidden(editor, "radioButtonOff"));
		Object up = ((Object[]) hidden(hidden(editor, "spinButton"), "upButtons"))[1];
		clickWhenFree((QGraphicsItem) up);
		clickWhenFree((QGraphicsItem) up);
		clickRow(list, "Info display language");
		clickWhenFree(button(hidden(editor, "backSaveButton"), 1));
		assertNotNull(until(() -> Boolean.TRUE.equals(Panel.call(panel, "isVisible")) ? panel : null));
		assertEquals(Boolean.FALSE, value(guests, 1));
		assertEquals(Long.valueOf(120000), Panel.call(((Object[]) Panel.call(guests, "getCommands"))[1], "getDelay"));

		editor = edit(panel);
		assertEquals("0", until(() -> "0".equals(cell(list, "Kitchen light", 2)) ? "0" : null));
		assertEquals("00:02", cell(list, "Kitchen light", 1));
		clickWhenFree((QGraphicsItem) hidden(editor, "editHeaderButton"));
		Object buttons = until(() -> {
			QGraphicsItem b = (QGraphicsItem) hidden(Panel.call(row(list, "Kitchen light"), "getChild", 3), "upButton");
			return b.isVisible() ? b : null;
		});
		assertNotNull("edit mode " + Panel.call(Panel.call(list, "getColumn", 3), "isVisible"), buttons);
		clickWhenFree((QGraphicsItem) buttons);
		List<String> reordered = Arrays.asList("Kitchen light", "Info display language");
		assertEquals(reordered, until(() -> reordered.equals(names(list)) ? reordered : null));
		clickWhenFree((QGraphicsItem) hidden(hidden(editor, "renderer"), "insertFunctionButton"));
		Object insert = until(() -> items("InsertFunctionPanel", "").isEmpty() ? null : items("InsertFunctionPanel", "").get(0));
		Object functions = hidden(insert, "list");
		QGraphicsItem bath = row(functions, "Bath light");
		clickWhenFree((QGraphicsItem) Panel.call(bath, "getChild", 1));
		clickWhenFree((QGraphicsItem) hidden(insert, "saveButton"));
		until(() -> Panel.call(list, "getElementsCount").equals(Integer.valueOf(3)) ? Boolean.TRUE : null);
		List<String> edited = names(list);
		assertTrue(edited.toString(), edited.contains("Bath light") && edited.indexOf("Kitchen light") < edited.indexOf("Info display language"));
		clickWhenFree((QGraphicsItem) hidden(editor, "saveHeaderButton"));
		assertEquals(edited, until(() -> edited.equals(commandNames(guests)) ? edited : null));
		clickRow(list, "Info display language");
		clickWhenFree(button(hidden(editor, "backSaveButton"), 0));

		edit(panel);
		assertEquals(edited, until(() -> edited.equals(names(list)) ? edited : null));
		assertEquals("0", cell(list, "Kitchen light", 2));
	}

	@Test(timeout = 60000)
	public void afterSequencesThePathKeepsTheGroupWhenTheEditorIsLeft() throws Exception {
		Object panel = browse(open("Sequences", null), "Scenes", "Ground floor");
		select(panel, "Guests");
		Object editor = edit(panel);
		clickRow(hidden(editor, "list"), "Info display language");
		clickWhenFree(button(hidden(editor, "backSaveButton"), 0));
		assertNotNull(until(() -> Boolean.TRUE.equals(Panel.call(panel, "isVisible")) ? panel : null));
		PanelScene.awaitFree();
		assertEquals("Ground floor", Panel.call(hidden(panel, "categoryItem"), "getName"));
	}

	@Test(timeout = 60000)
	public void aLanguageCommandTakesTheChosenLanguageAndCountry() throws Exception {
		Object panel = open("Scenes", "Ground floor");
		Object guests = select(panel, "Guests");
		Object editor = edit(panel);
		Object list = hidden(editor, "list");
		clickRow(list, "Info display language");
		QGraphicsItem text = (QGraphicsItem) hidden(editor, "textButton");
		assertEquals("French (France)", until(() -> "French (France)".equals(Panel.call(text, "getText")) ? "French (France)" : null));
		clickWhenFree(text);
		Object chooser = until(() -> items("LanguageCountryPanel", "").isEmpty() ? null : items("LanguageCountryPanel", "").get(0));
		assertEquals(Boolean.TRUE, await(chooser, "isVisible", Boolean.TRUE));
		clickRow(hidden(chooser, "languageList"), "Finnish");
		clickRow(hidden(chooser, "countryList"), "Finland");
		clickWhenFree((QGraphicsItem) hidden(chooser, "okButton"));
		assertEquals("Finnish (Finland)", until(() -> "Finnish (Finland)".equals(Panel.call(text, "getText")) ? "Finnish (Finland)" : null));
		clickWhenFree(button(hidden(editor, "backSaveButton"), 1));
		int index = commandNames(guests).indexOf("Info display language");
		assertEquals("fiFI", until(() -> Panel.call(value(guests, index), "getAsString").equals("fiFI") ? "fiFI" : null));
	}

	@Test(timeout = 60000)
	public void aSceneThatWouldCallItselfIsRefusedWithItsWarning() throws Exception {
		Object panel = open("Scenes", "Ground floor");
		Object evening = select(panel, "Evening");
		Panel.call(evening, "stop");
		Object editor = edit(panel);
		Object list = hidden(editor, "list");
		clickWhenFree((QGraphicsItem) hidden(editor, "editHeaderButton"));
		clickWhenFree((QGraphicsItem) hidden(hidden(editor, "renderer"), "insertFunctionButton"));
		Object insert = until(() -> items("InsertFunctionPanel", "").isEmpty() ? null : items("InsertFunctionPanel", "").get(0));
		QGraphicsItem wakeUp = row(hidden(insert, "list"), "Wake up");
		clickWhenFree((QGraphicsItem) Panel.call(wakeUp, "getChild", 1));
		clickWhenFree((QGraphicsItem) hidden(insert, "saveButton"));
		until(() -> Panel.call(list, "getElementsCount").equals(Integer.valueOf(4)) ? Boolean.TRUE : null);
		Object center = bc.getService(bc.getServiceReference("com.zennotec.cp.app.notification.NotificationCenter"));
		int before = ((Object[]) Panel.call(center, "getNotifications", 0)).length;
		clickWhenFree((QGraphicsItem) hidden(editor, "saveHeaderButton"));
		Object warning = until(() -> {
			Object[] system = (Object[]) Panel.call(center, "getNotifications", 0);
			return system.length > before ? system[system.length - 1] : null;
		});
		assertNotNull(warning);
		assertEquals("SceneEditor.Message.CYCLE", Panel.call(warning, "getErrorKey"));
		assertEquals("The scene would call itself: Evening; Wake up; Evening", Panel.call(warning, "getDescription"));
		clickWhenFree((QGraphicsItem) until(() -> PanelScene.find("KPushButton", "WarningDialog", "OK")));
		assertEquals(Arrays.asList("Kitchen light", "Bath light", "Living room blinds"), commandNames(evening));
	}

	@Test(timeout = 60000)
	public void theStatusSortTakesIdleScenesWhichHaveNoStatusText() throws Exception {
		Object panel = open("Scenes", "Ground floor");
		Object evening = select(panel, "Evening");
		if (!Integer.valueOf(2).equals(Panel.call(evening, "getState"))) {
			clickWhenFree((QGraphicsItem) hidden(panel, "sceneButton"));
			await(evening, "getState", Integer.valueOf(2));
		}
		Object list = hidden(panel, "scenesList");
		clickWhenFree((QGraphicsItem) Panel.call(list, "getColumn", 1));
		assertEquals("Evening", until(() -> {
			List<String> sorted = names(list);
			return sorted.indexOf("Evening") == 2 ? "Evening" : null;
		}));
		Panel.call(evening, "stop");
	}

	@Test(timeout = 60000)
	public void aQuickRunSendsAllCommandsAtOnceAndEnds() throws Exception {
		Object panel = open("Sequences", null);
		Object wakeUp = select(panel, "Wake up");
		QGraphicsItem quick = (QGraphicsItem) hidden(panel, "quickRunButton");
		if (Boolean.FALSE.equals(Panel.call(quick, "isChecked"))) {
			clickWhenFree(quick);
		}
		int mark = Panel.printed().length();
		long started = System.currentTimeMillis();
		clickWhenFree((QGraphicsItem) hidden(hidden(panel, "sequenceButton"), "runButton"));
		String out = Panel.waitFor("[bus] 3/1/1 = 100", mark);
		assertTrue(out, out.indexOf("[bus] 3/1/1 = 50") < out.indexOf("[bus] 1/1/1 = true"));
		assertTrue(System.currentTimeMillis() - started < 4000);
		assertEquals(Integer.valueOf(1), await(wakeUp, "getState", Integer.valueOf(1)));
		clickWhenFree(quick);
	}

	/**
	 * Shows the scenes application at the list of the provider, and of the group when given.
	 */
	private static Object open(String provider, String group) throws Exception {
		Panel.waitFor("switch to home: 0", Panel.type("shell.home"));
		Panel.waitFor("switch to CP-SCN 1: 0", Panel.type("shell.show CP-SCN 1"));
		return browse(until(() -> items("ScenesOverviewPanel", "").isEmpty() ? null : items("ScenesOverviewPanel", "").get(0)), provider, group);
	}

	/**
	 * Goes from the overview of the shown panel to the list of the provider, and of the group when
	 * given.
	 */
	private static Object browse(Object panel, String provider, String group) throws Exception {
		QCoreApplication.invokeAndWait(() -> {
			try {
				Panel.call(panel, "showCategories");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		Object categories = hidden(panel, "categoryList");
		clickRow(categories, provider);
		if (group != null) {
			clickRow(categories, group);
		}
		Object scenes = hidden(panel, "scenesList");
		until(() -> Boolean.TRUE.equals(Panel.call(scenes, "isVisible")) && ((Integer) Panel.call(scenes, "getElementsCount")).intValue() > 0
				&& items("Layer", "Shell.Wait").isEmpty() ? Boolean.TRUE : null);
		return panel;
	}

	/**
	 * Selects the scene's row and returns the scene.
	 */
	private static Object select(Object panel, String name) throws Exception {
		Object list = hidden(panel, "scenesList");
		clickRow(list, name);
		return until(() -> {
			Object scene = Panel.call(list, "getSelectedElement");
			return scene != null && name.equals(Panel.call(scene, "getDisplayName")) ? scene : null;
		});
	}

	/**
	 * Opens the editor of the selected scene and waits for its commands.
	 */
	private static Object edit(Object panel) throws Exception {
		Object scene = Panel.call(hidden(panel, "scenesList"), "getSelectedElement");
		QGraphicsItem button = (QGraphicsItem) hidden(panel, "editButton");
		assertEquals(Boolean.TRUE, await(button, "isEnabled", Boolean.TRUE));
		clickWhenFree(button);
		Object editor = until(() -> items("SceneEditorPanel", "").isEmpty() ? null : items("SceneEditorPanel", "").get(0));
		Object list = hidden(editor, "list");
		until(() -> Boolean.TRUE.equals(Panel.call(editor, "isVisible")) && hidden(editor, "scene") == scene
				&& ((Integer) Panel.call(list, "getElementsCount")).intValue() > 0 && items("Layer", "Shell.Wait").isEmpty() ? Boolean.TRUE : null);
		return editor;
	}

	private static void clickRow(Object list, String name) throws Exception {
		clickWhenFree(row(list, name));
	}

	/**
	 * The row of the element of that name, scrolled into the list's view.
	 */
	private static QGraphicsItem row(Object list, String name) throws Exception {
		QGraphicsItem found = (QGraphicsItem) until(() -> {
			for (Object row : rows(list)) {
				if (name.equals(name(Panel.call(row, "getRowElement")))) {
					return row;
				}
			}
			return null;
		});
		QCoreApplication.invokeAndWait(() -> {
			try {
				Panel.call(list, "scrollToChild", Panel.call(list, "getElementIndex", Panel.call(found, "getRowElement")));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return found;
	}

	private static String name(Object element) throws Exception {
		if (element instanceof String) {
			return (String) element;
		}
		try {
			return (String) Panel.call(element, "getDisplayName");
		} catch (NoSuchMethodException e) {
			return (String) Panel.call(app, "getSceneProviderName", element);
		}
	}

	/**
	 * The list's rows, read on the GUI thread, which fills them.
	 */
	private static Object[] rows(Object list) {
		Object[][] rows = new Object[1][];
		QCoreApplication.invokeAndWait(() -> {
			try {
				rows[0] = (Object[]) Panel.call(list, "getSortedRows");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return rows[0];
	}

	private static List<String> names(Object list) throws Exception {
		List<String> names = new ArrayList<String>();
		for (Object row : rows(list)) {
			names.add(name(Panel.call(row, "getRowElement")));
		}
		return names;
	}

	private static List<String> commandNames(Object scene) throws Exception {
		List<String> names = new ArrayList<String>();
		for (Object command : (Object[]) Panel.call(scene, "getCommands")) {
			names.add((String) Panel.call(command, "getDisplayName"));
		}
		return names;
	}

	private static Object value(Object scene, int command) throws Exception {
		return Panel.call(((Object[]) Panel.call(scene, "getCommands"))[command], "getValue");
	}

	/**
	 * The text of the row's cell in the list, or of the scene's row in the panel's scenes list.
	 */
	private static String cell(Object listOrPanel, String name, int column) throws Exception {
		Object list = listOrPanel.getClass().getSimpleName().equals("ScenesOverviewPanel") ? hidden(listOrPanel, "scenesList") : listOrPanel;
		return (String) Panel.call(Panel.call(row(list, name), "getChild", column), "getText");
	}

	private static QGraphicsItem button(Object panel, int index) throws Exception {
		return ((QGraphicsItem[]) hidden(panel, "buttons"))[index];
	}
}
