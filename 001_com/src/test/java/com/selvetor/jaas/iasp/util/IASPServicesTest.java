/*
 * Tests the session pool and the IASP services with the system user of domain CORP. The system
 * user signs in either by password or by signing a challenge with a key from a PKCS12 keystore,
 * and a valid session is reused until it expires. Refused credentials come back as an
 * AUTHENTICATION_COMMUNICATION error. A transfer code taken from a SAML response gives the user
 * and their roles once only. The pki helper adds keystore options to the TestHost options, and
 * directSession reads the session name from a pooled entry.
 */
package com.selvetor.jaas.iasp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selvetor.jaas.iasp.TestHost;
import com.selvetor.service.iasp.authn.AuthenticationManager;
import com.selvetor.service.iasp.authn.SessionId;
import com.selvetor.service.iasp.authn.transfer.SessionTransfer;
import com.selvetor.service.iasp.authn.transfer.SessionTransferId;
import com.selvetor.service.iasp.role.RoleId;
import com.zendeza.jaas.exceptions.JaasModuleException;
import com.zendeza.jaas.ftress.authentication.SessionMultiPools;
import com.zendeza.jaas.ftress.authentication.SessionPoolException;
import com.zendeza.jaas.ftress.authentication.SessionPoolSingleton;
import com.zendeza.jaas.ftress.principals.jboss.ALSIPrincipal;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class IASPServicesTest {

	/**
	 * The only id given to every pool and service here, so "CORP" is the id each test acquires.
	 */
	private static final List<String> DOMAINS = Arrays.asList("CORP");

	/** A pool singleton that makes a new pool each time and counts them. */
	public static class NewPoolEachTime implements SessionPoolSingleton {
		/**
		 * Static and never reset. The transfer test checks it is 1 right after IASPServices is
		 * built, so that test must be the only user of this class.
		 */
		static int pools;

		public SessionMultiPools getInstance(List<String> ids, Class<? extends SessionMultiPools.AuthenticateCallbackInf> cls,
				Map<String, ?> connectionProperties) throws SessionPoolException {
			try {
				pools++;
				return new SessionMultiPools(ids, cls, connectionProperties);
			} catch (Exception e) {
				// Any failure to build the pool is wrapped with ErrorType.NONE, so a caller only
				// sees the SessionPoolException that the interface declares.
				throw new SessionPoolException(SessionPoolException.ErrorType.NONE, e);
			}
		}
	}

	/**
	 * Options for the SYSPKI sign-in, where keys ending in ".CORP" apply to that domain only. The
	 * alias picks the signing key: the tests below expect "sysuser" to be accepted and "intruder"
	 * to be refused.
	 */
	private static Map<String, Object> pki(String alias) {
		Map<String, Object> options = TestHost.options();
		options.put("LoginModuleUserAuthType", "SYSPKI");
		options.put("DirectUserKeystoreProvider", "SUN");
		options.put("DirectUserKeystore", "src/test/resources/sysuser.p12");
		options.put("DirectUserKeystorePass", "changeit");
		options.put("DirectUserKeyPass.CORP", "changeit");
		options.put("DirectUserKeystoreType", "PKCS12");
		options.put("DirectUserAlias.CORP", alias);
		options.put("DirectUserSignAlgorithm", "SHA256withRSA");
		options.put("DirectUserSignProvider", "SunRsaSign");
		return options;
	}

	/**
	 * Casts a pooled entry to the Configuration and takes the name of the first ALSIPrincipal of
	 * its subject. This throws if the entry is of another type or the subject holds no such
	 * principal.
	 */
	private static String directSession(Object pooled) {
		return ((JaasModuleIASPCallBack.Configuration) pooled).getSubject().getPrincipals(ALSIPrincipal.class)
				.iterator().next().getName();
	}

	@Test
	public void theSystemUserSignsInByPasswordOncePerValidSession() throws Exception {
		SessionMultiPools pool = new SessionMultiPools(DOMAINS, JaasModuleAuthenticateCallbackUP.class, TestHost.options());
		Object first = pool.acquireSession("CORP");
		// A second acquire while the session is valid gives back the same object, with no new
		// sign-in.
		assertSame(first, pool.acquireSession("CORP"));
		// getSessionInformation declares InvalidSessionException, so getting through the call
		// without an exception shows the server knows this session name.
		new AuthenticationManager().getSessionInformation(new SessionId(directSession(first)));

		((JaasModuleIASPCallBack.Configuration) first).expiration = Calendar.getInstance();
		// The expiration set to now just above marks the entry as expired. This acquire therefore
		// signs in again and gives a new object with another session name.
		Object second = pool.acquireSession("CORP");
		assertNotSame(first, second);
		assertTrue(!directSession(first).equals(directSession(second)));
	}

	@Test
	public void theSystemUserSignsInBySigningAChallenge() throws Exception {
		SessionMultiPools pool = new SessionMultiPools(DOMAINS, JaasModuleAuthenticateCallbackPKI.class, pki("sysuser"));
		Object pooled = pool.acquireSession("CORP");
		assertSame(pooled, pool.acquireSession("CORP"));
		new AuthenticationManager().getSessionInformation(new SessionId(directSession(pooled)));
	}

	@Test
	public void aWrongPasswordOrAnotherKeyIsRefused() throws Exception {
		Map<String, Object> wrongPassword = TestHost.options();
		wrongPassword.put("LoginModuleUserPassword.CORP", "wrong");
		List<Map<String, Object>> refused = new ArrayList<Map<String, Object>>();
		refused.add(wrongPassword);
		refused.add(pki("intruder"));
		for (Map<String, Object> options : refused) {
			// Picks the callback from the options: only the pki map holds DirectUserAlias.CORP.
			Class<? extends SessionMultiPools.AuthenticateCallbackInf> callback = options.containsKey("DirectUserAlias.CORP")
					? JaasModuleAuthenticateCallbackPKI.class : JaasModuleAuthenticateCallbackUP.class;
			try {
				new SessionMultiPools(DOMAINS, callback, options).acquireSession("CORP");
				fail();
			} catch (SessionPoolException e) {
				// Both a wrong password and an unaccepted key come back with this same error type.
				assertEquals(SessionPoolException.ErrorType.AUTHENTICATION_COMMUNICATION, e.getErrorCode());
			}
		}
	}

	@Test
	public void aTransferCodeWorksOnceAndRolesComeBack() throws Exception {
		String xml = new String(Base64.getDecoder().decode(TestHost.samlResponse("alice", "alice-pw", "CORP")),
				StandardCharsets.UTF_8);
		// Captures the text of the first AttributeValue that follows the transfer-code attribute,
		// up to the next '<'. For example, 4T_SessionTransferCode"><saml:AttributeValue x="y">ABC<
		// gives ABC.
		Matcher code = Pattern.compile("4T_SessionTransferCode\"><saml:AttributeValue[^>]*>([^<]+)<").matcher(xml);
		assertTrue(code.find());
		Map<String, Object> options = pki("sysuser");
		// Makes IASPServices build its pool through NewPoolEachTime, so the pools built can be
		// counted.
		options.put("SessionPoolSingletonClass", NewPoolEachTime.class.getName());
		IASPServices services = new IASPServices(DOMAINS, options);
		assertEquals(1, NewPoolEachTime.pools);

		SessionTransfer transfer = services.getSessionTransfer(new SessionTransferId(code.group(1)), "CORP");
		assertEquals("alice", transfer.getSession().getUserId().getId());
		RoleId[] roles = services.getCustomerRoles(transfer.getSession().getUserId(), "CORP");
		// Compares the roles in order, so getCustomerRoles must give TELLER before AUDITOR.
		assertArrayEquals(new String[] { "TELLER", "AUDITOR" }, new String[] { roles[0].getId(), roles[1].getId() });
		try {
			// Using the same code a second time fails with 10001, which shows that a transfer code
			// works once.
			services.getSessionTransfer(new SessionTransferId(code.group(1)), "CORP");
			fail();
		} catch (JaasModuleException e) {
			assertEquals(10001, e.getErrorCode());
		}
	}
}
