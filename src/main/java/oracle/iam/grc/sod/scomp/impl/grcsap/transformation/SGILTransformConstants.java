/*
 * Holds only public static final String constants, with no methods or state. Being compile-time
 * constants, they are inlined into every class that reads them, so changing a value means
 * recompiling those classes as well.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.transformation;

public class SGILTransformConstants {
    /**
     * Each value is one literal string that may contain spaces and dots, such as Process
     * Instance.Key. Any edit to spelling, case or spacing changes the exact string that is used.
     */
    public static final String PROCESS_INSTANCE_KEY = "Process Instance.Key";
    public static final String PARENT_FORM_KEY = "Parent Form.Key";
    public static final String PROCESS_DEFINITION_TYPE = "Process Definition.Type";
    public static final String STRUCTURE_UTILITY_KEY = "Structure Utility.Key";
    public static final String STRUCTURE_UTILITY_TABLENAME = "Structure Utility.Table Name";
    public static final String LOOKUP_DECODE = "Lookup Definition.Lookup Code Information.Decode";
    public static final String LOOKUP_CODE = "Lookup Definition.Lookup Code Information.Code Key";
    public static final String CONNECTORITRESKEY = "Connector IT Resource.Key";
    /**
     * Unlike the dotted names above, these two values are single words with no dots or spaces.
     */
    public static final String CHILD_FORMS_LIST = "ChildFormsList";
    public static final String ENTITLEMENT_FIELDS_LIST = "EntitlementFieldsList";

    /**
     * The duty type values are the plain words Role and Profile, capitalised as shown.
     */
    public static final String TARGETSYSTEMUSERS = "Target System User";
    public static final String DUTYTYPE_ROLE = "Role";
    public static final String DUTYTYPE_PROFILE = "Profile";

    public static final String SPD_FIELD_NAME = "spd_field_name";
    public static final String SVP_FIELD_VALUE = "svp_field_value";
    public static final String SYSTEM_NAME = "_SYSTEMNAME";
    /**
     * Role and profile form names come in parent/child and process/object pairs, eight names in
     * all, four per kind.
     */
    public static final String ROLE_CHILD_OBJECT = "SAP Role Child Object Form";
    public static final String ROLE_CHILD_PROCESS = "SAP Role Child Process Form";
    public static final String ROLE_PARENT_PROCESS="SAP Role Process Form";
    public static final String ROLE_PARENT_OBJECT="SAP Role Object Form";


    public static final String PROFILE_CHILD_PROCESS = "SAP Profile Child Process Form";
    public static final String PROFILE_CHILD_OBJECT = "SAP Profile Child Object Form";
    public static final String PROFILE_PARENT_PROCESS="SAP Profile Process Form";
    public static final String PROFILE_PARENT_OBJECT="SAP Profile Object Form";

    /**
     * PROFILE_CHILD_PROCESS_FORM and ROLE_CHILD_PROCESS_FORM begin with an underscore, while the
     * two dummy values do not.
     */
    public static final String PROFILE_CHILD_PROCESS_FORM = "_PRO";
    public static final String ROLE_CHILD_PROCESS_FORM = "_SAPRL";
    public static final String PROFILE_DUMMY_CHILD_PROCESS_FORM = "PC_P";
    public static final String ROLE_DUMMY_CHILD_PROCESS_FORM = "RC_P";
    public static final String ROLE_SYSTEM_NAME = "Role System Name";
    public static final String ROLE_ATTR_NAME = "Role Name";
    public static final String PROFILE_SYSTEM_NAME = "Profile System Name";
    public static final String PROFILE_ATTR_NAME = "Profile Name";

    /**
     * ROLENAME_LOOKUP_CODE and PROFILENAME_LOOKUP_CODE differ from ROLE_ATTR_NAME and
     * PROFILE_ATTR_NAME only in the case of the second word. A case-sensitive comparison therefore
     * tells them apart.
     */
    public static final String CONFIGURATION_LOOKUP_CODE = "SOD Configuration lookup";
    public static final String SYSTEMS_LOOKUP_CODE = "Systems Lookup";
    public static final String ROLENAME_LOOKUP_CODE = "Role name";
    public static final String PROFILENAME_LOOKUP_CODE = "Profile name";

    public static final String CUA_CONNECTOR = "is CUA Enabled";
    
    public static final String REQUEST_MODEL_PROVISION_ENTITLEMENT = "Provision Entitlement";

    /**
     * OBJECTNAME uses the singular Object, while OBJECTSNAME and OBJECTKEY use Objects.
     */
    public static final String OBJECTNAME = "Object.Name";
    public static final String OBJECTSNAME = "Objects.Name";
    public static final String OBJECTKEY = "Objects.Key";
}
