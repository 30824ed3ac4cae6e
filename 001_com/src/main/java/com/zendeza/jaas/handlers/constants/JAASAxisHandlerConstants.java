package com.zendeza.jaas.handlers.constants;

/**
 * Constants for the JAAS Axis handler
 * 
 */
public interface JAASAxisHandlerConstants {

	/**
	 * Looked up by this exact name, case included.
	 */
	public static final String URL_MAPPING_PROPERTIES = "URLMapping.properties";
	/*
	 * Login module name given in the JAAS configuration
	 */
	public static final String LOGIN_MODULE_NAME = "SamlLoginModule";
	/*
	 * Operation names for opening and closing a session
	 */
	public static final String OPERATION_NAME_OPENSESSION = "openSession";
	/**
	 * Operation names are compared as exact strings.
	 */
	public static final String OPERATION_NAME_CLOSESESSION = "closeSession";
	/* Parameter name for Session Subject in handler configuration */
	public static final String INIT_PARAM_SESSIONSUBJECT = "SessionSubject";
	/*
	 * Parameter name for the ALSI in the handler configuration
	 */
	public static final String INIT_PARAM_ALSI_PARAM = "ALSI_param";
}
