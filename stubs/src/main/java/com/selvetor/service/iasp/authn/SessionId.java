/*
 * Stand-in for the IASP client SDK, which cannot be had: an identifier.
 */
package com.selvetor.service.iasp.authn;

import com.selvetor.service.iasp.util.Identifier;

public class SessionId extends Identifier {

    private static final long serialVersionUID = 1L;

    public SessionId(String id) {
        super(id);
    }
}
