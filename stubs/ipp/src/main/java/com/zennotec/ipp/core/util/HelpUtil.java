// Stand-in for the IPP designer's help opener.
package com.zennotec.ipp.core.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class HelpUtil {
	private static String lastTopic;

	/** Opens a help window on the topic. */
	public static void openHelp(String topic) {
		lastTopic = topic;
		Display display = Display.getCurrent();
		if (display != null) {
			Shell shell = new Shell(display, SWT.SHELL_TRIM);
			shell.setText("Help");
			shell.setLayout(new FillLayout());
			new Label(shell, SWT.WRAP).setText("Help topic: " + topic);
			shell.setSize(300, 120);
			shell.open();
		}
	}

	public static String getLastTopic() {
		return lastTopic;
	}
}
