/*
 * Registers this bundle as the GUI factory for the "CP-GFXMSG" application type and tracks a
 * NotificationCenter service for the feedback GUI to use. start opens a service tracker whose
 * callbacks keep at most one NotificationCenter, then publishes the factory; stop undoes both.
 * When an application service is created, a fresh IMFeedbackGUIImpl is built with that service's
 * localizer and handed to the application. Both createApplicationGUI overloads delegate to it, so
 * they rely on applicationServiceCreated having run first.
 */
package com.zennotec.cp.impl.gui.imagemsg;

import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.guimodel.ApplicationContext;
import com.zennotec.cp.app.guimodel.ApplicationGUI;
import com.zennotec.cp.app.guimodel.ApplicationGUIFactory;
import com.zennotec.cp.app.imagemsg.IMApplication;
import com.zennotec.cp.app.notification.NotificationCenter;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Activator bundle for image messaging application.
 */
public class Activator implements ApplicationGUIFactory, BundleActivator, ServiceTrackerCustomizer {
  /**
   * LDAP filter that matches services registered under the NotificationCenter class name.
   */
  private static final String FILTER = "(|(objectClass=" + 
                                       (NotificationCenter.class).getName() + "))";
  private ServiceTracker tracker;
  private ServiceRegistration factoryReg;
  private BundleContext bc;
  private Logger logger;
  private NotificationCenter notificationCenter;
  private IMFeedbackGUIImpl applicationFeedback;
  
  /*
   * Cached class lookup used for the factory registration
   */
  static Class applicationGUIFactoryClass;

  /**
   * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no try
   * block.
   */
  static Class classForName(String className) {
    try { return Class.forName(className); }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  /**
   * Start activator.
   * 
   * @param bc bundle context
   * 
   * @throws Exception
   */
  public void start(BundleContext bc) throws Exception {
    this.bc = bc;
    
    logger = new Logger(bc);

    // The tracker is opened before the factory is registered, so any NotificationCenter already
    // registered passes through addingService during open(), before other bundles can see the
    // factory.
    tracker = new ServiceTracker(bc, bc.createFilter(FILTER), this);
    tracker.open();
    
    // The factory class is looked up once and cached in the static field, and later starts reuse
    // it. The service is registered with no properties.
    factoryReg = bc.registerService(
      (applicationGUIFactoryClass == null ? 
       applicationGUIFactoryClass = classForName(
         "com.zennotec.cp.app.guimodel.ApplicationGUIFactory") : 
       applicationGUIFactoryClass).getName(), 
      this, 
      null);
  }

  /**
   * Stop activator.
   * 
   * @param bc bundle context
   * 
   * @throws Exception
   */
  public void stop(BundleContext bc) throws Exception {
    // Each resource is released and nulled, so a repeated stop does nothing more. Closing the
    // tracker reports the tracked service to removedService.
    if (logger != null) { logger.close(); logger = null; }
    if (tracker != null) { tracker.close(); tracker = null; }
    if (factoryReg != null) { factoryReg.unregister(); factoryReg = null; }
    applicationFeedback = null;
  }

  /**
   * Adding a service to the bundle context.
   * @param ref service reference
   * @return method must return the added service
   */
  public Object addingService(ServiceReference ref) {
    // Only the first NotificationCenter is kept. Any other service is ungot and null is returned,
    // which tells the tracker not to track it, so removedService only sees the kept one.
    Object service = bc.getService(ref);
    boolean needed = false;
    
    if (service instanceof NotificationCenter && notificationCenter == null) {
      notificationCenter = (NotificationCenter)service; needed = true;
    }
    if (!needed) { bc.ungetService(ref); service = null; }
    return service;
  }

  /**
   * Modifying a service to the bundle context.
   * @param ref      service reference
   * @param service  modifying service
   */
  public void modifiedService(ServiceReference ref, Object service) {
  }
  
  /**
   * Removing a service to the bundle context.
   * @param ref      service reference
   * @param service  removing service
   */
  public void removedService(ServiceReference ref, Object service) {
    // The feedback GUI is given the center to drop its category before the field is cleared.
    if (service instanceof NotificationCenter) {
      if (applicationFeedback != null) { 
        applicationFeedback.removeCategory(notificationCenter); 
      }
      notificationCenter = null;
    }
    
    bc.ungetService(ref);
  }

  // ApplicationGUIFactory
  
  public String[] getApplicationTypes() { return new String[] { "CP-GFXMSG" }; }
  
  public ApplicationGUI createApplicationGUI(ApplicationContext appCtx) {
    return applicationFeedback.createApplicationGUI(false);
  }
  
  public ApplicationGUI createApplicationGUI(ApplicationContext appCtx, 
                                             int role) {
    // Role 1001 asks the feedback GUI for a GUI with the flag set to true. Any other role uses the
    // one-argument overload, which passes false.
    if (role == 1001) {
      return applicationFeedback.createApplicationGUI(true);
    }
    return createApplicationGUI(appCtx);
  }
  
  public void applicationServiceCreated(ApplicationContext appCtx) {
    ApplicationService app = appCtx.getApplicationService(); 
    
    // A previous feedback GUI is deactivated before it is replaced, so two are never active at
    // once. The application service is cast to IMApplication.
    if (applicationFeedback != null) { applicationFeedback.deactivatedService(); }
    applicationFeedback = new IMFeedbackGUIImpl(this, app.getLocalizer());
    applicationFeedback.activatedService(appCtx);
    
    ((IMApplication)app).setApplicationFeedback(applicationFeedback);
  }
  
  /**
   * Assumes applicationServiceCreated ran earlier; otherwise applicationFeedback is null here. The
   * application's feedback reference is cleared after deactivation.
   */
  public void applicationServiceDeleting(ApplicationContext appCtx) {
    applicationFeedback.deactivatedService();
    applicationFeedback = null;

    ((IMApplication)appCtx.getApplicationService()).setApplicationFeedback(null);
  }

  /**
   * Access to notification center.
   * 
   * @return notification center
   */
  public NotificationCenter getNotificationCenter() { return notificationCenter; }
}
