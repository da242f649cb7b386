/*
 * Builds the full-screen drawing screen: a DrawCanvas, a close button and a six-button colors bar,
 * where buttons 0 to 3 are pen colours, 4 is the eraser and 5 accepts. The open method installs
 * the panel as the scene's content pane, either blank and editable or showing a given image
 * read-only. Bar clicks choose a pen or accept, and the close button cancels. Accepting either
 * saves a PNG and reports its path to the remote callback, or hands the image to the application
 * GUI. A shared single-shot timer hides the bar after a period with no activity. The canvas stops
 * it on press and restarts it on release.
 */
package com.zennotec.cp.impl.gui.imagemsg;

import com.zennotec.cp.app.gui.Logger;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.basic.KComponentRemote;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.bubbles.KButtonsControl;
import com.zennotec.cp.app.gui.bubbles.KStepSwitchControl;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;
import com.zennotec.cp.app.imagemsg.IMApplication;
import com.zennotec.cp.app.imagemsg.PenColor;
import com.zennotec.cp.sys.utils.DateUtils;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QGraphicsSceneMouseEvent;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPainterPath;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QStyleOptionGraphicsItem;
import com.trolltech.qt.gui.QWidget;

public class DrawCanvasPanel extends KPanel implements 
	KActionListener, KComponentRemote 
	{
	
	/**
	 * These are instance fields, so initColorsIcons paints the colour circles onto the pixmaps
	 * that this panel holds.
	 */
	public final QPixmap[] COLOR_ICONS = {
		KSkinManager.getImage("05", "105").getFrame(1),
		KSkinManager.getImage("05", "106").getFrame(1),
		KSkinManager.getImage("05", "107").getFrame(1),
		KSkinManager.getImage("05", "108").getFrame(1)
	};
	public final QPixmap RUBBER_ICON = KSkinManager.getImage("05", "109").getFrame(0);
	public final KMultipartImage ACCEPT_ICON = 
		KSkinManager.getImage("05", "125");
	public static final QRectF CLOSE_BTN_BOUNDS_9 = new QRectF(756, 0, 44, 30);
	public static final QRectF CLOSE_BTN_BOUNDS_12 = new QRectF(1224, 0, 56, 45);
	
    private DrawCanvas drawCanvas;
    private KPushButton closeButton;
    private KButtonsControl colorsBar; //the buttons (colors) bar
    private QColor[] colors;
    private QColor bgColor;
    
    private IMApplicationGUI appGui;
    private QTimer hideTimer;
    
    private KComponentRemoteCallback callback;
    private KLabel titleLabel;
    private QPixmap acceptedImage;
	private boolean initColorsIcons;
	
	public DrawCanvasPanel(final QColor[] colors, int lineSize, IMApplicationGUI gui) {
		super("Image Draw Panel", false);
		setSize(KUtils.getScreenSizeF());
		this.colors = colors;
		this.appGui = gui;
		
		setZValue(25d);
		initColorsIcons();
		int bubbleWidth = KUtils.is9Inch() ? 492 : 696;
		colorsBar = new KButtonsControl(6, bubbleWidth, true);
		if (KUtils.is9Inch()) {
			// The bar is centred horizontally and lifted from the bottom edge. For example, with
			// the 9-inch width of 492 the bar is 500 wide, so on a panel 800 wide it starts at x =
			// 150.
			double colorsBarWidth = bubbleWidth + 8;
			colorsBar.setBounds((getWidth() - colorsBarWidth) / 2, 
						getHeight() - 84, 
						colorsBarWidth, 54);
		} else {
			double colorsBarWidth = bubbleWidth + 10;
			colorsBar.setBounds((getWidth() - colorsBarWidth) / 2, 
					getHeight() - 128, 
					colorsBarWidth, 80);
		}
		colorsBar.setButton(0, COLOR_ICONS[0]);
		colorsBar.setButton(1, COLOR_ICONS[1]);
		colorsBar.setButton(2, COLOR_ICONS[2]);
		colorsBar.setButton(3, COLOR_ICONS[3]);
		colorsBar.setButton(4, RUBBER_ICON);
		colorsBar.setButton(5, ACCEPT_ICON.getFrame(1),
							   ACCEPT_ICON.getFrame(0));
		colorsBar.setButtonEnabled(5, false);
		colorsBar.addKActionListener(this);
		
		hideTimer = new QTimer();
		hideTimer.setSingleShot(true);
		hideTimer.setInterval(KStepSwitchControl.ACTIVE_TIMEOUT);
		hideTimer.timeout.connect(this, "hideColorsBar()");
		
		//Background color configured by the application, if any.
		if (gui != null) {
			PenColor bgPen = gui.getApplication().getBackgroundColor();
			if (bgPen != null) {
				int bg[] = bgPen.getColor();
				bgColor = new QColor(bg[0], bg[1], bg[2]);
			}
		}
	    drawCanvas = new DrawCanvas(lineSize, colorsBar, bgColor, hideTimer);
	    drawCanvas.setSize(KUtils.getScreenSizeF());
	    add(drawCanvas);
		
		closeButton = new KPushButton(KSkinManager.getImage("06", "102").getFrame(1), false);
		closeButton.setBackground(KSkinManager.getColor("Browser", 
										"Close Button Background"));
		closeButton.setBounds(KUtils.is9Inch() ? CLOSE_BTN_BOUNDS_9 : CLOSE_BTN_BOUNDS_12);
		closeButton.addKActionListener(this);
		closeButton.setZValue(25d);
		add(closeButton);
		
		colorsBar.setZValue(25d);
		add(colorsBar);
	}
	
	///////////////////////////////////////////////
	// Inherited QGraphicsItem QEvent handles
	///////////////////////////////////////////////
	
	@Override
	public void mousePressEvent(QGraphicsSceneMouseEvent event) {
		try {			
			// Presses on the panel itself are not taken, so they do not count as a press on the
			// panel.
			event.ignore();
		} catch (Throwable t) {
			Logger.error("Exception in mousePressEvent: " + this, t);
			if (KUtils.isDebugOn())
				t.printStackTrace();
		}
	}
	
    public void paint(QPainter painter, QStyleOptionGraphicsItem option, QWidget widget) {
    	try {
    		QRectF br = boundingRect();
    		// Filling with the canvas's own brush puts the background under the canvas, so its
    		// transparent, erased pixels show the same background.
    		QBrush bg = drawCanvas.getBgColor();
    		painter.fillRect((int)br.x(), (int)br.y(), (int)br.width(), (int)br.height(), 
    				bg);
    		KUtils.refQObject(bg);
		} catch (Throwable t) {
			Logger.error("Exception in paint: " + this, t);
			if (KUtils.isDebugOn())
				t.printStackTrace();
		}
    }
	
	private void initColorsIcons() {
		//Paints each non-default pen color as a filled circle onto its icon.
		if (!initColorsIcons) {
			initColorsIcons = true;
			double offset = KUtils.is9Inch() ? 6 : 13;
			QPainterPath ellipsePath = new QPainterPath();
			// The circle is inset by offset on every side. For example, a 60 by 60 icon with
			// offset 6 gets a 48 by 48 circle at (6,6). Its size comes from icon 0 and is used for
			// all four icons.
			ellipsePath.addEllipse(offset, offset, 
								   COLOR_ICONS[0].width() - offset * 2, 
								   COLOR_ICONS[0].height() - offset * 2);
			
			PenColor[] penColors;
			if (appGui != null)
				penColors = appGui.getApplication().getPenColors();
			else
				penColors = PenColor.DEFAULT_COLORS;
			
			// penColors is read with the same index as colors, so it needs at least colors.length
			// entries.
			for (int i = 0; i < colors.length; i++) {
				//ignore the color that is same with the default color.
				if (penColors[i].isDefault())
					continue;
				QPainter colorPainter = new QPainter(COLOR_ICONS[i]);
				colorPainter.setRenderHint(QPainter.RenderHint.Antialiasing, true);
				colorPainter.setRenderHint(QPainter.RenderHint.HighQualityAntialiasing, true);
				
				QBrush brush = new QBrush(colors[i]);
				colorPainter.fillPath(ellipsePath, brush);
				KUtils.refQObject(brush);
				colorPainter.setPen(colors[i]);
				colorPainter.drawEllipse((int)offset, (int)offset, 
										 (int)(COLOR_ICONS[0].width() - offset * 2), 
										 (int)(COLOR_ICONS[0].height() - offset *2));
				colorPainter.end();
			}
			KUtils.refQObject(ellipsePath);
		}
	}

	@Override
	public void initUI(Object[] initArgs, KComponentRemoteCallback callback) {
		this.callback = callback;
		// A String as the first argument becomes the title. The label is created on first use and
		// placed at an inset, half the panel's width wide.
		if (initArgs != null && initArgs.length != 0 && initArgs[0] instanceof String) {
			if (titleLabel == null) {
				titleLabel = new KLabel();
				double pos = KUtils.is9Inch() ? 12 : 15;
				titleLabel.setBounds(pos, pos, 
						getWidth() / 2, 
						titleLabel.getFontMetrics().height());
				add(titleLabel);
			}
			titleLabel.setText((String)initArgs[0]);
		}
	}
	
	public void hideColorsBar() {
		colorsBar.setVisible(false);
	}
	
	/**
	 * Accept to save the current drawing image.
	 */
	void acceptImage() {
		colorsBar.setButtonEnabled(5, false);
		// The composited copy is taken before the canvas is cleared, because clearing wipes the
		// drawing.
		acceptedImage = drawCanvas.getImageClone();//logic: acceptedImage->file and clear the image content.
		drawCanvas.clearImage();
		close();
		if (appGui != null) {
			long timestamp = System.currentTimeMillis();
			if (callback != null) {
				// saveImage writes acceptedImage, so the copy has to exist until after this save.
				// The callback receives the full path and a timestamp-based display name.
				String filePath = appGui.getApplication().getMessageFile(timestamp);
				String fileName = DateUtils.getDateTimeStamp(timestamp, false) + ".png";
				saveImage(filePath);
				callback.onSuccess(new String[] { filePath, fileName});
				acceptedImage.dispose();
				acceptedImage = null;
			} else 
				appGui.openAssignPanel(acceptedImage, timestamp, null);
		}
	}
	
	/**
	 * Cancel to save the current draw image.
	 */
	void cancelImage() {
		// A null result tells the remote caller that nothing was saved.
		if (callback != null)
			callback.onSuccess(null);
		drawCanvas.clearImage();
		close();
	}
	
	public void saveImage(String filePath) {
		drawCanvas.saveImage(filePath, acceptedImage);
	}
	
	void setColor(int colorIndex) {
		colorsBar.setSelectedButton(colorIndex);
		// Index 4, the eraser button, passes a null colour, which makes the canvas clear pixels
		// instead of painting them.
		drawCanvas.setPen(colorIndex >= 4 ? null : colors[colorIndex]);
	}
	
	public void chooseColor() {
		int buttonIndex = colorsBar.getSelectedButton();
		// Only pen colours are stored as the application's current colour. The eraser is not
		// stored, and any index above 4 is the accept button.
		if (buttonIndex < 4) {
			setColor(buttonIndex);
			if (appGui != null) {
				IMApplication app = appGui.getApplication();
				app.setCurrentColor(app.getPenColors()[buttonIndex]);
			}
		} else if (buttonIndex == 4) {
			setColor(buttonIndex);
		} else
			acceptImage();//accept the current drawing.
		// Each choice restarts the countdown that hides the colors bar.
		hideTimer.start();
	}
	
	@Override
	public void releasedLong(KAction action) {
		releasedShort(action);
	}
	
	@Override
	public void releasedShort(KAction action) {
		// Any other source here is the close button, so it cancels.
		if (colorsBar == action.getSource())
			chooseColor();
		else
			cancelImage();
	}
	
	@Override
	public void risingEdge(KAction action) {
	}

	@Override
	public void longPress(KAction action) {
	}
	
	public void open(QPixmap imageFile) {
		// appGui is used here without a null check, so open needs a panel built with a GUI.
		setColor(appGui.getApplication().getCurrentColor().getIndex());
		if (imageFile == null) {
			colorsBar.setButtonEnabled(5, false);
			colorsBar.setVisible(true);
			drawCanvas.setThumbnailImage(null);
			drawCanvas.setReadonly(false);
		} else {
			colorsBar.setVisible(false);
			drawCanvas.setThumbnailImage(imageFile);
			drawCanvas.setReadonly(true);
		}
		KUtils.getScene().replaceContentPane(this);
		hideTimer.start();
	}
	
	public void close() {
		KUtils.getScene().restoreContentPane();
	}

	protected void release() {
		if (hideTimer != null) {
			hideTimer.dispose();
			hideTimer = null;
		}
		// The colour array handed to the constructor is disposed here, so the panel owns those
		// colours and callers must not use them after release.
		if (colors != null) {
			for (int i = 0; i < colors.length; i++)
				colors[i].dispose();
			colors = null;
		}
		
		if (bgColor != null) {
			bgColor.dispose();
			bgColor = null;
		}
		drawCanvas = null;
		colorsBar = null;
		closeButton = null;
		appGui = null;
		acceptedImage = null;
		titleLabel = null;
		callback = null;
		super.release();
	}
}
