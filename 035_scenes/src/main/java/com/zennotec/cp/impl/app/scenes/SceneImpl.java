package com.zennotec.cp.impl.app.scenes;

import com.zennotec.cp.app.scenes.CycleException;
import com.zennotec.cp.app.scenes.Scene;
import com.zennotec.cp.app.scenes.ScenesCommandInfo;
import com.zennotec.cp.sys.config.ConfigNode;

import java.util.TimerTask;
import java.util.Vector;

/**
 * A scene or sequence, the child of SCENES or SEQUENCES of that name. A run sends each command
 * when the delays up to it have passed (all at once when quick); a pause stops that time. A
 * control scene (no delays) stays on after its commands until it is stopped.
 */
final class SceneImpl implements Scene {

	private final ScenesApplicationImpl app;
	final String kind;
	final String id;

	private CommandInfo[] run;
	private long[] due;
	private int next;
	private long total;
	private long elapsed;
	private long last;
	private boolean control;
	private boolean running;
	private boolean paused;
	private boolean busy;
	private TimerTask task;

	SceneImpl(ScenesApplicationImpl app, String kind, String id) {
		this.app = app;
		this.kind = kind;
		this.id = id;
	}

	ConfigNode node() {
		return app.getSceneNode(kind, id);
	}

	public Object getProperty(String key) {
		ConfigNode node = node();
		return node != null ? node.getProperty(key) : null;
	}

	public String getDisplayName() {
		return app.getString(node(), "NAME", id);
	}

	public synchronized int getState() {
		if (busy) {
			return 4;
		}
		if (running) {
			return paused ? 3 : 2;
		}
		return app.getCommands(this).length == 0 ? 0 : 1;
	}

	public boolean isReleased() {
		return app.getBoolean(node(), "RELEASED", true);
	}

	public boolean isActive() {
		return app.getBoolean(node(), "ACTIVE", true);
	}

	public void setActive(boolean active) {
		app.saveConfigProperty(new String[] {kind, id}, "ACTIVE", Boolean.valueOf(active));
	}

	public boolean isStandard() {
		return app.getBoolean(node(), "STANDARD", true);
	}

	public long getTotalTime() {
		return totalOf(app.getCommands(this));
	}

	public synchronized long getRemainingTime() {
		return running ? Math.max(0, total - elapsed) : getTotalTime();
	}

	public void start() {
		start(false);
	}

	public void start(boolean quick) {
		synchronized (this) {
			if (running || busy) {
				return;
			}
			run = app.getCommands(this);
			if (run.length == 0) {
				return;
			}
			due = new long[run.length];
			for (int i = 0; i < run.length; i++) {
				due[i] = quick ? 0 : (i > 0 ? due[i - 1] : 0) + Math.max(0, run[i].getDelay());
			}
			total = due[run.length - 1];
			control = totalOf(run) == 0;
			next = 0;
			elapsed = 0;
			last = System.currentTimeMillis();
			running = true;
			paused = false;
		}
		tick();
		synchronized (this) {
			if (running && total > 0) {
				task = new TimerTask() {
					public void run() {
						tick();
					}
				};
				app.timer.schedule(task, 100, 100);
			}
		}
	}

	/**
	 * Sends the commands that are due; a run that sent its last one ends, unless it is a control
	 * scene's.
	 */
	void tick() {
		Vector sent = new Vector();
		synchronized (this) {
			if (!running) {
				return;
			}
			long now = System.currentTimeMillis();
			if (!paused) {
				elapsed += now - last;
			}
			last = now;
			while (next < run.length && due[next] <= elapsed) {
				sent.addElement(run[next++]);
			}
			if (next == run.length && !control) {
				end();
			}
		}
		for (int i = 0; i < sent.size(); i++) {
			app.execute((CommandInfo) sent.elementAt(i));
		}
	}

	public synchronized void stop() {
		end();
	}

	private void end() {
		running = false;
		paused = false;
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	public synchronized void pause() {
		if (running && !paused && total > 0) {
			long now = System.currentTimeMillis();
			elapsed += now - last;
			last = now;
			paused = true;
		}
	}

	public synchronized void resume() {
		if (paused) {
			last = System.currentTimeMillis();
			paused = false;
		}
	}

	public void teachIn() {
		synchronized (this) {
			if (running || busy) {
				return;
			}
			busy = true;
		}
		try {
			CommandInfo[] commands = app.getCommands(this);
			for (int i = 0; i < commands.length; i++) {
				if (commands[i].dataPoint >= 0) {
					commands[i].setValue(app.getCurrentValue(commands[i]));
				}
			}
			app.save(this, commands);
		} finally {
			synchronized (this) {
				busy = false;
			}
		}
	}

	public ScenesCommandInfo[] getCommands() {
		return app.getCommands(this);
	}

	public void saveScene(ScenesCommandInfo[] commands) throws CycleException {
		app.checkCalls(this, commands);
		synchronized (this) {
			busy = true;
		}
		try {
			app.save(this, commands);
		} finally {
			synchronized (this) {
				busy = false;
			}
		}
	}

	synchronized boolean isBusy() {
		return busy;
	}

	static long totalOf(ScenesCommandInfo[] commands) {
		long sum = 0;
		for (int i = 0; i < commands.length; i++) {
			sum += Math.max(0, commands[i].getDelay());
		}
		return sum;
	}
}
