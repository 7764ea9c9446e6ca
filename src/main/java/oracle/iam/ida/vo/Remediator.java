package oracle.iam.ida.vo;

import java.io.Serializable;

import oracle.iam.platform.entitymgr.vo.AbstractFixedEntity;

/**
 * The remediator of a policy violation: a user or a group (role), the user acting for them, and
 * whether the assignment is the active one.
 */
public class Remediator extends AbstractFixedEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** The kinds of remediator, by the names the workflow gives them. */
	public static enum RemediatorType
	{
		User,
		Group
	}

	/** The attributes of a remediator, by the names the entity manager stores them under. */
	public static enum Attribute
	{
		POLICY_VIOLATION_ID("policyViolationId"),
		REMEDIATOR_USER_KEY("remediatorUserKey"),
		REMEDIATOR_ROLE_KEY("remediatorRoleKey"),
		PROXY_USER_KEY("proxyUserKey"),
		IS_ACTIVE("isActive"),
		CREATE_DATE("createDate");

		public final String attributeName;

		private Attribute(String attributeName)
		{
			this.attributeName = attributeName;
		}
	}

	/** The attributes read from the remediator user and role. */
	public static enum ForeignAttribute
	{
		REMEDIATOR_USER_DISPLAY_NAME("remediatorUserDisplayName"),
		REMEDIATOR_ROLE_DISPLAY_NAME("remediatorRoleDisplayName");

		public final String attributeName;

		private ForeignAttribute(String attributeName)
		{
			this.attributeName = attributeName;
		}
	}

	public Remediator()
	{
	}

	public Remediator(String entityId, boolean childEntity)
	{
		super(entityId, childEntity);
	}

	@Override
	public String getEntityType()
	{
		return "Remediator";
	}

	public String getPolicyViolationId()
	{
		// Cast, not turned into text as the keys are: a non-String value under this name throws
		// ClassCastException.
		return (String) getAttribute(Attribute.POLICY_VIOLATION_ID.attributeName);
	}

	public void setPolicyViolationId(String policyViolationId)
	{
		setAttribute(Attribute.POLICY_VIOLATION_ID.attributeName, policyViolationId);
	}

	public String getRemediatorUserKey()
	{
		// Set as a Long but read as text: setRemediatorUserKey(17L) reads back as "17"; an unset
		// key gives null.
		return toKey(getAttribute(Attribute.REMEDIATOR_USER_KEY.attributeName));
	}

	public void setRemediatorUserKey(Long remediatorUserKey)
	{
		setAttribute(Attribute.REMEDIATOR_USER_KEY.attributeName, remediatorUserKey);
	}

	public String getRemediatorRoleKey()
	{
		return toKey(getAttribute(Attribute.REMEDIATOR_ROLE_KEY.attributeName));
	}

	public void setRemediatorRoleKey(Long remediatorRoleKey)
	{
		setAttribute(Attribute.REMEDIATOR_ROLE_KEY.attributeName, remediatorRoleKey);
	}

	public String getProxyUserKey()
	{
		// No setter in this class; any stored type reads back as its text.
		return toKey(getAttribute(Attribute.PROXY_USER_KEY.attributeName));
	}

	public void setIsActive(boolean isActive)
	{
		// Autoboxed to Boolean; there is no getter, so read it from the map under IS_ACTIVE.
		setAttribute(Attribute.IS_ACTIVE.attributeName, isActive);
	}

	public String getRemediatorUserDisplayName()
	{
		// Nothing in this class sets the display names; they are only there when the map already
		// holds them under the ForeignAttribute names.
		return (String) getAttribute(ForeignAttribute.REMEDIATOR_USER_DISPLAY_NAME.attributeName);
	}

	public String getRemediatorRoleDisplayName()
	{
		return (String) getAttribute(ForeignAttribute.REMEDIATOR_ROLE_DISPLAY_NAME.attributeName);
	}

	/** A stored key in its text form, as the callers compare it with user and role keys. */
	private static String toKey(Object key)
	{
		return key == null ? null : key.toString();
	}
}
