package com.zalnoren.mbs.services.media.util.activator;

import com.zalnoren.mbs.services.media.MediaPlugin;
import com.zalnoren.util.ref.Log;

import java.util.Hashtable;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * A MediaPlugin service that creates instances of a class of the registering bundle.
 */
public class MediaPluginImpl implements MediaPlugin {

    private final String className;
    private final Hashtable props;
    private final Log log;
    private final BundleContext bc;

    public MediaPluginImpl(String className, Hashtable props, Log log, BundleContext bc) {
        this.className = className;
        this.props = props;
        this.log = log;
        this.bc = bc;
    }

    /**
     * @return the registration, or null if the plug-in has no class or cannot be registered
     */
    public ServiceRegistration register() {
        if (className == null) {
            return null;
        }
        try {
            return bc.registerService(MediaPlugin.class.getName(), this, props);
        } catch (Exception e) {
            log.error("Cannot register media plug-in " + className, e);
            return null;
        }
    }

    /**
     * @return a new instance of the plug-in class, loaded by the registering bundle, or null on failure
     */
    public Object newInstance() {
        try {
            return bc.getBundle().loadClass(className).newInstance();
        } catch (Exception e) {
            log.error("Cannot create media plug-in " + className, e);
            return null;
        }
    }
}
