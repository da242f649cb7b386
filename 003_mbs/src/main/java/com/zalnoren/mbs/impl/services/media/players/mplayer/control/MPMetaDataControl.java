package com.zalnoren.mbs.impl.services.media.players.mplayer.control;

import com.zalnoren.mbs.impl.services.media.players.mplayer.MPlayer;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.media.control.MetaDataControl;

/**
 * Implementation of {@link MetaDataControl} over the meta data MPlayer tells of the playing stream.
 */
public class MPMetaDataControl implements MetaDataControl {

  private final MPlayer mplayer;

  public MPMetaDataControl(MPlayer mPlayer) {
    mplayer = mPlayer;
  }

  /** @return the keys that have a value; none before the player is prefetched */
  public String[] getKeys() {
    Dictionary info = mplayer.getMetaInfo();
    Vector keys = new Vector();
    if (info != null) {
      for (Enumeration e = info.keys(); e.hasMoreElements();) {
        keys.addElement(e.nextElement());
      }
    }
    String[] ret = new String[keys.size()];
    keys.copyInto(ret);
    return ret;
  }

  public String getKeyValue(String key) {
    Dictionary info = mplayer.getMetaInfo();
    return info != null ? (String) info.get(key) : null;
  }
}
