/*
 * Lists the query keys of a user certification, one constant per field, each paired with the
 * string id that is passed to queries. Most ids are camel case, but some are all lower case, such
 * as countryorregion and identitystatus. Changing an id's text changes the name passed for that
 * filter, so ids like departmentnubmer and employeType must stay exactly as written.
 */
package oracle.iam.certification.vo;

/**
 * Filters of the user certification queries. The id of each is the name under which a filter, sort or fixed query value is passed.
 */
public enum UserCertificationFilters {
    ACCOUNT_STATUS("accountStatus"),
    ACCOUNT_SUMMARY_RISK("accountSummaryRisk"),
    CERT_ID("certId"),
    COMMON_NAME("commonName"),
    CONTENT_TYPE("contentType"),
    COUNTRYORREGION("countryorregion"),
    CREATED_BY("createdBy"),
    CREATE_DATE("createDate"),
    DEPARTMENTNUBMER("departmentnubmer"),
    EMAIL("email"),
    EMPLOYEE_NUMBER("employeeNumber"),
    EMPLOYE_TYPE("employeType"),
    ENTITLEMENT_SUMMARY_RISK("entitlementSummaryRisk"),
    FIRST_NAME("firstName"),
    GENERATION_QUALIFIER("generationQualifier"),
    HIRE_DATE("hireDate"),
    IDENTITYSTATUS("identitystatus"),
    LAST_NAME("lastName"),
    LOCATION("location"),
    MANAGER("manager"),
    MIDDLE_NAME("middleName"),
    ORG_NAME("orgName"),
    PERCENT_COMPLETE("percentComplete"),
    PHONE_NUMBER("phoneNumber"),
    POSTAL_CODE("postalCode"),
    ROLE_DISPLAY_NAME("roleDisplayName"),
    ROLE_SUMMARY_RISK("roleSummaryRisk"),
    STATEORPROVINCE("stateorprovince"),
    STREET("street"),
    TASK_UID("taskUid"),
    TITLE("title"),
    UPDATED_BY("updatedBy"),
    UPDATE_DATE("updateDate"),
    USER_ID("userId"),
    USER_NAME("userName"),
    USER_SUMMARY_RISK("userSummaryRisk"),
    WORKS_FOR_ME("worksForMe");

    private final String id;

    UserCertificationFilters(String id) {
        this.id = id;
    }

    /**
     * Gives the fixed string, which can differ from the constant's own name: USER_NAME.getId()
     * returns userName, while name() returns USER_NAME.
     */
    public String getId() {
        return id;
    }
}
