package com.zennotec.cp.app.gui.dialogs;

import com.trolltech.qt.core.QSizeF;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QLine;
import com.trolltech.qt.gui.QLinearGradient;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KControlPanel;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KShadow;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.skin.KSkinManager;

/**
 * A dialog of three parts stacked from the top: a header with title, status icon and information
 * text, the main area that the subclass fills, and a footer with the buttons side by side below its
 * function line. initDialog, called by the subclass's constructor, builds them through the hooks
 * initHeaderUI, initCustomContentUI (with the main area) and initFooterUI.
 */
public abstract class CustomBaseDialog extends BaseDialog {

	public static final int HEADER_HEIGHT = KUtils.is9Inch() ? 22 : 32;
	/**
	 * The height of the footer, function line included.
	 */
	public static final int FOOTER_HEIGHT = KUtils.is9Inch() ? 47 : 66;
	public static final int FOOTER_FUNCTION_LINE_HEIGHT = KControlPanel.FUNCTION_LINE_HEIGHT;

	private static final int MARGIN = KUtils.is9Inch() ? 10 : 14;
	private static final int GAP = 6;

	/**
	 * Dialog skin keys and the skin entries (section, key) they stand for.
	 */
	private static final String[][] SKIN_KEYS = {
		{"Background", "Dialog", "Background"},
		{"Header Background", "SelectionList", "Headline Background"},
		{"Header Foreground", "Dialog", "Header Foreground"},
		{"Header Info Foreground", "Dialog", "Header Foreground Neutral"},
		{"Footer Background", "ControlFrame", "Function Area Background"},
		{"Footer Foreground", "Dialog", "Header Foreground"},
		{"Footer Highlight Background", "SelectionList", "Highlight Background"},
	};

	protected KPanel headerPanel;
	protected KLabel headerTitle;
	protected KLabel headerStatus;
	protected KLabel headerInfo;
	protected KPanel mainAreaPanel;
	protected KPanel footerPanel;
	protected KPushButton button1;

	public CustomBaseDialog(String name) {
		super(name);
		setShadow(new KShadow());
	}

	protected void initDialog() {
		QSizeF size = getDialogSize();
		setSize(size);
		initHeaderUI(this);
		int header = getHeaderHeight();
		double main = size.height() - header - getFooterHeight() - FOOTER_FUNCTION_LINE_HEIGHT;
		mainAreaPanel = new KPanel(name + ".main", true);
		mainAreaPanel.setBounds(0, header, size.width(), Math.max(0, main));
		mainAreaPanel.setBackground(getSkinGradient("Background", 1, (int) Math.max(1, main)));
		add(mainAreaPanel);
		initCustomContentUI(mainAreaPanel);
		initFooterUI(this);
	}

	/**
	 * The size that initDialog gives the dialog.
	 */
	protected QSizeF getDialogSize() {
		return KUtils.is9Inch() ? new QSizeF(446, 210) : new QSizeF(680, 340);
	}

	protected int getHeaderHeight() {
		return HEADER_HEIGHT;
	}

	/**
	 * The height of the footer's buttons, below its function line.
	 */
	protected int getFooterHeight() {
		return FOOTER_HEIGHT - FOOTER_FUNCTION_LINE_HEIGHT;
	}

	protected int getHeaderTitleMaxWidth() {
		return (int) getDialogSize().width() - 2 * MARGIN - getHeaderInfoMaxWidth() - (hasStatusIcon() ? getHeaderHeight() + GAP : 0) - GAP;
	}

	protected int getHeaderInfoMaxWidth() {
		return (int) getDialogSize().width() / 3;
	}

	protected boolean hasStatusIcon() {
		return false;
	}

	/**
	 * Whether the dialog still takes presses while a job runs under the wait cursor.
	 */
	public boolean enableMouseEventsDuringWaitCursor() {
		return true;
	}

	protected void initHeaderUI(KPanel parent) {
		double width = getDialogSize().width();
		int height = getHeaderHeight();
		headerPanel = new KPanel(name + ".header", true);
		headerPanel.setBounds(0, 0, width, height);
		headerPanel.setBackground(getSkinGradient("Header Background", 1, height));

		headerTitle = new KLabel();
		headerTitle.setFont(KSkinManager.getFont("Dialog", "Headline Font"));
		headerTitle.setForeground(getSkinColor("Header Foreground", 1));
		headerTitle.setBounds(MARGIN, 0, getHeaderTitleMaxWidth(), height);
		headerPanel.add(headerTitle);

		int infoWidth = getHeaderInfoMaxWidth();
		headerStatus = new KLabel();
		headerStatus.setHorizontalAlignment(KComponent.ALIGNMENT_HCENTER);
		headerStatus.setBounds(width - MARGIN - infoWidth - GAP - height, 0, height, height);
		headerStatus.setVisible(hasStatusIcon());
		headerPanel.add(headerStatus);

		headerInfo = new KLabel();
		headerInfo.setForeground(getSkinColor("Header Info Foreground", 1));
		headerInfo.setHorizontalAlignment(KComponent.ALIGNMENT_RIGHT);
		headerInfo.setBounds(width - MARGIN - infoWidth, 0, infoWidth, height);
		headerPanel.add(headerInfo);
		parent.add(headerPanel);
	}

	/**
	 * Fills the main area; it spans the dialog between header and footer.
	 */
	protected void initCustomContentUI(KPanel parent) {
	}

	protected void initFooterUI(KPanel parent) {
		double width = getDialogSize().width();
		int height = getFooterHeight();
		KControlPanel footer = new KControlPanel(name + ".footer", true);
		footer.setFunctionLineHeight(FOOTER_FUNCTION_LINE_HEIGHT);
		footer.setBounds(0, getHeaderHeight() + mainAreaPanel.getHeight(), width, height + FOOTER_FUNCTION_LINE_HEIGHT);
		footer.setBackground(getSkinGradient("Footer Background", 1, height + FOOTER_FUNCTION_LINE_HEIGHT));
		footerPanel = footer;

		KPushButton[] all = createButtons();
		QLine[] separators = new QLine[Math.max(0, all.length - 1)];
		double buttonWidth = all.length == 0 ? 0 : (width - 2 * separators.length) / all.length;
		for (int i = 0; i < all.length; i++) {
			int x = (int) Math.round(i * (buttonWidth + 2));
			all[i].setBounds(x, FOOTER_FUNCTION_LINE_HEIGHT, Math.round((i + 1) * (buttonWidth + 2)) - 2 - x, height);
			all[i].setForeground(getSkinColor("Footer Foreground", 1));
			all[i].setFont(KSkinManager.getFont("Dialog", "Headline Font"));
			all[i].setTransparent(false);
			all[i].setBackgroundBrush(null);
			all[i].setDisabledBackgroundBrush(null);
			all[i].setPressedBackgroundBrush(new QBrush(getSkinColor("Footer Highlight Background", 1)));
			footer.add(all[i]);
			if (i > 0) {
				separators[i - 1] = new QLine(x - 2, FOOTER_FUNCTION_LINE_HEIGHT, x - 2, FOOTER_FUNCTION_LINE_HEIGHT + height);
			}
		}
		footer.setSeparators(separators);
		button1 = all.length > 0 ? all[0] : null;
		parent.add(footer);
	}

	/**
	 * A color of the dialog skin by key; this skin has one look for all variants.
	 */
	protected QColor getSkinColor(String key, int variant) {
		String[] entry = skinEntry(key);
		return KSkinManager.getColor(entry[0], entry[1]);
	}

	/**
	 * A vertical gradient of the dialog skin by key, over the height.
	 */
	protected QLinearGradient getSkinGradient(String key, int variant, int height) {
		String[] entry = skinEntry(key);
		return KSkinManager.getLinearGradient(entry[0], entry[1], 0, 0, 0, height);
	}

	private static String[] skinEntry(String key) {
		for (int i = 0; i < SKIN_KEYS.length; i++) {
			if (SKIN_KEYS[i][0].equals(key)) {
				return new String[] { SKIN_KEYS[i][1], SKIN_KEYS[i][2] };
			}
		}
		return new String[] { "Dialog", key };
	}

	protected void release() {
		headerPanel = null;
		headerTitle = null;
		headerStatus = null;
		headerInfo = null;
		mainAreaPanel = null;
		footerPanel = null;
		button1 = null;
		super.release();
	}
}
