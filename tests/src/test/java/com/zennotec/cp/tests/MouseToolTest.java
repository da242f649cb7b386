package com.zennotec.cp.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The mouse tool 025: clicks on the shell recorded to a file, played back into the shell with
 * gc and snapshot calls, two recordings combined, and the page /bjem.
 */
public class MouseToolTest {

	static final File RECORDS = new File("storage/mouserecords");

	@BeforeClass
	public static void start() throws Exception {
		PanelScene.start();
		for (File f : RECORDS.exists() ? RECORDS.listFiles() : new File[0]) {
			f.delete();
		}
	}

	@Test(timeout = 60000)
	public void recordsClicksOnTheShellInTheDocumentedFormat() throws Exception {
		record("settings.txt", 757, 452);
		List<String> lines = Files.readAllLines(new File(RECORDS, "settings.txt").toPath());
		assertEquals("# Panel: 3412.bebafeca", lines.get(0));
		assertEquals("# DisplaySize: 9", lines.get(1));
		assertTrue(lines.get(2).matches("# Saved: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(5, lines.size());
		assertTrue(lines.get(3), lines.get(3).matches("\\d+,P,757,452"));
		assertTrue(lines.get(4), lines.get(4).matches("\\d+,R,757,452"));
		assertTrue(new String(Files.readAllBytes(new File(RECORDS, "settings.txt").toPath())).endsWith(",452\r\n"));
		Panel.waitFor("shown: settings", Panel.type("shell.apps"));
		Panel.waitFor("switch to home: 0", Panel.type("shell.home"));
	}

	@Test(timeout = 60000)
	public void playSwitchesTheShellAgainAndCallsGcAndTheSnapshotPerCycle() throws Exception {
		record("again.txt", 757, 452);
		Panel.waitFor("switch to home: 0", Panel.type("shell.home"));
		String out = Panel.waitFor("PLAYER THREAD FINISHED", Panel.type("bjem.play again.txt 2 0 1 true"));
		Panel.waitFor("shown: settings", Panel.type("shell.apps"));
		assertEquals(2, count(out, "\ngc: "));
		Matcher m = Pattern.compile("snapshot: (\\S+\\.png)").matcher(out);
		for (int i = 0; i < 2; i++) {
			assertTrue(out, m.find());
			BufferedImage png = ImageIO.read(new File(m.group(1)));
			assertEquals(800, png.getWidth());
			assertEquals(480, png.getHeight());
		}
		assertTrue(m.group(1), m.group(1).contains("storage" + File.separator + "snapshots"));
		Panel.waitFor("switch to home: 0", Panel.type("shell.home"));
	}

	@Test(timeout = 60000)
	public void combineMovesTheSecondFileFiveSecondsAfterTheFirst() throws Exception {
		Files.write(new File(RECORDS, "a.txt").toPath(), "# a\r\n100,P,1,2\r\n400,R,1,2\r\n".getBytes());
		Files.write(new File(RECORDS, "b.txt").toPath(), "9000,P,3,4\r\n9050,MOVED,5,6\r\n9100,R,5,6\r\n".getBytes());
		Panel.waitFor("stored ", Panel.type("bjem.combine storage/mouserecords/a.txt storage/mouserecords/b.txt ab.txt"));
		List<String> lines = Files.readAllLines(new File(RECORDS, "ab.txt").toPath());
		assertTrue(lines.get(0).startsWith("# File1: "));
		assertEquals("[100,P,1,2, 400,R,1,2, 5400,P,3,4, 5450,M,5,6, 5500,R,5,6]", lines.subList(3, lines.size()).toString());
		Panel.waitFor("Missing file2: ", Panel.type("bjem.combine storage/mouserecords/a.txt ab2.txt"));
	}

	@Test(timeout = 60000)
	public void statusAndDebugAnswer() throws Exception {
		Panel.waitFor("Idle", Panel.type("bjem.status"));
		Panel.waitFor("start recording: ", Panel.type("bjem.record status.txt"));
		Panel.waitFor("Current Event index: -1", Panel.type("bjem.status"));
		Panel.waitFor("stop recording: ", Panel.type("bjem.stop"));
		Panel.waitFor("Set DebugOn: true", Panel.type("bjem.debug true"));
		Panel.waitFor("DebugOn: true", Panel.type("bjem.debug"));
		Panel.waitFor("Set DebugOn: false", Panel.type("bjem.debug false"));
	}

	@Test(timeout = 60000)
	public void pageListsTheRecordingAndPlaysIt() throws Exception {
		record("web.txt", 757, 452);
		Panel.waitFor("switch to home: 0", Panel.type("shell.home"));
		String page = get("");
		assertTrue(page, page.contains("<tr><td>web.txt</td><td>2</td>"));
		assertTrue(get("/res/bjem.css").contains("body"));
		int mark = Panel.printed().length();
		page = get("?action=play&file=web.txt");
		assertTrue(page, page.contains("playing web.txt"));
		assertTrue(page, page.contains("Playing web.txt, cycle 1"));
		Panel.waitFor("PLAYER THREAD FINISHED", mark);
		Panel.waitFor("shown: settings", Panel.type("shell.apps"));
		assertTrue(get("").contains("Idle"));
		Panel.waitFor("switch to home: 0", Panel.type("shell.home"));
	}

	/**
	 * Records a click through the shell at the scene point, asking the status until the recorder
	 * has taken both of its events.
	 */
	private static void record(String name, int x, int y) throws Exception {
		Panel.waitFor("start recording: ", Panel.type("bjem.record " + name));
		Panel.call(PanelScene.shellGUI, "mousePress", x, y);
		Panel.call(PanelScene.shellGUI, "mouseRelease", x, y);
		assertEquals(Boolean.TRUE, PanelScene.until(() -> Panel.waitFor("Current Event index: ", Panel.type("bjem.status")).contains("Current Event index: 1") ? Boolean.TRUE : null));
		Panel.waitFor("stop recording: ", Panel.type("bjem.stop"));
	}

	private static int count(String s, String part) {
		int n = 0;
		for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}

	private static String get(String path) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + System.getProperty("org.osgi.service.http.port") + "/bjem" + path).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
