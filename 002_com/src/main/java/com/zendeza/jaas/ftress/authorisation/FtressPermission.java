/*
 * Abstract BasicPermission base for the permission types here; IASPCompositePolicy checks its
 * instances only against CustomPolicy instances, never against other policies.
 */
package com.zendeza.jaas.ftress.authorisation;

import java.security.BasicPermission;

/**
 * FTRESS permission types
 */
public abstract class FtressPermission extends BasicPermission{
	private static final long serialVersionUID = 7666289077248468695L;
    
    public FtressPermission(String name){
        super(name);
    }
    
    public FtressPermission(String name,String actions){
        super(name,actions);
    }
}
