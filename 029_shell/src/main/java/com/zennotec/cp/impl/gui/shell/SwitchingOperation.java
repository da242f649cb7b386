package com.zennotec.cp.impl.gui.shell;

import com.zennotec.cp.app.guimodel.ApplicationSwitchingOperation;

import java.util.Dictionary;

/**
 * A prepared switch to the GUI of an application. The switch posts the event
 * com/zennotec/shell/appswitchoperation/started (appType, appId) and then shows the GUI at once,
 * unless the shown GUI is busy (setActivityState): then the user is asked in a dialog whether to
 * leave it. The GUI gets the activation properties with APPLICATION_REQUEST_STATUS_PROP, the
 * result 0 or 1.
 */
class SwitchingOperation implements ApplicationSwitchingOperation {

	/** Shown at once. */
	static final int SWITCHED = 0;
	/** Shown after the user agreed to leave the busy application. */
	static final int ACCEPTED = 1;
	/** The user chose to stay in the busy application. */
	static final int REJECTED = -1;
	/** The shown application is busy and nobody can be asked: on the Qt thread, or another question is open. */
	static final int BUSY = -2;
	/** No such application service, no GUI for it, or the access level is too low. */
	static final int NOT_AVAILABLE = -3;
	/** Interrupted before the switch was done. */
	static final int INTERRUPTED = -4;
	/** Internal: the user is being asked. */
	static final int ASK = Integer.MIN_VALUE;

	private final Shell shell;
	private final String type;
	private final int id;
	private final Dictionary props;
	private final Object lock = new Object();
	private boolean interrupted;
	private int answer = ASK;

	SwitchingOperation(Shell shell, String type, int id, Dictionary props) {
		this.shell = shell;
		this.type = type;
		this.id = id;
		this.props = props;
	}

	String getType() {
		return type;
	}

	int getId() {
		return id;
	}

	Dictionary getProperties() {
		return props;
	}

	/**
	 * Switches and waits until the GUI is shown or the switch refused; on the Qt thread nobody can
	 * be asked, so a busy application gives BUSY there.
	 */
	public int start() {
		shell.postSwitchStarted(type, id);
		int result = shell.perform(this);
		Activator.log.info("[Shell] switch to " + type + " " + id + ": " + result);
		return result;
	}

	public void launch() {
		new Thread("Shell switch " + type + " " + id) {
			public void run() {
				SwitchingOperation.this.start();
			}
		}.start();
	}

	public void interrupt() {
		synchronized (lock) {
			interrupted = true;
			if (answer == ASK) {
				answer = INTERRUPTED;
			}
			lock.notifyAll();
		}
	}

	boolean isInterrupted() {
		synchronized (lock) {
			return interrupted;
		}
	}

	void answer(int value) {
		synchronized (lock) {
			if (answer == ASK) {
				answer = value;
			}
			lock.notifyAll();
		}
	}

	/**
	 * Waits for the user's answer: ACCEPTED, REJECTED or INTERRUPTED.
	 */
	int awaitAnswer() {
		synchronized (lock) {
			while (answer == ASK) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					answer = INTERRUPTED;
				}
			}
			return answer;
		}
	}
}
