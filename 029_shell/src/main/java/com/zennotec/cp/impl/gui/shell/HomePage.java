package com.zennotec.cp.impl.gui.shell;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QSizeF;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionAdapter;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KPageTitle;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPushButton;

/**
 * The plain home page, shown while no GUI factory serves CP-WELCOME: the welcome title and a
 * button per application that has a GUI, in the cells of the page.
 */
class HomePage extends KPanel {

	private final Shell shell;
	private final KPageTitle title;
	private final KPanel buttons;

	HomePage(Shell shell) {
		super("Shell.HomePage");
		this.shell = shell;
		setSize(GUIConstants.getApplicationPageSize());
		title = new KPageTitle("");
		add(title);
		buttons = new KPanel("Shell.HomePage.Buttons");
		buttons.setBounds(0, title.getHeight(), getWidth(), getHeight() - title.getHeight());
		add(buttons);
	}

	/**
	 * Makes the title and the buttons anew.
	 */
	void refresh() {
		ContextImpl welcome = shell.getContext(Shell.HOME_TYPE, -1);
		title.setText(welcome != null ? Shell.title(welcome.getService()) : shell.text("HOME", "Home", null));
		buttons.removeAll(true);
		int columns = GUIConstants.getLastCellColumn() + 1;
		int cells = columns * (GUIConstants.getLastCellRow() + 1);
		QSizeF size = GUIConstants.getApplicationButtonSize();
		ContextImpl[] all = shell.getContexts();
		int n = 0;
		for (int i = 0; i < all.length && n < cells; i++) {
			final ContextImpl ctx = all[i];
			if (ctx.getFactory() == null || Shell.HOME_TYPE.equals(ctx.getType()) || Shell.SHELL_TYPE.equals(ctx.getType())) {
				continue;
			}
			KPushButton button = new KPushButton(Shell.title(ctx.getService()), false, true);
			QPointF at = GUIConstants.getCellLocation(n / columns, n % columns);
			button.setBounds(at.x(), at.y(), size.width(), size.height());
			button.setHorizontalAlignment(KComponent.ALIGNMENT_HCENTER);
			button.setAccessLevel(ctx.getService().getAccessLevel());
			button.addKActionListener(new KActionAdapter() {
				public void releasedShort(KAction action) {
					shell.showApplicationGUI(ctx.getType(), ctx.getId(), null);
				}
			});
			buttons.add(button);
			n++;
		}
	}
}
