package gnu.java.security;

import com.zalnoren.util.ref.Log;

import org.osgi.framework.BundleContext;

/**
 * Provides convenient methods for logging important messages.
 */
public class Logger {

  /**
   * The Log Service from the framework.
   */
  private static Log log;

  // System properties on and off switches
  private static final String PRINT_ON   = "tls.printOn";
  private static final String MEASURE_ON = "tls.measureOn";

  /**
   * Constructs a Logger object.
   * @param context     the Bundle's execution context
   */
  public Logger (BundleContext context) {
    // Every Logger method is static, so constructing one only swaps the shared Log.
    Logger.log = new Log (context);
  }

  /**
   * Closes the Log Service from the framework.
   */
  public static void close () {
    if (Logger.log != null) {
      Logger.log.close();
      Logger.log = null;
    }
  }

  /**
   * Does nothing before start or after close, while no Log is open.
   */
  public static void info (String message) {
    if (Logger.log != null) {
      Logger.log.info (message);
    }
  }

  /**
   * Writes an information message for measuring time purposes to the Log
   * Service from the framework.
   *
   * @param message the message to be logged.
   */
  public static void measure (String message) {
    // Check if the system property is on
    if (Boolean.getBoolean (Logger.MEASURE_ON)) {
      // Be sure that the Log Service is up
      if (Logger.log != null) {
        Logger.log.info ("##### " + message);
      }
    }
    // This switch is independent of tls.measureOn and needs no Log; with only tls.printOn set to
    // "true", the message goes only to standard output.
    if (Boolean.getBoolean (Logger.PRINT_ON)) {
      System.out.println ("[TLS] " + message);
    }
  }

}
