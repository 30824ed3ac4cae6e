/*
 * Stand-in for the IASP client SDK, which cannot be had: redeems session transfer codes at the
 * in-memory IASP server stand-in.
 */
package com.selvetor.service.iasp.authn.transfer;

import com.selvetor.service.iasp.AuthorizationException;
import com.selvetor.service.iasp.BusinessProcessException;
import com.selvetor.service.iasp.InvalidIdException;
import com.selvetor.service.iasp.InvalidSessionException;
import com.selvetor.service.iasp.ManagementException;

import stubs.iasp.IaspServer;

public class SessionTransferManager {

    public SessionTransfer getSessionTransfer(SessionTransferId id) throws InvalidSessionException,
            NoSuchSessionTransferException, InvalidIdException, AuthorizationException, BusinessProcessException,
            ManagementException {
        return IaspServer.get().takeTransfer(id);
    }
}
