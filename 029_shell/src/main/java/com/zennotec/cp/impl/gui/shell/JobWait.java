package com.zennotec.cp.impl.gui.shell;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QGraphicsSceneMouseEvent;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.dialogs.CustomBaseDialog;
import com.zennotec.cp.app.gui.util.InterruptableJob;

/**
 * One jobWaitDialog: the job runs on a thread of its own while a wait layer over the scene takes
 * the presses, but for those on the given component (a CustomBaseDialog only while its
 * enableMouseEventsDuringWaitCursor). Once the job has run for the delay (0 at once, negative
 * never) a wait dialog with the job's name and info shows; its Cancel button interrupts the job.
 * A dialog given as component stays above the wait dialog. Called on the Qt thread, start
 * returns at once; called elsewhere, it returns when the job has ended.
 */
class JobWait implements Runnable {

	private final Shell shell;
	private final InterruptableJob job;
	private final int delay;
	private final String name;
	private final String info;
	private final KComponent component;
	private Layer layer;
	private MessageDialog dialog;
	private double componentZ;
	private boolean lifted;
	private boolean done;

	JobWait(Shell shell, InterruptableJob job, int delay, String name, String info, KComponent component) {
		this.shell = shell;
		this.job = job;
		this.delay = delay;
		this.name = name != null ? name : "";
		this.info = info != null ? info : "";
		this.component = component;
	}

	void start() {
		Shell.runQt(new Runnable() {
			public void run() {
				layer = new Layer();
				shell.getScene().addItem(layer);
				layer.setZValue(Shell.WAIT_Z);
			}
		});
		new Thread(this, "Shell job " + name).start();
		if (delay >= 0) {
			QCoreApplication.invokeLater(delay, new Runnable() {
				public void run() {
					showDialog();
				}
			});
		}
		if (!QCoreApplication.isGuiThread()) {
			synchronized (this) {
				while (!done) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	}

	public void run() {
		try {
			job.run();
		} catch (Throwable t) {
			Activator.log.error("[Shell] job " + name, t);
		} finally {
			synchronized (this) {
				done = true;
				notifyAll();
			}
			QCoreApplication.invokeLater(new Runnable() {
				public void run() {
					close();
				}
			});
		}
	}

	private synchronized boolean isDone() {
		return done;
	}

	private void showDialog() {
		if (isDone() || layer == null) {
			return;
		}
		dialog = new MessageDialog("Shell.Wait", name, info, new String[] {shell.text("WAIT.CANCEL", "Cancel", null)}, true) {
			protected void buttonReleased(int button) {
				cancel();
			}
		};
		dialog.showDialogSync(false);
		dialog.setZValue(Shell.WAIT_Z + 1);
		if (component != null && component.parentItem() == null && component.scene() == shell.getScene() && !component.isDisposed()) {
			componentZ = component.zValue();
			lifted = true;
			component.setZValue(Shell.WAIT_Z + 2);
		}
	}

	private void cancel() {
		if (dialog != null) {
			dialog.setMessage(shell.text("WAIT.CANCELLING", "Cancelling...", null));
			dialog.setButtonEnabled(0, false);
		}
		try {
			job.interrupt();
		} catch (Throwable t) {
			Activator.log.error("[Shell] interrupt " + name, t);
		}
	}

	private void close() {
		if (lifted && !component.isDisposed() && component.zValue() == Shell.WAIT_Z + 2) {
			component.setZValue(componentZ);
		}
		if (dialog != null) {
			dialog.hideDialog();
			dialog.destroy();
			dialog = null;
		}
		if (layer != null) {
			layer.destroy();
			layer = null;
		}
	}

	/**
	 * Takes the presses on the scene while the job runs.
	 */
	private class Layer extends KComponent {

		Layer() {
			super("Shell.Wait");
			setBounds(GUIConstants.getSceneBounds());
		}

		protected Qt.MouseButton[] getAcceptedMouseButtons() {
			return new Qt.MouseButton[] { Qt.MouseButton.LeftButton };
		}

		public void mousePressEvent(QGraphicsSceneMouseEvent event) {
			if (passes(event.scenePos())) {
				event.ignore();
			} else {
				event.accept();
			}
		}

		private boolean passes(QPointF point) {
			if (component == null || component.isDisposed() || !component.isVisible() || component.scene() != scene()) {
				return false;
			}
			if (component instanceof CustomBaseDialog && !((CustomBaseDialog) component).enableMouseEventsDuringWaitCursor()) {
				return false;
			}
			return component.sceneBoundingRect().contains(point);
		}
	}
}
