/*
 * Service-provider side of SAML 2.0 single sign-on, built on OpenSAML. createSAML2AuthnRequest
 * loads the SP and IdP metadata into a message context, builds an AuthnRequest and sends it to the
 * IdP with the HTTP-Redirect deflate encoder on the servlet response. decodeSAML2Response reads a
 * POST-bound Response from the servlet request, and the attribute getters take named values from
 * its first assertion. getBaseUrl and getAssertionConsumerServiceURL rebuild the assertion
 * consumer URL on the current server's scheme, host and port. Every method is static and shares
 * one decoder and one date formatter.
 */
package com.selvetor.saml2;

import com.selvetor.saml.helper.OpenSamlFactory;
import com.selvetor.saml.helper.OpenSamlHelper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.opensaml.common.SAMLObject;
import org.opensaml.common.binding.SAMLMessageContext;
import org.opensaml.common.xml.SAMLConstants;
import org.opensaml.saml2.binding.decoding.HTTPPostDecoder;
import org.opensaml.saml2.binding.encoding.HTTPRedirectDeflateEncoder;
import org.opensaml.saml2.common.Extensions;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.metadata.Endpoint;
import org.opensaml.saml2.metadata.EntityDescriptor;
import org.opensaml.saml2.metadata.SingleSignOnService;
import org.opensaml.ws.transport.http.HttpServletRequestAdapter;
import org.opensaml.ws.transport.http.HttpServletResponseAdapter;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.Marshaller;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.parse.BasicParserPool;
import org.opensaml.xml.schema.XSAny;
import org.opensaml.xml.schema.XSString;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

public class Saml2Handler {

	static Logger logger=Logger.getLogger("JLM");
	
	/**
	 * Pattern for the HTTP Date header: English day and month names with a literal GMT suffix,
	 * which matches because the value printed is always converted to UTC.
	 */
	private static final DateTimeFormatter dtFormat = DateTimeFormat
	.forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'").withLocale(Locale.ENGLISH);
	
	/**
	 * One decoder and parser pool serve every call to decodeSAML2Response.
	 */
	private static HTTPPostDecoder httpPostDecoder = new HTTPPostDecoder(new BasicParserPool());

	
	/**
	 * 
	 * @param spMetaData - instance of EntityDescriptor containing meta data of Service provider
	 * @param idpMetaData - instance of EntityDescriptor containing meta data of Identity provider
	 * @param relayState - position in the application where service provider should be redirected
	 * @param httpRequest
	 * @param httpResponse
	 * @throws Saml2HandlerException
	 */
	public static void createSAML2AuthnRequest(EntityDescriptor spMetaData,

	EntityDescriptor idpMetaData, String relayState, HttpServletRequest httpRequest,

			HttpServletResponse httpResponse) throws Saml2HandlerException {

		logger.debug("Saml2Handler.createSAML2AuthnRequest");

		// The SP becomes the local entity from its SPSSODescriptor, and the IdP becomes the peer
		// through its IDPSSODescriptor SingleSignOnService endpoints.
		SAMLMessageContext spMessageContext = OpenSamlFactory
				.makeSamlMessageContext();
		// initialize the service provider;
		OpenSamlHelper.initializeLocalEntity(spMessageContext, spMetaData,
				spMetaData
						.getSPSSODescriptor(SAMLConstants.SAML20P_NS),
				Endpoint.DEFAULT_ELEMENT_NAME);

		// list of bindings accepted for the Identity Provider
		
		List<String> peerBindingList = new ArrayList<String>();

		// Only the Redirect binding is offered for the IdP endpoint, which matches the redirect
		// encoder that sends the request below.
		peerBindingList.add(SAMLConstants.SAML2_REDIRECT_BINDING_URI);
		
		// initialize the IdentityProvider which is a relayParty for the Service
		// provider
		
		OpenSamlHelper.initializePeerEntity(spMessageContext, idpMetaData, idpMetaData
				.getIDPSSODescriptor(SAMLConstants.SAML20P_NS),
				SingleSignOnService.DEFAULT_ELEMENT_NAME, peerBindingList);

		// The outbound issuer read back from the context after initialization supplies both the
		// ProviderName and the Issuer.
		String spEntityId = spMessageContext.getOutboundMessageIssuer();

		AuthnRequest authnRequest = OpenSamlFactory.makeAuthnRequest();

		authnRequest
				.setProviderName(spEntityId);

		authnRequest.setIssuer(OpenSamlFactory.makeIssuer(spEntityId));
		
		// IsPassive false lets the IdP interact with the user; ForceAuthn is enabled only when the
		// "forceauthn" parameter is "true" ignoring case, so a missing parameter gives false.
		authnRequest.setIsPassive(false);
		authnRequest.setForceAuthn(Boolean.parseBoolean(httpRequest.getParameter("forceauthn")));

		/**
		 * if SPID element present into the service provider metadata, provide the
		 * AssertionConsumerServiceURL explicitly to IDP together with the
		 * SAML2_POST_BINDING_URI protocol binding.
		 */
		XMLObject spid = null;
		Extensions ext=spMetaData.getExtensions();
		if(ext != null)
		{
			List<XMLObject> ls=ext.getUnknownXMLObjects();
			
			if(ls != null)
			{
				for(XMLObject x : ls)
				{
					// Matches an extension element with local name SPID and no namespace; the
					// first match stops the search.
					if(x.getElementQName().equals(new QName("SPID"))){
						spid = x;
						break;
					}
				}
			}
		}
		// Without SPID, neither AssertionConsumerServiceURL nor ProtocolBinding is set on the
		// request. With it, the URL is rebuilt on the current host and the POST binding is
		// requested, and a malformed metadata location throws Saml2HandlerException from here.
		if(spid != null){
		String assertionConsumerServiceURL = getAssertionConsumerServiceURL(spMetaData, httpRequest);

		if (assertionConsumerServiceURL != null) {

			authnRequest.setAssertionConsumerServiceURL(assertionConsumerServiceURL);
			authnRequest.setProtocolBinding(SAMLConstants.SAML2_POST_BINDING_URI);
		}
		}

		// The request has to be in the context before the encoder runs, because the encoder
		// serializes it from there.
		spMessageContext.setOutboundSAMLMessage(authnRequest);

		try {
			spMessageContext.setRelayState(relayState);

			// The Date header is set before encoding, while the response can still take headers.
			httpResponse.setHeader("Date", dtFormat
					.print(new DateTime().withZone(DateTimeZone.UTC)));

			spMessageContext.setOutboundMessageTransport(new HttpServletResponseAdapter(httpResponse, true));

			// Per the HTTP-Redirect binding, the request is deflated, base64-encoded and placed
			// with the relay state in the query string of a redirect to the IdP endpoint.
			OpenSamlHelper.runEncoder(new HTTPRedirectDeflateEncoder(), spMessageContext);

		} catch (IOException e) {
			Saml2HandlerException saml2HandlerException = new Saml2HandlerException();
			saml2HandlerException.setReason(Saml2HandlerExceptionConstants.SAML_REQUEST_CREATION_FAILED);
			saml2HandlerException.setAction(Saml2HandlerExceptionConstants.ACTION_CONTACT_ADMINISTRATOR);
			saml2HandlerException.setErrorCode(Saml2HandlerException.SAML_REQUEST_CREATION_FAILED);
			logger.error("Saml2Handler.createSAML2AuthnRequest : SAML Request creation failed " + "authnReqDoc null");
			logger.error("Saml2Handler.createSAML2AuthnRequest : Error code = " + Saml2HandlerException.SAML_REQUEST_CREATION_FAILED);
			logger.error("Saml2Handler.createSAML2AuthnRequest : Stack trace: " ,saml2HandlerException);
			throw saml2HandlerException;
		}

	}

	/**
	 * Decodes received SAML message
	 * 
	 * @param request
	 *            The received Http request.
	 * @return The decoded object.
	 * @throws IOException
	 */
	public static SAMLMessageContext<Response, SAMLObject, NameID> decodeSAML2Response(
			HttpServletRequest request) throws IOException {

		if (logger.isDebugEnabled()) {
			logger.debug("decodeSAMLRequest query string : " + request.getQueryString());
			logger.debug("try to decode the AuthnRequest and establish the SAML message context");
		}

		SAMLMessageContext<Response, SAMLObject, NameID> msgContext = OpenSamlFactory
				.makeSamlMessageContext();

		// The adapter lets the POST decoder read the form parameters of the servlet request.
		msgContext.setInboundMessageTransport(new HttpServletRequestAdapter(request));

		OpenSamlHelper.runDecoder(httpPostDecoder, msgContext);

		if (logger.isDebugEnabled()) {
			
			// Debug only: the inbound message is marshalled back to DOM for pretty-printing, and a
			// MarshallingException is swallowed so logging never changes the returned context.
			Marshaller marshaller = Configuration.getMarshallerFactory().getMarshaller(msgContext.getInboundMessage().getElementQName());
			
			Element element;
			
			try {
				element = marshaller.marshall(msgContext.getInboundMessage());
				logger.debug(XMLHelper.prettyPrintXML(element));
			} catch (MarshallingException e) {};
		}

		return msgContext;
	}
	
	/**
	 * Each getter reads one named attribute through getAttribute and returns null when the
	 * attribute is absent.
	 */
	public static String getTransferCode(Response saml2response)
	{
		return getAttribute(saml2response, "4T_SessionTransferCode");
	}
	
	public static String getDomain(Response saml2response)
	{
		return getAttribute(saml2response, "4T_Domain");
	}
	
	public static String getLastLogin(Response saml2response)
	{
		return getAttribute(saml2response, "4T_LastLoginUserInfo");
	}

	public static String getAttribute(Response saml2response, String attribName)
	{
		List<Assertion> assertionList = saml2response.getAssertions();
		
		// Only the first assertion and its first attribute statement are searched; if any list on
		// that path is null or empty, the result is null.
		if(assertionList!=null && assertionList.size()>0 && assertionList.get(0).getAttributeStatements()!=null && assertionList.get(0).getAttributeStatements().size()>0 && assertionList.get(0).getAttributeStatements().get(0)!=null && assertionList.get(0).getAttributeStatements().get(0).getAttributes() != null)
		{
			String attributeValue=null;
			for(Attribute attrib : assertionList.get(0).getAttributeStatements().get(0).getAttributes())
			{
				// The name comparison is exact and case-sensitive, the first matching attribute
				// wins, and only its first value is read.
				if(attrib.getName().equals(attribName) == true)
				{
					// A value without xsi:type is unmarshalled as XSAny rather than XSString.
					XMLObject value = attrib.getAttributeValues().get(0);
					attributeValue=(value instanceof XSAny) ? ((XSAny)value).getTextContent() : ((XSString)value).getValue();
					break;
				}
			}
			// Stays null when no attribute in the statement carries the requested name.
			return attributeValue;
		}
		
		return null;
	}
	
	/**
	 * returns current server base url depending upon the port in execution, by using
	 * HttpServletRequest object.
	 * @param request
	 * @return
	 */
	public static String getBaseUrl(HttpServletRequest request)
	{
		if(request.getServerPort() == 80 || request.getServerPort() == 443 )
		{
			return request.getScheme() + "://"+ request.getServerName();
		}
		
		return request.getScheme()+ "://" +request.getServerName()+ ":" +request.getServerPort(); 
	}

	/**
	 * Retrieves assertion consumer service URL from replying party's metadata.
	 * HttpServletRequest object added to set ACS according to local server port 
	 * @param rpMetaData
	 * @return assertion consumer service URL
	 */
	public static String getAssertionConsumerServiceURL(EntityDescriptor rpMetaData, HttpServletRequest httpRequest) throws Saml2HandlerException {
		// Taken from the default AssertionConsumerService of the SP descriptor, and stays null
		// when there is none.
		String assertionConsumerServiceURL = null;
		
		if (rpMetaData.getSPSSODescriptor(SAMLConstants.SAML20P_NS).getDefaultAssertionConsumerService() != null) {
			assertionConsumerServiceURL = rpMetaData.getSPSSODescriptor(SAMLConstants.SAML20P_NS)
					.getDefaultAssertionConsumerService().getLocation();
		}
		
		// Without a request, the metadata location comes back unchanged, possibly null.
		if(httpRequest == null)
			return assertionConsumerServiceURL;
		
		URL url=null;
		
		try {
			url = new URL(assertionConsumerServiceURL);
			
			
		} catch (MalformedURLException e) {
			// A malformed location is reported with the same code and action as a failed request
			// creation.
			Saml2HandlerException saml2HandlerException = new Saml2HandlerException();
			saml2HandlerException.setReason(Saml2HandlerExceptionConstants.SAML_REQUEST_CREATION_FAILED);
			saml2HandlerException.setAction(Saml2HandlerExceptionConstants.ACTION_CONTACT_ADMINISTRATOR);
			saml2HandlerException.setErrorCode(Saml2HandlerException.SAML_REQUEST_CREATION_FAILED);
			logger.error("Saml2Handler.createSAML2AuthnRequest : SAML Request creation failed " + "authnReqDoc null");
			logger.error("Saml2Handler.createSAML2AuthnRequest : Error code = " + Saml2HandlerException.SAML_REQUEST_CREATION_FAILED);
			logger.error("Saml2Handler.createSAML2AuthnRequest : Stack trace: " ,saml2HandlerException);
			throw saml2HandlerException;
			
		}
		
		// Only the path of the metadata location is kept; scheme, host and port come from the
		// current request, and any query or fragment is dropped. For example, a metadata path
		// /sp/acs requested over https on port 8443 gives that server's https base URL with :8443
		// followed by /sp/acs.
		return getBaseUrl(httpRequest) + url.getPath();

	}

}
