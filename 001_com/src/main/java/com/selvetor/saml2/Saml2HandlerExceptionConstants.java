/*
 * Text for the reason and action fields of Saml2HandlerException. Interface fields are implicitly
 * public static final, so callers read them directly, as Saml2Handler does with
 * SAML_REQUEST_CREATION_FAILED and ACTION_CONTACT_ADMINISTRATOR. There are two reason sets, one
 * without a prefix and one prefixed with REASON_. Their texts mostly match, except that
 * REASON_IO_EXCEPTION and REASON_INPUT_PARAMETER_NULL end with a space and
 * REASON_SAML_REQUEST_NULL reads "Saml2 AuthRequest null". ARTIFACT_LENGTH and
 * REASON_ARTIFACT_NULL share the same text.
 */
package com.selvetor.saml2;

public interface Saml2HandlerExceptionConstants {

	String SOURCE_ID_LENGTH = "The source id is not of size 40";
	String MESSAGE_HANDLE_LENGHT = "The message handle is not of size 40";
	String TYPE_CODE_LENGTH = "The type code is not of size 4";
	String ARTIFACT_LENGTH = "The artifact sent for parsing is null";
	/**
	 * The texts ending in " : " are the ones that end in a colon and space; Saml2Handler stores
	 * SAML_REQUEST_CREATION_FAILED as a reason without appending anything.
	 */
	String MESSAGE_ENCODING_FAILED = "Message encoding failed : ";
	String MESSAGE_DECODING_FAILED = "Message decoding failed : ";
	String UNSUPPORTED_ENCODING_EXCEPTION = "UnsupportedEncodingException";
	String INSUFFICIENT_MEMORY = "Insufficient memory to decompress data";
	String IO_EXCEPTION = "IOException";
	String MESSAGE_INFLATING_FAILED = "Message inflating failed";
	String SAML_REQUEST_CREATION_FAILED = "SAML Request creation failed : ";
	String ISSUER_COULD_NOT_BE_ADDED = "Issuer could not be added";
	String XML_EXCEPTION = "XmlException";
	String SAML_REQUEST_PARSING_FAILED = "SAML Request parsing failed";
	String INPUT_PARAMETER_NULL = "Input parameters are null";
	String SAML_REQUEST_NULL = "SAML Request null";
	String XML_STRING_NULL = "XML string is null";
	String BYTE_ARRAY_OUTPUT_STREAM_NULL = "byteArrayOutputStream is null";
	String BASE64_ENCODED_MESSAGE_NULL = "base64EncodedMessage is null";
	String ENCODED_XML_STRING_NULL = "Encoded XML string is null";
	String BASE64_DECODED_BYTE_ARRAY_NULL = "base64DecodedByteArray is null";
	String PARAMETER_NULL = "Parameter null";
	String NUMBER_FORMAT_EXCEPTION = "NumberFormatException";
	
	
	
	
	/**
	 * REASON_-prefixed counterparts of the texts above, in the same order.
	 */
	String REASON_SOURCE_ID_LENGTH = "The source id is not of size 40";
	String REASON_MESSAGE_HANDLE_LENGHT = "The message handle is not of size 40";
	String REASON_TYPE_CODE_LENGTH = "The type code is not of size 4";
	String REASON_ARTIFACT_NULL = "The artifact sent for parsing is null";
	String REASON_MESSAGE_ENCODING_FAILED = "Message encoding failed : ";
	String REASON_MESSAGE_DECODING_FAILED = "Message decoding failed : ";
	String REASON_UNSUPPORTED_ENCODING_EXCEPTION = "UnsupportedEncodingException";
	String REASON_INSUFFICIENT_MEMORY = "Insufficient memory to decompress data";
	String REASON_IO_EXCEPTION = "IOException ";
	String REASON_MESSAGE_INFLATING_FAILED = "Message inflating failed";
	String REASON_SAML_REQUEST_CREATION_FAILED = "SAML Request creation failed : "; 
	String REASON_ISSUER_COULD_NOT_BE_ADDED = "Issuer could not be added";
	String REASON_XML_EXCEPTION = "XmlException";
	String REASON_SAML_REQUEST_PARSING_FAILED = "SAML Request parsing failed";
	String REASON_SAML_REQUEST_NULL = "Saml2 AuthRequest null";
	String REASON_INPUT_PARAMETER_NULL = "Input parameters are null ";
	String REASON_XML_STRING_NULL = "XML string is null";
	String REASON_BYTE_ARRAY_OUTPUT_STREAM_NULL = "byteArrayOutputStream is null";
	String REASON_BASE64_ENCODED_MESSAGE_NULL = "base64EncodedMessage is null";
	String REASON_ENCODED_XML_STRING_NULL = "Encoded XML string is null";
	String REASON_BASE64_DECODED_BYTE_ARRAY_NULL = "base64DecodedByteArray is null";
	String REASON_PARAMETER_NULL = "Parameter null";
	String REASON_NUMBER_FORMAT_EXCEPTION = "NumberFormatException";
	
	/**
	 * Action texts go into the exception's action field; Saml2Handler uses only
	 * ACTION_CONTACT_ADMINISTRATOR.
	 */
	String ACTION_CONTACT_ADMINISTRATOR = "Contact administrator";
	String ACTION_CHECK_DECODING_SCHEME = "Check decoding scheme : ";
	String ACTION_CHECK_ENCODING_SCHEME = "Check decoding scheme : ";
	
}
