package com.zalnoren.mbs.impl.services.platform;

import java.io.File;

import com.zalnoren.mbs.impl.services.jsonrpc.JsonRpcTracker;
import com.zalnoren.mbs.impl.services.ua.UATracker;
import com.zalnoren.util.common.PropertyUtils;
import com.zalnoren.util.ref.TimerRef;
import com.zalnoren.util.timer.TimerImpl;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Registers the platform services (timer, thread pool, DB manager, console parser) and runs the
 * console on standard input.
 */
public class Activator implements BundleActivator {

	private TimerImpl timer;
	private ThreadPoolManagerImpl pool;
	private Console console;
	private ServiceRegistration[] regs;
	private ServiceTracker jsonRpc;
	private ServiceTracker ua;

	public void start(BundleContext bc) {
		timer = new TimerImpl();
		TimerRef.setTimer(timer);
		pool = new ThreadPoolManagerImpl();
		File db = new File(PropertyUtils.getProperty(bc, "mbs.storage.root", "storage"), "db");
		console = new Console(bc);
		regs = new ServiceRegistration[] {
			bc.registerService("com.zalnoren.util.timer.Timer", timer, null),
			bc.registerService("com.zalnoren.util.threadpool.ThreadPoolManager", pool, null),
			bc.registerService("com.zalnoren.mbs.services.db.DBManager", new DBManagerImpl(db), null),
			bc.registerService("com.zalnoren.util.parser.ParserService", console, null)
		};
		console.start();
		// the JSON-RPC and UA services, where the optional HTTP, servlet and UserAdmin packages are wired
		try {
			jsonRpc = new JsonRpcTracker(bc);
			jsonRpc.open();
		} catch (LinkageError e) {
			jsonRpc = null;
		}
		try {
			ua = new UATracker(bc);
			ua.open();
		} catch (LinkageError e) {
			ua = null;
		}
	}

	public void stop(BundleContext bc) {
		if (jsonRpc != null) {
			jsonRpc.close();
		}
		if (ua != null) {
			ua.close();
		}
		console.stop();
		for (int i = 0; i < regs.length; i++) {
			regs[i].unregister();
		}
		TimerRef.setTimer(null);
		timer.stop();
		pool.shutdown();
	}
}
