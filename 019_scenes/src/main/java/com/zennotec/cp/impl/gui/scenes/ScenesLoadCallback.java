package com.zennotec.cp.impl.gui.scenes;

import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.app.scenes.Scene;
import com.trolltech.qt.core.QTimer;

/**
 * The loading of the scenes list has finished and the
 * retrieved data must be put into the list
 */
class ScenesLoadCallback extends QTRunnable {

    private final boolean hasStandard;
    private final Scene[] scenes;
    private final ScenesLoadJob job;
    
    /**
     * Callback that receives the list of scenes from the loader thread and
     * updates the UI.
     * @param job the job that loaded the scenes
     * @param hasStandard whether to show the last column of the list
     * @param scenes the scene array
     */
    ScenesLoadCallback(ScenesLoadJob job, boolean hasStandard, Scene[] scenes) {
        this.job = job;
        this.hasStandard = hasStandard;
        this.scenes = scenes;
    }

    @Override
    public void safeRun() {
        // hide or show the last column depending on
        // whether there are standard scenes in this list
        job.panel.scenesList.getColumn(job.panel.scenesList.getColumnsCount()-1)
                .setVisible(hasStandard);
        job.panel.scenesList.setElements(scenes);

        // sort the list based on the first column: name
        if ((scenes != null) && (scenes.length > 0)) {
            job.panel.scenesList.setSortedColumn(0, 1);

            // keep the previous selection, otherwise select the first sorted row
            job.panel.scenesList.setSelectedRow((job.selection == -1)
                    || (job.selection >= scenes.length) ? 
                            ((KComponent) job.panel.scenesList.getSortedRows()[0]).getChildIndex()
                            : job.selection);

            // make sure the selected element is visible
            job.panel.scenesList.scrollToChild(job.panel.scenesList.getSelectedIndex());

            // update the gui elements
            job.panel.highlightChanged(job.panel.scenesList,
            		job.panel.scenesList.getSelectedIndex(),
            		job.panel.scenesList.getSelectedElement());
        } else {
            // provider reported no scenes
            job.panel.highlightChanged(job.panel.scenesList, -1, null);
        }

        // create a timer if necessary and shot every second for title update
        if (job.panel.timer == null) {
            // Created once on the first load and reused; every later load restarts it.
            job.panel.timer = new QTimer();
            job.panel.timer.setSingleShot(false);
            job.panel.timer.setInterval(1000);
            // The slot is connected by its name string, so renaming or changing the signature of
            // the panel's timeout() method silently breaks the refresh.
            job.panel.timer.timeout.connect(job.panel, "timeout()");
        }

        job.panel.timer.start();
    }
}
