/*
 * Listens on a ServerSocket and returns each accepted client as a SocketConnection, keeping them
 * in accConnections so that closing the listener closes them too. The constructor binds the port,
 * picks the accept timeout and registers with SocketBase. acceptAndOpen, removeConnection and
 * close share the closed flag under this object's lock. An accepted connection calls back
 * removeConnection when the user closes it.
 */
package com.zalnoren.mbs.impl.services.io.socket;

import com.zalnoren.mbs.impl.services.io.util.AbstractConnectionNotifier;
import com.zalnoren.util.propertiesfile.NLS;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * This class implements the interface StreamConnectionNotifier.
 */
class ServerSocketConnection extends AbstractConnectionNotifier implements
        StreamConnectionNotifier {

    /**
     * The main server socket
     */
    private ServerSocket socket;

    /**
     * Connection URL string
     */
    private String urlStr;

    /**
     * In true is this connection is closed;
     */
    private boolean closed = false;

    /**
     * If true then the accept timeout was given when opening the connection.
     */
    private boolean own_timeout;

    /**
     * Vector of active connections
     */
    Vector accConnections;


    ServerSocketConnection(String uri, int port, int timeout) throws IOException {
        socket = new ServerSocket(port);
        setInfo("local_address", socket.getInetAddress().getHostAddress());
        setInfo("local_port", String.valueOf(port));

        // A positive timeout from the URI sets own_timeout, so accept timeouts reach the caller.
        // Otherwise mbs.io.socketTimeout is read, for example 5000, which sets a 5000 ms socket
        // timeout that acceptAndOpen silently retries. A non-numeric value throws
        // NumberFormatException.
        if (timeout > 0)
            own_timeout = true;
        else {
            timeout = new Integer(System.getProperty("mbs.io.socketTimeout", "0")).intValue();
            own_timeout = false;
        }
        if (timeout > 0) {
            socket.setSoTimeout(timeout);
            setInfo("timeout", String.valueOf(timeout));
        }

        this.urlStr = uri;

        // When the factory is stopped, addConnection has already called close(false) on this
        // object, which releases the port before the IOException.
        if (!SocketBase.addConnection(this))
            throw new IOException("socketconn bundle was stopped");
        Activator.log.info(NLS.fmt("Connection opened: {0}", uri));
    }

    /**
     * Only the "timeout" key is acted on, and its value must be an Integer. If setSoTimeout fails
     * the info keeps its old value. own_timeout is not changed, so a timeout set here on a
     * listener opened without one is still retried by acceptAndOpen.
     */
    public Object put(Object key, Object value) {
        Object oldValue = get(key);
        if ("timeout".equals(key))
            try {
                socket.setSoTimeout(((Integer) value).intValue());
                setInfo("timeout", value);
            } catch (IOException ex) {
            }

        return oldValue;
    }


    protected String getConnectionURL() {
        return urlStr;
    }

    protected Connection getConnection() {
        return this;
    }


    /**
     * @see javax.microedition.io.Connection#close()
     */
    public void close() throws IOException {
        close(true);
    }

    /**
     * @see javax.microedition.io.StreamConnectionNotifier#acceptAndOpen()
     */
    public StreamConnection acceptAndOpen() throws IOException {
        SocketConnection sc = null;
        IOException errAccept = null;

        // The loop repeats only after an accept timeout. Every other outcome breaks out with
        // either a connection or an error.
        for (;;) {
            if (closed) {
                errAccept = new IOException("Connection is closed");
                break;
            }
            try {
                Socket soc = socket.accept();
                sc = new SocketConnection(soc, this);
            } catch (IOException exc) {
                if (exc instanceof InterruptedIOException) { // timeout occured
                    // After close() the loop goes round once more, and the check at its top ends
                    // it with the closed error.
                    if (closed) {
                        errAccept = new IOException("Connection is closed");
                        continue;
                    }

                    if (own_timeout) {
                        errAccept = exc;
                        break;
                    }
                    // timeout not requested by the user: keep waiting
                    continue;
                } else {
                    errAccept = new IOException(exc.toString());
                    break;
                }
            }
            break;
        }

        // This check decides the race with close(). If close ran while accept was blocked, the new
        // connection is closed here instead of being added after the vector was cleared. close()
        // shutting the server socket makes accept throw, which ends here as "Connection is
        // closed".
        synchronized (this) {
            if (closed) {
                if (sc != null)
                    try {
                        sc.close(false);
                    } catch (Exception ign) {
                    }
                throw new IOException("Connection is closed");
            }

            if (sc != null) {
                if (accConnections == null)
                    accConnections = new Vector(3, 1);

                accConnections.addElement(sc);
            }
        }

        if (errAccept != null)
            throw errAccept;

        return sc;
    }

    /**
     * Removes connection from the connection vector.
     * 
     * @param sc
     *            <code>SocketConnection</code> reference to be removed
     */
    public void removeConnection(SocketConnection sc) {
        synchronized (this) {
            // While closing, close() is walking or dropping the vector, so removal is skipped.
            if (closed)
                return;
            accConnections.removeElement(sc);
        }
    }


    /**
     * Closes this connection and associated stream connections created from this listener.
     * 
     * @param fromUser
     *            <code>true</code> if the closing was users initiative; <code>false</code>
     *            otherwise
     * 
     * @throws IOException
     *             if I/O error occurs
     */
    public void close(boolean fromUser) throws IOException {
        synchronized (this) {
            // Setting the flag under the lock makes close run only once; later calls return at
            // once.
            if (closed)
                return;
            closed = true;
        }

        notifyClosed();

        // Children are closed with false, so they do not call removeConnection back.
        if (accConnections != null)
            for (int i = 0; i < accConnections.size(); i++)
                try {
                    ((SocketConnection) accConnections.elementAt(i)).close(false);
                } catch (Exception ign) {
                }

        accConnections = null;

        socket.close();

        // A false value means SocketBase itself is closing this listener, so it is not removed
        // from the factory's vector.
        if (fromUser)
            SocketBase.removeConnection(this);
        Activator.log.info(NLS.fmt("Connection closed: {0}", urlStr));
    }
}
