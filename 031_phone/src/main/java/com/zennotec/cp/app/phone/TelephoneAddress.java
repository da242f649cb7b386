package com.zennotec.cp.app.phone;

/**
 * A number to call, with the name it is shown under.
 */
public class TelephoneAddress {

	private final String displayName;
	private final String number;

	public TelephoneAddress(String displayName, String number) {
		this.displayName = displayName;
		this.number = number;
	}

	/**
	 * @return the name, or the number when there is no name
	 */
	public String getDisplayName() {
		return displayName != null && displayName.length() > 0 ? displayName : number;
	}

	public String getNumber() {
		return number;
	}

	public boolean equals(Object o) {
		return o instanceof TelephoneAddress && String.valueOf(number).equals(String.valueOf(((TelephoneAddress) o).number));
	}

	public int hashCode() {
		return String.valueOf(number).hashCode();
	}

	public String toString() {
		return getDisplayName() + " <" + number + ">";
	}
}
