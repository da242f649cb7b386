package com.zalnoren.mbs.impl.services.jsonrpc;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.http.HttpService;

/**
 * The JSON-RPC service (<code>service.pid=mbs.remote.json-rpc</code>): answers calls on the services
 * registered with a <code>service.pid</code>. A call is a POST with Content-Type
 * <code>application/json</code> and the body <code>{"service":"&lt;service.pid&gt;","method":"&lt;name&gt;","params":[...]}</code>
 * (params may be left out). The public method of that name and parameter count whose parameters
 * take the params (a JSON number goes to int, long or double) is called on the service; the answer
 * is <code>{"result":&lt;return value&gt;}</code>, or <code>{"error":"&lt;message&gt;"}</code> when the call or
 * the method fails. Other content types get 415, so that pages of other sites cannot post calls.
 */
public class JsonRpcServlet extends HttpServlet {

	public static final String PID = "mbs.remote.json-rpc";
	private static final Object NONE = new Object();
	private static final Gson GSON = new Gson();

	private final BundleContext bc;
	HttpService http;
	ServiceRegistration registration;

	JsonRpcServlet(BundleContext bc) {
		this.bc = bc;
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String type = request.getContentType();
		if (type == null || !type.startsWith("application/json")) {
			response.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
			return;
		}
		String answer;
		try {
			Map call = GSON.fromJson(new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8), Map.class);
			List params = call.get("params") != null ? (List) call.get("params") : new ArrayList();
			answer = "{\"result\":" + GSON.toJson(call((String) call.get("service"), (String) call.get("method"), params)) + "}";
		} catch (InvocationTargetException e) {
			answer = "{\"error\":" + GSON.toJson(e.getCause().toString()) + "}";
		} catch (Exception e) {
			answer = "{\"error\":" + GSON.toJson(e.toString()) + "}";
		}
		response.setContentType("application/json; charset=UTF-8");
		response.getWriter().print(answer);
	}

	private Object call(String pid, String name, List params) throws Exception {
		ServiceReference[] refs = bc.getAllServiceReferences(null, null);
		for (int i = 0; pid != null && refs != null && i < refs.length; i++) {
			if (pid.equals(refs[i].getProperty(Constants.SERVICE_PID))) {
				Object service = bc.getService(refs[i]);
				try {
					Method[] methods = service.getClass().getMethods();
					for (int j = 0; j < methods.length; j++) {
						Object[] args = methods[j].getName().equals(name) && methods[j].getDeclaringClass() != Object.class ? args(methods[j].getParameterTypes(), params) : null;
						if (args != null) {
							return methods[j].invoke(service, args);
						}
					}
					throw new NoSuchMethodException(name);
				} finally {
					bc.ungetService(refs[i]);
				}
			}
		}
		throw new IllegalArgumentException("no service " + pid);
	}

	/**
	 * @return the params as arguments of these types, or null when they do not fit
	 */
	private static Object[] args(Class[] types, List params) {
		if (types.length != params.size()) {
			return null;
		}
		Object[] args = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			args[i] = arg(types[i], params.get(i));
			if (args[i] == NONE) {
				return null;
			}
		}
		return args;
	}

	private static Object arg(Class type, Object param) {
		if (param instanceof Number) {
			Number n = (Number) param;
			if (type == int.class || type == Integer.class) {
				return Integer.valueOf(n.intValue());
			} else if (type == long.class || type == Long.class) {
				return Long.valueOf(n.longValue());
			} else if (type == double.class || type == Double.class) {
				return Double.valueOf(n.doubleValue());
			}
		}
		if (param == null) {
			return type.isPrimitive() ? NONE : null;
		}
		return type.isInstance(param) || (type == boolean.class && param instanceof Boolean) ? param : NONE;
	}
}
