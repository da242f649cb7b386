package com.zennotec.cp.impl.gui.scenes;

import com.zennotec.cp.app.appmodel.ApplicationLocalizer;
import com.zennotec.cp.app.gui.dialogs.EditFieldDialog;
import com.zennotec.cp.app.gui.dialogs.KDialog;
import com.zennotec.cp.app.gui.dialogs.NumpadDialog;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.app.scenes.ScenesCommandInfo;
import com.zennotec.cp.sys.dpe.DPFunction;
import com.trolltech.qt.core.QCoreApplication;

/**
 * This class triggers the display of the <code>EditFieldDialog</code> that
 * allows users to enter the value to send with the function. It then clamps
 * the value to the function's display limits, and then asks the parent panel
 * to update the value.
 * 
 */
public class EditFieldDialogHandler implements Runnable {

	/** parent scene editor panel */
	SceneEditorPanel parent;
	/** dialog title */
	private String title;
	/** OK button text */
	private String okButtonText;

	/** object to update with selected value */
	ScenesCommandInfo command;

	/** the dialog displayed by this handler */
	private EditFieldDialog dialog;

	/**
	 * showEditFieldDialog sets these for each dialog, and run() reads them afterwards. Only the
	 * value that matches isDouble is meaningful at a given time.
	 */
	private boolean isDouble;
	private long valueLong;
	private double valueDouble;

	/**
	 * Default constructor.
	 * 
	 * @param parent
	 *            parent panel to update with entered values
	 * @param localizer
	 *            localizer to use for strings
	 */
	public EditFieldDialogHandler(SceneEditorPanel parent,
			ApplicationLocalizer localizer) {
		this.parent = parent;

		// load a title and OK button from the localizer
		title = localizer.getLocalizedProperty("Input.Dialog.Title");
		okButtonText = localizer.getLocalizedProperty("Input.Dialog.Button.OK");
	}

	/**
	 * Shows the edit field dialog for the given function.
	 * 
	 * @param command
	 *            function info currently storing the value
	 */
	public void showEditFieldDialog(ScenesCommandInfo command) {
		// save data locally
		this.command = command;

		// get DPF
		// create numpad dialog - unsigned types don't allow negatives
		byte type = command.getDPFunction().getDataType();
		// Only these three data types block negative entry in the numpad. Every other type lets a
		// sign be entered.
		boolean allowNegatives = type != 5 && type != 8 && type != 11;

		// get the current value set for this function
		Object value = command.getValue();

		// set flags
		isDouble = (type == 9 || type == 12);

		// Every call overwrites this handler's fields. One handler therefore serves one open
		// dialog at a time.
		dialog = EditFieldDialog.getInstance(allowNegatives, isDouble);

		// set localized properties
		dialog.setHeaderTitle(title);
		dialog.setOkButtonText(okButtonText);

		// update value
		if (isDouble) {
			// The stored value must be a Number. A null or non-numeric value fails here, before
			// any dialog is shown.
			valueDouble = ((Number) value).doubleValue();
			dialog.setValue(valueDouble);
		} else {
			valueLong = ((Number) value).longValue();
			dialog.setValue(valueLong);
		}

		// invoke modal dialog on new thread, to get it off the QT thread
		Thread t = new Thread(this);
		// The dialog blocks until OK or Cancel. It runs on its own thread so the QT thread stays
		// free for drawing.
		t.start();
	}

	/**
	 * This is run on separate thread so as to leave QT thread available for GUI
	 * updates as normal. Once this method finishes, the selected value is, if
	 * different, set into the function and the list updated through the QT
	 * thread.
	 */
	public void run() {
		// display dialog and wait for OK/CANCEL
		dialog.showDialog(true);

		// if a new value was entered and it is different to the earlier value...
		boolean isModified = (isDouble && valueDouble != dialog
				.getValueDouble())
				|| (!isDouble && valueLong != dialog.getValue());
		// An unchanged value skips both the clamping and the panel update.
		if (isModified) {
			// verify new value is in limits of the function's data type
			DPFunction function = command.getDPFunction();
			Number min = function.getDisplayMin();
			Number max = function.getDisplayMax();
			Object value = null;
			if (isDouble) {
				value = new Double(dialog.getValueDouble());
			} else {
				value = new Long(dialog.getValue());
			}
			// validate against min and max values
			switch (function.getDataType()) {
			// Values outside the range are clamped to the function's display limits, not rejected.
			// For example, with limits 0 to 100, an entry of 150 is stored as 100 and an entry of
			// -5 as 0.
			case 4:
				long l8 = ((Long) value).longValue();
				if (l8 < min.byteValue()) {
					value = new Long(min.byteValue());
				} else if (l8 > max.byteValue()) {
					value = new Long(max.byteValue());
				}
				break;
			case 5:
			case 8:
			case 10:
				long l = ((Long) value).longValue();
				if (l < min.intValue()) {
					value = new Long(min.intValue());
				} else if (l > max.intValue()) {
					value = new Long(max.intValue());
				}
				break;
			case 7:
				long l16 = ((Long) value).longValue();
				if (l16 < min.shortValue()) {
					value = new Long(min.shortValue());
				} else if (l16 > max.shortValue()) {
					value = new Long(max.shortValue());
				}
				break;
			case 9:
			case 12:
				// Only these two types yield a Double here, since isDouble was set from the same
				// type codes. Every other case casts to Long.
				double d = ((Double) value).doubleValue();
				if (d < min.doubleValue()) {
					value = new Double(min.doubleValue());
				} else if (d > max.doubleValue()) {
					value = new Double(max.doubleValue());
				}
				break;
			case 11:
			case 17:
				long l64 = ((Long) value).longValue();
				if (l64 < min.longValue()) {
					value = new Long(min.longValue());
				} else if (l64 > max.longValue()) {
					value = new Long(max.longValue());
				}
				break;
			default:
				// For any data type not listed, the entered value is dropped and the panel is not
				// updated.
				return;
			}

			// update display in QT thread
			final Object finalValue = value;
			// This method runs off the QT thread, so the panel update is posted back to it.
			// finalValue exists because the anonymous class needs a final reference.
			QCoreApplication
					.invokeLater(new QTRunnable() {
						public void safeRun() {
							// update list - this will cause data to be stored
							// also
							parent.updateValue(command, finalValue);
						}
					});
		}
	}

}
