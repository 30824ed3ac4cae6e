/*
 * Creates the OpenSAML objects for an outbound authentication request: an empty message context,
 * an AuthnRequest stamped with a random ID and the current time, and an Issuer carrying a given
 * value. Each object comes from the builder registered for its element name in Configuration,
 * which is filled only once bootstrap has run. The static block therefore runs bootstrap before it
 * creates the ID generator. bootstrap is synchronized and guarded by a flag, so classes that call
 * it from their own static initialisers share a single library bootstrap.
 */
package com.selvetor.saml.helper;

import java.security.NoSuchAlgorithmException;

import javax.xml.namespace.QName;

import org.joda.time.DateTime;
import org.opensaml.DefaultBootstrap;
import org.opensaml.common.IdentifierGenerator;
import org.opensaml.common.SAMLObject;
import org.opensaml.common.binding.BasicSAMLMessageContext;
import org.opensaml.common.binding.SAMLMessageContext;
import org.opensaml.common.impl.SecureRandomIdentifierGenerator;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.ConfigurationException;

/**
 * Builds the OpenSAML objects that Saml2Handler sends. OpenSAML is bootstrapped once, when the
 * first of OpenSamlFactory, OpenSamlHelper and Metadata is loaded.
 */
public class OpenSamlFactory {

	private static boolean bootstrapped = false;

	private static final IdentifierGenerator identifierGenerator;

	static {
		bootstrap();
		try {
			// The constructor throws NoSuchAlgorithmException when no secure random algorithm is
			// available. A static final field must be assigned, so the failure is rethrown
			// unchecked, and loading the class fails.
			identifierGenerator = new SecureRandomIdentifierGenerator();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("OpenSamlFactory : no secure random generator", e);
		}
	}

	static synchronized void bootstrap() {
		if (!bootstrapped) {
			try {
				DefaultBootstrap.bootstrap();
			} catch (ConfigurationException e) {
				throw new IllegalStateException("OpenSamlFactory.bootstrap : OpenSAML bootstrap failed", e);
			}
			// The flag is set only after a successful bootstrap, so the next caller retries a
			// failed attempt.
			bootstrapped = true;
		}
	}

	/**
	 * Returns a fresh message context, typed as the caller needs it.
	 */
	public static <I extends SAMLObject, O extends SAMLObject, N extends SAMLObject> SAMLMessageContext<I, O, N> makeSamlMessageContext() {
		return new BasicSAMLMessageContext<I, O, N>();
	}

	/**
	 * Returns an AuthnRequest with a fresh ID and IssueInstant.
	 */
	public static AuthnRequest makeAuthnRequest() {
		AuthnRequest authnRequest = build(AuthnRequest.DEFAULT_ELEMENT_NAME);
		authnRequest.setID(identifierGenerator.generateIdentifier());
		authnRequest.setIssueInstant(new DateTime());
		return authnRequest;
	}

	public static Issuer makeIssuer(String value) {
		Issuer issuer = build(Issuer.DEFAULT_ELEMENT_NAME);
		issuer.setValue(value);
		return issuer;
	}

	@SuppressWarnings("unchecked")
	private static <T> T build(QName name) {
		// The unchecked cast relies on the caller's T matching the object that the builder for
		// that name creates; a mismatch shows up as ClassCastException where the result is
		// assigned.
		return (T) Configuration.getBuilderFactory().getBuilder(name).buildObject(name);
	}
}
