/*
 * Publishes one application type as an ApplicationGUIFactory in the OSGi service registry. For
 * each GUI requested, it hands out a DummyAPPGUI numbered by a running counter. The two lifecycle
 * callbacks only log the event. AppTool drives register() and unregister() and reads the type
 * through getDappType.
 */
package test.bje.cp.apptool;

import com.zennotec.cp.app.guimodel.ApplicationContext;
import com.zennotec.cp.app.guimodel.ApplicationGUI;
import com.zennotec.cp.app.guimodel.ApplicationGUIFactory;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Dummy ApplicationGUIFactory service for a single application type
 */

public class DummyAPPGUIFactory implements ApplicationGUIFactory {
	
    private String appType = null;
	private BundleContext bc = null;
	private ServiceRegistration reg;
	/**
	 * Counts the GUIs this factory has created. It is shared by both createApplicationGUI
	 * overloads and never reset, so the first GUI gets 1 and the next gets 2.
	 */
	private int counter;
	
	public DummyAPPGUIFactory(BundleContext bc, String appType) {
	    this.bc = bc;
	    this.appType = appType;
	    this.counter = 0;
	}
	
    public void applicationServiceCreated(ApplicationContext appCtx) {
        dump("applicationServiceCreated");
    }

    public void applicationServiceDeleting(ApplicationContext appCtx) {
        dump("applicationServiceDeleting");
    }
    
    public ApplicationGUI createApplicationGUI(ApplicationContext appCtx) {
        this.counter++;
        dump("createApplicationGUI()");
        return new DummyAPPGUI(appCtx, this.counter);
    }
    
    /**
     * characterType is only logged; the resulting GUI is built the same way as in the one-argument
     * overload.
     */
    public ApplicationGUI createApplicationGUI(ApplicationContext appCtx, int characterType) {
        this.counter++;
        dump("createApplicationGUI type(" + characterType + ")");
        return new DummyAPPGUI(appCtx, this.counter);
    }

    public String[] getApplicationTypes() {
        return new String[] {appType};
    }
    
    public void register() {
        dump("registering");
        // The registration is stored so that unregister can withdraw this service. It is
        // registered without properties.
        reg = bc.registerService(ApplicationGUIFactory.class.getName(), this, null);
        dump("registered");
    }
    
    public String getDappType() {
        return appType;
    }
    
    public void unregister() {
        // Clearing reg makes repeated unregister calls, or a call before register, do nothing.
        if (reg != null) {
            dump("unregistering");
            reg.unregister();
            reg = null;
            dump("unregistered");
        }
    }
    
    private void dump(String msg) {
        Logger.dump("[APP][GUI]FACTORY][" + appType + "] " + msg);
    }
}
