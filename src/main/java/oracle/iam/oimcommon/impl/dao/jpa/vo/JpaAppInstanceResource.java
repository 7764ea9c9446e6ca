/*
 * Mutable holder that ties an entitlement id to an application instance id, with that instance's
 * display name and a namespace type name; each field is a nullable reference set through its
 * setter after the no-argument constructor, and nothing is validated or defaulted.
 */
package oracle.iam.oimcommon.impl.dao.jpa.vo;

public class JpaAppInstanceResource {
	private Long entitlementId;
	private Long applicationInstanceId;
	private String applicationInstanceDisplayName;
	private String namespaceTypeName;

	public JpaAppInstanceResource() {
	}

	public void setApplicationInstanceId(Long applicationInstanceId) {
		this.applicationInstanceId = applicationInstanceId;
	}

	public Long getApplicationInstanceId() {
		return applicationInstanceId;
	}

	/**
	 * The argument is stored as entitlementId, so getEntitlementId returns whatever was passed
	 * here.
	 */
	public void setEntitlementId(Long entitlementDefinitionId) {
		this.entitlementId = entitlementDefinitionId;
	}

	public Long getEntitlementId() {
		return entitlementId;
	}

	public void setApplicationInstanceDisplayName(String applicationInstanceDisplayName) {
		this.applicationInstanceDisplayName = applicationInstanceDisplayName;
	}

	public String getApplicationInstanceDisplayName() {
		return applicationInstanceDisplayName;
	}

	public void setNamespaceTypeName(String namespaceTypeName) {
		this.namespaceTypeName = namespaceTypeName;
	}

	public String getNamespaceTypeName() {
		return namespaceTypeName;
	}
}
