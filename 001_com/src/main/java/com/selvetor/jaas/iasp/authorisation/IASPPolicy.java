package com.selvetor.jaas.iasp.authorisation;

import com.zendeza.jaas.exceptions.JaasModuleException;
import com.zendeza.jaas.ftress.authorisation.AssetFunctionPermission;
import com.zendeza.jaas.ftress.authorisation.AssetTransactionPermission;
import com.zendeza.jaas.ftress.authorisation.CustomPolicy;
import com.zendeza.jaas.ftress.authorisation.FunctionPermission;
import com.zendeza.jaas.ftress.authorisation.UserTransactionPermission;
import com.zendeza.jaas.ftress.principals.ChannelCodePrincipal;
import com.zendeza.jaas.ftress.principals.DomainPrincipal;
import com.zendeza.jaas.ftress.principals.SimpleFtressPrincipal;
import com.zendeza.jaas.ftress.principals.jboss.ALSIPrincipal;
import com.zendeza.jaas.ftress.principals.jboss.UserGroupPrincipal;
import com.selvetor.iasp.util.security.SubjectHolder;
import com.selvetor.service.iasp.authz.AuthorizationManager;
import com.selvetor.service.iasp.authz.AuthorizationManagerFactory;
import com.selvetor.service.iasp.authz.AuthorizationRequest;
import com.selvetor.service.iasp.authz.AuthorizationResponse;
import com.selvetor.service.iasp.authz.asset.AssetGroupId;
import com.selvetor.service.iasp.authz.asset.AssetId;
import com.selvetor.service.iasp.authz.transaction.TransactionId;
import com.selvetor.service.iasp.group.GroupId;
import com.selvetor.service.iasp.util.ManagerConfiguration;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Principal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.security.auth.Subject;

import org.apache.log4j.Logger;

/**
 * Implements the Policy JAAS class for iasp
 * Defer decisions to IDAS
 */
public class IASPPolicy extends CustomPolicy {

	//Log4J
	static Logger logger = Logger.getLogger("JLM");


	//Prefix for function name. format : 4TRESS:F:login
	private static final String FCT_PREFIX = "4TRESS:F:";

	//Prefix for transaction name. format : 4TRESS:T:login
	private static final String TRANSACT_PREFIX = "4TRESS:T:";

	//Configuration file name
	private static final String CONFIG_FILE = "ftressPolicy.properties";

	private Properties ftressConfig = null;

	/**
	 * Constructor.
	 * @throws JaasModuleException - generated if an error occurs
	 */
	public IASPPolicy() throws JaasModuleException {

		logger.debug("IASPPolicy");

		// A missing or unreadable configuration file makes construction fail with
		// JaasModuleException.
		ftressConfig = loadFtressConfig();

	} //Constructor




	/**
	 * Load configuration file for this Policy
	 * @return Configuration file as properties
	 * @throws JaasModuleException - exception generated if an error occurs
	 */
	protected Properties loadFtressConfig() throws JaasModuleException {

		logger.debug("IASPPolicy.loadFtressConfig");

		String configFile = CONFIG_FILE;
		Properties props = new Properties();

		try {
			logger.debug("IASPPolicy.loadFtressConfig : Retrieving configuration file ("+configFile+") location...");
			//Retrieves configuration file
			URL url = this.getClass().getClassLoader().getResource(configFile);
			// The name is first looked up as given, then again with a leading slash. The first URL
			// found is used.
			if(url==null) {
				//try other place
				logger.debug("IASPPolicy.loadFtressConfig :  "+CONFIG_FILE+" file not found test to load this resource /"+CONFIG_FILE);
				configFile = "/"+CONFIG_FILE;
				url = this.getClass().getClassLoader().getResource(configFile);
			}
			
			if (logger.isDebugEnabled()){
				logger.debug("IASPPolicy.loadFtressConfig : Configuration URL is "+url);
			}
			// Neither lookup found the file. This uses error code 10006, the same code as the read
			// failures below.
			if(url == null )  {
				logger.error("IASPPolicy.loadFtressConfig :"+"Please verify ./"+CONFIG_FILE+" is in your classpath.");
		      	JaasModuleException e = new JaasModuleException();
		      	e.setReason("Please verify ./"+CONFIG_FILE+" is in your classpath.");
		      	e.setErrorCode(JaasModuleException.FTRESSPOLICY_CONFIGFILE_FAILED);
		      	e.setAction("Contact Administator");		    
		      	throw e;
			}
			InputStream inStream = url.openStream();

			//Loads configuration file
			logger.debug("IASPPolicy.loadFtressConfig : Loading configuration...");
			props.load(inStream);

			//Close the stream
			inStream.close();

			return props;
		}
		catch (FileNotFoundException e) {
		    logger.error("IASPPolicy.loadFtressConfig : IASPPolicy.configFile [" +
		    		configFile + "] doesn't exist.");
			JaasModuleException e2 = new JaasModuleException(e);
			e2.setReason("Please verify ./"+CONFIG_FILE+" is in your classpath.");
			e2.setErrorCode(JaasModuleException.FTRESSPOLICY_CONFIGFILE_FAILED);
			e2.setAction("Contact Administator");			
			logger.error("IASPPolicy.loadFtressConfig : Stack trace :", e2);
			throw e2;
		}
		catch (IOException e) {
			// Any failure from openStream or load lands here and is reported with the same code
			// 10006 and reason as a missing file.
			logger.error("IASPPolicy.loadFtressConfig : Problem reading IASPPolicy.configFile [" +
					configFile + "]");
			JaasModuleException e2 = new JaasModuleException(e);
			e2.setReason("Please verify ./"+CONFIG_FILE+" is in your classpath.");
			e2.setErrorCode(JaasModuleException.FTRESSPOLICY_CONFIGFILE_FAILED);
			e2.setAction("Contact Administator");	
			logger.error("IASPPolicy.loadFtressConfig : Stack trace :", e2);
			throw e2;
		}
	}//loadFtressConfig

	
	/**
	 * Returns an empty permission collection for the code source
	 * @return PermissionCollection
	 */
	public PermissionCollection getPermissions(CodeSource codesource) {

		logger.trace("IASPPolicy.getPermissions(CodeSource codesource)");

        // A new empty collection is returned on each call, so a code source alone grants nothing
        // here.
        PermissionCollection pc = new Permissions();

        return pc;
	}//getPermissions


	/**
	 * Returns the permissions granted to the domain
	 * @return PermissionCollection
	 */
	public PermissionCollection getPermissions(ProtectionDomain domain) {

		logger.trace("IASPPolicy.getPermissions(ProtectionDomain domain)");

		final PermissionCollection finalPc = new Permissions();

		//checks if one of the principals associated with the domain is a ALSIPrincipal
		boolean iASPFound = false;
		java.security.Principal[] domPrinc = domain.getPrincipals();
		// Domains with no principals, or none of type ALSIPrincipal, get an empty collection.
		if (domPrinc != null) {
			for (Principal principal : domPrinc) {
				if (principal instanceof ALSIPrincipal) {
					//ALSIPrincipal class found among principals list attached to the domain
					iASPFound = true;
					break;
				}
			}
		}

		
		
		if (iASPFound) {
			//Protects against an exception is there is a need to retrieves permission dynamicaly
			try {
				// used to do fully priviliged retrieving the list of IFtressPermission object
				List<java.security.Permission> perms = (List<java.security.Permission>) AccessController.doPrivileged(new PrivilegedExceptionAction() {
					public Object run() {

						List<java.security.Permission> perms = new java.util.ArrayList<java.security.Permission>();

						return perms;

					}
				});

				//Adds all permissions to the collection given back to the caller
				for (java.security.Permission perm : perms) {
					finalPc.add(perm);
				}

			} catch (PrivilegedActionException pae) {
				logger.error("IASPPolicy.getPermissions(ProtectionDomain domain) : PrivilegedActionException - enable debug for stack trace.");
				if (logger.isDebugEnabled()) {
					logger.debug("IASPPolicy.getPermissions(ProtectionDomain domain) : PrivilegedActionException " +pae.getMessage());
				}
			}
		}

		return finalPc;
	}//getPermissions

	/**
	 * Associates the principals from the subject with some IFtressPrincipal objects
	 * Iterates through permission action and IFtressPrincipal to check authorisation
	 */
	public boolean implies(java.security.ProtectionDomain domain,
			               java.security.Permission thisPermission) {

		// Starts false, so a permission of any type not handled below is refused.
		boolean implies = false;

		logger.debug("IASPPolicy.implies : Permission is instanceof IFtressPermission");

		// A fresh subject is built on every call and holds only the principals copied below.
		Subject sub = new Subject();

		String groupName = null;

		// ProtectionDomain returns an empty array rather than null when it holds no principals, so
		// the loop below needs no null check.
		Principal[] locDomPrinc = domain.getPrincipals();

		if (logger.isDebugEnabled()) {
			logger.debug("IASPPolicy.implies : Number of principals associted with the domain "+locDomPrinc.length);
		}

		// We should receive at least a ALSIPrincipal
		for (int cnt = 0; cnt < locDomPrinc.length; cnt++) {

			Principal p = locDomPrinc[cnt];

			if (p instanceof UserGroupPrincipal) {
				// If several UserGroupPrincipal objects are present, the last one in domain order
				// sets groupName. All of them still go into the subject.
				groupName = p.getName();
				if (logger.isDebugEnabled()) {
					logger.debug("IASPPolicy.implies : Principal is instanceof UserGroupPrincipal");
					logger.debug("IASPPolicy.implies : UserGroupPrincipal name = "+groupName);
				}
				sub.getPrincipals().add(p);
			} else if (p instanceof ALSIPrincipal) {
				if (logger.isDebugEnabled()) {
					logger.debug("IASPPolicy.implies : Principal is instanceof ALSIPrincipal");
					logger.debug("IASPPolicy.implies : ALSIPrincipal is "+(p.getName()!=null?"not null":"null"));
				}
				sub.getPrincipals().add(p);
			}else if (p instanceof ChannelCodePrincipal) {
				if (logger.isDebugEnabled()) {
					logger.debug("IASPPolicy.implies : Principal is instanceof ChannelCodePrincipal");
					logger.debug("IASPPolicy.implies : ChannelCodePrincipal name = "+p.getName());
				}
				sub.getPrincipals().add(p);
			}else if (p instanceof DomainPrincipal) {
				if (logger.isDebugEnabled()) {
					logger.debug("IASPPolicy.implies : Principal is instanceof DomainPrincipal");
					logger.debug("IASPPolicy.implies : DomainPrincipal name = "+p.getName());
				}
				sub.getPrincipals().add(p);
			}else if (p instanceof SimpleFtressPrincipal) {
				if (logger.isDebugEnabled()) {
					logger.debug("IASPPolicy.implies : Principal is instanceof SimpleFtressPrincipal");
					logger.debug("IASPPolicy.implies : SimpleFtressPrincipal name = "+p.getName());
				}
				sub.getPrincipals().add(p);
			}
		}
		String fctName = thisPermission.getName();

		if (logger.isDebugEnabled()) {
			logger.debug("IASPPolicy.implies : Permission Name ="+fctName);
		}

		if (thisPermission instanceof AssetTransactionPermission) {
			//This is a trx to be performed on assets
			logger.debug("IASPPolicy.implies : Permission is instanceof TransactionPermission");
			// An empty action string is treated like no action, so the transactions in the name are
			// checked.
			if (thisPermission.getActions() != null && ! thisPermission.getActions().equals("")) {
				logger.debug("IASPPolicy.implies : TransactionPermission with action");
				// Each comma-separated action is an asset id. The transaction in the name is asked
				// once per asset, all in one batch, and every one must be granted.
				List<String> assets = multiValString2List(thisPermission.getActions(), ",");
				implies=true;
				if (assets.size()>0) {
					logger.debug("IASPPolicy.implies : Calling checkIndirectAuthoriseAssetTransaction...");
					implies = checkIndirectAuthoriseAssetTransactions(thisPermission.getName(), assets , sub);
				}
			}
			else {
				logger.debug("IASPPolicy.implies : TransactionPermission without action");
				// Without actions the permission name holds a comma-separated list of
				// transactions, checked in one batch. Name "login,logout" asks for
				// "4TRESS:T:login" and "4TRESS:T:logout", and both must be granted.
				List<String> transactions = multiValString2List(thisPermission.getName(), ",");
				implies=true;
				if (transactions.size()>0) {
					logger.debug("IASPPolicy.implies : Calling checkIndirectAuthoriseAssetTransaction...");
					implies = checkIndirectAuthoriseAssetTransactions(transactions, null, sub);
				}
				if (logger.isDebugEnabled()) {
					logger.debug("IASPPolicy.implies : Implies value =  "+implies);
				}	
			}
		}//This is a trx to be performed on a user
		else if (thisPermission instanceof UserTransactionPermission) {
			if (logger.isDebugEnabled()) {
				logger.debug("IASPPolicy.implies : Permission is instanceof UserTransactionPermission");
				logger.debug("IASPPolicy.implies : Calling checkIndirectAuthoriseAssetTransaction...");
			}
			// The caller's group name is used as the asset identifier. With no UserGroupPrincipal
			// the request carries no resource.
			implies = checkIndirectAuthoriseAssetTransaction(thisPermission.getName(), groupName, sub);
		}
		//This is a function to be performed on groups
		else if (thisPermission instanceof FunctionPermission) {
			logger.debug("IASPPolicy.implies : Permission is instanceof FunctionPermission");
			// An empty action string is treated like no action, so the function is checked without
			// any group.
			if (thisPermission.getActions() != null && ! thisPermission.getActions().equals("")) {
				logger.debug("IASPPolicy.implies : FunctionPermission with action");
				List<String> groups = multiValString2List(thisPermission.getActions(), ",");
				implies = true;
				if (groups.size() > 0) {
					implies = checkGroupFunctionPrivilege(thisPermission.getName(), groups, groupName, sub);
				}
			}
			else {
				if (logger.isDebugEnabled()) {
					logger.debug("IASPPolicy.implies : FunctionPermission without action");
					logger.debug("IASPPolicy.implies : Calling checkFunctionPrivilege...");
				}	
				// No group is passed, so the request carries no resource and asks only whether the
				// function itself is granted.
				implies = checkGroupFunctionPrivilege(thisPermission.getName(),null, sub);
			}
		}
		else if (thisPermission instanceof AssetFunctionPermission) {
			logger.debug("IASPPolicy.implies : Permission is instanceof FunctionPermission");
			// An empty action string is treated like no action, so the function is checked without
			// any asset group.
			if (thisPermission.getActions() != null && ! thisPermission.getActions().equals("")) {
				logger.debug("IASPPolicy.implies : FunctionPermission with action" );
				List<String> groups = multiValString2List(thisPermission.getActions(), ",");
				implies = true;
				// Each asset group is queried with its own call. The loop stops at the first group
				// that is refused.
				for (int i = 0; i < groups.size(); i++) {
					logger.debug("IASPPolicy.implies : Calling checkGroupFunctionPrivilege...");
					String group = groups.get(i);
					if (checkAssetFunctionPrivilege(thisPermission.getName(), group, sub)) {
						continue;
					}
					implies = false;
					break;
				}

			}
			else {
				logger.debug("IASPPolicy.implies : FunctionPermission without action");
				logger.debug("IASPPolicy.implies : Calling checkFunctionPrivilege...");
				implies = checkAssetFunctionPrivilege(thisPermission.getName(),null, sub);
			}
		}

		return implies;
	}//implies


	/**
	 * Refreshes the configuration
	 */
	public void refresh() {

		//Log4J
		logger = Logger.getLogger("JLM");

		logger.debug("IASPPolicy.refresh");


		try {
			// On failure the assignment is skipped, so ftressConfig keeps the properties loaded
			// before.
			ftressConfig = loadFtressConfig();
		} catch (JaasModuleException e) {
			// Policy.refresh declares no checked exceptions, so the failure is rethrown as an
			// unchecked SecurityException that carries the reason.
			SecurityException se = new SecurityException("IASPPolicy.refresh : JaasModuleException Reason = "+e.getReason());
			logger.error("IASPPolicy.refresh : JaasModuleException Reason = "+e.getReason());
			logger.error("IASPPolicy.refresh : JaasModuleException Error Code  = "+e.getErrorCode());
			logger.error("IASPPolicy.refresh : JaasModuleException Stack trace :",se);
			throw se;
		}
	} //refresh


	/**
	 * Queries IDAS to check if 4TRESS action and assets are allowed
	 * Transaction names are prefixed with TRANSACT_PREFIX
	 * @return boolean - true if authorised false otherwise
	 */
	private boolean checkIndirectAuthoriseAssetTransactions(List<String> transactions, String assets, Subject uSubject) {

		if (logger.isDebugEnabled()) {
			logger.debug("IASPPolicy.checkIndirectAuthoriseAssetTransaction");
			logger.debug("IASPPolicy.checkIndirectAuthoriseAssetTransaction : transation = "+transactions);
			logger.debug("IASPPolicy.checkIndirectAuthoriseAssetTransaction : assets = "+assets);
		}

		boolean result = false;
		// request list
		List<AuthorizationRequest> authzRequests = new java.util.ArrayList<AuthorizationRequest>();

		// construction resource if enabled
		AssetId asset = null;
		// A null or empty asset string leaves the resource null on every request of the batch.
		if (assets != null && assets.length() > 0) {
			asset = new AssetId(assets);
		}
		// With no transactions no request is built, and the check returns false.
		if (transactions != null && transactions.size() > 0) {
			for (String trans : transactions) {				
				// construction AuthorizationRequest to IDAS
				AuthorizationRequest authzRequest = new AuthorizationRequest();
				authzRequest.setPrivilegeActionId(new TransactionId(IASPPolicy.TRANSACT_PREFIX + trans));
				authzRequest.setOnResourceId(asset);
				authzRequests.add(authzRequest);
			}
		}

		logger.debug("IASPPolicy.checkIndirectAuthoriseAssetTransaction");
		result = checkAuthorizations(authzRequests.toArray(new AuthorizationRequest[authzRequests.size()]), uSubject);
		return result;
	}//checkIndirectAuthoriseAssetTransactions

	
	/**
	 * Queries IDAS to check if a 4TRESS action on a list of assets is allowed
	 * 
	 * @return boolean - true if authorised false otherwise
	 */
	private boolean checkIndirectAuthoriseAssetTransactions(String transactions, List<String> assets, Subject uSubject) {

		if (logger.isDebugEnabled()) {
			logger.debug("IASPPolicy.checkIndirectAuthoriseAssetTransaction");
			logger.debug("IASPPolicy.checkIndirectAuthoriseAssetTransaction : transation = "+transactions);
			logger.debug("IASPPolicy.checkIndirectAuthoriseAssetTransaction : assets = "+assets);
		}

		boolean result = false;
		// request list
		List<AuthorizationRequest> authzRequests = new java.util.ArrayList<AuthorizationRequest>();

		TransactionId trans = new TransactionId(IASPPolicy.TRANSACT_PREFIX + transactions);			
		// With no assets a single request without a resource is sent, so only the transaction
		// itself is checked.
		if (assets != null && assets.size() > 0) {
			for (String a : assets) {
				AssetId asset = new AssetId(a);
				// construction AuthorizationRequest to IDAS
				AuthorizationRequest authzRequest = new AuthorizationRequest();
				authzRequest.setPrivilegeActionId(trans);
				authzRequest.setOnResourceId(asset);
				authzRequests.add(authzRequest);
			}
		}
		else {
			// assets list is empty - no asset requested
			AuthorizationRequest authzRequest = new AuthorizationRequest();
			authzRequest.setPrivilegeActionId(trans);					
			authzRequests.add(authzRequest);
		}

		logger.debug("IASPPolicy.checkIndirectAuthoriseAssetTransaction");
		result = checkAuthorizations(authzRequests.toArray(new AuthorizationRequest[authzRequests.size()]), uSubject);
		return result;
	}//checkIndirectAuthoriseAssetTransactions

	/**
	 * Queries IDAS for an authorisation of transaction
	 * Transaction names are prefixed with TRANSACT_PREFIX
	 * If assetGroup is null or empty, no resource is set on the request
	 * @return boolean - true if authorised false otherwise
	 */
	private boolean checkIndirectAuthoriseAssetTransaction(String transactions, String assetGroup, Subject uSubject) {

		if (logger.isDebugEnabled()) {
			logger.debug("IASPPolicy.checkIndirectAuthoriseAssetTransaction");
			logger.debug("IASPPolicy.checkIndirectAuthoriseAssetTransaction : transation = "+transactions);
			logger.debug("IASPPolicy.checkIndirectAuthoriseAssetTransaction : asset = "+assetGroup);
		}

		boolean result = false;

		// construction AuthorizationRequest to IDAS
		AuthorizationRequest authzRequest = new AuthorizationRequest();
		authzRequest.setPrivilegeActionId(new TransactionId(IASPPolicy.TRANSACT_PREFIX + transactions));
		// construction resource if enabled
		if (assetGroup != null && assetGroup.length() > 0) {
			authzRequest.setOnResourceId(new AssetId(assetGroup));
		}

		logger.debug("IASPPolicy.checkIndirectAuthoriseAssetTransaction");
		result = checkAuthorization(authzRequest, uSubject);
		return result;
	} //checkIndirectAuthoriseAssetTransaction

	/**
	 * Queries IDAS for an authorisation of function on a list of groups
	 * Function names are prefixed with FCT_PREFIX
	 * If ownGroup is null, the OWN_GROUP group is not handled
	 * @return boolean - true if authorised false otherwise
	 */
	private boolean checkGroupFunctionPrivilege(String function, List<String> groups, String ownGroup, Subject uSubject) {
		// request list
		List<AuthorizationRequest> authzRequests = new java.util.ArrayList<AuthorizationRequest>();
		// A null list builds no requests, which checkAuthorizations turns into false.
		if (groups != null) {
			// TransactionId referenced by its id in IDAS
			TransactionId fctId = new TransactionId(IASPPolicy.FCT_PREFIX + function);
			for (String grp : groups) {
				// construction AuthorizationRequest to IDAS
				AuthorizationRequest authzRequest = new AuthorizationRequest();
				authzRequest.setPrivilegeActionId(fctId);
				if (grp != null) {
					GroupId grpId = null; 
					// Managed the client own group principal 
					if (ownGroup != null && "OWN_GROUP".equalsIgnoreCase(grp)) {
						grpId = new GroupId(ownGroup); 
					}
					else {
						grpId = new GroupId(grp);
					}
					authzRequest.setOnResourceId(grpId);
					authzRequests.add(authzRequest);	
				}
			}			
		}
		return checkAuthorizations(authzRequests.toArray(new AuthorizationRequest[authzRequests.size()]), uSubject);
	}//checkGroupFunctionPrivilege

	/**
	 * Queries IDAS for an authorisation of function
	 * Function names are prefixed with FCT_PREFIX
	 * @return boolean - true if authorised false otherwise
	 */
	private boolean checkGroupFunctionPrivilege(String function, String groupName, Subject uSubject) {

		// construction AuthorizationRequest to IDAS
		AuthorizationRequest authzRequest = new AuthorizationRequest();
		// Function "login" is sent as "4TRESS:F:login". Without a group name the request carries
		// no resource.
		authzRequest.setPrivilegeActionId(new TransactionId(IASPPolicy.FCT_PREFIX + function));
		// construction resource if enabled
		if (groupName != null) {
			authzRequest.setOnResourceId(new GroupId(groupName));
		}
		
		return checkAuthorization(authzRequest, uSubject);
	} //checkGroupFunctionPrivilege
	
	/**
	 * queries 4TRESS/IDAS for a function privilege on an asset group
	 * @return boolean - true if authorised false otherwise
	 */
	private boolean checkAssetFunctionPrivilege(String function, String assetGroup, Subject uSubject) {

		// construction AuthorizationRequest
		AuthorizationRequest authzRequest = new AuthorizationRequest();
		// The resource is an asset group, not a single asset. Without one the request carries no
		// resource.
		authzRequest.setPrivilegeActionId(new TransactionId(IASPPolicy.FCT_PREFIX + function));
		if (assetGroup != null) {
			authzRequest.setOnResourceId(new AssetGroupId(assetGroup));
		}
		return checkAuthorization(authzRequest, uSubject);
	} //checkAssetFunctionPrivilege


	/**
	 * Check one authorization request 
	 * @param request - the request to check
	 * @param uSubject - the subject the request is made for
	 * @return true if granted, false otherwise
	 */
	private boolean checkAuthorization(AuthorizationRequest request, Subject uSubject) {
		logger.debug("IASPPolicy.checkAuthorization");

		boolean result = false;
		if (request != null) {
			AuthorizationManager authzMgr = null;
			try {
				ManagerConfiguration config = new ManagerConfiguration();
				config.setSubject(uSubject);
				authzMgr = AuthorizationManagerFactory.getAuthorizationManager(config);

				logger.debug("IASPPolicy.checkAuthorization : Calling IDAS authorize");

				SubjectHolder.setSubject(uSubject);

				AuthorizationResponse[] responses = authzMgr.authorize(new AuthorizationRequest[] {request});
				// Exactly one response is accepted for the single request. None, several or a null
				// array count as a denial.
				if (responses != null && responses.length == 1) {
					// if all authorisation granted then function is granted
					for (AuthorizationResponse response : responses) {
						if (response.getResponse() == AuthorizationResponse.Response.GRANTED) {
							logger.debug("IASPPolicy.checkAuthorization : Authorisation granted");
							result = true;
						}
						else {						
							logger.debug("IASPPolicy.checkAuthorization : Authorisation denied");
							// stop immediately
							return false;
						}
					}	
				}
				else {
					logger.debug("IASPPolicy.checkAuthorization : no valid number of response");
					result = false;
				}
			}catch(Exception e){
				logger.error("IASPPolicy.checkFunctionPrivilege : Exception : "+e);
			}
		}
		return result;
	}
	
	
	/**
	 * Check a list of authorization requests
	 * @param requests - the requests to check
	 * @param uSubject - the subject the requests are made for
	 * @return true if all are granted, false otherwise
	 */
	private boolean checkAuthorizations(AuthorizationRequest[] requests, Subject uSubject) {
		
		logger.debug("IASPPolicy.checkAuthorizations");

		boolean result = false;
		// A null or empty request array is never sent and yields false, so a caller that builds no
		// requests gets a denial.
		if (requests != null && requests.length > 0) {
			AuthorizationManager authzMgr = null;
			try {
				ManagerConfiguration config = new ManagerConfiguration();
				config.setSubject(uSubject);
				authzMgr = AuthorizationManagerFactory.getAuthorizationManager(config);

				logger.debug("IASPPolicy.checkAuthorizations : Calling IDAS authorize");

				SubjectHolder.setSubject(uSubject);

				AuthorizationResponse[] responses = authzMgr.authorize(requests);
				if (responses != null && responses.length != 0) {
					// mix grant and denied are equivalent to denied
					for (AuthorizationResponse response : responses) {
						if (response.getResponse() == AuthorizationResponse.Response.GRANTED) {
							logger.debug("IASPPolicy.checkAuthorizations : Authorisation granted");
							result = true;
						}
						else {						
							logger.debug("IASPPolicy.checkAuthorizations : Authorisation denied");
							// stop immediately
							return false;
						}
					}
				}
				else {
					logger.debug("IASPPolicy.checkAuthorizations : no response");
					result = false;
				}
			}catch(Exception e){
				logger.error("IASPPolicy.checkFunctionPrivilege : Exception : "+e);
			}
		}
		return result;
	}

	
	
	/**
	 * Convert the incoming string to a list of string
	 * @param params - the string to split
	 * @param split - the delimiters
	 * @return the tokens, empty if params is null
	 */
	private List<String> multiValString2List(String params, String split) {
		if (logger.isDebugEnabled()) {
			logger.debug("IASPPolicy.multiValString2List");
			logger.debug("IASPPolicy.multiValString2List : incoming string : "+params);
		}
		// A null input returns the shared immutable empty list, so callers must only read the
		// result.
		List<String> list = Collections.emptyList();
		if (params != null) {
			list = new ArrayList<String>();
			// StringTokenizer treats each character of split as a delimiter and drops empty
			// tokens, so ",a,,b" gives [a, b]. Spaces are kept, so "a, b" gives "a" and " b".
			StringTokenizer token = new StringTokenizer(params, split);
			while (token.hasMoreTokens()) {
				list.add(token.nextToken());
			}
		}
		return list;
	}
}//IASPPolicy
