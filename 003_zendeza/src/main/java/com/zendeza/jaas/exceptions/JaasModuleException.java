package com.zendeza.jaas.exceptions;

/**
 *Ftress Jaas module exception class
 */
public class JaasModuleException extends Exception
{
   /**
    * Change this only when the serialized form changes incompatibly, or stored or sent instances
    * stop deserializing.
    */
   static final long serialVersionUID = 1L;

   /**
    * Reason and action start as "" rather than null. The constructors that take a reason and the
    * setters change them.
    */
   private String reason = "";
   private String action = "";
   /**
    * -10000 matches none of the code constants below. No constructor sets the code, only
    * setErrorCode does.
    */
   private int errorCode = -10000;
   /**
    * These numbers match E_10000 to E_10014 in JaasModuleErrorConstants.
    */
   public static final int JAAS_LOGIN_MODULE_FAILED = 10000;
   public static final int TRANSFER_CODE_OR_ALSI_NULL = 10001;
   public static final int ARRAY_OF_PRINCIPALS_NULL = 10002;
   public static final int PARSING_ARTIFACT_FAILED = 10003;
   
   public static final int SUBJECT_OR_PERMISSION_NULL = 10004;
   public static final int ACCESSCONTROL_EXCEPTION = 10005;
   public static final int FTRESSPOLICY_CONFIGFILE_FAILED = 10006;
   
   public static final int CONFIGURATION_PARAMETERS_NULL = 10007;
   
   public static final int IOEXCEPTION_SAML_LOGIN_MODULE = 10008;
   public static final int UNSUPPORTED_CALLBACK_EXCEPTION_SAML_LOGIN_MODULE = 10009;
   public static final int INSTANTIATION_EXCEPTION_SAML_LOGIN_MODULE = 10010;
   public static final int ILLEGAL_ACCESS_EXCEPTION_SAML_LOGIN_MODULE = 10011;
   public static final int CLASS_NOT_FOUND_EXCEPTION_SAML_LOGIN_MODULE = 10012;
   
   public static final int JAAS_LOGIN_MODULE_AUTHENTICATION_FAILED = 10013;
   
   public static final int COULD_NOT_MAP_RESOURCE_TO_PERMISSION = 10014;
   
   public JaasModuleException() {}

   public JaasModuleException(String reason, String action)
   {
      this.reason = reason;
      this.action = action;
   }

   public JaasModuleException(String reason)
   {
      // The text is both the message and the reason.
      super(reason);
      this.reason = reason;
   }

   public JaasModuleException(Throwable cause)
   {
      super(cause);
   }

   public JaasModuleException(String reason, Throwable cause)
   {
      // As with the one-string form, the text is also the reason; getAction() stays "".
      super(reason, cause);
      this.reason = reason;
   }
   
   /**
    * Returns the action to be taken for the error
    * @return action to be taken for the error
    */
   public String getAction()
   {
     return action;
   }
   /**
    * Sets the action to be taken for the error
    * @param action to be taken for the error
    */
   public void setAction(String action)
   {
      this.action = action;
   }
   /**
    * Returns the reason for the error
    * @return reason for the error
    */
   public String getReason()
   {
      return reason;
   }

   /**
    * Sets the reason for the error
    * @param reason for the error
    */
   public void setReason(String reason)
   {
      this.reason = reason;
   }
   /**
    * Returns the error code of the exception
    * @return error code of the exception
    */
   public int getErrorCode()
   {
      return errorCode;
   }

   /**
    * Sets the error code of the exception
    * @param errorCode of the exception
    */
   public void setErrorCode(int errorCode)
   {
      this.errorCode = errorCode;
   }
   
}
