/*
 * Builds a dialog with one volume panel per sound channel and sizes it to fit those channels. The
 * channels depend on which applications Activator reports as present. The constructor does the
 * work in order: it lets the base class create the content panel, picks the channels, computes the
 * panel height, resizes the dialog and then places the channel panels and the footer. Both short
 * and long releases of the dialog's action close it, and a language change refreshes each channel
 * panel's label.
 */
package com.zennotec.cp.impl.gui.volumecontrol;

import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.dialogs.CustomBaseDialog;
import com.zennotec.cp.app.gui.dialogs.KDialog;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;
import com.zennotec.cp.sys.sound.SoundChannel;
import com.trolltech.qt.core.QSizeF;

import java.util.ArrayList;

public class VolumeControlDialog extends CustomBaseDialog {

	// KScrollableComponent
	private KPanel mainPanel;

	protected VolumeControlDialog() {
		super("central-volume-control-dialog");
		initDialog();
		headerTitle.setText(Activator.getText("VolumeControl.TITLE"));
		addCloseListener();

		// set the list overlay content
		mainPanel.removeAll();
		// Channels are added in a fixed order (media, ringtone, communication, system), which is
		// also their top-to-bottom order. System is added unconditionally, so the list is never
		// empty and (size - 1) below is never negative.
		ArrayList<SoundChannel> channels = new ArrayList<SoundChannel>();

		// media
		if (Activator.getApplication("CP-MEDIA") != null || Activator.getApplication("CP-VOICEMSG") != null || Activator.getApplication("CP-CAM") != null) {
			channels.add(Activator.getSoundChannel("media"));
		}

		// phone
		if (Activator.getApplication("CP-DES") != null || Activator.getApplication("CP-PHONE") != null) {
			channels.add(Activator.getSoundChannel("ringtone"));
			channels.add(Activator.getSoundChannel("communication"));
		}
		channels.add(Activator.getSoundChannel("system"));

		// calculate the height
		int panelHeight = DialogMetrics.getChannelPanelHeight();
		// Panels plus both margins plus one spacing between each pair of panels. For example, with
		// 4 channels, panel height 80, margins 10 and 10 and spacing 5, this gives 4*80 + 10 + 10
		// + 3*5 = 355.
		int mainPanelHeight = channels.size() * panelHeight + DialogMetrics.getTopMargin() + DialogMetrics.getBottomMargin() + (channels.size() - 1) * DialogMetrics.getVerticalSpacing();

		// set the main panel bounds (width will not be changed)
		mainPanel.setBounds(0.0, HEADER_HEIGHT, mainPanel.getWidth(), mainPanelHeight);
		// The gradient's end point is read from the panel height, so this must follow setBounds or
		// it would span the old height.
		mainPanel.setBackground(KSkinManager.getLinearGradient("Dialog", "Background", 0, 0, 0, new Double(mainPanel.getHeight()).intValue()));

		// resize the dialog to match the main panel size
		setSize(mainPanel.getWidth(), mainPanel.getHeight() + HEADER_HEIGHT + FOOTER_HEIGHT);

		// add all channels to the content panel and set positions
		int y;
		for (int i = 0; i < channels.size(); i++) {
			SoundChannel channel = channels.get(i);
			VolumeChannelPanel chanelPanel = new VolumeChannelPanel(channel, false);
			// Each row starts one panel height plus one spacing below the previous one. With top
			// margin 10, height 80 and spacing 5, the third panel (i = 2) starts at 10 + 2*85 =
			// 180.
			y = DialogMetrics.getTopMargin() + i * (panelHeight + DialogMetrics.getVerticalSpacing());
			chanelPanel.setBounds(0.0, y, mainPanel.getWidth(), panelHeight);
			mainPanel.add(chanelPanel);
		}

		// move the footer under the content
		footerPanel.setPos(0.0, HEADER_HEIGHT + mainPanel.getHeight() + 1.0);
	}

	/**
	 * Only the width is taken from DialogMetrics; the constructor sets the real height itself with
	 * setSize.
	 */
	protected QSizeF getDialogSize() {
		return new QSizeF(DialogMetrics.getDialogWidth(), 100.0);
	}

	// ================================================================================================================
	// ============================================== KIT INTERFACE ===================================================
	// ================================================================================================================

	@Override
	protected int getButtonsCount() {
		return 1;
	}

	@Override
	protected String getButtonText(int buttonNumber) {
		return "OK";
	}

	@Override
	protected KMultipartImage getButtonIcon(int buttonNumber) {
		return null;
	}

	@Override
	protected void initCustomContentUI(KPanel parent) {
		mainPanel = parent;
	}

	// ================================================================================================================
	// ============================================== OTHER FUNCTIONS =================================================
	// ================================================================================================================

	public void showDialog() {
		super.showDialog(false);
	}

	/**
	 * Short and long releases both close the dialog, while the rising edge and the long press are
	 * ignored.
	 */
	private void addCloseListener() {
		final KDialog owner = this;
		addKActionListener(new KActionListener() {
			public void risingEdge(KAction action) {
			}

			public void releasedShort(KAction action) {
				owner.hideDialog();
			}

			public void releasedLong(KAction action) {
				releasedShort(action);
			}

			public void longPress(KAction action) {
			}
		});
	}

	@Override
	public void updateLocalizedText() {
		// Only VolumeChannelPanel children are refreshed; any other child of the content panel is
		// skipped.
		for (KComponent component : mainPanel.getChildren()) {
			if (component instanceof VolumeChannelPanel) {
				((VolumeChannelPanel) component).updateLabel();
			}
		}
	}
}
