package com.zendeza.jaas.jsp.taglib.constants;

public interface PermissionTagConstants {
	
	/**
	 * SESSION_SUBJECT is a constant to be used to obtain the key use to store
	 * the subject in the session.
	 */
	 
	final static String SESSION_SUBJECT = "SessionSubject";

}
