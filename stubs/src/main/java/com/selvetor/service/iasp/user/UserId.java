/*
 * Stand-in for the IASP client SDK, which cannot be had: an identifier.
 */
package com.selvetor.service.iasp.user;

import com.selvetor.service.iasp.util.Identifier;

public class UserId extends Identifier {

    private static final long serialVersionUID = 1L;

    public UserId(String id) {
        super(id);
    }
}
