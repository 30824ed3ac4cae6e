/*
 * Name-only FtressPermission; equality, hashing and implies all come from BasicPermission.
 */
package com.zendeza.jaas.ftress.authorisation;

/**
 * Permission type for transaction permissions
 *
 */
public class TransactionPermission extends FtressPermission {

	private static final long serialVersionUID = 1L;

	public TransactionPermission(String name) {
        super(name);
    }
}
