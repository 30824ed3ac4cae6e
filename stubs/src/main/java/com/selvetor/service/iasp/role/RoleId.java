/*
 * Stand-in for the IASP client SDK, which cannot be had: an identifier.
 */
package com.selvetor.service.iasp.role;

import com.selvetor.service.iasp.util.Identifier;

public class RoleId extends Identifier {

    private static final long serialVersionUID = 1L;

    public RoleId(String id) {
        super(id);
    }
}
