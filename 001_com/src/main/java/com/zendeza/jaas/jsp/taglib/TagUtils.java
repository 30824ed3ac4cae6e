/*
 * Finds the authenticated Subject for a JSP page. The web application's SessionSubject context
 * init parameter names the session attribute that holds it.
 */
package com.zendeza.jaas.jsp.taglib;

import javax.security.auth.Subject;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.log4j.Logger;

public class TagUtils {

	static Logger logger = Logger.getLogger("JLM");
	
	/**
	 * Throws JspException if there is no session or the init parameter is missing. Returns null
	 * when the session has no such attribute. A ClassCastException arises if the attribute is not
	 * a Subject.
	 */
	protected static Subject getSubject(PageContext pageContext) throws JspException {
		if (logger.isDebugEnabled()) {
			logger.debug("TagUtils.getSubject");
		}
		// PageContext.getSession returns null for pages declared with session="false".
		HttpSession session = pageContext.getSession();
		ServletContext context = pageContext.getServletContext();
		Subject subject = null;
	    
		if (session != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("TagUtils.getSubject : Session retrieved");
			}
			// This is a context-param of the web application. The literal equals
			// PermissionTagConstants.SESSION_SUBJECT.
			String sessionSubject = context.getInitParameter("SessionSubject");
	    	
	    	if (sessionSubject == null) {
	    		logger.error("TagUtils.getSubject : Configuration parameter null : SessionSubject");
	    		throw new JspException("Configuration parameter null : SessionSubject");
	    	}
	    	subject = (Subject) session.getAttribute(sessionSubject);
	    	if (logger.isDebugEnabled()) {
	    		logger.debug("TagUtils.getSubject : Subject retrieved");
	    	}
		}else {
			logger.error("TagUtils.getSubject : Session does not exist");
	    	throw new JspException("HttpSession is null");
		}
	    return subject;
	}
}
