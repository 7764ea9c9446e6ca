package oracle.iam.ida.vo;

import java.io.Serializable;

import oracle.iam.platform.entitymgr.vo.AbstractFixedEntity;

/**
 * A cause of a violation of an identity audit policy: the rule that found it, the entity to remediate, its status and the action taken on it.
 */
public class PolicyViolationCause extends AbstractFixedEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The attributes of the entity, by the names they are kept under.
	 */
	public static enum Attribute
	{
		ENTITY_ID("id"),
		POLICY_VIOLATION_ID("policyViolationId"),
		RULE_ID("ruleId"),
		NAME("name"),
		CAUSE("cause"),
		STATUS("status"),
		ACTION("action"),
		COMMENT("comment"),
		REMEDIATION_ENTITY_TYPE("remediationEntityType"),
		REMEDIATION_ENTITY_ID("remediationEntityId"),
		REMEDIATION_ENTITY_PARENT_ID("remediationEntityParentId"),
		RISK_ACCEPTED_EXPIRATION("riskAcceptedExpiration");

		public final String attributeName;

		private Attribute(String attributeName)
		{
			this.attributeName = attributeName;
		}
	}

	public PolicyViolationCause()
	{
	}

	public PolicyViolationCause(String entityId, boolean childEntity)
	{
		super(entityId, childEntity);
	}

	@Override
	public String getEntityType()
	{
		return "PolicyViolationCause";
	}
}
