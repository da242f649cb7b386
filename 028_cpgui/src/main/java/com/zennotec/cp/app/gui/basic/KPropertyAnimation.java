package com.zennotec.cp.app.gui.basic;

import java.lang.reflect.Method;

import com.trolltech.qt.core.QEasingCurve;
import com.trolltech.qt.core.QTimeLine;

/**
 * Animates a numeric property of an object through its setter (property "foo" is set by
 * setFoo(double)), from the start to the end value or back.
 */
public class KPropertyAnimation {

	private Object target;
	private Method setter;
	private Object startValue;
	private Object endValue;
	private int frames = 25;
	private QTimeLine timeLine;

	public KPropertyAnimation(Object target, String property, QEasingCurve.Type curve) {
		this.target = target;
		setter = findSetter(target.getClass(), "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1));
		timeLine = new QTimeLine(1000);
		timeLine.setEasingCurve(new QEasingCurve(curve));
		timeLine.setFrameRange(0, frames);
		timeLine.frameChanged.connect(this, "frameChanged(int)");
	}

	private static Method findSetter(Class<?> type, String name) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			Method[] methods = c.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == 1) {
					methods[i].setAccessible(true);
					return methods[i];
				}
			}
		}
		throw new IllegalArgumentException("No setter " + name + " in " + type.getName());
	}

	public void setStartValue(Object value) {
		startValue = value;
	}

	public void setEndValue(Object value) {
		endValue = value;
	}

	public void setDuration(int msec) {
		timeLine.setDuration(msec);
	}

	/**
	 * Number of steps between the start and the end value.
	 */
	public void setFrames(int frames) {
		this.frames = Math.max(1, frames);
		timeLine.setFrameRange(0, this.frames);
	}

	public void startForward() {
		start(QTimeLine.Direction.Forward);
	}

	public void startBackward() {
		start(QTimeLine.Direction.Backward);
	}

	private void start(QTimeLine.Direction direction) {
		timeLine.stop();
		timeLine.setDirection(direction);
		timeLine.start();
	}

	public void stop() {
		timeLine.stop();
	}

	protected void frameChanged(int frame) {
		if (startValue == null || endValue == null) {
			return;
		}
		double start = ((Number) startValue).doubleValue();
		double end = ((Number) endValue).doubleValue();
		double value = start + (end - start) * frame / frames;
		try {
			Class<?> type = setter.getParameterTypes()[0];
			Object arg;
			if (type == int.class || type == Integer.class) {
				arg = Integer.valueOf((int) Math.round(value));
			} else if (type == long.class || type == Long.class) {
				arg = Long.valueOf(Math.round(value));
			} else if (type == float.class || type == Float.class) {
				arg = Float.valueOf((float) value);
			} else {
				arg = Double.valueOf(value);
			}
			setter.invoke(target, new Object[] { arg });
		} catch (Exception e) {
			if (KUtils.isDebugOn()) {
				e.printStackTrace();
			}
		}
	}
}
