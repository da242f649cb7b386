package com.zalnoren.mbs.services.media.util.mixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnoren.mbs.services.media.control.AdvancedMixerControl;

import java.util.Arrays;

import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

/**
 * J10: mixer channels over the in-memory libamixer stand-in.
 */
public class MixerFactoryTest {

	@Test
	public void volumeAndMute() {
		AdvancedMixerControl mixer = MixerFactory.getMixerControl();
		assertNotNull(mixer);
		assertTrue(Arrays.asList(mixer.getChannels()).contains("PCM"));

		assertEquals(42, mixer.setVolume("PCM", 42));
		assertEquals(42, mixer.getVolume("PCM"));
		assertEquals(100, mixer.setVolume("PCM", 150));
		assertEquals(100, mixer.getVolume("PCM"));

		VolumeControl vc = MixerFactory.getVolumeControl("PCM");
		assertNotNull(vc);
		assertNull(MixerFactory.getVolumeControl("NoSuchChannel"));
		assertEquals(30, vc.setLevel(30));
		assertEquals(30, mixer.getVolume("PCM"));
		vc.setMute(true);
		assertTrue(vc.isMuted());
		assertTrue(mixer.isMuted("PCM"));
		assertFalse(mixer.isMuted("Master"));
		vc.setMute(false);
		assertFalse(vc.isMuted());
	}

	@Test
	public void captureSource() {
		AdvancedMixerControl mixer = MixerFactory.getMixerControl();
		String channel = mixer.getCaptureChannels()[0];
		assertNotNull(MixerFactory.getVolumeControl(channel));
		String[] sources = mixer.getCaptureSources(channel);
		assertTrue(sources.length > 1);

		assertEquals(1, mixer.setCaptureSource(channel, 1));
		assertEquals(1, mixer.getCaptureSource(channel));
		assertEquals(1, mixer.setCaptureSource(channel, sources.length));
		assertEquals(0, mixer.setCaptureSource(channel, 0));
		assertEquals(0, mixer.getCaptureSource(channel));
	}
}
