package com.zalnoren.mbs.services.media.util;

import com.zalnoren.mbs.services.media.EventSender;
import com.zalnoren.mbs.services.media.LogPlugin;
import com.zalnoren.util.ref.Log;
import com.zalnoren.util.threadpool.ThreadPoolManager;

import java.util.Vector;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.TimeBase;
import javax.microedition.media.control.StopTimeControl;
import javax.microedition.media.protocol.DataSource;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
* Helper abstract class for common implementation of 
* the State Machine Player class.
* <p>
* The implementation must provide the low level methods for
* the actual audio rendering, for instance: <br>
* The C/JNI player would implement doRealize() to transit
* the native player out of the CLOSED/UNREALIZED state,
* and doPrefetch() to bring it to the PREFETCHED, and so on.
* <p>
* The State Machine also delivers events to its listeners.
* <p>
* In addition to the low level media rendering 
* the subclases must implement the java-level methods:
* <dl>
* <dt> doGetMediaTime()
* <dd> returns the cached mediaTime
* that would correspond to the master TimeBase
* <dt> doSetMediaTime()
* <dd> mediaTime API
* <dt> doGetDuration()
* <dd> duration API
* </dl>
* 
* Controls:
* <dl>
* <dt> getControl(String)
* <dd> the default control implementation is a fail-over to the ".control."
* standard pkg.
* </dl>
* 
*/
public abstract class AbstractPlayer 
implements Player, TimeBase,  // javax.microedition.media
StopTimeControl, // javax.microedition.media.control
EventSender, LogPlugin {
	public BundleContext bc;
	/** Logging */
	private Log log;
	private boolean trace;
	/** Player state */
	protected int state = UNREALIZED;
	/** source */
	protected DataSource source;
	/** source */
	protected String locator;
	/** timebase */
	public long baseStartTime;
	public long mediaStartTime;
	/** listeners */
	final Vector listeners = new Vector(2);
	/** loop support */
	int loopCount = 1;
	int loopCurrent = 1; // takes LOOPING into account
	boolean mustLoop = false;
	boolean isEOM = false;
	/** Stop time support */
	long stopTime = Long.MAX_VALUE;
	/** Event queue */
	EvtQueue evtQueue = null; // lazy - created on the first delivered event
	final Object evtLock = new Object(); // sync evtQueue creation and removal on close
	private static final String PKG_NAME = "javax.microedition.media.control.";
	/** standard controls */
	private static final String controls[] = { "FramePositioningControl", "MetaDataControl", 
	"MIDIControl", "PitchControl", "RateControl", "RecordControl", 
	"StopTimeControl", "TempoControl", "ToneControl", 
	"GUIControl", "VideoControl", "VolumeControl", "RtspControl", };	
	private boolean closedDelivered;
	
	
	public AbstractPlayer() {
		// Reference instant in microseconds; system-driven getTime counts from here, so it starts
		// near zero.
		sysOffset = System.currentTimeMillis() * 1000; // microseconds
	}
	
	/**
	 * Set the content of a media object similar to load() in AudioClip.
	 */
	public void setSource(DataSource source) throws java.io.IOException, javax.microedition.media.MediaException {
		// Reset runs before the old source is disconnected; a null source throws at getLocator()
		// before any state change.
		setSourceReset("Data Source = " + source.getLocator());
		if (this.source != null) {
			this.source.disconnect(); // clean up
		}
		this.source = source;
	}
	
	public void setSource(String locator) throws java.io.IOException, javax.microedition.media.MediaException {
		setSourceReset(locator);
		if (this.source != null) {
			this.source.disconnect(); // clean up
			this.source = null;
		}
		this.locator = locator;
	}

	/** reset the player */
	private void setSourceReset(String dbg) {
		// Any other state, including PREFETCHED, is deallocated and forced back to UNREALIZED. A
		// closed player throws from deallocate().
		if (state == STARTED) {
			throw new IllegalStateException("Cannot call setSource() on a player in the STARTED state");
		}
		if (log().getDebug()) {
			log().debug("[AbstractPlayer]: setSource() "+ dbg, trace?new Exception("trace dump") : null);
		}
		deallocate(); // attempt to release some resources
		Thread.yield();
		state = UNREALIZED;		
	}
	
	/** jsr-234 Loop */
	public void setLoopCount(int count) {
		chkClosed(false);
		if (state == STARTED) { 
			throw new IllegalStateException("setLoopCount: already started");
		}
		// Only -1 (loop forever) or a count of 1 or more is accepted.
		if ( (0 == count) || (-1 > count) ) {
			throw new IllegalArgumentException();
		}
		loopCount = count;
		loopCurrent = count;
		
		if (log().getDebug()) {
			log().debug("[AbstractPlayer] setLoopCount(): "+ count, trace?new Exception("trace dump") : null);
		}
	}

	/**
	 * Sets a new master {@link TimeBase} that is to be used by this player.
	 * Only null and this player itself are accepted.
	 */
	public void setTimeBase(TimeBase master) 
		throws javax.microedition.media.MediaException 
	{
		chkClosed(true);
		if (state == STARTED) {
			throw new IllegalStateException("Cannot call setTimeBase on a player in the STARTED state");
		}
		if (master == null) {
			return; // OK
		}
		// Only null or this player is accepted as master.
		if (master != this) {
			throw new javax.microedition.media.MediaException("Incompatible TimeBase");
		}
	}

	/** mediaTime API */
	public final synchronized long setMediaTime(long now) 
	throws javax.microedition.media.MediaException {
		chkClosed(true);
		if (state == STARTED) { // snapshot baseTime, mediaTime
			// While started, origin takes the current timebase value before media time jumps, and
			// offset takes the new media time below, so getTime continues without a step. Example:
			// origin 5000000, new media time 1000000, offset 1000000, so getTime right after is
			// 5000000.
			origin = getTime();
		}
		// Clamp to 0..duration; a duration of -1 means unknown and skips the upper clamp.
		if (now < 0) {
			now = 0;
		}
		long length = doGetDuration();
		if ( (length != -1) && (now > length) ) {
			now = length;
		}
		
		long ret = doSetMediaTime(now);
		// Cleared so the next start() does not rewind to 0 as it would after end of media.
		isEOM = false;
		if (state == STARTED) { // reset offset
			offset = ret;
		}
		return ret;
	}	

	// StopTime support
	
	/** additional SAT checks */
	public final synchronized void setStopTime(long time) { 
		if (state == STARTED) {
			// While started, only one finite stop time is allowed; Long.MAX_VALUE means none and
			// may always be set.
			if ( (stopTime != Long.MAX_VALUE) && (time != Long.MAX_VALUE) ) {
				throw new IllegalStateException("Stop time already set");
			}
			// A stop time already passed is not stored: the player stops now and posts
			// stoppedAtTime. A failing doStop is ignored, and sendSAT still moves the state to
			// PREFETCHED.
			if (time < getMediaTime()) { // stop & throw event
				try {
					doStop();
				} catch (MediaException ignore) {
				}
				sendSAT();
				return;
			}
		}
		stopTime = time;
		doSetStopTime(stopTime);
	}	

	/**
	 * Returns the media time reported by the implementation.
	 */
	public final long getMediaTime() {
		chkClosed(false);
		return doGetMediaTime();
	}
	
	/** Returns the TimeBase used by this Player */
	public TimeBase getTimeBase() {
		chkClosed(true);
		return this; // default
	}
	
	// informational getters
	
	public final int getState() { return state; }
	
	/**
	 * Returns a content type relevant to the player's media.
	 */
	public String getContentType() {
		chkClosed(true);
		if (source != null) {
			return source.getContentType();
		}
		if (locator != null) {
			return Util.getContentType(locator.toLowerCase());
		}
		return ""; // unknown
	}
	
	/**
	 * Obtains the duration of the media.
	 */
	public final long getDuration() {
		chkClosed(false);
		return doGetDuration();
	}
	
	/**
	 * Collects the standard controls supported by this player.
	 */
	public Control[] getControls() {
		chkClosed(true);
		Vector v = new Vector(3);
		for (int i = 0; i < controls.length; i++) {
			Object c = getControl(controls[i]);
			// The same object returned for several names is listed once.
			if ( (c != null) && !v.contains(c) ) {
				v.addElement(c);
			}
		}
		if (log().getDebug()) {
			log().debug("[AbstractPlayer] getControls(): "+ v, trace?new Exception("trace dump") : null);
		}
		Control ret[] = new Control[v.size()];
		v.copyInto(ret);
		return ret;
	}
	
	/** 
	 * ... controls can only be obtained after the Player is realized.
	 * Default implementation - ".control." default pkg fail-over 
	 */
	public Control getControl(String type) { 
		chkClosed(true);
		if (type == null) {
			throw new IllegalArgumentException();
		}
		// Unqualified names are matched against the standard list in list order, and the first
		// entry that equals or ends with the name decides.
		if (type.indexOf('.') < 0) { // make it fully qualified
			for (int i = 0; i < controls.length; i++) {
				if (controls[i].equals(type)) {
					return doGetControl(PKG_NAME + type);
				}
				if (controls[i].endsWith(type)) {
					return doGetControl(controls[i]);
				}

			}
		}
		return doGetControl(type);
	}
	
	/**
	 * Obtains the previously set stop time.
	 * 
	 * @return value of the stop time in microseconds.
	 */
	public final long getStopTime() { return stopTime; }

	/**
	 * Brings the player to the REALIZED state.
	 */
	public final synchronized void realize() throws javax.microedition.media.MediaException {
		if (log().getDebug()) {
			log().debug("[AbstractPlayer] realize() / state="+ state, trace?new Exception("trace dump") : null);
		}
		chkClosed(false);
		if (state >= REALIZED) {
			return; // OK
		}
		doRealize();
		state = REALIZED;
	}	

	/**
	 * Brings the player to the PREFETCHED state, realizing it first if needed.
	 */
	public synchronized void prefetch()
		throws javax.microedition.media.MediaException {
		if (log().getDebug()) {
			log().debug("[AbstractPlayer] prefetch() / state="+ state, trace?new Exception("trace dump") : null);
		}
		chkClosed(false);
		if (state >= PREFETCHED) {
			return; // OK
		}
		if (state < REALIZED) {
			realize();
		}
		// The state is PREFETCHED before autostart, so start() does not re-enter prefetch().
		boolean autostart = doPrefetch();
		state = PREFETCHED;
		if (autostart) {
			start(); // throws IllegalStateException
		}
	}	
	
	/**
	 * Starts the player, prefetching it first if needed.
	 */
	public final synchronized void start() 
	throws javax.microedition.media.MediaException {
		if (log().getDebug()) {
			log().debug("[AbstractPlayer] start() / state="+ state, trace?new Exception("trace dump") : null);
		}
		chkClosed(false);
		if (state >= STARTED) {
			return; // OK
		}
		if (state < PREFETCHED) {
			prefetch(); // throws ISE, MediaEx
		}

		// Restarting after end of media rewinds to 0; a failure is only logged, and playback
		// starts from the current position.
		if (isEOM) {
			try {
				setMediaTime(0);
			} catch (Exception e) {
				log().warning("[AbstractPlayer] error reseting media time", e);
			}
		}
		// Switches getTime to follow media time before the native player runs.
		updateTimeBase(true); // api: prior to doStart()
		mediaStartTime = doGetMediaTime();
		// If the stop time has already been reached, the player does not start and posts
		// stoppedAtTime instead.
		if ( (stopTime != Long.MAX_VALUE) && (stopTime <= mediaStartTime) ) {
			sendSAT();
			return;
		}
		doStart();
		// doStart may leave the player closed; then neither STARTED nor the started event is set.
		if (state != CLOSED) { // guarded
			state = STARTED;
			sendEvent("started", new Long(mediaStartTime));
		}
		doPostStart();
	}
	
	/**
	 * Stops the player and queues the STOPPED event for the listeners.
	 */
	public final synchronized void stop() 
	throws javax.microedition.media.MediaException {
		if (log().getDebug()) {
			log().debug("[AbstractPlayer] stop() / state="+ state, trace?new Exception("trace dump") : null);
		}
		chkClosed(false);
		// Cancels a loop that endOfMedia may have scheduled, even when the player is not started.
		mustLoop = false;
		if (state < STARTED) {
			return; // OK
		}
		doStop();
		updateTimeBase(false);
		state = PREFETCHED;
		sendEvent("stopped", new Long(getMediaTime()));
	}	

	public final synchronized void deallocate() {
		if (log().getDebug()) {
			log().debug("[AbstractPlayer] deallocate() / state="+ state, trace?new Exception("trace dump") : null);
		}
		chkClosed(false);
		mustLoop = false;
		if (state < PREFETCHED) {
			return; // OK
		}
		// A started player is stopped first so listeners get stopped. A failure is logged and
		// deallocation continues.
		if (state == STARTED) { // doStop() only
			try {
				stop(); // sends event
			} catch (Throwable ignore) {
				log().debug("[AbstractPlayer] deallocate(): stop() failed", ignore);
			}
		}
		doDeallocate();
		state = REALIZED;
	}	

	/** close alloc'd resources and unregister from events.
	 * A RuntimeException from doClose() is rethrown after the player is closed.
	 */
	public final synchronized void close() {
		if (log().getDebug()) {
			log().debug("[AbstractPlayer] close() / state="+ state, trace?new Exception("trace dump") : null);
		}
		if (state == CLOSED) {
			return;
		}
		// A RuntimeException from doClose is held so the state still becomes CLOSED, the source is
		// disconnected and closed is sent before it is rethrown.
		deallocate();
		RuntimeException ex = null;
		try {
			doClose();
		} catch (RuntimeException e) {
			log().warning("[AbstractPlayer] close() error", e);
			ex = e;
		}
		state = CLOSED;
		if (source != null) {
			source.disconnect();
		}
		sendEvent("closed", null);
		if (ex != null) {
			throw ex;
		}
	}
	
	// listeners & Events
	
	/**
	 * Adds a listener; duplicates are ignored.
	 */
	public final void addPlayerListener(PlayerListener listener) {
		chkClosed(false);
		if (listener != null) {
			if (listeners.contains(listener)) {
				if (log().getDebug()) {
					log().debug("[AbstractPlayer] addPlayerListener(): duplicate listener - "+ listener, trace?new Exception("trace dump") : null);
				}
			} else {
				if (log().getDebug()) {
					log().debug("[AbstractPlayer] addPlayerListener(): "+ listener, trace?new Exception("trace dump") : null);
				}
				listeners.addElement(listener); 
			}
		}
	}
	
	/**
	 * Removes a listener.
	 */
	public final void removePlayerListener(PlayerListener listener) {
		chkClosed(false);
		boolean success = listeners.removeElement(listener);
		if (log().getDebug()) {
			log().debug("[AbstractPlayer] removePlayerListener(): "+ listener +", success "+ success, trace?new Exception("trace dump") : null);
		}
	}
	
	public void sendEvent(String evt, Object data) {
		// With no listeners, ordinary events are dropped, but endOfMedia, closed and error are
		// still queued. The dispatcher updates player state on endOfMedia and drops the queue on
		// closed or error.
		if ( (listeners.size() == 0) && !"endOfMedia".equals(evt) 
			&& !"closed".equals(evt)	&& !"error".equals(evt) ) {
			if (log().getDebug()) {
				log().debug("[AbstractPlayer] sendEvent(): no listeners, ignored event: "+ evt, trace?new Exception("trace dump") : null);
			}
			return; // no listeners
		}
		synchronized (evtLock) {
			// Once closed or error is accepted, every later event is dropped. The flag is set
			// under evtLock, so only one terminal event passes.
			if (closedDelivered) {
				if (log().getDebug()) {
					log().debug("[AbstractPlayer] sendEvent(): closed delivery, ignored event: "+ evt, trace?new Exception("trace dump") : null);
				}
				return;
			}
			if ("closed".equals(evt) || "error".equals(evt)) { // terminal
				closedDelivered = true;
			}
		}
		// End of media can arrive from another thread after stop(); it is discarded unless the
		// player is still started.
		if ( (state < STARTED) && "endOfMedia".equals(evt) ) {
			// events from underlying: possibly different thread. Check again
			if (log().getDebug()) {
				log().debug("[AbstractPlayer] sendEvent(): ignored EOM - not in STARTED state", trace?new Exception("trace dump") : null);
			}
			return; // possibly different thread
		}
		
		if (log().getDebug()) {
			log().debug("[AbstractPlayer] sendEvent(): "+ evt, trace?new Exception("trace dump") : null);
		}
		initEventQueue().sendEvent(evt, data); // sync on the queue
		Thread.yield();
	}
	
	/**
	 * set by frameworks.
	 */
	public final void setLog(Log log) {
		if  (log != null) {
			// Flags are reread from system properties on every non-null setLog.
			log.setDebug(Boolean.getBoolean("media.absp.debug")); // -Dmedia.absp.debug=true
			log.setPrintOnConsole(Boolean.getBoolean("media.absp.console")); // -Dmedia.absp.console=true
			trace = Boolean.getBoolean("media.absp.trace"); // -Dmedia.absp.trace=true
		}
		this.log = log;
	}

	// Abstract methods
	
	/**
	 * Bring the State Machine Player out of the UNREALIZED state
	 */
	protected abstract void doRealize() throws javax.microedition.media.MediaException;
	
	/**
	 * @return TRUE if the native player must be autostarted
	 */
	protected abstract boolean doPrefetch() throws javax.microedition.media.MediaException;
	
	protected abstract void doStart() throws javax.microedition.media.MediaException;
	
	protected abstract void doStop() throws javax.microedition.media.MediaException;
	
	/** release all the resources except for the resources used by the Controls supported by this Player */
	protected abstract void doDeallocate();
	
	protected abstract void doClose();

	/**
	 * TRUE mediaTime must  reflect the native mediaTime 
	 * @return the new mediaTime in microseconds
	 */
	protected abstract long doSetMediaTime(long now) 
	throws javax.microedition.media.MediaException;
	
	/** @return the cached MediaTime */
	protected abstract long doGetMediaTime();
	
	/** @return the Duration of the media,  -1 if unknown */
	protected abstract long doGetDuration();
	
	protected abstract Control doGetControl(String type);


	/** Additional triggers in the native player */
	protected void doSetStopTime(long time) {
	}
	
	protected void doPostStart() {
	}
	
	/** Invariant checking */
	protected final void chkClosed(boolean unrealized) {
		// With unrealized true, the UNREALIZED state is rejected as well as CLOSED.
		if ( (state != CLOSED) && (!unrealized || (state != UNREALIZED)) ) { // OK
			return;
		}
		throw new IllegalStateException("Can't invoke the method at the "+ 
				((state==CLOSED)?"closed":"unrealized")  +" state");
	}
	
	// Properties
	public Log log() {
		if (log == null) {
			// Lazily creates a default log with no bundle context; setLog applies the property
			// flags.
			setLog(new Log((BundleContext)null));
		}
		return log;
	}

	// Time & offsets support

	private long origin = 0;
	private long offset = 0;
	private long time = 0;
	// for not started players.
	private long sysOffset = 0;
	private boolean useSystemTime = true;

	private final Object timeLock = new Object();
	
	/**
	 * Started: offset is the current media time, so getTime follows media progress from origin.
	 * Stopped: offset is system microseconds since construction, so getTime follows the wall
	 * clock. Example: stopping at origin 8000000 with 20000000 elapsed gives offset 20000000; one
	 * second later getTime is 8000000 + 21000000 - 20000000 = 9000000.
	 */
	void updateTimeBase(boolean started) {
		synchronized (timeLock) {
			origin = getTime();
			useSystemTime = !started;
			if (started) { 
				offset = getMediaTime();
			} else {
				offset = System.currentTimeMillis() * 1000 - sysOffset;
			}
			baseStartTime = Manager.getSystemTimeBase().getTime();
		}
	}
	
	/** synchronized timebase offset calculation */
	public final long getTime() {
		synchronized (timeLock) {
			if (useSystemTime) {
				// getTime is origin plus media or system progress minus offset, in microseconds;
				// updateTimeBase re-bases origin and offset so the value stays continuous across
				// start and stop.
				time = origin + (System.currentTimeMillis() * 1000 - sysOffset) - offset;
			} else {
				time = origin + getMediaTime() - offset;
			}
			return time;
		}
	}

	/** StopTime support */
	public void sendSAT() {
		// Moves the state to PREFETCHED and clears the stop time without calling doStop; callers
		// stop the native player themselves or have not started it.
		updateTimeBase(false);
		state = PREFETCHED;
		stopTime = Long.MAX_VALUE;
		sendEvent("stoppedAtTime", new Long(getMediaTime()));
	}
	
	// Looping...
	
	/** Event delivery thread: execute the loop or reset */
	synchronized void doLoop() {
		if (log().getDebug()) {
			log().debug("[AbstractPlayer] loop playback", trace?new Exception("trace dump") : null);
		}
		// -1 loops forever; a count above 1 is decremented before each restart. Example: loopCount
		// 3 plays three times, with loopCurrent going 3, 2, 1, then reset to 3 for the next play.
		if ( (loopCurrent > 1) || (loopCurrent == -1) ) {
			try {
				setMediaTime(0);
			} catch (MediaException ex) {
				// ignored
			}
			try {
				if (loopCurrent > 1) {
					loopCurrent--;
				}
				start();
			} catch (MediaException ex) { // too late to throw it
				log().error("[AbstractPlayer] loop error", ex);
				loopCurrent = 1;
			}
		} else if (loopCount > 1) { // after-the fact reset
			loopCurrent = loopCount;
		}
		// Cleared even when no loop ran, so a later event does not trigger a loop.
		mustLoop = false;
	}

	/** obtain the thread pool service, if available */
	protected ThreadPoolManager getThreadPoolManager() {
		// Without a bundle context no pool is used.
		if (bc != null) {
			ServiceReference ref = bc.getServiceReference(ThreadPoolManager.class.getName()); 
			if (ref != null) {
				return (ThreadPoolManager) bc.getService(ref);
			}
		}
		return null;
	}
	
	private final EvtQueue initEventQueue() {
		synchronized (evtLock) {
			if (evtQueue == null) {
				ThreadPoolManager tp = getThreadPoolManager();
				// The queue is created on the first sent event: pooled if a ThreadPoolManager
				// service is found, otherwise with its own thread. The dispatcher resets evtQueue
				// to null after closed or error.
				evtQueue = (tp == null)?(new EvtQueue(this)):(new EvtQueueTP(this, tp));
				if (log().getDebug()) {
					log().debug("[AbstractPlayer] created queue: "+ evtQueue, null);
				}
			} 
			return evtQueue;
		}
	}
}
