package com.zennotec.cp.impl.gui.scenes;

import com.zennotec.cp.app.appmodel.ApplicationLocalizer;
import com.zennotec.cp.app.appmodel.ScenesAndSequencesProvider;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.additional.browser.BreadCrumb;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.basic.KCellPanel;
import com.zennotec.cp.app.gui.basic.KChangeEvent;
import com.zennotec.cp.app.gui.basic.KChangeListener;
import com.zennotec.cp.app.gui.basic.KCheckBox;
import com.zennotec.cp.app.gui.basic.KControlPanel;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KList;
import com.zennotec.cp.app.gui.basic.KListActionListener;
import com.zennotec.cp.app.gui.basic.KListColumn;
import com.zennotec.cp.app.gui.basic.KListScrollListener;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KShadow;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.basic.data.KInsets;
import com.zennotec.cp.app.gui.control.KPushButton4;
import com.zennotec.cp.app.gui.control.KSceneControl1;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.scenes.Scene;
import com.zennotec.cp.app.scenes.ScenesApplication;
import com.zennotec.cp.sys.utils.TreeNode;
import com.trolltech.qt.core.QSizeF;
import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.gui.QGraphicsEffect;

import java.util.Comparator;

/**
 * Shows a hierarchy of scene categories, groups and scenes and all
 * information about individual scenes. From here scenes can be started,
 * stopped, paused, taught in and edited.
 */
public class ScenesOverviewPanel extends KPanel implements KListActionListener,
		KListScrollListener, KActionListener {

	private static final String RES_HEADER_OVERVIEW = "List.Overview.Header.Name";
	private static final String RES_HEADER_GROUP = "List.Group.Header.Name";
	private static final String RES_HEADER_CATEGORY = "List.Category.Header.Name";
	private static final String RES_HEADER_SCENES = "List.Scenes.Header.Name";
	private static final String RES_HEADER_STATUS = "List.Scenes.Header.Status";
	private static final String RES_HEADER_REM_TIME = "List.Scenes.Header.RemainigTime";
	private static final String RES_HEADER_ACTIVE = "List.Scenes.Header.Active";

	private static final int TIMER_DELAY = 1000;

	/**
	 * the parent app window
	 */
	private ScenesApplicationGUI parent;

	/**
	 * the scenes application service
	 */
	ScenesApplication application;

	/**
	 * for localizing the text labels etc.
	 */
	private ApplicationLocalizer localizer;

	private static final int FUNCTION_LINE_HEIGHT = 1;

	private KControlPanel listPanel;

	/**
	 * Contains the groups and categories.
	 */
	private KList categoryList;

	/**
	 * The list of scenes available for the current category and group.
	 */
	KList scenesList;

	/**
	 * The path from overview to the scenes.
	 */
	private BreadCrumb pathHeader;

	/**
	 * The top level path element which leads to the categories.
	 */
	private ScenesBreadCrumbItem overviewItem;
	
	/**
	 * The intermediate level path element which leads to the groups.
	 */
	private ScenesBreadCrumbItem categoryItem;

	/**
	 * The bottom path element which leads to the scenes.
	 */
	private ScenesBreadCrumbItem groupItem;

	/**
	 * The button for the currently selected sequence.
	 */
	private KPushButton4 sequenceButton;

	/**
	 * The button for the selected control scene.
	 */
	private KSceneControl1 sceneButton;

	/**
	 * Starts the sequence in quick mode.
	 */
	private KCheckBox quickRunButton;

	/**
	 * Teaches in the current scene. Only enabled when the scene allows it and
	 * the application has nothing else to teach in.
	 */
	private KPushButton teachInButton;

	/**
	 * Switches to editor mode with the current scene, provided this scene is
	 * writable.
	 */
	private KPushButton editButton;

	/**
	 * Refresh current scenes list every second.
	 */
	QTimer timer;

	/**
	 * The constructor for the scenes application panel.
	 * 
	 * @param parent
	 *            the parent app window
	 */
	public ScenesOverviewPanel(ScenesApplicationGUI parent, QSizeF parentSize) {
		super("Scenes Application Panel", true);
		this.parent = parent;
		this.application = (ScenesApplication)parent.appService;
		localizer = parent.appService.getLocalizer();

		// create background
		listPanel = new KControlPanel("Scenes Application Overview List");
		listPanel.setFunctionLineColor(KSkinManager.getColor("Flyout",
				"Separator 2"));
		listPanel.setFunctionLineHeight(FUNCTION_LINE_HEIGHT);
		listPanel.setPosition(0, 0);
		listPanel.setSize(parentSize);
		add(listPanel);
		
		// create headline
		overviewItem = new ScenesBreadCrumbItem(
				localizer.getLocalizedProperty(RES_HEADER_OVERVIEW), null);
		categoryItem = new ScenesBreadCrumbItem(null, overviewItem);
		overviewItem.setSubItems(new TreeNode[] { categoryItem });
		groupItem = new ScenesBreadCrumbItem(
				localizer.getLocalizedProperty(RES_HEADER_GROUP), categoryItem);
		categoryItem.setSubItems(new TreeNode[] { groupItem });
		pathHeader = new BreadCrumb();
		pathHeader.setLocation(0, FUNCTION_LINE_HEIGHT);
		pathHeader.setWidth(parentSize.width());
		pathHeader.setKChangeListener(new KChangeListener() {

			@Override
			public void stateChanged(KChangeEvent event) {
				ScenesBreadCrumbItem currentPath = (ScenesBreadCrumbItem) event
						.getSource();

				// Clicking the last path element (the category item) needs no action, so only
				// overview and group are handled.
				if (overviewItem == currentPath) {
					showCategories();
				} else if (groupItem == currentPath) {
					ScenesAndSequencesProvider provider = groupItem.getSceneProvider();
					showGroups(provider, provider.getGroups());
				}
			}

		});

		pathHeader.appendPathElement(overviewItem);
		add(pathHeader);

		// the list
		createCategoryList(parentSize);
		createScenesList(parentSize);
	}

	/**
	 * Reloads all shown scenes.
	 */
	void reloadScenes() {
		if (scenesList.isVisible()) {
			this.showScenesByGroup(categoryItem.getSceneProvider(),
					categoryItem.getGroup(), (groupItem.getGroup() == -1) ? null
							: categoryItem.getName(),
					true);
		}
	}

	/**
	 * Shows a list with the categories available for scene selection.
	 */
	public void showCategories() {
		hideScenesList();
		showCategoryList();
		pathHeader.removeFrom(overviewItem, false);

		categoryList.getColumn(0).setText(
				localizer.getLocalizedProperty(RES_HEADER_CATEGORY));
		categoryList.setElements(application.getSceneProviders());
		categoryList.setSortedColumn(0, 1);
		categoryList.repaintElements();
	}

	/**
	 * Shows a list with the groups of scenes for the given category.
	 * @param provider
	 * @param groups
	 */
	private void showGroups(ScenesAndSequencesProvider provider, String[] groups) {
		hideScenesList();
		showCategoryList();
		
		categoryList.getColumn(0).setText(localizer.getLocalizedProperty(RES_HEADER_GROUP));
		categoryList.setElements(groups);
		
	}
	
	/**
	 * Checks if the selected provider has groups and shows them or all scenes.
	 * @param provider
	 */
	private void showScenes(ScenesAndSequencesProvider provider) {
		String[] groups = provider.getGroups();
		
		if (groups == null) {
			// -1 records that this provider has no groups, so reloadScenes uses the provider name
			// in the path.
			groupItem.setGroup(-1);
			showScenesByGroup(provider, 0, null, false);
		} else {
			groupItem.setGroup(0);
			groupItem.setSceneProvider(provider);
			groupItem.setName(application.getSceneProviderName(provider));

			categoryItem.setSceneProvider(provider);
			pathHeader.appendPathElement(groupItem);

			showGroups(provider, groups);			
		}
	}

	/**
	 * Shows a list with the scenes of the given provider and group. The
	 * scenes are loaded in a background job.
	 * 
	 * @param provider
	 *            the scene provider
	 * @param group
	 *            the group of scenes to show
	 * @param groupName
	 *            the name shown in the path, or null for the provider name
	 * @param keepSelection
	 *            whether the current selection is kept
	 */
	private void showScenesByGroup(ScenesAndSequencesProvider provider,
			int group, String groupName, boolean keepSelection) {
		hideCategoryList();
		showScenesList();

		categoryItem.setSceneProvider(provider);
		categoryItem.setName((groupName != null) ? groupName : application
				.getSceneProviderName(provider));
		categoryItem.setGroup(group);

		// Added only once; on a reload or a group switch the existing path element is reused with
		// new values.
		if (pathHeader.indexOf(categoryItem) == -1) {
			pathHeader.appendPathElement(categoryItem);
		}

		// The previous row is kept only on reload; -1 makes the callback select the first sorted
		// row.
		int selection = (keepSelection) ? scenesList.getSelectedIndex() : -1;
		// Cleared before the background load so the old provider's scenes are not shown while the
		// job runs.
		scenesList.removeAllElements();
		
		parent.executeLongJob(
				new ScenesLoadJob(this, provider, group, selection),
				"Getting Scenes for Provider: " + provider.getApplicationType()
						+ ", group " + group, scenesList);
	}

	/**
	 * Show the category list.
	 */
	private void showCategoryList() {
		categoryList.setVisible(true);

		// Header and background follow the width of whichever list is shown.
		double width = categoryList.getWidth();
		pathHeader.setWidth(width);
		listPanel.setWidth(width);

		fixListShadow();
	}

	/**
	 * Hides the category list.
	 */
	private void hideCategoryList() {
		categoryList.setVisible(false);
	}

	/**
	 * Hides the scenes list and all its control buttons.
	 */
	private void hideScenesList() {

		// The timer is null until the first scene load finishes; stopping it keeps timeout() from
		// refreshing a hidden list.
		if (timer != null) {
			timer.stop();
		}

		scenesList.setVisible(false);
		sequenceButton.setVisible(false);
		sceneButton.setVisible(false);
		quickRunButton.setVisible(false);
		teachInButton.setVisible(false);
		editButton.setVisible(false);
	}

	/**
	 * Shows the scenes list.
	 */
	private void showScenesList() {

		scenesList.setVisible(true);

		double width = scenesList.getWidth();
		pathHeader.setWidth(width);
		listPanel.setWidth(width);

		fixListShadow();
	}

	/**
	 * The shadow must be resized when panels are resized.
	 */
	private void fixListShadow() {
		QGraphicsEffect shadow = listPanel.graphicsEffect();

		if ((shadow != null) && (shadow instanceof KShadow)) {
			((KShadow) shadow).boundsChanged();
		}
	}

	/**
	 * Create and add all controls for scene/function state, selection and
	 * time.
	 * 
	 * @param parentSize
	 *            the parent size of the panel
	 */
	private void createScenesList(QSizeF parentSize) {
		// create the scene list
		final SceneListRenderer renderer = new SceneListRenderer(localizer);

		KListColumn[] columns = new KListColumn[4];
		// Example: total width 400 and button width 100 give status 50, active 50, time 75 and
		// name 400 - 175 = 225.
		int totalWidth = (int) GUIConstants.getCellSize(1, 
				GUIConstants.getLastCellColumn()).width();

		int statusWidth = (int) (GUIConstants.getApplicationButtonSize()
				.width()) / 2;
		int activeWidth = statusWidth;
		// The cast truncates, e.g. a status width of 51 gives a time width of 76.
		int timeWidth = (int) (statusWidth * 1.5);

		int nameWidth = totalWidth - (statusWidth + timeWidth + activeWidth);

		columns[0] = new KListColumn(
				localizer.getLocalizedProperty(RES_HEADER_SCENES), nameWidth);
		columns[0].setMinWidth(nameWidth);
		columns[0].setHorizontalAlignment(ALIGNMENT_LEFT);
		columns[0].setSorter(new Comparator() {

			@Override
			public int compare(Object arg0, Object arg1) {
				Scene scene1 = (Scene) arg0;
				Scene scene2 = (Scene) arg1;

				String name1 = scene1.getDisplayName();
				String name2 = scene2.getDisplayName();

				// Fails if a scene has no display name.
				return name1.compareTo(name2);
			}
		});

		columns[1] = new KListColumn(
				localizer.getLocalizedProperty(RES_HEADER_STATUS), statusWidth);
		columns[1].setMinWidth(statusWidth);
		columns[1].setHorizontalAlignment(ALIGNMENT_LEFT);
		columns[1].setSorter(new Comparator() {

			@Override
			public int compare(Object arg0, Object arg1) {
				// Sorts by the localized status text, not the numeric state, so the order depends
				// on the language.
				String status0 = renderer
						.getSceneStatusText(((Scene) arg0).getState());
				String status1 = renderer
						.getSceneStatusText(((Scene) arg1).getState());

				return (status0 == null ? "" : status0).compareTo(status1 == null ? "" : status1);
			}
		});

		columns[2] = new KListColumn(
				localizer.getLocalizedProperty(RES_HEADER_REM_TIME), timeWidth);
		columns[2].setMinWidth(timeWidth);
		columns[2].setHorizontalAlignment(ALIGNMENT_LEFT);
		columns[2].setSorter(new Comparator() {

			@Override
			public int compare(Object arg0, Object arg1) {
				long time0 = ((Scene) arg0).getRemainingTime();
				long time1 = ((Scene) arg1).getRemainingTime();

				// Explicit three-way compare instead of returning time0 - time1, which could
				// overflow when a long difference is cast to int.
				return (time0 < time1) ? -1 : (time0 == time1) ? 0 : 1;
			}
		});

		columns[3] = new KListColumn(
				localizer.getLocalizedProperty(RES_HEADER_ACTIVE), activeWidth);
		columns[3].setMinWidth(activeWidth);
		columns[3].setHorizontalAlignment(ALIGNMENT_LEFT);

		scenesList = new KList(columns, renderer, true);
		// The 1 pixel matches the function line height; the height shrinks by the same amount so
		// the list ends at the panel's bottom.
		scenesList.setBounds(0, 1 + pathHeader.getHeight(), totalWidth,
				parentSize.height() - (1 + pathHeader.getHeight()));
		scenesList.addKListActionListener(this);
		scenesList.setScrollListener(this);
		listPanel.add(scenesList);

		// sequence button, scene button and quick-run button as well as the
		// teach-in button
		sequenceButton = new KPushButton4(1, true);
		sequenceButton.setLocation(GUIConstants.getCellLocation(0, 
				GUIConstants.getLastCellColumn()));
		sequenceButton.addKActionListener(this);
		sceneButton = new KSceneControl1(1, true);
		sceneButton.setLocation(GUIConstants.getCellLocation(0, 
				GUIConstants.getLastCellColumn()));
		sceneButton.addKActionListener(this);

		int margin = KUtils.is9Inch() ? 5 : 6;
		
		teachInButton = new KPushButton(
				localizer.getLocalizedProperty("Button.TeachIn"), false, true);
		teachInButton.addKActionListener(this);
		teachInButton.setSizeInCells(1, 1);
		teachInButton.setPosition(sceneButton.x(), sceneButton.getHeight()
				+ margin);

		quickRunButton = new KCheckBox(
				localizer.getLocalizedProperty("CheckBox.Quick"), false, true);
		quickRunButton.setSizeInCells(1, 1);
		quickRunButton.setPosition(teachInButton.x(), teachInButton.y()
				+ teachInButton.getHeight() + margin);

		// place the check box icon right before the centered text
		String text = quickRunButton.getText();
		// Example: width 200 and text width 100 give textX 50; with left inset 10 and icon width
		// 20 the gap is 20.
		int textX = (int) (quickRunButton.getWidth() - quickRunButton
				.getFontMetrics().width(text)) / 2;
		KInsets insets = quickRunButton.getInsets();
		// Missing insets count as 0.
		int insetX = (insets != null) ? insets.left : 0;
		int iconGap = textX - insetX - quickRunButton.getIcon().width();

		// Only a positive gap is applied; if the text is too wide the default icon placement is
		// kept.
		if (iconGap > 0) {
			quickRunButton.setIconGap(iconGap);
		}

		editButton = new KPushButton(
				localizer.getLocalizedProperty("Button.SceneEditor"), false,
				true);
		editButton.addKActionListener(this);
		editButton.setSizeInCells(1, 1);
		editButton.setPosition(GUIConstants.getCellLocation(GUIConstants
				.getLastCellRow(), GUIConstants.getLastCellColumn()));

		add(sequenceButton);
		add(sceneButton);
		add(quickRunButton);
		add(teachInButton);
		add(editButton);
	}

	private void createCategoryList(QSizeF parentSize) {
		KListColumn[] columns = new KListColumn[1];
		int nameWidth = (int) parentSize.width();

		columns[0] = new KListColumn(
				localizer.getLocalizedProperty(RES_HEADER_CATEGORY), nameWidth);
		columns[0].setMinWidth(nameWidth);
		columns[0].setHorizontalAlignment(ALIGNMENT_LEFT);
		columns[0].setSorter(new Comparator() {

			@Override
			public int compare(Object o1, Object o2) {
				// The category list holds either providers or group name strings, depending on the
				// level shown.
				String name1 = (o1 instanceof String) ? (String) o1
						: application
								.getSceneProviderName((ScenesAndSequencesProvider) o1);
				String name2 = (o2 instanceof String) ? (String) o2
						: application
								.getSceneProviderName((ScenesAndSequencesProvider) o2);

				return name1.compareTo(name2);
			}
		});

		categoryList = new KList(columns, new CategoryListRenderer(application),
				true);
		categoryList.setBounds(0, 1 + pathHeader.getHeight(), parentSize
				.width(), parentSize.height() - (1 + pathHeader.getHeight()));
		categoryList.addKListActionListener(this);

		listPanel.add(categoryList);
	}

	/********* event handlers *********/

	/**
	 * called when a new category or scene was pushed.
	 * 
	 * @param element
	 *            specifies the given category or scene
	 */
	public void highlightChanged(KList source, int rowIndex, Object element) {
		if (source == categoryList) {
			if (element instanceof ScenesAndSequencesProvider) {
				showScenes((ScenesAndSequencesProvider) element);
			} else { // a group
				// The group number is the selected row index of the category list.
				showScenesByGroup(categoryItem.getSceneProvider(), categoryList.getSelectedIndex(),
						(String) element, false);
			}
		} else if (source == scenesList) {
			sceneSelected((Scene) element);
		}
	}

	/**
	 * In the scenes list, we have two different types of selection: active and
	 * highlighted. Important are all scenes that are active == true. This is
	 * representated by a check box in the table view. When you click on the
	 * active box, the selectionChanged event is fired.<BR> Highlighting a scene
	 * will cause the highlightChanged event to be fired.
	 */
	public void selectionChanged(KList source, int row, int column,
			Object element, boolean selected) {
		if (source == scenesList) {
			Scene scene = (Scene) element;
			// Toggling the active check box changes the scene itself, then the controls are
			// refreshed for it.
			scene.setActive(selected);
			scenesList.updateElement(element);

			sceneSelected(scene);
		}
	}

	private void sceneSelected(Scene scene) {
		// get sequence state
		boolean hasScene = (scene != null);
		quickRunButton.setEnabled(hasScene);
		boolean teachInEnabled = false;
		boolean editEnabled = false;

		if (hasScene) {
			int state = scene.getState();

			// Edit and teach-in are only possible for released scenes in state 0 or 1; teach-in
			// also needs state 1 and a store-enabled scene.
			if (scene.isReleased()) {
				switch (state) {
					default:
					// States 2, 3 and any unknown state leave both edit and teach-in disabled.
					case 3: // no break!
					case 2:
						break;

					case 1:
						editEnabled = ScenesApplicationGUI
								.isNotWriteProtected(scene);
						teachInEnabled = editEnabled
								&& ScenesApplicationGUI.isStoreEnabled(scene);
						break;

					case 0:
						editEnabled = ScenesApplicationGUI
								.isNotWriteProtected(scene);
						break;
				}
			}

			// A total time of 0 marks a control scene; only such scenes use the on/off scene
			// button instead of the sequence button.
			if (scene.getTotalTime() == 0L) { // is a control scene
				// don't show the run/pause/run controls
				sequenceButton.setVisible(false);

				// show a transition scene control (on/off)
				if (state == 2) {
					sceneButton.setActiveState();
				} else {
					sceneButton.setInactiveState();
				}

				sceneButton.setHeadlineText(scene.getDisplayName());
				// The scene button is shown only for active scenes not in state 0; state 4 leaves
				// it visible but disabled.
				sceneButton.setVisible((state != 0)
						&& scene.isActive());
				sceneButton.setEnabled(state != 4);
				quickRunButton.setVisible(false);
			} else if (!scene.isActive()) { // not active
				sceneButton.setVisible(false);
				sequenceButton.setVisible(false);
				quickRunButton.setVisible(false);
			} else {
				boolean isStateValid = true;

				// show run/stop/pause of timed scene
				switch (state) {
					case 1:
						sequenceButton.setInactiveState();
						sequenceButton.setEnabled(true);
						quickRunButton.setEnabled(true);
						break;

					case 2:
						sequenceButton.setRunningState(true);
						sequenceButton.setEnabled(true);
						quickRunButton.setEnabled(false);
						break;

					case 3:
						sequenceButton.setPausedState();
						sequenceButton.setEnabled(true);
						quickRunButton.setEnabled(false);
						break;

					case 4:
						sequenceButton.setSavingInactiveState();
						sequenceButton.setEnabled(false);
						quickRunButton.setEnabled(false);
						break;

					default:
						isStateValid = false;
						break;
				}

				if (isStateValid) {
					sequenceButton.setHeadlineText(scene.getDisplayName());
					// Reads the text of the third cell (remaining time) of the selected row;
					// expects that row to be a KCellPanel whose child 2 is a KLabel.
					sequenceButton.setState(((KLabel) ((KCellPanel) scenesList
							.getSelectedRow()).getChild(2)).getText());
				}

				sceneButton.setVisible(false);
				sequenceButton.setVisible(isStateValid);
				quickRunButton.setVisible(isStateValid);
			}
		} else {
			sequenceButton.setVisible(false);
			sceneButton.setVisible(false);
			quickRunButton.setVisible(false);
		}

		// Teach-in also stays disabled while the application has something else to teach in.
		teachInButton
				.setEnabled(teachInEnabled && !application.hasSomethingToTeachIn());
		editButton.setEnabled(editEnabled);

		// Both buttons are visible even without a selected scene, but then disabled.
		teachInButton.setVisible(true);
		editButton.setVisible(true);
	}

	/**
	 * repaint the scenes list every second for the current timer. Repaint
	 * only when the list is active.
	 */
	void timeout() {
		// Re-running the highlight handler also updates the control buttons to the scenes' current
		// states.
		if (scenesList.isActive()) {
			scenesList.repaintElements(false);
			highlightChanged(scenesList, scenesList.getSelectedIndex(),
					scenesList.getSelectedElement());
		}
	}

	/**
	 * not used.
	 */
	public void risingEdge(KAction action) {
	}

	/**
	 * not used.
	 */
	public void longPress(KAction action) {
	}

	/**
	 * called when the button is released again.
	 */
	public void releasedLong(KAction action) {
		// A long release acts like a short one.
		releasedShort(action);
	}

	/**
	 * determine which scene control is releasing.
	 */
	public void releasedShort(KAction action) {
		Object source = action.getSource();

		if (source == sequenceButton) { // it's a play/stop button
			sequencePerformed(action.getActionType());
		} else if (source == sceneButton) {
			Scene scene = (Scene) scenesList.getSelectedElement();

			if (sceneButton.isActivated()) {
				scene.stop();
			} else {
				scene.start();
			}

			scenesList.updateElement(scene);
			highlightChanged(scenesList, scenesList.getSelectedIndex(),
					scenesList.getSelectedElement());
		} else if (source == teachInButton) {
			Scene scene = ((Scene) scenesList.getSelectedElement());
			scene.teachIn();
			scenesList.updateElement(scene);
			highlightChanged(scenesList, scenesList.getSelectedIndex(),
					scenesList.getSelectedElement());
		} else if (source == editButton) {
			// The timer is stopped before leaving for the editor so it does not keep refreshing
			// this list.
			if (timer != null) {
				timer.stop();
			}

			parent.showSceneEditor(((Scene) scenesList.getSelectedElement()));
		}
	}

	/**
	 * The sequence control (set pause, stop or start) for the selected scene.
	 * 
	 * @param actionType
	 *            the type of press (pause/start/stop)
	 */
	private void sequencePerformed(int actionType) {
		Scene scene = ((Scene) scenesList.getSelectedElement());
		boolean shortRun = quickRunButton.isChecked();

		switch (actionType) {
			case 2: { // possible resume -> start
				// Start on a paused scene (state 3) resumes it; the quick-run option only applies
				// to a fresh start.
				if (scene.getState() == 3) { // resume
					scene.resume();
				} else { // start with quick option
					scene.start(shortRun);
				}
			}
				break;

			case 3: // stop
				scene.stop();
				break;

			case 5: // pause
				scene.pause();
				break;

			default:
				break;
		}

		scenesList.updateElement(scene);
		highlightChanged(scenesList, scenesList.getSelectedIndex(), scenesList
				.getSelectedElement());
	}

	/**
	 * Release method.
	 */
	protected void release() {
		// The timer goes first so no timeout can run against the fields cleared below;
		// super.release() comes last.
		if (timer != null) {
			timer.dispose();
			timer = null;
		}

		sequenceButton = null;
		sceneButton = null;
		quickRunButton = null;
		teachInButton = null;
		editButton = null;
		
		pathHeader = null;
		
		if (overviewItem != null) {
			overviewItem.release();
			overviewItem = null;
		}
		
		if (categoryItem != null) {
			categoryItem.release();
			categoryItem = null;
		}

		if (groupItem != null) {
			groupItem.release();
			groupItem = null;
		}
		
		categoryList = null;
		scenesList = null;
		listPanel = null;
		localizer = null;
		application = null;
		parent = null;

		super.release();
	}

	@Override
	public void startScroll() {
		if ((timer != null) && timer.isActive()) {
			timer.stop();
		}
	}

	@Override
	public void endScroll() {
		// Restarted only while the scenes list is shown, so scrolling the category list never
		// starts refreshing.
		if ((timer != null) && scenesList.isVisible()) {
			timer.start();
		}
	}
}
