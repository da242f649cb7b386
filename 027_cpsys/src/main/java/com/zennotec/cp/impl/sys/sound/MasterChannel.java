package com.zennotec.cp.impl.sys.sound;

import com.zennotec.cp.sys.sound.OutputDeviceSelector;

/**
 * The master channel, which also switches the output devices: the mixer's Speaker (the panel)
 * and Line (the line-out) elements are muted when not chosen.
 */
class MasterChannel extends SoundChannelImpl implements OutputDeviceSelector {

	static final String SPEAKER = "Speaker";
	static final String LINE_OUT = "Line";

	MasterChannel(SoundChannelFactoryImpl factory) {
		super("master", "Master", factory);
	}

	public boolean isPanelEnabled() {
		return !isMuted(SPEAKER);
	}

	public boolean isLineOutEnabled() {
		return !isMuted(LINE_OUT);
	}

	public void setOutputDevice(int device) {
		setMuted(SPEAKER, (device & 1) == 0);
		setMuted(LINE_OUT, (device & 2) == 0);
	}
}
