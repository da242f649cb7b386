package com.zennotec.cp.app.gui.additional;

/**
 * A spin button of three numbers, left, center and right: a time (hours, minutes, seconds, with
 * the two separator characters) or, with a date format, a date (day, month, two-digit year)
 * shown in the order and with the separator of the format: 0 day.month.year, 1 month/day/year,
 * 2 year-month-day. With the check on, the day stays within the days of its month.
 */
public class KSpinButtonExt extends KSpinButton {

	public static final byte TIME_FORMAT = -1;

	private static final int[][] DATE_ORDERS = { { 0, 1, 2 }, { 1, 0, 2 }, { 2, 1, 0 } };
	private static final char[] DATE_SEPARATORS = { '.', '/', '-' };

	private boolean check;
	private byte dateFormat = TIME_FORMAT;
	private char firstSeparator = toSeparator((byte) 0);
	private char secondSeparator = toSeparator((byte) 0);

	/**
	 * @param control a stand-alone control: rounded and with a shadow
	 */
	public KSpinButtonExt(boolean control) {
		super(3, false, control);
		maximums[0] = 24;
		maximums[1] = 60;
		maximums[2] = 60;
	}

	/**
	 * Keeps the day (left) within the days of the month (center) of the year (right, 2000 on).
	 */
	public void setCheck(boolean check) {
		this.check = check;
		setValue(0, values[0]);
	}

	/**
	 * TIME_FORMAT or a date format 0, 1 or 2.
	 */
	public void setDateFormat(byte format) {
		dateFormat = format >= 0 && format < DATE_ORDERS.length ? format : TIME_FORMAT;
		if (dateFormat == TIME_FORMAT) {
			order = new int[] { 0, 1, 2 };
			separators[0] = firstSeparator;
			separators[1] = secondSeparator;
		} else {
			order = (int[]) DATE_ORDERS[dateFormat].clone();
			separators[0] = DATE_SEPARATORS[dateFormat];
			separators[1] = DATE_SEPARATORS[dateFormat];
		}
		layoutFields();
		repaint();
	}

	public void setFirstSeparatorChar(byte separator) {
		firstSeparator = toSeparator(separator);
		setDateFormat(dateFormat);
	}

	public void setSecondSeparatorChar(byte separator) {
		secondSeparator = toSeparator(separator);
		setDateFormat(dateFormat);
	}

	public void setMinHours(int min) {
		setRange(0, min, maximums[0]);
	}

	public void setMinMinutes(int min) {
		setRange(1, min, maximums[1]);
	}

	public void setMaxMinutes(int max) {
		setRange(1, minimums[1], max);
	}

	public void setMaxSeconds(int max) {
		setRange(2, minimums[2], max);
	}

	public void setCenter(int value) {
		setValue(1, value);
	}

	public int getCenter() {
		return values[1];
	}

	protected int getMaximum(int field) {
		if (field == 0 && check) {
			return Math.min(maximums[0], daysInMonth(values[1], 2000 + values[2]) + 1);
		}
		return maximums[field];
	}

	protected void valuesChanged() {
		if (check && values[0] >= getMaximum(0)) {
			values[0] = Math.max(minimums[0], getMaximum(0) - 1);
		}
	}

	private static int daysInMonth(int month, int year) {
		switch (month) {
		case 2:
			return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0) ? 29 : 28;
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		default:
			return 31;
		}
	}
}
