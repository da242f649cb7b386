/*
 * Wraps a java.net.Socket as a StreamConnection. It is either dialed by the factory to host:port
 * or built around a socket accepted by a ServerSocketConnection. Dialed connections register with
 * SocketBase, while accepted ones are tracked by their ssc. Stream access is gated by the closed
 * flag and the mode bits, and close(true) removes the connection from whichever tracker owns it.
 */
package com.zalnoren.mbs.impl.services.io.socket;

import com.zalnoren.mbs.impl.services.io.util.AbstractConnectionNotifier;
import com.zalnoren.util.propertiesfile.NLS;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * <code>Socket</code> based connection class that implements <code>StreamConnection</code>
 * interface.
 */
class SocketConnection extends AbstractConnectionNotifier implements StreamConnection {

    /**
     * The underlying socket
     */
    private Socket socket;

    /**
     * Connection mode
     */
    private int mode;

    /**
     * Connection understood as URL
     */
    private String urlStr;

    /**
     * In true if should be closed
     */
    private boolean closed;

    /**
     * The server connection causing the instantiation of this object.
     */
    ServerSocketConnection ssc;


    /**
     * Outbound constructor: new Socket connects at once and blocks until connected or failed, and
     * the address info comes from the live socket.
     */
    SocketConnection(String uri, String host, int port, int timeout, int mode) throws IOException {
        socket = new Socket(host, port);
        closed = false;
        this.mode = mode;

        setInfo("local_address", socket.getLocalAddress().getHostAddress());
        setInfo("local_port", String.valueOf(socket.getLocalPort()));
        setInfo("address", socket.getInetAddress().getHostAddress());
        setInfo("port", String.valueOf(socket.getPort()));

        if (timeout > 0) {
            socket.setSoTimeout(timeout);
            // The stored timeout is read back from the socket rather than copied from the
            // argument.
            setInfo("timeout", String.valueOf(socket.getSoTimeout()));
        }

        this.urlStr = uri;

        // If the factory is stopped, addConnection has already closed this socket with
        // close(false) before the IOException.
        if (!SocketBase.addConnection(this))
            throw new IOException("socketconn bundle was stopped");
        Activator.log.info(NLS.fmt("Connection opened: {0}", uri));
    }

    /**
     * Constructs an instance of this class.
     * 
     * @param socket
     *            the underlying connection
     * @param ssc
     *            the server connection causing the instantiation of this object
     */
    SocketConnection(Socket socket, ServerSocketConnection ssc) {
        // Accepted connections are always READ_WRITE and are not registered with SocketBase. Their
        // lifetime is tied to ssc.
        closed = false;
        this.socket = socket;
        this.mode = Connector.READ_WRITE;

        setInfo("local_address", socket.getLocalAddress().getHostAddress());
        setInfo("local_port", String.valueOf(socket.getLocalPort()));
        setInfo("address", socket.getInetAddress().getHostAddress());
        setInfo("port", String.valueOf(socket.getPort()));

        urlStr = "socket://" + socket.getInetAddress().getHostAddress() + ":" + socket.getPort();

        this.ssc = ssc;
    }

    /**
     * Same timeout rule as the listener: only "timeout" is acted on, the value must be an Integer,
     * and a failed setSoTimeout leaves the info unchanged.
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
     * @see javax.microedition.io.StreamConnection#openInputStream()
     */
    public InputStream openInputStream() throws IOException {
        if (closed)
            throw new IOException("Connection is closed");
        // Mode is a bit mask. READ_WRITE has both bits, while a connection opened with
        // Connector.WRITE fails here.
        if ((mode & Connector.READ) == 0)
            throw new IOException("Illegal access mode. Connection not open with READ mode.");
        return socket.getInputStream();
    }

    /**
     * @see javax.microedition.io.StreamConnection#openOutputStream()
     */
    public OutputStream openOutputStream() throws IOException {
        if (closed)
            throw new IOException("Connection is closed");

        if ((mode & Connector.WRITE) == 0)
            throw new IOException("Illegal access mode. Connection not open with WRITE mode.");

        return socket.getOutputStream();
    }

    /**
     * @see javax.microedition.io.ContentConnection#openDataInputStream()
     */
    public DataInputStream openDataInputStream() throws IOException {
        // Inherits the closed and mode checks from openInputStream.
        return new DataInputStream(openInputStream());
    }

    /**
     * @see javax.microedition.io.ContentConnection#openDataOutputStream()
     */
    public DataOutputStream openDataOutputStream() throws IOException {
        return new DataOutputStream(openOutputStream());
    }


    /**
     * @see javax.microedition.io.Connection#close()
     */
    public void close() throws IOException {
        close(true);
    }

    /**
     * Closes this connection.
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
            // The flag is set under the lock, so only the first close does the work.
            if (closed)
                return;
            closed = true;
        }

        notifyClosed();
        // Closing the socket also closes any streams already obtained from it.
        socket.close();

        // A user close removes this connection from its owner: the listener for accepted sockets,
        // the factory for dialed ones. A false value means the owner is already closing it.
        if (fromUser) {
            if (ssc != null)
                ssc.removeConnection(this);
            else
                SocketBase.removeConnection(this);
        }
        Activator.log.info(NLS.fmt("Connection closed: {0}", urlStr));
    }
}
