/*
 * Implements a JAAS login module that authenticates from a SAML response or from an existing
 * session, both handed over through callbacks. JAAS calls initialize first, then login, then
 * commit or abort, and logout later. login fetches the SAML callback handler and stores it so that
 * commit can read principals from it and add them to the subject. The login options are kept per
 * instance, but the two connection settings read from them are static and so shared by every
 * instance. logout and abort share one cleanup path that logs out through a freshly fetched
 * handler and then empties the subject.
 */
package com.zendeza.jaas.ftress.authentication;

import com.zendeza.jaas.ftress.callbacks.HostCallback;
import com.zendeza.jaas.ftress.callbacks.SamlCallback;
import com.zendeza.jaas.ftress.callbacks.SessionCallback;

import java.io.IOException;
import java.security.Principal;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.apache.log4j.Logger;

public class Saml2LoginModule implements LoginModule 
{
	private static Logger logger = Logger.getLogger("JLM");

	/**
	 * Static, so each initialize call overwrites the value seen by all instances of this module.
	 */
	public static String initialContextFactory;
	public static String providerURL;

	private CallbackHandler callbackHandler;
	private SAMLCallbackHandler samlCallbackHandler;
	private Map <String,?> options;
	private Subject subject;

	public void initialize (Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState, Map<String, ?> options) {
		this.subject = subject;
		this.callbackHandler = callbackHandler ;
		this.options =options;
		// Both options are cast to String, and an absent key leaves the field null.
		initialContextFactory= (String)options.get("InitialContextFactory");
		if (logger.isDebugEnabled())
		{
		logger.debug("Saml2LoginModule.getRemoteParameters : InitialContextFactory from Conf Parameters =" + initialContextFactory);
				}

		providerURL= (String)options.get("ProviderURL");
		if (logger.isDebugEnabled())
		{
		logger.debug("Saml2LoginModule.getRemoteParameters : ProviderURL from Conf Parameters =" + providerURL);
		}

	}
	public boolean login () throws LoginException {
	    logger.debug("Saml2LoginModule.login() begin");
	    
		SamlCallback samlCallback = new SamlCallback();
		HostCallback hostCallback = new HostCallback();
		SessionCallback sessionCallback = new SessionCallback();
		// All three callbacks go to the caller's handler in one handle call, which fills them in
		// before they are read below.
		Callback [] callback = new Callback[]{samlCallback, hostCallback, sessionCallback};
		
		try
		{
		    callbackHandler.handle(callback);			
		} 
		catch (IOException e) {
			// The IOException is not attached as a cause; only its stack trace is copied onto the
			// new LoginException. The same holds for UnsupportedCallbackException below.
			LoginException jaasModuleException = new LoginException("IOException");
			jaasModuleException.setStackTrace(e.getStackTrace());
			throw jaasModuleException;
		} catch (UnsupportedCallbackException e) {
			LoginException jaasModuleException = new LoginException("UnsupportedCallbackException");
			jaasModuleException.setStackTrace(e.getStackTrace());
			throw jaasModuleException;
		}
		
		// The handler comes from the SAML callback itself and receives the full option map. commit
		// relies on this field, so login must succeed before commit runs.
		samlCallbackHandler = samlCallback.getHandler();
		samlCallbackHandler.setConfig(options);
			
		Object httpServletRequest = samlCallback.getSamlResponse();
		String hostAddress = hostCallback.getHostAddress();
		Object samlArtifact = sessionCallback.getSession();
		
		if (logger.isDebugEnabled())
		{
		logger.debug("Saml2LoginModule.login() : HostAddress retrieved from hostCallback is " + hostAddress );
		}

		// A non-null SAML response takes priority, and the session callback is checked only when
		// no response was supplied.
		if (httpServletRequest!=null)
		{
			logger.debug("login() : HttpServletRequest contains saml response" );
			try
				{
					// Any exception from processing the response is logged with its full trace,
					// then becomes a LoginException carrying only its message.
					samlCallbackHandler.getSession(httpServletRequest);
					logger.debug("Saml2LoginModule.login() : Authenticating Jaas module...");
				}
				catch (Exception e) {
					LoginException jaasModuleException = new LoginException(e.getMessage());
					logger.error("Stack Trace: ",e);
					throw jaasModuleException;
				}
			}
			
			else
			{
				// With neither a response nor a session the login fails. With a session present,
				// login passes without calling the SAML handler at all.
				if(samlArtifact==null)
				{
				LoginException jaasModuleException = new LoginException("samlArtifact == null");
						logger.error("Saml2LoginModule.login() : Stack Trace: ",jaasModuleException);
						throw jaasModuleException;

				}
				else
				{
				logger.debug("Saml2LoginModule.login : 4T session is present in HttpServletRequest");
				}		
			}
			
		logger.debug("Saml2LoginModule.login() end");
		// Every path that reaches here succeeds, so login never returns false.
		return true;
	}

	public boolean commit () throws LoginException {
		logger.debug("commit() begin");
		Principal [] arrPrincipals;
		// Principals come from the handler stored by login. A null array fails the commit, while
		// null entries inside it are skipped below.
		arrPrincipals = samlCallbackHandler.getPrincipals();
		if(arrPrincipals == null)
		{
			LoginException e = new LoginException("errorMsg=Array Of Principals is null##errorCode=10002");
			logger.error("Saml2LoginModule.login : Array Of Principals is null");
			logger.error("Saml2LoginModule.login : Stack Trace: ",e);
			throw e;
		}
		logger.debug("Saml2LoginModule.commit : Populating the subject with principals...");
		for(Principal principal : arrPrincipals)
		{
	    	if(principal==null)
    		{
    			continue;
    		}
	    	else
	    	{
    			if (logger.isDebugEnabled())
				{
    		        logger.debug("arrPrincipals[count]==> " + principal);
 	    	    }
				subject.getPrincipals().add(principal);	    			 		 
    		} 
		} 
		logger.debug("Saml2LoginModule.commit : Populating the subject with principals done");										
		logger.debug("commit() end : success");
		return true;
	}

	public boolean logout () throws LoginException {		
		logger.debug("logout()");
	    // Returns false rather than throwing only when the subject is read-only; handler errors
	    // surface as LoginException.
	    if (! cleanUpSubject ()) 
	    {
		    logger.debug("logout() failed.");
		    return false;
	    }
		return true;
	}

	public boolean abort () throws LoginException {
		logger.debug("abort()");
		if (! cleanUpSubject ()) 
		{
			logger.debug("abort() failed");
			return false;
		}
		
		return true;
	}

	/**
	 * Cleanup subject. Also removes callback handler in its entirety.
	 * @return true if subject cleaned up successfully, false if subject is R/O.
	 */	
	private boolean cleanUpSubject () throws LoginException {
		logger.debug("Saml2LoginModule.cleanUpSubject");		
		boolean rslt = false;
			
			// A new SAML callback is requested instead of reusing the handler stored by login, so
			// cleanup also works after an abort in which login never stored one.
			SamlCallback samlCallback = new SamlCallback();
			Callback [] callback = new Callback[]{samlCallback};
			
			try 
			{
				// Once a cleanup has run, callbackHandler is null, and later calls skip the
				// handler logout but still clear the subject.
				if(callbackHandler!=null)
				{
					logger.debug("Saml2LoginModule.cleanUpSubject: call samlCallBack");
					callbackHandler.handle (callback); 
					samlCallbackHandler = samlCallback.getHandler();
					samlCallbackHandler.setConfig(options);
					// The subject is passed to the handler's logout before its principals are
					// removed in the finally block.
					samlCallbackHandler.logout(subject);
				}
				else
				{
					logger.debug("Saml2LoginModule.cleanUpSubject: no samlCallBack found");
				}
			}
			catch (IOException e)
			{				
				LoginException jaasModuleException = new LoginException("IOException");			
				jaasModuleException.setStackTrace(e.getStackTrace());
				throw jaasModuleException;
			} 
			catch (UnsupportedCallbackException e) {				
				LoginException jaasModuleException = new LoginException("UnsupportedCallbackException");		
				jaasModuleException.setStackTrace(e.getStackTrace());
				throw jaasModuleException;
			}
		
			finally
			{
				// The finally block runs even when the handler throws, so a writable subject is
				// emptied before the LoginException propagates.
				if (! subject.isReadOnly ()) 
				{
					Set <Principal> principals = subject.getPrincipals ();
					subject.getPrincipals().removeAll(principals);
					Set <Object> publicCreds = subject.getPublicCredentials ();
					subject.getPublicCredentials().removeAll(publicCreds);
		
					// Clearing the handler stops this module from logging out through the SAML
					// handler again until initialize supplies a new one.
					callbackHandler = null;
					logger.debug("Saml2LoginModule.cleanUpSubject succeeded. ");
					rslt = true;
				} 
				
				else 
				{
					logger.debug("Saml2LoginModule.cleanUpSubject failed. ");
				}
			}
	    
	    // True only when the subject was writable and was cleared.
	    return rslt;
	}


}
