/*
 * Writes a verbose log line under the tag AppLog, prefixed with the caller's file name and line,
 * for example "[Foo.java:42] started".
 */
package org.garvivo.android.catwhatif.common;

import android.util.Log;

public class Logger {
	public static void log(String message) {
	    // A new Throwable captures the current stack so the frame above this method can be read.
	    Throwable throwable = new Throwable();
	    StackTraceElement[] stackTrace = throwable.getStackTrace();
	    // The caller of this method
	    StackTraceElement element = stackTrace[1];

	    String logMsg = "";
	    logMsg = logMsg + "[";
	    logMsg = logMsg + element.getFileName();
	    logMsg = logMsg + ":";
	    logMsg = logMsg + element.getLineNumber();
	    logMsg = logMsg + "] ";
	    logMsg = logMsg + message;
	    Log.v("AppLog", logMsg);
	}
}
