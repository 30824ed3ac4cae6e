/*
 * Holds fixed strings of two kinds: REASON_ values, each the simple name of an exception class,
 * and ACTION_ values, each a step for the user to try. As interface fields they are implicitly
 * public, static and final.
 */
package com.zendeza.ftressutil.constants;

/**
 * This interface holds message constants
 */
public interface FtressServicesConstants {

	//Error Constants
	String REASON_SERVICE_EXCEPTION = "ServiceException";
	String REASON_INVALID_CHANNEL_EXCEPTION = "InvalidChannelException";
	String REASON_AUTHENTICATION_TIER_EXCEPTION = "AuthenticationTierException";
	String REASON_PASSWORD_EXPIRED_EXCEPTION = "PasswordExpiredException";
	

	//Helpful actions
	String ACTION_CHECK_END_POINT = "Check the end point";
	String ACTION_CHECK_CHANNEL_CODE = "Check the channel code";
	String ACTION_CHECK_AUTHENTICATION_TYPE_CODE = "Check the authentication type code";
	String ACTION_RESET_PASSWORD = "Reset your password";
	
	/**
	 * No code here ties a reason to an action; the pairing by position, such as the identifier
	 * check placed after the not-found reason, is only layout.
	 */
	String REASON_OBJECT_NOT_FOUND_EXCEPTION = "ObjectNotFoundException";
	String REASON_SEEDING_EXCEPTION = "SeedingException";
	String REASON_INVALID_PARAMETER_EXCEPTION = "InvalidParameterException";
	String ACTION_CHECK_IDENTIFIER = "Check the identifier";
	String ACTION_CHECK_AUTHENTICATION_TYPE_CODE_FOR_SEEDING_SUPPORT = "Check the authentication type code for seeding support";
	
	String REASON_INTERNAL_EXCEPTION = "InternalException";
	
	String ACTION_CHECK_PARAMETERS = "Check the parameters";
	String ACTION_CONTACT_ADMINISTATOR = "Contact your administrator";
	
	/**
	 * Same text as REMOTE_EXCEPTION in FtressServicesExceptionConstants, just as
	 * REASON_SERVICE_EXCEPTION matches SERVICE_EXCEPTION there; they are separate constants, so
	 * changing one leaves the other as it was.
	 */
	String REASON_REMOTE_EXCEPTION = "RemoteException";
	
	String ACTION_CHECK_CONNECTION = "Check the connection";
	
	String REASON_ALSI_INVALID_EXCEPTION = "ALSIInvalidException";
	String ACTION_CHECK_ALSI = "Check the ALSI as ALSI is associated with indirect user";
	
	String REASON_SESSION_TRANSFER_EXCEPTION = "SessionTransferException";
	String ACTION_CHECK_SESSION_TRANSFER_CODE = "Check the SessionTransferCode";
	
	String REASON_NO_FUNCTION_PRIVILEGE_EXCEPTION = "NoFunctionPrivilegeException";
	String ACTION_ADD_FUNCTION_PRIVILEGE = "Add the Function Privilege";
}
