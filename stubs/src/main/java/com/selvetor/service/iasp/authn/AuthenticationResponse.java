/*
 * Stand-in for the IASP client SDK, which cannot be had: the answer to an authentication request.
 */
package com.selvetor.service.iasp.authn;

import com.selvetor.service.iasp.authn.policy.AuthenticationPolicyId;

public class AuthenticationResponse {

    private final Response response;
    private final SessionId session;
    private final AuthenticationPolicyId authenticationPolicyId;
    private final AuthenticationChallengeDetail[] challengeDetails;

    public AuthenticationResponse(Response response, SessionId session,
            AuthenticationPolicyId authenticationPolicyId, AuthenticationChallengeDetail[] challengeDetails) {
        this.response = response;
        this.session = session;
        this.authenticationPolicyId = authenticationPolicyId;
        this.challengeDetails = challengeDetails;
    }

    public Response getResponse() {
        return response;
    }

    public SessionId getSession() {
        return session;
    }

    public AuthenticationPolicyId getAuthenticationPolicyId() {
        return authenticationPolicyId;
    }

    public AuthenticationChallengeDetail[] getChallengeDetails() {
        return challengeDetails;
    }
}
