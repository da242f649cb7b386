package com.zennotec.cp.impl.gui.shell;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QGraphicsSceneMouseEvent;
import com.trolltech.qt.gui.QGraphicsView;
import com.trolltech.qt.gui.QWidget;
import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.gui.AccessControl;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KMouseListener;
import com.zennotec.cp.app.gui.basic.KMouseMotionListener;
import com.zennotec.cp.app.gui.basic.KPageTitle;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KScene;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.util.InterruptableJob;
import com.zennotec.cp.app.guimodel.ApplicationGUI;
import com.zennotec.cp.app.guimodel.ApplicationGUIFactory;
import com.zennotec.cp.app.guimodel.ApplicationWindowListener;
import com.zennotec.cp.app.guimodel.CacheableGUI;
import com.zennotec.cp.app.guimodel.KShell;
import com.zennotec.cp.app.guimodel.spi.ShellGUI;
import com.zennotec.cp.impl.gui.shell.settings.SettingsScreen;

import java.text.MessageFormat;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.osgi.framework.BundleContext;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * The shell: its KScene in the splash view, the page of the shown application above the status
 * bar, the switches between applications, the access level and the scene's mouse input. Its
 * state changes on the Qt thread only; the public methods may be called from any thread.
 * <p>
 * The home screen is the GUI of the CP-WELCOME application; while no GUI factory serves it, a
 * plain page with a button per application that has a GUI stands in. The type CP-SETTINGS, id -1,
 * is the settings screen.
 */
public class Shell implements KShell, ShellGUI {

	static final String SPLASH_NAME = "BJE3.0 Splashscreen";
	static final String HOME_TYPE = "CP-WELCOME";
	static final String SHELL_TYPE = "CP-SHELL";
	static final String SETTINGS_TYPE = "CP-SETTINGS";
	static final String SWITCH_TOPIC = "com/zennotec/shell/appswitchoperation/started";
	/** Put into the activation properties: the result the switch returns, 0 or 1. */
	static final String REQUEST_STATUS_PROP = "APPLICATION_REQUEST_STATUS_PROP";

	static final double RAISED_Z = 100000;
	static final double WAIT_Z = 1000000;

	private final BundleContext bc;
	private final KScene scene;
	private final KPanel page;
	private final StatusBar statusBar;
	private QGraphicsView view;
	private EventAdmin eventAdmin;
	private ShellApplication shellApplication;

	/** "type_id" -> ContextImpl */
	private final Hashtable contexts = new Hashtable();
	private final Vector factories = new Vector();
	/** the GUIs marked busy by setActivityState */
	private final Vector busy = new Vector();

	/** the context of the shown GUI; null while the plain home page is shown */
	private ContextImpl current;
	private ApplicationGUI currentGUI;
	private KComponent shownPage;
	private KPanel frame;
	private HomePage homePage;
	private SettingsScreen settingsScreen;
	private SwitchingOperation asking;
	private MessageDialog question;
	private boolean started;

	Shell(BundleContext bc) {
		this.bc = bc;
		scene = new KScene(GUIConstants.getSceneBounds());
		KPanel background = new KPanel("Shell.Background");
		background.setBounds(GUIConstants.getSceneBounds());
		background.setBackground(KSkinManager.getColor("Scene", "Background"));
		background.setZValue(-10);
		scene.addItem(background);
		page = new KPanel("Shell.Page", true);
		page.setSize(GUIConstants.getApplicationPageSize());
		scene.addItem(page);
		statusBar = new StatusBar(this);
		statusBar.setZValue(10);
		scene.addItem(statusBar);
	}

	/**
	 * Runs the runnable on the Qt thread and waits for it; at once when called there.
	 */
	static void runQt(final Runnable r) {
		QCoreApplication.invokeAndWait(new Runnable() {
			public void run() {
				try {
					r.run();
				} catch (Throwable t) {
					Activator.log.error("[Shell] " + t, t);
				}
			}
		});
	}

	KScene getScene() {
		return scene;
	}

	StatusBar getStatusBar() {
		return statusBar;
	}

	BundleContext getBundleContext() {
		return bc;
	}

	void setEventAdmin(EventAdmin admin) {
		eventAdmin = admin;
	}

	void setShellApplication(ShellApplication application) {
		shellApplication = application;
	}

	/**
	 * A text of the CP-SHELL application, with {0}.. replaced by the parameters.
	 */
	String text(String key, String def, Object[] params) {
		ShellApplication app = shellApplication;
		String text = app != null ? app.getLocalizer().getLocalizedProperty(key, def) : def;
		return params == null ? text : MessageFormat.format(text, params);
	}

	/**
	 * The title of an application: its TITLE text from the project, else its type and id.
	 */
	static String title(ApplicationService service) {
		int id = service.getInstanceId();
		return service.getLocalizer().getLocalizedProperty(id == -1 ? "TITLE" : id + ".TITLE", service.getType() + (id == -1 ? "" : " " + id));
	}

	// ---------------------------------------------------------------- the view

	/**
	 * Puts the scene into the splash view, whose widgets the posted event frees, or into a view of
	 * its own without splash, and shows the home screen.
	 */
	void takeOver() {
		if (started) {
			return;
		}
		started = true;
		List widgets = QApplication.allWidgets();
		for (int i = 0; i < widgets.size(); i++) {
			QWidget w = (QWidget) widgets.get(i);
			if (w instanceof QGraphicsView && SPLASH_NAME.equals(w.objectName())) {
				view = (QGraphicsView) w;
			}
		}
		if (view != null) {
			view.setScene(scene);
			QCoreApplication.postEvent(view, new QEvent(QEvent.Type.User));
		} else {
			view = new QGraphicsView(scene);
			view.setObjectName("BJE3.0 Shell");
			view.setFrameShape(QFrame.Shape.NoFrame);
			view.setFixedSize(KUtils.getScreenSize());
			view.setWindowTitle("BJE Comfort Panel");
			view.show();
		}
		showHome();
		System.out.println("[Shell] home screen shown");
	}

	void close() {
		if (asking != null) {
			asking.interrupt();
		}
		if (question != null) {
			question.destroy();
			question = null;
		}
		closeCurrent();
		if (homePage != null) {
			homePage.destroy();
			homePage = null;
		}
		statusBar.destroy();
		if (view != null && view.nativeId() != 0 && !SPLASH_NAME.equals(view.objectName())) {
			view.dispose();
			scene.dispose();
		}
	}

	// ---------------------------------------------------------------- services and factories

	private static String key(String type, int id) {
		return type + '_' + id;
	}

	ContextImpl getContext(String type, int id) {
		return (ContextImpl) contexts.get(key(type, id));
	}

	ContextImpl getContext(ApplicationService service) {
		return service == null ? null : getContext(service.getType(), service.getInstanceId());
	}

	/**
	 * The contexts, ordered by type and id.
	 */
	ContextImpl[] getContexts() {
		Object[] all = contexts.values().toArray();
		ContextImpl[] sorted = new ContextImpl[all.length];
		for (int i = 0; i < all.length; i++) {
			ContextImpl c = (ContextImpl) all[i];
			int j = i;
			while (j > 0 && compare(sorted[j - 1], c) > 0) {
				sorted[j] = sorted[j - 1];
				j--;
			}
			sorted[j] = c;
		}
		return sorted;
	}

	private static int compare(ContextImpl a, ContextImpl b) {
		int c = a.getType().compareTo(b.getType());
		return c != 0 ? c : a.getId() - b.getId();
	}

	private static boolean serves(ApplicationGUIFactory factory, String type) {
		String[] types = factory.getApplicationTypes();
		for (int i = 0; types != null && i < types.length; i++) {
			if (type.equals(types[i])) {
				return true;
			}
		}
		return false;
	}

	private ApplicationGUIFactory factoryFor(String type) {
		for (int i = 0; i < factories.size(); i++) {
			ApplicationGUIFactory f = (ApplicationGUIFactory) factories.elementAt(i);
			if (serves(f, type)) {
				return f;
			}
		}
		return null;
	}

	void addService(final ApplicationService service) {
		runQt(new Runnable() {
			public void run() {
				ContextImpl ctx = new ContextImpl(Shell.this, service);
				contexts.put(key(ctx.getType(), ctx.getId()), ctx);
				attach(ctx, factoryFor(ctx.getType()));
				applicationsChanged();
			}
		});
	}

	void removeService(final ApplicationService service) {
		runQt(new Runnable() {
			public void run() {
				ContextImpl ctx = (ContextImpl) contexts.remove(key(service.getType(), service.getInstanceId()));
				if (ctx != null) {
					boolean shown = detach(ctx);
					if (shown) {
						showHome();
					}
					applicationsChanged();
				}
			}
		});
	}

	void addFactory(final ApplicationGUIFactory factory) {
		runQt(new Runnable() {
			public void run() {
				factories.addElement(factory);
				ContextImpl[] all = getContexts();
				for (int i = 0; i < all.length; i++) {
					if (all[i].getFactory() == null && serves(factory, all[i].getType())) {
						attach(all[i], factory);
					}
				}
				if (started && homePage != null && shownPage == homePage && serves(factory, HOME_TYPE)) {
					showHome();
				}
				applicationsChanged();
			}
		});
	}

	void removeFactory(final ApplicationGUIFactory factory) {
		runQt(new Runnable() {
			public void run() {
				factories.removeElement(factory);
				boolean shown = false;
				ContextImpl[] all = getContexts();
				for (int i = 0; i < all.length; i++) {
					if (all[i].getFactory() == factory) {
						shown |= detach(all[i]);
						attach(all[i], factoryFor(all[i].getType()));
					}
				}
				if (shown) {
					showHome();
				}
				applicationsChanged();
			}
		});
	}

	/**
	 * Hands the context to the factory, which hears of it before it is asked for a GUI.
	 */
	private void attach(ContextImpl ctx, ApplicationGUIFactory factory) {
		if (factory == null) {
			return;
		}
		ctx.setFactory(factory);
		try {
			factory.applicationServiceCreated(ctx);
		} catch (Throwable t) {
			Activator.log.error("[Shell] applicationServiceCreated " + ctx, t);
		}
	}

	/**
	 * Closes the GUIs of the context and tells its factory that it goes.
	 *
	 * @return whether its GUI was the shown one
	 */
	private boolean detach(ContextImpl ctx) {
		boolean shown = current == ctx;
		if (shown) {
			closeCurrent();
		}
		ApplicationGUI cached = ctx.getCachedGUI();
		ctx.setCachedGUI(null);
		if (cached != null) {
			deactivate(cached);
		}
		ApplicationGUIFactory factory = ctx.getFactory();
		ctx.setFactory(null);
		if (factory != null) {
			try {
				factory.applicationServiceDeleting(ctx);
			} catch (Throwable t) {
				Activator.log.error("[Shell] applicationServiceDeleting " + ctx, t);
			}
		}
		return shown;
	}

	private void applicationsChanged() {
		if (homePage != null && shownPage == homePage) {
			homePage.refresh();
		}
	}

	/**
	 * @param characterType the embedded view, or 0 for the full page GUI
	 */
	ApplicationGUI createApplicationGUI(ApplicationService service, int characterType) {
		ContextImpl ctx = getContext(service);
		ApplicationGUIFactory factory = ctx == null ? null : ctx.getFactory();
		if (factory == null) {
			return null;
		}
		return characterType == 0 ? factory.createApplicationGUI(ctx) : factory.createApplicationGUI(ctx, characterType);
	}

	// ---------------------------------------------------------------- switching

	public void showApplicationGUI(String type, int instanceId, Dictionary props) {
		SwitchingOperation operation = new SwitchingOperation(this, type, instanceId, props);
		if (QCoreApplication.isGuiThread()) {
			operation.launch();
		} else {
			operation.start();
		}
	}

	void goHome() {
		new SwitchingOperation(this, HOME_TYPE, -1, null).launch();
	}

	void postSwitchStarted(String type, int id) {
		EventAdmin admin = eventAdmin;
		if (admin != null) {
			Hashtable props = new Hashtable();
			props.put("appType", type);
			props.put("appId", Integer.valueOf(id));
			admin.postEvent(new Event(SWITCH_TOPIC, (Dictionary) props));
		}
	}

	/**
	 * Carries out the switch: at once, or after the user agreed to leave the busy application.
	 */
	int perform(final SwitchingOperation op) {
		final boolean canAsk = !QCoreApplication.isGuiThread();
		final int[] result = new int[1];
		runQt(new Runnable() {
			public void run() {
				result[0] = decide(op, canAsk);
			}
		});
		if (result[0] != SwitchingOperation.ASK) {
			return result[0];
		}
		final int answer = op.awaitAnswer();
		runQt(new Runnable() {
			public void run() {
				if (question != null) {
					question.hideDialog();
					question.destroy();
					question = null;
				}
				asking = null;
				if (answer != SwitchingOperation.ACCEPTED) {
					result[0] = answer;
				} else if (op.isInterrupted()) {
					result[0] = SwitchingOperation.INTERRUPTED;
				} else {
					result[0] = switchTo(op.getType(), op.getId(), op.getProperties(), SwitchingOperation.ACCEPTED);
				}
			}
		});
		return result[0];
	}

	private int decide(final SwitchingOperation op, boolean canAsk) {
		if (op.isInterrupted()) {
			return SwitchingOperation.INTERRUPTED;
		}
		ContextImpl target = getContext(op.getType(), op.getId());
		boolean own = isHome(op.getType(), op.getId()) || isSettings(op.getType(), op.getId());
		if (!own && (target == null || target.getFactory() == null || AccessControl.getCurrentLevel() < target.getService().getAccessLevel())) {
			return SwitchingOperation.NOT_AVAILABLE;
		}
		if (currentGUI == null || current == target || !busy.contains(currentGUI)) {
			return switchTo(op.getType(), op.getId(), op.getProperties(), SwitchingOperation.SWITCHED);
		}
		if (!canAsk || asking != null) {
			return SwitchingOperation.BUSY;
		}
		asking = op;
		String wanted = target != null ? title(target.getService())
				: isSettings(op.getType(), op.getId()) ? text("SETTINGS", "Settings", null) : text("HOME", "Home", null);
		String shown = title(current.getService());
		question = new MessageDialog("Shell.Switch", text("SWITCH.TITLE", "{0}", new Object[] {wanted}),
				text("SWITCH.MESSAGE", "{0} asks to be shown. Leave {1}?", new Object[] {wanted, shown}),
				new String[] {text("SWITCH.ACCEPT", "Switch", null), text("SWITCH.REJECT", "Stay", null)}, false) {
			protected void buttonReleased(int button) {
				op.answer(button == 0 ? SwitchingOperation.ACCEPTED : SwitchingOperation.REJECTED);
			}
		};
		question.showDialog(false, true);
		return SwitchingOperation.ASK;
	}

	private static boolean isHome(String type, int id) {
		return HOME_TYPE.equals(type) && id == -1;
	}

	private static boolean isSettings(String type, int id) {
		return SETTINGS_TYPE.equals(type) && id == -1;
	}

	void showHome() {
		switchTo(HOME_TYPE, -1, null, SwitchingOperation.SWITCHED);
	}

	/**
	 * Shows the GUI of the application; on the Qt thread.
	 *
	 * @return status (0 or 1) when shown, else NOT_AVAILABLE
	 */
	private int switchTo(String type, int id, Dictionary props, int status) {
		ContextImpl ctx = getContext(type, id);
		Hashtable activation = new Hashtable();
		if (props != null) {
			for (Enumeration e = props.keys(); e.hasMoreElements();) {
				Object k = e.nextElement();
				activation.put(k, props.get(k));
			}
		}
		activation.put(REQUEST_STATUS_PROP, Integer.valueOf(status));
		if (ctx != null && ctx == current && currentGUI != null) {
			ctx.setActivationProperties(activation);
			try {
				currentGUI.showApplicationGUI(activation);
			} catch (Throwable t) {
				Activator.log.error("[Shell] showApplicationGUI " + ctx, t);
			}
			return status;
		}
		ApplicationGUI gui = null;
		boolean opened = false;
		if (ctx != null && ctx.getFactory() != null) {
			ctx.setActivationProperties(activation);
			gui = ctx.getCachedGUI();
			if (gui == null) {
				opened = true;
				try {
					gui = ctx.getFactory().createApplicationGUI(ctx);
				} catch (Throwable t) {
					Activator.log.error("[Shell] createApplicationGUI " + ctx, t);
				}
				if (gui != null && gui.getUI() == null) {
					deactivate(gui);
					gui = null;
				}
			}
		}
		if (gui == null) {
			if (isSettings(type, id)) {
				if (settingsScreen == null) {
					closeCurrent();
					settingsScreen = new SettingsScreen(bc);
					showPage(settingsScreen, null);
				}
				return status;
			}
			if (!isHome(type, id)) {
				return SwitchingOperation.NOT_AVAILABLE;
			}
			closeCurrent();
			showPlainHome();
			return status;
		}
		closeCurrent();
		current = ctx;
		currentGUI = gui;
		if (gui instanceof CacheableGUI) {
			ctx.setCachedGUI(gui);
		}
		showPage(gui.getUI(), title(ctx.getService()));
		try {
			if (gui instanceof ApplicationWindowListener) {
				if (opened) {
					((ApplicationWindowListener) gui).windowOpened();
				} else {
					gui.showApplicationGUI(activation);
				}
				((ApplicationWindowListener) gui).windowActivated();
			} else {
				gui.showApplicationGUI(activation);
			}
		} catch (Throwable t) {
			Activator.log.error("[Shell] showing " + ctx, t);
		}
		System.out.println("[Shell] shown " + type + " " + id);
		return status;
	}

	private void showPlainHome() {
		if (homePage == null) {
			homePage = new HomePage(this);
		}
		homePage.refresh();
		showPage(homePage, null);
	}

	/**
	 * Puts the component on the page; one smaller than the page gets the page title above it.
	 */
	private void showPage(KComponent ui, String title) {
		removePage();
		double titleHeight = GUIConstants.getPageTitleSize().height();
		if (title != null && ui.getWidth() < page.getWidth() && ui.getHeight() + titleHeight <= page.getHeight() && ui.getX() == 0 && ui.getY() == 0) {
			frame = new KPanel("Shell.Frame");
			frame.setSize(page.getSize());
			frame.add(new KPageTitle(title));
			QPointF at = GUIConstants.getControlFrameLocation(0, 0);
			ui.setPosition(at.x(), at.y() + titleHeight);
			frame.add(ui);
			page.add(frame);
		} else {
			page.add(ui);
		}
		ui.setVisible(true);
		shownPage = ui;
	}

	private void removePage() {
		if (shownPage == null) {
			return;
		}
		KComponent ui = shownPage;
		shownPage = null;
		if (ui == settingsScreen) {
			settingsScreen = null;
			((SettingsScreen) ui).close();
		} else if (frame != null) {
			if (!ui.isDisposed() && ui.getParent() == frame) {
				frame.remove(ui, false);
				ui.setPosition(0, 0);
			}
			frame.destroy();
			frame = null;
		} else if (!ui.isDisposed() && ui.getParent() == page) {
			page.remove(ui, false);
		}
	}

	/**
	 * Takes the shown GUI off the page: a cacheable one is kept for its next showing, another one
	 * is deactivated.
	 */
	private void closeCurrent() {
		ApplicationGUI gui = currentGUI;
		ContextImpl ctx = current;
		currentGUI = null;
		current = null;
		if (gui == null) {
			removePage();
			return;
		}
		try {
			if (gui instanceof ApplicationWindowListener) {
				((ApplicationWindowListener) gui).windowDeactivated();
				if (ctx.getCachedGUI() != gui) {
					((ApplicationWindowListener) gui).windowClosing();
				}
			}
		} catch (Throwable t) {
			Activator.log.error("[Shell] window callback " + ctx, t);
		}
		removePage();
		if (ctx.getCachedGUI() != gui) {
			deactivate(gui);
		}
	}

	private void deactivate(ApplicationGUI gui) {
		busy.removeElement(gui);
		try {
			gui.deactivate();
		} catch (Throwable t) {
			Activator.log.error("[Shell] deactivate " + gui, t);
		}
	}

	void setActivityState(final boolean active, final ApplicationGUI gui) {
		runQt(new Runnable() {
			public void run() {
				busy.removeElement(gui);
				if (active && gui != null) {
					busy.addElement(gui);
				}
			}
		});
	}

	/**
	 * The shown application and whether it is busy, e.g. "CP-MEDIA -1 busy"; "home" for the plain
	 * home page.
	 */
	String describeCurrent() {
		final String[] s = new String[1];
		runQt(new Runnable() {
			public void run() {
				s[0] = current == null ? (!started ? "splash" : settingsScreen != null ? "settings" : "home") : current.getType() + " " + current.getId() + (busy.contains(currentGUI) ? " busy" : "");
			}
		});
		return s[0];
	}

	// ---------------------------------------------------------------- access level

	/**
	 * Sets the user's access level and tells the GUIs.
	 */
	void setAccessLevel(final int level) {
		runQt(new Runnable() {
			public void run() {
				AccessControl.setCurrentLevel(level);
				ContextImpl[] all = getContexts();
				for (int i = 0; i < all.length; i++) {
					if (all[i].getCachedGUI() != null && all[i].getCachedGUI() != currentGUI) {
						accessLevelChanged(all[i].getCachedGUI(), level);
					}
				}
				if (currentGUI != null) {
					accessLevelChanged(currentGUI, level);
				}
				applicationsChanged();
				statusBar.repaint();
			}
		});
	}

	private static void accessLevelChanged(ApplicationGUI gui, int level) {
		try {
			gui.accessLevelChanged(level);
			ApplicationGUI[] children = gui.getChildren();
			for (int i = 0; children != null && i < children.length; i++) {
				if (children[i] != null) {
					accessLevelChanged(children[i], level);
				}
			}
		} catch (Throwable t) {
			Activator.log.error("[Shell] accessLevelChanged " + gui, t);
		}
	}

	// ---------------------------------------------------------------- status bar, settings

	public void setStatusBarPluginRaised(final int statusbarPosition, final boolean raised) {
		runQt(new Runnable() {
			public void run() {
				statusBar.setRaised(statusbarPosition, raised);
			}
		});
	}

	void openSettings() {
		new SwitchingOperation(this, SETTINGS_TYPE, -1, null).launch();
	}

	void languageChanged() {
		runQt(new Runnable() {
			public void run() {
				statusBar.languageChanged();
				applicationsChanged();
			}
		});
	}

	// ---------------------------------------------------------------- wait dialog

	void jobWaitDialog(InterruptableJob job, int delay, String jobName, String jobInfo, KComponent component) {
		new JobWait(this, job, delay, jobName, jobInfo, component).start();
	}

	// ---------------------------------------------------------------- ShellGUI

	public void mousePress(int x, int y) {
		inject(QEvent.Type.GraphicsSceneMousePress, x, y);
	}

	public void mouseRelease(int x, int y) {
		inject(QEvent.Type.GraphicsSceneMouseRelease, x, y);
	}

	public void mouseDrag(int x, int y) {
		inject(QEvent.Type.GraphicsSceneMouseMove, x, y);
	}

	/**
	 * Delivers a left button event at the scene point as a press on the screen would be.
	 */
	private void inject(final QEvent.Type type, final int x, final int y) {
		runQt(new Runnable() {
			public void run() {
				QGraphicsSceneMouseEvent event = new QGraphicsSceneMouseEvent(type);
				event.setScenePos(new QPointF(x, y));
				event.setButton(Qt.MouseButton.LeftButton);
				QCoreApplication.sendEvent(scene, event);
			}
		});
	}

	public void addSceneMouseListener(KMouseListener listener) {
		scene.addMouseListener(listener);
	}

	public void removeSceneMouseListener(KMouseListener listener) {
		scene.removeMouseListener(listener);
	}

	public void addSceneMouseMotionListener(KMouseMotionListener listener) {
		scene.addMouseMotionListener(listener);
	}

	public void removeSceneMouseMotionListener(KMouseMotionListener listener) {
		scene.removeMouseMotionListener(listener);
	}
}
