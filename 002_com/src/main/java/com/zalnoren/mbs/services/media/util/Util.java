package com.zalnoren.mbs.services.media.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.microedition.media.Control;

/**
 * Various utility methods.
 */
public class Util extends Properties {

    /**
     * Name of the mime types properties file.
     */
    private static final String MIME_MAP = "mime.types";

    /**
     * Name of the aliases props file.
     */
    private static final String MIME_ALIASES = "mime.aliases";

    /**
     * Known extensions to mime types mappings.
     */
    private static final Properties mimeMap;

    /**
     * Aliases for various mime types.
     */
    private static final Properties mimeAliases;

    /**
     * Empty controls array used in various places.
     */
    public static final Control[] EMPTY_CONTROLS = new Control[0];

    /**
     * Class reference for access to class loader etc.
     */
    static Class utilClass;

    /**
     * Hidden constructor.
     */
    private Util() {
    }

    /**
     * Get media type from a data source location.
     * 
     * @param filename
     *            the media source location.
     * @return the media type.
     */
    public static final String getContentType(String filename) {
        // Only the text after the last dot is looked up, lower-cased: "Clip.MP3" gives "mp3", but
        // "a.mp3?x=1" gives "mp3?x=1", which matches no key.
        int lastDot = filename.lastIndexOf('.');
        if (lastDot == -1) {
            return null;
        }
        String extension = filename.substring(lastDot + 1).toLowerCase();
        // Returns null for an unknown extension, and for a name ending in a dot, whose extension
        // is the empty string.
        return mimeMap.getProperty(extension);
    }

    /**
     * Get alias of the specified MIME type.
     * 
     * @param mime
     *            the MIME type.
     * @return the alias for this MIME type or just the MIME if no alias exists.
     */
    public static final String getMimeAlias(String mime) {
        String r = mime;
        // A null MIME type is returned as null without consulting the alias table.
        if (mime != null && mimeAliases.containsKey(mime)) {
            r = mimeAliases.getProperty(mime);
        }
        return r;
    }

    /**
     * Get protocol of a data source location.
     * 
     * @param loc
     *            the source location.
     * @return protocol found or the empty string if no protocol (i.e. the
     *         source is local file).
     */
    public static final String getProtocolType(String loc) {
        String result = "";
        int idx = loc.indexOf(':');
        if (idx != -1) {
            result = loc.substring(0, idx).toLowerCase();
        }
        return result;
    }

    /**
     * Set new media type-extension(s) mappings.
     * 
     * @param key 
     *            the media type.
     * @param value
     *            a whitespace-separated list of extensions.
     * 
     * @return always returns null.
     */
    public synchronized Object put(Object key, Object value) {
        // Entries are stored inverted: the value lists extensions and each extension becomes a key
        // mapped to the type. "audio/mpeg=mp3 mpa" stores mp3 and mpa, both mapped to
        // "audio/mpeg". A value that is not a String throws ClassCastException. Blank values store
        // nothing.
        String values = ((String)value).trim();
        if (values.length() == 0) {
            return null;
        }
        // true - single extension.
        if (values.indexOf(' ') == -1 && values.indexOf('\t') == -1) {
            super.put(values, key);
        } else {
            // The default delimiters also split on newlines, carriage returns and form feeds.
            StringTokenizer tok = new StringTokenizer(values);
            while (tok.hasMoreTokens()) {
                String ext = tok.nextToken().trim();
                super.put(ext, key);
            }
        }
        // The previous mapping is never returned.
        return null;
    }

    /**
     * Get the file path component of the <code>url</code>.
     * 
     * @param url
     *            the URL
     * 
     * @return the extracted file path, the url itself when it names no scheme, or null for
     *         another scheme such as http.
     */
    public static final String getFilePath(String url) {
        // Prefixes are tested on a lower-cased copy so "FILE:" matches, but the path is cut from
        // the original to keep its case.
        String urll = url.toLowerCase();
        String file = null;
        boolean decode = false;
        if (urll.startsWith("file://")) {
            file = url.substring(7);
            decode = true; // url bits here.
        } else if (urll.startsWith("file:")) {
            file = url.substring(5);
            decode = true;
        } else if (urll.indexOf("://") == -1) {
            file = url;
            decode = false;
        }
        // Decoding also turns '+' into a space.
        return decode ? URLDecoder.decode(file) : file;
    }

    /**
     * Create an URL looking like "file://<filename>" from the specified
     * filename.
     * 
     * @param filename
     *            the file to create an URL from.
     * 
     * @return The URL.
     */
    public static final String getFileAsUri(String filename) {
        String uri = filename;
        if (!filename.startsWith("file:")) {
            uri = "file://" + URLEncoder.encode(filename);
        }
        return uri;
    }

    // Static initializer.
    static {
        // The map is a Util so that loading the resource goes through the inverting put.
        mimeMap = new Util();
        boolean load = true;
        // The class is resolved once and cached in utilClass. A missing resource gives null and
        // the defaults are used.
        InputStream s = (utilClass != null ? utilClass
                : (utilClass = classForName(
                        "com.zalnoren.mbs.services.media.util.Util"))).getClassLoader()
                .getResourceAsStream(MIME_MAP);

        if (s != null) {
            try {
                mimeMap.load(s);
                // Defaults are also used when loading fails. Entries read before the failure stay
                // in the map.
                load = false; // don't load defaults.
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                try {
                    s.close();
                } catch (IOException e) {
                }
            }
        }
        if (load) {
            // Just put some known types - mainly audio.
            mimeMap.put("audio/x-wav", "wav");
            mimeMap.put("audio/midi", "mid");
            mimeMap.put("audio/midi", "midi");
            mimeMap.put("audio/mpeg", "mp3");
            mimeMap.put("audio/mpeg", "mpa");
            mimeMap.put("audio/x-aiff", "aiff");
            mimeMap.put("audio/x-aiff", "aif");
            mimeMap.put("audio/x-tone-seq", "tone");
            // Video
            mimeMap.put("video/mpeg", "mpg");
            mimeMap.put("video/mpeg", "mpeg");
            mimeMap.put("video/mpeg4", "mp4");
            mimeMap.put("video/quicktime", "mov");
            mimeMap.put("video/x-msvideo", "avi");
            mimeMap.put("video/wmv", "wmv");
            mimeMap.put("multipart/x-mixed-replace", "mjpg");
        }

        // Aliases map.
        mimeAliases = new Properties();
        load = true;
        s = (utilClass != null ? utilClass
                : (utilClass = classForName(
                        "com.zalnoren.mbs.services.media.util.Util"))).getClassLoader()
                .getResourceAsStream(MIME_ALIASES);

        if (s != null) {
            try {
                mimeAliases.load(s);
                load = false; // don't load defaults.
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                try {
                    s.close();
                } catch (IOException e) {
                }
            }
        }
        if (load) {
            // Just put some known types - mainly audio.
            mimeAliases.put("audio/mp3", "audio/mpeg");
            mimeAliases.put("audio/wav", "audio/x-wav");
            mimeAliases.put("audio/aiff", "audio/x-aiff");
            mimeAliases.put("audio/x-midi", "audio/midi");
            mimeAliases.put("audio/tone", "audio/x-tone-seq");
            mimeAliases.put("audio/x-mpegaudio", "audio/mpeg");
            // Video
            mimeAliases.put("application/x-troff-msvideo", "video/x-msvideo");
            mimeAliases.put("video/msvideo", "video/x-msvideo");
            mimeAliases.put("video/avi", "video/x-msvideo");
        }
    }

    /**
     * Hack: get the uri parameter value.
     * 
     * @param par
     *            the parameter to search for.
     * @param uri
     *            the uri.
     * @return parameter value.
     * 
     */
    public static final String getUriParameter(String par, String uri) {
        String ret = null;
        // The '=' is required so that "rate" does not match a "rates=" parameter.
        String param = par.endsWith("=") ? par : par + "=";
        // Without a '?', or with '?' as the first char, the loop never runs and null is returned.
        int index = uri.indexOf('?');
        int ulen = uri.length();
        while (index > 0 && ret == null) {
            index = uri.indexOf(param, index); // match parameter.
            if (index > 0) {
                // Check if the char before parameter is ? or amp.
                int temp = uri.charAt(index - 1);
                if (temp == '?' || temp == '&') {
                    int eq = index + param.length();
                    // Find next &.
                    index = eq;
                    // The value runs to the next '&' or the end. For "a?x=1&y=2" and "y" this
                    // gives "2". An empty value gives "".
                    while (index < ulen && uri.charAt(index) != '&') {
                        index++;
                    }
                    ret = uri.substring(eq, index);
                } else {
                    // Step past the false match and search again.
                    index += 1;
                }
            }
        }
        return ret;
    }

    /**
     * Turns the checked exception into an Error so it can be used inside the static initializer.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
