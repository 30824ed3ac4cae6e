/*
 * Shared string keys for the authentication filter: request attribute names, filter init-parameter
 * names, fixed texts for errors and authentication-page property keys. Lookups by these keys are
 * exact and case-sensitive. As compile-time constants the values are inlined into the code that
 * uses them, so that code must be recompiled after a change.
 */
package com.zendeza.jaas.filters.constants;

public interface AuthenticationFilterConstants {

	public static final String REQUEST_SUBJECT = "SUBJECT";
	public static final String REQUEST_ACS_URL = "ACS";
	public static final String REQUEST_SAML_REQUEST = "SAMLRequest";
	public static final String REQUEST_DOMAIN = "DOMAIN";
	public static final String REQUEST_DOMAINS = "domains";
        public static final String REQUEST_DEFAULT_DOMAIN = "defaultDomain";
	public static final String REQUEST_ERROR = "error";
	public static final String REQUEST_ERROR_MSG = "errorMsg";
	public static final String REQUEST_ERROR_CODE = "errorCode";

	public static final String EXCEPTIONS_MODULE_EXCEPTION = "ModuleException";

	// Parameter Names of Authentication Service filter configuration
	// parameters
	public static final String INIT_ASF_TARGET_URL_PARAM_NAME = "targetURLParamName";
	/**
	 * The INIT_ASF_ values are init-parameter names;
	 * FILTER_INITIALIZATION_PARAMETER_NOT_CONFIGURED starts with " : " so that, appended to one,
	 * it reads "SecurityDomain : The Filter initialization parameter is not configured in
	 * web.xml".
	 */
	public static final String INIT_ASF_SECURITY_DOMAIN = "SecurityDomain";
	public static final String INIT_ASF_ERROR_PAGE = "errorPage";
	public static final String INIT_ASF_IDP_URL = "IDP_URL";
	public static final String INIT_ASF_INDIRECT_CHANNEL_CODE = "IndirectChannelCode";
	/**
	 * Same value as INIT_PARAM_SESSIONSUBJECT in JAASAxisHandlerConstants, just as ALSI_param
	 * below matches INIT_PARAM_ALSI_PARAM there.
	 */
	public static final String INIT_ASF_SESSION_SUBJECT = "SessionSubject";
	public static final String INIT_ASF_ARTIFACT_PARAMETER_NAME = "ArtifactParameter";
	public static final String INIT_ASF_NO_PERMISSION_PAGE = "noPermissionPage";
        /* URL Map file name */
	public static final String INIT_ASF_URL_MAPPING_FILE_PARAMETER_NAME = "URLMappingFile";

	public static final String INIT_ASF_FTRESS_IP = "FtressIP";
	public static final String INIT_ASF_ASSET_AUTHORISOR_END_POINT = "AssetAuthorisorEndPoint";
        public static final String INIT_ASF_USER_FUNCTION_PRIVILEGE_MANAGER_END_POINT = "UserFunctionPrivilegeManagerEndPoint";
        public static final String INIT_ASF_USER_MANAGER_END_POINT = "UserManagerEndPoint";
        public static final String INIT_ASF_ALSI_PARAM_NAME = "ALSI_param";

	public static final String INIT_ASF_HOME_PAGE = "HomePage";
        public static final String INIT_ASF_HID_ADMIN_GROUP = "HIDAdminGroup";
	public static final String INIT_ASF_ALLOWED_GROUP_SUFFIX = "AllowedGroupSuffix";
        
	/**
	 * Same text as ACTION_CONTACT_ADMINISTRATOR in AuthCAndAuthZConstants.
	 */
	public static final String ACTION_CONTACT_ADMINISTRATOR = "Contact Administator";
	/**
	 * Same value as LOGIN_MODULE_NAME in JAASAxisHandlerConstants, which names the login module in
	 * the JAAS configuration.
	 */
	public static final String LOGIN_MODULE_NAME = "SamlLoginModule";

	// Constants for Exceptions
	public static final String FILTER_INITIALIZATION_PARAMETER_NOT_CONFIGURED = " : The Filter initialization parameter is not configured in web.xml";

	/* Authentication Page */
	public static final String AUTHPAGE_REDIRECT_URL = "redirect.url";
	/**
	 * Dotted, property-style keys, unlike the bare names above.
	 */
	public static final String AUTHPAGE_SECURITY_DOMAINS = "ftress.security.domains";
}
