package com.zalnoren.mbs.impl.services.media;

import com.zalnoren.mbs.services.media.AudioDecoder;
import com.zalnoren.mbs.services.media.AudioDevice;
import com.zalnoren.mbs.services.media.AudioInfo;
import com.zalnoren.mbs.services.media.EventPlugin;
import com.zalnoren.mbs.services.media.StreamParser;
import com.zalnoren.mbs.services.media.VideoDecoder;
import com.zalnoren.mbs.services.media.VideoInfo;
import com.zalnoren.mbs.services.media.util.AbstractPlayer;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.FramePositioningControl;
import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.protocol.SourceStream;

public class CompositePlayer extends AbstractPlayer implements MetaDataControl {
	// Additional fields
	StreamParser parser;
	AudioInfo ainfo;
	AudioDecoder adecoder;
	AudioRun athread;
	AudioDevice adevice;

	VideoInfo vinfo;
	VideoDecoder vdecoder;
	VideoRun vthread;
	VideoControlImpl vcontrol;

	// Time
	long mediaTime; // current media time
	private SourceStream stream;

	protected MediaRun mainThread;
	protected MediaRun secThread;

	// Seeking
	private FramePositioningControl fpc;

	// Class Statics
	static Class stopTimeControlClass;
	static Class framePositioningControlClass;
	static Class metaDataControlClass;
	static Class objectClass;

	CompositePlayer() {
		// Check for systems properties at startup
		log().setDebug(Boolean.getBoolean("media.core.debug"));
		log().setPrintOnConsole(Boolean.getBoolean("media.core.console"));
	}

	/**
	 * This method is called from realize() method. Implementor should acquire all needed resources here (for example
	 * open stream parser, audio device, etc.) or throw MediaException if some resources are not available.
	 * 
	 * @throws javax.microedition.media.MediaException
	 *             if some resources are not available
	 */
	protected void doRealize() throws MediaException {
		if (log().getDebug()) {
			log().debug("[CompositePlayer] doRealize", null);
		}

		if (source == null) {
			throw new MediaException("null source");
		}

		try {
			source.start();
		} catch (IOException ioe) {
			log().error("[CompositePlayer] failed to start source in realize", ioe);
			throw new MediaException(ioe.getMessage());
		}
		SourceStream[] streams = source.getStreams();
		if (streams == null || streams.length == 0) {
			throw new MediaException("No source streams");
		}
		stream = streams[0];
		// Get the PluginManager instance
		PluginManager pluginManager = PluginManager.getInstance();
		if (pluginManager == null) {
			throw new RuntimeException("Severe Error! Unable to get Plug-in Manager instance.");
		}
		parser = pluginManager.openStreamParser(stream);
		if (parser == null) { // No appropriate parser
			throw new MediaException("File format is not supported");
		}

		// Set up video
		if (parser.getVideoStreamsCount() > 0) {
			vinfo = parser.getVideoInfo(0);
			vdecoder = pluginManager.openVideoDecoder(vinfo);
			if (vdecoder == null) { // No video decoder for this codec
				throw new MediaException("No decoder for video format " + PluginManager.int2fcc(vinfo.codec));
			}
			setEventSenderTo(vdecoder);
			vcontrol = new VideoControlImpl(this);
			if (parser.canSeek()) {
				fpc = new FramePositioningControlImpl(this);
			}
		}

		// Set up audio
		if (parser.getAudioStreamsCount() > 0) {
			ainfo = parser.getAudioInfo(0);
			adecoder = pluginManager.openAudioDecoder(ainfo);
			if (adecoder == null) { // Audio for this format doesn't supported
				if (parser.getVideoStreamsCount() <= 0) {
					throw new MediaException("No CODEC for audio format (" + ainfo.format + ")");
				}
				log().info("[CompositePlayer] Audio ignored! No CODEC for audio format (" + ainfo.format + ")");
				ainfo = null;
			} else {
				setEventSenderTo(adecoder);
				adevice = pluginManager.getAudioDevice();
				if (adevice == null) {
					throw new MediaException("Unable to open audio device");
				}
				setEventSenderTo(adevice);
			}
		}
	}

	/**
	 * This method is called from prefetch() method. Implementor should initialize the Renderer and to begin prefetching
	 * the stream to minimize start up time. This method must run synchronously
	 * 
	 * @return boolean value, which indicates whether Media is re-realized
	 * @throws javax.microedition.media.MediaException
	 */
	protected boolean doPrefetch() throws MediaException {

		if (adecoder != null && adevice != null) {
			// Prepare audio device and start rendering
			try {
				adevice.open(ainfo);
				athread = new AudioRun(this);
				mainThread = athread;
			} catch (MediaException me) {
				log().error("[CompositePlayer] failed to start audio processing", me);
				// Ignore audio failure if video is present
				if (vdecoder == null) throw me;
			}
		}

		if (vdecoder != null) {
			vthread = new VideoRun(this);
			mainThread = vthread;
			secThread = athread;
		}

		return false;
	}

	/**
	 * doStart method is called from Player#start() method. It should start presentation of the media and use
	 * sendSAT() in case of STOP_AT_TIME is achieved.
	 * 
	 * @throws javax.microedition.media.MediaException
	 *             if some problem occurs
	 */
	protected void doStart() throws MediaException {
		if (vdecoder != null && vcontrol.videoDevice == null) {
			throw new MediaException("Video device not initialized.");
		}
		state = STARTED;
		if (vthread != null) {
			if (athread != null && parser.canSeek()) {
				parser.reseekAudio(0, 0);
				athread.status = 0;
				adevice.reset();
			}
			vthread.prefetch();
			vthread.startRender();
		}
		if (athread != null) {
			athread.startRender();
		}
	}

	/**
	 * doStop method is called from Player#stop() method. It should stop presentation of the media.
	 * 
	 * @throws javax.microedition.media.MediaException
	 *             if some problem occurs
	 */
	protected void doStop() throws MediaException {
		state = PREFETCHED;
		mainThread.waitRender();
	}

	/**
	 * doDeallocate is called on Player#deallocate() method and should release all resources acquired by doPrefetch()
	 * method (for example release audio device)
	 */
	protected void doDeallocate() {
		// Stop audio and video decoding/rendering threads, if any
		if (adevice != null) {
			adevice.close();
		}

		if (vthread != null) {
			vthread.terminate();
			vthread = null;
		}

		if (athread != null) {
			athread.terminate();
			athread = null;
		}
	}

	/**
	 * This method is called on close() method. Implementor should Close the stream parser, audio and video device and
	 * renderers, opened on realize().
	 */
	protected void doClose() {
		// Close parser first
		if (parser != null) {
			parser.close();
			parser = null;
		}

		// Close video renderer and device
		if (vcontrol != null && vcontrol.videoDevice != null) {
			vcontrol.videoDevice.close();
			vcontrol.videoDevice = null;
			vcontrol = null;
		}

		if (vdecoder != null) {
			vdecoder.close();
			vdecoder = null;
			vinfo = null;
		}

		// Close audio device
		if (adevice != null) {
			adevice.close();
			adevice = null;
		}

		// Close audio decoder
		if (adecoder != null) {
			adecoder.close();
			adecoder = null;
			ainfo = null;
		}

		stream = null;

		// Close Source
		if (source != null) {
			try {
				source.stop();
			} catch (IOException ignore) {
				log().warning("[CompositePlayer] error during close", ignore);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalnoren.mbs.services.media.util.AbstractPlayer#doGetControl(java.lang.String)
	 */
	protected Control doGetControl(String control) {
		if ((stopTimeControlClass == null ? (stopTimeControlClass = classForName("javax.microedition.media.control.StopTimeControl"))
				: stopTimeControlClass).getName().equals(control)) {
			return this;
		}
		if (isControl(vcontrol, control)) {
			return vcontrol;
		}
		if (isControl(vdecoder, control)) {
			return (Control) vdecoder;
		}
		if (isControl(adevice, control)) {
			return (Control) adevice;
		}
		if (isControl(adecoder, control)) {
			return (Control) adecoder;
		}
		if (isControl(parser, control)) {
			return (Control) parser;
		}
		if ((framePositioningControlClass == null ? (framePositioningControlClass = classForName("javax.microedition.media.control.FramePositioningControl"))
				: framePositioningControlClass).getName().equals(control)) {
			return fpc;
		}
		if ((metaDataControlClass == null ? (metaDataControlClass = classForName("javax.microedition.media.control.MetaDataControl"))
				: metaDataControlClass).getName().equals(control)) {
			Hashtable props = parser.getClipInfo();
			return (props != null && props.size() > 0) ? this : null;
		}
		return null;
	}

	/**
	 * This method implements Player#getDuration(). In case of unknown duration return Player#TIME_UNKNOWN; The returned
	 * value is specified in micro seconds.
	 * 
	 * @return duration in micro seconds
	 */
	protected long doGetDuration() {
		if (log().getDebug()) {
			log().debug("[CompositePlayer] doGetDuration", null);
		}

		if (vinfo != null) {
			return vinfo.framerate * vinfo.numFrames;
		}
		if (ainfo != null) {
			int br = (ainfo.bitrate > 0) ? ainfo.bitrate : -ainfo.bitrate;
			if (br == 0) {
				return TIME_UNKNOWN;
			}
			return ((ainfo.size * 1000L / br) << 3);
		}
		return TIME_UNKNOWN;
	}

	/**
	 * This method implements Player#getMediaTime(). If implementor of Player interface can determine current media time
	 * he should return it or return Player#TIME_UNKNOWN; The returned value is specified in micro seconds.
	 * 
	 * @return current media time in micro seconds
	 */
	protected long doGetMediaTime() {
		if (log().getDebug()) {
			log().debug("[CompositePlayer] doGetMediaTime", null);
		}

		if (vinfo != null && vthread != null) {
			mediaTime = parser.getVideoTimestamp(0);
		} else if (ainfo != null && athread != null) {
			mediaTime = parser.getAudioTimestamp(0);
		} else {
			mediaTime = Player.TIME_UNKNOWN;
		}
		return mediaTime;
	}

	/**
	 * This method sets current media time. The time samlle is specified in micro seconds. If value is greater that
	 * media duration then it should be clipped to the duration.
	 * 
	 * @param now
	 *            time in micro seconds
	 * @return current media time in micro seconds
	 * @throws MediaException
	 *             if player is unable to seek to media time specified (e.g streaming player)
	 * @throws IllegalStateException
	 *             if the Player is already Closed state.
	 */
	protected long doSetMediaTime(long now) throws MediaException {
		if (log().getDebug()) {
			log().debug("[CompositePlayer] doSetMediaTime - " + now, null);
		}

		if (!parser.canSeek()) {
			if (now != 0L || stream.getSeekType() == SourceStream.NOT_SEEKABLE) {
				throw new MediaException("Cannot set media time " + now);
			}
		}
		boolean started = false;
		if (state == STARTED) {
			started = true;
			stop();
		}

		if (now == 0L) {
			try {
				parser.reset();
			} catch (IOException ioe) {
				log().error("[CompositePlayer] seek error", ioe);
				throw new MediaException("Parser Exception: " + ioe.getMessage());
			}
		} else {
			parser.seek(0, 0, now);
		}
		long result = doGetMediaTime();

		if (adevice != null) {
			adevice.reset();
			if (athread != null) {
				athread.status = 0;
			}
		}

		if (started) {
			start();
		}
		return result;
	}

	/**
	 * This method is called from within audio or video renderer loop and if it returns true the current time has reach
	 * setStopTime
	 */
	protected boolean doStopTimeControl() {
		doGetMediaTime(); // update mediaTime
		long stopTime = getStopTime();
		// Long.MAX_VALUE means no stop time is set
		return stopTime == Long.MAX_VALUE ? false : mediaTime > stopTime;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.media.control.MetaDataControl#getKeys()
	 */
	public String[] getKeys() {
		Hashtable props = parser.getClipInfo();
		String[] result = null;
		if (props != null) {
			int size = props.size();
			if (size > 0) {
				result = new String[size];
				Enumeration e = props.keys();
				for (int i = 0; i < size; i++) {
					result[i] = (String) e.nextElement();
				}
			}
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.media.control.MetaDataControl#getKeyValue(java.lang.String)
	 */
	public String getKeyValue(String key) {
		if (key != null) {
			Hashtable props = parser.getClipInfo();
			if (props != null && props.size() > 0) {
				if ("author".equals(key)) {
					key = "clip.author";
				} else if ("copyright".equals(key)) {
					key = "clip.copyright";
				} else if ("date".equals(key)) {
					key = "clip.date";
				} else if ("title".equals(key)) {
					key = "clip.name";
				}
				Object result = props.get(key);
				if (result != null) return result.toString();
			}
		}
		throw new IllegalArgumentException("invalid key: " + key);
	}

	// Helper methods

	private static final boolean isControl(Object o, String iFace) {
		return o != null ? isControl(o.getClass(), iFace) : false;
	}

	private static final boolean isControl(Class clazz, String iFace) {
		Class[] x = clazz.getInterfaces();
		for (int i = 0; x != null && i < x.length; i++) {
			if (x[i].getName().equals(iFace) || isControl(x[i], iFace)) {
				return true;
			}
		}
		clazz = clazz.getSuperclass();
		return (clazz != (objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass) && clazz != null) ? isControl(clazz, iFace)
				: false;
	}

	private void setEventSenderTo(Object plugin) {
		if (plugin instanceof EventPlugin) ((EventPlugin) plugin).setEventSender(this); // set reference to this Player
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
