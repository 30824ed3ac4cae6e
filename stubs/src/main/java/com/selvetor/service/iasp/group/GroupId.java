/*
 * Stand-in for the IASP client SDK, which cannot be had: an identifier.
 */
package com.selvetor.service.iasp.group;

import com.selvetor.service.iasp.util.Identifier;

public class GroupId extends Identifier {

    private static final long serialVersionUID = 1L;

    public GroupId(String id) {
        super(id);
    }
}
