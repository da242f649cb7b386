// Stand-in for Qt Jambi 4's QTimeLine: frames stepped on the GUI thread, as Qt does.
package com.trolltech.qt.core;

/**
 * Runs once over its duration. Each update maps the elapsed time through the easing curve onto the
 * frame range and emits frameChanged when the frame differs; at the end it stops and emits finished.
 * Reversing the direction while running goes back from the current time.
 */
public class QTimeLine extends QObject {

	public enum Direction {
		Forward, Backward
	}

	public enum State {
		NotRunning, Paused, Running
	}

	public final Signal1<Integer> frameChanged = new Signal1<Integer>();
	public final Signal0 finished = new Signal0();

	private int duration;
	private int updateInterval = 40;
	private int startFrame;
	private int endFrame;
	private Direction direction = Direction.Forward;
	private State state = State.NotRunning;
	private QEasingCurve easingCurve = new QEasingCurve(QEasingCurve.Type.InOutSine);
	private int currentTime;
	private int startTime;
	private long started;
	private QTimer timer;

	public QTimeLine() {
		this(1000);
	}

	public QTimeLine(int duration) {
		this.duration = duration;
	}

	public void setDuration(int duration) {
		if (duration > 0) {
			this.duration = duration;
		}
	}

	public void setUpdateInterval(int msec) {
		updateInterval = msec;
	}

	public void setFrameRange(int startFrame, int endFrame) {
		this.startFrame = startFrame;
		this.endFrame = endFrame;
	}

	public void setEasingCurve(QEasingCurve curve) {
		easingCurve = curve;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
		startTime = currentTime;
		started = System.nanoTime();
	}

	public Direction direction() {
		return direction;
	}

	public State state() {
		return state;
	}

	public int currentFrame() {
		return frameForTime(currentTime);
	}

	private int frameForTime(int msec) {
		double value = easingCurve.valueForProgress(Math.max(0, Math.min(msec, duration)) / (double) duration);
		if (direction == Direction.Forward) {
			return startFrame + (int) ((endFrame - startFrame) * value);
		}
		return startFrame + (int) Math.ceil((endFrame - startFrame) * value);
	}

	/**
	 * Starts from the beginning of the direction; does nothing while running.
	 */
	public void start() {
		if (state == State.Running) {
			return;
		}
		int time = direction == Direction.Backward ? duration : 0;
		if (timer == null) {
			timer = new QTimer();
			timer.setParent(this);
			timer.timeout.connect(this, "step()");
		}
		timer.start(updateInterval);
		startTime = time;
		started = System.nanoTime();
		state = State.Running;
		setCurrentTime(time);
	}

	public void stop() {
		if (timer != null) {
			timer.stop();
		}
		state = State.NotRunning;
	}

	private void step() {
		int elapsed = (int) ((System.nanoTime() - started) / 1000000);
		setCurrentTime(direction == Direction.Forward ? startTime + elapsed : startTime - elapsed);
	}

	private void setCurrentTime(int msec) {
		int lastFrame = currentFrame();
		int elapsed = direction == Direction.Backward ? duration - msec : msec;
		boolean done = elapsed >= duration;
		currentTime = done ? (direction == Direction.Backward ? 0 : duration) : msec;
		int frame = currentFrame();
		if (frame != lastFrame) {
			frameChanged.emit(frame);
		}
		if (done && state == State.Running) {
			stop();
			finished.emit();
		}
	}

	public void dispose() {
		stop();
		super.dispose();
	}
}
