package com.zennotec.cp.app.gui.basic;

import java.util.Vector;

import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.data.KInsets;
import com.zennotec.cp.app.gui.skin.KSkinManager;

/**
 * The title bar at the top of an application page: a title followed by the appended sub-titles,
 * e.g. "SCENES > Living room".
 */
public class KPageTitle extends KLabel {

	public static final String SEPARATOR = " > ";

	private String title;
	private Vector titles = new Vector();

	public KPageTitle(String title) {
		super(title);
		this.title = title;
		setFont(KSkinManager.getFont("PageTitle", "Font"));
		setForeground(KSkinManager.getColor("PageTitle", "Foreground"));
		setHorizontalAlignment(ALIGNMENT_LEFT);
		setVerticalAlignment(ALIGNMENT_VCENTER);
		int inset = KUtils.is9Inch() ? 12 : 15;
		setTextInsets(new KInsets(0, inset, 0, inset));
		setSize(GUIConstants.getPageTitleSize());
	}

	/**
	 * Sets the title and drops the appended sub-titles.
	 */
	public void setText(String title) {
		this.title = title;
		if (titles != null) {
			titles.removeAllElements();
		}
		super.setText(title);
	}

	public void appendTitle(String subTitle) {
		titles.addElement(subTitle);
		updateText();
	}

	public void removeLastTitle() {
		if (!titles.isEmpty()) {
			titles.removeElementAt(titles.size() - 1);
			updateText();
		}
	}

	private void updateText() {
		StringBuffer buffer = new StringBuffer(title == null ? "" : title);
		for (int i = 0; i < titles.size(); i++) {
			buffer.append(SEPARATOR).append(titles.elementAt(i));
		}
		super.setText(buffer.toString());
	}
}
