package com.zalnoren.mbs.impl.services.io.util;

import java.util.Hashtable;

/**
 * A connection name of the form <code>scheme://host:port;name=value;...</code>. Host and port
 * may be empty or missing.
 */
public class URI {

	private String scheme;
	private String host;
	private String port;
	private final Hashtable params = new Hashtable();

	public URI(String name) {
		int colon = name.indexOf(':');
		if (colon >= 0) {
			scheme = name.substring(0, colon);
		}
		String rest = name.substring(colon + 1);
		int semi = rest.indexOf(';');
		if (semi >= 0) {
			String[] pairs = rest.substring(semi + 1).split(";");
			for (int i = 0; i < pairs.length; i++) {
				int eq = pairs[i].indexOf('=');
				if (eq > 0) {
					params.put(pairs[i].substring(0, eq).trim(), pairs[i].substring(eq + 1).trim());
				}
			}
			rest = rest.substring(0, semi);
		}
		if (rest.startsWith("//")) {
			rest = rest.substring(2);
			int slash = rest.indexOf('/');
			if (slash >= 0) {
				rest = rest.substring(0, slash);
			}
			int c = rest.lastIndexOf(':');
			if (c >= 0) {
				port = rest.substring(c + 1);
				rest = rest.substring(0, c);
			}
			host = rest;
		}
	}

	public String getScheme() {
		return scheme;
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	/**
	 * @return the value of the parameter, or null
	 */
	public String get(String paramName) {
		return (String) params.get(paramName);
	}
}
