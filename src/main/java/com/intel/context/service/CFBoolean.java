/*
 * Mutable boolean holder whose setValue stores the value and returns it.
 */
package com.intel.context.service;

public class CFBoolean {
	private boolean value;
	
	public boolean setValue(boolean val)
	{
		value = val;
		return value;
	}
	
	public boolean getValue()
	{
		return value;
	}
}
