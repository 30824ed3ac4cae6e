/*
 * Stand-in for the IASP client SDK, which cannot be had: a request to sign a user in.
 */
package com.selvetor.service.iasp.authn;

import com.selvetor.service.iasp.authn.policy.AuthenticationPolicyId;
import com.selvetor.service.iasp.channel.ChannelId;
import com.selvetor.service.iasp.util.query.Criteria;

public class AuthenticationRequest {

    private ChannelId channelId;
    private AuthenticationPolicyId authenticationPolicyId;
    private Criteria userIdentifier;
    private boolean requestOnDirect;
    private boolean requireSession;
    private AuthenticationClaim[] secrets;

    public void setChannelId(ChannelId channelId) {
        this.channelId = channelId;
    }

    public AuthenticationPolicyId getAuthenticationPolicyId() {
        return authenticationPolicyId;
    }

    public void setAuthenticationPolicyId(AuthenticationPolicyId authenticationPolicyId) {
        this.authenticationPolicyId = authenticationPolicyId;
    }

    public Criteria getUserIdentifier() {
        return userIdentifier;
    }

    public void setUserIdentifier(Criteria userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public boolean isRequestOnDirect() {
        return requestOnDirect;
    }

    public void setRequestOnDirect(boolean requestOnDirect) {
        this.requestOnDirect = requestOnDirect;
    }

    public void setRequireSession(boolean requireSession) {
        this.requireSession = requireSession;
    }

    public AuthenticationClaim[] getSecrets() {
        return secrets;
    }

    public void setSecrets(AuthenticationClaim[] secrets) {
        this.secrets = secrets;
    }
}
