/*
 * Stand-in for the IASP client SDK, which cannot be had: makes the RoleManager.
 */
package com.selvetor.service.iasp.role;

import com.selvetor.service.iasp.util.FactoryException;
import com.selvetor.service.iasp.util.ManagerConfiguration;

public class RoleManagerFactory {

    public static RoleManager getRoleManager(ManagerConfiguration configuration) throws FactoryException {
        return new RoleManager();
    }
}
