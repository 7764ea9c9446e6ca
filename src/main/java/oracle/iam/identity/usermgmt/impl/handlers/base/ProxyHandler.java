package oracle.iam.identity.usermgmt.impl.handlers.base;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName;
import oracle.iam.identity.usermgmt.dao.ProxyDTO;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.platform.entitymgr.vo.Entity;

/**
 * What the proxy handlers share: the proxy of the orchestration (its original user, proxy user,
 * period and key) read by setup, and the periods of proxies against today.
 */
public abstract class ProxyHandler {

    protected String proxyId;
    protected String originalUserEntityId;
    protected String originalUserLogin;
    protected String originalUserStatus;
    protected String newProxyUserEntityId;
    protected String newProxyUserLogin;
    protected String newProxyUserStatus;
    protected Date newProxyStartDate;
    protected Date newProxyEndDate;
    protected Date newProxyUserStartDate;
    protected Date newProxyUserEndDate;

    /**
     * Reads the proxy from the orchestration parameters (pxyOriginalUserEntityId or pxyoriginaluserkey,
     * pxyOrigUserLogin, pxyProxyUserEntityId, pxyProxyUserLogin, proxystartdate, proxyenddate,
     * proxykey), and the status and period of both users.
     */
    protected void setup(HashMap<String, Serializable> params) {
        proxyId = string(params.get("proxykey"));
        // pxyOriginalUserEntityId wins whenever the key is present, even with a null value;
        // pxyoriginaluserkey is read only when that key is absent.
        originalUserEntityId = string(params.containsKey("pxyOriginalUserEntityId") ? params.get("pxyOriginalUserEntityId")
                                                                                    : params.get("pxyoriginaluserkey"));
        originalUserLogin = string(params.get("pxyOrigUserLogin"));
        newProxyUserEntityId = string(params.get("pxyProxyUserEntityId"));
        newProxyUserLogin = string(params.get("pxyProxyUserLogin"));
        newProxyStartDate = date(params.get("proxystartdate"));
        newProxyEndDate = date(params.get("proxyenddate"));
        // A found user replaces the key and login from the parameters, so both name the same user
        // even when only one was passed. When nobody is found, the parameter values stay and the
        // status stays null, which validateUsers rejects.
        Entity original = find(originalUserEntityId, originalUserLogin);
        originalUserStatus = original == null ? null : string(original.getAttribute(AttributeName.STATUS.getId()));
        if (original != null) {
            originalUserEntityId = original.getID();
            originalUserLogin = string(original.getAttribute(AttributeName.USER_LOGIN.getId()));
        }
        Entity proxy = find(newProxyUserEntityId, newProxyUserLogin);
        newProxyUserStatus = proxy == null ? null : string(proxy.getAttribute(AttributeName.STATUS.getId()));
        if (proxy != null) {
            newProxyUserEntityId = proxy.getID();
            newProxyUserLogin = string(proxy.getAttribute(AttributeName.USER_LOGIN.getId()));
            // The proxy user's own account period; validateDates keeps the proxy period inside it.
            newProxyUserStartDate = date(proxy.getAttribute(AttributeName.ACCOUNT_START_DATE.getId()));
            newProxyUserEndDate = date(proxy.getAttribute(AttributeName.ACCOUNT_END_DATE.getId()));
        }
    }

    /** The user of the key, else of the login; null when neither names one. */
    private static Entity find(String key, String login) {
        // Only these four attributes are fetched, and setup reads no others from the entity.
        HashSet<String> attrs = new HashSet<String>(Arrays.asList(AttributeName.USER_LOGIN.getId(),
            AttributeName.STATUS.getId(), AttributeName.ACCOUNT_START_DATE.getId(), AttributeName.ACCOUNT_END_DATE.getId()));
        try {
            // The key takes precedence; the login is searched only when no key is given. Any
            // failure of the lookup counts as no user.
            return key != null ? UserMgrUtil.findEntity(key, attrs) : UserMgrUtil.findEntity(login, attrs, true);
        } catch (Exception e) {
            return null;
        }
    }

    private static String string(Object value) {
        return value == null ? null : value.toString();
    }

    private static Date date(Object value) {
        // A parameter may hold a Calendar or a Date; any other non-null type fails the cast with
        // ClassCastException.
        return value instanceof Calendar ? ((Calendar) value).getTime() : (Date) value;
    }

    /** The vacation rule of the proxy read by setup. */
    protected Map<String, Object> prepareMap() {
        Map<String, Object> rule = new HashMap<String, Object>();
        rule.put("pxyOrigUserLogin", originalUserLogin);
        rule.put("pxyProxyUserLogin", newProxyUserLogin);
        // The rule carries Calendars; a null date stays null.
        rule.put("proxystartdate", getDateInCalendarFromDate(newProxyStartDate));
        rule.put("proxyenddate", getDateInCalendarFromDate(newProxyEndDate));
        return rule;
    }

    /** The proxy read by setup as a row of the proxy store; with its key when it is an update. */
    protected ProxyDTO getProxyDTO(boolean isUpdate) {
        ProxyDTO proxy = new ProxyDTO();
        if (isUpdate) {
            // Long.valueOf throws NumberFormatException when proxyId is null or not a number; the
            // same goes for both user keys below.
            proxy.setId(Long.valueOf(proxyId));
        }
        proxy.setOriginalUserEntityId(Long.valueOf(originalUserEntityId));
        proxy.setProxyUserEntityId(Long.valueOf(newProxyUserEntityId));
        proxy.setStartDate(newProxyStartDate);
        proxy.setEndDate(newProxyEndDate);
        return proxy;
    }

    protected Calendar getDateInCalendarFromDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Both period checks compare against this instant, to the millisecond, not against the start
     * of the day.
     */
    protected Date getTodaysDate() {
        return new Date();
    }

    /** Whether the period has ended. */
    protected boolean isPastProxy(Date startDate, Date endDate) {
        // The start date is not read. An end equal to now counts as ended; a null end never ends.
        return endDate != null && !endDate.after(getTodaysDate());
    }

    /** Whether the period has begun and not ended. */
    protected boolean isInProgressProxy(Date startDate, Date endDate) {
        Date today = getTodaysDate();
        // A start equal to now counts as begun; with no start the proxy is never in progress.
        // Start yesterday and end tomorrow gives true.
        return startDate != null && !startDate.after(today) && (endDate == null || endDate.after(today));
    }
}
