package com.zennotec.cp.app.gui.basic;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.QSizeF;
import com.trolltech.qt.core.QEasingCurve;
import com.trolltech.qt.gui.QPixmap;

/**
 * Static helpers of the toolkit: display size, scene, right-to-left, pixmaps.
 */
public class KUtils {

	public static final QPointF QPOINTF_ZERO = new QPointF(0, 0);

	private static KScene scene;
	private static boolean userRTL = isRTLLanguage(System.getProperty("cp.user.language"));
	private static boolean systemRTL = isRTLLanguage(System.getProperty("cp.system.language"));

	private KUtils() {
	}

	public static boolean is9Inch() {
		return "9".equals(System.getProperty("cp.display.size"));
	}

	public static QSize getScreenSize() {
		return is9Inch() ? new QSize(800, 480) : new QSize(1280, 800);
	}

	public static QSizeF getScreenSizeF() {
		QSize size = getScreenSize();
		return new QSizeF(size.width(), size.height());
	}

	public static boolean isLinux() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("linux");
	}

	public static boolean isDebugOn() {
		return Boolean.getBoolean("cp.gui.debug");
	}

	public static boolean isQTMainThread() {
		return QCoreApplication.isGuiThread();
	}

	static void setScene(KScene kScene) {
		scene = kScene;
	}

	/**
	 * The scene created last.
	 */
	public static KScene getScene() {
		return scene;
	}

	/**
	 * Marks a short-lived Qt value as used up; here the garbage collector frees it.
	 */
	public static void refQObject(Object object) {
	}

	public static QPixmap createPixmapFromStream(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			QPixmap pixmap = new QPixmap();
			if (!pixmap.loadFromData(out.toByteArray())) {
				pixmap.dispose();
				return null;
			}
			return pixmap;
		} catch (IOException e) {
			if (isDebugOn()) {
				e.printStackTrace();
			}
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public static QEasingCurve.Type getQEasingCurve(int curve) {
		QEasingCurve.Type[] types = QEasingCurve.Type.values();
		if (curve < 0 || curve >= types.length || types[curve] == QEasingCurve.Type.Custom || types[curve] == QEasingCurve.Type.NCurveTypes) {
			return QEasingCurve.Type.Linear;
		}
		return types[curve];
	}

	/**
	 * Whether components are laid out right to left (the user language wins).
	 */
	public static boolean isRTLMode() {
		return userRTL || systemRTL && System.getProperty("cp.user.language") == null;
	}

	public static void updateUserRightToLeft() {
		userRTL = isRTLLanguage(System.getProperty("cp.user.language"));
	}

	public static void updateSystemRigthToLeft() {
		systemRTL = isRTLLanguage(System.getProperty("cp.system.language"));
	}

	private static boolean isRTLLanguage(String language) {
		if (language == null) {
			return false;
		}
		String lang = language.toLowerCase(Locale.ENGLISH);
		return lang.startsWith("ar") || lang.startsWith("he") || lang.startsWith("iw") || lang.startsWith("fa") || lang.startsWith("ur");
	}

	/**
	 * Mirrors the children of the component horizontally when right to left is on.
	 */
	public static void updateOrderForRTL(KComponent component) {
		boolean rtl = isRTLMode();
		component.setRTL(rtl);
		if (component.mirrored == rtl) {
			return;
		}
		component.mirrored = rtl;
		double width = component.getWidth();
		List<KComponent> children = component.getChildren();
		for (int i = 0; i < children.size(); i++) {
			KComponent child = (KComponent) children.get(i);
			child.setPosition(width - child.x() - child.getWidth(), child.y());
			updateOrderForRTL(child);
		}
	}
}
