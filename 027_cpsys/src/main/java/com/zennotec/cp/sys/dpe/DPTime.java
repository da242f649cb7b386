package com.zennotec.cp.sys.dpe;

/**
 * A time of day data point value (data type 14), with the day of the week (0 none, 1 Monday).
 */
public class DPTime {

	private final int day, hours, minutes, seconds;

	public DPTime(int day, int hours, int minutes, int seconds) {
		this.day = day;
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
	}

	public int getDay() {
		return day;
	}

	public int getHours() {
		return hours;
	}

	public int getMinutes() {
		return minutes;
	}

	public int getSeconds() {
		return seconds;
	}

	public String toString() {
		return day + " " + hours + ":" + minutes + ":" + seconds;
	}
}
