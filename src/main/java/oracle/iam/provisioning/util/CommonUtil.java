package oracle.iam.provisioning.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.EntityPublicationServiceInternal;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.provisioning.exception.GenericProvisioningConfigException;
import oracle.iam.provisioning.resources.LRB;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.api.ProvisioningConstants;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.provisioning.vo.FormInfo;

/**
 * General helpers of the provisioning services: dates of grants, the locale of a call, and
 * texts for logs and queries.
 */
public class CommonUtil {

    /** The config parameter that carries the caller's locale. */
    private static final String LOCALE_PARAM = "locale";

    /**
     * The config parameters that name the entity an authorization check is about, for each kind
     * of resource.
     */
    private static final Map<PolicyConstants.Resources, String> ENTITY_KEY_PARAMS =
            new HashMap<PolicyConstants.Resources, String>();

    static {
        // Only these two resources have an entity key parameter. For any other resource the check
        // is on the resource as a whole, even when the parameters carry a key.
        ENTITY_KEY_PARAMS.put(PolicyConstants.Resources.APPLICATION_INSTANCE, "appInstanceKey");
        ENTITY_KEY_PARAMS.put(PolicyConstants.Resources.IT_RESOURCE_ENTITLEMENT, "entitlementKey");
    }

    private static AuthorizationService getAuthorizationService() {
        return Platform.getService(AuthorizationService.class);
    }

    /**
     * Throws AccessDeniedException unless the user may perform the action on the resource; when
     * the config parameters name the entity (its key under "appInstanceKey" or "entitlementKey"),
     * the check is about that entity.
     */
    public static void checkAuthorization(String userKey, PolicyConstants.Resources resource, PolicyConstants.Actions action,
            Map<String, Object> configParams) {
        String keyParam = ENTITY_KEY_PARAMS.get(resource);
        // With no config parameters, or no key parameter for the resource, the check is on the
        // resource as a whole.
        Object entityId = configParams == null || keyParam == null ? null : configParams.get(keyParam);
        boolean allowed = entityId == null
                ? getAuthorizationService().hasAccess(userKey, resource, action).isAllowed()
                : getAuthorizationService().hasAccess(userKey, resource, String.valueOf(entityId), action).isAllowed();
        if (!allowed) {
            // Message parameters are user, action id, resource id. The operation-context check
            // below uses user, resource id, entity id.
            Object[] params = new Object[] { userKey, action.getId(), resource.getId() };
            throw new AccessDeniedException("IAM-4067010", LRB.DEFAULT.getString("IAM-4067010", params), params, null);
        }
    }

    /** Whether the user may perform the action on entitlements. */
    public static boolean hasAccessForEntitlement(String userKey, PolicyConstants.EntitlementActions action) {
        return getAuthorizationService().hasAccess(userKey, PolicyConstants.Resources.IT_RESOURCE_ENTITLEMENT, action)
                .isAllowed();
    }

    /** Whether the user may perform the action on application instances. */
    public static boolean hasAccessForAppInstance(String userKey, PolicyConstants.ApplicationInstanceActions action) {
        return getAuthorizationService().hasAccess(userKey, PolicyConstants.Resources.APPLICATION_INSTANCE, action)
                .isAllowed();
    }

    /** Whether the user may perform the action on the given application instance. */
    public static boolean hasAccessForAppInstance(String userKey, PolicyConstants.Actions action, String appInstanceKey) {
        return getAuthorizationService()
                .hasAccess(userKey, PolicyConstants.Resources.APPLICATION_INSTANCE, appInstanceKey, action).isAllowed();
    }

    /** Whether the user may perform the action on roles, or on the given role when a key is given. */
    public static boolean hasAccessForRole(String userKey, PolicyConstants.Actions action, String roleKey) {
        return hasAccess(userKey, PolicyConstants.Resources.ROLE, action, roleKey);
    }

    /** Whether the user may perform the action on entitlements, or on the given one when a key is given. */
    public static boolean hasAccessForEntitlement(String userKey, PolicyConstants.Actions action, String entitlementKey) {
        return hasAccess(userKey, PolicyConstants.Resources.IT_RESOURCE_ENTITLEMENT, action, entitlementKey);
    }

    /** Whether the user may perform the action on the resource, or on the given entity when an id is given. */
    public static boolean hasAccess(String userKey, PolicyConstants.Resources resource, PolicyConstants.Actions action,
            String entityId) {
        AuthorizationService authorization = getAuthorizationService();
        // A null entity id checks the resource as a whole.
        return (entityId == null ? authorization.hasAccess(userKey, resource, action)
                : authorization.hasAccess(userKey, resource, entityId, action)).isAllowed();
    }

    /** Whether the user may perform the action on the beneficiary's relation to the entitlement. */
    public static boolean hasAccessRelationshipForEntitlement(String userKey, String beneficiaryKey, String entitlementKey,
            PolicyConstants.Actions action) {
        return getAuthorizationService().hasAccessRelationship(userKey, PolicyConstants.Resources.USER, beneficiaryKey,
                PolicyConstants.Resources.IT_RESOURCE_ENTITLEMENT, entitlementKey, action).isAllowed();
    }

    /** Whether the user may perform the action on the beneficiary's relation to the application instance. */
    public static boolean hasAccessRelationshipForAppInstance(String userKey, String beneficiaryKey, String appInstanceKey,
            PolicyConstants.Actions action) {
        return getAuthorizationService().hasAccessRelationship(userKey, PolicyConstants.Resources.USER, beneficiaryKey,
                PolicyConstants.Resources.APPLICATION_INSTANCE, appInstanceKey, action).isAllowed();
    }

    /**
     * Throws AccessDeniedException unless the user may perform the operation that the context
     * names on the entity.
     */
    public static void getAuthorizationResultInOperationContext(String userKey, PolicyConstants.Resources resource,
            String entityId, OperationContext operationContext) {
        if (!getAuthorizationService().hasAccess(userKey, resource, entityId, operationContext).isAllowed()) {
            Object[] params = new Object[] { userKey, resource.getId(), entityId };
            throw new AccessDeniedException("IAM-4067013", LRB.DEFAULT.getString("IAM-4067013", params), params, null);
        }
    }

    /** Has the publication cache read the publications of the changed entity again. */
    public static void refreshEntityPublicationCache(long entityKey, PolicyConstants.Resources entityType) {
        Platform.getService(EntityPublicationServiceInternal.class).refreshObject(String.valueOf(entityKey), entityType);
    }

    /**
     * The process form of the named resource object's provisioning process, with its fields.
     * @throws GenericProvisioningConfigException when the resource object has none
     */
    public static FormInfo getParentFormInfo(String objectName) throws GenericProvisioningConfigException {
        FormInfo form = ApplicationInstanceUtil.getAccountForm(objectName);
        // The form comes with its active-version fields, since FORMS loads them.
        if (form == null) {
            throw new GenericProvisioningConfigException("No process form for resource object " + objectName);
        }
        return form;
    }

    /** The child forms of the active version of the given form, with their fields. */
    public static ArrayList<FormInfo> getChildFormInfo(long parentFormKey) throws GenericProvisioningConfigException {
        // This never throws the declared exception. A form without child forms gives an empty
        // list.
        return ApplicationInstanceUtil.getChildForms(parentFormKey);
    }

    /**
     * The given version of a child form, with the fields of that version.
     * @throws GenericProvisioningConfigException when there is no such form
     */
    public static FormInfo getChildFormInfo(long childFormKey, int version) throws GenericProvisioningConfigException {
        // getForm already loaded the active version's fields through FORMS. They are replaced here
        // with the fields of the requested version.
        FormInfo form = ApplicationInstanceUtil.getForm(childFormKey);
        if (form == null) {
            throw new GenericProvisioningConfigException("No form of key " + childFormKey);
        }
        form.setFormFields(ApplicationInstanceUtil.getFormFields(childFormKey, version));
        return form;
    }

    /** The name (table) of the form of the given key, or null when there is no such form. */
    public static String getFormName(String formKey) {
        // parseLong throws NumberFormatException for a null key or one that is not a number.
        FormInfo form = ApplicationInstanceUtil.getForm(Long.parseLong(formKey));
        return form == null ? null : form.getName();
    }

    /** Publishes a new entitlement where its creator, the logged-in user, may see it. */
    public static void autoPublishEntitlement(Entitlement entitlement) {
        autoPublish(Collections.singletonList(String.valueOf(entitlement.getEntitlementKey())),
                PolicyConstants.Resources.IT_RESOURCE_ENTITLEMENT);
    }

    /** Publishes a new application instance where its creator, the logged-in user, may see it. */
    public static void autoPublishAppInstance(ApplicationInstance appInstance) {
        autoPublish(Collections.singletonList(String.valueOf(appInstance.getApplicationInstanceKey())),
                PolicyConstants.Resources.APPLICATION_INSTANCE);
    }

    /**
     * Publishes the entitlements of a new application instance (those of its resource object and
     * IT resource) where its creator, the logged-in user, may see them.
     */
    public static void autoPublishEntitlement(ApplicationInstance appInstance) {
        List<String> keys = getEntitlementKeyListForAppInstance(appInstance);
        // The publication service is not called when there are no entitlements.
        if (!keys.isEmpty()) {
            autoPublish(keys, PolicyConstants.Resources.IT_RESOURCE_ENTITLEMENT);
        }
    }

    /** The keys of the entitlements of the application instance's resource object and IT resource. */
    public static List<String> getEntitlementKeyListForAppInstance(ApplicationInstance appInstance) {
        return new DBAccessTemplate().executeQuery("SELECT ENT_LIST_KEY FROM ENT_LIST WHERE OBJ_KEY = ? AND SVR_KEY = ?",
                new Object[] { Long.valueOf(appInstance.getObjectKey()), Long.valueOf(appInstance.getItResourceKey()) },
                new QueryProcessor<List<String>>() {
                    public List<String> process(ResultSet rs) throws Exception {
                        List<String> found = new ArrayList<String>();
                        while (rs.next()) {
                            found.add(rs.getString(1));
                        }
                        return found;
                    }
                });
    }

    private static void autoPublish(List<String> entityIds, PolicyConstants.Resources entityType) {
        // The publication is made for the user in the current context.
        String creator = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        Platform.getService(EntityPublicationServiceInternal.class).autoPublish(creator, entityIds, entityType);
    }

    /** The current date and time. */
    public static Date getCurrentDate() {
        return new Date();
    }

    /** The given date at the start of its day. */
    public static Date getDateWithoutTime(Date date) {
        // The Calendar uses the server's default time zone, so the day starts at midnight in that
        // zone: 14:35 becomes 00:00 of the same day.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * The sunrise date a grant keeps: none when no date is given or the date is before today,
     * since such a grant starts at once; otherwise the date itself.
     */
    public static Date getValidSunriseDate(Date sunriseDate) {
        // The date is compared with midnight today, so only dates before today are dropped. At
        // 10:00, a sunrise of 08:00 today is kept.
        if (sunriseDate == null || sunriseDate.before(getDateWithoutTime(getCurrentDate()))) {
            return null;
        }
        return sunriseDate;
    }

    /** The sunset date a grant keeps: the date itself, or none when none is given. */
    public static Date getValidSunsetDate(Date sunsetDate) {
        return sunsetDate;
    }

    /**
     * The date stored under dateKey in the map that the orchestration parameters hold under
     * dataKey (such as "ParentData" or "ChildData"); null when either is missing.
     */
    public static Date getDateParamFromOrchParameters(HashMap orchParameters, String dataKey, String dateKey) {
        Object data = orchParameters == null ? null : orchParameters.get(dataKey);
        // This also covers a missing entry and a value that is not a Map.
        if (!(data instanceof Map)) {
            return null;
        }
        Object value = ((Map) data).get(dateKey);
        // A value of any type other than Date gives null.
        return value instanceof Date ? (Date) value : null;
    }

    /** The locale given in the config parameters, or the server's default locale. */
    public static Locale getLocale(Map<String, Object> configParams) {
        Object locale = configParams == null ? null : configParams.get(LOCALE_PARAM);
        // The parameter must be a Locale object. Text such as "en_US" is ignored, and the server
        // default is used.
        return locale instanceof Locale ? (Locale) locale : Locale.getDefault();
    }

    /** Whether the call's locale is English (United States). */
    public static boolean isEnglishUSLocale(Map<String, Object> configParams) {
        // Only en_US with no variant is equal to Locale.US; plain "en" is not.
        return Locale.US.equals(getLocale(configParams));
    }

    /** The values separated by commas, as an IN list of a query. */
    public static String getCommaSeparatedString(List<String> values) {
        // Values are joined as they are, without quotes. An empty list gives "".
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(value);
        }
        return sb.toString();
    }

    /** The stack trace of the exception, as text for a log or an error message. */
    public static String getStackTrace(Exception e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Opens a client logged in as the administrator, for calls through the legacy API.
     */
    public static OIMInternalClient beginLegacyAuth() {
        OIMInternalClient oimClient = new OIMInternalClient();
        try {
            // A failed admin login leaves as an unchecked exception.
            oimClient.loginAsAdmin();
        } catch (javax.security.auth.login.LoginException e) {
            throw new oracle.iam.platform.utils.SuperRuntimeException(e);
        }
        return oimClient;
    }

    /**
     * Ends the session that beginLegacyAuth opened: logs the given user back in, then logs out.
     */
    public static void endLegacyAuth(OIMInternalClient oimClient, String loggedInUser) {
        try {
            // The finally makes the client log out even when logging the user back in fails.
            oimClient.signatureLogin(loggedInUser);
        } finally {
            oimClient.logout();
        }
    }

    /**
     * An operation run for a workflow task (its number in the context) is allowed when the task
     * is assigned to the logged-in user; the account and entitlement name what the task is about.
     */
    public static void checkIfSOATaskIsAssignedToUser(int taskNumber, String accountId, String entitlementKey) {
        String userKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        Object[] params = { String.valueOf(taskNumber), userKey, accountId, entitlementKey };
        try {
            // A failure of the workflow service also denies, with its cause kept. A plain "not
            // assigned" denies without a cause.
            if (Platform.getService(oracle.iam.platform.workflowservice.api.WorkflowService.class)
                    .isTaskAssignedToUser(taskNumber, userKey)) {
                return;
            }
        } catch (Exception e) {
            throw new AccessDeniedException("IAM-4067014", LRB.DEFAULT.getString("IAM-4067014", params), params, e);
        }
        throw new AccessDeniedException("IAM-4067014", LRB.DEFAULT.getString("IAM-4067014", params), params, null);
    }

    /** Throws AccessDeniedException unless the logged-in user is a member of an admin role. */
    public static void hasAccessByAdminRole() {
        String userKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        // Membership in any admin role is enough; which role is not checked.
        if (Platform.getService(oracle.iam.platform.authopss.api.AdminRoleService.class)
                .listUsersMembership(userKey, null, null, false, null).isEmpty()) {
            Object[] params = { userKey };
            throw new AccessDeniedException("IAM-4067014", LRB.DEFAULT.getString("IAM-4067014", params), params, null);
        }
    }

    /** A search needs criteria whose every condition names an attribute. */
    public static void validateSearchCriteria(SearchCriteria criteria) throws GenericProvisioningException {
        // Null criteria, or a condition with no first argument, fails.
        if (criteria == null || criteria.getFirstArgument() == null) {
            throw new GenericProvisioningException("IAM-4062106", LRB.DEFAULT.getString("IAM-4062106"), null);
        }
        // Compound criteria are checked on both sides. The second argument must then be a
        // SearchCriteria too.
        if (criteria.getFirstArgument() instanceof SearchCriteria) {
            validateSearchCriteria((SearchCriteria) criteria.getFirstArgument());
            validateSearchCriteria((SearchCriteria) criteria.getSecondArgument());
        }
    }

    /** An account search for the SoD rules: valid criteria on the account search attributes only. */
    public static void validateSodSearchCriteria(SearchCriteria criteria) throws GenericProvisioningException {
        validateSearchCriteria(criteria);
        // Every level is checked again by validateSearchCriteria. A single condition passes only
        // when its attribute equals the id of an AccountSearchAttribute.
        if (criteria.getFirstArgument() instanceof SearchCriteria) {
            validateSodSearchCriteria((SearchCriteria) criteria.getFirstArgument());
            validateSodSearchCriteria((SearchCriteria) criteria.getSecondArgument());
            return;
        }
        for (ProvisioningConstants.AccountSearchAttribute attribute : ProvisioningConstants.AccountSearchAttribute.values()) {
            if (attribute.getId().equals(criteria.getFirstArgument())) {
                return;
            }
        }
        Object[] params = { criteria.getFirstArgument() };
        throw new GenericProvisioningException("IAM-4062106", LRB.DEFAULT.getString("IAM-4062106", params), null);
    }

    /**
     * An attribute of the policy rule configuration, as its readers take it: name, type (entity,
     * attribute, value or complex), dataType, displayName and entityType; with its values and the
     * entity it stands for.
     */
    public static Map<String, Object> getMapForPolicyRuleConfiguration(String name, String type, String dataType,
            String displayName, String entityType, Object values, String entity) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", name);
        map.put("type", type);
        map.put("dataType", dataType);
        map.put("displayName", displayName);
        map.put("entityType", entityType);
        map.put("values", values);
        map.put("entity", entity);
        return map;
    }

    /**
     * The SQL condition of the search criteria on the columns that the map names for the
     * attributes; the values of its placeholders are appended to the arguments, in order.
     */
    public static String buildSearchWhereClause(SearchCriteria criteria, Map<String, String> columns,
            List<String> arguments) {
        // The values keep their placeholder order and are appended after the arguments already in
        // the list. A null becomes the text "null".
        List<Object> values = new ArrayList<Object>();
        String condition = new SearchCriteriaSql(columns).toSql(criteria, values);
        for (Object value : values) {
            arguments.add(String.valueOf(value));
        }
        return condition;
    }
}
