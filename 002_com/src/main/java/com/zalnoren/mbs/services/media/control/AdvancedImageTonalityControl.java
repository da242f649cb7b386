/*
 * Declares a media control for reading and setting an image's hue, saturation, brightness,
 * contrast and gamma as int values, where each setter also returns an int.
 */
package com.zalnoren.mbs.services.media.control;

import javax.microedition.media.Control;

public interface AdvancedImageTonalityControl extends Control {
	public int setHue(int hue);
    public int getHue();

    public int setSaturation(int saturation);
    public int getSaturation();

	public int setBrightness(int brightness);    
    public int getBrightness();

    public int setContrast(int contrast);    
    public int getContrast();

	public int setGamma(int gamma);    
    public int getGamma();
}
