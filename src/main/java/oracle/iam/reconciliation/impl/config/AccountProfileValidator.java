/*
 * After the base validation, requires a profile whose owner type is not Organization to have at
 * least one mapped ITResource attribute on its top-level form, and throws ConfigException
 * otherwise.
 */
package oracle.iam.reconciliation.impl.config;

import java.util.List;

import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.config.vo.Type;
import oracle.iam.reconciliation.exception.ConfigException;

public class AccountProfileValidator extends ProfileValidator {

	protected void validate(Profile profile) {
		super.validate(profile);

		if (profile.getOwnerType() == ResourceType.Organization)
			return;

		List<TargetAttribute> mapping = profile.getForm().getMappedAttributes();
		// Stops at the first ITResource attribute found; an empty mapping list falls through to
		// the exception.
		for (TargetAttribute attrib : mapping) {
			if (attrib.getType() == Type.ITResource)
				return;
		}
		throw new ConfigException(profile,
				"Profile :" + profile.getName() + " : ITResource type mapped attribute not defined");
	}
}
