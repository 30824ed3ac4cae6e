/*
 * Stand-in for the IASP client SDK, which cannot be had: an identifier.
 */
package com.selvetor.service.iasp.authn.transfer;

import com.selvetor.service.iasp.util.Identifier;

public class SessionTransferId extends Identifier {

    private static final long serialVersionUID = 1L;

    public SessionTransferId(String id) {
        super(id);
    }
}
