package com.zennotec.cp.app.gui.additional.flag;

import com.zennotec.cp.app.gui.basic.KComponent;

/**
 * What a Flag shows: its content component, whose size includes the flag's tail at the bottom.
 */
public class FlagData {

	private final KComponent content;

	public FlagData(KComponent content) {
		this.content = content;
	}

	public KComponent getContent() {
		return content;
	}
}
