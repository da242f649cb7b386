/*
 * Plays the video stream of a CompositePlayer. It reads compressed frames from the player's stream
 * parser into a byte buffer, decodes them into the device's pixel buffer and draws them, pacing
 * against the system time base. prefetch reads the first frame so render has data to start on. A
 * bytes value of -1 marks end of stream or a read error and stops the loop. On each pass a frame
 * that is early is waited for, one that is late is decoded without drawing, and any other frame is
 * decoded and drawn.
 */
package com.zalnoren.mbs.impl.services.media;

import com.zalnoren.mbs.services.media.Constants;
import com.zalnoren.mbs.services.media.StreamParser;
import com.zalnoren.mbs.services.media.VideoDecoder;
import com.zalnoren.mbs.services.media.VideoDevice;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class VideoRun extends MediaRun implements Constants
{
	private byte[] buffer = null;
	/**
	 * -1 until prefetch reads the first frame, and again once a read returns end of stream or
	 * fails.
	 */
	private int    bytes = -1;
	private int[]  image = null;
	/**
	 * When the system property is true, each late pass skips two frames instead of one.
	 */
	private boolean dropTwo = Boolean.getBoolean("media.video.dropTwo");
	
	public VideoRun(CompositePlayer player)
	{
		super(player, "video");
		// Falls back to 50 KB when the stream suggests no positive buffer size.
		int sz = player.vinfo.suggestedBufSize; buffer = new byte[ sz > 0 ? sz : 50 * 1024 ];
	}

	void prefetch()
	{
		if (bytes == -1)
			try
			{
				bytes = player.parser.readVideo(0, buffer, 0, buffer.length, 0);
			}
			catch(IOException ex)
			{
				log.error("VideoRun.prefetch(): error", ex);
				bytes = -1;
			}
	}

	// Renders the video stream
	protected final void render()
	{
		if (player.vcontrol.videoDevice == null)
			return;

		image = player.vcontrol.videoDevice.getVideoBuffer();
		int dropped = 0, played = 0;
		// The framerate value serves as the tolerance window: frames within plus or minus rate of
		// the clock are shown.
		final long offset = player.baseStartTime - player.mediaStartTime;
		final long rate = player.vinfo.framerate, rate2 = -((rate << 0));
		long diff;
		
		VideoDevice device = player.vcontrol.videoDevice;
		VideoDecoder decoder = player.vdecoder;
		StreamParser parser = player.parser;
		final int deviceCap = device.getCapabilities();
		
		try 
		{
		while((player.getState() == Player.STARTED) && (bytes != -1) && !doStopTimeControl())
		{
			diff = player.mediaTime - Manager.getSystemTimeBase().getTime() + offset;
			
			if (diff > rate)
			{
				try
				{
					if (log.getDebug())
						log.debug("VideoRun.render(): frame(sleep) = "+player.vinfo.frame+", "+(diff>>11), null);
					// Shifting right by 11 divides by 2048, so a diff of 204800 sleeps 100 ms.
					Thread.sleep(diff>>11);
				}
				catch(Exception ee) {}
			}
			else if (diff < rate2)
			{
				if (log.getDebug()) log.debug("VideoRun.render(): frame(drop) = "+player.vinfo.frame+", "+diff, null);
				// Late frames are still passed to the decoder, with an output length of 0 and the
				// sign bit OR-ed into the flags, and nothing is drawn.
				decoder.decode(buffer, 0, bytes, image, 0, 0, Integer.MIN_VALUE | deviceCap);		// mask 'show' as param
				dropped++;
				bytes = parser.readVideo(0, buffer, 0, buffer.length, 1);
				if (dropTwo && bytes != -1)
				{
					if (log.getDebug()) log.debug("VideoRun.render(): frame(drop2) = "+player.vinfo.frame+", "+diff, null);
					decoder.decode(buffer, 0, bytes, image, 0, 0, Integer.MIN_VALUE | deviceCap);
					dropped++;
					bytes = parser.readVideo(0, buffer, 0, buffer.length, 1);
				}
			}
			else
			{
				if (log.getDebug()) log.debug("VideoRun.render(): frame(show) = "+player.vinfo.frame+", "+diff, null);
				// An empty read is not decoded, but the next frame is still read.
				if (bytes > 0)
				{
					decoder.decode(buffer, 0, bytes, image, 0, image.length, deviceCap);
					device.draw();
					played++;
				}
				bytes = parser.readVideo(0, buffer, 0, buffer.length, 0);
			}

			Thread.yield();
		}
		} catch(Throwable ioe)
		{
			log.error("VideoRun.render(): error", ioe);
		}
		
		decoder = null;
		device = null;
		parser = null;

		if (log.getDebug())
			log.debug("VideoRun.render(): Dropped "+dropped+" / Played "+played+" frames", null);
	}
}
