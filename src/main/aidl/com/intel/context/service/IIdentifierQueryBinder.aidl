package com.intel.context.service;

import com.intel.context.service.CFExceptionContainer;
import com.intel.context.service.IdentifierInfo;
import com.intel.context.service.IIdentifierObserver;

interface IIdentifierQueryBinder {
	List<String> getContextList(out CFExceptionContainer error);
	IdentifierInfo getIdentifierInfo(String ident, out CFExceptionContainer error);
	boolean identifierExists(String ident);
	void addIdentifierObserver(IIdentifierObserver remoteObserver, out CFExceptionContainer error);
	void removeIdentifierObserver(IIdentifierObserver remoteObserver, out CFExceptionContainer error);
}
