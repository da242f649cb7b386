// Stand-in for the IPP designer's listener of object additions and removals.
package com.zennotec.ipp.core.objects;

public interface IObjectListener {
	void iObjectStateChanged(IObjectEvent evt);
}
