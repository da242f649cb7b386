package com.zalnoren.mbs.impl.services.platform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.StringTokenizer;

import com.zalnoren.util.parser.ParserService;
import com.zalnoren.util.pcommands.CommandInfo;
import com.zalnoren.util.pcommands.PluggableCommands;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * The console: a line <code>&lt;group&gt;.&lt;command&gt; &lt;args&gt;</code> goes to the
 * PluggableCommands service registered with that group, or naming it when registered without one;
 * <code>help</code> and <code>gc</code> are built in.
 */
class Console implements ParserService, Runnable {

	private static final String COMMANDS = PluggableCommands.class.getName();

	private final BundleContext bc;
	private final PrintStream out = System.out;
	private InputStream in;

	Console(BundleContext bc) {
		this.bc = bc;
	}

	/**
	 * Reads lines from standard input on a thread of its own.
	 */
	void start() {
		in = System.in;
		Thread thread = new Thread(this, "mBS Console");
		thread.setDaemon(true);
		thread.start();
	}

	void stop() {
		in = null;
	}

	public void run() {
		InputStream input = in;
		BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		try {
			String line;
			while (in == input && (line = reader.readLine()) != null) {
				parseCommand(line);
			}
		} catch (IOException e) {
		}
	}

	public void parseCommand(String line) {
		StringTokenizer st = new StringTokenizer(line);
		if (!st.hasMoreTokens()) {
			return;
		}
		String name = st.nextToken();
		String[] args = new String[st.countTokens()];
		for (int i = 0; i < args.length; i++) {
			args[i] = st.nextToken();
		}
		try {
			if ("help".equals(name)) {
				help();
			} else if ("gc".equals(name)) {
				Runtime rt = Runtime.getRuntime();
				long used = rt.totalMemory() - rt.freeMemory();
				System.gc();
				out.println("gc: " + (used - rt.totalMemory() + rt.freeMemory()) / 1024 + " KB freed, " + rt.freeMemory() / 1024 + " KB free");
			} else {
				int dot = name.indexOf('.');
				ServiceReference[] refs = dot > 0 ? bc.getServiceReferences(COMMANDS, null) : null;
				for (int i = 0; refs != null && i < refs.length; i++) {
					PluggableCommands commands = (PluggableCommands) bc.getService(refs[i]);
					try {
						if (commands != null && name.substring(0, dot).equals(groupOf(refs[i], commands))) {
							commands.executeCommand(name.substring(dot + 1), args, out);
							return;
						}
					} finally {
						bc.ungetService(refs[i]);
					}
				}
				out.println("Unknown command: " + name + " (type help)");
			}
		} catch (InvalidSyntaxException e) {
			out.println("Bad command name: " + name);
		} catch (Exception e) {
			out.println(name + " failed: " + e);
		}
	}

	private void help() throws InvalidSyntaxException {
		out.println("help\tthis list");
		out.println("gc\truns the garbage collector");
		ServiceReference[] refs = bc.getServiceReferences(COMMANDS, null);
		for (int i = 0; refs != null && i < refs.length; i++) {
			PluggableCommands commands = (PluggableCommands) bc.getService(refs[i]);
			if (commands == null) {
				continue;
			}
			try {
			String group = groupOf(refs[i], commands);
			out.println();
			out.println(group + "\t" + (refs[i].getProperty("description") != null ? refs[i].getProperty("description") : commands.getGroupHelpMessage()));
			CommandInfo[] infos = commands.getCommandsInfo();
			for (int j = 0; infos != null && j < infos.length; j++) {
				StringBuffer sb = new StringBuffer("  " + group + "." + infos[j].names[0]);
				for (int k = 0; infos[j].params != null && k + 1 < infos[j].params.length; k += 2) {
					sb.append(" <").append(infos[j].params[k]).append('>');
				}
				out.println(sb + "\t" + infos[j].description);
			}
			} finally {
				bc.ungetService(refs[i]);
			}
		}
	}

	/**
	 * @return the group the service is registered with, else the one it names
	 */
	private static String groupOf(ServiceReference ref, PluggableCommands commands) {
		Object group = ref.getProperty("group");
		return group != null ? group.toString() : commands.getGroupName();
	}
}
