package test.bje.cp.mousetool;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import com.zennotec.cp.app.gui.basic.KMouseEvent;

/**
 * The event manager hands every scene event to its listeners, in order, on its own thread.
 */
public class IMouseEventManagerTest {

	@Test(timeout = 60000)
	public void everyEventArrivesInOrderWithoutWaitingForTheNext() throws Exception {
		IMouseEventManager manager = new IMouseEventManager();
		final Vector<IMouseEvent> got = new Vector<IMouseEvent>();
		manager.addIMouseEventListener(new IMouseEventListener() {
			public void handleIMouseEvent(IMouseEvent event) {
				got.add(event);
			}
		});
		try {
			int sent = 0;
			for (int round = 0; round < 2000; round++) {
				for (int i = 0; i < 10; i++) {
					manager.mousePressed(new KMouseEvent(null, KMouseEvent.MOUSE_PRESSED, sent++, round));
				}
				// the last event of a burst must arrive without a further event to wake the thread
				for (int i = 0; i < 200 && got.size() < sent; i++) {
					Thread.sleep(1);
				}
				assertEquals("round " + round, sent, got.size());
			}
			for (int i = 0; i < sent; i++) {
				assertEquals(i, got.get(i).x);
			}
		} finally {
			manager.close();
		}
	}
}
