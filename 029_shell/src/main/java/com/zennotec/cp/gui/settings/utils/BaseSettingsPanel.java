package com.zennotec.cp.gui.settings.utils;

import org.osgi.framework.BundleContext;

import com.zennotec.cp.app.appmodel.ApplicationLocalizer;
import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KSelectbox;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.basic.data.KInsets;
import com.zennotec.cp.app.gui.basic.ui.KControlPanelUI;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.sys.config.CPConfigurable;
import com.zennotec.cp.sys.config.ConfigNode;

/**
 * A settings panel of an application: a grid of two columns and three rows of cells, each a
 * title over a control, filling the panel area of the settings screen.
 */
public class BaseSettingsPanel extends KPanel {

	private static final int COLUMNS = 2;
	private static final int ROWS = 3;
	private static final int TITLE_HEIGHT = KUtils.is9Inch() ? 34 : 45;
	private static final int CONTROL_HEIGHT = KUtils.is9Inch() ? 48 : 64;
	private static final int MARGIN = KUtils.is9Inch() ? 8 : 10;

	protected CPConfigurable configurable;
	protected ApplicationLocalizer localizer;

	public BaseSettingsPanel(BundleContext bc, ApplicationService service, ApplicationLocalizer loc) {
		super("Settings panel " + service.getType() + "_" + service.getInstanceId());
		configurable = service;
		localizer = loc;
		setTransparent(true);
		// the panel area of the settings screen: two cell columns over all cell rows
		setSize(GUIConstants.getCellSize(GUIConstants.getLastCellRow() + 1, COLUMNS));
	}

	/**
	 * Puts the control with its title into the cell at the column (0, 1) and row (0 to 2).
	 */
	public void addCell(String title, KComponent control, int column, int row) {
		double gap = GUIConstants.getFrameHorizontalGap();
		double width = (getWidth() - (COLUMNS - 1) * gap) / COLUMNS;
		double height = (getHeight() - (ROWS - 1) * gap) / ROWS;
		KPanel cell = new KPanel("Settings cell " + column + "," + row);
		cell.setBounds(column * (width + gap), row * (height + gap), width, height);
		cell.setBackground(KSkinManager.getLinearGradient("ControlFrame", "Background", 0, 0, 0, (int) height));
		KControlPanelUI.setRoundedAndShadow(cell);

		KLabel label = new KLabel(title);
		label.setBounds(0, 0, width, TITLE_HEIGHT);
		label.setFont(KSkinManager.getFont("ControlFrame", "Information Font"));
		label.setTextInsets(new KInsets(0, MARGIN, 0, MARGIN));
		cell.add(label);

		double top = TITLE_HEIGHT + Math.max(0, (height - TITLE_HEIGHT - CONTROL_HEIGHT - MARGIN) / 2);
		control.setBounds(MARGIN, top, width - 2 * MARGIN, CONTROL_HEIGHT);
		cell.add(control);
		add(cell);
	}

	/**
	 * The property of the root node of the application's configuration, null without one.
	 */
	public Object getConfigProperty(String key) {
		ConfigNode config = configurable == null ? null : configurable.getConfig();
		return config == null ? null : config.getProperty(key);
	}

	/**
	 * A select box of the texts optionsPrefix + 1 to optionsPrefix + count, nothing selected.
	 */
	public KSelectbox getSelectBox(String optionsPrefix, int count) {
		KSelectbox box = new KSelectbox();
		for (int i = 1; i <= count; i++) {
			box.addElement(localizer.getLocalizedProperty(optionsPrefix + i));
		}
		return box;
	}

	protected void release() {
		configurable = null;
		localizer = null;
		super.release();
	}
}
