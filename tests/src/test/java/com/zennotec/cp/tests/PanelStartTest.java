package com.zennotec.cp.tests;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QProgressBar;
import com.trolltech.qt.gui.QWidget;

/**
 * Starts the panel as its main does, headless, with the bundles of run/bundles.list.
 */
public class PanelStartTest {

	@Test(timeout = 60000)
	public void splashShowsSystemInfoAndStepsOncePerStartedBundle() throws Exception {
		write("../ver.prs", "bje.cp.fwversion=3.1.7\n");
		write("netinfo.prs", "MAC=00:11:22:33:44:55\nIP=10.0.0.7\nNETMASK=255.255.255.0\nGW=10.0.0.1\n");
		System.setProperty("bje.cp.netinfo", new File("netinfo.prs").getAbsolutePath());
		Panel.start();

		// without storage/splash.properties the bar counts from the splash bundle (the first) to the project import bundle
		int listed = 0;
		for (String line : Files.readAllLines(new File(new File(System.getProperty("mbs.framework.properties")).getParentFile(), "bundles.list").toPath())) {
			if (line.trim().length() > 0 && !line.startsWith("#") && listed >= 0) {
				listed = line.contains("022_impl") ? -listed : listed + 1;
			}
		}
		listed = -listed;
		final int[] bar = { -2, -2 };
		final List<String> texts = new Vector<String>();
		final QWidget[] splash = new QWidget[1];
		while (bar[0] != listed || bar[1] != listed) {
			Thread.sleep(100);
			texts.clear();
			QCoreApplication.invokeAndWait(new Runnable() {
				public void run() {
					for (QWidget w : QApplication.allWidgets()) {
						if (w instanceof QProgressBar) {
							bar[0] = ((QProgressBar) w).value();
							bar[1] = ((QProgressBar) w).maximum();
						} else if (w instanceof QLabel) {
							texts.add(((QLabel) w).text());
						} else if ("BJE3.0 Splashscreen".equals(w.objectName())) {
							splash[0] = w;
						}
					}
				}
			});
		}
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("3412.BEBAFECA", "3.1.7", "00:11:22:33:44:55", "10.0.0.7", "255.255.255.0", "10.0.0.1")));

		// the shell's custom event frees the splash widgets; the wait ends when none is left
		QCoreApplication.postEvent(splash[0], new QEvent(QEvent.Type.User));
		final int[] left = { -1 };
		while (left[0] != 0) {
			Thread.sleep(50);
			QCoreApplication.invokeAndWait(new Runnable() {
				public void run() {
					left[0] = 0;
					for (QWidget w : QApplication.allWidgets()) {
						left[0] += w instanceof QProgressBar || w instanceof QLabel ? 1 : 0;
					}
				}
			});
		}
	}

	private static void write(String name, String content) throws Exception {
		FileWriter out = new FileWriter(name);
		out.write(content);
		out.close();
	}
}
