package com.intel.context.service;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Subscription interface to the remote process. This class provides the means
 * for registering and un-registering observers on a remote process
 */
public class SubscriptionStub extends ISubscriptionBinder.Stub {
	
	List<ObserverData> list = Collections.synchronizedList(new ArrayList<ObserverData>());
	
	
	/**
	 * Constructor
	 * @param awrapper Access to the local CAC
	 */
	public SubscriptionStub(accessorWrapper awrapper) {
		this.awrapper = awrapper;
	}
	
	/**
	 * Register an observer of the requested data set on remote process.
	 * 
	 * @param remoteObserver The observer to register on the remote process
	 * @param observerParams options for the observer
	 * @param error CACException that contains any error that occurs
	 * @return a DataSetIdent that allows the client to access the requested data on the remote process 
	 * @throws RemoteException Indicates a failure in the Binder's interprocess communication
	 */
	public DataSetIdent addItemObserver(IItemObserver remoteObserver,
			SubscriptionTuplet observerParams, CFExceptionContainer error)
			throws RemoteException {
		synchronized(awrapper)
		{
			if (awrapper.cleaned())
			{
				throw new RequestDuringShutdownException();
				
			}
		}
		ObserverData odata = null;
		System.out.println("About to check if the observer is registered");
		synchronized(list) {
			for (ObserverData od : list)
			{
				if(CACNative.getHash(od.nativePtr) == remoteObserver.getHash())
				{
					odata = od;
					System.out.println("Observer was already present");
				}
			}
			//The observer wasn't already registered
			if (odata==null) {
				System.out.println("Observer was not already present");
				odata = new ObserverData();
				list.add(odata);
			}
		}
		System.out.println("About to add an item observer");
		
		DataSetIdent dsi;
		try {         
			dsi = CACNative.addItemObserver(awrapper.getAccessor(), remoteObserver, observerParams, odata, error);
			if (dsi == null) {
				if (odata.subscriptionCount == 0)
				{
					System.out.println("Problem adding item observer");
					CACNative.releaseItemObserver(odata.nativePtr);
					synchronized(list){
						list.remove(odata);
					}
				}
				return null;
			}
		} catch (Exception e) {
			throw new RemoteException();
		}
		synchronized(list) {
			odata.subscriptionCount = odata.subscriptionCount + 1;
		}
		System.out.println("Added an item observer");
		return dsi;
	}
	
	/**
	 * Remove an observer from the CAC
	 * 
	 * @param remoteObserver The observer object on the remote process
	 * @param dataSet DataSet associated with the observer to be removed
	 * @param error CACException that contains any error that occurs
	 * @return true if the observer is successfully removed and false otherwise 
	 * @throws RemoteException Indicates a failure in the Binder's interprocess communication
	 */
	public boolean removeItemObserver(IItemObserver remoteObserver,
			DataSetIdent dataSet, CFExceptionContainer error)
			throws RemoteException {
		synchronized(awrapper)
		{
			if (awrapper.cleaned())
			{
				throw new RequestDuringShutdownException();
				
			}
		}
		boolean ret = false;
		ObserverData odata = null;
		
		synchronized(list) {
			for(ObserverData od : list){
				if(CACNative.getHash(od.nativePtr) == remoteObserver.getHash())
				{
					odata = od;
				}
			}
		}
		if (odata == null) { 
			ret = false;
		} else {
			try {
				ret = CACNative.RemoveItemObserver(awrapper.getAccessor(), odata.nativePtr,
						dataSet, error);
			} catch (Exception e) {
				throw new RemoteException();
			}
			synchronized(list) {
				if (ret)
					odata.subscriptionCount = odata.subscriptionCount-1;
			}
			System.out.println("About to check subscriptionCount");
			if ((odata.subscriptionCount == 0) & ret) {
				System.out.println("Subscription Count reached zero");
				CACNative.releaseItemObserver(odata.nativePtr);
				synchronized(list) {
					list.remove(odata);
				}
			}
			System.out.println("Removed an item observer");
		}
		return ret;
	}
	
	/**
	 * Remove all the subscriptions of the given remote observer
	 * @param remoteObserver the remote observer object on the client side
	 * @param error CACException that contains any error that occurs
	 * @return true if the observers are successfully removed and false otherwise
	 * @throws RemoteException Indicates a failure in the Binder's interprocess communication
	 */
	public boolean removeAllItemObservers(IItemObserver remoteObserver,
			CFExceptionContainer error) throws RemoteException {
		synchronized(awrapper)
		{
			if (awrapper.cleaned())
			{
				throw new RequestDuringShutdownException();
				
			}
		}
		boolean ret = false;
		ObserverData odata = null;
		
		synchronized(list) {
			for(ObserverData od : list){
				if(CACNative.getHash(od.nativePtr) == remoteObserver.getHash())
				{
					odata = od;
				}
			}
		}
		if (odata == null) { 
			ret = false;
		} else {
			try {
				ret = CACNative.RemoveAllItemObservers(awrapper.getAccessor(), odata.nativePtr, error);
			} catch (Exception e) {
				throw new RemoteException();
			}
	
			synchronized(list) {
				list.remove(odata);
			}
	
			CACNative.releaseItemObserver(odata.nativePtr);
		}
		return ret;
	}
	
	
	public void releaseObservers()
	{
		System.out.println("About to release Observers");
		synchronized(list)
		{
			for(ObserverData od : list)
			{
				CACNative.releaseItemObserver(od.nativePtr);
			}
		}
		synchronized(list)
		{
			list.clear();
		}
	}

	private accessorWrapper awrapper = null;
}
