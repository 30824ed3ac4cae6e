/*
 * Checks three things, each failure by its error code: service-code authorisation built from call
 * arguments, the allow rule for paths, and loading the mapping by resource name or by URL.
 */
package com.zendeza.jaas.authutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selvetor.jaas.iasp.TestHost;
import com.zendeza.jaas.authutil.exceptions.AuthCAndAuthZException;

import java.io.File;
import java.util.Properties;

import javax.security.auth.Subject;

import org.junit.Test;

public class AuthCAndAuthZUtilTest {

	@Test
	public void serviceCodeChecksAPermissionBuiltFromTheCallArguments() throws Exception {
		Subject alice = TestHost.signIn("alice", "alice-pw");
		Properties mapping = AuthCAndAuthZUtil.loadMappingProperties("URLMapping.properties");

		// svc.view=2,1,OWN_GROUP,FunctionPermission: the name is argument 1, the actions are
		// OWN_GROUP and argument 2 as transaction.properties translates it ("own" is CUSTOMERS)
		AuthCAndAuthZUtil.authorisationCheck(mapping, "svc.view", alice, new Object[] { "view", "own" }, true);
		// The same name with GUESTS as the second argument is refused with 10005, so the
		// translated action takes part in the check.
		try {
			AuthCAndAuthZUtil.authorisationCheck(mapping, "svc.view", alice, new Object[] { "view", "GUESTS" }, true);
			fail();
		} catch (AuthCAndAuthZException e) {
			assertEquals(10005, e.getErrorCode());
		}
		// A null first argument, which gives the permission name, fails with 25006.
		try {
			AuthCAndAuthZUtil.authorisationCheck(mapping, "svc.view", alice, new Object[] { null, "own" }, true);
			fail();
		} catch (AuthCAndAuthZException e) {
			assertEquals(25006, e.getErrorCode());
		}
	}

	@Test
	public void isAllowedOnlyForAllowEntries() throws Exception {
		// Loads the same mapping from a file URL rather than by resource name.
		Properties mapping = AuthCAndAuthZUtil.loadMappingProperties(new File("src/test/resources/URLMapping.properties")
				.toURI().toURL());
		// Only a path mapped to ALLOW answers true; a mapped secure path and an unmapped path both
		// answer false.
		assertTrue(AuthCAndAuthZUtil.isAllowed(mapping, "/secure/open/a.jsp"));
		assertFalse(AuthCAndAuthZUtil.isAllowed(mapping, "/secure/index.jsp"));
		assertFalse(AuthCAndAuthZUtil.isAllowed(mapping, "/unmapped.jsp"));
	}

	@Test
	public void aMissingOrUnreadableMappingFails() throws Exception {
		// The two loaders fail with different codes: 25001 for a resource name that is not found,
		// and 25002 for a URL that cannot be read.
		try {
			AuthCAndAuthZUtil.loadMappingProperties("NoSuchMapping.properties");
			fail();
		} catch (AuthCAndAuthZException e) {
			assertEquals(25001, e.getErrorCode());
		}
		try {
			AuthCAndAuthZUtil.loadMappingProperties(new File("NoSuchMapping.properties").toURI().toURL());
			fail();
		} catch (AuthCAndAuthZException e) {
			assertEquals(25002, e.getErrorCode());
		}
	}
}
