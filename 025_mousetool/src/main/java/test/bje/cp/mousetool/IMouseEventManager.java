package test.bje.cp.mousetool;

import com.zennotec.cp.app.gui.basic.KMouseEvent;
import com.zennotec.cp.app.gui.basic.KMouseListener;
import com.zennotec.cp.app.gui.basic.KMouseMotionListener;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.app.guimodel.spi.ShellGUI;
import com.trolltech.qt.core.QCoreApplication;

import java.util.ArrayList;

/**
 * Turns scene mouse callbacks into IMouseEvents and delivers them to listeners on a separate
 * thread. Scene listeners stay attached only while a shell is set and at least one listener
 * exists.
 */
public class IMouseEventManager implements KMouseListener, KMouseMotionListener, java.lang.Runnable {

	//list of event in QUEUE for parsing and notify IMouseEventListeners
	private ArrayList eventsQueue = null;
	private Object eventWaitSync = new Object();

	//list of listeners for IMouseEvent
	private ArrayList listeners;

	//GUI
	ShellGUI shellGUI = null;

	//thread
	private boolean running;
	private Thread thread = null;

	/**
	 * IMouseEventManager
	 */
	public IMouseEventManager() {
		eventsQueue = new ArrayList();

		listeners = new ArrayList();
	}

	/*
	 * @see com.zennotec.cp.app.gui.basic.KMouseListener#mousePressed(com.zennotec.cp.app.gui.basic.KMouseEvent)
	 */
	public void mousePressed(KMouseEvent event) {
		addIMouseEvent(new IMouseEvent(IMouseEvent.PRESSED, event.x, event.y));
	}

	/*
	 * @see com.zennotec.cp.app.gui.basic.KMouseListener#mouseReleased(com.zennotec.cp.app.gui.basic.KMouseEvent)
	 */
	public void mouseReleased(KMouseEvent event) {
		addIMouseEvent(new IMouseEvent(IMouseEvent.RELEASED, event.x, event.y));
	}

	/*
	 * @see com.zennotec.cp.app.gui.basic.KMouseMotionListener#mouseDragged(com.zennotec.cp.app.gui.basic.KMouseEvent)
	 */
	public void mouseDragged(KMouseEvent event) {
		addIMouseEvent(new IMouseEvent(IMouseEvent.MOVED, event.x, event.y));
	}

	/*
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		debug("START THREAD");

		IMouseEvent nextEvent = null;

		// The loop exits without waiting once stopRunning has cleared the flag.
		while(running) {
			//take the next event, or wait for one
			synchronized (eventWaitSync) {
				nextEvent = eventsQueue.isEmpty() ? null : (IMouseEvent)eventsQueue.remove(0);
				if(nextEvent == null && running) {
					try {
						// Woken by addIMouseEvent or stopRunning through notifyAll. Any exception,
						// including interruption, just loops back.
						eventWaitSync.wait();
					} catch(Exception e) {
						//empty
					}
				}
			}//synchronized

			if(nextEvent != null) {
				notifyIMouseEventListeners(nextEvent);
			}
		}//while ...

		debug("END THREAD");
	}

	/**
	 * start thread
	 */
	private void startRunning() {
		// Repeated calls start at most one worker thread.
		if(running)
			return;

		debug("startRunning");

		running = true;
		thread = new Thread(this, "MouseTool.EventsManger");
		thread.start();
	}//startRunning

	/**
	 * stop thread
	 */
	private void stopRunning() {
		if(!running)
			return;

		running = false;
		debug("stopRunning");

		//notify thread
		synchronized (eventWaitSync) {
			// The wake-up lets the worker see running == false. The join below then waits for it
			// to exit, so this must never run on the worker thread itself, for instance from
			// handleIMouseEvent, or it blocks forever.
			eventWaitSync.notifyAll();
		}

		try {
			thread.join();
		} catch(Exception e) {
			//empty
		}//try

		thread = null;
	}//stopRunning

	/**
	 * used for close
	 */
	protected void close() {
		debug("close");
		// The thread is stopped before the listeners are cleared, so no delivery runs over a list
		// being emptied.
		stopRunning();

		if(listeners != null) {
			if(listeners.size() > 0)
				removeMouseListener();
			listeners.clear();
			listeners = null;
		}//if

		shellGUI = null;
	}//close

	/**
	 * set shell
	 * @param _shellGUI
	 */
	protected synchronized void setShellGUI(ShellGUI _shellGUI) {
		debug("setShellGUI(" + _shellGUI + ")");

		if(_shellGUI != null) {
			shellGUI = _shellGUI;

			// A shell set before any listener exists is only attached when the first listener is
			// added.
			if(listeners.size() > 0)
				addMouseListener();
		} else {
			if(listeners.size() > 0)
				removeMouseListener();

			shellGUI = null;
		}//if
	}//setShellGUI

	/**
	 * add listner
	 * @param listener
	 * @return
	 */
	protected synchronized boolean addIMouseEventListener(IMouseEventListener listener) {
		//check for null
		if(listener == null)
			return false;

		//check for not containing
		if(listeners.contains(listener))
			return false;

		debug("addIMouseEventListener: " + listener.getClass().getName());

		//add to listeners
		synchronized (listeners) {
			listeners.add(listener);
		}

		//start thread
		if(listeners.size() == 1) {
			// The first listener starts the worker and attaches to the scene.
			startRunning();
			addMouseListener();
		}

		return true;
	}//addIMouseEventListener

	/**
	 * remove listener
	 * @param listener
	 * @return
	 */
	protected synchronized boolean removeIMouseEventListener(IMouseEventListener listener) {
		//check for null
		if(listener == null)
			return false;

		//check for not containing
		if(! listeners.contains(listener))
			return false;

		debug("removeIMouseEventListener: " + listener.getClass().getName());

		//remove from listeners
		synchronized (listeners) {
			listeners.remove(listener);
		}

		//stop thread
		if(listeners.size() == 0) {
			// The last removal detaches from the scene, then stops the worker.
			removeMouseListener();
			stopRunning();
		}//if

		return true;
	}//removeIMouseEventListener

	/**
	 * send IMouseEvent
	 * @param event
	 * @return
	 */
	protected boolean sendIMouseEvent(final IMouseEvent event) {
		//check for GUI
		if(shellGUI == null)
			return false;

		if(event == null)
			return false;

		debug("sendIMouseEvent: " + event);

		// invokeAndWait blocks until the GUI thread has run the action, so replayed events are
		// applied one at a time and in order. An unknown type sends nothing but still returns
		// true.
		switch(event.type) {
			case IMouseEvent.PRESSED:
				QCoreApplication.invokeAndWait(new QTRunnable() {
					public void safeRun() {
						shellGUI.mousePress(event.x, event.y);
					}//safeRun
				});

				break;
			case IMouseEvent.RELEASED:
				QCoreApplication.invokeAndWait(new QTRunnable() {
					public void safeRun() {
						shellGUI.mouseRelease(event.x, event.y);
					}//safeRun
				});

				break;
			case IMouseEvent.MOVED:
				QCoreApplication.invokeAndWait(new QTRunnable() {
					public void safeRun() {
						shellGUI.mouseDrag(event.x, event.y);
					}//safeRun
				});

				break;
		}//switch(event.type)

		return true;
	}//sendIMouseEvent

	/**
	 * add internal listener
	 */
	private synchronized void addMouseListener() {
		//check for created GUI
		if(shellGUI == null)
			return;

		debug("addMouseListener");

		//add to GUI
		shellGUI.addSceneMouseListener(this);
		shellGUI.addSceneMouseMotionListener(this);
	}//addMouseListener

	/**
	 * remove internal listener
	 */
	private synchronized void removeMouseListener() {
		//check for created GUI
		if(shellGUI == null)
			return;

		debug("removeMouseListener");

		//remove from GUI
		shellGUI.removeSceneMouseListener(this);
		shellGUI.removeSceneMouseMotionListener(this);
	}//removeMouseListener

	/**
	 * add IMouseEvent in queue
	 * @param iMouseEvent
	 */
	private void addIMouseEvent(IMouseEvent iMouseEvent) {
		// Events arriving while stopped are dropped, not queued.
		if(!running)
			return;

		dump("\r\naddIMouseEvent: " + iMouseEvent);

		//add to queue and notify thread
		synchronized (eventWaitSync) {
			eventsQueue.add(iMouseEvent);
			eventWaitSync.notifyAll();
		}
	}//addIMouseEvent

	/**
	 * notify listeners by IMouseEvent
	 * @param iMouseEvent
	 */
	private void notifyIMouseEventListeners(IMouseEvent iMouseEvent) {
		// Events still queued after a stop are discarded without delivery.
		if(!running)
			return;

		//procees listeners
		IMouseEventListener listener = null;
		Object[] current;
		synchronized (listeners) {
			current = listeners.toArray();
		}
		for(int i = 0; i < current.length; i++) {
			listener = (IMouseEventListener)current[i];
			try {
				dump("notifyIMouseEventListener: " + listener.getClass().getName());
				listener.handleIMouseEvent(iMouseEvent);
			} catch(Exception e) {
				error("Error handle listner. Reason: " + e.getMessage(), e);
			}//try
		}//for
	}//notifyIMouseEventListeners

	/**
	 * dump massage
	 * @param msg
	 */
	private void dump(String msg) {
	}//dump

	/**
	 * print debug massage
	 * @param msg
	 */
	private void debug(String msg) {
		if(Logger.isDebugOn())
			Logger.debug("manager", msg);
	}//debug

	/**
	 * print error massage
	 * @param msg
	 */
	private void error(String msg, Throwable t) {
		Logger.error("manager", msg, t);
	}//error
}
