package javax.microedition.amms;

import javax.microedition.media.Control;
import javax.microedition.media.Controllable;

public class Spectator implements Controllable {
    
    public Spectator() {
    }

    /**
     * No controls are exposed. getControl returns null; getControls returns an empty array.
     */
    public Control getControl(String type) {
        return null;
    }

    public Control[] getControls() {
        return new Control[0];
    }
}
