/*
 * Lives from applicationServiceCreated to release and forwards events from the telephone
 * application to the current GUIImpl, which is set by createApplicationGUI and cleared by
 * guiDeactivated. Missed calls are posted to the notification center through Activator's static
 * helpers and recorded in pCategory. An incoming call prepares an application switch and runs it
 * on a thread from Activator.launch; the pending switch is published under this object's monitor
 * so callTerminated can interrupt it. release undoes what the constructor set up, including the
 * shared GUIImpl.localizer.
 */
package com.zennotec.cp.impl.gui.phone;

import com.zennotec.cp.app.guimodel.ApplicationContext;
import com.zennotec.cp.app.guimodel.ApplicationGUI;
import com.zennotec.cp.app.guimodel.ApplicationSwitchingOperation;
import com.zennotec.cp.app.notification.NotificationCategory;
import com.zennotec.cp.app.phone.HistoryCall;
import com.zennotec.cp.app.phone.TelephoneApplication;
import com.zennotec.cp.app.phone.TelephoneCall;
import com.zennotec.cp.app.phone.TelephoneGUI;
import com.zennotec.cp.sys.config.DefaultCPConfigurable;

import java.util.Hashtable;

/**
 * The Phone implementation of {@link TelephoneGUI}. One of its functions is to
 * create the GUI ({@link #createApplicationGUI()}). The other is to initialize
 * the Telephone object created by the Application Service with an implementation
 * of {@link TelephoneGUI}. Thus it is able to receive events from Telephone and
 * route them to the GUI.
 * 
 */
public class GUIHandler implements TelephoneGUI {

	public final static String HISTORY_EVENT = "props.phone.history_event";
	/**
	 * Key under which incomingCall passes the caller's peer in the switching properties.
	 */
	public final static String INCOMING_CALL = "props.phone.icoming_call";

	ApplicationContext ctx;
	TelephoneApplication realApp;
	GUIImpl realGUI;
	ApplicationSwitchingOperation appSwitchOperation;
	PhoneNotificationCategory pCategory;

	/**
	 * Set to true when the switching result is -1.
	 */
	protected boolean isIncomingCallAnswered;

	public GUIHandler(ApplicationContext ctx) {
		this.ctx = ctx;
		// The localizer is static on GUIImpl and shared with postMissedCall; release sets it back
		// to null.
		GUIImpl.localizer = ctx.getApplicationService().getLocalizer();
		realApp = (TelephoneApplication) ctx.getApplicationService();
		realApp.setGUIHandler(this);
		pCategory = new PhoneNotificationCategory(ctx);
		// If no notification center is tracked yet, Activator adds this category later from
		// addingService.
		Activator.addCategory( pCategory );
	}

	public NotificationCategory getCategory() {
		return pCategory;
	}
	
	/**
	 * Creates and returns a real (non-remote) {@link GUIImpl} application
	 * GUI.
	 * 
	 * @see com.zennotec.cp.app.guimodel.ApplicationGUIFactory#createApplicationGUI(com.zennotec.cp.app.guimodel.ApplicationContext)
	 */
	public ApplicationGUI createApplicationGUI() {
		final GUIImpl gui = new GUIImpl(ctx, this);
		realGUI = gui;
		return gui;
	}

	void guiDeactivated() {
		realGUI = null;
	}

	public void sipRegistered(boolean sipOK) {
	}

	public void setHistory(HistoryCall[] history) {

		// history must not be null, since its length is read here and below.
		if ( Logger.isDebugOn() ) Logger.debug("Setting new history length: " + history.length);
		if ( realGUI != null )
			realGUI.setHistory( history );
		// The category's entries are replaced before any new notification is posted.
		pCategory.updateEntries(history);
		
		// status 4 marks a missed call
		if (history.length > 0 && history[0].callStatus == 4)
		{
			postMissedCall(history[0]);			
		}
	}

	public void addInHistory(HistoryCall call) {

		if ( Logger.isDebugOn() ) Logger.debug("addInHistory: " + call);
		if ( realGUI != null )
			realGUI.addInHistory(call);
		if ( call.callStatus == 4 )
			postMissedCall(call);
	}
	
	void postMissedCall(final HistoryCall call)
	{
		Object[] params = {call.getAddress().getDisplayName()};
		// The caller's display name fills the Label.From pattern; -1 comes back when Activator has
		// no category or center, and then no event is recorded.
		int entryId = Activator.postMissedCall(GUIImpl.localizer.getLocalizedProperty("Label.From", params), GUIImpl.localizer.getLocalizedProperty("Label.MissedCall"), call.time);
		if (entryId != -1)
			pCategory.addEvent(entryId, call);
	}
	
	public void incomingCall(final TelephoneCall call) {

		if ( Logger.isDebugOn() ) Logger.debug("Incoming call: " + call.getPeer());
		Hashtable props = new Hashtable();
		props.put( INCOMING_CALL , call.getPeer());
		final ApplicationSwitchingOperation localOperation = ctx.prepareApplicationGUISwitching( ((DefaultCPConfigurable)ctx.getApplicationService()).getType(), -1, props  );
		// Published under the lock so callTerminated can see and interrupt a switch that is still
		// pending.
		synchronized (this) {
			appSwitchOperation = localOperation;
		}

		Runnable r = new Runnable() {
			public void run() {
				if ( Logger.isDebugOn() ) Logger.debug("GUIHandler: Requesting application switching started.");
				// start runs on the launched thread rather than on the thread that delivered the
				// incoming call.
				int result = localOperation.start();
				synchronized (GUIHandler.this) {
					// The field is cleared only if it still holds this operation, because a later
					// incoming call may have replaced it and must stay interruptible.
					if ( appSwitchOperation == localOperation )
						appSwitchOperation = null;
				}
				if ( Logger.isDebugOn() )  Logger.debug("GUIHandler: Application Switching request result=" + result + " incomingCall=" + call.getPeer());
				// Result -1 both marks the call as answered and, below, terminates it.
				if ( result == -1 )
					isIncomingCallAnswered = true;
				
				// Terminate the call on these switching results.
				if ( result == -1 ||
						result == -3 ||
						result == -4) {
					call.terminate();
				}
				
				if ( Logger.isDebugOn() )  Logger.debug("GUIHandler: Requesting application switching finished.");
			}
		};

		Activator.launch(r, "Incoming call: " + call.getPeer());

	}

	public void callAnswered(TelephoneCall call) {

		if ( Logger.isDebugOn() ) Logger.debug("callAnswered: " + call.getPeer());
		
		if ( realGUI != null ) realGUI.callAnswered(call);
	}

	public void callTerminated() {

		if ( Logger.isDebugOn() ) Logger.debug("callTerminated.");

		// With a GUI present, the GUI handles termination; otherwise any pending switch is copied
		// under the lock and interrupted outside it.
		if ( realGUI  != null ) 
			realGUI.callTerminated();
		else {
			ApplicationSwitchingOperation pending;
			synchronized (this) {
				pending = appSwitchOperation;
			}
			if ( pending != null ) {
				pending.interrupt();
			}
		}

	}
	
	public void remoteVideoAvailable()
	{
		if (Logger.isDebugOn()) Logger.debug("remoteVideoAvailable.");
		if ( realGUI != null) realGUI.remoteVideoAvailable();
	}

	/**
	 * Called by Activator when the application service is deleted. It frees all
	 * resources, belonging to the application.
	 * 
	 */
	public void release() {
		// Category removal uses Activator's static center and catId, while pCategory is released
		// afterwards and then dropped.
		Activator.removeCategory();
		realApp.setGUIHandler( null );
		realApp = null;
		ctx = null;
		GUIImpl.localizer = null;
		pCategory.release();
		pCategory = null;
	}

}
