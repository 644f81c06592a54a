/*
 * Connects a client to the context service and hands out the publisher side of its accessor. The
 * constructor binds, waits on a one-shot latch until the connection callback has stored the
 * framework binder, asks that binder for an accessor and gives the accessor a local binder. Any
 * failure in that sequence unbinds before it is thrown as a CFException. getPublisherInterface
 * wraps the accessor's publisher binder. disconnect asks the framework to clean the accessor and
 * then unbinds.
 */
package com.intel.context.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Client side of CACService: binds to it and holds one accessor. The constructor waits for the
 * connection, so it must not run on the main thread.
 */
public class Accessor {
	private static final String TAG = "Accessor";
	private static final int CONNECTION_TIMEOUT_SECONDS = 5;
	private final Context mContext;
	/**
	 * Counted down once by onServiceConnected. The latch's await gives the constructor a view of
	 * the mFramework value written on the callback thread.
	 */
	private final CountDownLatch mConnected = new CountDownLatch(1);
	private IContextFramework mFramework = null;
	private IAccessor mAccessor = null;

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mFramework = IContextFramework.Stub.asInterface(service);
			mConnected.countDown();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only logs: mFramework and mAccessor keep the old binders, so later calls still go to
			// them.
			Log.i(TAG, "Disconnected from the context service");
		}
	};

	public Accessor(Context context) throws CFException {
		mContext = context;
		if (!context.bindService(new Intent("com.intel.context.service.CACService"), mConnection,
				Context.BIND_AUTO_CREATE))
			throw new CFException("The context service is not available");
		try {
			// If the callback has not arrived within CONNECTION_TIMEOUT_SECONDS (5), the
			// constructor gives up rather than blocking forever.
			if (!mConnected.await(CONNECTION_TIMEOUT_SECONDS, TimeUnit.SECONDS))
				throw new CFException("The context service did not connect");
			mAccessor = mFramework.getAccessor();
			if (mAccessor == null)
				throw new CFException("The context service gave no accessor");
			// Lets the service free the accessor if this client dies.
			mAccessor.setDummy(new IDummy.Stub() {});
		} catch (CFException e) {
			// A CFException raised above is rethrown unchanged. Both catch paths unbind first, so
			// a failed constructor does not leave the binding open.
			mContext.unbindService(mConnection);
			throw e;
		} catch (Exception e) {
			// Any other exception, such as a RemoteException from getAccessor or setDummy, is
			// wrapped with its text.
			mContext.unbindService(mConnection);
			throw new CFException("Unable to get an accessor: " + e);
		}
	}

	public Publisher getPublisherInterface() throws CFException {
		try {
			return new Publisher(mAccessor.getPublisherInterface());
		} catch (RemoteException e) {
			throw new CFException("Unable to get the publisher interface: " + e);
		}
	}

	public void disconnect() {
		try {
			// A failure here is only logged, so unbindService below still runs.
			mFramework.cleanAccessor(mAccessor);
		} catch (RemoteException e) {
			Log.e(TAG, "Unable to clean the accessor: " + e);
		}
		mContext.unbindService(mConnection);
	}
}
