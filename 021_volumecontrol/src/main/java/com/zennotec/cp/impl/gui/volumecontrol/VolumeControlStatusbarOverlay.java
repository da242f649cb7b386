/*
 * Shows a single channel's volume panel as an overlay on the status bar area. It closes when a
 * one-shot 5-second timer fires or when a press lands above the status bar. Each showDialog builds
 * a fresh panel, hands it the shared timer, registers the overlay as a scene mouse listener and
 * starts the timer. hideDialog stops the timer, unregisters the listener and destroys that panel.
 * release hides first and only then disposes the timer.
 */
package com.zennotec.cp.impl.gui.volumecontrol;

import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.KMouseEvent;
import com.zennotec.cp.app.gui.basic.KMouseListener;
import com.zennotec.cp.app.gui.basic.KScene;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.dialogs.KDialog;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;
import com.zennotec.cp.sys.sound.SoundChannel;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QSizeF;
import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.gui.QBrush;

public class VolumeControlStatusbarOverlay extends KDialog implements KMouseListener {
	private QTimer timer;
	private VolumeChannelPanel channelPanel;

	protected VolumeControlStatusbarOverlay() {
		super("volume-control-statusbar-overlay-dialog");
		setBackgroundBrush(new QBrush(KSkinManager.getColor("Defaults", "Fog")));
		setBounds(GUIConstants.getStatusBarBounds());

		// The timer is one-shot, so it fires once per start. The slot is resolved from the
		// "timeout()" string, so the method must keep that name and signature.
		timer = new QTimer();
		timer.setInterval(5000);
		timer.setSingleShot(true);
		timer.timeout.connect(this, "timeout()");
	}

	@Override
	protected void release() {
		// Hiding before disposing the timer lets hideDialog still stop it and remove the mouse
		// listener. hideDialog checks the timer for null because it is cleared here.
		if (isShown()) {
			hideDialog();
		}
		if (timer != null) {
			timer.stop();
			timer.dispose();
			timer = null;
		}
		super.release();
	}

	public void showDialog(SoundChannel channel) {
		// A new panel is created on every show; hideDialog destroys it, so one panel exists per
		// showing.
		channelPanel = new VolumeChannelPanel(channel, true);
		channelPanel.setBounds(DialogMetrics.getStatusbarOverlayBounds());
		channelPanel.setInactivityTimer(timer);
		add(channelPanel);

		// listen for presses outside the overlay to close it
		KUtils.getScene().addMouseListener(this);

		// The timer is started only after the dialog is shown, so the 5 seconds count from the
		// moment it is visible.
		super.showDialog(false, false);
		timer.start();
	}

	public void hideDialog() {
		if (isShown()) {
			if (timer != null) {
				timer.stop();
			}

			KScene scene = KUtils.getScene();
			// The scene may already be gone or disposed while shutting down, so removal is skipped
			// then.
			if (scene != null && !scene.isDisposed()) {
				scene.removeMouseListener(this);
			}

			channelPanel.destroy();
		}
		super.hideDialog();
	}

	protected void timeout() {
		this.hideDialog();
	}

	// ================================================================================================================
	// ============================================== KIT INTERFACE ===================================================
	// ================================================================================================================

	public QPointF getDialogPosition() {
		// Reports the position set in the constructor from the status bar bounds, so the overlay
		// stays where it was placed.
		return new QPointF(x(), y());
	}

	public QSizeF getSize() {
		return GUIConstants.getStatusBarBounds().size();
	}

	protected int getButtonsCount() {
		return 0;
	}

	protected String getButtonText(int buttonNumber) {
		return null;
	}

	protected KMultipartImage getButtonIcon(int buttonNumber) {
		return null;
	}

	// ================================================================================================================
	// ============================================== KMouseListener ==================================================
	// ================================================================================================================

	public void mousePressed(KMouseEvent event) {
		// Only presses whose y is smaller than the status bar's top edge close the overlay. If
		// that edge is at 400, a press at y 120 closes it and one at y 420 does not.
		if (event.y < (GUIConstants.getStatusBarBounds().y())) {
			this.hideDialog();
		}
	}

	public void mouseReleased(KMouseEvent event) {
	}
}
