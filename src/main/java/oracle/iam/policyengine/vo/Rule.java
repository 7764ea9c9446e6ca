package oracle.iam.policyengine.vo;

import oracle.iam.platform.entitymgr.vo.AbstractFixedEntity;

/**
 * a class which represent rule.
 */
public class Rule extends AbstractFixedEntity
{
	private static final long serialVersionUID = -9094112852034862928L;

	/**
	 * Maps rule fields to the attribute keys under which they are stored and searched.
	 */
	public static enum Attribute
	{
		ENTITY_ID("id"),
		NAME("name"),
		CREATE_DATE("create"),
		CREATE_BY_ID("createById"),
		UPDATE_DATE("update"),
		UPDATE_BY_ID("updateById"),
		TYPE_ID("typeId"),
		STATUS("status"),
		LOCKED("locked"),
		DATA_LEVEL("dataLevel"),
		DESCRIPTION("description"),
		OWNER_ID("ownerId"),
		GROOVY_EXPERSSION("groovyExpression"),
		CONDITION("condition");

		private static final long serialVersionUID = 0L;
		public final String attributeName;

		private Attribute(String attributeName)
		{
			this.attributeName = attributeName;
		}
	}

	/**
	 * Attribute keys for owner details that are fetched alongside a rule rather than set on it.
	 */
	public static enum ForeignAttribute
	{
		OWNER_FIRST_NAME("ownerFirstName"),
		OWNER_LAST_NAME("ownerLastName"),
		OWNER_DISPLAY_NAME("ownerDisplayName"),
		OWNER_EMAIL("ownerEmail"),
		OWNER_LOGIN_NAME("ownerLogin");

		private static final long serialVersionUID = 1L;
		public final String attributeName;

		private ForeignAttribute(String attributeName)
		{
			this.attributeName = attributeName;
		}
	}

	public Rule()
	{
	}

	/**
	 * Constructor.
	 * 
	 * @param entityId the entity id.
	 * @param childEntity true if the entity is fetched as child entity, otherwise false.
	 */
	public Rule(String entityId, boolean childEntity)
	{
		super(entityId, childEntity);
	}

	@Override
	public String getEntityType()
	{
		return "Rule";
	}

	/**
	 * Gets the type id.
	 * 
	 * @return the type id.
	 */
	public String getTypeId()
	{
		return (String) getAttribute("typeId");
	}

	/**
	 * Sets type id.
	 * 
	 * @param typeId the type id.
	 */
	public void setTypeId(String typeId)
	{
		setAttribute("typeId", typeId);
	}

	/**
	 * Gets the status.
	 * 
	 * @return the status.
	 */
	public String getStatus()
	{
		return (String) getAttribute("status");
	}

	/**
	 * Sets the status.
	 * 
	 * @param status the status.
	 */
	public void setStatus(String status)
	{
		setAttribute("status", status);
	}

	/**
	 * Gets the groovy expression.
	 * 
	 * @return the groovy expression.
	 */
	public String getGroovyExpression()
	{
		return (String) getAttribute("groovyExpression");
	}

	/**
	 * Sets the groovy expression.
	 * 
	 * @param groovyExpression the groovy expression.
	 */
	public void setGroovyExpression(String groovyExpression)
	{
		setAttribute("groovyExpression", groovyExpression);
	}

	/**
	 * Gets the condition.
	 * 
	 * @return the condition.
	 */
	public Condition getCondition()
	{
		return (Condition) getAttribute("condition");
	}

	/**
	 * Sets the condition.
	 * 
	 * @param condition the condition.
	 */
	public void setCondition(Condition condition)
	{
		setAttribute("condition", condition);
	}

	/**
	 * Checks if the rule is disabled.
	 * 
	 * @return true if the rule is disabled.
	 */
	public boolean isDisabled()
	{
		boolean result = false;

		if ((getStatus() != null) && (getStatus().equals("disabled")))
			result = true;

		return result;
	}

	/**
	 * Gets the owner first name.
	 * 
	 * @return the owner first name.
	 */
	public String getOwnerFirstName()
	{
		return (String) getAttribute("ownerFirstName");
	}

	/**
	 * Gets the owner last name.
	 * 
	 * @return the owner last name.
	 */
	public String getOwnerLastName()
	{
		return (String) getAttribute("ownerLastName");
	}

	/**
	 * Gets the owner display name.
	 * 
	 * @return the owner display name.
	 */
	public String getOwnerDisplayName()
	{
		return (String) getAttribute("ownerDisplayName");
	}

	/**
	 * Gets the owner e-mail.
	 * 
	 * @return the owner e-mail.
	 */
	public String getOwnerEmail()
	{
		return (String) getAttribute("ownerEmail");
	}

	/**
	 * Gets the owner login.
	 * 
	 * @return the owner login.
	 */
	public String getOwnerLogin()
	{
		return (String) getAttribute("ownerLogin");
	}
}
