/*
 * Drives the splash screen's progress bar from OSGi bundle start events. start scans the existing
 * Qt widgets for a QProgressBar and registers as a bundle listener once for each one it finds.
 * Each STARTED event advances a step counter and then, on the Qt thread, sets the bar to
 * currentStep out of a total that is computed from the bundle order on the first event. When the
 * bar's native widget is gone, the listener removes itself and stops touching the bar.
 */
package com.zennotec.cp.impl.gui.qtjactivator;

import com.trolltech.qt.QtJambiObject;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QProgressBar;

import java.io.File;
import java.util.List;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;

public class QtJambiActivator implements BundleActivator, BundleListener
{
	private BundleContext bc;
	private QProgressBar bar;
	private int currentStep = 0;
	/**
	 * -1 means the total is not yet computed; it is filled in on the first STARTED event.
	 */
	private int stepCount = -1;
	
	public void start( BundleContext bc ) throws Exception
	{
		this.bc = bc;
		
		List allWidgets = QApplication.allWidgets();
        for (int i = 0; i < allWidgets.size(); i++)
        {
        	Object widget = allWidgets.get(i);
        	
        	if (widget instanceof QProgressBar)
        	{
        		bar = (QProgressBar) widget;
        		bc.addBundleListener(this);
        	}
        }
	}

	public void bundleChanged( BundleEvent e )
	{	
		if ( e.getType() == BundleEvent.STARTED )
		{
			if (stepCount == -1)
				stepCount = getProgressStepsCount();
			
			currentStep++;
	        
	        if (bar != null)
	        {
	        	final BundleListener listener = this;
		        // Widget calls go through invokeAndWait so that they run on the Qt thread, and the
		        // event thread waits until they finish.
		        QCoreApplication.invokeAndWait(new Runnable()
		        {
					public void run()
					{
						// a native id of 0 means the progress bar widget has been disposed
						if (((QtJambiObject) bar).nativeId() == 0)
						{
							bc.removeBundleListener(listener);
							
							bar = null;
						}
						else
						{
							bar.setMaximum(stepCount);
					        bar.setValue(currentStep);
						}
					}
		        });
	        }
		}
	}

	public void stop( BundleContext bc ) throws Exception {}
	
	private int getProgressStepsCount()
	{
		Bundle[] bundles = bc.getBundles();
		int first = 0;
		// Counts the bundles between the splash bundle and the end marker, e.g. splash at index 3
		// and the marker at 10 gives 7; if neither is found, the count is the number of installed
		// bundles.
		int last = bundles.length;
		
		// When a splash.properties file is present, the range ends at the shell bundle; otherwise
		// it ends at the project init bundle.
		if (hasStorage())
		{
			for (int i = 0; i < bundles.length; i++)
			{
				String symbolicName = bundles[i].getSymbolicName();
				
				if ("com.zennotec.cp.gui.splash".equals(symbolicName))
					first = i;
				else if ("com.zennotec.cp.gui.shell".equals(symbolicName))
				{
					last = i;
					break;
				}
			}
		}
		else
		{
			for (int i = 0; i < bundles.length; i++)
			{
				String symbolicName = bundles[i].getSymbolicName();
				
				if ("com.zennotec.cp.gui.splash".equals(symbolicName))
					first = i;
				else if ( "cp.init.project".equals(symbolicName) )
				{
					last = i;
					break;
				}
			}
		}
		
		return last - first;
	}
	
	private boolean hasStorage()
	{
		File f = new File(System.getProperty("mbs.storage.root", "storage") + "/splash.properties");
		return (f != null && f.exists() && f.isFile());
	}    
}
