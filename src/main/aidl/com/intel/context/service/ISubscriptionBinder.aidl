package com.intel.context.service;

import com.intel.context.service.CFExceptionContainer;
import com.intel.context.service.DataSetIdent;
import com.intel.context.service.IItemObserver;
import com.intel.context.service.SubscriptionTuplet;

interface ISubscriptionBinder {
	DataSetIdent addItemObserver(IItemObserver remoteObserver, in SubscriptionTuplet observerParams, out CFExceptionContainer error);
	boolean removeItemObserver(IItemObserver remoteObserver, in DataSetIdent dataSet, out CFExceptionContainer error);
	boolean removeAllItemObservers(IItemObserver remoteObserver, out CFExceptionContainer error);
}
