/*
 * Wraps one application type, instance type and priority as an ApplicationFactory that can be
 * published to the OSGi service registry. AppTool creates these objects, calls register() and
 * unregister() on them, and reads back the type fields through the package getters.
 */
package test.bje.cp.apptool;

import com.zennotec.cp.app.appmodel.ApplicationFactory;
import com.zennotec.cp.app.appmodel.ApplicationService;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class DummyAPPFactory implements ApplicationFactory {

	private String appType = null;
	private int instanceType = 0;
	private ServiceRegistration reg = null;
	private int priority = 0;
    private BundleContext bc = null;

	public DummyAPPFactory(BundleContext bc, String appType, int instanceType, int priority) {
		this.bc = bc;
		this.appType = appType;
		this.instanceType = instanceType;
		this.priority = priority;
	}

	/**
	 * The argument is ignored, so the same priority is returned for any application type.
	 */
	public int getConfigurationPriority(String applicationType) {
		return priority;
	}

	public ApplicationService createApplicationService(String applicationType, int instanceId) {
	    dump("createApplicationService("+applicationType+","+instanceId+")");
		// Each call creates a new DummyAPPService that holds this factory.
		return new DummyAPPService(applicationType, instanceId, this);
	}

	public String[] getApplicationTypes() {
		return new String[] {appType};
	}

	public int getInstanceType(String applicationType) {
		if (appType.equals(applicationType) == true) {
			return instanceType;
		}
        // For a type this factory does not serve, the mismatch is logged and the configured
        // instance type is still returned.
        dump("getInstanceType("+applicationType+") NOT MY APP TYPE ["+appType+"]");
		return instanceType;
	}

	protected String getDappType() {
		return this.appType;
	}
	
	protected int getDinstanceType() {
		return this.instanceType;
	}
	
	protected void register() {
		dump("registering");
		
		// The registration is kept so that unregister can withdraw exactly this service. No
		// service properties are attached.
		this.reg = bc.registerService(ApplicationFactory.class.getName(), this, null);
		
		dump("registered");		
	}
	
	protected void unregister() {
		// Because reg is set to null afterwards, calling unregister again or before register does
		// nothing.
		if (this.reg != null) {
			dump("unregistering");
			reg.unregister();
			dump("unregistered");
			this.reg = null;
		}
	}
	
	private void dump(String msg) {
         Logger.dump("[APP][FACTORY][" + appType + "] " + msg);		
	}
}
