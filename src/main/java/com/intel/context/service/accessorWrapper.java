/*
 * Pairs a native accessor handle with a one-way shutdown flag; nothing resets it once setCleaned
 * has run.
 */
package com.intel.context.service;

public class accessorWrapper {
	
	public accessorWrapper(int accessor)
	{
		accessorPtr = accessor;
		iscleaned = false;
	}
	
	private int accessorPtr = 0;
	private boolean iscleaned = false;
	
	public int getAccessor()
	{
		return accessorPtr;
	}
	
	public boolean cleaned()
	{
		return iscleaned;
	}
	
	public void setCleaned()
	{
		iscleaned = true;
	}
}
