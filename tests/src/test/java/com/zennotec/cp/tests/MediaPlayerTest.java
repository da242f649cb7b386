package com.zennotec.cp.tests;

import static com.zennotec.cp.tests.PanelScene.clickWhenFree;
import static com.zennotec.cp.tests.PanelScene.hidden;
import static com.zennotec.cp.tests.PanelScene.items;
import static com.zennotec.cp.tests.PanelScene.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;

import com.trolltech.qt.gui.QGraphicsItem;

/**
 * The media player 014 on the file browser 033 (its widget in 029) and the player application
 * 034, with the sample media folder of run/media.sh: the screen lists a folder with title, artist
 * and duration; a song plays, pauses, resumes, seeks and stops with its time shown; a station of
 * the browser's station folders plays; the video plays in the overlay; the station settings save a
 * new playlist URL.
 */
public class MediaPlayerTest {

	static final String VIEW = "Media Player View";
	static Object app;

	@BeforeClass
	public static void start() throws Exception {
		assertEquals(0, new ProcessBuilder("cp", "-r", new File("../../../run/media").getCanonicalPath(), ".").inheritIO().start().waitFor());
		PanelScene.start();
		BundleContext bc = Panel.context();
		app = bc.getService(bc.getServiceReferences("com.zennotec.cp.sys.config.CPConfigurable", "(appType=CP-MEDIA)")[0]);
	}

	@Test(timeout = 60000)
	public void theScreenListsAFolderWithTitleArtistAndDuration() throws Exception {
		show();
		open("Albums", "Morning");
		assertNotNull(await("KListColumn", "Duration"));
		assertNotNull(await("InfoLabel", "Panel Band"));
		assertNotNull(row("sunrise.mp3"));
		assertNotNull(await("InfoLabel", "00:30"));
	}

	@Test(timeout = 60000)
	public void aSongPlaysPausesSeeksAndStopsWithItsTimeShown() throws Exception {
		show();
		open("Albums", "Evening");
		clickWhenFree(row("sunset.mp3"));
		QGraphicsItem controls = items("ControlsPanel", VIEW).get(0);
		clickWhenFree((QGraphicsItem) hidden(controls, "stoppedControls"));
		assertEquals(Integer.valueOf(1), state(1));
		QGraphicsItem time = (QGraphicsItem) hidden(items("InfoPanel", VIEW).get(0), "remainingTime");
		assertNotNull(PanelScene.await(time, "getText", "00:01"));
		assertTrue(time.isVisible() && ((QGraphicsItem) hidden(items("InfoPanel", VIEW).get(0), "progress")).isVisible());
		QGraphicsItem playing = (QGraphicsItem) hidden(controls, "playingControls");
		assertEquals(Boolean.TRUE, PanelScene.await(playing, "isVisible", Boolean.TRUE));
		double w = playing.boundingRect().width(), h = playing.boundingRect().height();
		clickWhenFree(playing, w / 2, h / 2);
		assertEquals(Integer.valueOf(4), state(4));
		QGraphicsItem paused = (QGraphicsItem) hidden(controls, "pausedControls");
		assertEquals(Boolean.TRUE, PanelScene.await(paused, "isVisible", Boolean.TRUE));
		clickWhenFree(paused, w / 2, h / 2);
		assertEquals(Integer.valueOf(1), state(1));
		assertEquals(Boolean.TRUE, PanelScene.await(playing, "isVisible", Boolean.TRUE));
		long before = ((Long) Panel.call(hidden(app, "player"), "getMediaTime")).longValue();
		clickWhenFree(playing, w * 5 / 6, h / 2);
		long after = before;
		for (int i = 0; i < 50 && after < before + 900; i++) {
			Thread.sleep(100);
			after = ((Long) Panel.call(hidden(app, "player"), "getMediaTime")).longValue();
		}
		assertTrue(before + " -> " + after, after >= before + 900);
		assertNotEquals("00:01", until(() -> "00:01".equals(Panel.call(time, "getText")) ? null : Panel.call(time, "getText")));
		clickWhenFree(playing, w / 2, h / 2);
		assertEquals(Integer.valueOf(4), state(4));
		QGraphicsItem crumb = items("BreadCrumb", VIEW).get(0);
		clickWhenFree(crumb, 10, crumb.boundingRect().height() / 2);
		assertEquals(Integer.valueOf(2), state(2));
	}

	@Test(timeout = 60000)
	public void aStationChosenInTheBrowserPlaysItsUrlWithItsNameShown() throws Exception {
		play("Web TV", "Panel TV");
		assertEquals("file:media/Videos/clip.avi", Panel.call(Panel.call(app, "getState"), "getProperty", "playing"));
		assertEquals("Panel TV", PanelScene.await(hidden(items("InfoPanel", VIEW).get(0), "info"), "getText", "Panel TV"));
		Panel.call(app, "stop", Boolean.TRUE);
	}

	@Test(timeout = 60000)
	public void theVideoPlaysInTheOverlay() throws Exception {
		play("Videos", "clip.avi");
		Object video = Panel.call(Panel.bundleClass("com.zennotec.cp.app.gui", "com.zennotec.cp.app.gui.additional.VideoPanel"), "getInstance");
		assertEquals(Boolean.TRUE, PanelScene.await(video, "isShown", Boolean.TRUE));
		assertTrue(items("KMediaPlayerControl", "").size() > 0);
		clickWhenFree(items("CloseButton", "").get(0));
		assertEquals(Boolean.FALSE, PanelScene.await(video, "isShown", Boolean.FALSE));
		assertEquals(Integer.valueOf(2), state(2));
	}

	@Test(timeout = 60000)
	public void theStationSettingsSaveANewPlaylistUrl() throws Exception {
		Panel.waitFor("switch to CP-SETTINGS -1: 0", Panel.type("shell.show CP-SETTINGS -1"));
		clickWhenFree(await("KLabel", "Web radio"));
		QGraphicsItem panel = (QGraphicsItem) until(() -> items("MediaSettingsPanel", "SettingsScreen").isEmpty() ? null : items("MediaSettingsPanel", "SettingsScreen").get(0));
		Object stations = hidden(panel, "stationsList");
		Object[] rows = (Object[]) Panel.call(stations, "getSortedRows");
		clickWhenFree((QGraphicsItem) rows[0]);
		clickWhenFree(row("Playlists"));
		clickWhenFree(row("radio2.m3u"));
		QGraphicsItem save = (QGraphicsItem) hidden(panel, "saveHeaderButton");
		assertEquals(Boolean.TRUE, PanelScene.await(save, "isEnabled", Boolean.TRUE));
		clickWhenFree(save);
		clickWhenFree(PanelScene.find("KPushButton", "SettingsScreen", "Save"));
		Object station = Panel.call(Panel.call(Panel.call(app, "getConfig"), "getChild", "WEB_RADIO"), "getChild", "R1");
		assertEquals("cp://resources/playlists/radio2.m3u", until(() -> "cp://resources/playlists/radio2.m3u".equals(Panel.call(station, "getProperty", "URL")) ? "cp://resources/playlists/radio2.m3u" : null));
	}

	private static void show() throws Exception {
		Panel.waitFor("switch to CP-MEDIA -1: 0", Panel.type("shell.show CP-MEDIA -1"));
		QGraphicsItem crumb = (QGraphicsItem) until(() -> items("BreadCrumb", VIEW).isEmpty() ? null : items("BreadCrumb", VIEW).get(0));
		clickWhenFree(crumb, 10, crumb.boundingRect().height() / 2);
	}

	/**
	 * Shows the screen, chooses the file of the folder and presses play.
	 */
	private static void play(String folder, String file) throws Exception {
		show();
		open(folder);
		clickWhenFree(row(file));
		clickWhenFree((QGraphicsItem) hidden(items("ControlsPanel", VIEW).get(0), "stoppedControls"));
		assertEquals(Integer.valueOf(1), state(1));
	}

	/**
	 * Enters the folders one after the other.
	 */
	private static void open(String... folders) throws Exception {
		for (String folder : folders) {
			clickWhenFree(row(folder));
		}
	}

	/**
	 * The list row of the file with that name, once it is listed.
	 */
	private static QGraphicsItem row(final String name) throws Exception {
		QGraphicsItem cell = (QGraphicsItem) until(() -> {
			for (QGraphicsItem item : items("FileNameComponent", "")) {
				if (item.isVisible() && name.equals(Panel.call(item, "getTitle"))) {
					return item;
				}
			}
			return null;
		});
		assertNotNull(name, cell);
		return cell.parentItem();
	}

	private static Object state(int expected) throws Exception {
		return PanelScene.await(app, "getPlayerState", Integer.valueOf(expected));
	}

	private static QGraphicsItem await(final String type, final String text) throws Exception {
		return (QGraphicsItem) until(() -> PanelScene.find(type, "", text));
	}
}
