/*
 * Builds the phone application's page, a panel with a localized title and a MainPhonePanel just
 * below it, and passes telephone events on to that inner panel. Event methods called from outside
 * the GUI hand their work to the Qt GUI thread: answers and terminations wait for it with
 * invokeAndWait, while history and video updates are queued with invokeLater. When the window
 * opens, the activation properties, plus the peer of any active call, go to showApplicationGUI,
 * which either shows an incoming call or looks for a history event.
 */
package com.zennotec.cp.impl.gui.phone;

import com.zennotec.cp.app.appmodel.ApplicationLocalizer;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KPageTitle;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.app.guimodel.ApplicationContext;
import com.zennotec.cp.app.guimodel.ApplicationGUI;
import com.zennotec.cp.app.guimodel.ApplicationWindowListener;
import com.zennotec.cp.app.phone.HistoryCall;
import com.zennotec.cp.app.phone.TelephoneAddress;
import com.zennotec.cp.app.phone.TelephoneApplication;
import com.zennotec.cp.app.phone.TelephoneCall;
import com.zennotec.cp.sys.config.DefaultCPConfigurable;
import com.zennotec.cp.sys.config.StateNode;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QSizeF;

import java.util.Dictionary;
import java.util.Properties;

/**
 * The phone application GUI.
 */
public class GUIImpl implements ApplicationGUI, ApplicationWindowListener {

    ApplicationContext ctx;
    GUIHandler guiHandler;
    KPanel panel;
    String appType;
    MainPhonePanel phonePanel;
    TelephoneApplication realApp;
    KPageTitle pageTitle;
    /**
     * Shared with PhoneNotificationCategory for the title; the constructor reads it, so it has to
     * be set before any instance is built.
     */
    static ApplicationLocalizer localizer;

    public GUIImpl(ApplicationContext ctx, GUIHandler guiHandler) {
        this.ctx = ctx;
        this.guiHandler = guiHandler;
        // The same application service is read once as a configurable, for its type, and once as
        // the telephone application.
        this.appType = ((DefaultCPConfigurable) ctx.getApplicationService()).getType();
        realApp = (TelephoneApplication) ctx.getApplicationService();
        panel = new KPanel("Phone GUI Panel", true);
        panel.setSize(GUIConstants.getApplicationPageSize());

        pageTitle = new KPageTitle(localizer.getTitle());
        panel.add(pageTitle);
        phonePanel = new MainPhonePanel(this);
        phonePanel.setLocation(0, GUIConstants.getPageTitleSize().height() + 1);
        // Row and column counts are the last index plus one, so the panel covers the whole cell
        // grid; for example, last row 3 and last column 4 give getCellSize(4, 5), and the shadow
        // offset is then added to both width and height.
        QSizeF size = GUIConstants.getCellSize(GUIConstants.getLastCellRow() + 1, GUIConstants.getLastCellColumn() + 1);
        phonePanel.setSize(size.width() + GUIConstants.getShadowOffset(), size.height() + GUIConstants.getShadowOffset());
        panel.add(phonePanel);
    }

    public StateNode getState() {
        return null;
    }

    public String getType() {
        return appType;
    }

    public int getInstanceId() {
        return -1;
    }

    /**
     * returns the GUI represented by this GUI provider
     */
    public KComponent getUI() {
        return panel;
    }

    /**
     * Returns all the application GUIs Children.
     */
    public ApplicationGUI[] getChildren() {
        return null;
    }

    /**
     * Releases the GUI components and notifies the handler.
     */
    public void deactivate() {
        // The inner panel is deactivated before the outer panel is destroyed, and the handler is
        // told before its reference is dropped.
        phonePanel.deactivate();
        phonePanel = null;
        panel.destroy();
        guiHandler.guiDeactivated();
        guiHandler = null;
    }

    public void accessLevelChanged(int newLevel) {
    }

    public void showApplicationGUI(final Dictionary props) {
        if (props == null) {
            return;
        }
        TelephoneAddress addr = (TelephoneAddress) props.get("props.phone.icoming_call");
        // An incoming call is shown only if the address is present and the application still has
        // an active call; if the activation status is 1, it is also answered at once.
        if (addr != null && realApp.getActiveCall() != null) {
            phonePanel.incomingCall(addr);
            Integer activationResult = (Integer) props.get("APPLICATION_REQUEST_STATUS_PROP");
            if (activationResult != null && activationResult.intValue() == 1) {
                phonePanel.answer();
            }
        } else { // check for history item
            phonePanel.checkHistoryEventInProps(props);
        }
    }

    public void windowOpened() {
        Dictionary props = ctx.getActivationProperties();
        // An active call's peer is stored under the incoming-call key, creating a Properties table
        // (a Dictionary) when the context gave none, so the call is shown even without activation
        // properties.
        if (realApp.getActiveCall() != null) { // incoming call follows
            if (props == null) {
                props = new Properties();
            }
            props.put("props.phone.icoming_call", realApp.getActiveCall().getPeer());
        }
        final Dictionary actProps = props;
        if (actProps != null) {
            // Runs on the Qt GUI thread and blocks the caller until it has run.
            QCoreApplication.invokeAndWait(new QTRunnable() {
                public void safeRun() {
                    showApplicationGUI(actProps);
                }
            });
        }
    }

    public void windowClosing() {
        TelephoneCall call = realApp.getActiveCall();
        if (call != null) {
            // Closing the window hangs up any call that is still active.
            call.terminate();
        }
    }

    public void windowActivated() {
    }

    public void windowDeactivated() {
    }

    void callAnswered(TelephoneCall call) {
        final TelephoneCall pcall = call;
        QCoreApplication.invokeAndWait(new QTRunnable() {
            public void safeRun() {
                phonePanel.callAnswered(pcall);
            }
        });
    }

    void callTerminated() {
        realApp.setVWindowVisible(false);
        QCoreApplication.invokeAndWait(new QTRunnable() {
            public void safeRun() {
                phonePanel.callTerminated();
            }
        });
    }

    void setHistory(final HistoryCall[] history) {
        QCoreApplication.invokeLater(new QTRunnable() {
            public void safeRun() {
                phonePanel.setHistory(history);
            }
        });
    }

    void addInHistory(final HistoryCall call) {
        QCoreApplication.invokeLater(new QTRunnable() {
            public void safeRun() {
                phonePanel.addInHistory(call);
            }
        });
    }

    void remoteVideoAvailable() {
        realApp.setVWindowVisible(true);
        QCoreApplication.invokeLater(new QTRunnable() {
            public void safeRun() {
                phonePanel.remoteVideoAvailable();
            }
        });

    }
}
