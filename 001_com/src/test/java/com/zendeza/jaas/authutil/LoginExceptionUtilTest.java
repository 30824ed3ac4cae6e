/*
 * Checks how the error code and the message are read from LoginException text of the form
 * errorMsg=...##errorCode=....
 */
package com.zendeza.jaas.authutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.security.auth.login.LoginException;

import org.junit.Test;

public class LoginExceptionUtilTest {

	@Test
	public void readsCodeAndMessageUpToTheDelimiter() {
		LoginException e = new LoginException("errorMsg=Transefer code and customer alsi is null##errorCode=10001");
		assertEquals("10001", LoginExceptionUtil.getLoginExceptionErrorCode(e));
		assertEquals("Transefer code and customer alsi is null", LoginExceptionUtil.getLoginExceptionErrorMsg(e));
		assertEquals("10015", LoginExceptionUtil.getLoginExceptionErrorCode(new LoginException("SAML authentication failed: errorCode=10015")));
	}

	@Test
	public void answersNullWithoutAValue() {
		// Text without tags, an empty value or a null message each give null rather than an
		// exception.
		LoginException noTags = new LoginException("IOException");
		assertNull(LoginExceptionUtil.getLoginExceptionErrorCode(noTags));
		assertNull(LoginExceptionUtil.getLoginExceptionErrorMsg(noTags));
		assertNull(LoginExceptionUtil.getLoginExceptionErrorCode(new LoginException("errorCode=")));
		assertNull(LoginExceptionUtil.getLoginExceptionErrorMsg(new LoginException(null)));
	}
}
