/*
 * Holds reason texts for JAAS module errors. Several repeat JaasLoginModuleConstants values under
 * names without the REASON_ prefix, and SUBJECT_OR_PERMISSION_NULL, ACCESSCONTROL_EXCEPTION and
 * FTRESSPOLICY_CONFIGFILE_FAILED share names with JaasModuleException's int codes 10004 to 10006,
 * though here they are strings.
 */
package com.zendeza.jaas.exceptions.constants;

/**
 * This interface holds message constants for Ftress Jaas Modules
 */
public interface JaasModuleExceptionConstants {

	
	/* Various reason strings */
	/*Jaas Module Exception constants*/
	public static final String JAAS_MODULE_LOGIN_FAILED = "Jaas module login failed";
	public static final String TRANSFER_CODE_AND_CUSTOMER_ALSI_NULL = "Transefer code and customer alsi is null";
	public static final String ARRAY_OF_PRINCIPALS_NULL = "Array Of Principals is null";
	public static final String PARSE_ARTIFACT_FAILED = "Parsing artifact failed";
	public static final String SUBJECT_OR_PERMISSION_NULL = "Subject/Permission is null";
	public static final String ACCESSCONTROL_EXCEPTION = "AccessControlException";
	
	public static final String FTRESSPOLICY_CONFIGFILE_FAILED = "Please verify ./ftressPolicy.properties is in your classpath.";
	
	public static final String REASON_CONFIGURATION_PARAMETERS_NULL = "Configuration parameters null";
	
	public static final String REASON_COULD_NOT_MAP_RESOURCE_TO_PERMISSION = "Could not map resource to permission";
}
