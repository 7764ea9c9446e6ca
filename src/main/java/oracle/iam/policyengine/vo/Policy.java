package oracle.iam.policyengine.vo;

import java.io.Serializable;

import oracle.iam.platform.entitymgr.vo.AbstractFixedEntity;

/**
 * a class which represent a policy.
 */
public class Policy extends AbstractFixedEntity implements Serializable {

	private static final long serialVersionUID = -4953970271950485954L;

	public Policy() {
	}

	/**
	 * Constructor.
	 * 
	 * @param entityId
	 *            the entity id.
	 * @param childEntity
	 *            true if the entity is fetched as child entity, otherwise
	 *            false.
	 */
	public Policy(String entityId, boolean childEntity) {
		super(entityId, childEntity);
	}

	@Override
	public String getEntityType() {
		return "Policy";
	}

	/**
	 * Gets the type id.
	 * 
	 * @return the type id.
	 */
	public String getTypeId() {
		return (String) getAttribute("typeId");
	}

	/**
	 * Sets the type id.
	 * 
	 * @param typeId
	 *            the type id.
	 */
	public void setTypeId(String typeId) {
		setAttribute("typeId", typeId);
	}

	/**
	 * Gets the status.
	 * 
	 * @return the status.
	 */
	public String getStatus() {
		return (String) getAttribute("status");
	}

	/**
	 * Sets the status.
	 * 
	 * @param status
	 *            the status.
	 */
	public void setStatus(String status) {
		setAttribute("status", status);
	}

	/**
	 * Gets groovy expression.
	 * 
	 * @return the groovy expression.
	 */
	public String getGroovyExpression() {
		return (String) getAttribute("groovyExpression");
	}

	/**
	 * Sets the groovy expression.
	 * 
	 * @param groovyExpression
	 *            the groovy expression.
	 */
	public void setGroovyExpression(String groovyExpression) {
		setAttribute("groovyExpression", groovyExpression);
	}

	/**
	 * Checks if the policy is disabled.
	 * 
	 * @return true if the policy is disabled.
	 */
	public boolean isDisabled() {
		boolean result = false;

		// Only the exact, case-sensitive status "disabled" counts as disabled; a null status means
		// enabled.
		if ((getStatus() != null) && (getStatus().equals("disabled"))) {
			result = true;
		}

		return result;
	}

	/**
	 * Sets the remediator's user id.
	 * 
	 * @param val
	 *            the remediator's user id.
	 */
	public void setRemediatorUserId(String val) {
		if (val != null) {
			setAttribute("remediatorUserId", Long.parseLong(val));
		} else {
			setAttribute("remediatorUserId", val);
		}
	}

	/**
	 * Gets the remediator's user id.
	 * 
	 * @return the remediator's user id.
	 */
	public String getRemediatorUserId() {
		Object val = getAttribute("remediatorUserId");
		return val != null ? val.toString() : null;
	}

	/**
	 * Sets the remediator role id.
	 * 
	 * @param val
	 *            the remediator role id.
	 */
	public void setRemediatorRoleId(String val) {
		if (val != null) {
			setAttribute("remediatorRoleId", Long.parseLong(val));
		} else {
			setAttribute("remediatorRoleId", val);
		}
	}

	/**
	 * Gets the remediator role id.
	 * 
	 * @return the remediator role id.
	 */
	public String getRemediatorRoleId() {
		Object val = getAttribute("remediatorRoleId");
		return val != null ? val.toString() : null;
	}

	/**
	 * Sets the severity.
	 * 
	 * @param severity
	 *            the severity.
	 */
	public void setSeverity(PolicyConstants.Severity severity) {
		
		if(severity!=null)
		    setAttribute("severity", severity.toString());
	}

	/**
	 * Gets the severity.
	 * 
	 * @return the severity.
	 */
	public PolicyConstants.Severity getSeverity() {
		return PolicyConstants.Severity.stringToPolicySeverity((String) getAttribute("severity"));
	}

	/**
	 * Sets access request.
	 * 
	 * @param accessRequest
	 *            the access request.
	 */
	public void setAccessRequest(Long accessRequest) {
		setAttribute("accessRequest", accessRequest);
	}

	/**
	 * Gets the access request.
	 * 
	 * @return the access request.
	 */
	public Long getAccessRequest() {
		return (Long) getAttribute("accessRequest");
	}

	/**
	 * Gets the type of the remediator.
	 * 
	 * @return the type of the remediator.
	 */
	public String getRemediatorType() {
		return (String) getAttribute("remediatorType");
	}

	/**
	 * Sets the type of the remediator.
	 * 
	 * @param type
	 *            the type of the remediator.
	 */
	public void setRemediatorType(String type) {
		setAttribute("remediatorType", type);
	}

	/**
	 * Gets first name of the remediator.
	 * 
	 * @return first name of the remediator.
	 */
	public String getRemediatorUserFirstName() {
		return (String) getAttribute("remediatorUserFirstName");
	}

	/**
	 * Gets the last name of the remediator.
	 * 
	 * @return last name of the remediator.
	 */
	public String getRemediatorUserLastName() {
		return (String) getAttribute("remediatorUserLastName");
	}

	/**
	 * Gets the display name of the remediator.
	 * 
	 * @return the display name of the remediator.
	 */
	public String getRemediatorUserDisplayName() {
		return (String) getAttribute("remediatorUserDisplayName");
	}

	/**
	 * Gets the e-mail of the remediator.
	 * 
	 * @return e-mail of the remediator.
	 */
	public String getRemediatorUserEmail() {
		return (String) getAttribute("remediatorUserEmail");
	}

	/**
	 * Gets the login name of the remediator.
	 * 
	 * @return login name of the remediator.
	 */
	public String getRemediatorUserLogin() {
		return (String) getAttribute("remediatorUserLogin");
	}

	/**
	 * Gets the display name of the remediator role.
	 * 
	 * @return the display name of the remediator role.
	 */
	public String getRemediatorRoleDisplayName() {
		return (String) getAttribute("remediatorRoleDisplayName");
	}

	/**
	 * Gets the key of the owner.
	 * 
	 * @return the key of the owner.
	 */
	public String getOwnerId() {
		return (String) getAttribute("ownerId");
	}

	/**
	 * Gets first name of the owner.
	 * 
	 * @return first name of the owner.
	 */
	public String getOwnerFirstName() {
		return (String) getAttribute("ownerFirstName");
	}

	/**
	 * Gets last name of the owner.
	 * 
	 * @return last name of the owner.
	 */
	public String getOwnerLastName() {
		return (String) getAttribute("ownerLastName");
	}

	/**
	 * Gets display name of the owner.
	 * 
	 * @return display name of the owner.
	 */
	public String getOwnerDisplayName() {
		return (String) getAttribute("ownerDisplayName");
	}

	/**
	 * Gets e-mail of the owner.
	 * 
	 * @return e-mail of the owner.
	 */
	public String getOwnerEmail() {
		return (String) getAttribute("ownerEmail");
	}

	/**
	 * Gets the login name of the owner.
	 * 
	 * @return the login name of the owner.
	 */
	public String getOwnerLogin() {
		return (String) getAttribute("ownerLogin");
	}

	/**
	 * Gets workflow name.
	 * 
	 * @return the workflow name.
	 */
	public String getWorkflowName() {
		return (String) getAttribute("workflowName");
	}

	/**
	 * Sets the workflow name.
	 * 
	 * @param workflowName
	 *            the workflow name.
	 */
	public void setWorkflowName(String workflowName) {
		setAttribute("workflowName", workflowName);
	}

	/**
	 * Gets the custom data.
	 * 
	 * @return the custom data.
	 */
	public String getCustomData() {
		return (String) getAttribute("customData");
	}

	/**
	 * Sets the custom data.
	 * 
	 * @param customData
	 *            the custom data.
	 */
	public void setCustomData(String customData) {
		setAttribute("customData", customData);
	}
}
