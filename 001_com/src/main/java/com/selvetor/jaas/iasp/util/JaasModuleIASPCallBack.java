/*
 * Builds JAAS Subjects for an authentication callback used with SessionMultiPools.
 * getAuthenticationManager wraps a Subject holding only a DomainPrincipal in a
 * ManagerConfiguration, obtains an AuthenticationManager from the factory, and then publishes that
 * Subject through SubjectHolder. The nested Configuration pairs a fuller session Subject, built by
 * createSubject from a Session and identity values, with an expiration time. checkSession expects
 * such a Configuration as its session data and reports whether its expiration still lies in the
 * future.
 */
package com.selvetor.jaas.iasp.util;

import com.zendeza.jaas.ftress.authentication.SessionMultiPools;
import com.zendeza.jaas.ftress.authentication.SessionPoolException;
import com.zendeza.jaas.ftress.principals.ChannelCodePrincipal;
import com.zendeza.jaas.ftress.principals.DomainPrincipal;
import com.zendeza.jaas.ftress.principals.SimpleFtressPrincipal;
import com.zendeza.jaas.ftress.principals.jboss.ALSIPrincipal;
import com.zendeza.jaas.ftress.principals.jboss.AuthenticationLevelPrincipal;
import com.zendeza.jaas.ftress.principals.jboss.UserGroupPrincipal;
import com.selvetor.iasp.util.security.SubjectHolder;
import com.selvetor.service.iasp.authn.AuthenticationManager;
import com.selvetor.service.iasp.authn.AuthenticationManagerFactory;
import com.selvetor.service.iasp.authn.Session;
import com.selvetor.service.iasp.authn.policy.AuthenticationPolicyId;
import com.selvetor.service.iasp.util.FactoryException;
import com.selvetor.service.iasp.util.ManagerConfiguration;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.security.auth.Subject;

import org.apache.log4j.Logger;

public abstract class JaasModuleIASPCallBack implements SessionMultiPools.AuthenticateCallbackInf {

    /**
     * Logger under the "JLM" category, the same category Saml2Handler logs to.
     */
    private static Logger logger = Logger.getLogger("JLM");

    /*
     * Create a Subject with a DomainPrincipal.
     */
    private Subject createSubjectForAuthentication(String domainId) {
        // The Subject carries only the domain; getAuthenticationManager hands it to the factory as
        // the configuration subject.
        Subject subject = new Subject();
        DomainPrincipal domPrincipal = new DomainPrincipal(domainId);
        subject.getPrincipals().add(domPrincipal);

        return subject;
    }

    /**
     * Adds five principals in a fixed order: the ftress name, an ALSI principal from the session
     * id, the channel code, the domain and the user group from the session group id. A sixth, the
     * authentication level, is added only when policyId and its id are both non-null.
     */
    private static Subject createSubject(Session sessionInfo, String ftressName, String channelCode, String domainId, AuthenticationPolicyId policyId) {
        Subject theSubject = new Subject();

        List<Principal> principalList = new ArrayList<Principal>();
        principalList.add(new SimpleFtressPrincipal(ftressName));

        ALSIPrincipal alsiPrincipal = new ALSIPrincipal(sessionInfo.getId().getId());
        alsiPrincipal.setDirectAlsi(false);
        principalList.add(alsiPrincipal);
        principalList.add(new ChannelCodePrincipal(channelCode));
        principalList.add(new DomainPrincipal(domainId));
        principalList.add(new UserGroupPrincipal(sessionInfo.getGroupId().getId()));

        if (policyId != null && policyId.getId() != null)
            principalList.add(new AuthenticationLevelPrincipal(policyId.getId()));

        // The principals are gathered in a list first and then added one by one to the Subject's
        // principal set.
        for(Principal p:principalList){
            theSubject.getPrincipals().add(p);
        }
        return theSubject;
    }

    /*
     * Used to create an AuthenticationManager to do any authenticate operation
     *
     * The configuration Subject will contain a Domain Principal.
     */
    protected AuthenticationManager getAuthenticationManager(String domainId) throws SessionPoolException, FactoryException {
        logger.trace("Begin");
        // A new configuration and Subject are built on every call, so nothing is shared between
        // managers for different domains.
        ManagerConfiguration config = new ManagerConfiguration();
        config.setSubject(createSubjectForAuthentication(domainId));

        // If the factory throws FactoryException, the exception propagates before SubjectHolder is
        // updated, so the holder keeps its previous Subject.
        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(config);

        //update the subject holder for later use
        SubjectHolder.setSubject(config.getSubject());

        logger.trace("End");
        return authenticationManager;
    }
    /**
     * The cast means any sessionData other than a Configuration ends in ClassCastException.
     */
    public boolean checkSession(Object sessionData) throws SessionPoolException{
        Configuration sessionDataMod=(Configuration) sessionData;

        // Calendar.after compares instants and is strict, so an expiration equal to the current
        // instant counts as expired and returns false.
        if(sessionDataMod.expiration.after(Calendar.getInstance()))
            return true;
        return false;

    }
    
    /**
     * Inner, non-static class, so each instance is created through an instance of a concrete
     * subclass of the enclosing class; it reuses ManagerConfiguration's subject slot for the
     * session Subject.
     */
    protected class Configuration extends ManagerConfiguration
    {
    	private static final long serialVersionUID = 1L;
        // session expiration
        public Calendar expiration = null;
        /**
         * The expiration Calendar is stored by reference, so later changes the caller makes to
         * that object also change what checkSession compares against.
         */
        Configuration(Session sessionInfo, String ftressName, String channelCode, String domainId, AuthenticationPolicyId policyId, Calendar expiration)
        {
        	this.setSubject(createSubject(sessionInfo, ftressName, channelCode, domainId, policyId));
            this.expiration = expiration;
        }
    }
}
