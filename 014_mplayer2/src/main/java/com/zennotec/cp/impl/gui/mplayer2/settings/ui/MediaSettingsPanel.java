/*
 * Lists web radio or web TV stations and lets the user replace a station's URL with a copy of a
 * playlist file picked in an embedded file browser. Highlighting a row swaps the list for the
 * browser. The browser's save header button copies the selected file into the storage root's
 * resources/playlists folder, rewrites that row and records the new URL in updatedStations. The
 * back button only swaps back. Recorded changes reach the player app only in onSaveButtonPressed.
 * The browser is bound on first use and disposed in release.
 */
package com.zennotec.cp.impl.gui.mplayer2.settings.ui;

import com.zennotec.cp.app.filebrowser2.browse.FileBrowser;
import com.zennotec.cp.app.filebrowser2.data.CustomFile;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KList;
import com.zennotec.cp.app.gui.basic.KListActionListener;
import com.zennotec.cp.app.gui.basic.KListColumn;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.app.guimodel.ApplicationGUI;
import com.zennotec.cp.app.mplayer2.data.WebStream;
import com.zennotec.cp.gui.filebrowser2.FileBrowserWidget;
import com.zennotec.cp.gui.filebrowser2.plugin.FileBrowserSelectionListener;
import com.zennotec.cp.gui.settings.SaveButtonPressHandler;
import com.zennotec.cp.gui.settings.SaveError;
import com.zennotec.cp.impl.gui.mplayer2.Activator;
import com.zennotec.cp.impl.gui.mplayer2.Logger;
import com.zennotec.cp.impl.gui.mplayer2.browser.plugin.MPlayerColumnProvider;
import com.zennotec.cp.impl.gui.mplayer2.settings.data.WebStation;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QSizeF;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class MediaSettingsPanel extends KPanel implements SaveButtonPressHandler, KActionListener {
    private KList stationsList;
    private KComponent fileBrowserComponent;
    private FileBrowser fileBrowser;
    private FileBrowserWidget fbWidget;
    private boolean isRadio;

    KPushButton saveHeaderButton;
    private KPushButton backHeaderButton;
    private KComponent saveButton;

    private final HashMap updatedStations;

    /**
     * Makes showFB bind fbWidget only once. release resets it so a later showFB binds again.
     */
    private boolean isFBInitted;
    
    
    public MediaSettingsPanel(boolean isRadio) {
        super("Media Settings Panel", true);
        this.isRadio = isRadio;
        this.updatedStations = new HashMap();
        initStationsList();
        initFileBrowser();
        add(stationsList);
    }

    protected void release() {
        super.release();
        saveHeaderButton = null;
        backHeaderButton = null;
        saveButton = null;
        stationsList = null;
        fbWidget = null;
        // fileBrowser is only assigned by the first showFB, so it may still be null here.
        if (fileBrowser != null) {
            fileBrowser.dispose(true);
            fileBrowser = null;
        }
        isFBInitted = false;
        updatedStations.clear();
    }

    private void initStationsList() {
        stationsList = new KList(new KListColumn[] { new KListColumn("Stations")},
                                                         new StationsListRenderer(),
                                                         true);
        QSizeF cellSize = GUIConstants.getCellSize(GUIConstants.getLastCellRow()+1 , 2);
        stationsList.setBounds(0.0, 0.0, cellSize.width(), cellSize.height());
        stationsList.addKListActionListener(new KListActionListener() {
            public void selectionChanged(KList list, int row, int column, Object element, boolean selected) {
            }
            // Any highlight change opens the file browser; selection changes are ignored.
            public void highlightChanged(KList list, int row, Object element) {
                showFB();
            }
        });
        fillStations();
    }

    private void fillStations() {
        // Each entry is cast to WebStream, so the app's arrays must hold WebStream instances. Rows
        // keep the source order.
        CustomFile[] source = isRadio ? Activator.getMPlayerApp().getWebRadios() : Activator.getMPlayerApp().getWebTVs();
        WebStation[] models = new WebStation[source.length];
        for (int i = 0; i < models.length; ++i) {
            models[i] = new WebStation((WebStream)source[i]);
        }
        stationsList.setElements(models);
    }

    private void initFileBrowser() {
        ApplicationGUI fileBrowserGUI = Activator.getApplicationGUI("CP-FILE", -1);
        fileBrowserComponent = fileBrowserGUI.getUI();

        saveHeaderButton = new KPushButton((String) null, false);
        saveHeaderButton.setIcon(KSkinManager.getImage("08", "002"));
        // Stays disabled until the browser reports a selected file; entering a directory disables
        // it again.
        saveHeaderButton.setEnabled(false);
        saveHeaderButton.addKActionListener(this);

        backHeaderButton = new KPushButton((String) null, false);
        backHeaderButton.setIcon(KSkinManager.getImage("08", "005"));
        backHeaderButton.addKActionListener(this);

        fbWidget = (FileBrowserWidget)fileBrowserComponent;
        fbWidget.setListWidthInColumns(2);
        fbWidget.addListHeaderButtons(new KPushButton[] { backHeaderButton, saveHeaderButton });

        // Move it to fill this parent's space
        fileBrowserComponent.setLocation(0.0, 0.0);

        // Hidden until showFB swaps it in for the stations list.
        fileBrowserComponent.setVisible(false);

        add(fileBrowserComponent);
    }

    private void showFB() {
        if (!isFBInitted) {
            fileBrowser = Activator.getSettingsFileBrowser();
            // The listener posts button changes through QCoreApplication.invokeLater, so they run
            // later on the Qt event loop, not inside the callback.
            fbWidget.init(fileBrowser, new MPlayerColumnProvider(), new FileBrowserSelectionListener() {
                public void fileSelected(final CustomFile selectedFile, Object source) {
                    QCoreApplication.invokeLater(new QTRunnable() {
                        public void safeRun() {
                            saveHeaderButton.setEnabled(true);
                        }
                    });
                }
                public void directoryEntered(CustomFile directory) {
                    QCoreApplication.invokeLater(new QTRunnable() {
                        public void safeRun() {
                            saveHeaderButton.setEnabled(false);
                        }
                    });
                }
            });
            isFBInitted = true;            
        }

        stationsList.setVisible(false);
        fileBrowserComponent.setVisible(true);
        // The parent's child at index 1 is taken as the page save button and cached on first show.
        // It is hidden while the browser is open, and hideFB shows it again only once it has been
        // cached.
        if (saveButton == null) {
            saveButton = getParent().getChild(1);
        }
        saveButton.setVisible(false);
    }

    private void hideFB() {
        if (saveButton != null) {
            saveButton.setVisible(true);
        }
        fileBrowserComponent.setVisible(false);
        stationsList.setVisible(true);
    }

    private void saveNewPlaylist() {
        // Reads the browser's current selection; the save header button that leads here is enabled
        // only after a file was selected.
        CustomFile cf = fileBrowser.getSelected();
        File input = new File(cf.getAbsolutePath());
        if (input == null || !input.exists()) {
            return;
        }
        // For example, a storage root of "/data" and input "foo.m3u" give
        // "/data/resources/playlists/foo.m3u". A file with that name is overwritten because
        // FileOutputStream truncates it.
        final File playlistDestinationFolder = new File(
                                    System.getProperty("mbs.storage.root") + "/resources/playlists"
                                    );
        File output = new File(playlistDestinationFolder, input.getName());
        if (!playlistDestinationFolder.exists()) {
            boolean result = playlistDestinationFolder.mkdirs();
            if (!result) {
                Logger.error("Can't create playlists folder: " + output, new IllegalStateException());
                return;
            }
        }
        if (!output.exists()) {
            try {
                output.createNewFile();
            }
            catch (IOException e) {
                Logger.error("Can't create destination file: " + output, e);
                return;
            }
        }
        InputStream in = null;
        OutputStream out = null;
        try{
            in = new FileInputStream(input);
            out = new FileOutputStream(output);

            byte[] buf = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1 at end of file.
            while ((len = in.read(buf)) > 0){
                out.write(buf, 0, len);
            }
            // The row and the pending map change only after the whole copy finished. On any
            // exception both stay as they were, and the copied file is left in place.
            WebStation selectedElement = (WebStation)stationsList.getSelectedElement();
            if (selectedElement == null) {
                throw new IllegalStateException("No selected row");
            }
            String newURL = "cp://resources/playlists/" + output.getName();
            // The fields are final, so the row gets a new WebStation with the same configName and
            // name.
            stationsList.updateElement(selectedElement, new WebStation(selectedElement.configName, selectedElement.name, newURL));
            updatedStations.put(selectedElement.configName, newURL);
        }
        catch (Exception e) {
            Logger.error(e.toString(), e);
        }
        finally {
            // Each stream is closed in its own try, so a close failure on the input still lets the
            // output close. Close errors are ignored.
            try {
                if (in != null) {
                    in.close();
                }
            }
            catch (IOException e) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e) {
            }
        }
    }

    // implementation of KActionListener
    public void risingEdge(KAction action) {
    }
    public void longPress(KAction action) {
    }
    public void releasedLong(KAction action) {
        // A long press release behaves like a short one.
        releasedShort(action);
    }
    public void releasedShort(KAction action) {
        KComponent source = action.getSource();
        if (source == saveHeaderButton) {
            // The copy runs before the browser is hidden; the browser is hidden even if the copy
            // failed.
            saveNewPlaylist();
            hideFB();
        }
        else
        if (source == backHeaderButton) {
            hideFB();
        }
    }

    public void onSaveButtonPressed() throws SaveError {
        Activator.getMPlayerApp().updateConfig(updatedStations);
        // Clearing after the hand-off stops the same changes from being sent again. If
        // updateConfig throws SaveError, the clear is skipped and the changes stay pending.
        updatedStations.clear();
    }
}
