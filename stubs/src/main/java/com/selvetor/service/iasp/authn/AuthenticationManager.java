/*
 * Stand-in for the IASP client SDK, which cannot be had: signs users in and out at the in-memory
 * IASP server stand-in.
 */
package com.selvetor.service.iasp.authn;

import com.selvetor.service.iasp.AuthorizationException;
import com.selvetor.service.iasp.BusinessProcessException;
import com.selvetor.service.iasp.InvalidSessionException;
import com.selvetor.service.iasp.ManagementException;
import com.selvetor.service.iasp.authn.policy.AuthenticationPolicyId;
import com.selvetor.service.iasp.authn.policy.InvalidAuthenticationPolicyException;
import com.selvetor.service.iasp.authn.policy.NoSuchAuthenticationPolicyException;

import stubs.iasp.IaspServer;

public class AuthenticationManager {

    public AuthenticationResponse[] authenticate(AuthenticationRequest[] requests) {
        AuthenticationResponse[] responses = new AuthenticationResponse[requests.length];
        for (int i = 0; i < requests.length; i++) {
            responses[i] = IaspServer.get().authenticate(requests[i]);
        }
        return responses;
    }

    public Session getSessionInformation(SessionId id) throws InvalidSessionException {
        return IaspServer.get().session(id);
    }

    public void logout(SessionId id, AuthenticationPolicyId policyId) throws InvalidSessionException,
            InvalidAuthenticationPolicyException, NoSuchAuthenticationPolicyException, AuthorizationException,
            BusinessProcessException, ManagementException {
        IaspServer.get().logout(id);
    }
}
