package com.zendeza.ftressutil.exceptions.constants;

/**
 * This interface holds error code constants
 */
public interface FtressServicesErrorConstants {

	//Error Codes
	public static final int E_10400 = 10400;
	/**
	 * These codes are in the 10400 range, apart from the JAAS module codes 10000 to 10016.
	 */
	public static final int E_10401 = 10401;
	
}
