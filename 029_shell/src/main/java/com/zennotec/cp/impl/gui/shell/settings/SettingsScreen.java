package com.zennotec.cp.impl.gui.shell.settings;

import java.util.Vector;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QSizeF;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.Logger;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionAdapter;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KList;
import com.zennotec.cp.app.gui.basic.KListActionListener;
import com.zennotec.cp.app.gui.basic.KListColumn;
import com.zennotec.cp.app.gui.basic.KListRenderer;
import com.zennotec.cp.app.gui.basic.KPageTitle;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KScrollableComponent;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.basic.data.KInsets;
import com.zennotec.cp.app.gui.dialogs.DialogManager;
import com.zennotec.cp.app.gui.dialogs.info.WarningInfo;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.gui.settings.MultipleEntries;
import com.zennotec.cp.gui.settings.SaveButtonPressHandler;
import com.zennotec.cp.gui.settings.SaveError;
import com.zennotec.cp.gui.settings.SingleEntry;
import com.zennotec.cp.gui.settings.TreeRow;

/**
 * The settings screen, an application page: the page title, on the left the tree of the
 * registered SingleEntry and MultipleEntries services, on the right the panel of the selected
 * node with the save button above it. A release on a node shows its entry's panel and opens or
 * closes its children. The panel and the save button share a parent, as children 0 and 1; the
 * save button calls onSaveButtonPressed of a SaveButtonPressHandler panel and shows the message
 * of a SaveError in a warning dialog, keeping the panel.
 * <p>
 * Made and closed on the Qt thread; entries coming and going are taken over on the Qt thread.
 */
public class SettingsScreen extends KPanel implements ServiceTrackerCustomizer {

	private static final String TITLE = "Settings";
	private static final String SAVE = "Save";
	private static final String APP_TYPE = "CP-SETTINGS";

	private static final String FILTER = "(|(objectClass=" + SingleEntry.class.getName() + ")(objectClass="
			+ MultipleEntries.class.getName() + "))";
	private static final int INDENT = KUtils.is9Inch() ? 20 : 26;
	private static final String OPENED = "\u25be ";
	private static final String CLOSED = "\u25b8 ";

	private final BundleContext bc;
	private final ServiceTracker tracker;
	private final Node root = new Node(null, null, null);
	private final Vector entered = new Vector();
	private final KPageTitle title;
	private final KList tree;
	private final KPanel holder;
	private final KPushButton saveButton;
	private Node selected;
	private KComponent panel;

	public SettingsScreen(BundleContext bc) {
		super("SettingsScreen");
		this.bc = bc;
		setTransparent(true);
		setSize(GUIConstants.getApplicationPageSize());

		title = new KPageTitle(TITLE);
		title.setPosition(0, 0);
		add(title);

		double top = title.getHeight();
		QSizeF area = GUIConstants.getCellSize(GUIConstants.getLastCellRow() + 1, 2);
		QPointF treePos = GUIConstants.getCellLocation(0, 0);
		tree = new KList(new KListColumn[] { new KListColumn(TITLE) }, new TreeRenderer(), true);
		tree.setBounds(treePos.x(), top + treePos.y(), area.width(), area.height());
		tree.addKListActionListener(new KListActionListener() {
			public void highlightChanged(KList list, int row, Object element) {
				nodeReleased((Node) element);
			}

			public void selectionChanged(KList list, int row, int column, Object element, boolean value) {
			}
		});
		add(tree);

		QPointF panelPos = GUIConstants.getCellLocation(0, 2);
		holder = new KPanel("SettingsScreen panel");
		holder.setTransparent(true);
		holder.setBounds(panelPos.x(), 0, getWidth() - panelPos.x(), getHeight());
		add(holder);

		double inset = (top - KListColumn.HEIGHT) / 2;
		double width = GUIConstants.getCellWidth(1) * 2 / 3;
		saveButton = new KPushButton(SAVE, false, true);
		saveButton.setBounds(area.width() - width, inset, width, KListColumn.HEIGHT);
		saveButton.setVisible(false);
		saveButton.addKActionListener(new KActionAdapter() {
			public void releasedShort(KAction action) {
				save();
			}

			public void releasedLong(KAction action) {
				save();
			}
		});
		holder.add(saveButton);

		Filter filter = null;
		try {
			filter = bc.createFilter(FILTER);
		} catch (InvalidSyntaxException e) {
			Logger.error(FILTER, e);
		}
		tracker = new ServiceTracker(bc, filter, this);
		tracker.open();
	}

	/**
	 * Stops tracking the entries, frees the shown panel and the screen; on the Qt thread.
	 */
	public void close() {
		tracker.close();
		destroy();
	}

	protected void release() {
		hidePanel();
		Object[] all = entered.toArray();
		entered.removeAllElements();
		for (int i = 0; i < all.length; i++) {
			treeExit(all[i]);
		}
		super.release();
	}

	// ---------------------------------------------------------------- entries

	public Object addingService(ServiceReference reference) {
		final Object entry = bc.getService(reference);
		if (entry != null) {
			onQtThread(new QTRunnable() {
				public void safeRun() {
					addEntry(entry);
				}
			});
		}
		return entry;
	}

	public void modifiedService(ServiceReference reference, Object service) {
	}

	public void removedService(ServiceReference reference, final Object entry) {
		onQtThread(new QTRunnable() {
			public void safeRun() {
				removeEntry(entry);
			}
		});
		bc.ungetService(reference);
	}

	private static void onQtThread(QTRunnable job) {
		if (KUtils.isQTMainThread()) {
			job.run();
		} else {
			QCoreApplication.invokeLater(job);
		}
	}

	private void addEntry(Object entry) {
		if (isDisposed()) {
			return;
		}
		if (entry instanceof SingleEntry) {
			SingleEntry single = (SingleEntry) entry;
			String[] path = single.getTreePath();
			Node parent = getNode(path, path.length - 1, single.getNodesDisplayNames());
			Node leaf = parent.getChild(path[path.length - 1]);
			if (leaf == null || leaf.entry != null) {
				leaf = parent.addChild(path[path.length - 1], name(single.getNodesDisplayNames(), path.length - 1, path));
			}
			leaf.entry = single;
			single.setTreeRow(leaf);
		}
		if (entry instanceof MultipleEntries) {
			MultipleEntries multiple = (MultipleEntries) entry;
			String[] path = multiple.getRootPath();
			Node parent = getNode(path, path.length, multiple.getRootDisplayNames());
			String[] ids = multiple.getChildrenIDs();
			String[] names = multiple.getChildrenDisplayNames();
			for (int i = 0; i < ids.length; i++) {
				Node child = parent.addChild(ids[i], name(names, i, ids));
				child.entry = multiple;
				child.childId = ids[i];
				multiple.setTreeRow(ids[i], child);
			}
			entered.addElement(multiple);
			multiple.onTreeEnter();
		}
		updateTree();
	}

	private void removeEntry(Object entry) {
		if (isDisposed()) {
			return;
		}
		if (selected != null && selected.entry == entry) {
			hidePanel();
		}
		root.removeEntry(entry);
		if (entered.removeElement(entry)) {
			treeExit(entry);
		}
		updateTree();
	}

	private static void treeExit(Object entry) {
		try {
			((MultipleEntries) entry).onTreeExit();
		} catch (RuntimeException e) {
			Logger.error("Settings entry " + entry, e);
		}
	}

	/**
	 * The node at the first count ids of the path, made with the names where missing.
	 */
	private Node getNode(String[] path, int count, String[] names) {
		Node node = root;
		for (int i = 0; i < count; i++) {
			Node child = node.getChild(path[i]);
			node = child != null ? child : node.addChild(path[i], name(names, i, path));
		}
		return node;
	}

	private static String name(String[] names, int index, String[] ids) {
		return names != null && index < names.length && names[index] != null ? names[index] : ids[index];
	}

	// ---------------------------------------------------------------- tree and panel

	private void updateTree() {
		Vector rows = new Vector();
		root.addShown(rows);
		tree.setElements(rows.toArray());
		tree.setSelectedRow(selected);
	}

	private void nodeReleased(Node node) {
		if (node.entry != null && node != selected) {
			showPanel(node);
		}
		if (!node.children.isEmpty()) {
			node.opened = !node.opened;
			updateTree();
		} else {
			tree.setSelectedRow(selected);
		}
	}

	private void showPanel(Node node) {
		hidePanel();
		KComponent created = null;
		try {
			created = node.childId != null ? ((MultipleEntries) node.entry).createPanel(node.childId)
					: ((SingleEntry) node.entry).createPanel();
		} catch (RuntimeException e) {
			Logger.error("Settings entry " + node.entry, e);
		}
		if (created == null) {
			return;
		}
		selected = node;
		panel = created;
		panel.setPosition(0, title.getHeight() + GUIConstants.getCellLocation(0, 0).y());
		if (panel.getWidth() == 0) {
			panel.setSize(holder.getWidth(), holder.getHeight() - panel.getY());
		}
		holder.add(panel, 0);
		saveButton.setVisible(panel instanceof SaveButtonPressHandler);
		title.setText(TITLE);
		appendTitles(node);
	}

	private void appendTitles(Node node) {
		if (node != root) {
			appendTitles(node.parent);
			title.appendTitle(node.name);
		}
	}

	private void hidePanel() {
		KComponent old = panel;
		Node node = selected;
		panel = null;
		selected = null;
		saveButton.setVisible(false);
		title.setText(TITLE);
		if (old == null) {
			return;
		}
		try {
			if (node.childId != null) {
				((MultipleEntries) node.entry).destroyPanel(node.childId, old);
			} else {
				((SingleEntry) node.entry).destroyPanel(old);
			}
		} catch (RuntimeException e) {
			Logger.error("Settings entry " + node.entry, e);
		}
		if (old.getParent() == holder) {
			holder.remove(old, true);
		}
	}

	private void save() {
		if (!(panel instanceof SaveButtonPressHandler)) {
			return;
		}
		try {
			((SaveButtonPressHandler) panel).onSaveButtonPressed();
		} catch (SaveError e) {
			showError(e.getMessage());
		} catch (RuntimeException e) {
			Logger.error("Settings save " + selected.name, e);
			showError(e.toString());
		}
	}

	private void showError(String message) {
		WarningInfo info = new WarningInfo(APP_TYPE);
		info.setTitle(selected != null ? selected.name : TITLE);
		info.setMessage(message);
		info.setButtonText("OK");
		DialogManager.getInstance().showDialog(info, false, true);
	}

	/**
	 * A node of the tree: a path id with its shown name, the entry whose panel it shows if any
	 * (with the child id of a MultipleEntries), and its children.
	 */
	private static class Node implements TreeRow {

		final Node parent;
		final String id;
		final String name;
		final Vector children = new Vector();
		Object entry;
		String childId;
		boolean opened = true;

		Node(Node parent, String id, String name) {
			this.parent = parent;
			this.id = id;
			this.name = name;
		}

		int depth() {
			return parent == null || parent.parent == null ? 0 : parent.depth() + 1;
		}

		Node getChild(String id) {
			for (int i = 0; i < children.size(); i++) {
				Node child = (Node) children.elementAt(i);
				if (child.id.equals(id)) {
					return child;
				}
			}
			return null;
		}

		Node addChild(String id, String name) {
			Node child = new Node(this, id, name);
			children.addElement(child);
			return child;
		}

		/**
		 * Takes the entry off the nodes below and drops the nodes left without entry or children.
		 */
		void removeEntry(Object entry) {
			for (int i = children.size() - 1; i >= 0; i--) {
				Node child = (Node) children.elementAt(i);
				if (child.entry == entry) {
					child.entry = null;
					child.childId = null;
				}
				child.removeEntry(entry);
				if (child.entry == null && child.children.isEmpty()) {
					children.removeElementAt(i);
				}
			}
		}

		/**
		 * Adds the nodes below that are shown, in tree order.
		 */
		void addShown(Vector rows) {
			for (int i = 0; i < children.size(); i++) {
				Node child = (Node) children.elementAt(i);
				rows.addElement(child);
				if (child.opened) {
					child.addShown(rows);
				}
			}
		}
	}

	/**
	 * A node's row: its name indented by its depth, after an arrow if it has children.
	 */
	private static class TreeRenderer extends KListRenderer {

		public KScrollableComponent getCellComponent(KList list, Object element, int column) {
			Node node = (Node) element;
			String mark = node.children.isEmpty() ? "" : node.opened ? OPENED : CLOSED;
			KLabel label = new KLabel(mark + node.name);
			label.setTextInsets(new KInsets(0, node.depth() * INDENT, 0, 0));
			return label;
		}

		public boolean isVisibleHeader() {
			return false;
		}
	}
}
