/*
 * Handles each intent on the IntentService worker thread, one at a time. It reads a package name
 * from the "context" extra, opens an Accessor to the engine and asks its Publisher to unregister
 * that package's context source. It then disconnects and broadcasts CONTEXT_SOURCE_UNREGISTERED.
 */
package com.intel.context.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class RemoveContextService extends IntentService {

	private final String TAG = "RemoveContextService";

	private String packageName = "";
	private String errorMessage = "";

	private Accessor myAccessor = null;

	public RemoveContextService() {
		super("RemoveContextService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		packageName = intent.getStringExtra("context");
		Log.i(TAG, "Package Name: " + packageName);

		connectToCAC();
		unRegisterNewContextSource();
	}

	private void connectToCAC() {
		try {
			Log.d(TAG, "Getting the accessor");
			myAccessor = new Accessor(this);
		} catch (CFException ex) {
			// On failure the error is only logged; the intent is then dropped.
			errorMessage = "Unable to get the Accessor. " + ex.getMessage();
			Log.e(TAG,
					"There was an error trying to deploy the context source. Detail: "
							+ errorMessage);
		}
	}

	private void unRegisterNewContextSource() {
		// Without an accessor nothing is unregistered and no broadcast is sent.
		if (myAccessor != null) {
			unRegisterContextSource();
			myAccessor.disconnect();
		}
	}

	private void unRegisterContextSource() {
		Publisher myPublisher;
		try {
			Log.i(TAG, "Getting the Publisher interface");
			myPublisher = myAccessor.getPublisherInterface();

			if (myPublisher != null) {
				Log.d(TAG, "UnRegistering the context source");
				boolean result = myPublisher
						.UnregisterNewContextSource(packageName);

				if (result) {
					Log.d(TAG,
							"The context source was unregistered successfully");

				} else {
					Log.e(TAG, "The context source could not be unregistered");
				}

			} else {
				Log.e(TAG, "The publisher interface could not be obtained");
			}

		} catch (CFException ex) {
			Log.e(TAG,
					"There was an exception trying to unregister the new context source. "
							+ ex.getMessage());
		}

		// Sent whether unregistration succeeded, returned false or threw CFException, so receivers
		// cannot infer success from it alone.
		Intent myIntent = new Intent(
				"com.intel.context.service.CONTEXT_SOURCE_UNREGISTERED");
		sendBroadcast(myIntent);
	}

}
