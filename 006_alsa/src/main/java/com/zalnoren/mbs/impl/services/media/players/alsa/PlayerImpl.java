/*
 * Adapts the native ALSA file player to the lifecycle of its base class. Realize and prefetch
 * create the native wrapper and register this object to receive its events. Start splits the
 * locator into a file path and an optional PCM device and plays it; stop pauses; deallocate and
 * close quit and drop the wrapper. Volume and mixer controls come from MixerFactory for the
 * configured mixer channel. Media time can be read but not set, and no DataSource or InputStream
 * source is accepted.
 */
package com.zalnoren.mbs.impl.services.media.players.alsa;

import com.zalnoren.mbs.services.media.MonolithicPlayer;
import com.zalnoren.mbs.services.media.util.AbstractPlayer;
import com.zalnoren.mbs.services.media.util.mixer.MixerFactory;

import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.media.protocol.DataSource;

/**
 * Extended JSR135 player implementation
 */
public class PlayerImpl extends AbstractPlayer implements MonolithicPlayer {
    /**
     * Mixer channel name used for the volume control 
     */
    public static final String MIXER_CHANNEL   = System.getProperty("media.alsaplayer.volume.channel", "PCM");

    /**
     * The underlying ALSA player
     */
    private AlsaPlayerImpl player;

    /**
     * Extended VolumeControl object
     */
    private VolumeControl volumeControl;

    // PCM device format
    private static final String PCM_DEV_FMT = "?pcm_dev=";

    //Cached refs
    static Class sourceControlClass;
    /**
     * These caches are shared by all instances and filled on first use by doGetControl() or
     * getControls(), so each class name is looked up once.
     */
    static Class volumeControlClass;
    static Class advancedMixerControlClass;

    protected void doRealize() throws MediaException {
        // configure logging
        super.log().setDebug(Boolean.getBoolean("media.alsaplayer.debug"));
        super.log().setPrintOnConsole(Boolean.getBoolean("media.alsaplayer.console"));
        this.player = new AlsaPlayerImpl(super.log());
    }

    protected boolean doPrefetch() throws MediaException {
        // Recreates the wrapper if doDeallocate() dropped it, and registers this player as its
        // event sender so run() reports endOfMedia and error here. The return value comes from the
        // media.alsaplayer.autostart property.
        if(player == null) this.player = new AlsaPlayerImpl(super.log());
        player.setEventSender(this);
        return Boolean.getBoolean("media.alsaplayer.autostart");
    }

    protected void doDeallocate() {
        // The event sender is detached before quit(), so the ending playback thread has no sender
        // left to report to.
        if(player != null) {
            player.setEventSender(null);
            player.quit();
            player = null;
        }
        volumeControl = null;
    }

    protected void doClose()
    {
        // Closing releases the same resources as deallocation.
        doDeallocate();
    }

    protected void doStart() throws MediaException {
        // remove the protocol prefix
        int proto_ind = super.locator.indexOf("://");
        if(proto_ind == -1) {
            throw new MediaException("Missing player protocol! - "+super.locator);
        }
        String uri = super.locator.substring(proto_ind+3);

        String pcm_dev = null;
        // check for pcm_dev optional param
        int opt_index = uri.indexOf(PCM_DEV_FMT);
        // The device name is everything after '?pcm_dev=' up to the end, and the path is what
        // comes before it; the example yields uri 'song.wav' and pcm_dev 'hw:0,0'. Without the
        // option, pcm_dev stays null and is handed to play() as is.
        if(opt_index != -1) {
            // get pcm device & remove extra param
            pcm_dev = uri.substring(opt_index+PCM_DEV_FMT.length(), uri.length());
            uri = uri.substring(0, opt_index);
        }
        if(log().getDebug())
            log().debug("[PlayerImpl] doStart (uri: '"+uri+"', pcm_dev:'"+pcm_dev+"')", null);

        // start the player
        if(!player.play(uri, pcm_dev, getThreadPoolManager())) {
            // play() returns false when native init fails, when resuming a paused stream fails, or
            // when the thread did not start within the timeout.
            throw new MediaException("Could not start player for ("+uri+", dev:"+pcm_dev+")");
        }
    }

    protected void doStop() throws MediaException {
        // pause playback
        if(!player.stop()) {
            // play()'s stop() only pauses, so a later doStart() resumes the same stream; it fails
            // when nothing is playing.
            throw new MediaException("Could not stop player");
        }
    }

    /**
     * Matches the requested type name against three interfaces. The source control type returns
     * this player; the volume type returns a VolumeControl for MIXER_CHANNEL that is created once
     * per player and cleared by doDeallocate(); the advanced mixer type returns MixerFactory's
     * mixer control. Any other name gives null.
     */
    protected synchronized Control doGetControl(String type) {
        // lazy instance getter
        Class clazz = sourceControlClass == null ?
                        (sourceControlClass = classForName(
                            "com.zalnoren.mbs.services.media.control.SourceControl")) :
                        sourceControlClass;
        if(clazz.getName().equals(type)) {
            return this;
        }

        if(MIXER_CHANNEL != null) { // mixer controls supported
            // lazy instance getter
            clazz = volumeControlClass == null ?
                        (volumeControlClass = classForName(
                            "javax.microedition.media.control.VolumeControl")) :
                        volumeControlClass;
            if(clazz.getName().equals(type)) {
                // fixes double initialization with different instances
                if(volumeControl == null) volumeControl = MixerFactory.getVolumeControl(MIXER_CHANNEL);
                return volumeControl;
            } else {
                // lazy instance getter
                clazz = advancedMixerControlClass == null ?
                            (advancedMixerControlClass = classForName(
                                "com.zalnoren.mbs.services.media.control.AdvancedMixerControl")) :
                            advancedMixerControlClass;
                if(clazz.getName().equals(type)) {
                    return MixerFactory.getMixerControl();
                }
            }
        }
        return null;
    }

    public final Control[] getControls() {
        // The array holds this player alone, or also the mixer and volume controls when
        // MixerFactory provides a mixer control. Both extra entries come from doGetControl(), so
        // the volume entry is the same cached instance.
        boolean addVol = null != MIXER_CHANNEL && null != MixerFactory.getMixerControl();
        Control[] ret = new Control[addVol ? 3 : 1];
        ret[0] = this;
        if(addVol) {
            ret[1] = doGetControl((advancedMixerControlClass == null ?
                                    (advancedMixerControlClass = classForName("com.zalnoren.mbs.services.media.control.AdvancedMixerControl")) :
                                    advancedMixerControlClass).getName());
            ret[2] = doGetControl((volumeControlClass == null ?
                                   (volumeControlClass = classForName("javax.microedition.media.control.VolumeControl")) :
                                   volumeControlClass).getName());
        }
        return ret;
    }

    protected long doGetDuration() {
        // -1 marks an unknown duration: no wrapper after deallocation, or a locator without '://'.
        // The text passed on may still carry '?pcm_dev=', which getDuration() strips.
        if(player==null) return -1L;
        // remove the protocol prefix
        int proto_ind = super.locator.indexOf("://");
        if(proto_ind == -1) return -1L;
        return player.getDuration(super.locator.substring(proto_ind+3));
    }

    protected long doGetMediaTime() {
        // No wrapper, as after deallocation, gives -1, the same value the wrapper uses for an
        // unknown position.
        if(player==null) return -1L;
        return player.getMediaTime();
    }

    protected long doSetMediaTime(long now) throws MediaException {
        // Only a request for time 0 before the player is started succeeds, returning 0; any other
        // request throws.
        if(now==0 && super.state<STARTED)
            return 0;
        throw new MediaException("This method is not supported by the player");
    }

    public void setSource(DataSource source) throws MediaException {
        throw new MediaException("This method is not supported by the player");
    }

    public void setSource(InputStream stream, String type) throws MediaException {
        throw new MediaException("This method is not supported by the player");
    }

    public void sendEvent(String evt, Object data) {
        // A 'closed' event moves the player to CLOSED and releases the wrapper before the event is
        // forwarded; the state check means a repeated 'closed' event is only forwarded. The
        // doClose() call finds the wrapper already null.
        if(state!=CLOSED && "closed".equals(evt)) {
            state = CLOSED;
            doDeallocate();
            doClose();
        }
        super.sendEvent(evt, data);
    }

    static Class classForName(String className) {
        // Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the
        // lazy lookups in doGetControl() and getControls() need no throws clause.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
