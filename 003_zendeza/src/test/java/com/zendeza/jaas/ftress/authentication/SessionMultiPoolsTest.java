/*
 * Tests the pool with a counting callback whose sessions are the numbers 1, 2, 3 of successive
 * sign-ins. The number that comes back shows whether a session was reused, renewed on expiry or
 * forced.
 */
package com.zendeza.jaas.ftress.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class SessionMultiPoolsTest {

	/** Signs in by counting; a session stays valid while its number is not in "expired". */
	public static class CountingCallback implements SessionMultiPools.AuthenticateCallbackInf {
		/**
		 * Static state shared by every callback instance the pool makes; pool() resets it before
		 * each test.
		 */
		static int signIns;
		static Integer expired;
		static boolean refuse;

		public void init(String id, Map<String, ?> cs) {
		}

		public Object authenticate(String id) {
			// When refuse is set, sign-in gives null.
			return refuse ? null : Integer.valueOf(++signIns);
		}

		public boolean checkSession(Object session) {
			// Only the session equal to expired is invalid, so while expired is null every session
			// is valid.
			return !session.equals(expired);
		}
	}

	private SessionMultiPools pool() throws Exception {
		CountingCallback.signIns = 0;
		CountingCallback.expired = null;
		CountingCallback.refuse = false;
		return new SessionMultiPools(Arrays.asList("CORP", "TEST"), CountingCallback.class,
				Collections.<String, Object>emptyMap());
	}

	@Test
	public void reusesTheSessionOfEachIdWhileItIsValid() throws Exception {
		SessionMultiPools pool = pool();
		Object corp = pool.acquireSession("CORP");
		assertSame(corp, pool.acquireSession("CORP"));
		// TEST keeps its own session, so two sign-ins happen in all.
		assertNotSame(corp, pool.acquireSession("TEST"));
		assertEquals(2, CountingCallback.signIns);
	}

	@Test
	public void signsInAgainWhenTheSessionExpiredOrWhenForced() throws Exception {
		SessionMultiPools pool = pool();
		Object first = pool.acquireSession("CORP");
		// Marking session 1 expired makes the next acquire sign in again and give 2. The forced
		// acquire then signs in even though 2 is still valid, giving 3.
		CountingCallback.expired = (Integer) first;
		Object second = pool.acquireSession("CORP");
		assertEquals(Integer.valueOf(2), second);
		assertEquals(Integer.valueOf(3), pool.acquireSession("CORP", true));
	}

	@Test
	public void keepsTheLastSessionWhenSignInGivesNone() throws Exception {
		SessionMultiPools pool = pool();
		Object first = pool.acquireSession("CORP");
		CountingCallback.refuse = true;
		// The failed forced sign-in answers null but does not replace the stored session, so the
		// next plain acquire gets the first one back.
		assertNull(pool.acquireSession("CORP", true));
		CountingCallback.refuse = false;
		assertSame(first, pool.acquireSession("CORP"));
	}

	@Test
	public void answersNullForAnUnknownId() throws Exception {
		// An id outside the list given at construction answers null rather than throwing.
		assertNull(pool().acquireSession("OTHER"));
	}
}
