/*
 * Stand-in for the IASP client SDK, which cannot be had: when a session ends.
 */
package com.selvetor.service.iasp.authn;

import java.util.Date;

public class ValidityPeriod {

    private final Date validityEnd;

    public ValidityPeriod(Date validityEnd) {
        this.validityEnd = validityEnd;
    }

    public Date getValidityEnd() {
        return validityEnd;
    }
}
