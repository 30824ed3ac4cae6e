/*
 * Numbered error codes for the servlet filter module; E_20000 through E_20016 equal, one for one,
 * the seventeen named codes in AuthServletFilterException, so either name gives the same int.
 */
package com.zendeza.jaas.filters.exceptions.constants;

public interface AuthServletFilterErrorConstants {
	static final int E_20000 = 20000;
	static final int E_20001 = 20001;
	static final int E_20002 = 20002;
	static final int E_20003 = 20003;
	static final int E_20004 = 20004;
	static final int E_20005 = 20005;
	static final int E_20006 = 20006;
	static final int E_20007 = 20007;
	static final int E_20008 = 20008;
	static final int E_20009 = 20009;
	static final int E_20010 = 20010;
	static final int E_20011 = 20011;
	static final int E_20012 = 20012;
	static final int E_20013 = 20013;
	static final int E_20014 = 20014;
	static final int E_20015 = 20015;
	static final int E_20016 = 20016;

}
