package com.zendeza.jaas.ftress.principals;

import java.io.Serializable;
import java.security.Principal;

/**
 * A principal known by its name. Two principals are equal only when both their class and their
 * name are, so principals of different types with the same name stay apart in a Subject.
 */
public class SimpleFtressPrincipal implements Principal, Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    public SimpleFtressPrincipal(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        String other = ((SimpleFtressPrincipal) obj).name;
        return (name == null ? other == null : name.equals(other));
    }

    public int hashCode() {
        return getClass().hashCode() ^ (name == null ? 0 : name.hashCode());
    }

    public String toString() {
        return name;
    }
}
