package org.mbs.services.metatype;

public interface MetaDataListener {

	int ADDED = 0;
	int REMOVED = 2;
	int CHANGED = 4;

	void metaDataChanged(int event, long bundleId, String type, String pid, String version, int flags);
}
