// Stand-in for the IPP designer's printable data.
package com.zennotec.ipp.gui.print;

public interface IPrintData {
	/** The data as plain text lines. */
	String toText();
}
