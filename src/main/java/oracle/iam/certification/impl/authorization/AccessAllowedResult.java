package oracle.iam.certification.impl.authorization;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Signals that access was granted, optionally carrying an obligation
 * to be applied by the caller.
 *
 */
class AccessAllowedResult extends CertificationAuthorizationResult {

	// Obligation to be applied by user search advice method
    private SearchCriteria obligation;

    /**
     * Default constructor
     */
    public AccessAllowedResult() {
        // intentionally left blank
    }

    /**
     * Initializes new instance.
     *
     * @param obligation optional.
     */
    public AccessAllowedResult(SearchCriteria obligation)
    {
        // The obligation may be null, in which case hasObligation reports false and the caller
        // applies no extra filter.
        super();

        this.obligation = obligation;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAllowed() {
        // Every instance of this class means access was granted, whether or not an obligation is
        // attached.
        return true;
    }

    /**
     * Is an obligation to be enforced by the caller?
     *
     * @return true, if an obligation should be applied.
     */
    public boolean hasObligation() {
        return (null != obligation);
    }

    /**
     * Retrieves the obligation, if any.
     *
     * @return the obligation, if one.
     * @see hasObligation
     */
    public SearchCriteria getObligation() {
        return obligation;
    }
}
