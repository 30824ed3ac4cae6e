package com.zendeza.jaas.ftress.principals;

/**
 * Names the channel code of a session.
 */
public class ChannelCodePrincipal extends SimpleFtressPrincipal {

    private static final long serialVersionUID = 1L;

    public ChannelCodePrincipal(String name) {
        super(name);
    }
}
