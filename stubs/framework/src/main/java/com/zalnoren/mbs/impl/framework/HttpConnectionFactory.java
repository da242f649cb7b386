// Stand-in for the platform's http connection factory of the OSGi IO service.
package com.zalnoren.mbs.impl.framework;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;

import org.osgi.service.io.ConnectionFactory;

/**
 * Gives <code>HttpConnection</code>s over <code>java.net.HttpURLConnection</code>.
 */
class HttpConnectionFactory implements ConnectionFactory {

	public Connection createConnection(String name, int mode, boolean timeouts) throws IOException {
		return new Http((HttpURLConnection) new URL(name).openConnection());
	}

	/**
	 * Closing leaves the streams already opened readable, as MIDP asks.
	 */
	static class Http implements HttpConnection {

		private final HttpURLConnection conn;

		Http(HttpURLConnection conn) {
			this.conn = conn;
		}

		public String getURL() {
			return conn.getURL().toString();
		}

		public String getProtocol() {
			return conn.getURL().getProtocol();
		}

		public String getHost() {
			return conn.getURL().getHost();
		}

		public String getFile() {
			return conn.getURL().getPath();
		}

		public String getRef() {
			return conn.getURL().getRef();
		}

		public String getQuery() {
			return conn.getURL().getQuery();
		}

		public int getPort() {
			URL url = conn.getURL();
			return url.getPort() < 0 ? url.getDefaultPort() : url.getPort();
		}

		public String getRequestMethod() {
			return conn.getRequestMethod();
		}

		public void setRequestMethod(String method) throws IOException {
			conn.setRequestMethod(method);
		}

		public String getRequestProperty(String key) {
			return conn.getRequestProperty(key);
		}

		public void setRequestProperty(String key, String value) {
			conn.setRequestProperty(key, value);
		}

		public int getResponseCode() throws IOException {
			return conn.getResponseCode();
		}

		public String getResponseMessage() throws IOException {
			return conn.getResponseMessage();
		}

		public long getExpiration() {
			return conn.getExpiration();
		}

		public long getDate() {
			return conn.getDate();
		}

		public long getLastModified() {
			return conn.getLastModified();
		}

		public String getHeaderField(String name) {
			return conn.getHeaderField(name);
		}

		public int getHeaderFieldInt(String name, int def) {
			return conn.getHeaderFieldInt(name, def);
		}

		public long getHeaderFieldDate(String name, long def) {
			return conn.getHeaderFieldDate(name, def);
		}

		public String getHeaderField(int n) {
			return conn.getHeaderField(n);
		}

		public String getHeaderFieldKey(int n) {
			return conn.getHeaderFieldKey(n);
		}

		public String getType() {
			return conn.getContentType();
		}

		public String getEncoding() {
			return conn.getContentEncoding();
		}

		public long getLength() {
			return conn.getContentLengthLong();
		}

		public InputStream openInputStream() throws IOException {
			return conn.getInputStream();
		}

		public DataInputStream openDataInputStream() throws IOException {
			return new DataInputStream(openInputStream());
		}

		public OutputStream openOutputStream() throws IOException {
			conn.setDoOutput(true);
			return conn.getOutputStream();
		}

		public DataOutputStream openDataOutputStream() throws IOException {
			return new DataOutputStream(openOutputStream());
		}

		public void close() {
		}
	}
}
