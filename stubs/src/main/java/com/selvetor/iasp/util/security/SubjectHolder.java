/*
 * Stand-in for the IASP client SDK, which cannot be had: holds the subject that the current
 * thread calls the IASP server for.
 */
package com.selvetor.iasp.util.security;

import javax.security.auth.Subject;

public class SubjectHolder {

    private static final ThreadLocal<Subject> SUBJECT = new ThreadLocal<Subject>();

    public static Subject getSubject() {
        return SUBJECT.get();
    }

    public static void setSubject(Subject subject) {
        SUBJECT.set(subject);
    }
}
