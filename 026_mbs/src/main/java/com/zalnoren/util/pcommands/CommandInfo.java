package com.zalnoren.util.pcommands;

/**
 * Help for one command.
 */
public class CommandInfo {

	public final String[] names;
	public final String description;
	/** pairs of a parameter name and its description */
	public final String[] params;

	public CommandInfo(String[] names, String description, String[] params) {
		this.names = names;
		this.description = description;
		this.params = params;
	}
}
