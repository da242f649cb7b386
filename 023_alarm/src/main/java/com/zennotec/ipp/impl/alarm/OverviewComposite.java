/*
 * Builds a scrollable side panel of read-only StyledText rows (general settings, objects, eight
 * message circuits named from the enclosing panel's resources, contacts) above a toolbar with an
 * edit button, and routes mouse, focus, key and traversal events from those rows back into this
 * one listener object. Activating one of the three fixed rows highlights it and asks the
 * AlarmEditor to open the matching view, while circuit rows can instead be renamed in place.
 * Renaming lays a Text box over the circuit row, and when that box loses focus its text is copied
 * into the row and into labelNames, which getCircuitNames hands out. The fields circuitIndex,
 * selectedLabel, lastOpenedOverview, beforeMouseDown and allowRename carry selection and click
 * state between the handlers.
 */
package com.zennotec.ipp.impl.alarm;

import com.zennotec.ipp.core.gui.expand.DefaultExpandComposite;
import com.zennotec.ipp.core.gui.expand.ToolBarView;
import com.zennotec.ipp.core.objects.IGenericContainer;
import com.zennotec.ipp.core.objects.IPanel;
import com.zennotec.ipp.core.properties.CPResourceManager;
import com.zennotec.ipp.core.resources.ColorHolder;
import com.zennotec.ipp.core.resources.ResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;

/**
 * Overview composite listing general settings, objects, message circuits and
 * contacts
 */
public class OverviewComposite extends DefaultExpandComposite implements ControlListener, SelectionListener, MouseListener, FocusListener, KeyListener, TraverseListener {
	/**
	 * Scrolls overviewComposite; its resize listener keeps the page increments equal to the
	 * visible area.
	 */
	private ScrolledComposite allTreesComposite;
	private Composite overviewComposite; // composite for all overviews

	private ToolBarView toolbarView;
	private StyledText objectsLabel;
	private StyledText contactsLabel;
	private StyledText genSettingsLabel;
	private Button editButton;
	private AlarmEditor editor;
	/**
	 * Height in pixels given to the toolbar composite when it is built.
	 */
	private static int footBarHeight = 10;
	/**
	 * Current circuit names, slot i for circuit i+1; this is the array getCircuitNames returns,
	 * and each committed rename updates it.
	 */
	private String[] labelNames = new String[8];
	/**
	 * The eight circuit rows; each carries its slot number as widget data "index".
	 */
	private StyledText[] messageCircuits;
	/**
	 * Fixed row that last took focus; it is un-highlighted when a circuit row takes focus, and it
	 * starts as the contacts row.
	 */
	private StyledText selectedLabel;

	/**
	 * @param parent
	 *            parent ui element
	 * @param e
	 *            parent editor
	 */
	public OverviewComposite(Composite parent, AlarmEditor e) {
		super(parent);
		editor = e;
		// Created before initGUI because createLabel assigns this cursor to every row.
		cursor = new Cursor(editor.getDisplay(), SWT.CURSOR_ARROW);
		initGUI();
	}

	private void initGUI() {
		messageCircuits = new StyledText[8];

		allTreesComposite = new ScrolledComposite(expandComposite, SWT.H_SCROLL | SWT.V_SCROLL);
		GridLayout gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.marginTop = 0;
		gl.marginBottom = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		allTreesComposite.setLayout(gl);
		allTreesComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		overviewComposite = new Composite(allTreesComposite, SWT.NONE);
		gl = new GridLayout(1, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.marginTop = 0;
		gl.marginBottom = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		overviewComposite.setLayout(gl);
		overviewComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		overviewComposite.setBackground(ColorHolder.libraryBackgroundColor);

		genSettingsLabel = createLabel(overviewComposite, com.zennotec.ipp.editors.core.Messages.getString("editors.GeneralSettings"), false);
		objectsLabel = createLabel(overviewComposite, com.zennotec.ipp.editors.core.Messages.getString("editors.Objects"), false);

		Label sep = new Label(overviewComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd = new GridData();
		gd.horizontalIndent = 4;
		gd.widthHint = 260;
		sep.setLayoutData(gd);

		// circuit names come from the resources of the enclosing panel
		AlarmApplication application = editor.getApplication();
		// Walks up the container chain to the nearest IPanel, whose resource manager holds the
		// circuit names.
		IGenericContainer container = application.getParent();
		while (container != null && !(container instanceof IPanel))
			container = container.getParent();

		CPResourceManager manager = CPResourceManager.getInstance((IPanel) container);
		for (int i = 0; i < 8; ++i) {
			// Keys run from "Circuit1.Name" to "Circuit8.Name"; a missing entry falls back to the
			// editor's default text.
			String circuitName = manager.get(application, "Circuit" + (i + 1) + ".Name");
			labelNames[i] = circuitName == null ? AlarmEditor.DEFAULT_TEXT : circuitName;
			messageCircuits[i] = createLabel(overviewComposite, labelNames[i], true);
			// focusGained, mouseUp and keyTraversed read this index to tell circuit rows apart
			// from the fixed rows, which have no "index".
			messageCircuits[i].setData("index", i); //$NON-NLS-1$
		}

		sep = new Label(overviewComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		gd = new GridData();
		gd.horizontalIndent = 4;
		gd.verticalIndent = 2;
		gd.widthHint = 260;
		sep.setLayoutData(gd);

		contactsLabel = createLabel(overviewComposite, Messages.getString("editors.alarm.contacts"), false);
		selectedLabel = contactsLabel;

		allTreesComposite.setContent(overviewComposite);
		allTreesComposite.setExpandHorizontal(true);
		allTreesComposite.setExpandVertical(true);
		allTreesComposite.addControlListener(this);

		// The parent's current size gives the toolbar its initial width.
		Point size = expandComposite.getParent().getSize();
		// Initialise Toolbar
		Composite toolbarComposite = new Composite(expandComposite, SWT.NONE);

		GridLayout toolbarLayout = new GridLayout();
		toolbarLayout.numColumns = 1;
		toolbarLayout.marginHeight = 0;
		toolbarLayout.marginWidth = 0;
		toolbarLayout.verticalSpacing = 0;
		toolbarComposite.setLayout(toolbarLayout);
		toolbarComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		toolbarComposite.setSize(size.x, footBarHeight);

		toolbarView = new ToolBarView(toolbarComposite);
		// The edit button renames the selected circuit row through editAction; focusGained
		// switches it on and off.
		editButton = toolbarView.createButton(ResourceManager.getImage("IP_PB_edit_def.png", null));
		editButton.addSelectionListener(this);
	}

	public void controlMoved(ControlEvent e) {
	}

	public void controlResized(ControlEvent e) {
		Object source = e.getSource();
		if (source instanceof ScrolledComposite) {
			ScrolledComposite sc = (ScrolledComposite) source;
			// Page increments equal to the client area's height and width make a page click scroll
			// by exactly one visible screen.
			Rectangle r = sc.getClientArea();
			ScrollBar sb = sc.getVerticalBar();
			if (sb != null)
				sb.setPageIncrement(r.height);
			sb = sc.getHorizontalBar();
			if (sb != null)
				sb.setPageIncrement(r.width);
		}
	}

	private void editAction() {
		// circuitIndex is -1 until a circuit row has taken focus, and in that case nothing
		// happens.
		if (circuitIndex != -1) {
			StyledText styledText = messageCircuits[circuitIndex];

			Rectangle b = styledText.getBounds();
			Text textbox = new Text(styledText.getParent(), SWT.BORDER + SWT.SINGLE);
			String str = styledText.getText();
			textbox.setText(str);
			textbox.forceFocus();
			// Puts the caret after the existing name.
			textbox.setSelection(str.length() + 1);
			textbox.setLocation(b.x, b.y);
			// setBounds copies the row's rectangle so the box sits exactly over it; the layout is
			// not rerun, so positions stay put.
			textbox.setBounds(b);

			// moveAbove(null) puts the row first among its siblings, on top of the drawing order,
			// and the box is then placed above it so it covers the row; focusLost moves the row
			// back to its slot.
			styledText.moveAbove(null);
			textbox.moveAbove(styledText);
			textbox.addFocusListener(this);
			textbox.addKeyListener(this);
			textbox.addTraverseListener(this);
			// Stored under "i" rather than "index", which lets keyPressed and focusLost recognise
			// the edit box.
			textbox.setData("i", new Integer(circuitIndex));
		}
	}

	private void setEditEnabled(boolean enable) {
		if (editButton == null)
			return;

		boolean enabled = editButton.getEnabled();

		// Calls setEnabled only when the state actually changes.
		if ((enabled && !enable) || (!enabled && enable))
			editButton.setEnabled(enable);
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void widgetSelected(SelectionEvent e) {
		Object source = e.getSource();

		if (source == editButton) {
			editAction();
		} else if (source instanceof StyledText) {
			StyledText text = (StyledText) source;
			// Collapses any text selection, so a row shows only its highlight colours.
			text.setSelection(0, 0);
		}
	}

	/**
	 * Set on each press and cleared by a double-click or a started rename; mouseUp starts a rename
	 * only while it is true.
	 */
	private boolean allowRename = false;
	/**
	 * Row last released, or last to lose focus; a press on it does not reopen its view, and a
	 * release on it may start a rename.
	 */
	private StyledText beforeMouseDown = null;

	public void mouseDoubleClick(MouseEvent e) {
		// Clearing the flag keeps the release that follows a double-click from opening the rename
		// box.
		allowRename = false;
		if (e.getSource() instanceof StyledText) {
			StyledText text = (StyledText) e.widget;
			openOverview(text);
		}
	}

	public void mouseDown(MouseEvent e) {
		allowRename = true;
		if (e.getSource() instanceof StyledText) {
			StyledText text = (StyledText) e.widget;
			if (beforeMouseDown == text)
				return;
			openOverview(text);
		}
	}

	private void openOverview(StyledText styledText) {
		// Circuit rows match none of the branches, so for them only lastOpenedOverview changes.
		if (styledText == genSettingsLabel)
			editor.openGeneralSettings();
		else if (styledText == objectsLabel)
			editor.openObjectsOverview();
		else if (styledText == contactsLabel)
			editor.openContactsOverview();
		// keyTraversed compares against this so that pressing Enter does not reopen the view
		// already shown.
		lastOpenedOverview = styledText;
	}

	public void mouseUp(MouseEvent e) {
		if (e.getSource() instanceof StyledText) {
			StyledText text = (StyledText) e.widget;
			if (beforeMouseDown == text) {
				if (text.getData("index") != null) {
					// For example, a first release on circuit 3 only stores it in beforeMouseDown;
					// a second press and release on the same row, while it is the selected
					// circuit, opens the edit box.
					if (((Integer) text.getData("index")).intValue() == circuitIndex && allowRename) {
						editAction();
						allowRename = false;
					}
				}
			} else
				beforeMouseDown = text;
		}
	}

	// for tab setting
	public void setInitTab() {
		// Highlights the contacts row and opens its view, then gives the row keyboard focus.
		setContacts(true);
		contactsLabel.forceFocus();
	}

	private StyledText lastOpenedOverview;

	/**
	 * Inverts the colours of the chosen row, restores normal colours and clears the selection on
	 * the other two, and opens the view when openTab is true; setObjects and setContacts follow
	 * the same pattern.
	 */
	private void setGeneralSettings(boolean openTab) {
		genSettingsLabel.setBackground(ColorHolder.textColor);
		genSettingsLabel.setForeground(ColorHolder.libraryBackgroundColor);
		contactsLabel.setBackground(ColorHolder.libraryBackgroundColor);
		contactsLabel.setForeground(ColorHolder.textColor);
		objectsLabel.setBackground(ColorHolder.libraryBackgroundColor);
		objectsLabel.setForeground(ColorHolder.textColor);
		contactsLabel.setSelection(0, 0);
		objectsLabel.setSelection(0, 0);
		if (openTab)
			openOverview(genSettingsLabel);
	}

	private void setObjects(boolean openTab) {
		objectsLabel.setBackground(ColorHolder.textColor);
		objectsLabel.setForeground(ColorHolder.libraryBackgroundColor);
		contactsLabel.setBackground(ColorHolder.libraryBackgroundColor);
		contactsLabel.setForeground(ColorHolder.textColor);
		genSettingsLabel.setBackground(ColorHolder.libraryBackgroundColor);
		genSettingsLabel.setForeground(ColorHolder.textColor);
		genSettingsLabel.setSelection(0, 0);
		contactsLabel.setSelection(0, 0);
		if (openTab)
			openOverview(objectsLabel);
	}

	private void setContacts(boolean openTab) {
		contactsLabel.setBackground(ColorHolder.textColor);
		contactsLabel.setForeground(ColorHolder.libraryBackgroundColor);
		objectsLabel.setBackground(ColorHolder.libraryBackgroundColor);
		objectsLabel.setForeground(ColorHolder.textColor);
		genSettingsLabel.setBackground(ColorHolder.libraryBackgroundColor);
		genSettingsLabel.setForeground(ColorHolder.textColor);
		genSettingsLabel.setSelection(0, 0);
		objectsLabel.setSelection(0, 0);
		if (openTab)
			openOverview(contactsLabel);
	}

	/**
	 * Selected circuit slot, 0 to 7, or -1 before any circuit row has taken focus; focusing a
	 * fixed row removes the circuit's highlight but keeps this value.
	 */
	private int circuitIndex = -1;

	public void focusGained(FocusEvent e) {
		if (e.widget instanceof StyledText) {
			StyledText styledText = (StyledText) e.widget;
			if (styledText == genSettingsLabel) {
				setGeneralSettings(false);
				selectedLabel = genSettingsLabel;
			}
			if (styledText == objectsLabel) {
				setObjects(false);
				selectedLabel = objectsLabel;
			}
			if (styledText == contactsLabel) {
				setContacts(false);
				selectedLabel = contactsLabel;
			}
			// Un-highlights the previously selected circuit before the newly focused row is
			// marked.
			if (circuitIndex != -1) {
				messageCircuits[circuitIndex].setBackground(ColorHolder.libraryBackgroundColor);
				messageCircuits[circuitIndex].setForeground(ColorHolder.textColor);
				// unselect text
				messageCircuits[circuitIndex].setSelection(0, 0);
			}

			Object indexData = styledText.getData("index");
			if (indexData != null) {
				circuitIndex = ((Integer) indexData).intValue();
				styledText.setBackground(ColorHolder.textColor);
				styledText.setForeground(ColorHolder.libraryBackgroundColor);
				// The edit button is enabled only while a circuit row has focus; a fixed row
				// disables it.
				setEditEnabled(true);
				// The fixed row still named in selectedLabel loses its highlight, so only the
				// circuit appears selected.
				if (selectedLabel != null) {
					selectedLabel.setBackground(ColorHolder.libraryBackgroundColor);
					selectedLabel.setForeground(ColorHolder.textColor);
					// unselect text
					selectedLabel.setSelection(0, 0);
				}
			} else
				setEditEnabled(false);
		}
	}

	public void focusLost(FocusEvent e) {
		if (e.getSource() instanceof Text) {
			Text text = (Text) e.widget;
			int index = ((Integer) text.getData("i")).intValue();
			// Returns the row to its slot to undo the reordering done by editAction: before the
			// next circuit row, or for slot 7, which has no next row, after slot 6.
			if (index != 7)
				messageCircuits[index].moveAbove(messageCircuits[index + 1]);
			else
				messageCircuits[index].moveBelow(messageCircuits[6]);

			String str = text.getText();
			messageCircuits[index].setText(str);
			labelNames[index] = str;
			// Disposing the box after copying its text ends the edit and leaves the renamed row
			// visible.
			text.dispose();
		} else if (e.getSource() instanceof StyledText) {
			// Remembering the row that lost focus makes a later press on it skip reopening, and a
			// later release count toward a rename.
			beforeMouseDown = (StyledText) e.widget;
		}
	}

	public String[] getCircuitNames() {
		// Returns the live array, so later renames show up in it.
		return labelNames;
	}

	public void keyPressed(KeyEvent e) {
		// Enter in the edit box moves focus back to its circuit row, which fires focusLost on the
		// box and so commits the new name.
		if (e.keyCode == SWT.CR) {
			if (e.widget.getData("i") != null) {
				circuitIndex = ((Integer) e.widget.getData("i")).intValue();
				messageCircuits[circuitIndex].forceFocus();
			}
		}
	}

	public void keyReleased(KeyEvent e) {
		// A key released on a circuit row makes that row the selected circuit and gives it focus.
		if (e.widget.getData("index") != null) {
			circuitIndex = ((Integer) e.widget.getData("index")).intValue();
			messageCircuits[circuitIndex].forceFocus();
		}
	}

	public void keyTraversed(TraverseEvent e) {
		// press Enter key
		if (e.widget instanceof StyledText) {
			StyledText text = (StyledText) e.widget;
			if (e.keyCode == SWT.CR) {
				if (text == genSettingsLabel) {
					// Enter on a fixed row opens its view only if that view is not already the
					// last one opened; doit=false stops the default traversal.
					if (lastOpenedOverview != text) {
						setGeneralSettings(true);
						e.doit = false;
					}
				} else if (text == contactsLabel) {
					if (lastOpenedOverview != text) {
						setContacts(true);
						e.doit = false;
					}
				} else if (text == objectsLabel) {
					if (lastOpenedOverview != text) {
						setObjects(true);
						e.doit = false;
					}
				} else {
					// Enter on a circuit row opens the rename box for that row.
					if (text.getData("index") != null) {
						circuitIndex = ((Integer) text.getData("index")).intValue();
						editAction();
						e.doit = false;
					}
				}
			}
		} else if (e.widget instanceof Text) {
			// Traversal is cancelled inside the edit box so that Tab or Enter does not move focus
			// away by traversal; keyPressed handles Enter instead.
			e.doit = false;
		}
	}

	private Cursor cursor;

	@Override
	public void dispose() {
		super.dispose();
		// This object created the cursor in its constructor, so it releases it here, and setting
		// it to null prevents a second release.
		if (cursor != null) {
			cursor.dispose();
			cursor = null;
		}
	}

	private StyledText createLabel(Composite parent, String text, boolean height) {
		StyledText styledText = new StyledText(parent, SWT.NONE);
		styledText.setBackground(ColorHolder.libraryBackgroundColor);
		styledText.setText(text);
		styledText.addMouseListener(this);

		GridData grid = new GridData();
		grid.horizontalIndent = 4;
		grid.verticalIndent = 2;
		grid.widthHint = 260;
		// Circuit rows get a fixed 15-pixel height hint, while the fixed rows size to their text.
		if (height)
			grid.heightHint = 15;
		styledText.setLayoutData(grid);
		styledText.setEditable(false);
		// Read-only with no caret, so the row behaves like a clickable label.
		styledText.setCaret(null);

		// Selection colours match the highlight colours, so selected text looks the same as a
		// highlighted row.
		styledText.setSelectionBackground(ColorHolder.textColor);
		styledText.setSelectionForeground(ColorHolder.libraryBackgroundColor);

		styledText.addFocusListener(this);
		styledText.addTraverseListener(this);
		styledText.addSelectionListener(this);
		styledText.setCursor(cursor);
		return styledText;
	}
}
