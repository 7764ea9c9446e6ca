/*
 * Holds shared string keys and codes for request handling: request field keys, requester and
 * beneficiary display attributes, search options, model operation codes, permission types,
 * authorization operations, SoD check fields and outcomes, entity type names and dataset
 * delimiters. Every field is a static final String with a constant initializer, so the compiler
 * copies each literal into the code that uses it, and that code must be recompiled when a value
 * changes. A nested SortOrder enum gives the two sort directions.
 */
package oracle.iam.request.vo;

/**
 * Has only static members, so values are read as RequestConstants.NAME without creating an
 * instance.
 */
public class RequestConstants {
  
    public static final String MODEL_MODIFY_USER_PROFILE = "Modify User Profile";
    
    /**
     * Request field keys, matched as exact strings, so case and spacing count;
     * REQUEST_ENTITY_TYPE, for example, contains a space while the others are camelCase.
     */
    public static final String REQUEST_KEY = "reqKey";
    public static final String REQUEST_ID = "reqID";
    public static final String REQUEST_MODEL_NAME = "requestModelName";
    public static final String REQUEST_STATUS = "requestStatus";
    public static final String REQUEST_TEMPLATE_NAME = "requestTemplateName";
    public static final String REQUEST_ENTITY_TYPE = "Entity Type";
    public static final String REQUEST_JUSTIFICATION = "justification";
    public static final String REQUEST_EFFECTIVE_DATE = "executionDate";
    public static final String REQUEST_CREATION_DATE = "creationDate";
    public static final String REQUEST_END_DATE = "endDate";
    public static final String REQUESTER_USER_KEY = "requesterKey";
    public static final String REQUEST_BENEFICIARY_INFO = "beneficiaries";
    public static final String REQUEST_TARGET_ENTITY_INFO = "targetEntities";
    public static final String REQUEST_PARENT_INFO = "parentRequest";
    public static final String REQUEST_CHILD_INFO = "childRequests";
    /**
     * Requester and beneficiary attribute keys are readable phrases with spaces, unlike the
     * camelCase keys above.
     */
    public static final String REQUESTER_FIRST_NAME = "Requester First Name";
    public static final String REQUESTER_USERID = "Requester User ID";
    public static final String REQUESTER_DISPLAYNAME = "Requester Display Name";
    public static final String REQUESTER_LAST_NAME = "Requester Last Name";
    public static final String REQUEST_BENEFICIARY_USERID = "Beneficiary User ID";
    public static final String REQUEST_BENEFICIARY_DISPLAYNAME = "Beneficiary User Display Name";
    public static final String REQUEST_BENEFICIARY_FIRST_NAME = "Beneficiary User First Name";
    public static final String REQUEST_BENEFICIARY_LAST_NAME = "Beneficiary User Last Name";
    public static final String REQUEST_BENEFICIARY_ORG_NAME = "Beneficiary Org Name";
    /**
     * Holds the same value, requesterKey, as REQUESTER_USER_KEY, so either constant matches the
     * same entry.
     */
    public static final String REQUESTER_KEY = "requesterKey";
    public static final String REQUEST_BENEFICIARY_TYPE = "beneficiaryType";
    public static final String DESCRIPTION = "description";
    public static final String REQUEST_STATE = "requestState";
    public static final String REQUEST_STATE_PENDING = "PENDING";
    public static final String REQUEST_BENEFICIARY_KEY = "beneficiaryKey";

    public static final String APPLICATION_INSTANCE_KEY =
        "ApplicationInstanceKey";
    public static final String ENTITLEMENT_KEY_REMOVE_OPERATION =
        "EntitlementKey";
    /**
     * Search option keys, also written with spaces.
     */
    public static final String SEARCH_STARTROW = "Start Row";
    public static final String SEARCH_ENDROW = "End Row";
    public static final String SEARCH_SORTBY = "Sort By";
    public static final String SEARCH_SORTORDER = "Sort Order";

    public static final String MODEL_NAME = "MODEL_NAME";
    public static final String USER_NAME = "USER_NAME";
    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    public static final String ROLE_NAME = "ROLE_NAME";

    /**
     * Short uppercase operation codes, separate from model names such as MODEL_MODIFY_USER_PROFILE
     * above.
     */
    public static final String MODEL_CREATE_OPERATION = "CREATE";
    public static final String MODEL_SELF_REGISTER_OPERATION = "SELFREGISTER";
    public static final String MODEL_MODIFY_OPERATION = "MODIFY";
    public static final String MODEL_DELETE_OPERATION = "DELETE";
    
    public static final String MODEL_ASSIGN_ROLES_OPERATION = "ASSIGNROLES";
    public static final String MODEL_REMOVE_ROLES_OPERATION = "REMOVEROLES";

    // Grant modification model
    public static final String MODEL_ROLE_GRANT_OPERATION = "MODIFYGRANT";

    public static final String MODEL_ENABLE_OPERATION = "ENABLE";
    public static final String MODEL_DISABLE_OPERATION = "DISABLE";
    public static final String MODEL_PROVISION_OPERATION = "PROVISION";
    public static final String MODEL_DEPROVISION_OPERATION = "DEPROVISION";

    public static final String MODEL_MODIFY_RESOURCE_OPERATION = "MODIFYRESOURCE";
    public static final String MODEL_SELF_MODIFY_OPERATION = "SELFMODIFY";
    public static final String MODEL_SELF_ASSIGN_ROLES_OPERATION =
        "SELFASSIGNROLES";
    public static final String MODEL_SELF_REMOVE_ROLES_OPERATION =
        "SELFREMOVEROLES";
    public static final String MODEL_SELF_PROVISION_OPERATION =
        "SELFPROVISION";
    public static final String MODEL_SELF_DEPROVISION_OPERATION =
        "SELFDEPROVISION";
    public static final String MODEL_SELF_MODIFY_RESOURCE_OPERATION =
        "SELFMODIFYRESOURCE";
    
    public static final String MODEL_ACCESS_POLICY_PROVISION_OPERATION =
        "ACCESS_POLICY_BASED_PROVISION";  
    
    public static final String MODEL_ACCESS_POLICY_PROVISION_APPINSANCE_OPERATION =
        "PROVISION_APPINSTANCE_BY_AP";
    /**
     * Shares the value PROVISION with MODEL_PROVISION_OPERATION and
     * MODEL_PROVISION_ENTITLEMENT_OPERATION, so comparing the string alone cannot tell these
     * operations apart; the entity kind has to be known separately.
     */
    public static final String MODEL_PROVISION_APPLICATION_INSTANCE_OPERATION =
        "PROVISION";
    public static final String MODEL_PROVISION_ENTITLEMENT_OPERATION =
        "PROVISION";
    /**
     * REVOKE, MODIFY, ENABLE and DISABLE repeat the same way for accounts and entitlements; for
     * example, MODEL_MODIFY_ACCOUNT_OPERATION equals MODEL_MODIFY_OPERATION.
     */
    public static final String MODEL_REVOKE_ENTITLEMENT_OPERATION = "REVOKE";
    public static final String MODEL_MODIFY_ENTITLEMENT_OPERATION = "MODIFY";
    public static final String MODEL_MODIFY_ACCOUNT_OPERATION = "MODIFY";
    public static final String MODEL_REVOKE_ACCOUNT_OPERATION = "REVOKE";
    public static final String MODEL_ENABLE_ACCOUNT_OPERATION = "ENABLE";
    public static final String MODEL_DISABLE_ACCOUNT_OPERATION = "DISABLE";

    public static final String REQUEST_TYPE_HETEROGENEOUS =
        "Heterogeneous Request";

    /**
     * Permission type codes; each value is matched exactly as written.
     */
    public static final String REQUEST_PERMISSION_TYPE_ADMINISTRATORS =
        "RequestAdmin";
    public static final String REQUEST_PERMISSION_TYPE_BEN =
        "RequestBeneficiary";
    public static final String REQUEST_PERMISSION_TYPE_CREATOR =
        "RequestCreator";
    public static final String REQUEST_PERMISSION_TYPE_APPROVER =
        "RequestApprover";
    public static final String REQUEST_PERMISSION_TYPE_TARGETENTITY =
        "TargetEntity";
    public static final String REQUEST_PERMISSION_TYPE_DELEGATED_ADMIN =
        "DelegatedAdmin";
    public static final String REQUEST_PERMISSION_TYPE_CERTIFICATION_VIEWER =
        "CertificatinoViewer";
    public static final String REQUEST_PERMISSION_TYPE_INTERNAL = "Internal";
    public static final String REQUEST_PERMISSION_TYPE_REPORTEES = "Reportees";

    /**
     * Authorization entity and operation names; CREATE, MODIFY and DELETE have the same text as
     * the model operation codes but are separate constants.
     */
    public static final String REQUEST_AUTHORIZATION_ENTITY = "REQUEST";
    public static final String REQUEST_AUTHORIZATION_CREATE_OPERATION =
        "CREATE";
    public static final String REQUEST_AUTHORIZATION_MODIFY_OPERATION =
        "MODIFY";
    public static final String REQUEST_AUTHORIZATION_SEARCH_OPERATION =
        "SEARCH";
    public static final String REQUEST_AUTHORIZATION_DELETE_OPERATION =
        "DELETE";

    /**
     * SoD check field keys; SODCHECK_RESULT_PASSED holds the result text Passed.
     */
    public static final String SODCHECK_STATUS = "SoDCheckStatus";
    public static final String SODCHECK_TRACKING_ID = "SoDCheckTrackingID";
    public static final String SODCHECK_RESULT = "SoDCheckResult";
    public static final String SODCHECK_TIMESTAMP = "SoDCheckTimestamp";
    public static final String SODCHECK_VIOLATION =
        "SoDCheckEntitlementViolation";
    public static final String SODCHECK_RESULT_PASSED = "Passed";

    /**
     * Entity type names, written without spaces, for example ApplicationInstance.
     */
    public static final String ORGANIZATION = "Organization";
    public static final String USER = "User";
    public static final String RESOURCE = "Resource";
    public static final String ROLE = "Role";
    public static final String APPLICATION_INSTANCE = "ApplicationInstance";
    public static final String ENTITLEMENT = "Entitlement";

    // LOV types
    public static final String VALUE = "value";
    public static final String LOV = "LOV";

    /**
     * Role SoD status texts, full phrases with spaces that must match exactly.
     */
    public static final String ROLE_SOD_CHECK_IN_PROGRESS =
        "SOD Check In Progress";
    public static final String ROLE_SOD_CHECK_APPROVED = "SOD Check Approved";
    public static final String ROLE_SOD_CHECK_REJECTED = "SOD Check Rejected";
    public static final String ROLE_SOD_REMEDIATION_IN_PROGRESS =
        "SOD Remediation In Progress";
    public static final String ROLE_SOD_REMEDIATION_APPROVED =
        "SOD Remediation Approved";
    public static final String ROLE_SOD_REMEDIATION_REJECTED =
        "SOD Remediation Rejected";


    /**
     * Lower-case outcome strings; INVALID_OUTCOME is a two-word phrase rather than a single word.
     */
    public static final String APPROVED = "approved";
    public static final String REJECTED = "rejected";
    public static final String INVALID_OUTCOME = "approval failure";

    /**
     * Declared ascending first, so ordinal() gives 0 for ASCENDING and 1 for DESCENDING.
     */
    public enum SortOrder {
        ASCENDING,
        DESCENDING;
    }

    public static final String REQTEMPLATE_TEMPLATEDATA = "templateData";
    public static final String IS_APPROVER_UPDATE = "isApproverUpdate";

    public static final String EXISTING_ORCHESTRATION_PARAMETERS = "ExistingOrchestrationParameters";

    /**
     * RequestValidationUtil rejects this name as an additional request attribute. The match uses
     * String.equals and is case-sensitive, so a differently cased name such as Certification Id is
     * not caught.
     */
    public static final String CERTIFICATION_ID = "certification id";

    public static final String PREVENTIVE_SCAN_ID = "preventiveScanID";
    /**
     * Literal dot separator for dataset names.
     */
    public static final String DATASET_DELIMITER = ".";

    /**
     * Regex form of the delimiter for String.split. An unescaped dot matches every character, so
     * "Role.Catalog Attributes".split(DATASET_DELIMITER) returns an empty array. Splitting with
     * this pattern instead gives Role and Catalog Attributes.
     */
    public static final String DATASET_DELIMITER_PATTERN="\\.";
    /**
     * A dataset segment name that contains a space; splitting on the delimiter pattern keeps it
     * whole as one part.
     */
    public static final String ROLE_DATASET_CATALOG_ATTRS ="Catalog Attributes";
}
