/*
 * Member-less Policy base; IASPCompositePolicy sends FtressPermission checks only to these.
 */
package com.zendeza.jaas.ftress.authorisation;

import java.security.Policy;

public abstract class CustomPolicy extends Policy {
}
