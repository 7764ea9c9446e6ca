/*
 * Shared string constants: form column names, dotted entity-and-attribute labels, lookup and map
 * keys, status values, form-name suffixes and request type names. Every field is a public static
 * final String initialised with a literal, so Java treats each as a compile-time constant and
 * copies its value into classes that read it. A class compiled against an old value keeps that
 * value until it is rebuilt. Several values appear twice under different names here, and again in
 * PSFTSodConstants, and each copy must be edited on its own.
 */
package oracle.iam.grc.sod.scomp.impl.oaacg.transformation;

public class Constants {
	public static final String OIMUSER_NAME="UD_ORACLE_NAME";
	public static final String DUTYNAME="UD_RESPONS_RESPON_NAME";
	/**
	 * These are lowercase keys, unlike the dotted labels further down; OAACG_ACESSORIGIDLOOKUP is
	 * this same key with "Lookup" appended.
	 */
	public static final String OAACG_ACESSORIGID = "accessorigid";
	public static final String OAACG_ACESSORIGNAME = "accesspointname";
	public static final String OAACG_POLICYID = "ruleid";
	public static final String OAACG_ACESSORIGIDLOOKUP = "accessorigidLookup";
	public static final String OAACG_POLICYLOOKUP = "policyLookup";
	/**
	 * TARGETSYSTEMUSERS below holds the same text, so the two compare equal with equals() even
	 * though they are separate fields.
	 */
	public static final String TARGETSYSTEMUSER = "Target System User";
	public static final String USERDATAMAP="User Data Map";
	
	public static final String OIMDB = "OIMDB";
	public static final String PROCESSTYPE = "Process Definition.Type";
	public static final String OBJECTKEY = "Object Instance.Key";
	/**
	 * PROCESS_INSTANCE_KEY further down holds this same label; changing one does not change the
	 * other.
	 */
	public static final String PROCESSKEY = "Process Instance.Key";
	public static final String PARENTFORMKEY = "Parent Form.Key";
	public static final String CONNECTORITRESKEY = "Connector IT Resource.Key";
	public static final String PARENTFORMENTITLEMENTMAP = "ParentFormEntitlementMap";
	public static final String CHILDTFORMSLIST = "ChildFormsList";
	public static final String ENTITLEMENTFIELDSLIST = "EntitlementFieldsList";
	public static final String PROVISIONINGTYPE = "Provisioning";
	public static final String APPROVALTYPE = "Approval";
	/**
	 * Each suffix starts with an underscore, so appending one to a bare prefix such as X gives
	 * X_UO. Every object-form suffix here ends in O, and none of the process-form suffixes do.
	 */
	public static final String PARENT_OBJECT_FORM_NAME = "_UO";
	public static final String CHILD_OBJECT_FORM_NAME1 = "_RSO";
	public static final String CHILD_OBJECT_FORM_NAME2 = "_RLO";
	public static final String CHILD_OBJECT_FORM_NAME3 = "_RSCO";
	public static final String CHILD_OBJECT_FORM_NAME4 = "_RLCO";
	public static final String PARENT_PROCESS_FORM_NAME = "_USR";
	public static final String CHILD_PROCESS_FORM_NAME1 = "_RSP";
	public static final String CHILD_PROCESS_FORM_NAME2 = "_RESP";	
	public static final String CHILD_PROCESS_FORM_NAME3 = "_RLS";	
	public static final String CHILD_PROCESS_FORM_NAME4 = "_RSCP";	
	public static final String CHILD_PROCESS_FORM_NAME5 = "_RLCP";
	public static final String CHILD_PROCESS_FORM_NAME6 = "_ROLE";
	/**
	 * These name suffixes also lead with an underscore; RESP_NAME begins with the text of
	 * CHILD_PROCESS_FORM_NAME2 and ROLE_NAME with that of CHILD_PROCESS_FORM_NAME6.
	 */
	public static final String RESP_NAME="_RESP_NAME";
	public static final String ROLE_NAME="_ROLE_NAME";
	public static final String APP_NAME="_APP_NAME";
	/**
	 * DUTYTYPE2 has the same text as ROLE_DUTY_TYPE in PSFTSodConstants.
	 */
	public static final String DUTYTYPE1="Responsibility";
	public static final String DUTYTYPE2="Role";
	public static final String TARGETSYSTEMUSERS="Target System User";
	public static final String ITR_TYPE_DEFN = "IT Resource Type Definition.IT Resource Type Parameter.Field Name";
	public static final String ITR_PARAMETER_VALUE = "IT Resource.Parameter.Value";
	public static final String ITR_PARAMETER_NAME = "IT Resources Type Parameter.Name";
	public static final String UM_CONFIGURATION_LOOKUP_DEF = "Configuration Lookup Name";
	public static final String LOOKUP_DECODE = "Lookup Definition.Lookup Code Information.Decode";
	public static final String LOOKUP_CODE = "Lookup Definition.Lookup Code Information.Code Key";
	public static final String ROLE_RO = "ROLE_RO";
	public static final String RESPONSIBILITY_RO = "RESPONSIBILITY_RO";
    public static final String USER_RO= "USER_RO";
    public static final String MANDATORY_FIELD_VALUE_BLANK="MANDATORY_FIELD_VALUE_BLANK";
    public static final String OBJECT_KEY = "Objects.Key";
    public static final String OBJECT_STATUS = "Objects.Object Status.Status";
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
    /**
     * Splitting a joined string on this one character also breaks any piece that itself contains a
     * tilde, e.g. "a~b" joined with "c" splits back into three pieces.
     */
    public static final String TILDE_SEPARATOR = "~";
    public final static String REQUEST_MODEL_PROVISION_ENTITLEMENT = "Provision Entitlement";
    public final static String REQUEST_MODEL_REVOKE_ENTITLEMENT = "Revoke Entitlement";
}
