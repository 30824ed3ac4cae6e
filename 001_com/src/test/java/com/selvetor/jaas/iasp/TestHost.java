package com.selvetor.jaas.iasp;

import static org.junit.Assert.assertTrue;

import com.selvetor.jaas.iasp.filters.AuthenticationFilter;

import java.security.Principal;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.servlet.ServletContext;

import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

import stubs.idp.IdpServlet;

/**
 * The web application of webapp/ as the tests see it: the filter set up as web.xml does, and a
 * browser that signs in at the IdP stand-in and posts its answer to the ACS.
 */
public final class TestHost {

	public static final String SESSION_SUBJECT = "SessionSubject";

	private static AuthenticationFilter filter;

	/** A principal mapper that maps nothing. */
	public static class NoPrincipalsMapper implements com.zendeza.jaas.ftress.interfaces.PrincipalMapper {
		public Principal[] mapToPrincipals(HashMap<String, Object> tokens) {
			return new Principal[1];
		}
	}

	public static MockServletContext context() {
		MockServletContext context = new MockServletContext();
		context.setContextPath("/app");
		context.addInitParameter("SessionSubject", SESSION_SUBJECT);
		return context;
	}

	public static MockFilterConfig config(ServletContext context) {
		MockFilterConfig config = new MockFilterConfig(context);
		config.addInitParameter("errorPage", "/jsp/Error.jsp");
		config.addInitParameter("noPermissionPage", "/jsp/NoPermission.jsp");
		config.addInitParameter("URLMappingFile", "URLMapping.properties");
		return config;
	}

	/** The filter of web.xml, started once; its start installs the composite policy. */
	public static synchronized AuthenticationFilter filter() throws Exception {
		if (filter == null) {
			AuthenticationFilter started = new AuthenticationFilter();
			started.init(config(context()));
			filter = started;
		}
		return filter;
	}

	/** The options of the SamlLoginModule entry in jaas.config. */
	public static Map<String, Object> options() {
		return new HashMap<String, Object>(
				Configuration.getConfiguration().getAppConfigurationEntry("SamlLoginModule")[0].getOptions());
	}

	/** Replaces the JAAS configuration with jaas.config with one option changed; returns the old one. */
	public static Configuration useOption(String option, String value) {
		Configuration file = Configuration.getConfiguration();
		Map<String, Object> options = options();
		options.put(option, value);
		final AppConfigurationEntry[] entries = { new AppConfigurationEntry(
				file.getAppConfigurationEntry("SamlLoginModule")[0].getLoginModuleName(),
				AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
		Configuration.setConfiguration(new Configuration() {
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				return entries;
			}
		});
		return file;
	}

	public static MockHttpServletRequest request(String method, String path) {
		MockHttpServletRequest request = new MockHttpServletRequest(method, "/app" + path);
		request.setContextPath("/app");
		request.setServerPort(8080);
		return request;
	}

	/** The SAMLResponse that the IdP stand-in answers to a sign-in in that domain. */
	public static String samlResponse(String user, String password, String domain) throws Exception {
		IdpServlet idp = new IdpServlet();
		MockServletConfig config = new MockServletConfig();
		config.addInitParameter("acsUrl", "http://localhost:8080/app/saml/acs");
		config.addInitParameter("domain", domain);
		idp.init(config);
		MockHttpServletRequest request = request("POST", "/idp/sso");
		request.addParameter("user", user);
		request.addParameter("password", password);
		MockHttpServletResponse response = new MockHttpServletResponse();
		idp.service(request, response);
		Matcher matcher = Pattern.compile("name=\"SAMLResponse\" value=\"([^\"]+)\"").matcher(response.getContentAsString());
		assertTrue(matcher.find());
		return matcher.group(1);
	}

	/** Posts the SAMLResponse with RelayState /secure/index.jsp to the ACS through the filter. */
	public static MockHttpServletResponse postToAcs(MockHttpServletRequest request, String samlResponse) throws Exception {
		request.addParameter("SAMLResponse", samlResponse);
		request.addParameter("RelayState", "/secure/index.jsp");
		MockHttpServletResponse response = new MockHttpServletResponse();
		filter().doFilter(request, response, new MockFilterChain());
		return response;
	}

	/** Signs the user in as a browser does and returns the subject kept in the HTTP session. */
	public static Subject signIn(String user, String password) throws Exception {
		MockHttpServletRequest request = request("POST", "/saml/acs");
		postToAcs(request, samlResponse(user, password, "CORP"));
		return (Subject) request.getSession().getAttribute(SESSION_SUBJECT);
	}
}
