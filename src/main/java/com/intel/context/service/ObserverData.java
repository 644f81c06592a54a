package com.intel.context.service;

/**
 * Holds the native pointer of an observer and the number of its subscriptions
 */
public class ObserverData 
{
	int subscriptionCount = 0;
	int nativePtr = 0;
}
