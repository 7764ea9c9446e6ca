/*
 * Second reconciliation stage: applies action rules to one event or to a whole batch, adding
 * outcomes to the shared ProcessResult.
 */
package oracle.iam.reconciliation.impl;

import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.dao.event.ReconBatch;
import oracle.iam.reconciliation.dao.event.ReconEvent;

public interface ActionRuleProcessor {
	
	public void process(ReconEvent reconEvent,Profile profile,ProcessResult result);
	public void process(ReconBatch batch,Long modifier, Profile profile,ProcessResult result);
}
