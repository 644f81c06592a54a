package com.intel.context.service;

/**
 * An error reported by the context service, carried back to the client in a CFExceptionContainer.
 */
@SuppressWarnings("serial")
public class CFException extends Exception {

	public CFException(String message)
	{
		super(message);
	}
}
