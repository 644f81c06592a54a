/*
 * Broadcast receiver handling package installs, removals and a context-source-unregistered
 * broadcast, each on a new thread. A removal notifies the privacy application, starts
 * RemoveContextService and marks an unregistration as pending. An install waits up to five seconds
 * for that pending unregistration, then sends "<package>.DEPLOY" and a register notification. The
 * unregistered broadcast clears the pending mark and wakes waiters. lock and needToWait are
 * static, so this handshake spans receiver instances and threads.
 */
package com.intel.context.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ContextListener extends BroadcastReceiver {
	
	private final String TAG = "ContextListener - CAC APK";
	private final int REINSTALL_TIMEOUT = 5000;
	private static Object lock = new Object();
	private static boolean needToWait = false;
	/**
	 * Instance field written by the worker thread.
	 */
	private String packageName; 
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Work moves to a thread because handling an install may block for up to 5000 ms.
		new ContextListenerThread(context, intent).start();
	}	
	
	private class ContextListenerThread extends Thread {
		
		private Context context;
		private Intent intent;
		
		public ContextListenerThread (Context context, Intent intent) {
			this.context = context;
			this.intent = intent;
		}

		@Override
		public void run() {
			Log.d (TAG, "ContextListener : Intent.action = "+intent.getAction());
			
			if(intent.getAction().equals("com.intel.context.service.CONTEXT_SOURCE_UNREGISTERED")){
				synchronized (lock) {
					needToWait = false;
					lock.notifyAll();
				}
				return;
			}

			// A data string such as "package:com.example.app" yields "com.example.app" after the
			// first colon.
			packageName = intent.getDataString();
			int index = intent.getDataString().indexOf(':');
			if (index > -1) {
				packageName = packageName.substring(index+1);

				if (intent.getAction().contentEquals(Intent.ACTION_PACKAGE_ADDED)) {

					Log.d (TAG, "Was added a new package. Package name: "+ packageName);

					String action = packageName + ".DEPLOY";
					Log.d(TAG, "Sending an intent for action: " + action);
					Intent myIntent = new Intent(action);
					// FLAG_INCLUDE_STOPPED_PACKAGES also delivers the broadcast to apps that have
					// not been launched yet.
					myIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
					synchronized (lock) {
						// Waits only after a removal: on a reinstall, removal sets needToWait, and
						// the install then waits for the unregistered broadcast or 5000 ms.
						if (needToWait) {
							try {
								lock.wait(REINSTALL_TIMEOUT);
							} catch (InterruptedException e) {
								Log.d(TAG, "Exception on wait: " + e.getMessage());
								e.printStackTrace();
							}
						}
					}
					context.sendBroadcast(myIntent);

					//CS Notification
					Log.d(TAG, "Privacy Application: send Added Notification");
					action = "com.intel.privacyapplication.CS_REGISTER";
					Intent myIntent1 = new Intent(action);
					myIntent1.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
					myIntent1.putExtra("packageName", packageName);
					Log.d(TAG, "Add packageName "+packageName+" with action "+action);
					context.sendBroadcast(myIntent1);
				}

				if (intent.getAction().contentEquals(Intent.ACTION_PACKAGE_REMOVED)) {
					//Notify privacyapplication
					Log.d(TAG, "Privacy Application: send Remove Notification");
					String action = "com.intel.privacyapplication.CS_UNREGISTER";
					Intent myIntent = new Intent(action);
					myIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
					myIntent.putExtra("packageName", packageName);
					Log.d(TAG, "Remove packageName "+packageName+" with action "+action);
					context.sendBroadcast(myIntent);

					//Notify CAC
					Log.d(TAG, "Package: " + packageName + " removed");
					action = "com.intel.context.service.RemoveContextService";
					Intent myIntent1 = new Intent(action);
					myIntent1.putExtra("context", packageName);
					Log.d(TAG, "UnRegister the ContextSource");
					context.startService(myIntent1);
					synchronized (lock) {
						// Set only after RemoveContextService has been started, so the next
						// install for any package waits on it.
						needToWait = true;
					}
				}
			} else {
				Log.e(TAG, "There was an error trying to get the package name. DataString: " + packageName);
			}
		}
	}
}
