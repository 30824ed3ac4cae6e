/*
 * A JAAS callback carrying two independently settable values, a SAMLCallbackHandler and a SAML
 * response object, each null until set.
 */
package com.zendeza.jaas.ftress.callbacks;

import com.zendeza.jaas.ftress.authentication.SAMLCallbackHandler;

import javax.security.auth.callback.Callback;

public class SamlCallback implements Callback {

    SAMLCallbackHandler handler;
    /**
     * Typed as Object, so readers must cast it to whatever type was stored.
     */
    Object samlResponse;

    public Object getSamlResponse() {
        return samlResponse;
    }

    public void setSamlResponse(Object samlResponse) {
        this.samlResponse = samlResponse;
    }

    public SAMLCallbackHandler getHandler() {
        return handler;
    }

    public void setHandler(SAMLCallbackHandler handler) {
        this.handler = handler;
    }
}
