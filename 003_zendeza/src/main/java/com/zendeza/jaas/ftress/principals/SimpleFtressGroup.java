package com.zendeza.jaas.ftress.principals;

import java.security.Principal;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A named principal that holds other principals, such as the "Roles" group.
 */
public class SimpleFtressGroup extends SimpleFtressPrincipal {

    private static final long serialVersionUID = 1L;

    private final Set<Principal> members = new LinkedHashSet<Principal>();

    public SimpleFtressGroup(String name) {
        super(name);
    }

    public boolean addMember(Principal user) {
        return members.add(user);
    }

    public String toString() {
        return getName() + members;
    }
}
