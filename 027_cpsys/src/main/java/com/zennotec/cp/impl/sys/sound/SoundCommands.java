// Stand-in for the audio streams that make a sound channel active: console group sound.
package com.zennotec.cp.impl.sys.sound;

import com.zalnoren.util.pcommands.CommandInfo;
import com.zalnoren.util.pcommands.PluggableCommands;
import com.zennotec.cp.sys.sound.OutputDeviceSelector;
import com.zennotec.cp.sys.sound.SoundChannel;

import java.io.PrintStream;

/**
 * sound.active [id] makes the channel the active one (none without an id) and prints the
 * channels as the mixer holds them, the master with its enabled outputs.
 */
public class SoundCommands implements PluggableCommands {

	private static final String[] IDS = {"master", "media", "ringtone", "communication", "system"};

	private final SoundChannelFactoryImpl factory;

	public SoundCommands(SoundChannelFactoryImpl factory) {
		this.factory = factory;
	}

	public void executeCommand(String command, String[] args, PrintStream out) {
		if (!"active".equals(command) || args.length > 1 || args.length == 1 && factory.getChannelInstance(args[0]) == null) {
			out.println("usage: sound.active [master|media|ringtone|communication|system]");
			return;
		}
		factory.setActive(args.length == 1 ? args[0] : null);
		for (int i = 0; i < IDS.length; i++) {
			SoundChannel c = factory.getChannelInstance(IDS[i]);
			String outputs = "";
			if (c instanceof OutputDeviceSelector) {
				OutputDeviceSelector o = (OutputDeviceSelector) c;
				outputs = (o.isPanelEnabled() ? " panel" : "") + (o.isLineOutEnabled() ? " line-out" : "");
			}
			out.println(IDS[i] + " volume " + c.getVolume() + (c.isMuted() ? " muted" : "") + (c.isActive() ? " active" : "") + outputs);
		}
	}

	public CommandInfo[] getCommandsInfo() {
		return new CommandInfo[] {new CommandInfo(new String[] {"active"}, "makes a sound channel the active one and lists the channels",
				new String[] {"id", "the channel, none if left out"})};
	}

	public String getGroupHelpMessage() {
		return "sound channels";
	}

	public String getGroupName() {
		return "sound";
	}
}
