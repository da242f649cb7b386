package com.zalnoren.mbs.impl.services.io.socket;

import com.zalnoren.mbs.impl.services.io.util.URI;
import com.zalnoren.util.propertiesfile.NLS;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connection;

import org.osgi.service.io.ConnectionFactory;

/**
 * Implementation of <code>ConnectionFactory</code> service for creating and tracking of the socket
 * connections.
 */
class SocketBase implements ConnectionFactory {

    /**
     * Allocated connections
     */
    private static Vector conn = null;

    /**
     * The protocol scheme
     */
    static final String scheme = "socket";

    /**
     * Whether or not is this factory closed
     */
    private static boolean closed = false;

    
    /**
     * All state is static and shared by every instance, so creating one resets the registry for
     * the whole bundle.
     */
    public SocketBase() {
        closed = false;
        conn = new Vector(5);
    }

    /**
     * Closing all registered connections.
     */
    static void closeAll() {
        // The scheme constant serves as the lock for the static state.
        synchronized (scheme) {
            if (closed)
                return;
            closed = true;
        }

        // This loop runs outside the lock. Once closed is set, addConnection and removeConnection
        // leave conn untouched. close(false) keeps connections from removing themselves.
        for (int i = 0, size = conn.size(); i < size; i++)
            closeConnection(conn.elementAt(i));

        conn = null;
    }

    private static final void closeConnection(Object c) {
        try {
            if (c instanceof SocketConnection)
                ((SocketConnection) c).close(false);
            else
                ((ServerSocketConnection) c).close(false);
        } catch (IOException ex) {
        }
    }

    /**
     * Registers the socket connection.
     * 
     * @param c
     *            the connection to be registered.
     * 
     * @return if the factory is active and connection really registered
     */
    public static boolean addConnection(Connection c) {
        synchronized (scheme) {
            if (closed) {
                // A connection arriving after shutdown is closed here, so its socket is not left
                // open.
                closeConnection(c);
                return false;
            }

            conn.addElement(c);
            return true;
        }
    }

    /**
     * Removes the socket connection from the registry tracker.
     * 
     * @param c
     *            the connection to be removed.
     */
    public static void removeConnection(Connection c) {
        synchronized (scheme) {
            if (!closed)
                conn.removeElement(c);
        }
    }

    
    /**
     * Creates new <code>ServerSocketConnection</code> or <code>SocketConnection</code> object
     * depending on whether the host part of the name is defined as empty string or not.
     * 
     * @see ConnectionFactory
     */
    public Connection createConnection(String name, int mode, boolean timeouts) throws IOException {

        URI uri = new URI(name);

        // getScheme must return a value here, or this line throws NullPointerException. The check
        // ignores case.
        if (!uri.getScheme().equalsIgnoreCase(scheme))
            throw new IllegalArgumentException(NLS.fmt("Must start with \"{0}://\"", scheme));

        String host = uri.getHost();
        int port;
        try {
            // A missing or non-numeric port becomes IllegalArgumentException.
            port = Integer.parseInt(uri.getPort());
        } catch (Exception ex) {
            throw new IllegalArgumentException("Port is not specified");
        }

        int timeout = 0;
        String to = uri.get("timeout");
        if (to != null) {
            // A timeout of 0 means none is set. A non-numeric value throws NumberFormatException.
            timeout = new Integer(to).intValue();
            if (timeout < 0)
                throw new IllegalArgumentException("Timeout can not be negative value");
        }

        // An absent or empty host opens a listening socket. For a listener the mode argument is
        // not used.
        if (host == null || host.length() == 0)
            return new ServerSocketConnection(name, port, timeout);
        return new SocketConnection(name, host, port, timeout, mode);
    }

}
