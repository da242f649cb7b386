package com.zennotec.cp.impl.app.phone;

import com.zennotec.cp.app.appmodel.ApplicationFactory;
import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.phone.HistoryCall;
import com.zennotec.cp.app.phone.TelephoneAddress;
import com.zennotec.cp.app.phone.TelephoneApplication;
import com.zennotec.cp.app.phone.TelephoneCall;
import com.zennotec.cp.app.phone.TelephoneGUI;
import com.zennotec.cp.sys.config.ConfigNode;
import com.zennotec.cp.sys.config.StateNode;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

/**
 * The telephone over the SIP line: the panel's requests go out on com/zennotec/sip/send, the
 * line's on com/zennotec/sip/receive, as events with the properties action (DIAL, ANSWER,
 * HANGUP, VIDEO, WINDOW; RING, ANSWER, HANGUP, VIDEO from the line), number, name and on. The
 * address book is the node CONTACTS of the configuration, a child per contact with NAME and
 * NUMBER. One call at a time; a call that ends goes to the history, newest first.
 */
public class PhoneApplication extends ApplicationService implements TelephoneApplication, EventHandler {

	static final String SEND = "com/zennotec/sip/send";
	static final String RECEIVE = "com/zennotec/sip/receive";
	static final String CONTACTS = "CONTACTS";
	static final String NAME = "NAME";
	static final String NUMBER = "NUMBER";

	private final BundleContext bc;
	private final ServiceRegistration reg;
	private final Vector history = new Vector();
	private TelephoneGUI gui;
	private Call call;

	public PhoneApplication(String type, int instanceId, ApplicationFactory factory, BundleContext bc) {
		super(type, instanceId, factory);
		this.bc = bc;
		Hashtable props = new Hashtable();
		props.put(EventConstants.EVENT_TOPIC, new String[] {RECEIVE});
		reg = bc.registerService(EventHandler.class.getName(), this, props);
	}

	public void handleRequest(int dataPoint, Object value) {
	}

	public StateNode getState() {
		return null;
	}

	public void stopApp() {
		reg.unregister();
	}

	public void deleteApp() {
		reg.unregister();
		super.deleteApp();
	}

	public void setGUIHandler(TelephoneGUI gui) {
		this.gui = gui;
	}

	public synchronized TelephoneCall getActiveCall() {
		return call;
	}

	public synchronized HistoryCall[] getHistory() {
		HistoryCall[] calls = new HistoryCall[history.size()];
		history.copyInto(calls);
		return calls;
	}

	public TelephoneAddress[] getContacts() {
		ConfigNode list = getConfig() != null ? getConfig().getChild(CONTACTS) : null;
		TelephoneAddress[] contacts = new TelephoneAddress[list != null ? list.getChildrenCount() : 0];
		for (int i = 0; i < contacts.length; i++) {
			ConfigNode contact = list.getChildAt(i);
			contacts[i] = new TelephoneAddress(getString(contact, NAME, null), getString(contact, NUMBER, ""));
		}
		return contacts;
	}

	public void dial(TelephoneAddress address) throws Exception {
		dial(new TelephoneAddress[] {address});
	}

	public void dial(TelephoneAddress[] addresses) throws Exception {
		synchronized (this) {
			if (call != null) {
				throw new IllegalStateException("a call is active");
			}
			call = new Call(addresses, false);
		}
		for (int i = 0; i < addresses.length; i++) {
			send("DIAL", addresses[i].getNumber(), null);
		}
	}

	public void setVWindowVisible(boolean visible) {
		send("WINDOW", null, Boolean.valueOf(visible));
	}

	public void handleEvent(Event event) {
		String action = (String) event.getProperty("action");
		String number = (String) event.getProperty("number");
		Call current = (Call) getActiveCall();
		TelephoneGUI gui = this.gui;
		if ("RING".equals(action)) {
			TelephoneAddress peer = find(number, (String) event.getProperty("name"));
			synchronized (this) {
				if (call == null) {
					current = call = new Call(new TelephoneAddress[] {peer}, true);
				} else {
					current = null;
				}
			}
			if (current == null) {
				send("HANGUP", number, null);
			} else if (gui != null) {
				gui.incomingCall(current);
			}
		} else if (current == null) {
			return;
		} else if ("ANSWER".equals(action) && !current.incoming && current.remoteAnswer(number) && gui != null) {
			gui.callAnswered(current);
		} else if ("HANGUP".equals(action) && current.remoteHangup(number)) {
			end(current);
		} else if ("VIDEO".equals(action) && current.answered && gui != null) {
			gui.remoteVideoAvailable();
		}
	}

	/**
	 * @return the contact of the number, or an address with the name the line gave
	 */
	private TelephoneAddress find(String number, String name) {
		TelephoneAddress[] contacts = getContacts();
		for (int i = 0; i < contacts.length; i++) {
			if (contacts[i].getNumber().equals(number)) {
				return contacts[i];
			}
		}
		return new TelephoneAddress(name, number);
	}

	/**
	 * Ends the call, if it is still the active one, and keeps it in the history.
	 */
	private void end(Call ended) {
		HistoryCall entry;
		synchronized (this) {
			if (call != ended) {
				return;
			}
			call = null;
			int status = !ended.incoming ? HistoryCall.OUTGOING : ended.answered ? HistoryCall.INCOMING : HistoryCall.MISSED;
			entry = new HistoryCall(ended.peer, status, ended.time);
			history.insertElementAt(entry, 0);
		}
		TelephoneGUI gui = this.gui;
		if (gui != null) {
			gui.addInHistory(entry);
			gui.callTerminated();
		}
	}

	private void send(String action, String number, Boolean on) {
		ServiceReference ref = bc.getServiceReference(EventAdmin.class.getName());
		EventAdmin admin = ref != null ? (EventAdmin) bc.getService(ref) : null;
		if (admin == null) {
			return;
		}
		Dictionary props = new Hashtable();
		props.put("action", action);
		if (number != null) {
			props.put("number", number);
		}
		if (on != null) {
			props.put("on", on);
		}
		admin.sendEvent(new Event(SEND, props));
		bc.ungetService(ref);
	}

	/**
	 * A call: incoming from one address, or outgoing to one or more, of which the first to
	 * answer is the peer.
	 */
	class Call implements TelephoneCall {

		final TelephoneAddress[] addresses;
		final boolean incoming;
		final long time = System.currentTimeMillis();
		TelephoneAddress peer;
		volatile boolean answered;
		final boolean[] hungUp;

		Call(TelephoneAddress[] addresses, boolean incoming) {
			this.addresses = addresses;
			this.incoming = incoming;
			peer = addresses[0];
			hungUp = new boolean[addresses.length];
		}

		/**
		 * The line hung up for the number; an outgoing call not yet answered ends only when
		 * every address of the group has hung up.
		 */
		synchronized boolean remoteHangup(String number) {
			if (incoming || answered || number == null) {
				return true;
			}
			boolean matched = false;
			boolean all = true;
			for (int i = 0; i < addresses.length; i++) {
				if (number.equals(addresses[i].getNumber())) {
					hungUp[i] = true;
					matched = true;
				}
				all &= hungUp[i];
			}
			return all || !matched;
		}

		public TelephoneAddress getPeer() {
			return peer;
		}

		/**
		 * The line answered for the number (any of a group when none is given); the others of
		 * the group are hung up.
		 */
		boolean remoteAnswer(String number) {
			if (answered) {
				return false;
			}
			for (int i = 0; i < addresses.length && !answered; i++) {
				if (number == null || number.equals(addresses[i].getNumber())) {
					peer = addresses[i];
					answered = true;
				}
			}
			for (int i = 0; answered && i < addresses.length; i++) {
				if (addresses[i] != peer) {
					send("HANGUP", addresses[i].getNumber(), null);
				}
			}
			return answered;
		}

		public void answer() throws Exception {
			if (getActiveCall() != this || !incoming) {
				throw new IllegalStateException("no incoming call to answer");
			}
			answered = true;
			send("ANSWER", peer.getNumber(), null);
		}

		public void terminate() {
			if (getActiveCall() == this) {
				for (int i = 0; i < addresses.length; i++) {
					if (!answered || addresses[i] == peer) {
						send("HANGUP", addresses[i].getNumber(), null);
					}
				}
				end(this);
			}
		}

		public void toggleVideo(boolean on) {
			send("VIDEO", peer.getNumber(), Boolean.valueOf(on));
		}
	}
}
