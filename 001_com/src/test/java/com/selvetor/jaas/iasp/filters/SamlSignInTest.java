/*
 * Drives sign-in through the ACS path end to end. A SAMLResponse from the test IdP servlet is
 * posted through the filter, and the outcome is read from the forward or redirect, the HTTP
 * session and the ModuleException request attribute. A successful sign-in must renew the session
 * id and store a subject whose principals carry user, group, authentication level, channel,
 * domain, roles and a user session. That user session must stay live on the server. Failures must
 * forward to an error page and store no subject. Tests that change the JAAS configuration or the
 * filter's start do their own setup and restore what they changed.
 */
package com.selvetor.jaas.iasp.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selvetor.jaas.iasp.TestHost;
import com.selvetor.service.iasp.authn.AuthenticationManager;
import com.selvetor.service.iasp.authn.SessionId;
import com.zendeza.jaas.filters.exceptions.AuthServletFilterException;
import com.zendeza.jaas.ftress.authentication.SessionPoolSingletonImpl;
import com.zendeza.jaas.ftress.principals.ChannelCodePrincipal;
import com.zendeza.jaas.ftress.principals.DomainPrincipal;
import com.zendeza.jaas.ftress.principals.SimpleFtressGroup;
import com.zendeza.jaas.ftress.principals.SimpleFtressPrincipal;
import com.zendeza.jaas.ftress.principals.jboss.ALSIPrincipal;
import com.zendeza.jaas.ftress.principals.jboss.AuthenticationLevelPrincipal;
import com.zendeza.jaas.ftress.principals.jboss.UserGroupPrincipal;
import com.selvetor.service.iasp.util.ManagerConfiguration;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.security.auth.Subject;
import javax.security.auth.login.Configuration;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

public class SamlSignInTest {

	@Test
	public void aSuccessfulResponseSignsTheUserInAndForwardsToTheRelayPath() throws Exception {
		MockHttpServletRequest request = TestHost.request("POST", "/saml/acs");
		String idBefore = request.getSession().getId();
		MockHttpServletResponse response = TestHost.postToAcs(request, TestHost.samlResponse("alice", "alice-pw", "CORP"));
		assertEquals("/secure/index.jsp", response.getForwardedUrl());
		// A different session id after sign-in shows that the session was replaced, not the one
		// the request carried before.
		assertNotEquals(idBefore, request.getSession().getId());

		Subject subject = (Subject) request.getSession().getAttribute(TestHost.SESSION_SUBJECT);
		assertTrue(subject.getPrincipals().contains(new SimpleFtressPrincipal("alice")));
		assertTrue(subject.getPrincipals().contains(new UserGroupPrincipal("CUSTOMERS")));
		assertTrue(subject.getPrincipals().contains(new AuthenticationLevelPrincipal("PASSWORD")));
		assertTrue(subject.getPrincipals().contains(new ChannelCodePrincipal("WEB")));
		assertTrue(subject.getPrincipals().contains(new DomainPrincipal("CORP")));
		assertTrue(subject.getPrincipals().contains(new SimpleFtressGroup("Roles")));
		// The Roles group holds TELLER and AUDITOR, as its toString shows.
		assertEquals("Roles[TELLER, AUDITOR]", subject.getPrincipals(SimpleFtressGroup.class).iterator().next().toString());
		ALSIPrincipal alsi = subject.getPrincipals(ALSIPrincipal.class).iterator().next();
		// The subject's ALSIPrincipal is the user's own session rather than a direct one, and the
		// session manager still knows it.
		assertFalse(alsi.isDirectAlsi());
		assertNotNull(new AuthenticationManager().getSessionInformation(new SessionId(alsi.getName())));
		assertNotNull(request.getSession().getAttribute("4T_LastLoginUserInfo"));
	}

	@Test
	public void aHomePageTakesThePlaceOfTheRelayPath() throws Exception {
		MockServletContext context = TestHost.context();
		// With a HomePage set, the filter ignores the RelayState /secure/admin.jsp and redirects
		// to the home page as an absolute URL instead of forwarding.
		context.addInitParameter("HomePage", "/secure/index.jsp");
		AuthenticationFilter filter = new AuthenticationFilter();
		filter.init(TestHost.config(context));
		MockHttpServletRequest request = TestHost.request("POST", "/saml/acs");
		request.addParameter("SAMLResponse", TestHost.samlResponse("alice", "alice-pw", "CORP"));
		request.addParameter("RelayState", "/secure/admin.jsp");
		MockHttpServletResponse response = new MockHttpServletResponse();
		filter.doFilter(request, response, new MockFilterChain());
		assertEquals("http://localhost:8080/app/secure/index.jsp", response.getRedirectedUrl());
	}

	private static AuthServletFilterException failure(String samlResponse, String errorPage) throws Exception {
		MockHttpServletRequest request = TestHost.request("POST", "/saml/acs");
		MockHttpServletResponse response = TestHost.postToAcs(request, samlResponse);
		assertEquals(errorPage, response.getForwardedUrl());
		assertEquals(null, request.getSession().getAttribute(TestHost.SESSION_SUBJECT));
		return (AuthServletFilterException) request.getAttribute("ModuleException");
	}

	@Test
	public void failuresReachTheErrorPageWithReasonAndCode() throws Exception {
		String refused = TestHost.samlResponse("bob", "wrong", "CORP");
		// A wrong password leads to the error page with code=samlresponse in the query and error
		// code 10015.
		assertEquals(10015, failure(refused, "/jsp/Error.jsp?code=samlresponse").getErrorCode());

		// Decoding the refused response and replacing its AuthnFailed status text with Requester
		// gives a second kind of failure, which leads to code 10000 and the plain error page.
		String xml = new String(Base64.getDecoder().decode(refused), StandardCharsets.UTF_8);
		String requester = Base64.getEncoder().encodeToString(
				xml.replace("AuthnFailed", "Requester").getBytes(StandardCharsets.UTF_8));
		assertEquals(10000, failure(requester, "/jsp/Error.jsp").getErrorCode());

		// A response issued for the domain OTHER also ends in code 10000.
		assertEquals(10000, failure(TestHost.samlResponse("alice", "alice-pw", "OTHER"), "/jsp/Error.jsp").getErrorCode());

		// The same response, posted again after a successful use, is refused with 10001 and the
		// reason asserted below.
		String once = TestHost.samlResponse("alice", "alice-pw", "CORP");
		TestHost.postToAcs(TestHost.request("POST", "/saml/acs"), once);
		AuthServletFilterException used = failure(once, "/jsp/Error.jsp");
		assertEquals(10001, used.getErrorCode());
		assertEquals("Transefer code and customer alsi is null", used.getReason());
	}

	@Test
	public void aSignInWithoutPrincipalsFailsWith20015() throws Exception {
		// Swaps in a JAAS configuration whose mapper returns an array holding one null entry, so
		// sign-in yields no principal and fails with 20015. The finally block restores the
		// configuration for later tests.
		Configuration jaasConfig = TestHost.useOption("PrincipalMapperClass", TestHost.NoPrincipalsMapper.class.getName());
		try {
			assertEquals(20015, failure(TestHost.samlResponse("alice", "alice-pw", "CORP"), "/jsp/Error.jsp").getErrorCode());
		} finally {
			Configuration.setConfiguration(jaasConfig);
		}
	}

	@Test
	public void aSignInSucceedsAfterTheSystemUsersSessionWasEnded() throws Exception {
		TestHost.signIn("alice", "alice-pw");
		// Takes the pooled system session for CORP and ends it on the server. The sign-in that
		// follows must still return a subject, even though the pool holds a session the server has
		// ended.
		ManagerConfiguration pooled = (ManagerConfiguration) new SessionPoolSingletonImpl()
				.getInstance(null, null, null).acquireSession("CORP");
		String direct = pooled.getSubject().getPrincipals(ALSIPrincipal.class).iterator().next().getName();
		new AuthenticationManager().logout(new SessionId(direct), null);

		assertNotNull(TestHost.signIn("alice", "alice-pw"));
	}
}
