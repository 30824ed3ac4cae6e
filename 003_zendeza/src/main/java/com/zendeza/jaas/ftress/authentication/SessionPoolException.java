package com.zendeza.jaas.ftress.authentication;

/**
 * SessionPoolException
 * 
 */
public class SessionPoolException extends Exception
{
	/**
	 * Callers branch on these values through getErrorCode; the message may be empty.
	 */
	public enum ErrorType
	{
		NONE,
		NO_CALLBACK_DEFINED,
		CALLBACK_DEFINED_INVALID,
		NO_SERVICE_LOCATOR_DEFINED,
		SERVICE_LOCATOR_INVALID,
		AUTHENTICATION_FAILURE,
		// Unable to communicatte with authentication server
		// (Communication problem)  
		AUTHENTICATION_COMMUNICATION
	}
	
	/** The serialVersionUID */
	private static final long serialVersionUID = 4535240978965572657L;

	/**
	 * NONE is only the field default; every constructor overwrites it, with null if null is
	 * passed.
	 */
	private ErrorType errorCode = ErrorType.NONE;

	/**
	 * Constructor <code>SessionPoolException</code>
	 */
	public SessionPoolException(ErrorType errorCode){
		this(errorCode,null,null);
	}

	/**
	 * Constructor <code>SessionPoolException</code>
	 * @param message
	 */
	public SessionPoolException(ErrorType errorCode, String message){
		this(errorCode,message,null);
	}

	/**
	 * Constructor <code>SessionPoolException</code>
	 * @param cause
	 */
	public SessionPoolException(ErrorType errorCode, Throwable cause){
		this(errorCode,null,cause);
	}

	/**
	 * Constructor <code>SessionPoolException</code>
	 * @param message
	 * @param cause
	 */
	public SessionPoolException(ErrorType errorCode, String message, Throwable cause){
		// A null message becomes "", so getMessage never returns null for these exceptions.
		super(null!=message?message:"",cause);
		this.errorCode = errorCode;
	}

	/**
	 * @return the errorCode
	 */
	public ErrorType getErrorCode(){
		return this.errorCode;
	}

	/**
	 * @param errorCode
	 *            the errorCode to set
	 */
	public void setErrorCode(ErrorType errorCode){
		this.errorCode = errorCode;
	}

}
