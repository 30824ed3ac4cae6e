/*
 * Reason texts, one for each named error code in AuthServletFilterException and matched to it by
 * name, such as SECURITY_DOMAIN_NOT_FOUND beside code SECURITYDOMAIN_NOT_FOUND (20005).
 * SESSIONSUBJET_NOT_FOUND stands beside SESSIONSUBJECT_NOT_FOUND (20000).
 */
package com.zendeza.jaas.filters.exceptions.constants;

public interface AuthServletFilterExceptionConstants {

	public static final String SESSIONSUBJET_NOT_FOUND = "SessionSubject not found";
	public static final String ARTIFACT_PARAMETER_NOT_FOUND  = "ArtifactParameter not found";
	public static final String IDPURL_NOT_FOUND = "IDPUrl not found";
	public static final String TARGETURL_NOT_FOUND  = "TargetURL not found";
	public static final String INDIRECT_CHANNEL_CODE_NOT_FOUND = "IndirectChannelCode not found";
	public static final String SECURITY_DOMAIN_NOT_FOUND  = "SecurityDomain not found";
	public static final String URL_MAPPING_FILE_NOT_FOUND  = "URL Mapping File not found";
	public static final String PERMISSION_PAGE_NOT_FOUND  = "Permission Page not found";
	public static final String ERROR_LOADING_URL_MAPPING_FILE = "Error loading URLMapping.properties from classpath";
	public static final String URL_NOT_FOUND_IN_MAPPING_FILE = "URL not found in URLMapping.properties file";
        /*
         * Error messages for instantiation, illegal access, class not found,
         * illegal argument and invocation target exceptions
         */
	public static final String INSTANTIATION_EXCEPTION = "InstantiationException" ;
	/**
	 * These five strings equal the simple names of the standard exception classes. There are no
	 * texts for security or no-such-method failures, and AuthServletFilterException has no codes
	 * for them either.
	 */
	public static final String ILLEGAL_ACCESS_EXCEPTION = "IllegalAccessException";
	public static final String CLASS_NOT_FOUND_EXCEPTION = "ClassNotFoundException";
	public static final String ILLEGAL_ARGUMENT_EXCEPTION ="IllegalArgumentException";
	public static final String INVOCATION_TARGET_EXCEPTION = "InvocationTargetException";		
	/**
	 * Same text as AUTHENTICATION_FAILED in AuthCAndAuthZExceptionConstants; the next line
	 * likewise matches AUTHORIZATION_FAILED there.
	 */
	public static final String AUTHENTICATION_FAILED = "Authentication failed as Principals are not associated with the subject";
	public static final String AUTHORIZATION_FAILED = "Authorization failed as user does not have privileges to access the resource";
}
