package org.mbs.services.metatype;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The metadata of the installed bundles, by pid.
 */
public interface MetaDataManager {

	long getProvidingBundle(String pid);

	MetaTypeProviderExtern getAggregatedMetaTypeProvider(String pid) throws IOException;

	MetaTypeProviderExtern getMetaTypeProvider(String pid, boolean original) throws IOException;

	InputStream getMetaTypeProviderXML(String pid) throws IOException;

	URL getMetaTypeProviderResource(String pid);

	String getMetaTypeProviderVersion(String pid);

	String[] getMetaTypeProvidedPids(long bundleId);

	String[] getMetaTypeProvidedFactoryPids(long bundleId);

	String[] getMetaTypeProvidedPids(long bundleId, String[] types);

	void addMetaDataListener(MetaDataListener listener, String[] types);

	void removeMetaDataListener(MetaDataListener listener);
}
