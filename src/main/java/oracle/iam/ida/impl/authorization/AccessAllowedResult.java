package oracle.iam.ida.impl.authorization;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Authorization result signalling that access is allowed, optionally
 * restricted by an obligation in the form of search criteria.
 */

final class AccessAllowedResult extends IDAAuthorizationResult {

	/**
	 * Null means no obligation; set only by the one-argument constructor, so the no-argument form
	 * always reports no obligation.
	 */
	private SearchCriteria obligation;
	
	public AccessAllowedResult() {
		super();
	}
	
	public AccessAllowedResult(final SearchCriteria obligation) {
		super();
		this.obligation = obligation;
	}
	
	@Override
	public boolean isAllowed() {
		return true;
	}
	
	/**
	 * Passing null to the one-argument constructor also yields false here.
	 */
	public boolean hasObligation() {
		return null != obligation;
	}
	public SearchCriteria getObligation() {
		return obligation;
	}
}
