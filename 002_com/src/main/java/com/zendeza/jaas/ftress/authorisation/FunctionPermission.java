/*
 * Defines an FtressPermission for functions that holds its name and optional actions in fields of
 * its own, since BasicPermission keeps no actions. Equality needs another FunctionPermission, or
 * subclass, with the same name and ignores actions, and the hash follows the name to match. The
 * implies check stays with BasicPermission, which accepts an exact name or a trailing wildcard
 * like fn.* within the same class.
 */
package com.zendeza.jaas.ftress.authorisation;

import java.security.BasicPermission;

/**
 * Permission type for function permissions
 *
 */
public class FunctionPermission extends FtressPermission {

    private static final long serialVersionUID = 1L;
    String name;

    String actions;

    public FunctionPermission(String name) {
        super(name);
        this.name = name;
    }

    public FunctionPermission(String name, String actions) {
        super(name, actions);
        this.name = name;
        this.actions = actions;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;

        if (!(obj instanceof FunctionPermission)) {
            equal = false;
        } else {
            String permName = ((BasicPermission) obj).getName();
            equal = (this.name == null ? permName == this.name : permName
                    .equals(this.name));
        }

        return equal;
    }

    @Override
    public String getActions() {
        // Actions are reported only while a name is set; the one-argument constructor leaves them
        // null.
        return (name != null ? actions : null);
    }

    /**
     * The hash is the name's, as equality compares names only; it is zero for a null name.
     */
    @Override
    public int hashCode() {
        int hash = 0;

        if (name != null) {
            hash = name.hashCode();
        }

        return hash;
    }

    @Override
    public String toString() {
        // Builds text such as (name=login, actions=null) for a permission made without actions.
        StringBuffer buffer = new StringBuffer();

        buffer.append("(name=");
        if (getName() != null) {
            buffer.append(getName());
        } else {
            buffer.append("null");
        }
        buffer.append(", actions=");
        if (getActions() != null) {
            buffer.append(getActions());
        } else {
            buffer.append("null");
        }
        buffer.append(")");

        return buffer.toString();
    }
}
