// Stand-in for the IPP designer's undo manager over Eclipse's operation history.
package com.zennotec.ipp.core.undo;

import com.zennotec.ipp.core.objects.IObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.DefaultOperationHistory;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Runs operations and records them in the history. An operation run while another one runs, or
 * while adding to the history is stopped, is not recorded (the outer one undoes it). Operations
 * run while an object gathers go into one group, recorded at executeGatheredOperations and undone
 * at cancelGatheredOperations; a backward batch also becomes one group.
 */
public class DoManager {
	private static final IUndoContext context = new ObjectUndoContext(DoManager.class, "IPP");
	private static final DoManager instance = new DoManager();

	private final IOperationHistory history = new DefaultOperationHistory();
	private final Map<IObject, Group> gathered = new IdentityHashMap<IObject, Group>();
	private final Deque<Group> gathering = new ArrayDeque<Group>();
	private final Deque<Group> batches = new ArrayDeque<Group>();
	private int running;
	private int stopped;
	private boolean undoing;
	private boolean redoing;

	private DoManager() {
		history.setLimit(context, 100);
	}

	public static DoManager getInstance() {
		return instance;
	}

	public static IUndoContext getDefaultContext() {
		return context;
	}

	public void execute(IUndoableOperation op) {
		running++;
		try {
			op.execute(null, null);
		} catch (ExecutionException e) {
			throw new IllegalStateException(e);
		} finally {
			running--;
		}
		if (running == 0 && stopped == 0 && !undoing && !redoing) {
			record(op);
		}
	}

	private void record(IUndoableOperation op) {
		if (!batches.isEmpty()) {
			batches.peek().ops.add(op);
		} else if (!gathering.isEmpty()) {
			gathering.peek().ops.add(op);
		} else {
			if (!op.hasContext(context)) {
				op.addContext(context);
			}
			history.add(op);
		}
	}

	public void startGatherOperations(IObject obj) {
		Group group = new Group();
		gathered.put(obj, group);
		gathering.push(group);
	}

	public void executeGatheredOperations(IObject obj) {
		Group group = gathered.remove(obj);
		if (group != null) {
			gathering.remove(group);
			if (!group.ops.isEmpty()) {
				record(group);
			}
		}
	}

	public void cancelGatheredOperations(IObject obj) {
		Group group = gathered.remove(obj);
		if (group != null) {
			gathering.remove(group);
			undoing = true;
			try {
				group.undo(null, null);
			} catch (ExecutionException e) {
				throw new IllegalStateException(e);
			} finally {
				undoing = false;
			}
		}
	}

	public void startBackwardBatch() {
		batches.push(new Group());
	}

	public void stopBackwardBatch() {
		Group batch = batches.pop();
		if (!batch.ops.isEmpty()) {
			record(batch);
		}
	}

	public void stopAddToHistoryState() {
		stopped++;
	}

	public void startAddToHistoryState() {
		stopped--;
	}

	public boolean isPerformingUndo() {
		return undoing;
	}

	public boolean isPerformingRedo() {
		return redoing;
	}

	public boolean canUndo() {
		return history.canUndo(context);
	}

	public String getUndoLabel() {
		return canUndo() ? history.getUndoOperation(context).getLabel() : null;
	}

	public void undo() {
		undoing = true;
		try {
			history.undo(context, null, null);
		} catch (ExecutionException e) {
			throw new IllegalStateException(e);
		} finally {
			undoing = false;
		}
	}

	public void redo() {
		redoing = true;
		try {
			history.redo(context, null, null);
		} catch (ExecutionException e) {
			throw new IllegalStateException(e);
		} finally {
			redoing = false;
		}
	}

	/** Operations already run, undone last first and redone first first. */
	private static class Group extends AbstractOperation {
		final List<IUndoableOperation> ops = new ArrayList<IUndoableOperation>();

		Group() {
			super("Edit");
			addContext(context);
		}

		@Override
		public String getLabel() {
			return ops.isEmpty() ? super.getLabel() : ops.get(ops.size() - 1).getLabel();
		}

		public IStatus execute(IProgressMonitor monitor, IAdaptable info) {
			return Status.OK_STATUS;
		}

		public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			for (IUndoableOperation op : ops) {
				op.redo(monitor, info);
			}
			return Status.OK_STATUS;
		}

		public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			for (int i = ops.size() - 1; i >= 0; i--) {
				ops.get(i).undo(monitor, info);
			}
			return Status.OK_STATUS;
		}
	}
}
