package com.zalnoren.mbs.impl.services.jsonrpc;

import java.util.Hashtable;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.service.http.HttpService;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Puts the JSON-RPC servlet on each HTTP service at <code>/json-rpc</code> and registers it as the
 * JSON-RPC service while it is there.
 */
public class JsonRpcTracker extends ServiceTracker {

	private static final String ALIAS = "/json-rpc";

	public JsonRpcTracker(BundleContext bc) {
		super(bc, HttpService.class.getName(), null);
	}

	public Object addingService(ServiceReference ref) {
		JsonRpcServlet servlet = new JsonRpcServlet(context);
		servlet.http = (HttpService) context.getService(ref);
		try {
			servlet.http.registerServlet(ALIAS, servlet, null, null);
		} catch (Exception e) {
			System.out.println("[JSON-RPC] cannot register " + ALIAS + ": " + e);
			context.ungetService(ref);
			return null;
		}
		Hashtable props = new Hashtable();
		props.put(Constants.SERVICE_PID, JsonRpcServlet.PID);
		servlet.registration = context.registerService(JsonRpcServlet.class.getName(), servlet, props);
		return servlet;
	}

	public void removedService(ServiceReference ref, Object service) {
		JsonRpcServlet servlet = (JsonRpcServlet) service;
		servlet.registration.unregister();
		try {
			servlet.http.unregister(ALIAS);
		} catch (RuntimeException e) {
			// the HTTP service has dropped it already
		}
		context.ungetService(ref);
	}
}
