// Stand-in for the KNX bus: prints the telegrams the applications send; console group bus injects one.
package com.zennotec.cp.stub.bus;

import com.zalnoren.util.pcommands.CommandInfo;
import com.zalnoren.util.pcommands.PluggableCommands;
import com.zennotec.cp.sys.config.CPConfigurable;
import com.zennotec.cp.sys.config.ConfigNode;

import java.io.PrintStream;
import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

/**
 * The bus side of the panel core's data-point router: a telegram sent on
 * com/zennotec/bus/send is printed as "[bus] &lt;address&gt; = &lt;value&gt;", and
 * bus.send &lt;address&gt; &lt;value&gt; puts one on com/zennotec/bus/receive. It is the panel's
 * bus connection, the configurable of type CP-EIB.
 */
public class Activator implements BundleActivator, EventHandler, PluggableCommands, CPConfigurable {

	private BundleContext bc;
	private ConfigNode config;

	public void start(BundleContext bc) {
		this.bc = bc;
		Hashtable props = new Hashtable();
		props.put(EventConstants.EVENT_TOPIC, new String[] {"com/zennotec/bus/send"});
		bc.registerService(EventHandler.class.getName(), this, props);
		props = new Hashtable();
		props.put("group", "bus");
		props.put("description", "KNX bus stand-in");
		bc.registerService(PluggableCommands.class.getName(), this, props);
		props = new Hashtable();
		props.put("appType", "CP-EIB");
		props.put("appId", Integer.valueOf(-1));
		bc.registerService(CPConfigurable.class.getName(), this, props);
	}

	public void stop(BundleContext bc) {
	}

	public void handleEvent(Event event) {
		System.out.println("[bus] " + event.getProperty("address") + " = " + event.getProperty("value"));
	}

	public void executeCommand(String command, String[] args, PrintStream out) {
		if (!"send".equals(command) || args.length != 2) {
			out.println("usage: bus.send <group address> <value>");
			return;
		}
		ServiceReference ref = bc.getServiceReference(EventAdmin.class.getName());
		EventAdmin admin = ref != null ? (EventAdmin) bc.getService(ref) : null;
		if (admin == null) {
			out.println("no event admin");
			return;
		}
		Dictionary props = new Hashtable();
		props.put("address", args[0]);
		props.put("value", args[1]);
		admin.sendEvent(new Event("com/zennotec/bus/receive", props));
		bc.ungetService(ref);
		out.println("[bus] " + args[0] + " <- " + args[1]);
	}

	public CommandInfo[] getCommandsInfo() {
		return new CommandInfo[] {new CommandInfo(new String[] {"send"}, "puts a value on a group address",
				new String[] {"address", "group address, e.g. 1/2/3", "value", "the value"})};
	}

	public String getGroupHelpMessage() {
		return "KNX bus stand-in";
	}

	public String getGroupName() {
		return "bus";
	}

	public ConfigNode getConfig() {
		return config;
	}

	public void setConfig(ConfigNode config) {
		this.config = config;
	}

	public int getAccessLevel() {
		return 0;
	}
}
