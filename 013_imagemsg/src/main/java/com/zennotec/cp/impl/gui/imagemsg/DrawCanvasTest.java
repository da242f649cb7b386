/*
 * Standalone Qt Jambi program that lets the draw canvas panel be tried outside the full
 * application. main prints the cp.* system properties, initializes QApplication, and only then
 * builds this object, which creates a screen-sized scene and view. createPanel then fills the
 * scene with a hidden DrawCanvasPanel and two buttons: one makes the canvas visible, the other
 * accepts the drawing and saves it as a PNG file. The scene and view are static fields, so the
 * constructor must run before main reaches createPanel(scene) and graphicsView.show().
 */
package com.zennotec.cp.impl.gui.imagemsg;

import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionAdapter;
import com.zennotec.cp.app.gui.basic.KBrush;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KScene;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QGraphicsScene;
import com.trolltech.qt.gui.QGraphicsView;

import java.util.Iterator;
import java.util.Map;

//-------------------------------------------------------------------------
// Standalone test of the draw canvas panel
//-------------------------------------------------------------------------
public class DrawCanvasTest  {

	/**
	 * Set by the constructor and read by main, which passes it to createPanel.
	 */
	public static KScene scene;

	/**
	 * Set by the constructor; main calls show() on it once the panels are built.
	 */
	public static QGraphicsView graphicsView;

	private KPanel rootPanel;

	public DrawCanvasTest() {
		// Skin setup comes first because the view's background brush below is taken from
		// KSkinManager.
		KSkinManager.initialize( 2 );
		// create a new scene and a graphic view
		scene = new KScene(
				new QRectF(
						0,
						0,
						KUtils.getScreenSize().width(),
						KUtils.getScreenSize().height()) ) {
			/**
			 * Test if the K Frame Work is started!
			 *
			 * @return <code>true</code> if the K Frame Work is started.
			 */
			protected boolean isFWStarted() {
				// Returns true unconditionally, whatever the framework's real state.
				return true;
			}
		};
		graphicsView = new QGraphicsView( scene );
		graphicsView.setObjectName( "BJE3.0 Splashscreen" );
		graphicsView.setBackgroundBrush( new KBrush(
				KSkinManager.getGradientImage( "ControlFrame", "Background", 1, 480 ) ) );
		// The same screen size as the scene rectangle, so the whole scene fits in the view.
		graphicsView.setFixedSize( KUtils.getScreenSize() );
		graphicsView.setFrameShape( QFrame.Shape.NoFrame );
		// do the optimizations
		doOptimizations( graphicsView );
	}

	/**
	 * NoViewportUpdate stops Qt from repainting the viewport on its own when the scene changes.
	 * CacheBackground keeps the background in a pixmap. DontAdjustForAntialiasing skips enlarging
	 * exposed areas. Public and static, so it can be applied to any view.
	 */
	public static void doOptimizations( QGraphicsView graphicsView ) {
		graphicsView.setViewportUpdateMode( QGraphicsView.ViewportUpdateMode.NoViewportUpdate );
		graphicsView.setCacheMode( QGraphicsView.CacheModeFlag.CacheBackground );
		graphicsView.setOptimizationFlags( QGraphicsView.OptimizationFlag.DontAdjustForAntialiasing );
	}

	public static void main(String[] paramArrayOfString) {
		// print system properties
		Iterator sysPropsIter = System.getProperties().entrySet().iterator();
		System.out.println("----------------------------");
        while( sysPropsIter.hasNext() ) {
        	Map.Entry en = (Map.Entry) sysPropsIter.next();
            String key = (String)en.getKey();
        	// Only entries whose key starts with "cp." are printed.
        	if( key.startsWith("cp.") ) {
    	        System.out.println( key + "=" + en.getValue() );
        	}
        }
        System.out.println("----------------------------");
		// create a new application
        QApplication.initialize( new String[] {"-graphicssystem", "raster", "-geometry",
        		"800x480" + "+0+0",
        		"-style", "windows"} );
		// Built only after QApplication.initialize, because Qt widgets need an application object
		// first.
		DrawCanvasTest test = new DrawCanvasTest();
        // build GUI
        test.createPanel(scene);
    	graphicsView.show();
		System.out.println("QApplication.exec()");
		// Blocks until the event loop quits, then prints the exit code.
		int res = QApplication.exec();
		System.out.println("QApplication.exec() -> " + res);
	}

	protected void createKTest(QGraphicsScene scene) {
	}

	/**
	 * The root panel covers the full screen, and every later item is added to it rather than
	 * straight to the scene.
	 */
	protected void createPanel(QGraphicsScene scene) {
        // create the top level panel
        rootPanel = new KPanel();
        rootPanel.setSize( KUtils.getScreenSizeF() );
		scene.addItem(rootPanel);

		// Four pen colors and pen width 2. The third argument, which IMApplicationGUI fills with
		// itself, is null here.
		final DrawCanvasPanel drawPanel =
			new DrawCanvasPanel( new QColor[]{
					new QColor(0x16,0xde,0x16),
					new QColor(0xde,0x16,0x16),
					new QColor(0x16,0x16,0xde),
					new QColor(0xde,0xde,0x16)},
				2, null) {
			// Hides the panel before the base close runs, so New Message can bring it back later.
			public void close() {
				setVisible(false);
				super.close();
			}
		};
		drawPanel.setVisible( false );
		// Selects index 0, the first of the four colors.
		drawPanel.setColor(0);
		rootPanel.add(drawPanel);
		// button for creating new image
		KPushButton newMessagesBtn = new KPushButton( "New Message", false, true);
		newMessagesBtn.setSizeInCells(1, 1);
		// place it somewhere
		QPointF pos = GUIConstants.getCellLocation(
				GUIConstants.getLastCellRow(), GUIConstants.getLastCellColumn() );
		newMessagesBtn.setPos( pos.x(),
					GUIConstants.getPageTitleSize().height() + pos.y() );
		newMessagesBtn.addKActionListener(new KActionAdapter() {
			/*
			 * @see KActionListener#releasedLong(KAction)
			 */
			public void releasedLong(final KAction action) {
				// A long press does the same as a short one.
				releasedShort(action);
			}

			/*
			 * @see KActionListener#releasedShort(KAction)
			 */
			public void releasedShort(KAction action) {
				drawPanel.setVisible( true );
			}
		});
		rootPanel.add( newMessagesBtn );

		// button for saving the image
		KPushButton saveMessagesBtn =
			new KPushButton( "SAve Message", false, true);
		saveMessagesBtn.setSizeInCells(1, 1);
		// place it somewhere
		saveMessagesBtn.setPos( 11,	11 );
		saveMessagesBtn.addKActionListener( new KActionAdapter() {
			/*
			 * @see KActionListener#releasedLong(KAction)
			 */
			public void releasedLong(final KAction action) {
				releasedShort(action);
			}

			/*
			 * @see KActionListener#releasedShort(KAction)
			 */
			public void releasedShort(KAction action) {
				// The drawing is accepted first and then written to the given path.
				drawPanel.acceptImage();
				drawPanel.saveImage("D:\\test.png");
			}
		});
		rootPanel.add( saveMessagesBtn );
	}

}
