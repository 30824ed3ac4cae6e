package com.zendeza.jaas.ftress.principals.jboss;

import com.zendeza.jaas.ftress.principals.SimpleFtressPrincipal;

/**
 * Names the authentication level (policy) of a session.
 */
public class AuthenticationLevelPrincipal extends SimpleFtressPrincipal {

    private static final long serialVersionUID = 1L;

    public AuthenticationLevelPrincipal(String name) {
        super(name);
    }
}
