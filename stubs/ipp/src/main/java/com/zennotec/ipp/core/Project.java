// Stand-in for the IPP designer's open project: its panel and its KNX group addresses.
package com.zennotec.ipp.core;

import com.zennotec.ipp.core.objects.GroupAddress;
import com.zennotec.ipp.core.objects.IObject;
import com.zennotec.ipp.core.objects.Status;
import com.zennotec.ipp.core.properties.DataPointDescriptor;
import com.zennotec.ipp.core.properties.MetaDataEvent;
import com.zennotec.ipp.core.properties.MetaDataManager;
import com.zennotec.ipp.core.undo.DoManager;
import com.zennotec.ipp.library.core.LibraryView;
import com.zennotec.ipp.objects.panels.Panel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class Project {
	private static Project active;

	private final String name;
	private final Panel panel;
	private final List<GroupAddress> groupAddresses = new ArrayList<GroupAddress>();

	public Project(String name) {
		this.name = name;
		this.panel = new Panel(name + " panel");
	}

	public static Project getActiveProject() {
		return active;
	}

	public static void setActiveProject(Project project) {
		active = project;
		LibraryView.refreshGAs();
	}

	public String getName() {
		return name;
	}

	public Panel getPanel() {
		return panel;
	}

	public List<GroupAddress> getGroupAddresses() {
		return groupAddresses;
	}

	public void addGroupAddress(GroupAddress ga) {
		groupAddresses.add(ga);
		LibraryView.refreshGAs();
	}

	/** By address ("1/0/3"), by label ("1/0/3 Door") or by name; null when none matches. */
	public GroupAddress getGroupAddress(String text) {
		String s = text.trim();
		for (GroupAddress ga : groupAddresses) {
			if (ga.getAddress().equals(s) || GroupAddress.getAsLabel(ga).equals(s) || s.equals(ga.getName())) {
				return ga;
			}
		}
		return null;
	}

	/**
	 * Unbinds the address from every data point of every object, drops it from the project and
	 * sends GA_REMOVED_EVENT (old value: the objects it was bound to), all as one undo step.
	 */
	public void removeGroupAddress(GroupAddress ga) {
		ArrayList<IObject> bound = new ArrayList<IObject>();
		DoManager.getInstance().startBackwardBatch();
		try {
			for (DataPointDescriptor dpd : MetaDataManager.getDataPoints()) {
				for (IObject obj : dpd.getObjects(ga)) {
					List<GroupAddress> addresses = dpd.getAddresses(obj);
					for (int i = addresses.size() - 1; i >= 0; i--) {
						if (addresses.get(i).equals(ga)) {
							dpd.remove(obj, i);
						}
					}
					if (!bound.contains(obj)) {
						bound.add(obj);
					}
				}
			}
			int index = groupAddresses.indexOf(ga);
			if (index >= 0) {
				DoManager.getInstance().execute(new AbstractOperation("Remove " + GroupAddress.getAsLabel(ga)) {
					public IStatus execute(IProgressMonitor monitor, IAdaptable info) {
						return redo(monitor, info);
					}

					public IStatus redo(IProgressMonitor monitor, IAdaptable info) {
						groupAddresses.remove(index);
						return Status.OK_STATUS;
					}

					public IStatus undo(IProgressMonitor monitor, IAdaptable info) {
						groupAddresses.add(index, ga);
						LibraryView.refreshGAs();
						return Status.OK_STATUS;
					}
				});
			}
			MetaDataManager.fire(new MetaDataEvent(ga, MetaDataEvent.Type.GA_REMOVED_EVENT, MetaDataEvent.Source.GROUP_ADDRESS, null, bound, null));
		} finally {
			DoManager.getInstance().stopBackwardBatch();
		}
		LibraryView.refreshGAs();
	}
}
