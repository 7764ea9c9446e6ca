/*
 * String constants shared by the SoD integration code. They cover attribute keys for processes,
 * forms and IT resources; the types of lookup attributes and form fields; connection-parameter
 * keys; and names of request models. The connection keys `SODSERVERURL`, `USERNAME` and `PASSWORD`
 * are the entries `OIAAuditSOAPUtilityImpl.connect` reads from its parameter map.
 */
package oracle.iam.grc.sod.scomp.impl.oia.util;

public class OIAConstants {
	
	public static final String ITRESOURCETYPE =  "IT Resource Type";
	public static final String TARGETSYSTEMUSERS =  "Target System User";
	public static final String REQUESTID = "Request.ID";
	public static final String PROCESSTYPE = "Process Definition.Type";
	/**
	 * Holds the same text as `PROCESSKEY`, so both constants address one identical key.
	 */
	public static final String PROCESS_INSTANCE_KEY = "Process Instance.Key";
		
	public static final String PARENTFORMKEY =  "Parent Form.Key";
	public static final String PARENTFORMVERSION =  "Parent Form.Version";
	public static final String PROCESSKEY =  "Process Instance.Key";
	public static final String CONNECTORITRESKEY =  "Connector IT Resource.Key";
	public static final String CHILDTFORMSLIST =  "ChildFormsList";
	public static final String CHILDFORMSVERSIONLIST =  "ChildFormsVersionList";
	public static final String ENTITLEMENT = "ENTITLEMENT";
	public static final String ROLE ="ROLE";
	public static final String ROLENAME ="ROLENAME";
	public static final String OBJECTNAME ="Object.Name";
	public static final String ENDPOINTNAME = "End Point Name";
	public static final String ENDPOINTNAMESPACE = "End Point NameSpace";
	/**
	 * Attribute types for lookups; the `FIELDTYPE_` constants below name the matching form field
	 * kinds.
	 */
	public static final String ATTRIBUTETYPE_LOOKUPQUERY = "lookup-query";
	public static final String ATTRIBUTETYPE_LOOKUP = "lookup";
	public static final String ATTRIBUTETYPE_ITRESLOOKUP = "itresource-lookup";
	public static final String FIELDTYPE_LOOKUP = "LookupField";
	public static final String FIELDTYPE_COMBOBOX = "ComboBox";
	public static final String FIELDTYPE_ITRESLOOKUP = "ITResourceLookupField";
	
	
	/**
	 * Keys into the connection-parameter map passed to `OIAAuditSOAPUtilityImpl.intialize`. The
	 * URL value under `SODSERVERURL` must end in the WSDL query, because the endpoint is derived
	 * by cutting its last five characters.
	 */
	public static final String SERVER = "server";
	public static final String PORT = "port";
	public static final String SODSERVERURL = "sodServerURL";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String SSLENABLE = "sslEnable";
	
	/**
	 * Names of request models; the create-user name is just "Create User" despite the longer
	 * constant name.
	 */
	public static final String REQUEST_MODEL_CREATE_USER_WITH_CALLBACK_POLICY = "Create User";	
	public static final String REQUEST_MODEL_REMOVE_FROM_ROLES = "Remove from Roles";
	public static final String REQUEST_MODEL_SELF_REMOVE_ROLES = "Self Remove Roles";
	public static final String REQUEST_MODEL_ACCESS_POLICY_BASED_PROVISIONING = "Access Policy Based Provisioning";
	public static final String REQUEST_MODEL_PROVISION_APPLICATION_INSTANCE = "Provision ApplicationInstance";
	public static final String REQUEST_MODEL_PROVISION_ENTITLEMENT = "Provision Entitlement";
	public static final String REQUEST_MODEL_REVOKE_ENTITLEMENT = "Revoke Entitlement";
     
}
