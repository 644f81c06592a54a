package com.intel.context.service;

import android.os.RemoteException;

/**
 * The <code>RequestDuringShutdownException</code> class provides an exception to be thrown whenever a client makes a request to a server after that server has shutdown.
 */
public class RequestDuringShutdownException extends RemoteException {

}
