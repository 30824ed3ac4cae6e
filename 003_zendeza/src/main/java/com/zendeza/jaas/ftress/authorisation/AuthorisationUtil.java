/*
 * Checks whether a JAAS subject holds a given permission by running a security manager check
 * inside Subject.doAsPrivileged with a null access control context. The outcome therefore depends
 * on the policy grants for the subject's principals and this code, not on the caller's stack. If
 * no security manager is installed, one is installed for the whole JVM first. Null arguments and
 * denials are reported as JaasModuleException, each with its own error code.
 */
package com.zendeza.jaas.ftress.authorisation;

import com.zendeza.jaas.exceptions.JaasModuleException;

import java.security.AccessControlException;
import java.security.Permission;
import java.security.PrivilegedAction;

import javax.security.auth.Subject;

import org.apache.log4j.Logger;

/**
 * AuTorisation Utility
 * 
 * ftress
 * 
 */
public class AuthorisationUtil {
	/**
	 * Same logger name as the login module, so both classes write to one log category.
	 */
	static Logger logger = Logger.getLogger("JLM");
	public AuthorisationUtil() {
	    if(logger.isDebugEnabled()){
	    logger.debug("AuthorisationUtil");
	    }
	}

	  /**
	   * A denial is not returned as false but thrown, so callers must handle JaasModuleException
	   * to learn of a refusal.
	   */
	  public boolean permitted(Subject subject, final Permission permission) throws JaasModuleException  {
		  if(logger.isDebugEnabled()){
			  logger.debug("AuthorisationUtil.permitted");
		  }
		  // Enable the Security Manager if it is not already enabled
		  if (System.getSecurityManager()==null)
		  {
			  if (logger.isDebugEnabled())
			  {
				  logger.debug("AuthorisationUtil.permitted : SecurityManager is not enabled by command line");
				  logger.debug("AuthorisationUtil.permitted : Enabling SecurityManager...");
			  }
			  // Installing the manager is a process-wide change that stays after this call
			  // returns, and later permission checks anywhere in the JVM go through it.
			  SecurityManager sm = new SecurityManager();
		      System.setSecurityManager(sm);
		  }
		  
		  // Both nulls are checked before any privileged call. Each missing argument is logged on
		  // its own, but one exception with code SUBJECT_OR_PERMISSION_NULL covers either case.
		  if (subject==null || permission==null)
		  {
			  if (subject==null)
			  {
				  if (logger.isDebugEnabled())
					  logger.debug("AuthorisationUtil.permitted : Subject is null");
			  }	  
			  
			  if (permission==null)
			  {
				  if (logger.isDebugEnabled())
					  logger.debug("AuthorisationUtil.permitted : Permission is null");
			  }	  
			  
			  JaasModuleException jaasException = new JaasModuleException();
			  jaasException.setReason("Subject/Permission is null");
			  jaasException.setErrorCode(JaasModuleException.SUBJECT_OR_PERMISSION_NULL);
			  jaasException.setAction("Contact Administator");
			  throw jaasException;  
		  }
		  
		  boolean granted=false;
		  
		  try
		  {
			  if (logger.isDebugEnabled())
			  {
				  logger.debug("AuthorisationUtil.permitted : Calling Subject.doAsPrivileged...");
			  }	  

			  // The null context argument drops the caller's access control context, so the check
			  // sees only the subject's principals combined with the protection domains of the
			  // code running the action.
			  Subject.doAsPrivileged(subject, new PrivilegedAction<Object>(){
					public Object run(){
						if(logger.isDebugEnabled()){
							logger.debug("AuthorisationUtil.permitted : Retrieving SecurityManager...");
						}	  
				        SecurityManager sm = System.getSecurityManager();

					    if(sm != null){
					    	if(logger.isDebugEnabled()){
					        logger.debug("AuthorisationUtil.permitted : Calling SecurityManager.checkPermission...");
					        }
					    	// checkPermission returns normally when the permission is granted and
					    	// throws AccessControlException when it is denied; that exception
					    	// decides the outcome.
					    	sm.checkPermission(permission);
					    	if(logger.isDebugEnabled()){
							logger.debug("AuthorisationUtil.permitted : SecurityManager.checkPermission done");
					        }
					    	}
					    return null; // nothing to return
					}
			  },null);
			  
			  if (logger.isDebugEnabled())
			  {
				  logger.debug("AuthorisationUtil.permitted : security check returns true");
			  }
			  // Reached only if the privileged action returned without throwing.
			  granted = true;
		  } catch(AccessControlException ace){
			  String err_msg = "AuthrisationUtil.permitted : AccessControlException caught. For detailed message enable debug.";		  
			  logger.error(err_msg);
			  logger.debug("AuthrisationUtil.permitted : AccessControlException Message ="+ace.getMessage());
			  // The AccessControlException is kept as the cause, while its message is logged only
			  // at debug level.
			  JaasModuleException jaasException = new JaasModuleException(ace);
			  jaasException.setReason("AccessControlException");
			  jaasException.setErrorCode(JaasModuleException.ACCESSCONTROL_EXCEPTION);
			  jaasException.setAction("Contact Administator");
			  logger.error("AuthrisationUtil.permitted : Stack trace :",jaasException);
			  throw jaasException;  
		  }

		  if (granted)
		  {
			  if (logger.isDebugEnabled())
			  {
				  logger.debug("AuthorisationUtil.permitted : Grant Access to resource");
			  }  
		  }
		  else
		  {
			  if (logger.isDebugEnabled())
			  {
				  logger.debug("AuthorisationUtil.permitted : Access denied to resource");
			  }  
		  }
	    
		  return granted;
	}
}
