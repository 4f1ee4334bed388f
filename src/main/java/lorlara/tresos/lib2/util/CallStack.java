/*
 * Returns the current thread's call stack in three ways, each able to drop frames from its top.
 * Caller and method-name lookups are built on the first way, and a helper prints a Throwable's
 * trace into a string.
 */
package lorlara.tresos.lib2.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CallStack {
	private static final Throwable throwable = new Throwable();
    
  public static StackTraceElement[] getStackTraceByThrowable (final int remove) {
  	// The one shared Throwable is refilled on every call, so the returned trace describes the
  	// current call. The lock keeps another thread from refilling it before the trace is copied.
  	final StackTraceElement[] current;
  	synchronized (throwable) {
  		throwable.fillInStackTrace();
  		current = throwable.getStackTrace();
  	}
		if (remove <= 0) {
			return current;
		}
		else {
			// remove is capped at length-1, here and in the try-catch variant, so a large remove
			// keeps the last frame: with 5 frames and remove 8, newRemove is 4 and one frame is
			// returned.
			final int newRemove = (remove < current.length ? remove :  current.length - 1);
			final StackTraceElement[] ret = new StackTraceElement[current.length - newRemove];
  		System.arraycopy(current, newRemove, ret, 0, ret.length);
			return ret;
		}  		
  }  
	
	public static StackTraceElement[] getStackTraceByTryCatch (final int remove) {
		try {
			throw new Exception();
		}
		catch (final Exception ex) {
			final StackTraceElement[] current = ex.getStackTrace();
			if (remove <= 0) {
				return current;
			}
			else {
				final int newRemove = (remove < current.length ? remove :  current.length - 1);
				final StackTraceElement[] ret = new StackTraceElement[current.length - newRemove];
				System.arraycopy(current, newRemove, ret, 0, ret.length);
				return ret;
			}				
		}		
	}
	
	public static StackTraceElement[] getStackTraceByThreadCurrent (final int remove) {
		final StackTraceElement[] current = Thread.currentThread().getStackTrace();
		// one more frame is removed for Thread.getStackTrace() itself
		final int newRemove = (remove+1 < current.length ? remove+1 :  current.length - 1);
		final StackTraceElement[] ret = new StackTraceElement[current.length - newRemove];
		System.arraycopy(current, newRemove, ret, 0, ret.length);
		return ret;  		
	}
	
	public static StackTraceElement getCaller () {
		// Dropping 1 frame removes getStackTraceByThrowable itself, so index 0 is getCaller, 1 its
		// caller and 2 the frame that called that caller.
		return getStackTraceByThrowable(1)[2];
	}
	
	public static String getCurrentMethodName() {
		// Index 1 is the method that called getCurrentMethodName, once getStackTraceByThrowable's
		// own frame is dropped.
		return getStackTraceByThrowable(1)[1].getMethodName();
	}

	public static String printStackTrace (final Throwable thr) {
		final StringWriter out = new StringWriter();
		final PrintWriter w = new PrintWriter(out);
		try {
			thr.printStackTrace(w);
			w.flush();
		}
		finally {
			// Closed in finally even if printing throws; the StringWriter still holds the text
			// after close.
			w.close();
		}
		return out.toString();
	}
	
}
