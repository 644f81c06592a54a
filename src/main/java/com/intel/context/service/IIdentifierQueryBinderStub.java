package com.intel.context.service;

import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The <code>IIdentifierQueryBinderStub</code> provides the interface between the registry service and a remote disjoint process
 */
class IIdentifierQueryBinderStub extends IIdentifierQueryBinder.Stub{
	
	public IIdentifierQueryBinderStub(accessorWrapper awrapper) {this.awrapper = awrapper;}
	
	private accessorWrapper awrapper = null;
	
	List<ObserverData> list = Collections.synchronizedList(new ArrayList<ObserverData>());

	/**
	 * Gets the List of Identifiers available.
	 * 
	 * @param error container
	 * @return A list of the fully-qualified identifier name
	 * @throws RemoteException if an error occurs
	 */
	public List<String> getContextList(CFExceptionContainer error)
			throws RemoteException 
	{
		
		synchronized(awrapper)
		{
			if (awrapper.cleaned())
			{
				throw new RequestDuringShutdownException();
				
			}
		}
		
		List<String> list = new ArrayList<String>();
		try {
			System.out.println("About to CACNative.getContextList" +awrapper.getAccessor());
			CACNative.getContextList(awrapper.getAccessor(), list, error);
		} catch (Exception e) {
			throw new RemoteException();
		}
		return list;
	}

	/**
	 * Request information about the requested identifier
	 * 
	 * @param ident The identifier
	 * @param error
	 * @return The information related to the identifier
	 * @throws RemoteException
	 */
	public IdentifierInfo getIdentifierInfo(String ident,
			CFExceptionContainer error) throws RemoteException {
		
		synchronized(awrapper)
		{
			if (awrapper.cleaned())
			{
				throw new RequestDuringShutdownException();
				
			}
		}
		
		Log.d("cac","in getIdentifierInfo serverside");
		if(error==null)
			Log.d("CAC","is null");
		else
			Log.d("CAC","is not null");
		IdentifierInfo identInfo = new IdentifierInfo();
		try {
			Log.d("CAC","about to native get info");
			CACNative.getIdentifierInfo(awrapper.getAccessor(), ident, identInfo, error);
			if(error.getE()==null)
				Log.d("CAC","e is null");
			else
				Log.d("CAC","e is not null");
			Log.d("CAC","fin native get info");
		} catch (Exception e) {
			throw new RemoteException();
		}
		Log.d("CAC","fin get info");
		return identInfo;
	}

	/**
	 * Checks if the requested context identifier is already available
	 * 
	 * @param ident
	 * @return <code>true</code> if the identifier is already registered on the CAC and <code>false</code> otherwise.
	 * @throws RemoteException Indicates a failure in the Binder's interprocess communication
	 */
	public boolean identifierExists(String ident) throws RemoteException 
	{
		
		synchronized(awrapper)
		{
			if (awrapper.cleaned())
			{
				throw new RequestDuringShutdownException();
				
			}
		}
		
		CFBoolean result = new CFBoolean();
		result.setValue(false);
		try {
			CACNative.IdentifierExists(ident, result, awrapper.getAccessor());
		} catch (Exception e) {
			throw new RemoteException();
		}
		return result.getValue();
	}

	/**
	 * Add an observer for requested identifier.
	 * 
	 * @param remoteObserver
	 * @param error
	 * @throws RemoteException
	 */
	public void addIdentifierObserver(IIdentifierObserver remoteObserver,
			CFExceptionContainer error) throws RemoteException {
		
		synchronized(awrapper)
		{
			if (awrapper.cleaned())
			{
				throw new RequestDuringShutdownException();
				
			}
		}
		
		synchronized(list) {
			for(ObserverData od : list){
				if(CACNative.getHash(od.nativePtr) == remoteObserver.getHash())
				{
					return;
				}
			}
			ObserverData odata = new ObserverData();
			
			list.add(odata);
			try {         
				CACNative.addIdentifierObserver(awrapper.getAccessor(), remoteObserver, odata, error);
			} catch (Exception e) {
				list.remove(odata);
				throw new RemoteException();
			}
		}
	}

	/**
	 * Removes the identifier observer.
	 * 
	 * @param remoteObserver
	 * @param error
	 * @throws RemoteException
	 */
	public void removeIdentifierObserver(IIdentifierObserver remoteObserver,
			CFExceptionContainer error) throws RemoteException {
		
		synchronized(awrapper)
		{
			if (awrapper.cleaned())
			{
				throw new RequestDuringShutdownException();
				
			}
		}
		
		try {
			synchronized(list) {
				for(ObserverData od : list){
					if(CACNative.getHash(od.nativePtr) ==remoteObserver.getHash())
					{
						CACNative.removeIdentifierObserver(awrapper.getAccessor(), od.nativePtr, error);
						CACNative.releaseIdentifierObserver(od.nativePtr);
						list.remove(od);
						return;
					}
				}
			}
		} catch (Exception e) {
			throw new RemoteException();
		}
	}
	
	public void releaseObservers()
	{
		synchronized(list)
		{
			for(ObserverData od : list)
			{
				CACNative.releaseIdentifierObserver(od.nativePtr);
			}
			list.clear();
		}
	}
}
