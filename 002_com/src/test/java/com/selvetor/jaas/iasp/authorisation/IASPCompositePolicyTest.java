/*
 * Checks how the composite policy routes checks: FunctionPermission goes to the CustomPolicy
 * member, and PropertyPermission goes to the plain policy. The asked list records which member saw
 * each check. The file also checks that refresh reaches every member, that destroy installs the
 * first member that is not a CustomPolicy as the system policy, and that the three permission
 * types hash by name alone.
 */
package com.selvetor.jaas.iasp.authorisation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zendeza.jaas.ftress.authorisation.AssetFunctionPermission;
import com.zendeza.jaas.ftress.authorisation.CustomPolicy;
import com.zendeza.jaas.ftress.authorisation.FunctionPermission;
import com.zendeza.jaas.ftress.authorisation.UserTransactionPermission;

import java.security.Permission;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.PropertyPermission;
import java.util.Set;

import org.junit.Test;

public class IASPCompositePolicyTest {

	/**
	 * Shared by both inner policies and filled in call order. JUnit makes a new test instance for
	 * each test, so every test starts with an empty list.
	 */
	private final List<String> asked = new ArrayList<String>();

	/** A custom policy named like IASPPolicy, that grants the permissions named "granted". */
	class LikeIASPPolicy extends CustomPolicy {
		int refreshed;

		public boolean implies(ProtectionDomain domain, Permission permission) {
			asked.add("custom " + permission.getName());
			// Grants only permissions named "granted", so the result shows which member answered.
			return permission.getName().equals("granted");
		}

		public void refresh() {
			refreshed++;
		}
	}

	/** A plain policy that grants the permissions named "granted". */
	class Plain extends Policy {
		public boolean implies(ProtectionDomain domain, Permission permission) {
			asked.add("plain " + permission.getName());
			return permission.getName().equals("granted");
		}
	}

	@Test
	public void routesFtressPermissionsToCustomPoliciesAndOthersToTheRest() {
		IASPCompositePolicy composite = new IASPCompositePolicy(Arrays.<Policy>asList(new LikeIASPPolicy(), new Plain()));
		ProtectionDomain domain = new ProtectionDomain(null, null);

		assertTrue(composite.implies(domain, new FunctionPermission("granted")));
		assertFalse(composite.implies(domain, new FunctionPermission("denied")));
		assertTrue(composite.implies(domain, new PropertyPermission("granted", "read")));
		assertFalse(composite.implies(domain, new PropertyPermission("denied", "read")));
		// Exactly four entries in this order show that each check reached one member only.
		assertEquals(Arrays.asList("custom granted", "custom denied", "plain granted", "plain denied"), asked);
		// A composite with no policies denies.
		assertFalse(new IASPCompositePolicy().implies(domain, new PropertyPermission("granted", "read")));
	}

	@Test
	public void permissionsOfOneNameAreOneKeyInAHashSet() {
		// Six permissions with three names make three keys, so actions play no part in equals and
		// hashCode.
		Set<Permission> set = new HashSet<Permission>(Arrays.<Permission>asList(new FunctionPermission("view"),
				new FunctionPermission("view", "GUESTS"), new AssetFunctionPermission("audit"),
				new AssetFunctionPermission("audit", "BRANCHES"), new UserTransactionPermission("open"),
				new UserTransactionPermission("open", "CUSTOMERS")));
		assertEquals(3, set.size());
	}

	@Test
	public void refreshReachesEveryPolicy() {
		LikeIASPPolicy custom = new LikeIASPPolicy();
		// The null member does not stop refresh, and the custom member is refreshed exactly once.
		new IASPCompositePolicy(Arrays.<Policy>asList(custom, null)).refresh();
		assertEquals(1, custom.refreshed);
	}

	@Test
	public void destroyPutsTheFirstOtherPolicyBack() {
		// The system policy is saved here and restored in finally, because destroy replaces it for
		// the whole JVM.
		Policy before = Policy.getPolicy();
		Plain plain = new Plain();
		try {
			new IASPCompositePolicy(Arrays.<Policy>asList(new LikeIASPPolicy(), plain)).destroy();
			// The custom member comes first but is passed over; the plain member is installed.
			assertSame(plain, Policy.getPolicy());
		} finally {
			Policy.setPolicy(before);
		}
	}
}
