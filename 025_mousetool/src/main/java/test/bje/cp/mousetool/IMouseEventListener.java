package test.bje.cp.mousetool;

/**
 * Called on the manager's worker thread, once per queued event.
 */
public interface IMouseEventListener {
	public void handleIMouseEvent(IMouseEvent event);
}
