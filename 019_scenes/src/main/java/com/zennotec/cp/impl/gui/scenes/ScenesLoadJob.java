package com.zennotec.cp.impl.gui.scenes;

import com.zennotec.cp.app.appmodel.ScenesAndSequencesProvider;
import com.zennotec.cp.app.gui.util.InterruptableJob;
import com.zennotec.cp.app.scenes.Scene;
import com.trolltech.qt.core.QCoreApplication;

/**
 * Background job for scenes list loading.
 */
class ScenesLoadJob implements InterruptableJob {
    
    /**
     * The provider for which to load scenes
     */
    private final ScenesAndSequencesProvider provider;

    /**
     * The group of the scenes to load
     */
    private final int group;
    
    /**
     * The selection we had before loading the list.
     * It is not lost when reloading scenes for a provider.
     */
    final int selection;
    
    /**
     * The panel from which we were started
     */
    final ScenesOverviewPanel panel;

    /**
     * Job that loads the scene list and then calls back to
     * the main thread to fill the list.
     * @param panel the panel showing the scene list
     * @param provider scene provider which we want
     * @param group group that we want
     * @param selection the current selection so we can keep it
     */
    ScenesLoadJob(ScenesOverviewPanel panel, ScenesAndSequencesProvider provider,
            int group, int selection) {
        this.panel = panel;
        this.provider = provider;
        this.group = group;
        this.selection = selection;
    }
    
    @Override
    public void run() {
        // this is the slow part: getting the list
        int index = panel.application.getProviderIndex(provider.getApplicationType());
        Scene[] scenes = panel.application.getScenes(index, group);

        // determine whether we have standard elements
        boolean hasStandard = false;

        // A null result is allowed and means no standard scenes.
        if (scenes != null) {
            for (int i = 0; i < scenes.length; i++) {
                if (scenes[i].isStandard()) {
                    hasStandard = true;
                    break;
                }
            }
        }

        final boolean hasStandardFinal = hasStandard;

        // move back to the event thread for setting the elements
        QCoreApplication.invokeAndWait(new ScenesLoadCallback(this, hasStandardFinal, scenes));
    }

    @Override
    public void interrupt() {
        // nothing
    }

}
