package com.selvetor.saml2;

/**
 * Checked exception that carries a reason text, an action text and an integer error code alongside
 * the usual message and cause. The constructors fill either the message and cause or the reason
 * and action, and the error code changes only through setErrorCode. Saml2Handler, for example,
 * uses the no-argument constructor and then sets all three with the setters. The static constants
 * give readable names to the codes in Saml2HandlerErrorConstants.
 */
public class Saml2HandlerException extends Exception{
	
	static final long serialVersionUID = 1L;

	/**
	 * Reason and action start as empty strings, so the getters return null only if a caller stores
	 * null.
	 */
	private String reason ="";
	private String action = "";
	/**
	 * The default of -10000 lies outside the 10100 to 10122 range of the named codes, so it marks
	 * an exception whose code was never set.
	 */
	private int errorCode=-10000;
	
	/**
	 * Each alias takes one Saml2HandlerErrorConstants value, in order from 10100 for the first to
	 * 10122 for the last.
	 */
	public static final int SOURCE_ID_NOT_OF_LENGTH_FOURTY=Saml2HandlerErrorConstants.E_10100;
	public static final int MESSAGE_HANDLE_NOT_OF_SIZE_FOURTY=Saml2HandlerErrorConstants.E_10101;
	public static final int TYPE_CODE_NOT_OF_SIZE_FOUR=Saml2HandlerErrorConstants.E_10102;
	public static final int ARTIFACT_NULL=Saml2HandlerErrorConstants.E_10103;
	public static final int MESSAGE_ENCODING_FAILED=Saml2HandlerErrorConstants.E_10104;
	public static final int MESSAGE_DECODING_FAILED=Saml2HandlerErrorConstants.E_10105;
	public static final int UNSUPPORTED_ENCODING_EXCEPTION=Saml2HandlerErrorConstants.E_10106;
	public static final int INSUFFICIENT_MEMORY_TO_DECOMPRESS_DATA=Saml2HandlerErrorConstants.E_10107;
	public static final int IO_EXCEPTION=Saml2HandlerErrorConstants.E_10108;
	public static final int MESSAGE_INFLATING_FAILED=Saml2HandlerErrorConstants.E_10109;
	public static final int SAML_REQUEST_CREATION_FAILED=Saml2HandlerErrorConstants.E_10110;
	public static final int ISSUER_COULD_NOT_BE_ADDED=Saml2HandlerErrorConstants.E_10111;
	public static final int XML_EXCEPTION=Saml2HandlerErrorConstants.E_10112;
	public static final int SAML_REQUEST_PARSING_FAILED=Saml2HandlerErrorConstants.E_10113;
	public static final int SAML_REQUEST_NULL=Saml2HandlerErrorConstants.E_10114;
	public static final int XML_STRING_NULL=Saml2HandlerErrorConstants.E_10115;
	public static final int BYTE_ARRAY_OUTPUT_STREAM_NULL=Saml2HandlerErrorConstants.E_10116;
	public static final int BASE64_ENCODED_MESSAGE_NULL=Saml2HandlerErrorConstants.E_10117;
	public static final int ENCODED_XML_STRING_NULL=Saml2HandlerErrorConstants.E_10118;
	public static final int BASE64_DECODED_BYTE_ARRAY_NULL=Saml2HandlerErrorConstants.E_10119;
	public static final int PARAMETER_NULL=Saml2HandlerErrorConstants.E_10120;
	public static final int INPUT_PARAMETER_NULL=Saml2HandlerErrorConstants.E_10121;
	public static final int NUMBER_FORMAT_EXCEPTION=Saml2HandlerErrorConstants.E_10122; 
	

	public Saml2HandlerException(){
		super();
	}
	
	/**
	 * Reason and action are kept apart from the Throwable message, which stays null with this
	 * constructor.
	 */
	public Saml2HandlerException(String reason, String action){
		super();
		this.reason = reason;
		this.action = action;
	}

	/**
	 * With the message, cause and no-argument constructors, reason and action keep their
	 * empty-string defaults.
	 */
	public Saml2HandlerException(String message) {
	    super(message);
	}

	public Saml2HandlerException(Throwable cause) {
	    super(cause);
	}

	public Saml2HandlerException(String message, Throwable cause) {
	    super(message, cause);
	}

	public String getAction() {
		return action;
	}
	
	public void setAction(String action) {
		this.action = action;
	}

	public String getReason() {
		return reason;
	}
	
	public void setReason(String reason) {
		this.reason = reason;
	}
	
	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
