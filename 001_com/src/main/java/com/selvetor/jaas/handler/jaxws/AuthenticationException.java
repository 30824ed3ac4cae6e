/*
 * Unchecked exception holding an optional message and cause, both passed unchanged to
 * RuntimeException, so methods that throw it need not declare it.
 */
package com.selvetor.jaas.handler.jaxws;

public class AuthenticationException extends RuntimeException {

	private static final long serialVersionUID = -3314316577069924298L;

	
	public AuthenticationException() {
		super();
	}

	public AuthenticationException(String message) {
		super(message);
	}

	public AuthenticationException(String message, Throwable t) {
		super(message, t);
	}

	public AuthenticationException(Throwable t) {
		super(t);
	}
	
}
