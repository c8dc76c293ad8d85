package com.lib.logger;

import android.content.Context;

/** Logs an uncaught exception to the log file, then hands it on to the previous handler */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String Tag = "ExceptionHandler";
	private final Thread.UncaughtExceptionHandler previous;

	private ExceptionHandler(Context context) {
		Logger.setContext(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// avoid chaining to ourselves when installed twice
		while (current instanceof ExceptionHandler) current = ((ExceptionHandler) current).previous;
		previous = current;
	}

	public static ExceptionHandler inContext(Context context) {
		return new ExceptionHandler(context);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Logger.e(Tag, "Uncaught exception in thread " + thread.getName(), ex, true);
		if (previous != null) previous.uncaughtException(thread, ex);
	}
}
