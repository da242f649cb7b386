/*
 * An application service that makes sure it always has a configuration tree. It builds a fixed
 * default tree when none is present: first in the constructor through the inherited root field,
 * then again in configurationInitted through getConfig and setConfig. getState reports type,
 * instance id, access level and configuration priority as a two-level StateNode. Requests are
 * ignored, and stop and delete only log whether root is null before delegating to the superclass.
 * All output goes through Logger, so it appears only when dumping is on.
 */
package test.bje.cp.apptool;

import com.zennotec.cp.app.appmodel.ApplicationFactory;
import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.sys.config.ConfigNode;
import com.zennotec.cp.sys.config.DefaultCPConfigurable;
import com.zennotec.cp.sys.config.StateNode;

public class DummyAPPService extends com.zennotec.cp.app.appmodel.ApplicationService {
	// first use default configuration
	public DummyAPPService(String appType, int appId,ApplicationFactory factory) {		
		super(appType, appId,factory);
		// root is inherited; the default is assigned only if it is still null after the superclass
		// constructor, so an existing tree is kept.
		if(root == null)
			root = initDefaultConfig();
		
	}

	public StateNode getState() {
		// For type "X", instance 3 and access level 2 this yields "[X 3] 2".
		String info = "[" + this.getType() + " " + this.getInstanceId()
				+ "] " + this.getAccessLevel();
		StateNode st = new StateNode();
		st.setName(this.getType());
		st.setProperty("@APP_INFO", info);
		st.setProperty("@PRIORITY", new Integer(getConfigurationPriority()));
		// The access level is repeated as an Integer on a child named CHILD, giving the state tree
		// a second level.
		StateNode child = new StateNode();
		child.setName("CHILD");
		child.setProperty("@APP_LEVEL", new Integer(this.getAccessLevel()));
		st.addChild(child);
		return st;
	}

	/**
	 * Empty body: every action id and its data are ignored.
	 */
	public void handleRequest(int actionId, Object actionData) {
	}

	public void stopApp() {
		// The null check is logged before delegating, so it shows the state before the superclass
		// stops the app.
		dump("stopApp("+(root==null)+")");
		super.stopApp();
	}

	public void deleteApp() {
		dump("deleteApp("+(root==null)+")");
		super.deleteApp();
	}

	protected void configurationInitted() {
		dump("configurationInitted("+(root==null)+")");
		// Second point where the default is installed: a null configuration at this step is
		// replaced by a freshly built tree.
		if(getConfig() == null)
				this.setConfig(initDefaultConfig());
	}

	/**
	 * Builds a new tree on each call; the local root shadows the inherited field, so the caller
	 * must assign the result.
	 */
	private ConfigNode initDefaultConfig() {
		dump("init default configuration");
		ConfigNode root = new ConfigNode();
		root.setName(this.getType());
		// The six comma-separated names match the six child nodes added below, and ACTION_OFF,
		// ACTION_ON and ACTION_PUSH each name one of them.
		root.setProperty("ACTION_TYPES", "set,save,appswitch,activity,job,mutlijobs");  
		root.setProperty("ACTION_OFF", "appswitch");
		root.setProperty("ACTION_ON", "activity");
		root.setProperty("ACTION_PUSH", "save");
		root.setProperty("checkUserLevel", Boolean.TRUE);
		// Random flags are false here, so the fixed jobTime and msDialogDelay sit alongside
		// unused-looking min/max ranges of 0 to 10000.
		ConfigNode job = new ConfigNode();
		job.setName("job");
		job.setProperty("ENABLED", Boolean.TRUE);
		job.setProperty("inGUIThread", Boolean.TRUE);
		job.setProperty("jobTimeRandom", Boolean.FALSE);
		job.setProperty("jobTimeRandomMin", new Integer(0));
		job.setProperty("jobTimeRandomMax", new Integer(10000));
		job.setProperty("jobTime", new Integer(1000));
		job.setProperty("msDialogDelayRandom", Boolean.FALSE);
		job.setProperty("msDialogDelayRandomMin", new Integer(0));
		job.setProperty("msDialogDelayRandomMax", new Integer(10000));
		job.setProperty("msDialogDelay", new Integer(500));
		job.setProperty("jobName", "default");
		job.setProperty("jobInfo", "default");
		root.addChild(job);

		// Same keys as job plus size settings, with all random flags true; the name "mutlijobs"
		// must stay identical to its ACTION_TYPES entry.
		ConfigNode mutlijobs = new ConfigNode();
		mutlijobs.setName("mutlijobs");
		mutlijobs.setProperty("ENABLED", Boolean.TRUE);
		mutlijobs.setProperty("inGUIThread", Boolean.TRUE);
		mutlijobs.setProperty("sizeRandom", Boolean.TRUE);
		mutlijobs.setProperty("sizeRandomMin", new Integer(2));
		mutlijobs.setProperty("sizeRandomMax", new Integer(20));		
		mutlijobs.setProperty("size", new Integer(2));
		mutlijobs.setProperty("jobTimeRandom", Boolean.TRUE);
		mutlijobs.setProperty("jobTimeRandomMin", new Integer(0));
		mutlijobs.setProperty("jobTimeRandomMax", new Integer(10000));
		mutlijobs.setProperty("jobTime", new Integer(1000));
		mutlijobs.setProperty("msDialogDelayRandom", Boolean.TRUE);
		mutlijobs.setProperty("msDialogDelayRandomMin", new Integer(0));
		mutlijobs.setProperty("msDialogDelayRandomMax", new Integer(10000));
		mutlijobs.setProperty("msDialogDelay", new Integer(500));
		mutlijobs.setProperty("jobName", "default");
		mutlijobs.setProperty("jobInfo", "default");
		root.addChild(mutlijobs);

		ConfigNode activity = new ConfigNode();
		activity.setProperty("ENABLED", Boolean.TRUE);
		activity.setName("activity");
		activity.setProperty("toggle", Boolean.TRUE);
		activity.setProperty("random", Boolean.FALSE);
		root.addChild(activity);

		// Targets type "CP-WELCOME" with id -1; wait and size also have random ranges, which are
		// off here.
		ConfigNode appswitch = new ConfigNode();
		appswitch.setName("appswitch");
		appswitch.setProperty("ENABLED", Boolean.TRUE);
		appswitch.setProperty("incurrentthread", Boolean.FALSE);
		appswitch.setProperty("typeRandom", Boolean.FALSE);
		appswitch.setProperty("type", "CP-WELCOME");
		appswitch.setProperty("id", new Integer(-1));
		appswitch.setProperty("waitRandom", Boolean.FALSE);
		appswitch.setProperty("waitRandomMin", new Integer(0));
		appswitch.setProperty("waitRandomMax", new Integer(5000));
		appswitch.setProperty("wait", new Integer(1000));
		appswitch.setProperty("sizeRandom", Boolean.FALSE);
		appswitch.setProperty("sizeRandomMin", new Integer(1));
		appswitch.setProperty("sizeRandomMax", new Integer(5));
		appswitch.setProperty("size", new Integer(1));
		appswitch.setProperty("launch", Boolean.TRUE);
		root.addChild(appswitch); 

		// set and save carry only an ENABLED flag.
		ConfigNode set = new ConfigNode();
		set.setName("set");
		set.setProperty("ENABLED", Boolean.TRUE);
		root.addChild(set);
		ConfigNode save = new ConfigNode();
		save.setName("save");
		save.setProperty("ENABLED", Boolean.TRUE);
		root.addChild(save);
		return root;
	}

	private void dump(String msg) {
		// For type "X" and instance 3 this prints "[APP][SERVICE][X,3] " followed by the message.
		Logger.dump("[APP][SERVICE][" + this.getType() + "," + this.getInstanceId()+ "] " + msg);
	}
}
