/*
 * Status bar plugin for the simulated presence component, registered as a KStatusBarPlugin service
 * from its constructor until close. createStatusComponent builds a fresh
 * SimulatedPresenceStatusComponent, destroying any earlier one, so at most one exists at a time.
 * Work on the component goes to the Qt thread. updateStatus queues a refresh with invokeLater.
 * close destroys the component with invokeAndWait, so it returns only after the component is gone.
 */
package com.zennotec.cp.impl.gui.sim;

import com.zennotec.cp.app.appmodel.ApplicationLocalizer;
import com.zennotec.cp.app.appmodel.ApplicationManager;
import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.app.guimodel.KStatusBarPlugin;
import com.zennotec.cp.sys.config.CPConfigurable;
import com.trolltech.qt.core.QCoreApplication;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

public class StatusBarPlugin implements KStatusBarPlugin
{

    SimulatedPresenceStatusComponent statusComponent;
    private final CPConfigurable config;
    private BundleContext bc;
    private ServiceRegistration serviceRegistration;
    static Class statusBarPluginClass;
    static Class applicationManagerClass;

    public StatusBarPlugin(BundleContext bc, CPConfigurable cpConfigurable)
    {
        this.bc = bc;
        config = cpConfigurable;
        // Registration happens on construction, so the plugin is offered from the moment Activator
        // creates it until close.
        serviceRegistration = bc.registerService((statusBarPluginClass != null ? statusBarPluginClass : (statusBarPluginClass = classForName("com.zennotec.cp.app.guimodel.KStatusBarPlugin"))).getName(), this, null);
    }

    public void close()
    {
        // The registration is removed before the component is destroyed.
        serviceRegistration.unregister();
        serviceRegistration = null;
        destroyStatusComponent();
    }

    public KComponent createStatusComponent()
    {
        // Any earlier component is destroyed before the new one replaces it.
        if (statusComponent != null)
        {
            statusComponent.destroy();
        }
        ApplicationLocalizer localizer = getLocalizer();
        statusComponent = new SimulatedPresenceStatusComponent(config, localizer);
        return statusComponent;
    }

    public int getStatusbarPosition()
    {
        return 13;
    }

    public void onLanguageChanged()
    {
    }

    private void destroyStatusComponent()
    {
        if (statusComponent == null)
            return;
        // invokeAndWait blocks the calling thread until the Qt thread has destroyed the component
        // and cleared the field.
        QCoreApplication.invokeAndWait(new QTRunnable()
        {

            @Override
            public void safeRun()
            {
                statusComponent.destroy();
                statusComponent = null;
            }
        });
    }

    private ApplicationLocalizer getLocalizer()
    {
        ServiceReference reference = bc.getServiceReference((applicationManagerClass != null ? applicationManagerClass : (applicationManagerClass = classForName("com.zennotec.cp.app.appmodel.ApplicationManager"))).getName());
        ApplicationManager appManager = (ApplicationManager) bc.getService(reference);
        // The localizer comes from the CP-SHELL application. The ApplicationManager is released
        // right after, while the localizer keeps being used by the component.
        ApplicationService applicationService = appManager.getApplication("CP-SHELL", -1);
        ApplicationLocalizer localizer = applicationService.getLocalizer();
        bc.ungetService(reference);
        return localizer;
    }

    public void updateStatus()
    {
        // The refresh is queued, not run at once; by the time it runs the component may have been
        // destroyed or not yet created, hence the null check.
        QCoreApplication.invokeLater(new QTRunnable()
        {

            @Override
            public void safeRun()
            {
                if (statusComponent != null)
                {
                    statusComponent.updateStatus();
                }
            }
        });

    }

    /**
     * Same lookup as in Activator: a missing class becomes a NoClassDefFoundError.
     */
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
