/*
 * Places application GUIs into placeholder panels of a control screen as applications are created,
 * and takes them out again as they are deleted. Two maps are keyed by Util.getApplicationKey(type,
 * instanceId): emptyCFCache holds placeholders waiting for an application, and createdCFCache
 * holds the ApplicationGUIs already placed. A key holds a single object until a second one
 * arrives, then a LinkedList. applicationCreated moves holders from the empty map into placed
 * GUIs, while applicationDeleting puts the holders back. An external configuration change is
 * replayed on the Qt thread as a delete followed by a create.
 */
package com.zennotec.cp.impl.gui.cscreens.ui;

import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.appmodel.ConfigurationListener;
import com.zennotec.cp.app.cscreens.data.ControlInfo;
import com.zennotec.cp.app.cscreens.data.MultiPageInfo;
import com.zennotec.cp.app.cscreens.data.PageInfo;
import com.zennotec.cp.app.cscreens.data.SinglePageInfo;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.app.guimodel.ApplicationGUI;
import com.zennotec.cp.app.guimodel.ApplicationListener;
import com.zennotec.cp.impl.gui.cscreens.Activator;
import com.zennotec.cp.impl.gui.cscreens.Logger;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QSizeF;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ApplicationListenerImpl implements ApplicationListener, ConfigurationListener {
  private static final String ROOM = "ROOM";

  /**
   * Values are a placeholder KComponent or a List of them. They come from addCFToCache with
   * isPresent false and are refilled when GUIs are removed or cannot be placed.
   */
  private HashMap emptyCFCache = new HashMap();

  /**
   * Values are an ApplicationGUI or a List of them; getChildren casts every value to
   * ApplicationGUI.
   */
  private HashMap createdCFCache = new HashMap();

  private PageInfo pageInfo;

  public ApplicationListenerImpl(PageInfo pageInfo) {
    this.pageInfo = pageInfo;
  }

  public void dispose() {
    if (emptyCFCache != null) {
      emptyCFCache.clear();
      emptyCFCache = null;
    }
    if (createdCFCache != null) {
      createdCFCache.clear();
      createdCFCache = null;
    }
  }

  public void addCFToCache(String appType, int instanceId, Object panel, boolean isPresent) {
    addObjectToCache(isPresent ? createdCFCache : emptyCFCache, Util.getApplicationKey(appType, instanceId), panel);
  }

  /**
   * The first value is stored as it is. A second one turns the entry into a LinkedList holding
   * both, and later ones are appended. Duplicates are not filtered; for example, adding A, B, C
   * gives [A, B, C]. The map itself is the lock.
   */
  private static void addObjectToCache(HashMap cache, String key, Object value) {
    synchronized(cache) {
      Object oldObject = cache.get(key);
      if (oldObject != null) {
        if (oldObject instanceof List) {
          ((List) oldObject).add(value);
          cache.put(key, oldObject);
        } else {
          List oldList = new LinkedList();
          oldList.add(oldObject);
          oldList.add(value);
          cache.put(key, oldList);
        }
      } else {
        cache.put(key, value);
      }
    }
  }

  /**
   * Removes the key completely and returns all its values in insertion order, or null when the key
   * is absent.
   */
  private static Object[] removeObjectFromCache(HashMap cache, String key) {
    synchronized(cache) {
      Object oldObject = cache.remove(key);
      Object[] result = null;
      if (oldObject != null) {
        if (oldObject instanceof List) {
          List oldList = (List) oldObject;
          result = oldList.toArray(new Object[oldList.size()]);
        } else {
          result = new Object[] { oldObject };
        }
      }

      return result;
    }
  }

  public ApplicationGUI[] getChildren() {
    List result;
    // The map is flattened under its lock so a concurrent add cannot change it mid-iteration.
    synchronized(createdCFCache) {
      result = new LinkedList();
      for (Iterator iter = createdCFCache.values().iterator(); iter.hasNext();) {
        Object values = iter.next();
        if (values instanceof List) {
          List cs = (List) values;
          for (int j = 0; j < cs.size(); j++) {
            result.add(cs.get(j));
          }

        } else {
          result.add(values);
        }
      }

      return (ApplicationGUI[]) result.toArray(new ApplicationGUI[result.size()]);
    }
  }

  private boolean isAlreadyCreated(String type, int instanceId) {
    return createdCFCache.containsKey(Util.getApplicationKey(type, instanceId));
  }

  private int getGUIType(int instanceId) {
    String screenType = pageInfo.getType();
    if (screenType.equals(ROOM)) { // bubbles
      return 3;
    } else { // cf
      return ((instanceId == -1) ? 2 : 1);
    }
  }

  /**
   * occurance is 1-based and counted across all pages, since j does not restart per page. If fewer matches
   * exist, the last match seen is kept. SinglePageInfo ignores occurance and takes the first
   * match. A coordinate of -1 yields null.
   */
  private static int[] getCFPosition(PageInfo pageInfo, String applicationType, int instanceId, int occurance) {
    int x = -1;
    int y = -1;

    if (pageInfo instanceof MultiPageInfo) {
      MultiPageInfo multiPageInfo = (MultiPageInfo) pageInfo;
      PageInfo[] singlePages = multiPageInfo.getPages();
      int j = 0;
      for (int i = 0; i < singlePages.length; i++) {
        SinglePageInfo singlePageInfo = (SinglePageInfo) singlePages[i];
        ControlInfo[] controls = singlePageInfo.getControls();
        for (int k = 0; k < controls.length; k++) {
          if (controls[k].getApplicationType().equals(applicationType) && controls[k].getInstanceId() == instanceId) {
            x = controls[k].getX();
            y = controls[k].getY();
            ++j;
            if (j == occurance) {
              i = singlePages.length + 1; // exit loop
              break;
            }
          }
        }
      }
    } else if (pageInfo instanceof SinglePageInfo) {
      int i = 0;
      ControlInfo[] controls = ((SinglePageInfo) pageInfo).getControls();
      for (i = 0; i < controls.length; i++) {
        if (controls[i].getApplicationType().equals(applicationType) && controls[i].getInstanceId() == instanceId) {
          x = controls[i].getX();
          y = controls[i].getY();
          break;
        }
      }
    }
    if ((x == -1) || (y == -1)) {
      return null;
    } else {
      return new int[] { x, y };
    }
  }

  public void applicationCreated(ApplicationService applicationService) {
    String applicationType = applicationService.getType();
    int instanceId = applicationService.getInstanceId();
    // A key present in createdCFCache means GUIs were already placed, so nothing is registered or
    // placed twice.
    if (isAlreadyCreated(applicationType, instanceId)) {
      return;
    }
    Activator.addConfigurationListener(applicationService, this);

    String key = Util.getApplicationKey(applicationType, instanceId);

    //get the holders, they should be panels, in which the CFs should be added
    Object[] holders = removeObjectFromCache(emptyCFCache, key);
    for (int i = 0, size = holders == null ? 0 : holders.length; i < size; i++) { // for each place holder found
      // A separate ApplicationGUI is requested for each holder, so one application can appear in
      // several places.
      ApplicationGUI applicationGUI = Activator.getApplicationGUI(applicationService.getType(),
          instanceId, getGUIType(instanceId));
      KComponent appUI = applicationGUI == null ? null : applicationGUI.getUI();
      KComponent panel = (KComponent) holders[i];
      if (panel == null) {
        if (Logger.isDebugOn()) {
          Logger.debug("could not find correct panel to add " + key);
        }
        continue;
      }

      // i + 1 pairs the n-th holder with the n-th matching control, counted across all pages.
      int[] position = getCFPosition(pageInfo, applicationType, instanceId, i + 1);
      if (appUI == null || position == null) {
        if (Logger.isDebugOn()) {
          Logger.debug("could not find correct position in config for " + key);
        }
        // Put back so a later create for the same key can fill this placeholder.
        addObjectToCache(emptyCFCache, key, panel);
        continue;
      }
      if (ROOM.equals(pageInfo.getType())) {
        //ROOM should be centered
        QSizeF size2 = appUI.getSize();
        // Centres the GUI on the point; for example, position (200, 100) with size 40x20 gives
        // location (180, 90).
        appUI.setLocation(position[0] - size2.width() / 2, position[1] - size2.height() / 2);
      } else {
        // Config values are 1-based with x as column and y as row; for example, x=2, y=3 becomes
        // row 2, column 1.
        appUI.setLocation(GUIConstants.getControlFrameLocation(position[1] - 1, position[0] - 1));
      }
      panel.add(appUI);
      // One entry is added per placed holder, so applicationDeleting gets back every GUI created
      // here.
      addObjectToCache(createdCFCache, key, applicationGUI);
    }
  }

  public void applicationDeleting(ApplicationService applicationService) {
    String applicationType = applicationService.getType();
    int instanceId = applicationService.getInstanceId();
    String key = Util.getApplicationKey(applicationType, instanceId);
    Activator.removeConfigurationListener(applicationService, this);

    // Every GUI placed for this key comes out at once.
    Object[] applications = removeObjectFromCache(createdCFCache, key);
    for (int i = 0; applications != null && i < applications.length; i++) {
      ApplicationGUI applicationGUI = (ApplicationGUI) applications[i];
      if (applicationGUI != null) { // remove the ui from the cs

        KComponent appUI = applicationGUI.getUI();
        if (appUI != null) {
          KComponent holder = appUI.getParent();
          if (holder != null) {
            holder.remove(appUI);
            // The UI's parent is the original placeholder, so it returns to the empty map for the
            // next create.
            addObjectToCache(emptyCFCache, key, holder); // insert to the cache back
          }
          applicationGUI.deactivate();
        }
      }
    }
  }

  public void configurationChangedExternally(final ApplicationService applicationService) {
    // Runs later on the Qt event thread. Removing and then recreating rebuilds every GUI for the
    // application, so the changed configuration takes effect.
    QCoreApplication.invokeLater(new QTRunnable() {
      public void safeRun() {
        applicationDeleting(applicationService);
        applicationCreated(applicationService);
      }
    });
  }
}
