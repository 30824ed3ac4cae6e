/*
 * Stand-in for the IASP client SDK, which cannot be had: the common form of its identifiers, a
 * string id.
 */
package com.selvetor.service.iasp.util;

import java.io.Serializable;

public abstract class Identifier implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;

    protected Identifier(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String toString() {
        return id;
    }
}
