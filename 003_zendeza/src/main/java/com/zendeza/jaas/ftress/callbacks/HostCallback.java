/*
 * A JAAS callback holding a single host address string; the getter returns null until the setter
 * has run.
 */
package com.zendeza.jaas.ftress.callbacks;

import javax.security.auth.callback.Callback;

public class HostCallback implements Callback {

    private String hostAddress;

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public String getHostAddress() {
        return hostAddress;
    }
}
