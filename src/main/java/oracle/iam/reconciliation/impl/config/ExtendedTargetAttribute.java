/*
 * Copies every TargetAttribute property and then resolves a Transformer instance. A transformer
 * name configured on the attribute is instantiated through Sys.getObject. Otherwise a built-in
 * transformer is chosen from the profile's resource type: User profiles match on the attribute
 * name, while Role and Organization profiles match on the OIM description name. When nothing
 * matches, getTransformerInstance returns null.
 */
package oracle.iam.reconciliation.impl.config;

import oracle.iam.reconciliation.config.api.Transformer;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.impl.Constants;
import oracle.iam.reconciliation.impl.OrgNameToKeyTransformer;
import oracle.iam.reconciliation.impl.ParentOrgNameToKeyTransformer;
import oracle.iam.reconciliation.impl.RoleCategoryNameToKeyTransformer;
import oracle.iam.reconciliation.impl.RoleUniqueNameTransformer;
import oracle.iam.reconciliation.impl.UserManagerLoginToKeyTransformer;
import oracle.iam.reconciliation.utils.Sys;

public class ExtendedTargetAttribute extends TargetAttribute {
	private Transformer transformerInstance;

	public ExtendedTargetAttribute(ExtendedForm form, TargetAttribute ta) {
		super(ta.getName(), ta.getType(), ta.isKeyField(),
				ta.isEncrypted(), ta.isRequired(),
				ta.getStagingField(), ta.isMls(), ta.getDefaultValue());

		setOIMAttribute(ta.getOIMAttribute());
		setParentRef(ta.isParentRef());
		setPrimary(ta.isPrimary());
		setRef(ta.getRef());
		setTransformer(ta.getTransformer());

		String transformer = getTransformer();
		if (null != transformer) {
			transformerInstance = Sys.getObject(Transformer.class, transformer);
		}

		// Each built-in default applies only while no transformer has been resolved, so a
		// configured transformer always takes precedence.
		if (form.profile.getResourceType() == ResourceType.User) {
			if (null == transformerInstance && "usr_manager_key".equals(name)) {
				transformerInstance = new UserManagerLoginToKeyTransformer();
			}

			if (null == transformerInstance && "act_key".equals(name)) {
				transformerInstance = new OrgNameToKeyTransformer();
			}
		} else if (form.profile.getResourceType() == ResourceType.Role) {
			if (null == transformerInstance && Constants.ENTITYATTRIB_ROLE_NAME.equals(getOIMDescName())) {
				transformerInstance = new RoleUniqueNameTransformer();
			}

			if (null == transformerInstance && "Role Category Key".equals(getOIMDescName())) {
				transformerInstance = new RoleCategoryNameToKeyTransformer();
			}
		} else if (form.profile.getResourceType() == ResourceType.Organization) {
			if (null == transformerInstance && "parent_key".equals(getOIMDescName())) {
				transformerInstance = new ParentOrgNameToKeyTransformer();
			}
		}
	}

	public Transformer getTransformerInstance() {
		return transformerInstance;
	}
}
