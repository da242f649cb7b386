package com.zennotec.cp.impl.gui.shell;

import com.zalnoren.util.pcommands.CommandInfo;
import com.zalnoren.util.pcommands.PluggableCommands;
import com.zennotec.cp.app.gui.AccessControl;

import java.io.PrintStream;

/**
 * Console group <code>shell</code>: the shown application, switches and the access level.
 */
class ShellCommands implements PluggableCommands {

	static final String GROUP = "shell";

	private final Shell shell;

	ShellCommands(Shell shell) {
		this.shell = shell;
	}

	public void executeCommand(String command, String[] args, PrintStream out) {
		try {
			if ("apps".equals(command)) {
				out.println("shown: " + shell.describeCurrent());
				ContextImpl[] all = shell.getContexts();
				for (int i = 0; i < all.length; i++) {
					out.println(all[i].getType() + " " + all[i].getId() + " \"" + Shell.title(all[i].getService()) + "\" level "
							+ all[i].getService().getAccessLevel() + (all[i].getFactory() != null ? " gui" : " no gui"));
				}
			} else if ("show".equals(command) && args.length >= 1) {
				int id = args.length > 1 ? Integer.parseInt(args[1]) : -1;
				out.println("switch to " + args[0] + " " + id + ": " + new SwitchingOperation(shell, args[0], id, null).start());
			} else if ("home".equals(command)) {
				out.println("switch to home: " + new SwitchingOperation(shell, Shell.HOME_TYPE, -1, null).start());
			} else if ("level".equals(command)) {
				if (args.length > 0) {
					shell.setAccessLevel(Integer.parseInt(args[0]));
				}
				out.println("access level: " + AccessControl.getCurrentLevel());
			} else {
				out.println("Unknown command: " + GROUP + "." + command);
			}
		} catch (NumberFormatException e) {
			out.println("Not a number: " + e.getMessage());
		}
	}

	public CommandInfo[] getCommandsInfo() {
		return new CommandInfo[] {
			new CommandInfo(new String[] {"apps"}, "lists the shown GUI and the applications", new String[0]),
			new CommandInfo(new String[] {"show"}, "switches to the GUI of an application and prints the result",
					new String[] {"type", "application type", "id", "instance id, default -1"}),
			new CommandInfo(new String[] {"home"}, "switches to the home screen", new String[0]),
			new CommandInfo(new String[] {"level"}, "prints or sets the access level", new String[] {"level", "the new level"}),
		};
	}

	public String getGroupHelpMessage() {
		return "The shell: shown application, home screen, access level";
	}

	public String getGroupName() {
		return GROUP;
	}
}
