package oracle.iam.ida.vo;

import java.io.Serializable;

import oracle.iam.policyengine.vo.PolicyConstants;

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
		/**
		 * These names are the keys passed to getAttribute and setAttribute; renaming one moves
		 * where the value is stored and read.
		 */
		ENTITY_ID("id"),
		POLICY_ID("policyId"),
		TARGET_USER_ID("targetUserId"),
		TARGET_ROLE_ID("targetRoleId"),
		STATUS("status"),
		ACTION("action"),
		COMMENT("comment"),
		SEVERITY("severity"),
		DETECTION_COUNT("detectionCount");

		public final String attributeName;

		private Attribute(String attributeName)
		{
			this.attributeName = attributeName;
		}
	}

	/**
	 * The states of a violation; each is kept under its resource bundle key.
	 */
	public static enum Status
	{
		/**
		 * Each key equals its constant's name, so name() and resourceBundleKey agree for every
		 * status.
		 */
		PREVIEW("PREVIEW"),
		OPEN("OPEN"),
		ASSIGNED("ASSIGNED"),
		REMEDIATION_IN_PROGRESS("REMEDIATION_IN_PROGRESS"),
		REMEDIATION_UNDER_REVIEW("REMEDIATION_UNDER_REVIEW"),
		REMEDIATION_COMPLETED("REMEDIATION_COMPLETED"),
		EXPIRED("EXPIRED"),
		CLOSED("CLOSED");

		public final String resourceBundleKey;

		private Status(String resourceBundleKey)
		{
			this.resourceBundleKey = resourceBundleKey;
		}

		/** The status kept under the key, or null. */
		public static Status resourceBundleKeyToInstance(String resourceBundleKey)
		{
			// Linear scan over the constants; a null or unknown key returns null, since equals on
			// a stored key never matches null.
			for (Status status : values())
				if (status.resourceBundleKey.equals(resourceBundleKey))
					return status;
			return null;
		}
	}

	/**
	 * The actions taken on a violation; each is kept under its resource bundle key.
	 */
	public static enum Action
	{
		CREATE("CREATE"),
		OPEN("OPEN"),
		ASSIGN("ASSIGN"),
		CAUSE_ACTION("CAUSE_ACTION"),
		COMPLETE("COMPLETE"),
		EXPIRE("EXPIRE"),
		CLOSE("CLOSE");

		public final String resourceBundleKey;

		private Action(String resourceBundleKey)
		{
			this.resourceBundleKey = resourceBundleKey;
		}

		/** The action kept under the key, or null. */
		public static Action resourceBundleKeyToInstance(String resourceBundleKey)
		{
			// A null or unmatched key returns null rather than throwing.
			for (Action action : values())
				if (action.resourceBundleKey.equals(resourceBundleKey))
					return action;
			return null;
		}
	}

	/**
	 * The attributes a fetch adds from the target user, the remediator and the detections; they
	 * are not stored with the violation.
	 */
	public static enum ForeignAttribute
	{
		TARGET_USER_LOGIN("targetUserLogin"),
		TARGET_USER_DISPLAY_NAME("targetUserDisplayName"),
		TARGET_USER_EMAIL("targetUserEmail"),
		TARGET_USER_EMPLOYEE_NUMBER("targetUserEmployeeNumber"),
		TARGET_USER_TITLE("targetUserTitle"),
		TARGET_USER_MANAGER_NAME("targetUserManagerName"),
		TARGET_USER_ORGANIZATION_NAME("targetUserOrganizationName"),
		REMEDIATOR_USER_ID("remediatorUserId"),
		REMEDIATOR_USER_DISPLAY_NAME("remediatorUserDisplayName"),
		REMEDIATOR_ROLE_ID("remediatorRoleId"),
		REMEDIATOR_ROLE_DISPLAY_NAME("remediatorRoleDisplayName"),
		REMEDIATOR_ASSIGN_DATE("remediatorAssignDate"),
		LAST_DETECTED_DATE("lastDetectedDate");

		public final String attributeName;

		private ForeignAttribute(String attributeName)
		{
			this.attributeName = attributeName;
		}
	}

	/**
	 * The names a search may use to find violations by the scan or the request that found them.
	 */
	public static enum SearchPseudoAttribute
	{
		SCAN_TOKEN("scanToken"),
		REQUEST_ID("requestId");

		public final String attributeName;

		private SearchPseudoAttribute(String attributeName)
		{
			this.attributeName = attributeName;
		}
	}

	/**
	 * status and action are plain fields, not entity attributes, so the STATUS and ACTION
	 * attribute names are never read by these accessors.
	 */
	private Status status;

	private Action action;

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

	public String getPolicyId()
	{
		// toKey also accepts an id stored as a non-String, e.g. a Long 42 reads back as "42".
		return toKey(getAttribute(Attribute.POLICY_ID.attributeName));
	}

	public void setPolicyId(String policyId)
	{
		setAttribute(Attribute.POLICY_ID.attributeName, policyId);
	}

	public String getTargetUserId()
	{
		return toKey(getAttribute(Attribute.TARGET_USER_ID.attributeName));
	}

	public void setTargetUserId(String targetUserId)
	{
		setAttribute(Attribute.TARGET_USER_ID.attributeName, targetUserId);
	}

	public String getTargetRoleId()
	{
		return toKey(getAttribute(Attribute.TARGET_ROLE_ID.attributeName));
	}

	public void setTargetRoleId(String targetRoleId)
	{
		setAttribute(Attribute.TARGET_ROLE_ID.attributeName, targetRoleId);
	}

	public String getComment()
	{
		// A cast, not toString: a comment stored as a non-String throws ClassCastException.
		return (String) getAttribute(Attribute.COMMENT.attributeName);
	}

	public void setComment(String comment)
	{
		setAttribute(Attribute.COMMENT.attributeName, comment);
	}

	public PolicyConstants.Severity getSeverity()
	{
		Object severity = getAttribute(Attribute.SEVERITY.attributeName);
		// Accepts the stored enum or text naming one of its constants; any other text throws
		// IllegalArgumentException from valueOf.
		return severity == null || severity instanceof PolicyConstants.Severity ? (PolicyConstants.Severity) severity
				: PolicyConstants.Severity.valueOf(severity.toString());
	}

	public void setSeverity(PolicyConstants.Severity severity)
	{
		setAttribute(Attribute.SEVERITY.attributeName, severity);
	}

	/** How many scans have found the violation. */
	public int getDetectionCount()
	{
		Object count = getAttribute(Attribute.DETECTION_COUNT.attributeName);
		// An absent count reads as 0; any Number type works, and a long is narrowed to int.
		return count == null ? 0 : ((Number) count).intValue();
	}

	public void setDetectionCount(int detectionCount)
	{
		setAttribute(Attribute.DETECTION_COUNT.attributeName, detectionCount);
	}

	public String getTargetUserLogin()
	{
		// There is no setter here; the value is null when that attribute was not put on the
		// entity.
		return (String) getAttribute(ForeignAttribute.TARGET_USER_LOGIN.attributeName);
	}

	private static String toKey(Object key)
	{
		return key == null ? null : key.toString();
	}
}
