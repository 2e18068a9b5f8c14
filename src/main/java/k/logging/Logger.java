package k.logging;

import java.util.ArrayList;

/**
 * Central logging class. Use static methods for logging.
 */
public final class Logger {

  /**
   * Listener that receives the log calls.
   */
  public static abstract class LogListener {
	private final ThreadLocal formatter = new ThreadLocal();
	public abstract void log( String format, Object ... args );
	public abstract void logThrowable( Throwable throwable );
	public abstract void logDebug( String format, Object ... args );
  }

  /**
   * Shared zero-length array, so listeners is never null and, with no listener registered, every
   * log call does nothing.
   */
  private static final LogListener EMPTY_LISTENERS[] = new LogListener[0];
  
  private static final ArrayList<LogListener> tmpListeners = new ArrayList<LogListener>();
  
  /**
   * Loggers currently in use.
   */
  static volatile LogListener[] listeners = EMPTY_LISTENERS;
 /**
  * Forwards every call to all loggers currently in use.
  */
  private static final LogListener logger = new LogListener() {

	@Override
	public void log(String format, Object ... args) {
		// Reads the volatile field once, so the loop runs over one snapshot even if the array is
		// replaced during the call.
		final LogListener listeners[] = Logger.listeners;
		for (LogListener listener : listeners) {
			listener.log(format, args);
		}
	}

	@Override
	public void logThrowable(Throwable throwable) {
		final LogListener listeners[] = Logger.listeners;
		for (LogListener listener : listeners) {
			listener.logThrowable(throwable);
		}
	}

	@Override
	public void logDebug(String format, Object ... args) {
		final LogListener listeners[] = Logger.listeners;
		for (LogListener listener : listeners) {
			listener.logDebug(format, args);
		}
	}
	  
  };

   /**
    * Log a message.
    * 
    * @param format
    *           The format string
    * @param args
    *           The values for the string format
    */
  public static void log( String format, Object ... args) {
	  // Goes through the forwarding listener, so each registered listener gets the same format and
	  // args.
	  logger.log( format, args);
  }
  
  /**
   * Log a throwable.
   * 
   * @param throwable
   *          The throwable to log.
   */
  public static void logThrowable( Throwable throwable) {
	logger.logThrowable(throwable);
  }
  
  /**
   * Log a debug message.
   *
   * @param format
   *           The format string
   * @param args
   *           The values for the string format
   */
  public static void logDebug(String format, Object ... args) {
	logger.logDebug(format, args);
  }
  
}
