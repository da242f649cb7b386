package com.zennotec.cp.impl.gui.imagemsg;

import com.zennotec.cp.app.appmodel.ApplicationLocalizer;
import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KControlPanel;
import com.zennotec.cp.app.gui.basic.KPageTitle;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.app.guimodel.ApplicationContext;
import com.zennotec.cp.app.guimodel.ApplicationGUI;
import com.zennotec.cp.app.guimodel.ApplicationWindowListener;
import com.zennotec.cp.app.imagemsg.IMApplication;
import com.zennotec.cp.app.imagemsg.LocalizationConstants;
import com.zennotec.cp.app.imagemsg.PenColor;
import com.zennotec.cp.app.imagemsg.Recipient;
import com.zennotec.cp.app.notification.data.NotificationData;
import com.zennotec.cp.sys.config.StateNode;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QSizeF;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QPixmap;

import java.util.Dictionary;
import java.util.List;

//-------------------------------------------------------------------------
// The main class of the Image Messaging application GUI
//-------------------------------------------------------------------------
public class IMApplicationGUI implements ApplicationGUI,
		ApplicationWindowListener, LocalizationConstants {

	/**
	 * Root panel holding all other panels
	 */
	private KPanel rootPanel;

	/**
	 * Screen showing the recipients and their messages
	 */
	OverviewPanel overviewPanel;

	private Activator activator;

	ApplicationContext appContext;

	private IMApplication app;

	private IMFeedbackGUIImpl appFeedback;

	private ApplicationLocalizer localizer;

	private String appType;

	/**
	 * Created lazily by getDrawCanvas. It is null until first needed and again after deactivate.
	 */
	DrawCanvasPanel drawCanvas;

    /**
	 * Size of the overview and assign panels
	 */
    private QSizeF panelSize;

	/**
	 * Screen for selection of destinations to which an image can be distributed
	 */
	private AssignPanel assignPanel;

	/**
	 * Set by setRecipients when the window opens; null before that.
	 */
	Recipient[] recipients;

	/**
	 * When true, getUI returns only the draw canvas instead of the root panel.
	 */
	private boolean emailClient;

	//-------------------------------------------------------------------------
	/**
	 * Constructor of the GUI instance of Image Memo
	 *
	 * @param ctx
	 *          context of the application
	 * @param appFeedback
	 *          feedback GUI of this application
	 * @param activator
	 *          access to CP OSGi framework
	 * @param emailClient
	 *          if <code>true</code> the UI is the draw canvas only
	 */
	public IMApplicationGUI(ApplicationContext ctx, IMFeedbackGUIImpl appFeedback,
			Activator activator, boolean emailClient) {
		ApplicationService appService = ctx.getApplicationService();
		this.activator = activator;
		this.appContext = ctx;
		this.appFeedback = appFeedback;
		app = (IMApplication) appService;
		// The application service must be an IMApplication, or the cast above throws
		// ClassCastException.
		appType = appService.getType();
		localizer = appService.getLocalizer();
		this.appFeedback = appFeedback;
		this.emailClient = emailClient;
		// create root panel as KPanel
		rootPanel =	new KPanel("Image Messaging GUI Panel", true);
		rootPanel.setSize( GUIConstants.getApplicationPageSize() );
		rootPanel.add( new KPageTitle( localizer.getTitle() ) );

		// The overview and assign panels share this size. Both sit one unit below the page title.
		panelSize = GUIConstants.getCellSize(
				GUIConstants.getLastCellRow() + 1, GUIConstants.getLastCellColumn() );
		overviewPanel = new OverviewPanel(this, ctx, localizer, panelSize);
		overviewPanel.setBounds( 0,
				GUIConstants.getPageTitleSize().height() + 1.0,
				panelSize.width(),
				panelSize.height() );
		rootPanel.add( overviewPanel );
	}

	/**
	 * Localizer - gives access to all string constants
	 * @return the localizer
	 */
	public ApplicationLocalizer getLocalizer() {
		return localizer;
	}

	/**
	 * Provides the root GUI component
	 *
	 * @return KPanel
	 */
	public KPanel getRootPanel() {
		return rootPanel;
	}

	/**
	 * Gives access to the Application part of the Image Memo
	 *
	 * @return IMApplication
	 */
	public IMApplication getApplication() {
		return app;
	}

	public Recipient[] getRecipients() {
		return recipients;
	}

	/**
	 * Create the DrawCanvas
	 * @return the created draw canvas
	 */
	private DrawCanvasPanel createDrawCanvas() {
		// Holds four colors, copied by index as RGB from the application's pen colors. Slots with
		// no matching pen color stay null.
		QColor [] colors = new QColor[4];
		PenColor [] penColors = app.getPenColors();
		for (int i = 0; i < penColors.length; i++) {
			int[] color = penColors[i].getColor();
			colors[i] = new QColor(color[0],color[1],color[2]);
		}

		return new DrawCanvasPanel(colors, app.getPenWidth(), this);
	}

	/**
	 * This method returns the DrawCanvas. If it not yet exists it will be
	 * created !
	 * @return the draw canvas.
	 */
	private DrawCanvasPanel getDrawCanvas() {
		// Once created, the same canvas is reused until deactivate clears it.
		if (drawCanvas == null) {
			drawCanvas = createDrawCanvas();
		}
		return drawCanvas;
	}

	/**
	 * Open an image at the draw canvas
	 * @param imageFile the image file
	 */
	protected void openDrawCanvas(final QPixmap imageFile) {
		getDrawCanvas().open(imageFile);
	}

	protected void openAssignPanel(final QPixmap diffImage,
			final long messageTime, final List receipients) {
		// The overview stays hidden while the assign panel is open; openOverviewPanel reverses
		// this.
		overviewPanel.setVisible( false );
		// Created once on first use and added to the root panel with the overview's bounds.
		if (assignPanel == null) {
			assignPanel = new AssignPanel( this, panelSize, getDrawCanvas());
			assignPanel.setBounds( 0, GUIConstants.getPageTitleSize().height() + 1.0,
					panelSize.width(),
					panelSize.height() );
			rootPanel.add( assignPanel );
		}
		assignPanel.open(diffImage, messageTime, receipients);
	}

	protected void openOverviewPanel() {
		overviewPanel.setVisible( true );
		if (assignPanel != null) {
			assignPanel.setVisible( false );
		}
	}

	void showMessageDialog( Dictionary props,
			boolean runInNewJob ) {

		// Null or empty properties mean there is no notification to show.
		if (props == null || props.isEmpty()) {
			return;
		}
		Integer entryId = (Integer) props.get(IMNotificationCategory.NOTIFICATION_ENTRY_ID);
		// Needs both the clicked entry id and a registered notification category; otherwise
		// nothing happens.
		if (entryId != null && appFeedback.getNotificationCategoryId() != null) {
			int notificationId = entryId.intValue();
			int categoryId = appFeedback.getNotificationCategoryId().intValue();
			NotificationData notification = activator.getNotificationCenter()
					.getNotification(categoryId, notificationId);
			if (notification != null) {
				long messageTimestamp = notification.getTime();
				// The notification description is used as the recipient name for the lookup.
				String recipientName = notification.getDescription();
				Recipient recipient =
					app.getRecipient( recipientName );
				if (recipient != null) {
					Long timestamp = new Long( messageTimestamp );
					// The message is marked read before the images are shown. The notification is
					// removed only when its recipient was found.
					recipient.setReadMessage(timestamp);
					openOverviewPanel();
					overviewPanel.showImages( recipient, timestamp, runInNewJob );
					activator.getNotificationCenter().removeNotification(categoryId, notificationId);
				}
			}
		}
	}

	/*
	 * All interface methods follow here
	 * ---------------------------------
	 */

	public StateNode getState() {
		return null;
	}

	public String getType() {
		return appType;
	}


	public int getInstanceId() {
		return -1;
	}

	public KComponent getUI() {
		if( emailClient ) {
			// In email client mode, the canvas is opened with no image before it is returned.
			getDrawCanvas().open(null);
			return getDrawCanvas();
		}
		return rootPanel;
	}

	public ApplicationGUI[] getChildren() {
		return null;
	}


	/**
	 * Closes the canvas before destroying it and clears the fields. After this, methods that use
	 * overviewPanel or appFeedback must not be called.
	 */
	public void deactivate() {
		if (rootPanel != null) {
			rootPanel.destroy();
			rootPanel = null;
		}
		if (drawCanvas != null) {
			drawCanvas.close();
			drawCanvas.destroy();
			drawCanvas = null;
		}
		assignPanel = null;
		overviewPanel = null;
		appFeedback = null;
	}

	public void accessLevelChanged(int levelToSet) {
	}

	public void showApplicationGUI(Dictionary props) {
		// This entry point passes runInNewJob as true.
		showMessageDialog(props, true);
	}

	protected void setRecipients(final Recipient[] recipientsList) {
		recipients = recipientsList;
		// Runs on the Qt thread, and invokeAndWait blocks the caller until the recipients are
		// shown.
		QTRunnable run = new QTRunnable() {
			public void safeRun() {
				overviewPanel.showRecipents( recipients );
				// Handles the notification that activated the application, if any, once recipients
				// are displayed.
				showMessageDialog(appContext.getActivationProperties(), false);
			}
		};
		QCoreApplication.invokeAndWait(run);
	}

	public void windowOpened() {
		setRecipients( app.getRecipients() );
	}

	public void windowClosing() {
		QTRunnable run = new QTRunnable() {
			public void safeRun() {
				if (drawCanvas != null) {
					drawCanvas.close();
				}
			}
		};
		// Queued, so deactivatedGUI below runs before the canvas is closed.
		QCoreApplication.invokeLater(run);
		appFeedback.deactivatedGUI();
	}

	public void windowActivated() {}

	public void windowDeactivated() {}
}
