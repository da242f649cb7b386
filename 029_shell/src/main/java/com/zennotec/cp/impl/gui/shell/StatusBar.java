package com.zennotec.cp.impl.gui.shell;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.QSizeF;
import com.trolltech.qt.core.QTimer;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionAdapter;
import com.zennotec.cp.app.gui.basic.KChangeEvent;
import com.zennotec.cp.app.gui.basic.KChangeListener;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.guimodel.KStatusBarPlugin;
import com.zennotec.cp.app.guimodel.TemperaturePlugin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * The status bar below the application page: on the left the home button and the clock, on the
 * right the components of the KStatusBarPlugin services by their position, the component of the
 * TemperaturePlugin and the settings button. A raised plugin component is lifted out of the bar
 * above the dialogs, at the same place.
 */
class StatusBar extends KPanel {

	private static final int GAP = KUtils.is9Inch() ? 6 : 8;

	private final Shell shell;
	private final KPushButton home;
	private final KPushButton settings;
	private final KLabel clock;
	private final QTimer clockTimer;
	private final SimpleDateFormat clockFormat = new SimpleDateFormat("HH:mm");
	/** {KStatusBarPlugin, KComponent, Boolean raised}, by position */
	private final Vector plugins = new Vector();
	private TemperaturePlugin temperature;
	private KComponent temperatureComponent;

	StatusBar(Shell shell) {
		super("Shell.StatusBar");
		this.shell = shell;
		QRectF bounds = GUIConstants.getStatusBarBounds();
		setBounds(bounds);
		setBackground(KSkinManager.getLinearGradient("ControlFrame", "Function Area Background", 0, 0, 0, (int) bounds.height()));
		KComponent line = new KComponent("Shell.StatusBar.Line");
		line.setBounds(0, 0, bounds.width(), KUtils.is9Inch() ? 2 : 3);
		line.setBackground(KSkinManager.getColor("ControlFrame", "Function Line Neutral"));
		add(line);

		home = button(new KActionAdapter() {
			public void releasedShort(KAction action) {
				StatusBar.this.shell.goHome();
			}
		});
		settings = button(new KActionAdapter() {
			public void releasedShort(KAction action) {
				StatusBar.this.shell.openSettings();
			}
		});
		clock = new KLabel();
		clock.setFont(KSkinManager.getFont("StatusBar", "Font"));
		clock.setForeground(KSkinManager.getColor("StatusBar", "Foreground"));
		clock.setVerticalAlignment(ALIGNMENT_VCENTER);
		clock.setHorizontalAlignment(ALIGNMENT_LEFT);
		add(clock);
		clockTimer = new QTimer();
		clockTimer.timeout.connect(this, "tick()");
		clockTimer.start(1000);
		tick();
		languageChanged();
	}

	private KPushButton button(KActionAdapter action) {
		KPushButton button = new KPushButton("", false);
		button.setFont(KSkinManager.getFont("StatusBar", "Font"));
		button.setForeground(KSkinManager.getColor("StatusBar", "Foreground"));
		button.setRounded(4);
		button.addKActionListener(action);
		add(button);
		return button;
	}

	void tick() {
		clock.setText(clockFormat.format(new Date()));
	}

	/**
	 * Sets the shell's texts and tells the plugins of the new language.
	 */
	void languageChanged() {
		home.setText(shell.text("STATUSBAR.HOME", "Home", null));
		settings.setText(shell.text("STATUSBAR.SETTINGS", "Settings", null));
		for (int i = 0; i < plugins.size(); i++) {
			try {
				((KStatusBarPlugin) ((Object[]) plugins.elementAt(i))[0]).onLanguageChanged();
			} catch (Throwable t) {
				Activator.log.error("[Shell] onLanguageChanged", t);
			}
		}
		layout();
	}

	void addPlugin(final KStatusBarPlugin plugin) {
		Shell.runQt(new Runnable() {
			public void run() {
				KComponent component = plugin.createStatusComponent();
				if (component == null) {
					return;
				}
				int position = plugin.getStatusbarPosition();
				int i = 0;
				while (i < plugins.size() && ((KStatusBarPlugin) ((Object[]) plugins.elementAt(i))[0]).getStatusbarPosition() <= position) {
					i++;
				}
				plugins.insertElementAt(new Object[] {plugin, component, Boolean.FALSE}, i);
				add(component);
				layout();
			}
		});
	}

	void removePlugin(final KStatusBarPlugin plugin) {
		Shell.runQt(new Runnable() {
			public void run() {
				for (int i = 0; i < plugins.size(); i++) {
					Object[] entry = (Object[]) plugins.elementAt(i);
					if (entry[0] == plugin) {
						plugins.removeElementAt(i);
						detach((KComponent) entry[1]);
						layout();
						return;
					}
				}
			}
		});
	}

	private void detach(KComponent component) {
		if (component.isDisposed()) {
			return;
		}
		if (component.getParent() == this) {
			remove(component, false);
		} else if (component.scene() != null) {
			component.scene().removeItem(component);
		}
	}

	void setTemperaturePlugin(final TemperaturePlugin plugin) {
		Shell.runQt(new Runnable() {
			public void run() {
				if (temperature == plugin) {
					return;
				}
				if (temperature != null) {
					temperature.setSizeChangeListener(null);
				}
				if (temperatureComponent != null) {
					detach(temperatureComponent);
					temperatureComponent = null;
				}
				temperature = plugin;
				if (plugin != null) {
					temperatureComponent = plugin.getStatusComponent();
					if (temperatureComponent != null) {
						add(temperatureComponent);
					}
					plugin.setSizeChangeListener(new KChangeListener() {
						public void stateChanged(KChangeEvent event) {
							Shell.runQt(new Runnable() {
								public void run() {
									layout();
								}
							});
						}
					});
				}
				layout();
			}
		});
	}

	/**
	 * Lifts the component of the plugin at that position above the dialogs, or puts it back.
	 */
	void setRaised(int position, boolean raised) {
		for (int i = 0; i < plugins.size(); i++) {
			Object[] entry = (Object[]) plugins.elementAt(i);
			KComponent component = (KComponent) entry[1];
			if (((KStatusBarPlugin) entry[0]).getStatusbarPosition() != position || ((Boolean) entry[2]).booleanValue() == raised
					|| component.isDisposed()) {
				continue;
			}
			entry[2] = Boolean.valueOf(raised);
			if (raised && component.getParent() == this) {
				QPointF at = component.scenePos();
				remove(component, false);
				scene().addItem(component);
				component.setPosition(at.x(), at.y());
				component.setZValue(Shell.RAISED_Z);
			} else if (!raised && component.getParent() != this) {
				if (component.scene() != null) {
					component.scene().removeItem(component);
				}
				component.setZValue(0);
				add(component);
			}
		}
		layout();
	}

	/**
	 * Places the items from both ends and centres them vertically.
	 */
	private void layout() {
		double height = getHeight();
		QSizeF size = GUIConstants.getStatusbarButtonSize();
		double x = GAP;
		x = place(home, x, Math.max(size.width(), home.getFontMetrics().width(home.getText()) + 2 * GAP), size.height()) + GAP;
		clock.setBounds(x + GAP, 0, clock.getFontMetrics().width("00:00") + 2 * GAP, height);
		x = getWidth() - GAP;
		double width = Math.max(size.width(), settings.getFontMetrics().width(settings.getText()) + 2 * GAP);
		x -= width;
		place(settings, x, width, size.height());
		if (temperatureComponent != null && !temperatureComponent.isDisposed()) {
			x -= GAP + temperatureComponent.getWidth();
			place(temperatureComponent, x, temperatureComponent.getWidth(), temperatureComponent.getHeight());
		}
		for (int i = plugins.size() - 1; i >= 0; i--) {
			Object[] entry = (Object[]) plugins.elementAt(i);
			KComponent component = (KComponent) entry[1];
			if (component.isDisposed()) {
				continue;
			}
			x -= GAP + component.getWidth();
			if (((Boolean) entry[2]).booleanValue()) {
				component.setPosition(getX() + x, getY() + (height - component.getHeight()) / 2);
			} else {
				place(component, x, component.getWidth(), component.getHeight());
			}
		}
	}

	private double place(KComponent component, double x, double width, double h) {
		component.setBounds(x, Math.round((getHeight() - h) / 2), width, h);
		return x + width;
	}

	protected void release() {
		clockTimer.dispose();
		for (int i = 0; i < plugins.size(); i++) {
			detach((KComponent) ((Object[]) plugins.elementAt(i))[1]);
		}
		plugins.removeAllElements();
		if (temperature != null) {
			temperature.setSizeChangeListener(null);
		}
		if (temperatureComponent != null) {
			detach(temperatureComponent);
		}
		super.release();
	}
}
