// Stand-in for the IPP designer's group address view, the drag source of addresses.
package com.zennotec.ipp.library.actions;

import com.zennotec.ipp.core.objects.GroupAddress;
import com.zennotec.ipp.core.objects.ObjectsRegistry;
import com.zennotec.ipp.core.properties.MetaDataListener;
import com.zennotec.ipp.core.properties.MetaDataManager;
import com.zennotec.ipp.library.core.GAModel;
import com.zennotec.ipp.library.core.LibraryView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A tree with the "All" and "Used" address models; dragging selected addresses registers them
 * as the current drag source, whose text is one address per line.
 */
public class ActionsViewComposite {
	private final Tree tree;
	private GAModel allModel, usedModel;
	private final MetaDataListener listener = evt -> refresh();

	public ActionsViewComposite(boolean withToolbar, Composite parent, boolean templates) {
		tree = new Tree(parent, SWT.MULTI | SWT.V_SCROLL);
		DragSource source = new DragSource(tree, DND.DROP_COPY | DND.DROP_MOVE);
		source.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		source.addDragListener(new DragSourceAdapter() {
			@Override
			public void dragStart(DragSourceEvent event) {
				String text = selectedText();
				event.doit = !text.isEmpty();
				ObjectsRegistry.setCurrentDragSource(event.doit ? new DragText(text) : null);
			}

			@Override
			public void dragSetData(DragSourceEvent event) {
				event.data = selectedText();
			}

			@Override
			public void dragFinished(DragSourceEvent event) {
				ObjectsRegistry.setCurrentDragSource(null);
			}
		});
		MetaDataManager.addMetaDataListener(listener);
		LibraryView.register(this);
		tree.addListener(SWT.Dispose, e -> removeMetaDataListeners());
	}

	private String selectedText() {
		List<String> lines = new ArrayList<String>();
		for (TreeItem item : tree.getSelection()) {
			if (item.getData() instanceof GroupAddress) {
				lines.add(((GroupAddress) item.getData()).getAddress());
			}
		}
		return String.join("\n", lines);
	}

	public Control getControl() {
		return tree;
	}

	public void setGAModel(GAModel model, boolean used) {
		if (used) {
			usedModel = model;
		} else {
			allModel = model;
		}
		refresh();
	}

	public void refresh() {
		if (tree.isDisposed()) {
			return;
		}
		tree.removeAll();
		fill("All", allModel);
		fill("Used", usedModel);
	}

	private void fill(String title, GAModel model) {
		if (model == null) {
			return;
		}
		TreeItem root = new TreeItem(tree, SWT.NONE);
		root.setText(title);
		for (GroupAddress ga : model.getGroupAddresses()) {
			TreeItem item = new TreeItem(root, SWT.NONE);
			item.setText(GroupAddress.getAsLabel(ga));
			item.setData(ga);
		}
		root.setExpanded(true);
	}

	public void removeMetaDataListeners() {
		MetaDataManager.removeMetaDataListener(listener);
		LibraryView.unregister(this);
	}

	public void dispose() {
		if (!tree.isDisposed()) {
			tree.dispose();
		}
	}

	/** The dragged addresses: toString gives one per line. */
	public static class DragText {
		private final String text;

		public DragText(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}
}
