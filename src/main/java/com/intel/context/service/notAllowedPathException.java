package com.intel.context.service;

/**
 * Throw this if someone's trying to register a context source from an odd
 * place from which it couldn't be normally installed
 */
@SuppressWarnings("serial")
public class notAllowedPathException extends Exception {

}
