/*
 * Lets remote processes register context sources with the native engine. A live ISourceAccess can
 * be attached under a service id, and sources described by app name, onboard string and URL can be
 * added, modified or removed. Each entry point first checks the shared accessorWrapper under its
 * lock and throws RequestDuringShutdownException once it is cleaned. It then calls CACNative with
 * the accessor handle. The inner ServiceConnection keeps the ISourceAccess obtained on binding and
 * notifies on the stub's connection object.
 */
package com.intel.context.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 *@exclude
 */
public class PublisherStub extends IPublisherBinder.Stub {
	private ContextServiceConnection connection = null;

	
	List<ObserverData> list = new ArrayList<ObserverData>();

	/**
	 * The Constructor
	 * 
	 * @param awrapper
	 *            access to the local CAC
	 */
	public PublisherStub(accessorWrapper awrapper) {
		this.awrapper = awrapper;
	}

	private accessorWrapper awrapper = null;

	@Override
	public void RegisterContextSource(String serviceId,
			ISourceAccess remoteSource, CFExceptionContainer error)
			throws RemoteException {
		// The lock covers only the check; the native registration below runs outside it.
		synchronized(awrapper)
		{
			if (awrapper.cleaned())
			{
				throw new RequestDuringShutdownException();
			}
		}

		// A null source is only logged here and is still passed to the native call.
		if (remoteSource == null) {
			Log.e("PublisherStub: ", "Null Source Object");
		} else {
			Log.e("PublisherStub: ",
					"Got the interface for the remote context source.");
		}
		// Not wrapped in try/catch, so exceptions from this call propagate as they are instead of
		// being converted to RemoteException.
		CACNative.registerContextSource(awrapper.getAccessor(), serviceId,
				remoteSource, error);
	}

	/**
	 * Adds or modifies a new context source service
	 * 
	 * @param appName
	 * @param onboard
	 * @param sourceURL
	 * @param error
	 * @return True if the context source got registered/modified successfully
	 * @throws RemoteException
	 */
	public boolean RegisterNewContextSource(String appName, String onboard,
			String sourceURL, CFExceptionContainer error)
			throws RemoteException {
		boolean result;
		
		synchronized(awrapper)
		{
			if (awrapper.cleaned())
			{
				throw new RequestDuringShutdownException();
				
			}
		}

		try {
			result = CACNative.registerNewContextSource(awrapper.getAccessor(),
					appName, onboard, sourceURL, error);

			// A false native result returns early and skips the success log. Only a thrown
			// exception becomes a RemoteException.
			if (!result) {
				System.out.println();
				Log.i("CAC",
						"There was a problem trying to register the new context source");
				return false;
			}
		} catch (Exception e) {
			throw new RemoteException();
		}
		Log.i("CAC", "Context source registered sucesfully");

		return result;
	}

	/**
	 * Removes an existing context source service
	 * 
	 * @param onboardPackageName
	 * @param error
	 * @return True if the service was correctly unregistered from the CAS
	 */
	public boolean UnregisterNewContextSource(String onboardPackageName,
			CFExceptionContainer error) throws RemoteException {
		synchronized(awrapper)
		{
			if (awrapper.cleaned())
			{
				throw new RequestDuringShutdownException();
				
			}
		}
		boolean result;
		try {
			// Same pattern as registration: false is returned as-is, and exceptions become
			// RemoteException.
			result = CACNative.unregisterNewContextSource(
					awrapper.getAccessor(), onboardPackageName, error);
			if (!result) {
				System.out.println();
				Log.i("CAC",
						"There was a problem trying to unregister the new context source");
				return false;
			}
		} catch (Exception e) {
			throw new RemoteException();
		}
		Log.i("CAC", "Context source unregistered sucesfully");
		return result;
	}

	/**
	 * Holds the binder interface of a bound context source, together with a flag set on
	 * connection.
	 */
	private class ContextServiceConnection implements ServiceConnection {
		private ISourceAccess contextSource = null;

		public ISourceAccess getSourceAccess() {
			return contextSource;
		}

		public boolean connected = false;

		@Override
		public void onServiceConnected(ComponentName name, IBinder source) {
			// asInterface turns the raw IBinder into a usable ISourceAccess proxy or local object.
			contextSource = ISourceAccess.Stub.asInterface(source);
			connected = true;
			// notify must be called while holding the monitor of the object it is invoked on; this
			// block locks this inner connection instance.
			synchronized (this) {
				PublisherStub.this.connection.notify();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the interface is cleared here; connected keeps its value.
			contextSource = null;
		}

	}

}
