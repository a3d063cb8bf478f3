/*
 * Logs the full stack trace of an uncaught exception, then ends the app's process instead of
 * letting the thread continue.
 */
package com.drabelia.android.util;

import android.os.Process;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {


	public static final String LOG_TAG = "ExceptionHandler";
	private final String LINE_SEPARATOR = "\n";

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		// The trace, including any causes, is written into the StringWriter so it can be logged as
		// one string.
		e.printStackTrace(printWriter);
		String stacktrace = result.toString();
		
		// We're going to do nothing but log
		VWLog.e(LOG_TAG, "" + stacktrace);		
		
		// Kill the process
		Process.killProcess(Process.myPid());
		System.exit(10);
	}
}
