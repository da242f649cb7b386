/*
 * Ties the static Logger's Log to the bundle lifecycle: start creates it from the bundle context,
 * and stop closes it so later Logger calls do nothing.
 */
package gnu.java.security;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

  /**
   * the logger
   */
  private static Logger logger = null;

  /**
   * {@inheritDoc}
   * @see org.osgi.framework.BundleActivator#start(
   *                   org.osgi.framework.BundleContext)
   */
  public void start (BundleContext context) {
    Activator.logger = new Logger (context);
  }

  /**
   * {@inheritDoc}
   * @see org.osgi.framework.BundleActivator#stop(
   *                   org.osgi.framework.BundleContext)
   */
  public void stop (BundleContext context) {
    // Logger.close skips a null Log, so stop without a prior start does nothing.
    Logger.close();
    Activator.logger = null;
  }

}
