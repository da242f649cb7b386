// Stand-in for the IPP designer's printable table.
package com.zennotec.ipp.gui.print;

import java.util.ArrayList;
import java.util.List;

public class PrintTableData implements IPrintData {
	private final String header;
	private final String[] columns;
	private byte[] colWidths;
	private final List<PrintTableRowData> rows = new ArrayList<PrintTableRowData>();

	public PrintTableData(String header, String[] columns) {
		this.header = header;
		this.columns = columns;
	}

	public void setColWidths(byte[] widths) {
		colWidths = widths;
	}

	public void addRowData(PrintTableRowData row) {
		rows.add(row);
	}

	public void addRow(String property, String value) {
		rows.add(new PrintTableRowData((byte) 0, new String[] { property, value }));
	}

	public String getHeader() {
		return header;
	}

	public List<PrintTableRowData> getRows() {
		return rows;
	}

	public String toText() {
		StringBuilder sb = new StringBuilder(header).append('\n').append(String.join(" | ", columns)).append('\n');
		for (PrintTableRowData row : rows) {
			if (row.getCells().length == 1) {
				sb.append("#".repeat(Math.max(1, row.getLevel()))).append(' ').append(row.getCells()[0]).append('\n');
			} else {
				sb.append("  ").append(row.getCells()[0]).append(" | ").append(row.getCells()[1]).append('\n');
			}
		}
		return sb.toString();
	}
}
