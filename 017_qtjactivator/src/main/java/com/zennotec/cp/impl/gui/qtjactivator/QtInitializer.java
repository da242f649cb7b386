/*
 * Boots the Qt GUI on its own thread and then hands control to the framework launcher. run
 * initializes QApplication with a fixed 800x480 raster setup, resolves cp.display.size from the
 * screen width, and sets the application font and cursor. It then either shows a SplashScreen
 * (passing this instance) or, when cp.preview is true, calls startServer at once, and finally
 * blocks in the Qt event loop. startServer runs Start.main on a normal-priority thread, first
 * copying display-specific properties into the system properties on Linux. The static fields
 * is9Inch, isLinux and startMark are shared between these steps, so run must set is9Inch before
 * loadDisplayProps reads it.
 */
package com.zennotec.cp.impl.gui.qtjactivator;

import com.zalnoren.mbs.impl.framework.Start;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCursor;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QFontDatabase;
import com.trolltech.qt.gui.QWidget;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class QtInitializer extends Thread {
	
	/**
	 * Read once at class load; when set, it names a font file that run registers with Qt.
	 */
	public static String BJE_FONT = System.getProperty("bje.cp.font"); 
	
	/**
	 * Stays null until run is entered on some instance.
	 */
	public static QtInitializer self = null;
	
	public String[] args;

	/**
	 * Taken at class initialization, so the splash timing and uptime figures measure from then
	 * rather than from construction.
	 */
	public static long startMark = System.currentTimeMillis();
	
	public static boolean is9Inch = false;
	
	static boolean isLinux = true;
	
	protected QtInitializer(String[] args) {
		this.args = args;
		setName("[main] qtjambi.osgi");
		// A daemon thread does not keep the JVM alive on its own.
		setDaemon(true);
		setPriority(MAX_PRIORITY-2);
		
		try {
			// A missing os.name defaults to linux, and any failure here leaves isLinux at true.
			isLinux = System.getProperty("os.name","linux").toLowerCase().indexOf("linux")!=-1;
		} catch(Exception ex) {
			
		}
	}
	
	public void run() {
		super.run();
		
		try{
			self = this;
			Thread.currentThread().setPriority(MAX_PRIORITY);
			System.out.println("[QtInitializer] called in Thread: "+Thread.currentThread()+" prio:"+getPriority());
			
			System.out.println();
			System.out.println();
			System.out.println("[QtInitializer] Start QT initialization");
			System.out.println();
			System.out.println();
			
			QApplication.initialize(new String[] {"-graphicssystem", "raster", "-geometry", "800x480+0+0","-style","windows"});
			QCoreApplication.setApplicationName("BJE Comfort Panel");
			QCoreApplication.setApplicationVersion("3.0");

			// derive the display size from the screen width unless it is given explicitly
			if(isLinux && System.getProperty("cp.display.size")==null) {
				// A 1280-pixel-wide screen maps to 12; every other width, including 800, maps to
				// 9.
				if(QApplication.desktop().screenGeometry().width()==1280) {
					System.setProperty("cp.display.size", "12");
				} else if(QApplication.desktop().screenGeometry().width()==800) {
					System.setProperty("cp.display.size", "9");
				} else {
					System.setProperty("cp.display.size", "9");
				}
			}
			System.out.println("[QtInitializer] Using Display Size: "+System.getProperty("cp.display.size")+"\"");
			is9Inch ="9".equals(System.getProperty("cp.display.size"));
			
			if(BJE_FONT!=null) {
				// Specify a custom font you wish to use
				System.out.println("[QtInitializer] Adding custom font: "+BJE_FONT);
				int fid = QFontDatabase.addApplicationFont(BJE_FONT);
				List<String> families = QFontDatabase.applicationFontFamilies( fid );
				System.out.println("[QtInitializer] loaded font : "+families);
				
			}
			QFont bje = new QFont("FreeSans");
			System.out.println("[QtInitializer] Loaded BJE font : "+bje);
			QApplication.setFont(bje);
			
			boolean hasCursor = Boolean.valueOf(System.getProperty("cp.mouse.cursor","true"));
			
			if(!hasCursor) {
				// The cursor is shown by default; only an explicit false hides it, by overriding
				// it with a blank cursor.
				QApplication.setOverrideCursor(new QCursor(Qt.CursorShape.BlankCursor));
			}
			
			if(!Boolean.getBoolean("cp.preview")) {
				SplashScreen scr = new SplashScreen(this);
				((QWidget) scr).show();
			} else {
				startServer();
			}
			System.out.println("[QtInitializer] QT initialized, calling exec()");
			System.out.println();
			System.out.println();
			// Blocks until the Qt event loop quits.
			int rc = QApplication.exec();
			System.out.println();
			System.out.println();
			System.out.println("[QtInitializer] QT application exitted with : "+rc);
			System.out.println();
			System.out.println();
		} catch(Throwable t) {
			System.out.println();
			System.out.println();			
			System.out.println("----------------------------------------");
			System.out.println("[QtInitializer] failed with errror : "+t);
			t.printStackTrace();
			System.err.println("----------------------------------------");
		}

		// Elapsed seconds since startMark are split into h:m:s, e.g. 3725 s gives 01:02:05; hours
		// are not wrapped at 24.
		long opTime = (System.currentTimeMillis() - startMark)/1000;
		long opTimes = (opTime)%60;
		long opTimem = (opTime/60)%60;
		long opTimeh = (opTime/60/60);
		
		System.out.println();
		System.out.println("Server operating hours: "+(opTimeh<10?"0":"")+opTimeh+":"+(opTimem<10?"0":"")+opTimem+":"+(opTimes<10?"0":"")+opTimes);
	}
	
	boolean isStarted = false;
	void startServer() 
	{
		// Repeated calls return here, so each instance starts the launcher thread at most once.
		if(isStarted) {
			return;
		}
		
		isStarted = true;
		
		Runnable r = new Runnable() {
			public void run() {
				if(isLinux) {
					loadDisplayProps();
				}
				
				Start.main(args);
			}
		};
		System.out.println("BJE Logo shown for: "+(System.currentTimeMillis() - startMark)+" ms");
		Thread mbs = new Thread(r, "QTJambi mBS Launcher");
		ThreadGroup th = mbs.getThreadGroup();
		// Capping the group's maximum keeps the launcher, and threads later created in that group,
		// at or below normal priority, under the Qt thread.
		th.setMaxPriority(Thread.NORM_PRIORITY);
		mbs.setPriority(Thread.NORM_PRIORITY);
		mbs.start();
	}
	
	/**
	 * Copies the display size specific properties file into the system properties.
	 */
	private void loadDisplayProps() {
		// Relative paths, resolved against the working directory.
		String file = is9Inch ? "../cp9.prs" : "../cp12.prs";
		Properties props = new Properties();

		try {
			FileInputStream in = new FileInputStream(file);
			props.load(in);
			in.close();
		} catch (IOException ex) {
			// A missing or unreadable file leaves props empty, so no system property changes.
			if(SplashScreen.DEBUG) {
				ex.printStackTrace();
			}
		}

		Enumeration en = props.keys();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			System.setProperty(key, props.getProperty(key));
		}
	}
	
	public static void main(String[] args) {
		QtInitializer i = new QtInitializer(args);
		// run is called directly, so Qt runs on the calling thread rather than on a new one.
		i.run();
	}

}
