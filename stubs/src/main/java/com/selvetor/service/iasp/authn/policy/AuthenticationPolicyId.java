/*
 * Stand-in for the IASP client SDK, which cannot be had: an identifier.
 */
package com.selvetor.service.iasp.authn.policy;

import com.selvetor.service.iasp.util.Identifier;

public class AuthenticationPolicyId extends Identifier {

    private static final long serialVersionUID = 1L;

    public AuthenticationPolicyId(String id) {
        super(id);
    }
}
