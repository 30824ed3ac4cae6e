/*
 * Checks how the installed authorisation policy answers each permission type for two signed-in
 * subjects, and that any other permission falls through to the policy it wraps. Both subjects come
 * from a full sign-in through the test host before any test runs, so every check sees the
 * principals a real sign-in produces. A refusal may come back as false or as a JaasModuleException
 * with code 10005. The permitted helper folds both into false, and any other error code fails the
 * test.
 */
package com.selvetor.jaas.iasp.authorisation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selvetor.jaas.iasp.TestHost;
import com.zendeza.jaas.exceptions.JaasModuleException;
import com.zendeza.jaas.ftress.authorisation.AssetFunctionPermission;
import com.zendeza.jaas.ftress.authorisation.AssetTransactionPermission;
import com.zendeza.jaas.ftress.authorisation.AuthorisationUtil;
import com.zendeza.jaas.ftress.authorisation.FunctionPermission;
import com.zendeza.jaas.ftress.authorisation.UserTransactionPermission;

import java.security.Permission;
import java.security.Policy;
import java.util.Properties;
import java.util.PropertyPermission;

import javax.security.auth.Subject;

import org.junit.BeforeClass;
import org.junit.Test;

public class IASPPolicyTest {

	private static Subject alice;
	private static Subject bob;

	@BeforeClass
	public static void signIn() throws Exception {
		alice = TestHost.signIn("alice", "alice-pw");
		bob = TestHost.signIn("bob", "bob-pw");
	}

	private static boolean permitted(Subject subject, Permission permission) {
		try {
			return new AuthorisationUtil().permitted(subject, permission);
		} catch (JaasModuleException e) {
			assertEquals(10005, e.getErrorCode());
			return false;
		}
	}

	@Test
	public void functionPermissionAsksForTheFunctionOrForItOnEachGroup() {
		assertTrue(permitted(alice, new FunctionPermission("view")));
		assertFalse(permitted(alice, new FunctionPermission("manage")));
		assertFalse(permitted(bob, new FunctionPermission("view")));
		assertTrue(permitted(alice, new FunctionPermission("view", "OWN_GROUP")));
		assertTrue(permitted(alice, new FunctionPermission("view", "CUSTOMERS")));
		// A comma list is granted only when every listed group is: OWN_GROUP passes alone, but
		// adding GUESTS makes the pair fail.
		assertFalse(permitted(alice, new FunctionPermission("view", "OWN_GROUP,GUESTS")));
	}

	@Test
	public void assetFunctionPermissionAsksForEachAssetGroup() {
		assertTrue(permitted(alice, new AssetFunctionPermission("audit", "BRANCHES")));
		assertFalse(permitted(alice, new AssetFunctionPermission("audit", "BRANCHES,VAULTS")));
		assertTrue(permitted(alice, new AssetFunctionPermission("view")));
	}

	@Test
	public void assetTransactionPermissionAsksForEachAssetOrEachTransaction() {
		assertTrue(permitted(alice, new AssetTransactionPermission("pay", "ACC-1")));
		assertFalse(permitted(alice, new AssetTransactionPermission("pay", "ACC-1,ACC-2")));
		// With no asset given, the comma list names transactions instead: pay and refund both
		// pass, but close does not, so the second list fails.
		assertTrue(permitted(alice, new AssetTransactionPermission("pay,refund")));
		assertFalse(permitted(alice, new AssetTransactionPermission("pay,close")));
		assertFalse(permitted(bob, new AssetTransactionPermission("pay")));
		// An empty asset string is refused for bob, just as the bare transaction is.
		assertFalse(permitted(bob, new AssetTransactionPermission("pay", "")));
	}

	@Test
	public void userTransactionPermissionAsksOnTheCallersGroup() {
		assertTrue(permitted(alice, new UserTransactionPermission("open")));
		assertFalse(permitted(bob, new UserTransactionPermission("open")));
	}

	@Test
	public void otherPermissionsGoToTheWrappedPolicyWhichDestroyPutsBack() {
		// The cast relies on the filter start inside the @BeforeClass sign-in having already
		// installed the composite policy.
		IASPCompositePolicy composite = (IASPCompositePolicy) Policy.getPolicy();
		assertTrue(permitted(alice, new PropertyPermission("user.home", "read")));
		try {
			composite.destroy();
			assertFalse(Policy.getPolicy() instanceof IASPCompositePolicy);
			// After destroy, the restored policy answers for this class's own protection domain
			// without any subject check. It grants even manage, which alice is refused above.
			assertTrue(Policy.getPolicy().implies(getClass().getProtectionDomain(), new FunctionPermission("manage")));
		} finally {
			// Policy is JVM-wide, so reinstalling the composite in finally keeps later tests from
			// running without it.
			Policy.setPolicy(composite);
		}
	}

	@Test
	public void refreshReloadsTheConfiguration() throws Exception {
		// A one-element array lets the anonymous subclass count calls, because a captured local
		// must be effectively final.
		final int[] loads = { 0 };
		IASPPolicy policy = new IASPPolicy() {
			protected Properties loadFtressConfig() throws JaasModuleException {
				loads[0]++;
				return super.loadFtressConfig();
			}
		};
		policy.refresh();
		// The expected count of 2 includes any load made while the policy is constructed, not only
		// the load from refresh.
		assertEquals(2, loads[0]);
	}
}
