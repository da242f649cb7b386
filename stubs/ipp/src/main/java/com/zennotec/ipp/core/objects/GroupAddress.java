// Stand-in for the IPP designer's KNX group address of a project.
package com.zennotec.ipp.core.objects;

public class GroupAddress {
	private final int main, middle, sub;
	private final String name;
	private final String type;

	public GroupAddress(int main, int middle, int sub, String name, String type) {
		this.main = main;
		this.middle = middle;
		this.sub = sub;
		this.name = name;
		this.type = type;
	}

	public String getAddress() {
		return main + "/" + middle + "/" + sub;
	}

	public String getName() {
		return name;
	}

	/** The name of a Type.EIBType constant. */
	public String getType() {
		return type;
	}

	public static String getAsLabel(GroupAddress ga) {
		return ga == null ? "" : ga.getAddress() + " " + ga.name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GroupAddress && ((GroupAddress) o).getAddress().equals(getAddress());
	}

	@Override
	public int hashCode() {
		return getAddress().hashCode();
	}

	@Override
	public String toString() {
		return getAsLabel(this);
	}
}
