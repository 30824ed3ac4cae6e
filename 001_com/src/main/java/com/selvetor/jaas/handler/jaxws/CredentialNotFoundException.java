/*
 * Unchecked exception holding an optional message and cause, both passed unchanged to
 * RuntimeException, so methods that throw it need not declare it.
 */
package com.selvetor.jaas.handler.jaxws;

public class CredentialNotFoundException extends RuntimeException {
	
	private static final long serialVersionUID = -7999758876709170810L;

	public CredentialNotFoundException() {
		super();
	}

	public CredentialNotFoundException(String message) {
		super(message);
	}

	public CredentialNotFoundException(String message, Throwable t) {
		super(message, t);
	}

	public CredentialNotFoundException(Throwable t) {
		super(t);
	}
}
