/*
 * Stand-in for the IASP client SDK, which cannot be had: a secret claimed by a user.
 */
package com.selvetor.service.iasp.authn;

public class AuthenticationClaim {

    private String secret;
    private AuthenticateProcess process;
    private AuthenticationChallengeDetail challengeDetail;

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public AuthenticateProcess getProcess() {
        return process;
    }

    public void setProcess(AuthenticateProcess process) {
        this.process = process;
    }

    public AuthenticationChallengeDetail getChallengeDetail() {
        return challengeDetail;
    }

    public void setChallengeDetail(AuthenticationChallengeDetail challengeDetail) {
        this.challengeDetail = challengeDetail;
    }
}
