/*
 * Stand-in for the IASP client SDK, which cannot be had: a checked exception of the managers.
 */
package com.selvetor.service.iasp.authn.policy;

public class InvalidAuthenticationPolicyException extends Exception {

    private static final long serialVersionUID = 1L;
}
