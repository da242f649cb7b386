package com.zennotec.cp.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Players chosen by Manager from the Media-* headers of the started bundles play and record.
 */
public class MediaTest {

	private static Class<?> manager;
	private static File wav;
	private static File mp3;

	@BeforeClass
	public static void start() throws Exception {
		Panel.start();
		manager = Panel.bundleClass("com.zalnoren.mbs.media", "javax.microedition.media.Manager");
		wav = writeSine(new File("sine.wav"), 1);
		mp3 = new File("sine.mp3");
		// longer, as each command to a paused MPlayer without a sound device moves it on a little
		File longer = writeSine(new File("sine3.wav"), 3);
		Process lame = new ProcessBuilder("lame", "--quiet", "--tt", "Sine Title", "--ta", "Panel", longer.getPath(), mp3.getPath()).inheritIO().start();
		assertEquals(0, lame.waitFor());
	}

	@Test(timeout = 60000)
	public void mplayerPlaysMp3WithItsMetadata() throws Exception {
		Object player = create("file:" + mp3.getAbsolutePath());
		assertTrue(player.getClass().getName().endsWith(".mplayer.PlayerImpl"));
		Panel.call(player, "realize");
		// MPlayer's player counts in hundredths of a second
		assertEquals(300, ((Long) Panel.call(player, "getDuration")).longValue());
		Panel.call(player, "prefetch");
		Object meta = Panel.call(player, "getControl", "MetaDataControl");
		assertEquals("Sine Title", Panel.call(meta, "getKeyValue", "title"));
		assertEquals("Panel", Panel.call(meta, "getKeyValue", "author"));
		Object volume = Panel.call(player, "getControl", "VolumeControl");
		assertEquals(40, Panel.call(volume, "setLevel", 40));

		long took = play(player, "closed");
		assertTrue("played for " + took + " ms", took > 500 && took < 5000);
	}

	@Test(timeout = 60000)
	public void mplayerTakesWavFilesAndAlsaItsOwnProtocol() throws Exception {
		Object player = create("file:" + wav.getAbsolutePath());
		assertTrue(player.getClass().getName().endsWith(".mplayer.PlayerImpl"));
		Panel.call(player, "realize");
		assertEquals(100, ((Long) Panel.call(player, "getDuration")).longValue());
		Panel.call(player, "close");

		player = create("alsa://" + wav.getAbsolutePath());
		assertTrue(player.getClass().getName().endsWith(".alsa.PlayerImpl"));
		Panel.call(player, "realize");
		// the ALSA player counts in ms
		assertEquals(1000, ((Long) Panel.call(player, "getDuration")).longValue());
		long took = play(player, "endOfMedia");
		assertTrue("played for " + took + " ms", took > 800 && took < 5000);
	}

	@Test(timeout = 60000)
	public void alsaPlayerPlaysAgainAfterDeallocate() throws Exception {
		Object player = create("alsa://" + wav.getAbsolutePath());
		Panel.call(player, "prefetch");
		Panel.call(player, "deallocate");
		long took = play(player, "endOfMedia");
		assertTrue("played for " + took + " ms", took > 800 && took < 5000);
	}

	@Test(timeout = 60000)
	public void allContentTypesIncludeThoseOfThePlayers() throws Exception {
		String[] types = (String[]) Panel.call(manager, "getSupportedContentTypes", (Object) null);
		assertTrue(Arrays.toString(types), Arrays.asList(types).containsAll(Arrays.asList("audio/mpeg", "audio/x-wav")));
	}

	@Test(timeout = 60000)
	public void alsaRecorderWritesTheAskedFormat() throws Exception {
		File out = new File("recorded.wav").getAbsoluteFile();
		Object recorder = create("capture://audio?rate=16000&bits=16&channels=2");
		assertTrue(recorder.getClass().getName().endsWith(".alsa.RecorderImpl"));
		Panel.call(recorder, "realize");
		Object record = Panel.call(recorder, "getControl", "RecordControl");
		Panel.call(record, "setRecordLocation", "file://" + out.getPath());
		BlockingQueue<String> events = listen(recorder);
		Panel.call(record, "startRecord");
		Panel.call(recorder, "start");
		waitFor(events, "recordStarted");
		Thread.sleep(1000);
		Panel.call(record, "stopRecord");
		Panel.call(record, "commit");

		DataInputStream in = new DataInputStream(new FileInputStream(out));
		byte[] header = new byte[44];
		in.readFully(header);
		in.close();
		assertEquals("RIFF", new String(header, 0, 4));
		assertEquals(2, little(header, 22, 2));
		assertEquals(16000, little(header, 24, 4));
		assertEquals(16, little(header, 34, 2));
		long data = little(header, 40, 4);
		assertEquals(out.length() - 44, data);
		// one second at 64000 bytes a second
		assertTrue("data " + data, data > 48000 && data < 112000);
	}

	@Test(timeout = 60000)
	public void compositePlayerPlaysAnMp3Stream() throws Exception {
		Object player = Panel.call(manager, "createPlayer", new FileInputStream(mp3), "audio/mpeg");
		assertEquals("com.zalnoren.mbs.impl.services.media.CompositePlayer", player.getClass().getName());
		Panel.call(player, "realize");
		// in microseconds; lame pads to whole frames
		long duration = (Long) Panel.call(player, "getDuration");
		assertTrue("duration " + duration, Math.abs(duration - 3000000) < 100000);
		long took = play(player, "endOfMedia");
		assertTrue("played for " + took + " ms", took > 2800 && took < 4500);
		Panel.call(player, "close");
	}

	@Test(timeout = 60000)
	public void httpSourceOpensThroughTheConnector() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
				exchange.sendResponseHeaders(200, mp3.length());
				Files.copy(mp3.toPath(), exchange.getResponseBody());
				exchange.close();
			}
		});
		server.start();
		System.setProperty("media.protocol.class", "com.zalnoren.mbs.impl.services.media.protocol.MioDataSourceImpl");
		try {
			Object player = create("http://localhost:" + server.getAddress().getPort() + "/sine.mp3");
			assertEquals("com.zalnoren.mbs.impl.services.media.CompositePlayer", player.getClass().getName());
			Panel.call(player, "realize");
			long duration = (Long) Panel.call(player, "getDuration");
			assertTrue("duration " + duration, Math.abs(duration - 3000000) < 100000);
			Panel.call(player, "close");
		} finally {
			System.clearProperty("media.protocol.class");
			server.stop(0);
		}
	}

	@Test(timeout = 60000)
	public void unknownProtocolIsRefused() throws Exception {
		try {
			create("rtp://localhost/a.mp3");
			fail();
		} catch (Exception e) {
			assertEquals("javax.microedition.media.MediaException", e.getClass().getName());
			assertEquals("unsupported protocol: rtp", e.getMessage());
		}
	}

	private static Object create(String locator) throws Exception {
		return Panel.call(manager, "createPlayer", locator);
	}

	/**
	 * Starts the player and waits for the event that ends its playing.
	 *
	 * @return the ms it took
	 */
	private static long play(Object player, String end) throws Exception {
		BlockingQueue<String> events = listen(player);
		long t0 = System.currentTimeMillis();
		Panel.call(player, "start");
		waitFor(events, end);
		return System.currentTimeMillis() - t0;
	}

	/**
	 * Adds a player listener that queues the event names.
	 */
	static BlockingQueue<String> listen(Object player) throws Exception {
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		Class<?> type = player.getClass().getClassLoader().loadClass("javax.microedition.media.PlayerListener");
		Object listener = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getName().equals("playerUpdate")) {
					events.add((String) args[1]);
				}
				return null;
			}
		});
		Panel.call(player, "addPlayerListener", listener);
		return events;
	}

	static void waitFor(BlockingQueue<String> events, String event) throws InterruptedException {
		String e;
		while ((e = events.poll(10, TimeUnit.SECONDS)) != null) {
			if (e.equals(event)) {
				return;
			}
		}
		fail("no " + event);
	}

	/**
	 * Writes a 440 Hz sine, 44.1 kHz, 16 bits, mono.
	 */
	static File writeSine(File file, int seconds) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int i = 0; i < 44100 * seconds; i++) {
			int v = (int) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100));
			data.write(v & 0xff);
			data.write((v >> 8) & 0xff);
		}
		FileOutputStream out = new FileOutputStream(file);
		out.write("RIFF".getBytes());
		out.write(le(36 + data.size(), 4));
		out.write("WAVEfmt ".getBytes());
		out.write(le(16, 4));
		out.write(le(1, 2));
		out.write(le(1, 2));
		out.write(le(44100, 4));
		out.write(le(88200, 4));
		out.write(le(2, 2));
		out.write(le(16, 2));
		out.write("data".getBytes());
		out.write(le(data.size(), 4));
		data.writeTo(out);
		out.close();
		return file.getAbsoluteFile();
	}

	private static byte[] le(int v, int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			b[i] = (byte) (v >> (8 * i));
		}
		return b;
	}

	private static long little(byte[] b, int off, int n) {
		long v = 0;
		for (int i = n - 1; i >= 0; i--) {
			v = (v << 8) | (b[off + i] & 0xff);
		}
		return v;
	}
}
