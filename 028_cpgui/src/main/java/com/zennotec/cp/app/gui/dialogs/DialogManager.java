package com.zennotec.cp.app.gui.dialogs;

import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QSizeF;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionAdapter;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.basic.data.KInsets;
import com.zennotec.cp.app.gui.dialogs.info.WarningInfo;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;

/**
 * Shows the warnings of the applications as dialogs with one button, which closes the dialog. An
 * application has one warning shown at a time: its next warning replaces the one shown.
 */
public class DialogManager {

	private static DialogManager instance;

	private final Hashtable shown = new Hashtable();

	private DialogManager() {
	}

	public static synchronized DialogManager getInstance() {
		if (instance == null) {
			instance = new DialogManager();
		}
		return instance;
	}

	/**
	 * Shows the warning; may be called from any thread.
	 *
	 * @param block wait until the warning is closed (not on the Qt thread)
	 * @param modal shade and block the scene below the warning
	 */
	public void showDialog(final WarningInfo info, boolean block, boolean modal) {
		final WarningDialog[] dialog = new WarningDialog[1];
		QCoreApplication.invokeAndWait(new Runnable() {
			public void run() {
				String key = String.valueOf(info.getAppType());
				WarningDialog old = (WarningDialog) shown.get(key);
				if (old != null) {
					old.hideDialog();
				}
				dialog[0] = new WarningDialog(key, info);
				shown.put(key, dialog[0]);
			}
		});
		dialog[0].showDialog(block, modal);
	}

	private class WarningDialog extends CustomBaseDialog {

		private final String key;
		private final WarningInfo info;

		WarningDialog(String key, WarningInfo info) {
			super("WarningDialog." + key);
			this.key = key;
			this.info = info;
			initDialog();
			headerTitle.setText(info.getTitle());
			if (info.getTimestamp() > 0) {
				headerInfo.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(info.getTimestamp())));
			}
			addKActionListener(new KActionAdapter() {
				public void releasedShort(KAction action) {
					hideDialog();
				}

				public void releasedLong(KAction action) {
					hideDialog();
				}
			});
		}

		protected QSizeF getDialogSize() {
			return KUtils.is9Inch() ? new QSizeF(446, 200) : new QSizeF(680, 300);
		}

		protected void initCustomContentUI(KPanel parent) {
			int margin = KUtils.is9Inch() ? 12 : 18;
			KLabel message = new KLabel(info.getMessage());
			message.setBounds(0, 0, parent.getWidth(), parent.getHeight());
			message.setTextInsets(new KInsets(margin, margin, margin, margin));
			message.setHorizontalAlignment(KComponent.ALIGNMENT_HCENTER);
			message.setForeground(KSkinManager.getColor("Dialog", "Content Foreground Neutral"));
			message.setWordwrap(true);
			message.setWordwrapLines(4);
			parent.add(message);
		}

		protected int getButtonsCount() {
			return 1;
		}

		protected String getButtonText(int buttonNumber) {
			return info.getButtonText() != null ? info.getButtonText() : "OK";
		}

		protected KMultipartImage getButtonIcon(int buttonNumber) {
			return null;
		}

		public void hideDialog() {
			QCoreApplication.invokeAndWait(new Runnable() {
				public void run() {
					WarningDialog.super.hideDialog();
					if (shown.get(key) == WarningDialog.this) {
						shown.remove(key);
					}
					destroy();
				}
			});
		}
	}
}
