/*
 * Persists metatype information in a custom DB obtained from the DBManager service and mirrors it
 * in two in-memory maps: type name to storable flag, and bundle id to that bundle's MTPInfo
 * records. The DB holds TYPES/<type> flags, BUNDLES/<bundleId>/<pid> records, DATA/<id> provider
 * bodies, an ID counter and MOD/<bundleId> last-modified stamps. load fills the maps from the DB
 * once it is bound and prunes records of unknown bundles or with an unexpected type. The object
 * listens for DBManager registrations so it can bind a manager after the current one goes away.
 * While unbound, most DB-using methods report an IOException instead of a NullPointerException.
 */
package com.zalnoren.mbs.impl.services.metatype;

import com.zalnoren.mbs.services.db.DB;
import com.zalnoren.mbs.services.db.DBManager;
import com.zalnoren.mbs.services.db.DBNode;
import com.zalnoren.util.common.PropertyUtils;
import com.zalnoren.util.hash.HashLongObjS;
import com.zalnoren.util.propertiesfile.NLS;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;

public class Storage implements ServiceListener {
    private static final String TYPES = "TYPES";
    private static final String BUNDLES = "BUNDLES";
    private static final String DATA = "DATA";
    private static final String ID = "ID";

    private BundleContext bCtx;
    //DB related
    private ServiceReference dbManRef;
    private DB db;
    private DBManager dbMan;
    private static final String CUSTOM_DB_NAME = "metatype";
	/**
	 * True unless the mbs.storage.empty property is set; only then are unreadable records reported
	 * as faults in load and getMetaData.
	 */
	private boolean notEmptyStorage = PropertyUtils.getProperty(Activator.bCtx,"mbs.storage.empty",null)==null;
    //service type objectClass=>storable

    Hashtable mdTypes = new Hashtable(3, 1.0F);
    /**
     * Maps bundle id to BundleData; entries are created by load, both markBundle overloads' long
     * form and storeMetaInfo, and every MTPInfo lookup goes through it rather than the DB.
     */
    private HashLongObjS cache = new HashLongObjS(30, 1.0);
    /**
     * Last provider id handed out; -1 means the ID record has not been read yet.
     */
    private int id = -1;

    private static final String MODIFIED = "MOD";

    /**
     * Only a missing DBManager reference fails construction; if getting the service or the DB
     * throws, the error is logged and db stays null, so the DB methods later throw IOException.
     */
    public Storage(BundleContext context) throws IOException {

        bCtx = context;
        // The DBManager class is resolved once and kept in dbManagerClass; its name serves both
        // this lookup and the listener filter below.
        dbManRef = bCtx.getServiceReference((dbManagerClass == null ? (dbManagerClass =classForName("com.zalnoren.mbs.services.db.DBManager")) : dbManagerClass).getName());
        if (dbManRef == null) {
            throw new IOException("DBManager service not available.");
        }
        try {
            dbMan = (DBManager) bCtx.getService(dbManRef);
            db = Activator.storeDBinDataRootDir
                 ? dbMan.getCustomDB(CUSTOM_DB_NAME, Activator.bCtx.getDataFile(CUSTOM_DB_NAME))
                 : dbMan.getCustomDB(CUSTOM_DB_NAME);
        } catch (Throwable t) {
            Activator.log.error("[Storage ERROR] Could not get custom DB!",t);
        }
        try {
            // Filtering on the DBManager objectClass lets serviceChanged bind a new manager after
            // the current one unregisters.
            bCtx.addServiceListener(this,"(objectClass=" + (dbManagerClass == null ? (dbManagerClass =classForName("com.zalnoren.mbs.services.db.DBManager")) : dbManagerClass).getName() + ')'); //$NON-NLS-1$
        } catch (InvalidSyntaxException is_exc) {
        }
    }
    
    public synchronized void close() {
        bCtx.removeServiceListener(this);
        if (dbMan != null) {
            if (db != null) {
                try {
                    // The custom DB is released only when it was obtained; the service reference
                    // is released whenever a manager is bound.
                    dbMan.ungetCustomDB(Storage.CUSTOM_DB_NAME);
                } catch (IOException ioExc) {
                    Activator.log.error("[Storage ERROR] Error closing DB!", ioExc);
                }
            }

            bCtx.ungetService(dbManRef);
            dbManRef = null;
            dbMan = null;
            db = null;
        }

        clearCache();
    }
    
    public void serviceChanged(ServiceEvent event) {
        ServiceReference sRef = event.getServiceReference();
        switch (event.getType()) {
            // A new DBManager is taken only when none is bound, so a second registration does not
            // replace the current one.
            case ServiceEvent.REGISTERED :
                if (dbManRef == null) {
                    dbManRef = sRef;
                    try {
                        dbMan = (DBManager) bCtx.getService(dbManRef);
                        db = Activator.storeDBinDataRootDir
                             ? dbMan.getCustomDB(CUSTOM_DB_NAME,bCtx.getDataFile(CUSTOM_DB_NAME)) : dbMan.getCustomDB(CUSTOM_DB_NAME);
                    } catch (Throwable t) {
                        Activator.log.error("[Storage ERROR] Could not get custom DB!",t);
                    }
                }
                break;
            case ServiceEvent.UNREGISTERING :
                // Only the bound manager's unregistration clears the references; DB methods then
                // throw IOException until another manager registers.
                if (sRef.equals(dbManRef)) {
                    bCtx.ungetService(dbManRef);
                    dbManRef = null;
                    db = null;
                    dbMan = null;
                }
                break;
        }
    }
    
    public synchronized void load() throws IOException {
        DB db = this.db;
        if (db == null) {
            throw new IOException("DB service not available.");
        }

        // The DB stays locked for the whole scan, node deletions included, and is unlocked in
        // finally even when reading throws.
        db.lock();
        try {
            DBNode typesNode = db.getNode(new String [] {TYPES});
            if (typesNode.isValid()) {
                DBNode typeNode = null;
                for (
                    typeNode = typesNode.firstChild();
                    typeNode != null;
                    typeNode = typeNode.next()) {
                    // Names are interned and values mapped to the shared Boolean constants, so the
                    // map holds canonical instances.
                    mdTypes.put(typeNode.getName().intern(), ((Boolean)typeNode.getValue()).booleanValue() ? Boolean.TRUE : Boolean.FALSE);
                }
            if (Activator.LOG_DEBUG) {
                Activator.log.debug(NLS.fmt("[Storage] Loaded types: {0}",mdTypes.toString()),null);
            }
            } else {
                if (Activator.LOG_DEBUG) {
                    Activator.log.debug(NLS.fmt("[Storage] Not present: {0}",TYPES),null);
                }
            }

            DBNode bundlesNode = db.getNode(new String [] {BUNDLES});
            if (bundlesNode.isValid()) {
                DBNode bundleNode = bundlesNode.firstChild();
                DBNode prevNode = null;
                long bundleId = -1;
                Bundle bundle = null;
                Vector infoList = new Vector(5);
                while (bundleNode != null) {
                    try {
                        // A child name that is not a number leaves bundle null, and the node is
                        // then deleted below like that of an uninstalled bundle.
                        bundleId = Long.parseLong(bundleNode.getName());
                        bundle = bCtx.getBundle(bundleId);
                    } catch (NumberFormatException nf_exc) {
                        bundle = null;
                        if (Activator.LOG_DEBUG) {
                            Activator.log.debug(NLS.fmt("[Storage] Unknown bundle: {0}",bundleNode.getName()),nf_exc);
                        }
                    }

                    if (bundle != null) {
                        DBNode pid = bundleNode.firstChild();
                        DBNode prevPid = null;

                        while (pid != null) {
                            try {
                                MTPInfo info = checkMetaInfo(pid);
                                if (info != null) {
                                    info.bundleId = bundleId;
                                    info.bundle = bundle;
                                    infoList.addElement(info);
                                }
                                DBNode node;
                                // checkMetaInfo may delete the pid node, after which its next link
                                // is not usable; the walk resumes from the last valid sibling, or
                                // from the first child when none was kept. Example: children a, b,
                                // c with b deleted gives prevPid a, and a.next() is now c.
                                if (pid.isValid()) {
                                    prevPid = pid;
                                    node = pid.next();
                                } else {
                                    node = (prevPid == null) ? bundleNode.firstChild() : prevPid.next();
                                }
                                pid = node;

                            } catch (IOException io_exc) {
								if (notEmptyStorage){
									Activator.log.fault(0,
											 NLS.fmt("[Metatype] Not properly saved MTPInfo: {0}",pid.getName()), null);
								}
                                // The same recovery as in the normal path keeps the walk going
                                // after an IOException from checkMetaInfo.
                                pid = pid.isValid() ? pid.next() : (prevPid == null) ? bundleNode.firstChild() : prevPid.next();
                            }
                        }

                        // Only bundles with at least one readable record get a cache entry;
                        // infoList is reused for the next bundle, so it is emptied after copying.
                        if (infoList.size() > 0) {
                            MTPInfo[] infos = new MTPInfo[infoList.size()];
                            infoList.copyInto(infos);
                            BundleData bd = new BundleData(infos);
                            cache.put(bundleId,bd);
                            infoList.removeAllElements();
                        }
                        prevNode = bundleNode;
                        bundleNode = bundleNode.next();
                    } else {
                        // Records of bundles the framework no longer knows are removed; the walk
                        // continues from prevNode for the same reason as the pid walk.
                        bundleNode.delete();
                        bundleNode = (prevNode == null) ? bundlesNode.firstChild() : prevNode.next();
                        if (Activator.LOG_DEBUG) {
                            Activator.log.debug(NLS.fmt("[Storage] Deleted: {0}:{1}",BUNDLES, Long.toString(bundleId)),null);
                        }
                    }
                }
            } else {
                if (Activator.LOG_DEBUG) {
                    Activator.log.debug(NLS.fmt("[Storage] Not present: {0}",BUNDLES),null);
                }
            }
        } finally {
            db.unlock();
        }
    }

        
    /**
     * Removes only the BUNDLES subtree from the DB while emptying both in-memory maps; TYPES,
     * DATA, ID and MOD records stay.
     */
    public void clear() throws IOException {
        clearCache();
        String[] path = {BUNDLES};
        try {
            db.delete(path);
        } catch (NullPointerException np_exc) {
            // A NullPointerException while db is set comes from the DB call itself and is rethrown
            // unchanged; the same pattern recurs in the methods below.
            if (db == null) {
                throw new IOException("DB service not available.");
            }
            else throw np_exc;
        }
        if (Activator.LOG_DEBUG) {
            Activator.log.debug( NLS.fmt("[Storage] Deleted: {0}", toString(path)),null);
        }
    }

    private void clearCache() {
        mdTypes.clear();
        cache.removeAll();
    }

    /**
     * Returns the MTPInfo stored in a pid node, or null when the node is not of type 20 (the node
     * is then deleted) or its value cannot be read.
     */
    private MTPInfo checkMetaInfo(DBNode pidNode) throws IOException {
        String[] datapath = new String[2];
        DBNode dataNode = null;
        MTPInfo mtpInfo = null;
        if (pidNode.getType() != 20) {
            pidNode.delete();
            if (Activator.LOG_DEBUG) {
                Activator.log.debug(NLS.fmt("[Storage] Not properly stored: {0}",pidNode.getName()),null);
            }
        } else {
            mtpInfo = new MTPInfo();

            try {
                pidNode.getValue(mtpInfo);
                mtpInfo.pid = pidNode.getName();

                datapath[0] = DATA;
                // The info's id names its provider body under DATA/<id>; a body present with a
                // type other than 20 is treated as corrupt.
                datapath[1] = mtpInfo.id + ""; //$NON-NLS-1$
                dataNode = db.getNode(datapath);

                if (dataNode.isValid() && dataNode.getType() != 20) {
                    throw new IOException("Data format not as expected.");
                }
            } catch (IOException io_exc) {
                if (Activator.LOG_DEBUG) {
                    Activator.log.debug(NLS.fmt("[Storage] Not properly stored: {0}",pidNode.getName()),io_exc);
                }

                // Only the corrupt DATA node is removed here; the pid node itself is kept.
                if (dataNode!= null && dataNode.isValid()) {
                    dataNode.delete();
                }
            } 
            finally{
                // datapath[1] is still null only when reading the value failed before the DATA
                // path was built, so that info is dropped; an info whose DATA node was found
                // corrupt is still returned.
                if (datapath[1] == null){
                    mtpInfo = null;
                }
            }
        }
        return mtpInfo;
    }

    public boolean isStorable(String type) {
        // Unknown types count as not storable.
        Boolean b = (Boolean) mdTypes.get(type);
        return (b!= null && b.booleanValue());
    }

    public void addType(String type, Boolean storable) throws IOException {
        // An existing in-memory entry is kept unchanged, while the DB record is written with the
        // given flag in every case.
        synchronized (mdTypes) {
            if (mdTypes.get(type) == null) {
                mdTypes.put(type.intern(), storable);
            }
        }
        if (Activator.LOG_DEBUG) {
            Activator.log.debug(NLS.fmt("[Storage] Add type {0} storable {1}",type,storable),null);
        }
        try {
            db.setValue(new String[] {TYPES, type}, storable,(byte) 10);
        } catch (NullPointerException np_exc) {
            if (db == null) {
                throw new IOException("DB service not available.");
            }
            else throw np_exc;
        }
    }

    public void removeType(String type) throws IOException {
        // The flag is read before the entry is removed, because isStorable consults mdTypes.
        boolean storable = isStorable(type);
        synchronized (mdTypes) {
            if (mdTypes.remove(type) == null) {
                return;
            }
        }
        if (Activator.LOG_DEBUG) {
            Activator.log.debug(NLS.fmt("[Storage] Remove type : {0}",type),null);
        }
        try {
            db.delete(new String[] {TYPES, type});
            if (storable) {
                Bundle[] bdls = bCtx.getBundles();
                for (int i = 0; i < bdls.length; i++) {
                    // For a storable type, each installed bundle's records of that type lose both
                    // their DATA body and their BUNDLES entry; a filtered getMetaInfos returns a
                    // fresh array, so removals from the BundleData do not disturb this loop.
                    MTPInfo[] mtpi = getMetaInfos(bdls[i].getBundleId(), new String[] {type});
                    if (mtpi != null) {
                        for (int j = 0; j < mtpi.length;j++) {
                            deleteMetaData(mtpi[j].id);
                            deleteMetaInfo(mtpi[j]);
                        }
                    }
                }
            }
        } catch (NullPointerException np_exc) {
            if (db == null) {
                throw new IOException("DB service not available.");
            }
            else throw np_exc;
        }
    }

    public boolean hasType(String type) {
        return mdTypes.get(type) != null;
    }

    public void setStorable(String type, Boolean store) throws IOException {
        // Unlike addType, overwrites any existing flag both in memory and in the DB.
        mdTypes.put(type.intern(), store);
        if (Activator.LOG_DEBUG) {
            Activator.log.debug(NLS.fmt("[Storage] Set type {0} storable {1}",type,store),null);
        }
        try {
            db.setValue(new String[] {TYPES, type}, store,(byte) 10);
        } catch (NullPointerException np_exc) {
            if (db == null) {
                throw new IOException("DB service not available.");
            }
            else throw np_exc;
        }
    }

    public String[] getTypes() {
        String[] types;
        // The array is sized and filled under the mdTypes lock, so its length matches the keys
        // enumerated.
        synchronized (mdTypes) {
            types = new String[mdTypes.size()];
            int i = 0;
            Enumeration e = mdTypes.keys();
            while (e.hasMoreElements()) {
                types[i++] = e.nextElement().toString();
            }
        }
        return types;
    }
    /*****************************************************
     * Bundle information
     */


   /**
     * @return true if bundle with the given id had been processed before
     */
    public boolean isBundlePresent(long bundleId) {
        BundleData bd = (BundleData) cache.get(bundleId);

        // Entries made by load or storeMetaInfo start with processed false, so this is true only
        // after markBundle(long, true).
        return (bd != null && bd.processed);
    }

    /** @return a String[] of bundle IDs that have been stored */
    public String[] listBundleIDs() throws IOException {
        String[] path = { BUNDLES };
        try {
            return db.list(path, (byte) 2);
        } catch (NullPointerException np_exc) {
            if (db == null) {
                throw new IOException("DB service not available.");
            }
            else throw np_exc;
        }
    }

    public void markBundle(long bundleId, boolean processed) {
        BundleData bd = null;

        // Get-or-create runs under the cache lock so that concurrent callers end up sharing one
        // BundleData.
        synchronized (cache) {
            bd = (BundleData) cache.get(bundleId);
            if (bd == null) {
                bd = new BundleData();
                cache.put(bundleId,bd);
            }
        }

        bd.processed = processed;
    }

    /**
     * Deletes all Metatype information for a bundle
     */
    public void deleteBundle(long bundleId) throws IOException {
        String[] path = { BUNDLES, String.valueOf(bundleId) };
        String[] pathMod = {MODIFIED,String.valueOf(bundleId)};

        try {
            // DATA bodies are deleted first because deleteBundleData finds their ids through the
            // cache entry that is removed next.
            deleteBundleData(bundleId);

            cache.remove(bundleId);

            db.delete(path);
            db.delete(pathMod);
        } catch (NullPointerException np_exc) {
                // Any NullPointerException here, including one raised inside the DB, is reported
                // as an unavailable DB.
                throw new IOException("DB service not available.");
        }
        if (Activator.LOG_DEBUG) {
            Activator.log.debug( NLS.fmt("[Storage] Deleted: {0}", toString(path)),null);
        }
    }

    private void deleteBundleData(long bundleId) throws IOException, NullPointerException {
        MTPInfo[] mtpi = getMetaInfos(bundleId, getTypes());

        if (mtpi != null) {
            String[] path = { DATA, ""}; //$NON-NLS-1$
            for (int i = 0; i < mtpi.length; i++) {
                path[1] = String.valueOf(mtpi[i].id);

                // A DATA node already gone is skipped, so repeated deletion does not fail.
                if (db.isPresent(path)) {
                    db.delete(path);
                }
            }
        }
    }

    /**
     * @return true if metatype info for service pid provided by the bundle has already been stored
     */
    public boolean isMetaInfoPresent(long bundleId, String pid) {
        BundleData bd = (BundleData) cache.get(bundleId);

        // Answers from the cache only; the DB is not consulted.
        return (bd != null && (bd.get(pid) != null));
    }

    public void storeMetaInfo(MTPInfo info) throws IOException {
        BundleData bd;

        synchronized (cache) {
            bd = (BundleData) cache.get(info.bundleId);
            if (bd == null) {
                bd = new BundleData();
                cache.put(info.bundleId,bd);
            }
        }
        // The cache is updated before the DB write, so a failed write still leaves the info
        // visible in memory.
        bd.add(info);
        String[] path = {BUNDLES, String.valueOf(info.bundleId), info.pid};
        try {
            db.setValue(path, info,(byte) 20);
        } catch (NullPointerException np_exc) {
            if (db == null) {
                throw new IOException("DB service not available.");
            }
            else throw np_exc;
        }
        if (Activator.LOG_DEBUG) {
            Activator.log.debug(NLS.fmt("[Storage] Stored {0} => {1}",toString(path),info),null);
        }
    }

    public MTPInfo getMetaInfo(String pid) {
        MTPInfo mtp = null;

        synchronized (cache) {
            BundleData bd;
            // Scans the raw value slots of the cache and returns the first record for pid, so when
            // several bundles hold the same pid the result depends on slot order.
            for (int i = 0;
                i < cache.values.length;
                i++) {
                if (cache.values[i] != null) {
                    bd = (BundleData)cache.values[i];
                    mtp = bd.get(pid);
                    if (mtp != null) {
                        break;
                    }
                }
            }
        }

        return mtp;
    }

    public MTPInfo[] getMetaInfos( long bundleId, String[] types) {
        BundleData bd = (BundleData) cache.get(bundleId);
        return (bd == null) ? null : bd.enumerate(types);
    }

    public void deleteMetaInfo(MTPInfo mtp) throws IOException {
        BundleData bd = (BundleData) cache.get(mtp.bundleId);

        if (bd != null) {
            // The cache entry is updated even if the DB delete then fails.
            bd.remove(mtp.pid);
        }
        String[] path = {BUNDLES, String.valueOf(mtp.bundleId), mtp.pid};
        try {                             
            db.delete(path);
        } catch (NullPointerException np_exc) {
            if (db == null) {
                throw new IOException("DB service not available.");
            }
            else throw np_exc;
        }
        if (Activator.LOG_DEBUG) {
            Activator.log.debug(NLS.fmt("[Storage] Deleted: {0}",toString(path)),null);
        }
    }

    public boolean isMetaDataPresent(int id) throws IOException {
        String[] path = {DATA, String.valueOf(id)};
        try {
            // A DATA record counts only if stored with type 20, the type storeMetaData writes.
            return db.isPresent(path) && db.getType(path) == 20;
        } catch (NullPointerException np_exc) {
            if (db == null) {
                throw new IOException("DB service not available.");
            }
            else throw np_exc;
        }
    }

    public MetatypeProviderImpl getMetaData(int id,String pid) throws IOException {
        String[] path = {DATA, String.valueOf(id)};
        try {
            // Missing or wrongly typed records give null rather than an exception; read errors are
            // logged when notEmptyStorage holds and then rethrown.
            if (!db.isPresent(path) || db.getType(path) != 20) {
                return null;
            }
            MetatypeProviderImpl provider = new MetatypeProviderImpl();
            db.getValue(path, provider);
            return provider;
        } catch (NullPointerException np_exc) {
            if (db == null) {
                throw new IOException("DB service not available.");
            }
            else throw np_exc;
        } catch (IOException io_exc) {
           if (notEmptyStorage){
               Activator.log.fault(0,
                   "[Metatype] Not properly stored MetatypeProviderImpl: "+toString0(id,pid), null); //$NON-NLS-1$
           }
           throw io_exc;
        }
    }

    public void storeMetaData(int id,MetatypeProviderImpl mtp) throws IOException {
        String[] path = {DATA, String.valueOf(id)};
        try {
            // rawData is set only for the duration of the write and reset in finally, so the
            // provider returns to its prior state even if setValue throws.
            mtp.rawData = true;
            db.setValue(path, mtp,(byte) 20);
        } catch (NullPointerException np_exc) {
            if (db == null) {
                throw new IOException("DB service not available.");
            }
            else throw np_exc;
        } finally{
            mtp.rawData = false;
        }
        if (Activator.LOG_DEBUG) {
            Activator.log.debug(NLS.fmt("[Storage] Stored: {0}",toString(path)),null);
        }
    }

    public void deleteMetaData(int id) throws IOException {
        String[] path = {DATA, String.valueOf(id)};
        try {
            if (db.isPresent(path)) {
                db.delete(path);
            }
        } catch (NullPointerException np_exc) {
            if (db == null) {
                throw new IOException("DB service not available.");
            }
            else throw np_exc;
        }
    }

    /*****************************************************
     * Provider Id
     */

    int getProviderId() throws IOException {
        String[] path = {ID};
        // The counter is read from the ID record once; with no record it starts at -1, so the
        // first id handed out is 0. Each call persists the new value, e.g. a stored 4 makes this
        // call return and store 5.
        if (id == -1) {
            try {
                Object o = db.getValue(path);
                id = o == null ? -1 : ((Integer) o).intValue();
            } catch (NullPointerException np_exc) {
                if (db == null) {
                    throw new IOException("DB service not available.");
                }
                else throw np_exc;
            }
        }

        id++;
        try {
            db.setValue(path, id);
        } catch (NullPointerException np_exc) {
            if (db == null) {
                throw new IOException("DB service not available.");
            }
            else throw np_exc;
        }
        return id;
    }

    /***************************************************
     * Bundle Data
     */

    private static class BundleData {
        /**
         * Shared zero-length array for bundles without records; because add only overwrites a
         * found index, nothing is ever written into it.
         */
        private static MTPInfo[] EMPTY = new MTPInfo [0];
        /**
         * Replaced by a new array on insertion and removal, while an existing pid's slot is
         * overwritten in place.
         */
        private MTPInfo[] infos;
        boolean processed;

        BundleData() {
            this(EMPTY);
        }

        BundleData(MTPInfo[] initial) {
            infos = initial;
        }

        synchronized MTPInfo get(String pid) {
            int index = find(pid);
            return index < 0 ? null : infos[index];
        }

        synchronized MTPInfo[] enumerate(String[] types) {
            if (types == null) {
                // A null filter returns the internal array itself rather than a copy.
                return infos;
            }

            Vector matches = null;
            for (int i = 0; i < infos.length; i++) {
                if (MetaDataManagerImpl.contains(types,infos[i].type)) {
                    if (matches == null) {
                        // Sized for the remaining entries, since no match can come from earlier
                        // ones.
                        matches = new Vector(infos.length - i);
                    }
                    matches.addElement(infos[i]);
                }
            }

            if (matches != null) {
                MTPInfo[] result = new MTPInfo[matches.size()];
                matches.copyInto(result);
                return result;
            }

            // No match yields the shared EMPTY array, not null.
            return EMPTY;
        }

        synchronized void add(MTPInfo info) {
            int index = find(info.pid);
            if (index < 0) {
                MTPInfo[] newInfos = new MTPInfo[infos.length + 1];
                System.arraycopy(infos,0,newInfos,0,infos.length);
                newInfos[infos.length] = info;
                infos = newInfos;
            } else {
                // A pid already present replaces the old info, so each pid appears at most once
                // per bundle.
                infos[index] = info;
            }
        }

        synchronized void remove(String pid) {
            int index = find(pid);
            if (index >= 0) {
                if (infos.length == 1) {
                    infos = EMPTY;
                } else {
                    MTPInfo[] newInfos = new MTPInfo[infos.length - 1];
                    System.arraycopy(infos,0,newInfos,0,index);
                    // Shifts the elements after index one slot left; e.g. length 3 and index 1
                    // keeps [0] and moves [2] to position 1.
                    System.arraycopy(infos,index + 1,newInfos,index,newInfos.length - index);
                    infos = newInfos;
                }
            }
        }

        private int find(String pid) {
            for (int i = 0; i < infos.length; i++) {
                // pid must not be null, since equals is called on it.
                if (pid.equals(infos[i].pid)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Joins the path with a leading ':' before each element and stops at the first null; e.g.
     * {MOD, 7, null} gives :MOD:7.
     */
    private static String toString(String[] path) {
        StringBuffer buffer = new StringBuffer(path.length * 10);
        for (int i = 0; i < path.length && path[i] != null; i++) {
            buffer.append(':').append(path[i]);
        }
        return buffer.toString();
    }

    /**
     * Builds text such as pid: p, bundle: 12, with the given id as the number.
     */
    private static String toString0(int id,String pid) {
        StringBuffer buffer = new StringBuffer(30);
        buffer.append("pid: ").append(pid); //$NON-NLS-1$
        buffer.append(", bundle: ").append(String.valueOf(id)); //$NON-NLS-1$
        return buffer.toString();
    }

	/**
	 * Filled on first use by the lookups in the constructor.
	 */
	static Class dbManagerClass;

	/**
	 * Stores the bundle's last-modified time under MOD/<bundleId>; with osgiProcessd, a child
	 * named OSGi holding no value is added, which haveToProcess checks with checkOsgi.
	 */
	public void markBundle(Bundle bundle, boolean osgiProcessd) throws IOException {
        String[] path = {MODIFIED, String.valueOf(bundle.getBundleId()), null};
        long mod = bundle.getLastModified();
        try {
            //flag bundle
            db.setValue(path,mod);
            //mark osgi processed if so.
            if (osgiProcessd){
                path[2] = "OSGi"; //$NON-NLS-1$
                db.setValue(path,null,(byte) 0);
            }

        } catch (NullPointerException np_exc) {
            if (db==null){
                throw new IOException("DB service not available.");
            }
            else throw np_exc;
        }
        if (Activator.LOG_DEBUG) {
            Activator.log.debug(NLS.fmt("[Storage] Stored {0} => {1}",toString(path),Long.toString(mod)),null);
        }

    }

	/**
	 * Returns 0 when the bundle needs processing: no MOD record, a stamp older than the bundle's
	 * last-modified time, or any exception, an unbound DB included. Returns 1 when the stamp is
	 * current but checkOsgi is set and no OSGi child exists, otherwise 2. Example: stamp 500,
	 * bundle modified 400, OSGi child present and checkOsgi true gives 2.
	 */
	public int haveToProcess(Bundle bundle,boolean checkOsgi){
        String[] path = {MODIFIED, String.valueOf(bundle.getBundleId()) };

        try {
            DBNode modNode = db.getNode(path);
            if (modNode.isValid()){		
				if (modNode.getLongValue() >= bundle.getLastModified()){				
                	if (checkOsgi && modNode.firstChild() == null)return 1;
                    else return 2;
                }				
            }
        } catch(Exception np_exc){                
        }
        return 0;		
	}
	
	/**
	 * Turns ClassNotFoundException into the unchecked NoClassDefFoundError so callers inside
	 * expressions need not handle it.
	 */
	static Class classForName(String name){
		try{
			return Class.forName(name);
		}catch(ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
