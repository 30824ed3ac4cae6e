package com.zendeza.jaas.ftress.authentication;

import java.util.List;
import java.util.Map;

/**
 * SessionPoolSingleton<br/>
 * 
 * ftress does not use pool now. Only single session.
 */

public interface SessionPoolSingleton
{

	/**
	 * Method <code>getInstance</code>
	 * @param ids
	 * @param cls Class to be intanciated for each id.
	 * @param connectionProperties
	 * @throws SessionPoolException 
	 */
    @SuppressWarnings("unchecked")
    SessionMultiPools getInstance(List<String> ids, Class <? extends SessionMultiPools.AuthenticateCallbackInf> cls, Map <String, ?> connectionProperties) throws SessionPoolException;

}
