/*
 * Stand-in for the IASP client SDK, which cannot be had: the answer to one authorization request.
 */
package com.selvetor.service.iasp.authz;

public class AuthorizationResponse {

    public enum Response {
        GRANTED, DENIED
    }

    private final Response response;

    public AuthorizationResponse(Response response) {
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }
}
