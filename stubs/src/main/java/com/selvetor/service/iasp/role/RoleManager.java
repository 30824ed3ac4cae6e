/*
 * Stand-in for the IASP client SDK, which cannot be had: reads a user's roles at the in-memory
 * IASP server stand-in.
 */
package com.selvetor.service.iasp.role;

import com.selvetor.service.iasp.AuthorizationException;
import com.selvetor.service.iasp.BusinessProcessException;
import com.selvetor.service.iasp.InvalidSessionException;
import com.selvetor.service.iasp.ManagementException;
import com.selvetor.service.iasp.user.UserId;

import stubs.iasp.IaspServer;

public class RoleManager {

    public RoleId[] getBoundRolesForUser(UserId userId) throws NoSuchRoleException, AuthorizationException,
            ManagementException, BusinessProcessException {
        try {
            return IaspServer.get().roles(userId);
        } catch (InvalidSessionException e) {
            throw new AuthorizationException();
        }
    }
}
