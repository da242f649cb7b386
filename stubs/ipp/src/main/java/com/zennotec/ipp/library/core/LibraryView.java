// Stand-in for the IPP designer's library view (the project's group addresses).
package com.zennotec.ipp.library.core;

import com.zennotec.ipp.library.actions.ActionsViewComposite;

import java.util.ArrayList;
import java.util.List;

public class LibraryView {
	private static final GAModel all = new GAModel(false);
	private static final GAModel used = new GAModel(true);
	private static final List<ActionsViewComposite> views = new ArrayList<ActionsViewComposite>();

	/** true: the addresses bound to some data point; false: all of them. */
	public static GAModel getGAModel(boolean usedOnly) {
		return usedOnly ? used : all;
	}

	/** Shows the project's addresses again in every open view. */
	public static void refreshGAs() {
		for (ActionsViewComposite view : new ArrayList<ActionsViewComposite>(views)) {
			view.refresh();
		}
	}

	public static void register(ActionsViewComposite view) {
		views.add(view);
	}

	public static void unregister(ActionsViewComposite view) {
		views.remove(view);
	}
}
