/*
 * Declares the JNI bridge between the service and its native layer: lifecycle, accessor creation,
 * identifier and observer registration, publishing, security policies and credentials, third-party
 * sources and historical storage, all as static native methods. The static initializer loads the
 * shared libraries when the class is first initialized, so no native method can be bound before it
 * runs. The ssl, crypto and xsde loads are optional and only log failures to stderr; every other
 * load is required. Most calls take an int accessor handle created by CreateAccessor and released
 * by DestroyAccessor.
 */
package com.intel.context.service;

public class CACNative 
{

	static
	{
		try
		{
			// Both sit in one try, so if ssl fails to load, crypto is not attempted either.
			System.loadLibrary("ssl");
			System.loadLibrary("crypto");
		}catch(UnsatisfiedLinkError e)
		{
			System.err.println("Dynamic libssl not found"+e);
		}

		// Not caught: an UnsatisfiedLinkError leaves the initializer as an Error, the class fails
		// to initialize, and later uses throw NoClassDefFoundError.
		System.loadLibrary("cu");




		System.loadLibrary("cfcommon");


		System.loadLibrary("configurationmanager");

		try
		{
			// Failure here is only logged, and loading carries on with the required libraries.
			System.loadLibrary("xsde");
		}catch(UnsatisfiedLinkError e)
		{
			System.err.println("Dynamic xsde not found, probably running on ARM device"+e);
		}


		System.loadLibrary("jnitypesconversion");


		// Loaded last, after every library the initializer loads before it.
		System.loadLibrary("cac"); 

	}


	/**
	 * These store methods return nothing and hand an object reference or a path to the native
	 * side.
	 */
	public static final native void storeObjectRef(Object object);

	public static final native void storeServiceRef(Object object);

	public static final native void storeKeyStoreRef(Object object);

	public static final native void storeDBPath(String dbPath);
	
	public static final native void storeConfigPath(String configPath);
	
	public static final native void storeLogPath(String logPath);

	/**
	 * Start and Stop report success as a boolean.
	 */
	public static final native boolean Start();

	public static final native boolean Stop();

	/**
	 * AccessorStub.init treats a returned handle of 0 as failure.
	 */
	public static final native int CreateAccessor(String appUser,String appName,String certificate);

	/**
	 * AccessorStub.cleanUp calls this at most once per handle, guarded by the wrapper's cleaned
	 * flag.
	 */
	public static final native void DestroyAccessor(int accessor);

	public static native void removeNativeSignals();

	public static native void catchNativeSignals();
	//****************Register/Query/Subscribe/Publish********************

	public static final native int getIdentifierInfo(int accessor,String identifier,Object object,CFExceptionContainer exception);

	public static final native int IdentifierExists(String identifier,Object object,int accessor);

	public static native void registerIdentifier(int accessor, IdentifierInfo info ,CFExceptionContainer exception);

	public static native void deregisterIdentifier(int accessor, String identifier,	CFExceptionContainer exception);

	public static final native int getContextList(int accessor,Object object,CFExceptionContainer exception);

	public static native void registerContextSource(int accessor, String identifier, Object object, CFExceptionContainer exception);

	public static native void notifyIdentifierOnline(int accessor, String identifier);

	public static native void notifyIdentifierOffline(int accessor, String identifier);


	public static final native void addIdentifierObserver(int accessor, IIdentifierObserver observer, Object observerType, CFExceptionContainer exception);

	/**
	 * Static and taking an int, so this does not override Object.equals; it compares an object
	 * with a native handle.
	 */
	public static final native boolean equals(Object ob1, int ob2);

	public static final native int getHash(int accessor);

	/**
	 * Observer handles are plain ints, like accessor handles.
	 */
	public static final native void releaseIdentifierObserver(int observer);

	public static final native void removeIdentifierObserver(int accessor, int observer, CFExceptionContainer exception);

	public static final native DataSetIdent addItemObserver(int accessor, IItemObserver observer, SubscriptionTuplet tuplet, Object observerType, CFExceptionContainer exception);

	public static final native void releaseItemObserver(int observer);

	/**
	 * Unlike the release calls, these take the accessor and an exception container and report
	 * success as a boolean.
	 */
	public static final native boolean RemoveItemObserver(int accessor, int observer, DataSetIdent ident, CFExceptionContainer exception);

	public static final native boolean RemoveAllItemObservers(int accessor, int observer, CFExceptionContainer exception);


	/**
	 * Takes no CFExceptionContainer and returns nothing, so the caller gets no result back from
	 * the native side.
	 */
	public static native void publishContextUpdate(int accessor, DataSetIdent ident, Item item);

	/**
	 * Returns a String from the native side; cancelRecordContext takes a record identifier String.
	 */
	public static native String recordContext(int accessor,RecordTuple tuplet, CFExceptionContainer exception);

	public static native boolean cancelRecordContext(int accessor,String recordIdentifier, CFExceptionContainer exception);

	public static native String createDataStore(int accessor, DataStoreTuple tuplet,CFExceptionContainer exception);
	
	//*********************Security Queries**************************************
	
	public static final native boolean assertCredentials(int accessor, int type, byte[] credential, int length, CFExceptionContainer exception);
	
	public static final native PolicyMap getPolicies(int accessor, String policySetIdentifier, String resourceIdentifier, CFExceptionContainer exception);

	public static final native boolean addPolicy(int accessor, String policySetIdentifier, String xacmlPolicy, CFExceptionContainer exception);

	public static final native boolean removePolicy(int accessor, String policySetIdentifier, String policyIdentifier, CFExceptionContainer exception);

	
	//**************************Third Party Sources******************************

	public static native boolean registerNewContextSource(int accessor,String type, String name, String address, CFExceptionContainer exception);

	/**
	 * Takes an identifier, not the type, name and address given at registration.
	 */
	public static native boolean unregisterNewContextSource(int accessor,String identifier, CFExceptionContainer exception);
	
	//*****************************Historical Queries*****************************
	
	public static native ItemList getStoredData(int accessor, String type, CFExceptionContainer exception);

	/**
	 * Takes both a RecordTuple and a data set identifier string and returns a String.
	 */
	public static native String getDataSet(int accessor, RecordTuple recordTuple, String dataSetIdent, CFExceptionContainer exception);
	
	public static native boolean storeData(int accessor, String id, Item item, CFExceptionContainer exception);
}
