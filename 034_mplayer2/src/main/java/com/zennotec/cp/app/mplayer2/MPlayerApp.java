package com.zennotec.cp.app.mplayer2;

import com.zennotec.cp.app.filebrowser2.browse.FileBrowser;
import com.zennotec.cp.app.filebrowser2.data.CustomFile;
import com.zennotec.cp.app.mplayer2.data.ImageObserver;

import java.util.Dictionary;
import java.util.Map;

/**
 * The media player application (CP-MEDIA): plays the files of its browser and the web stations
 * of its configuration. States: 1 playing, 2 stopped, 4 paused. Play modes: 4 the file once, 2
 * the file again and again, 1 the folder from the file on, 8 the folder in a loop. Times are in
 * hundredths of a second.
 */
public interface MPlayerApp {

	void setGUIHandler(MPlayerGUI gui);

	void setMPlayerGUIHandler(MPlayerGUIHandler handler);

	FileBrowser getFileBrowser();

	/**
	 * @return a new browser of the playlist files, disposed by its user
	 */
	FileBrowser getSettingsFileBrowser();

	/**
	 * @return the path of the folder played from, or null when nothing plays
	 */
	CustomFile[] getPlayingPath();

	CustomFile[] getCurrentPath();

	CustomFile getSelectedFile();

	int getPlayerState();

	boolean isPlaying();

	int getPlayMode();

	void setPlayMode(int mode);

	void play(CustomFile file);

	void pause();

	void resume();

	void stop(boolean release);

	void rewind();

	void ffd();

	/**
	 * Aborts the call that blocks.
	 */
	void interrupt();

	void enableTimeEvents(boolean enable);

	/**
	 * @param fraction 0 for the start to 1 for the end
	 */
	void setMediaTime(double fraction);

	void guiShowing();

	void initPlayerFromDPRequest(Dictionary activationProperties);

	String[] getSupportedAudioFileExtensions();

	String[] getSupportedVideoFileExtensions();

	String[] getSupportedPlaylistFileExtensions();

	String[] getSupportedMediaMetaExtensions();

	/**
	 * @return "title", "artist" and "length" (seconds), all Strings
	 */
	Map getMediaMeta(String absolutePath);

	/**
	 * @return the encoded picture embedded in the file, or null
	 */
	byte[] getMediaMetaImage(String absolutePath);

	/**
	 * Makes the folder's picture in that size and hands its file to the observer, later.
	 */
	void getResizedAlbumImagePath(CustomFile folder, int width, int height, ImageObserver observer);

	CustomFile[] getWebRadios();

	CustomFile[] getWebTVs();

	/**
	 * @param urls station configuration names and their new URLs
	 */
	void updateConfig(Map urls);
}
