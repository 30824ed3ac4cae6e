/*
 * Drives the permission tag through a mock request and page context, using subjects signed in
 * through TestHost. The tag includes its body when the session subject holds the permission and
 * skips it otherwise. It throws JspException when it has no subject or cannot build the
 * permission.
 */
package com.zendeza.jaas.jsp.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.selvetor.jaas.iasp.TestHost;
import com.zendeza.jaas.ftress.authorisation.FunctionPermission;

import javax.security.auth.Subject;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

public class HasPermissionTagTest {

	private static Subject alice;
	private static Subject bob;

	@BeforeClass
	public static void signIn() throws Exception {
		alice = TestHost.signIn("alice", "alice-pw");
		bob = TestHost.signIn("bob", "bob-pw");
	}

	/**
	 * Stores the subject in the session only when one is given, and sets the type only when it is
	 * non-null, so null leaves the tag's default type. Name and resource are always set, even to
	 * null.
	 */
	private static HasPermissionTag tag(Subject subject, String type, String name, String resource) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		if (subject != null) {
			request.getSession().setAttribute(TestHost.SESSION_SUBJECT, subject);
		}
		HasPermissionTag tag = new HasPermissionTag();
		tag.setPageContext(new MockPageContext(TestHost.context(), request, new MockHttpServletResponse()));
		if (type != null) {
			tag.setType(type);
		}
		tag.setName(name);
		tag.setResource(resource);
		return tag;
	}

	@Test
	public void showsTheBodyOnlyWhenTheSubjectHoldsThePermission() throws Exception {
		// With the default type, alice holds pay and bob does not. With a resource, alice holds
		// pay on ACC-1 but not on ACC-2.
		assertEquals(Tag.EVAL_BODY_INCLUDE, tag(alice, null, "pay", null).doStartTag());
		assertEquals(Tag.SKIP_BODY, tag(bob, null, "pay", null).doStartTag());
		assertEquals(Tag.EVAL_BODY_INCLUDE, tag(alice, null, "pay", "ACC-1").doStartTag());
		assertEquals(Tag.SKIP_BODY, tag(alice, null, "pay", "ACC-2").doStartTag());
		assertEquals(Tag.EVAL_BODY_INCLUDE, tag(alice, FunctionPermission.class.getName(), "view", null).doStartTag());
		assertEquals(Tag.SKIP_BODY, tag(alice, FunctionPermission.class.getName(), "manage", null).doStartTag());
	}

	@Test
	public void failsWithoutASubjectOrAPermissionType() {
		// Each of the five tags must throw: no subject, a blank type, an unknown class, a class
		// that is not a permission, and a null name.
		HasPermissionTag[] tags = { tag(null, null, "pay", null), tag(alice, " ", "pay", null),
				tag(alice, "com.example.NoSuchPermission", "pay", null), tag(alice, "java.lang.String", "pay", null),
				tag(alice, null, null, null) };
		for (HasPermissionTag tag : tags) {
			try {
				tag.doStartTag();
				fail();
			} catch (JspException expected) {
			}
		}
	}
}
