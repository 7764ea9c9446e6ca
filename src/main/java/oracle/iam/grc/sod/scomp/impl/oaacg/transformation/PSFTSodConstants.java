/*
 * Constants for the PSFT variant, declared as fields of an interface, which Java makes public,
 * static and final even where this is not written. A class can reach them by implementing the
 * interface or by a qualified name. Most names and values repeat those in the Constants class, but
 * the two sets are separate declarations, so a value changed in one stays as it was in the other.
 * Several labels use the same dotted entity-and-attribute form as in that class.
 */
package oracle.iam.grc.sod.scomp.impl.oaacg.transformation;

public interface PSFTSodConstants {

	public static final String OAACG_ACESSORIGID = "accessorigid";
	public static final String OAACG_ACESSORIGNAME = "accesspointname";
	public static final String OAACG_ACESSORIGIDLOOKUP = "accessorigidLookup";
	public static final String TARGETSYSTEMUSER = "Target System User";
	public static final String OIMDB = "OIMDB";
	public static final String PROCESSTYPE = "Process Definition.Type";
	public static final String OBJECTKEY = "Object Instance.Key";
	public static final String PROCESSKEY = "Process Instance.Key";
	public static final String PARENTFORMKEY = "Parent Form.Key";
	public static final String CONNECTORITRESKEY = "Connector IT Resource.Key";
	public static final String PARENTFORMENTITLEMENTMAP = "ParentFormEntitlementMap";
	public static final String CHILDTFORMSLIST = "ChildFormsList";
	public static final String ENTITLEMENTFIELDSLIST = "EntitlementFieldsList";
	public static final String PROVISIONINGTYPE = "Provisioning";
	public static final String APPROVALTYPE = "Approval";
	public static final String REQUESTTYPE = "Request";
	/**
	 * The Constants class lists several child form suffixes, but only this single ending is
	 * declared here.
	 */
	public static final String CHILD_PROCESS_FORM_NAME_ENDING = "_PSROLES";

	/**
	 * This value is PSFT_ROLE_NAME with a leading underscore, so appending it to a prefix such as
	 * UD_X gives UD_X_ROLENAME, while PSFT_ROLE_NAME alone stays ROLENAME.
	 */
	public static final String UD_FORM_PSFT_ROLE_NAME = "_ROLENAME";
	public static final String PSFT_ROLE_NAME = "ROLENAME";
	public static final String ROLE_DUTY_TYPE = "Role";
	/**
	 * Same text as TARGETSYSTEMUSER above.
	 */
	public static final String TARGETSYSTEMUSERS = "Target System User";
	public static final String ITR_TYPE_DEFN = "IT Resource Type Definition.IT Resource Type Parameter.Field Name";
	public static final String ITR_PARAMETER_VALUE = "IT Resource.Parameter.Value";
	public static final String ITR_PARAMETER_NAME = "IT Resources Type Parameter.Name";
	public static final String LOOKUP_DECODE = "Lookup Definition.Lookup Code Information.Decode";
	public static final String LOOKUP_CODE = "Lookup Definition.Lookup Code Information.Code Key";
	public static final String USER_RO= "USER_RO";
	public static final String MANDATORY_FIELD_VALUE_BLANK = "MANDATORY_FIELD_VALUE_BLANK";
	public static final String OBJECT_KEY = "Objects.Key";
	
	public static final String OBJECT_STATUS = "Objects.Object Status.Status";
	/**
	 * Same text as PROCESSKEY above.
	 */
	public static final String PROCESS_INSTANCE_KEY = "Process Instance.Key";
	public static final String REVOKED_STATUS = "Revoked";
	public static final String ENABLED_STATUS = "Enabled";
	public static final String PROVISIONED_STATUS = "Provisioned";
	public static final String OIM_USER_ID = "Users.User ID";
	public static final String ERROR = "ERROR";
	public static final String USER_KEY = "Users.Key";
	public static final String OBJECT_NAME = "Objects.Name";
	public static final String USER_NOT_FOUND = "USER_NOT_FOUND";
	public static final String REQUESTER_ID = "Requester.User ID";
	public static final String REQUEST_KEY = "Requests.Key";
	public static final String REQUEST_ID = "Requests.Request ID";
	public static final String TILDE_SEPARATOR = "~";
	
	/**
	 * This is "Request.ID", not REQUEST_ID's "Requests.Request ID", so the two are not
	 * interchangeable as keys.
	 */
	public static final String REQUEST_ID_IN_INPUT_MAP = "Request.ID";
	public static final String STRUCTURE_UTILITY_KEY = "Structure Utility.Key";
	public static final String STRUCTURE_UTILITY_TABLE_NAME = "Structure Utility.Table Name";
	public static final String STRUCTURE_UTILITY_CHILD_TABLE_KEY = "Structure Utility.Child Tables.Child Key";

}
