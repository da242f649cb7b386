/*
 * Loads media metadata in the background and caches it by absolute path. Callers enqueue requests
 * with a callback; one worker thread, started by the lazily created singleton, takes them one at a
 * time, asks the player app for the metadata, caches the map and calls back on the worker thread.
 * The synchronous getters run the extraction on the caller's thread instead. Each extraction is
 * wrapped in a MetaInfoOperation registered with the file browser, and interrupting any such
 * operation disposes the whole manager, after which getInstance builds a new one.
 */
package com.zennotec.cp.impl.gui.mplayer2.browser.plugin.ui;

import com.zennotec.cp.app.filebrowser2.data.CustomFile;
import com.zennotec.cp.app.filebrowser2.data.FSOperation;
import com.zennotec.cp.impl.gui.mplayer2.Activator;
import com.zennotec.cp.impl.gui.mplayer2.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MetaInfoManager extends Thread {
	
	private HashMap 		metaInfoDataCache = new HashMap(64);
	private List			metaInfoRequestsQueue = new LinkedList();
	
	private boolean			isRunning = true;

	private static MetaInfoManager metaInfoManager;
	
	private MetaInfoManager() {
		super("MetaInfoManager");
		// The thread starts from the constructor, so obtaining the instance is enough to get
		// queued requests processed.
		start();
	}
	
	public static MetaInfoManager getInstance() {
		if (metaInfoManager == null) {
			metaInfoManager = new MetaInfoManager();
		}
		
		return metaInfoManager;
	}
	
	public void dispose() {
		// Clearing the flag and notifying wakes the worker, and the loop also rechecks the flag
		// every second. The fields are nulled after clearing, so a later call on this instance
		// that locks them throws NullPointerException; getInstance creates a fresh manager once
		// the static is cleared.
		isRunning = false;
		
		if (metaInfoRequestsQueue != null) {
			synchronized (metaInfoRequestsQueue) {
				metaInfoRequestsQueue.notify();
				metaInfoRequestsQueue.clear();
				metaInfoRequestsQueue = null;
			}
		}
		
		if (metaInfoDataCache != null) {
			synchronized (metaInfoDataCache) {
				metaInfoDataCache.clear();
				metaInfoDataCache = null;
			}
		}
		
		metaInfoManager = null;
		
		try {
			// Waits for the worker thread to end; an interrupt while waiting is ignored.
			join();
		} catch (InterruptedException e) {
		}
	}
	
	public void run() {	
		// This operation has no runnable, so exec never removes it from the file browser. It stays
		// registered for the manager's whole life, which lets the browser's interrupt reach
		// dispose.
		new MetaInfoOperation(this, null, "Meta Info Manager").exec();
		
		// Local copies keep the loop working on the same objects after dispose nulls the fields.
		final List requestsQueue = metaInfoRequestsQueue;
		final HashMap dataCache = metaInfoDataCache;
		if (requestsQueue == null || dataCache == null) {
			return;
		}
		
		while (isRunning) {
			MetaInfoRequestData data = null;
			
			synchronized (requestsQueue)  {
				while (isRunning && requestsQueue.size() == 0) {
					try {
						// A timed wait, so a cleared isRunning is noticed even without a notify.
						requestsQueue.wait(1000);
					} catch (InterruptedException e) {
						// Do nothing
					}
				}
				
				if (!isRunning) {
					return;
				}	
				
				data = (MetaInfoRequestData)requestsQueue.remove(0);
			}
	
			// Extraction runs outside both locks, so new requests can be queued and cached lookups
			// answered in the meantime.
			Map mediaMeta = Activator.getMPlayerApp().getMediaMeta(data.file.getAbsolutePath());
			
			synchronized (dataCache) {
				dataCache.put(data.file.getAbsolutePath(), mediaMeta);
			}
	
			// Called on this worker thread; InfoLabel moves the work to the Qt thread itself.
			data.callback.metaInfoReceived(data.file, mediaMeta);
		}
	}
	
	public void addMetaInfoRequest(CustomFile file, MetaInfoReceivedCallback callback) {
		synchronized (metaInfoDataCache) {
			Object result = metaInfoDataCache.get(file.getAbsolutePath());
			
			// A cached null map counts as a miss, so such files are fetched again. A hit calls
			// back at once, on the caller's thread.
			if (result != null) {
				callback.metaInfoReceived(file, (Map)result);
				return;
			}
		}
					
		synchronized (metaInfoRequestsQueue) {
			metaInfoRequestsQueue.add(new MetaInfoRequestData(file, callback));
			metaInfoRequestsQueue.notify();
		}
	}
	
	public Map getMetaInfoSync(final CustomFile file) {
		synchronized (metaInfoDataCache) {
			Object result = metaInfoDataCache.get(file.getAbsolutePath());
			
			if (result != null) {
				return (Map)result;
			}
		}
					
		// The one-element array lets the anonymous runnable hand back its result.
		final Map mediaMeta[] = new Map[1];
		
		// Runs on the calling thread, not the worker. The result stays null if extraction throws
		// (which is logged) or if the operation was already interrupted.
		new MetaInfoOperation(this, new Runnable() {
			public void run() {
				mediaMeta[0] = Activator.getMPlayerApp().getMediaMeta(file.getAbsolutePath());
				if (mediaMeta != null) {
					synchronized (metaInfoDataCache) {
						metaInfoDataCache.put(file.getAbsolutePath(), mediaMeta[0]);
					}
				}
			}
		}, "Meta Info Sync Getter :: " + file.getAbsolutePath()).exec();
				
		return mediaMeta[0];
	}
	
	public byte[] getMetaImageSync(final CustomFile file) {
		final Object result[] = new Object[1];
		
		new MetaInfoOperation(this, new Runnable() {
			public void run() {
				result[0] = Activator.getMPlayerApp().getMediaMetaImage(file.getAbsolutePath());
			}
		}, "Meta Info Image Getter :: " + file.getAbsolutePath()).exec();
				
		// Image bytes are not cached, so every call extracts them again.
		return (byte[])result[0];
	}

	public void cleanOldMetaInfo() {
    	synchronized (metaInfoDataCache) {
            if (Logger.isDebugOn()) {
            	Logger.debug("clean old meta, current meta size: " + metaInfoDataCache.size());
            }
            // Drops every entry; later lookups fetch the metadata again.
            metaInfoDataCache.clear();
		}
	}
	
	private static class MetaInfoRequestData {
		private final CustomFile file;
		private final MetaInfoReceivedCallback callback;	
		
		public MetaInfoRequestData(CustomFile file, MetaInfoReceivedCallback callback) {
			this.file = file;
			this.callback = callback;
		}
	}
	
	/**
	 * Registers itself with the file browser as a file-system operation on construction; exec
	 * removes it after the runnable finishes, unless it was interrupted.
	 */
	private static class MetaInfoOperation implements FSOperation {						
		private MetaInfoManager manager;
		private final Object runLock = new Object();
		private boolean isRunning = false;
		private boolean isInterrupted = false;
		private Runnable run;
		private final String operationName;
		
		private MetaInfoOperation(MetaInfoManager manager, Runnable run, String operationName) {
			this.manager = manager;
			this.run = run;
			this.operationName = operationName;
			
			Activator.getMPlayerApp().getFileBrowser().addFSOperation(this);	
		}
		
		private void exec() {
			try {
				// The runnable runs while holding runLock, so interruptAndWaitForFinish blocks
				// until it ends. The isRunning flag and the notify in finally cover the gap
				// between leaving this block and entering the finally block.
				synchronized (runLock) {
					if (run != null && !isInterrupted) {
						isRunning = true;
						run.run();
					}
					
				}
			} catch (Exception e) {
				Logger.error("", e);
			} finally {
				synchronized (runLock) {
					if (run != null) {
						isRunning = false;
						
						if (!isInterrupted) {
							Activator.getMPlayerApp().getFileBrowser().removeFSOperation(this);
						} else {
							runLock.notify();
						}
					}
				}
			}
		}
		
		public void interruptAndWaitForFinish() {
			synchronized (runLock) { 
				isInterrupted = true;
				
				// If the interrupt comes before exec starts, isInterrupted keeps the runnable from
				// running at all.
				if (isRunning) {
					try {
						runLock.wait();
					} catch (InterruptedException e) {
					} 
				}
			}
			
			// Interrupting any operation disposes its whole manager, not just the operation
			// itself.
			manager.dispose();
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((manager == null) ? 0 : manager.hashCode());
			result = prime * result + ((run == null) ? 0 : run.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof MetaInfoOperation))
				return false;
			final MetaInfoOperation other = (MetaInfoOperation) obj;
			if (manager == null) {
				if (other.manager != null)
					return false;
			} else if (!manager.equals(other.manager))
				return false;
			if (run == null) {
				if (other.run != null)
					return false;
			} else if (!run.equals(other.run))
				return false;
			return true;
		}

		@Override
		public String toString() {
			return "Meta Info Operation :: " + operationName;
		}
		
		
	}
}
