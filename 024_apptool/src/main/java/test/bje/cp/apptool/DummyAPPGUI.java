/*
 * Implements a test application GUI around one push button, whose short release runs an action
 * chosen by the application's configuration. releasedShort hands the action type to executeAction,
 * which looks up the configured action name, reads the config child node of that name, checks its
 * ENABLED flag and an optional access-level check, then dispatches to one of the job, multi-job,
 * activity, app-switch, set or save handlers. Jobs are started through ctx.jobWaitDialog with a
 * MyInterruptableJob that waits on the shared isync monitor and can be woken early by interrupt.
 * Headline updates go through QCoreApplication.invokeAndWait onto the Qt thread. deactivate sets
 * the shared deactivated flag, destroys the button and drops ctx and appService.
 */
package test.bje.cp.apptool;

import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.gui.AccessControl;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.control.KPushButton2;
import com.zennotec.cp.app.gui.util.AccessControlRunnable;
import com.zennotec.cp.app.gui.util.InterruptableJob;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.app.guimodel.ApplicationContext;
import com.zennotec.cp.app.guimodel.ApplicationGUI;
import com.zennotec.cp.app.guimodel.ApplicationSwitchingOperation;
import com.zennotec.cp.app.guimodel.ApplicationWindowListener;
import com.zennotec.cp.sys.config.ConfigNode;
import com.zennotec.cp.sys.config.StateNode;
import com.trolltech.qt.core.QCoreApplication;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Random;

/**
 * Test GUI that shows one push button and, on short release, runs the action configured for that
 * button type.
 */
public class DummyAPPGUI implements ApplicationGUI, KActionListener, ApplicationWindowListener {

	/**
	 * Monitor that a job notifies when it finishes or when it is interrupted.
	 */
	private Object jobSync = new Object ();
    
	ApplicationContext ctx = null;
	private ApplicationService appService = null;
	
	/**the main button */
	KPushButton2 ui = null;
	
	/**
	 * Value passed in by the creator; it appears in the headline, in getState under CHILD and is
	 * written as COUNTER by the set and save actions.
	 */
	private int counter;
	
	/** generic random */
	private Random rnd = null;
	
	/**
	 * Headline text built once in the constructor and restored by releasedLong.
	 */
	private String info = null;
	
	/**
	 * Monitor a running job waits on for its job time; interrupt notifies it to end the wait
	 * early.
	 */
	private Object isync = new Object ();
	
	private boolean activityState;
	
	/**
	 * Volatile because the multi-job worker thread reads it outside any lock to stop between jobs.
	 */
	volatile boolean deactivated;
	
	
	/**
	 * Set true when a MyInterruptableJob is built, false when it ends, is interrupted or a
	 * multi-job loop is about to start the next job.
	 */
	boolean jobStarted;
	
	public DummyAPPGUI  (ApplicationContext ctx, int counter) {
		this.ctx = ctx;
		this.appService = ctx.getApplicationService();

		this.counter = counter;
		this.rnd = new Random ();
		this.deactivated = false;
		
		// For example type "T", instance 3 and counter 7 give "T 3: 7"; appService must already be
		// set here, and initUI must follow because it uses info.
		this.info = "" + 
					appService.getType() + 
					" " + appService.getInstanceId() +
					": " + counter;
		initUI ();
	}
	
	/**
	 * Only logs the request; the button is handed out separately by getUI.
	 */
	public void showApplicationGUI (Dictionary props) {
		dump ("showApplicationGUI(" + props + ")");
	}
	
	public void accessLevelChanged (int newLevel) {
		dump ("accessLevelChanged(" + newLevel + ")");
	}
	
	/**
	 * The flag is set under the lock of this, the same monitor the multi-job worker holds while it
	 * checks the flag and reads its next job settings, so no job is configured after deactivation
	 * begins.
	 */
	public void deactivate () {
		dump ("deactivate");
		synchronized (this) {
			this.deactivated = true;
		}
		// The listener is removed before destroy so no press reaches executeAction for a destroyed
		// button; ui is then nulled, which the Qt-thread text updates test before touching it.
		if (ui != null) {
			ui.hide();
			ui.removeActionListener (this);
			ui.destroy ();
			ui = null;
		}
		
		// Once appService is null, dump falls back to its short prefix and the config helpers
		// return null or false.
		ctx = null;
		appService = null;

	
	}

	/**
	 * Reports no child GUIs by returning null.
	 */
	public ApplicationGUI[] getChildren() {
		return null;
        }

	public int getInstanceId() {
		return appService.getInstanceId();
	}

	public String getType() {
		return appService.getType();
	}

	public KComponent getUI() {
		dump ("getUI()");
		return ui;
	}

	public StateNode getState() {
		dump ("getState()");
		
		// Builds a fresh tree on each call: a node named after the application type holding the
		// info text and activity flag, with one child CHILD holding the counter.
		StateNode state = new StateNode ();
		state.setName (appService.getType());
		
		state.setProperty ("@GUI_INFO", info);
		state.setProperty ("@GUI_ACTIVITY", new Boolean (activityState));
		
		StateNode child = new StateNode ();
		child.setName ("CHILD");
		child.setProperty ("@GUI_COUNTER", new Integer (counter));
		state.addChild(child);

		return state;
	}
	
	/**initializes the UI
	 * 
	 */
	private void initUI () {
		// The button is created with this instance as its only action listener.
		ui = new KPushButton2 (1, false);
		ui.setHeadlineText(info);
		ui.addActionListener(this);

	}


	public void longPress(KAction action) {
		// While the button is held long, the headline shows the string stored under ACTION_OFF, or
		// "none" when absent; releasedLong puts the info text back.
		String currentAction = appService.getString (
				"ACTION_OFF", "none");
		ui.setHeadlineText (currentAction);
		
	}

	public void releasedLong(KAction action) {
		ui.setHeadlineText (info);
	}

	public void releasedShort(KAction action) {
	    // Only ACTION_ON, ACTION_OFF and ACTION_PUSH reach executeAction; any other type is
	    // ignored.
	    int actionType = action.getActionType();
		switch (actionType) {
		case KAction.ACTION_ON:
			dump ("KAction.ACTION_ON");
			executeAction (actionType);
			break;
		case KAction.ACTION_OFF:
			dump ("KAction.ACTION_OFF");
			executeAction (actionType);
			break;
		case KAction.ACTION_PUSH:
			dump ("KAction.ACTION_PUSH");
			executeAction (actionType);
			break;
		default: break;
		}
	}

	public void risingEdge(KAction action) {
		
	}
	
	/**
	 * runs the action assigned to the given button action type
	 * @param actionType
	 */
	private void executeAction (int actionType) {
		// Resolution runs in three steps: the button type picks a config property holding an
		// action name, the name picks a config child node, and that node's ENABLED property must
		// be Boolean.TRUE; any missing step logs and returns without running anything.
		final String action = getAssignButtonAction (actionType);
		if (action == null) {
			dump ("No assigned action");
			return;
		}
		dump ("Assigned action '" + action + "'");
		
		//read action node
		final ConfigNode actionNode = getActionNode (action);
		if (actionNode == null) {
			dump ("No action node for action '" + action + "'");
			return;
		}
		final boolean actionEnabled = 
				Boolean.TRUE.equals (actionNode.getProperty("ENABLED"));
		dump ("Action '" + action + "' enabled: " + actionEnabled);
		if (actionEnabled == false) {
			return;
		}
		
		// Read from the root config; when checkUserLevel is absent the check defaults to on.
		final boolean checkUserLevel = isCheckUserLevelEnabled ();
		dump ("checkUserLevel: " + checkUserLevel);
		
		// Each branch passes the application's access level and a callback to
		// AccessControl.checkAccess; safeRun logs and runs the handler, noAccess only logs. With
		// the check off the handler runs directly on the calling thread. Names are compared
		// exactly, so "mutlijobs" must be spelled that way in config.
		if (action.equals ("job")) {
			if (checkUserLevel) {
				AccessControl.checkAccess (
						appService.getAccessLevel(),
						new AccessControlRunnable () {
							public void safeRun() {
								dump ("has level access");
								executeJobAction (actionNode);
							}
							public void noAccess() {
								dump ("no level access");
							}
				});
				
			} else {
				executeJobAction (actionNode);
			}
		} else if (action.equals ("mutlijobs")) {
			if (checkUserLevel) {
				AccessControl.checkAccess (
						appService.getAccessLevel(),
						new AccessControlRunnable () {
							public void safeRun() {
								dump ("has level access");
								executeMultiJobsAction (actionNode);
							}
							public void noAccess() {
								dump ("no level access");
							}
				});
			} else {
				executeMultiJobsAction (actionNode);
			}
		} else if (action.equals ("activity")) {
			if (checkUserLevel) {
				AccessControl.checkAccess (
						appService.getAccessLevel(),
						new AccessControlRunnable () {
							public void safeRun() {
								dump ("has level access");
								executeActivityAction (actionNode);
							}
							public void noAccess() {
								dump ("no level access");
							}
				});
			} else {
				executeActivityAction (actionNode);
			}
		} else if (action.equals ("appswitch")) {
			if (checkUserLevel) {
				AccessControl.checkAccess (
						appService.getAccessLevel(),
						new AccessControlRunnable () {
							public void safeRun() {
								dump ("has level access");
								executeAppSwitchAction (actionNode);
							}
							public void noAccess() {
								dump ("no level access");
							}
				});
			} else {
				executeAppSwitchAction (actionNode);
			}
		} else if (action.equals ("set")) {
			if (checkUserLevel) {
				AccessControl.checkAccess (
						appService.getAccessLevel(),
						new AccessControlRunnable () {
							public void safeRun() {
								dump ("has level access");
								executeSetAction (actionNode);
							}
							public void noAccess() {
								dump ("no level access");
							}
				});
			} else {
				executeSetAction (actionNode);
			}
		} else if (action.equals ("save")) {
			if (checkUserLevel) {
				AccessControl.checkAccess (
						appService.getAccessLevel(),
						new AccessControlRunnable () {
							public void safeRun() {
								dump ("has level access");
								executeSaveAction (actionNode);
							}
							public void noAccess() {
								dump ("no level access");
							}
				});
			} else {
				executeSaveAction (actionNode);
			}
			
		} else {
			dump ("Unknown assigned action '" + action + "'");
		}
	}
	
	/** appends text to the button headline in the GUI thread
	 * 
	 * @param text
	 */
	private void addButtonText (final String text) {
		if (ui != null) {
			// invokeAndWait blocks the caller until the Qt thread has run the update, so the text
			// order matches the call order across threads.
			QCoreApplication.invokeAndWait (new QTRunnable () {
				public void safeRun() {
				    // Checked again on the Qt thread because deactivate may have nulled ui after
				    // the outer check; a null headline counts as empty, so appending "c" to
				    // nothing gives "c".
				    if (ui == null) {
				        return;
				    }
				    String old = ui.getHeadlineText();
				    if (old == null) {
				        old = "";
				    }
					String buttonText= old + text;
					ui.setHeadlineText(buttonText);
				}
			});
		}
	}
	
	/** replaces the button headline in the GUI thread
	 * 
	 * @param text
	 */
	final void updateButtonText (final String text) {
		// Same two-step null check as addButtonText, but the headline is replaced instead of
		// extended.
		if (ui != null) {
			QCoreApplication.invokeAndWait (new QTRunnable () {
				public void safeRun() {
					if (ui == null) {
						return;
					}
					String buttonText = text;
					ui.setHeadlineText(buttonText);
				}
			});
		}
	}
	
	/**returns true if check user level enabled
	 * 
	 * @return
	 */
	private boolean isCheckUserLevelEnabled () {
		if (this.appService == null) {
			return false;
		}
		ConfigNode root = appService.getConfig();
		if (root == null) {
			return false;
		}
		
		
		// A missing appService or config root yields false, while a root without the property
		// yields true.
		Boolean userLevelCheck = (Boolean) root.getProperty ("checkUserLevel");
		//return true if not defined in config
		return (userLevelCheck != null) ? userLevelCheck.booleanValue() : true;

	}
	
	/**get the action node for the action name 
	 * 
	 * @param action
	 * @return
	 */
	private ConfigNode getActionNode (String action) {
		// Returns null when there is no service, no config root, or no child of that name;
		// executeAction treats all three alike.
		if (this.appService == null) {return null;}
		ConfigNode root = appService.getConfig ();
		if (root == null) {return null;}
		return root.getChild(action);
	}
	
	/**
	 * gets the assign button action
	 * @param actionType kaction on/off/push
	 * @return
	 */
    private String getAssignButtonAction (int actionType) {
		if (this.appService == null) {return null;}
		ConfigNode root = appService.getConfig ();
		if (root == null) {return null;}
		
		// The action types map to the ACTION_ON, ACTION_OFF and ACTION_PUSH keys and must match
		// the cases in releasedShort.
		switch (actionType) {
	    case KAction.ACTION_ON: return (String) root.getProperty ("ACTION_ON");
	    case KAction.ACTION_OFF: return (String) root.getProperty ("ACTION_OFF");
	    case KAction.ACTION_PUSH: return (String) root.getProperty ("ACTION_PUSH");
	    default: return null;
	    }
	}
	
 


/**
 * The window listener callbacks only log, so the sequence of window events can be seen in the
 * output.
 */
public void windowActivated() {
	dump ("windowActivated");
}

public void windowClosing() {
	dump ("windowClosing");
}

public void windowDeactivated() {
	dump ("windowDeactivated");
}

public void windowOpened() {
	dump ("windowOpened");
}
	
	/**
	 * execute app switch action
	 * @param actionNode
	 */
    final void executeAppSwitchAction (final ConfigNode actionNode) {
    	// With incurrentthread false, the default, the switches run on a new thread so the button
    	// callback returns without waiting through the sleeps between switches.
    	boolean sameThread = 
    			appService.getBoolean(actionNode, "incurrentthread", false);
    	
    	if (sameThread) {
        	dump ("execute appswtich in current thread: " + Thread.currentThread().getName());
        	requestAppSwitch0 (actionNode);
    	} else {
        	dump ("execute appswtich in new thread");
        	new Thread ("Dummy.AppSwitch") {
        		public void run() {
                	requestAppSwitch0 (actionNode);
        		}
        	}.start();
    	}
	}
	
    final void requestAppSwitch0 (ConfigNode actionNode) {
    	try {
    		// All settings except the per-switch wait are read once before the loop; defaults are
    		// one switch, no launch, type CP-WELCOME and id -1.
    		int size = getAppSwitchSize (actionNode);
    		boolean launch = appService.getBoolean (actionNode, "launch", false);
    		String appType = appService.getString (actionNode, "type", "CP-WELCOME");
    		int id = appService.getInt (actionNode, "id", -1);
    		boolean typeRandom = appService.getBoolean (actionNode, "typeRandom", false);
        	System.out.println ("\r\nSize: " + size);
    		// Each pass builds a new property table with the single entry "a", so no operation
    		// shares props with another.
    		for (int i=0; i<size; i++) {
    			Hashtable props = new Hashtable ();
    			props.put ("a", "valuea");
    			
    			//select default appType or random
    			if (typeRandom) {
        			// With typeRandom set, the type is redrawn on every pass and the last draw
        			// stays in appType.
        			appType = getRandomAppType ();
    			}
    			
    			ApplicationSwitchingOperation operation = 
    					ctx.prepareApplicationGUISwitching(appType, id, props);
    			// Without launch the operation is started and its int result printed; with launch,
    			// launch() is called and no result is read.
    			if (launch == false) {
    	        	System.out.print ("start app switch(" + appType + "," + id + ")");
    				int result = operation.start();
    	        	System.out.println (" result: " + result);
    			} else {
    	        	System.out.println ("launch app switch(" + appType + "," + id + ")");
        			operation.launch();
    			}
    			
    			
    			int wait = getAppSwitchWait (actionNode);
            	System.out.println (" Wait: " + wait);
    			// The wait is read anew each pass but slept only between switches: size 3 with
    			// wait 1000 sleeps twice, 2000 ms in all. Any exception, including an interrupted
    			// sleep, ends the whole loop and is printed.
    			if ((i+1) < size) {
    				Thread.sleep(wait); 
    			}
    		}
        	System.out.println ("END");
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    private String getRandomAppType () {
    	String [] types = new String [] {
			"CP-WELCOME",
			"CP-IMPORT",
			"CP-SYS-PREFS",
			"CP-DEVICE-INFO",
    	};
    	// Picks one of the four listed types with equal chance.
    	int rndType = rnd.nextInt(types.length);
    	return types [rndType]; 
    }
    
    private int getAppSwitchSize (ConfigNode actionNode) {
    	boolean jobsSizeRandom = 
    			appService.getBoolean (actionNode, "sizeRandom", false);
    	
    	if (jobsSizeRandom) {
    		int min = 
    			appService.getInt(actionNode, "sizeRandomMin", 1);
    		int max = 
    			appService.getInt(actionNode, "sizeRandomMax", 5);
    		if (min > max) {
    			min = max;
    		}
    		// nextInt(max - min) + min yields min up to max - 1, so defaults 1 and 5 give 1 to 4;
    		// when min is greater than max it is lowered to max and max is returned.
    		int value = (max > min) ? rnd.nextInt(max - min) + min : min;
    		if (value > max) {
    			value = max;
    		}
    		return value;
    	} else {
        	return appService.getInt(actionNode, "size", 1);
    	}
    }
    
    private int getAppSwitchWait (ConfigNode actionNode) {
    	boolean waitRandom = appService.getBoolean (
    			actionNode, "waitRandom", false);
    	
    	if (waitRandom) {
    		int min = appService.getInt (actionNode, 
    				"waitRandomMin", 0);
    		int max = appService.getInt (actionNode, 
    				"waitRandomMax", 5000);
    		if (min > max) {
    			min = max;
    		}
    		// Same range rule as getAppSwitchSize: defaults 0 and 5000 give 0 to 4999 ms, and
    		// equal bounds give exactly that value.
    		int value = (max > min) ? rnd.nextInt(max - min) + min : min;
    		if (value > max) {
    			value = max;
    		}
    		return value;
    	} else {
        	return appService.getInt (actionNode, 
        			"wait", 1000);
    	}
    }

    
	final void executeActivityAction(ConfigNode actionNode) {
		boolean toggle = 
    			appService.getBoolean(actionNode, "toggle", true);
    	boolean random = 
    			appService.getBoolean(actionNode, "random", false);
		
    	//out = in
		boolean newActivityState = activityState;
		
		//toggle or random activity state
		if (toggle) {
			// toggle defaults to true, so random only applies when toggle is set false; with both
			// false the unchanged state is sent again.
			newActivityState = !activityState;
		}
		else if (random) {
			newActivityState = rnd.nextBoolean();
		}
    	
    	try {
        	dump ("change activity from: " + activityState + " to:" + newActivityState);
    		// The field is updated before ctx.setActivityState, so an exception from that call is
    		// printed but getState still reports the new value.
    		activityState = newActivityState;
    		ctx.setActivityState (newActivityState, this);
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
		
	}

    
    
    private int getJobSize (ConfigNode actionNode) {
    	boolean jobsSizeRandom = 
    			appService.getBoolean (actionNode, "sizeRandom", false);
    	
    	if (jobsSizeRandom) {
    		int min = 
    			appService.getInt(actionNode, "sizeRandomMin", 2);
    		int max = 
    			appService.getInt(actionNode, "sizeRandomMax", 20);
    		if (min > max) {
    			min = max;
    		}
    		// Defaults 2 and 20 give 2 to 19 jobs; without sizeRandom the size property is used,
    		// default 2.
    		int value = (max > min) ? rnd.nextInt(max - min) + min : min;
    		if (value > max) {
    			value = max;
    		}
    		return value;
    	} else {
        	return appService.getInt(actionNode, "size", 2);
    	}
    }
    
    final int getJobTime (ConfigNode actionNode) {
    	boolean jobTimeRandom = 
    			appService.getBoolean (actionNode, "jobTimeRandom", false);
    	
    	if (jobTimeRandom) {
    		int min = 
    			appService.getInt(actionNode, "jobTimeRandomMin", 0);
    		int max = 
    			appService.getInt(actionNode, "jobTimeRandomMax", 10000);
    		if (min > max) {
    			min = max;
    		}
    		// With jobTimeRandom on, defaults 0 and 10000 give 0 to 9999 ms; otherwise jobTime,
    		// default 1000. A value of 0 or less makes the job end at once.
    		int value = (max > min) ? rnd.nextInt(max - min) + min : min;
    		if (value > max) {
    			value = max;
    		}
    		return value;
    	} else {
    		return appService.getInt(actionNode, "jobTime", 1000);
    	}
    }
    
    final int getMsDialogDelay (ConfigNode actionNode) {
    	boolean msDialogDelayRandom = 
    			appService.getBoolean (actionNode, "msDialogDelayRandom", false);
    	
    	if (msDialogDelayRandom) {
    		int min = 
    			appService.getInt(actionNode, "msDialogDelayRandomMin", 0);
    		int max = 
    			appService.getInt(actionNode, "msDialogDelayRandomMax", 10000);
    		if (min > max) {
    			min = max;
    		}
    		// Delay passed to jobWaitDialog: defaults 0 and 10000 give 0 to 9999 when random, else
    		// msDialogDelay, default 500.
    		int value = (max > min) ? rnd.nextInt(max - min) + min : min;
    		if (value > max) {
    			value = max;
    		}
    		return value;
    	} else {
    		return appService.getInt(actionNode, "msDialogDelay", 500);
    	}
    }

    
    /**get job name
     * 
     * @param actionNode
     * @return
     */
    final String getJobName (ConfigNode actionNode) {
    	String jobName = appService.getString(actionNode, "jobName", null);
    	// A missing name or the literal "default" becomes "DUMMY-" plus type and instance id, for
    	// example "DUMMY-T 3".
    	if ((jobName == null) || (jobName.equals("default"))) {
    		jobName = "DUMMY-" + 
    		appService.getType() + " " + 
    		appService.getInstanceId();
    	}
    	
    	return jobName;
    }
    
    /**get job info
     * 
     * @param actionNode
     * @return
     */
    final String getJobInfo (ConfigNode actionNode) {
    	String jobInfo = appService.getString(actionNode, "jobInfo", null);
    	// A missing value or "default" becomes the text "jobInfo".
    	if ((jobInfo == null) || (jobInfo.equals("default"))) {
    		jobInfo = "jobInfo";
    	}
    	
    	return jobInfo;
    }
	
    final void executeSaveAction (ConfigNode actionNode) {
    	dump ("execute save action");
    	ConfigNode root = appService.getConfig ();
    	// Both set and save write the counter into the root config as COUNTER; save then calls
    	// saveConfigNode and set calls setNode, each with null as the first argument.
    	root.setProperty("COUNTER", new Integer (counter));
    	appService.saveConfigNode(null, root);
    }
    
    final void executeSetAction (ConfigNode actionNode) {
    	dump ("execute set action");
    	ConfigNode root = appService.getConfig ();
    	root.setProperty("COUNTER", new Integer (counter));
    	appService.setNode (null, root);
    }
	
	final void executeJobAction (ConfigNode actionNode) {
		dump ("execute job action");

		// inGUIThread defaults to true, so by default jobWaitDialog is called on the Qt thread.
		final boolean inGUIThread =
    			appService.getBoolean(actionNode, "inGUIThread", true);
		final int jobTime = getJobTime (actionNode);
		final int msDialogDelay = getMsDialogDelay (actionNode);
		final String jobName = getJobName (actionNode);
		final String jobInfo = getJobInfo (actionNode);
		
		// With all defaults the headline becomes "r m500 t1000", then startInterruptableJob
		// appends "c" and the job appends "s" and "e", giving "r m500 t1000cse".
		updateButtonText ("r m" + msDialogDelay + " t" + jobTime);
		startInterruptableJob (inGUIThread, jobTime, msDialogDelay, 
				"JOB time: " + jobTime + " name: " + jobName ,
				jobInfo); 


	}
	
    final void executeMultiJobsAction (ConfigNode actionNode) {
    	// Checked first so a press arriving after deactivate starts no worker thread.
    	if (deactivated) {
    		return;
    	}
		dump ("execute mutltijobs action");
		final int jobsSize = getJobSize (actionNode);
		final boolean inGUIThread =
			appService.getBoolean (actionNode, "inGUIThread", true);
		dump ("Job size: " + jobsSize);

		// The loop runs on its own thread named with the job count, so the button callback returns
		// at once.
		new Thread ("DUMMY-MULTIJOBS SIZE: " + jobsSize) {
			public void run() {
				
				for (int i=0 ; i<jobsSize;i++) {
			    	final int jobTime;
			    	final int msDialogDelay;
			    	final String jobName;
			    	final String jobInfo;
					// The deactivated check and the reads of one job's random settings happen
					// under the lock of this, which deactivate also takes to set the flag.
					synchronized (DummyAPPGUI.this) {
						if (deactivated) {
							return;
						}
						dump ("\r\n\r\nJOB[" + i + "]");
				    	jobTime = getJobTime (actionNode);
				    	msDialogDelay = getMsDialogDelay (actionNode);
				    	jobName = getJobName (actionNode);
				    	jobInfo = getJobInfo (actionNode);
					}
			    	
					// Progress shown as index over last index: with five jobs the first reads
					// "r0/4" and the last "r4/4".
					updateButtonText ("r" + i + "/" + (jobsSize-1) + 
							" m" + msDialogDelay + " t" + jobTime);
					
					// Reset here and set true again by the MyInterruptableJob constructor inside
					// startInterruptableJob.
					jobStarted = false;
					startInterruptableJob (inGUIThread, 
							jobTime, 
							msDialogDelay,
							"JOB[" + i + "]" +
							" time: " + jobTime + " name: " + jobName,
							jobInfo);
					// Checked after each start so a deactivation during a job stops the loop
					// before the next one.
					if (deactivated) {
						return;
					}
				}
				
				
			}
		}.start();

    }
	
	final void startInterruptableJob (boolean inGUIThread, final int jobTime,
			final int msDialogDelay, final String jobName, final String jobInfo) {
		
		dump ("\r\nctx.jobWaitDialog\r\n" +
				" inGUIThread:" + inGUIThread +
				"\r\n jobTime: " + jobTime + 
				"\r\n msDialogDelay: " + msDialogDelay +
				"\r\n jobName: " + jobName +
				"\r\n jobInfo: " + jobInfo);
		
		// The "c" marks the call to jobWaitDialog, before the job itself adds "s" and "e".
		addButtonText ("c");
		// On this path the caller blocks in invokeAndWait until the Qt thread returns from
		// jobWaitDialog.
		if (inGUIThread) {
	    	QCoreApplication.invokeAndWait (new QTRunnable () {
				public void safeRun() {
			    	ctx.jobWaitDialog (
			    			new MyInterruptableJob (jobName, jobInfo, jobTime),
			    			msDialogDelay, jobName, jobInfo);
				}
	    	});
		} else {
			// Off the Qt thread, any Throwable from jobWaitDialog is logged through error instead
			// of reaching the caller, which for multi-jobs is the worker thread.
			try {
	        	ctx.jobWaitDialog (
	        			new MyInterruptableJob (jobName, jobInfo, jobTime),
	        			msDialogDelay, jobName, jobInfo);
			}catch (Throwable e) {
				error (e.getMessage(), e);
			}
		}
	}

    
    
    /**
     * Inner class so it can use the outer isync and jobSync monitors, the jobStarted flag and
     * addButtonText.
     */
    class MyInterruptableJob implements InterruptableJob {

    	private int jobTime;
    	private String jobInfo;
    	private String jobName;
    	
    	MyInterruptableJob (String jobName, String jobInfo, int jobTime) {
    		this.jobName=jobName;
    		this.jobInfo=jobInfo;
    		this.jobTime = jobTime;
    		// Sets the outer flag at construction, before jobWaitDialog has run the job.
    		jobStarted = true;
    	}
    	
    	/**
    	 * Waking isync ends a running wait before its full job time; jobSync is notified the same
    	 * as at normal completion.
    	 */
    	public void interrupt() {
    		dump0 ("interrupt job");
    		jobStarted = false;
    		synchronized (DummyAPPGUI.this.isync) {
    			DummyAPPGUI.this.isync.notifyAll();
    		}
    		synchronized (DummyAPPGUI.this.jobSync) {
    			DummyAPPGUI.this.jobSync.notifyAll();
    		}
    	}
    	
    	/** waits for the job time unless interrupted
    	 * 
    	 */
    	public void run() {
    		addButtonText("s");
    		dump0("START job for " + jobTime + " mils");
    		// With jobTime 0 or less there is no wait; otherwise it lasts at most jobTime ms, and
    		// an exception from wait ends it like a timeout.
    		if (this.jobTime > 0) {
				synchronized (isync) {
                    try {
                        isync.wait (jobTime);
                    }catch (Exception e) {
                    }
                }
    		}
    		// "e" is appended whether the wait timed out or was cut short by interrupt.
    		addButtonText("e");
    		synchronized (jobSync) {
    			jobSync.notifyAll();
    		}
    		jobStarted = false;
    		dump0 ("FIBNSHED job");
    	}
    	
    	private void dump0 (String msg) {
    		Logger.dump ("[JOB:" + this.jobName + "] " + msg);
    	}
    	
    }
    
	
    
	
	
	
	/**
	 * logger for messages 
	 * @param msg
	 */
	final void dump (String msg) {
		// Until appService is set, and again after deactivate, messages get the short prefix;
		// otherwise type, instance id and identity hash tell instances apart.
		if ((appService == null) || (this == null)) {
			Logger.dump ("[APP][GUI] " + msg);
		} else {
			Logger.dump("[APP][GUI][" + 
					appService.getType() + "," + 
					appService.getInstanceId() + "][" + 
					this.hashCode() + "] " + msg);
		}
	}
	
	/**
	 * logger for errors
	 * @param msg
	 */
	private void error (String msg, Throwable t) {
		// Same prefix rule as dump, but printed to standard output with the stack trace when one
		// is given.
		if ((appService== null) || (this == null)) {
			System.out.println ("[ERROR][APP][GUI] " + msg);
		} else {
			System.out.println ("[ERROR][APP][GUI][" + 
					appService.getType() + "," + 
					appService.getInstanceId() + "][" + 
					this.hashCode() + "] " + msg);
		}
		
		if (t != null) {
			t.printStackTrace();
		}
	}
}
