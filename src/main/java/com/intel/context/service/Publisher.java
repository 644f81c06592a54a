/*
 * Client wrapper over the publisher binder that turns both transport failures and service refusals
 * into CFException.
 */
package com.intel.context.service;

import android.os.RemoteException;

/**
 * Client side of the service's publisher interface.
 */
public class Publisher {
	private final IPublisherBinder mPublisher;

	Publisher(IPublisherBinder publisher) {
		mPublisher = publisher;
	}

	public boolean UnregisterNewContextSource(String onboardPackageName) throws CFException {
		CFExceptionContainer error = new CFExceptionContainer();
		boolean result;
		try {
			result = mPublisher.UnregisterNewContextSource(onboardPackageName, error);
		} catch (RemoteException e) {
			throw new CFException("Unable to unregister the context source: " + e);
		}
		// The service reports a refusal in the out container rather than by throwing. Rethrowing
		// it here means result is returned only when no error was set.
		if (error.getE() != null)
			throw error.getE();
		return result;
	}
}
