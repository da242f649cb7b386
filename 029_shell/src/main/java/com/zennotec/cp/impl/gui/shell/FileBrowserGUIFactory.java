package com.zennotec.cp.impl.gui.shell;

import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.guimodel.ApplicationContext;
import com.zennotec.cp.app.guimodel.ApplicationGUI;
import com.zennotec.cp.app.guimodel.ApplicationGUIFactory;
import com.zennotec.cp.gui.filebrowser2.FileBrowserWidget;
import com.zennotec.cp.sys.config.StateNode;

import java.util.Dictionary;

/**
 * The GUI of the file browser application CP-FILE: a file browser widget, which the media
 * applications embed and fill with their browser and columns.
 */
class FileBrowserGUIFactory implements ApplicationGUIFactory {

	private static final String[] TYPES = {"CP-FILE"};

	public String[] getApplicationTypes() {
		return TYPES;
	}

	public ApplicationGUI createApplicationGUI(ApplicationContext context) {
		final FileBrowserWidget widget = new FileBrowserWidget();
		return new ApplicationGUI() {
			public String getType() {
				return TYPES[0];
			}

			public int getInstanceId() {
				return -1;
			}

			public KComponent getUI() {
				return widget;
			}

			public ApplicationGUI[] getChildren() {
				return new ApplicationGUI[0];
			}

			public StateNode getState() {
				return null;
			}

			public void accessLevelChanged(int newLevel) {
			}

			public void showApplicationGUI(Dictionary props) {
			}

			public void deactivate() {
				widget.destroy();
			}
		};
	}

	public ApplicationGUI createApplicationGUI(ApplicationContext context, int characterType) {
		return createApplicationGUI(context);
	}

	public void applicationServiceCreated(ApplicationContext context) {
	}

	public void applicationServiceDeleting(ApplicationContext context) {
	}
}
