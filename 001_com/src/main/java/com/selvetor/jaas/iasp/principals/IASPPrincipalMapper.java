/*
 * Turns a map of identity data, keyed by fixed strings, into a fixed-order array of JAAS
 * principals for a login subject. Each known key gets a slot whether or not its value is present,
 * so the layout stays stable: user, the authentication occurrences (or one slot when there are
 * none), user group, PALSI, roles group, direct ALSI, channel code, domain. A missing value leaves
 * a null slot instead of shrinking the array, and a null map yields a null result. The keys and
 * value types match what IASPServices.createPrincipalsMap writes.
 */
package com.selvetor.jaas.iasp.principals;

import com.zendeza.jaas.ftress.interfaces.PrincipalMapper;
import com.zendeza.jaas.ftress.principals.ChannelCodePrincipal;
import com.zendeza.jaas.ftress.principals.DomainPrincipal;
import com.zendeza.jaas.ftress.principals.SimpleFtressGroup;
import com.zendeza.jaas.ftress.principals.SimpleFtressPrincipal;
import com.zendeza.jaas.ftress.principals.jboss.ALSIPrincipal;
import com.zendeza.jaas.ftress.principals.jboss.AuthenticationLevelPrincipal;
import com.zendeza.jaas.ftress.principals.jboss.UserGroupPrincipal;
import com.selvetor.service.iasp.authn.AuthenticationOccurrence;
import com.selvetor.service.iasp.authn.SessionId;
import com.selvetor.service.iasp.channel.ChannelId;
import com.selvetor.service.iasp.group.GroupId;
import com.selvetor.service.iasp.role.RoleId;
import com.selvetor.service.iasp.user.UserId;

import java.security.Principal;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class IASPPrincipalMapper implements PrincipalMapper{

	private static Logger logger = Logger.getLogger("JLM");
	
	@Override
	public Principal[] mapToPrincipals(HashMap<String, Object> principalsMap) {

		if (logger.isDebugEnabled()) {
			logger.debug("mapToPrincipals(HashMap) - start");
		}
		
		// Stays null when the map is null, and the method then returns that null.
		Principal retPrincipals[] = null;
		
		if (principalsMap != null) {
			
    		UserId userId = null;
			AuthenticationOccurrence authOccurrences[] = null;
			GroupId groupId = null;
			SessionId palsiSessionId = null;
			RoleId roleIds[] = null;
			// Created even when no roles are given, but it only enters the result when the Roles
			// key holds an array.
			SimpleFtressGroup roles = new SimpleFtressGroup("Roles");
			SessionId directUserALSI = null;
			ChannelId customerChannelCodeId = null;
			String customerSecurityDomain = null;
			
			// Each cast assumes the producer stored the matching type under that key; a value of
			// another type raises ClassCastException here.
			userId = (UserId)principalsMap.get("UserCode");
			authOccurrences = (AuthenticationOccurrence[])principalsMap.get("UniqueAuthenticationTypes");
			groupId = (GroupId)principalsMap.get("UserGroup");
			palsiSessionId = (SessionId)principalsMap.get("PALSI");
			roleIds = (RoleId[])principalsMap.get("Roles");
			directUserALSI = (SessionId)principalsMap.get("ALSI");
			customerChannelCodeId = (ChannelId)principalsMap.get("ChannelCode");
			customerSecurityDomain = (String)principalsMap.get("Domain");
			
			// Write cursor into retPrincipals; each branch below advances it once, or once per
			// occurrence, so later entries sit at fixed offsets after the auth block.
			int i=0;
			// The user slot plus six single slots make 7; the auth block adds its length, or one
			// null slot when absent, giving 8. For example, 2 occurrences give 9 slots, and all 9
			// are written by the end.
			if (authOccurrences != null) {		
				retPrincipals = new Principal[7 + authOccurrences.length];
			} else {
				retPrincipals = new Principal[8];
			}
			
			if (userId!=null){
				if (logger.isDebugEnabled()) {
					logger.debug("IASPPrincipalMapper.mapToPrincipals : The user code value = "+userId);
				}
				SimpleFtressPrincipal user = new SimpleFtressPrincipal(userId.getId());		
				retPrincipals[i++] = user;			
			} else {
				retPrincipals[i++] = null;
			}
			
			if (authOccurrences != null) {
				if (logger.isDebugEnabled()) {
					logger.debug("IASPPrincipalMapper.mapToPrincipals : The number of authentication type codes = "+authOccurrences.length);
				}
				
				for (int k=0; k< authOccurrences.length; k++) {
	                if (logger.isDebugEnabled()) {
	                	logger.debug("IASPPrincipalMapper.mapToPrincipals : The value of the "+k+"th authTypeCode =  "+authOccurrences[k]);
	                }
	                // Each occurrence contributes its authentication profile id as a level
	                // principal; an empty array contributes no slot, so the array is then 7 long.
	                retPrincipals[i++] = new AuthenticationLevelPrincipal(authOccurrences[k].getAuthenticationProfileId().getId());
				}
			} else {
				retPrincipals[i++] = null;
			}
			
			if (groupId != null) {
				if (logger.isDebugEnabled()) {
					logger.debug("IASPPrincipalMapper.mapToPrincipals : The user group code = "+groupId);
				}
				retPrincipals[i++] = new UserGroupPrincipal(groupId.getId());
			} else {
				retPrincipals[i++] = null;
			}

			if (palsiSessionId != null) {
				if(logger.isDebugEnabled()) {
					logger.debug("IASPPrincipalMapper.mapToPrincipals : The user alsi value is retrieved ");
				}
				ALSIPrincipal alsiPrincipal = new ALSIPrincipal(palsiSessionId.getId());
				retPrincipals[i++] = alsiPrincipal;	
			} else {
				retPrincipals[i++] = null;
			}

			
			if (roleIds != null) {
				if (logger.isDebugEnabled()) {
					logger.debug("IASPPrincipalMapper.mapToPrincipals : The user Roles group = "+roles.getName());
				}				
				
				for (int k=0; k< roleIds.length; k++) {
					// Each role id becomes a plain principal inside the single group named Roles,
					// which takes one slot however many roles there are.
					roles.addMember(new SimpleFtressPrincipal(roleIds[k].getId()));
				}
				retPrincipals[i++] = roles;
			} else {
				retPrincipals[i++] = null;
			}

			// Unlike the PALSI principal above, this one is flagged direct, which is the flag
			// IASPServices.getConfiguration checks when it scans a subject's ALSI principals.
			if (directUserALSI != null) {
				if(logger.isDebugEnabled()) {
					logger.debug("IASPPrincipalMapper.mapToPrincipals : The user alsi value is retrieved");
				}
				ALSIPrincipal alsiDirectPrincipal = new ALSIPrincipal(directUserALSI.getId());
				alsiDirectPrincipal.setDirectAlsi(true);
				retPrincipals[i++] = alsiDirectPrincipal;	
			} else {
				retPrincipals[i++] = null;
			}
			
			if (customerChannelCodeId != null) {
				if(logger.isDebugEnabled()) {
					logger.debug("IASPPrincipalMapper.mapToPrincipals : The user channelCode value = : "+customerChannelCodeId);
				}
				ChannelCodePrincipal customerChannelCode = new ChannelCodePrincipal(customerChannelCodeId.getId());
				retPrincipals[i++] = customerChannelCode;	
			} else {
				retPrincipals[i++] = null;
			}
			
			if (customerSecurityDomain != null) {
				if(logger.isDebugEnabled()) {
					logger.debug("IASPPrincipalMapper.mapToPrincipals : The user securityDomain value = : "+customerSecurityDomain);
				}
				DomainPrincipal customerDomain = new DomainPrincipal(customerSecurityDomain);
				retPrincipals[i++] = customerDomain;	
			} else {
				retPrincipals[i++] = null;
			}
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("mapToPrincipals(HashMap) - end");
		}
		return retPrincipals;
	}

}
