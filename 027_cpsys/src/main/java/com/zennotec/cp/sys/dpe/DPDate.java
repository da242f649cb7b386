package com.zennotec.cp.sys.dpe;

/**
 * A date data point value (data type 15).
 */
public class DPDate {

	private final int day, month, year;

	public DPDate(int day, int month, int year) {
		this.day = day;
		this.month = month;
		this.year = year;
	}

	public int getDay() {
		return day;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	public String toString() {
		return day + "." + month + "." + year;
	}
}
