package oracle.iam.identity.utils;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.auditevent.vo.AuditConstants;
import oracle.iam.auditevent.vo.AuditEvent;
import oracle.iam.auditevent.impl.util.AuditEventManagerUtil;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.Proxy;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;

/**
 * Helpers of the identity audit handlers: the names of audited entities, the values an event
 * records, and the request an audited operation runs for.
 */
public final class AuditUtils {

    /** The kinds of entity an audit event names, with the attribute that holds their name. */
    public enum EntityType {
        /**
         * The type is the entity type the entity manager knows; the name attribute is the one
         * attribute that getEntityName fetches.
         */
        USER("User", UserManagerConstants.AttributeName.USER_LOGIN.getId()),
        ROLE("Role", RoleManagerConstants.ROLE_NAME),
        ORGANIZATION("Organization", OrganizationManagerConstants.AttributeName.ORG_NAME.getId());

        private final String type;
        private final String nameAttribute;

        EntityType(String type, String nameAttribute) {
            this.type = type;
            this.nameAttribute = nameAttribute;
        }
    }

    /** The event action of each operation on a relation (a grant, a role hierarchy link). */
    public static final Map<String, String> relationOperationMap = new HashMap<String, String>();
    static {
        // Keys are operation names in upper case; any other operation, or another case of these,
        // finds no entry and gets null.
        relationOperationMap.put("CREATE", AuditConstants.AuditEventActions.ADD.name());
        relationOperationMap.put("MODIFY", AuditConstants.AuditEventActions.UPDATE.name());
        relationOperationMap.put("DELETE", AuditConstants.AuditEventActions.REMOVE.name());
    }

    private AuditUtils() {
    }

    /** The name of the entity (a user's login, a role's or organization's name), or null when there is none. */
    public static String getEntityName(String entityKey, EntityType entityType) {
        try {
            // Only the name attribute is requested, and its value is read as text.
            Object name = Platform.getService(EntityManager.class).findEntity(entityType.type, entityKey,
                java.util.Collections.singleton(entityType.nameAttribute)).getAttribute(entityType.nameAttribute);
            return name == null ? null : name.toString();
        } catch (NoSuchEntityException e) {
            return null;
        }
    }

    /**
     * The state of a listed proxy of the original user of the name, by the names of a stored proxy's
     * details (see ProxyUtils.fetchOldProxyDetails).
     */
    public static Map<String, Object> getProxyAttributes(String originalUserLogin, Proxy proxy) {
        Map<String, Object> state = new HashMap<String, Object>();
        // The keys are the names of a stored proxy's details, so the old and new states of an
        // event line up; the values are read under the proxy's own attribute names.
        state.put("proxykey", proxy.getAttribute("pxd_key"));
        state.put("pxyOrigUserLogin", originalUserLogin);
        state.put("pxyProxyUserLogin", proxy.getAttribute("usr_login"));
        state.put("proxystartdate", proxy.getAttribute("pxd_start_date"));
        state.put("proxyenddate", proxy.getAttribute("pxd_end_date"));
        return state;
    }

    /** The values as an event records them: plain values, none when there are none. */
    public static Map<String, Object> getStateMap(Map<String, Object> values) {
        Map<String, Object> state = new HashMap<String, Object>();
        if (values != null) {
            for (Map.Entry<String, Object> e : values.entrySet()) {
                Object value = e.getValue();
                // Context-aware values are unwrapped so the event records the value, not its
                // wrapper; a null map gives an empty map, never null.
                state.put(e.getKey(), value instanceof ContextAware ? ((ContextAware) value).getObjectValue() : value);
            }
        }
        return state;
    }

    /** Whether the operation runs for a request. */
    public static boolean isRequestFlow() {
        return AuditEventManagerUtil.isRequestFlow();
    }

    /** Whether the operation runs inside another that runs for a request (its data is in an enclosing context). */
    public static boolean isParentRequestFlow() {
        // Both lookups must disagree: request data that the lookup with false misses but the plain
        // lookup finds belongs, by this method's rule, to an enclosing operation.
        return ContextManager.getValue("requestData", false) == null && ContextManager.getValue("requestData") != null;
    }

    /** Sets on the event the request that the operation, or the one it runs inside, runs for. */
    @SuppressWarnings("rawtypes")
    public static void updateRequestDetails(AuditEvent event) {
        Object requestData = ContextManager.getValue("requestData");
        // Request data that is not a map, or a map without "requestId", leaves the event
        // unchanged.
        Object requestId = requestData instanceof Map ? ((Map) requestData).get("requestId") : null;
        if (requestId instanceof ContextAware) {
            requestId = ((ContextAware) requestId).getObjectValue();
        }
        if (requestId != null) {
            // The mechanism is set only together with the request id, so an event never names the
            // request mechanism without a request.
            event.setEventRequestId(requestId.toString());
            event.setEventMechanism(ContextManager.ContextTypes.REQUEST.toString());
        }
    }
}
