/*
 * Wraps the identity service's session-transfer, role and logout calls for a JAAS login module.
 * The constructor chooses how pooled service sessions authenticate from the configured auth type.
 * getSessionTransfer and getCustomerRoles each acquire a ManagerConfiguration from a named pool,
 * build a manager from it, publish its subject to SubjectHolder, call the service and release the
 * session in a finally block. Service exceptions become JaasModuleException with an error code.
 * The first direct ALSI seen on a pooled subject is cached per instance and handed to
 * IASPPrincipalMapper through createPrincipalsMap under the ALSI key.
 */
package com.selvetor.jaas.iasp.util;

import com.zendeza.jaas.exceptions.JaasModuleException;
import com.zendeza.jaas.ftress.authentication.SessionMultiPools;
import com.zendeza.jaas.ftress.authentication.SessionPoolException;
import com.zendeza.jaas.ftress.authentication.SessionPoolSingleton;
import com.zendeza.jaas.ftress.authentication.SessionPoolSingletonImpl;
import com.zendeza.jaas.ftress.principals.ChannelCodePrincipal;
import com.zendeza.jaas.ftress.principals.DomainPrincipal;
import com.zendeza.jaas.ftress.principals.jboss.ALSIPrincipal;
import com.selvetor.iasp.util.security.SubjectHolder;
import com.selvetor.service.iasp.AuthorizationException;
import com.selvetor.service.iasp.BusinessProcessException;
import com.selvetor.service.iasp.InvalidIdException;
import com.selvetor.service.iasp.InvalidSessionException;
import com.selvetor.service.iasp.ManagementException;
import com.selvetor.service.iasp.authn.AuthenticationManager;
import com.selvetor.service.iasp.authn.AuthenticationManagerFactory;
import com.selvetor.service.iasp.authn.AuthenticationOccurrence;
import com.selvetor.service.iasp.authn.Session;
import com.selvetor.service.iasp.authn.SessionId;
import com.selvetor.service.iasp.authn.policy.InvalidAuthenticationPolicyException;
import com.selvetor.service.iasp.authn.policy.NoSuchAuthenticationPolicyException;
import com.selvetor.service.iasp.authn.transfer.NoSuchSessionTransferException;
import com.selvetor.service.iasp.authn.transfer.SessionTransfer;
import com.selvetor.service.iasp.authn.transfer.SessionTransferId;
import com.selvetor.service.iasp.authn.transfer.SessionTransferManager;
import com.selvetor.service.iasp.authn.transfer.SessionTransferManagerFactory;
import com.selvetor.service.iasp.channel.ChannelId;
import com.selvetor.service.iasp.role.NoSuchRoleException;
import com.selvetor.service.iasp.role.RoleId;
import com.selvetor.service.iasp.role.RoleManager;
import com.selvetor.service.iasp.role.RoleManagerFactory;
import com.selvetor.service.iasp.user.UserId;
import com.selvetor.service.iasp.util.FactoryException;
import com.selvetor.service.iasp.util.ManagerConfiguration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.security.auth.Subject;

import org.apache.log4j.Logger;

public class IASPServices {

	private static Logger logger = Logger.getLogger("JLM");

	/**
	 * Pool set chosen once in the constructor; sessions taken from it in the public lookups are
	 * returned in their finally blocks.
	 */
	private SessionMultiPools pools;
	/**
	 * Cached per instance: null until getConfiguration finds a subject carrying a direct ALSI,
	 * then never replaced.
	 */
	private SessionId directSessionId;
	/**
	 * Matches any auth type code containing pki in any letter case at any position, for example
	 * UserPKI or pki, but not UP.
	 */
	private static final Pattern pkiPattern = Pattern.compile(
			".*[Pp][Kk][Ii].*");

	public IASPServices(List<String> aliases, Map<String,?> options) throws SessionPoolException {
		if (logger.isDebugEnabled()) {
			logger.debug("IASPServices");
		}
		// Required option; without it, construction fails with IllegalArgumentException before any
		// pool is created.
		String authTypeCode = (String) options
				.get("LoginModuleUserAuthType");
		if (authTypeCode == null)
			throw new IllegalArgumentException(
					"Missing JAAS module configuration: 'LoginModuleUserAuthType' is a required parameter for Saml2LoginModule.");
		if (logger.isDebugEnabled()) {
			logger.debug(
					"Saml2LoginModule.getConfigParameters : LoginModuleUserAuthType from Conf Parameters ="
							+ authTypeCode);
		}
		SessionPoolSingleton mysessionPoolSingleton = null;
		String sessionSingletonClassName = (String) options.get("SessionPoolSingletonClass");
		if(sessionSingletonClassName != null) {
			if (logger.isDebugEnabled()) {
				logger.debug(
						"Saml2LoginModule.getConfigParameters : SessionPoolSingletonClass from Conf Parameters ="
								+ sessionSingletonClassName);
			}
			try {
				// The named class must be a SessionPoolSingleton with an accessible no-argument
				// constructor; any loading, instantiation or cast failure is caught and becomes
				// IllegalArgumentException.
				Class<?> sessionSingletonClass = Class.forName(sessionSingletonClassName);
				mysessionPoolSingleton = (SessionPoolSingleton) sessionSingletonClass.newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException(
						"JAAS module configuration: 'SessionPoolSingletonClass' : cannot load class.");
		
			}
		} else {
			mysessionPoolSingleton = new SessionPoolSingletonImpl();
		}
		// Picks the callback class the pools use to log in: JaasModuleAuthenticateCallbackPKI when
		// the code matches, JaasModuleAuthenticateCallbackUP otherwise.
		if (pkiPattern.matcher(authTypeCode)
				.matches()) {
			pools = mysessionPoolSingleton
					.getInstance(aliases, JaasModuleAuthenticateCallbackPKI.class,
							options);
		} else {
			pools = mysessionPoolSingleton.getInstance(aliases,
					JaasModuleAuthenticateCallbackUP.class,
					options);
		}
	}

	/**
	 * Ordinary acquisition with forceLogin false.
	 */
	private ManagerConfiguration getConfiguration(String poolName)
			throws SessionPoolException {
		return getConfiguration(poolName,false);
	}
	
	/**
	 * Passes forceLogin through to acquireSession; getSessionTransfer sets it to true only on its
	 * retry after an InvalidSessionException.
	 */
	private ManagerConfiguration getConfiguration(String poolName,boolean forceLogin)
			throws SessionPoolException {
		logger.trace("Begin");
		ManagerConfiguration configuration = null;
		configuration = (ManagerConfiguration)pools.acquireSession(poolName,forceLogin);
		// The scan runs only until a direct ALSI has been recorded, so the cached value stays that
		// of the first match even after a forced re-login.
		if (directSessionId == null) {
			Set<ALSIPrincipal> alsiPrincipals = configuration
					.getSubject().getPrincipals(
							ALSIPrincipal.class);
			if (alsiPrincipals != null) {
				Iterator<ALSIPrincipal> it = alsiPrincipals.iterator();

				ALSIPrincipal alsiPrincipal;

				// remember the first direct ALSI found
				while (it.hasNext()) {
					alsiPrincipal = it.next();


					// Only principals flagged direct count; the first one in iteration order wins,
					// and its name becomes the session id.
					if (alsiPrincipal.isDirectAlsi()) {
						directSessionId = new SessionId(alsiPrincipal.getName());
						break;
					}	
				}
			}
		}
		logger.trace("End");
		return configuration;
	}

	private AuthenticationManager getAuthenticationManager(
			ManagerConfiguration configuration) throws SessionPoolException, FactoryException {
		logger.trace("Begin");
		AuthenticationManager authenManager = null;
		if (logger.isDebugEnabled()) {
			logger.debug("Get Authentication Manager; configuration is null: "
					+ (configuration == null));
		}

		// The manager is built before the subject is published, so if the factory throws
		// FactoryException, SubjectHolder keeps whatever it held before.
		authenManager = AuthenticationManagerFactory.getAuthenticationManager(configuration);
		//MUST store subject into SubjectHolder
		SubjectHolder.setSubject(configuration.getSubject());
		
		logger.trace("End");
		return authenManager;
	}

	private SessionTransferManager getSessionTransferManager(
			ManagerConfiguration configuration) throws SessionPoolException, FactoryException {
		logger.trace("Begin");
		SessionTransferManager sessionTransferManager = null;

		if (logger.isDebugEnabled()) {
			logger.debug("Get SessionTransfer Manager; configuration is null: "
					+ (configuration == null));
		}

		// Same order as for the authentication manager: the factory call comes first, then the
		// subject is published.
		sessionTransferManager = SessionTransferManagerFactory.getSessionTransferManager(configuration);
		//MUST store subject into SubjectHolder
		SubjectHolder.setSubject(configuration.getSubject());
		
		logger.trace("End");
		return sessionTransferManager;
	}

	private RoleManager getRoleManager(ManagerConfiguration configuration) throws SessionPoolException, FactoryException {
		logger.trace("Begin");
		RoleManager roleManager = null;
		if (logger.isDebugEnabled()) {
			logger.debug("Get Role Manager; configuration is null: "
					+ (configuration == null));
		}
		// Same order again: the factory call comes first, then the subject is published.
		roleManager = RoleManagerFactory.getRoleManager(configuration);
		
		//MUST store subject into SubjectHolder
		SubjectHolder.setSubject(configuration.getSubject());
		
		logger.trace("End");
		return roleManager;
		
	}

	/**
	 * Looks up a session transfer with a pooled session. When the service reports that session
	 * invalid, it retries once on a session acquired with forceLogin.
	 */
	public SessionTransfer getSessionTransfer(SessionTransferId sessionTransferId,String poolName)
			throws JaasModuleException, SessionPoolException {
		logger.trace("Begin");
		// Rejected before the pool is touched, so there is no session to release.
		if ((sessionTransferId == null) || (sessionTransferId.getId() == null)) {
			logger.error("SessionId is null");
			JaasModuleException je = new JaasModuleException(
							  "Transefer code and customer alsi is null");
			je.setErrorCode(JaasModuleException.TRANSFER_CODE_OR_ALSI_NULL);
			throw je;
		}
		// Acquired outside the try, so a SessionPoolException from acquisition propagates
		// unchanged and the finally does not run.
		ManagerConfiguration configuration = getConfiguration(poolName);
		try {
			try {
				return getSessionTransferManager(configuration)
						.getSessionTransfer(sessionTransferId);
			}
			catch(InvalidSessionException i) {
				logger.error("Direct user ALSI is invalid, try (one time) to refresh the direct user ALSI");
				// Forces a fresh login on the pool, then retries exactly once with it. A second
				// InvalidSessionException is reported as 10001.
				configuration = getConfiguration(poolName, true);
				try {
					return getSessionTransferManager(configuration)
							.getSessionTransfer(sessionTransferId);
				}
				catch(InvalidSessionException i2) {	// only twice... then the session is really invalid, we release it!
					JaasModuleException je = new JaasModuleException(
							  "Transefer code and customer alsi is null");
					je.setErrorCode(JaasModuleException.TRANSFER_CODE_OR_ALSI_NULL);
					throw je;
				}
			}
		} catch (NoSuchSessionTransferException n) {
			// throw error NoSuchSessionTransferException
			JaasModuleException je = new JaasModuleException(
					  "Transefer code and customer alsi is null");
			// NoSuchSessionTransferException and InvalidIdException both map to
			// TRANSFER_CODE_OR_ALSI_NULL, the same code used for a null transfer id.
			je.setErrorCode(JaasModuleException.TRANSFER_CODE_OR_ALSI_NULL);
			throw je;
		} catch (InvalidIdException e) {
			// throw error InvalidIdException
			JaasModuleException je = new JaasModuleException(
					  "Transefer code and customer alsi is null");
			je.setErrorCode(JaasModuleException.TRANSFER_CODE_OR_ALSI_NULL);
			throw je;
		} catch (AuthorizationException e) {
			// throw error AuthorizationException
			JaasModuleException je = new JaasModuleException(
									  "Subject/Permission is null");
			je.setErrorCode(JaasModuleException.SUBJECT_OR_PERMISSION_NULL);
			throw je;
		} catch (BusinessProcessException e) {
			// throw error BusinessProcessExcpetion
			JaasModuleException je = new JaasModuleException(
									  "internal error");
			// Business, management and factory failures all collapse to error code -1 with the
			// same message.
			je.setErrorCode(-1);
			throw je;
		} catch (ManagementException e) {
			// throw error ManagementException
			JaasModuleException je = new JaasModuleException(
									  "internal error");
			je.setErrorCode(-1);
			throw je;
		} catch (FactoryException e) {
			JaasModuleException je = new JaasModuleException(
					"internal error");
			je.setErrorCode(-1);
			throw je;
		}finally {
			// Always returns the session in use, on success and on every error path.
			if(configuration!=null)
				pools.releaseSession(poolName,configuration);
			logger.trace("End");
		}

	}

	/**
	 * Returns the roles bound to the user through a pooled session, using the same acquire,
	 * translate and release pattern as getSessionTransfer but with no retry.
	 */
	public RoleId[] getCustomerRoles(UserId uId,String poolName)
			throws JaasModuleException, SessionPoolException {
		logger.trace("Begin");
		// A null user id is reported with the TRANSFER_CODE_OR_ALSI_NULL code also used for
		// transfer failures.
		if ((uId == null) || (uId.getId() == null)) {
			// throw error uid is null
			logger.error("userId is null");
			JaasModuleException je = new JaasModuleException(
							  "Transefer code and customer alsi is null");
			je.setErrorCode(JaasModuleException.TRANSFER_CODE_OR_ALSI_NULL);
			throw je;
		}

		ManagerConfiguration configuration = getConfiguration(poolName);
		try {
			return getRoleManager(configuration).getBoundRolesForUser(uId);
		} catch (NoSuchRoleException n) {
			// throw error NoSuchRoleException
			JaasModuleException je = new JaasModuleException(
					  "Transefer code and customer alsi is null");
			// A missing role also maps to TRANSFER_CODE_OR_ALSI_NULL, so callers cannot tell it
			// apart from a null user id by the code alone.
			je.setErrorCode(JaasModuleException.TRANSFER_CODE_OR_ALSI_NULL);
			throw je;
		} catch (AuthorizationException a) {
			JaasModuleException je = new JaasModuleException(
									   "Subject/Permission is null");
			je.setErrorCode(JaasModuleException.SUBJECT_OR_PERMISSION_NULL);
			throw je;
		} catch (ManagementException u) {
			JaasModuleException je = new JaasModuleException(
									   "internal error");
			je.setErrorCode(-1);
			throw je;
		} catch (BusinessProcessException ex) {
			JaasModuleException je = new JaasModuleException(
									   "internal error");
			je.setErrorCode(-1);
			throw je;
		} catch (FactoryException e) {
			JaasModuleException je = new JaasModuleException(
					"internal error");
			je.setErrorCode(-1);
			throw je;
		}finally {
			if(configuration!=null)
				pools.releaseSession(poolName,configuration);
			logger.trace("End");
		}
	}

	/**
	 * Ends the given session without using the pool. A locally built configuration whose subject
	 * carries that ALSI, channel code and domain is used to reach the authentication manager.
	 */
	public void logout(SessionId id, String customerChannelCode, String customerSecurityDomain)
			throws JaasModuleException, SessionPoolException {
		logger.trace("Begin");
		if ((id == null) || (id.getId() == null)) {
			// throw error session id is null
			JaasModuleException je = new JaasModuleException(
							  "Transefer code and customer alsi is null");
			je.setErrorCode(JaasModuleException.TRANSFER_CODE_OR_ALSI_NULL);
			throw je;
				}

		// Built locally rather than acquired, so the finally below has nothing to release.
		ManagerConfiguration configuration = new ManagerConfiguration();
		Subject subject = new Subject();
		configuration.setSubject(subject);
		
		ALSIPrincipal alsiPrincipal = new ALSIPrincipal(id.getId());
		// Flagged non-direct, unlike the ALSI principals that getConfiguration caches.
		alsiPrincipal.setDirectAlsi(false); 
		subject.getPrincipals().add(alsiPrincipal);
		
		//set customer channel code
		ChannelCodePrincipal customerChannelCodePrincipal = new ChannelCodePrincipal(customerChannelCode);
		// Channel code and domain are wrapped exactly as given; neither is checked for null here.
		subject.getPrincipals().add(customerChannelCodePrincipal);

		//set customer security domain code
		DomainPrincipal domainPrincipal = new DomainPrincipal(customerSecurityDomain);
		subject.getPrincipals().add(domainPrincipal);
		
		try {
			// The id is passed both as the session to end and, through the subject, as the ALSI
			// principal; the second argument is null.
			getAuthenticationManager(configuration).logout(id, null);
		} catch (InvalidSessionException i) {
			// throw error InvalidSessionException
			JaasModuleException je = new JaasModuleException(
					  "Transefer code and customer alsi is null");
			// An invalid session, an invalid policy and a missing policy all map to
			// TRANSFER_CODE_OR_ALSI_NULL.
			je.setErrorCode(JaasModuleException.TRANSFER_CODE_OR_ALSI_NULL);
			throw je;
		} catch (InvalidAuthenticationPolicyException in) {
			// throw error InvalidAuthenticationPolicyException
			JaasModuleException je = new JaasModuleException(
					  "Transefer code and customer alsi is null");
			je.setErrorCode(JaasModuleException.TRANSFER_CODE_OR_ALSI_NULL);
			throw je;
		} catch (NoSuchAuthenticationPolicyException no) {
			// throw error NoSuchAuthenticationPolicyException
			JaasModuleException je = new JaasModuleException(
					  "Transefer code and customer alsi is null");
			je.setErrorCode(JaasModuleException.TRANSFER_CODE_OR_ALSI_NULL);
			throw je;
		} catch (AuthorizationException a) {
			// throw error AuthorizationException
			JaasModuleException je = new JaasModuleException(
									   "Subject/Permission is null");
			je.setErrorCode(JaasModuleException.SUBJECT_OR_PERMISSION_NULL);
			throw je;
		} catch (BusinessProcessException b) {
			// throw error BusinessProcessException
			JaasModuleException je = new JaasModuleException(
									   "internal error");
			je.setErrorCode(-1);
			throw je;
		} catch (ManagementException m) {
			// throw error ManagementException
			JaasModuleException je = new JaasModuleException(
									   "internal error");
			je.setErrorCode(-1);
			throw je;
		} catch (FactoryException e) {
			JaasModuleException je = new JaasModuleException(
					"internal error");
			je.setErrorCode(-1);
			throw je;
		}finally {
			logger.trace("End");
		}

	}
	
	/**
	 * Packs a session's identity data under the keys IASPPrincipalMapper.mapToPrincipals reads, so
	 * the two must agree on key names and value types.
	 */
	public HashMap<String, Object> createPrincipalsMap(Session session,
			RoleId[] roles, ChannelId custCode, String securityDomain) {
		logger.debug("IASPServices.createPrincipalsMap");
		{
			HashMap<String, Object> retHash = null;
			retHash = new HashMap<String, Object>();
			// session must be non-null; each getter result is stored as is, nulls included, and
			// the mapper turns each null into an empty slot.
			retHash.put("UserCode", session.getUserId());
			AuthenticationOccurrence[] theOccurances = session
					.getAuthenticationOccurrences();
			retHash.put("UniqueAuthenticationTypes", theOccurances);
			retHash.put("UserGroup", session.getGroupId());
			// get the palsi session Id from
			// theSession
			retHash.put("PALSI", session.getId());
			retHash.put("Roles", roles);
			// The cached direct id, which stays null until some getConfiguration call has found
			// one; the mapper flags it direct.
			retHash.put("ALSI", directSessionId);
	
			retHash.put("ChannelCode", custCode);
			retHash.put("Domain", securityDomain);
			
			return retHash;
		}
	}
}
