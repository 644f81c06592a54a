/*
 * Forwards identifier registration, deregistration and online/offline notices from a remote source
 * to native code, using a source-engine handle fixed at construction. Every method returns true
 * whatever the native call did, and no shutdown check is made.
 */
package com.intel.context.service;

import android.os.RemoteException;

public class SourceEngineAccessStub extends ISourceEngineAccessBinder.Stub {

	private int sEngineAccess = 0;
	
	public SourceEngineAccessStub(int sourceEngineAccess)
	{
		sEngineAccess = sourceEngineAccess;
	}
	@Override
	public boolean DeregisterIdentifier(String ident, CFExceptionContainer error)
			throws RemoteException {
		CACNative.deregisterIdentifier(sEngineAccess, ident, error);
		// True is returned unconditionally; any native error reaches the caller only through the
		// error container.
		return true;
	}

	@Override
	public boolean NotifyIdentifierOffline(String ident)
			throws RemoteException {
		CACNative.notifyIdentifierOffline(sEngineAccess, ident);
		return true;
	}

	@Override
	public boolean NotifyIdentifierOnline(String ident) throws RemoteException {
		CACNative.notifyIdentifierOnline(sEngineAccess, ident);
		return true;
	}

	@Override
	public boolean RegisterIdentifier(IdentifierInfo info,
			CFExceptionContainer error) throws RemoteException {
		CACNative.registerIdentifier(sEngineAccess, info, error);
		return true;
	}

}
