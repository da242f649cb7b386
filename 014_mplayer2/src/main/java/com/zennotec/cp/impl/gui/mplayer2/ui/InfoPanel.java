/*
 * Lays out the strip between the cover image and the controls. It holds either a title/artist pair
 * or a two-line info text, plus a time label, a thin progress bar and a play-mode button; the
 * labels and progress bar start hidden. Positions are measured up from the panel's bottom, with
 * sizes chosen by KUtils.is9Inch(). The mode button cycles a mode value through 4, 2, 1, 8 and
 * back, updating its icon and pushing the mode to the MPlayer app.
 */
package com.zennotec.cp.impl.gui.mplayer2.ui;

import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionAdapter;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KProgressBar;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.basic.data.KInsets;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.impl.gui.mplayer2.Activator;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.QSizeF;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QPixmap;

public class InfoPanel extends KPanel {
	private final boolean is9Inch = KUtils.is9Inch();
	
	private final QSizeF SIZE = is9Inch ? 
			new QSizeF(191, 319) : new QSizeF(244, 420);
	private final QSize ALBUM_IMAGE_SIZE = is9Inch ? 
					new QSize(191, 191) : new QSize(244, 244);	
	
	private final QSize MODE_BUTTON_SIZE = new QSize(40, 40);
	
	private final int TOP_PANEL_HEIGHT = is9Inch ? 270 : 355;
	private final int HORIZONTAL_INSET = is9Inch ? 12 : 15;
	private final int INFO_LABELS_HEIGHT = is9Inch ? 16 : 22;
	private final int SUB_INFO_LABEL_HEIGHT = is9Inch ? 23 : 28;
	private final int SUB_INFO_BOTTOM_INSET = is9Inch ? 16 : 26;
	private final int INFO_WIDTH = is9Inch ? 115 : 143;
	private final int PROGRESS_HEIGHT = is9Inch ? 3 : 4;
	private final int PROGRESS_BOTTOM_INSET = is9Inch ? 9 : 16;
	
	private final QFont font = KSkinManager.getFont("Media", "Information Font");
	private final QColor foreground = KSkinManager.getColor("Media", "Foreground");
	
	KLabel remainingTime;
	KLabel artist;
	KLabel title;
	KLabel info;
	KPushButton modeButton;
	KProgressBar progress; 
	
	// play mode, one of 1, 2, 4, 8
	int mode = 4;
	
	public InfoPanel() {
		super("Media Preview Info Panel", true);
		
		// Height is the gap between the album image and the controls row: 270 - 191 = 79 on
		// 9-inch, 355 - 244 = 111 otherwise. Every position below is taken from this height.
		setSize(SIZE.width(), TOP_PANEL_HEIGHT - ALBUM_IMAGE_SIZE.height());
		
		remainingTime = createLabel("00:00");
		// On 9-inch, y = 79 - 16 - 23 = 40 and height is 39, so the label reaches the panel
		// bottom.
		remainingTime.setBounds(0, getHeight() - SUB_INFO_BOTTOM_INSET - SUB_INFO_LABEL_HEIGHT, 
				INFO_WIDTH + 2*HORIZONTAL_INSET, SUB_INFO_LABEL_HEIGHT + INFO_LABELS_HEIGHT);
		remainingTime.setTextInsets(new KInsets(0, HORIZONTAL_INSET, INFO_LABELS_HEIGHT, HORIZONTAL_INSET));
		remainingTime.setVisible(false);
		add(remainingTime);
		
		artist = createLabel("Artist");
		// On 9-inch, y = 79 - 16 - 16 - 23 = 24 and height is 39, so the label ends at 63.
		artist.setBounds(0, getHeight() - SUB_INFO_BOTTOM_INSET 
				- INFO_LABELS_HEIGHT - SUB_INFO_LABEL_HEIGHT, 
				getWidth(), SUB_INFO_LABEL_HEIGHT + INFO_LABELS_HEIGHT);
		artist.setTextInsets(new KInsets(0, HORIZONTAL_INSET, SUB_INFO_LABEL_HEIGHT, HORIZONTAL_INSET));
		artist.setVisible(false);
		add(artist);
		
		title = createLabel("Title");
		// On 9-inch, y = 79 - 32 - 23 - 16 = 8 and height is 32, so the label ends at 40, where
		// the time label starts.
		title.setBounds(0, getHeight() - 2*INFO_LABELS_HEIGHT - SUB_INFO_LABEL_HEIGHT
				- SUB_INFO_BOTTOM_INSET, getWidth(), 2*INFO_LABELS_HEIGHT);
		title.setTextInsets(new KInsets(0, HORIZONTAL_INSET, INFO_LABELS_HEIGHT, HORIZONTAL_INSET));
		title.setVisible(false);
		add(title);
		
		info = createLabel("Info");
		// Two text lines plus one pixel, matching the two-line wrap set below. Info shares the
		// title's y because setInfo shows either info or title/artist, never both.
		int size = (int)info.getFontMetrics().lineSpacing() * 2 + 1;
		info.setVerticalAlignment(ALIGNMENT_TOP);
		info.setBounds(0, getHeight() - 2*INFO_LABELS_HEIGHT - SUB_INFO_LABEL_HEIGHT
				- SUB_INFO_BOTTOM_INSET, getWidth(), size + INFO_LABELS_HEIGHT);
		info.setTextInsets(new KInsets(0, HORIZONTAL_INSET, INFO_LABELS_HEIGHT, HORIZONTAL_INSET));
		info.setVisible(false);
		info.setWordwrap(true);
		info.setWordwrapLines(2);
		add(info);
		
		progress = new KProgressBar((byte) 0, (byte) 1);
		// On 9-inch, x is 12, y = 79 - 9 - 3 = 67 and width is 115, so the bar ends at x 127, left
		// of the mode button.
		progress.setBounds(HORIZONTAL_INSET, 
				getHeight() - PROGRESS_BOTTOM_INSET - PROGRESS_HEIGHT, 
				INFO_WIDTH, PROGRESS_HEIGHT);		
		// The 0..100 range is only a start, since MediaPreviewPanel resets it to the track's total
		// time.
		progress.setRange(0, 100);
		progress.setExtent(1);
		progress.setValue(0);
		progress.setVisible(false);
		add(progress);
		
		modeButton = new KPushButton("");
		// On 9-inch, x = 191 - 12 - 40 = 139 and y = 79 - 40 = 39, which puts the button in the
		// bottom-right corner.
		modeButton.setBounds(getWidth() - HORIZONTAL_INSET - MODE_BUTTON_SIZE.width(), 
				getHeight() - MODE_BUTTON_SIZE.height(), 
				MODE_BUTTON_SIZE.width(), MODE_BUTTON_SIZE.height());
		modeButton.setIcon(getIcon(mode));
		// A long release acts like a short one, and each release advances one mode, so four
		// presses return to the starting mode.
		modeButton.addKActionListener(new KActionAdapter() {
			@Override
			public void releasedLong(KAction action) {
				releasedShort(action);
			}
			@Override
			public void releasedShort(KAction action) {
				mode = getNextMode(mode);
				modeButton.setIcon(getIcon(mode));
				Activator.getMPlayerApp().setPlayMode(mode);
			}				
		});
		add(modeButton);
	}
	/**
	 * Fields are nulled after super.release, and MediaPreviewPanel reads them directly, so it must
	 * not use them afterwards.
	 */
	protected void release() {
		super.release();
		
		remainingTime = null;
		artist = null;
		title = null;
		info = null;
		modeButton = null;
		progress = null;
	}	
	private KLabel createLabel(String title) {
		KLabel label = new KLabel(title);
		label.setVerticalAlignment(ALIGNMENT_BOTTOM);
		label.setHorizontalAlignment(ALIGNMENT_LEFT);
		label.setFont(font);
		label.setForeground(foreground);
		return label;
	}
	/**
	 * The cycle runs 4 -> 2 -> 1 -> 8 -> 4, and any other value throws IllegalStateException, as
	 * getIcon does.
	 */
	int getNextMode(int current) {
		switch(current) {
		case 1:
			return 8;
		case 2:
			return 1;
		case 4:
			return 2;
		case 8:
			return 4;
		}	
		throw new IllegalStateException();
	}
	QPixmap getIcon(int currentMode) {
		switch(currentMode) {
		case 1:
			return KSkinManager.getImage("06", "042").getFrame(0);
		case 2:
			return KSkinManager.getImage("06", "043").getFrame(0);
		case 4:
			return KSkinManager.getImage("06", "041").getFrame(0);
		case 8:
			return KSkinManager.getImage("06", "044").getFrame(0);
		}	
		throw new IllegalStateException();
	}
}
