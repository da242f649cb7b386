package com.zennotec.cp.gui.filebrowser2;

import com.trolltech.qt.core.QCoreApplication;
import com.zennotec.cp.app.filebrowser2.browse.FileBrowser;
import com.zennotec.cp.app.filebrowser2.data.CustomFile;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.additional.browser.BreadCrumb;
import com.zennotec.cp.app.gui.additional.browser.BrowserColumnProvider;
import com.zennotec.cp.app.gui.basic.KChangeEvent;
import com.zennotec.cp.app.gui.basic.KChangeListener;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KList;
import com.zennotec.cp.app.gui.basic.KListActionListener;
import com.zennotec.cp.app.gui.basic.KListColumn;
import com.zennotec.cp.app.gui.basic.KListRenderer;
import com.zennotec.cp.app.gui.basic.KMouseListener;
import com.zennotec.cp.app.gui.basic.KMouseMotionListener;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KScrollableComponent;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.gui.filebrowser2.plugin.FileBrowserSelectionListener;
import com.zennotec.cp.gui.filebrowser2.plugin.FileBrowserSelectionListenerExt;
import com.zennotec.cp.sys.utils.TreeNode;

import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

/**
 * Shows a file browser: the path of the current folder as a bread crumb (a tap goes back to that
 * folder) and its files in a list whose columns, sorters and cells come from the column provider.
 * A tap on a folder enters it, a tap on a file selects it and tells the selection listener with
 * the source "source/fb".
 */
public class FileBrowserWidget extends KPanel implements Observer {

	public static final String SOURCE = "source/fb";

	private final BreadCrumb crumb;
	private KList list;
	private FileBrowser browser;
	private BrowserColumnProvider provider;
	private FileBrowserSelectionListener listener;
	private KMouseListener mouseListener;
	private KMouseMotionListener mouseMotionListener;
	private KPushButton[] headerButtons;
	private CustomFile[] shownPath;

	public FileBrowserWidget() {
		super("FileBrowserWidget");
		setTransparent(true);
		crumb = new BreadCrumb();
		crumb.setKChangeListener(new KChangeListener() {
			public void stateChanged(KChangeEvent event) {
				goBackTo((CustomFile) event.getSource());
			}
		});
		add(crumb);
		setListWidthInColumns(GUIConstants.getLastControlFrameColumn());
	}

	/**
	 * Shows the browser's current folder with the provider's columns.
	 */
	public void init(FileBrowser fileBrowser, BrowserColumnProvider columnProvider, FileBrowserSelectionListener selectionListener) {
		if (browser != null) {
			browser.deleteObserver(this);
		}
		browser = fileBrowser;
		provider = columnProvider;
		listener = selectionListener;
		browser.addObserver(this);
		if (listener instanceof FileBrowserSelectionListenerExt) {
			((FileBrowserSelectionListenerExt) listener).fileBrowserInitializing();
		}
		showPath();
	}

	public void setMouseListener(KMouseListener listener) {
		if (list != null && mouseListener != null) {
			list.removeMouseListener(mouseListener);
		}
		mouseListener = listener;
		if (list != null && listener != null) {
			list.addMouseListener(listener);
		}
	}

	public void setMouseMotionListener(KMouseMotionListener listener) {
		if (list != null && mouseMotionListener != null) {
			list.removeMouseMotionListener(mouseMotionListener);
		}
		mouseMotionListener = listener;
		if (list != null && listener != null) {
			list.addMouseMotionListener(listener);
		}
	}

	/**
	 * Makes the widget as wide as that many columns of the application grid.
	 */
	public void setListWidthInColumns(int columns) {
		setSize(GUIConstants.getCellWidth(columns), GUIConstants.getApplicationPageSize().height() - GUIConstants.getPageTitleSize().height() - 1);
		crumb.setBounds(0, 0, getWidth(), BreadCrumb.HEIGHT);
		if (list != null) {
			list.setBounds(0, BreadCrumb.HEIGHT, getWidth(), getHeight() - BreadCrumb.HEIGHT);
		}
	}

	public void addListHeaderButtons(KPushButton[] buttons) {
		headerButtons = buttons;
		if (list != null) {
			list.setHeaderButtons(buttons);
		}
	}

	/**
	 * The browser's changes, on the thread that made them.
	 */
	public void update(Observable o, final Object change) {
		QCoreApplication.invokeLater(new QTRunnable() {
			public void safeRun() {
				if (isDisposed() || browser == null) {
					return;
				}
				if (FileBrowser.PATH.equals(change)) {
					showPath();
				} else if (list != null && browser.getSelected() != null) {
					list.setSelectedRow(browser.getSelected());
				}
			}
		});
	}

	private void goBackTo(CustomFile folder) {
		CustomFile[] path = browser.getPath();
		for (int i = 0; i < path.length; i++) {
			if (path[i].equals(folder)) {
				CustomFile[] shorter = new CustomFile[i + 1];
				System.arraycopy(path, 0, shorter, 0, i + 1);
				browser.setPath(shorter);
				listener.directoryEntered(folder);
				return;
			}
		}
	}

	/**
	 * Lists the current folder anew, unless it is already shown.
	 */
	private void showPath() {
		CustomFile[] path = browser.getPath();
		if (list != null && Arrays.equals(path, shownPath)) {
			return;
		}
		if (shownPath != null) {
			crumb.removeFrom(shownPath[0], true);
		}
		shownPath = path;
		CustomFile current = path[path.length - 1];
		if (listener instanceof FileBrowserSelectionListenerExt) {
			((FileBrowserSelectionListenerExt) listener).directoryListingStarted(current);
		}
		for (int i = 0; i < path.length; i++) {
			crumb.appendPathElement(path[i]);
		}
		if (list != null) {
			list.setHeaderButtons(null);
			remove(list, true);
			list = null;
		}
		CustomFile[] files;
		try {
			files = browser.getFiles();
		} catch (RuntimeException e) {
			if (listener instanceof FileBrowserSelectionListenerExt) {
				((FileBrowserSelectionListenerExt) listener).directoryListingFailed(current);
			}
			return;
		}
		list = createList(current, files);
		list.setBounds(0, BreadCrumb.HEIGHT, getWidth(), getHeight() - BreadCrumb.HEIGHT);
		add(list);
		list.setElements(files);
		list.setSortedColumn(0, 1);
		if (headerButtons != null) {
			list.setHeaderButtons(headerButtons);
		}
		setMouseListener(mouseListener);
		setMouseMotionListener(mouseMotionListener);
		if (browser.getSelected() != null) {
			list.setSelectedRow(browser.getSelected());
		}
	}

	private KList createList(CustomFile current, CustomFile[] files) {
		KListColumn[] columns = provider != null ? provider.getListColumns(current, files) : new KListColumn[] {new KListColumn(current.getName())};
		KList created = new KList(columns, new KListRenderer() {
			public KScrollableComponent getCellComponent(KList list, Object element, int column) {
				return provider != null ? provider.getListCellComponent((TreeNode) element, column) : new KLabel(((CustomFile) element).getName());
			}
		}, true);
		created.addKListActionListener(new KListActionListener() {
			public void highlightChanged(KList list, int row, Object element) {
				picked((CustomFile) element);
			}

			public void selectionChanged(KList list, int row, int column, Object element, boolean value) {
			}
		});
		return created;
	}

	private void picked(CustomFile file) {
		if (file == null) {
			return;
		}
		if (file.isDirectory()) {
			browser.enter(file);
			listener.directoryEntered(file);
		} else {
			browser.setSelected(file);
			listener.fileSelected(file, SOURCE);
		}
	}

	protected void release() {
		if (browser != null) {
			browser.deleteObserver(this);
			browser = null;
		}
		super.release();
	}
}
