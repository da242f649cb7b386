// Stand-in for the alarm editor's contact-table row: sensor and enable group address cells and 8 circuit choices.
package com.zennotec.ipp.impl.alarm;

import com.zennotec.ipp.core.Project;
import com.zennotec.ipp.core.objects.GroupAddress;
import com.zennotec.ipp.core.objects.ObjectsRegistry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class AlarmElement extends Composite implements FocusListener {

	/** Inputs per circuit, counted over the rows that have a sensor address. */
	private static int[] circuitCount = new int[8];
	private static String defaultText = AlarmEditor.DEFAULT_TEXT;
	private static AlarmElement marked;

	int currentRow;

	private final AlarmEditor editor;
	private final Input input;
	private final String label;
	private final Label sensorCell;
	private final Label enableCell;
	private final Button[] circuitButtons = new Button[8];
	private Color bg;
	private boolean isMarked;

	public static void clear() {
		circuitCount = new int[8];
		marked = null;
	}

	public static void setDefault(String text) {
		defaultText = text;
	}

	/** A null info makes an empty row with a new default input. */
	public AlarmElement(AlarmEditor editor, Composite table, Color bg, String label, Image icon, Input info) {
		super(table, SWT.NONE);
		this.editor = editor;
		this.label = label;
		this.bg = bg;
		if (info == null) {
			info = new Input();
			info.setCircuit1(true);
			info.setMonitoring(AlarmApplication.DEFAULT_VALUES.get("IN_MON_CYC").intValue());
			info.setTypeEntry(AlarmApplication.DEFAULT_VALUES.get("IN_TYPE").intValue());
			info.setDescr(defaultText);
			info.setOn(defaultText);
			info.setFailure(defaultText);
			info.setAtReleasing(defaultText);
			info.setAtFailure(defaultText);
		} else if (info.getGAsensor() != null && info.getCircuit() >= 0) {
			circuitCount[info.getCircuit()]++;
		}
		this.input = info;
		editor.addGroup(this);
		editor.addDataElement(info);
		currentRow = editor.getIndex(this);

		GridLayout gl = new GridLayout(icon == null ? 12 : 13, false);
		gl.marginHeight = 1;
		gl.marginWidth = 0;
		gl.horizontalSpacing = 0;
		setLayout(gl);
		setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		setBackgroundMode(SWT.INHERIT_FORCE);
		super.setBackground(bg);
		if (icon != null) {
			new Label(this, SWT.NONE).setImage(icon);
		}
		sensorCell = cell();
		new Label(this, SWT.SEPARATOR | SWT.VERTICAL).setLayoutData(new GridData(1, 19));
		enableCell = cell();
		new Label(this, SWT.SEPARATOR | SWT.VERTICAL).setLayoutData(new GridData(1, 19));
		for (int i = 0; i < 8; i++) {
			final int circuit = i;
			circuitButtons[i] = new Button(this, SWT.RADIO);
			circuitButtons[i].setSelection(input.getValue(i));
			GridData gd = new GridData(22, SWT.DEFAULT);
			gd.horizontalIndent = 5;
			circuitButtons[i].setLayoutData(gd);
			circuitButtons[i].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (((Button) e.widget).getSelection()) {
						setCircuit(circuit);
						mark();
					}
				}
			});
		}
		showAddresses();
		MouseAdapter click = new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				mark();
			}
		};
		addMouseListener(click);
		for (Control child : getChildren()) {
			child.addMouseListener(click);
		}
		addFocusListener(this);
		dropTarget(sensorCell, true);
		dropTarget(enableCell, false);
	}

	private Label cell() {
		Label cell = new Label(this, SWT.NONE);
		GridData gd = new GridData(162, 19);
		gd.horizontalIndent = 5;
		cell.setLayoutData(gd);
		return cell;
	}

	private void showAddresses() {
		GroupAddress ga = input.getGAsensor();
		sensorCell.setText(label + (ga == null ? "" : "   " + GroupAddress.getAsLabel(ga)));
		ga = input.getGAenable();
		enableCell.setText(ga == null ? "" : GroupAddress.getAsLabel(ga));
	}

	private void dropTarget(Label cell, final boolean sensor) {
		DropTarget target = new DropTarget(cell, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_DEFAULT);
		target.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		target.addDropListener(new DropTargetAdapter() {
			public void drop(DropTargetEvent event) {
				Object source = event.data != null ? event.data : ObjectsRegistry.getCurrentDragSource();
				if (source == null) {
					return;
				}
				// dragged addresses are newline-separated names; a row takes the first one
				String name = source.toString().split("\n")[0].trim();
				GroupAddress ga = Project.getActiveProject().getGroupAddress(name);
				if (ga != null) {
					setAddress(ga, sensor);
				}
			}
		});
	}

	/** What a drop does: binds the address as the row's sensor or enable address. */
	void setAddress(GroupAddress ga, boolean sensor) {
		if (!sensor) {
			input.setGA2(ga);
		} else {
			boolean wasEmpty = input.getGAsensor() == null;
			input.setGA1(ga);
			if (wasEmpty) {
				count(input.getCircuit(), 1);
				if (currentRow == editor.getGroupCount() - 1 && editor.getGroupCount() < 30) {
					editor.addElement(null);
				}
			}
		}
		showAddresses();
		layout(true);
		mark();
		editor.refreshMessageTree();
	}

	private void setCircuit(int circuit) {
		int old = input.getCircuit();
		if (old == circuit) {
			return;
		}
		for (int i = 0; i < 8; i++) {
			input.setValue(i, i == circuit);
		}
		if (input.getGAsensor() != null) {
			if (old >= 0) {
				count(old, -1);
			}
			count(circuit, 1);
			editor.refreshMessageTree();
		}
	}

	private void count(int circuit, int delta) {
		if (circuit < 0) {
			return;
		}
		circuitCount[circuit] += delta;
		editor.setVisibleCircuits(circuit, circuitCount[circuit] > 0);
	}

	public void decrMessCircuit(int circuit) {
		count(circuit, -1);
	}

	public void deleteElement() {
		if (marked == this) {
			marked = null;
		}
		editor.delete(currentRow);
	}

	/** Marks this row: the previous one is unpainted and the parameter area shows this input. */
	private void mark() {
		AlarmElement old = marked;
		marked = this;
		// focus first, so a text field losing focus still saves into the row it belongs to
		if (!isFocusControl()) {
			forceFocus();
		}
		if (old != null && old != this && !old.isDisposed()) {
			old.paintElement(false);
		}
		paintElement(true);
		editor.markGroup(currentRow);
	}

	public void paintElement(boolean marked) {
		isMarked = marked;
		super.setBackground(marked ? getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND) : bg);
	}

	/** The row colour, whether or not the row is painted as marked. */
	public Color getBackground() {
		return bg;
	}

	public void setBackground(Color color) {
		bg = color;
		paintElement(isMarked);
	}

	public void focusGained(FocusEvent e) {
		editor.setFocusedAny(true);
		if (marked != this) {
			mark();
		}
	}

	public void focusLost(FocusEvent e) {
		editor.setFocusedAny(false);
	}
}
