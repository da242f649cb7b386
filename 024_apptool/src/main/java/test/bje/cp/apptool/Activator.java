/*
 * Registers an AppTool as a PluggableCommands service under its group name and help text when the
 * bundle starts. When the bundle stops, it withdraws that service and then has the tool unregister
 * everything it created.
 */
package test.bje.cp.apptool;

import com.zalnoren.util.pcommands.PluggableCommands;

import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * AppTool activator class 
 *
 */
public class Activator implements BundleActivator {

  private AppTool tool = null;
  private ServiceRegistration reg = null;


  public void start(BundleContext bc) throws Exception {
    tool = new AppTool(bc);

    Hashtable reg_props = new Hashtable(3);
    reg_props.put("group",AppTool.GROUP_NAME);
    reg_props.put("description", AppTool.HELP);

    reg = bc.registerService(PluggableCommands.class.getName(), tool, reg_props);
  }


  public void stop(BundleContext bc) throws Exception {
    // The command service is withdrawn before cleanup, so no command can run against lists that
    // are being emptied.
    if (reg!=null)reg.unregister();
    reg = null;
   
    tool.cleanup();
    tool = null;
  }

}
