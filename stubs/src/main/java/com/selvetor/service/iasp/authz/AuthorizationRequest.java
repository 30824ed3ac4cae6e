/*
 * Stand-in for the IASP client SDK, which cannot be had: asks whether a privilege is held, on a
 * resource or without one.
 */
package com.selvetor.service.iasp.authz;

import com.selvetor.service.iasp.authz.transaction.TransactionId;
import com.selvetor.service.iasp.util.Identifier;

public class AuthorizationRequest {

    private TransactionId privilegeActionId;
    private Identifier onResourceId;

    public TransactionId getPrivilegeActionId() {
        return privilegeActionId;
    }

    public void setPrivilegeActionId(TransactionId privilegeActionId) {
        this.privilegeActionId = privilegeActionId;
    }

    public Identifier getOnResourceId() {
        return onResourceId;
    }

    public void setOnResourceId(Identifier onResourceId) {
        this.onResourceId = onResourceId;
    }
}
