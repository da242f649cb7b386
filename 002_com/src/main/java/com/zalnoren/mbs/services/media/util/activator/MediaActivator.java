/*
 * Registers media plug-ins listed in the bundle's own manifest when the bundle starts, and
 * unregisters them when it stops. Each of six manifest headers holds comma-separated entries, and
 * each entry holds semicolon-separated class=, type=, protocol= and ranking= fields. For each
 * entry, processEntry builds a service property table, wraps it with the class name in a
 * MediaPluginImpl and registers that wrapper. Successful registrations go into regs, which stop
 * unregisters; HEADERS and CLASS_NAMES are parallel arrays indexed by the same type number.
 */
package com.zalnoren.mbs.services.media.util.activator;

import com.zalnoren.util.ref.Log;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Activates media bundles to its default behavior which is to register to the
 * framework some media plug-ins
 */
public class MediaActivator implements BundleActivator {

    /**
     * Registrations made by processEntry, created on the first success; stays null if nothing was
     * registered.
     */
    private Vector regs;
    private BundleContext bc;
    private String location;
    private Log log;

    /**
     * Scans its own manifest file for registration entries and registers the subscribed
     * plug-ins
     */
    public void start(BundleContext bc) {
        this.bc = bc;
        log = new Log(bc);

        Bundle bundle = bc.getBundle();
        location = bundle.getLocation();
        Dictionary headers = bundle.getHeaders();

        // The loop index is passed as the type and also indexes CLASS_NAMES, so both arrays must
        // keep the same length and order.
        int size = HEADERS.length;
        for (int i = 0; i < size; i++) {
            Object tmp = headers.get(HEADERS[i]);
            if (tmp != null) {
                processEntry(tmp.toString(), i);
            }
        }
    }

    /**
     * Unregisters all plug-ins registered during start
     */
    public void stop(BundleContext bc) {
        this.bc = null;

        if (regs != null) {
            for (int i = 0; i < regs.size(); i++) {
                ServiceRegistration reg = (ServiceRegistration) regs.elementAt(i);
                reg.unregister();
            }

            regs.removeAllElements();
            regs = null;
        }

        // The log is created in start, so stop expects start to have run first.
        log.close();
    }

    private final static String[] HEADERS = {"Media-Stream-Parsers", "Media-Audio-Codecs", "Media-Audio-Devices",
                                             "Media-Video-Codecs", "Media-Video-Devices", "Media-Players" };

    /**
     * Entry i is the "media.plugin.class" value for plug-ins listed under HEADERS[i].
     */
    private final static String[] CLASS_NAMES = {"parser", "acodec", "adevice", "vcodec", "vdevice" ,"player" };

    private final void processEntry(String header, int type) {
        log.info("Processing header '" + header + "' from type " + HEADERS[type]);

        StringTokenizer commaTok = new StringTokenizer(header, ",");
        while (commaTok.hasMoreTokens()) {
            // holds the plug-in service properties
            Hashtable props = new Hashtable(3);
            // For example, "class=a.B; type=mp3; protocol=http" yields one plug-in with type "mp3"
            // and protocol "http".
            String single = commaTok.nextToken().trim();

            // types and protocols
            Vector types = new Vector(10);
            Vector protocols = new Vector(10);
            String clazz = null;
            Integer ranking = null;

            // process the entry
            StringTokenizer tok = new StringTokenizer(single, ";");
            while (tok.hasMoreTokens()) {
                String code = tok.nextToken().trim();
                if (code.startsWith("class=")) {
                    // The first class field wins, and later ones are only logged.
                    if (clazz != null) {
                        // ignore duplicates
                        log.error("Duplicate 'class' field " + "in bundle: " + location, null);
                    } else {
                        clazz = code.substring(6).trim();
                    }
                } else  if (code.startsWith("type=")) {
                    // video codec types are cut or padded to four characters
                    if (type == 3) {
                        // Type 3 is Media-Video-Codecs, and 9 is "type=" plus four characters:
                        // "type=xvid1" is cut to "xvid", while "type=h26" is padded to "h26 ".
                        if (code.length() > 9) {
                            code = code.substring(0, 9).trim();
                        } else {
                            for (; code.length() < 9; code += " " );
                        }
                    }
                    // Video codec types skip the final trim so that the padding is kept.
                    types.addElement(type == 3 ? code.substring(5) : code.substring(5).trim());
                } else if (code.startsWith("protocol=")) {
                    protocols.addElement(code.substring(9).trim());
                } else if (code.startsWith("ranking=")) {
                    try {
                        // Integer.decode also accepts hex ("0x10") and octal ("010"); on failure
                        // the error is logged and the ranking stays null, so no ranking property
                        // is set.
                        ranking = Integer.decode(code.substring(8).trim());
                    } catch (Throwable t) {
                        log.error("Invalid ranking attribute in " + code, t);
                    }
                }
            }

            // test types and protocols
            // store them in the props
            int size = types.size();
            if (size > 0) {
                String[] tmp = new String[size];
                types.copyInto(tmp);
                props.put("media.plugin.type", tmp);
            }
            size = protocols.size();
            if (size > 0) {
                String[] tmp = new String[size];
                protocols.copyInto(tmp);
                props.put("media.plugin.protocol", tmp);
            }

            // store the almost common class type
            props.put("media.plugin.class", CLASS_NAMES[type]);
            if (ranking != null) {
                props.put(org.osgi.framework.Constants.SERVICE_RANKING, ranking);
            }

            MediaPluginImpl wrapper = new MediaPluginImpl(clazz, props, log, bc);
            ServiceRegistration reg = wrapper.register();

            // A null registration is logged, and the remaining entries are still processed.
            if (reg != null) {
                if (regs == null) {
                    regs = new Vector(2, 1);
                }
                regs.addElement(reg);
            } else {
                log.error("Failed to register plug-in '" + CLASS_NAMES[type] + "' for bundle: " + location, null);
            }
        }
    }
}
