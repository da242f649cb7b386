package com.zalnoren.mbs.impl.services.media.players.alsa;

import com.zalnoren.mbs.services.media.util.AbstractPlayer;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.MediaException;
import javax.microedition.media.control.RecordControl;

/**
 * Control to control the recording
 */
class AlsaRecordControl implements RecordControl {

    /**
     * player
     */
    private RecorderImpl player;
    /**
     * locator
     */
    private String locator;
    /**
     * record stream
     */
    private OutputStream stream;
    /**
     * <code>true</code> if recording has been requested, otherwise <code>false</code>
     */
    private boolean recordRequested;

    /**
     * Constructor for the <code>AlsaRecordControl</code>
     * 
     * @param player the recorder player
     */
    public AlsaRecordControl(RecorderImpl player) {
        // While player is null, every method with a player guard does nothing. A stream and a
        // locator are mutually exclusive until commit() clears them.
        this.player = player;
    }

    /**
     * Sets the <code>OutputStream</code> for the <code>OutputStream</code> with
     * the specified content type.
     * 
     * @param stream the <code>OutputStream</code> to save the recorded media to
     * @see RecordControl#setRecordStream(OutputStream stream)
     */
    public synchronized void setRecordStream(OutputStream stream) {
        // Neither target may be replaced while a recording is requested or while the other target
        // is set.
        if(player == null) return;

        if(recordRequested) {
            throw new IllegalStateException("startRecord has been called and commit has not been called");
        }

        if(locator != null) {
            throw new IllegalStateException("setRecordLocation has been called and commit has not been called");
        }

        if(stream == null) {
            throw new IllegalArgumentException("null stream specified");
        }

        locator = null;
        this.stream = stream;
    }

    /**
     * Sets the locator for the new recorded media.
     * 
     * @param locator the locator for the media capturing
     * @throws IOException if the locator is of a known protocol but the media
     *             cannot be opened at this locator
     * @throws MediaException if the record location is invalid
     * @see RecordControl#setRecordLocation(String locator)
     */
    public synchronized void setRecordLocation(String locator)
            throws IOException, MediaException {
        if(player == null) return;

        if(recordRequested) {
            throw new IllegalStateException("startRecord has been called and commit has not been called");
        }

        if(stream != null) {
            throw new IllegalStateException("setRecordStream has been called and commit has not been called");
        }

        if(locator == null) {
            throw new IllegalArgumentException("null locator specified");
        }

        int proto_ind = locator.indexOf("://");
        if(proto_ind < 0) {
            throw new MediaException("Invalid locator " +locator);
        }
        stream = null;
        this.locator = locator;
        player.log().debug("[AlsaRecordControl] setRecordLocation() / locator=" +locator, null);
    }

    /**
     * Indicates that media recording is about to commence immediately after the
     * method returns. The recording may not start immediately.
     * 
     * @throws IllegalStateException if neither <code>setRecordLocation</code>
     *             nor <code>setRecordStream</code> has been called
     */
    public synchronized void startRecord() throws IllegalStateException {
        if(player == null) return;

        if((locator == null) && (stream == null)) {
            throw new IllegalStateException("setRecordLocation or setRecordStream should be called before calling startRecord");
        }

        // Repeated calls are ignored once a recording has been requested.
        if(recordRequested) {
            return;
        }
        recordRequested = true;

        player.log().debug("[AlsaRecordControl] startRecord()", null);

        // recording to a stream is not supported
        if(locator != null) {
            int proto_ind = locator.indexOf("://");
            if(proto_ind != -1) {
                player.startRecord(locator.substring(proto_ind+3));
            }
        }
    }

    /**
     * Indicates that the recording should stop but that other resources should
     * not be released.
     * 
     * @see RecordControl#stopRecord()
     */
    public synchronized void stopRecord() {
        if(player == null) return;

        // Calling this without a pending request does nothing. The flag is cleared before the
        // recorder is told to stop.
        if(!recordRequested) {
            return;
        }
        recordRequested = false;

        player.log().debug("[AlsaRecordControl] stopRecord()", null);
        player.stopRecord();
    }

    /**
     * Finishes capturing data for the record operation in the correct state and
     * completes the record operation immediately.
     * 
     * @throws IOException if the locator provided to <code>setRecordLocation
     *             </code> is of a known protocol but the media cannot be
     *             opened at this locator
     * @throws IllegalStateException if neither <code>setRecordLocation</code>
     *             nor <code>setRecordStream</code> has been called or if the
     *             previous record operation has been not finalized with the
     *             commit method
     * @see RecordControl#commit()
     */
    public synchronized void commit() throws IOException {
        if(player == null) return;

        if((locator == null) && (stream == null)) {
            throw new IllegalStateException("setRecordLocation or setRecordStream should be called before calling commit");
        }

        // Any active recording is stopped first, then both targets are cleared so a new one can be
        // set.
        if(recordRequested) {
            stopRecord();
        }

        // reset the locator and the stream
        locator = null;
        stream = null;
        player.log().debug("[AlsaRecordControl] commit()", null);
    }

    /**
     * Resets any previous states associated with the record operation.
     * 
     * @throws IOException an IO error occurs that prevents resetting
     * @see RecordControl#reset()
     */
    public synchronized void reset() throws IOException {
        if(player == null) return;

        // Unlike commit(), this keeps the locator or stream.
        if(recordRequested) {
            stopRecord();
        }
    }

    /**
     * Specifies the maximum size that can be used in the capture.
     * If the resulting limit is 0 while recording, the record operation is committed.
     * @param size the intended recorded size limit in bytes
     * @return the actual record size limit in bytes
     * @exception MediaException thrown if the record size limit can not be set. 
     * @exception IllegalArgumentException thrown if the size is 0 or negative.
     */
    public synchronized int setRecordSizeLimit(int size) throws MediaException {
        if(player == null) return 0;

        if(size <= 0)
            throw new IllegalArgumentException("Invalid record size limit");

        // set the limit
        size = player.setRecordSizeLimit(size);
        // The recorder may return a different limit. A result of 0 means the limit is already
        // reached, so an active recording is committed. A negative result is a failure. An
        // IOException from commit is swallowed.
        player.log().debug("[AlsaRecordControl] setRecordSizeLimit() / size=" +size, null);
        if(size == 0) {
            if(recordRequested) {
                try { commit(); }
                catch(IOException ioe) {};
            }
        } else if(size < 0) {
            player.log().error("Set record size limit failed with: " +size, null);
            throw new MediaException("Can not set record size limit");
        }

        return size;
    }

    /**
     * The content type of the data to be captured should be one of the
     * supported types.
     * 
     * @return the content type of the recording
     * @see RecordControl#getContentType()
     */
    public String getContentType() {
        return player.getContentType();
    }

    //*********     Package private methods below this point     *********

    /**
     * Starts recording when the player is started
     */
    synchronized void playerStarted() {
        // Re-issues a pending locator recording when the player starts, so startRecord() called
        // before start still takes effect.
        if(recordRequested && (locator != null)) {
            int proto_ind = locator.indexOf("://");
            if(proto_ind != -1) {
                player.startRecord(locator.substring(proto_ind+3));
            }
        }
    }

    /**
     * Stops the recording when the player has stopped
     */
    synchronized void playerStopped() {
        // recordRequested stays set here, so the next playerStarted() resumes recording into the
        // same locator.
        player.stopRecord();
    }
}
