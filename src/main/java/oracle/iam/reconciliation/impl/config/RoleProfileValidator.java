package oracle.iam.reconciliation.impl.config;

import oracle.iam.reconciliation.config.vo.Profile;

/**
 * Role profiles get the base data-length check, then mapping checks of OIM attribute names and
 * columns against entity metadata.
 */
public class RoleProfileValidator extends ProfileValidator {

	@Override
	protected void validate(Profile profile) {
		super.validate(profile);
		validateDescNameColNameAndMapping(profile);	
	}

}
