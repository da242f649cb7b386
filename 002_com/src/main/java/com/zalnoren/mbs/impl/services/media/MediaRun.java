package com.zalnoren.mbs.impl.services.media;

import com.zalnoren.util.ref.Log;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/** Abstract Renderer Thread */
public abstract class MediaRun extends Thread {
	private static final boolean DEBUG = false;

	protected CompositePlayer player = null;

	private boolean terminated = false;
	private boolean rendering = false;
	private boolean sat = false;

	protected final Log log;

	public MediaRun(CompositePlayer player, String name) {
		super(name);
		this.player = player;
		this.log = player.log();
		start();
	}

	/**
	 * This is the main run method of the Thread. It calls render() method while the thread is not terminated, but waits
	 * as long as rendering is false.
	 */
	public final void run() {
		while (!terminated) {
			if (rendering) {
				sat = false;

				render();

				finishedRender();
			}
			synchronized (this) {
				if (!(terminated || rendering)) {
					try {
						wait(100);
					} catch (Exception ignore) {
					}
				}
			}
		}
	}

	public synchronized void terminate() {
		terminated = true;
		synchronized (this) {
			notifyAll();
		}
	}

	public final synchronized void waitRender() {
		// the main thread stopped itself at the stop time; don't wait for it
		if (sat && this == player.mainThread) {
			return;
		}
		while (rendering)
			try {
				wait();
			} catch (Exception ex) {
			}
	}

	public final synchronized void startRender() {
		rendering = true;
		notify();
	}

	protected final boolean doStopTimeControl() {
		if (this == player.mainThread) {
			if (player.doStopTimeControl()) {
				sat = true;
				try {
					player.doStop();
				} catch (Exception ignore) {
				}
				return true;
			}
		}
		return false;
	}

	protected abstract void render();

	private final synchronized void finishedRender() {
		if (this == player.mainThread) {
			if (player.secThread != null) {
				player.secThread.waitRender();
			}
			if (sat) {
				player.sendSAT();
			} else if (player.getState() == Player.STARTED) {
				player.sendEvent(PlayerListener.END_OF_MEDIA, new Long(player.doGetMediaTime()));
			}
		}
		rendering = false;
		notify();
	}

}
