package com.zalnoren.mbs.impl.services.media;

import com.zalnoren.mbs.services.media.AudioDecoder;
import com.zalnoren.mbs.services.media.AudioDevice;
import com.zalnoren.mbs.services.media.AudioInfo;
import com.zalnoren.mbs.services.media.MonolithicPlayer;
import com.zalnoren.mbs.services.media.StreamParser;
import com.zalnoren.mbs.services.media.VideoDecoder;
import com.zalnoren.mbs.services.media.VideoDevice;
import com.zalnoren.mbs.services.media.VideoInfo;
import com.zalnoren.mbs.services.media.util.AbstractPlayer;
import com.zalnoren.util.ref.Log;

import java.io.IOException;

import javax.microedition.media.MediaException;
import javax.microedition.media.protocol.DataSource;
import javax.microedition.media.protocol.SourceStream;

/*
 * Abstract class providing low-level plugin services:
 * parser, audio and video device, audio and video decoders
 */
public abstract class PluginManager {
	protected Log log; // Logging service
	private static PluginManager manager = null; // static instance

	// --------------------------------------------------------------------------------------------
	// Methods that must be defined in subclasses
	// --------------------------------------------------------------------------------------------
	/** Gets stream parser. */
	public abstract StreamParser openStreamParser(SourceStream source) throws MediaException;

	/** Gets audio decoder. */
	public abstract AudioDecoder openAudioDecoder(AudioInfo ainfo);

	/** Gets video decoder. */
	public abstract VideoDecoder openVideoDecoder(VideoInfo vinfo);

	/** Gets audio device. */
	public abstract AudioDevice getAudioDevice();

	/** Gets video device. */
	public abstract VideoDevice openVideoDevice(Object target, VideoInfo vinfo);

	/** Gets supported content (MIME) types for the given protocol. */
	public abstract String[] getSupportedContentTypes(String protocol);

	/** Gets supported protocols for the given content (MIME) type. */
	public abstract String[] getSupportedProtocols(String contentType);

	/*
	 * Gets MonolithicPlayer for the given MIME type.
	 */
	public abstract MonolithicPlayer getMonolithicPlayer(String contentType);

	/**
	 * Create a new player for a composite stream, such as AVI.
	 * 
	 * @param dataSource
	 *            source of composite stream
	 * @return new Player
	 * @exception IOException
	 *                if cannot allocate a player because of resource shortage or error on source stream.
	 * @exception MediaException
	 *                is thrown to indicate that there is no composite player associated with this type.
	 * @throws IllegalArgumentException
	 *             if the dataSource is <code>null</code>.
	 */
	public AbstractPlayer newCompositePlayer(DataSource dataSource) throws MediaException, IOException {
		if (dataSource == null) {
			throw new IllegalArgumentException("Null source");
		}
		try {
			if (isCompositeSourceSupported(dataSource) == false) {
				throw new MediaException("Unsupported content type: " + dataSource.getContentType());
			}

			AbstractPlayer p = new CompositePlayer();
			p.setSource(dataSource);
			return p;
		} catch (IOException e) {
			dataSource.disconnect();
			throw e;
		} catch (MediaException e) {
			dataSource.disconnect();
			throw e;
		} catch (Throwable e) {
			dataSource.disconnect();
			throw new MediaException(e.toString());
		}
	}

	/** Checks if composite source is supported. */
	protected boolean isCompositeSourceSupported(DataSource dataSource) {
		String type = dataSource.getContentType();
		boolean ret = false;
		if (type != null) {
			type = type.toLowerCase();
			ret = "video/x-msvideo".equals(type) || "audio/mpeg".equals(type);
		}
		return ret;
	}

	// --------------------------------------------------------------------------------------------
	// Static method
	// --------------------------------------------------------------------------------------------

	/**
	 * Factory method of getting the static PluginManager instance. The default plugin class is
	 * com.zalnoren.mbs.impl.services.media.XMLPluginManager and it can be changed using "media.plugin.class" system
	 * property.
	 * 
	 * @return PluginManager static instance
	 */
	public static PluginManager getInstance() {
		if (manager == null) {
			String name = System.getProperty("media.plugin.class");
			if (name == null) {
				name = "com.zalnoren.mbs.impl.services.media.XMLPluginManager";
			}
			try {
				manager = (PluginManager) Class.forName(name).newInstance();
			} catch (Throwable t) {
				// ignore
			}
		}
		return manager;
	}

	// --------------------------------------------------------------------------------------------
	// FourCC Helper Functions
	// --------------------------------------------------------------------------------------------

	/**
	 * Converts integer FOURCC to String value.
	 * 
	 * @param codec
	 *            integer FOURCC value of codec.
	 * @return String value
	 */
	protected static String int2fcc(int codec) {
		StringBuffer result = new StringBuffer(4);
		for (int i = 0; i < 4; i++) {
			result.append((char) (codec & 0xFF));
			codec >>= 8;
		}
		return result.toString().toLowerCase();
	}

	/** Checks if the String array contains a given String. */
	public static final boolean contains(String[] list, String what) {
		for (int i = 0; list != null && i < list.length; i++) {
			if (what.equals(list[i])) {
				return true;
			}
		}
		return false;
	}
}
