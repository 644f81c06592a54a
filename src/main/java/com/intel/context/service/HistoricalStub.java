/*
 * Exposes the historical side of the context engine to remote clients over Binder: continuous
 * recording and its cancellation, reading stored data, creating data stores, storing items and
 * fetching data sets. Every method follows the same path. It first rejects the call if the shared
 * accessorWrapper has been marked cleaned, then passes the wrapper's native accessor handle and
 * the caller's arguments to CACNative. Any exception is turned into a plain RemoteException, and
 * only a successful call is logged before the native result is returned.
 */
package com.intel.context.service;

import android.os.RemoteException;
import android.util.Log;

/**
 * Historical service component to remote process.
 */
public class HistoricalStub extends IHistoricalBinder.Stub{

	/**
	 * Every method dereferences this wrapper through checkAccessorCleaned, so it must not be null.
	 */
	public HistoricalStub(accessorWrapper awrapper)
	{
		accessorWrapper = awrapper;
	}

	private accessorWrapper accessorWrapper = null;

	/**
	 * Request the context service to continuously record the requested
	 * context with the specified options.
	 * 
	 * @param tuple
	 * @param error
	 * @return
	 * @throws RemoteException
	 */
	public String recordContext(RecordTuple tuple, CFExceptionContainer error)
			throws RemoteException {
		// Checked before the native call so that a request arriving after shutdown fails with
		// RequestDuringShutdownException instead of handing the accessor handle to native code.
		checkAccessorCleaned();
		String ret = null;
		try {
			ret = CACNative.recordContext(accessorWrapper.getAccessor(), tuple, error);
		} catch (Exception e) {
			// The caught exception and its message are dropped, so the remote caller only ever
			// sees an empty RemoteException.
			throw new RemoteException();
		}
		// Reached only when the native call returned normally, so failed requests leave no log
		// line.
		Log.i("CAC", "Record context [" + 
				tuple.getIdentifier() + " - " +
				tuple.getOptions() + " - " +
				tuple.getDateTimeRequest() + 
				"]");
		return ret;
	}

	/**
	 * Cancel recording
	 * 
	 * @param dataSetId
	 * @param error
	 * @return
	 * @throws RemoteException
	 */
	public boolean cancelRecordContext(String dataSetId,  CFExceptionContainer error)
			throws RemoteException {
		checkAccessorCleaned();
		boolean ret = false;
		try {
			ret = CACNative.cancelRecordContext(accessorWrapper.getAccessor(), dataSetId, error);
		} catch (Exception e) {
			throw new RemoteException();
		}
		Log.i("CAC", "Cancel record context [" + dataSetId + "]");
		return ret;
	}

	/**
	 * Retrieve the data stored in a dataset
	 * 
	 * @param dataSetId
	 * @param error
	 * @return
	 * @throws RemoteException
	 */
	public ItemList getStoredData(String dataSetId, CFExceptionContainer error)
			throws RemoteException {
		checkAccessorCleaned();
		ItemList ret = null;
		try {
			ret = CACNative.getStoredData(accessorWrapper.getAccessor(), dataSetId, error);
		} catch (Exception e) {
			throw new RemoteException();
		}
		Log.i("CAC", "Get stored data [" + dataSetId + "]");
		return ret;
	}

	/**
	 * Create data store on the context engine
	 */
	public String createDataStore(DataStoreTuple tuple, CFExceptionContainer error) throws RemoteException {
		checkAccessorCleaned();
		String ret = null;
		try {
			ret = CACNative.createDataStore(accessorWrapper.getAccessor(), tuple, error);
		} catch (Exception e) {
			throw new RemoteException();
		}
		Log.i("CAC", "Create data store [" + 
				tuple.getType() + " - " +
				tuple.getOptions() + " - " +
				tuple.getValueSchema() + 
				"]");
		return ret;
	}

	/**
	 * Store data
	 */
	public boolean storeData(String data_set_id, Item item, CFExceptionContainer error) throws RemoteException
	{
		checkAccessorCleaned();
		boolean ret = false;
		try {
			ret = CACNative.storeData(accessorWrapper.getAccessor(), data_set_id, item, error);
		} catch (Exception e) {
			throw new RemoteException();
		}
		Log.i("CAC", "Store data [" + data_set_id + " - " + item.getValue() + "]");
		return ret;
	}

	/**
	 * Get DataSet
	 */
	public String getDataSet(RecordTuple tuple, String cacConstraint,
			CFExceptionContainer error) throws RemoteException {
		checkAccessorCleaned();
		// Left without an initial value; this compiles because the catch block always throws, so
		// ret is assigned on every path that reaches the return.
		String ret;
		try {
			ret = CACNative.getDataSet(accessorWrapper.getAccessor(), tuple, cacConstraint, error);
		} catch (Exception e) {
			throw new RemoteException();
		}
		Log.i("CAC", "Get DataSet [" + tuple.getIdentifier() + " - " +
				tuple.getOptions() + " - " + tuple.getDateTimeRequest() + "]");
		return ret;
	}
	
	/**
	 * Reads the cleaned flag without taking the wrapper's lock. Once setCleaned has run, every
	 * public method of this stub throws before touching native code.
	 */
	private void checkAccessorCleaned() throws RequestDuringShutdownException
	{
		if (accessorWrapper.cleaned())
		{
			throw new RequestDuringShutdownException();
		}
	}
}
