/*
 * A JAAS callback holding one untyped session object, null until set, which readers must cast.
 */
package com.zendeza.jaas.ftress.callbacks;

import javax.security.auth.callback.Callback;

public class SessionCallback implements Callback {
    Object session;

    public Object getSession() {
        return session;
    }

    public void setSession(Object session) {
        this.session = session;
    }
}
