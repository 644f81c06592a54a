package com.intel.context.service;

import com.intel.context.service.CFExceptionContainer;
import com.intel.context.service.IdentifierInfo;

interface ISourceEngineAccessBinder {
	boolean RegisterIdentifier(in IdentifierInfo info, out CFExceptionContainer error);
	boolean DeregisterIdentifier(String ident, out CFExceptionContainer error);
	boolean NotifyIdentifierOnline(String ident);
	boolean NotifyIdentifierOffline(String ident);
}
