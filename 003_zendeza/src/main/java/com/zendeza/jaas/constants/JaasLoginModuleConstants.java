/*
 * Collects the string keys a JAAS login module reads as configuration parameters (CONFIG_), the
 * names of request values (REQUEST_), reason texts and a delimiter for login-module errors, and
 * property positions and a delimiter for a permission mapper. Only constants are declared, so each
 * value is matched as text wherever it is read; renaming a value breaks any configuration or
 * request that still uses the old text.
 */
package com.zendeza.jaas.constants;

/**
 * This interface holds constants used across classes
 */
public interface JaasLoginModuleConstants {

	/* Configuration parameter names */
	public static final String CONFIG_FTRESS_IP = "FtressIP";
	public static final String CONFIG_REDIRECT_URL = "RedirectURL";
	public static final String CONFIG_ARTIFACT_PARAM = "ArtifactParameter";
	public static final String CONFIG_IDP_URL = "IDP_URL";
	
	public static final String CONFIG_DIRECT_CHANNEL_CODE = "DirectChannelCode";
	public static final String CONFIG_LOGIN_MODULE_USER_CODE = "LoginmoduleUserCode";
	public static final String CONFIG_LOGIN_MODULE_USER_PASSWORD = "LoginModuleUserPassword";
	public static final String CONFIG_LOGIN_MODULE_USER_AUTH_TYPE = "LoginModuleUserAuthType";
	public static final String CONFIG_INDIRECT_CHANNEL_CODE = "IndirectChannelCode";
	public static final String CONFIG_PRINCIPAL_MAPPER_CLASS = "PrincipalMapperClass";
	public static final String CONFIG_SUPPORTED_SECURITY_DOMAINS = "SecurityDomains";
	public static final String CONFIG_RETRIEVE_ROLES = "RetrieveRoles";
	public static final String CONFIG_DIRECT_SESSION_DURATION = "DirectSessionDuration";
	public static final String CONFIG_SESSION_POOL_SINGLETON_CLASS = "SessionPoolSingletonClass";
	public static final String CONFIG_DIRECT_USER_KEYSTORE = "DirectUserKeystore";
	public static final String CONFIG_DIRECT_USER_KEYSTORE_PASSWORD = "DirectUserKeystorePass";
	public static final String CONFIG_DIRECT_USER_KEY_PASSWORD = "DirectUserKeyPass";
	public static final String CONFIG_DIRECT_USER_KEYSTORE_TYPE = "DirectUserKeystoreType";
	public static final String CONFIG_DIRECT_USER_KEYSTORE_PROVIDER = "DirectUserKeystoreProvider";
	public static final String CONFIG_DIRECT_USER_PKCS11_KEYSTORE_PROVIDER = "DirectUserPKCS11KeystoreConfigFile";
	public static final String CONFIG_DIRECT_USER_ALIAS = "DirectUserAlias";
	public static final String CONFIG_DIRECT_USER_SIGN_ALGO = "DirectUserSignAlgorithm";
	public static final String CONFIG_DIRECT_USER_SIGN_PROVIDER = "DirectUserSignProvider"; 
	public static final String CONFIG_INDIRECT_AUTH_TYPE = "IndirectUserAuthType";
	
	/**
	 * CONFIG_MODE_SOAP and CONFIG_MODE_RMI below are the two values defined here for this key.
	 */
	public static final String CONFIG_MODE = "Mode";
	public static final String CONFIG_MODE_SOAP = "SOAP";
	public static final String CONFIG_MODE_RMI = "RMI";
	
	public static final String CONFIG_INITIAL_CONTEXT_FACTORY = "InitialContextFactory";
	public static final String CONFIG_PROVIDER_URL = "ProviderURL";
	/**
	 * Same text as REQUEST_ALSI_PARAM below, so one string serves as both the configuration key
	 * and the request name; CONFIG_ARTIFACT_PARAM and REQUEST_ARTIFACT_PARAM, by contrast, hold
	 * different texts.
	 */
	public static final String CONFIG_ALSI_PARAM = "ALSI_param";
	public static final String CONFIG_AUTHENTICATOR_END_POINT = "AuthenticatorEndPoint";
	public static final String CONFIG_SESSION_TRANSFER_END_POINT = "SessionTransferEndPoint";
	public static final String CONFIG_ROLE_MANAGER_END_POINT = "RoleManagerEndPoint";
	public static final String CONFIG_ASSET_AUTHORISOR_END_POINT = "AssetAuthorisorEndPoint";
	public static final String CONFIG_AUTHORISOR_END_POINT = "AuthorisorEndPoint";
	public static final String CONFIG_USER_FUNCTION_PRIVILEGE_MANAGER ="UserFunctionPrivilegeManagerEndPoint";
	public static final String CONFIG_USER_MANAGER = "UserManagerEndPoint";
	public static final String CONFIG_ASSET_SET_NAME = "AssetSetName";
	
	public static final String TYPECODE_X509 = "X509";
	public static final String REQUEST_SAML_ART = "SAMLArt";
	public static final String REQUEST_CUST_ALSI = "custAlsi";
	public static final String REQUEST_ALSI_PARAM = "ALSI_param";
	public static final String REQUEST_ARTIFACT_PARAM="Artifact_param";
	
	/*JAAS Module Exception constants*/
	public static final String JAAS_MODULE_EXCEPTION_ERROR_CODE_PARAMETER="errorCode";
	public static final String JAAS_MODULE_EXCEPTION_ERROR_MSG_PARAMETER="errorMsg";
	public static final String JAAS_MODULE_EXCEPTION_ERROR_DELIMITER_PARAMETER="##";
	
	public static final String REASON_JAAS_MODULE_LOGIN_FAILED = "Jaas module login failed";
	public static final String REASON_JAAS_MODULE_AUTHENTICATION_FAILED = "Jaas module login Authentication failed";
	
	/**
	 * These three texts, and the two reasons above, match the like-named constants in
	 * JaasModuleExceptionConstants character for character.
	 */
	public static final String REASON_TRANSFER_CODE_AND_CUSTOMER_ALSI_NULL = "Transefer code and customer alsi is null";
	public static final String REASON_ARRAY_OF_PRINCIPALS_NULL = "Array Of Principals is null";
	public static final String REASON_PARSE_ARTIFACT_FAILED = "Parsing artifact failed";
	
	public static final String ALLOW = "allow";
	
	/*Jaas Permission Mapper Constants*/
	public static final String JAAS_PERMISSION_MAPPER_DEFAULT_PERMISSION_CLASS =  "DefaultPermission";
	/**
	 * The four indexes run from 1 to 4 and none names position 0, so code that reads property
	 * parts through them never reaches the first part by these names.
	 */
	public static final int JAAS_PERMISSION_MAPPER_FUNCTION_SELECTOR_PROP_INDEX = 1;
	public static final int JAAS_PERMISSION_MAPPER_RESOURCE_PARAMETER_PROP_INDEX = 2;
	public static final int JAAS_PERMISSION_MAPPER_ACTION_NAME_PROP_INDEX = 3;
	public static final int JAAS_PERMISSION_MAPPER_PERMISSION_CLASS_PROP_INDEX = 4;
	public static final String FTRESS_POLICY_ACTION_STRING_DELIMITER = ",";
	
	/*Domain supported by provider*/
	public static final String REQUEST_DOMAIN = "DOMAIN";
	
	//Helpful actions
	public static final String ACTION_CONTACT_ADMINISTRATOR = "Contact Administator";
	public static final String ACTION_CHECK_MAPPING_FILE = "Check URLMappings.properties file";
	
	
}
