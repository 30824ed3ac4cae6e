/*
 * Numbered error codes for the AuthCAndAuthZ module; as interface fields they are implicitly
 * public static final compile-time constants.
 */
package com.zendeza.jaas.authutil.exceptions.constants;

/**
 * Interface to contain error codes for AuthCAndAuthZ Util Module
 * 
 */
public interface AuthCAndAuthZErrorConstants {
	/* AuthCAndAuthZ Error codes */
	static final int E_25001 = 25001;
	static final int E_25002 = 25002;
	static final int E_25003 = 25003;
	static final int E_25004 = 25004;
	static final int E_25005 = 25005;
	static final int E_25006 = 25006;
	/**
	 * E_25007 and E_25008 alone lack a named twin among the codes in AuthCAndAuthZException.
	 */
	static final int E_25007 = 25007;
	static final int E_25008 = 25008;
	static final int E_25009 = 25009;
	static final int E_25010 = 25010;
	static final int E_25011 = 25011;
	static final int E_25012 = 25012;
	static final int E_25013 = 25013;
	static final int E_25014 = 25014;
	static final int E_25015 = 25015;
}
