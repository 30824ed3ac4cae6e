package com.zendeza.jaas.ftress.authentication;

import java.util.List;
import java.util.Map;

/**
 * SessionPoolSingletonImpl<br/><br/>
 * 
 * ftress does not use pool now. Only single session.
 */
public class SessionPoolSingletonImpl implements SessionPoolSingleton {

    /**
     * Static, so it is shared by all implementations' instances. volatile lets the double-checked
     * lock publish a fully constructed pool.
     */
    private static volatile SessionMultiPools instance;

    @SuppressWarnings("unchecked")
    @Override
    public SessionMultiPools getInstance(List<String> ids, Class< ? extends SessionMultiPools.AuthenticateCallbackInf> cls,
            Map<String, ?> connectionProperties) throws SessionPoolException{
		// After the first success, the arguments of later calls are ignored.
		if(instance != null)
	    	return instance;	    	

		synchronized (SessionPoolSingletonImpl.class) {
			if(instance == null){
				try{
				instance = new SessionMultiPools(ids,cls,connectionProperties);	
				} catch (SessionPoolException e) {
					// A callback's typed failure keeps its error code.
					throw e;
				} catch (Exception e) {
					// Any other construction failure is wrapped as NONE with its message and cause.
					// instance stays null, so the next call tries again.
					throw new SessionPoolException(SessionPoolException.ErrorType.NONE,e.getMessage(),e);
				}
			}
		}
		return instance;
    }

}
