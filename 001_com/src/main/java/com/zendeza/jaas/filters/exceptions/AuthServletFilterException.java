/*
 * Checked exception for the servlet filter that keeps a reason, an action and an int error code in
 * its own fields, apart from the message and cause held by Exception. The constructor used decides
 * which of the two sets is filled, and the setters can change reason, action and code afterwards.
 */
package com.zendeza.jaas.filters.exceptions;

public class AuthServletFilterException extends Exception {
	static final long serialVersionUID = 1L;
	private String reason = "";
	private String action = "";
	/**
	 * -10000 marks that no code was given; it lies outside the named range 20000 to 20016.
	 */
	private int errorCode = -10000;
	
	// error codes
	public static final int SESSIONSUBJECT_NOT_FOUND  = 20000;
	public static final int ARTIFACTPARAMETER_NOT_FOUND = 20001;
	public static final int IDPURL_NOT_FOUND = 20002;
	public static final int TARGETURL_NOT_FOUND  = 20003;
	public static final int INDIRECT_CHANNEL_CODE_NOT_FOUND= 20004;
	public static final int SECURITYDOMAIN_NOT_FOUND = 20005;
	public static final int URL_MAPPING_FILE_NOT_FOUND  = 20006;
	public static final int PERMISSION_PAGE_NOT_FOUND  = 20007;
	public static final int ERROR_LOADING_URL_MAPPING_FILE = 20008;
	public static final int URL_NOT_FOUND_IN_MAPPING_FILE = 20009;
	public static final int INSTANTIATION_EXCEPTION = 20010;
	public static final int ILLEGAL_ACCESS_EXCEPTION = 20011;
	public static final int CLASS_NOT_FOUND_EXCEPTION = 20012;
	public static final int ILLEGAL_ARGUMENT_EXCEPTION = 20013;
	public static final int INVOCATION_TARGET_EXCEPTION = 20014;
	public static final int AUTHENTICATION_FAILED = 20015;
	public static final int AUTHORIZATION_FAILED = 20016;
	
	public AuthServletFilterException() {
		super();
	}

	/**
	 * Sets no Exception message, so getMessage returns null, and errorCode stays -10000.
	 */
	public AuthServletFilterException(String reason, String action) {
		this.reason = reason;
		this.action = action;
	}

	/**
	 * Example: reason SECURITY_DOMAIN_NOT_FOUND, action ACTION_CONTACT_ADMINISTRATOR and code
	 * SECURITYDOMAIN_NOT_FOUND give getReason "SecurityDomain not found" and getErrorCode 20005.
	 */
	public AuthServletFilterException(String reason, String action,
			int errorCode) {
		this.reason = reason;
		this.action = action;
		this.errorCode = errorCode;
	}

	/**
	 * This constructor and the next two fill only the Exception message or cause; reason and
	 * action stay empty strings and the code stays -10000.
	 */
	public AuthServletFilterException(String s) {
		super(s);
	}

	public AuthServletFilterException(Throwable cause) {
		super(cause);
	}

	public AuthServletFilterException(String s, Throwable cause) {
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

	/**
	 * @return the errorCode
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * @param errorCode
	 *            the errorCode to set
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

}
