/*
 * Receives events from a monitored MPlayer process. Each stdout line goes to the owning slave and,
 * when an identification object is present, to its parser; stderr lines are only logged, unless
 * one reports an X11 error, which destroys the process within 1000 ms. On close, the slave gets
 * notifyInit(false), the external kill command from system properties is run, and cleanup follows
 * when clean was set. On a hang the same kill command runs if one is configured.
 */
package com.zalnoren.mbs.impl.services.media.players.mplayer;

import com.zalnoren.util.process.MonitoredProcess;
import com.zalnoren.util.process.TerminalMonitoredProcess;
import com.zalnoren.util.process.TerminalMonitoredProcessCallback;
import com.zalnoren.util.ref.Log;

import java.util.StringTokenizer;

class MPlayerProcessCallback implements TerminalMonitoredProcessCallback
{
  private final MPlayerSlaveImpl playerSlaveImpl;
  private final Log log;
  private boolean clean;
  /**
   * Non-null when this callback watches an identification run; it switches the close log message
   * and receives each output line.
   */
  private MPlayerIdentification id;

  MPlayerProcessCallback(MPlayerSlaveImpl playerSlaveImpl, boolean clean,
      MPlayerIdentification id, Log log)
  {
	if (log == null) {
	  throw new NullPointerException("Log is null"); //$NON-NLS-1$
	}
    this.playerSlaveImpl = playerSlaveImpl;
    this.log = log;
    this.clean = clean;
    this.id = id;
  }
  public final void onClose(MonitoredProcess process) {
    if (playerSlaveImpl != null) {
      playerSlaveImpl.notifyInit(false);
    }

    log.info(id == null ? "[MPlayer] Process exited" : "[MPlayer] Identification process exited"); //$NON-NLS-1$ //$NON-NLS-2$
    killMPlayer();
    if (clean) {
      playerSlaveImpl.cleanup();
    }
  }

  public final void onCloseHang(MonitoredProcess process) {
    String killcmd = getKillCmd();
    if (killcmd != null) {
      log.warning("[MPlayer] Process hang! Forcing termination using " + killcmd, null); //$NON-NLS-1$
      killMPlayer();
    } else {
      log.warning("[MPlayer] Process hang but no external KILL command was set", null); //$NON-NLS-1$
    }
  }

  /**
   * Picks media.mplayer.alt.killcmd when the slave reports the alternate binary, else
   * media.mplayer.killcmd; the result is null without a slave or when the property is unset.
   */
  private String getKillCmd() {
    if (playerSlaveImpl == null) {
      return null;
    }

    return playerSlaveImpl.getAltPlayerUsed() ? System.getProperty("media.mplayer.alt.killcmd") : System.getProperty("media.mplayer.killcmd"); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Runs the configured external kill command, if any, and waits for it.
   */
  private void killMPlayer() {
    String killcmd = getKillCmd();
    if (killcmd != null) {
      Thread.yield();
      if (log.getDebug()) {
        log.debug("[MPlayer] killMPlayer executing " + killcmd, null); //$NON-NLS-1$
      }

      try {
        // The command is split on single spaces only, so no argument can contain a space; "cmd /c
        // tskill mplayer.exe" becomes four tokens.
        StringTokenizer st = new StringTokenizer(killcmd, " "); //$NON-NLS-1$
        String[] cmd = new String[st.countTokens()];
        for (int i = 0; i < cmd.length; i++) {
          cmd[i] = st.nextToken();
        }
        MonitoredProcess kill = new MonitoredProcess(cmd, 100, false, null);
        kill.waitFor();
      } catch (Throwable e)  {
        log.error("[MPlayer] Failed to kill MPlayer process", e); //$NON-NLS-1$
      }
    }
  }

  public final void onErrLine(String line, TerminalMonitoredProcess process) {
    if (log.getDebug()) {
      log.debug("[MPlayer] RE: " + line, null); //$NON-NLS-1$
    }
    if (line.indexOf("X11 error") != -1) { //$NON-NLS-1$
      log.error("[MPlayer] Detected X11 Error, exitting", null); //$NON-NLS-1$
      ((MonitoredProcess)process).destroy(1000);
    }
  }

  public final void onOutLine(String line, TerminalMonitoredProcess process) {
    playerSlaveImpl.handleIO(line);
    if (id != null) {
      id.processIdentification(line);
    }

    if (log.getDebug()) {
      log.debug("[MPlayer] RX: " + line, null); //$NON-NLS-1$
    }
  }
}
