/*
 * Drives the scenes application page: a root panel holds a page title and up to four content
 * panels (overview, scene editor, insert-function list and language/country chooser). Each panel
 * is created lazily at the same position below the title, and the page switches between them by
 * toggling visibility. Each step deeper appends a title segment, and the matching back step
 * removes the same number, so the title works as a breadcrumb that must stay paired with
 * navigation. Static helpers read internal scene properties and convert relative times between
 * milliseconds and two-field text. Slow lookups go through executeLongJob, and their results reach
 * the panels on the Qt thread.
 */
package com.zennotec.cp.impl.gui.scenes;

import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KPageTitle;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KScrollableComponent;
import com.zennotec.cp.app.gui.util.InterruptableJob;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.app.guimodel.ApplicationContext;
import com.zennotec.cp.app.guimodel.ApplicationGUI;
import com.zennotec.cp.app.notification.SystemNotifications;
import com.zennotec.cp.app.scenes.Scene;
import com.zennotec.cp.app.scenes.ScenesApplication;
import com.zennotec.cp.app.scenes.ScenesCommandInfo;
import com.zennotec.cp.sys.config.StateNode;
import com.zennotec.cp.sys.dpe.DPLanguage;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QSizeF;

import java.util.Dictionary;

public class ScenesApplicationGUI implements ApplicationGUI {
	protected ApplicationContext appContext;
	protected ApplicationService appService;
	protected ScenesApplication application;
	protected ScenesApplicationGUIFactory factory;
	protected KPanel rootPanel;
	
	private KPageTitle pageTitle;
	private ScenesOverviewPanel overviewPanel;
	/**
	 * Created on first showSceneEditor and then reused; the other show and hide methods toggle its
	 * visibility rather than recreating it.
	 */
	SceneEditorPanel sceneEditorPanel;
	/**
	 * Exists only while the insert-function list is shown: hideInsertFunctionList destroys it and
	 * sets it back to null.
	 */
	InsertFunctionPanel insertFunctionPanel;
	private LanguageCountryPanel languageCountryPanel;
	
	// Internal Scene Properties
	private static final String TYPE_PROPERTY = "$TYPE";
	private static final String STORE_PROPERTY = "$STORE";
	private static final String TIME_FORMAT_PROPERTY = "$TIME_FORMAT";
	
	// $TIME_FORMAT Property Values
	private static final byte TIME_FORMAT_HM = 0x01;
	private static final byte TIME_FORMAT_MS = 0x02;
	
	/**
	 * ':' separates hours and minutes and '\'' separates minutes and seconds; the long-to-text
	 * converter picks one of them.
	 */
	private static final char SEPARATOR_HM = ':';
	private static final char SEPARATOR_MS = '\'';
	
	/**
	 * The application service is cast to ScenesApplication without a check, so it must be one;
	 * init then builds the page at once.
	 */
	public ScenesApplicationGUI(final ApplicationContext appContext,
			final ScenesApplicationGUIFactory factory) {
		this.appContext = appContext;
		appService = appContext.getApplicationService();
		application = (ScenesApplication)appService;
		this.factory = factory;
		init();
	}
	
	/**
	 * The title is added before any content panel, and the overview opens in category mode because
	 * false means not returning from the editor.
	 */
	private final void init() {
		pageTitle = new KPageTitle(
				appService.getLocalizer().getTitle());		
		rootPanel = new KPanel("Scene Editor GUI Panel", true);
		rootPanel.setSize(GUIConstants.getApplicationPageSize());
		rootPanel.add(pageTitle);
		showOverviewPanel(false);
	}
	
	public final String getType() {
		return appService.getType();
	}
	
	public final int getInstanceId() {
		return appService.getInstanceId();
	}
		
	public KComponent getUI() {
		return rootPanel;
	}
	
	public ApplicationGUI[] getChildren() {
		return null;
	}
	
	/**
	 * Tears down the page and drops every reference, including the functions the application has
	 * loaded. After this call, methods that touch panels or services would find them null.
	 */
	public void deactivate() {
		if (rootPanel != null) {
			rootPanel.destroy();
			rootPanel = null;
		}
		overviewPanel = null;
		sceneEditorPanel = null;
		insertFunctionPanel = null;
		languageCountryPanel = null;
		pageTitle = null;
		if (application != null) {
			application.clearLoadedFunctions();
			application = null;
		}
		appService = null;
		appContext = null;
	}
	
	/**
	 * Reacts only by repainting the root panel, and only while it still exists.
	 */
	public void accessLevelChanged(final int newLevel) {
		if (rootPanel != null) {
			rootPanel.repaint();
		}
	}
	
	public void showApplicationGUI(final Dictionary props) {
	}
	
	public StateNode getState() {
		return null;	// no state being saved yet for this application
	}
	
	/**
	 * Returns false only when $TYPE is present and equals 2 or 3; a missing property counts as
	 * writable.
	 */
	public static boolean isNotWriteProtected(final Scene scene) {
		final Byte value = (Byte)scene.getProperty(TYPE_PROPERTY);
		return (value == null ||
				(value.byteValue() != 3 &&
						value.byteValue() != 2));
	}
	
	/**
	 * Returns false only when $STORE is 2; a missing or any other value enables storing.
	 */
	public static boolean isStoreEnabled(final Scene scene) {
		final Byte value = (Byte)scene.getProperty(STORE_PROPERTY);
		return (value == null ||
				value.byteValue() != 2);
	}
	
	/**
	 * A command counts as an action exactly when it carries a KNX address.
	 */
	public static boolean isAction(final ScenesCommandInfo info) {
		return info.getKnxAddress() != null;
	}
	
	/**
	 * Parses fixed positions: two digits, one separator character, then the rest. For "01:30" with
	 * isHM true this gives 1*3,600,000 + 30*60,000 = 5,400,000 ms; with isHM false, "01'30" gives
	 * 60,000 + 30,000 = 90,000 ms. Non-numeric parts are logged and yield 0.
	 */
	public static long getRelativeTimeHM(final String time, final boolean isHM) {
		try {
			long result = 
				(Integer.valueOf(time.substring(0, 2)).intValue() *
						(isHM ? 60 * 60 * 1000 : 60 * 1000));
			result += (Integer.valueOf(time.substring(3)).intValue() *
					(isHM ? 60 * 1000 : 1000));
			return result;
		} catch (NumberFormatException ex) {
			Logger.error(
					"Problem with relative time: " + time, ex);
			return 0;
		}
	}
	
	/**
	 * A missing property, or any value other than 0x01 and 0x02, falls back to hours and minutes.
	 */
	public static boolean isHM(final Scene scene) {
		final Byte value = (Byte)scene.getProperty(TIME_FORMAT_PROPERTY);
		if (value != null) {
			switch(value.byteValue()) {
			case TIME_FORMAT_HM:
				return true;
			case TIME_FORMAT_MS:
				return false;
			}
		}
		return true;		// H:M by default
	}
			
	/**
	 * (String) result needs to be valid HH:MM or HH'MM
	 */
	public static void getRelativeTimeHM(final long time,
			final StringBuffer buffer, boolean isHM,final boolean isRunning) {
		// The variable first holds whole seconds, rounded up, so 90,500 ms becomes 91.
		long minutes = (time / 1000) +
			(time % 1000 == 0 ? 0 : 1);		// Always round up to next second
		// In H:M mode, a running value under 60 seconds switches to the minutes'seconds form.
		// Otherwise the seconds are rounded up to whole minutes, so 91 s becomes 2 and the text is
		// "00:02".
		if (isHM) {
			if (isRunning && minutes < 60) {
				isHM = false;
			} else {
				minutes = minutes % 60 == 0 ? (minutes / 60) : (minutes / 60) + 1;
			}
		}

		// h is the larger unit and minutes then holds the smaller one; in the other mode, 91 s
		// gives h=1 and the text "01'31".
		int h = (int)(minutes / 60);
		final boolean isMore99 = h > 99;
		// A larger unit past 99 is clamped, and the whole text becomes "99", the separator and
		// "99", keeping two digits per field.
		if (isMore99) {
			h = 99;
		}
		if (h < 10) {
			buffer.append('0');
		}
		buffer.append(h);
		buffer.append(isHM ? SEPARATOR_HM : SEPARATOR_MS);
		if (isMore99) {
			minutes = 99;
		} else {
			minutes = minutes % 60;
			if (minutes < 10) {
				buffer.append('0');
			}
		}
		buffer.append(minutes);
	}
		
	/**
	 * The editor is hidden first. Returning from the editor pops the editor's title segment and
	 * reloads the scenes; a first or plain display shows the categories instead.
	 */
	public void showOverviewPanel(final boolean backFromSceneEditor) {
		if (sceneEditorPanel != null) {
			sceneEditorPanel.setVisible(false);
		}
		if (overviewPanel == null) {
			final QSizeF size = GUIConstants.getCellSize(
					GUIConstants.getLastCellRow() + 1,
					GUIConstants.getLastCellColumn() + 1);
			overviewPanel = new ScenesOverviewPanel(this, size);
			overviewPanel.setBounds(0, GUIConstants.getPageTitleSize().height() + 1,
					size.width() + GUIConstants.getShadowOffset(),
					size.height() + GUIConstants.getShadowOffset());
			rootPanel.add(overviewPanel);
		}
		overviewPanel.setVisible(true);
		if (backFromSceneEditor) {
			pageTitle.removeLastTitle();
			overviewPanel.reloadScenes();
		} else {
			overviewPanel.showCategories();
		}
	}
	
	/**
	 * Pushes the editor title segment, which showOverviewPanel(true) later pops, then loads the
	 * scene's commands into the reused panel.
	 */
	public void showSceneEditor(final Scene scene) {
		pageTitle.appendTitle(
				appService.getLocalizer().getLocalizedProperty(
						"Title.SceneEditor"));
		if (overviewPanel != null) {
			overviewPanel.setVisible(false);
		}
		if (sceneEditorPanel == null) {
			final QSizeF size = GUIConstants.getCellSize(
					GUIConstants.getLastCellRow() + 1,
					GUIConstants.getLastCellColumn() + 1);
			sceneEditorPanel = new SceneEditorPanel(this, size);
			sceneEditorPanel.setBounds(0, GUIConstants.getPageTitleSize().height() + 1,
					size.width() + GUIConstants.getShadowOffset(),
					size.height() + GUIConstants.getShadowOffset());
			rootPanel.add(sceneEditorPanel);
		}
		sceneEditorPanel.setVisible(true);

		sceneEditorPanel.showSceneCommands(scene);
	}

	/**
	 * The scene editor must already exist, since it is hidden without a null check. The list is
	 * first cleared with showFunctions(null), then filled once getFunctionsToAdd returns inside
	 * the long job; invokeAndWait hands the array to the panel on the Qt thread. The job's
	 * interrupt does nothing.
	 */
	public void showInsertFunctionList(final Scene scene) {
		pageTitle.appendTitle(
				appService.getLocalizer().getLocalizedProperty(
						"Title.InsertFunction"));
		sceneEditorPanel.setVisible(false);
		if (insertFunctionPanel == null) {
			final QSizeF size = GUIConstants.getCellSize(
					GUIConstants.getLastCellRow() + 1,
					GUIConstants.getLastCellColumn() + 1);
			insertFunctionPanel = new InsertFunctionPanel(this, size);
			insertFunctionPanel.setBounds(0, GUIConstants.getPageTitleSize().height() + 1,
					size.width() + GUIConstants.getShadowOffset(),
					size.height() + GUIConstants.getShadowOffset());
			rootPanel.add(insertFunctionPanel);
		}
		insertFunctionPanel.setVisible(true);
		insertFunctionPanel.showFunctions(null);
		executeLongJob(new InterruptableJob() {
			public void run() {
				final ScenesCommandInfo[] functions =
					application.getFunctionsToAdd(scene);
				QCoreApplication.invokeAndWait(new QTRunnable() {
					public void safeRun() {
						insertFunctionPanel.showFunctions(functions);
					}
				});
			}
			public void interrupt() {
			}
		}, "Getting New Functions for Scene: " + scene.getDisplayName(),
		insertFunctionPanel.list);
	}

	/**
	 * Undoes showInsertFunctionList by popping one title segment, showing the editor again and
	 * destroying the list panel, so the next show builds a fresh one.
	 */
	public void hideInsertFunctionList() {
		pageTitle.removeLastTitle();
		sceneEditorPanel.setVisible(true);
		insertFunctionPanel.destroy();
		insertFunctionPanel = null;
	}
	
	/**
	 * Closes the list first so the editor is visible again when it receives the chosen functions.
	 */
	public void insertFunction(final ScenesCommandInfo[] result) {
		hideInsertFunctionList();
		sceneEditorPanel.insertFunction(result);
	}
	
	/**
	 * Creates the hidden chooser if needed; while its data is not initialized, the call changes
	 * nothing. Otherwise it pushes two title segments (command name and chooser title) and
	 * preselects the command's value, which must be a DPLanguage.
	 */
	public void showLanguageCountryPanel(final ScenesCommandInfo command) {
		getLanguageCountryPanel(null);
		if (languageCountryPanel.isInitialized) {
			pageTitle.appendTitle(command.getDisplayName());
			pageTitle.appendTitle(appService.getLocalizer().getLocalizedProperty(
					"Title.LanguageCountry"));
			sceneEditorPanel.setVisible(false);
			languageCountryPanel.setVisible(true);
			languageCountryPanel.setLanguageCountry(
				((DPLanguage)command.getValue()).getAsString());
		}
	}
	
	/**
	 * Pops both segments pushed by showLanguageCountryPanel; unlike the insert list, the chooser
	 * is only hidden and kept for reuse.
	 */
	public void hideLanguageCountryPanel() {
		pageTitle.removeLastTitle();
		pageTitle.removeLastTitle();
		sceneEditorPanel.setVisible(true);
		languageCountryPanel.setVisible(false);
	}
	
	public void setLanguageCountry(final String codeLanguage, final String codeCountry) {
		hideLanguageCountryPanel();
		sceneEditorPanel.updateLanguageCountry(codeLanguage, codeCountry);
	}
	
	/**
	 * Without a tracked notification service the warning is dropped, and any exception while
	 * posting is printed rather than thrown.
	 */
	public void warning(final String error, final Object[] params) {
		try {
			final SystemNotifications sysNotifications =
				factory.getSystemNotifications();
			if (sysNotifications != null) {
				sysNotifications.postWarning(getType(), error, params,
						System.currentTimeMillis());
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
			
	/**
	 * The component reaches the chooser only if this call creates it; later calls ignore it.
	 */
	public boolean isLanguageCountryLoaded(final KComponent longJobComponent) {
		return getLanguageCountryPanel(longJobComponent).isInitialized;
	}
	
	public String getLanguageResource(final String code) {
		return getLanguageCountryPanel(null).getLanguageResource(code);
	}
	
	public String getCountryResource(final String code) {
		return getLanguageCountryPanel(null).getCountryResource(code);
	}
	
	/**
	 * Creates the chooser once, hidden, at the same bounds as the other panels; only the first
	 * caller's longJobComponent is passed to its constructor.
	 */
	private LanguageCountryPanel getLanguageCountryPanel(final KComponent longJobComponent) {
		if (languageCountryPanel == null) {
			final QSizeF size = GUIConstants.getCellSize(
					GUIConstants.getLastCellRow() + 1,
					GUIConstants.getLastCellColumn() + 1);
			languageCountryPanel = new LanguageCountryPanel(this, size, longJobComponent);
			languageCountryPanel.setBounds(0, GUIConstants.getPageTitleSize().height() + 1,
					size.width() + GUIConstants.getShadowOffset(),
					size.height() + GUIConstants.getShadowOffset());
			languageCountryPanel.setVisible(false);
			rootPanel.add(languageCountryPanel);
		}
		return languageCountryPanel;
	}
	
	/**
	 * The editor update is posted to the Qt event loop instead of being called directly.
	 */
	public void resourceLanguageCountryLoaded() {
		if (sceneEditorPanel != null) {
			QCoreApplication.invokeLater(new QTRunnable() {
				public void safeRun() {
					sceneEditorPanel.resourceLanguageCountryLoaded();
				}
			});
		}
	}
	
	/** Shows the job wait dialog for <code>job</code> later on the Qt event loop.
	*/
	public void executeLongJob(final InterruptableJob job,
			final String jobName,
			final KComponent component) {
		// The wait dialog is opened from the event loop after a 10 ms delay, so this method
		// returns before the dialog appears.
		QCoreApplication.invokeLater(10, new QTRunnable() {
			public void safeRun() {
				appContext.jobWaitDialog(job, 0, jobName, null, component);
			}
		});
	}
}
