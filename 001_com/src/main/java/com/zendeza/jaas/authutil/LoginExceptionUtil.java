package com.zendeza.jaas.authutil;

import javax.security.auth.login.LoginException;

/**
 * Util class to get errorCode and errorMsg from a LoginException message,
 * where each value follows its prefix and ends at "##".
 *
 */
public class LoginExceptionUtil
{
  
  /**
   * Gets error code from exception
   * @param le
   * @return String errorCode
   */
  public static String getLoginExceptionErrorCode(LoginException le)
  {
    // Expects messages like "errorCode=1234##errorMsg=Bad login##". The value starts one character
    // after the first "errorCode", skipping a single separator, and runs to the next "##" or the
    // end; the example yields "1234". Returns null when the message is null, lacks the tag or has
    // nothing after the separator.
    String errCode = null;
    String exceptionMsg = le.getMessage();
    if(exceptionMsg != null)
    {
      int index = exceptionMsg.indexOf("errorCode");
      if(index != -1)
      {
        if(exceptionMsg.length() > index + "errorCode".length() + 1)
        {
          exceptionMsg=exceptionMsg.substring(index + "errorCode".length() + 1);
          
          index=exceptionMsg.indexOf("##");
          if(index != -1)
          {
            exceptionMsg=exceptionMsg.substring(0,index);
          }
          errCode=exceptionMsg;
        }
               
      }
    }
    return errCode;
  }
  
  /**
   * Gets errorMsg from exception
   * @param le
   * @return String errorMsg
   */
  public static String getLoginExceptionErrorMsg(LoginException le)
  {
    // Same format, keyed on "errorMsg"; the example above yields "Bad login".
    String errMsg = null;
    String exceptionMsg = le.getMessage();
    if(exceptionMsg != null)
    {
      int index = exceptionMsg.indexOf("errorMsg");
      if(index != -1)
      {
        if(exceptionMsg.length() > index + "errorMsg".length() + 1)
        {
          exceptionMsg=exceptionMsg.substring(index + "errorMsg".length() + 1);
          
          index=exceptionMsg.indexOf("##");
          if(index != -1)
          {
            exceptionMsg=exceptionMsg.substring(0,index);
          }
          errMsg=exceptionMsg;
        }
               
      }
    }
    return errMsg;
  }
  

}
