/*
 * Wires the volume control into the OSGi framework. start opens a service tracker for the sound
 * channel factory and the application manager, registers a status bar plugin, and subscribes to
 * update events; stop reverses these. The tracker callbacks copy the tracked services into static
 * fields, which the static helpers read. Those helpers therefore return null until the matching
 * service has been added, and again after it is removed.
 */
package com.zennotec.cp.impl.gui.volumecontrol;

import com.zennotec.cp.app.appmodel.ApplicationLocalizer;
import com.zennotec.cp.app.appmodel.ApplicationManager;
import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.guimodel.KStatusBarPlugin;
import com.zennotec.cp.sys.sound.OutputDeviceSelector;
import com.zennotec.cp.sys.sound.SoundChannel;
import com.zennotec.cp.sys.sound.SoundChannelFactory;

import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

public class Activator implements BundleActivator,
    ServiceTrackerCustomizer, EventHandler {

  /**
   * LDAP filter that matches a service registered under either interface name. Both clauses use
   * the same objectClass key, the first as a literal and the second through Constants.OBJECTCLASS.
   */
  private static final String FILTER = "(|(objectClass="
      + SoundChannelFactory.class.getName() + ")(" + Constants.OBJECTCLASS
      + '=' + ApplicationManager.class.getName() + "))";
  private ServiceRegistration statusBarPluginReg;
  private VolumeControlStatusbarPlugin statusBarPlugin;
  private BundleContext bc;
  private ServiceTracker tracker;
  private ServiceRegistration eventHandlerReg;
  private static SoundChannelFactory soundFactoryService;
  private static ApplicationLocalizer localizer;
  private static ApplicationManager appMan;
  
  public void start(BundleContext bc) throws Exception {
    this.bc = bc;
    
    // open() calls addingService for matching services that are already registered, so appMan and
    // soundFactoryService can be set before the plugin below is created.
    tracker = new ServiceTracker(bc, bc.createFilter(FILTER), this);
    tracker.open();
    
    // Register myself as a provider of the KStatusBarPlugin
    // service
    statusBarPlugin = new VolumeControlStatusbarPlugin();
    statusBarPluginReg = bc.registerService(
        KStatusBarPlugin.class.getName(), statusBarPlugin, null);
    
    // Get notifications via the event admin service
    String[] topics = new String[] { "com/zennotec/update" };
    Hashtable props = new Hashtable();
    // The topic array limits Event Admin delivery to events on that single topic; the props are
    // passed with the handler registration.
    props.put(EventConstants.EVENT_TOPIC, topics);
    eventHandlerReg = bc.registerService(EventHandler.class.getName(),
        this, props);
  }
  
  public void stop(BundleContext bc) throws Exception {
    // Closing the tracker calls removedService for each tracked service, which clears the static
    // fields and releases each reference.
    tracker.close();
    
    // The plugin is destroyed before its registration is withdrawn.
    if (statusBarPluginReg != null) {
      statusBarPlugin.destroy();
      statusBarPluginReg.unregister();
    }
    
    if (eventHandlerReg != null) {
      eventHandlerReg.unregister();
    }
  }
  
  protected static ApplicationService getApplication(String appType) {
    if (appMan != null) {
      // With no tracked manager this returns null; otherwise it delegates, passing -1 as the
      // second argument.
      return appMan.getApplication(appType, -1);
    }
    return null;
  }
  
  protected static SoundChannel getSoundChannel(String channelId) {
    if (soundFactoryService != null) {
      return soundFactoryService.getChannelInstance(channelId);
    }
    return null;
  }

  protected static SoundChannel getActiveSoundChannel() {
    if (soundFactoryService != null) {
      return soundFactoryService.getActive();
    }
    return null;
  }
  
  /**
   * A selector is returned only when the "master" channel implements OutputDeviceSelector. The
   * panel uses null here to decide whether to add its output buttons.
   */
  protected static OutputDeviceSelector getOutputDeviceSelector() {
    if (soundFactoryService != null) {
      SoundChannel masterChannel = soundFactoryService.getChannelInstance("master");
      if (masterChannel instanceof OutputDeviceSelector) {
        return (OutputDeviceSelector)masterChannel;
      }
    }
    return null;
  }
  
  /**
   * The localizer is fetched once from the "CP-SHELL" application and cached; removedService does
   * not clear it.
   */
  public static String getText(String key) {
    if (localizer == null) {
      localizer = appMan.getApplication("CP-SHELL", -1).getLocalizer();
    }
    return localizer.getLocalizedSystemMessage(key, null); 
  }

  /**
   * The returned object is what the tracker hands back as inst to removedService.
   */
  public Object addingService(ServiceReference ref) {
    // Get the service instance object.
    Object service = bc.getService(ref);
    
    if (service instanceof ApplicationManager) {
      appMan = (ApplicationManager)service;
    }
    else if (service instanceof SoundChannelFactory) {
      soundFactoryService = (SoundChannelFactory)service;
    }
    
    return service;
  }

  public void modifiedService(ServiceReference ref, Object inst) {
    // Don't really do anything. We don't care about the service properties.
  }

  public void removedService(ServiceReference ref, Object inst) {
    if (inst instanceof ApplicationManager) {
      appMan = null;
    }
    else if (inst instanceof SoundChannelFactory) {
      soundFactoryService = null;
    }
    // Releases the reference obtained by bc.getService in addingService.
    bc.ungetService(ref);
  }

  /**
   * Only an event on "com/zennotec/update" whose integer "id" is 1 tears down the plugin. Other ids or
   * a missing id are ignored, and the plugin stays registered.
   */
  public void handleEvent(Event event) {
    if (statusBarPlugin != null) {
      Integer eventType = (Integer)event.getProperty("id");
      if (eventType != null && eventType.intValue() == 1) {
        statusBarPlugin.destroy();
      }
    }
  }
}
