package com.zendeza.jaas.ftress.authorisation;

import java.security.BasicPermission;

/**
 * Permission type for asset transaction permissions
 *
 */
public class AssetTransactionPermission extends FtressPermission{
	
	/**
	 * BasicPermission does not keep the actions, so getActions returns the inherited empty string.
	 */
	private static final long serialVersionUID = 1L;

	public AssetTransactionPermission(String name) {
		super(name);
	}

	public AssetTransactionPermission(String name, String actions) {
		super(name, actions);
	}

	/**
	 * Equality compares names only, and the argument may be any subclass of this type. The hash is
	 * inherited from BasicPermission.
	 */
	@Override
    public boolean equals(Object obj) {
        boolean equal = false;
        
        if (!(obj instanceof AssetTransactionPermission)) {
            equal = false;
        }else{
            String permName = ((BasicPermission) obj).getName();
            equal =(getName() == null ? permName == getName(): permName.equals(getName()));
        }
        
        return equal;
    }

	/**
	 * Actions always come from BasicPermission here, so toString shows them as empty.
	 */
	@Override
    public String toString() {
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
        
        return buffer.toString();
    }
}
