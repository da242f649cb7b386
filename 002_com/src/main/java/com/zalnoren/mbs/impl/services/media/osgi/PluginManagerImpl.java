/*
 * Acts as the media core's OSGi bundle activator and as its PluginManager. Plugins are services
 * registered under the MediaPlugin interface name and chosen with LDAP filters on the properties
 * media.plugin.class, media.plugin.type and media.plugin.protocol. Each lookup asks a matching
 * plugin for a new instance, rejects it if it is not of the expected interface, and releases the
 * service. start stores the bundle context in a static field shared by all instances and starts a
 * nested MediaActivator; before start or after stop, lookups return null or an empty array. Class
 * objects are resolved on first use and cached in static fields.
 */
package com.zalnoren.mbs.impl.services.media.osgi;

import com.zalnoren.mbs.impl.services.media.PluginManager;
import com.zalnoren.mbs.services.media.AudioDecoder;
import com.zalnoren.mbs.services.media.AudioDevice;
import com.zalnoren.mbs.services.media.AudioInfo;
import com.zalnoren.mbs.services.media.MediaPlugin;
import com.zalnoren.mbs.services.media.MonolithicPlayer;
import com.zalnoren.mbs.services.media.StreamParser;
import com.zalnoren.mbs.services.media.VideoDecoder;
import com.zalnoren.mbs.services.media.VideoDevice;
import com.zalnoren.mbs.services.media.VideoInfo;
import com.zalnoren.mbs.services.media.util.AbstractPlayer;
import com.zalnoren.mbs.services.media.util.Util;
import com.zalnoren.mbs.services.media.util.activator.MediaActivator;
import com.zalnoren.util.ref.Log;

import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import javax.microedition.media.MediaException;
import javax.microedition.media.protocol.ContentDescriptor;
import javax.microedition.media.protocol.DataSource;
import javax.microedition.media.protocol.SourceStream;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class PluginManagerImpl extends PluginManager implements BundleActivator
{
	/**
	 * Static, so plugin managers created anywhere see the context of the started bundle.
	 */
	private static BundleContext bc;
	private MediaActivator nested;

	private static Log _log;

	static
	{
		final Properties p = System.getProperties();
		// Defaults are published only when media.plugin.class is absent, so values already set are
		// kept; the check also points media.plugin.class at this class.
		if (null == p.get("media.plugin.class"))
		{
			p.put("supports.mixing", "false");
			p.put("supports.audio.capture", "false");
			p.put("supports.video.capture", "false");
			p.put("supports.recording", "false");
			p.put("video.snapshot.encodings", "encoding=png");
			p.put("media.plugin.class", (PluginManagerImpl.pluginManagerImplClass != null ? PluginManagerImpl.pluginManagerImplClass :
				(PluginManagerImpl.pluginManagerImplClass = classForName("com.zalnoren.mbs.impl.services.media.osgi.PluginManagerImpl"))).getName());
			System.setProperties(p);
		}
	}

	public PluginManagerImpl()
	{
		super();
		// Each instance takes the static log that start created.
		log = _log;
	}

	public StreamParser openStreamParser(SourceStream stream) throws MediaException
	{
		ContentDescriptor descr = stream.getContentDescriptor();
		if (descr != null)
		{
			String content = descr.getContentType();
			if (content != null)
			{
				// The type is lower-cased before it becomes the media.plugin.type value in the
				// filter.
				content = content.toLowerCase();

				StreamParser result = (StreamParser)getPluginInstance(streamParserClass!=null?streamParserClass:
						(streamParserClass = classForName("com.zalnoren.mbs.services.media.StreamParser")), "parser", content);
				if (result == null)
					throw new MediaException("Cannot parse source stream: "+content);

				try
				{
					// The parser reads the stream header here, so a header read error fails
					// opening the whole stream.
					result.open(stream);
				}
				catch(IOException ioe)
				{
					throw new MediaException("IO error parsing stream header: "+ioe.getMessage());
				}

				return result;
			}
		}

		// Reached when there is no descriptor or no content type; the message then shows the
		// descriptor, possibly null.
		throw new MediaException("Cannot parse source stream: "+descr);
	}

	public AudioDevice getAudioDevice()
	{
		return (AudioDevice)getPluginInstance(audioDeviceClass!=null?audioDeviceClass:
			(audioDeviceClass = classForName("com.zalnoren.mbs.services.media.AudioDevice")), "adevice", null);
	}

	public AudioDecoder openAudioDecoder(AudioInfo ai)
	{
		return (AudioDecoder)getPluginInstance(audioDecoderClass!=null?audioDecoderClass:
			(audioDecoderClass = classForName("com.zalnoren.mbs.services.media.AudioDecoder")), "acodec", "0x"+Integer.toHexString(ai.format & 0xFFFF0000));
	}

	public VideoDecoder openVideoDecoder(VideoInfo vi)
	{
		VideoDecoder result = (VideoDecoder)getPluginInstance(videoDecoderClass!=null?videoDecoderClass:
			(videoDecoderClass = classForName("com.zalnoren.mbs.services.media.VideoDecoder")), "vcodec", int2fcc(vi.codec));
		// A decoder is initialized with the video info before it is returned; null means no plugin
		// matched.
		if (result != null)
			result.init(vi);
		return result;
	}

	public VideoDevice openVideoDevice(Object id, VideoInfo vi)
	{
		VideoDevice result = (VideoDevice)getPluginInstance(videoDeviceClass!=null?videoDeviceClass:
			(videoDeviceClass = classForName("com.zalnoren.mbs.services.media.VideoDevice")), "vdevice", id != null ? id.toString() : null);
		if (result != null)
			result.init(vi);
		return result;
	}

	private Object getPluginInstance(Class clazz, String pluginClass, String contentType)
	{
		if (bc == null)
			return null;

		// For pluginClass "vdevice" and type "lcd" the filter becomes
		// "(&(media.plugin.class=vdevice)(media.plugin.type=lcd))".
		String filter = "(media.plugin.class="+pluginClass+')';
		if (contentType != null)
			filter = "(" + '&' + filter + '(' + "media.plugin.type" + '=' + contentType + ')' + ')';

		return getPluginInstance(clazz, filter);
	}

	private Object getPluginInstance(Class clazz, String filter)
	{
		if (bc == null)
			return null;

		if (log.getDebug())
			log.debug("[Media] Get Plugin Instance for class = "+clazz+", filter = "+filter, null);

		Object instance = null;
		try
		{
			ServiceReference[] refs = bc.getServiceReferences((mediaPluginClass != null ? mediaPluginClass :
				(mediaPluginClass = classForName("com.zalnoren.mbs.services.media.MediaPlugin"))).getName(), filter);
			if (refs != null && refs.length > 0)
			{
				// Services are tried in the order returned until one yields an instance of clazz.
				// A plugin whose newInstance throws is logged and the next one tried, and each
				// service obtained is released in the finally block.
				for(int i = 0; instance == null && i < refs.length; i++)
				{
					MediaPlugin plugin = (MediaPlugin)bc.getService(refs[i]);
					if (plugin != null)
					{
						try
						{
							instance = plugin.newInstance();
							if (instance != null)
							{
								if (!clazz.isInstance(instance))
									instance = null; // invalid plugin
							}
						}
						catch(Throwable tmp)
						{
							log.error("[Media] Error creating plugin instance", tmp);
						}
						finally { bc.ungetService((refs[i])); }
					}
				}
			}
		}
		catch(Throwable ex)
		{
			// Any failure, such as a malformed filter, is logged, and whatever instance was found,
			// usually null, is returned.
			log.error("[Media] Error obtaining plugin instance", ex);
		}

		return instance;
	}

	// ----------------------------------------------------------------------
	// ---------------------- BundleActivator methods -----------------------
	// ----------------------------------------------------------------------

	public void start(BundleContext bc) throws Exception
	{
		// The log is created before the context is published, so lookups made once bc is set can
		// use it.
		_log = new Log(bc);

		_log.setDebug(Boolean.getBoolean("media.core.debug"));
		_log.setPrintOnConsole(Boolean.getBoolean("media.core.console"));

		PluginManagerImpl.bc = bc;
		(nested = new MediaActivator()).start(bc);
	}

	public void stop(BundleContext bc) throws Exception
	{
		// Clearing the context first makes every lookup return empty while the nested activator
		// stops.
		PluginManagerImpl.bc = null;
		if (nested != null)
			nested.stop(bc);
		_log.close();
	}


	// ----------------------------------------------------------------------
	// ------------------------ MediaCore methods ---------------------------
	// ----------------------------------------------------------------------

	/**
	 * Returns an array of Strings naming the supported content types than
	 * can be played back for the given protocol type.
	 * @param  protocol the given protocol (or null).
	 * @return the supported content types for this protocol.
	 */
	public String[] getSupportedContentTypes(String protocol)
	{
		if (bc == null)
			return new String[0];

		final Vector ret = new Vector(10);

		// Covers every parser plus the players for the given protocol, or every player when it is null.
		String filter = protocol == null ? "(|(media.plugin.class=parser)(media.plugin.class=player))" :
			"(|(media.plugin.class=parser)(&(media.plugin.class=player)(media.plugin.protocol="+protocol+")))";
		if (log.getDebug())
			log.debug("[Media] getSupportedContentTypes with filter "+filter, null);

		try
		{
			ServiceReference[] refs = bc.getServiceReferences((mediaPluginClass != null ? mediaPluginClass :
				(mediaPluginClass = classForName("com.zalnoren.mbs.services.media.MediaPlugin"))).getName(), filter);

			if (refs != null && refs.length > 0)
				for(int i = 0; i < refs.length; i++)
				{
					// The type property may be a String[], a Vector or a single value. Duplicates
					// across plugins are skipped, and Vector entries are taken from last to first.
					Object tmp = refs[i].getProperty("media.plugin.type");
					if (tmp != null)
					{
						if (tmp instanceof String[])
							{ String[] array = (String[])tmp; for(int j = 0; j < array.length; j++) if (!ret.contains(array[j])) ret.addElement(array[j]); }
						else if (tmp instanceof Vector)
							{ Vector vector = (Vector)tmp; for(int j = vector.size()-1; j>=0; j--) if (!ret.contains(vector.elementAt(j))) ret.addElement(vector.elementAt(j)); }
						else if (!ret.contains(tmp))
							ret.addElement(tmp);
					}
				}
		}
		catch(Exception ex)
		{
			// Failures are logged only at debug level, and the types gathered so far are still
			// returned.
			log.debug("[Media] getSupportedContentTypes failed", ex);
		}

		final String[] s = new String[ret.size()];
		ret.copyInto(s);

		return s;
	}

	/**
	 * Obtains a MonolithicPlayer given the URL.
	 * @return a MonolithicPlayer to play the media at the given URL.
	 * @param url the URL from which the data is read.
	 */
	public MonolithicPlayer getMonolithicPlayer(String url)
	{
		String contentType = Util.getContentType(url);
		String protocol = Util.getProtocolType(url);

		// With contentType "mpeg" and protocol "http" the filter is
		// "(&(media.plugin.class=player)(media.plugin.type=mpeg)(media.plugin.protocol=http))"; a
		// null content type leaves out the type term.
		String filter = "(&(media.plugin.class=player)";
		if (contentType != null)
			filter += "(media.plugin.type="+contentType+')';
		filter += "(media.plugin.protocol="+protocol+")"+')';

		return (MonolithicPlayer)getPluginInstance(monolithicPlayerClass!=null?monolithicPlayerClass:
			(monolithicPlayerClass = classForName("com.zalnoren.mbs.services.media.MonolithicPlayer")), filter);
	}

	/**
	 * Assigns BundleContext
	 * @param dataSource the DataSource over which the data is read.
	 * @return a composite player, implemented over one or more monolithic players.
	 * @exception MediaException Thrown if a MediaException occurs.
	 * @exception IOException Thrown if a IOException occurs.
	 */
	public AbstractPlayer newCompositePlayer(DataSource dataSource)
		throws MediaException, IOException
	{
		final AbstractPlayer ret = super.newCompositePlayer(dataSource);
		// The player gets the bundle context so it can reach OSGi services itself.
		ret.bc = bc;
		return ret;
	}

	/**
	 * Returns an array of Strings naming the supported protocol types for
	 * a given content type.
	 * @param  type the given content type.
	 * @return the supported protocol types for this content type.
	 */
	public String[] getSupportedProtocols(String type)
	{
		if (bc == null)
			return new String[0];

		final Vector ret = new Vector(10);

		String filter = "(media.plugin.class=player)";
		if (type != null)
			filter = "(&" + filter + "(media.plugin.type="+type+')'+')';

		if (log.getDebug())
			log.debug("[Media] getSupportedProtocols with filter "+filter, null);

		try
		{
			ServiceReference[] refs = bc.getServiceReferences((mediaPluginClass != null ? mediaPluginClass :
				(mediaPluginClass = classForName("com.zalnoren.mbs.services.media.MediaPlugin"))).getName(), filter);
			if (refs != null && refs.length > 0)
				for(int i = 0; i < refs.length; i++)
				{
					// Collected like the content types, with the same handling of arrays, Vectors
					// and duplicates.
					Object tmp = refs[i].getProperty("media.plugin.protocol");
					if (tmp != null)
					{
						if (tmp instanceof String[])
							{ String[] array = (String[])tmp; for(int j = 0; j < array.length; j++) if (!ret.contains(array[j])) ret.addElement(array[j]); }
						else if (tmp instanceof Vector)
							{ Vector vector = (Vector)tmp; for(int j = vector.size()-1; j>=0; j--) if (!ret.contains(vector.elementAt(j))) ret.addElement(vector.elementAt(j)); }
						else if (!ret.contains(tmp))
							ret.addElement(tmp);
					}
				}
		}
		catch(Throwable ex)
		{
			// Unlike the content type lookup, this one catches Throwable and logs at error level;
			// partial results are still returned.
			log.error("[Media] getSupportedProtocols failed", ex);
		}

		final String[] str = new String[ret.size()];
		ret.copyInto(str);

		return str;
	}

	/**
	 * Class objects resolved on first use by the accessors above and reused afterwards.
	 */
	static Class audioDeviceClass;
	static Class mediaPluginClass;
	static Class audioDecoderClass;
	static Class videoDecoderClass;
	static Class videoDeviceClass;
	static Class pluginManagerImplClass;
	static Class streamParserClass;
	static Class monolithicPlayerClass;

	static Class classForName(String className)
	{
		try { 
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing class is turned into an unchecked NoClassDefFoundError, so callers need no
			// checked handling.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
