// Stand-in for the IPP designer's container of project objects.
package com.zennotec.ipp.core.objects;

public interface IGenericContainer {
	IGenericContainer getParent();

	void addIObjectChangeListener(IObjectListener listener);
}
