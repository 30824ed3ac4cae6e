/*
 * Integer error codes for the SAML 2 handler. Each constant's value equals the number in its name,
 * and the values run without gaps from 10100 to 10122. Saml2HandlerException gives each code a
 * descriptive alias and carries one of them in its error code.
 */
package com.selvetor.saml2;

public interface Saml2HandlerErrorConstants {

	public static final int  E_10100=10100 ; 
	public static final int  E_10101=10101 ; 
	public static final int  E_10102=10102 ; 
	public static final int  E_10103=10103 ; 
	public static final int  E_10104=10104 ; 
	public static final int  E_10105=10105 ; 
	public static final int  E_10106=10106 ; 
	public static final int  E_10107=10107 ; 
	public static final int  E_10108=10108 ; 
	public static final int  E_10109=10109 ; 
	public static final int  E_10110=10110 ; 
	public static final int  E_10111=10111 ; 
	public static final int  E_10112=10112 ; 
	public static final int  E_10113=10113 ; 
	public static final int  E_10114=10114 ; 
	public static final int  E_10115=10115 ; 
	public static final int  E_10116=10116 ; 
	public static final int  E_10117=10117 ; 
	public static final int  E_10118=10118 ; 
	public static final int  E_10119=10119 ; 
	public static final int  E_10120=10120 ; 
	public static final int  E_10121=10121 ;
	public static final int  E_10122=10122 ; // NumberFormatException
	
}
