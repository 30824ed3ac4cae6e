/*
 * Stand-in for the IASP client SDK, which cannot be had: answers authorization requests at the
 * in-memory IASP server stand-in.
 */
package com.selvetor.service.iasp.authz;

import com.selvetor.service.iasp.InvalidSessionException;

import stubs.iasp.IaspServer;

public class AuthorizationManager {

    public AuthorizationResponse[] authorize(AuthorizationRequest[] requests) throws InvalidSessionException {
        return IaspServer.get().authorize(requests);
    }
}
