// Stand-in for the IPP designer's data point descriptor, holding each object's bound group addresses.
package com.zennotec.ipp.core.properties;

import com.zennotec.ipp.core.objects.GroupAddress;
import com.zennotec.ipp.core.objects.IObject;
import com.zennotec.ipp.core.undo.DoManager;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class DataPointDescriptor {
	public enum KnxFlags {
		C_EN(1), R_EN(2), W_EN(4), T_EN(8), U_EN(16);

		public final int mask;

		KnxFlags(int mask) {
			this.mask = mask;
		}
	}

	private final String id;
	private final Type dataType;
	private final int knxFlags;
	private String visibleCondition;
	private final Map<IObject, List<GroupAddress>> addresses = new IdentityHashMap<IObject, List<GroupAddress>>();

	public DataPointDescriptor() {
		this("", new Type(Type.EIBType.ANY), 0);
	}

	public DataPointDescriptor(String id, Type dataType, int knxFlags) {
		this.id = id;
		this.dataType = dataType;
		this.knxFlags = knxFlags;
	}

	public String getId() {
		return id;
	}

	public String getDataPointNameKey(IObject obj) {
		return id + ".name";
	}

	/** A copy: changing it leaves the bound addresses as they are. */
	public List<GroupAddress> getAddresses(IObject obj) {
		List<GroupAddress> list = addresses.get(obj);
		return list == null ? new ArrayList<GroupAddress>() : new ArrayList<GroupAddress>(list);
	}

	/** The objects this address is bound to on this data point. */
	public List<IObject> getObjects(GroupAddress ga) {
		List<IObject> result = new ArrayList<IObject>();
		for (Map.Entry<IObject, List<GroupAddress>> e : addresses.entrySet()) {
			if (e.getValue().contains(ga)) {
				result.add(e.getKey());
			}
		}
		return result;
	}

	public void add(IObject obj, GroupAddress ga) {
		DoManager.getInstance().execute(new AddressOperation(obj, ga, -1, true));
	}

	public void remove(IObject obj, int index) {
		List<GroupAddress> list = addresses.get(obj);
		DoManager.getInstance().execute(new AddressOperation(obj, list.get(index), index, false));
	}

	private void doAdd(IObject obj, GroupAddress ga, int index) {
		List<GroupAddress> list = addresses.computeIfAbsent(obj, k -> new ArrayList<GroupAddress>());
		list.add(index < 0 ? list.size() : index, ga);
		MetaDataManager.fire(new MetaDataEvent(this, MetaDataEvent.Type.GA_ADDED_EVENT, MetaDataEvent.Source.DATAPOINT, obj, null, ga));
	}

	private void doRemove(IObject obj, int index) {
		GroupAddress ga = addresses.get(obj).remove(index);
		MetaDataManager.fire(new MetaDataEvent(this, MetaDataEvent.Type.GA_REMOVED_EVENT, MetaDataEvent.Source.DATAPOINT, obj, ga, null));
	}

	public boolean isVisible(IObject obj) {
		Object visible = obj.getIppProperty(id + ".visible");
		if (visible != null) {
			return Boolean.parseBoolean(visible.toString());
		}
		return visibleCondition == null || !visibleCondition.equals("false");
	}

	public void setVisibleCondition(String condition) {
		visibleCondition = condition;
	}

	public boolean isEditable(IObject obj) {
		return !obj.isTemplate();
	}

	public int getKnxFlags() {
		return knxFlags;
	}

	public int getObjectKnxFlags(IObject obj) {
		Object flags = obj.getIppProperty(id + ".flags");
		return flags == null ? knxFlags : (Integer) flags;
	}

	public void setObjectKnxFlags(IObject obj, int flags) {
		obj.setIppProperty(id + ".flags", flags == knxFlags ? null : flags);
	}

	public void setStoreProperty(IObject obj, boolean store) {
		obj.setIppProperty(id + ".store", store ? "true" : null);
	}

	public boolean isAutoDataType() {
		return dataType.getEibType() == Type.EIBType.ANY;
	}

	public Type getDataType(IObject obj) {
		return dataType;
	}

	private class AddressOperation extends AbstractOperation {
		private final IObject obj;
		private final GroupAddress ga;
		private int index;
		private final boolean adding;

		AddressOperation(IObject obj, GroupAddress ga, int index, boolean adding) {
			super((adding ? "Bind " : "Unbind ") + GroupAddress.getAsLabel(ga));
			this.obj = obj;
			this.ga = ga;
			this.index = index;
			this.adding = adding;
			addContext(DoManager.getDefaultContext());
		}

		public IStatus execute(IProgressMonitor monitor, IAdaptable info) {
			return redo(monitor, info);
		}

		public IStatus redo(IProgressMonitor monitor, IAdaptable info) {
			if (adding) {
				index = addresses.containsKey(obj) ? addresses.get(obj).size() : 0;
				doAdd(obj, ga, index);
			} else {
				doRemove(obj, index);
			}
			return Status.OK_STATUS;
		}

		public IStatus undo(IProgressMonitor monitor, IAdaptable info) {
			if (adding) {
				doRemove(obj, index);
			} else {
				doAdd(obj, ga, index);
			}
			return Status.OK_STATUS;
		}
	}
}
