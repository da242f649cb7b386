package com.zalnoren.mbs.services.media;

import com.zalnoren.mbs.services.media.control.SourceControl;

import javax.microedition.media.Player;

/**
 * Monolithic media clip player that also acts as a source control.
 */
public interface MonolithicPlayer extends Player, SourceControl {
    
}
