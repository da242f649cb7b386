/*
 * Starts and stops the metatype bundle. On start it reads framework properties and looks up
 * framework services, then builds a Storage and a MetaDataManagerImpl over it and registers the
 * manager, a utilities object, a pluggable-commands factory and an ObjectClassCreator. Loading the
 * storage and starting the manager run either inside start or, when lazy init is on, later through
 * finishInit, which is guarded by a lock and a volatile flag. The bundle context, log, manager and
 * flags sit in static fields that other classes of the package read. When measurement properties
 * are set, the duration of each step is logged through timeLog.
 */
package com.zalnoren.mbs.impl.services.metatype;

import com.zalnoren.mbs.framework.access.FrameworkAccess;
import com.zalnoren.mbs.framework.resman.ResourceManager;
import com.zalnoren.util.common.PropertyUtils;
import com.zalnoren.util.propertiesfile.NLS;
import com.zalnoren.util.ref.Log;
import com.zalnoren.util.time.Time;

import java.util.Hashtable;

import org.mbs.services.metatype.ObjectClassCreator;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceFactory;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.packageadmin.PackageAdmin;

public class Activator implements BundleActivator, ServiceFactory {
  /**
   * Public and static so other classes share one Log; MetatypeProviderImpl creates one with no
   * context if this is still null.
   */
  public static Log log;
  
  /**
   * Set by start before the Log and checkDebug need it; other classes resolve bundles by id
   * through it.
   */
  static BundleContext bCtx;
  
  private static Storage storage;
  
  /**
   * Shared manager; MetatypeProviderImpl.setLocale reads its security flag and its resource bundle
   * loader. It is null before start and after stop.
   */
  static MetaDataManagerImpl mdManager;
  
  private ServiceRegistration mdReg;
  
  private ServiceRegistration utilReg;
  
  private ServiceRegistration commandsReg;
  
  private MetatypePluggableCommands metatypeCommands;
  
  private ServiceRegistration regObjectClassCreator = null;
  
  private ObjectClassCreator objectClassCreator = null;
  
  private ServiceReference fwAccessRef;
  
  public static FrameworkAccess fwAccess;
  
  public static boolean LOG_DEBUG;
  
  static boolean startup = false;
  
  /**
   * Measurement ticks: index 0 is the last mark, index 1 the mark before it, and index 2 the tick
   * when measuring began. The array exists only while startup measuring is on.
   */
  static long[] time = null;
  
  /**
   * When true, start skips loading storage and starting the manager, and finishInit does both on
   * first use.
   */
  static boolean lazyInit = false;
  
  static boolean storeDBinDataRootDir;
  
  static ResourceManager resman;
  
  private static Object LOCK = new Object();
  
  /**
   * Volatile so that the unlocked fast-path check in finishInit sees a value written by another
   * thread inside the lock.
   */
  private static volatile boolean initDone = false;
  
  /**
   * These fields lazily cache the Class objects whose names are used to look up and register
   * services; see classForName.
   */
  static Class frameworkAccessClass;
  
  static Class resourceManagerClass;
  
  static Class metaTypeUtilsClass;
  
  static Class metaDataManagerClass;
  
  static Class metaTypeServiceClass;
  
  static Class pluggableCommandsClass;
  
  static Class objectClassCreatorClass;
  
  /**
   * Logs the ticks elapsed since the previous mark and makes the current tick the new mark. For
   * example, time[0]=100 and a current tick of 130 logs 30 and leaves time[0]=130 and time[1]=100.
   * It needs time to be non-null, so callers check startup first.
   */
  static void timeLog(String prefix) {
    time[1] = time[0];
    log.measure(prefix + ": " + 
        String.valueOf((time[0] = Time.getTick()) - time[1]));
  }
  
  public void start(BundleContext bCtx) throws BundleException {
    lazyInit = PropertyUtils.getBoolean(bCtx, "mbs.metatype.lazyInit");
    startup = (PropertyUtils.getBoolean(bCtx, "mbs.measurements.full") || 
      PropertyUtils.getBoolean(bCtx, "mbs.measurements.bundles"));
    if (startup) {
      // Indexes 0 and 2 start at the same tick, so the first timeLog measures from here and the
      // end log measures the whole method.
      long tmp = Time.getTick();
      time = new long[] { tmp, 0L, tmp };
    } 
    storeDBinDataRootDir = PropertyUtils.getBoolean(bCtx, "mbs.metatype.storeDBinDataRootDir");
    // Stored before the Log is created and checkDebug runs, because checkDebug reads properties
    // through this static context.
    Activator.bCtx = bCtx;
    log = new Log(bCtx, false);
    checkDebug();
    if (startup)
      timeLog("[Metatype Activator] [BEGIN - start method] Creating Log instance took "); 
    // FrameworkAccess, ResourceManager and PackageAdmin are optional: a missing reference leaves
    // the matching field null instead of failing start.
    this.fwAccessRef = bCtx.getServiceReference(((frameworkAccessClass == null) ? (frameworkAccessClass = classForName("com.zalnoren.mbs.framework.access.FrameworkAccess")) : frameworkAccessClass).getName());
    fwAccess = (this.fwAccessRef != null) ? (FrameworkAccess)bCtx.getService(this.fwAccessRef) : null;
    if (startup)
      timeLog("[Metatype Activator] Getting FrameworkAccess service took "); 
    ServiceReference resmanRef = bCtx.getServiceReference(((resourceManagerClass == null) ? (resourceManagerClass = classForName("com.zalnoren.mbs.framework.resman.ResourceManager")) : resourceManagerClass).getName());
    resman = (resmanRef != null) ? (ResourceManager)bCtx.getService(resmanRef) : null;
    ServiceReference ref = bCtx.getServiceReference("org.osgi.service.packageadmin.PackageAdmin");
    MetaDataManagerImpl.packageAdmin = (ref == null) ? null : (PackageAdmin)bCtx.getService(ref);
    if (startup)
      timeLog("[Metatype Activator] Getting PackageAdmin service took "); 
    try {
      storage = new Storage(bCtx);
      if (startup)
        timeLog("[Metatype Activator] Creating Storage instance took "); 
      mdManager = new MetaDataManagerImpl(bCtx, storage);
      if (startup)
        timeLog("[Metatype Activator] Creating MetaDataManager instance took "); 
      // Without lazy init, the storage is loaded and the manager started here, before any service
      // is published.
      if (!lazyInit) {
        storage.load();
        if (startup)
          timeLog("[Metatype Activator] Loading storage took "); 
        mdManager.start();
        if (startup)
          timeLog("[Metatype Activator] Starting MetaDataManager took "); 
      } 
      MetaTypeUtilsImpl mtUtils = new MetaTypeUtilsImpl(mdManager);
      if (startup)
        timeLog("[Metatype Activator] Creating MetaTypeUtils instance took "); 
      this.utilReg = bCtx.registerService(((metaTypeUtilsClass == null) ? (metaTypeUtilsClass = classForName("org.mbs.services.metatype.MetaTypeUtils")) : metaTypeUtilsClass).getName(), mtUtils, null);
      if (startup)
        timeLog("[Metatype Activator] Registering MetaTypeUtils service took "); 
      // One object is published under both the bundle's own MetaDataManager interface and the
      // standard MetaTypeService interface.
      this.mdReg = bCtx.registerService(new String[] { ((metaDataManagerClass == null) ? (metaDataManagerClass = classForName("org.mbs.services.metatype.MetaDataManager")) : metaDataManagerClass).getName(), ((metaTypeServiceClass == null) ? (metaTypeServiceClass = classForName("org.osgi.service.metatype.MetaTypeService")) : metaTypeServiceClass).getName() }, mdManager, null);
      if (startup)
        timeLog("[Metatype Activator] Registering MetaDataManager service took "); 
      // A capacity of 2 with load factor 1 fits exactly the two properties added below.
      Hashtable<Object, Object> commandProps = new Hashtable<Object, Object>(2, 1.0F);
      commandProps.put("group", "mtp");
      commandProps.put("description", "MetaData related commands");
      // Registers this activator as a ServiceFactory instead of the commands object itself, so
      // getService creates the commands on the first request.
      this.commandsReg = bCtx.registerService(((pluggableCommandsClass == null) ? (pluggableCommandsClass = classForName("com.zalnoren.util.pcommands.PluggableCommands")) : pluggableCommandsClass).getName(), this, commandProps);
      if (startup)
        timeLog("[Metatype Activator] Registering PluggableCommands service took "); 
    } catch (Throwable t) {
      String msg = "[Metatype] Error while starting Activator!";
      log.error(msg, t);
      if (mdManager != null) {
        mdManager.close();
        mdManager = null;
      } 
      if (storage != null) {
        storage.close();
        storage = null;
      } 
      log.close();
      if (this.fwAccessRef != null) {
        bCtx.ungetService(this.fwAccessRef);
        this.fwAccessRef = null;
        fwAccess = null;
      } 
      throw new BundleException(msg, t);
    } 
    // The ObjectClassCreator is registered in its own try block, with its own error message and
    // cleanup.
    try {
      this.objectClassCreator = new ObjectClassCreatorImpl();
      if (startup)
        timeLog("[Metatype Activator] Creating ObjectClassCreator instance took "); 
      this.regObjectClassCreator = bCtx.registerService(((objectClassCreatorClass == null) ? (objectClassCreatorClass = classForName("org.mbs.services.metatype.ObjectClassCreator")) : objectClassCreatorClass).getName(), this.objectClassCreator, null);
      if (startup) {
        timeLog("[Metatype Activator] Registering ObjectClassCreator service took ");
        log.measure(NLS.fmt("[Metatype Activator] [END - start method] Activator.start() method executed for : {0}", String.valueOf(time[0] - time[2])));
        // Dropped so that measuring state does not outlive start; finishInit builds a fresh array
        // if it runs later.
        time = null;
      } 
    } catch (Throwable t) {
      String msg = "[Metatype] Error while starting MetatypeParserActivator!";
      log.error(msg, t);
      log.close();
      if (this.fwAccessRef != null) {
        bCtx.ungetService(this.fwAccessRef);
        this.fwAccessRef = null;
        fwAccess = null;
      } 
      throw new BundleException(msg, t);
    } 
  }
  
  /**
   * Unregisters the commands, manager and utility services before closing the manager and the
   * storage that back them.
   */
  public void stop(BundleContext bCtx) throws BundleException {
    try {
      if (this.commandsReg != null)
        this.commandsReg.unregister(); 
      this.commandsReg = null;
      this.metatypeCommands = null;
      this.mdReg.unregister();
      this.utilReg.unregister();
      mdManager.close();
      storage.close();
    } catch (Exception exc) {
      String msg = "[Metatype] Error while stopping Activator!";
      log.error(msg, exc);
      log.close();
      throw new BundleException(msg, exc);
    } finally {
      this.mdReg = null;
      this.utilReg = null;
      storage = null;
      mdManager = null;
      initDone = false;
    } 
    try {
      if (this.regObjectClassCreator != null) {
        this.regObjectClassCreator.unregister();
        this.regObjectClassCreator = null;
      } 
      this.objectClassCreator = null;
    } catch (Exception exc) {
      String msg = "[Metatype] Error while stopping Activator!";
      log.error(msg, exc);
      throw new BundleException(msg, exc);
    } finally {
      // The log is closed here whether or not unregistering the ObjectClassCreator succeeds.
      log.close();
    } 
    if (this.fwAccessRef != null) {
      bCtx.ungetService(this.fwAccessRef);
      this.fwAccessRef = null;
    } 
  }
  
  /**
   * Does nothing before a Log exists. The property mbs.mtp.debug raises the log level to 4, and
   * mbs.mtp.console raises the print level to 4.
   */
  protected static void checkDebug() {
    if (log != null) {
      LOG_DEBUG = PropertyUtils.getBoolean(bCtx, "mbs.mtp.debug");
      if (LOG_DEBUG)
        log.setLogLevel(4); 
      if (PropertyUtils.getBoolean(bCtx, "mbs.mtp.console"))
        log.setPrintLevel(4); 
    } 
  }
  
  /**
   * Double-checked lazy initialization: the unlocked read of initDone skips the lock once init has
   * succeeded, and the second check inside LOCK stops two threads from loading storage twice.
   * Errors are logged, not thrown.
   */
  static void finishInit() {
    if (initDone)
      return; 
    synchronized (LOCK) {
      if (!initDone) {
        // Set only after loading and starting succeed, so a failed init is run again later.
        try {
          if (startup) {
            long tmp = Time.getTick();
            time = new long[] { tmp, 0L, tmp };
          } 
          storage.load();
          if (startup)
            timeLog("[Metatype Activator] Loading storage took "); 
          mdManager.start();
          if (startup)
            timeLog("[Metatype Activator] Starting MetaDataManager took "); 
          initDone = true;
        } catch (Throwable t) {
          log.error("[Metatype] Error while finishing initialization!", t);
        }
      } 
    } 
  }
  
  /**
   * Factory method for the commands registration. It returns one shared MetatypePluggableCommands,
   * built on the first request from the current manager, for this registration or while
   * commandsReg is still unassigned; any other registration gets null. Because ungetService does
   * nothing, the instance is kept until stop clears it.
   */
  public Object getService(Bundle bundle, ServiceRegistration registration) {
    if (registration == this.commandsReg || this.commandsReg == null) {
      if (this.metatypeCommands == null)
        this.metatypeCommands = new MetatypePluggableCommands(mdManager); 
      return this.metatypeCommands;
    } 
    return null;
  }
  
  public void ungetService(Bundle bundle, ServiceRegistration registration, Object service) {}
  
  /**
   * Turns a missing class into a NoClassDefFoundError, which is an Error and not a checked
   * exception; the catch of Throwable in start still handles it.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    } 
  }
}
