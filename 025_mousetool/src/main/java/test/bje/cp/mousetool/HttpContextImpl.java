package test.bje.cp.mousetool;

import java.io.IOException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.Bundle;
import org.osgi.service.http.HttpContext;

/**
 * Serves the bundle's own entries; the HTTP service listens on loopback only.
 */
public class HttpContextImpl implements HttpContext {

	private Bundle bundle;

	public HttpContextImpl(Bundle bundle) {
		this.bundle = bundle;
	}

	public boolean handleSecurity(HttpServletRequest request, HttpServletResponse response) throws IOException {
		return true;
	}

	public URL getResource(String name) {
		return bundle.getResource(name);
	}

	public String getMimeType(String name) {
		return null;
	}
}
