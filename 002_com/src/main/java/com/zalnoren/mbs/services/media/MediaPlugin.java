/*
 * Plugin entry point for the media engine: property keys name the plugin's class, type and
 * protocol, the CLASS_ values give the plugin categories, and newInstance creates the plugin
 * object.
 */
package com.zalnoren.mbs.services.media;

public interface MediaPlugin {

    /**
     * Property key names rather than values; the CLASS_ strings below are values for a plugin
     * category.
     */
    static final String MEDIA_PLUGIN_CLASS         = "media.plugin.class";

    static final String MEDIA_PLUGIN_TYPE          = "media.plugin.type";
    static final String MEDIA_PLUGIN_PROTOCOL      = "media.plugin.protocol";

    /**
     * Category values for parsers, audio and video codecs, audio and video devices, and players.
     */
    static final String CLASS_PARSER               = "parser";
    static final String CLASS_ACODEC               = "acodec";
    static final String CLASS_VCODEC               = "vcodec";
    static final String CLASS_ADEVICE              = "adevice";
    static final String CLASS_VDEVICE              = "vdevice";
    static final String CLASS_PLAYER               = "player";

    /**
     * Creates new instance of the plugin.
     */
    Object newInstance();
}
