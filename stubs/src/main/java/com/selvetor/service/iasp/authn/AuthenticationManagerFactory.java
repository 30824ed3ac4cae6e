/*
 * Stand-in for the IASP client SDK, which cannot be had: makes the AuthenticationManager.
 */
package com.selvetor.service.iasp.authn;

import com.selvetor.service.iasp.util.FactoryException;
import com.selvetor.service.iasp.util.ManagerConfiguration;

public class AuthenticationManagerFactory {

    public static AuthenticationManager getAuthenticationManager(ManagerConfiguration configuration) throws FactoryException {
        return new AuthenticationManager();
    }
}
