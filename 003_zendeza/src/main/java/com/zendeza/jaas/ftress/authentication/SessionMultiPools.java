package com.zendeza.jaas.ftress.authentication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SessionMultiPool<br/>
 * This class is used to retrieve sessions for different environments.<br/><br/>
 */
public class SessionMultiPools
{

	/**
	 * One entry per id, holding its callback and the last session it returned. The object also
	 * serves as the lock for that id.
	 */
	private class User
	{
		
		/** Attribute <code>serialVersionUID</code>. */
		private static final long serialVersionUID = -5829905954074857666L;
		/** Attribute <code>callback</code> . */
		final AuthenticateCallbackInf callback;
		/** Attribute <code>session</code> . */
		Object session;

		/**
		 * Constructor <code>User</code>
		 * @param callback
		 */
		User(AuthenticateCallbackInf callback)
		{
			super();
			this.callback = callback;
			this.session = null;
		}
	}
	
	public static interface AuthenticateCallbackInf
	{
		/** The connection parameters */
		public void init(String id, Map<String,?> cs) throws SessionPoolException;
		/** Authentication call-back to be implemented
		 * @throws SessionPoolException */
		public Object authenticate(String id) throws SessionPoolException;
		/** Authentication call-back to be implemented
		 * @throws SessionPoolException */
		public boolean checkSession(Object session) throws SessionPoolException;
		
	}

	/** Attribute <code>users</code> correspond to the users table. */
	private Map<String, User> users = new HashMap<String, User>();

	/**
	 * Constructor <code>SessionMultiPool</code>
	 * @param ids
	 * @param cls Callback class to be instantiated for each id.
	 * @param connectionProperties
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 */
	public SessionMultiPools(List<String> ids, Class<? extends AuthenticateCallbackInf> cls, Map<String, ?> connectionProperties) throws InstantiationException,
			IllegalAccessException, ClassNotFoundException, SessionPoolException
	{

		// Each id gets its own callback from the no-arg constructor. With a duplicate id both
		// callbacks are initialized but the later one replaces the earlier. An empty list yields a
		// pool that returns null for every id.
		for (String id : ids)
		{
			AuthenticateCallbackInf acb = cls.newInstance();
			acb.init(id, connectionProperties);
			users.put(id, new User(acb));
		}
	}

	/**
	 * Method <code>acquireSession</code>
	 * @param id The connection factory id
	 * @param forceReconnection
	 * @return
	 * @throws SessionPoolException 
	 */
	public Object acquireSession(String id, boolean forceReconnection) throws SessionPoolException{
		
		User user = users.get(id);
		if (user != null)
		{
			// Locking per user lets different ids authenticate concurrently while reconnects for
			// the same id run one at a time.
			synchronized (user)
			{
				Object con = user.session;
				// Short-circuit: checkSession is called only on a non-null cached session and only
				// when no reconnection is forced.
				if (con == null || forceReconnection || ! user.callback.checkSession(con))
				{
					// did not exist reconnect 
					con = user.callback.authenticate(id);
					// A null from authenticate is returned without touching the cache, so the
					// previous session stays stored.
					if (con == null)
					{
						return con;
					}
					user.session = con;
				}
				return con;
			}
		}
		
		// An unknown id returns null rather than throwing.
		return null;
	}

	/**
	 * Method <code>acquireSession</code>
	 * open a session corresponding for the factory id. The session need to be released {@link #releaseSession(String, Object)} when done
	 * @param id The connection factory id
	 * @return  session
	 * @throws SessionPoolException 
	 */
	public Object acquireSession(String id) throws SessionPoolException{
		
	    return acquireSession(id,false);
	}

	/**
	 * Method <code>releaseSession</code>
	 * @param id The connection factory id
	 * @param session
	 */
	public void releaseSession(String id,Object session){
	}
}
