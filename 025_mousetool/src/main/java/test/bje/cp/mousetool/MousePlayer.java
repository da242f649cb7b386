/*
 * Replays recorded mouse events from a file by sending them to the MouseTool on a background
 * thread, keeping the recorded gaps between their timestamps. play resolves the file, parses its
 * events, sets the playing flag and starts a thread. That thread's run loop repeats oneCycle for
 * the configured number of cycles, or until stop when cycles is zero or less, and can issue gc and
 * snapshot console commands and pause between cycles. Every pause is a timed wait on the shared
 * sync monitor, so stop clears the flag, notifies that monitor and joins the thread to cut pauses
 * short. evaluateInfo estimates duration and settings as Properties.
 */
package test.bje.cp.mousetool;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

public class MousePlayer implements Runnable {
	/**
	 * Checked between events, GC calls and cycles, so the player thread exits soon after stop
	 * clears it.
	 */
	private boolean playing;
	private ArrayList events;
	
	/**
	 * Monitor for every timed pause in playback; notifyAll from stop wakes whichever pause is
	 * pending.
	 */
	private Object sync = new Object();
	private Thread thread = null;
	
	private File playFile;
	private int cycles;
	private long cycleWait;
	private int gcCalls;
	private boolean callSnapshot;
	private MouseTool tool;
	/**
	 * -1 until play starts; reported only while playing.
	 */
	private int currentEventIndex;
	private int currentCycle;
	/**
	 * Milliseconds added to each gap between consecutive events in oneCycle, read again from a
	 * system property on each play.
	 */
	private int extraDeleay;
	private long currentStartedTimestamp;
	
	public MousePlayer(MouseTool tool) {
		playFile = null;
		playing = false;
		currentCycle = 1;
		events = new ArrayList();
		cycleWait = 1000;
		cycles = 1;
		gcCalls = 0;
		callSnapshot = false;
		this.tool = tool;
		currentEventIndex = -1;
	}
	
	protected void close() {
		debug("close");
		stop();
		tool = null;
	}
	
	protected File getPlayingFile() {
		return playFile;
	}
	
	protected int getCurrentEventIndex() {
		if (!playing) {
			return -1;
		}
		return currentEventIndex;
	}
	
	protected int getCurrentCycle() {
		if (!playing) {
			return -1;
		}
		return currentCycle;
	}
	
	public void setCycles(int cycles) {
		this.cycles = cycles;
	}
	
	public void setCycleWait(long cycleWait) {
		this.cycleWait = cycleWait;
	}

	public void setGCCalls(int gcCalls) {
		this.gcCalls = gcCalls;
	}
	
	public void setCallSnapshot(boolean callSnapshot) {
		this.callSnapshot = callSnapshot;
	}
	
	public int getCycles() {
		return cycles;
	}
	
	public long getCycleWait() {
		return cycleWait;
	}
	
	public int getGcCalls() {
		return gcCalls;
	}
	
	public boolean isCallSnapshot() {
		return callSnapshot;
	}
	
	public boolean isPlaying() {
		return playing;
	}

	public ArrayList getEvents() {
		return events;
	}
	
	/**
	 * Does nothing unless playing. The flag is cleared before notifying so a woken wait sees it
	 * and returns; join then blocks the caller until run has returned.
	 */
	public void stop() {
		if (!playing) {
			return;
		}
		playing = false;
		debug("stop");

		synchronized (sync) {
			sync.notifyAll();
		}
		
		try {
			thread.join();	
		}
		catch (Exception e) {
			
		}
		
		thread = null;
		playFile = null;
	}

	/**
	 * Throws if already playing; returns false without starting a thread when the file is missing
	 * or yields no events.
	 */
	public boolean play(String filename) throws Exception {
		if (playing) {
			throw new Exception("Currently playing: " + (((playFile != null) ? playFile.getAbsolutePath() : " null")));
		}
		boolean isFullPath;
		File _playFile = new File(filename);
		// A name whose absolute form differs from itself, such as "demo.txt", is treated as
		// relative and looked up in the tool's mouse directory.
		isFullPath = (_playFile.getAbsolutePath().equals(filename));
		if (!isFullPath) {
	    	_playFile = new File(tool.getMouseDir(), filename);
		}

		if (!_playFile.exists()) {
			debug("play file not found: " + _playFile.getAbsolutePath());
			return false;
		}
		
		playFile = _playFile;
		
		// Integer.getInteger yields the default 0 when the property is absent or not an integer.
		extraDeleay = Integer.getInteger("bje.mousetool.play.extra", 0);
		
		debug("parse play file: " + playFile.getAbsolutePath());
		events = Utils.parseMouseEvents(playFile);
		if (events == null || events.size() == 0) {
			debug("no events to play");
			return false;
		}

		debug("start playing: " + playFile.getAbsolutePath());
		currentCycle = 1;
		currentEventIndex = 0;
		currentStartedTimestamp = System.currentTimeMillis();
		// Set only after the counters and file are ready, just before the thread starts reading
		// them.
		playing = true;
		
		thread = new Thread(this, "MouseTool.Player [" + playFile.getName() + "]");
		thread.start();
		return true;
	}
	
	protected Properties evaluateCurrentInfo() {
		Properties props = evaluateInfo(events, cycles, cycleWait, gcCalls, callSnapshot);
		if (isPlaying()) {
			props.put("startedTime", Activator.dateFormmater.format(new Date(currentStartedTimestamp)));
		}
		return props;
	}
	
	protected Properties evaluateInfo(ArrayList events) {
		return evaluateInfo(events, 1, 0, 0, false);
	}
	
	/**
	 * A non-positive cycles count is estimated as one cycle. Example: 3 cycles of 10 s, 2000 ms
	 * wait and gcCalls 1 gives 2*2000 + 3*10000 + 3*1000 = 37000 ms, shown as 0h 0m 37s.
	 */
	protected Properties evaluateInfo(ArrayList events, int cycles, long cycleWait, int gcCalls, boolean callSnapshot) {
		long oneCycleTime = estimateCycleTime(events);
		
		int estCycles = (cycles > 0) ? cycles : 1;
		long playTime = ((estCycles - 1) * cycleWait) + (estCycles * oneCycleTime);
		if (gcCalls > 0) {
			playTime += (estCycles * gcCalls * 1000L);
		}
		
		if (callSnapshot) {
			playTime += ((estCycles - 1) * 1000);
		}
		
		Properties props = new Properties();
		props.put("size", "" + events.size());
		props.put("cycleTime", convertTime(oneCycleTime));
		props.put("cycleSize", (cycles > 0) ? "" + cycles : "infinity (until stop)");
		props.put("cycleWait", "" + cycleWait);
		props.put("gcCalls", "" + gcCalls);
		props.put("callSnapshot", "" + callSnapshot);
		props.put("extraDeleay", "" + extraDeleay);
		props.put("playTime", convertTime(playTime));
		return props;
	}
	
	/**
	 * With cycles > 0 it plays exactly that many rounds, then breaks out of the while loop;
	 * otherwise each iteration plays one round until playing is cleared. The wait is skipped after
	 * the last bounded cycle but always made in endless mode.
	 */
	public void run() {
		dump("PLAYER THREAD STARTED");
		Properties info = evaluateCurrentInfo();
		dump("start playing\r\n" +
			 "events size\t: " + info.getProperty("size") + "\r\n" +
			 "cycle time" + "\t: " + info.getProperty("cycleTime") + "\r\n" + 
			 "cycles size" + "\t: " + info.getProperty("cycleSize") + "\r\n" +
			 "cycle wait" + "\t: " + info.getProperty("cycleWait") + "\r\n" +
			 "gc calls" + "\t: " + info.getProperty("gcCalls") + "\r\n" +
			 "call snap" + "\t: " + info.getProperty("callSnapshot") + "\r\n" +
			"extra delay" + "\t: " + info.getProperty("extraDeleay") + "\r\n" +
			 "play time" + "\t: " + info.getProperty("playTime") + "\r\n");
		
		while (playing) {
			if (cycles > 0) {
				for (int i = 0; i < cycles; i++) {
					dump("------- " + currentCycle + "------------");
					oneCycle();
					// Stopped mid-cycle: return at once, skipping GC, snapshot and wait.
					if (!playing) {
						playing = false;
						dump("PLAYER THREAD FINISHED");
						return;
					}
					// call GC
					if (gcCalls > 0) {
						callGC(gcCalls);
					}
					// call Take snapshot
					if (callSnapshot) {
						callSnapshot();
					}
					
					// wait for next iteration
					if (i < cycles - 1) {
						cycleWait(cycleWait);
					}
					currentCycle++;
				}
				break;
			}
			else {
				dump("------- " + currentCycle + "------------");
				oneCycle();
				if (!playing) {
					break;
				}
				
				if (gcCalls > 0) {
					callGC(gcCalls);
				}
				
				if (callSnapshot) {
					callSnapshot();
				}
				cycleWait(cycleWait);
				currentCycle++;
			}
		}
		
		playing = false;
		dump("PLAYER THREAD FINISHED");
	}
	
	/**
	 * Zero means no pause; a stop notification ends the wait early.
	 */
	private void cycleWait(long waitBetweenCycles) {
		if (waitBetweenCycles == 0) {
			return;
		}
		synchronized (sync) {
			try {
				dump("wait " + waitBetweenCycles);
				sync.wait(waitBetweenCycles);
			}
			catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Runs the gc console command gcCalls times with one-second pauses between runs but not after
	 * the last, stops early once playing is cleared, and logs a failure instead of propagating it.
	 */
	private void callGC(int gcCalls) {
		try {
			dump("Call GC: " + gcCalls);
			for (int i = 0; i < gcCalls; i++) {
				Activator.callConsoleCommand("gc");
				if (i < gcCalls - 1) { // if not last - wait 1 sec
					synchronized (sync) {
						try {
							sync.wait(1000);
						}
						catch (Exception e) {
							
						}
					}	
				}
				if (!playing) {
					return;
				}
			}
		}
		catch (Exception e) {
			error("Failed to call GC. Reason: " + e.getMessage(), e);
		}
	}
	
	private void callSnapshot() {
		try {
			dump("Call snapshot.");
			Activator.callConsoleCommand("bje.ss");
		}
		catch (Exception e) {
			error("Failed to call snapshot. Reason: " + e.getMessage(), e);
		}
	}
	
	/**
	 * The first event is sent at once; each later one waits for its timestamp minus the previous
	 * one, plus the extra delay. Example: timestamps 1000, 1250, 1200 with extra 50 wait 300 ms,
	 * then -50+50=0, so the third is sent without waiting.
	 */
	private void oneCycle() {
		IMouseEvent nextEvent = null;
		long nextTimeout = -1;
		for (int i = 0; i < events.size(); i++) {
			if (!playing) {
				break;
			}
			currentEventIndex = i;
			nextEvent = (IMouseEvent)events.get(i);
			if (nextTimeout == -1) {
				tool.sendIMouseEvent(nextEvent);
				nextTimeout = nextEvent.timestamp;
			}
			else {
				long eventTimeout = nextEvent.timestamp - nextTimeout;
				long timeout = eventTimeout + extraDeleay;
				if (timeout > 0) {
					synchronized (sync) {
						try {
							sync.wait(timeout);
						}
						catch (Exception e) {
						
						}
					}
				}
				dumpext("[" + i + "] " + nextEvent);
				tool.sendIMouseEvent(nextEvent);
				if (!playing) {
					return;
				}
				nextTimeout = nextEvent.timestamp;
			}
		}
	}
	
	/**
	 * Plays on the caller's thread from startEventIndex up to, but not including, the next type-0
	 * event, using recorded gaps without the extra delay and without checking the playing flag.
	 * Returns false only for a null list or a start index at or past its end.
	 */
	protected boolean playSection(ArrayList events, int startEventIndex) {
		if (events == null || events.size() <= startEventIndex) {
			return false;
		}
		int eventsSize = events.size();
		IMouseEvent nextEvent = null;
		long nextTimeout = -1;
		int playIndex = startEventIndex; 
		debug("play section from event: " + startEventIndex);
		for (; playIndex < eventsSize; playIndex++) {
			nextEvent = (IMouseEvent)events.get(playIndex);
			// stop at the next event of type 0, where the next section begins
			if (playIndex > startEventIndex) {
				if (nextEvent.getType() == 0) {
					break;
				}
			}
			
			if (nextTimeout != -1) {
				long eventTimeout = nextEvent.timestamp - nextTimeout;
				long timeout = eventTimeout;
				if (timeout > 0) {
					synchronized (sync) {
						try {
							sync.wait(timeout);
						}
						catch (Exception e) {
						}
					}
				}
			}
			dumpext("[" + playIndex + "] " + nextEvent);
			tool.sendIMouseEvent(nextEvent);
			nextTimeout = nextEvent.timestamp;
		}
		return true;
	}
	
	/**
	 * Duration is the last timestamp minus the first; fewer than two events give 0.
	 */
	private long estimateCycleTime(ArrayList events) {
		if (events == null || events.size() < 2) {
			return 0;
		}
		long t1 = ((IMouseEvent)events.get(0)).timestamp;
		long t2 = ((IMouseEvent)events.get(events.size() - 1)).timestamp;
		return t2 - t1;
	}
	
	/**
	 * Hours wrap at 24, so 90000000 ms (25 h) shows as 1h 0m 0s; sub-second remainders are
	 * dropped.
	 */
	private String convertTime(long mils) {
		int seconds = (int)(mils / 1000 ) % 60 ;
		int minutes = (int)((mils / (60 * 1000)) % 60 );
		int hours   = (int)((mils / (60 * 60 * 1000)) % 24);
		return hours + "h " + minutes + "m " + seconds + "s";
	}

	private void debug(String msg) {
		if (Logger.isDebugOn()) {
			Logger.debug("player", msg);
		}
	}

	/**
	 * Logs unconditionally, whereas debug first checks isDebugOn.
	 */
	private void dump(String msg) {
		Logger.debug("player", msg);
	}
	
	private void dumpext(String msg) {
	}
	
	private void error(String msg, Throwable t) {
		Logger.error("player", msg, t);
	}

}
