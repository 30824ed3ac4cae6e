/*
 * Checks whether the Subject stored in the HTTP session holds a permission built by reflection
 * from the tag's attributes. The type attribute names a java.security.Permission class and
 * defaults to AssetTransactionPermission. A name alone, or a name plus a resource, selects a
 * one-String or two-String constructor. checkPermission gets the subject through TagUtils, builds
 * the permission and then asks AuthorisationUtil.permitted. Setup and reflection problems become
 * JspException, while a JaasModuleException from the check counts as a denial.
 */
package com.zendeza.jaas.jsp.taglib;

import com.zendeza.jaas.exceptions.JaasModuleException;
import com.zendeza.jaas.ftress.authorisation.AssetTransactionPermission;
import com.zendeza.jaas.ftress.authorisation.AuthorisationUtil;

import java.lang.reflect.InvocationTargetException;
import java.security.Permission;

import javax.security.auth.Subject;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

public class PermissionTag extends TagSupport {

	static Logger logger = Logger.getLogger("JLM");
	/**
	 * type_ starts from this class name, so leaving out the type attribute selects
	 * AssetTransactionPermission.
	 */
	private final String defaultType = AssetTransactionPermission.class.getName();
	private String type_ = defaultType;
	private String name_;
	private String resource_;
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Returns the result of AuthorisationUtil.permitted, or false if that call throws
	 * JaasModuleException. It throws JspException if the session subject is missing, the type is
	 * blank, the class cannot be loaded or is not a Permission, the name is missing, or
	 * construction fails.
	 */
	protected boolean checkPermission() throws JspException {
		if (logger.isDebugEnabled()) {
			logger.debug("PermissionTag.checkPermission");
		}
		//get the subject in session
		Subject s = TagUtils.getSubject(pageContext);
		
		// Null means the session holds nothing under the configured attribute key.
		if (s == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("PermissionTag.checkPermission : subject null");
			}
			logger.error("PermissionTag.checkPermission : Subject in session is null");
			throw new JspException("Subject in session is null");
		}
		// This can only be null if setType(null) was called, because the field starts with the
		// default class name.
		String type = getType();
	    
		//Default type is AssetTransactionPermission
		//If the user specifies nothing then default
	    if (type == null) {
	    	logger.error("PermissionTag.checkPermission : type null");
	    	throw new JspException("type is null.");
	    }
	    //If the user chose to specify a certain permission
	    if (type.trim().length() == 0) {
	    	logger.error("PermissionTag.checkPermission : type null");
	    	throw new JspException("type is null.");
	    }
	    
	    String name = getName();
	    
	    String resource = getResource();
	    
	    Permission permission = null;

	    // Create a Permission For the required type 
	    Class permissionClass = null;

	    // Find the Class 
	    try {
	      // The class name must be fully qualified and visible to the class loader of this class.
	      permissionClass = Class.forName(type);
	    }catch (ClassNotFoundException e) {
	      logger.error("PermissionTag.checkPermission :" + type + "class not found");
	      logger.error("PermissionTag.checkPermission : Stack trace : ", e);
	      throw new JspException(type + " was not found.", e);
	    }

	    // Check Class is a implements Permission
	    if (!Permission.class.isAssignableFrom(permissionClass)) {
	    	logger.error("PermissionTag.checkPermission :" + type + "is not a java.security.Permission.");
	    	throw new JspException(type + " is not a java.security.Permission.");
	    }
	  
	    // If it implements java.security.Permission and has the right contructor
	    // then we can continue
	    try {
	      // With name "transfer" and no resource, the code calls new T("transfer"). With resource
	      // "acct" added, it calls new T("transfer", "acct"). A resource without a name falls
	      // through to the else branch.
	      if ((name != null) && (resource == null)) {
	        permission = (Permission) permissionClass.getConstructor(new Class[]{String.class}).newInstance(new Object[]{name});
	        if (logger.isDebugEnabled()) {
	        	logger.debug("PermissionTag.checkPermission : permission object created with name");
	        }
	      }
	      else if ((name != null) && (resource != null)) {
	        permission = (Permission) permissionClass.getConstructor(new Class[]{String.class,String.class}).newInstance(new Object[]{name,resource});
	        if (logger.isDebugEnabled()) {
	        	logger.debug("PermissionTag.checkPermission : permission object created with name and resource");
	        }
	      }
	      else {
	    	  	logger.error("PermissionTag.checkPermission : permission name is null");
	    		// The catch clauses below do not include JspException, so this exception leaves
	    		// the method directly.
	    		throw new JspException("Permission name must be specified.");
	      }
	    }catch (SecurityException e) {
	    	logger.error("PermissionTag.checkPermission : securiry exception");
	    	logger.error("PermissionTag.checkPermission : Stack trace : ", e);
	    	throw new JspException(e);
	    }catch (NoSuchMethodException e) {
	    	logger.error("PermissionTag.checkPermission : Could not instantiate " + type + "instance");
	    	logger.error("PermissionTag.checkPermission : Stack trace : ", e);
	    	throw new JspException("Could not instantiate " + type + " instance.", e);
	    }catch (IllegalArgumentException e) {
	    	logger.error("PermissionTag.checkPermission : IllegalArgumentException ");
	    	logger.error("PermissionTag.checkPermission : Stack trace : ", e);
	    	throw new JspException(e);
	    }catch (InstantiationException e) {
	    	logger.error("PermissionTag.checkPermission : InstantiationException ");
	    	logger.error("PermissionTag.checkPermission : Stack trace : ", e);
	    	throw new JspException(e);
	    }catch (IllegalAccessException e) {
	    	logger.error("PermissionTag.checkPermission : IllegalAccessException ");
	    	logger.error("PermissionTag.checkPermission : Stack trace : ", e);
	    	throw new JspException(e);
	    }catch (InvocationTargetException e) {
	    	logger.error("PermissionTag.checkPermission : InvocationTargetException ");
	    	logger.error("PermissionTag.checkPermission : Stack trace : ", e);
	    	throw new JspException(e);
	    }
	    
	    boolean value=true;
	    
	    if (logger.isDebugEnabled()) {
	    	logger.debug("PermissionTag.checkPermission : instantiating AuthorisationUtil");
	    }
	    AuthorisationUtil auth = new AuthorisationUtil();
	    try {
	    	if (logger.isDebugEnabled()) {
	    		logger.debug("PermissionTag.checkPermission : calling AuthorisationUtil.permitted...");
	    	}
	    	value = auth.permitted(s, permission);
	    }catch (JaasModuleException e) {
	    	logger.error("PermissionTag.checkPermission : JaasModuleException ");
	    	logger.error("PermissionTag.checkPermission : Stack trace : ", e);
	    	value = false;
	    }	  

	    return value;
	  }
	
	/**
	 * The JSP container calls these setters for tag attributes of the same names.
	 */
	public String getName() {
		return name_;
	}
	
	public void setName(String value) {
		this.name_ = value;
	}
	
	public String getType() {
		return type_;
	}
	
	public void setType(String value) {
		this.type_ = value;
	}
	
	public String getResource() {
		return resource_;
	}
	
	public void setResource(String value) {
		this.resource_ = value;
	}

}
