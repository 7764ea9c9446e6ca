/*
 * Runs the base profile validation and then profileMatchingRuleCheck.
 */
package oracle.iam.reconciliation.impl.config;

import oracle.iam.reconciliation.config.vo.Profile;

public class MembershipProfileValidator extends ProfileValidator {

	protected void validate(Profile profile) {
		super.validate(profile);
	    profileMatchingRuleCheck(profile);
	}
}
