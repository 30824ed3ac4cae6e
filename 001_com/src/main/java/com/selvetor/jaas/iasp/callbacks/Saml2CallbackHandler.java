/*
 * Acts as the JAAS callback handler for a SAML 2 login. `handle` decodes the SAML response from
 * the HTTP request into a `SamlCallback`, keeps its relay state and gives the client address to a
 * `HostCallback`. `getSession` then checks the response status, reads the transfer code and
 * security domain, and calls `IASPServices` to fetch the session and, if configured, the roles. It
 * turns these into principals through a mapper class named in the configuration, and
 * `getPrincipals` returns them. `getSession` and `logout` both read the `Configuration` built by
 * `setConfig`, so `setConfig` must run before either.
 */
package com.selvetor.jaas.iasp.callbacks;

import com.zendeza.jaas.exceptions.JaasModuleException;
import com.zendeza.jaas.exceptions.constants.JaasModuleErrorConstants;
import com.zendeza.jaas.ftress.authentication.SAMLCallbackHandler;
import com.zendeza.jaas.ftress.authentication.SessionPoolException;
import com.zendeza.jaas.ftress.callbacks.HostCallback;
import com.zendeza.jaas.ftress.callbacks.SamlCallback;
import com.zendeza.jaas.ftress.callbacks.SessionCallback;
import com.zendeza.jaas.ftress.interfaces.PrincipalMapper;
import com.zendeza.jaas.ftress.principals.ChannelCodePrincipal;
import com.zendeza.jaas.ftress.principals.DomainPrincipal;
import com.zendeza.jaas.ftress.principals.jboss.ALSIPrincipal;
import com.selvetor.jaas.iasp.util.IASPServices;
import com.selvetor.saml2.Saml2Handler;
import com.selvetor.service.iasp.authn.SessionId;
import com.selvetor.service.iasp.authn.transfer.SessionTransfer;
import com.selvetor.service.iasp.authn.transfer.SessionTransferId;
import com.selvetor.service.iasp.channel.ChannelId;
import com.selvetor.service.iasp.role.RoleId;
import com.selvetor.service.iasp.user.UserId;

import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.opensaml.common.binding.SAMLMessageContext;
import org.opensaml.saml2.core.Response;

/**
 * One instance is bound to a single HTTP request; relay state, principals and configuration are
 * kept as instance fields between calls.
 */
public class Saml2CallbackHandler implements SAMLCallbackHandler {

    private static Logger logger = Logger.getLogger("JLM");

    /**
     * Stays null until `handle` decodes a SAML message from a non-null request.
     */
    private String relayState = null;

    /**
     * Source of the SAML response, the client address headers and the HTTP session that receives
     * the last-login info.
     */
    private HttpServletRequest httpServletRequest = null;


    /**
     * Stays null until `getSession` completes its success path; only that path assigns it.
     */
    private Principal[] principals = null;

    /**
     * Set by `setConfig`; `getSession` and `logout` read its domains and options.
     */
    private Configuration config = null;

    /**
     * The request may be null; the SAML branch of `handle` then skips decoding.
     */
    public Saml2CallbackHandler(HttpServletRequest httpServletRequest) {
        this.httpServletRequest = httpServletRequest;
    }

    /**
     * Returns the relay state of the last decoded message, or null if none was decoded.
     */
    public String getRelayState() {
        return relayState;
    }

    /**
     * Replaces any earlier configuration; a missing required option surfaces as an unchecked
     * IllegalArgumentException from `Configuration`, not as a LoginException.
     */
    public void setConfig(Map<String, ?> options) throws LoginException {
        this.config = new Configuration(options);
    }

    /**
     * Fills each recognised callback in array order; a callback of any other type is skipped
     * without raising UnsupportedCallbackException.
     */
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException{
        logger.debug("Saml2CallbackHandler.handle() begin");

        for (int i = 0; i < callbacks.length; i++) {

            Callback callback = callbacks[i];
            SAMLMessageContext messageContext = null;

            if (callback instanceof SamlCallback) {

                SamlCallback samlCallback = (SamlCallback)callback;
                logger.debug("Saml2CallbackHandler.handle() : Callback is instance of SamlCallback");

                // The handler reference is set on the callback whether or not a request was
                // available to decode.
                if (this.httpServletRequest != null){

                    // The relay state is saved here so callers can read it through `getRelayState`
                    // after the login flow.
                    messageContext = Saml2Handler.decodeSAML2Response(this.httpServletRequest);
                    this.relayState = messageContext.getRelayState();

                    samlCallback.setSamlResponse(messageContext.getInboundSAMLMessage());

                }
                //Setting the CallbackHandler
                samlCallback.setHandler(this);

            }else if (callback instanceof HostCallback) {

                // This callback is used to retrieve host information.

                // if there is a X_FORWARED_FOR in the header or header attribute then use that as hostaddress
                String hostAddress = httpServletRequest.getHeader("x-forwarded-for");
                if (hostAddress == null){
                    hostAddress = httpServletRequest.getHeader("X_FORWARDED_FOR");
                    if(hostAddress == null){
                        hostAddress = httpServletRequest.getRemoteAddr();
                    }
                }

                logger.debug("Saml2CallbackHandler.handle() : Callback is instance of HostCallback");

                HostCallback hostCallback = (HostCallback)callback;
                hostCallback.setHostAddress(hostAddress);

            }else if (callback instanceof SessionCallback) {
                // Nothing is filled for this callback.
            }
        }

        logger.debug("Saml2CallbackHandler.handle() end");

        return;

    }


    /**
     *  1) Read the status code from the SAMLResponse.
     *  2) If status code is "AuthnFailed" or any other failure, throw the exception.
     *  3) If status code is "Success", read the session transfer code and the security domain.
     *  4) Retrieve the session by the transfer code, optionally the roles, and map them to principals.
     */
    @Override
    public void getSession(Object samlResponse) throws LoginException {

        // Filled only on the success path and handed to the principal mapper.
        HashMap principalsMap = null;

        // Any other object, including null, goes to the final else and raises a LoginException.
        if (samlResponse instanceof Response){

            Response response = (Response)samlResponse;
            LoginException exception = null;

            RoleId[] roles = null;

            // Only the top-level status code is compared against Success; nested codes are
            // inspected only when checking for AuthnFailed.
            String statusCode = response.getStatus().getStatusCode().getValue();

            logger.info("Saml2CallbackHandler.getSession : status code = " + statusCode);

            if(statusCode.equals("urn:oasis:names:tc:SAML:2.0:status:Success")){

                String transferCodeValue = Saml2Handler.getTransferCode(response);
                String securityDomainValue = Saml2Handler.getDomain(response);

                // Runs before the transfer code and domain are checked, so the last-login info is
                // stored even if later steps fail; `getSession()` creates an HTTP session if none
                // exists.
                this.httpServletRequest.getSession().setAttribute("4T_LastLoginUserInfo", Saml2Handler.getLastLogin(response));

                // Both values are required; if either is null the else branch builds a message
                // naming the missing ones.
                if((transferCodeValue != null) && (securityDomainValue != null)){
                    // The trimmed domain is matched exactly and case-sensitively against the
                    // trimmed configured entries, e.g. " retail " matches "retail" from the option
                    // "retail, corp".
                    Boolean isMatch = this.config.supportedDomains.contains(securityDomainValue.trim());
                    if (!isMatch){
                        throw new LoginException ("Saml2CallbackHandler.getSession : securityDomainValue got from the SAMLArtifact is not configured as the supportedDomains in the application policy file(login-config.xml) ");
                    }

                    SessionTransferId sessionTransferId = new SessionTransferId(transferCodeValue.trim());
                    IASPServices iaspServices;
                    SessionTransfer info;
                    // A new `IASPServices` is built from the configured domains and raw options on
                    // every call.
                    try {

                        // First create the IASPServices
                        iaspServices = new IASPServices(this.config.supportedDomains, this.config.options);

                        //call the first API get the ALSI
                        logger.debug("Saml2CallbackHandler.getSession : Retrieving ALSI by session transfer code");
                        info = iaspServices.getSessionTransfer(sessionTransferId, securityDomainValue);
                        logger.debug("Saml2CallbackHandler.getSession : JAAS login successful");

                    }catch(JaasModuleException e){
                        logger.error("Saml2CallbackHandler.getSession : enable debug for Stack Trace: ");
                        // The message takes the form "errorMsg=<reason>##errorCode=<code>", e.g.
                        // reason "expired" with code 5 gives "errorMsg=expired##errorCode=5"; the
                        // cause's stack trace is copied rather than chained.
                        exception = new LoginException("errorMsg=" + e.getReason() + "##" + "errorCode" + "=" + e.getErrorCode());
                        exception.setStackTrace(e.getStackTrace());
                        logger.debug("Saml2CallbackHandler.getSession : Stack Trace: ", exception);

                        throw exception;
                    }catch(SessionPoolException e){
                        logger.error("Saml2CallbackHandler.getSession : enable debug for Stack Trace: ");
                        // Same message format, built from the exception message instead of a
                        // reason.
                        exception = new LoginException("errorMsg=" + e.getMessage() + "##" + "errorCode" + "=" + e.getErrorCode());
                        exception.setStackTrace(e.getStackTrace());
                        logger.debug("Saml2CallbackHandler.getSession : Stack Trace: ", exception);

                        throw exception;
                    }

                    //call the second API and get the roles -- if RetrieveRoles is set to true
                    UserId userId = info.getSession().getUserId();
                    // When roles are not retrieved, `roles` stays null and is passed as null to
                    // `createPrincipalsMap`.
                    if (this.config.retrieveRoles){
                        try{
                            logger.debug("Saml2CallbackHandler.getCustomerRoles : Calling iaspServices.getCustomerRoles...");
                            roles = iaspServices.getCustomerRoles(userId,securityDomainValue);
                        }catch(JaasModuleException e){
                            exception = new LoginException("errorMsg=" + e.getReason() + "##" + "errorCode" + "=" + e.getErrorCode());
                            exception.setStackTrace(e.getStackTrace());
                            logger.error("Saml2CallbackHandler.getCustomerRoles : iaspServices.getCustomerRoles failed");
                            logger.error("Saml2CallbackHandler.getCustomerRoles : For Stack Trace: enable debug.");
                            logger.debug("Saml2CallbackHandler.getCustomerRoles : Stack Trace: ", exception);

                            throw exception;
                        }catch(SessionPoolException e){
                            logger.error("Saml2CallbackHandler.getCustomerRoles : enable debug for Stack Trace: ");
                            exception = new LoginException("errorMsg=" + e.getMessage() + "##" + "errorCode" + "=" + e.getErrorCode());
                            exception.setStackTrace(e.getStackTrace());
                            logger.debug("Saml2CallbackHandler.getCustomerRoles : Stack Trace: ", exception);

                            throw exception;
                        }
                    }

                    //creating the hashmap        
                    //make call to the CreatePrincipalsMap
                    logger.debug("Saml2CallbackHandler.getSession : Calling iaspServices.createPrincipalsMap...");
                    // The channel comes from the `IndirectChannelCode` option, not from the SAML
                    // response.
                    ChannelId channelId = new ChannelId(this.config.indirectChannelCodeValue);
                    principalsMap = iaspServices.createPrincipalsMap(info.getSession(), roles, channelId, securityDomainValue);

                    PrincipalMapper pmapper = null;
                    //using the principal mapper class get from config file
                    //create a new instance of the object
                    try{
                        if(logger.isDebugEnabled()){
                            logger.debug("Saml2CallbackHandler.getSession : Creating Principal mapper class object of " + this.config.principalMapperClassValue);
                        }
                        // The mapper is instantiated reflectively on each call and needs an
                        // accessible no-argument constructor; each reflective failure is reported
                        // with its own error constant.
                        pmapper = (PrincipalMapper)Class.forName(this.config.principalMapperClassValue).newInstance();
                    }catch (InstantiationException e) {
                        exception = new LoginException("errorMsg=" + e.getMessage() + "##" + "errorCode" + "=" + JaasModuleErrorConstants.E_10008);
                        exception.setStackTrace(e.getStackTrace());
                        logger.error("Saml2CallbackHandler.getSession : InstantiationException - enable debug for stack trace");
                        logger.debug("Saml2CallbackHandler.getSession : Stack Trace: ", exception);

                        throw exception;
                    }
                    catch (IllegalAccessException e) {
                        exception = new LoginException("errorMsg=" + e.getMessage() + "##" + "errorCode" + "=" + JaasModuleErrorConstants.E_10011);
                        exception.setStackTrace(e.getStackTrace());
                        logger.error("Saml2CallbackHandler.getSession : IllegalAccessException - enable debug for stack trace.");
                        logger.debug("Saml2CallbackHandler.getSession : Stack Trace: ", exception);

                        throw exception;
                    }
                    catch (ClassNotFoundException e) {
                        exception = new LoginException("errorMsg=" + e.getMessage() + "##" + "errorCode" + "=" + JaasModuleErrorConstants.E_10012);
                        exception.setStackTrace(e.getStackTrace());
                        logger.error("Saml2CallbackHandler.getSession : ClassNotFoundException - for stack trace enable debug.");
                        logger.debug("Saml2CallbackHandler.getSession : Stack Trace: ", exception);

                        throw exception;
                    }

                    logger.debug("Saml2CallbackHandler.getSession : Calling iaspServices.mapToPrincipals...");
                    // A failed call leaves any earlier principals in place, since this is the only
                    // assignment.
                    this.principals = pmapper.mapToPrincipals(principalsMap);
                    return;

                }else{
                    // If both are missing the message is "No Session TransferCode found No
                    // SecurityDomain found"; if only the domain is missing it starts with a space.
                    exception = new LoginException( (transferCodeValue == null ? "No Session TransferCode found":"") + "" +
                                                ((securityDomainValue == null ? " No SecurityDomain found":"")));

                    throw exception;

                }
            }
            // AuthnFailed may come as the top-level code or, as SAML 2 defines it, as the second-level
            // code under Requester or Responder.
            else if(statusCode.equals("urn:oasis:names:tc:SAML:2.0:status:AuthnFailed")
                    || (response.getStatus().getStatusCode().getStatusCode() != null
                        && "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed".equals(response.getStatus().getStatusCode().getStatusCode().getValue()))){

                // The message carries a fixed error code rather than one taken from the response.
                logger.warn("SAML authentication failed");
                exception = new LoginException ("SAML authentication failed: errorCode=10015");
                throw exception;
            }
            else{
                // Covers every other status, such as Requester with no AuthnFailed second-level
                // code; the raw status URI goes into the message.
                logger.warn("SAML IdP failed to resolve: " + statusCode);
                exception = new LoginException ("SAML IdP failed to resolve: " + statusCode);
                throw exception;

            }
        }else{

            // The response object's string form goes into the message, or "null" if nothing was
            // passed.
            throw new LoginException("SAMLResponse expected ! response is : " + (samlResponse == null? "null": samlResponse));

        }
    }



    /**
     * Parses the JAAS module options once; `PrincipalMapperClass`, `IndirectChannelCode` and a
     * non-blank `SecurityDomains` are required.
     */
    class Configuration{

        /**
         * Kept whole so it can be passed unchanged to `IASPServices`.
         */
        private Map<String,?> options;
        String principalMapperClassValue;
        String indirectChannelCodeValue;
        boolean retrieveRoles;
        List<String> supportedDomains;

        public Configuration(Map<String, ?> options) throws IllegalArgumentException {

            logger.debug("Saml2CallbackHandler.getConfigParameters");

            // Roles are retrieved unless `RetrieveRoles` says otherwise.
            this.retrieveRoles = true;
            this.options = options;

            // The value is cast to String, so an option of another type fails here with a
            // ClassCastException.
            this.principalMapperClassValue = (String)options.get("PrincipalMapperClass");
            if(this.principalMapperClassValue == null){
                throw new IllegalArgumentException("Missing JAAS module configuration: " +
                        "'" + "PrincipalMapperClass" + "'" + " is a required parameter for " +
                        "Saml2LoginModule.");
            }

            if(logger.isDebugEnabled()){
                logger.debug("Saml2CallbackHandler.getConfigParameters : PrincipalMapperClass from Conf Parameters =" + this.principalMapperClassValue);
            }

            this.indirectChannelCodeValue = (String)options.get("IndirectChannelCode");
            if(this.indirectChannelCodeValue == null){
                throw new IllegalArgumentException("Missing JAAS module configuration: " +
                        "'" + "IndirectChannelCode" + "'" + " is a required parameter for " +
                        "Saml2LoginModule.");
            }

            if(logger.isDebugEnabled()){
                logger.debug("Saml2CallbackHandler.getConfigParameters : IndirectChannelCode from Conf Parameters =" + this.indirectChannelCodeValue);
            }

            String retrieveRoles = (String)options.get("RetrieveRoles");

            if(logger.isDebugEnabled()){
                logger.debug("Saml2CallbackHandler.getConfigParameters : RetrieveRoles from Conf Parameters = " + retrieveRoles);
            }
            if(retrieveRoles != null){
                // `parseBoolean` gives true only for "true" in any case; a value such as "yes"
                // turns retrieval off, while a missing option keeps it on.
                this.retrieveRoles = Boolean.parseBoolean(retrieveRoles);
            }

            String supportedDomains = (String)options.get("SecurityDomains");

            if(logger.isDebugEnabled()){
                logger.debug("Saml2CallbackHandler.getConfigParameters : supportedDomains From Conf Parameters = " + supportedDomains);
            }

            // The value is split on commas and each token is trimmed; StringTokenizer yields
            // nothing between adjacent commas, so "a,,b" gives [a, b].
            if((supportedDomains!=null) && ((supportedDomains.trim()).length() > 0)){
                StringTokenizer stringTokenizer = new StringTokenizer(supportedDomains, ",");
                this.supportedDomains = new ArrayList<String>();
                while(stringTokenizer.hasMoreTokens()){
                    this.supportedDomains.add((stringTokenizer.nextToken()).trim());
                }

            }else{
                logger.debug("Saml2CallbackHandler.getConfigParameters : supportedDomains not specified in the application policy "+ supportedDomains);
                throw new IllegalArgumentException("SupportedDomains not specified in the application policy ");
            }
        }

        /**
         * Returns the live list, not a copy.
         */
        public List<String> getDomains(){
            return supportedDomains;
        }
    }

    /**
     * Returns null before a successful `getSession`.
     */
    @Override
    public Principal[] getPrincipals() {
        return this.principals;
    }

    /**
     * Reads the session id, domain and channel code back from the subject's principals and ends
     * that session through `IASPServices`; the domain and channel code may be null and are passed
     * on as they are.
     */
    @Override
    public void logout(Subject subject) throws LoginException
    {
        logger.debug("Saml2CallbackHandler.logout - start");
        String domain = null;
        String channelCode = null;
        SessionId alsi = null;

        if (subject != null){
            Set<ALSIPrincipal> alsiSet = subject.getPrincipals(ALSIPrincipal.class);
            if (alsiSet != null) {
                Iterator<ALSIPrincipal> iterator = alsiSet.iterator();
                while(iterator.hasNext()){
                    ALSIPrincipal alp = iterator.next();
                    // Only an ALSI that is not direct is used; the first one found in the set's
                    // iteration order wins.
                    if(alp.isDirectAlsi() == false){
                        alsi = new SessionId(alp.getName());
                        break;
                    }
                }
            }
            Set<DomainPrincipal> domainSet = subject.getPrincipals(DomainPrincipal.class);
            if (domainSet != null) {
                Iterator<DomainPrincipal> iterator = domainSet.iterator();
                // Only the first domain principal in iteration order is taken; any others are
                // ignored.
                if (iterator.hasNext()){
                    DomainPrincipal domainPrincipal = iterator.next();
                    domain = domainPrincipal.getName();
                }
            }
            Set<ChannelCodePrincipal> channelCodeSet = subject.getPrincipals(ChannelCodePrincipal.class);
            if (channelCodeSet != null) {
                Iterator<ChannelCodePrincipal> iterator = channelCodeSet.iterator();
                if (iterator.hasNext()){
                    ChannelCodePrincipal channelPrincipal = iterator.next();
                    channelCode = channelPrincipal.getName();
                }
            }
        }

        // A null subject or one without an indirect ALSI ends here.
        if(alsi == null) {
            throw new LoginException("Exception during logout");
        }

        if(logger.isDebugEnabled()){
            logger.debug("Saml2CallbackHandler.logout : DomainPrincipal name =" + domain);
            logger.debug("Saml2CallbackHandler.logout : alsi is not null");
        }

        try {
            // Dereferences the configuration, so `setConfig` must have run on this instance.
            IASPServices iaspServices = new IASPServices(this.config.supportedDomains, this.config.options);
            logger.debug("Saml2CallbackHandler.logout : logout to ftress");
            iaspServices.logout(alsi, channelCode, domain);

        }
        catch (JaasModuleException e) {
            logger.error("Exception during logout: ", e);
            // Only the cause's message is kept; its error code and stack trace are not carried
            // into the LoginException.
            throw new LoginException(e.getMessage());
        }
        catch (SessionPoolException e) {
            logger.error("Exception during logout: ", e);
            throw new LoginException(e.getMessage());
        }

    }

}
