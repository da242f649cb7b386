/*
 * Sets up logging from system properties, then creates a SocketBase and registers it as a
 * ConnectionFactory service whose io.scheme list holds only SocketBase.scheme. Stopping
 * unregisters the service, closes every connection SocketBase still tracks and then closes the
 * log. The connection classes log through the static log, so start must run before any connection
 * is opened.
 */
package com.zalnoren.mbs.impl.services.io.socket;

import com.zalnoren.util.ref.Log;

import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Registeres socket connection factory.
 */
public class Activator implements BundleActivator {
    public static boolean LOG_DEBUG;

    static Log log;

    
    private SocketBase socketBase;

    private ServiceRegistration reg;

    public void start(BundleContext bc) {
        log = new Log(bc, false);

        if (Boolean.getBoolean("mbs.io.socket.debug.console"))
            log.setPrintLevel(4);

        // Public flag for other code to test before debug logging.
        LOG_DEBUG = Boolean.getBoolean("mbs.io.socket.debug");
        if (LOG_DEBUG)
            log.setLogLevel(4);

        socketBase = new SocketBase();

        Hashtable prop = new Hashtable(1, 1);
        prop.put("io.scheme", new String[] {SocketBase.scheme});

        // The ConnectionFactory class is looked up once and cached; loadClass turns a missing
        // class into NoClassDefFoundError.
        reg = bc.registerService((connectionFactoryClass != null ? connectionFactoryClass
                : (connectionFactoryClass = loadClass("org.osgi.service.io.ConnectionFactory")))
                .getName(), socketBase, prop);
    }

    public void stop(BundleContext bc) {
        reg.unregister();
        // Connections still open get close(false), so they do not try to remove themselves from
        // the tracker while it is being walked.
        SocketBase.closeAll();
        log.close();
    }

    
    static Class connectionFactoryClass;

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
