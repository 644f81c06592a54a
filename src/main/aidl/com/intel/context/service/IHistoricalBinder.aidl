package com.intel.context.service;

import com.intel.context.service.CFExceptionContainer;
import com.intel.context.service.DataStoreTuple;
import com.intel.context.service.Item;
import com.intel.context.service.ItemList;
import com.intel.context.service.RecordTuple;

interface IHistoricalBinder {
	String recordContext(in RecordTuple tuple, out CFExceptionContainer error);
	boolean cancelRecordContext(String dataSetId, out CFExceptionContainer error);
	ItemList getStoredData(String dataSetId, out CFExceptionContainer error);
	String createDataStore(in DataStoreTuple tuple, out CFExceptionContainer error);
	boolean storeData(String data_set_id, in Item item, out CFExceptionContainer error);
	String getDataSet(in RecordTuple tuple, String cacConstraint, out CFExceptionContainer error);
}
