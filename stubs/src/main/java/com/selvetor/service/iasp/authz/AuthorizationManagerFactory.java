/*
 * Stand-in for the IASP client SDK, which cannot be had: makes the AuthorizationManager.
 */
package com.selvetor.service.iasp.authz;

import com.selvetor.service.iasp.util.FactoryException;
import com.selvetor.service.iasp.util.ManagerConfiguration;

public class AuthorizationManagerFactory {

    public static AuthorizationManager getAuthorizationManager(ManagerConfiguration configuration) throws FactoryException {
        return new AuthorizationManager();
    }
}
