/*
 * Tracks metatype descriptions that bundles declare and hands out providers for them by pid.
 * Bundle manifest headers named after registered types, OSGI-INF/metatype XML files and registered
 * MetaTypeProvider services become MTPInfo records kept in a Storage. Parsed providers are loaded
 * lazily from bundle resources, local files or URLs, and kept in a pid-keyed cache when caching is
 * enabled. Bundle events and MetaDataPlugin service events arrive on framework threads; they
 * update storage and notify registered MetaDataListeners, while a busy counter and state bits let
 * close() wait for handlers still running. When security is on, lookups are routed through
 * AccessController.doPrivileged using the shared pa object.
 */
package com.zalnoren.mbs.impl.services.metatype;

import com.zalnoren.util.common.PropertyUtils;
import com.zalnoren.util.hash.HashIntObjNS;
import com.zalnoren.util.hash.HashObjIntNS;
import com.zalnoren.util.propertiesfile.NLS;
import com.zalnoren.util.propertiesfile.ResourceBundle;
import com.zalnoren.util.ref.Log;
import com.zalnoren.util.ref.TimerRef;
import com.zalnoren.util.timer.TimerListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.mbs.services.metatype.MetaDataListener;
import org.mbs.services.metatype.MetaDataManager;
import org.mbs.services.metatype.MetaDataPlugin;
import org.mbs.services.metatype.MetaTypeProviderExtern;
import org.mbs.services.metatype.ObjectClassDefinitionEx;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.SynchronousBundleListener;
import org.osgi.service.metatype.AttributeDefinition;
import org.osgi.service.metatype.MetaTypeInformation;
import org.osgi.service.metatype.MetaTypeProvider;
import org.osgi.service.metatype.MetaTypeService;
import org.osgi.service.metatype.ObjectClassDefinition;
import org.osgi.service.packageadmin.PackageAdmin;

/**
 * Implementation of a MetaDataManager.
 *
 */
public final class MetaDataManagerImpl
  implements MetaDataManager, SynchronousBundleListener, ServiceListener,
	     TimerListener, MetaTypeService {

  /**
   * Type name arrays. The OSGi variants list the OSGi-XML type first and the header type second,
   * so a query made with C_OSGI or F_OSGI matches both kinds of record. initBundle looks only at
   * element 0 to decide whether OSGi XMLs must be read.
   */
  final protected static String[] CONFIG = {"Config"};
  final protected static String[] F_CONFIG = {"FactoryConfig"};
  final protected static String[] C_OSGI = {"Config_OSGi", "Config"};
  final protected static String[] F_OSGI = {"FactoryConfig_OSGi", "FactoryConfig"};

  /**
   * Persistent pid-to-MTPInfo records and serialized providers; lookups consult it before falling
   * back to registered services.
   */
  protected Storage storage;

  /**
   * Maps pid to MetatypeProviderImpl. It stays null unless mbs.metadata.cache is true, so every
   * access is guarded by a null check.
   */
  protected Hashtable cache;

  protected BundleContext bCtx;

  /**
   * Holds one MDL per listener; every access that walks or changes it synchronizes on the vector
   * itself.
   */
  private Vector listeners = new Vector(5);

  /**
   * Counts how many MetaDataPlugin registrations announced each type; it is only maintained when
   * timeInterval is positive.
   */
  private HashObjIntNS typesCounts = new HashObjIntNS(3);
  /**
   * Maps a timer event id to the type whose removal it schedules; ids come from nextId, which
   * grows by one for each scheduled removal.
   */
  private HashIntObjNS typesIds = new HashIntObjNS(3);
  int nextId = 1;
  /**
   * Delay handed to TimerRef before a type with no remaining plugins is dropped from storage. A
   * value of zero or less turns both plugin counting and delayed removal off.
   */
  long timeInterval = 15000;
  /**
   * When non-null, a file named pid + ".xml" in this directory overrides the XML location given in
   * a bundle header.
   */
  private File externalDir = null;

  static PackageAdmin packageAdmin;
  boolean security = false;
  PA pa; // initialized before start

  public MetaDataManagerImpl(BundleContext context, Storage metaStorage) {
    this.bCtx = context;
    this.storage = metaStorage;
    // An unparsable value is ignored, and the default of 15000 stays.
    String timeIntervalS = PropertyUtils.getProperty(bCtx, "mbs.mtp.removeTypeTimeout", null); //NOTRANS.1
    if (timeIntervalS != null) {
      try{
	timeInterval = Long.parseLong(timeIntervalS);
      }catch(Exception ignore){}
    }
    // process currently present external directories
    String externalDirStr = PropertyUtils.getProperty(bCtx, "mbs.mtp.externalDir", "../../../configs"); //NOTRANS.1
    if(externalDirStr != null) {
      externalDir = new File(externalDirStr);
      // A missing path or a path that is not a directory leaves externalDir null, which disables
      // the override in parseHeader.
      if(!externalDir.exists()) {
        Activator.log.info(NLS.fmt("External dir defined by mbs.mtp.externalDir: {0} does not exist.", externalDirStr)); //NOTRANS.1
        externalDir = null;
      } else {
        if(!externalDir.isDirectory()) {
          Activator.log.info(NLS.fmt("External dir defined by mbs.mtp.externalDir: {0} is not a directory.", externalDirStr)); //NOTRANS.1
          externalDir = null;
        }
      }
    }
    // The assignment both records whether security is on and decides whether pa is created. The
    // security branches of the lookup methods use pa and are taken only when this flag is true.
    if (security = Log.security())
      pa = new PA(bCtx);
  }

  public synchronized void start() {
    // The cache is created only here, so lookups made before start() run without a cache.
    if (PropertyUtils.getBoolean(bCtx, "mbs.metadata.cache"))
      cache = new Hashtable(20, 0.9f);

    // The store flag is read only when config processing is on; otherwise both flags stay false
    // and processPlugins seeds no config types.
    boolean processConfigs = PropertyUtils.getBoolean(bCtx, "mbs.metadata.configs.process");
    boolean storeConfigs = false;
    if(processConfigs){
      storeConfigs = PropertyUtils.getBoolean(bCtx, "mbs.metadata.configs.store");
    }
    if(Activator.LOG_DEBUG){
      Activator.log.debug(NLS.fmt("[MetaDataManager] process configs: {0}", String.valueOf(processConfigs)), null); //NOTRANS.1
      Activator.log.debug(NLS.fmt("[MetaDataManager] store configs: {0}", String.valueOf(storeConfigs)), null); //NOTRANS.1
    }
    // The bundle listener is added before the bundle snapshot is taken, so a bundle installed in
    // between is seen either through its event or through the loop below.
    bCtx.addBundleListener(this);
    Bundle [] bundles = bCtx.getBundles();
    try{
      // Builds "(objectClass=" plus the MetaDataPlugin class name plus ")". The class object is
      // loaded once and then reused from metaDataPluginClass.
      String filter = new StringBuffer(50).append("(objectClass=") //NOTRANS.1
      .append((metaDataPluginClass == null
	  ? (metaDataPluginClass = loadClass("org.mbs.services.metatype.MetaDataPlugin"))
	  : metaDataPluginClass).getName()) //NOTRANS.1
	  .append(')').toString();
      bCtx.addServiceListener(this, filter);
    } catch (InvalidSyntaxException is_exc) {
    }
    // A null reference means: collect every plugin registered now, seed the config types if
    // requested, and record each announced type in storage.
    processPlugins(null, processConfigs, storeConfigs);

    if (bundles != null) {
      // Types are read after processPlugins, so the types it added are applied to existing
      // bundles. checkModified true lets storage skip any bundle it reports as unchanged.
      final String[] types = getTypes();
      for (int i = 0; i < bundles.length; i++)
	processUpdated(bundles[i], types, true);
    }
  }

  public void close() {
    // Listeners are removed first so that no new handler starts. The loop then waits until busy
    // reaches zero, and STOPPED makes any late event return at once.
    bCtx.removeServiceListener(this);
    bCtx.removeBundleListener(this);
    synchronized (this) {
      while(busy > 0){
	try{
	  // WAITING is set before each wait and cleared after it, so a finishing handler calls
	  // notifyAll only while close() is actually waiting.
	  state |= WAITING;
	  this.wait();
	  state &= NOT_WAITING;
	}catch(Exception exc){}
      }
      state |= STOPPED;
      if (cache != null) {
	cache.clear();
      }
      listeners.removeAllElements();
    }
  }

  /**
   * Returns the id of the bundle whose storage record declares pid. Failing that, it returns the
   * bundle that registered a MetaTypeProvider service with that service.pid; otherwise, or for a
   * null pid, it returns -1.
   */
  public long getProvidingBundle(String pid) {
    if (Activator.LOG_DEBUG)
      Activator.log.debug(NLS.fmt("[MetaDataManager] getProvidingBundle for : {0}", pid), null); //NOTRANS.1
    // Completes deferred activator setup before storage is read; every public lookup repeats this
    // step.
    if(Activator.lazyInit)
      Activator.finishInit();

    if (pid != null) {
      MTPInfo info = storage.getMetaInfo(pid);
      if (info != null)
	return info.bundleId;

      MetatypeProviderImpl mtp = getRegisteredMTP(pid);
      if (mtp != null)
	return mtp.bundleId;
    }
    return -1;
  }

  public MetaTypeProviderExtern getAggregatedMetaTypeProvider(String pid) throws IOException {
    // Starts the recursive parent-chain walk with an empty pid history at depth 0.
    return pid == null ? null : getAggregated(pid, new Vector(3), 0);
  }

  /**
   * Loads the provider for pid from the cache, a stored copy, its XML or a registered service. If
   * the provider's OCD has a 'super' attribute, it loads that parent recursively and merges the
   * two OCDs. Example: pid a has super=b and b has none; the call for a loads b at level 1 and
   * returns aggregate(ocdA, ocdB). For a chain a→b→a, the second visit to a is found in
   * processedPids and a RuntimeException is thrown.
   */
  private MetatypeProviderImpl getAggregated(String pid, Vector processedPids, int level)
  		throws IOException {
    if (Activator.LOG_DEBUG)
      Activator.log.debug(NLS.fmt("[MetaDataManager] get aggregation on pid={0}; level={1}", pid, Integer.toString(level)), null); //NOTRANS.1

    if(Activator.lazyInit)
      Activator.finishInit();

    MetatypeProviderImpl mtp = null;
    if (cache != null) {
      mtp = (MetatypeProviderImpl)cache.get(pid);
    }
    if (mtp == null) {
      MTPInfo info = storage.getMetaInfo(pid);
      if (info == null) {
	mtp = getRegisteredMTP(pid);
      } else {
	Bundle bundle = info.bundle;
	// A record whose bundle is gone is stale: all records of that bundle id are deleted and null
	// is returned.
	if (bundle == null) {
	  try {
	    storage.deleteBundle(info.bundleId);
	  } catch (Exception io_exc) {
	    if (Activator.LOG_DEBUG)
	      Activator.log.debug(NLS.fmt("[MetaDataManager] Error deleting mtps for bundle : {0}", String.valueOf(info.bundleId)), io_exc); //NOTRANS.1
	  }
	  if (Activator.LOG_DEBUG)
	    Activator.log.debug(NLS.fmt("[MetaDataManager] No such bundle: {0}", String.valueOf(info.bundleId)), null); //NOTRANS.1
	  return null;
	}
	try {
	  // The serialized provider from storage is tried first; a failure is logged and parsing of
	  // the XML follows.
	  mtp = storage.getMetaData(info.id, pid);
	} catch (Exception io_exc) {
	  Activator.log.error("[MetaDataManager] Error loading provider for pid ".concat(info.pid), //NOTRANS.1
			      io_exc);
	}
	if (mtp == null) {
	  InputStream is = null;
	  try {
	    // External locations are tried as a local file first and, if no such file exists, as a
	    // URL.
	    if (info.external) {
	      File f = new File(info.xmlLocation);
	      is = f.exists()
		   ? new FileInputStream(f)
		   : new URL(info.xmlLocation).openStream();
	    } else {
	      // When fwAccess is present it reads the bundle resource; otherwise Bundle.getResource is
	      // used, and a missing resource yields a null stream.
	      if (Activator.fwAccess != null) {
		is = Activator.fwAccess.getResource(bundle, info.xmlLocation);
	      } else {
	        URL resource = bundle.getResource(info.xmlLocation);
		is = resource != null ? resource.openStream() : null;
	      }
	    }
	  } catch (Throwable ignore) {
	  }
	  if (is != null) {
	    // Whether the type is storable decides both the parse mode given to the constructor and
	    // whether the result is written back to storage.
	    boolean fullObject = storage.isStorable(info.type);
	    try {
	      mtp = new MetatypeProviderImpl(is, fullObject, info.getXMLType());
	      // Only the first provider loaded for a pid is cached here; a later load for the same pid
	      // leaves the cached one in place.
	      if (cache != null && cache.get(info.pid) == null) { // keep the first loaded provider in the cache
	        cache.put(info.pid, mtp);
	      }
	    } catch (Exception exc) {
              // Parse failures are rethrown with the location, pid and bundle in the message. An
              // IllegalArgumentException keeps its class; any other exception becomes an
              // IOException.
              String msg = NLS.fmt("Error parsing {0} for pid {1} in bundle {2}",
		   info.xmlLocation, info.pid, Long.toString(info.bundleId)); //NOTRANS.1
	      Activator.log.warning("[MetaDataManager] ".concat(msg), exc);
	      msg = new StringBuffer(msg).append(": ").append(exc).toString();
	      if (exc instanceof IllegalArgumentException)
		throw new IllegalArgumentException(msg);
	      throw new IOException(msg);
	    }
	    // The same object may already be in the cache, so removeFromCache sees this bundle id as
	    // well.
	    mtp.bundleId = info.bundleId;
	    if (fullObject)
	      try {
		storage.storeMetaData(info.id, mtp);
	      } catch (IOException io_exc) {
		Activator.log.error("[MetaDataManager] Error storing data for pid ".concat(info.pid), //NOTRANS.1
				    io_exc);
	      }
	  } else {
	    if (Activator.LOG_DEBUG)
	      Activator.log.debug(NLS.fmt("[MetaDataManager] Not found resource for url: {0}", info.xmlLocation), null); //NOTRANS.1
	  }
	}
      }
    }
    if (mtp == null) {
      if (Activator.LOG_DEBUG)
	Activator.log.debug(NLS.fmt("[MetaDataManager] Not found metadata for pid: {0}", pid), null); //NOTRANS.1
      return null;
    }

    // The OCD is looked up with a null locale. If the provider has no OCD for pid, search4SuperPid
    // returns null and the provider is returned unmerged.
    ObjectClassDefinition ocd = mtp.getObjectClassDefinition(pid, null);
    String parentPid = search4SuperPid(ocd, pid);
    // The pid is appended before its parent is checked, so a pid that names itself as super is
    // reported as circular at once.
    processedPids.addElement(pid); // hold the history but as a list to support proper error messages
    if (parentPid != null) {
      if (processedPids.contains(parentPid)) {
	RuntimeException rt_exc = new RuntimeException("Circular pid dependence."); //NOTRANS.1
	Activator.log.error(NLS.fmt("[MetaDataManager] Pid {0} depends on {1}; processed={2}", //NOTRANS.1
		pid, parentPid, processedPids), rt_exc);
	throw rt_exc;
      }
      // level counts the parent links already followed. A call at level 22 that still has a parent
      // throws, so at most 22 parent links are followed.
      if (level > 21) {
	RuntimeException rt_exc = new RuntimeException(new StringBuffer("Level ").append(level).toString());
	Activator.log.error(new StringBuffer("[MetaDataManager] Too much dependencies ") //NOTRANS.1
      .append(processedPids.toString())
      .toString(), rt_exc);
	throw rt_exc;
      }
      level++;
      MetatypeProviderImpl parentMTP =
      getAggregated(parentPid, processedPids, level);
      // A missing parent provider or parent OCD is an error; the unmerged child is not returned as
      // a fallback.
      if (parentMTP == null) {
	throw new IllegalArgumentException(new StringBuffer("Can not be found metadata for parent pid ") //NOTRANS.1
			   .append(parentPid).toString());
      }
      ObjectClassDefinition parentOCD =
      parentMTP.getObjectClassDefinition(parentPid, null);
      if (parentOCD == null)
	throw new IllegalArgumentException(new StringBuffer("Parent metatype provider does not provide data for pid ") //NOTRANS.1
					   .append(parentPid).toString());
      else {
	if (Activator.LOG_DEBUG)
	  Activator.log.debug(NLS.fmt("[MetaDataManager] aggregate <{0}, {1}>", ocd.getID(), parentOCD.getID()), null); //NOTRANS.1
	// The merged result is a new provider built from the two OCDs and is not put into the cache
	// here.
	mtp = aggregate(ocd, parentOCD);
      }
    }
    return mtp;
  }

  /**
   * Builds one OCD from a child and its parent. Each of the four attribute lists starts with the
   * parent's entries, and then every child attribute except 'super' is merged in by addAD. Nested
   * OCDs are merged the same way, by pid, through addOCD. The result keeps the child's name, id
   * and description.
   */
  private static MetatypeProviderImpl aggregate(ObjectClassDefinition ocd,
  		ObjectClassDefinition parentOcd) {
    // Lists are indexed by position: 0 holds REQUIRED, 1 holds OPTIONAL, and 2 and 3 hold the
    // filters 3 and 4. v[i] must stay aligned with types[i], because toADs reads v[0] to v[3] in
    // that order.
    final int[] types = { ObjectClassDefinition.REQUIRED, ObjectClassDefinition.OPTIONAL,
			  3, 4 };
    Vector[] v = new Vector[types.length];
    for (int i = 0; i < v.length; i++) {
      v[i] = new Vector(5);
      fill(v[i], parentOcd.getAttributeDefinitions(types[i]));
    }
    for (int i = 0; i < v.length; i++) {
      AttributeDefinition[] attrs = ocd.getAttributeDefinitions(types[i]);
      if (attrs != null) {
	for (int j = 0; j < attrs.length; j++) {
	  String id = attrs[j].getID();
	  // The 'super' link is consumed by the aggregation and does not appear in the merged result.
	  if (!"super".equals(id))
	    addAD(v, attrs[j], i);
	}
      }
    }
    Vector n = new Vector(3);
    ObjectClassDefinition[] nested = null;
    if (parentOcd instanceof ObjectClassDefinitionEx) {
      fill(n, ((ObjectClassDefinitionEx)parentOcd).getObjectClassDefinitions());
    }
    if (ocd instanceof ObjectClassDefinitionEx) {
      nested = ((ObjectClassDefinitionEx)ocd).getObjectClassDefinitions();
      if (nested != null) {
	for (int i = 0; i < nested.length; i++)
	  addOCD(n, (ObjectClassDefinitionEx)nested[i]);
      }
    }
    // nested stays as the child's own array, or null, when neither side contributes nested
    // definitions.
    if (n.size() > 0) {
      nested = new ObjectClassDefinition[n.size()];
      n.copyInto(nested);
    }
    // The arguments after the four attribute lists are passed as null or -1.
    OCDImpl aggregated = new OCDImpl(ocd.getName(),
				 ocd.getID(),
				 ocd.getDescription(),
				 toADs(v[0]),
				 toADs(v[1]),
				 toADs(v[2]),
				 toADs(v[3]),
				 null, null,
				 nested,
				 null,
				 -1);
    return new MetatypeProviderImpl(aggregated);
  }

  /**
   * Returns the single default value of the 'super' attribute. It returns null when there is no
   * OCD or no such attribute. It throws IllegalArgumentException when 'super' appears twice, has
   * no default, or has several defaults, such as {"p1","p2"}.
   */
  private String search4SuperPid(ObjectClassDefinition ocd, String pid) {
    String superPid = null;
    if (ocd == null) {
      if (Activator.LOG_DEBUG)
	Activator.log.debug(NLS.fmt("[MetaDataManager] Not found ocd for pid: {0}", pid), null); //NOTRANS.1
      return null;
    } else {
      AttributeDefinition[] all =
      ocd.getAttributeDefinitions(ObjectClassDefinition.ALL);
      if (all != null) {
	for (int i = 0; i < all.length; i++) {
	  if ("super".equals(all[i].getID())) { //NOTRANS.1
	    if (superPid != null) {
	      throw new IllegalArgumentException(
		"Multiple 'super' attributes specified by objectclass " //NOTRANS.1
		.concat(ocd.getID()));
	    }
	    String[] defaultValues = all[i].getDefaultValue();
	    if (defaultValues == null || defaultValues.length == 0) {
	      throw new IllegalArgumentException(
		"Parent not specified by the 'super' attribute for pid " + pid); //NOTRANS.1
	    } else if (defaultValues.length > 1) {
	      throw new IllegalArgumentException(
		"Multiple parents specified by the 'super' attribute for pid " + pid); //NOTRANS.1
	    }
	    superPid = defaultValues[0];
	  }
	}
      }
    }
    return superPid;
  }

  public MetaTypeProviderExtern getMetaTypeProvider(String pid, boolean original)
     throws IOException {
    // The public entry uses no bundle id (-1) and no type filter, and takes security from the
    // field.
    return getProvider(pid, null, original, -1, security);
  }

  /**
   * Resolution order: the cache unless original is set, then the storage record; with no record, a
   * registered MetaTypeProvider service is wrapped. With a record, the stored serialized provider
   * is used unless original is set; otherwise the XML is parsed, cached, and stored if its type is
   * storable and nothing is stored yet. A bid other than -1 first ensures that bundle has been
   * processed.
   */
  protected MetatypeProviderImpl getProvider(String pid, String[] types,
			boolean original, long bid, boolean security)
    throws IOException {
    if (pid == null)
      return null;
    // The arguments are copied into fields of the shared pa after lock(), and the call goes
    // through AccessController.doPrivileged. A checked failure is rethrown as the exception it
    // wraps.
    if (security) {
      pa.lock();
      pa.s = pid;
      pa.bool = original;
      pa.type = 2;
      pa.bid = bid;
      pa.types = types;
      try {
        return (MetatypeProviderImpl)AccessController.doPrivileged(pa);
      } catch (PrivilegedActionException pae) {
        throw (IOException) pae.getException();
      }
    }
    // else
    if (Activator.LOG_DEBUG)
      Activator.log.debug(NLS.fmt("[MetaDataManager] getMetaTypeProvider({0}, {1})", pid, original ? "true" : "false"), null); //NOTRANS.1
    if(Activator.lazyInit)
      Activator.finishInit();

    // Returns null when bid names no installed bundle.
    if (bid != -1 && initBundle(bid, types) == null)
      return null;

    MetatypeProviderImpl mtp = null;
    // original skips both the cache and the stored serialized copy, so the XML is always parsed
    // again.
    if (!original && cache != null) {
      mtp = (MetatypeProviderImpl)cache.get(pid);
      if (mtp != null) {
	// A cached provider is returned only if it actually has an OCD for this pid; otherwise the
	// lookup continues.
	ObjectClassDefinition ocd = mtp.getObjectClassDefinition(pid, null);
	if (ocd != null) {
	  if (Activator.LOG_DEBUG)
	    Activator.log.debug(NLS.fmt("[MetaDataManager] Cached metatype provider with ocd: {0}", ocd.toString()), null);
	  return mtp;
	}
      }
    }

    MTPInfo info = storage.getMetaInfo(pid);
    if (info == null) {
      if (Activator.LOG_DEBUG)
	Activator.log.debug(NLS.fmt("[MetaDataManager] No meta info in storage for pid: {0}", pid), null); //NOTRANS.1
      return getRegisteredMTP(pid);
    }
    Bundle bundle = info.bundle;
    String bundleID = String.valueOf(info.bundleId);
    if (bundle == null) {
      try {
	storage.deleteBundle(info.bundleId);
      } catch (Exception io_exc) {
	if (Activator.LOG_DEBUG)
	  Activator.log.debug(NLS.fmt("[MetaDataManager] Error deleting mtps for bundle : {0}", bundleID), io_exc); //NOTRANS.1
      }
      return null;
    }
    if (!original) {
      try {
	mtp = storage.getMetaData(info.id, pid);
	if (mtp != null) {
	  if (cache != null) {
	    // A stored provider may define several pids, and each of them is cached to the same
	    // object.
	    Enumeration keys = mtp.getProvidedPids();
	    while (keys.hasMoreElements())
	      cache.put(keys.nextElement(), mtp);
	  }
	  return mtp;
	}
      } catch (Exception io_exc) {
	Activator.log.error("[MetaDataManager] Error loading provider for pid ".concat(info.pid), //NOTRANS.1
			    io_exc);
      }
    }
    InputStream is = null;
    try {
      if (info.external) {
	File f = new File(info.xmlLocation);
	is = f.exists()
	     ? new FileInputStream(f)
	     : new URL(info.xmlLocation).openStream();
      } else {
        if (Activator.fwAccess != null) {
	  is = Activator.fwAccess.getResource(bundle, info.xmlLocation);
        } else {
	  URL resource = bundle.getResource(info.xmlLocation);
	  is = resource != null ? resource.openStream() : null;
        }
      }
    } catch (Throwable ignore) {
    }
    if (is != null) {
      try {
        // Here the full object is always parsed, whereas getAggregated asks storage.isStorable.
        mtp = new MetatypeProviderImpl(is, true, info.getXMLType());
      } catch (Exception exc) {
        String msg = NLS.fmt("Error parsing {0} for pid {1} in bundle {2}",   //NOTRANS.1
		   info.xmlLocation, info.pid, bundleID);
        Activator.log.warning("[MetaDataManager] Header for {0}=" + msg, exc);
	msg = new StringBuffer(msg).append(": ").append(exc).toString();
	if (exc instanceof IllegalArgumentException)
	  throw new IllegalArgumentException(msg);
        throw new IOException(msg);
      }
      mtp.bundleId = info.bundleId;
      if (cache != null)
        cache.put(pid, mtp);
      try {
        // Storing happens once per record id; an existing stored copy is left as it is.
        if (storage.isStorable(info.type) && !storage.isMetaDataPresent(info.id)) {
	  storage.storeMetaData(info.id, mtp);
        }
      } catch (IOException io_exc) {
        Activator.log.error("[MetaDataManager] Error storing data for pid ".concat(info.pid), //NOTRANS.1
			    io_exc);
      }
      return mtp;
    } else
      if (Activator.LOG_DEBUG)
	Activator.log.debug(NLS.fmt("[MetaDataManager] Null resource for pid: {0}", info.pid), null); //NOTRANS.1

    return null;
  }

  public InputStream getMetaTypeProviderXML(String pid) throws IOException {
    if (Activator.LOG_DEBUG)
      Activator.log.debug(NLS.fmt("[MetaDataManager] getMetaTypeProviderXML for : {0}", pid), null); //NOTRANS.1
    if (pid == null)
      return null;
    else
      return getMetaTypeProviderXML(pid, security);
  }

  /**
   * Opens a new stream to the XML for pid and returns it to the caller. It returns null when there
   * is no record, when the resource is missing, or when the bundle is gone; in the last case that
   * bundle's records are also deleted.
   */
  InputStream getMetaTypeProviderXML(String pid, boolean security)
    throws IOException {
    if (security) {
      pa.lock(); // make sure the object shared is unused
      pa.s = pid;
      pa.type = 3;
      try {
        return (InputStream)AccessController.doPrivileged(pa);
      } catch (PrivilegedActionException pae) {
        throw (IOException) pae.getException();
      }
    } else {
      if(Activator.lazyInit)
	Activator.finishInit();
      // Reads the storage record for pid without the privileged wrapper.
      MTPInfo info = storage.getMetaInfo(pid);
      if (info != null) {
	Bundle bundle = info.bundle;
	if (bundle != null) {
	  try {
	    if (!info.external) {
              if (Activator.fwAccess != null) {
	        return Activator.fwAccess.getResource(bundle, info.xmlLocation);
              }
	      URL resource = bundle.getResource(info.xmlLocation);
	      return resource != null ? resource.openStream() : null;
	    } else {
	      try {
		File f = new File(info.xmlLocation);
		return f.exists()
		       ? new FileInputStream(f)
		       : new URL(info.xmlLocation).openStream();
	      } catch (Throwable ignore) {
	      }
	      return null;
	    }
	  } catch (IOException ignore) {
	  }
	}
	// Reached when the record's bundle is gone; all records of that bundle id are removed.
	try {
	  storage.deleteBundle(info.bundleId);
	} catch (Exception exc) {
	}
      } else {
	if (Activator.LOG_DEBUG)
	  Activator.log.debug(NLS.fmt("[MetaDataManager] Not found meta info for pid: {0}", pid), null); //NOTRANS.1
      }
      return null;
    }
  }

  /**
   * Performs the same lookup as getMetaTypeProviderXML but returns a URL. External locations
   * become File.toURL when the file exists and new URL otherwise, and any failure gives null.
   */
  public URL getMetaTypeProviderResource(String pid) {
    if (Activator.LOG_DEBUG)
      Activator.log.debug(NLS.fmt("[MetaDataManager] getMetaTypeProviderResource for : {0}", pid), null); //NOTRANS.1
    if (pid == null)
      return null;
    if(Activator.lazyInit)
      Activator.finishInit();
    MTPInfo info = storage.getMetaInfo(pid);
    if (info != null) {
     Bundle bundle = info.bundle;
      if (bundle != null) {
	URL result = null;
	if (info.external) {
	  try {
	    File f = new File(info.xmlLocation);
	    result = f.exists() ? f.toURL() : new URL(info.xmlLocation);
	  } catch (Throwable ignore) {
	  }
	} else {
	  result = bundle.getResource(info.xmlLocation);
	}
	return result;
      }
      try {
	storage.deleteBundle(info.bundleId);
      } catch (Exception exc) {
      }
    } else {
      if (Activator.LOG_DEBUG)
	Activator.log.debug(NLS.fmt("[MetaDataManager] Not found meta info for pid: {0}", pid), null); //NOTRANS.1
    }
    return null;
  }

  /**
   * Returns the version from the storage record. Failing that, it returns the metadata.version
   * property of the first registered MetaTypeProvider service with this service.pid. Each service
   * obtained is released in finally.
   */
  public String getMetaTypeProviderVersion(String pid) {
    if (Activator.LOG_DEBUG)
      Activator.log.debug(NLS.fmt("[MetaDataManager] getMetaTypeProviderVersion for : {0}", pid), null); //NOTRANS.1
    if (pid == null)
      return null;
    if(Activator.lazyInit)
      Activator.finishInit();
    try {
      MTPInfo info = storage.getMetaInfo(pid);
      if (info != null)
	return info.version;

      ServiceReference[] refs = bCtx.getServiceReferences(null, new StringBuffer("(service.pid=") //NOTRANS.1
	  .append(pid).append(')').toString());
      if (refs != null) {
	for (int i = 0; i < refs.length; i++) {
	  try {
	    if (bCtx.getService(refs[i]) instanceof MetaTypeProvider) {
	      return (String)refs[i].getProperty("metadata.version"); //NOTRANS.1
	    }
	  } catch (ClassCastException cc_exc) {
	    Activator.log.error("[MetaDataManager] Incorrect metatype provider registration properties:", cc_exc); 
	  } finally {
	    bCtx.ungetService(refs[i]);
	  }
	}
      }
    } catch (Exception exc) {
      Activator.log.error("[MetaDataManager] Error retrieving info for " + pid, exc); //NOTRANS.1
    }
    return null;
  }

  public String[] getMetaTypeProvidedPids(long bundleId) {
    // Covers both header-declared Config records and OSGi-XML config records, in pid/name pairs.
    return getMetaTypeProvidedPids(bundleId, C_OSGI, true);
  }

  public String[] getMetaTypeProvidedFactoryPids(long bundleId) {
    // Covers both header-declared FactoryConfig records and OSGi-XML factory records, in pid/name
    // pairs.
    return getMetaTypeProvidedPids(bundleId, F_OSGI, true);
  }

  /**
   * Ensures storage knows a bundle before it is queried: an unknown bundle is processed with
   * checkModified true. OSGi metatype XMLs are read when createFromOsgi is set, when types is
   * null, or when types contains Config_OSGi or FactoryConfig_OSGi. Returns null for an id with no
   * installed bundle.
   */
  Bundle initBundle(long bundleId, String[] types) {
    Bundle bundle = bCtx.getBundle(bundleId);
    if (bundle == null)
      return null;
    if (!storage.isBundlePresent(bundleId)) {
      if (!createFromOsgi && types != null) {
	boolean getOsgi = false;
	for (int i = 0; i < types.length; i++) {
	  if (types[i].equals(C_OSGI[0]) || types[i].equals(F_OSGI[0])) {
	    getOsgi = true;
	    break;
	  }
	}
	processBundle(bundle, types, true, getOsgi);
	return bundle;
      } else {
	processBundle(bundle, types, true, true);
      }
    }
    return bundle;
  }

  public String[] getMetaTypeProvidedPids(long bundleId, String[] types) {
    return getMetaTypeProvidedPids(bundleId, types, true);
  }

  /**
   * Returns the pids matching types for a bundle: first its storage records, then its registered
   * MetaTypeProvider services. With names true the array alternates pid and name; for example, two
   * records give {pid1, name1, pid2, name2}. Returns null when nothing matches or the bundle is
   * not installed.
   */
  String[] getMetaTypeProvidedPids(long bundleId, String[] types, boolean names) {
    if (Activator.LOG_DEBUG)
      Activator.log.debug(NLS.fmt("[MetaDataManager] getMetaTypeProvidedPids({0}, {1})", Long.toString(bundleId), toString(types)), null); //NOTRANS.1

    return getMetaTypeProvidedPids(bundleId, types, names, security);
  }

  String[] getMetaTypeProvidedPids(long bundleId, String[] types, boolean names, boolean security) {
    // When the privileged call fails, the error is logged and execution falls through to the
    // unprivileged path below.
    if (security) {
      pa.lock();
      pa.bid = bundleId;
      pa.bool = names;
      pa.types = types;
      pa.type = 1;
      try {
        return (String [])AccessController.doPrivileged(pa);
      } catch (PrivilegedActionException pae) {
        Activator.log.error("Error in getMetaTypeProvidedPids", pae.getException()); //NOTRANS.1
      }
    }

    if(Activator.lazyInit)
      Activator.finishInit();

    Bundle bundle = initBundle(bundleId, types);
    if (bundle == null)
      return null;
    MTPInfo[] infos = storage.getMetaInfos(bundleId, types);
    Vector v = null;
    if (infos != null) {
      for (int i = 0; i < infos.length; i++) {
	if (v == null) {
	  // The capacity reserves two slots for each remaining record, one for the pid and one for the
	  // name.
	  v = new Vector((infos.length - i) * 2);
	}
	if (Activator.LOG_DEBUG)
	  Activator.log.debug(NLS.fmt("[MetaDataManager] found: {0}; {1}", infos[i].pid, infos[i].name), null); //NOTRANS.1

	v.addElement(infos[i].pid);
	if (names)
	  v.addElement(infos[i].name);
      }
    }

    ServiceReference[] refs = bundle.getRegisteredServices();
    if (refs != null && refs.length > 0) {
      for (int i = 0; i < refs.length; i++) {

	// Only MetaTypeProvider services count. Their type comes from metadata.type or, if that is
	// absent, from ManagedService (Config) or ManagedServiceFactory (FactoryConfig); any other
	// service is skipped.
	String[] classes = (String[])refs[i].getProperty("objectClass"); //NOTRANS.1
	if (contains(classes, "org.osgi.service.metatype.MetaTypeProvider")) { //NOTRANS.1
	  try {
	    String x = (String)refs[i].getProperty("metadata.type"); //NOTRANS.1
	    if (x == null) {
	      if (contains(classes, "org.osgi.service.cm.ManagedService")) //NOTRANS.1
		x = CONFIG[0];
	      else if (contains(classes, "org.osgi.service.cm.ManagedServiceFactory")) //NOTRANS.1
		x = F_CONFIG[0];
	      else
		continue;
	    }
	    if (contains(types, x)) {
	      if (v == null) {
		v = new Vector(2 * (refs.length - i));
	      }
	      x = (String)refs[i].getProperty("service.pid"); //NOTRANS.1
	      if (Activator.LOG_DEBUG)
		Activator.log.debug(NLS.fmt("[MetaDataManager] found registered mtp {0}", //NOTRANS.1
			    x == null ? "" : new StringBuffer(": ").append(x).toString()), null); //NOTRANS.1
	      String name = null;
	      try {
		// The OCD name is requested from the service with a null locale. A failure leaves the name
		// null, but the pid is still added.
		Object service = bCtx.getService(refs[i]);
		name = ((MetaTypeProvider)service)
		       .getObjectClassDefinition(x, null)
		       .getName();
	      } catch (Exception _exc) {
		Activator.log.error("[MetaDataManager] Incorrect metatype provider data:", _exc); //NOTRANS.1
	      } finally {
		bCtx.ungetService(refs[i]);
	      }
	      v.addElement(x);
	      if (names)
		v.addElement(name);
	    }
	  } catch (ClassCastException cc_exc) {
	    Activator.log.error("[MetaDataManager] Incorrect metatype provider registration properties:", cc_exc); //NOTRANS.1
	  }
	}
      }
    }

    if (v != null && v.size() > 0) {
      if (Activator.LOG_DEBUG)
	Activator.log.debug(NLS.fmt("[MetaDataManager] Pid-name pairs for bundle {0}={1}", Long.toString(bundleId), v), null); //NOTRANS.1

      String[] pids = new String[v.size()];
      v.copyInto(pids);
      return pids;
    } else {
      return null;
    }
  }

  /**
   * Formats an array for debug logs: {"Config","FactoryConfig"} gives "[Config, FactoryConfig]",
   * an empty array gives "[]", and null gives "<null>".
   */
  private static String toString(String[] array) {
    if (array == null)
      return "<null>";
    StringBuffer buffer = new StringBuffer(50);
    buffer.append('[');
    if (array.length > 0) {
      for (int i = 0; ; ) {
	buffer.append(array[i]);
	if (++i == array.length)
	  break;
	buffer.append(", ");
      }
    }
    buffer.append(']');
    return buffer.toString();
  }

  /**
   * Each handled event is counted in busy so that close() can wait for it. With initOnResolve,
   * INSTALLED only parks the bundle in installdBundles and RESOLVED processes it; otherwise
   * INSTALLED processes the bundle at once. UNINSTALLED drops the bundle's cache entries and
   * storage records.
   */
  public void bundleChanged(BundleEvent event) {
    int type = event.getType();
    // BundleEvent type constants are single bits, so one AND against PROCESS filters out every
    // unhandled type.
    if ((type & PROCESS) == 0)
      return;
    synchronized(this) {
      // No handler starts after close() has set STOPPED.
      if((state & STOPPED) != 0) {
	return;
      }
      busy++;
    }
    try {
      Bundle bundle = event.getBundle();
      switch (type) {
	case BundleEvent.INSTALLED:
	  if(initOnResolve) {
	    installdBundles.put(bundle, bundle);
	  } else {
	    processBundle(bundle, getTypes(), false, false);
	  }
	  break;
	case BundleEvent.UPDATED:
	  if(!initOnResolve || installdBundles.remove(bundle) == null)
	    processUpdated(bundle, getTypes(), false);
	  break;
	case BundleEvent.RESOLVED:
	  if(initOnResolve && installdBundles.remove(bundle) != null) {
	    processBundle(bundle, getTypes(), false, false);
	  }
	  break;
	case BundleEvent.UNINSTALLED:
	  try {
	    deleteBundle(bundle.getBundleId());
	  } catch (IOException io_exc)
	  {
	    Activator.log.error(new StringBuffer("[MetaDataManager] Error while deleting metatype info of bundle ") //NOTRANS.1
			    .append(bundle.getBundleId())
			    .toString(),
			    io_exc);
	  }
	  if (initOnResolve) {
	    installdBundles.remove(bundle);
	  }
	  break;
      }
    } finally {
      // The decrement sits in finally, so a handler that throws still releases a waiting close().
      synchronized(this) {
	if(--busy == 0 && (state & WAITING) != 0) {
	  this.notifyAll();
	}
      }
    }
  }

  // TODO: serviceChanged, removePlugins, processPlugins, processPlugin and updateType
  // can throw Runtime exceptions
  public void serviceChanged(ServiceEvent event) {
    // Unregistration matters only while plugin counting is on; each type the plugin announced then
    // loses one count.
    if (event.getType() == ServiceEvent.UNREGISTERING) {
      if(timeInterval > 0){
	synchronized(this) {
	  if((state & STOPPED) != 0) {
	    return;
	  }
	  busy++;
	}
	try {
	  removePlugins(event.getServiceReference());
	} finally  {
	  synchronized(this) {
	    if(--busy == 0 && (state & WAITING) != 0) {
	      this.notifyAll();
	    }
	  }
	}
      }
    } else if (event.getType() == ServiceEvent.REGISTERED) {
      synchronized(this) {
	if((state & STOPPED) != 0) {
	  return;
	}
	busy++;
      }
      try {
	// A newly registered plugin is handled alone, and processPlugins applies any types it
	// introduces to all installed bundles.
	processPlugins(event.getServiceReference(), false, false);
      } finally  {
	synchronized(this) {
	  if(--busy == 0 && (state & WAITING) != 0) {
	    this.notifyAll();
	  }
	}
      }
    }
  }

  /**
   * The plugin's MetaData property may be a String or a String[]; any other value is logged.
   * RuntimeExceptions are logged rather than passed back to the framework.
   */
  private void removePlugins(ServiceReference reference) {
    // Called from serviceChanged for UNREGISTERING events
    try{
      Object value = reference.getProperty("MetaData");
      if (value instanceof String) {
	removeType((String)value);
      } else if (value instanceof String[]) {
	String[] types = (String[])value;
	for (int j = 0; j < types.length; j++) {
	  removeType(types[j]);
        }
      } else {
	Activator.log.warning(NLS.fmt("[MetaDataManager] Unexpected MetaData value {0}", value), null); //NOTRANS.1
      }
    }catch (RuntimeException r_exc) {
      Activator.log.error("[MetaDataManager] Unexpected error occured.", r_exc);
    }
  }

  /**
   * Decrements the plugin count of a type and schedules the type's removal when the count reaches
   * zero. Example: two plugins announce T, giving a count of 2; when the first unregisters, the
   * count drops to 1 and is kept. When the second unregisters, the entry is removed, nextId is
   * mapped to T, and a timer is set for timeInterval.
   */
  private void removeType(String value){
    // called by removePlugins
    try {
      // The code treats a NoSuchElementException from get as an unknown type, and the catch below
      // logs it.
      int i = typesCounts.get(value);
      --i;
      if (i > 0) {
	typesCounts.put(value, i);
      } else {
	typesCounts.remove(value);
	typesIds.put(nextId, value);
	TimerRef.notifyAfter(this, timeInterval, nextId++);
      }
    }catch(NoSuchElementException _e) {
      Activator.log.error("Please report a BUG, with a stackTrace included!", _e);
    }
  }

  /**
   * With a null reference, as at start, it gathers every plugin service and optionally seeds four
   * config types with the store flag. With a reference, it handles only that plugin. Each
   * collected type is added to storage if it is new, or made storable if any plugin asked for
   * storage.
   */
  private void processPlugins(ServiceReference reference,
	boolean processConfigs, boolean storeConfigs){
    Dictionary map = null;
    if(reference == null){
      if(processConfigs){
	// Seeded types are already in the map, so updateType asks plugins about them only when the
	// seed value is FALSE.
	map = new Hashtable(6, 1);
	Boolean store = storeConfigs
	                ? Boolean.TRUE
	                : Boolean.FALSE;
	map.put(CONFIG[0], store);
	map.put(F_CONFIG[0], store);
	map.put(C_OSGI[0], store);
	map.put(F_OSGI[0], store);
      }
      try {
	ServiceReference[] refs =
	 bCtx.getServiceReferences(
	  (metaDataPluginClass == null
	   ? (metaDataPluginClass = loadClass("org.mbs.services.metatype.MetaDataPlugin"))
	   : metaDataPluginClass).getName(),
	  null);
	if (refs != null && refs.length > 0) {
	  if(map == null)
	    map = new Hashtable(3, 1);
	  for (int i = 0; i < refs.length; i++) {
	    processPlugin(refs[i], map);
	  }
	}
      } catch (InvalidSyntaxException is_exc) {
      }
    } else {
      map = new Hashtable(1, 1);
      processPlugin(reference, map);
    }
    if(map == null || map.size() == 0)
      return;
    Vector notProcessed = null;
    Enumeration e = map.keys();
    while(e.hasMoreElements()){
      String type = e.nextElement().toString();
      try{
	if (!storage.hasType(type)) {
	  if (Activator.LOG_DEBUG)
	    Activator.log.debug(NLS.fmt("[MetaDataManager] New meta info type: {0}", type), null); //NOTRANS.1
	  if(notProcessed == null)
	    notProcessed = new Vector(3);
	  notProcessed.addElement(type);
	  storage.addType(type, (Boolean)map.get(type));
	} else {
	  // The identity test against Boolean.TRUE works because map values here are only ever the
	  // Boolean.TRUE or Boolean.FALSE constants.
	  if(Boolean.TRUE == map.get(type) && !storage.isStorable(type))
	    storage.setStorable(type, Boolean.TRUE);
	}
      } catch (IOException io_exc) {
	Activator.log.error("[MetaDataManager] Error occured.", io_exc);	  
      }
    }
    // New types are applied to every bundle right away only for a single new plugin; at start,
    // start() processes all bundles afterwards.
    if(reference != null && notProcessed != null){
      Bundle [] bundles = bCtx.getBundles();
      if (bundles != null) {
	String[] types = new String[notProcessed.size()];
        notProcessed.copyInto(types);
	for (int i = 0; i < bundles.length; i++)
	  processTypesOnBundle(bundles[i], types, false);
      }
    }
  }

  /**
   * Gets the plugin service, reads its MetaData property and releases the service in finally. The
   * counts table is passed only while timeInterval is positive.
   */
  private void processPlugin(ServiceReference reference, Dictionary map) {
    // called by processPlugins
    MetaDataPlugin plugin = (MetaDataPlugin)bCtx.getService(reference);
    try {
      Object value = reference.getProperty("MetaData");
      if (value instanceof String) {
	updateType(plugin,
	  value.toString(),
	  map, 
	  timeInterval > 0? typesCounts: null);

      } else if (value instanceof String[]) {
	String[] types = (String[])value;
	for (int j = 0; j < types.length; j++) {
	  updateType(plugin, 
	   types[j],
	   map,
	   timeInterval > 0? typesCounts: null);
        }
      } else {
	Activator.log.warning(NLS.fmt("[MetaDataManager] Unexpected MetaData value {0} for plugin {1}", value, plugin), null); //NOTRANS.1
      }
    }catch (RuntimeException r_exc) {
      Activator.log.error("[MetaDataManager] Unexpected error occured.", r_exc);
    } finally {
      bCtx.ungetService(reference);
    }
  }

  /**
   * A type already mapped to TRUE is left alone. Otherwise the plugin's processed(type) answer is
   * recorded, and the type's count grows by one, starting at 1 for an unknown type. Example: two
   * plugins announce T, the first answering false and the second true; the map ends with T=TRUE
   * and the count at 2.
   */
  private static void updateType(MetaDataPlugin plugin, String type,
			  Dictionary map, 
			  HashObjIntNS typesCounts) {
    // called by processPlugin, not synchronized
    Boolean b = (Boolean)map.get(type);
    if(b == null || !b.booleanValue()){
      b = plugin.processed(type)
	  ? Boolean.TRUE
	  : Boolean.FALSE;
      map.put(type, b); 
      if(typesCounts != null){
	try{
	  typesCounts.put(type, typesCounts.get(type) + 1);
	} catch(NoSuchElementException _e) {
	  typesCounts.put(type, 1);
	}
      }
    }
  }


  /**
   * storage.haveToProcess returns a code: 2 means skip; 0, or a call with checkModified false,
   * also processes header types; any other value processes only the OSGi XMLs. The bundle is
   * marked false before the work and marked again with osgiProcessed afterwards.
   */
  protected void processBundle(Bundle bundle, String[] types, boolean checkModified, boolean getOsgi){
    long bundleId = bundle.getBundleId();
    if (Activator.LOG_DEBUG)
      Activator.log.debug(NLS.fmt("[MetaDataManager] Process bundle {0}", String.valueOf(bundleId)), null); //NOTRANS.1
    // createFromOsgi forces the OSGi XMLs to be read whatever the caller asked.
    getOsgi = getOsgi || createFromOsgi;
    boolean osgiProcessed = false;
    int process = 0;
    // 2 means the bundle does not have to be processed again
    if (checkModified && ( (process = storage.haveToProcess(bundle, getOsgi) ) == 2)) {
      if(getOsgi){
	storage.markBundle(bundleId, true);
      }
    } else {
      storage.markBundle(bundleId, false);
      Vector mtps = null;
      if(getOsgi){
	osgiProcessed = true;
	if (true != false) {
	  // Listeners hear about OSGi-XML records only when createFromOsgi is on; each record goes
	  // either to Config listeners or to FactoryConfig listeners.
	  if ((mtps = processOSGiXMLs(bundle)) != null && createFromOsgi) {
	    MDL[] mdls = findListeners(CONFIG[0]);
	    MDL[] mdlfs = findListeners(F_CONFIG[0]);
	    for(int i = 0; i < mtps.size(); i++){
	      MTPInfo mtpInfo = (MTPInfo)mtps.elementAt(i);
	      // The reference comparison works because processOSGiXMLs assigns mtpInfo.type from
	      // C_OSGI[0] or F_OSGI[0] itself.
	      notifyListeners((mtpInfo.type == C_OSGI[0]) ? mdls : mdlfs, mtpInfo, 0);
	    }
	  }
	}
      }
      if(process == 0){
	processTypesOnBundle(bundle, types, true);
      }
      // Marks the bundle both by id and through the Bundle overload; only the latter reports an
      // IOException, which is logged.
      storage.markBundle(bundleId, osgiProcessed);
      try{
	storage.markBundle(bundle, osgiProcessed);
      } catch (IOException e) {
	Activator.log.error("[MetaDataManager] Storage Error", e);
      }
    }
    if (Activator.LOG_DEBUG)
      Activator.log.debug(NLS.fmt("[MetaDataManager] Bundle processed: {0}", String.valueOf(bundleId)), null); //NOTRANS.1
  }

  /**
   * Parses each XML found under OSGI-INF/metatype. Every OCD becomes a provider of its own with
   * one MTPInfo and a new provider id, and is stored, cached and returned. A file that fails to
   * parse is skipped with a warning; a storage error while recording a record aborts and returns
   * null.
   */
  private Vector processOSGiXMLs(Bundle bundle){
    // called by processBundle
    long bundleID = bundle.getBundleId();
    URL[] urls = findXMLEntries(bundle, "OSGI-INF/metatype"); //NOTRANS.1
    if(urls == null)
      return null;
    MetatypeProviderImpl mtp = null;
    Vector mtps = null;
    boolean _isMetaDataFile = false;
    Hashtable allOCDsInFile = null;
    for (int i = 0; i < urls.length; i++){
      try{
	_isMetaDataFile = true;
	InputStream is = urls[i].openStream();
	allOCDsInFile = ObjectClassCreatorImpl.getOCDs(is, 0, false);
	if(allOCDsInFile == null)
	  _isMetaDataFile = false;
      }catch(Exception e){
	Activator.log.warning(NLS.fmt("Bad metatype resource: {0}", urls[i]), e); //NOTRANS.1
	_isMetaDataFile = false;
      }
      if(_isMetaDataFile){
	Enumeration osds = allOCDsInFile.elements();
	while(osds.hasMoreElements()){
	  mtp = new MetatypeProviderImpl();
          mtp.bundleId = bundleID;
	  OCDImpl _ocd = (OCDImpl)osds.nextElement();
	  mtp.addOCD(_ocd);
	  if(!createFromOsgi){
	    // means that those OCDs shouldn't be automatically loaded
	    _ocd.modifiers = new Hashtable(2);
	    _ocd.modifiers.put("load", "false"); //NOTRANS.1
	  }
	  MTPInfo mtpInfo = new MTPInfo();
	  String tmp = urls[i].toString();
	  // The URL is reduced to a location inside the bundle. A "storage" URL keeps everything from
	  // the first '/' at index 8 or later; a "bundle" URL keeps what follows the first '/' at
	  // index 14 or later.
	  if(tmp.startsWith("storage")){  //NOTRANS.1
	    tmp = tmp.substring(tmp.indexOf('/', 8));
	  }else if (tmp.startsWith("bundle")) { //NOTRANS.1
	    tmp = tmp.substring(tmp.indexOf('/', 14) + 1);
	  }
	  mtpInfo.xmlLocation = tmp;
	  mtpInfo.bundleId = bundleID;

	  mtpInfo.bundle = bundle;
	  mtpInfo.pid = _ocd.pid;
	  mtpInfo.version = "1.0"; //NOTRANS.1
	  mtpInfo.name = "OSGi Metatype OCD"; //NOTRANS.1
	  mtpInfo.type = _ocd.factory ? F_OSGI[0] : C_OSGI[0]; //NOTRANS.1
	    try{
	      mtpInfo.id = storage.getProviderId();
	      processMetaInfo(mtpInfo);
	    }catch(IOException e){
	      Activator.log.error("[MetaDataManager] Error processing OSGi's metatype XMLs.", e);
	      return null;
	    }
	  if(cache != null)
	    cache.put(mtpInfo.pid, mtp);
	  if(mtps == null)
	    mtps = new Vector(3);
	  mtps.addElement(mtpInfo);
	  try{
	    // OSGi-XML metadata is always stored, and its type is registered as storable if it is new,
	    // whatever the plugins said.
	    if (!storage.isMetaDataPresent(mtpInfo.id)) {
	      // storage of the type and mtp for explicitely defined metadata must be performed always!
		  if (!storage.hasType(mtpInfo.type)) {
		    storage.addType(mtpInfo.type, Boolean.TRUE);
		  }
		  storage.storeMetaData(mtpInfo.id, mtp);
	    }
	  }catch(IOException io_exc){
	    Activator.log.error(NLS.fmt("[MetaDataManager] Error storing data for OSGi XML contained in bundle: {0}", 
			       Long.toString(bundleID)), io_exc);
	  }
	}
      }
    }
    return mtps;
  }

  /**
   * Returns the URLs of all *.xml entries under path, searched recursively. It returns null when
   * there are none or when the bundle has been uninstalled, which findEntries reports with
   * IllegalStateException.
   */
  private URL[] findXMLEntries(Bundle bundle, String path) {
    Vector result = new Vector();
    try {
      Enumeration urls = bundle.findEntries(path, "*.xml", true);
      while (urls != null && urls.hasMoreElements()) {
	Object url = urls.nextElement();
	result.addElement(url);
      }
    } catch (IllegalStateException e) {
    }
    if (result.size() == 0) {
      return null;
    }
    URL[] toReturn = new URL[result.size()];
    result.copyInto(toReturn);
    return toReturn;
  }

  /**
   * Adding the same listener again, matched by identity, only replaces its type filter; null types
   * means all types. A null listener throws NullPointerException.
   */
  public  void addMetaDataListener(MetaDataListener listener, String[] types) {
    if(listener == null)
      throw new NullPointerException();
    synchronized(listeners){
      MDL mtpl = findListener(listener);
      if(mtpl == null){
	mtpl = new MDL();
	mtpl.listener = listener;
    	listeners.addElement(mtpl);
      }
      mtpl.types = types;
    }
  }

  public void removeMetaDataListener(MetaDataListener listener){
    synchronized(listeners){
      MDL mtpl = findListener(listener);
      if(mtpl != null)
	listeners.removeElement(mtpl);
    }
  }

  /**
   * Clears the cache and all of storage.
   */
  void delete() throws  IOException{
    if (cache != null)
      cache.clear();
    storage.clear();
  }

  /**
   * Drops the bundle's cache entries before deleting its storage records.
   */
  void deleteBundle(long bundleId) throws  IOException{
    if(cache != null)
      removeFromCache(bundleId);
    storage.deleteBundle(bundleId);
  }

  /**
   * Re-reads the headers of a changed bundle and compares them with its stored records by pid. New
   * pids are stored and announced with event 0. Changed ones are replaced, with event 2 sent to
   * old-type listeners if the type changed, then event 4 or 0. Unchanged ones are left alone, and
   * stored pids no longer declared are deleted and announced with 2. A bundle with no stored
   * records, or with any OSGi-XML record, is fully reprocessed instead.
   */
  void processUpdated(Bundle bundle, String[] types, boolean checkModified) {
    long bundleId = bundle.getBundleId();

    // 2 means the bundle does not have to be processed again
    if (checkModified && storage.haveToProcess(bundle, false) == 2)
      return;

    if(cache != null)
      removeFromCache(bundleId);

    MTPInfo[] stored = null;
    try{
      stored = storage.getMetaInfos(bundleId, null);
      if(stored == null || stored.length == 0){
	processBundle(bundle, types, false, false);
	return;
      }
      if(types == null)
	types = getTypes();
      // Entries of this copy are set to null as they are matched, which leaves the array returned
      // by storage untouched.
      stored = (MTPInfo[])stored.clone();

      if(stored != null && stored.length > 0){
	for(int i = 0; i < stored.length; i++){
	  // XML type 0 marks meta infos taken from OSGi metatype XMLs
	  if(stored[i].getXMLType() == 0){
	    if(Activator.LOG_DEBUG)
	      Activator.log.debug(NLS.fmt("[MetaDataManager] Updating ... Different OSGi-XML meta infos for bundle: {0}", 
					  Long.toString(stored[i].bundleId)), null);
	    storage.deleteBundle(bundleId);
	    processBundle(bundle, types, false, false);
	    return;
	  }
	}
      }

      storage.markBundle(bundleId, false);

      int processed = 0;
      Dictionary headers = null;
      // Without fwAccess, missing headers skip the comparison, and every stored record is then
      // treated as gone by the cleanup loop below.
      if (Activator.fwAccess == null &&
          (headers = bundle.getHeaders()) == null) {
	if(Activator.LOG_DEBUG)
	  Activator.log.debug(NLS.fmt("[MetaDataManager] Missing manifest headers for bundle {0}", String.valueOf(bundleId)), null);
      } else {
	Vector tmp = null;
	for(int i = 0; i < types.length; i++) {
	  if (headers == null) {
            if (Activator.fwAccess.hasHeader(bundle, types[i])) {
	      headers = bundle.getHeaders();
	    } else {
	      continue;
	    }
          }
	  String header = (String)headers.get(types[i]);
	  if(header != null) {
	    if(Activator.LOG_DEBUG)
	      Activator.log.debug(NLS.fmt("[MetaDataManager] Bundle {0} updated, new {1} header: {2}", 
					  String.valueOf(bundleId), types[i], header), null);
	    if(tmp == null)
	      tmp =  new Vector(3);
	    if (parseHeader(header, tmp, types[i], bundleId, bundle)) {
	      MDL[] listeners = findListeners(types[i]);
	      boolean _version, _type, _nameAndXml;
	      MTPInfo info = null;
	      // A matched stored entry is set to null so that it is counted once in processed and
	      // skipped by the cleanup loop.
	      for(int j = tmp.size(); j-- > 0;){
		info = (MTPInfo)tmp.elementAt(j);
		int k = 0;
		while (k < stored.length) {
		  if(stored[k] != null && stored[k].pid.equals(info.pid))
		    break;
		  else
		    k++;
		}
		if(k == stored.length) {
		  if(Activator.LOG_DEBUG)
		    Activator.log.debug(NLS.fmt("[MetaDataManager] New meta info for bundle {0}: {1}", 
						String.valueOf(bundleId), info.pid), null);
		  processMetaInfo(info);
		  notifyListeners(listeners, info, 0);
		} else {
		  // Versions are compared with versionsCompare, so "1.0" and "1.0.0" count as the same.
		  _version = versionsCompare(info.version, stored[k].version);
		  _type = types[i].equals(stored[k].type);
		  _nameAndXml = info.xmlLocation.equals(stored[k].xmlLocation) &&
				 (info.name == null
				  ? stored[k].name == null
				  : info.name.equals(stored[k].name));
		  if(!_version || !_type || !_nameAndXml) {
		    if(Activator.LOG_DEBUG) {
		      Activator.log.debug("[MetaDataManager] Different meta info version, type or xmlLocation for pid: {0}" //NOTRANS.1
		       + info.pid, null);
		    }
		    storage.deleteMetaData(stored[k].id);
		    storage.deleteMetaInfo(stored[k]);
		    if(!_type)
		      notifyListeners(findListeners(stored[k].type), stored[k], 2);
		    processMetaInfo(info);
		    notifyListeners(listeners, info, _type ? 4 : 0);
		  } else{
		    if (Activator.LOG_DEBUG)
		      Activator.log.debug(NLS.fmt("[MetaDataManager] The same meta info for pid: {0}", info.pid), null); //NOTRANS.1
		  }
		  stored[k] = null;
		  processed++;
		}
	      }
	      // tmp is emptied so that the next type's header starts from an empty vector.
	      tmp.setSize(0);
	    }
	  }
	}
      }
      int i = 0;
      // Runs until every stored entry has been counted, either here or as matched above; i walks
      // the array and skips the nulls.
      while(processed < stored.length){
	if(stored[i] != null){
	  if(storage.isMetaInfoPresent(bundleId, stored[i].pid))
	    storage.deleteMetaInfo(stored[i]);
	  notifyListeners(findListeners(stored[i].type), stored[i], 2);
	  processed++;
	}
	i++;
      }
    }catch(IOException io_exc){
      Activator.log.error("[MetaDataManager] Error while getting stored bundle pids.", io_exc);
    }
  }

  /**
   * For each type whose header the bundle carries, parses the header into records and stores them.
   * Listeners are notified only when notify is set. A record that fails is logged, and the
   * remaining records continue.
   */
  protected void processTypesOnBundle(Bundle bundle, String[] types, boolean notify){
    if(types == null)
      types = getTypes();
    if(Activator.LOG_DEBUG)
      Activator.log.debug(NLS.fmt("[MetaDataManager] Process {0} for {1}", 
			 String.valueOf(bundle.getBundleId()), toString(types)), null);
    if (types.length == 0)
      return;

    Dictionary headers = null;
    // With fwAccess, headers are fetched only after hasHeader reports one of the types, so a
    // bundle without such headers never has its headers read.
    if (Activator.fwAccess == null &&
        (headers = bundle.getHeaders()) == null)
      return;

    String header;
    Vector tmp = null;
    MDL[] listeners;
    for (int i = 0; i < types.length; i++) {
      if (headers == null) {
        if (Activator.fwAccess.hasHeader(bundle, types[i])) {
          headers = bundle.getHeaders();
	} else {
	  continue;
	}
      }
      header = (String)headers.get(types[i]);
      if (header != null) {
	if (Activator.LOG_DEBUG)
	  Activator.log.debug(NLS.fmt("[MetaDataManager] Header for {0}={1}", types[i], header), null);

	if (tmp == null)
	  tmp = new Vector(3);
	if (parseHeader(header, tmp, types[i], bundle.getBundleId(), bundle)) {
	  listeners = notify ? findListeners(types[i]) : null;
	  int size = tmp.size();
	  for (int index = 0; index < size; index++) {
	    MTPInfo info = (MTPInfo)tmp.elementAt(index);
	    try {
	      processMetaInfo(info);
	      if (notify)
		notifyListeners(listeners, info, 0);
	    } catch (Throwable t) {
	      Activator.log.error("[MetaDataManager] Error parsing meta data. Problem at pid: " + info.pid, t);
            }
	  }
	  tmp.setSize(0);
	}
      }
    }
  }

  private String[] getTypes() {
    return storage.getTypes();
  }

  /**
   * Wraps the first service with service.pid equal to pid that is a MetaTypeProvider. init runs
   * while the service is held, and the service is released in finally. Returns null when there is
   * no match.
   */
  private MetatypeProviderImpl getRegisteredMTP(String pid) {
    try {
      ServiceReference[] refs = bCtx.getServiceReferences(null, new StringBuffer("(service.pid=") //NOTRANS.1
	  .append(pid).append(')').toString());
      if (refs != null && refs.length > 0) {
	for (int i = 0; i < refs.length; i++) {
	  Object provider = bCtx.getService(refs[i]);
	  try {
	    if (provider instanceof MetaTypeProvider) {
	      MetatypeProviderImpl mtp = new MetatypeProviderImpl();
	      mtp.init((MetaTypeProvider)provider, pid);
            mtp.bundleId = refs[i].getBundle().getBundleId();
	      return mtp;
	    }
	  } finally {
	    bCtx.ungetService(refs[i]);
	  }
	}
      }
    } catch (InvalidSyntaxException is_exc) {
      Activator.log.error("[MetaDataManager] Unexpected error while searching for a MetaTypeProvider!", is_exc);
    }
    return null;
  }

  /**
   * Stores the record only if the bundle has none for this pid. An id of -1 first gets a new
   * provider id, and if that fails nothing is stored.
   */
  private void processMetaInfo(MTPInfo info)
    throws IOException
  {
    if(Activator.LOG_DEBUG)
      Activator.log.debug(NLS.fmt("[MetaDataManager] Process meta info for pid: {0}", info.pid), null);
    if (!storage.isMetaInfoPresent(info.bundleId, info.pid)) {
      if(info.id == -1){
	try{
	  info.id = storage.getProviderId();
	}catch(IOException e){
	  Activator.log.error("[MetaDataManager] Error processing getting id for MTPInfo.", e);
          return;
	}
      }
      storage.storeMetaInfo(info);
    }
    if(Activator.LOG_DEBUG)
      Activator.log.debug(NLS.fmt("[MetaDataManager] Processed meta info for pid: {0}", info.pid), null);
  }

  /**
   * Splits a header into comma-separated clauses of ';'-separated key=value pairs. Keys are
   * matched ignoring case, and unknown keys are ignored. Example: pid=a;xml="a.xml";name=A, pid=b
   * gives record a with xml a.xml and name A; the second clause lacks xml and is dropped unless
   * externalDir holds b.xml. Returns whether v is non-empty afterwards.
   */
  private boolean parseHeader(String xConfig, Vector v, String type,
  	long bundleId, Bundle bundle) {
    StringTokenizer ot = new StringTokenizer(xConfig, ",");
    MTPInfo mtpInfo;
    StringTokenizer it;
    String x, key;
    int idx;
    while (ot.hasMoreTokens()) {
      it =  new StringTokenizer(ot.nextToken().trim(), ";");
      mtpInfo = new MTPInfo();
      // A type name starting with "External" marks the record's location as a file path or URL
      // rather than a bundle resource.
      mtpInfo.external = type.startsWith("External"); //NOTRANS.1

      while (it.hasMoreTokens()) {
	x = it.nextToken().trim();
	idx = x.indexOf('=');
	// idx > 1 means that keys of one character, and entries beginning with '=', are ignored.
	if (idx > 1 && x.length() >= idx + 1) {
	  key = x.substring(0, idx).trim();
	  x = removeQuotes(x.substring(idx + 1).trim());
	  if (key.equalsIgnoreCase("xml")) { //NOTRANS.1
	    mtpInfo.xmlLocation = x;
	  } else if (key.equalsIgnoreCase("pid")) { //NOTRANS.1
	    mtpInfo.pid = x;
	  } else if (key.equalsIgnoreCase("name")) { //NOTRANS.1
	    mtpInfo.name = x;
	  } else if (key.equalsIgnoreCase("version")) { //NOTRANS.1
	    mtpInfo.version = x;
	  }
	}
      }
      mtpInfo.type = type;
      mtpInfo.bundleId = bundleId;
      mtpInfo.bundle = bundle;

      // A file named pid.xml in externalDir replaces the location and marks the record external,
      // even when the header gave no xml.
      if(externalDir != null && mtpInfo.pid != null) {
        String fileName = new StringBuffer(mtpInfo.pid).append(".xml").toString(); //NOTRANS.1
        File f = new File(externalDir, fileName);
        if(f.exists()) {
          mtpInfo.xmlLocation = f.getAbsolutePath();
          mtpInfo.external = true;
        }
      }

      if (mtpInfo.pid != null && mtpInfo.xmlLocation != null) {
	if (Activator.LOG_DEBUG)
	  Activator.log.debug(NLS.fmt("[MetaDataManager] mtp found: {0}", mtpInfo.toString()), null); //NOTRANS.1
	v.addElement(mtpInfo);
      } else {
	if (Activator.LOG_DEBUG)
	  Activator.log.debug(NLS.fmt("[MetaDataManager] non complete mtp: {0}", mtpInfo.toString()), null); //NOTRANS.1
      }
    }
    return !v.isEmpty();
  }

  /**
   * Calls listeners from last to first and logs any exception a listener throws. When resman is
   * present, it switches to each listener's context and back to this bundle's context at the end.
   * The final argument passed is always 0.
   */
  private static void notifyListeners(MDL[] listeners, MTPInfo info, int eventType){
    if(Activator.LOG_DEBUG)
      Activator.log.debug(NLS.fmt("[MetaDataManager] Notify Listeners: event={0}; info={1}", 
			     Integer.toString(eventType), info), null);

    if(listeners == null)
      return;
    for(int i = listeners.length; i-- > 0;){
      if (Activator.resman != null) {
        Activator.resman.switchToObjectContext(listeners[i].listener);
      }
      try{
        listeners[i].listener.metaDataChanged(eventType, info.bundleId, info.type, info.pid, info.version, 0);
      }catch(Throwable t){
	Activator.log.warning(new StringBuffer("[MetaDataManager] Error notifying metadata listener: ") //NOTRANS.1
		      .append(listeners[i].listener).toString(),
		      t);
      }
    }
    if (Activator.resman != null) {
      Activator.resman.switchToBundleContext(Activator.bCtx.getBundle());
    }
  }

  /**
   * Takes a snapshot of the matching listeners under the lock, so notification happens without
   * holding it. A listener with null types matches every type. Returns null when none match.
   */
  private MDL[] findListeners(String type){
    Vector filtered = null;
    synchronized(listeners){
      for(int i = listeners.size(); i-- > 0;){
	MDL mtpl = (MDL)listeners.elementAt(i);
	if(mtpl.types == null || contains(mtpl.types, type)){
	  if(filtered == null)
	    filtered = new Vector(i + 1);
	  filtered.addElement(mtpl);
	}
      }
    }
    MDL[] mtpls = null;
    if(filtered != null){
      mtpls = new MDL[filtered.size()];
      filtered.copyInto(mtpls);
    }
    return mtpls;
  }

  /**
   * Matches by identity; both callers hold the listeners lock.
   */
  private MDL  findListener(MetaDataListener listener){
    MDL mtpl;
    for(int i = listeners.size(); i-- > 0;){
      mtpl = (MDL)listeners.elementAt(i);
      if(mtpl.listener == listener){
	return mtpl;
      }
    }
    return null;
  }

  /**
   * A null target matches a null element. src must not be null.
   */
  protected static boolean contains(String[] src, String target){
    for(int i = 0; i < src.length; i++){
      if (target == null ? src[i] == null : target.equals(src[i])) {
        return true;
      }
    }
    return false;
  }

  /**
   * Strips one pair of surrounding double quotes: "\"x\"" gives x, while a lone '"' or an
   * unbalanced quote is returned unchanged.
   */
  private static String removeQuotes(String text){
    return (text.length() > 1) && (text.charAt(0) == '"') && (text.charAt(text.length() - 1) == '"')
	? text.substring(1, text.length() - 1) : text;
  }

  /**
   * Returns null for an empty list, which OCDImpl receives as an absent attribute group; otherwise
   * each attribute is wrapped in a new ADImpl.
   */
  private final static ADImpl[] toADs(Vector v){
    if(v.size() == 0)
      return null;
    ADImpl[] attrs = new ADImpl[v.size()];
    AttributeDefinition ad = null;
    for(int i = 0; i < attrs.length; i++) {
      ad = (AttributeDefinition)v.elementAt(i);
      attrs[i] = new ADImpl(ad);
    }
    return attrs;
  }

  private final static void fill(Vector v, Object[] array){
    if(array != null)
      for(int i = 0; i < array.length; i++)
	v.addElement(array[i]);
  }

  private static int adIndex(Vector v, String id){
    final int size = v.size();
    for(int i = 0; i < size; i++){
      if(id.equals(((AttributeDefinition)v.elementAt(i)).getID())){
	return i;
      }
    }
    return -1;
  }

  private static int ocdIndex(Vector v, String id){
    final int size = v.size();
    for(int i = 0; i < size; i++){
      if(id.equals(((ObjectClassDefinitionEx)v.elementAt(i)).getPID())){
	return i;
      }
    }
    return -1;
  }

  /**
   * A child attribute whose id is found in any list replaces that entry in place, staying in the
   * parent's list. An id "!x" removes x from whichever list holds it; any other id is appended to
   * list position. Example: parent required {a,b} and child optional {b,"!a",c} give required {b
   * (child)} and optional {c}. A "!x" with no x to remove is appended under its own id.
   */
  private static void addAD(Vector[] v,
		 AttributeDefinition attr, int position){
    String id = attr.getID();
    for(int j = 0; j < v.length; j++){
      int index = adIndex(v[j], id);
      if(index != -1){
	if(Activator.LOG_DEBUG)
	  Activator.log.debug(NLS.fmt("[MetaDataManager] AD change: {0}", id), null);
	v[j].setElementAt(attr, index);
	return;
      }
    }
    if(id.length() > 0 && id.charAt(0) == '!'){
      String _id= id.substring(1);
      for(int j = 0; j < v.length; j++){
	int index = adIndex(v[j], _id);
	if(index != -1){
	  if(Activator.LOG_DEBUG)
	    Activator.log.debug(NLS.fmt("[MetaDataManager] AD remove: {0}", _id), null);
	  v[j].removeElementAt(index);
	  return;
	}
      }
    }
    if(Activator.LOG_DEBUG)
      Activator.log.debug(NLS.fmt("[MetaDataManager] AD add: {0}", id), null);
    v[position].addElement(attr);
  }

  /**
   * Works like addAD for nested OCDs, matched by pid: same pid replaces, "!pid" removes, and
   * anything else is appended.
   */
  private static void addOCD(Vector n, ObjectClassDefinitionEx ocd) {
    String id = ocd.getPID();
    int index = ocdIndex(n, id);
    if(index != -1){
      if(Activator.LOG_DEBUG)
	Activator.log.debug(NLS.fmt("[MetaDataManager] ObjectClassDefinitionImpl change: {0}", id), null);
      n.setElementAt(ocd, index);
      return;
    }
    if(id.length() > 0 && id.charAt(0) == '!'){
      String _id= id.substring(1);
      index = ocdIndex(n, _id);
      if(index != -1){
	if(Activator.LOG_DEBUG)
	  Activator.log.debug(NLS.fmt("[MetaDataManager] ObjectClassDefinitionImpl remove: {0}", _id), null);
	n.removeElementAt(index);
	return;
      }
    }
    if(Activator.LOG_DEBUG)
      Activator.log.debug(NLS.fmt("[MetaDataManager] ObjectClassDefinitionImpl add: {0}", id), null);
    n.addElement(ocd);
  }

  /**
   * Returns true for equal strings or numerically equal versions. "1.0" against "1.0.0" is true,
   * because the extra trailing parts are zero; "1.2" against "1.2.1" is false. With a null
   * argument, the result is true only if both are null. Non-numeric parts give false unless the
   * strings are identical.
   */
  private static boolean versionsCompare(String v1, String v2){
    if(v1 == null)
      return v2 == null;
    if(v2 == null)
      return false;
    if(v1.equals(v2))
      return true;
    try{
      int[] version1 = parseVersion(v1);
      int[] version2 = parseVersion(v2);
      if (version1.length < version2.length) {
	// The longer array is moved into version1, so the first loop only has to check its extra
	// trailing parts for zero.
	int[] swap = version2; version2 = version1; version1 = swap; }
      // version1.length >= version2.length
      int i = version1.length;
      while(i > version2.length)
	if(version1[--i] != 0)
	  return false;
      while(--i >= 0 && version1[i] == version2[i]);
      return i < 0;
    }catch(NumberFormatException nf_exc){
      return false;
    }
  }

  /**
   * Removes every cached pid whose provider belongs to bundleId, holding the cache's lock while it
   * walks the keys.
   */
  private void removeFromCache(long bundleId){
    synchronized(cache) {
      for(Enumeration k = cache.keys(); k.hasMoreElements();){
	String pid = (String)k.nextElement();
	MetatypeProviderImpl mtp = (MetatypeProviderImpl)cache.get(pid);
	if (mtp.bundleId == bundleId)
	  cache.remove(pid);
      }
    }
  }

  /**
   * "1.2.3" gives {1,2,3}, and an empty string gives {}. A part that is not an integer throws
   * NumberFormatException.
   */
  private static int[] parseVersion(String version)
    throws NumberFormatException{
    StringTokenizer parser = new StringTokenizer(version, ".");
    int[] arrVer = new int[parser.countTokens()];
    for (int i = 0; i < arrVer.length; i++) {
      arrVer[i] = Integer.parseInt(parser.nextToken());
    }
    return arrVer;
  }

  /**
   * Pairs a listener with its type filter; null types means every type.
   */
  private static class MDL {
    MetaDataListener listener;
    String[] types;
  }

  /**
   * Returns a view bound to this manager and the bundle's id; it reads storage when it is queried.
   */
  public MetaTypeInformation getMetaTypeInformation(Bundle b) {
    if(Activator.lazyInit)
      Activator.finishInit();
    return new MetaTypeInformationImpl(this, b.getBundleId());
  }

  //timer's method

  public void timer(int eventId) {
    // Fired by TimerRef for an id that removeType registered. If a plugin announced the type again
    // meanwhile, its count exists and the type is kept. Otherwise get throws, and the type's
    // storage records are removed.
    String type = (String)typesIds.remove(eventId);
    if(type == null){
      Activator.log.error("Please report a BUG, with a stackTrace included!", new Exception("RuntimeError")); //NOTRANS.1
    }
    try{
      if(typesCounts.get(type) > 0)
	return;
      Activator.log.error("Please report a BUG, with a stackTrace included!", new Exception("RuntimeError")); //NOTRANS.1
    }catch(NoSuchElementException _e){
      try {
	storage.removeType(type);
      } catch (IOException __e) {
	Activator.log.error(NLS.fmt("Error. Deleting storage records for type {0} failed.", type), __e);
      }
    }
  }

  /**
   * STOPPED is set by close(); WAITING is held while close() waits; NOT_WAITING is the mask that
   * clears WAITING.
   */
  private final static int STOPPED = 1;
  private final static int WAITING = 2;
  private final static int NOT_WAITING = ~WAITING;
  private int state; // 0
  /**
   * Number of event handlers in progress; it is changed only while holding this object's lock.
   */
  private int busy; // = 0
  /**
   * Event types handled by bundleChanged; the static initializer adds RESOLVED when initOnResolve
   * is on.
   */
  private static int PROCESS = BundleEvent.INSTALLED
			| BundleEvent.UPDATED
			| BundleEvent.UNINSTALLED;
  /**
   * Bundles installed but not yet resolved, keyed and valued by the bundle; it is used only with
   * initOnResolve.
   */
  static Hashtable installdBundles = null;
  static boolean initOnResolve = false;
  static {
    // Read from Activator.bCtx when the class is initialized, so that context has to be set before
    // this class is first used.
    initOnResolve = PropertyUtils.getBoolean(Activator.bCtx, "mbs.mtp.initOnResolve"); //NOTRANS.1
    if (initOnResolve) {
      installdBundles = new Hashtable(20);
      PROCESS |= BundleEvent.RESOLVED;
    }
  }

  /**
   * Loads a ResourceBundle for name and locale through pa and AccessController.doPrivileged; any
   * exception yields null.
   */
  ResourceBundle getBundle(String name, String locale, Bundle loader) {
    pa.lock();
    pa.type = 4;
    pa.s = name;
    pa.s1 = locale;
    pa.b = loader;
    try {
      return (ResourceBundle)AccessController.doPrivileged(pa);
    } catch (Exception impossible) {
    }
    return null;
  }

  /**
   * True unless the property is exactly "false"; a missing property counts as true.
   */
  boolean createFromOsgi = "false".equals(PropertyUtils.getProperty(Activator.bCtx, "mbs.mtp.osgi.createConfigs", null))
			   ? false : true; //NOTRANS.1

  /**
   * Loaded on first use in start() or processPlugins and reused after that.
   */
  static Class metaDataPluginClass;

  /**
   * Loads the class with the given name.
   * @param className the name of the searched class.
   * @return resulting Class.
   * @throws NoClassDefFoundError if the class cannot be found
   */
  static Class loadClass(String className) {
    // Turns a ClassNotFoundException into a NoClassDefFoundError that carries the same message.
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
