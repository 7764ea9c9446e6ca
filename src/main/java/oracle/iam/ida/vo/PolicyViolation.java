package oracle.iam.ida.vo;

import java.io.Serializable;

import oracle.iam.platform.entitymgr.vo.AbstractFixedEntity;

/**
 * A violation of an identity audit policy: the user it was found for, the policy, its status and the action taken on it.
 */
public class PolicyViolation extends AbstractFixedEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The attributes of the entity, by the names they are kept under.
	 */
	public static enum Attribute
	{
		ENTITY_ID("id"),
		POLICY_ID("policyId"),
		TARGET_USER_ID("targetUserId"),
		TARGET_ROLE_ID("targetRoleId"),
		STATUS("status"),
		ACTION("action"),
		COMMENT("comment");

		public final String attributeName;

		private Attribute(String attributeName)
		{
			this.attributeName = attributeName;
		}
	}

	public PolicyViolation()
	{
	}

	public PolicyViolation(String entityId, boolean childEntity)
	{
		super(entityId, childEntity);
	}

	@Override
	public String getEntityType()
	{
		return "PolicyViolation";
	}
}
