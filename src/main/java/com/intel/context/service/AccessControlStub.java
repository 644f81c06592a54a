/*
 * Exposes policy management and credential assertion over the binder interface by forwarding each
 * request to a native call on one shared accessor handle. Every method takes the wrapper's lock,
 * rejects the request with RequestDuringShutdownException once the wrapper is marked cleaned, and
 * then passes the wrapper's accessor handle to the matching CACNative function. Any exception
 * thrown during the native call is replaced by a new RemoteException.
 */
package com.intel.context.service;

import android.os.RemoteException;
import android.util.Log;

public class AccessControlStub extends IAccessControlBinder.Stub
{
	/**
	 * Shared with the other stubs built in AccessorStub.init; it holds the native accessor handle
	 * and the cleaned flag, and it is the lock object for every call here.
	 */
	private accessorWrapper accessorWrapper=null;


	/**
	 * The wrapper must be non-null, because each method synchronizes on it and synchronizing on
	 * null throws NullPointerException.
	 */
	public AccessControlStub(accessorWrapper awrapper)
	{

		accessorWrapper=awrapper;

	}


	@Override
	public boolean addPolicy(String policySetIdentifier, String xacmlPolicy, CFExceptionContainer exception)
			throws RemoteException
	{
		// The check and the native call hold the same wrapper lock that AccessorStub.cleanUp uses,
		// so the accessor cannot be destroyed in between.
		synchronized(accessorWrapper)
		{
		checkAccessorCleaned();

		boolean result=false;
		
		try
		{
			result=CACNative.addPolicy(accessorWrapper.getAccessor(),  policySetIdentifier,  xacmlPolicy,  exception);
				
		// A false result from the native side returns false without the success log.
		if(!result)
		{	
			System.out.println();
			Log.i("CAC","Problem adding policy");
			return false;
		}
		
		}catch(Exception e)
		{
			throw new RemoteException();
		}
		Log.i("CAC","Added a policy");
		
		return result;
		}
	}

	@Override
	public PolicyMap getPolicies(String policySetIdentifier, String resourceIdentifier, CFExceptionContainer exception)
			throws RemoteException
	{
		synchronized(accessorWrapper)
		{
		checkAccessorCleaned();
		PolicyMap p=null;
		try
		{		
		p=CACNative.getPolicies(accessorWrapper.getAccessor(),  policySetIdentifier,  resourceIdentifier,  exception);
		
		}catch(Exception e)
		{
			throw new RemoteException();
		}
		return p;
		}
	}

	@Override
	public boolean removePolicy(String policySetIdentifier, String policyIdentifier, CFExceptionContainer exception)
			throws RemoteException
	{
		synchronized(accessorWrapper)
		{
		checkAccessorCleaned();
		boolean ret=false;
		try 
		{
		ret= CACNative.removePolicy(accessorWrapper.getAccessor(), policySetIdentifier,  policyIdentifier, exception);
		}catch(Exception e)
		{
			throw new RemoteException();
		}

		Log.i("CAC","Removed a policy");
		return ret;
		}
	}

	@Override
	public boolean assertCredentials(int type, byte[] credential, CFExceptionContainer exception)
			throws RemoteException
	{
		synchronized(accessorWrapper)
		{
		checkAccessorCleaned();
		boolean ret=false;
		try
		{
		// The array length is passed separately; a null credential throws NullPointerException
		// here, which the catch turns into a RemoteException.
		ret= CACNative.assertCredentials(accessorWrapper.getAccessor(),  type,  credential,  credential.length,  exception);
		}catch(Exception e)
		{
			throw new RemoteException();
		}

		Log.i("CAC","Credential asserted");
		
		return ret;
		}
	}
	
	/**
	 * Takes no lock of its own, unlike the AccessorStub version, so it relies on callers already
	 * holding the wrapper lock.
	 */
	private void checkAccessorCleaned() throws RequestDuringShutdownException
	{
		if(accessorWrapper.cleaned())
		{
			throw new RequestDuringShutdownException();
		}
	}
	

}
