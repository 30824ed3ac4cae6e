/*
 * Stand-in for the IASP client SDK, which cannot be had: makes the SessionTransferManager.
 */
package com.selvetor.service.iasp.authn.transfer;

import com.selvetor.service.iasp.util.FactoryException;
import com.selvetor.service.iasp.util.ManagerConfiguration;

public class SessionTransferManagerFactory {

    public static SessionTransferManager getSessionTransferManager(ManagerConfiguration configuration) throws FactoryException {
        return new SessionTransferManager();
    }
}
