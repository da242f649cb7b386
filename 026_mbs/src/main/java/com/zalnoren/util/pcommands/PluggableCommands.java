package com.zalnoren.util.pcommands;

import java.io.PrintStream;

/**
 * A group of console commands, registered as a service with the properties <code>group</code>
 * and <code>description</code>. A line <code>&lt;group&gt;.&lt;command&gt; &lt;args&gt;</code> on
 * the console reaches {@link #executeCommand}.
 */
public interface PluggableCommands {

	void executeCommand(String command, String[] args, PrintStream out);

	CommandInfo[] getCommandsInfo();

	String getGroupHelpMessage();

	String getGroupName();
}
