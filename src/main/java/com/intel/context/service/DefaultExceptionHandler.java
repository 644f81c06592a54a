/*
 * Uncaught-exception handler singleton that only logs the throwable. It neither rethrows nor
 * chains to a previous handler.
 */
package com.intel.context.service;

import android.util.Log;

public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler{

	public static DefaultExceptionHandler INSTANCE = new DefaultExceptionHandler();
	
	private DefaultExceptionHandler()
	{
	
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.i("DefaultExceptionHandler", "Uncaught Exception -> "+ex.toString());
	}

}
