package com.zennotec.cp.app.guimodel;

import com.zennotec.cp.app.gui.basic.KChangeListener;
import com.zennotec.cp.app.gui.basic.KComponent;

/**
 * Service that shows the room temperature in the status bar.
 */
public interface TemperaturePlugin {

	public KComponent getStatusComponent();

	public void setSizeChangeListener(KChangeListener listener);

	public void handleClick();
}
