/*
 * Authenticates one configured system user to the authentication manager with a user id and
 * password, and returns the resulting session wrapped in a Configuration. init must run first: it
 * reads the channel, policy, per-domain user code and per-domain password from the option map into
 * fields. authenticate sends a single synchronous password claim, checks that the reply holds a
 * session, fetches its details and computes an expiry time. checkSession later compares that
 * expiry with the current time so callers can tell whether a stored Configuration is still usable.
 */
package com.selvetor.jaas.iasp.util;

import com.zendeza.jaas.ftress.authentication.SessionPoolException;
import com.selvetor.iasp.generator.utils.ObfuscateSecretsHelper;
import com.selvetor.service.iasp.authn.AuthenticateProcess;
import com.selvetor.service.iasp.authn.AuthenticationClaim;
import com.selvetor.service.iasp.authn.AuthenticationRequest;
import com.selvetor.service.iasp.authn.AuthenticationResponse;
import com.selvetor.service.iasp.authn.Response;
import com.selvetor.service.iasp.authn.Session;
import com.selvetor.service.iasp.authn.policy.AuthenticationPolicyId;
import com.selvetor.service.iasp.channel.ChannelId;
import com.selvetor.service.iasp.user.UserCriterionKey;
import com.selvetor.service.iasp.util.query.Criteria;
import com.selvetor.service.iasp.util.query.EqualCriterion;

import java.util.Calendar;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Direct ALSI callback using User/Password
 */
public class JaasModuleAuthenticateCallbackUP extends JaasModuleIASPCallBack
{
  private static Logger logger = Logger.getLogger("JLM");

  /**
   * Filled by init and read by authenticate; the password may still be in its prefixed encrypted
   * form.
   */
  String directChannelCodeValue;
  String directAuthTypeCodeValue;
  String userCodeValue;
  String password;


  /**
   * Stays -1 unless init parses a DirectSessionDuration, in which case it holds that value minus
   * one.
   */
  int validDuration = -1;

  /**
   * {@inheritDoc}
   */
  public void init(String domain, Map<String, ?> options) throws SessionPoolException
  {
    // Suffix for per-domain keys, e.g. domain "d1" gives ".d1", so the password is read from
    // "LoginModuleUserPassword.d1".
    String suffix = "." + domain.trim();
    
    logger.debug("Saml2LoginModule.getConfigParameters");

    // Channel code
    directChannelCodeValue = (String) options.get("DirectChannelCode");
    if (directChannelCodeValue == null)
    {
      throw new IllegalArgumentException(
        "Missing JAAS module configuration: 'DirectChannelCode' is a required parameter for Saml2LoginModule.");
    }
    if (logger.isDebugEnabled())
    {
      logger.debug("Saml2LoginModule.getConfigParameters : DirectChannelCode from Conf Parameters ="
        + directChannelCodeValue);
    }

    // Direct authentication type
    directAuthTypeCodeValue = (String) options.get("LoginModuleUserAuthType");
    if (directAuthTypeCodeValue == null)
    {
      throw new IllegalArgumentException(
        "Missing JAAS module configuration: 'LoginModuleUserAuthType' is a required parameter for Saml2LoginModule.");
    }
    if (logger.isDebugEnabled())
    {
      logger.debug("Saml2LoginModule.getConfigParameters : LoginModuleUserAuthType from Conf Parameters ="
        + directAuthTypeCodeValue);
    }

    // user code is a per-domain parameter
    userCodeValue = (String) options.get("LoginmoduleUserCode" + suffix);
    if (userCodeValue == null)
    {
      throw new IllegalArgumentException(
        "Missing JAAS module configuration: 'LoginmoduleUserCode' is a required parameter  for Saml2LoginModule.");
    }
    if (logger.isDebugEnabled())
    {
      logger.debug("Saml2LoginModule.getConfigParameters : LoginmoduleUserCode from Conf Parameters ="
        + userCodeValue);
    }

    String durationValue = (String) options.get("DirectSessionDuration");
    // validity period can be negative
    if (durationValue != null)
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("Saml2LoginModule.getConfigParameters : Direct ALSI validity period ="
          + durationValue);
      }
      try
      {
        validDuration = Integer.parseInt(durationValue);
        // Example: "10" is stored as 9. A value that does not parse is skipped and the field keeps
        // its previous value.
        validDuration--;
      }
      catch (NumberFormatException nfe)
      {
        // invalid value is ignored
      }
    }

    // ------
    // User password
    password = (String) options.get("LoginModuleUserPassword" + suffix);
    if (password == null)
    {
      throw new IllegalArgumentException(
        "Missing JAAS module configuration: 'LoginModuleUserPassword' is a required parameter for DirectUserAuthCode: "
          + directAuthTypeCodeValue);
    }
    if (logger.isDebugEnabled())
    {
      logger
        .debug("Saml2LoginModule.getConfigParameters : password from Conf Parameters = "
          + "******");
    }

  }

  /**
   * {@inheritDoc}
   */
  public Object authenticate(String domain) throws SessionPoolException
  {
    logger.trace("Begin");
    JaasModuleIASPCallBack.Configuration config = null;

    try
    {
      logger.debug("load keystore");

      // prepare the authentication request
      AuthenticationRequest authnRequest = new AuthenticationRequest();

      // set channel
      ChannelId chid = new ChannelId(directChannelCodeValue);
      authnRequest.setChannelId(chid);

      // set authentication type
      authnRequest.setAuthenticationPolicyId(new AuthenticationPolicyId(directAuthTypeCodeValue));

      // identify the authenticating user by its user id
      EqualCriterion ec = new EqualCriterion(UserCriterionKey.userId.toString(), userCodeValue);
      Criteria cr = new Criteria();
      cr.setCriterion(ec);
      authnRequest.setUserIdentifier(cr);

      authnRequest.setRequestOnDirect(true);

      // get a session
      authnRequest.setRequireSession(true);

      // synchronous password claim
      AuthenticationClaim claim = new AuthenticationClaim();
      // The password is decrypted just before it is sent, so only the stored form sits in the
      // field. SYNCHRONOUS asks for a verdict in one round trip, unlike the challenge flow.
      claim.setSecret(decryptSecretString(password));
      claim.setProcess(AuthenticateProcess.SYNCHRONOUS);
      authnRequest.setSecrets(new AuthenticationClaim[]
      { claim });
      if (logger.isDebugEnabled())
      {
        logger.debug("Call authenticate method");
      }

      AuthenticationResponse[] authnResponse = this.getAuthenticationManager(domain).authenticate(
        new AuthenticationRequest[]
        { authnRequest });

      // analyze response
      if (authnResponse == null || authnResponse.length != 1)
      {
        throw new Exception("Authentication of system user " + userCodeValue
          + " failed. invalid number of Response");
      }
      // Exactly one response is expected for the one request; it must carry SUCCESS, a session id
      // and a policy id.
      AuthenticationResponse authn = authnResponse[0];

      if (!Response.SUCCESS.equals(authn.getResponse()) || authn.getSession() == null
        || authn.getSession().getId() == null || authn.getAuthenticationPolicyId() == null)
      {
        throw new Exception("Authentication of system user " + userCodeValue + " failed.");
      }

      if (logger.isDebugEnabled())
      {
        logger.debug("successful authentication, get session info authentication");
      }

      // get response session
      Session session = getAuthenticationManager(domain).getSessionInformation(authn.getSession());
      // ----- compute session expiration timestamp
      Calendar expiration = Calendar.getInstance();
      long now = System.currentTimeMillis();
      // The server's validity end is used only when it is present and still in the future;
      // otherwise expiry is now plus 900000 ms (15 minutes).
      if ((session.getValidityPeriod() != null)
        && (session.getValidityPeriod().getValidityEnd() != null)
        && (now < session.getValidityPeriod().getValidityEnd().getTime()))
      {
        // use returned value
        expiration.setTime(session.getValidityPeriod().getValidityEnd());
      }
      else
      {
        // default 15 minutes
        expiration.setTimeInMillis(now + 1000 * 60 * 15);
      }

      config = new JaasModuleIASPCallBack.Configuration(session, userCodeValue, chid.getId(), domain,
        authn.getAuthenticationPolicyId(), expiration);

    }
    catch (Exception e)
    {
      // Every failure, including decryption errors, is reported as AUTHENTICATION_COMMUNICATION
      // with the cause attached.
      logger.error("UP direct authentication failed " + e, e);
      throw new SessionPoolException(SessionPoolException.ErrorType.AUTHENTICATION_COMMUNICATION, e);
    }
    if (logger.isTraceEnabled())
    {
      logger.trace("End");
    }

    return config;
  }
  
  /**
   * Treats the object as the Configuration that authenticate returned and reports whether its
   * expiry is still ahead. For example, an expiry of 12:15 checked at 12:10 gives true, while the
   * same check at 12:15 or later gives false.
   */
  @Override
  public boolean checkSession(Object obj) throws SessionPoolException
  {
    JaasModuleIASPCallBack.Configuration config = (JaasModuleIASPCallBack.Configuration) obj;
    if (config.expiration.after(Calendar.getInstance()))
      return true;
    else
      return false;
  }


  /**
   * Returns the secret decrypted by the helper when it starts with "{" plus a known algorithm key;
   * any other value, such as a plain password, is returned unchanged.
   */
  private static final String decryptSecretString(String secret) throws Exception
  {
    if (startWithValidAlgorithmKey(ObfuscateSecretsHelper.getPBEAlgorithmMap().keySet(), secret))
    {
      return ObfuscateSecretsHelper.parseObfuscatedSecretAndDecrypt(secret);
    }

    return secret;
  }

  /**
   * Reports whether the secret starts with "{" plus any trimmed key from the set, stopping at the
   * first match; an empty set yields false.
   */
  private static boolean startWithValidAlgorithmKey(Set<String> algKeys, String secret)
  {
    boolean match = false;

    for (String key : algKeys)
    {
      if (secret.startsWith("{" + key.trim()))
      {
        match = true;
        break;
      }
    }

    return match;
  }
}
