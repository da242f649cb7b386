/*
 * A configurable with a fixed instance id of -1 and a caller-chosen configuration priority. It can
 * publish itself in the OSGi registry under the CPConfigurable interface name and later withdraw
 * that registration. It reports its type, instance id and priority as a one-node state tree.
 */
package test.bje.cp.apptool;

import com.zennotec.cp.sys.config.CPState;
import com.zennotec.cp.sys.config.ConfigNode;
import com.zennotec.cp.sys.config.DefaultCPConfigurable;
import com.zennotec.cp.sys.config.StateNode;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class DummyService extends DefaultCPConfigurable implements CPState {
	private BundleContext bc = null;
	private ServiceRegistration reg;

	public DummyService(BundleContext bc, String type, int priority) {
		super(type, -1);
		this.bc = bc;
		this.setConfigurationPriority(priority);
	}

	public StateNode getState() {
		String info = "[" + this.getType() + " " + this.getInstanceId() + "]";
		StateNode st = new StateNode();
		st.setName(this.getType());
		st.setProperty("@SERVICE_INFO", info);
		st.setProperty("@PRIORITY", new Integer(getConfigurationPriority()));
		return st;
	}

	public void configurationUpdated() {
		dump("configurationUpdated()");
	}

	protected void register() {
		dump("registering");
		// Registration properties: appType is this type, and appId is -1, matching the instance id
		// given to super.
		Dictionary props = new Hashtable(2);
		props.put("appType", this.getType());
		props.put("appId", new Integer(-1));
		// The returned registration is kept in reg so that unregister can withdraw it.
		reg = bc.registerService(com.zennotec.cp.sys.config.CPConfigurable.class
				.getName(), this, props);
		dump("registered");
	}

	protected void unregister() {
		// Skipped when register was never called, since reg is then null.
		if (reg != null) {
			dump("unregistering");
			reg.unregister();
			dump("unregistered");
		}
	}

	private void dump(String msg) {
		Logger.dump("[SERVICE][" + this.getType() + "," + this.getInstanceId()
				+ "] " + msg);
	}
}
