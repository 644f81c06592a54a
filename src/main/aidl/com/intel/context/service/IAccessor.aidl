package com.intel.context.service;

import com.intel.context.service.IIdentifierQueryBinder;
import com.intel.context.service.ISubscriptionBinder;
import com.intel.context.service.IPublisherBinder;
import com.intel.context.service.IAccessControlBinder;
import com.intel.context.service.IHistoricalBinder;
import com.intel.context.service.IDummy;

interface IAccessor {
	IIdentifierQueryBinder getIdentifierQueryInterfaceBinder();
	ISubscriptionBinder getSubscriptionInterface();
	IPublisherBinder getPublisherInterface();
	IAccessControlBinder getAccessControlInterface();
	IHistoricalBinder getHistoricalInterface();
	void setDummy(IDummy dummy);
}
