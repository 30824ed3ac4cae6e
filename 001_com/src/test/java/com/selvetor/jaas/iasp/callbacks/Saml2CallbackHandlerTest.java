/*
 * Checks logout through the SamlLoginModule JAAS entry for a subject from a real sign-in and for a
 * subject that lacks its session principal. A successful logout empties the subject's principals
 * and ends the server-side session, so a later lookup of that session id throws
 * InvalidSessionException. A subject holding only a domain principal cannot be logged out, and
 * LoginContext reports this as LoginException.
 */
package com.selvetor.jaas.iasp.callbacks;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selvetor.jaas.iasp.TestHost;
import com.selvetor.service.iasp.InvalidSessionException;
import com.selvetor.service.iasp.authn.AuthenticationManager;
import com.selvetor.service.iasp.authn.SessionId;
import com.zendeza.jaas.ftress.principals.DomainPrincipal;
import com.zendeza.jaas.ftress.principals.jboss.ALSIPrincipal;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.junit.Test;

public class Saml2CallbackHandlerTest {

	@Test
	public void logoutEndsTheUsersSessionAndClearsTheSubject() throws Exception {
		Subject subject = TestHost.signIn("alice", "alice-pw");
		// The session id is read before logout, because logout removes the ALSIPrincipal that
		// carries it.
		SessionId session = new SessionId(subject.getPrincipals(ALSIPrincipal.class).iterator().next().getName());

		new LoginContext("SamlLoginModule", subject, new Saml2CallbackHandler(null)).logout();
		assertTrue(subject.getPrincipals().isEmpty());
		try {
			new AuthenticationManager().getSessionInformation(session);
			fail();
		} catch (InvalidSessionException expected) {
		}
	}

	@Test(expected = LoginException.class)
	public void logoutFailsWithoutTheUsersAlsi() throws Exception {
		Subject subject = new Subject();
		subject.getPrincipals().add(new DomainPrincipal("CORP"));
		new LoginContext("SamlLoginModule", subject, new Saml2CallbackHandler(null)).logout();
	}
}
