/*
 * Stand-in for the IASP client SDK, which cannot be had: the configuration a manager is made
 * from, holding the caller's subject.
 */
package com.selvetor.service.iasp.util;

import javax.security.auth.Subject;

public class ManagerConfiguration {

    private Subject subject;

    public Subject getSubject() {
        return subject;
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
    }
}
