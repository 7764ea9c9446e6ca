/*
 * Mutable holder for one conflict's control id, role and privilege display names and grouping,
 * each read and written through its own getter and setter pair.
 */
package oracle.iam.grc.sod.scomp.impl.oaacg.vo;

/**
 * POJO holding the details of a single SoD conflict.
 */

public class ConflictDetails {
	/**
	 * Fields start as null, and the setters store any value, including null, without checks.
	 */
	private String controlId;
	private String roleDisplayName;
	private String privilegeDisplayName;
	private String grouping;
	
	public String getControlId() {
		return controlId;
	}
	public void setControlId(String controlId) {
		this.controlId = controlId;
	}
	public String getRoleDisplayName() {
		return roleDisplayName;
	}
	public void setRoleDisplayName(String roleDisplayName) {
		this.roleDisplayName = roleDisplayName;
	}
	public String getPrivilegeDisplayName() {
		return privilegeDisplayName;
	}
	public void setPrivilegeDisplayName(String privilegeDisplayName) {
		this.privilegeDisplayName = privilegeDisplayName;
	}
	public String getGrouping() {
		return grouping;
	}
	public void setGrouping(String grouping) {
		this.grouping = grouping;
	}
}
