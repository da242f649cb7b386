package com.zennotec.cp.impl.sys.dpe;

import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.impl.sys.Activator;
import com.zennotec.cp.sys.config.ConfigNode;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventHandler;

/**
 * Routes data-point values by group address. A value an application sends reaches the data
 * points of the other applications bound to the same address, and the bus: it is posted on the
 * Event Admin topic com/zennotec/bus/send (properties address, value). A value from the bus comes
 * on com/zennotec/bus/receive (address, value) and reaches every data point bound to the address.
 */
public class DataPointRouter implements EventHandler {

	public static final String SEND_TOPIC = "com/zennotec/bus/send";
	public static final String RECEIVE_TOPIC = "com/zennotec/bus/receive";

	/** group address -> Vector of Binding */
	private static final Hashtable bindings = new Hashtable();
	static EventAdmin eventAdmin;

	private static final class Binding {
		final ApplicationService service;
		final int dataPoint;
		final int type;

		Binding(ApplicationService service, int dataPoint, int type) {
			this.service = service;
			this.dataPoint = dataPoint;
			this.type = type;
		}
	}

	public static void setEventAdmin(EventAdmin admin) {
		eventAdmin = admin;
	}

	/**
	 * Binds the data points of the application: the properties of the points node map each data
	 * point to its addresses, those of the types node give its data type.
	 */
	public static synchronized void bind(ApplicationService service, ConfigNode points, ConfigNode types) {
		unbind(service);
		for (Enumeration e = points != null ? points.propertyKeys() : new Vector().elements(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			int dataPoint;
			try {
				dataPoint = Integer.parseInt(key);
			} catch (NumberFormatException ex) {
				continue;
			}
			Object type = types != null ? types.getProperty(key) : null;
			Binding b = new Binding(service, dataPoint, type instanceof Number ? ((Number) type).intValue() : 0);
			for (StringTokenizer st = new StringTokenizer(String.valueOf(points.getProperty(key)), ", "); st.hasMoreTokens();) {
				String address = st.nextToken();
				Vector v = (Vector) bindings.get(address);
				if (v == null) {
					bindings.put(address, v = new Vector());
				}
				v.addElement(b);
			}
		}
	}

	public static synchronized void unbind(ApplicationService service) {
		for (Enumeration e = bindings.elements(); e.hasMoreElements();) {
			Vector v = (Vector) e.nextElement();
			for (int i = v.size() - 1; i >= 0; i--) {
				if (((Binding) v.elementAt(i)).service == service) {
					v.removeElementAt(i);
				}
			}
		}
	}

	/**
	 * Sends the value of an application's data point on its addresses.
	 */
	public static void send(ApplicationService from, int dataPoint, Object value) {
		String[] addresses = addressesOf(from, dataPoint);
		for (int i = 0; i < addresses.length; i++) {
			deliver(addresses[i], value, from, dataPoint);
			EventAdmin admin = eventAdmin;
			if (admin != null) {
				Hashtable props = new Hashtable();
				props.put("address", addresses[i]);
				props.put("value", value);
				admin.sendEvent(new Event(SEND_TOPIC, (Dictionary) props));
			}
		}
	}

	public void handleEvent(Event event) {
		Object address = event.getProperty("address");
		Object value = event.getProperty("value");
		if (address != null && value != null) {
			deliver(address.toString(), value, null, -1);
		}
	}

	private static synchronized String[] addressesOf(ApplicationService service, int dataPoint) {
		Vector found = new Vector();
		for (Enumeration e = bindings.keys(); e.hasMoreElements();) {
			String address = (String) e.nextElement();
			Vector v = (Vector) bindings.get(address);
			for (int i = 0; i < v.size(); i++) {
				Binding b = (Binding) v.elementAt(i);
				if (b.service == service && b.dataPoint == dataPoint) {
					found.addElement(address);
				}
			}
		}
		String[] result = new String[found.size()];
		found.copyInto(result);
		return result;
	}

	private static void deliver(String address, Object value, ApplicationService from, int fromDataPoint) {
		Object[] targets;
		synchronized (DataPointRouter.class) {
			Vector v = (Vector) bindings.get(address);
			targets = v != null ? v.toArray() : new Object[0];
		}
		for (int i = 0; i < targets.length; i++) {
			Binding b = (Binding) targets[i];
			if (b.service == from && b.dataPoint == fromDataPoint) {
				continue;
			}
			try {
				Object converted = convert(value, b.type);
				b.service.setDataPointValue(b.dataPoint, converted);
				b.service.handleRequest(b.dataPoint, converted);
			} catch (RuntimeException e) {
				Activator.log.error("[DP] " + b.service.getType() + " " + b.service.getInstanceId() + " failed on data point " + b.dataPoint, e);
			}
		}
	}

	/**
	 * @return the value as the data type takes it: 1 Boolean, 9 and 12 Double, 13 and 16 String,
	 *         other numeric types Long; other values as they are
	 */
	static Object convert(Object value, int type) {
		String text = value.toString().trim();
		switch (type) {
			case 1:
				if (value instanceof Number) {
					return Boolean.valueOf(((Number) value).doubleValue() != 0);
				}
				return Boolean.valueOf(text.equals("1") || text.equalsIgnoreCase("true") || text.equalsIgnoreCase("on"));
			case 4: case 5: case 7: case 8: case 10: case 11: case 17:
				if (value instanceof Boolean) {
					return Long.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
				}
				return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf((long) Double.parseDouble(text));
			case 9: case 12:
				return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : Double.valueOf(text);
			case 13: case 16:
				return text;
			default:
				return value;
		}
	}
}
