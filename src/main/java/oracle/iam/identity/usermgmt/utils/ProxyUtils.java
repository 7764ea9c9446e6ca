package oracle.iam.identity.usermgmt.utils;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName;
import oracle.iam.identity.usermgmt.dao.ProxyDAO;
import oracle.iam.identity.usermgmt.dao.ProxyDTO;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.platform.entitymgr.vo.Entity;

/**
 * Helpers of the proxy handlers: how a proxy user stands to the original user, the status of a
 * proxy by its period, and the stored details of a proxy.
 */
public final class ProxyUtils {

    /** How the proxy user stands to the original user. */
    public enum RelationShip {
        MANAGER, DIRECT_REPORT, OTHER
    }

    /** Where today falls in a proxy's period. */
    public enum ProxyStatus {
        FUTURE, IN_PROGRESS, PAST
    }

    private ProxyUtils() {
    }

    /** MANAGER when the proxy user manages the original user, DIRECT_REPORT when the reverse. */
    public static RelationShip getRelationship(String originalUserId, String proxyUserId, boolean isUserLogin)
        throws NoSuchUserException, UserLookupException {
        // Both users are looked up the same way, so isUserLogin applies to both ids.
        Entity original = findUser(originalUserId, isUserLogin);
        Entity proxy = findUser(proxyUserId, isUserLogin);
        // The proxy's manager is the original user, so the proxy reports to them. A missing
        // manager key turns into "null", which matches no id.
        if (original.getID().equals(String.valueOf(proxy.getAttribute(AttributeName.MANAGER_KEY.getId())))) {
            return RelationShip.DIRECT_REPORT;
        }
        // Checked second, so when each manages the other, DIRECT_REPORT wins.
        if (proxy.getID().equals(String.valueOf(original.getAttribute(AttributeName.MANAGER_KEY.getId())))) {
            return RelationShip.MANAGER;
        }
        return RelationShip.OTHER;
    }

    private static Entity findUser(String id, boolean isUserLogin) throws NoSuchUserException, UserLookupException {
        try {
            // Only the manager key is fetched, since the relationship needs nothing else.
            return UserMgrUtil.findEntity(id, Collections.singleton(AttributeName.MANAGER_KEY.getId()), isUserLogin);
        } catch (oracle.iam.identity.exception.UserSearchException e) {
            // Search failures are rethrown as lookup failures, keeping the declared exceptions.
            throw new UserLookupException(e);
        }
    }

    public static ProxyStatus getProxyStatus(Date startDate, Date endDate) {
        Date now = new Date();
        // An end at or before now is PAST, so a proxy ending this very millisecond is over; a null
        // end never ends.
        if (endDate != null && !endDate.after(now)) {
            return ProxyStatus.PAST;
        }
        // A null start counts as begun, and so does a start at exactly now. PAST is checked first,
        // so a gone end wins over any start.
        return startDate != null && startDate.after(now) ? ProxyStatus.FUTURE : ProxyStatus.IN_PROGRESS;
    }

    /**
     * The stored proxy of the key by the names the handlers use (pxyOrigUserLogin, pxyProxyUserLogin,
     * proxystartdate, proxyenddate), or null when there is none or it can't be read.
     */
    public static Map<String, Object> fetchOldProxyDetails(String proxyId) {
        try {
            // A non-numeric key throws here, and the catch below turns that into null.
            ProxyDTO proxy = ProxyDAO.getInstance().getProxyDetails(Long.parseLong(proxyId));
            if (proxy == null) {
                return null;
            }
            HashMap<String, Object> details = new HashMap<String, Object>();
            // The key is kept as the string given.
            details.put("proxykey", proxyId);
            details.put("pxyOrigUserLogin", UserMgrUtil.getUserLoginFromId(proxy.getOriginalUserEntityId().toString()));
            details.put("pxyProxyUserLogin", UserMgrUtil.getUserLoginFromId(proxy.getProxyUserEntityId().toString()));
            details.put("proxystartdate", proxy.getStartDate());
            details.put("proxyenddate", proxy.getEndDate());
            return details;
        } catch (Exception e) {
            // Every failure, a bad key included, is logged and read as no proxy.
            __.LOGGER.log(Level.SEVERE, "IAM-3057002", e);
            return null;
        }
    }

    /** The proxy of the key among the vacation rules of the original user. */
    public static Map<String, Object> fetchOldProxyDetails(String originalUserLogin, String proxyId) {
        try {
            // Goes through the owner check, so a proxy of another original user gives null.
            return new BPELUtils(originalUserLogin).getProxyDetails(proxyId);
        } catch (Exception e) {
            __.LOGGER.log(Level.SEVERE, "IAM-3057002", e);
            return null;
        }
    }

    /** A date given as a Date or a Calendar. */
    static Date toDate(Object value) {
        // A Calendar becomes its instant and null stays null; any other non-Date type throws
        // ClassCastException.
        return value instanceof java.util.Calendar ? ((java.util.Calendar) value).getTime() : (Date) value;
    }

}
