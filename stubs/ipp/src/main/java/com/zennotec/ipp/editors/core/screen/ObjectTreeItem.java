// Stand-in for the IPP designer's drawn tree of an object's data points and bound group addresses.
package com.zennotec.ipp.editors.core.screen;

import com.zennotec.ipp.core.objects.IObject;
import com.zennotec.ipp.core.properties.DataPointDescriptor;
import com.zennotec.ipp.core.properties.MetaDataEvent;
import com.zennotec.ipp.core.properties.MetaDataManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Rows of {@link #height} pixels: a data point (level 0) followed by its addresses (level 1).
 * A click selects a row; group addresses dropped on the tree go to dropAccept, then drop; the
 * context menu's Reset calls resetObject.
 */
public abstract class ObjectTreeItem implements FocusListener {
	protected List<GAData> items = new ArrayList<GAData>();
	protected int selection = -1;
	protected int height = 18;
	protected Canvas content;
	protected IObject obj;
	/** Set when the tree hides filtered data points. */
	protected Control treeHide;
	protected Image image_ga_13, image_data_in_def, image_out_def, image_in_out_def;
	private final Color foreground;

	public ObjectTreeItem(Composite main, Color foreground, IObject obj, boolean singleRow) {
		this(main, foreground, obj);
	}

	public ObjectTreeItem(Composite main, Color foreground, IObject obj) {
		this.obj = obj;
		this.foreground = foreground;
		Display display = main.getDisplay();
		image_ga_13 = square(display, SWT.COLOR_DARK_GREEN);
		image_data_in_def = square(display, SWT.COLOR_BLUE);
		image_out_def = square(display, SWT.COLOR_DARK_RED);
		image_in_out_def = square(display, SWT.COLOR_DARK_MAGENTA);
		content = new Canvas(main, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
		gd.widthHint = 260;
		content.setLayoutData(gd);
		content.addPaintListener(e -> paint(e.gc));
		content.addListener(SWT.MouseDown, e -> {
			int row = e.y / height;
			selection = row < items.size() ? row : -1;
			content.forceFocus();
			content.redraw();
		});
		content.addFocusListener(this);
		content.addListener(SWT.Dispose, e -> {
			for (Image i : new Image[] { image_ga_13, image_data_in_def, image_out_def, image_in_out_def }) {
				i.dispose();
			}
		});
		Menu menu = new Menu(content);
		MenuItem reset = new MenuItem(menu, SWT.PUSH);
		reset.setText("Reset");
		reset.addListener(SWT.Selection, e -> {
			if (selection >= 0 && selection < items.size()) {
				resetObject(content);
			}
		});
		content.setMenu(menu);
		DropTarget target = new DropTarget(content, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
		target.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		target.addDropListener(new DropTargetAdapter() {
			@Override
			public void dragEnter(DropTargetEvent event) {
				event.detail = DND.DROP_COPY;
			}

			@Override
			public void dropAccept(DropTargetEvent event) {
				ObjectTreeItem.this.dropAccept(event);
			}

			@Override
			public void drop(DropTargetEvent event) {
				if (event.detail != DND.DROP_NONE) {
					ObjectTreeItem.this.drop(event);
				}
			}
		});
		initInnerComposite();
	}

	private static Image square(Display display, int color) {
		Image image = new Image(display, 13, 13);
		GC gc = new GC(image);
		gc.setBackground(display.getSystemColor(color));
		gc.fillRectangle(2, 2, 9, 9);
		gc.dispose();
		return image;
	}

	private void paint(GC gc) {
		for (int i = 0; i < items.size(); i++) {
			GAData item = items.get(i);
			int y = i * height;
			if (i == selection) {
				gc.setBackground(content.getDisplay().getSystemColor(content.isFocusControl() ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_GRAY));
				gc.fillRectangle(0, y, content.getSize().x, height);
			}
			int x = 4 + item.level * 16;
			if (item.image != null) {
				gc.drawImage(item.image, x, y + (height - 13) / 2);
			}
			gc.setForeground(i == selection && content.isFocusControl() ? content.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT) : foreground);
			gc.drawText(item.label, x + 18, y + 2, true);
		}
	}

	/** Rebuilds the rows from the object. */
	protected void initInnerComposite() {
		items.clear();
		generateTree();
		((GridData) content.getLayoutData()).heightHint = Math.max(1, items.size()) * height;
		if (selection >= items.size()) {
			selection = items.size() - 1;
		}
		content.redraw();
	}

	public void generateTree() {
		generateTree(obj, obj.getPropertyDescriptors().getDps(), "");
	}

	protected abstract void generateTree(IObject obj, List<DataPointDescriptor> descriptors, String parent);

	public abstract void delete(Control c);

	public abstract void drop(DropTargetEvent event);

	public abstract void dropAccept(DropTargetEvent event);

	public abstract void resetObject(Control c);

	/** The object changed: rebuild the rows and lay the tree out again. */
	public void propertyChange(MetaDataEvent evt) {
		if (!content.isDisposed()) {
			initInnerComposite();
			relayoutParent();
		}
	}

	public void relayoutParent() {
		((GridData) content.getLayoutData()).heightHint = Math.max(1, items.size()) * height;
		content.redraw();
		Composite p = content.getParent();
		for (int i = 0; i < 4 && p != null; i++, p = p.getParent()) {
			p.layout(true, true);
		}
	}

	public String getLocalized(String key) {
		return MetaDataManager.getLocalizedString(key);
	}

	public List<GAData> getItems() {
		return items;
	}

	public int getSelection() {
		return selection;
	}

	public void setSelection(int row) {
		selection = row;
		content.redraw();
	}

	public Canvas getContent() {
		return content;
	}

	public void focusGained(FocusEvent e) {
		content.redraw();
	}

	public void focusLost(FocusEvent e) {
		if (!content.isDisposed()) {
			content.redraw();
		}
	}

	public static class GAData {
		public int level;
		private final Image image;
		private final String label;
		private final DataPointDescriptor dpd;
		private final int index;

		public GAData(ObjectTreeItem tree, Image image, int level, String label, DataPointDescriptor dpd, int index) {
			this.image = image;
			this.level = level;
			this.label = label;
			this.dpd = dpd;
			this.index = index;
		}

		public DataPointDescriptor getDpd() {
			return dpd;
		}

		public int getIndex() {
			return index;
		}

		public String getLabel() {
			return label;
		}
	}
}
