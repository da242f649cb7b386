package javax.microedition.amms;

import javax.microedition.media.Control;
import javax.microedition.media.Controllable;

public class Spectator implements Controllable {
    
    public Spectator() {
    }

    /**
     * No controls are exposed. Both getters return null, not an empty array.
     */
    public Control getControl(String type) {
        return null;
    }

    public Control[] getControls() {
        return null;
    }
}
