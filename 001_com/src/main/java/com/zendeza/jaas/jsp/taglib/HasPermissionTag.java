/*
 * JSP tag whose body is shown only when the inherited permission check succeeds. The name, type
 * and resource attributes set up that check. Any JspException from the check leaves doStartTag
 * unchanged.
 */
package com.zendeza.jaas.jsp.taglib;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Logger;

public class HasPermissionTag extends PermissionTag {
  private static final long serialVersionUID = 1L;
  
  static Logger logger = Logger.getLogger("JLM");
  
  public int doStartTag() throws JspException {
    if (logger.isDebugEnabled()) {
    	logger.debug("HasPermissionTag.doStartTag");
    }
    if (logger.isDebugEnabled()) {
    	logger.debug("HasPermissionTag.doStartTag : calling checkPermission...");
    }
    if (checkPermission()) {
      if (logger.isDebugEnabled()) {
    	  logger.debug("HasPermissionTag.doStartTag : granted");
      }
      // EVAL_BODY_INCLUDE writes the body straight into the current output.
      return EVAL_BODY_INCLUDE;
    }
    if (logger.isDebugEnabled()) {
    	logger.debug("HasPermissionTag.doStartTag : not granted");
    }
    // A denied check, including one caused by a JaasModuleException inside checkPermission, hides
    // the body.
    return SKIP_BODY;
  }

}
