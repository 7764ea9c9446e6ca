package oracle.iam.ida.vo;

import java.io.Serializable;
import java.util.Date;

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
		RISK_ACCEPTED_EXPIRATION("riskAcceptedExpiration"),
		REMEDIATION_REQUEST_ID("remediationRequestId");

		public final String attributeName;

		private Attribute(String attributeName)
		{
			this.attributeName = attributeName;
		}
	}

	/**
	 * The states of a cause; each is kept under its resource bundle key.
	 */
	public static enum Status
	{
		ACTIVE("ACTIVE"),
		RISK_ACCEPTED("RISK_ACCEPTED"),
		REMEDIATION_REQUESTED("REMEDIATION_REQUESTED"),
		MANUALLY_FIXED("MANUALLY_FIXED"),
		RESOLVED("RESOLVED");

		public final String resourceBundleKey;

		private Status(String resourceBundleKey)
		{
			this.resourceBundleKey = resourceBundleKey;
		}

		/** The status kept under the key, or null. */
		public static Status resourceBundleKeyToInstance(String resourceBundleKey)
		{
			// Exact, case-sensitive match; a null or unknown key falls through to null, so callers
			// have to check the result before using it.
			for (Status status : values())
				if (status.resourceBundleKey.equals(resourceBundleKey))
					return status;
			return null;
		}
	}

	/**
	 * The actions taken on a cause; each is kept under its resource bundle key.
	 */
	public static enum Action
	{
		ACTIVATE("ACTIVATE"),
		ACCEPT_RISK("ACCEPT_RISK"),
		REQUEST_REMEDIATION("REQUEST_REMEDIATION"),
		FIXED_MANUALLY("FIXED_MANUALLY"),
		RESOLVE("RESOLVE");

		public final String resourceBundleKey;

		private Action(String resourceBundleKey)
		{
			this.resourceBundleKey = resourceBundleKey;
		}

		/** The action kept under the key, or null. */
		public static Action resourceBundleKeyToInstance(String resourceBundleKey)
		{
			// Same rule as Status: a null or unknown key gives null, not an exception.
			for (Action action : values())
				if (action.resourceBundleKey.equals(resourceBundleKey))
					return action;
			return null;
		}
	}

	/**
	 * The attributes a fetch adds from the rule that found the cause; they are not stored with it.
	 */
	public static enum ForeignAttribute
	{
		/**
		 * No getter here; read it from the attribute map by this name.
		 */
		RULE_CONDITION("ruleCondition");

		public final String attributeName;

		private ForeignAttribute(String attributeName)
		{
			this.attributeName = attributeName;
		}
	}

	/**
	 * The names a search may use to find causes by the scan or the request that found them.
	 */
	public static enum SearchPseudoAttribute
	{
		/**
		 * These names only select causes and are never kept on one, so no getter or setter reads
		 * them.
		 */
		SCAN_TOKEN("scanToken"),
		REQUEST_ID("requestId");

		public final String attributeName;

		private SearchPseudoAttribute(String attributeName)
		{
			this.attributeName = attributeName;
		}
	}

	/**
	 * Status, action and cause are fields, not map entries: setAttribute under STATUS, ACTION or
	 * CAUSE does not change them, and their setters do not change the map.
	 */
	private Status status;

	private Action action;

	private PolicyViolationCauseDetails cause;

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

	public Status getStatus()
	{
		return status;
	}

	public void setStatus(Status status)
	{
		this.status = status;
	}

	public Action getAction()
	{
		return action;
	}

	public void setAction(Action action)
	{
		this.action = action;
	}

	public String getPolicyViolationId()
	{
		// Any stored type comes back as its text, so a numeric ID reads as "42"; a missing one
		// stays null.
		return toKey(getAttribute(Attribute.POLICY_VIOLATION_ID.attributeName));
	}

	public void setPolicyViolationId(String policyViolationId)
	{
		setAttribute(Attribute.POLICY_VIOLATION_ID.attributeName, policyViolationId);
	}

	public String getRuleId()
	{
		return toKey(getAttribute(Attribute.RULE_ID.attributeName));
	}

	public void setRuleId(String ruleId)
	{
		setAttribute(Attribute.RULE_ID.attributeName, ruleId);
	}

	/** The name of the rule that found the cause. */
	public String getRuleName()
	{
		// Read only here: no setter fills NAME. The value is cast, so anything but a String in the
		// map throws ClassCastException.
		return (String) getAttribute(Attribute.NAME.attributeName);
	}

	/** The cause in detail; kept as XML under the cause attribute while stored. */
	public PolicyViolationCauseDetails getCause()
	{
		return cause;
	}

	public void setCause(PolicyViolationCauseDetails cause)
	{
		this.cause = cause;
	}

	public String getComment()
	{
		return (String) getAttribute(Attribute.COMMENT.attributeName);
	}

	public void setComment(String value)
	{
		setAttribute(Attribute.COMMENT.attributeName, value);
	}

	public String getRemediationEntityType()
	{
		return (String) getAttribute(Attribute.REMEDIATION_ENTITY_TYPE.attributeName);
	}

	public void setRemediationEntityType(String value)
	{
		setAttribute(Attribute.REMEDIATION_ENTITY_TYPE.attributeName, value);
	}

	public String getRemediationEntityId()
	{
		return toKey(getAttribute(Attribute.REMEDIATION_ENTITY_ID.attributeName));
	}

	public void setRemediationEntityId(String remediationEntityId)
	{
		setAttribute(Attribute.REMEDIATION_ENTITY_ID.attributeName, remediationEntityId);
	}

	public String getRemediationEntityParentId()
	{
		return toKey(getAttribute(Attribute.REMEDIATION_ENTITY_PARENT_ID.attributeName));
	}

	public void setRemediationEntityParentId(String remediationEntityParentId)
	{
		setAttribute(Attribute.REMEDIATION_ENTITY_PARENT_ID.attributeName, remediationEntityParentId);
	}

	public Date getRiskAcceptedExpiration()
	{
		// Cast, not converted: the map has to hold a Date or null under this name.
		return (Date) getAttribute(Attribute.RISK_ACCEPTED_EXPIRATION.attributeName);
	}

	public void setRiskAcceptedExpiration(Date value)
	{
		setAttribute(Attribute.RISK_ACCEPTED_EXPIRATION.attributeName, value);
	}

	public String getRemediationRequestId()
	{
		// Unlike the other IDs this one is cast, not turned into text, so it has to be stored as a
		// String.
		return (String) getAttribute(Attribute.REMEDIATION_REQUEST_ID.attributeName);
	}

	public void setRemediationRequestId(String value)
	{
		setAttribute(Attribute.REMEDIATION_REQUEST_ID.attributeName, value);
	}

	private static String toKey(Object key)
	{
		return key == null ? null : key.toString();
	}
}
