package com.selvetor.jaas.iasp.authorisation;

import com.zendeza.jaas.ftress.authorisation.CustomPolicy;
import com.zendeza.jaas.ftress.authorisation.FtressPermission;

import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * This class represents a composite policy. A composite policy encapsulates
 * a number of policies in a single policy.
 * 
 * The order of policy evaluation is managed by the order in which
 * the policies are passed to the constructor.
 * 
 */
public class IASPCompositePolicy extends Policy {

    /**
     * With the no-argument constructor, this empty list means nothing is granted and implies
     * always returns false.
     */
    private List<Policy> policies = Collections.emptyList();
    
    /**
     * Default constructor.
     */
    public IASPCompositePolicy(){
    	
    }
    
    /**
     * Constructor with the policies to combine
     * @param policies - list of Policy objects that needed to be composed together.
     */
    public IASPCompositePolicy(List<Policy> policies){
        // The list is copied so later changes to the caller's list cannot alter membership or
        // evaluation order. A null list throws NullPointerException.
        this.policies = new ArrayList<Policy>(policies);
    }
    
    @Override
    public PermissionCollection getPermissions(ProtectionDomain domain) {
        // Merges grants from every policy, custom or not, unlike implies, which routes checks by
        // type.
        Permissions permissionCollection = new Permissions();
        
        for (Policy policy: policies) {
            Enumeration<Permission> permissions = policy.getPermissions(domain).elements();
            while(permissions.hasMoreElements()){
            	permissionCollection.add(permissions.nextElement());
            }
        }
        
        return permissionCollection;
    }

    @Override
    public boolean implies(ProtectionDomain domain, Permission permission) {
        
    	// The first policy that grants the permission wins. FtressPermissions go only to
    	// CustomPolicy instances, and other permissions go only to non-custom policies. Mismatched
    	// pairs are skipped.
    	for(Policy policy : policies){
    		//ftress permissions are only checked against custom policies
    		if(policy instanceof CustomPolicy && permission instanceof FtressPermission){
    			if(policy.implies(domain, permission)){
    				return true;
    			}
    		}else if(!(policy instanceof CustomPolicy) && !(permission instanceof FtressPermission)){
    			//do the usual on normal permissions
    			if(policy.implies(domain, permission)){
					return true;
				}
    		}
    	}
        return false;
    }

    @Override
    public PermissionCollection getPermissions(CodeSource codeSource) {
        Permissions permissionCollection = new Permissions();
        
        for (Policy policy: policies) {
            Enumeration<Permission> permissions = policy.getPermissions(codeSource).elements();
            while(permissions.hasMoreElements()){
            	permissionCollection.add(permissions.nextElement());
            }
        }
        
        return permissionCollection;
    }

    @Override
    public void refresh() {
        // Null entries are tolerated here, although the other methods would throw
        // NullPointerException on them.
        if(policies!=null)
        for (Policy policy: policies) {
        	if(policy!=null)
            policy.refresh();
        }
    }
    
    /**
     * Installs the first non-IASP policy as the system policy.
     */
    public void destroy(){
    	if(policies !=null){
	    	for(Policy policy : policies){
	    		// Matching is done by class name substring. If no entry qualifies, the current
	    		// system policy stays installed. Under a security manager, setPolicy requires the
	    		// setPolicy SecurityPermission.
	    		if(policy!=null && !policy.getClass().getName().contains("IASPPolicy")){
	    			Policy.setPolicy(policy);
	    			return;
	    		}
	    	}
    	}
    }
}
