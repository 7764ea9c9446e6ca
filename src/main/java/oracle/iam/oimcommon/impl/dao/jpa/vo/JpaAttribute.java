/*
 * Mutable holder linking an attribute id to an entitlement definition id and an application
 * instance id; all three are nullable Longs, left null by the no-argument constructor until their
 * setters run, and the getters return them unchanged.
 */
package oracle.iam.oimcommon.impl.dao.jpa.vo;

public class JpaAttribute {
	private Long attributeId;
	private Long entitlementDefinitionId;
	private Long applicationInstanceId;

	public JpaAttribute() {
	}

	public void setAttributeId(Long attributeId) {
		this.attributeId = attributeId;
	}

	public Long getAttributeId() {
		return attributeId;
	}

	public void setEntitlementDefinitionId(Long entitlementDefinitionId) {
		this.entitlementDefinitionId = entitlementDefinitionId;
	}

	public Long getEntitlementDefinitionId() {
		return entitlementDefinitionId;
	}

	public void setApplicationInstanceId(Long applicationInstanceId) {
		this.applicationInstanceId = applicationInstanceId;
	}

	public Long getApplicationInstanceId() {
		return applicationInstanceId;
	}

}
