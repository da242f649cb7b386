package com.zennotec.cp.impl.gui.cscreens.ui;

import com.zennotec.cp.app.gui.additional.ApplicationTransitionAnimation;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.impl.gui.cscreens.Activator;
import com.zennotec.cp.impl.gui.cscreens.Logger;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.gui.QColor;

import java.util.StringTokenizer;

/**
 * Static helpers for the control screens.
 */
public class Util {

	/**
	 * Gets a new blank, transparent KPanel
	 * @return A new KPanel
	 */
	public static KPanel getEmptyPanel() {
		return new KPanel("empty panel", true);
	}
	
	/**
	 * Performs an animation to transition between two component panels
	 * The animation may be interrupted by button pushes etc so the param
	 * doAfterAnimationFinished should perform any cleanup that must always
	 * occur after an animation is complete.
	 * @param mainPanel
	 * @param oldPanel
	 * @param newPanel
	 * @param doAfterAnimationFinish
	 */
	public static void performTransitionAnimation(final KPanel mainPanel,
			final KComponent oldPanel, final KComponent newPanel, final Runnable doAfterAnimationFinish) {
		// The animation is handed this lock. The worker waits on it for at most 5000 ms, so
		// cleanup always runs even if the animation never signals.
		final Object lock = new Object();
		final ApplicationTransitionAnimation animation = new ApplicationTransitionAnimation(
				mainPanel, oldPanel, newPanel, lock, false);
		// The body blocks while waiting, so it runs through Activator.execute. Both the animation
		// start and the cleanup are posted to the Qt thread.
		Activator.execute(new QTRunnable() {
			public void safeRun() {
				
				QCoreApplication.invokeLater(new QTRunnable() {
					public void safeRun() {
						animation.start();
					}
				});
				synchronized (lock)	{
					try {
						lock.wait(5000);
					} catch (InterruptedException e) {
						// ignore...
					}
				}
				// This runs after a timeout or an interrupt too, so the callback can always clear
				// the transitioning flag.
				QCoreApplication.invokeAndWait(new QTRunnable() {
					public void safeRun() {
						if (animation != null) {
							animation.destroy();
						}
						doAfterAnimationFinish.run();
					}
				});
			}
		}, "swap control screens");
	}
	
	/**
	 * Gets a QColor from the skin manager for the given color definition
	 * @param colorDef
	 * @return the QColor, or null if the definition is null or blank
	 */
	public static QColor parseColor(final String colorDef) {
		// A null or blank definition returns null without asking the skin manager.
		if (colorDef != null && colorDef.trim().length() != 0) {
			return KSkinManager.getColor(colorDef);
		}
		return null;
	}
	
	/**
	 * Gets an array of ints from a comma or space delimited string in the form <x,y>, <x, y>, <x y>
	 * @param coord - coordinates as described above
	 * @return array of int, one per token
	 */
	public static int[] parseIntArray(String coord) {
		// A null argument throws. Repeated delimiters collapse, so "3, 4" gives {3, 4}. A bad
		// token is logged and left 0, so "3,x" gives {3, 0}.
		coord = coord.trim();
		StringTokenizer sTok = new StringTokenizer(coord, ", ");
		int[] arr = new int[sTok.countTokens()];
		String t;
		for (int i = 0; i < arr.length; i++) {
			t = sTok.nextToken().trim();
			try {
				arr[i] = Integer.parseInt(t);
			} catch (Exception ex) {
				Logger.error("Incorrect coordinate string: " + coord, ex);
			}
		}
		return arr;
	}
	
	public static String getApplicationKey(String appType, int id) {
		// Type "T" with id 3 gives "T_3".
		return appType + "_" + id;
	}
	
}
