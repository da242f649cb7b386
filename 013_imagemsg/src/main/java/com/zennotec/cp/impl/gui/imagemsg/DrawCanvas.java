/*
 * Lets the user draw freehand strokes with the mouse onto a screen-sized pixmap that starts filled
 * with a background brush, and shows either that drawing or a read-only image set from outside. A
 * press fixes the start point and shows the colors bar. Moves extend the stroke and gather the
 * changed area for a delayed repaint, and a release repaints that area and restarts the hide
 * timer. The pen set by setPen decides whether strokes paint colour or clear pixels. Modified
 * state enables or disables button 5 of the shared colors bar.
 */
package com.zennotec.cp.impl.gui.imagemsg;

import com.zennotec.cp.app.gui.Logger;
import com.zennotec.cp.app.gui.basic.ClickableExt;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.bubbles.KButtonsControl;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.QSizeF;
import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QGraphicsSceneMouseEvent;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QStyleOptionGraphicsItem;
import com.trolltech.qt.gui.QWidget;

/**
 * The owner must call setPen before the first stroke, because drawing uses whatever pen
 * imagePainter currently holds.
 */
public class DrawCanvas extends KComponent implements ClickableExt {
	
	private boolean modified;
	private boolean isReadonly;
	private QPixmap image;
	private QPainter imagePainter;
	private QBrush bgColor;
	private QPen pen;
	private int lineSize;
	private QPointF startPos;
	private KButtonsControl colorsBar;
	private QTimer hideTimer;
	private QPixmap thumbnailImage;
	/**
	 * Grows over one stroke: it is reset on each press and united with every later segment, so the
	 * timer repaint covers the whole stroke drawn since the press.
	 */
	private QRectF repaintRect;
	private QTimer repaintTimer;
	private int eraseSize;
	private boolean eraseMode;
	private QPainter.CompositionMode defaultCompositionMode;
	
	/**
	 * @param lineSize
	 * @param colorsBar
	 * @param bgColor - can be <code>null</code>
	 * @param hideTimer
	 */
	public DrawCanvas(int lineSize, KButtonsControl colorsBar, 
			QColor bgColor, QTimer hideTimer) {
		this.lineSize = lineSize;
		this.colorsBar = colorsBar;
		this.hideTimer = hideTimer;
		QSizeF size = KUtils.getScreenSizeF();
		int ww = (int)size.width(), 
			hh = (int)size.height();
		setSize(size.width(), size.height());
		image = new QPixmap(ww, hh);
		// Pixels cleared later by the eraser go back to this transparent state, so whatever is
		// painted beneath this item shows through them.
		image.fill(QColor.transparent);
		imagePainter = new QPainter(image);
		if (bgColor != null)
			this.bgColor = new QBrush(bgColor);
		else
			this.bgColor = new QBrush(KSkinManager.getLinearGradient("ImageMessaging", "Background", 
																	 0, 0, 0, hh));
		
		QRectF br = boundingRect();
		imagePainter.fillRect((int)br.x(), (int)br.y(), (int)br.width(), (int)br.height(), 
				this.bgColor);
		KUtils.refQObject(br);
		imagePainter.setRenderHint(QPainter.RenderHint.Antialiasing, true);
		// Kept so that leaving erase mode, or clearing the image, can restore normal painting
		// after the Clear mode has been set.
		defaultCompositionMode = imagePainter.compositionMode();
		
		// Both values are read from Java system properties. An interval of zero or less creates no
		// timer, so moves then repaint nothing until the release.
		int repaintInterval = Integer.getInteger("bje.cp.imgmsg.repaint_interval", 50);//default: 50ms
		if (repaintInterval > 0) {
			repaintTimer = new QTimer();
			repaintTimer.setSingleShot(true);
			repaintTimer.setInterval(repaintInterval); //set the repaint interval
			repaintTimer.timeout.connect(this, "repaintEvents()");
		}
		eraseSize = Integer.getInteger("bje.cp.imgmsg.erase_size", 20);
	}
	
	/**
	 * Acquire the background brush color for the current drawing canvas,
	 * which could be the gradient color of the background.
	 */
	public QBrush getBgColor() {
		return bgColor;
	}

	public boolean isReadonly() {
		return isReadonly;
	}

	public void setReadonly(boolean isReadonly) {
		this.isReadonly = isReadonly;
	}
	
	//erase pen color! NOT the background color or others
	private static final QColor COLOR_BLACK = new QColor(0, 0, 0, 0);
	
	public void setPen(QColor penColor) {
		// A null colour means eraser: the stroke uses eraseSize as its width and clears pixels
		// instead of painting them.
		eraseMode = penColor == null;
		if (eraseMode) {
			pen = new QPen(new QBrush(COLOR_BLACK), eraseSize, 
				Qt.PenStyle.SolidLine, Qt.PenCapStyle.RoundCap, Qt.PenJoinStyle.RoundJoin);
			imagePainter.setPen(pen);
			imagePainter.setCompositionMode(QPainter.CompositionMode.CompositionMode_Clear);
		} else {
			pen = new QPen(new QBrush(penColor), lineSize, 
					Qt.PenStyle.SolidLine, Qt.PenCapStyle.RoundCap, Qt.PenJoinStyle.RoundJoin);
			imagePainter.setPen(pen);
			imagePainter.setCompositionMode(defaultCompositionMode);
		}
	}
	
	/**
	 * The pixmap saved is the one passed in, not this canvas's own image. Only a successful save
	 * resets the modified flag.
	 */
	public boolean saveImage(String fileName, QPixmap image) {
		if (image.save(fileName)) {
			setModified(false);
			return true;
		} else
			return false;
	}
	
	public void setThumbnailImage(QPixmap image) {
		// The drawing is wiped first. While a thumbnail is set, paint shows it instead of the
		// drawing and drawEvent ignores input.
		clearImage();
		thumbnailImage = image;
	}
	
	public void clearImage() {
		// Clear mode would wipe the rectangle instead of filling it, so normal mode is set for the
		// fill and erase mode is put back afterwards.
		imagePainter.setCompositionMode(defaultCompositionMode);
		QRectF br = boundingRect();
		imagePainter.fillRect((int)br.x(), (int)br.y(), (int)br.width(), (int)br.height(), 
				this.bgColor);
		KUtils.refQObject(br);
		if (eraseMode)
			imagePainter.setCompositionMode(QPainter.CompositionMode.CompositionMode_Clear);
		setModified(false);
		repaint();
	}
	
	/**
	 * Returns a new pixmap with the drawn image painted over the background.
	 */
	public QPixmap getImageClone() {
		// Erased areas of the drawing are transparent, so filling the background first makes them
		// show the background colour in the copy.
		QPixmap resultPixmap = new QPixmap((int)getWidth(), (int)getHeight());
		QPainter painter = new QPainter(resultPixmap);
		QRectF br = boundingRect();
		painter.fillRect((int)br.x(), (int)br.y(), (int)br.width(), (int)br.height(), 
				this.bgColor);
		KUtils.refQObject(br);
		painter.drawPixmap(0, 0, image);
		painter.end();
		return resultPixmap;
	}
	
	@Override
	public void paint(QPainter painter, QStyleOptionGraphicsItem option,
			QWidget widget) {
		try {
			if (thumbnailImage == null)
				painter.drawPixmap(0, 0, image);
			else
				painter.drawPixmap(0, 0, thumbnailImage);
		} catch (Throwable e) {
			Logger.error("Exception in paint: " + this, e);
			if (KUtils.isDebugOn())
				e.printStackTrace();
		}
	}
	
	///////////////////////////////////////////////
	// QEvent handles
	///////////////////////////////////////////////
	
	public void repaintEvents() {
		repaint(repaintRect);
	}

	/**
	 * general draw event handles for mouse presses and moves!
	 */
	public void drawEvent(QGraphicsSceneMouseEvent event, boolean onPress) {
		event.accept();
		if (thumbnailImage != null) {
			KUtils.refQObject(event);
			return;
		}
		int drawSize = eraseMode ? eraseSize : lineSize;
		QPointF epos = event.pos();
		int xx = (int)epos.x(), 
			yy = (int)epos.y();
		
		// A press arrives with startPos just set to the same point, so a tap leaves a dot. A move
		// draws a segment from the previous point.
		if (onPress && startPos.equals(epos))
			imagePainter.drawPoint(xx, yy);
		else
			imagePainter.drawLine((int)startPos.x(), (int)startPos.y(), 
								   xx, yy);

		// Padded by the pen width so that round caps are covered. For example, from (10,10) to
		// (30,20) with width 5, the area grows to run from (5,5) to (35,25).
		QRectF repaintRect = new QRectF(startPos, epos).normalized();
		repaintRect.adjust(-drawSize, -drawSize, drawSize, drawSize);
		if (onPress) 
			//This is the first-time pressing on the screen.
			this.repaintRect = repaintRect;
		else 
			this.repaintRect = this.repaintRect.united(repaintRect);

		// A press repaints at once. Moves rely on the timer or on the release to repaint the
		// gathered area.
		if (onPress)
			repaint(repaintRect);
		
		KUtils.refQObject(startPos);
		KUtils.refQObject(repaintRect);
		
		startPos = epos;
		KUtils.refQObject(epos);
		
		setModified(true);
		KUtils.refQObject(event);
	}
	
	///////////////////////////////////////////////
	// Inherited QGraphicsItem QEvent handles
	///////////////////////////////////////////////
	
	@Override
	public void mouseMoveEvent(QGraphicsSceneMouseEvent event) {
		try {
			drawEvent(event, false);
			if (repaintTimer != null) {
				// A single-shot timer that is left running while it is active makes many moves
				// share one repaint per interval.
				if (!repaintTimer.isActive())
					repaintTimer.start();
			}
			KUtils.refQObject(event);//in case failed to send/clean.
		} catch (Throwable e) {
			Logger.error("Exception in mouseMoveEvent: " + this, e);
			if (KUtils.isDebugOn())
				e.printStackTrace();
		}
	}

	@Override
	public void mousePressEvent(QGraphicsSceneMouseEvent event) {
		try {
			//setReadonly mode.
			if (isReadonly) {
				// The ignored press leaves the canvas without the mouse grab in Qt, so no moves or
				// release follow and no stroke starts.
				event.ignore();
				return;
			}
			colorsBar.setVisible(true);
			hideTimer.stop();
			startPos = event.pos();
			drawEvent(event, true);
			//dispose event
			KUtils.refQObject(event);
		} catch (Throwable e) {
			Logger.error("Exception in mousePressEvent: " + this, e);
			if (KUtils.isDebugOn())
				e.printStackTrace();
		}
	}
	
	@Override
	public void mouseReleaseEvent(QGraphicsSceneMouseEvent event) {
		try {
			if (repaintTimer != null)
				repaintTimer.stop();
			
			// Flushes the last gathered area at once, because the timer that would have repainted
			// it has just been stopped.
			repaintEvents();

			hideTimer.start();
			//dispose event
			KUtils.refQObject(event);
		} catch (Throwable e) {
			Logger.error("Exception in mouseReleaseEvent: " + this, e);
			if (KUtils.isDebugOn())
				e.printStackTrace();
		}
	}
	
	///////////////////////////////////////////////
	// End of inherited QEvent handles
	///////////////////////////////////////////////
	
	public boolean isModified() {
		return modified;
	}
	
	void setModified(boolean modified) {
		// Acts only on a real change. Button 5 is the accept button, so it is enabled exactly
		// while there is unsaved drawing.
		if (this.modified != modified) {
			this.modified = modified;
			colorsBar.setButtonEnabled(5, modified);
		}
	}

	protected void release() {
		if (imagePainter != null) {
			// The painter is ended before the pixmap it paints on is disposed.
			imagePainter.end();
			imagePainter.dispose();
			imagePainter = null;
		}
		if (image != null) {
			image.dispose();
			image = null;
		}
		if (repaintTimer != null) {
			repaintTimer.dispose();
			repaintTimer = null;
		}
		hideTimer = null;
		colorsBar = null;
		super.release();
	}

	@Override
	public boolean playTickAt(int x, int y) {
		return false;
	}

	@Override
	public boolean stopCleaningLock(int x, int y) {
		return true;
	}
}
