/*
 * Represents one client session: init creates a native accessor from the app user, name and
 * certificate, wraps its handle, and builds five sub-interface stubs that all share that wrapper.
 * The getters hand those stubs out only while the wrapper is not cleaned. cleanUp destroys the
 * native accessor once, releases observers held by the identifier-query and subscription stubs,
 * marks the wrapper cleaned and drops the death link. It runs when the client's IDummy binder
 * dies, on finalization, or when called directly.
 */
package com.intel.context.service;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

public class AccessorStub extends IAccessor.Stub implements IBinder.DeathRecipient
{
	private IIdentifierQueryBinderStub catalog=null;

	private SubscriptionStub query=null;

	private AccessControlStub access=null;

	private PublisherStub publisher=null;

	private HistoricalStub historical=null;
	
	private Context context=null;

	private String appName=null;

	private String appUser=null;

	private String certificate=null;

	private accessorWrapper awrapper=null;

	private IDummy dummy;

	/**
	 * Only stores the identity; no native resource exists until init succeeds.
	 */
	public AccessorStub(String appName, String appUser, String certificate)
	{
		this.appName=appName;
		this.appUser=appUser;
		this.certificate=certificate;

	}

	public boolean init()
	{
		int accessor=CACNative.CreateAccessor(appUser,appName, certificate);

		// A zero handle means creation failed; the stubs and wrapper stay null, so the getters and
		// cleanUp must not be used.
		if(accessor==0)
		{
			return false;
		}

		// One wrapper object is built first and given to every stub, so they all see the same
		// handle, cleaned flag and lock.
		awrapper=new accessorWrapper(accessor);

		catalog=new IIdentifierQueryBinderStub(awrapper);
		query=new SubscriptionStub(awrapper);
		access=new AccessControlStub(awrapper);
		historical=new HistoricalStub(awrapper);
		publisher=new PublisherStub(awrapper);

		return true;
	}

	@Override
	public IIdentifierQueryBinder getIdentifierQueryInterfaceBinder() throws RemoteException
	{
		checkAccessorCleaned();
		return catalog;


	}

	@Override
	public ISubscriptionBinder getSubscriptionInterface() throws RemoteException
	{ 
		checkAccessorCleaned();
		return query;


	}

	@Override
	public IPublisherBinder getPublisherInterface() throws RemoteException
	{
		checkAccessorCleaned();
		return publisher;


	}

	@Override
	public IAccessControlBinder getAccessControlInterface() throws RemoteException
	{
		checkAccessorCleaned();
		return access;


	}

	@Override
	public IHistoricalBinder getHistoricalInterface() throws RemoteException
	{
		checkAccessorCleaned();
		return historical;

	}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		cleanUp();
	}

	@Override
	public void binderDied()
	{
		cleanUp();
	}

	@Override
	public void setDummy(IDummy dummy) throws RemoteException
	{
		this.dummy=dummy;
		// Registers this object as death recipient of the client's binder, so binderDied runs
		// cleanUp if the client process goes away; flags are 0.
		dummy.asBinder().linkToDeath(this, 0);
	}

	/**
	 * Synchronizes on awrapper, so it needs init to have succeeded.
	 */
	public void cleanUp()
	{
		synchronized(awrapper)
		{
			// The cleaned flag makes destruction happen at most once across binderDied, finalize
			// and direct calls.
			if(!awrapper.cleaned())
			{
				CACNative.DestroyAccessor(awrapper.getAccessor());

				System.out.println("Accessor released:"+awrapper.getAccessor());

				catalog.releaseObservers();
				query.releaseObservers();

				// Set under the same lock the stubs use, so a stub call waiting on the lock sees
				// the flag and throws instead of using the destroyed handle.
				awrapper.setCleaned();

			}

			// Clearing dummy keeps a repeated cleanUp from unlinking the same binder twice.
			if(dummy!=null)
			{
				dummy.asBinder().unlinkToDeath(this, 0);
				dummy=null;
			}
		}
	}

	/**
	 * The lock is released before the getter returns its stub, so each stub repeats the check on
	 * every call.
	 */
	private void checkAccessorCleaned()throws RequestDuringShutdownException
	{
		synchronized(awrapper)
		{
			if(awrapper.cleaned())
			{
				throw new RequestDuringShutdownException();
			}
		}
	}

}
