package com.zennotec.cp.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Properties;
import java.util.Vector;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * A restart keeps the panel's state: the panel runs twice on one storage, started as run/panel.sh
 * starts it and stopped as by Ctrl-C, and the project is imported at the first start only.
 */
public class RestartTest {

	@Test(timeout = 240000)
	public void aRestartKeepsAUserAdminUserAndDoesNotImportTheProjectAgain() throws Exception {
		File dir = new File("restart").getAbsoluteFile();
		if (dir.exists()) {
			try (Stream<Path> files = Files.walk(dir.toPath())) {
				files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
		dir.mkdirs();
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(System.getProperty("mbs.framework.properties"))) {
			props.load(in);
		}
		WebConsoleUaTest.root = "http://localhost:" + props.getProperty("org.osgi.service.http.port");

		String[] first = run(dir, "ICP stopped.", "createUser", "restart-test");
		assertTrue(first[0], first[0].contains("FINISHED inital project import"));
		assertEquals("{\"result\":true}", first[1]);
		String[] second = run(dir, " bundles started", "listUsers", null);
		assertFalse(second[0], second[0].contains("inital project import"));
		assertTrue(second[1], second[1].contains("\"restart-test\""));
	}

	/**
	 * Starts the panel in the folder, calls the UA service's method with the name once it has started,
	 * and stops it once its output holds the awaited text (with the import bundle's debug output on).
	 *
	 * @return the panel's output and the answer
	 */
	private static String[] run(File dir, String awaited, String method, String name) throws Exception {
		File runDir = new File(System.getProperty("mbs.framework.properties")).getParentFile();
		Vector<String> command = new Vector<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-Djava.awt.headless=true");
		command.add("-Dbje.cp.icp.debug=true");
		for (String key : new String[] {"java.library.path", "mbs.framework.properties", "bje.cp.icp.file", "media.mplayer.config"}) {
			command.add("-D" + key + "=" + System.getProperty(key));
		}
		command.add("-cp");
		command.add(runDir + "/lib/org.apache.felix.framework.jar:" + runDir + "/lib/*:" + runDir + "/bundles/017_qtjactivator.jar");
		command.add("com.zennotec.cp.impl.gui.qtjactivator.QtInitializer");
		File log = new File(dir, "out.log");
		Process panel = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
		try {
			await(panel, log, " bundles started");
			WebConsoleUaTest.waitFor("/system/console/ua", 200);
			String answer = WebConsoleUaTest.rpc(method, name);
			await(panel, log, awaited);
			return new String[] {new String(Files.readAllBytes(log.toPath())), answer};
		} finally {
			panel.destroy();
			panel.waitFor();
		}
	}

	private static void await(Process panel, File log, String text) throws Exception {
		String out = "";
		for (int i = 0; i < 900; i++) {
			out = new String(Files.readAllBytes(log.toPath()));
			if (out.contains(text)) {
				return;
			}
			assertTrue(out, panel.isAlive());
			Thread.sleep(100);
		}
		fail("no \"" + text + "\" in: " + out);
	}
}
