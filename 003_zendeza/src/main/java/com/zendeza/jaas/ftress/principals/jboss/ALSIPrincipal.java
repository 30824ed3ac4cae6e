package com.zendeza.jaas.ftress.principals.jboss;

import com.zendeza.jaas.ftress.principals.SimpleFtressPrincipal;

/**
 * Names a session (ALSI) at the IASP server. The direct flag tells a direct session, such as the
 * system user's, from a user's indirect one; it is false until set and plays no part in equality.
 */
public class ALSIPrincipal extends SimpleFtressPrincipal {

    private static final long serialVersionUID = 1L;

    private boolean directAlsi = false;

    public ALSIPrincipal(String name) {
        super(name);
    }

    public boolean isDirectAlsi() {
        return directAlsi;
    }

    public void setDirectAlsi(boolean directAlsi) {
        this.directAlsi = directAlsi;
    }
}
