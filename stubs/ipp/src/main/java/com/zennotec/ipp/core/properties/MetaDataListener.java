// Stand-in for the IPP designer's listener of metadata events.
package com.zennotec.ipp.core.properties;

public interface MetaDataListener {
	void iObjectStateChanged(MetaDataEvent evt);
}
