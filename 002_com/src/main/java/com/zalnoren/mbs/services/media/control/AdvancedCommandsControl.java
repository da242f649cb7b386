package com.zalnoren.mbs.services.media.control;

import javax.microedition.media.Control;

/**
 * Supports sending multiple commands to the player instance.
 *
 */
public interface AdvancedCommandsControl extends Control {

	/**
	 * Sends a raw command with the given keyword and argument.
	 */
	public String sendRawCommand(String keyword, String arg);

	/**
	 * Sends a command. Result can be RESULT_NONE, RESULT_ERROR or the
	 * command's reply.
	 */
	public String sendCommand(String command);
    
    /**
     * Returns list with supported commands.
     * Commands in the list can be used with sendCommand() method.
     * 
     * @return list of supported commands in a player instance.
     */
    public String[] getSupportedCommands();
    
    /**
     * Non-null sentinel for a command that ran but gave no reply; compare it with equals.
     */
    public static final String RESULT_NONE = "<none>";
    /**
     * This is null, so test a result for failure with == null, never by calling equals on this
     * constant.
     */
    public static final String RESULT_ERROR = null;

	boolean hasRawCommands();
}
