/*
 * Loads wildcard-keyed mapping properties and rewrites each key into a regular expression. It then
 * uses that mapping to authenticate a Subject through a JAAS LoginContext and to authorise it.
 * authorisationCheck resolves a key through a JAASPermissionMapper into action names and a
 * permission class name, builds permission objects by reflection and tests each one against the
 * Subject with AuthorisationUtil. An "allow" first action skips those checks entirely, and
 * isAllowed performs only that shortcut. Mapper, reflection and policy failures are rethrown as
 * AuthCAndAuthZException carrying a reason, error code and action. The class keeps no state beyond
 * a shared logger.
 */
package com.zendeza.jaas.authutil;

import com.zendeza.jaas.authutil.exceptions.AuthCAndAuthZException;
import com.zendeza.jaas.exceptions.JaasModuleException;
import com.zendeza.jaas.ftress.authorisation.AuthorisationUtil;
import com.zendeza.jaas.ftress.authorisation.FtressPermission;
import com.zendeza.jaas.ftress.authorisation.JAASPermissionMapper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.security.Permission;
import java.security.Policy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

/**
 * Utility class for authentication and authorisation
 */

public class AuthCAndAuthZUtil
{

  /**
   * Shared by every method here. Most debug messages are guarded by isDebugEnabled, so their
   * string concatenation is skipped when debug logging is off.
   */
  static Logger logger = Logger.getLogger("JLM");

  /**
   * These are the characters escaped by loadURLMapping before '*' is turned into '.*'. The
   * backslash must come first, otherwise the backslashes inserted for the other characters would
   * themselves be escaped again.
   */
  private static final String[] META_CHARS =
  { "\\", "$", "^", "|", "+", "?", "[", "]", "." };

  /**
   * Loads Properties from a URL
   * 
   * @param url
   * @return Properties
   * @throws AuthCAndAuthZException
   */
  public static Properties loadMappingProperties(URL url) throws AuthCAndAuthZException
  {

    AuthCAndAuthZException authCAndAuthZException = null;
    Properties p = null;
    try
    {
      if (logger.isDebugEnabled())
      {
        logger
            .debug("AuthCAndAuthZUtil.loadMappingProperties : In static method loadMappingProperties");
      }
      // A missing or unreadable URL normally fails here with an IOException such as
      // FileNotFoundException. The catch below reports that as ERROR_LOADING_MAPPING_FILE, not
      // MAPPING_FILE_NOT_FOUND.
      InputStream stream = url.openStream();
      if (stream == null)
      {
        authCAndAuthZException = new AuthCAndAuthZException();
        authCAndAuthZException.setReason("Mapping File not found");

        authCAndAuthZException
            .setErrorCode(AuthCAndAuthZException.MAPPING_FILE_NOT_FOUND);
        authCAndAuthZException.setAction("Contact Administator");
        logger
            .error(
                "AuthCAndAuthZUtil.authorisationCheck : Stack Trace: ",
                authCAndAuthZException);

        throw authCAndAuthZException;
      }

      // Closing in finally releases the stream even when parsing fails. An IOException from either
      // the load or the close is wrapped by the catch below.
      try
      {
        p = loadURLMapping(stream);
      }
      finally
      {
        stream.close();
      }
      if (logger.isDebugEnabled())
      {
        logger.debug("AuthCAndAuthZUtil.loadMappingProperties : Properties loaded successfully");
      }

    }
    catch (IOException ie)
    {
      // The IOException is kept as the cause, so the original stack trace stays available in the
      // logged exception.
      authCAndAuthZException = new AuthCAndAuthZException(ie);
      authCAndAuthZException.setReason("Error loading Properties from classpath : "
          + ie.getMessage());

      authCAndAuthZException.setErrorCode(AuthCAndAuthZException.ERROR_LOADING_MAPPING_FILE);
      authCAndAuthZException.setAction("Contact Administator");
      logger.error("AuthCAndAuthZUtil.loadMappingProperties: IOException");
      logger
          .error(
              "AuthCAndAuthZUtil.authorisationCheck : Stack Trace: ",
              authCAndAuthZException);

      throw authCAndAuthZException;
    }

    if (logger.isDebugEnabled())
    {
      logger
          .debug("AuthCAndAuthZUtil.loadMappingProperties : Exiting static method loadMappingProperties");
    }
    return p;
  }

  /**
   * Loads the mapping and turns each key into a regular expression:
   * meta characters are escaped and '*' becomes '.*'.
   * 
   * @param stream
   * @return Properties with transformed keys
   * @throws IOException
   */
  private static Properties loadURLMapping(InputStream stream) throws IOException
  {

    // The raw file is parsed into one table and the rewritten keys go into a second one, because
    // the key set being iterated cannot be changed in place.
    Properties p = new Properties();
    p.load(stream);
    Properties out = new Properties();

    for (Object keyObj : p.keySet())
    {
      if (keyObj instanceof String)
      {
        String inputStr = (String) keyObj;
        String outStr = (String) keyObj;

        for (String re : META_CHARS)
        {
          // String.replace is literal, not regex-based, so each metacharacter is simply prefixed
          // with one backslash; for example 'a|b' becomes 'a\|b'.
          outStr = outStr.replace(re, "\\" + re);
        }

        // '*' is not in META_CHARS, so it survives escaping and acts as the only wildcard. The '.'
        // introduced here is added after the '.' escape, so it stays a regex any-character.
        outStr = outStr.replace("*", ".*");
        logger.info("JAASPermissionMapper transform " + inputStr);
        logger.info("JAASPermissionMapper to " + outStr);
        // Only keys are rewritten; each value is carried over exactly as loaded.
        out.put(outStr, p.get(inputStr));
      }
    }
    return out;
  }

  /**
   * Loads Properties from classpath
   * 
   * @param propertyFileName
   * @return Properties
   * @throws AuthCAndAuthZException
   */
  public static Properties loadMappingProperties(String propertyFileName)
      throws AuthCAndAuthZException
  {

    AuthCAndAuthZException authCAndAuthZException = null;
    Properties p = null;
    try
    {
      if (logger.isDebugEnabled())
      {
        logger
            .debug("AuthCAndAuthZUtil.loadMappingProperties : In static method loadMappingProperties");
      }
      // The leading '/' makes the name absolute, so it is resolved from the classpath root instead
      // of this class's package. A missing resource gives null, which is handled below as
      // MAPPING_FILE_NOT_FOUND.
      InputStream stream = AuthCAndAuthZUtil.class.getResourceAsStream("/" + propertyFileName);
      if (stream == null)
      {
        authCAndAuthZException = new AuthCAndAuthZException();
        authCAndAuthZException.setReason("Mapping File not found");

        authCAndAuthZException
            .setErrorCode(AuthCAndAuthZException.MAPPING_FILE_NOT_FOUND);
        authCAndAuthZException.setAction("Contact Administator");
        logger
            .error(
                "AuthCAndAuthZUtil.authorisationCheck : Stack Trace: ",
                authCAndAuthZException);

        throw authCAndAuthZException;
      }

      // This uses the same close-in-finally handling and key rewriting as the URL overload.
      try
      {
        p = loadURLMapping(stream);
      }
      finally
      {
        stream.close();
      }
      if (logger.isDebugEnabled())
      {
        logger.debug("AuthCAndAuthZUtil.loadMappingProperties : Properties loaded successfully");
      }

    }
    catch (IOException ie)
    {
      authCAndAuthZException = new AuthCAndAuthZException(ie);
      authCAndAuthZException.setReason("Error loading Properties from classpath : "
          + ie.getMessage());

      authCAndAuthZException.setErrorCode(AuthCAndAuthZException.ERROR_LOADING_MAPPING_FILE);
      authCAndAuthZException.setAction("Contact Administator");
      logger.error("AuthCAndAuthZUtil.loadMappingProperties: IOException");
      logger
          .error(
              "AuthCAndAuthZUtil.authorisationCheck : Stack Trace: ",
              authCAndAuthZException);

      throw authCAndAuthZException;
    }

    if (logger.isDebugEnabled())
    {
      logger
          .debug("AuthCAndAuthZUtil.loadMappingProperties : Exiting static method loadMappingProperties");
    }
    return p;
  }

  /**
   * Authentication method
   * 
   * @param lcName
   * @param sub
   * @param cbh
   * @return LoginContext
   * @throws LoginException
   */
  public static LoginContext authenticationCheck(String lcName, Subject sub, CallbackHandler cbh)
      throws LoginException
  {
    if (logger.isDebugEnabled())
    {
      logger
          .debug("AuthCAndAuthZUtil.authenticationCheck : In authenticationCheck method"

          );
    }
    LoginContext lc = null;

    // The three-argument constructor throws LoginException if the subject or the handler is null,
    // or if no configuration entry matches lcName and no default 'other' entry exists.
    lc = new LoginContext(lcName, sub, cbh);
    // login runs the configured login modules. On success, the principals and credentials they add
    // are placed in sub; on failure, LoginException reaches the caller unchanged. The returned
    // context is the one a caller would log out with.
    lc.login();
    if (logger.isDebugEnabled())
    {
      logger
          .debug("AuthCAndAuthZUtil.authenticationCheck : Exiting authenticationCheck method");
    }

    return lc;
  }

  /**
   * Authorisation check method
   * 
   * @param p
   * @param propertyKey
   * @param sub
   * @param arguments
   * @param localFlag
   * @throws AuthCAndAuthZException
   */
  public static void authorisationCheck(Properties p, String propertyKey, Subject sub,
      Object[] arguments, boolean localFlag) throws AuthCAndAuthZException
  {
    AuthCAndAuthZException authCAndAuthZException = null;

    if (logger.isDebugEnabled())
    {
      logger.debug("AuthCAndAuthZUtil.authorisationCheck : In authorisationCheck");
    }
    // A new mapper is built from p on every call. p is meant to hold the regex-keyed Properties
    // produced by loadMappingProperties.
    JAASPermissionMapper jaas = new JAASPermissionMapper(p);

    String ftressFlowName = propertyKey;
    if (logger.isDebugEnabled())
    {
      logger.debug("AuthCAndAuthZUtil.authorisationCheck : Property Key = " + ftressFlowName);
    }

    String[] actionArr;
    try
    {
      // Resolves the key to its configured action names. If the first name is 'allow', the method
      // returns at once, without looking up permission classes, building permissions or consulting
      // the policy.
      actionArr = jaas.getActionNames(ftressFlowName);

      if (logger.isDebugEnabled())
      {
        logger.debug("actionArr==> " + actionArr);
        if (actionArr != null)
        {
          logger.debug("AuthCAndAuthZUtil.authorisationCheck : Number of Actions "
              + actionArr.length);
        }
      }

      if ((actionArr != null) && (actionArr.length >= 1)
          && ("allow".equals(actionArr[0])))
      {

        logger.debug("AuthCAndAuthZUtil.authorisationCheck : Allow permission");
        return;
      }

    }
    catch (JaasModuleException e)
    {

      // Each mapper failure is rewrapped with the same reason, action and error code, so callers
      // only ever handle AuthCAndAuthZException.
      AuthCAndAuthZException exp = new AuthCAndAuthZException(e);
      exp.setReason(e.getReason());
      exp.setAction(e.getAction());
      exp.setErrorCode(e.getErrorCode());
      throw exp;
    }

    // get all the permission classes
    String[] permClasses = null;
    try
    {
      permClasses = jaas.getPermissionClass(ftressFlowName);
    }
    catch (JaasModuleException e)
    {
      AuthCAndAuthZException exp = new AuthCAndAuthZException(e);
      exp.setReason(e.getReason());
      exp.setAction(e.getAction());
      exp.setErrorCode(e.getErrorCode());
      throw exp;
    }

    String permType = null;

    // find out the non-null permission
    if (permClasses != null)
    {
      // Only the first non-null class name is used; later entries are ignored. If there are none,
      // or all are null, permType stays null and the method ends with
      // KEY_NOT_FOUND_IN_MAPPING_FILE.
      for (int i = 0; i < permClasses.length; i++)
      {
        if (permClasses[i] != null)
        {
          permType = permClasses[i];
          break;
        }
      }
    }

    if (logger.isDebugEnabled())
    {
      logger.debug("AuthCAndAuthZUtil.authorisationCheck :  PermissionType:- " + permType);
    }

    // all actions for the URL
    String actions = null;
    if (actionArr != null)
    {
      StringBuffer actionBuff = new StringBuffer();
      // Joins the actions with commas; for example ['read','write'] gives 'read,write', and an
      // empty array gives ''.
      for (int i = 0; i < actionArr.length; i++)
      {
        if (i != 0)
        {
          actionBuff.append("," + actionArr[i]);
        }
        else
        {
          actionBuff.append(actionArr[i]);
        }
      }

      actions = actionBuff.toString();
    }
    // prepare action string to be passed to the permission object
    String actStr = null;
    // actStr is never null after this step, so the test below depends only on whether a permission
    // class was found.
    if (actions != null)
    {
      actStr = actions.toString();
    }
    else
    {
      actStr = "";
    }

    // this is used to determine the name of the permission object for permission
    String resourceName = null;

    // this is used to get the function URL for which we need to check for permission.
    // when localFlag is false it is always null
    String functionURL = null;

    if (actStr != null && permType != null)
    {
      // Local mode takes both the resource name and the function URL from selected call arguments.
      // When both are non-null, this leads to the two-argument permission constructor.
      if (localFlag)
      {
        try
        {
          resourceName = jaas.getNameFromResourceSelParamIndx(ftressFlowName, arguments);
        }
        catch (JaasModuleException e)
        {
          AuthCAndAuthZException exp = new AuthCAndAuthZException(e);
          exp.setReason(e.getReason());
          exp.setAction(e.getAction());
          exp.setErrorCode(e.getErrorCode());
          throw exp;
        }

        try
        {
          // If this returns null while resourceName is set, the name is split on ':' below and
          // one-argument permissions are built instead.
          functionURL = jaas.getActionsFromFunctionSelParamIndx(ftressFlowName, actStr, arguments);
        }
        catch (JaasModuleException e)
        {
          AuthCAndAuthZException exp = new AuthCAndAuthZException(e);
          exp.setReason(e.getReason());
          exp.setAction(e.getAction());
          exp.setErrorCode(e.getErrorCode());
          throw exp;
        }
      }
      else
      {
        try
        {
          // In non-local mode, the function selector's result becomes the permission name and
          // functionURL is cleared. That leaves only the one-argument, ':'-splitting path below.
          functionURL = jaas.getActionsFromFunctionSelParamIndx(ftressFlowName, actStr, arguments);
          logger.debug("actions string ===> " + functionURL);
          resourceName = functionURL;
          functionURL = null;
        }
        catch (JaasModuleException e)
        {
          AuthCAndAuthZException exp = new AuthCAndAuthZException(e);
          exp.setReason(e.getReason());
          exp.setAction(e.getAction());
          exp.setErrorCode(e.getErrorCode());
          throw exp;
        }
      }

      // Holds every permission that must be granted. The list stays empty when neither constructor
      // branch runs, which includes a null resourceName with a non-null functionURL.
      List permObjArr = new ArrayList();

      try
      {
        // permType is loaded through this class's class loader. An unknown name is reported below
        // as CLASS_NOT_FOUND_EXCEPTION.
        @SuppressWarnings(
        { "rawtypes" })
        Class permAuthClass = Class.forName(permType);

        // Call FtressPermission constructor with one or two arguments
        if (resourceName != null && functionURL == null)
        {
          Permission permObj = null;
          // Each ':'-separated token becomes its own permission, and every one must be granted.
          // For example, 'orders:view' yields permissions named 'orders' and 'view'; empty tokens
          // such as in 'a::b' are skipped by StringTokenizer.
          StringTokenizer st = new StringTokenizer(resourceName, ":");
          while (st.hasMoreElements())
          {
            // The class needs a public (String) constructor, otherwise NoSuchMethodException
            // follows. The created object must also be an FtressPermission, or the cast throws
            // ClassCastException, which none of the catches below handle.
            @SuppressWarnings(
            { "unchecked", "rawtypes" })
            Constructor constr = permAuthClass.getConstructor(String.class);
            permObj = (FtressPermission) constr
                .newInstance(st.nextElement());
            permObjArr.add(permObj);

            if (logger.isDebugEnabled())
            {
              logger
                  .debug("AuthCAndAuthZUtil.authorisationCheck : permission object created with name "
                      + permObj.getName());
            }
          }

        }
        else if (resourceName != null && functionURL != null)
        {
          // Needs a public (String, String) constructor that takes the resource name first and the
          // function URL second.
          @SuppressWarnings(
          { "unchecked", "rawtypes" })
          Constructor constr = permAuthClass.getConstructor(String.class, String.class);
          Object[] args2 =
          { resourceName, functionURL };

          Permission permObj = (FtressPermission) constr.newInstance(args2);
          permObjArr.add(permObj);
          if (logger.isDebugEnabled())
          {
            logger
                .debug("AuthCAndAuthZUtil.authorisationCheck : permission object created with name and actions");
          }

        }

        AuthorisationUtil authUtil = null;

        // AuthorisationUtil.permitted decides each permission against the subject; it is also
        // where the JaasModuleException caught below can come from.
        authUtil = new AuthorisationUtil();

        // The Authority utility functions
        Policy p1 = null;
        try
        {
          // With a security manager installed, getPolicy requires the matching permission. A
          // denial surfaces as SecurityException and is reported by the outer catch as
          // SECURITY_EXCEPTION.
          p1 = Policy.getPolicy();
          logger.debug("Policy being used right now ==>" + p1.getClass());
          // No permission object was built (a null resource name, or one of separators only), so
          // nothing could be checked: access is refused.
          if (permObjArr.isEmpty())
          {
            authCAndAuthZException = new AuthCAndAuthZException();
            authCAndAuthZException
                .setReason("Authorization failed as no permission could be built for the resource");
            authCAndAuthZException.setErrorCode(AuthCAndAuthZException.AUTHORIZATION_FAILED);
            authCAndAuthZException.setAction("Contact Administator");
            logger.error("AuthCAndAuthZUtil.authorisationCheck : Stack Trace: ", authCAndAuthZException);
            throw authCAndAuthZException;
          }
          // checking for the permission
          for (Iterator i = permObjArr.iterator(); i.hasNext();)
          {
            Permission permAuthObj = (Permission) i.next();

            if (!authUtil.permitted(sub, permAuthObj))
            {
              logger
                  .error("AuthCAndAuthZUtil.authorisationCheck : Authorisation failed Access Denied");
              authCAndAuthZException = new AuthCAndAuthZException();
              authCAndAuthZException
                  .setReason("Authorization failed as user does not have privileges to access the resource");
              authCAndAuthZException.setErrorCode(AuthCAndAuthZException.AUTHORIZATION_FAILED);
              authCAndAuthZException
                  .setAction("Contact Administator");

              logger
                  .error(
                      "AuthCAndAuthZUtil.authorisationCheck : Stack Trace: ",
                      authCAndAuthZException);
              throw authCAndAuthZException;
            }
          }
        }
        catch (JaasModuleException authZerror)
        {
          // A failure raised during the permission check keeps its own reason, code and action,
          // and is logged before being rethrown.
          logger
              .error("AuthCAndAuthZUtil.authorisationCheck : Authorisation failed Access Denied");
          AuthCAndAuthZException exp = new AuthCAndAuthZException(authZerror);
          exp.setReason(authZerror.getReason());
          exp.setErrorCode(authZerror.getErrorCode());
          exp.setAction(authZerror.getAction());
          logger
              .error(
                  "AuthCAndAuthZUtil.authorisationCheck : Stack Trace: ",
                  exp);
          throw exp;

        }

      }
      catch (InstantiationException ie)
      {

        // Each reflection failure below is mapped to its own error code, with the original
        // exception kept as the cause.
        authCAndAuthZException = new AuthCAndAuthZException(ie);
        authCAndAuthZException.setReason("InstantiationException : " + ie.getMessage());

        authCAndAuthZException.setErrorCode(AuthCAndAuthZException.INSTANTIATION_EXCEPTION);
        authCAndAuthZException.setAction("Contact Administator");
        logger
            .error(
                "AuthCAndAuthZUtil.authorisationCheck : Stack Trace: ",
                authCAndAuthZException);
        throw authCAndAuthZException;
      }
      catch (IllegalAccessException iae)
      {
        authCAndAuthZException = new AuthCAndAuthZException(iae);
        authCAndAuthZException.setReason("IllegalAccessException : " + iae.getMessage());

        authCAndAuthZException.setErrorCode(AuthCAndAuthZException.ILLEGAL_ACCESS_EXCEPTION);
        authCAndAuthZException.setAction("Contact Administator");
        logger
            .error(
                "AuthCAndAuthZUtil.authorisationCheck : Stack Trace: ",
                authCAndAuthZException);
        throw authCAndAuthZException;
      }
      catch (ClassNotFoundException cnfe)
      {
        authCAndAuthZException = new AuthCAndAuthZException(cnfe);
        authCAndAuthZException.setReason("ClassNotFoundException : " + cnfe.getMessage());

        authCAndAuthZException
            .setErrorCode(AuthCAndAuthZException.CLASS_NOT_FOUND_EXCEPTION);
        authCAndAuthZException.setAction("Contact Administator");
        logger
            .error(
                "AuthCAndAuthZUtil.authorisationCheck : Stack Trace: ",
                authCAndAuthZException);
        throw authCAndAuthZException;
      }
      catch (IllegalArgumentException iae)
      {
        authCAndAuthZException = new AuthCAndAuthZException(iae);
        authCAndAuthZException.setReason("IllegalArgumentException : " + iae.getMessage());

        authCAndAuthZException
            .setErrorCode(AuthCAndAuthZException.ILLEGAL_ARGUMENT_EXCEPTION);
        authCAndAuthZException.setAction("Contact Administator");
        logger
            .error(
                "AuthCAndAuthZUtil.authorisationCheck : Stack Trace: ",
                authCAndAuthZException);
        throw authCAndAuthZException;
      }
      catch (InvocationTargetException ite)
      {
        // InvocationTargetException wraps an exception thrown inside the permission class's
        // constructor; that constructor's own exception is available as its cause.
        authCAndAuthZException = new AuthCAndAuthZException(ite);
        authCAndAuthZException.setReason("InvocationTargetException : " + ite.getMessage());

        authCAndAuthZException
            .setErrorCode(AuthCAndAuthZException.INVOCATION_TARGET_EXCEPTION);
        authCAndAuthZException.setAction("Contact Administator");
        logger
            .error(
                "AuthCAndAuthZUtil.authorisationCheck : Stack Trace: ",
                authCAndAuthZException);
        throw authCAndAuthZException;
      }
      catch (SecurityException se)
      {

        authCAndAuthZException = new AuthCAndAuthZException(se);
        authCAndAuthZException.setReason("SecurityException : " + se.getMessage());

        authCAndAuthZException.setErrorCode(AuthCAndAuthZException.SECURITY_EXCEPTION);
        authCAndAuthZException.setAction("Contact Administator");
        logger
            .error(
                "AuthCAndAuthZUtil.authorisationCheck : Stack Trace: ",
                authCAndAuthZException);
        throw authCAndAuthZException;
      }
      catch (NoSuchMethodException nsme)
      {
        authCAndAuthZException = new AuthCAndAuthZException(nsme);
        authCAndAuthZException.setReason("NoSuchMethodException : " + nsme.getMessage());

        authCAndAuthZException
            .setErrorCode(AuthCAndAuthZException.NO_SUCH_METHOD_EXCEPTION);
        authCAndAuthZException.setAction("Contact Administator");
        logger
            .error(
                "AuthCAndAuthZUtil.authorisationCheck : Stack Trace: ",
                authCAndAuthZException);
        throw authCAndAuthZException;
      }

    }
    else
    {
      // Reached when the mapper gave no non-null permission class for the key, because actStr is
      // never null at this point.
      logger.error("AuthCAndAuthZUtil.authorisationCheck : No URL found in URLMapping.properties file.");
      authCAndAuthZException = new AuthCAndAuthZException();
      authCAndAuthZException.setReason("Key not found in Properties file");
      authCAndAuthZException.setErrorCode(AuthCAndAuthZException.KEY_NOT_FOUND_IN_MAPPING_FILE);
      authCAndAuthZException.setAction("Contact Administator");
      logger
          .error(
              "AuthCAndAuthZUtil.authorisationCheck : Stack Trace: ",
              authCAndAuthZException);

      throw authCAndAuthZException;
    }

  }

  /**
   * Utility method for checking allow permission
   * 
   * @param p
   * @param propertyKey
   * @return true if ALLOW permission
   */
  public static boolean isAllowed(Properties p, String propertyKey)
  {
    // Repeats only the 'allow' shortcut from authorisationCheck: it returns true when the first
    // action is 'allow' and false otherwise, with no Subject or permission check.
    JAASPermissionMapper jaas = new JAASPermissionMapper(p);
    String key = propertyKey;
    if (logger.isDebugEnabled())
    {
      logger.debug("AuthCAndAuthZUtil.isAllowed : Property Key = " + key);
    }

    String[] actionArr;
    try
    {
      actionArr = jaas.getActionNames(key);

      if (logger.isDebugEnabled())
      {
        logger.debug("actionArr==> " + actionArr);
        if (actionArr != null)
        {
          logger.debug("AuthCAndAuthZUtil.isAllowed : Number of Actions " + actionArr.length);
        }
      }

      if ((actionArr != null) && (actionArr.length >= 1)
          && ("allow".equals(actionArr[0])))
      {

        logger.debug("AuthCAndAuthZUtil.isAllowed : Allow permission");
        return true;
      }

    }
    catch (JaasModuleException e)
    {
      // Mapper errors are logged and treated as not allowed instead of being thrown.
      logger.error(e.getMessage(), e);
      return false;
    }
    return false;
  }

}
