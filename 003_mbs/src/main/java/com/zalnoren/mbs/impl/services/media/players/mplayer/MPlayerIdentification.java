package com.zalnoren.mbs.impl.services.media.players.mplayer;

/**
 * The stream facts MPlayer prints with -identify (ID_* lines).
 */
public class MPlayerIdentification {

  private boolean audio, video;
  private double timeLength = -1;
  private int videoWidth, videoHeight;

  public void processIdentification(String line) {
    int eq = line.indexOf('=');
    if (!line.startsWith("ID_") || eq == -1) { //$NON-NLS-1$
      return;
    }
    String key = line.substring(0, eq);
    String value = line.substring(eq + 1).trim();
    try {
      if (key.equals("ID_AUDIO_ID")) { //$NON-NLS-1$
        audio = true;
      } else if (key.equals("ID_VIDEO_ID")) { //$NON-NLS-1$
        video = true;
      } else if (key.equals("ID_LENGTH")) { //$NON-NLS-1$
        timeLength = Double.parseDouble(value);
      } else if (key.equals("ID_VIDEO_WIDTH")) { //$NON-NLS-1$
        videoWidth = Integer.parseInt(value);
      } else if (key.equals("ID_VIDEO_HEIGHT")) { //$NON-NLS-1$
        videoHeight = Integer.parseInt(value);
      }
    } catch (NumberFormatException e) {
      // an unreadable value leaves the field as it was
    }
  }

  public boolean hasAudio() {
    return audio;
  }

  public boolean hasVideo() {
    return video;
  }

  /** @return the length in seconds, -1 if unknown */
  public double getTimeLength() {
    return timeLength;
  }

  public int getVideoWidth() {
    return videoWidth;
  }

  public int getVideoHeight() {
    return videoHeight;
  }

  public String toString() {
    return "audio=" + audio + ", video=" + video + ", length=" + timeLength + ", size=" + videoWidth + 'x' + videoHeight; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
  }
}
