package com.zalnoren.mbs.impl.services.media.players.mplayer.control;

import com.zalnoren.mbs.impl.services.media.players.mplayer.MPlayer;
import com.zalnoren.mbs.impl.services.media.players.mplayer.MPlayerIdentification;

import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

/**
 * Implementation of {@link VideoControl} for MPlayer.
 */
public class MPlayerWidVideoControl implements VideoControl {

	
	private MPlayer mplayer;
	
    private int mode = -1;
    private boolean visible = false;
    private boolean fullscreen = false;
    /**
     * Display geometry starts at zero and changes only through the setters below.
     */
    private int x, y;
    private int width, height;
    private int sourceHeight, sourceWidth;
    
    private long handle = 0;
	
	/**
	 * Creates a video control for the given player.
	 */
	public MPlayerWidVideoControl(MPlayer mPlayer) {
		mplayer = mPlayer;
		// The source size comes from the player's identification data when identification is
		// enabled; otherwise it defaults to 320x200.
		if(mplayer.getIdentifyEnabled()){
			MPlayerIdentification id = mplayer.getIdentification();
			setSourceWidth(id.getVideoWidth());
			setSourceHeight(id.getVideoHeight());
		} else{
			setSourceWidth(320);
			setSourceHeight(200);
		}
	}
	
	/**
	 * Defines media display in full screen mode.
	 * 
	 * @param fullScreen true if display videos in full screen mode, false otherwise.
	 */
	protected void doSetDisplayFullScreen(boolean fullScreen) throws MediaException{
		mplayer.setFulscreen(fullScreen);
	}
    
    public static final int USE_NATIVE_ID = 3;
    
	/**
	 * The mode can be set once: mode -1 means not initialized, and any later call throws
	 * IllegalStateException even with valid arguments. Only display modes 1 and USE_NATIVE_ID are
	 * accepted, and this method always returns null.
	 */
	public final synchronized Object initDisplayMode(int displayMode,
			Object argument) {
		if (mode != -1) {
            throw new IllegalStateException("Display mode already initialized");
        }   
        switch (displayMode) {
        	case 1:
        	case USE_NATIVE_ID: {
                // A non-Long argument throws before mode is set, so mode stays -1 and a later call
                // can still initialize it.
                if (argument instanceof Long) {
                	long wid = ((Long) argument).longValue();
                    handle = wid;
                    mode = displayMode;
                } else {
                    throw new IllegalArgumentException(
                        	"Argument type is invalid : initDisplayMode(USE_NATIVE_ID, "
                    			+ "Long)");
                }
                break;
           }
           default: {
                throw new IllegalArgumentException(
                   "Only initDisplayMode(USE_DIRECT_VIDEO) mode is supported!");
           }
        }
        
		return null;
	}

    /* (non-Javadoc)
     * @see javax.microedition.media.control.VideoControl#getHandle()
     */
    public final long getHandle() {
        return handle;
    }
    /**
     * Releases video control 
     *
     */
    public final void dispose() {
            // Only the handle is cleared; mode stays set, so initDisplayMode still refuses a
            // second call.
            handle =0;
    }
    
    /**
     * This does nothing, so the getters and setters work before initDisplayMode has been called.
     */
    private final void checkDisplayMode( ) {
    	//ignore once is possible initialization in many ways 
    }

    public final int getSourceHeight() {
        return sourceHeight;
    }

    public final int getSourceWidth() {
        return sourceWidth;    
    }
    
    /**
     * Set source height. 
     * 
     * @param sourceHeight - the height to be set
     */
    public final void setSourceHeight(int sourceHeight) {
        this.sourceHeight = sourceHeight;    
    }
   
    
    /**
     * Set source width
     * 
     * @param sourceWidth - the width to be set
     */
    public final void setSourceWidth(int sourceWidth) {
        this.sourceWidth = sourceWidth;    
    }
    
    
    
    /**
     * The current implementation cannot get a snap shot of the current media
     */
    public byte[] getSnapshot(String imageType)throws MediaException{
    	throw new MediaException("Snapshot is not supported!");
    }
    
    public final int getDisplayX(){
    	checkDisplayMode( );
    	//TODO check user settings; resize can be user setting  
    	return x;
    }
    
    public final int getDisplayY(){
    	checkDisplayMode( );
    	return y;
    }
    
    public final int getDisplayWidth(){
    	checkDisplayMode( );
    	return width;
    }
    
    public final int getDisplayHeight(){
    	checkDisplayMode( );
    	return height;
    }
    
    /**
     * @param x - the x coordinate of the point to set
     * @param y - the  y coordinate of the point to set
     */
    public final void setDisplayLocation(int x, int y){
    	checkDisplayMode( );
    	// Only the stored coordinates change; nothing is passed to the player.
    	if(this.x != x || this.y != y) {
    		this.x = x;
    		this.y = y;
    	}
    	//TODO send SIGNAL
    }
    
    /**
     * @param width - the width to be set
     * @param height - the height to be set
     */
    public final void setDisplaySize(int width, int height)throws MediaException{
    	checkDisplayMode( );
    	// Both values must be positive; a rejected call leaves the previous size unchanged.
    	if(width > 0 && height >0){
    		if(this.width != width || this.height !=height) {
    			this.width = width;
    			this.height = height;
    		}
    	} else {
    		throw new IllegalArgumentException("Non positive values");
    	}
    	//TODO send SIGNAL
    	
    }
    
    /**
     * @param fullScreen - true if display videos in full screen mode, false otherwise.
     */
    public final void setDisplayFullScreen(boolean fullScreen)throws MediaException{
    	checkDisplayMode( );
    	//TODO advanced check
    	if(fullscreen != fullScreen){
    		try{
    			doSetDisplayFullScreen(fullScreen);
    		}catch (MediaException me) {
    			// MediaException passes through unchanged; any other exception is wrapped in a
    			// MediaException carrying its toString text.
    			throw me;
			}catch (Exception e) {
				throw new MediaException(e.toString());
			}
    		fullscreen = fullScreen;
    	}
    }
    
    /**
     * Defines the visibility of the video for native video control
     * @param visible - true if media is visible, false otherwise.
     */
    public final void setVisible(boolean visible){
    	checkDisplayMode( );
    	// Only the flag is stored; the player is not told.
    	if(this.visible != visible) {
    		this.visible = visible;
    	}
    }


	
}
