/*
 * Defines an FtressPermission for asset transactions whose equality goes by the inherited name
 * alone and ignores actions. Hashing is inherited from BasicPermission, which also uses the name,
 * so equals and hashCode agree. Unlike the asset function type, it keeps no name field of its own.
 */
package com.zendeza.jaas.ftress.authorisation;

import java.security.BasicPermission;

/**
 * Permission type for asset transaction permissions
 *
 */
public class AssetTransactionPermission extends FtressPermission{
	
	/**
	 * The actions are also kept in this class's own field because BasicPermission discards them.
	 */
	private static final long serialVersionUID = 1L;

	String actions;

	public AssetTransactionPermission(String name) {
		super(name);
	}

	public AssetTransactionPermission(String name, String actions) {
		super(name, actions);
		this.actions = actions;
	}

	@Override
    public boolean equals(Object obj) {
        boolean equal = false;
        
        if (!(obj instanceof AssetTransactionPermission)) {
            equal = false;
        }else{
            String permName = ((BasicPermission) obj).getName();
            // Matches any AssetTransactionPermission, or subclass, with the same name; actions
            // play no part.
            equal =(getName() == null ? permName == getName(): permName.equals(getName()));
        }
        
        return equal;
    }

	@Override
	public String getActions() {
		// Returns null when the one-argument constructor was used, because that constructor leaves
		// this field unset.
		return actions;
	}

	/**
	 * Null actions are printed as the text null.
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
        buffer.append(")");
        
        return buffer.toString();
    }
}
