// Stand-in for the IPP designer's printable table row (a heading at a level, or cells).
package com.zennotec.ipp.gui.print;

public class PrintTableRowData {
	private final byte level;
	private final String[] cells;

	public PrintTableRowData(byte level, String text) {
		this(level, new String[] { text });
	}

	public PrintTableRowData(byte level, String[] cells) {
		this.level = level;
		this.cells = cells;
	}

	public byte getLevel() {
		return level;
	}

	public String[] getCells() {
		return cells;
	}
}
