// Stand-in for Qt Jambi 4's QEasingCurve: Qt's curve types as functions of progress.
package com.trolltech.qt.core;

public class QEasingCurve {

	/**
	 * In Qt's order: after Linear, each family has its In, Out, InOut and OutIn curve.
	 */
	public enum Type {
		Linear, InQuad, OutQuad, InOutQuad, OutInQuad, InCubic, OutCubic, InOutCubic, OutInCubic, InQuart, OutQuart,
		InOutQuart, OutInQuart, InQuint, OutQuint, InOutQuint, OutInQuint, InSine, OutSine, InOutSine, OutInSine, InExpo,
		OutExpo, InOutExpo, OutInExpo, InCirc, OutCirc, InOutCirc, OutInCirc, InElastic, OutElastic, InOutElastic,
		OutInElastic, InBack, OutBack, InOutBack, OutInBack, InBounce, OutBounce, InOutBounce, OutInBounce, InCurve,
		OutCurve, SineCurve, CosineCurve, Custom, NCurveTypes
	}

	private final Type type;

	public QEasingCurve(Type type) {
		this.type = type;
	}

	public double valueForProgress(double progress) {
		double t = Math.max(0, Math.min(1, progress));
		int n = type.ordinal();
		if (n >= 1 && n <= 40) {
			int family = (n - 1) / 4;
			switch ((n - 1) % 4) {
			case 0:
				return in(family, t);
			case 1:
				return 1 - in(family, 1 - t);
			case 2:
				return t < 0.5 ? in(family, 2 * t) / 2 : 1 - in(family, 2 - 2 * t) / 2;
			default:
				return t < 0.5 ? (1 - in(family, 1 - 2 * t)) / 2 : 0.5 + in(family, 2 * t - 1) / 2;
			}
		}
		switch (type) {
		case InCurve:
			return mix(t, Math.min(Math.max(1 - t * 2 + 0.3, 0), 1));
		case OutCurve:
			return mix(t, Math.min(Math.max(1 - (1 - t) * 2 + 0.3, 0), 1));
		case SineCurve:
			return (Math.sin(t * Math.PI * 2 - Math.PI / 2) + 1) / 2;
		case CosineCurve:
			return (Math.cos(t * Math.PI * 2 - Math.PI / 2) + 1) / 2;
		default:
			return t;
		}
	}

	private static double mix(double t, double factor) {
		return (Math.sin(t * Math.PI - Math.PI / 2) + 1) / 2 * factor + t * (1 - factor);
	}

	/**
	 * The In curve of a family: quad, cubic, quart, quint, sine, expo, circ, elastic, back, bounce.
	 */
	private static double in(int family, double t) {
		switch (family) {
		case 0:
		case 1:
		case 2:
		case 3:
			return Math.pow(t, family + 2);
		case 4:
			return 1 - Math.cos(t * Math.PI / 2);
		case 5:
			return t == 0 || t == 1 ? t : Math.pow(2, 10 * (t - 1)) - 0.001;
		case 6:
			return 1 - Math.sqrt(1 - t * t);
		case 7:
			return t == 0 || t == 1 ? t : -Math.pow(2, 10 * (t - 1)) * Math.sin((t - 1 - 0.075) * 2 * Math.PI / 0.3);
		case 8:
			return t * t * (2.70158 * t - 1.70158);
		default:
			return 1 - outBounce(1 - t);
		}
	}

	private static double outBounce(double t) {
		if (t < 1 / 2.75) {
			return 7.5625 * t * t;
		} else if (t < 2 / 2.75) {
			t -= 1.5 / 2.75;
			return 7.5625 * t * t + 0.75;
		} else if (t < 2.5 / 2.75) {
			t -= 2.25 / 2.75;
			return 7.5625 * t * t + 0.9375;
		}
		t -= 2.625 / 2.75;
		return 7.5625 * t * t + 0.984375;
	}
}
