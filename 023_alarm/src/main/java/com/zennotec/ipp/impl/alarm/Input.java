/*
 * Holds the settings of one alarm input: two group addresses, eight circuit flags, two integer
 * settings and five texts. The circuit flags live in one eight-entry array that the numbered
 * circuit accessors, setValue/getValue and getCircuit all read and write. clone gives the copy its
 * own flag array while sharing every other field.
 */
package com.zennotec.ipp.impl.alarm;

import com.zennotec.ipp.core.objects.GroupAddress;

public class Input {
	private GroupAddress GA1;
	private GroupAddress GA2;
	/**
	 * Index 0 backs circuit 1 and index 7 backs circuit 8; setValue and getValue index it
	 * directly, so an index outside 0..7 throws ArrayIndexOutOfBoundsException.
	 */
	private boolean[] checks = new boolean[8];
	private int monitoring;
	private int typeEntry;
	private String descr;
	private String on;
	private String failure;
	private String atReleasing;
	private String atFailure;

	/**
	 * Returns the address stored by setGA1; the getter and setter pairs use different names for
	 * the same field.
	 */
	public GroupAddress getGAsensor() {
		return GA1;
	}

	public void setGA1(GroupAddress GA1) {
		this.GA1 = GA1;
	}

	public GroupAddress getGAenable() {
		return GA2;
	}

	public void setGA2(GroupAddress GA2) {
		this.GA2 = GA2;
	}

	public void setValue(int index, boolean value) {
		checks[index] = value;
	}

	public boolean getValue(int index) {
		return checks[index];
	}

	/**
	 * Returns the lowest set flag's index, so with flags 2 and 5 set it returns 2, and -1 when
	 * none is set. It always reads eight entries, so an array passed to setChecks needs at least
	 * eight.
	 */
	public int getCircuit() {
		for (int i = 0; i < 8; i++) {
			if (checks[i])
				return i;
		}
		return -1;
	}

	public boolean isCircuit1() {
		return checks[0];
	}

	public void setCircuit1(boolean circuit1) {
		this.checks[0] = circuit1;
	}

	public boolean isCircuit2() {
		return checks[1];
	}

	public void setCircuit2(boolean circuit2) {
		this.checks[1] = circuit2;
	}

	public boolean isCircuit3() {
		return checks[2];
	}

	public void setCircuit3(boolean circuit3) {
		this.checks[2] = circuit3;
	}

	public boolean isCircuit4() {
		return checks[3];
	}

	public void setCircuit4(boolean circuit4) {
		this.checks[3] = circuit4;
	}

	public boolean isCircuit5() {
		return checks[4];
	}

	public void setCircuit5(boolean circuit5) {
		this.checks[4] = circuit5;
	}

	public boolean isCircuit6() {
		return checks[5];
	}

	public void setCircuit6(boolean circuit6) {
		this.checks[5] = circuit6;
	}

	public boolean isCircuit7() {
		return checks[6];
	}

	public void setCircuit7(boolean circuit7) {
		this.checks[6] = circuit7;
	}

	public boolean isCircuit8() {
		return checks[7];
	}

	public void setCircuit8(boolean circuit8) {
		this.checks[7] = circuit8;
	}

	/**
	 * Returns the live array, so writes through it change this input, and a later setChecks
	 * replaces it without touching arrays handed out before.
	 */
	public boolean[] getChecks() {
		return checks;
	}

	public void setChecks(boolean[] checks) {
		this.checks = checks;
	}

	public int getMonitoring() {
		return monitoring;
	}

	public void setMonitoring(int monitoring) {
		this.monitoring = monitoring;
	}

	public int getTypeEntry() {
		return typeEntry;
	}

	public void setTypeEntry(int typeEntry) {
		this.typeEntry = typeEntry;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public String getOn() {
		return on;
	}

	public void setOn(String on) {
		this.on = on;
	}

	public String getFailure() {
		return failure;
	}

	public void setFailure(String failure) {
		this.failure = failure;
	}

	public String getAtReleasing() {
		return atReleasing;
	}

	public void setAtReleasing(String atReleasing) {
		this.atReleasing = atReleasing;
	}

	public String getAtFailure() {
		return atFailure;
	}

	public void setAtFailure(String atFailure) {
		this.atFailure = atFailure;
	}

	/**
	 * Writes every field to standard output separated by spaces; null addresses and texts print as
	 * "null".
	 */
	public void printInput() {
		System.out.println(GA1 + " " + GA2 + " " + checks[0] + " " + checks[1] + " " + checks[2] + " " + checks[3] + " " + checks[4] + " " + checks[5]
				+ " " + checks[6] + " " + checks[7] + " " + monitoring + " " + typeEntry + " " + descr + " " + on + " " + failure + " " + atReleasing + " "
				+ atFailure);
	}
	
	@Override
	public Input clone() {
		Input clone = new Input();
		clone.GA1 = this.GA1;
		clone.GA2 = this.GA2;
		// A fresh array keeps circuit edits on the clone from reaching the original, while the
		// group addresses stay shared references.
		clone.checks = new boolean[8];
		for(int i = 0; i < 8; i++) {
			clone.checks[i] = this.checks[i];
		}
		clone.monitoring = this.monitoring;
		clone.typeEntry = this.typeEntry;
		// Texts are immutable and may be null, so they are shared.
		clone.descr = this.descr;
		clone.on = this.on;
		clone.failure = this.failure;
		clone.atReleasing = this.atReleasing;
		clone.atFailure = this.atFailure;
		return clone;
	}
}
