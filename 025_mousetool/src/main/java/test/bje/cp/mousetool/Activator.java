package test.bje.cp.mousetool;

import com.zalnoren.util.parser.ParserService;
import com.zalnoren.util.pcommands.PluggableCommands;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.http.HttpService;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

public class Activator implements BundleActivator, ServiceTrackerCustomizer {

	//logger
	public static DateFormat dateFormmater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	//services
	static ParserService parserService;
	/**
	 * Matches either a ParserService or an HttpService, so one tracker serves both and
	 * addingService tells them apart by instanceof.
	 */
	private static final String FILTER =
		"(|" +
			"(" + Constants.OBJECTCLASS + "=" + ParserService.class.getName() + ")" +
			"(" + Constants.OBJECTCLASS + "=" + HttpService.class.getName() + ")" +
	    ")";
	
	//members
	private HttpService httpService = null;
	private MouseTool tool = null;
	private ServiceRegistration reg = null;
	private ServiceTracker tracker;
	private BundleContext bc = null;
	private MouseServlet servlet = null;
	
	public Activator() {
	}

	/* (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext _bc) throws Exception {
		bc = _bc;
		tool = new MouseTool(bc);
		
		// The tool must exist before open(), because open() calls addingService for services
		// already registered, and that passes the tool to MouseServlet.
		tracker = new ServiceTracker(bc, bc.createFilter(FILTER), this);
        tracker.open();
		
        //register mouse commands
		Hashtable reg_props = new Hashtable(3);
		reg_props.put("group", "bjem");    
		reg_props.put("description", "This group enabled bje mouse commands"); 
		// The "group" property names the console command group that the tool's commands are
		// registered under.
		reg = bc.registerService(PluggableCommands.class.getName(), tool, reg_props);
	}
	
	/* (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Commands are unregistered before cleanup so no console command reaches the tool after it
		// is cleaned up.
		if(reg != null) reg.unregister();
		reg = null;
		
		//clear
		tool.cleanup();
		tool = null;

		if(tracker != null) {
			// Closing the tracker calls removedService for each tracked service, which unregisters
			// the servlet aliases.
			tracker.close();
			tracker = null;
		}
	}

	public Object addingService(ServiceReference reference) {
		Object service = bc.getService(reference);
		
		if(service instanceof ParserService) {
			parserService = (ParserService)service;
		} else if(service instanceof HttpService) {
			httpService = (HttpService)service;
			
			//register servlet and resources
			try {
				servlet = new MouseServlet(bc, tool);
				// A registration failure is only printed; the HttpService is still returned and
				// tracked.
				httpService.registerServlet("/bjem", servlet, null, new HttpContextImpl(bc.getBundle()));
				httpService.registerResources("/bjem/res", "/resources", new HttpContextImpl(bc.getBundle()));
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return service;
	}

	public void modifiedService(ServiceReference reference, Object service) {
	}

	public void removedService(ServiceReference reference, Object service) {
		if(service instanceof ParserService) {
			parserService = null;
		} else if(service instanceof HttpService) {
			if(httpService != null) {
				servlet.cleanup();
				
				// Unregisters the nested resource alias before its enclosing servlet alias, the
				// reverse of registration order.
				httpService.unregister("/bjem/res");
				httpService.unregister("/bjem");
				httpService = null;
			}
		}
		bc.ungetService(reference);
	}

	
	/**
	 * Without a tracked ParserService, the command is silently dropped.
	 */
	public static void callConsoleCommand(String command) {
		if(parserService != null) {
			parserService.parseCommand(command);
		}
	}
}
