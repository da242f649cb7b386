package com.zennotec.cp.impl.gui.shell;

import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.zalnoren.util.pcommands.CommandInfo;
import com.zalnoren.util.pcommands.PluggableCommands;
import com.zennotec.cp.app.gui.GUIConstants;

import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Console group <code>bje</code>: <code>ss</code> saves a PNG of the shell's scene as
 * <code>&lt;storage root&gt;/snapshots/ss_&lt;time&gt;.png</code>.
 */
class SnapshotCommands implements PluggableCommands {

	static final String GROUP = "bje";

	private final Shell shell;
	private final File folder;

	SnapshotCommands(Shell shell, String storageRoot) {
		this.shell = shell;
		folder = new File(storageRoot, "snapshots");
	}

	public void executeCommand(String command, String[] args, PrintStream out) {
		if (!"ss".equals(command)) {
			out.println("Unknown command: " + GROUP + "." + command);
			return;
		}
		folder.mkdirs();
		final File file = new File(folder, "ss_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".png");
		final boolean[] saved = new boolean[1];
		Shell.runQt(new Runnable() {
			public void run() {
				QRectF r = GUIConstants.getSceneBounds();
				QPixmap pixmap = new QPixmap((int) r.width(), (int) r.height());
				QPainter painter = new QPainter(pixmap);
				painter.translate(-r.x(), -r.y());
				shell.getScene().render(painter);
				painter.end();
				saved[0] = pixmap.save(file.getPath());
			}
		});
		out.println(saved[0] ? "snapshot: " + file.getAbsolutePath() : "snapshot not saved: " + file.getAbsolutePath());
	}

	public CommandInfo[] getCommandsInfo() {
		return new CommandInfo[] {
			new CommandInfo(new String[] {"ss"}, "saves a PNG of the panel under the storage root", new String[0]),
		};
	}

	public String getGroupHelpMessage() {
		return "Panel snapshots";
	}

	public String getGroupName() {
		return GROUP;
	}
}
