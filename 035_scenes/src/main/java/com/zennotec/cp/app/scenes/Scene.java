package com.zennotec.cp.app.scenes;

/**
 * A scene or sequence: commands run after their delays. A scene whose commands have no delay is
 * a control scene (total time 0), switched on and off.
 */
public interface Scene {

	/**
	 * @return the configuration property, such as "$TYPE", "$STORE" or "$TIME_FORMAT"
	 */
	Object getProperty(String key);

	String getDisplayName();

	/**
	 * @return 0 empty (no commands), 1 ready, 2 running (a control scene: on), 3 paused, 4 teaching
	 *         in or saving
	 */
	int getState();

	boolean isReleased();

	boolean isActive();

	void setActive(boolean active);

	boolean isStandard();

	/**
	 * @return the sum of the command delays in ms
	 */
	long getTotalTime();

	long getRemainingTime();

	void start();

	/**
	 * @param quick whether the commands are sent at once, without their delays
	 */
	void start(boolean quick);

	void stop();

	void pause();

	void resume();

	/**
	 * Takes the current values of the data points as the values of the commands, and saves them.
	 */
	void teachIn();

	/**
	 * @return copies of the commands, in order
	 */
	ScenesCommandInfo[] getCommands();

	/**
	 * Saves the commands in that order.
	 *
	 * @throws CycleException if the scene would call itself, or the calls nest too deep
	 */
	void saveScene(ScenesCommandInfo[] commands) throws CycleException;
}
