/*
 * Stand-in for the IASP client SDK, which cannot be had: how a claim is processed.
 */
package com.selvetor.service.iasp.authn;

public enum AuthenticateProcess {
    SYNCHRONOUS, CHALLENGE, ASYNCHRONOUS
}
