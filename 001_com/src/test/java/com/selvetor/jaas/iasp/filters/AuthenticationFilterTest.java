/*
 * Exercises the authentication filter as web.xml-style settings start it: the start itself, the
 * redirect of a request with no signed-in user to the IdP, and the per-path allow or refuse
 * decisions for signed-in users. Redirects are checked by decoding the SAMLRequest query value,
 * which is URL-encoded, Base64 and raw-deflated XML. Refusals are read back from the forward to
 * the no-permission page and from the exception the filter leaves in the ModuleException request
 * attribute. The test host starts its shared filter only once, so tests that need other settings
 * build and start their own instance.
 */
package com.selvetor.jaas.iasp.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selvetor.jaas.iasp.TestHost;
import com.selvetor.jaas.iasp.authorisation.IASPCompositePolicy;
import com.zendeza.jaas.filters.exceptions.AuthServletFilterException;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.security.Policy;
import java.util.Base64;
import java.util.PropertyPermission;
import java.util.zip.Inflater;

import javax.security.auth.Subject;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

public class AuthenticationFilterTest {

	@Test
	public void startPublishesTheAcsPathAndInstallsTheCompositePolicyOnce() throws Exception {
		// Starting the shared filter installs the composite policy; the call does nothing if
		// another test has already started it.
		TestHost.filter();
		Policy installed = Policy.getPolicy();
		assertTrue(installed instanceof IASPCompositePolicy);
		// the policy it wraps still grants other permissions
		assertTrue(installed.implies(getClass().getProtectionDomain(), new PropertyPermission("x", "read")));

		// A second start on a fresh context publishes the ACS path there but must leave the
		// installed policy alone, so the same object stays installed.
		MockServletContext context = TestHost.context();
		new AuthenticationFilter().init(TestHost.config(context));
		assertEquals("/app/saml/acs", context.getAttribute("LoginService"));
		assertSame(installed, Policy.getPolicy());
	}

	@Test
	public void startFailsNamingAMissingParameter() {
		// Each round leaves out one of these names, sets the others on both the context and the
		// filter config, and expects start to fail with a message that begins with the missing
		// name.
		String[] names = { "SessionSubject", "noPermissionPage", "URLMappingFile" };
		for (String missing : names) {
			MockServletContext context = new MockServletContext();
			MockFilterConfig config = new MockFilterConfig(context);
			for (String name : names) {
				if (!name.equals(missing)) {
					context.addInitParameter(name, "x");
					config.addInitParameter(name, "x");
				}
			}
			try {
				new AuthenticationFilter().init(config);
				fail(missing);
			} catch (Exception e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith(missing + " : "));
			}
		}
	}

	private static String redirectedRequest(AuthenticationFilter filter, MockHttpServletRequest request)
			throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		filter.doFilter(request, response, new MockFilterChain());
		String url = response.getRedirectedUrl();
		// The IdP endpoint is on this same test server, and the RelayState is the requested path,
		// percent-encoded.
		assertTrue(url, url.startsWith("http://localhost:8080/app/idp/sso?SAMLRequest="));
		assertTrue(url, url.endsWith("&RelayState=%2Fsecure%2Findex.jsp"));
		// The value lies between the first '=' and the first '&'. This holds because SAMLRequest
		// comes first and its URL-encoded value contains no raw '=' or '&'.
		String encoded = url.substring(url.indexOf('=') + 1, url.indexOf('&'));
		// nowrap is true because the SAML redirect binding uses raw DEFLATE with no zlib header or
		// checksum, which a default Inflater would reject.
		Inflater inflater = new Inflater(true);
		inflater.setInput(Base64.getDecoder().decode(URLDecoder.decode(encoded, "UTF-8")));
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		// Inflates in 1 KB steps until the deflate stream ends; a request longer than the buffer
		// takes several rounds.
		while (!inflater.finished()) {
			xml.write(buffer, 0, inflater.inflate(buffer));
		}
		return xml.toString("UTF-8");
	}

	@Test
	public void anUnsignedInRequestIsSentToTheIdp() throws Exception {
		MockHttpServletRequest request = TestHost.request("GET", "/secure/index.jsp");
		// The forceauthn request parameter must come out as the ForceAuthn attribute of the
		// AuthnRequest.
		request.addParameter("forceauthn", "true");
		String authnRequest = redirectedRequest(TestHost.filter(), request);
		assertTrue(authnRequest, authnRequest.contains("ProviderName=\"http://localhost:8080/app\""));
		assertTrue(authnRequest, authnRequest.contains(">http://localhost:8080/app</saml2:Issuer>"));
		assertTrue(authnRequest, authnRequest.contains("ForceAuthn=\"true\""));
		assertTrue(authnRequest, authnRequest.contains("Destination=\"http://localhost:8080/app/idp/sso\""));
		// Under the default configuration the request names no ACS URL at all.
		assertFalse(authnRequest, authnRequest.contains("AssertionConsumerServiceURL"));
	}

	@Test
	public void anSpidInTheMetadataNamesTheAcsOfThisServer() throws Exception {
		AuthenticationFilter filter = new AuthenticationFilter();
		// The system property points the filter's start at another configuration file. It is
		// cleared in finally so that later starts read the default file again.
		System.setProperty("AUTH_FILTER_CONFIGFILE", "src/test/resources/authfilter-spid.properties");
		try {
			filter.init(TestHost.config(TestHost.context()));
		} finally {
			System.clearProperty("AUTH_FILTER_CONFIGFILE");
		}
		MockHttpServletRequest request = TestHost.request("GET", "/secure/index.jsp");
		request.setServerName("sp.test");
		String authnRequest = redirectedRequest(filter, request);
		assertTrue(authnRequest, authnRequest.contains("AssertionConsumerServiceURL=\"http://sp.test:8080/app/saml/acs\""));
		assertTrue(authnRequest, authnRequest.contains("ProtocolBinding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST\""));
	}

	/**
	 * Sends a GET through the shared filter, first placing the subject in the session under the
	 * configured key so the filter sees a signed-in user. A null subject means an anonymous
	 * browser.
	 */
	private static MockHttpServletResponse browse(Subject subject, String path, MockFilterChain chain)
			throws Exception {
		MockHttpServletRequest request = TestHost.request("GET", path);
		if (subject != null) {
			request.getSession().setAttribute(TestHost.SESSION_SUBJECT, subject);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		TestHost.filter().doFilter(request, response, chain);
		return response;
	}

	/**
	 * Expects the filter to forward to the no-permission page, and returns the error code of the
	 * exception it stored on the request.
	 */
	private static int refusal(Subject subject, String path) throws Exception {
		MockHttpServletRequest request = TestHost.request("GET", path);
		request.getSession().setAttribute(TestHost.SESSION_SUBJECT, subject);
		MockHttpServletResponse response = new MockHttpServletResponse();
		TestHost.filter().doFilter(request, response, new MockFilterChain());
		assertEquals("/jsp/NoPermission.jsp", response.getForwardedUrl());
		return ((AuthServletFilterException) request.getAttribute("ModuleException")).getErrorCode();
	}

	@Test
	public void aSignedInUserBrowsesWhatTheMappingGrants() throws Exception {
		Subject alice = TestHost.signIn("alice", "alice-pw");
		MockFilterChain chain = new MockFilterChain();
		browse(alice, "/secure/index.jsp", chain);
		// The chain holds a request only if the filter let this one through.
		assertNotNull(chain.getRequest());

		// Both refusals forward to the same page, and only the stored code separates them: 10005
		// for admin.jsp and 10014 for unmapped.jsp. Bob gets 10005 even on the index page that
		// alice may open.
		assertEquals(10005, refusal(alice, "/secure/admin.jsp"));
		assertEquals(10014, refusal(alice, "/secure/unmapped.jsp"));
		assertEquals(10005, refusal(TestHost.signIn("bob", "bob-pw"), "/secure/index.jsp"));

		chain = new MockFilterChain();
		browse(alice, "/secure/open/page.jsp", chain);
		assertNotNull(chain.getRequest());

		chain = new MockFilterChain();
		// An anonymous request for the error page gets no redirect to the IdP, and the chain still
		// runs.
		assertEquals(null, browse(null, "/jsp/Error.jsp", chain).getRedirectedUrl());
		assertNotNull(chain.getRequest());
	}
}
