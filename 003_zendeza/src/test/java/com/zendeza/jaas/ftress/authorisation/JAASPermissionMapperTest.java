/*
 * Tests how the mapper reads a value of the form
 * selectorIndex,resourceIndex,actions,permissionClass. The key may match exactly, as a regular
 * expression, or through numbered dot-key lists. It also tests how missing fields fall back and
 * how an unmapped key fails.
 */
package com.zendeza.jaas.ftress.authorisation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zendeza.jaas.exceptions.JaasModuleException;

import java.util.Properties;

import org.junit.Test;

public class JAASPermissionMapperTest {

	private static final String FUNCTION = "com.zendeza.jaas.ftress.authorisation.FunctionPermission";

	/**
	 * Takes alternating key and value arguments; an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static JAASPermissionMapper mapper(String... entries) {
		Properties p = new Properties();
		for (int i = 0; i < entries.length; i += 2) {
			p.setProperty(entries[i], entries[i + 1]);
		}
		return new JAASPermissionMapper(p);
	}

	@Test
	public void readsTheFieldsOfAnExactKey() throws Exception {
		// In "2,1,pay,..." the first field (2) is the function selector index and the second (1)
		// is the resource index.
		JAASPermissionMapper m = mapper("/secure/pay.jsp", "2,1,pay," + FUNCTION);
		assertArrayEquals(new String[] { FUNCTION }, m.getPermissionClass("/secure/pay.jsp"));
		assertArrayEquals(new String[] { "pay" }, m.getActionNames("/secure/pay.jsp"));
		assertArrayEquals(new int[] { 2 }, m.getFunctionSelectorParameterIndex("/secure/pay.jsp"));
		assertArrayEquals(new int[] { 1 }, m.getResourceParameterIndex("/secure/pay.jsp"));
	}

	@Test
	public void matchesAPatternKey() throws Exception {
		// The key acts as a pattern, so "/secure/.*" matches a nested path.
		JAASPermissionMapper m = mapper("/secure/.*", "0,0,view," + FUNCTION);
		assertArrayEquals(new String[] { "view" }, m.getActionNames("/secure/a/b.jsp"));
		assertArrayEquals(new int[] { 0 }, m.getFunctionSelectorParameterIndex("/secure/a/b.jsp"));
	}

	@Test
	public void readsNumberedListsOfADotKey() throws Exception {
		// svc.pay.0 and svc.pay.1 give one list entry each: the first fields give 1,2 and the
		// second fields give 3,4.
		JAASPermissionMapper m = mapper("svc.pay.0", "1,3", "svc.pay.1", "2,4");
		assertArrayEquals(new int[] { 1, 2 }, m.getFunctionSelectorParameterIndex("svc.pay"));
		assertArrayEquals(new int[] { 3, 4 }, m.getResourceParameterIndex("svc.pay"));
	}

	@Test
	public void allowNeedsNoFields() throws Exception {
		// ALLOW needs no fields. The action is lower-case "allow", the actions string is the given
		// action, and the name falls back to the key when there are no arguments.
		JAASPermissionMapper m = mapper("/public/.*", "ALLOW");
		assertArrayEquals(new String[] { "allow" }, m.getActionNames("/public/x.jsp"));
		assertEquals("allow", m.getActionsFromFunctionSelParamIndx("/public/x.jsp", "allow", null));
		assertEquals("/public/x.jsp", m.getNameFromResourceSelParamIndx("/public/x.jsp", null));
	}

	@Test
	public void missingFieldsFallBack() throws Exception {
		// Without a third and fourth field, the class comes from DefaultPermission and the action
		// name falls back to the key, for both a path and a dot key.
		JAASPermissionMapper m = mapper("/secure/x.jsp", "0,0", "DefaultPermission", FUNCTION, "svc.x", "0,0");
		assertArrayEquals(new String[] { FUNCTION }, m.getPermissionClass("/secure/x.jsp"));
		assertArrayEquals(new String[] { "/secure/x.jsp" }, m.getActionNames("/secure/x.jsp"));
		assertArrayEquals(new String[] { "svc.x" }, m.getActionNames("svc.x"));
		try {
			// With a single field, reading the resource index throws NumberFormatException.
			mapper("/secure/x.jsp", "0").getResourceParameterIndex("/secure/x.jsp");
			fail();
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void anUnmappedKeyFailsWith10014() {
		try {
			// An unmapped key fails with 10014 and a fixed reason.
			mapper("/secure/x.jsp", "0,0,view").getActionNames("/other.jsp");
			fail();
		} catch (JaasModuleException e) {
			assertEquals(10014, e.getErrorCode());
			assertEquals("Could not map resource to permission", e.getReason());
		}
	}

	@Test
	public void buildsActionsAndNameFromTheCallArguments() throws Exception {
		// transaction.properties translates "wire" into "transfer"
		JAASPermissionMapper m = mapper("svc.pay", "1,2,pay");
		// The indexes count from 1. Selector 1 picks "wire", which is translated to "transfer" and
		// appended to "pay". Resource 2 picks "ACC-1".
		Object[] args = { "wire", "ACC-1" };
		assertEquals("pay,transfer", m.getActionsFromFunctionSelParamIndx("svc.pay", "pay", args));
		assertEquals("ACC-1", m.getNameFromResourceSelParamIndx("svc.pay", args));
		// With null arguments, the name falls back to the key.
		assertEquals("svc.pay", m.getNameFromResourceSelParamIndx("svc.pay", null));
	}
}
