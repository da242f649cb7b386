package com.zennotec.cp.app.gui.additional.browser;

import java.util.Comparator;

/**
 * A column provider that names its application and sorts its columns.
 */
public interface BrowserColumnProviderExt extends BrowserColumnProvider {

	/**
	 * The type of the application that supplies the columns, e.g. "CP-MEDIA".
	 */
	String getApplicationName();

	Comparator getListComparator(int column);
}
