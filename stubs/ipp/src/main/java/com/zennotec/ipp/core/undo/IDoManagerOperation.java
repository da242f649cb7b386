// Stand-in for the IPP designer's undoable operation on a project object.
package com.zennotec.ipp.core.undo;

import com.zennotec.ipp.core.objects.IObject;

import java.util.List;

public interface IDoManagerOperation {
	IObject getChangedIObject();

	List<IObject> getRemovedIObjects();
}
