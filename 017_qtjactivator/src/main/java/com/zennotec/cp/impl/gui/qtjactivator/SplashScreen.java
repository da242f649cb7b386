/*
 * Builds a fixed-size start-up window with three parts: a background image, a styled progress bar,
 * and a block of localized system information labels for serial, firmware version, MAC, IP, mask
 * and gateway. The constructor lays out every widget once through initUI. initUI reads network
 * data from a properties file on Linux or from the Java network API elsewhere, caption text from
 * splash.properties, and the firmware version from a version file. Each created Qt object goes
 * into objs so that clean can dispose them together. The first paint draws the background and then
 * hands control to the initializer's startServer. When a positive timeout is configured, a daemon
 * thread posts updateNetworkConfig to the GUI thread at that interval until an IP is found or
 * clean stops it.
 */
package com.zennotec.cp.impl.gui.qtjactivator;

import com.trolltech.qt.QtJambiObject;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QGraphicsView;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPaintEvent;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QProgressBar;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Properties;
import java.util.Vector;

public class SplashScreen extends QGraphicsView {

    /**
     * Milliseconds between network refreshes; Integer.getInteger falls back to 0 when the property
     * is missing or unparsable, and 0 means no updater thread is started.
     */
    public static int NETWORK_UPDATER_TIME = Integer.getInteger("bje.cp.init.timeout",0);

	/**
	 * Boolean.getBoolean is true only when the property equals "true", ignoring case.
	 */
	static boolean DEBUG = Boolean.getBoolean("bje.cp.init.debug");
	static boolean DEBUG_PAINT = Boolean.getBoolean("bje.cp.init.paint.debug");
	/**
	 * When true, updateNetworkConfig resets the four network labels to white and then colours the
	 * ones it changed yellow.
	 */
	static boolean DEBUG_UPDATES = false;
	
	/**
	 * Initializer whose startServer runs on the first paint; cleared afterwards so later paints
	 * skip it.
	 */
	QtInitializer init;
    /**
     * Loaded once in initUI and drawn over the whole viewport in paintEvent.
     */
    QPixmap bg;
    
	public static final QSize SIZE_9 = new QSize(800, 480);

	public static final QSize SIZE_12 = new QSize(1280, 800);

	/**
	 * Layout metrics per screen size: the 12-inch values shift the whole block by these insets and
	 * use larger text, rows and separator line.
	 */
	private int xInset = QtInitializer.is9Inch ? 0 : 180;

	private int yInset = QtInitializer.is9Inch ? 0 : 240;

	private int textSize = QtInitializer.is9Inch ? 12 : 16;
	
	/**
	 * Width every label text is elided to, and the width of the caption column used to place the
	 * value column.
	 */
	private int textMaxWidth = QtInitializer.is9Inch ? 170 : 226;

	private int textInset = QtInitializer.is9Inch ? 30 : 40;

	private int labelHeight = QtInitializer.is9Inch ? 19 : 25;
	
	private int lineWidth = QtInitializer.is9Inch ? 360 : 480;

	private QFont labelFont;

	/**
	 * Holds every pixmap, bar and label created here so clean can dispose them; it is null after
	 * clean, which makes a second clean return early.
	 */
	private Vector objs = new Vector(20);

	private QLabel lIp;
	
	private QLabel lMask;

	private QLabel lGw;

	private QLabel lMac;

	private NetworkUpdaterThread updater;
	/**
	 * Monitor the updater thread waits on, so clean can wake it at once.
	 */
	private Object updaterSynch = new Object();
	/**
	 * Volatile because the updater thread reads it while the GUI thread writes it.
	 */
	volatile boolean updaterRunning = false;

	/**
	 * Cached classes...
	 */
	static Class qPainterClass;

	/**
	 * Class objects cached lazily through classForName.
	 */
	static Class qPaintEventClass;

	static Class networkInterfaceClass;

    

    public SplashScreen(QtInitializer init) {

    	this.init = init;
    	
    	// The window size follows the screen type, and all layout coordinates below assume that
    	// size.
    	setFixedSize(QtInitializer.is9Inch ? SIZE_9 : SIZE_12);
    	setWindowTitle("Demo Display 3.1");
    	setObjectName("BJE3.0 Splashscreen");

	    // The window icon is set only on non-Linux systems.
	    if(!QtInitializer.isLinux) {
	    	setWindowIcon(new QIcon("classpath:images/window.png"));
    	}
	    
        setFrameShape(QFrame.Shape.NoFrame);
        
	    initUI();
    	
        // With no auto-fill and no system background, Qt does not clear the widget first;
        // paintEvent covers it with the background pixmap.
        setAutoFillBackground(false);
        setAttribute(Qt.WidgetAttribute.WA_NoSystemBackground);
       

        if(DEBUG) 
        System.out.println("[splash] network config update timeout : " + NETWORK_UPDATER_TIME);
        
        // updaterRunning is set before start so the thread's loop condition holds on its first
        // check.
        if(NETWORK_UPDATER_TIME > 0) {
        	updater = new NetworkUpdaterThread(this);
        	updaterRunning = true;
        	updater.start();
        }
    }

	/**
	 * Creates every child widget and loads the background. Captions sit in one column and values
	 * in a second column. Both share row positions of yInset + 283 plus a multiple of labelHeight.
	 */
	private void initUI() {
		Properties props = loadNetworkData();
		String serial = System.getProperty("bje.cp.atmel.serial", "3412.bebafeca");
		String ver = loadVersionData().getProperty("bje.cp.fwversion");
		
		// checkAvailability turns a missing value into "X" and an empty one into "[...]".
		String mac = checkAvailability(props.getProperty("MAC"));
		String ip = checkAvailability(props.getProperty("IP"));
		String mask = checkAvailability(props.getProperty("NETMASK"));
		String gw = checkAvailability(props.getProperty("GW"));
		Properties lang = loadLanguageData();
		
		
		// Boolean.valueOf is true only for "true", ignoring case; any other value keeps the
		// left-to-right layout.
		boolean isRTL = Boolean.valueOf(lang.getProperty("SYS.RTL", "false"));
		
		
		QPixmap anchor = QtInitializer.is9Inch ? new QPixmap("classpath:images/anchor9.png") : new QPixmap("classpath:images/anchor12.png");		
		objs.add(anchor);
		
		QProgressBar bar = new QProgressBar(this) {
		};
		objs.add(bar);
		
		if(QtInitializer.is9Inch) {
		    // The bar is widened by the anchor width and shifted left by half of it; the
		    // stylesheet margins of half the anchor width then put the groove back at its nominal
		    // place. Example, 9-inch with anchor width 40: x 227, width 346, margins 20, so the
		    // groove spans 247 to 553.
		    bar.setGeometry((247 - (anchor.width())/2), (yInset + 220), 306 + anchor.width(), 42);
		} else {
		    bar.setGeometry((445 - (anchor.width())/2), (yInset + 170), 390 + anchor.width(), 62);
		}
		
		bar.setMinimum(0);
		bar.setMaximum(100);
		bar.setFormat(null);
		// In right-to-left languages the bar fills from the right.
		bar.setInvertedAppearance(isRTL);
		bar.setValue(0);
		
		String barStyle = "QProgressBar:horizontal {" +
		"  border: solid;" +
		"  background: qlineargradient(x1: 0.5, y1: 0, x2: 0.5, y2: 1, stop: 0 #26384F, stop: 1 #1C2738);" +
		"  margin-left: " + (anchor.width()/2) + "px;" +
		"  margin-right: " + (anchor.width()/2) + "px;" +
		"}" +
		
		"QProgressBar::chunk:horizontal {" +
		"  background: qlineargradient(x1: 0.5, y1: 0, x2: 0.5, y2: 1, stop: 0 #2F425A, stop: 1 #263245);" +
		"}";
		bar.setStyleSheet(barStyle);
		
		QLabel line = new QLabel(this);
		// A 2-pixel white separator placed 1.5 rows below the title row, which is why the serial
		// row starts at row 2; 9-inch: 283 + 57/2 = 311.
		line.setGeometry(xInset + 220, yInset + 283 + 3 * labelHeight/2, lineWidth, 2);
		line.setStyleSheet("background: white");
		objs.add(line);
		
		// Captions are looked up in splash.properties with English defaults and span lineWidth - 4
		// from x 222.
		createLabel(lang.getProperty("SYS.INFO", "System Information"), isRTL, xInset + 222, yInset + 283, lineWidth - 4, labelHeight);
		createLabel(lang.getProperty("SER.NUM", "Serial Number:"), isRTL, xInset + 222, yInset + 283 + 2*labelHeight, lineWidth - 4, labelHeight);
		createLabel(lang.getProperty("FW.VER", "Firmware Version:"), isRTL, xInset + 222, yInset + 283 + 3*labelHeight, lineWidth - 4, labelHeight);
		createLabel(lang.getProperty("MAC.ADDRESS", "MAC Address:"), isRTL, xInset + 222, yInset + 283 + 4*labelHeight, lineWidth - 4, labelHeight);
		createLabel(lang.getProperty("IP.ADDRESS", "IP Address:"), isRTL, xInset + 222, yInset + 283 + 5*labelHeight, lineWidth - 4, labelHeight);
		createLabel(lang.getProperty("NET.MASK", "Network Mask:"), isRTL, xInset + 222, yInset + 283 + 6*labelHeight, lineWidth - 4, labelHeight);
		createLabel(lang.getProperty("GW.ADDRESS", "Gateway Address:"), isRTL, xInset + 222, yInset + 283 + 7*labelHeight, lineWidth - 4, labelHeight);

		
		// The value column starts after the caption width plus a gap, or before it in
		// right-to-left mode. On 9-inch this is 222 + 170 + 30 = 422 left-to-right and 222 - 30 =
		// 192 right-to-left, before xInset is added.
		int valX = isRTL ? 222 - textInset : 222 + textMaxWidth + textInset;
		
		valX += xInset;
		
		if(serial != null) {
			createLabel(serial.toUpperCase(), isRTL, valX, yInset + 283 + 2*labelHeight, textMaxWidth + textInset, labelHeight);
		}
		// ver is null when the version file or its key is missing, and then no value label is
		// made.
		if(ver != null){
			createLabel(String.valueOf(ver), isRTL, valX, yInset + 283 + 3*labelHeight, textMaxWidth + textInset, labelHeight);
		}
		
		if(mac != null) {
			// References to the network labels are kept so updateNetworkConfig can rewrite them
			// later.
			lMac = createLabel(String.valueOf(mac), isRTL, valX, yInset + 283 + 4*labelHeight, textMaxWidth + textInset, labelHeight);
		}
		
		if(ip != null) {
		    lIp = createLabel(String.valueOf(ip), isRTL, valX, yInset + 283 + 5*labelHeight, textMaxWidth + textInset, labelHeight);
		}
		
		if(mask != null) {
			lMask = createLabel(String.valueOf(mask), isRTL, valX, yInset + 283 + 6*labelHeight, textMaxWidth + textInset, labelHeight);
		}
		
		if(gw != null) {
			lGw = createLabel(String.valueOf(gw), isRTL, valX, yInset + 283 + 7*labelHeight, textMaxWidth + textInset, labelHeight);
		}		
		
		// A logo in the storage folder takes precedence over the bundled neutral image for this
		// screen size.
		if(bg == null) {
			File logoStorage = new File(System.getProperty("mbs.storage.root", "storage") + "/resources/images/bje-logo.jpg");
			if(logoStorage.exists()) {
				bg = new QPixmap(logoStorage.getAbsolutePath());
			} else {
				bg = QtInitializer.is9Inch ? new QPixmap("classpath:images/Neutral 800x480.jpg") : new QPixmap("classpath:images/Neutral 1280x800.jpg");
			}
			objs.add(bg);
			if(DEBUG) System.out.println("[splash] bkg loaded: " + bg);
	    }

		// make sure the painting classes are loaded before the first paint event
		(qPainterClass == null ? (qPainterClass = classForName("com.trolltech.qt.gui.QPainter")) : qPainterClass).getName();
        (qPaintEventClass == null ? (qPaintEventClass = classForName("com.trolltech.qt.gui.QPaintEvent")) : qPaintEventClass).getName();
	}

	/**
	 * Makes a white label that shares one font, built from the first label's family and weight at
	 * textSize. Text is cut to textMaxWidth with an ellipsis at the end, or at the start for
	 * right-to-left text. The label is registered in objs.
	 */
	private QLabel createLabel(String text, boolean isRTL, int x, int y, int width, int height) {
		QLabel label = new QLabel(this);
		label.setStyleSheet("color: white;");
		if(labelFont == null) {
		QFont font = label.font();
			labelFont = new QFont(font.family(), textSize, font.weight());
		}
		label.setFont(labelFont);
		// Eliding happens before measuring, so textWidth below never exceeds textMaxWidth.
		text = label.fontMetrics().elidedText(text, isRTL ? Qt.TextElideMode.ElideLeft : Qt.TextElideMode.ElideRight, textMaxWidth);
		label.setText(text);
		int textWidth = label.fontMetrics().width(text);
		if(isRTL) {
			// Right-to-left labels are sized to their text and made flush with x + width; for
			// example, x 192, width 200 and text width 80 give x 312.
			label.setGeometry(x + width - textWidth, y, textWidth, height);
		} else {
		    label.setGeometry(x, y, width, height);
		}
		objs.add(label);
		return label;
	}
    
	/**
	 * Runs on the GUI thread through invokeLater and reloads the network data. It rewrites only
	 * labels whose text changed, and returns whether a non-empty IP is now known. Any throwable
	 * yields false so the updater keeps polling.
	 */
	protected boolean updateNetworkConfig() {
		try {
			String styleSheet = "color: white;";
			String styleSheetDbg = "color: yellow;";
			Properties props = loadNetworkData();
			if(DEBUG) System.out.println("[splash] updateNetworkConfig : " + props);
			// The trailing space makes the first comparison differ from the initial label text, so
			// the first call rewrites each label once; later calls compare like with like.
			String mac = checkAvailability(props.getProperty("MAC")) + " ";
			String ip = checkAvailability(props.getProperty("IP")) + " ";
			String mask = checkAvailability(props.getProperty("NETMASK")) + " ";
			String gw = checkAvailability(props.getProperty("GW")) + " ";
			
			if(DEBUG_UPDATES) {
			    lIp.setStyleSheet(styleSheet);
			    lMask.setStyleSheet(styleSheet);
			    lGw.setStyleSheet(styleSheet);
			    lMac.setStyleSheet(styleSheet);
			}
			
			// Each label may be null after clean, so every update is guarded.
			if(lIp != null && !ip.equals(lIp.text())) {
			    lIp.setText(ip);
			    if(DEBUG) System.out.println("[splash][updateNetworkConfig] set new IP: " + ip);
			    if(DEBUG_UPDATES) lIp.setStyleSheet(styleSheetDbg);
			}
			if(lMask != null && !mask.equals(lMask.text())) {
			    lMask.setText(mask);
			    if(DEBUG) System.out.println("[splash][updateNetworkConfig] set new Mask: " + mask);
			    if(DEBUG_UPDATES) lMask.setStyleSheet(styleSheetDbg);
			}
			if(lGw != null && !gw.equals(lGw.text())) {
			    lGw.setText(gw);
			    if(DEBUG) System.out.println("[splash][updateNetworkConfig] set new gw: " + gw);
			    if(DEBUG_UPDATES) lGw.setStyleSheet(styleSheetDbg);
			}
			if(lMac != null && !mac.equals(lMac.text())) {
			    lMac.setText(mac);
			    if(DEBUG) System.out.println("[splash][updateNetworkConfig] set new MAC: " + mac);
			    if(DEBUG_UPDATES) lMac.setStyleSheet(styleSheetDbg);
			}
			
			if(DEBUG) System.out.println("[splash] finished updateNetworkConfig");
			
			// Checks the raw property, so the "X" and "[...]" placeholders do not count as an
			// address.
			return props.getProperty("IP") != null && props.getProperty("IP").length() > 0;
		} catch(Throwable t) {
			if(DEBUG) t.printStackTrace();
		}
		return false;
	}
	
	@Override
	protected void customEvent(QEvent event) {
	    // Any custom event delivered to this view disposes its widgets and stops the updater.
	    clean();
	}

    /**
     * Disposes every object in objs, then drops the label references and the list itself.
     */
    public void clean() {
        if(DEBUG) System.out.println("[splash] clean objects: " + objs);
        if(objs == null) return;
        for(int i=0; i<objs.size(); i++) {
            Object o = objs.elementAt(i);
            ((QtJambiObject) o).dispose();
        }
        lIp = null;
        lMac = null;
        lMask = null;
        lGw = null;
        
        objs.removeAllElements();
        objs = null;
        
		if(updater != null) {
		    // The flag is cleared and the monitor notified under the lock the thread waits on, so
		    // its wait returns and its check sees false.
		    synchronized (updaterSynch) {
		        updaterRunning = false;
		        updaterSynch.notifyAll();
            }
		    updater = null;
		}
    }
    
    
    @Override
    public void closeEvent(QCloseEvent e) {
    	if(DEBUG) System.out.println("[splash] closeEvent()");
        // Closing only hides the window; the widget stays alive until clean disposes its children.
        e.ignore();
        this.hide();
    }
    

    public void paintEvent(QPaintEvent event) {
        try {
            if (DEBUG_PAINT) {
                System.out.println("[splash] -paintEvent(" + event + ")");
            }
            // The base class paints first, then the background pixmap is drawn over the viewport,
            // but only when no scene is attached.
            super.paintEvent(event);
            QWidget vp = this.viewport();
            QPainter painter = new QPainter(vp);
            if (this.scene() == null) {
            	painter.drawPixmap(0, 0, width(), height(), bg);
            }
            // The painter is ended before startServer so no painter stays active during that call.
            painter.end();
            
			if (init != null) {
                if(DEBUG) System.out.println("[splash] ### Starting server inside paintEvent!");
				init.startServer();
				// Cleared after startServer returns, so the server starts on the first successful
				// paint only.
				init = null;
			}
			
        } catch (Throwable e) {
            // Errors are printed and swallowed so a failure does not propagate out of the Qt paint
            // handler.
            System.out.println("Exception in paint method: " + this);
            e.printStackTrace();
        } finally {
            if (DEBUG_PAINT) {
                System.out.println("[splash] +paintEvent(" + event + ")");
            }
        }
    }
    
	/**
	 * Returns empty properties when the file is missing or unreadable, so every caption falls back
	 * to its English default.
	 */
	private static Properties loadLanguageData() {
		Properties props = new Properties();
		try {
			FileInputStream in = new FileInputStream(System.getProperty("mbs.storage.root", "storage") + "/splash.properties");
			props.load(in);
			in.close();
		} catch (FileNotFoundException e) {
			if(DEBUG) System.out.println("[splash] splash.properties not found. Seems to be first boot.");		
		} catch (IOException ex) {
			if(DEBUG) ex.printStackTrace();
		}
		return props;
	}
  
    private static Properties loadNetworkData() {
    	if (QtInitializer.isLinux) {
    		return loadLinuxNetworkData();
    	} else {
    		return loadWindowsNetworkData();
    	}
	}

	/**
	 * Uses the first address resolved for the local host name and reads its interface's hardware
	 * address by reflection. An exception part-way leaves only what was already set, for example
	 * IP without MAC, which then shows as "X".
	 */
	private static Properties loadWindowsNetworkData() {
		Properties props = new Properties();
	    try {
	    	InetAddress mine = null;
	    	InetAddress[] others = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
	    	mine = InetAddress.getLocalHost();
	    	if(others != null && others.length > 0) {
	    		mine = others[0];
	    	}
	    	props.put("IP", mine.getHostAddress());
	    	
	    	NetworkInterface network = NetworkInterface.getByInetAddress(mine);

			Class c = networkInterfaceClass == null ? (networkInterfaceClass = classForName("java.net.NetworkInterface")) : networkInterfaceClass;
			Method m = c.getDeclaredMethod("getHardwareAddress", (Class[])null);
			if(m != null) {
				byte[] mac = (byte[])m.invoke(network, null);
				props.put("MAC", toHex(mac));
		    } else {
		    	props.put("MAC", network.getDisplayName());
		    }
	
		} catch (Exception ex) {
	        if(DEBUG) ex.printStackTrace();
		}
		return props;
	}

	/**
	 * The file path comes from a system property; its default empty path fails to open and yields
	 * empty properties.
	 */
	private static Properties loadLinuxNetworkData() {
		Properties props = new Properties();
		if(DEBUG) System.out.println("[splash] Loading properties from : " + System.getProperty("bje.cp.netinfo", ""));
		try {
			FileInputStream in = new FileInputStream(System.getProperty("bje.cp.netinfo", ""));
			props.load(in);
			in.close();
		} catch (IOException ex) {
	        if(DEBUG) ex.printStackTrace();
		}
		return props;
	}

	private static Properties loadVersionData() {
		Properties props = new Properties();
		try {
			// Resolved against the process working directory.
			FileInputStream in = new FileInputStream("../ver.prs");
			props.load(in);
			in.close();
		} catch (IOException ex) {
	        if(DEBUG) ex.printStackTrace();
		}
		return props;
	}
	
	private String checkAvailability(String val) {
		// Example: null gives "X" and "" gives "[...]"; other values pass through unchanged.
		if(val == null) val = "X";
		else if(val.length() == 0) 
			val = "[...]";
		return val;
	}

	/**
	 * Formats bytes as upper-case hex pairs joined by colons, for example {0x0A, 0xFF} gives
	 * "0A:FF". The & 0xFF mask lets negative bytes print as two digits, so padding is needed only
	 * for 0 to 15. Null gives "X".
	 */
	public final static String toHex(byte[] b) {
        StringBuffer out = new StringBuffer();
        if(b == null) 
            return out.append("X").toString();
 
        for(int i=0; i<b.length; i++) {
            if(b[i]>=0 && b[i]<16) 
                out.append('0');
            out.append(Integer.toHexString(b[i] & 0xFF).toUpperCase());
            if(i != b.length-1) {
                out.append(':');
            }
        }
        return out.toString();
        
    } 
    
    
    static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing class is rethrown as an error, so callers need no checked-exception
			// handling.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
    
    /**
     * Low-priority daemon thread that keeps polling network data while the splash is shown,
     * without keeping the JVM alive.
     */
    static class NetworkUpdaterThread extends Thread {
    	
    	private long t0;
		final SplashScreen splash;

        public NetworkUpdaterThread(SplashScreen screen) {
    		super("NetworkConfigUpdater");
    		this.splash = screen;
    		setDaemon(true);
    		setPriority(Thread.MIN_PRIORITY);
    	}
   		/**
   		 * Each pass waits up to NETWORK_UPDATER_TIME, which is always positive when the thread
   		 * runs, so wait never blocks indefinitely. The pass then rechecks the flag and posts an
   		 * update to the GUI thread. The GUI side clears the flag once an IP is found, which ends
   		 * the loop on its next check.
   		 */
   		public void run() {
    		super.run();
    		if(DEBUG) System.out.println("[NetworkUpdaterThread] started...");
    		t0 = System.currentTimeMillis();
    		while(splash.updaterRunning) {
    			try {
    				synchronized (splash.updaterSynch) {
						splash.updaterSynch.wait(NETWORK_UPDATER_TIME);
	    				if(!splash.updaterRunning) {
	    					if(DEBUG) System.out.println("[NetworkUpdaterThread] updater stopped...");
	    					break;
	    				}
					}
    				// Labels are changed only on the Qt GUI thread, hence the posted runnable.
    				QCoreApplication.invokeLater(new Runnable() {
						public void run() {
	    					if(DEBUG) System.out.println("[NetworkUpdaterThread] trying network info update...");
							if(splash.updateNetworkConfig()) {
								splash.updaterRunning = false;
							}
						}});
    			} catch(Exception e) {
    				if(DEBUG) e.printStackTrace();
					// Any exception, such as an interrupt during wait, ends polling.
					break;
    			}
    		}
			if(DEBUG) System.out.println("[NetworkUpdaterThread] finished for " + (System.currentTimeMillis() - t0) + " ms.");
    		// Clearing the reference tells the splash that no updater is running any more.
    		splash.updater = null;
    	}
    }

}
