/*
 * Checks the layout of the array the principal mapper returns: fixed slots in a fixed order, with
 * null wherever a value is missing. Two authentication occurrences take two slots, and none still
 * take one, so the example map gives 9 entries and an empty map gives 8. A null map gives null
 * rather than an array.
 */
package com.selvetor.jaas.iasp.principals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selvetor.service.iasp.authn.AuthenticationOccurrence;
import com.selvetor.service.iasp.authn.SessionId;
import com.selvetor.service.iasp.authn.policy.AuthenticationPolicyId;
import com.selvetor.service.iasp.role.RoleId;
import com.selvetor.service.iasp.user.UserId;
import com.zendeza.jaas.ftress.principals.DomainPrincipal;
import com.zendeza.jaas.ftress.principals.SimpleFtressGroup;
import com.zendeza.jaas.ftress.principals.SimpleFtressPrincipal;
import com.zendeza.jaas.ftress.principals.jboss.ALSIPrincipal;
import com.zendeza.jaas.ftress.principals.jboss.AuthenticationLevelPrincipal;

import java.security.Principal;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class IASPPrincipalMapperTest {

	@Test
	public void fillsOneSlotPerValueInAFixedOrder() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserCode", new UserId("alice"));
		map.put("UniqueAuthenticationTypes", new AuthenticationOccurrence[] {
				new AuthenticationOccurrence(new AuthenticationPolicyId("PASSWORD")),
				new AuthenticationOccurrence(new AuthenticationPolicyId("OTP")) });
		map.put("PALSI", new SessionId("user-session"));
		map.put("Roles", new RoleId[0]);
		map.put("ALSI", new SessionId("direct-session"));
		map.put("Domain", "CORP");

		Principal[] principals = new IASPPrincipalMapper().mapToPrincipals(map);
		// The order is: user, one level per occurrence, an empty slot, the user session from
		// PALSI, the Roles group (built even from zero roles), the direct session from ALSI,
		// another empty slot, and then the domain.
		assertEquals(Arrays.<Principal>asList(new SimpleFtressPrincipal("alice"), new AuthenticationLevelPrincipal("PASSWORD"),
				new AuthenticationLevelPrincipal("OTP"), null, new ALSIPrincipal("user-session"),
				new SimpleFtressGroup("Roles"), new ALSIPrincipal("direct-session"), null, new DomainPrincipal("CORP")),
				Arrays.asList(principals));
		// The list comparison does not show which session is direct, so the flag is asserted on
		// each slot: set for ALSI, clear for PALSI.
		assertTrue(((ALSIPrincipal) principals[6]).isDirectAlsi());
		assertTrue(!((ALSIPrincipal) principals[4]).isDirectAlsi());
	}

	@Test
	public void keepsAnEmptySlotForMissingOccurrences() {
		assertEquals(8, new IASPPrincipalMapper().mapToPrincipals(new HashMap<String, Object>()).length);
		assertNull(new IASPPrincipalMapper().mapToPrincipals(null));
	}
}
