/*
 * Implements the media VideoControl on top of a video device opened through the plugin manager,
 * and turns the device's pixel buffer into PNG snapshots through a native encoder from the fastpng
 * library. initDisplayMode must be called first, and only mode 0 is accepted. The mode is recorded
 * only once a device has actually been opened; until then most methods throw
 * IllegalStateException. The display size always equals the source size taken from the player's
 * video info, and resizing or full-screen requests throw MediaException.
 */
package com.zalnoren.mbs.impl.services.media;

import com.zalnoren.mbs.services.media.Constants;
import com.zalnoren.mbs.services.media.EventPlugin;
import com.zalnoren.mbs.services.media.VideoDevice;

import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

public class VideoControlImpl implements VideoControl, Constants
{
	// Parameters set through constructor
	private CompositePlayer player;
	private static final String NOT_INITIALIZED = "Not initialized. Call initDisplayMode() first.";
	private static final String NOT_SUPPORTED = "This operation is not supported";
	
	static
	{
		try
		{
			// A failed load is only printed, so the class still loads, and the failure surfaces
			// later when pngEncode is first called.
			System.loadLibrary("fastpng");
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}

	// Display position
	private int dx, dy;
	// Display mode
	int mode = -1;
	// Video device obtained from the plugin manager
	VideoDevice videoDevice;


	public VideoControlImpl(CompositePlayer player)
	{
		this.player = player; 
	}

	boolean isShowing()
	{
		// Reports showing only in mode 0 with an open device, and then asks the device.
		if (mode == 0 && videoDevice != null)
			return videoDevice.isShowing();
		else
			return false;
	}

	// ----------------------------------------------------------------------
	// Implementation of VideoControl
	// ----------------------------------------------------------------------
	public Object initDisplayMode(int mode, Object arguments)
	{
		// When no device could be opened, the mode stays -1, so a later call may try again.
		if (this.mode != -1)
			throw new IllegalStateException("Display mode already initialized");

		if (mode == 0)
		{
			videoDevice = PluginManager.getInstance().openVideoDevice(arguments, player.vinfo);
			if (videoDevice != null)
			{
				this.mode = mode;
				// A device that is also an EventPlugin sends its events through the owning player.
				if (videoDevice instanceof EventPlugin)
					((EventPlugin)videoDevice).setEventSender(player);
			}
			return videoDevice;
		}
		else
			throw new IllegalArgumentException("Video mode is not supported");
	}

	public void setDisplayLocation(int x, int y)
	{
		// The coordinates are stored only in mode 1; other initialized modes accept the call
		// without effect.
		if (mode == -1)
			throw new IllegalStateException(NOT_INITIALIZED);
		else if (mode == 1)
			{ dx = x; dy = y; }
	}

	public int getDisplayX()
	{
		return dx;
	}

	public int getDisplayY()
	{
		return dy;
	}

	public void setVisible(boolean visible)
	{
		if (mode == -1)
			throw new IllegalStateException(NOT_INITIALIZED);
		else if (mode == 0)
			videoDevice.setVisible(visible);
	}

	public void setDisplaySize(int width, int height) throws MediaException
	{
		if (mode == -1)
			throw new IllegalStateException(NOT_INITIALIZED);
		else
			throw new MediaException(NOT_SUPPORTED);
	}

	public void setDisplayFullScreen(boolean fullScreenMode) throws MediaException
	{
		if (mode == -1)
			throw new IllegalStateException(NOT_INITIALIZED);
		else
			throw new MediaException(NOT_SUPPORTED);
	}

	public int getSourceWidth()
	{
		return player.vinfo.width;
	}

	public int getSourceHeight()
	{
		return player.vinfo.height;
	}

	public int getDisplayWidth()
	{
		if (mode == -1)
			throw new IllegalStateException(NOT_INITIALIZED);
		else
			return getSourceWidth();
	}

	public int getDisplayHeight()
	{
		if (mode == -1)
			throw new IllegalStateException(NOT_INITIALIZED);
		else
			return getSourceHeight();
	}

	public byte[] getSnapshot(String imageType) throws MediaException
	{
		int width = getSourceWidth(), height = getSourceHeight();
		String encoding = null;

		// The source size is read before this check, so the player's video info must exist even
		// when the control is uninitialized.
		if (mode == -1 || videoDevice == null)
			throw new IllegalStateException(NOT_INITIALIZED);
			
		// Do we have parameters?
		if (imageType != null)
		{
			// Splits the string on '&' and handles each token. For example,
			// "encoding=png&width=176" first yields encoding "png", then "width=176" sets width to
			// 176; there i equals len, so the loop ends. A token shorter than two characters, or a
			// trailing '&', also ends parsing.
			for(int i, len = imageType.length(); len > 1;)
			{
				for(i = 0; i < len; i++)
					if (imageType.charAt(i) == '&')
						break;
				if (i < 2)
					break;
					
				String tok = imageType.substring(0, i);
				if (tok.startsWith("encoding="))
					encoding = tok.substring(9, tok.length());
				else
				{
					width = parseIntParam(tok, "width=", width);
					height = parseIntParam(tok, "height=", height);
				}

				if (i < len - 1)
					imageType = imageType.substring(i + 1);
				else
					break;
				len = imageType.length();
			}
		}
		
		// Only the source dimensions are accepted, so any width or height parameter that differs
		// from them fails.
		if (width != getSourceWidth() || height != getSourceHeight())
			throw new MediaException("Image scale not supported");

		if (encoding == null || encoding.equalsIgnoreCase("png"))
			return getSnapshotPNG();

		throw new MediaException("Unsupported format: "+encoding);
	}
	
	/**
	 * Returns the number after prop when tok starts with it; otherwise, or when the number does
	 * not parse, returns def unchanged.
	 */
	private static final int parseIntParam(String tok, String prop, int def)
	{
		if (tok.startsWith(prop))
		{
			tok = tok.substring(prop.length(), tok.length());
			try { def = Integer.parseInt(tok); } catch(Exception e) { }
		}

		return def;
	}
	
	private final byte[] getSnapshotPNG()
	{
		final int width = getSourceWidth(), height = getSourceHeight();
		// Worst-case output size: 63 bytes plus width*4+6 per row. For 176x144 that is 63 +
		// 710*144 = 102303 bytes. The result is trimmed to the length the encoder reports.
		final byte[] out = new byte[63 + (width * 4 + 6) * height];

		int len = pngEncode(videoDevice.getVideoBuffer(), out, width, height, videoDevice.getCapabilities());
		final byte[] ret = new byte[len];
		System.arraycopy(out, 0, ret, 0, len);

		return ret;
	}

	private native static int pngEncode(int[] pixels, byte[] out, int width, int height, int mode);

}
