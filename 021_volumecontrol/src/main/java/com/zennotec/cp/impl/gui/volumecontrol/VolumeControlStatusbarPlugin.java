/*
 * Supplies a status-bar button that mirrors and toggles the master channel's mute state. A short
 * release flips mute. A long press opens the single-channel overlay for the active channel, or the
 * full volume dialog when no channel is active. A listener on the master channel keeps the icon in
 * step with outside mute changes. Both dialogs are created on first use and reused, and destroy
 * tears them down and detaches the listener on the Qt thread.
 */
package com.zennotec.cp.impl.gui.volumecontrol;

import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KMenu;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.app.guimodel.KStatusBarPlugin;
import com.zennotec.cp.sys.sound.SoundChannel;
import com.trolltech.qt.core.QCoreApplication;

public class VolumeControlStatusbarPlugin implements KStatusBarPlugin {

	KPushButton statusBarButton;

	private SoundChannel masterChannel = Activator.getSoundChannel("master");
	private SoundChannel.SoundChannelListener masterMuteListener;

	VolumeControlDialog volumeControlDialog;
	VolumeControlStatusbarOverlay statusbarOverlay;

	public int getStatusbarPosition() {
		return 14;
	}

	public void onLanguageChanged() {
		if (this.volumeControlDialog != null) {
			this.volumeControlDialog.updateLocalizedText();
		}
	}

	public KComponent createStatusComponent() {
		init();
		return statusBarButton;
	}

	private void init() {
		// remove the previous listener from the master channel
		if (masterMuteListener != null) {
			masterChannel.removeSoundChannelListener(masterMuteListener);
		}

		// destroy the previous statusBarButton
		if (statusBarButton != null) {
			statusBarButton.destroy();
		}

		statusBarButton = new KPushButton(null);
		statusBarButton.setSize(GUIConstants.getStatusbarVolumeSize());

		masterMuteListener = new SoundChannel.SoundChannelListener() {
			public void channelPropertiesChanged(SoundChannel source) {
				updateButtonIcon();
			}
		};
		masterChannel.addSoundChannelListener(masterMuteListener);
		updateButtonIcon();

		statusBarButton.addKActionListener(new KActionListener() {
			public void releasedShort(KAction action) {
				// Flips the mute state and then sets the icon directly rather than waiting for a
				// listener callback.
				if (masterChannel.isMuted()) {
					masterChannel.setMuted(false);
				} else {
					masterChannel.setMuted(true);
				}
				masterChannel.notifyListeners(masterMuteListener);
				updateButtonIcon();
			}

			public void risingEdge(KAction action) {
				// Pressing the button closes any menu that is still open.
				KMenu.closeOpenedMenu(false);
			}

			public void releasedLong(KAction action) {
			}

			public void longPress(KAction action) {
				// With no active channel there is nothing to show in the overlay, so the full
				// multi-channel dialog is shown instead.
				SoundChannel activeChannel = Activator.getActiveSoundChannel();
				if (activeChannel == null) {
					showVolumeControlDialog();
				} else {
					showStatusbarOverlay(activeChannel);
				}
			}
		});
	}

	private void updateButtonIcon() {
		// Listener callbacks can arrive after the button is destroyed or before it exists, so the
		// icon is set only on a live button.
		if (statusBarButton != null && !statusBarButton.isDisposed()) {
			// The muted and unmuted states use different skin images.
			if (masterChannel.isMuted()) {
				statusBarButton.setIcon(KSkinManager.getImage("01", "062"));
			} else {
				statusBarButton.setIcon(KSkinManager.getImage("01", "061"));
			}
		}
	}

	public void showVolumeControlDialog() {
		if (volumeControlDialog == null) {
			volumeControlDialog = new VolumeControlDialog();
		}
		volumeControlDialog.showDialog();
	}

	public void showStatusbarOverlay(SoundChannel channel) {
		if (statusbarOverlay == null) {
			statusbarOverlay = new VolumeControlStatusbarOverlay();
		}
		statusbarOverlay.showDialog(channel);
	}

	public void destroy() {
		// invokeAndWait runs the teardown on the Qt thread and blocks until it finishes, so the
		// caller can be on another thread. Each dialog is hidden before it is destroyed, and the
		// references are cleared so the next use would create new ones.
		QCoreApplication.invokeAndWait(new QTRunnable() {
			public void safeRun() {
				if (volumeControlDialog != null) {
					volumeControlDialog.hideDialog();
					volumeControlDialog.destroy();
					volumeControlDialog = null;
				}
				if (statusbarOverlay != null) {
					statusbarOverlay.hideDialog();
					statusbarOverlay.destroy();
					statusbarOverlay = null;
				}
				if (masterMuteListener != null) {
					masterChannel.removeSoundChannelListener(masterMuteListener);
					masterMuteListener = null;
				}
				statusBarButton = null;
			}
		});
	}
}
