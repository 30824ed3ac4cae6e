/*
 * Names a security domain; it equals only a DomainPrincipal of the same name.
 */
package com.zendeza.jaas.ftress.principals;

/**
 * Names a security domain.
 */
public class DomainPrincipal extends SimpleFtressPrincipal {

    private static final long serialVersionUID = 1L;

    public DomainPrincipal(String name) {
        super(name);
    }
}
