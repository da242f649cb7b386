/*
 * Stacks the album image at the top, the info panel from the image's bottom edge, and the controls
 * from TOP_PANEL_HEIGHT down. Its package-level setters write straight into fields of InfoPanel
 * and ControlsPanel. The info panel stays hidden until showInfo is called. setInfo and the time
 * setters keep the time label and progress bar in step with the playtime fields.
 */
package com.zennotec.cp.impl.gui.mplayer2.ui;

import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KControlPanel;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.impl.gui.mplayer2.MediaUtils;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.QSizeF;
import com.trolltech.qt.gui.QPixmap;

// holds cover art, control buttons and info
public class MediaPreviewPanel extends KControlPanel {
	/**
	 * These sizes must stay equal to InfoPanel's copies, because that panel's height is
	 * TOP_PANEL_HEIGHT minus the album image height.
	 */
	private final boolean is9Inch = KUtils.is9Inch();
	
	private final QSizeF SIZE = is9Inch ? 
			new QSizeF(191, 319) : new QSizeF(244, 420);

	private final QSize ALBUM_IMAGE_SIZE = is9Inch ? 
					new QSize(191, 191) : new QSize(244, 244);
	private final int TOP_PANEL_HEIGHT = is9Inch ? 270 : 355;
	
	private final QPixmap noCoverImage = 
		KSkinManager.getImage("06", "040").getFrame(0);
	
	private KLabel iconLabel;
	private ControlsPanel controls;
	private InfoPanel infoPanel;
	
	private long currentPlaytime;
	private long totalPlaytime;	
	private boolean isFolderImage;
	
	public MediaPreviewPanel(MediaPlayerView mediaPlayerView, 
			KComponent fileBrowser) {
		super("Media Preview");

		setSize(SIZE);
		setFunctionLineColor(KSkinManager.getColor("ControlFrame", 
				"Function Line Neutral"));
		setFunctionLineHeight(1);
		
		iconLabel = new KLabel();
		iconLabel.setBounds(0, 0, ALBUM_IMAGE_SIZE.width(), ALBUM_IMAGE_SIZE.height());
		iconLabel.setBackground(noCoverImage);
		add(iconLabel);
		
		controls = new ControlsPanel(mediaPlayerView, fileBrowser);
		controls.setLocation(0.0f, TOP_PANEL_HEIGHT);		
		add(controls);
		
		infoPanel = new InfoPanel();
		infoPanel.setLocation(0.0f, ALBUM_IMAGE_SIZE.height());
		infoPanel.setVisible(false);
		add(infoPanel);		
	}
	void showInfo() {
		showInfo(true, true, true);
	}
	/**
	 * If showTitleArtist is false, title, artist and info are hidden. If it is true, they stay as
	 * the last setInfo call left them and are not shown by this call.
	 */
	void showInfo(boolean showProgress, boolean showPlayMode, boolean showTitleArtist) {
		if(!showTitleArtist) {
			infoPanel.artist.setVisible(false);
			infoPanel.title.setVisible(false);
			infoPanel.info.setVisible(false);		
		}
		infoPanel.remainingTime.setVisible(showProgress);
		infoPanel.progress.setVisible(showProgress);
		infoPanel.modeButton.setVisible(showPlayMode);
		infoPanel.setVisible(true);
	}	
	/**
	 * Only the stopped panel's single button is switched, so the playing and paused buttons stay
	 * enabled.
	 */
	void setControlsEnabled(boolean enabled) {
		controls.stoppedControls.setPushButtonEnabled(0, enabled);
	}	
	void setInfo(String title, String artist, long totalTime) {
		infoPanel.info.setVisible(false);
		
		infoPanel.title.setVisible(true);
		infoPanel.title.setText(title);
		infoPanel.artist.setVisible(true);
		infoPanel.artist.setText(artist);
		updateTotalTime(totalTime);
	}	
	void setInfo(String info, long totalTime) {
		infoPanel.artist.setVisible(false);
		infoPanel.title.setVisible(false);
		
		infoPanel.info.setVisible(true);
		infoPanel.info.setText(info);
		updateTotalTime(totalTime);
	}	
	/**
	 * A negative total leaves the label, the range and totalPlaytime unchanged. Otherwise the time
	 * label shows the total until setCurrentTimePlaying overwrites it with the current time, and
	 * progress restarts at 0 over the range 0..total.
	 */
	private void updateTotalTime(long totalTime) {
		if(totalTime >= 0) {
			infoPanel.remainingTime.setText(MediaUtils.formatTime(totalTime));
			totalPlaytime = totalTime;
			infoPanel.progress.setRange(0, totalTime);
			infoPanel.progress.setValue(0); // reset progress
		}
	}	
	void setCurrentTimePlaying(long time) {
		this.currentPlaytime = time;
		infoPanel.remainingTime.setText(MediaUtils.formatTime(currentPlaytime));
		infoPanel.progress.setValue(currentPlaytime);
	}
	/**
	 * Unlike updateTotalTime, this accepts any value, including a negative one, and leaves the
	 * time label alone.
	 */
	void setTotalPlaytime(long time) {
		this.totalPlaytime = time;
		infoPanel.progress.setRange(0, totalPlaytime);
		infoPanel.progress.setValue(0);
	}
	void setControlsState(int state, boolean showPrevNext) {
		controls.setState(state, showPrevNext);
	}
	/**
	 * A null image falls back to the no-cover image and clears the folder flag, even when
	 * isFolderImage is true.
	 */
	void setAlbumImage(QPixmap albumImage, boolean isFolderImage) {
		this.isFolderImage = isFolderImage && albumImage != null;
		iconLabel.setBackground(albumImage != null ? albumImage : noCoverImage);
	}	
	boolean isFolderImage() {
		return isFolderImage;
	}
	QSize getAlbumImageSize() {
		return ALBUM_IMAGE_SIZE;
	}
	/**
	 * Sets the mode and icon without calling setPlayMode on the app, unlike the mode button. A
	 * value other than 1, 2, 4 or 8 is stored first and then makes getIcon throw.
	 */
	void setRepeatMode(int mode) {
		infoPanel.mode = mode;
		infoPanel.modeButton.setIcon(infoPanel.getIcon(mode));
	}
	int getRepeatMode() {
		return infoPanel.mode;
	}	
}
