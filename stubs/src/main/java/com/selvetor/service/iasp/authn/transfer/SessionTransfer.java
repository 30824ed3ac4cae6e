/*
 * Stand-in for the IASP client SDK, which cannot be had: the session handed over by a session
 * transfer code.
 */
package com.selvetor.service.iasp.authn.transfer;

import com.selvetor.service.iasp.authn.Session;

public class SessionTransfer {

    private final Session session;

    public SessionTransfer(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }
}
