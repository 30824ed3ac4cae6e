/*
 * Stand-in for the IASP client SDK, which cannot be had: a challenge to be signed.
 */
package com.selvetor.service.iasp.authn;

public class AuthenticationChallengeDetail {

    private final String challenge;

    public AuthenticationChallengeDetail(String challenge) {
        this.challenge = challenge;
    }

    public String getChallenge() {
        return challenge;
    }
}
