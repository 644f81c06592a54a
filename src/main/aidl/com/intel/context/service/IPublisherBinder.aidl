package com.intel.context.service;

import com.intel.context.service.CFExceptionContainer;
import com.intel.context.service.ISourceAccess;

interface IPublisherBinder {
	void RegisterContextSource(String serviceId, ISourceAccess remoteSource, out CFExceptionContainer error);
	boolean RegisterNewContextSource(String appName, String onboard, String sourceURL, out CFExceptionContainer error);
	boolean UnregisterNewContextSource(String onboardPackageName, out CFExceptionContainer error);
}
