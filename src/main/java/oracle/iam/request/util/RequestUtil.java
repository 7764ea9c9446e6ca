package oracle.iam.request.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Pattern;

import com.thortech.xl.crypto.tcCryptoException;
import com.thortech.xl.crypto.tcCryptoUtil;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.pluginframework.Plugin;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.impl.RequestLogger;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.plugins.RequestProvHelper;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestContext;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.request.vo.RequestTemplateAttribute;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * Helpers of the request engine: the request model of a request, the users, roles and
 * organizations that requests name, the encryption of masked request data, the authorization
 * resources and actions of request operations, and the settings that decide how requests are
 * approved.
 */
public class RequestUtil {

    private static final RequestUtil INSTANCE = new RequestUtil();

    /** The model name of a request whose entities ask for different operations or entity types. */
    public static final String HETEROGENEOUS_REQUEST = "Heterogeneous Request";

    /** The key that masked request data is encrypted with. */
    private static final String SECRET_KEY = "DBSecretKey";

    /** The system property that turns workflow policies on in place of approval policies. */
    private static final String WORKFLOW_POLICIES_ENABLED = "Workflow Policies Enabled";

    /** The system property that, set to false, makes every request approved without a workflow. */
    private static final String WORKFLOWS_ENABLED = "Workflows Enabled";

    private static final String USER = "User";

    /**
     * Matches any one of < > " ' % ; ( ) & + or a backslash. The doubled escape in the source
     * stands for a single backslash.
     */
    private static final Pattern SPECIAL_CHARACTERS = Pattern.compile("[<>\"'%;()&+\\\\]");

    public static RequestUtil getInstance() {
        return INSTANCE;
    }

    // ---- request models

    /** The model of a request: the model of its entities' type and operation, or the heterogeneous model. */
    public String getRequestType(Request request) throws RequestServiceException {
        return getRequestType(request.getBeneficiaries(), request.getTargetEntities());
    }

    public String getRequestType(RequestData requestData) throws RequestServiceException {
        return getRequestType(requestData.getBeneficiaries(), requestData.getTargetEntities());
    }

    private String getRequestType(List<Beneficiary> beneficiaries, List<RequestEntity> targetEntities) throws RequestServiceException {
        Set<String> kinds = new HashSet<String>();
        String type = null;
        String operation = null;
        if (beneficiaries != null) {
            for (Beneficiary beneficiary : beneficiaries) {
                if (beneficiary.getTargetEntities() != null) {
                    for (RequestBeneficiaryEntity entity : beneficiary.getTargetEntities()) {
                        // Each entity adds its "type operation" pair. Two distinct pairs, such as
                        // "Role ASSIGN" and "Entitlement PROVISION", make the request
                        // heterogeneous. Duplicates of one pair count once.
                        kinds.add(entity.getEntityType() + " " + entity.getOperation());
                        type = entity.getEntityType();
                        operation = entity.getOperation();
                    }
                }
            }
        }
        if (targetEntities != null) {
            for (RequestEntity entity : targetEntities) {
                kinds.add(entity.getEntityType() + " " + entity.getOperation());
                type = entity.getEntityType();
                operation = entity.getOperation();
            }
        }
        if (kinds.size() > 1) {
            return HETEROGENEOUS_REQUEST;
        }
        // No entities at all gives null. Otherwise the single pair picks the model.
        return type == null ? null : getRequestType(type, operation);
    }

    /** The name of the model for the operation on the entity type; null when no model has them. */
    public String getRequestType(String entityType, String operation) throws RequestServiceException {
        RequestRepository repository = RequestRepository.getInstance();
        // The first model, in the repository's order, whose type and operation match ignoring case
        // wins. Null models are skipped.
        for (String name : repository.getAllModelNames()) {
            RequestModel model = repository.getRequestModel(name);
            if (model != null && equalsIgnoreCase(model.getEntityType(), entityType) && equalsIgnoreCase(model.getOperation(), operation)) {
                return name;
            }
        }
        return null;
    }

    /** Fills in the logged-in user as requester, when the request has none, and the request's model. */
    public static void fillRequesterAndModelName(Request request) throws RequestServiceException {
        Object userKey = ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        fillRequesterAndModelName(userKey == null ? null : userKey.toString(), request);
    }

    public static void fillRequesterAndModelName(String requesterKey, Request request) throws RequestServiceException {
        // Values already on the request are never replaced.
        if (request.getRequesterKey() == null) {
            request.setRequesterKey(requesterKey);
        }
        if (request.getRequestModelName() == null) {
            // The model is derived from the request's entities, not from the requester.
            request.setRequestModelName(getInstance().getRequestType(request));
        }
    }

    /** The data set of the entity's type for the operation of its model. */
    public static RequestDataSet getRequestDataSet(RequestEntity entity) throws RequestServiceException {
        String modelName = getInstance().getRequestType(entity.getEntityType(), entity.getOperation());
        return RequestRepository.getInstance().getRequestDataSet(modelName, entity.getEntityType(), null);
    }

    /** The name of the data set of the model for the resource; the model's name when the resource has none. */
    public static String getDatasetFileName(String modelName, String resourceName) {
        // With no resource name, or none in the repository, the model name stands in as the data
        // set name.
        String name = resourceName == null ? null : RequestRepository.getInstance().getRequestDataSetName(modelName, resourceName, null);
        return name == null ? modelName : name;
    }

    /** The data sets that the models of the request template name; the template names its model. */
    public static List<String> getDependentDataSetNames(String requestTemplateName) throws RequestServiceException {
        List<String> names = new ArrayList<String>();
        RequestRepository repository = RequestRepository.getInstance();
        RequestModel model = repository.getRequestModel(requestTemplateName);
        if (model != null) {
            String name = repository.getRequestDataSetName(model.getName(), model.getEntityType(), null);
            if (name != null) {
                names.add(name);
            }
        }
        // The list is empty, never null, when the template has no model or data set.
        return names;
    }

    /** The entity that the given entity depends on, as the request of the beneficiary names it. */
    public RequestBeneficiaryEntity getDependsOnEntity(RequestBeneficiaryEntity entity) {
        return entity == null ? null : entity.getDependsOnEntity();
    }

    /** The plug-in that helps the request engine with provisioning data. */
    public static RequestProvHelper getProvHelper() throws RequestServiceException {
        try {
            List<Plugin> plugins = PluginFramework.getPluginRegistry().getPlugins(RequestProvHelper.class.getName());
            // Only the first registered helper is used. With none registered, the result is null.
            return plugins.isEmpty() ? null : (RequestProvHelper) plugins.get(0).getInstance();
        } catch (PluginException e) {
            throw new RequestServiceException(e.getMessage(), e);
        }
    }

    /** Whether the request data carries additional attributes, as a request or on any entity. */
    public static boolean isAdditionalDataPresent(RequestData requestData) {
        // Stops at the first non-empty set of additional attributes, checking the request level,
        // then target entities, then beneficiary entities.
        if (requestData.getAdditionalAttributes() != null && !requestData.getAdditionalAttributes().isEmpty()) {
            return true;
        }
        if (requestData.getTargetEntities() != null) {
            for (RequestEntity entity : requestData.getTargetEntities()) {
                if (entity.getAdditionalEntityData() != null && !entity.getAdditionalEntityData().isEmpty()) {
                    return true;
                }
            }
        }
        if (requestData.getBeneficiaries() != null) {
            for (Beneficiary beneficiary : requestData.getBeneficiaries()) {
                if (beneficiary.getTargetEntities() != null) {
                    for (RequestBeneficiaryEntity entity : beneficiary.getTargetEntities()) {
                        if (entity.getAdditionalEntityData() != null && !entity.getAdditionalEntityData().isEmpty()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** Drops the values of the masked attributes of the request, so a draft never stores them. */
    public static void removeSensitiveRequestData(Request request) {
        if (request.getTargetEntities() != null) {
            for (RequestEntity entity : request.getTargetEntities()) {
                for (RequestEntityAttribute attribute : entity.getEntityData()) {
                    if (attribute.isMasked()) {
                        attribute.setValue(null);
                    }
                }
            }
        }
        if (request.getBeneficiaries() != null) {
            for (Beneficiary beneficiary : request.getBeneficiaries()) {
                for (RequestBeneficiaryEntity entity : beneficiary.getTargetEntities()) {
                    for (RequestBeneficiaryEntityAttribute attribute : entity.getEntityData()) {
                        if (attribute.isMasked()) {
                            attribute.setValue(null);
                        }
                    }
                }
            }
        }
    }

    /** Keeps, for a beneficiary of the request, only the child requests for that beneficiary. */
    public static void filterChildRequestByLoggedInUser(Request request, String permissionType, String loginUserKey) {
        // Only the "RequestBeneficiary" permission type filters; every other type keeps all child
        // requests.
        if (!"RequestBeneficiary".equals(permissionType) || request.getChildRequests() == null) {
            return;
        }
        for (Iterator<Request> it = request.getChildRequests().iterator(); it.hasNext();) {
            boolean forUser = false;
            List<Beneficiary> beneficiaries = it.next().getBeneficiaries();
            for (Beneficiary beneficiary : beneficiaries == null ? new ArrayList<Beneficiary>() : beneficiaries) {
                forUser = forUser || (loginUserKey != null && loginUserKey.equals(beneficiary.getBeneficiaryKey()));
            }
            if (!forUser) {
                // Removal goes through the iterator so the list can shrink while it is walked. A
                // child with no beneficiaries, or any child when the login key is null, is
                // removed.
                it.remove();
            }
        }
    }

    /** Whether a beneficiary entity asks for a start date after today. */
    public boolean isBeneficiaryProvisioningDateInFuture(Request request) {
        Date now = new Date();
        if (request.getBeneficiaries() != null) {
            for (Beneficiary beneficiary : request.getBeneficiaries()) {
                for (RequestBeneficiaryEntity entity : beneficiary.getTargetEntities()) {
                    for (RequestBeneficiaryEntityAttribute attribute : entity.getEntityData()) {
                        // Only values that are already Date objects count. The comparison is with
                        // the current instant, so a start later today counts as future.
                        if ("startDate".equalsIgnoreCase(attribute.getName()) && attribute.getValue() instanceof Date && ((Date) attribute.getValue()).after(now)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    // ---- multi-language values

    /** The value of the default locale, else of its language, else the first value. */
    public static String getDefaultMLSValue(Map<String, String> values) {
        if (values == null || values.isEmpty()) {
            return null;
        }
        Locale locale = Locale.getDefault();
        // For example, with default locale en_US the key "en_US" is tried, then "en".
        if (values.containsKey(locale.toString())) {
            return values.get(locale.toString());
        }
        if (values.containsKey(locale.getLanguage())) {
            return values.get(locale.getLanguage());
        }
        // Without a locale match, the value returned depends on the map's iteration order.
        return values.values().iterator().next();
    }

    // ---- users, roles and organizations

    public Entity getUserDetails(String userKey) {
        return getUserDetails(userKey, null);
    }

    public Entity getUserDetails(String userKey, Set<String> attributes) {
        return findEntity(USER, userKey, attributes);
    }

    public String getUserDisplayName(String userKey) {
        // The user key stands in when the user or the display name is missing.
        return attribute(getUserDetails(userKey), "usr_display_name", userKey);
    }

    public String getUserLogin(String userKey) {
        return attribute(getUserDetails(userKey), "usr_login", null);
    }

    /** The login of the user when the user is active; null otherwise. */
    public String getActiveUserLogin(String userKey) {
        Entity user = getUserDetails(userKey);
        // The status is compared ignoring case. An unknown user gives null.
        return user != null && "Active".equalsIgnoreCase(attribute(user, "usr_status", null)) ? attribute(user, "usr_login", null) : null;
    }

    /** The names of the user by their labels: display, first, middle and last name. */
    public Map<String, String> getUserNames(String userKey) {
        Entity user = getUserDetails(userKey);
        Map<String, String> names = new HashMap<String, String>();
        names.put("Display Name", attribute(user, "usr_display_name", null));
        names.put("First Name", attribute(user, "usr_first_name", null));
        names.put("Middle Name", attribute(user, "usr_middle_name", null));
        names.put("Last Name", attribute(user, "usr_last_name", null));
        return names;
    }

    /** The user's attributes that the product does not define itself, by name. */
    public Map<String, String> getUserUDFattributes(String userKey) {
        Entity user = getUserDetails(userKey);
        Map<String, String> udfs = new HashMap<String, String>();
        if (user != null && user.getAttributes() != null) {
            for (Map.Entry<String, Object> entry : user.getAttributes().entrySet()) {
                // The prefix test ignores case, but keys are kept as the entity gives them. Null
                // values stay null.
                if (entry.getKey().toUpperCase().startsWith("USR_UDF_")) {
                    udfs.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
                }
            }
        }
        return udfs;
    }

    public String getRoleDisplayName(String roleKey) {
        return attribute(findEntity("Role", roleKey, null), "ugp_display_name", roleKey);
    }

    public String getOrganizationName(String organizationKey) {
        return attribute(findEntity("Organization", organizationKey, null), "act_name", organizationKey);
    }

    /** The name of an entity that a beneficiary asks for: the display name of a role, or the key. */
    public String getBeneficiaryEntityName(String entityType, String entityKey) {
        // Only roles get a display name. Every other type shows its key.
        return "Role".equalsIgnoreCase(entityType) ? getRoleDisplayName(entityKey) : entityKey;
    }

    private static Entity findEntity(String type, String key, Set<String> attributes) {
        // A null key returns null without asking the entity manager.
        if (key == null) {
            return null;
        }
        try {
            EntityManager entityManager = Platform.getService(EntityManager.class);
            return attributes == null ? entityManager.findEntity(type, key) : entityManager.findEntity(type, key, attributes);
        } catch (RuntimeException e) {
            RequestLogger.LOGGER.log(Level.FINE, "No " + type + " " + key, e);
            return null;
        }
    }

    private static String attribute(Entity entity, String name, String fallback) {
        Object value = entity == null ? null : entity.getAttribute(name);
        // Values are turned to text with toString. The fallback is returned for a missing entity
        // or attribute.
        return value == null ? fallback : value.toString();
    }

    // ---- encryption

    public void encryptAttribute(RequestEntityAttribute attribute) throws RequestServiceException {
        attribute.setValue(encrypt(attribute.getValue()));
    }

    public void encryptAttribute(RequestBeneficiaryEntityAttribute attribute) throws RequestServiceException {
        attribute.setValue(encrypt(attribute.getValue()));
    }

    public void decryptAttribute(RequestEntityAttribute attribute) throws RequestServiceException {
        attribute.setValue(decrypt(attribute.getValue()));
    }

    public void decryptAttribute(RequestBeneficiaryEntityAttribute attribute) throws RequestServiceException {
        attribute.setValue(decrypt(attribute.getValue()));
    }

    public void encryptMultiValuedAttribute(RequestEntityAttribute attribute) throws RequestServiceException {
        attribute.setValues(crypt(attribute.getValues(), true));
    }

    public void decryptMultiValuedAttribute(RequestEntityAttribute attribute) throws RequestServiceException {
        attribute.setValues(crypt(attribute.getValues(), false));
    }

    /** Encrypts the user, role and request that the context names. */
    public void encryptRequestContext(RequestContext context) throws RequestServiceException {
        // Fields that are null stay null.
        context.setLoginUserId((String) encrypt(context.getLoginUserId()));
        context.setLoginUserRole((String) encrypt(context.getLoginUserRole()));
        context.setRequestId((String) encrypt(context.getRequestId()));
    }

    private List<String> crypt(List<String> values, boolean encrypt) throws RequestServiceException {
        if (values == null) {
            return null;
        }
        List<String> result = new ArrayList<String>();
        for (String value : values) {
            // A new list is returned in the same order. Null elements stay null.
            result.add((String) (encrypt ? encrypt(value) : decrypt(value)));
        }
        return result;
    }

    private static Serializable encrypt(Serializable value) throws RequestServiceException {
        try {
            // Null stays null. Any other value is encrypted through its toString form.
            return value == null ? null : tcCryptoUtil.encrypt(value.toString(), SECRET_KEY);
        } catch (tcCryptoException e) {
            throw new RequestServiceException(e.getMessage(), e);
        }
    }

    private static Serializable decrypt(Serializable value) throws RequestServiceException {
        try {
            return value == null ? null : tcCryptoUtil.decrypt(value.toString(), SECRET_KEY);
        } catch (tcCryptoException e) {
            throw new RequestServiceException(e.getMessage(), e);
        }
    }

    // ---- authorization

    /** The authorization resource of an entity type of requests. */
    public PolicyConstants.Resources getAuthzResourceTypeForEntitytype(String entityType) {
        // These two types are matched ignoring case. Every other type goes to the platform lookup
        // by its name.
        if ("Entitlement".equalsIgnoreCase(entityType)) {
            return PolicyConstants.Resources.IT_RESOURCE_ENTITLEMENT;
        }
        if ("ApplicationInstance".equalsIgnoreCase(entityType)) {
            return PolicyConstants.Resources.APPLICATION_INSTANCE;
        }
        return entityType == null ? null : PolicyConstants.lookupInternalResources(entityType);
    }

    /**
     * The authorization action of an operation on an entity type, given as "OPERATION EntityType":
     * the action of the operation on an account, entitlement or members where the resource has one,
     * else the action of the same name.
     */
    public PolicyConstants.Actions getAuthzAction(String operationAndType) {
        // The string is split at the first space only, so "REVOKE Entitlement" gives "REVOKE" and
        // "Entitlement". Without a space there is no entity type and the result is null.
        String[] parts = operationAndType.trim().split(" ", 2);
        String operation = parts[0];
        PolicyConstants.Resources resource = getAuthzResourceTypeForEntitytype(parts.length > 1 ? parts[1] : null);
        if (resource == null) {
            return null;
        }
        // Candidates are tried in order and the first action the resource defines wins. For
        // "ASSIGNROLES Role" they are ASSIGNROLES_ACCOUNT, ASSIGNROLES_ENTITLEMENT, ASSIGNROLES,
        // then ADD_MEMBERS.
        String[] candidates = {operation + "_ACCOUNT", operation + "_ENTITLEMENT", operation, 
            "ASSIGNROLES".equals(operation) ? "ADD_MEMBERS" : "REMOVEROLES".equals(operation) ? "DELETE_MEMBERS" : "PROVISION".equals(operation) ? "GRANT_ENTITLEMENT" : operation};
        for (String candidate : candidates) {
            PolicyConstants.Actions action = PolicyConstants.lookupActions(resource.getId(), candidate);
            if (action != null) {
                return action;
            }
        }
        return null;
    }

    /** The key that the authorization of an operation on an entity is checked on: the entity's own key. */
    public String getAuthorizationEntityKey(String entityKey, OIMType entityType, String operation) {
        return entityKey;
    }

    public List<String> getAuthorizationEntityKeys(List<String> entityKeys, OIMType entityType, String operation) {
        List<String> keys = new ArrayList<String>();
        for (String entityKey : entityKeys) {
            keys.add(getAuthorizationEntityKey(entityKey, entityType, operation));
        }
        return keys;
    }

    /**
     * For the revocation of entitlements, the entitlement instance of each entity key by the
     * authorization key it is checked on; null for other operations.
     */
    public static Map<String, String> getEntityInstanceKeyMap(OIMType entityType, String operation, List<String> entityKeys, List<String> authorizationEntityKeys) {
        if (!"REVOKE".equals(operation) || entityType == null || !"Entitlement".equalsIgnoreCase(entityType.name())) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < entityKeys.size(); i++) {
            // The lists are paired by position, so the authorization keys must be at least as many
            // as the entity keys. A repeated entity key keeps the last pairing.
            map.put(entityKeys.get(i), authorizationEntityKeys.get(i));
        }
        return map;
    }

    // ---- settings

    /** Whether workflow policies, rather than approval policies, choose the approval of requests. */
    public boolean isWorkflowPolicyEnabled() {
        // Only the value "true", in any case, turns workflow policies on. An absent or unreadable
        // property reads as off.
        return Boolean.parseBoolean(systemProperty(WORKFLOW_POLICIES_ENABLED));
    }

    /** Whether requests are approved without a workflow: workflows are enabled unless the property says false. */
    public boolean isWorkflowsDisabled() {
        String enabled = systemProperty(WORKFLOWS_ENABLED);
        // An absent or unreadable property leaves workflows on. Only a value that, trimmed, is not
        // "true" in any case turns them off; for example, " TRUE " keeps them on.
        return enabled != null && !Boolean.parseBoolean(enabled.trim());
    }

    private static String systemProperty(String name) {
        try {
            SystemProperty property = Platform.getService(SystemConfigurationService.class).getSystemProperty(name);
            return property == null ? null : property.getPtyValue();
        } catch (Exception e) {
            // A property that can not be read counts as not set.
            RequestLogger.LOGGER.log(Level.FINE, name, e);
            // Failures are logged at FINE only, so an unavailable configuration service silently
            // gives the defaults.
            return null;
        }
    }

    // ---- names and searches

    /** Whether the name holds a character that may not stand in the name of a template or policy. */
    public boolean hasSpecialCharacters(String name) {
        // find() matches anywhere in the name, so "a+b" has a special character. A null name has
        // none.
        return name != null && SPECIAL_CHARACTERS.matcher(name).find();
    }

    /** The query expression for the criteria, its clauses joined by the given operator. */
    public Expression getToplinkExpr(SearchCriteria criteria, SearchCriteria.Operator conjunction, String context) throws RequestServiceException {
        return getToplinkExpr(new ExpressionBuilder(), criteria, context);
    }

    private Expression getToplinkExpr(ExpressionBuilder builder, SearchCriteria criteria, String context) throws RequestServiceException {
        if (criteria == null) {
            return null;
        }
        SearchCriteria.Operator operator = criteria.getOperator();
        // AND and OR recurse on both arguments, which must themselves be SearchCriteria. Any other
        // operator compares the attribute named by the first argument with the second.
        if (operator == SearchCriteria.Operator.AND || operator == SearchCriteria.Operator.OR) {
            Expression first = getToplinkExpr(builder, (SearchCriteria) criteria.getFirstArgument(), context);
            Expression second = getToplinkExpr(builder, (SearchCriteria) criteria.getSecondArgument(), context);
            return operator == SearchCriteria.Operator.AND ? first.and(second) : first.or(second);
        }
        Expression attribute = builder.get(String.valueOf(criteria.getFirstArgument()));
        Object value = criteria.getSecondArgument();
        switch (operator) {
        case EQUAL:
            return attribute.equal(value);
        case NOT_EQUAL:
            return attribute.notEqual(value);
        case BEGINS_WITH:
            // The value becomes a LIKE pattern: BEGINS_WITH "ab" gives "ab%", ENDS_WITH gives
            // "%ab", and CONTAINS gives "%ab%".
            return attribute.like(value + "%");
        case ENDS_WITH:
            return attribute.like("%" + value);
        case CONTAINS:
            return attribute.like("%" + value + "%");
        case GREATER_THAN:
            return attribute.greaterThan(value);
        case LESS_THAN:
            return attribute.lessThan(value);
        default:
            // Any operator not listed here fails with IAM-2050529, naming the operator and the
            // context.
            Serializable[] params = {String.valueOf(operator), context};
            throw new RequestServiceException("IAM-2050529", String.valueOf(operator) + " is not supported in " + context, params);
        }
    }

    private static boolean equalsIgnoreCase(String a, String b) {
        // A null only equals a null.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
