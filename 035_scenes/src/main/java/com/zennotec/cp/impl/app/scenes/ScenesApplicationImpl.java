package com.zennotec.cp.impl.app.scenes;

import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.appmodel.ScenesAndSequencesProvider;
import com.zennotec.cp.app.notification.SystemNotifications;
import com.zennotec.cp.app.scenes.CycleException;
import com.zennotec.cp.app.scenes.Scene;
import com.zennotec.cp.app.scenes.ScenesApplication;
import com.zennotec.cp.app.scenes.ScenesCommandInfo;
import com.zennotec.cp.sys.config.ConfigNode;
import com.zennotec.cp.sys.config.StateNode;
import com.zennotec.cp.sys.dpe.DPFunction;
import com.zennotec.cp.sys.dpe.DPLanguage;

import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

/**
 * The scenes application CP-SCN. Its providers are the scenes (type CP-SCN, the children of
 * SCENES, each in the group GROUP, a child of GROUPS by index with its NAME) and the sequences
 * (type CP-SEQ, the children of SEQUENCES). A scene's COMMANDS are children in order, each with
 * DP (a data point of the application, bound by DATA_POINTS and typed by DATA_TYPES) and VALUE,
 * or SCENE (the name of the scene it starts), and DELAY in ms after the previous command. The
 * functions that can be added are the children of FUNCTIONS, each with DP, NAME and optionally
 * FUNCTION, MIN, MAX and FORMAT.
 */
public class ScenesApplicationImpl extends ApplicationService implements ScenesApplication {

	static final String SCENES = "SCENES";
	static final String SEQUENCES = "SEQUENCES";
	static final String COMMANDS = "COMMANDS";
	static final String CYCLE = "SceneEditor.Message.CYCLE";
	static final String TOO_MANY_LEVELS = "SceneEditor.Message.TOO_MANY_LEVELS";
	/** The deepest nesting of scene calls. */
	static final int MAX_LEVELS = 5;

	private final Activator factory;
	private final Provider[] providers = {new Provider("CP-SCN", SCENES), new Provider("CP-SEQ", SEQUENCES)};
	/** name -> SceneImpl */
	private final Hashtable scenes = new Hashtable();
	private final Vector loaded = new Vector();
	final Timer timer = new Timer("CP-SCN runs", true);

	final class Provider implements ScenesAndSequencesProvider {

		final String type;
		final String kind;

		Provider(String type, String kind) {
			this.type = type;
			this.kind = kind;
		}

		public String[] getGroups() {
			ConfigNode groups = kind == SCENES ? getNode(new String[] {"GROUPS"}) : null;
			if (groups == null) {
				return null;
			}
			String[] names = new String[groups.getChildrenCount()];
			for (int i = 0; i < names.length; i++) {
				names[i] = getString(groups.getChildAt(i), "NAME", groups.getChildAt(i).getName());
			}
			return names;
		}

		public String getApplicationType() {
			return type;
		}
	}

	public ScenesApplicationImpl(String type, int instanceId, Activator factory) {
		super(type, instanceId, factory);
		this.factory = factory;
	}

	/**
	 * Keeps a scene object per configured scene, and warns of scenes that call themselves.
	 */
	protected void configurationInitted() {
		Vector all = new Vector();
		synchronized (scenes) {
			for (int p = 0; p < providers.length; p++) {
				ConfigNode list = getNode(new String[] {providers[p].kind});
				for (int i = 0; list != null && i < list.getChildrenCount(); i++) {
					String name = list.getChildAt(i).getName();
					SceneImpl scene = (SceneImpl) scenes.get(name);
					if (scene == null || scene.kind != providers[p].kind) {
						scenes.put(name, scene = new SceneImpl(this, providers[p].kind, name));
					}
					all.addElement(scene);
				}
			}
			scenes.values().retainAll(all);
		}
		for (int i = 0; i < all.size(); i++) {
			SceneImpl scene = (SceneImpl) all.elementAt(i);
			try {
				checkCalls(scene, getCommands(scene));
			} catch (CycleException e) {
				warning(e);
			}
		}
	}

	public void stopApp() {
		timer.cancel();
	}

	public void deleteApp() {
		timer.cancel();
		super.deleteApp();
	}

	public void handleRequest(int dataPoint, Object value) {
	}

	public StateNode getState() {
		return null;
	}

	public ScenesAndSequencesProvider[] getSceneProviders() {
		return providers;
	}

	public String getSceneProviderName(ScenesAndSequencesProvider provider) {
		return getLocalizer().getLocalizedProperty("Provider." + provider.getApplicationType(), provider.getApplicationType());
	}

	public int getProviderIndex(String applicationType) {
		for (int i = 0; i < providers.length; i++) {
			if (providers[i].type.equals(applicationType)) {
				return i;
			}
		}
		return -1;
	}

	public Scene[] getScenes(int providerIndex, int group) {
		if (providerIndex < 0 || providerIndex >= providers.length) {
			return null;
		}
		Provider provider = providers[providerIndex];
		ConfigNode list = getNode(new String[] {provider.kind});
		Vector found = new Vector();
		for (int i = 0; list != null && i < list.getChildrenCount(); i++) {
			ConfigNode node = list.getChildAt(i);
			Object scene = scenes.get(node.getName());
			if (scene != null && (provider.getGroups() == null || getInt(node, "GROUP", 0) == group)) {
				found.addElement(scene);
			}
		}
		Scene[] result = new Scene[found.size()];
		found.copyInto(result);
		return result;
	}

	public boolean hasSomethingToTeachIn() {
		Object[] all = scenes.values().toArray();
		for (int i = 0; i < all.length; i++) {
			if (((SceneImpl) all[i]).isBusy()) {
				return true;
			}
		}
		return false;
	}

	public boolean areFunctionsLoaded(Scene scene) {
		return loaded.contains(scene);
	}

	public void loadFunctions(Scene scene) {
		if (!loaded.contains(scene)) {
			loaded.addElement(scene);
		}
	}

	public void clearLoadedFunctions() {
		loaded.removeAllElements();
	}

	public ScenesCommandInfo[] getFunctionsToAdd(Scene scene) {
		Vector found = new Vector();
		ConfigNode functions = getNode(new String[] {"FUNCTIONS"});
		for (int i = 0; functions != null && i < functions.getChildrenCount(); i++) {
			ConfigNode function = functions.getChildAt(i);
			CommandInfo command = action(getInt(function, "DP", -1), null, 0, getBoolean(function, "RELEASED", true));
			if (command != null) {
				command.setValue(getCurrentValue(command));
				found.addElement(command);
			}
		}
		Object[] all = scenes.values().toArray();
		for (int i = 0; i < all.length; i++) {
			if (all[i] != scene) {
				found.addElement(call(((SceneImpl) all[i]).id, 0, true));
			}
		}
		ScenesCommandInfo[] result = new ScenesCommandInfo[found.size()];
		found.copyInto(result);
		return result;
	}

	ConfigNode getSceneNode(String kind, String id) {
		return getNode(new String[] {kind, id});
	}

	/**
	 * @return new commands of the scene as configured
	 */
	CommandInfo[] getCommands(SceneImpl scene) {
		ConfigNode list = getNode(new String[] {scene.kind, scene.id, COMMANDS});
		Vector found = new Vector();
		for (int i = 0; list != null && i < list.getChildrenCount(); i++) {
			ConfigNode node = list.getChildAt(i);
			long delay = getInt(node, "DELAY", 0);
			boolean released = getBoolean(node, "RELEASED", true);
			String called = getString(node, "SCENE", null);
			CommandInfo command = called != null ? call(called, delay, released) : action(getInt(node, "DP", -1), node.getProperty("VALUE"), delay, released);
			if (command != null) {
				found.addElement(command);
			}
		}
		CommandInfo[] result = new CommandInfo[found.size()];
		found.copyInto(result);
		return result;
	}

	/**
	 * @return the command for the data point, named by its function, or null for a data point
	 *         without address
	 */
	private CommandInfo action(int dataPoint, Object value, long delay, boolean released) {
		String address = getString(getNode(getDataPointsPath()), String.valueOf(dataPoint), null);
		if (address == null) {
			return null;
		}
		int type = getInt(getNode(getDataTypesPath()), String.valueOf(dataPoint), 1);
		ConfigNode functions = getNode(new String[] {"FUNCTIONS"});
		ConfigNode function = null;
		for (int i = 0; functions != null && i < functions.getChildrenCount(); i++) {
			if (getInt(functions.getChildAt(i), "DP", -1) == dataPoint) {
				function = functions.getChildAt(i);
			}
		}
		DPFunction dp = new DPFunction((byte) type, getString(function, "FUNCTION", null), (Number) property(function, "MIN"), (Number) property(function, "MAX"), (byte) getInt(function, "FORMAT", 0));
		return new CommandInfo(dataPoint, null, getString(function, "NAME", address), address, dp, toValue(type, value), delay, released);
	}

	private CommandInfo call(String scene, long delay, boolean released) {
		return new CommandInfo(-1, scene, getString(getScene(scene), "NAME", scene), null, new DPFunction((byte) 0, null, null, null, (byte) 0), null, delay, released);
	}

	private static Object property(ConfigNode node, String key) {
		return node != null ? node.getProperty(key) : null;
	}

	private ConfigNode getScene(String id) {
		SceneImpl scene = (SceneImpl) scenes.get(id);
		return scene != null ? scene.node() : null;
	}

	/**
	 * @return the value as the editors take it for the data type: Boolean (1), Double (9, 12),
	 *         String (13), DPLanguage (16), Long (the other numbers); a missing one as 0 or empty
	 */
	static Object toValue(int type, Object value) {
		switch (type) {
			case 1:
				return Boolean.valueOf(value instanceof Boolean ? ((Boolean) value).booleanValue() : value instanceof Number && ((Number) value).intValue() != 0);
			case 9: case 12:
				return Double.valueOf(value instanceof Number ? ((Number) value).doubleValue() : 0);
			case 13:
				return value != null ? value.toString() : "";
			case 16:
				return new DPLanguage(value != null ? value.toString() : "enGB");
			default:
				return Long.valueOf(value instanceof Number ? ((Number) value).longValue() : 0);
		}
	}

	/**
	 * @return the value as configured and sent: a String for a language, an Integer for a Long
	 *         that fits
	 */
	static Object toPlain(Object value) {
		if (value instanceof DPLanguage) {
			return ((DPLanguage) value).getAsString();
		}
		if (value instanceof Long && ((Long) value).longValue() == ((Long) value).intValue()) {
			return Integer.valueOf(((Long) value).intValue());
		}
		return value;
	}

	/**
	 * @return the value the command's data point has now (sent or received last), else its own
	 */
	Object getCurrentValue(CommandInfo command) {
		Object value = getDataPointValue(command.dataPoint, null);
		return value != null ? toValue(command.getDPFunction().getDataType(), value) : command.getValue();
	}

	/**
	 * Sends an action's value on its data point, or starts the called scene.
	 */
	void execute(CommandInfo command) {
		if (command.dataPoint >= 0) {
			sendRequest(command.dataPoint, toPlain(command.getValue()));
		} else {
			Scene scene = (Scene) scenes.get(command.scene);
			if (scene != null) {
				scene.start();
			}
		}
	}

	void save(SceneImpl scene, ScenesCommandInfo[] commands) {
		ConfigNode list = new ConfigNode();
		list.setName(COMMANDS);
		for (int i = 0; i < commands.length; i++) {
			CommandInfo command = (CommandInfo) commands[i];
			ConfigNode node = new ConfigNode();
			node.setName("C" + i);
			if (command.dataPoint >= 0) {
				node.setProperty("DP", Integer.valueOf(command.dataPoint));
				node.setProperty("VALUE", toPlain(command.getValue()));
			} else {
				node.setProperty("SCENE", command.scene);
			}
			if (command.getDelay() > 0) {
				node.setProperty("DELAY", Integer.valueOf((int) command.getDelay()));
			}
			if (!command.isReleased()) {
				node.setProperty("RELEASED", Boolean.FALSE);
			}
			list.addChild(node);
		}
		saveConfigNode(new String[] {scene.kind, scene.id}, list);
	}

	/**
	 * @throws CycleException if the commands would, through the scenes they call, call the scene,
	 *         or the calls nest deeper than MAX_LEVELS
	 */
	void checkCalls(SceneImpl scene, ScenesCommandInfo[] commands) throws CycleException {
		Vector path = new Vector();
		path.addElement(scene.getDisplayName());
		checkCalls(scene.id, commands, path);
	}

	private void checkCalls(String root, ScenesCommandInfo[] commands, Vector path) throws CycleException {
		for (int i = 0; i < commands.length; i++) {
			String called = ((CommandInfo) commands[i]).scene;
			SceneImpl scene = called != null ? (SceneImpl) scenes.get(called) : null;
			if (scene == null) {
				continue;
			}
			path.addElement(scene.getDisplayName());
			if (called.equals(root)) {
				throw new CycleException(CycleException.CYCLE, path);
			}
			if (path.size() > MAX_LEVELS) {
				throw new CycleException(CycleException.TOO_MANY_LEVELS, path);
			}
			checkCalls(root, getCommands(scene), path);
			path.removeElementAt(path.size() - 1);
		}
	}

	private void warning(CycleException e) {
		SystemNotifications notifications = factory.notifications;
		if (notifications != null) {
			StringBuffer path = new StringBuffer();
			for (int i = 0; i < e.getPath().size(); i++) {
				path.append(i > 0 ? "; " : "").append(e.getPath().get(i));
			}
			notifications.postWarning(getType(), e.getType() == CycleException.CYCLE ? CYCLE : TOO_MANY_LEVELS, new Object[] {path.toString()}, System.currentTimeMillis());
		}
	}
}
