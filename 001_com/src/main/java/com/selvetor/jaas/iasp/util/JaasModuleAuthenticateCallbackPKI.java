/*
 * Authenticates one configured system user to the authentication manager by proving possession of
 * a private key, and returns the resulting session wrapped in a Configuration. init must run
 * first: it reads the option map, checks that the required keys are present, and stores them in
 * instance fields that authenticate later reads. authenticate loads the private key, sends a
 * challenge request, signs the returned challenge string, and resends the same request with the
 * signature. It then reads the session details and computes an expiry time. Provider instances are
 * cached in a static map shared by all instances. Configured passwords may be stored in a prefixed
 * encrypted form; they are decrypted only when the keystore is opened.
 */
package com.selvetor.jaas.iasp.util;

import com.zendeza.jaas.ftress.authentication.SessionPoolException;
import com.selvetor.iasp.generator.utils.ObfuscateSecretsHelper;
import com.selvetor.service.iasp.authn.AuthenticateProcess;
import com.selvetor.service.iasp.authn.AuthenticationChallengeDetail;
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

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import util.Base64;

/**
 * Direct ALSI callback using PKI
 */
public class JaasModuleAuthenticateCallbackPKI extends JaasModuleIASPCallBack
{
  /**
   * Log category shared with the user/password callback, so both write to the same logger.
   */
  private static Logger logger = Logger.getLogger("JLM");
  /**
   * Holds one Provider per provider name across all instances, so a PKCS#11 provider is built from
   * its config file only once; getPrivateKey and signData both go through getProvider to use it.
   */
  private static HashMap<String, Provider> providerMap = new HashMap<String, Provider>();
  
  /**
   * Channel, policy and user identifiers; init fills them and authenticate copies them into each
   * request.
   */
  String directChannelCodeValue;
  String directAuthTypeCodeValue;
  String userCodeValue;

  /**
   * Keystore and signing settings read by init; getPrivateKey and signData use them.
   */
  String directUserKeystoreProvider;
  String directUserKeystore;
  String directUserKeystorePass;
  String directUserKeyPass;
  String directUserKeystoreType;
  String directUserPKCS11KeyStoreConfigFile;
  String directUserSignAlgorithm;
  String directUserSignProvider;
  String directUserAlias;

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
    // Per-domain keys get this suffix, e.g. domain " d1 " gives ".d1", so the user code is read
    // from "LoginmoduleUserCode.d1".
    String suffix = "." + domain.trim();
    logger.debug("Saml2LoginModule.getConfigParameters");

    // Channel code
    directChannelCodeValue = (String) options.get("DirectChannelCode");
    // A missing required option aborts init with IllegalArgumentException, not
    // SessionPoolException.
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
      logger.debug(
        "Saml2LoginModule.getConfigParameters : LoginModuleUserAuthType from Conf Parameters ="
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

    // Optional setting; when it is absent, validDuration keeps its current value.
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
        // Example: "10" is stored as 9. A value that does not parse as an int is skipped, and the
        // field keeps its previous value.
        validDuration--;
      }
      catch (NumberFormatException nfe)
      {
        // invalid value is ignored
      }
    }

    // ------
    // Keystore Provider
    directUserKeystoreProvider = (String) options.get("DirectUserKeystoreProvider");
    if (directUserKeystoreProvider == null)
    {
      throw new IllegalArgumentException(
        "Missing JAAS module configuration: 'DirectUserKeystoreProvider' is a required parameter for DirectUserAuthCode: "
          + directAuthTypeCodeValue);
    }
    if (logger.isDebugEnabled())
    {
      logger
        .debug("Saml2LoginModule.getConfigParameters : DirectUserKeystoreProvider from Conf Parameters ="
          + directUserKeystoreProvider);
    }

    // ------
    // Keystore
    directUserKeystore = (String) options.get("DirectUserKeystore");
    // A keystore path is required only for non-PKCS#11 providers, because token keystores are
    // loaded without a file stream.
    if (!directUserKeystoreProvider.equals("SunPKCS11")
      && !directUserKeystoreProvider.equals("IBMPKCS11Impl") && directUserKeystore == null)
    {
      throw new IllegalArgumentException(
        "Missing JAAS module configuration: 'DirectUserKeystore' is a required parameter for DirectUserAuthCode: "
          + directAuthTypeCodeValue);
    }
    if (logger.isDebugEnabled())
    {
      logger.debug("Saml2LoginModule.getConfigParameters : DirectUserKeystore from Conf Parameters ="
        + directUserKeystore);
    }

    // ------
    // Keystore password
    directUserKeystorePass = (String) options.get("DirectUserKeystorePass");
    if (directUserKeystorePass == null)
    {
      throw new IllegalArgumentException(
        "Missing JAAS module configuration: 'DirectUserKeystorePass' is a required parameter for DirectUserAuthCode: "
          + directAuthTypeCodeValue);
    }
    if (logger.isDebugEnabled())
    {
      logger
        .debug("Saml2LoginModule.getConfigParameters : DirectUserKeystorePass from Conf Parameters = "
          + "******");
    }

    // ------
    // Keystore key password
    directUserKeyPass = (String) options.get("DirectUserKeyPass" + suffix);
    // The key password and the alias are per-domain keys, like the user code; the remaining
    // keystore settings are shared by every domain.
    if (directUserKeyPass == null)
    {
      throw new IllegalArgumentException(
        "Missing JAAS module configuration: 'DirectUserKeyPass' is a required parameter for directUserKeyPass. but it is null ");
    }
    if (logger.isDebugEnabled())
    {
      logger.debug(
        "Saml2LoginModule.getConfigParameters : directUserKeyPass from Conf Parameters = " + "******");
    }

    // ------
    // Keystore type
    directUserKeystoreType = (String) options.get("DirectUserKeystoreType");
    if (directUserKeystoreType == null)
    {
      throw new IllegalArgumentException(
        "Missing JAAS module configuration: 'DirectUserKeystoreType' is a required parameter for DirectUserAuthCode: "
          + directAuthTypeCodeValue);
    }
    if (logger.isDebugEnabled())
    {
      logger
        .debug("Saml2LoginModule.getConfigParameters : DirectUserKeystoreType from Conf Parameters ="
          + directUserKeystoreType);
    }

    // ------
    // PKCS11Keystore Config file
    directUserPKCS11KeyStoreConfigFile = (String) options.get("DirectUserPKCS11KeystoreConfigFile");
    // The config file is required only for the two PKCS#11 provider names, because getProvider
    // passes it to their constructors.
    if (directUserKeystoreProvider.equals("SunPKCS11")
      || directUserKeystoreProvider.equals("IBMPKCS11Impl"))
    {
      if (directUserPKCS11KeyStoreConfigFile == null)
      {
        throw new IllegalArgumentException(
          "Missing JAAS module configuration: 'DirectUserPKCS11KeyStoreConfigFile' is a required parameter for DirectUserAuthCode: "
            + directAuthTypeCodeValue);
      }
    }
    if (logger.isDebugEnabled())
    {
      logger
        .debug("Saml2LoginModule.getConfigParameters : DirectUserKeystoreProvider from Conf Parameters ="
          + directUserKeystoreProvider);
    }

    // ------
    // User certificate alias name
    directUserAlias = (String) options.get("DirectUserAlias" + suffix);
    if (directUserAlias == null)
    {
      throw new IllegalArgumentException(
        "Missing JAAS module configuration: 'DirectUserAlias' is a required parameter for DirectUserAuthCode: "
          + directUserAlias);
    }
    if (logger.isDebugEnabled())
    {
      logger
        .debug("Saml2LoginModule.getConfigParameters : DirectUserAlias from Conf Parameters ="
          + directUserAlias);
    }

    // ------
    // User certification private key signer
    directUserSignAlgorithm = (String) options.get("DirectUserSignAlgorithm");
    // Algorithm name handed to Signature.getInstance when the challenge is signed.
    if (directUserSignAlgorithm == null)
    {
      throw new IllegalArgumentException(
        "Missing JAAS module configuration: 'DirectUserSignAlgorithm' is a required parameter for DirectUserAuthCode: "
          + directAuthTypeCodeValue);
    }
    if (logger.isDebugEnabled())
    {
      logger
        .debug("Saml2LoginModule.getConfigParameters : DirectUserSignAlgorithm from Conf Parameters ="
          + directUserSignAlgorithm);
    }

    // ------
    // User certification private key provider
    directUserSignProvider = (String) options.get("DirectUserSignProvider");
    // Resolved through getProvider at signing time, so it may name a cached PKCS#11 provider or an
    // installed one.
    if (directUserSignProvider == null)
    {
      throw new IllegalArgumentException(
        "Missing JAAS module configuration: 'DirectUserSignProvider' is a required parameter for DirectUserAuthCode: "
          + directAuthTypeCodeValue);
    }
    if (logger.isDebugEnabled())
    {
      logger
        .debug("Saml2LoginModule.getConfigParameters : DirectUserSignProvider from Conf Parameters ="
          + directUserSignProvider);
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
      logger.debug("authenticate: (domain = " + domain + " , user = " + userCodeValue + ")");

      // The key is loaded before any call to the manager, so keystore errors fail fast and are
      // wrapped like every other failure below.
      PrivateKey userKey = getPrivateKey();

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

      // The request is flagged as a direct request and asks for a session to be created.
      authnRequest.setRequestOnDirect(true);

      // get a session
      authnRequest.setRequireSession(true);

      // generate the request challenge
      AuthenticationClaim claim = new AuthenticationClaim();
      claim.setProcess(AuthenticateProcess.CHALLENGE);
      // The first round sends a single claim whose process is CHALLENGE, so the manager returns a
      // challenge instead of a verdict.
      authnRequest.setSecrets(new AuthenticationClaim[]
      { claim });
      if (logger.isDebugEnabled())
      {
        logger.debug("ask a challenge");
      }

      AuthenticationResponse[] authnResponse = this.getAuthenticationManager(domain).authenticate(
        new AuthenticationRequest[]
        { authnRequest });

      // analyze response
      if (authnResponse == null || authnResponse.length != 1)
      {
        throw new Exception("Challenge of system user " + userCodeValue
          + " failed. invalid number of Response");
      }
      // Exactly one response is expected for the one request sent; any other count aborts.
      AuthenticationResponse authn = authnResponse[0];

      // Anything other than a CHALLENGE response, including an immediate success, ends this flow.
      if (!Response.CHALLENGE.equals(authn.getResponse()))
      {
        throw new Exception("Challenge of system user " + userCodeValue + " failed. invalid Response");
      }

      // Exactly one challenge detail must come back; it is both the data to sign and the detail
      // echoed in the second round.
      AuthenticationChallengeDetail[] challenge = authn.getChallengeDetails();
      if (challenge == null || challenge.length != 1)
      {
        throw new Exception("Challenge of system user " + userCodeValue
          + " failed: invalid Challenge.");
      }

      // sign the challenge
      String challenge_string = challenge[0].getChallenge();
      if (logger.isDebugEnabled())
      {
        logger.debug("sign the challenge");
      }
      String signdata = signData(challenge_string, userKey);

      // The claim object is already inside the request's secrets array, so changing it here
      // switches the same request to an ASYNCHRONOUS claim carrying the signature. Channel, policy
      // and user stay unchanged for the second call.
      claim.setProcess(AuthenticateProcess.ASYNCHRONOUS);
      claim.setSecret(signdata);
      claim.setChallengeDetail(challenge[0]);

      if (logger.isDebugEnabled())
      {
        logger.debug("authenticate with the signed challenge");
      }
      // redo the authentication
      authnResponse = this.getAuthenticationManager(domain).authenticate(
        new AuthenticationRequest[]
        { authnRequest });

      // analyze response
      if (authnResponse == null || authnResponse.length != 1)
      {
        throw new Exception("Authentication of system user " + userCodeValue
          + " failed. invalid number of Response");
      }
      authn = authnResponse[0];

      // Success requires a SUCCESS response, a session with a non-null id, and a returned policy
      // id; missing any of these is treated as a failure.
      if (!Response.SUCCESS.equals(authn.getResponse()) || authn.getSession() == null
        || authn.getSession().getId() == null || authn.getAuthenticationPolicyId() == null)
      {
        throw new Exception("Authentication of system user " + userCodeValue + " failed.");
      }

      if (logger.isDebugEnabled())
      {
        logger.debug("successful authentication, get session info (group code)");
      }

      // get response session
      Session session = getAuthenticationManager(domain).getSessionInformation(authn.getSession());
      // ----- compute session expiration timestamp
      Calendar expiration = Calendar.getInstance();
      long now = System.currentTimeMillis();
      // The server's validity end is used only when it is present and still in the future;
      // otherwise expiry is now plus 900000 ms (1000*60*15, i.e. 15 minutes).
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

      // Bundles the session, user, channel, domain, policy and expiry; this object is what
      // authenticate returns.
      config = new JaasModuleIASPCallBack.Configuration(session, userCodeValue, chid.getId(), domain,
        authn.getAuthenticationPolicyId(), expiration);

    }
    catch (Exception e)
    {
      // Every failure, from keystore loading to a rejected signature, is reported as
      // AUTHENTICATION_COMMUNICATION with the cause attached.
      logger.error("PKI direct authentication failed " + e, e);
      throw new SessionPoolException(SessionPoolException.ErrorType.AUTHENTICATION_COMMUNICATION, e);
    }
    logger.trace("End");

    return config;
  }

  /**
   * Opens the configured keystore and returns the private key stored under the per-domain alias. A
   * null key is turned into an exception, and a file stream, when one is opened, is always closed.
   * Provider names starting with either PKCS#11 name use a cached provider built from the config
   * file and load with a null stream. Any other name is passed to KeyStore.getInstance, and the
   * keystore is read from the configured file path.
   */
  private PrivateKey getPrivateKey() throws KeyStoreException, NoSuchProviderException,
    NoSuchAlgorithmException, CertificateException, IOException, UnrecoverableKeyException,
    Exception
  {
    PrivateKey userKey = null;
    KeyStore keyStore = null;
    InputStream fis = null;
    try
    {
      // to load keystore
      if (directUserKeystoreProvider.startsWith("SunPKCS11")
        || directUserKeystoreProvider.startsWith("IBMPKCS11Impl"))
      {
        Provider p = getProvider(directUserKeystoreProvider, directUserPKCS11KeyStoreConfigFile);
        keyStore = KeyStore.getInstance(directUserKeystoreType, p);

        // PKCS11 keystores are loaded without an input stream
      }
      else
      {
        keyStore = KeyStore.getInstance(directUserKeystoreType, directUserKeystoreProvider);
        fis = new FileInputStream(directUserKeystore);
      }
      // The keystore password is decrypted only here; for PKCS#11, fis is still null, as a token
      // keystore requires.
      keyStore.load(fis, decryptSecretString(directUserKeystorePass).toCharArray());

      String keyStorePass = decryptSecretString(directUserKeyPass);
      // The key password is a per-domain option, decrypted before use. getKey returns null when
      // the alias has no key entry.
      userKey = (PrivateKey) keyStore.getKey(directUserAlias, keyStorePass.toCharArray());

      if (userKey == null)
      {
        throw new Exception("The Private key retrieved for the DirectUser " + userCodeValue
          + " is null.  Please check the certificate being used for the DirectUser. ");
      }
    }
    finally
    {
      // Closing in finally releases the file handle even when load or getKey throws.
      if (fis != null)
      {
        fis.close();
      }
    }
    return userKey;
  }

  /**
   * Returns the cached Provider for a name, creating and caching it on first use. The two PKCS#11
   * names are instantiated by reflection through a String constructor that takes the config path,
   * so neither class is needed at compile time. Any other name is looked up among the installed
   * providers and the config path is not used.
   */
  private Provider getProvider(String providerName, String configURL) throws Exception
  {
    Provider provider = providerMap.get(providerName);

    if (provider == null)
    {
      Class<?> psKlass;
      if (providerName.equals("SunPKCS11"))
      {
        psKlass = Class.forName("sun.security.pkcs11.SunPKCS11");
        Constructor<?> ctor = psKlass.getConstructor(new Class[]
        { String.class });
        provider = (Provider) ctor.newInstance(new Object[]
        { configURL });
      }
      else if (providerName.equals("IBMPKCS11Impl"))
      {
        psKlass = Class.forName("com.ibm.crypto.pkcs11impl.provider.IBMPKCS11Impl");
        Constructor<?> ctor = psKlass.getConstructor(new Class[]
        { String.class });
        provider = (Provider) ctor.newInstance(new Object[]
        { configURL });
      }
      else
      {
        provider = Security.getProvider(providerName);
      }
      // The provider is cached under its plain name, so later calls reuse it whatever config path
      // they pass.
      providerMap.put(providerName, provider);
    }
    return provider;
  }

  /**
   * Signs the challenge string's bytes, in the platform default charset, with the configured
   * algorithm and provider, and returns the signature as Base64 text. Any exception is logged and
   * null is returned instead of being thrown.
   */
  private String signData(String data, PrivateKey key)
  {
    String signature = null;
    try
    {

      // Passing the PKCS#11 config file matters only when the signing provider is one of the two
      // PKCS#11 names; otherwise getProvider ignores it.
      Provider p = getProvider(directUserSignProvider, directUserPKCS11KeyStoreConfigFile);
      Signature signer = Signature.getInstance(directUserSignAlgorithm, p);
      signer.initSign(key);
      signer.update(data.getBytes());
      byte[] sig = signer.sign();
      signature = Base64.encodeToString(sig, true);
      logger.debug("Challenge signed.");
    }
    catch (Exception e)
    {
      logger.error("Error in generating signature : " + e.getMessage(), e);
      e.printStackTrace();
    }

    return signature;
  }

  /**
   * Returns the secret decrypted by the helper when it starts with "{" followed by a known
   * algorithm key; otherwise it returns the secret unchanged, so plain text such as "changeit"
   * passes through as-is.
   */
  private final String decryptSecretString(String secret) throws Exception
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
