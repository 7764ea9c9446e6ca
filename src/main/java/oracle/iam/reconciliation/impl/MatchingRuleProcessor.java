package oracle.iam.reconciliation.impl;

import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.dao.event.ReconBatch;
import oracle.iam.reconciliation.dao.event.ReconEvent;

/**
 * Interface to be implemented by classes which process
 * the event and apply the matching rule.
 * 
 */
public interface MatchingRuleProcessor {

    /**
     * Evaluates the matching rule for a single event; implementations may record orchestrations in
     * procResult.
     */
    public void match(ReconEvent event, Profile profile, ProcessResult procResult);

    /**
     * Evaluates the matching rule against the data collected in Event.
     * @param batch
     * @param profile
     */
    public void match(ReconBatch batch, Profile profile, ProcessResult procResult);
}
