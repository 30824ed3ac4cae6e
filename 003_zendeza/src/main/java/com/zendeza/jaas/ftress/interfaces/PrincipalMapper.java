/*
 * Contract for turning a map of named token values into an array of principals.
 */
package com.zendeza.jaas.ftress.interfaces;

import java.security.Principal;
import java.util.HashMap;

public interface PrincipalMapper {
	public Principal[] mapToPrincipals(HashMap<String, Object> tokens);
}
