/*
 * Stubs out the global audio-effects entry point: each factory method throws MediaException, and
 * each query for controls or supported types returns null, so callers get no modules, processors,
 * 3D sources or spectator.
 */
package javax.microedition.amms;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public class GlobalManager {

    /**
     * Stop the construction
     */
    GlobalManager() {
    }

    public static EffectModule createEffectModule() throws MediaException {
        throw new MediaException("not supported.");
    }

    public static MediaProcessor createMediaProcessor(String contentType)
        throws MediaException {
        throw new MediaException("not supported.");
    }

    public static SoundSource3D createSoundSource3D() throws MediaException {
        throw new MediaException("not supported.");
    }

    public static Control getControl(String type) {
        return null;
    }

    /**
     * Returns null, not an empty array as Spectator.getControls does, so callers must null-check.
     */
    public static Control[] getControls() {
        return null;
    }

    public static Spectator getSpectator() throws MediaException {
       throw new MediaException("Spectator not supported");
    }

    public static String[] getSupportedSoundSource3DPlayerTypes() {
        return null;
    }
    
    public static String[] getSupportedMediaProcessorInputTypes() {
        return null;
    }
}
