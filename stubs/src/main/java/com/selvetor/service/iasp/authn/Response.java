/*
 * Stand-in for the IASP client SDK, which cannot be had: the outcome of an authentication.
 */
package com.selvetor.service.iasp.authn;

public enum Response {
    SUCCESS, CHALLENGE, FAILURE
}
