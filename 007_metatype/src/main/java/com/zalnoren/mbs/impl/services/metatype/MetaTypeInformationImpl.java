package com.zalnoren.mbs.impl.services.metatype;

import java.io.IOException;
import java.util.Vector;

import org.osgi.framework.Bundle;
import org.osgi.service.metatype.MetaTypeInformation;
import org.osgi.service.metatype.ObjectClassDefinition;

/**
 * The pids of one bundle's Config and Config_OSGi types, and the factory pids of its FactoryConfig
 * types, as the manager has indexed them.
 */
public class MetaTypeInformationImpl implements MetaTypeInformation {
  private MetaDataManagerImpl mdManager;
  
  private long bundleId;
  
  public MetaTypeInformationImpl(MetaDataManagerImpl mdManager, long bundleId) {
    this.mdManager = mdManager;
    this.bundleId = bundleId;
  }
  
  public String[] getPids() {
    String[] pids = mdManager.getMetaTypeProvidedPids(bundleId, MetaDataManagerImpl.C_OSGI, false);
    return (pids == null) ? new String[0] : pids;
  }
  
  public String[] getFactoryPids() {
    String[] pids = mdManager.getMetaTypeProvidedPids(bundleId, MetaDataManagerImpl.F_OSGI, false);
    return (pids == null) ? new String[0] : pids;
  }
  
  public Bundle getBundle() {
    return Activator.bCtx.getBundle(bundleId);
  }
  
  /**
   * The locales of all the bundle's providers together, null when there are none.
   */
  public String[] getLocales() {
    Vector locales = new Vector(3);
    String[][] pids = { getPids(), getFactoryPids() };
    for (int i = 0; i < pids.length; i++) {
      for (int j = 0; j < pids[i].length; j++) {
        MetatypeProviderImpl mtp = getProvider(pids[i][j]);
        String[] l = (mtp == null) ? null : mtp.getLocales();
        for (int k = 0; l != null && k < l.length; k++) {
          if (!locales.contains(l[k]))
            locales.addElement(l[k]); 
        } 
      } 
    } 
    if (locales.size() == 0)
      return null; 
    String[] result = new String[locales.size()];
    locales.copyInto(result);
    return result;
  }
  
  public ObjectClassDefinition getObjectClassDefinition(String id, String locale) {
    MetatypeProviderImpl mtp = getProvider(id);
    if (mtp == null)
      throw new IllegalArgumentException("[MetaTypeInformation] Invalid pid: " + id); 
    return mtp.getObjectClassDefinition(id, locale);
  }
  
  private MetatypeProviderImpl getProvider(String pid) {
    try {
      return mdManager.getProvider(pid, null, false, bundleId, mdManager.security);
    } catch (IOException e) {
      Activator.log.error("[MetaTypeInformation] Error loading provider for pid " + pid, e);
      return null;
    } 
  }
}
