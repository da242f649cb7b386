// Stand-in for the IPP designer's editor of an object's properties (a tab per property group).
package com.zennotec.ipp.parameters.common;

import com.zennotec.ipp.core.objects.IObject;
import com.zennotec.ipp.core.properties.MetaDataListener;
import com.zennotec.ipp.core.properties.MetaDataManager;
import com.zennotec.ipp.core.properties.PropertyDescriptor;
import com.zennotec.ipp.core.properties.PropertyDescriptorGroup;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * A property with allowed values gets a combo (an index, or false/true for a Boolean), a
 * Boolean a check box, a number a spinner, a text a text field. Each change goes through
 * IObject.setProperty; property events (undo included) show the value again.
 */
public class PropertiesControlsManager {
	private final List<PropertyDescriptorGroup> groups;
	private final IObject obj;
	private final Color background;
	private final List<Runnable> showers = new ArrayList<Runnable>();
	private final MetaDataListener listener = evt -> {
		if (evt.getUpdated() == PropertiesControlsManager.this.obj) {
			showValues();
		}
	};

	public PropertiesControlsManager(Shell shell, List<PropertyDescriptorGroup> groups, IObject obj, Color background) {
		this.groups = groups;
		this.obj = obj;
		this.background = background;
	}

	public TabFolder createTabPane(Composite parent) {
		TabFolder folder = new TabFolder(parent, SWT.TOP);
		folder.setLayoutData(new GridData(GridData.FILL_BOTH));
		for (PropertyDescriptorGroup group : groups) {
			TabItem tab = new TabItem(folder, SWT.NONE);
			tab.setText(MetaDataManager.getLabel(group.getId()));
			Composite page = new Composite(folder, SWT.NONE);
			page.setLayout(new GridLayout(2, false));
			page.setBackground(background);
			page.setBackgroundMode(SWT.INHERIT_DEFAULT);
			for (PropertyDescriptor pd : group.getProperties()) {
				Label label = new Label(page, SWT.NONE);
				label.setText(MetaDataManager.getLabel(pd.getId()));
				label.setBackground(background);
				createControl(page, pd);
			}
			tab.setControl(page);
		}
		MetaDataManager.addMetaDataListener(listener);
		folder.addListener(SWT.Dispose, e -> MetaDataManager.removeMetaDataListener(listener));
		showValues();
		return folder;
	}

	private void showValues() {
		for (Runnable r : showers) {
			r.run();
		}
	}

	private void createControl(Composite page, PropertyDescriptor pd) {
		String id = pd.getId();
		List<Object> allowed = pd.getAllowedValues(obj);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		if (!allowed.isEmpty()) {
			Combo combo = new Combo(page, SWT.READ_ONLY);
			combo.setLayoutData(gd);
			for (Object v : allowed) {
				combo.add(String.valueOf(v));
			}
			combo.addListener(SWT.Selection, e -> obj.setProperty(id, value(pd, combo.getSelectionIndex())));
			showers.add(() -> {
				if (!combo.isDisposed()) {
					Object v = obj.getProperty(id);
					combo.select(v instanceof Boolean ? ((Boolean) v ? 1 : 0) : v instanceof Number ? ((Number) v).intValue() : -1);
				}
			});
		} else if ("Boolean".equals(pd.getType())) {
			Button check = new Button(page, SWT.CHECK);
			check.addListener(SWT.Selection, e -> obj.setProperty(id, check.getSelection()));
			showers.add(() -> {
				if (!check.isDisposed()) {
					check.setSelection(Boolean.TRUE.equals(obj.getProperty(id)));
				}
			});
		} else if ("Byte".equals(pd.getType()) || "Integer".equals(pd.getType())) {
			Spinner spinner = new Spinner(page, SWT.BORDER);
			spinner.setMaximum("Byte".equals(pd.getType()) ? 127 : Integer.MAX_VALUE);
			spinner.addListener(SWT.Selection, e -> obj.setProperty(id, value(pd, spinner.getSelection())));
			showers.add(() -> {
				if (!spinner.isDisposed()) {
					Object v = obj.getProperty(id);
					spinner.setSelection(v instanceof Number ? ((Number) v).intValue() : 0);
				}
			});
		} else {
			Text text = new Text(page, SWT.SINGLE | SWT.BORDER);
			text.setLayoutData(gd);
			Runnable store = () -> {
				if (!text.getText().equals(String.valueOf(obj.getProperty(id)))) {
					obj.setProperty(id, text.getText());
				}
			};
			text.addListener(SWT.FocusOut, e -> store.run());
			text.addListener(SWT.DefaultSelection, e -> store.run());
			showers.add(() -> {
				if (!text.isDisposed()) {
					Object v = obj.getProperty(id);
					text.setText(v == null ? "" : v.toString());
				}
			});
		}
	}

	private static Object value(PropertyDescriptor pd, int index) {
		switch (pd.getType()) {
		case "Boolean":
			return index == 1;
		case "Byte":
			return (byte) index;
		case "Integer":
			return index;
		default:
			return String.valueOf(pd.getAllowedValues().get(index));
		}
	}
}
