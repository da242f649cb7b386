package com.zennotec.cp.app.scenes;

import com.zennotec.cp.app.appmodel.ScenesAndSequencesProvider;

/**
 * The scenes application CP-SCN: its scenes and sequences by provider and group.
 */
public interface ScenesApplication {

	ScenesAndSequencesProvider[] getSceneProviders();

	String getSceneProviderName(ScenesAndSequencesProvider provider);

	/**
	 * @return the index of the provider of that application type, or -1
	 */
	int getProviderIndex(String applicationType);

	/**
	 * @return the scenes of the provider in the group (0 for a provider without groups), or null
	 */
	Scene[] getScenes(int providerIndex, int group);

	/**
	 * @return whether a teach-in is running
	 */
	boolean hasSomethingToTeachIn();

	boolean areFunctionsLoaded(Scene scene);

	void loadFunctions(Scene scene);

	/**
	 * @return new commands, one per function and per other scene, that can be added to the scene
	 */
	ScenesCommandInfo[] getFunctionsToAdd(Scene scene);

	void clearLoadedFunctions();
}
