/*
 * Stand-in for the IASP client SDK, which cannot be had: how a session was authenticated, named
 * by the authentication policy.
 */
package com.selvetor.service.iasp.authn;

import com.selvetor.service.iasp.authn.policy.AuthenticationPolicyId;

public class AuthenticationOccurrence {

    private final AuthenticationPolicyId authenticationProfileId;

    public AuthenticationOccurrence(AuthenticationPolicyId authenticationProfileId) {
        this.authenticationProfileId = authenticationProfileId;
    }

    public AuthenticationPolicyId getAuthenticationProfileId() {
        return authenticationProfileId;
    }
}
