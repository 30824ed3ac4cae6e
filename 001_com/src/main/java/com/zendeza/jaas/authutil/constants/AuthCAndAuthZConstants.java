package com.zendeza.jaas.authutil.constants;

/*
 * Constants for action used in exceptions
 */
public interface AuthCAndAuthZConstants {

	/**
	 * Same text as AuthenticationFilterConstants.ACTION_CONTACT_ADMINISTRATOR, so both modules
	 * show users the same action wording.
	 */
	public static final String ACTION_CONTACT_ADMINISTRATOR = "Contact Administator";
}
