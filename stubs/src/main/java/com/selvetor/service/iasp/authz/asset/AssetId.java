/*
 * Stand-in for the IASP client SDK, which cannot be had: an identifier.
 */
package com.selvetor.service.iasp.authz.asset;

import com.selvetor.service.iasp.util.Identifier;

public class AssetId extends Identifier {

    private static final long serialVersionUID = 1L;

    public AssetId(String id) {
        super(id);
    }
}
