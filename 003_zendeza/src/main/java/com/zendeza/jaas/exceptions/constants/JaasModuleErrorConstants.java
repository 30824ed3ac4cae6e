/*
 * Numbers JAAS module error codes 10000 to 10016, each constant named after its own value. Codes
 * 10000 to 10014 equal JaasModuleException's named codes, for example JAAS_LOGIN_MODULE_FAILED at
 * 10000, while 10015 and 10016 have no named counterpart there.
 */
package com.zendeza.jaas.exceptions.constants;

/**
 * This interface holds error code constants for Ftress Jaas Modules
 */
public interface JaasModuleErrorConstants {

	 public static final int E_10000 = 10000;
	   public static final int E_10001 = 10001;
	   public static final int E_10002 = 10002;
	   public static final int E_10003 = 10003;
	   
	   public static final int E_10004 = 10004;
	   public static final int E_10005 = 10005;
	   public static final int E_10006 = 10006;
	   
	   public static final int E_10007 = 10007;
	   
	   public static final int E_10008 = 10008;
	   public static final int E_10009 = 10009;
	   public static final int E_10010 = 10010;
	   public static final int E_10011 = 10011;
	   public static final int E_10012 = 10012;   
	   
	   public static final int E_10013 = 10013;
	   
	   public static final int E_10014 = 10014;
	   
	   public static final int E_10015 = 10015;
	   
	   public static final int E_10016 = 10016;
	   
	   
}
