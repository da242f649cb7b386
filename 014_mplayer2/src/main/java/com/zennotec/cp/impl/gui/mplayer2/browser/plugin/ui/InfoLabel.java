/*
 * Shows one metadata value, artist or length, for a file and fills itself in asynchronously.
 * Labels for the same file share one pending request through the static WAITING_CACHE: the first
 * label triggers a MetaInfoManager request and later ones join its list. When the result arrives,
 * it is applied on the Qt thread to every waiting label and the entry is dropped. Files without
 * metadata support show a placeholder straight away.
 */
package com.zennotec.cp.impl.gui.mplayer2.browser.plugin.ui;

import com.zennotec.cp.app.filebrowser2.data.CustomFile;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.impl.gui.mplayer2.Activator;
import com.zennotec.cp.impl.gui.mplayer2.MediaUtils;
import com.trolltech.qt.core.QCoreApplication;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class InfoLabel extends KLabel implements MetaInfoReceivedCallback {
	private static final String LABEL_NA = "--";
	private static final String LABEL_NA_DURATION = "--:--";
	
    /**
     * Maps each file to the InfoLabelData of labels still waiting for it; guarded by synchronizing
     * on the map itself.
     */
    static HashMap WAITING_CACHE = new HashMap(10);
    
    public InfoLabel(CustomFile file, String property) {
		if (canParseMeta(file)) {
			addWaiting(this, file, property);
		} else if (property.equals("length")) {
			setText(LABEL_NA_DURATION);
		} else {
			setText(LABEL_NA);
		}
    }

	private boolean canParseMeta(CustomFile file) { 
    	String filename = file.getAbsolutePath().toLowerCase();
    	return MediaUtils.checkForExtension(filename, Activator.getMPlayerApp().getSupportedMediaMetaExtensions());
    }
    
    private void addWaiting(InfoLabel label, CustomFile file, String property) {
        synchronized (WAITING_CACHE) {
        	List waitingLabels = (List)WAITING_CACHE.get(file);
        	if (waitingLabels == null) {
        		waitingLabels = new LinkedList();
        		WAITING_CACHE.put(file, waitingLabels);
                
                // Only the first label for a file sends a request. The request may call back at
                // once from the manager's cache, but the callback only queues work for the Qt
                // thread, which must lock this map first, so the label added below is already
                // listed.
                addMetaInfoRequest(file);
            }
            waitingLabels.add(new InfoLabelData(label, property));
        }
    }
    
    private void addMetaInfoRequest(CustomFile file) {
		MetaInfoManager.getInstance().addMetaInfoRequest(file, this);
    }
    
    @SuppressWarnings("unchecked")
    public void metaInfoReceived(final CustomFile file, final Map meta) {
		// Posted to the Qt event loop because the manager delivers results on its worker thread,
		// while labels must be changed on the UI thread.
		QCoreApplication.invokeLater(new QTRunnable() {
			public void safeRun() {
				synchronized (WAITING_CACHE) {
					List waitingLabels = (List)WAITING_CACHE.get(file);
					if (waitingLabels == null) {
						return;
					}
					
					for (int i=0; i<waitingLabels.size(); i++) {
						InfoLabelData data = (InfoLabelData)waitingLabels.get(i);
						
						// Disposed labels are skipped but are still removed together with the
						// entry.
						if (!data.label.isDisposed()) {
							data.label.setText(getValue(meta.get(data.property), data.property));
						}
					}
					
					// Once the entry is removed, a label created later for this file issues a new
					// request, which the manager can answer from its cache.
					WAITING_CACHE.remove(file);
				}
			}
		});
	}
    
    static String getValue(Object value, String property) {
    	if (property.equals("length")) {
			if (value == null) {
				return LABEL_NA_DURATION;
			}
			// -1 marks "no usable value", so an unparsable string, a non-number type or an actual
			// -1 all show --:--.
			long lValue = -1;
			if (value instanceof Number) {
				lValue = ((Number)value).longValue();
			} else if (value instanceof String) {
				try {
					lValue = Long.parseLong((String) value);
				} catch (NumberFormatException e) {
					// Do nothing, use the default set above.
				}
			}
			
			return lValue != -1 ? MediaUtils.formatTime(lValue) : LABEL_NA_DURATION;
		} else {
			if (value == null) {
				return LABEL_NA;
			}
	    	return String.valueOf(value);
		}
    }
    
    static class InfoLabelData {
        final InfoLabel label;
        final String property;

        public InfoLabelData(InfoLabel label, String property) {
            this.label = label;
            this.property = property;
        }
    }
}
