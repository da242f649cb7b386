/*
 * Declares page setup, adding one page by index, or adding all pages.
 */
package com.zennotec.cp.impl.gui.cscreens.ui;

public interface LazyPageView {
	
	void initPages();
	
	void addPage(int index, boolean countAsLoaded);
	
	void addAllPages();
	
}
