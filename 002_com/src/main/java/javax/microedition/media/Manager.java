package javax.microedition.media;

import com.zalnoren.mbs.impl.services.media.PluginManager;
import com.zalnoren.mbs.impl.services.media.protocol.AbstractSource;
import com.zalnoren.mbs.services.media.MonolithicPlayer;
import com.zalnoren.mbs.services.media.util.Util;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.protocol.DataSource;

/**
 * The manager main class.
 * 
 */
public final class Manager {

    /**
     * Debug output switch, read from the system properties.
     */
    private static final boolean DEBUG = Boolean
            .getBoolean("media.manager.debug");
    
    /**
     * Locator of the tone device.
     */
    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    /**
     * Locator of the MIDI device.
     */
    public static final String MIDI_DEVICE_LOCATOR = "device://midi";

    /**
     * Hide the constructor.
     */
    private Manager() {
    }

    /**
     * Gets a list of content type names supported by this implementation for
     * playback.
     * 
     * @param protocol
     *            Can be null. A protocol, e.g. "capture" or an empty string
     *            ("") or null to acquire all available contentTypes.
     * 
     * 
     * @return An array of supported ContentTypes. If protocol is not supported,
     *         null is returned.
     * 
     */
    public static String[] getSupportedContentTypes(String protocol) {
        // Without a plugin manager an empty array is returned. Otherwise the plugin result is
        // passed through unchanged.
        PluginManager pm = PluginManager.getInstance();
        String[] result;
        if (pm == null) {
            result = new String[0];
        } else {
            result = pm.getSupportedContentTypes(protocol);
        }
        return result;
    }

    /**
     * Gets a list of protocol names supported by this implementation.
     * 
     * @param contentType
     *            type of the data source. Can be null.
     * 
     * @return An array of supported protocol names supports the specified
     *         contentType.
     */
    public static String[] getSupportedProtocols(String contentType) {
        // "file" and "http" are always included, after any plugin protocols, even when no plugin
        // handles contentType. Duplicates are kept.
        final String[] managerProts = new String[] { "file", "http" };
        String[] result;
        PluginManager pm = PluginManager.getInstance();
        
        if (pm == null) {
            result = managerProts;
        } else {
            String[] r = pm.getSupportedProtocols(contentType);
            
            if (r == null) {
                result = managerProts;
            } else {
                // Return all plugin protocols and manager protocols.
                result = new String[r.length + managerProts.length];
                System.arraycopy(r, 0, result, 0, r.length);
                System.arraycopy(managerProts, 0, result, r.length, managerProts.length);
            }
        }
        return result;
    }

    /**
     * Creates a Player that reads media data from a URL.
     * 
     * @param locator
     *            The URL must specify an absolute media resource.
     * 
     * <br/> The supported locators (provided we have corresponding plugins) :
     * <br/>- "device://tone" TONE_DEVICE_LOCATOR
     * <br/>- "device://midi" MIDI_DEVICE_LOCATOR
     * <br/>- all others which plugins provide.
     * <br/>
     * 
     * @return The player on this media.
     * 
     * @exception IOException
     *                Thrown if there was a problem connecting with a protocol
     *                or reading data from an InputStream.
     * 
     * @exception MediaException
     *                Thrown under any of the following conditions:<br/> no
     *                Player exists for the media.<br/> can't determine the
     *                media type.<br/> security violation. <br/>unsupported or
     *                malformed URL.<br/>
     */
    public static Player createPlayer(String locator) throws IOException,
            MediaException {
        // Checked explicitly so a null locator fails with IllegalArgumentException rather than
        // inside toLowerCase.
        if (locator == null) {
            throw new IllegalArgumentException("Null locator");
        }
        if (DEBUG) {
           System.out.println("Manager.createPlayer(): locator = " + locator);
        }
        // The lower-cased copy is used only for matching. The original locator is passed on, so
        // path case is kept.
        String loc = locator.toLowerCase();

        if (loc.equals(TONE_DEVICE_LOCATOR)) {
            // TODO: implement tone device player.
            throw new MediaException("Tone player not implemented yet");
        }
        if (loc.equals(MIDI_DEVICE_LOCATOR)) {
            // TODO: implement MIDI device player.
            throw new MediaException("MIDI player not implemented yet");
        }

        // Default to the file protocol when none is given.
        int idx = loc.indexOf(':');
        String protocol = idx == -1 ? "file" : loc.substring(0, idx);
        // Get content type from the locator's extension.
        String contentType = Util.getContentType(loc);
        
        if (DEBUG) {
            System.out.println("Manager.createPlayer(): protocol = " + protocol
                    + ", content type = " + contentType);
        }
        String[] supported = getSupportedProtocols(contentType);
        // Because "file" and "http" are always supported, only other protocols can be rejected
        // here.
        if (!PluginManager.contains(supported, protocol)) {
            throw new MediaException("unsupported protocol: " + protocol);
        }
        PluginManager pm = PluginManager.getInstance();
        if (DEBUG) {
           System.out.println("Manager.createPlayer(): plugin manager = " +pm);
        }
        if (pm == null) {
            throw new MediaException("no plugin manager available");
        }
        // A monolithic player that handles the whole locator takes precedence over the data source
        // plus composite player path.
        MonolithicPlayer pl = pm.getMonolithicPlayer(locator);
        if (pl != null) {
           if (DEBUG) {
              System.out.println("Manager.createPlayer(): mono player = " +pl);
           }
           pl.setSource(locator);
           return pl;
        }
        AbstractSource ds = createDataSource();

        ds.setLocator(locator);
        // The source is connected before the player is built, so connection errors surface here as
        // IOException.
        ds.connect();
        if (DEBUG) {
           System.out.println("Manager.createPlayer(): ds = " + ds);
        }
        return createPlayer(ds);
    }

    /**
     * Creates a Player from a DataSource.
     * 
     * @param source
     *            The DataSource used to deliver the media protocol.
     * 
     * @return The player on this data source.
     * 
     * @exception IOException
     *                Thrown if there was a problem connecting with a protocol
     *                or reading data from an InputStream.
     * 
     * @exception MediaException
     *                Thrown under any of the following conditions:<br/> no
     *                Player exists for the media.<br/> security violation.<br/>
     *                unsupported or malformed data source.<br/>
     */
    public static Player createPlayer(DataSource source) throws IOException,
            MediaException {
    	return PluginManager.getInstance().newCompositePlayer(source);
    }

    /**
     * Create a Player that reads media data from an InputStream.
     * 
     * @param stream
     *            Stream of media data.
     * 
     * @param type
     *            The type of media. If stream content type is unknown, specify
     *            null. However for some types of media, a content-type must be
     *            provided or an exception will be thrown.
     * 
     * @return The player on this data stream.
     * 
     * @exception IOException
     *                Thrown if there was a problem connecting with a protocol
     *                or reading data from an InputStream.
     * 
     * @exception MediaException
     *                Thrown under any of the following conditions:<br/> no
     *                Player exists for the media.<br/> can't determine the
     *                media type.<br/> security violation.<br/>
     * 
     * @exception IllegalArgumentException
     *                Thrown if stream is null.
     */
    // Create a player from this InputStream in the indicated media type.
    public static Player createPlayer(InputStream stream, String type)
            throws IOException, MediaException {
        // The stream is checked before the type, so a null stream with a null type still gives
        // IllegalArgumentException.
        if (stream == null) {
            throw new IllegalArgumentException();
        }
        // Cannot determine the type - raise an exception.
        if (type == null) {
            // No content sniffing is done, so a type is mandatory.
            throw new MediaException("cannot determine content type");
        }

        AbstractSource ds = createDataSource();

        // Lower-cased to match the lower-case type names.
        ds.setInputStream(stream, type.toLowerCase());
        return createPlayer(ds);
    }

    /**
     * Create a data source. The class is taken from the
     * "media.protocol.class" system property and created by reflection.
     * 
     * @return the newly created data source.
     * 
     * @throws MediaException
     *             if the data source cannot be created.
     */
    private static final AbstractSource createDataSource()
            throws MediaException {

        // The class must extend AbstractSource and have a public no-arg constructor.
        String className = System.getProperty("media.protocol.class");
        if (className == null) {
            className = "com.zalnoren.mbs.impl.services.media.protocol.DataSourceImpl";
        }
        try {
            // create by class name.
            Class cls = Class.forName(className);
            return (AbstractSource) cls.newInstance();
        } catch (Exception ex) {
            // Try default.
            try {
                Class cls = Class
                        .forName("com.zalnoren.mbs.impl.services.media.protocol.DataSourceImpl");
                return (AbstractSource) cls.newInstance();
            } catch (Exception ex1) {
                // Bad, this should never happen.
                throw new MediaException("Cannot create data source");
            }
        }
    }

    /**
     * Generates a single-note tone.
     * 
     * @param note
     *            A MIDI note in the range 0 to 127 inclusive
     * 
     * @param duration
     *            the desired duration of the note in milliseconds.
     * 
     * @param volume
     *            the desired volume in the range 0 (silence ) to 100 (maximum)
     *            inclusive. If the volume is out of range it will be set to the
     *            nearest valid value.
     * 
     * 
     * @exception MediaException
     *                Thrown if note generation is not possible for some reason.
     * 
     * @exception IllegalArgumentException
     *                Thrown if note <0 or > 127, or if duration <=0.
     */
    public static void playTone(int note, int duration, int volume)
            throws MediaException {
        // Arguments are validated and volume is clamped (150 becomes 100, -5 becomes 0) before the
        // call fails, so bad arguments always give IllegalArgumentException.
        if (note < 0 || note > 127 || duration <= 0) {
            throw new IllegalArgumentException("bad param");
        }
        if (volume < 0) {
            volume = 0;
        }
        if (volume > 100) {
            volume = 100;
        }
        throw new MediaException("not implemented yet");
    }

    private static TimeBase sysTimeBase = null;

    /**
     * Get a sys timebase.
     * 
     * @return the static timebase.
     */
    public static TimeBase getSystemTimeBase() {
        // The time base is created on first call and reused afterwards.
        if (sysTimeBase == null) {
            sysTimeBase = new SystemTimeBase();
        }
        return sysTimeBase;
    }
}
