// Stand-in for the SIP line behind CP-PHONE: prints what the panel asks of it; console group sip plays the remote side.
package com.zennotec.cp.stub.telephony;

import com.zalnoren.util.pcommands.CommandInfo;
import com.zalnoren.util.pcommands.PluggableCommands;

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
 * The line side of the telephone application: a request on com/zennotec/sip/send is printed as
 * "[sip] &lt;action&gt; &lt;number&gt; [on]"; sip.ring, sip.answer, sip.hangup and sip.video put
 * what the remote side does on com/zennotec/sip/receive.
 */
public class Activator implements BundleActivator, EventHandler, PluggableCommands {

	private BundleContext bc;

	public void start(BundleContext bc) {
		this.bc = bc;
		Hashtable props = new Hashtable();
		props.put(EventConstants.EVENT_TOPIC, new String[] {"com/zennotec/sip/send"});
		bc.registerService(EventHandler.class.getName(), this, props);
		props = new Hashtable();
		props.put("group", "sip");
		props.put("description", "SIP line stand-in");
		bc.registerService(PluggableCommands.class.getName(), this, props);
	}

	public void stop(BundleContext bc) {
	}

	public void handleEvent(Event event) {
		Object number = event.getProperty("number");
		Object on = event.getProperty("on");
		System.out.println("[sip] " + event.getProperty("action") + (number != null ? " " + number : "") + (on != null ? " " + on : ""));
	}

	public void executeCommand(String command, String[] args, PrintStream out) {
		String action = "ring".equals(command) ? "RING" : "answer".equals(command) ? "ANSWER" : "hangup".equals(command) ? "HANGUP" : "video".equals(command) ? "VIDEO" : null;
		if (action == null || ("RING".equals(action) && args.length == 0)) {
			out.println("usage: sip.ring <number> [name] | sip.answer [number] | sip.hangup | sip.video");
			return;
		}
		ServiceReference ref = bc.getServiceReference(EventAdmin.class.getName());
		EventAdmin admin = ref != null ? (EventAdmin) bc.getService(ref) : null;
		if (admin == null) {
			out.println("no event admin");
			return;
		}
		Dictionary props = new Hashtable();
		props.put("action", action);
		if (args.length > 0) {
			props.put("number", args[0]);
		}
		if (args.length > 1) {
			props.put("name", args[1]);
		}
		admin.sendEvent(new Event("com/zennotec/sip/receive", props));
		bc.ungetService(ref);
		out.println("[sip] <- " + action + (args.length > 0 ? " " + args[0] : ""));
	}

	public CommandInfo[] getCommandsInfo() {
		return new CommandInfo[] {
				new CommandInfo(new String[] {"ring"}, "rings the panel from a number",
						new String[] {"number", "the caller's number", "name", "the caller's name (optional)"}),
				new CommandInfo(new String[] {"answer"}, "the called side answers",
						new String[] {"number", "which of a group call answers (optional)"}),
				new CommandInfo(new String[] {"hangup"}, "the remote side hangs up", new String[0]),
				new CommandInfo(new String[] {"video"}, "the remote side sends video", new String[0])};
	}

	public String getGroupHelpMessage() {
		return "SIP line stand-in";
	}

	public String getGroupName() {
		return "sip";
	}
}
