package com.zennotec.cp.tests;

import static com.zennotec.cp.tests.PanelScene.await;
import static com.zennotec.cp.tests.PanelScene.click;
import static com.zennotec.cp.tests.PanelScene.hidden;
import static com.zennotec.cp.tests.PanelScene.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.gui.QGraphicsItem;

/**
 * The sound channels of 027 over the mixer and the volume control 021: the status-bar button
 * mutes the master channel, a long press opens the dialog of all channels or, while a channel is
 * active, the overlay of that channel; every change is read back from the mixer.
 */
public class SoundTest {

	static Object plugin;
	static Object mixer;

	@BeforeClass
	public static void start() throws Exception {
		PanelScene.start();
		BundleContext bc = Panel.context();
		for (ServiceReference ref : bc.getServiceReferences("com.zennotec.cp.app.guimodel.KStatusBarPlugin", null)) {
			if (bc.getService(ref).getClass().getSimpleName().equals("VolumeControlStatusbarPlugin")) {
				plugin = bc.getService(ref);
			}
		}
		mixer = Panel.call(Panel.bundleClass("com.zalnoren.mbs.media.mixer", "com.zalnoren.mbs.services.media.util.mixer.MixerFactory"), "getMixerControl");
	}

	@Test(timeout = 60000)
	public void theStatusBarButtonMutesAndUnmutesTheMasterChannel() throws Exception {
		QGraphicsItem button = (QGraphicsItem) hidden(plugin, "statusBarButton");
		assertEquals(Boolean.FALSE, Panel.call(mixer, "isMuted", "Master"));
		click(button);
		assertEquals(Boolean.TRUE, Panel.call(mixer, "isMuted", "Master"));
		click(button);
		assertEquals(Boolean.FALSE, Panel.call(mixer, "isMuted", "Master"));
	}

	@Test(timeout = 60000)
	public void aLongPressOpensTheDialogWhoseRowsSetVolumeMuteAndOutputs() throws Exception {
		longPress((QGraphicsItem) hidden(plugin, "statusBarButton"));
		Object dialog = waitFor("volumeControlDialog");
		assertEquals(Boolean.TRUE, await(dialog, "isShown", Boolean.TRUE));
		Map<String, QGraphicsItem> rows = new HashMap<String, QGraphicsItem>();
		for (QGraphicsItem row : items("VolumeChannelPanel", "central-volume-control-dialog")) {
			rows.put((String) Panel.call(hidden(row, "channel"), "getID"), row);
		}
		assertEquals(4, rows.size());

		QGraphicsItem slider = (QGraphicsItem) hidden(rows.get("system"), "slider");
		click(slider, slider.boundingRect().width() / 4, slider.boundingRect().height() / 2);
		int volume = ((Double) Panel.call(slider, "getValue")).intValue();
		assertTrue(volume > 10 && volume < 40);
		assertEquals(Integer.valueOf(volume), Panel.call(mixer, "getVolume", "System"));
		slider = (QGraphicsItem) hidden(rows.get("ringtone"), "slider");
		click(slider, slider.boundingRect().width() * 0.9, slider.boundingRect().height() / 2);
		assertEquals(Integer.valueOf(((Double) Panel.call(slider, "getValue")).intValue()), Panel.call(mixer, "getVolume", "Ringtone"));
		assertTrue(((Integer) Panel.call(mixer, "getVolume", "Ringtone")).intValue() > 80);

		click((QGraphicsItem) hidden(rows.get("media"), "button"));
		assertEquals(Boolean.TRUE, Panel.call(mixer, "isMuted", "PCM"));

		// both outputs on: the panel button leaves the line-out only, the line-out button then both
		click((QGraphicsItem) hidden(rows.get("media"), "panelOut"));
		assertEquals(Boolean.TRUE, Panel.call(mixer, "isMuted", "Speaker"));
		assertEquals(Boolean.FALSE, Panel.call(mixer, "isMuted", "Line"));
		click((QGraphicsItem) hidden(rows.get("media"), "lineOut"));
		assertEquals(Boolean.TRUE, Panel.call(mixer, "isMuted", "Line"));
		assertEquals(Boolean.FALSE, Panel.call(mixer, "isMuted", "Speaker"));
		click((QGraphicsItem) hidden(rows.get("media"), "lineOut"));
		assertEquals(Boolean.FALSE, Panel.call(mixer, "isMuted", "Line"));
		assertEquals(Boolean.FALSE, Panel.call(mixer, "isMuted", "Speaker"));

		click(PanelScene.find("KPushButton", "central-volume-control-dialog", "OK"));
		assertEquals(Boolean.FALSE, await(dialog, "isShown", Boolean.FALSE));
	}

	@Test(timeout = 60000)
	public void whileAChannelIsActiveALongPressShowsItsOverlayWhichAPressAboveHides() throws Exception {
		Panel.call(channel("media"), "setActive", true);
		longPress((QGraphicsItem) hidden(plugin, "statusBarButton"));
		Object overlay = waitFor("statusbarOverlay");
		assertEquals(Boolean.TRUE, await(overlay, "isShown", Boolean.TRUE));
		QGraphicsItem slider = (QGraphicsItem) hidden(hidden(overlay, "channelPanel"), "slider");
		click(slider, slider.boundingRect().width() / 2, slider.boundingRect().height() / 2);
		assertEquals(Integer.valueOf(((Double) Panel.call(slider, "getValue")).intValue()), Panel.call(mixer, "getVolume", "PCM"));

		Panel.call(PanelScene.shellGUI, "mousePress", 400, 100);
		Panel.call(PanelScene.shellGUI, "mouseRelease", 400, 100);
		assertEquals(Boolean.FALSE, await(overlay, "isShown", Boolean.FALSE));
		Panel.call(channel("media"), "setActive", false);
	}

	@Test(timeout = 60000)
	public void theOverlayHidesAfterFiveSeconds() throws Exception {
		Panel.call(channel("communication"), "setActive", true);
		longPress((QGraphicsItem) hidden(plugin, "statusBarButton"));
		Object overlay = waitFor("statusbarOverlay");
		assertEquals(Boolean.TRUE, await(overlay, "isShown", Boolean.TRUE));
		assertEquals("communication", Panel.call(hidden(hidden(overlay, "channelPanel"), "channel"), "getID"));
		Thread.sleep(3000);
		assertEquals(Boolean.TRUE, hidden(overlay, "isShown"));
		assertEquals(Boolean.FALSE, await(overlay, "isShown", Boolean.FALSE));
		Panel.call(channel("communication"), "setActive", false);
	}

	private static Object channel(String id) throws Exception {
		BundleContext bc = Panel.context();
		return Panel.call(bc.getService(bc.getServiceReference("com.zennotec.cp.sys.sound.SoundChannelFactory")), "getChannelInstance", id);
	}

	private static void longPress(QGraphicsItem item) throws Exception {
		QPointF at = item.mapToScene(item.boundingRect().width() / 2, item.boundingRect().height() / 2);
		Panel.call(PanelScene.shellGUI, "mousePress", (int) at.x(), (int) at.y());
		Thread.sleep(1500);
		Panel.call(PanelScene.shellGUI, "mouseRelease", (int) at.x(), (int) at.y());
	}

	/**
	 * Waits up to five seconds for the field of the plugin to be set.
	 */
	private static Object waitFor(String field) throws Exception {
		Object value = hidden(plugin, field);
		for (int i = 0; i < 50 && value == null; i++) {
			Thread.sleep(100);
			value = hidden(plugin, field);
		}
		assertNotNull(value);
		return value;
	}
}
