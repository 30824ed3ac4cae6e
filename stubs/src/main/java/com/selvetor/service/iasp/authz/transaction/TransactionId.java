/*
 * Stand-in for the IASP client SDK, which cannot be had: an identifier.
 */
package com.selvetor.service.iasp.authz.transaction;

import com.selvetor.service.iasp.util.Identifier;

public class TransactionId extends Identifier {

    private static final long serialVersionUID = 1L;

    public TransactionId(String id) {
        super(id);
    }
}
