package com.zennotec.cp.app.guimodel;

/**
 * Service of a GUI bundle that makes the GUIs of the application types it names. The shell
 * tells it of every application service of those types before it asks for a GUI of it.
 */
public interface ApplicationGUIFactory {

	public String[] getApplicationTypes();

	public void applicationServiceCreated(ApplicationContext appCtx);

	public void applicationServiceDeleting(ApplicationContext appCtx);

	/**
	 * @return the full page GUI of the application
	 */
	public ApplicationGUI createApplicationGUI(ApplicationContext appCtx);

	/**
	 * @param characterType the kind of embedded view, e.g. 1 a control frame, 2 a compact
	 * application, 3 a bubble
	 */
	public ApplicationGUI createApplicationGUI(ApplicationContext appCtx, int characterType);
}
