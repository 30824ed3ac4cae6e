package com.selvetor.jaas.iasp.filters;

import com.zendeza.jaas.authutil.AuthCAndAuthZUtil;
import com.zendeza.jaas.authutil.LoginExceptionUtil;
import com.zendeza.jaas.authutil.exceptions.AuthCAndAuthZException;
import com.zendeza.jaas.exceptions.JaasModuleException;
import com.zendeza.jaas.exceptions.constants.JaasModuleErrorConstants;
import com.zendeza.jaas.filters.exceptions.AuthServletFilterException;
import com.selvetor.jaas.iasp.authorisation.IASPCompositePolicy;
import com.selvetor.jaas.iasp.authorisation.IASPPolicy;
import com.selvetor.jaas.iasp.callbacks.Saml2CallbackHandler;
import com.selvetor.saml.helper.Metadata;
import com.selvetor.saml2.Saml2Handler;
import com.selvetor.saml2.Saml2HandlerException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.Policy;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * The Class AuthenticationFilter.
 * 
 */
public class AuthenticationFilter implements Filter {
	
	/** The logger. */
	private static Logger logger = Logger.getLogger("JLM");
	
	/** The Constant IDP_METADATA_FILE. */
	public static final String IDP_METADATA_FILE = "IDP_METADATA_FILE";
	
	/** The Constant SP_METADATA_FILE. */
	public static final String SP_METADATA_FILE = "SP_METADATA_FILE";

	/** The error page. */
	private String errorPage;
	
	/** The session subject. */
	private String sessionSubject;
	
	/** The no permission page. */
	private String noPermissionPage;
	
	/** The idp_metadata. */
	private Metadata idp_metadata = null;
	
	/** The sp_metadata. */
	private Metadata sp_metadata = null;
	
	/** The assertion consumer service url. */
	private String assertionConsumerServiceURL;
	
	/**
	 * Optional. When set, a successful SAML login redirects here instead of to the relay-state
	 * path.
	 */
	private String homePage = null;
	
	/** The url mapping props. */
	static Properties urlMappingProps = null;
	
	/**
	 * Instantiates a new authentication filter.
	 */
	public AuthenticationFilter() {
		logger.debug("AuthenticationFilter");
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
		logger.debug("AuthenticationFilter.destroy");
	}
	
	/**
	 * Load configuration.
	 * 
	 * @return the properties
	 * 
	 * @throws ServletException
	 *             the servlet exception
	 */
	private Properties loadConfig() throws ServletException {
		
		// Stays null when no file is configured and the classpath resource is absent.
		Properties props = null;
		InputStream stream = null;
		
		// Loading properties from the location provided by system property System AUTH_FILTER_CONFIGFILE. Will override the
		// default location.
		String propFileLocation = System.getProperty("AUTH_FILTER_CONFIGFILE");
		
		try {

			// A configured file takes precedence over the classpath resource. If that file cannot
			// be opened, init fails rather than falling back.
			if (propFileLocation != null && propFileLocation.length() != 0) {
				stream = new FileInputStream(new File(propFileLocation));
			}
			
			// Load properties from default location.
			if (stream == null) {
				stream = AuthenticationFilter.class.getResourceAsStream("/authfilter.properties");
			}
			
			// Load properties and store them in props.
			if (stream != null) {
				props = new Properties();
				props.load(stream);
			}
		} catch (Exception e) {
			throw new ServletException(e);
		} finally {
			// A failure while closing the stream is ignored so it cannot mask the load result or
			// its exception.
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException ignore) {
			}
		}
		return props;
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		
		logger.debug("AuthenticationFilter.init : Loading init parameters...");

		// Load configuration parameters from file.
		Properties props = loadConfig();

		// Set errorPage parameter.
		errorPage = filterConfig.getInitParameter("errorPage");
		// An empty or missing init parameter falls back to the built-in error page.
		if (null == errorPage || errorPage.equals("")) {
			logger.warn("AuthenticationFilter: Error Page not found using default error page");
			logger.debug("AuthenticationFilter.getInitParametres : Setting default error page");
			errorPage = "/jsp/Error.jsp";
		}
		
		// Set noPermissionPage parameter.
		noPermissionPage = filterConfig.getInitParameter("noPermissionPage");
		
		// Set urlMappingFile parameter.
		String urlMappingFile = filterConfig.getInitParameter("URLMappingFile");
		
		// Set sessionSubject parameter.
		sessionSubject = filterConfig.getServletContext().getInitParameter("SessionSubject");
		
		homePage = filterConfig.getServletContext().getInitParameter("HomePage");
		
		if (logger.isDebugEnabled()) {
			logger.debug("AuthenticationFilter.init : errorPage = " + errorPage);
			logger.debug("AuthenticationFilter.init : sessionSubject ");
			logger.debug("AuthenticationFilter.init : noPermissionPage = " + noPermissionPage);
			logger.debug("AuthenticationFilter.init : urlMappingFile = " + urlMappingFile);
			logger.debug("AuthenticationFilter.init : homePage = " + homePage);
		}

		// Only the first missing parameter is reported. Unlike errorPage, these three have no
		// default.
		if (null == sessionSubject || sessionSubject.equalsIgnoreCase("")) {
			logger.error("AuthenticationFilter.init : SessionSubject : The Filter initialization parameter is not configured in web.xml");
			throw new ServletException("SessionSubject : The Filter initialization parameter is not configured in web.xml");
		} else if (null == noPermissionPage || noPermissionPage.equalsIgnoreCase("")) {
			logger.error("AuthenticationFilter.init : noPermissionPage : The Filter initialization parameter is not configured in web.xml");
			throw new ServletException("noPermissionPage : The Filter initialization parameter is not configured in web.xml");
		} else if (null == urlMappingFile || urlMappingFile.equalsIgnoreCase("")) {
			logger.error("AuthenticationFilter.init : URLMappingFile : The Filter initialization parameter is not configured in web.xml");
			throw new ServletException("URLMappingFile : The Filter initialization parameter is not configured in web.xml");
		}

		// urlMappingProps is static, so every instance of this filter shares it and the last init
		// to run wins.
		try {
			logger.debug("AuthenticationFilter.init : Loading properties file for URL Mapping...");
			// Load the URL Mapping properties file.
			urlMappingProps = AuthCAndAuthZUtil.loadMappingProperties(urlMappingFile);
		} catch (AuthCAndAuthZException e) {
			logger.error("AuthenticationFilter.init : AuthCAndAuthZException");
			logger.error("AuthenticationFilter.init : Stack trace : ", e);
			throw new ServletException(e);
		}
		
		// Any failure here fails init with ServletException. That includes no config file being
		// found (props is null), a missing metadata property, or an unparsable ACS URL.
		try {
			// Load the SAML metadata.
			idp_metadata = new Metadata(new File(props.getProperty(IDP_METADATA_FILE)));
			sp_metadata = new Metadata(new File(props.getProperty(SP_METADATA_FILE)));
			
			URL acs = new URL(Saml2Handler.getAssertionConsumerServiceURL(
							sp_metadata.getEntityDescriptor(), null));
			// Only the path is kept, so it can be matched against request URIs.
			assertionConsumerServiceURL = acs.getPath();
			logger.info("AuthenticationFilter.init : The ACS URL = " + assertionConsumerServiceURL);
			
			// Publishes the ACS path to the rest of the application under "LoginService".
			filterConfig.getServletContext().setAttribute("LoginService", assertionConsumerServiceURL);
		} catch (Exception e) {
			throw new ServletException(e);
		}
		
		// Installs IASPPolicy for the whole VM. It is skipped when the current policy is already
		// this composite type, so running init again does not nest composites.
		Policy defaultPolicy = Policy.getPolicy();
		if (!(defaultPolicy instanceof IASPCompositePolicy)) {
			logger.debug("defaultPolicy instanceof IASPCompositePolicy = false");
			
			//if contain IASPCompositePolicy ---> destroy it
			if (defaultPolicy.getClass().getName().contains("IASPCompositePolicy")) {
				// A class whose name contains IASPCompositePolicy but is not this type is
				// destroyed reflectively. A failure there is only logged, and the policy is read
				// again so that whatever is current afterwards gets wrapped.
				logger.info("Default policy contain IASPCompositePolicy --> replace policy");
				//2-destroy this composite policy
				try {
					logger.debug("invoke method destroy");
					defaultPolicy.getClass().getMethod("destroy").invoke(defaultPolicy);
				} catch (Exception e) {
					logger.error("Error when destroy old policy: " + e);
				}
				//3-set default policy = this policy
				defaultPolicy = Policy.getPolicy();
				logger.info("defaultPolicy = " + defaultPolicy);
			}
			
			logger.debug("FtressPermission.permitted : Default policy doesn't contain IASPCompositePolicy");
			
			// Replace with CompositePolicy containing IASPPolicy.
			IASPPolicy iaspPolicy = null;
			try {
				iaspPolicy = new IASPPolicy();
			} catch (JaasModuleException e) {
				// A failure to build IASPPolicy leaves init as an Error, not a ServletException.
				throw new ExceptionInInitializerError(e);
			}
			// IASPPolicy goes first and the previous VM policy second.
			List policies = new ArrayList(2);
			policies.add(iaspPolicy);
			policies.add(defaultPolicy);
			IASPCompositePolicy iaspComposite = new IASPCompositePolicy(policies);

			logger.debug("FtressPermission.permitted : Setting FtressCompositePolicy as policy for VM");
			Policy.setPolicy(iaspComposite);
		} else {
			logger.debug("defaultPolicy is instanceof FtressCompositePolicy");
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
			throws IOException, ServletException {

		logger.debug("AuthenticationFilter.doFilter");

		HttpServletRequest httpServletRequest = (HttpServletRequest) request;
		HttpServletResponse httpServletResponse = (HttpServletResponse) response;
		
		HttpSession clientSession = null;
		Subject subject = null;
		boolean samlResponse = false;
		
		String requestURI = httpServletRequest.getRequestURI();
		// Strips the context path, so "/app/secure/page.jsp" becomes "/secure/page.jsp".
		String requestPath = requestURI.substring(httpServletRequest.getContextPath().length());
		
		if (logger.isDebugEnabled()) {
			logger.debug("AuthenticationFilter.doFilter : The requested URL = " + requestPath);
			logger.debug("AuthenticationFilter.doFilter : The ACS URL = " + assertionConsumerServiceURL);
		}
		
		// If user is already sent to the ErrorPage then allow him to access the
		// ErrorPage.
		if (requestPath.compareToIgnoreCase(errorPage) == 0) {
			// The error page is served without authentication. The match is against the
			// context-relative path and ignores case.
			chain.doFilter(request, response);
			return;
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("AuthenticationFilter.doFilter : Http Method is  " + httpServletRequest.getMethod());
		}
		
		// The ACS path comes from the full metadata URL and so includes the context path, which is
		// why it is compared to requestURI and not to requestPath. Only a POST to that exact path,
		// ignoring case, is treated as a SAML response.
		if ((httpServletRequest.getMethod().equalsIgnoreCase("POST"))
				&& requestURI.compareToIgnoreCase(assertionConsumerServiceURL) == 0) {
			logger.debug("AuthenticationFilter.doFilter : The HttpServletRequest contains a SAML response");
			logger.debug("AuthenticationFilter.doFilter : Passing  HttpServletRequest to Saml2CallbackHandler");
			
			subject = new Subject();
			try {
				logger.debug("AuthenticationFilter.doFilter : Calling AuthCAndAuthZUtil.authenticationCheck...");
				Saml2CallbackHandler saml2Handler = new Saml2CallbackHandler(httpServletRequest);
				AuthCAndAuthZUtil.authenticationCheck("SamlLoginModule", subject, saml2Handler);
				// From here on, the relay state replaces the requested path as the target to
				// authorise and forward to.
				requestPath = saml2Handler.getRelayState();
				samlResponse = true;
				
				// A login that succeeds but yields no principals still fails, with code 20015. It
				// goes through the JaasModuleException handler to the error page.
				if (subject.getPrincipals().isEmpty()) {
					JaasModuleException ex1 = new JaasModuleException();
					ex1.setReason("Authentication failed as Principals are not associated with the subject");
					ex1.setErrorCode(AuthServletFilterException.AUTHENTICATION_FAILED);
					ex1.setAction("Contact Administator");
					throw ex1;
				}
				
				// Create the HttpSession.
				logger.debug("AuthenticationFilter.doFilter : Initalizing client session ");
				// A session is created only after authentication succeeded. It gets a new id, so an
				// id the client held before the login is not kept.
				clientSession = httpServletRequest.getSession(true);
				httpServletRequest.changeSessionId();
				logger.debug("AuthenticationFilter.doFilter : Setting subject in client session");
				// Store the Subject into the session.
				clientSession.setAttribute(sessionSubject, subject);
			} catch (JaasModuleException e) {
				AuthServletFilterException ex1 = new AuthServletFilterException(e);
				
				ex1.setReason(e.getReason());
				ex1.setAction(e.getAction());
				ex1.setErrorCode(e.getErrorCode());
				
				logger.error("AuthenticationFilter.doFilter : Reason = " + e.getReason());
				logger.error("AuthenticationFilter.doFilter : ErrorCode = " + e.getErrorCode());
				logger.error("AuthenticationFilter.doFilter : Stack trace : ", ex1);
				
				// Store the exception within the request.
				request.setAttribute("ModuleException", ex1);
				// The error page reads the failure from the "ModuleException" request attribute.
				request.getRequestDispatcher(errorPage).forward(request, response);
				return;
			} catch (LoginException lex) {
				AuthServletFilterException ex1 = new AuthServletFilterException(lex);
				
				// 10000 is kept whenever the underlying code is not numeric.
				int errorCode = JaasModuleException.JAAS_LOGIN_MODULE_FAILED;
				try {
					// Get the underlying error code, keeping the default if it is not numeric.
					errorCode = Integer.parseInt(LoginExceptionUtil.getLoginExceptionErrorCode(lex));
				} catch (NumberFormatException nfe) {
					// Do nothing.
				}
				
				// Get the underlying error message.
				ex1.setReason(LoginExceptionUtil.getLoginExceptionErrorMsg(lex));
				ex1.setAction(null);
				ex1.setErrorCode(errorCode);
				
				logger.error("AuthenticationFilter.doFilter : Error in JAAS login - enable debug for detailed message");
				// The reason is logged only at debug level, while the code and stack trace are
				// logged as errors.
				logger.debug("AuthenticationFilter.doFilter : Reason = " + ex1.getReason());
				logger.error("AuthenticationFilter.doFilter : ErrorCode = " + ex1.getErrorCode());
				logger.error("AuthenticationFilter.doFilter : Stack trace : ", ex1);
				
				// Store the exception within the request.
				request.setAttribute("ModuleException", ex1);
				
				// Error code 10015 adds a marker parameter to the error page.
				String errorPageNextPage;
				// For 10015 the error page gets "code=samlresponse", for example
				// "/jsp/Error.jsp?code=samlresponse".
				switch (errorCode) {
				case JaasModuleErrorConstants.E_10015:
					errorPageNextPage = addParameter(errorPage, "code", "samlresponse");
					break;
				default:
					errorPageNextPage = errorPage;
				}
				
				request.getRequestDispatcher(errorPageNextPage).forward(request, response);
				return;
			}
		}
		// Otherwise look for an existing HttpSession and the Subject stored in it.
		else {
			// Without a session, or without a subject stored in it, the request falls through to a
			// new SAML AuthnRequest.
			logger.debug("AuthenticationFilter.doFilter : Retrieving already existing session...");
			//get session created
			clientSession = httpServletRequest.getSession(false);
			if (clientSession != null) {
				logger.debug("AuthenticationFilter.doFilter : Valid session exist. Retrieving subject from session");
				subject = (Subject) clientSession.getAttribute(sessionSubject);
			}
		}

		// Only this branch continues the chain. All other outcomes forward, redirect or start a
		// login.
		if (null != clientSession && null != subject) {
			if (logger.isDebugEnabled()) {
				logger.debug("AuthenticationFilter.doFilter : Subject already in session");
			}
			
			try {
				logger.debug("AuthenticationFilter.doFilter : Check if user authorized to access URL...");
				// After a SAML login with a home page configured, authorisation is checked against
				// the home page, not the relay-state path.
				if ( samlResponse && homePage != null && homePage.length() != 0) {
					requestPath = homePage;
					logger.debug("Force redirection to the defined home page");
				}
				AuthCAndAuthZUtil.authorisationCheck(urlMappingProps, requestPath, subject, null, false);
				
				if (logger.isDebugEnabled()) {
					logger.debug("AuthenticationFilter.doFilter : Granted Access");
					logger.debug("AuthenticationFilter.doFilter : forward URL = " + requestPath);
				}
				
				if ( samlResponse ) {
					if ( homePage != null && homePage.length() != 0) {
						StringBuffer fullRequestUrl = httpServletRequest.getRequestURL();
						int cLength = fullRequestUrl.length();
						// Rebuilds the redirect target from the request URL. If the URL ends in
						// "/app/acs" and the context path is "/app", removeSize is 4 ("/acs"), so
						// the URL is cut back to "/app" and the home page is appended.
						int removeSize = requestURI.substring(httpServletRequest.getContextPath().length()).length();
						
						fullRequestUrl.delete(cLength - removeSize, cLength);
						fullRequestUrl.append(requestPath);
						
						httpServletResponse.sendRedirect(fullRequestUrl.toString());
					}
					else {
						// Without a home page, the user is forwarded to the relay-state path
						// inside this same request.
						request.getRequestDispatcher(requestPath).forward(request, response);
					}
				}
				else {
					// Ordinary authorised requests continue down the filter chain unchanged.
					chain.doFilter(request, response);
				}
			} catch (AuthCAndAuthZException e) {
				AuthServletFilterException ex1 = new AuthServletFilterException(e);
				
				ex1.setReason(e.getReason());
				ex1.setAction(e.getAction());
				ex1.setErrorCode(e.getErrorCode());
				
				logger.error("AuthenticationFilter.doFilter : Reason = " + e.getReason());
				logger.error("AuthenticationFilter.doFilter : ErrorCode = " + e.getErrorCode());
				logger.error("AuthenticationFilter.doFilter : Stack trace : ", ex1);
				
				// Store the exception within the request.
				request.setAttribute("ModuleException", ex1);
				// An authorisation failure goes to noPermissionPage, not to the error page.
				request.getRequestDispatcher(noPermissionPage).forward(request, response);
				return;
			}
		}
		// If there is no HttpSession initialized or a Customer stored in the
		// session then perform customer authentication.
		else {
			logger.debug("AuthenticationFilter.doFilter : Customer is not authenticated");
			logger.debug("AuthenticationFilter.doFilter : Creating and encoding SAML2 AuthnRequest...");
			
			// The current context-relative path is handed to the AuthnRequest along with both
			// metadata descriptors.
			try {
				Saml2Handler.createSAML2AuthnRequest(sp_metadata.getEntityDescriptor(), idp_metadata
						.getEntityDescriptor(), requestPath, httpServletRequest, httpServletResponse);
			} catch (Saml2HandlerException e) {
				AuthServletFilterException ex1 = new AuthServletFilterException(e);
				
				ex1.setReason(e.getReason());
				ex1.setAction(e.getAction());
				ex1.setErrorCode(e.getErrorCode());
				
				logger.error("AuthenticationFilter.doFilter : Reason = " + ex1.getReason());
				logger.error("AuthenticationFilter.doFilter : ErrorCode = " + ex1.getErrorCode());
				logger.error("AuthenticationFilter.doFilter : Stack trace : ", ex1);
				
				// Store the exception within the request.
				request.setAttribute("ModuleException", ex1);
				// A failure to build the AuthnRequest goes to the error page with the exception
				// attached.
				request.getRequestDispatcher(errorPage).forward(request, response);
			}
		}
	}

	/**
	 * Adds the new param to the url.
	 * 
	 * @param url
	 *            the url.
	 * @param paramName
	 *            the param name.
	 * @param paramValue
	 *            the param value.
	 * 
	 * @return the new url.
	 */
	private String addParameter(String url, String paramName, String paramValue) {
		// Returns null for a null url. Uses "&" when a query string already exists and "?"
		// otherwise. Values are not encoded.
		String newURL = null;
		if (url != null) {
			if (url.indexOf("?") != -1) {
				newURL = url + "&" + paramName + "=" + paramValue;
			} else {
				newURL = url + "?" + paramName + "=" + paramValue;
			}
		}
		return newURL;
	}
}
