package com.zendeza.ftressutil.exceptions.constants;

/**
 * This interface holds message constants
 */
public interface FtressServicesExceptionConstants {

	/**
	 * Same text as FtressServicesConstants.REASON_SERVICE_EXCEPTION; the two literals change
	 * independently.
	 */
	String SERVICE_EXCEPTION = "ServiceException";
	String REMOTE_EXCEPTION = "RemoteException";
	
}
