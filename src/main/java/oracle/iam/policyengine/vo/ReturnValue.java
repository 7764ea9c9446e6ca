package oracle.iam.policyengine.vo;

import oracle.iam.platform.entitymgr.vo.AbstractFixedEntity;

/**
 * a class which represent return value.
 */
public class ReturnValue extends AbstractFixedEntity
{
	private static final long serialVersionUID = 3886503227162720379L;

	public ReturnValue()
	{
	}

	/**
	 * Constructor.
	 * 
	 * @param entityId the entity id.
	 * @param childEntity true if the entity is fetched as child entity, otherwise false.
	 */
	public ReturnValue(String entityId, boolean childEntity)
	{
		super(entityId, childEntity);
	}

	@Override
	public String getEntityType()
	{
		return "ReturnValues";
	}

	/**
	 * Gets the attribute name. The attribute name identify the attribute in the return set.
	 * 
	 * @return the attribute name.
	 */
	public String getAttributeName()
	{
		return (String) getAttribute("attributeName");
	}

	/**
	 * Sets the attribute name.
	 * 
	 * @param attributeName the attribute name.
	 */
	public void setAttributeName(String attributeName)
	{
		setAttribute("attributeName", attributeName);
	}

	/**
	 * Gets the attribute value.
	 * 
	 * @return the attribute value.
	 */
	public String getAttributeValue()
	{
		return (String) getAttribute("attributeValue");
	}

	/**
	 * Sets the attribute value.
	 * 
	 * @param attributeValue the attribute value.
	 */
	public void setAttributeValue(String attributeValue)
	{
		setAttribute("attributeValue", attributeValue);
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
}
