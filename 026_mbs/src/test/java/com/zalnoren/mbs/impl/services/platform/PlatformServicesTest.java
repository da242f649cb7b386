package com.zalnoren.mbs.impl.services.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.Test;
import org.osgi.framework.launch.Framework;

import com.zalnoren.mbs.services.db.DB;
import com.zalnoren.mbs.services.db.DBNode;
import com.zalnoren.util.hash.HashIntObjNS;
import com.zalnoren.util.io.PDataStream;
import com.zalnoren.util.pcommands.CommandInfo;
import com.zalnoren.util.pcommands.PluggableCommands;
import com.zalnoren.util.ref.ManagedLog;
import com.zalnoren.util.ref.TimerRef;
import com.zalnoren.util.timer.Timer;
import com.zalnoren.util.timer.TimerImpl;
import com.zalnoren.util.timer.TimerListener;

public class PlatformServicesTest {

	@Test
	public void customDbKeepsValuesAndOrderAcrossRestart() throws Exception {
		File root = Files.createTempDirectory("db").toFile();
		DB db = new DBManagerImpl(root).getCustomDB("test");
		db.setValue(new String[] {"TYPES", "Config"}, Boolean.TRUE, (byte) 10);
		db.setValue(new String[] {"ID"}, 7);
		db.setValue(new String[] {"MOD", "3"}, 12345L);
		db.setValue(new String[] {"MOD", "3", "OSGi"}, null, (byte) 0);
		db.setValue(new String[] {"MOD", "4"}, 1L);
		db.setValue(new String[] {"DATA", "1"}, new Item("pid.a"), (byte) 20);
		db.delete(new String[] {"MOD", "4"});

		DB again = new DBManagerImpl(root).getCustomDB("test");
		assertEquals(Boolean.TRUE, again.getValue(new String[] {"TYPES", "Config"}));
		assertEquals(7, again.getIntValue(new String[] {"ID"}));
		DBNode mod = again.getNode(new String[] {"MOD"}).firstChild();
		assertEquals("3", mod.getName());
		assertEquals(12345L, mod.getLongValue());
		assertEquals("OSGi", mod.firstChild().getName());
		assertNull(mod.next());
		Item item = new Item(null);
		again.getValue(new String[] {"DATA", "1"}, item);
		assertEquals("pid.a", item.pid);
		assertEquals(20, again.getType(new String[] {"DATA", "1"}));

		DBNode gone = again.getNode(new String[] {"MOD", "3"});
		gone.delete();
		assertFalse(gone.isValid());
		assertFalse(again.getNode(new String[] {"NONE"}).isValid());
	}

	@Test
	public void consoleRoutesGroupCommandsAndLists() throws Exception {
		HashMap config = new HashMap();
		config.put("org.osgi.framework.storage", Files.createTempDirectory("felix").toString());
		Framework framework = new FrameworkFactory().newFramework(config);
		framework.start();
		try {
			final Vector calls = new Vector();
			Hashtable props = new Hashtable();
			props.put("group", "demo");
			props.put("description", "demo commands");
			framework.getBundleContext().registerService(PluggableCommands.class.getName(), new PluggableCommands() {
				public void executeCommand(String command, String[] args, PrintStream out) {
					calls.add(command + ":" + String.join(",", args));
					out.println("done " + command);
				}

				public CommandInfo[] getCommandsInfo() {
					return new CommandInfo[] {new CommandInfo(new String[] {"echo"}, "echoes", new String[] {"text", "what to echo"})};
				}

				public String getGroupHelpMessage() {
					return "demo";
				}

				public String getGroupName() {
					return "demo";
				}
			}, props);

			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			PrintStream console = System.out;
			System.setOut(new PrintStream(printed, true));
			try {
				Console parser = new Console(framework.getBundleContext());
				parser.parseCommand("demo.echo a b");
				parser.parseCommand("nogroup.echo x");
				parser.parseCommand("help");
			} finally {
				System.setOut(console);
			}
			assertEquals("[echo:a,b]", calls.toString());
			String out = printed.toString();
			assertTrue(out, out.contains("done echo"));
			assertTrue(out, out.contains("Unknown command: nogroup.echo"));
			assertTrue(out, out.contains("demo.echo <text>\techoes"));
		} finally {
			framework.stop();
			framework.waitForStop(5000);
		}
	}

	@Test(timeout = 10000)
	public void timerNotifiesOnceOrUntilRemovedAndPoolNamesThreads() throws Exception {
		final TimerImpl timer = new TimerImpl();
		TimerRef.setTimer(timer);
		final Vector events = new Vector();
		TimerListener listener = new TimerListener() {
			public void timer(int event) {
				events.add(Integer.valueOf(event));
				if (event == 2 && events.lastIndexOf(Integer.valueOf(2)) != events.indexOf(Integer.valueOf(2))) {
					timer.removeListener(this, 2);
				}
			}
		};
		TimerRef.notifyAfter(listener, 20, 1);
		timer.addNotifyListener(listener, Thread.NORM_PRIORITY, Timer.PERIODICAL, 30, 2);
		Thread.sleep(400);
		timer.stop();
		assertEquals("[1, 2, 2]", events.toString());

		final String[] name = new String[1];
		ThreadPoolManagerImpl pool = new ThreadPoolManagerImpl();
		pool.execute(new Runnable() {
			public synchronized void run() {
				name[0] = Thread.currentThread().getName();
			}
		}, "worker 1");
		pool.shutdown();
		while (name[0] == null) {
			Thread.sleep(10);
		}
		assertEquals("worker 1", name[0]);
	}

	@Test
	public void managedLogLevelsComeFromThePidProperty() {
		HashIntObjNS names = new HashIntObjNS(3);
		names.put(0, "DEBUG");
		names.put(1, "PRINT_ON_CONSOLE");
		names.put(2, "DEFAULT_LEVEL");
		names.put(3, "LIB_LEVEL");
		System.setProperty("test.levels.debug", "DEBUG,LIB_LEVEL");
		ManagedLog log = new ManagedLog(null, names, "test.levels.debug", null);
		assertTrue(log.getLevel(3) && log.getLevel(0) && log.getDebug());
		assertFalse(log.getLevel(2) || log.getLevel(1));
		System.setProperty("test.levels.debug", "true");
		assertTrue(new ManagedLog(null, names, "test.levels.debug", null).getLevel(2));
	}

	/** A value that stores itself, as type 20 values do. */
	public static class Item {
		String pid;

		Item(String pid) {
			this.pid = pid;
		}

		public void writeObject(OutputStream out) throws IOException {
			PDataStream.writeUTF(pid, out);
		}

		public void readObject(InputStream in) throws IOException {
			pid = PDataStream.readUTF(in);
		}
	}
}
