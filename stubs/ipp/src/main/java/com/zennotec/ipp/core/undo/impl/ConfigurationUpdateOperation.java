// Stand-in for the IPP designer's undoable change of an object's configuration.
package com.zennotec.ipp.core.undo.impl;

import com.zennotec.cp.sys.config.ConfigNode;
import com.zennotec.ipp.core.objects.IObject;
import com.zennotec.ipp.core.properties.MetaDataEvent;
import com.zennotec.ipp.core.properties.MetaDataManager;
import com.zennotec.ipp.core.undo.DoManager;
import com.zennotec.ipp.objects.applications.BasicApplication;

import java.util.Properties;

import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** Runs the change; undo puts back the configuration node and ipp properties from before it. */
public class ConfigurationUpdateOperation extends AbstractOperation {
	private final BasicApplication obj;
	private final Runnable change;
	private final boolean refresh;
	private final ConfigNode before = new ConfigNode();
	private final Properties ippBefore = new Properties();

	public ConfigurationUpdateOperation(IObject obj, Runnable change, boolean refresh) {
		super("Update configuration");
		this.obj = (BasicApplication) obj;
		this.change = change;
		this.refresh = refresh;
		addContext(DoManager.getDefaultContext());
	}

	public IStatus execute(IProgressMonitor monitor, IAdaptable info) {
		obj.getNode().copyTo(before);
		ippBefore.clear();
		ippBefore.putAll(obj.getIppProperties());
		return redo(monitor, info);
	}

	public IStatus redo(IProgressMonitor monitor, IAdaptable info) {
		change.run();
		notifyChange();
		return Status.OK_STATUS;
	}

	public IStatus undo(IProgressMonitor monitor, IAdaptable info) {
		before.copyTo(obj.getNode());
		obj.getIppProperties().clear();
		obj.getIppProperties().putAll(ippBefore);
		notifyChange();
		return Status.OK_STATUS;
	}

	private void notifyChange() {
		if (refresh) {
			MetaDataManager.fire(new MetaDataEvent(null, MetaDataEvent.Type.GA_REFRESHED_EVENT));
		}
	}
}
