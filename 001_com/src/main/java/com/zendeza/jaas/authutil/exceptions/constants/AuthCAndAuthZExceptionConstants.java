package com.zendeza.jaas.authutil.exceptions.constants;

/**
 * Interface to store various constants
 * 
 */
public interface AuthCAndAuthZExceptionConstants {

	/* AuthUtil exception message constants */

	public static final String MAPPING_FILE_NOT_FOUND = "Mapping File not found";
	/**
	 * Names pair with the codes in AuthCAndAuthZException of the same name, e.g.
	 * ERROR_LOADING_MAPPING_FILE with 25002.
	 */
	public static final String ERROR_LOADING_MAPPING_FILE = "Error loading Properties from classpath";
	public static final String KEY_NOT_FOUND_IN_MAPPING_FILE = "Key not found in Properties file";

        /**
         * Error description for instantiation, illegal access, class not found,
         * illegal argument, invocation target, security, no such method exceptions
         */
        public static final String INSTANTIATION_EXCEPTION ="InstantiationException";
        /**
         * Each text equals the simple class name of the JDK exception it stands for. No exception
         * details are included.
         */
        public static final String ILLEGAL_ACCESS_EXCEPTION ="IllegalAccessException";
        public static final String CLASS_NOT_FOUND_EXCEPTION ="ClassNotFoundException";
        public static final String ILLEGAL_ARGUMENT_EXCEPTION ="IllegalArgumentException";
        public static final String INVOCATION_TARGET_EXCEPTION ="InvocationTargetException";
        public static final String SECURITY_EXCEPTION ="SecurityException";
        public static final String NO_SUCH_METHOD_EXCEPTION ="NoSuchMethodException";

	/* AuthUtil error message */
	public static final String AUTHENTICATION_FAILED = "Authentication failed as Principals are not associated with the subject";
	/**
	 * Same wording as AuthServletFilterExceptionConstants.AUTHORIZATION_FAILED, so both layers
	 * report the same text.
	 */
	public static final String AUTHORIZATION_FAILED = "Authorization failed as user does not have privileges to access the resource";

}
