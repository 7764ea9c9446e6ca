/*
 * Serves as a base for attribute pre-process handlers: execute returns null for both single and
 * bulk orchestrations, cancel returns false, and compensate and initialize do nothing. Subclasses
 * can override these and call invalidateCache, which flushes five attribute-related cache
 * categories one after another.
 */
package oracle.iam.configservice.impl.handlers;

import java.util.HashMap;

import oracle.iam.configservice.api.Constants;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.cache.Cache;

public abstract class AttributePreprocessHandler implements PreProcessHandler {
	public EventResult execute(long processId, long eventId, Orchestration orchestration) {
		return null;
	}

	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		return null;
	}

	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
	}

	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}

	public void initialize(HashMap<String, String> parameters) {
	}

	/**
	 * Whole categories are flushed rather than single keys, so every entry cached under any of
	 * these five categories is dropped.
	 */
	protected void invalidateCache() {
		Cache cache = Cache.getInstance();
		cache.flushCategory(Constants.Cache.CACHE_CATEGORY.getValue());
		cache.flushCategory(Constants.Cache.ATTRIBUTES.getValue());
		cache.flushCategory(Constants.Cache.SEARCH_RESULTS_TABLE_ATTRIBUTES.getValue());
		cache.flushCategory(Constants.Cache.SIMPLE_SEARCH_ATTRIBUTES.getValue());
		cache.flushCategory(Constants.Cache.ADVANCED_SEARCH_ATTRIBUTES.getValue());
	}
}
