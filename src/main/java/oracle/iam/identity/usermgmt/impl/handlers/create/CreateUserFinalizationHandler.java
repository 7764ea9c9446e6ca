/*
 * Finalizes user creation by flushing the cache entry keyed by the upper-cased user login. For a
 * single orchestration this runs after the base class's finalization, and for a bulk orchestration
 * it runs once for each parameter map.
 */
package oracle.iam.identity.usermgmt.impl.handlers.create;

import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.handlers.base.UserFinalizationHandler;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.cache.Cache;

public class CreateUserFinalizationHandler extends UserFinalizationHandler{

	@Override
	public void finalize(long processId, long eventId,Orchestration orchestration) {
		
		// The base finalization runs first, and the cache flush follows it.
		super.finalize(processId, eventId, orchestration);
		
		HashMap<String, Object> params = Utils.getParameters(orchestration);
		flushUserLoginFromCacheStore(params);
	}
	
	/**
	 * The login is looked up under the attribute's name key. The flushed entry is the upper-case
	 * form, so "jdoe" flushes "JDOE", and nothing happens when the key is absent or its value is
	 * null.
	 */
	private void flushUserLoginFromCacheStore(HashMap<String, Object> params){
		if(params.containsKey(UserManagerConstants.AttributeName.USER_LOGIN.getName())){
			Cache cache = Cache.getInstance();
			String valueToFlush = (String)params.get(UserManagerConstants.AttributeName.USER_LOGIN.getName());
			if(valueToFlush!=null){
				cache.flushEntry(valueToFlush.toUpperCase());
				LoggerHolder.LOGGER.log(Level.INFO, "[Flushed userlogin from cache] : "+valueToFlush);
			}
		}
	}
	

	@Override
	public void initialize(HashMap<String, String> parameters) {
		// No operation
		
	}
	
	
	/**
	 * The bulk variant does not call the base finalization. It flushes one entry per parameter
	 * map, in array order.
	 */
	@Override
	public void finalize(long processId, long eventId, BulkOrchestration orchestration) {
		
		final HashMap<String, Object>[] paramsList = Utils.getParameters(orchestration);
		for (final HashMap<String, Object> params : paramsList) {
			flushUserLoginFromCacheStore(params);
		}

	}

}
