/*
 * Names a user's group. Equality needs the same class, so a principal of another type with the
 * same name stays apart.
 */
package com.zendeza.jaas.ftress.principals.jboss;

import com.zendeza.jaas.ftress.principals.SimpleFtressPrincipal;

/**
 * Names the group of a user.
 */
public class UserGroupPrincipal extends SimpleFtressPrincipal {

    private static final long serialVersionUID = 1L;

    public UserGroupPrincipal(String name) {
        super(name);
    }
}
