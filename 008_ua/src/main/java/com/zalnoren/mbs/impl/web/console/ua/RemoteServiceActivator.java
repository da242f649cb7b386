package com.zalnoren.mbs.impl.web.console.ua;

import com.zalnoren.mbs.web.common.Util;

import org.apache.felix.webconsole.SimpleWebConsolePlugin;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;

public abstract class RemoteServiceActivator implements BundleActivator, ServiceListener, Constants {

	// statics //
	
	private static final String HTTP_CLASS = "org.osgi.service.http.HttpService"; //$NON-NLS-1$
	private static final String JSON_PID = "mbs.remote.json-rpc"; //$NON-NLS-1$
	
	/**
	 * One filter matches any of the three needed services; {0} becomes the remote service pid in
	 * the constructor.
	 */
	private static final String FILTER_TEMPLATE = 
		"(|(objectClass=" + HTTP_CLASS + ")" + //$NON-NLS-1$ //$NON-NLS-2$
			  "(service.pid=" + JSON_PID + ")" + //$NON-NLS-1$ //$NON-NLS-2$
			  "(service.pid={0}))"; //$NON-NLS-1$

	// fields //
	
	private ServiceReference refHTTP;
	private ServiceReference refJSON;
	private ServiceReference refRemote;
	private final String filter;
	private final String remoteServicePid;
	
	private BundleContext bc;
	private SimpleWebConsolePlugin webConsolePlugin;
	
	// constructor //
	
	/**
	 * Creates a RemoteServiceActivator with the given pid of the remote
	 * service.
	 * 
	 */
	protected RemoteServiceActivator(String remoteServicePid) {	
		this.remoteServicePid = remoteServicePid;
		this.filter = Util.replace(FILTER_TEMPLATE, "{0}", remoteServicePid); //$NON-NLS-1$
	}
	
	// abstract //
	
	protected abstract SimpleWebConsolePlugin initPlugin();

	// public //
	
	/* (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public final void start(BundleContext context) throws Exception {
		// The listener is added first so no later registration is missed, then services already
		// registered are handled with the same filter.
		this.bc = context;
		// listen for upcoming services
		bc.addServiceListener(this, filter);
		synchronized (this) {
			// check the registered services
			ServiceReference[] refs = context.getServiceReferences(null, filter);
			// getServiceReferences returns null when nothing matches, hence the null check.
			for (int i = 0; ((null != refs) && (i < refs.length)); i++) {
				addingService(refs[i]);
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public final void stop(BundleContext context) throws Exception {
		synchronized (this) {
			bc.removeServiceListener(this);
			// A slot that is still null matches the null argument, which only clears it again, so
			// calling all three is harmless.
			removedService(refHTTP);
			removedService(refJSON);
			removedService(refRemote);
			bc = null;
		}
	}
	
	/* (non-Javadoc)
	 * @see org.osgi.framework.ServiceListener#serviceChanged(org.osgi.framework.ServiceEvent)
	 */
	public synchronized void serviceChanged(ServiceEvent event) {
		if (null == bc) {
			return;
		}
		// Other event types, such as property modification, are ignored.
		switch (event.getType()) {
		case ServiceEvent.REGISTERED: {
			addingService(event.getServiceReference());
			break;
		}
		case ServiceEvent.UNREGISTERING: {
			removedService(event.getServiceReference());
			break;
		}
		}
	}
	
	// private //
	
	/**
	 * Checks which of the known services are available and registers the
	 * console UI, iff available.
	 * 
	 * @param ref a service reference
	 */
	private final void addingService(ServiceReference ref) {
		
		// Only the first matching reference fills each slot; later matches are ignored. One
		// reference can fill more than one slot.
		if ((null == refHTTP) && isService(ref, HTTP_CLASS)) {
			refHTTP = ref;
		}
		if ((null == refJSON) && isPid(ref, JSON_PID)) {
			refJSON = ref;
		}
		if ((null == refRemote) && isPid(ref, remoteServicePid)) {
			refRemote = ref;
		}
		// check if all services are registered
		boolean registerServlet = ((null != refHTTP) && 
								   (null != refJSON) && 
								   (null != refRemote));
		// The plugin is created only once all three are present, and at most once until it is
		// removed.
		if (registerServlet && (null == webConsolePlugin)) {
			// register
			webConsolePlugin = initPlugin();
			webConsolePlugin.register(bc);
		}
	}
	
	/**
	 * Checks which of the known services are really unregistering and
	 * unregisters the console UI, iff needed.
	 * 
	 * @param ref a service reference
	 */
	private final void removedService(ServiceReference ref) {
		boolean unregisterServlet = false;
		// References are compared by identity, so unregistering a reference that was not kept
		// leaves the plugin up.
		if (ref == refHTTP) {
			refHTTP = null;
			unregisterServlet = true;
		}
		if (ref == refJSON) {
			refJSON = null;
			unregisterServlet = true;
		}
		if (ref == refRemote) {
			refRemote = null;
			unregisterServlet = true;
		}
		// Losing any one service takes the plugin down; it is rebuilt when all three are present
		// again.
		if (unregisterServlet && (null != webConsolePlugin)) {
			// unregister
			webConsolePlugin.unregister();
			webConsolePlugin = null;
		}
	}
	
	private static final boolean isService(ServiceReference ref, String serviceName) {
		String[] classes = (String[]) ref.getProperty("objectClass"); //$NON-NLS-1$
		for (int i = 0, size = classes.length; i < size; i++) { 
			if (serviceName.equals(classes[i])) {
				return true;
			}
		}
		return false;
	}
	
	private static final boolean isPid(ServiceReference ref, String pid) {
		// A missing pid gives null, and equals then returns false.
		String servicePid = ((String) ref.getProperty("service.pid")); //$NON-NLS-1$
		return pid.equals(servicePid);
	}
}
