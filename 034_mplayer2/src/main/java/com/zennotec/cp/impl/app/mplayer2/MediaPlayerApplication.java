package com.zennotec.cp.impl.app.mplayer2;

import com.zennotec.cp.app.appmodel.ApplicationFactory;
import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.filebrowser2.browse.FileBrowser;
import com.zennotec.cp.app.filebrowser2.data.CustomFile;
import com.zennotec.cp.app.mplayer2.MPlayerApp;
import com.zennotec.cp.app.mplayer2.MPlayerGUI;
import com.zennotec.cp.app.mplayer2.MPlayerGUIHandler;
import com.zennotec.cp.app.mplayer2.data.ImageObserver;
import com.zennotec.cp.app.mplayer2.data.WebStream;
import com.zennotec.cp.sys.config.CPConfigurable;
import com.zennotec.cp.sys.config.ConfigNode;
import com.zennotec.cp.sys.config.DefaultCPConfigurable;
import com.zennotec.cp.sys.config.StateNode;
import com.zennotec.cp.sys.sound.SoundChannelFactory;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.control.VideoControl;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The media player: plays through javax.microedition.media.Manager the files of the media folder
 * (the CP-FILE application's ROOT) and the stations of its configuration (nodes WEB_RADIO and
 * WEB_TV, a child per station with NAME and URL; a cp:// URL names a file under the storage root,
 * a playlist's first stream is played), which its browser lists in a folder each. File players
 * count in hundredths of a second, stream players in microseconds. While it plays, the sound
 * channel media is the one in use.
 */
public class MediaPlayerApplication extends ApplicationService implements MPlayerApp, PlayerListener {

	static final String RADIOS = "WEB_RADIO";
	static final String TVS = "WEB_TV";
	static final String NAME = "NAME";
	static final String URL = "URL";
	private static final String[] AUDIO = {".mp3", ".wav", ".ogg"};
	private static final String[] VIDEO = {".avi", ".mpg", ".mpeg", ".mp4"};
	private static final String[] PLAYLISTS = {".m3u", ".pls"};
	private static final String[] META = {".mp3", ".wav", ".ogg"};
	private static final String[] COVERS = {"folder.jpg", "cover.jpg", "folder.png", "cover.png"};
	/** rewind and fast forward, in hundredths of a second */
	private static final long SKIP = 1000;

	private final BundleContext bc;
	private FileBrowser browser;
	private MPlayerGUI gui;
	private MPlayerGUIHandler guiHandler;
	private Player player;
	private Player opening;
	private CustomFile playing;
	private CustomFile[] playingPath;
	private long scale = 1;
	private int state = 2;
	private int playMode = 4;
	private volatile boolean timeEvents = true;
	private volatile boolean interrupted;
	private final Hashtable meta = new Hashtable();

	public MediaPlayerApplication(String type, int instanceId, ApplicationFactory factory, BundleContext bc) {
		super(type, instanceId, factory);
		this.bc = bc;
	}

	public void handleRequest(int dataPoint, Object value) {
	}

	public StateNode getState() {
		StateNode node = new StateNode();
		node.setName(getType());
		node.setProperty("state", Integer.valueOf(state));
		node.setProperty("playing", playing != null ? playing.getAbsolutePath() : "");
		return node;
	}

	public void stopApp() {
		stop(true);
	}

	public void setGUIHandler(MPlayerGUI gui) {
		this.gui = gui;
	}

	public void setMPlayerGUIHandler(MPlayerGUIHandler handler) {
		guiHandler = handler;
	}

	public synchronized FileBrowser getFileBrowser() {
		if (browser == null) {
			browser = new FileBrowser(mediaFolder(), all(), new CustomFile[] {new StationFolder(this, false), new StationFolder(this, true)});
		}
		return browser;
	}

	public FileBrowser getSettingsFileBrowser() {
		return new FileBrowser(mediaFolder(), PLAYLISTS);
	}

	/**
	 * The ROOT of the file browser application.
	 */
	private File mediaFolder() {
		String root = "media";
		try {
			ServiceReference[] refs = bc.getServiceReferences(CPConfigurable.class.getName(), "(appType=CP-FILE)");
			if (refs != null) {
				root = ((DefaultCPConfigurable) bc.getService(refs[0])).getString("ROOT", root);
				bc.ungetService(refs[0]);
			}
		} catch (Exception e) {
		}
		return new File(root).getAbsoluteFile();
	}

	private static String[] all() {
		String[] all = new String[AUDIO.length + VIDEO.length + PLAYLISTS.length];
		System.arraycopy(AUDIO, 0, all, 0, AUDIO.length);
		System.arraycopy(VIDEO, 0, all, AUDIO.length, VIDEO.length);
		System.arraycopy(PLAYLISTS, 0, all, AUDIO.length + VIDEO.length, PLAYLISTS.length);
		return all;
	}

	public synchronized CustomFile[] getPlayingPath() {
		return playingPath;
	}

	public CustomFile[] getCurrentPath() {
		return getFileBrowser().getPath();
	}

	public CustomFile getSelectedFile() {
		return getFileBrowser().getSelected();
	}

	public int getPlayerState() {
		return state;
	}

	public boolean isPlaying() {
		return state == 1;
	}

	public int getPlayMode() {
		return playMode;
	}

	public void setPlayMode(int mode) {
		playMode = mode;
	}

	public void play(CustomFile file) {
		stop(true);
		interrupted = false;
		boolean stream = file instanceof WebStream;
		try {
			String locator = stream ? streamLocator(file.getAbsolutePath()) : "file:" + file.getAbsolutePath();
			Player p = Manager.createPlayer(locator);
			synchronized (this) {
				opening = p;
			}
			p.addPlayerListener(this);
			p.realize();
			MPlayerGUI shown = gui;
			if (isVideo(file) && shown != null) {
				shown.showVideo();
				Long window = shown.getNativeVideoComponentId();
				// without a window to draw into the player shows the video in its own
				if (window != null && window.longValue() != 0) {
					((VideoControl) p.getControl(VideoControl.class.getName())).initDisplayMode(1, window);
				}
			}
			synchronized (this) {
				opening = null;
				if (interrupted) {
					p.close();
					return;
				}
				player = p;
				playing = file;
				playingPath = stream ? null : getFileBrowser().getPath();
				scale = locator.startsWith("file:") ? 1 : 10000;
			}
			p.start();
			setState(1);
			setMediaChannelActive(true);
			if (shown != null) {
				shown.setTotalPlaytime(p.getDuration() < 0 ? -1 : p.getDuration() / scale);
				if (stream) {
					shown.setSongTitle((String) getMediaMeta(file).get("title"));
					shown.setIcyName(file.getName());
					shown.setStreamURL(file.getAbsolutePath());
				}
			}
			startClock(p);
		} catch (Exception e) {
			Player p;
			synchronized (this) {
				p = opening;
				opening = null;
			}
			if (p != null) {
				p.close();
			}
			stop(true);
		}
	}

	/**
	 * A cp:// URL is a file under the storage root; of a playlist the first stream is played.
	 */
	private static String streamLocator(String url) throws IOException {
		if (!url.startsWith("cp://")) {
			return url;
		}
		File file = new File(System.getProperty("mbs.storage.root", "storage"), url.substring(5));
		if (!ends(file.getName(), PLAYLISTS)) {
			return "file:" + file.getAbsolutePath();
		}
		BufferedReader in = new BufferedReader(new FileReader(file));
		try {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				int at = line.indexOf("://");
				if (at > 0 && !line.startsWith("#")) {
					return line.substring(line.lastIndexOf('=', at) + 1).trim();
				}
			}
		} finally {
			in.close();
		}
		throw new IOException("No stream in " + file);
	}

	/**
	 * Tells the GUI the play time each second while the player plays.
	 */
	private void startClock(final Player p) {
		new Thread("CP-MEDIA clock") {
			public void run() {
				while (player == p) {
					MPlayerGUI shown = gui;
					if (state == 1 && timeEvents && shown != null) {
						shown.setCurrentPlaytime(p.getMediaTime() / scale);
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}.start();
	}

	public void playerUpdate(Player p, String event, Object data) {
		if (p == player && (END_OF_MEDIA.equals(event) || "closed".equals(event))) {
			new Thread("CP-MEDIA next") {
				public void run() {
					ended();
				}
			}.start();
		}
	}

	/**
	 * What follows the end of a file, by the play mode.
	 */
	void ended() {
		CustomFile done = playing;
		CustomFile next = null;
		if (done != null && !(done instanceof WebStream)) {
			if (playMode == 2) {
				next = done;
			} else if (playMode == 1 || playMode == 8) {
				CustomFile[] files = (CustomFile[]) done.getParentFile().getSubItems();
				Vector playable = new Vector();
				for (int i = 0; i < files.length; i++) {
					if (!files[i].isDirectory() && !ends(files[i].getName(), PLAYLISTS)) {
						playable.addElement(files[i]);
					}
				}
				int at = playable.indexOf(done);
				if (at + 1 < playable.size()) {
					next = (CustomFile) playable.elementAt(at + 1);
				} else if (playMode == 8 && !playable.isEmpty()) {
					next = (CustomFile) playable.elementAt(0);
				}
			}
		}
		if (next != null) {
			getFileBrowser().setSelected(next);
			play(next);
		} else {
			stop(true);
		}
	}

	public void pause() {
		Player p = player;
		if (p != null && state == 1) {
			try {
				p.stop();
				setState(4);
			} catch (Exception e) {
				stop(true);
			}
		}
	}

	public void resume() {
		Player p = player;
		if (p != null && state == 4) {
			try {
				p.start();
				setState(1);
			} catch (Exception e) {
				stop(true);
			}
		}
	}

	/**
	 * Stops and closes the player; the video of a video file is hidden.
	 */
	public void stop(boolean release) {
		Player p;
		CustomFile done;
		synchronized (this) {
			p = player;
			done = playing;
			player = null;
			playing = null;
			playingPath = null;
		}
		if (p != null) {
			p.close();
			setMediaChannelActive(false);
		}
		MPlayerGUI shown = gui;
		if (shown != null && done != null && isVideo(done)) {
			shown.hideVideo();
		}
		setState(2);
	}

	/**
	 * Makes the sound channel media the one in use, or none.
	 */
	private void setMediaChannelActive(boolean active) {
		ServiceReference ref = bc.getServiceReference(SoundChannelFactory.class.getName());
		SoundChannelFactory factory = ref != null ? (SoundChannelFactory) bc.getService(ref) : null;
		if (factory != null) {
			factory.getChannelInstance("media").setActive(active);
			bc.ungetService(ref);
		}
	}

	public void rewind() {
		skip(-SKIP);
	}

	public void ffd() {
		skip(SKIP);
	}

	private void skip(long hundredths) {
		Player p = player;
		if (p != null) {
			try {
				p.setMediaTime(Math.max(0, p.getMediaTime() + hundredths * scale));
			} catch (Exception e) {
			}
		}
	}

	public void interrupt() {
		Player p;
		synchronized (this) {
			interrupted = true;
			p = opening;
		}
		if (p != null) {
			p.close();
		}
	}

	public void enableTimeEvents(boolean enable) {
		timeEvents = enable;
	}

	public void setMediaTime(double fraction) {
		Player p = player;
		if (p != null && p.getDuration() > 0) {
			try {
				p.setMediaTime((long) (p.getDuration() * fraction));
			} catch (Exception e) {
			}
		}
	}

	public void guiShowing() {
	}

	public void initPlayerFromDPRequest(Dictionary activationProperties) {
	}

	private void setState(int newState) {
		state = newState;
		MPlayerGUI shown = gui;
		if (shown != null) {
			shown.stateChanged(newState);
		}
	}

	private static boolean isVideo(CustomFile file) {
		return file instanceof WebStream ? ((WebStream) file).isVideo() : ends(file.getName(), VIDEO);
	}

	private static boolean ends(String name, String[] extensions) {
		String lower = name.toLowerCase();
		for (int i = 0; i < extensions.length; i++) {
			if (lower.endsWith(extensions[i])) {
				return true;
			}
		}
		return false;
	}

	public String[] getSupportedAudioFileExtensions() {
		return AUDIO;
	}

	public String[] getSupportedVideoFileExtensions() {
		return VIDEO;
	}

	public String[] getSupportedPlaylistFileExtensions() {
		return PLAYLISTS;
	}

	public String[] getSupportedMediaMetaExtensions() {
		return META;
	}

	private Map getMediaMeta(CustomFile file) {
		if (file instanceof WebStream) {
			Hashtable station = new Hashtable();
			station.put("title", file.getName());
			station.put("artist", "");
			station.put("length", "0");
			return station;
		}
		return getMediaMeta(file.getAbsolutePath());
	}

	/**
	 * Reads title, artist and length (seconds) as the file player identifies them, once per file.
	 */
	public Map getMediaMeta(String absolutePath) {
		Map known = (Map) meta.get(absolutePath);
		if (known != null) {
			return known;
		}
		Hashtable info = new Hashtable();
		String name = new File(absolutePath).getName();
		info.put("title", name);
		info.put("artist", "");
		info.put("length", "0");
		Player p = null;
		try {
			p = Manager.createPlayer("file:" + absolutePath);
			p.prefetch();
			MetaDataControl control = (MetaDataControl) p.getControl(MetaDataControl.class.getName());
			String title = control != null ? control.getKeyValue("title") : null;
			String artist = control != null ? control.getKeyValue("author") : null;
			if (title != null && title.length() > 0) {
				info.put("title", title);
			}
			if (artist != null) {
				info.put("artist", artist);
			}
			if (p.getDuration() > 0) {
				info.put("length", String.valueOf(p.getDuration() / 100));
			}
			meta.put(absolutePath, info);
		} catch (Exception e) {
		} finally {
			if (p != null) {
				p.close();
			}
		}
		return info;
	}

	public byte[] getMediaMetaImage(String absolutePath) {
		return null;
	}

	/**
	 * Scales the folder's cover picture (folder or cover .jpg or .png) into a PNG under the storage
	 * root and hands it to the observer; nothing when the folder has none.
	 */
	public void getResizedAlbumImagePath(final CustomFile folder, final int width, final int height, final ImageObserver observer) {
		new Thread("CP-MEDIA album image") {
			public void run() {
				for (int i = 0; i < COVERS.length; i++) {
					File cover = new File(folder.getAbsolutePath(), COVERS[i]);
					if (cover.isFile()) {
						try {
							BufferedImage picture = ImageIO.read(cover);
							BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
							scaled.getGraphics().drawImage(picture.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
							File out = new File(new File(System.getProperty("mbs.storage.root", "storage"), "resources/albumart"),
									Integer.toHexString(cover.getAbsolutePath().hashCode()) + "_" + width + "x" + height + ".png");
							out.getParentFile().mkdirs();
							ImageIO.write(scaled, "png", out);
							observer.imageCreated(out.getAbsolutePath());
						} catch (IOException e) {
						}
						return;
					}
				}
			}
		}.start();
	}

	public CustomFile[] getWebRadios() {
		return stations(RADIOS, false);
	}

	public CustomFile[] getWebTVs() {
		return stations(TVS, true);
	}

	private CustomFile[] stations(String node, boolean video) {
		ConfigNode list = getConfig() != null ? getConfig().getChild(node) : null;
		Vector all = new Vector();
		for (int i = 0; list != null && i < list.getChildrenCount(); i++) {
			ConfigNode station = list.getChildAt(i);
			all.addElement(new Station(station.getName(), getString(station, NAME, station.getName()), getString(station, URL, ""), video));
		}
		CustomFile[] stations = new CustomFile[all.size()];
		all.copyInto(stations);
		return stations;
	}

	/**
	 * Sets the URLs of the stations named and keeps the configuration.
	 */
	public void updateConfig(Map urls) {
		ConfigNode config = getConfig();
		if (config == null) {
			return;
		}
		for (Iterator i = urls.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			String[] nodes = {RADIOS, TVS};
			for (int n = 0; n < nodes.length; n++) {
				ConfigNode list = config.getChild(nodes[n]);
				ConfigNode station = list != null ? list.getChild((String) entry.getKey()) : null;
				if (station != null) {
					station.setProperty(URL, entry.getValue());
				}
			}
		}
		setConfig(config);
	}
}
