package com.zendeza.jaas.authutil.exceptions;

/**
 * Class for customizing the AuthCAndAuthZ Util exceptions Constructor accepts
 * reason for exception and action to be taken if any. The getter and setter
 * methods are used to set the same at each of the exception situation.
 * 
 */
public class AuthCAndAuthZException extends Exception {

	/**
	 * Fixed at 1L. Changing the fields without changing this lets old serialized instances load
	 * into a different layout.
	 */
	private static final long serialVersionUID = 1L;

	/* variable for reason for exception */
	private String reason = "";

	/* variable for action to be taken */
	private String action = "";

	/* variable for error code */
	private int errorCode = -10000;

	/* Error codes for AuthCAndAuthZ */
	public static final int MAPPING_FILE_NOT_FOUND = 25001;
	/**
	 * These match AuthCAndAuthZErrorConstants.E_250xx by value. The list jumps from 25006 to
	 * 25009, so E_25007 and E_25008 have no name here.
	 */
	public static final int ERROR_LOADING_MAPPING_FILE = 25002;
	public static final int JAAS_LOGIN_EXCEPTION = 25003;
	public static final int KEY_NOT_FOUND_IN_MAPPING_FILE = 25004;
	public static final int AUTHENTICATION_FAILED = 25005;
	public static final int AUTHORIZATION_FAILED = 25006;

	/* Error codes for instantiation, illegal access, class not found, illegal
	 * argument, invocation target, security, no such method exceptions */
	public static final int INSTANTIATION_EXCEPTION = 25009;
	public static final int ILLEGAL_ACCESS_EXCEPTION = 25010;
	public static final int CLASS_NOT_FOUND_EXCEPTION = 25011;
	public static final int ILLEGAL_ARGUMENT_EXCEPTION = 25012;
	public static final int INVOCATION_TARGET_EXCEPTION = 25013;
	public static final int SECURITY_EXCEPTION = 25014;
	public static final int NO_SUCH_METHOD_EXCEPTION = 25015;

	/**
	 * No arg constructor
	 */
	public AuthCAndAuthZException() {
		// Leaves reason and action as "" and errorCode as -10000. getMessage() returns null.
		super();
	}

	/**
	 * Constructor accepting the reason for the exception thrown along with the
	 * action to be taken in case of exception.
	 * 
	 * @param reason
	 *            : Reason for exception
	 * @param action
	 *            : Action to be taken in case of exception
	 */
	public AuthCAndAuthZException(String reason, String action) {
		// Only reason and action are stored. The implicit super() leaves getMessage() null, so
		// callers should read getReason() and getAction() instead.
		this.reason = reason;
		this.action = action;
	}

	/**
	 * Constructor accepting the reason for the exception thrown along with the
	 * action to be taken in case of exception and error code.
	 * 
	 * @param reason
	 *            : Reason for exception
	 * @param action
	 *            : Action to be taken in case of exception
	 * @param errorCode
	 *            : Error code for the exception
	 */
	public AuthCAndAuthZException(String reason, String action, int errorCode) {
		// This is the only constructor that replaces the -10000 default code.
		this.reason = reason;
		this.action = action;
		this.errorCode = errorCode;
	}

	/**
	 * Constructor accepting the string resource
	 * 
	 * @param s
	 *            : String resource
	 */
	public AuthCAndAuthZException(String s) {
		// The text goes to getMessage(), not getReason(). Reason and action stay "".
		super(s);
	}

	/**
	 * Constructor accepting the throwable
	 * 
	 * @param cause
	 *            : Throwable
	 */
	public AuthCAndAuthZException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor accepting string resource and throwable
	 * 
	 * @param s
	 *            : String resource
	 * @param cause
	 *            : Throwable
	 */
	public AuthCAndAuthZException(String s, Throwable cause) {
		super(s, cause);
	}

	/**
	 * @return the reason
	 */
	public String getReason() {
		return reason;
	}

	/**
	 * @param reason
	 *            the reason to set
	 */
	public void setReason(String reason) {
		// Null is stored as given, replacing the "" default.
		this.reason = reason;
	}

	/**
	 * @return the action
	 */
	public String getAction() {
		return action;
	}

	/**
	 * @param action
	 *            the action to set
	 */
	public void setAction(String action) {
		this.action = action;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

}
