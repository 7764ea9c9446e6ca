package oracle.iam.identity.usermgmt.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName;
import oracle.iam.identity.usermgmt.dao.ProxyDAO;
import oracle.iam.identity.usermgmt.dao.ProxyDTO;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.vo.Proxy;

/**
 * The vacation rules of a user: while a rule's period runs, the proxy user acts for the user. The
 * workflow server that routes the user's tasks by these rules is not here, so the rules are the
 * user's rows of the proxy store (ProxyDAO), the rule id being the proxy key. A rule is given as a
 * map of pxyProxyUserLogin, proxystartdate and proxyenddate (Date or Calendar).
 */
public class BPELUtils {

    /**
     * The owner of every rule written here, and the user that ownership checks compare against.
     */
    private final String userLogin;

    public BPELUtils(String userLogin) {
        this.userLogin = userLogin;
    }

    /** Adds a rule for the user; gives back its id. */
    public String createVacationRule(Map<String, Object> ruleAttributes) throws Exception {
        // A new rule has no id; the result of createProxy is what is returned as the id.
        ProxyDTO proxy = toProxy(null, ruleAttributes);
        return String.valueOf(ProxyDAO.getInstance().createProxy(proxy));
    }

    /** The id of the user's rule with the proxy user and period of the map, or null. */
    public String getVacationRuleId(Map<String, Object> ruleAttributes) throws Exception {
        ProxyDTO wanted = toProxy(null, ruleAttributes);
        // Only this user's rules are searched, since toProxy always sets the original user from
        // userLogin.
        for (ProxyDTO proxy : ProxyDAO.getInstance().getProxyList(wanted.getOriginalUserEntityId(), true)) {
            // Matches on the proxy user and on both dates to the millisecond; the first match
            // wins.
            if (proxy.getProxyUserEntityId().equals(wanted.getProxyUserEntityId())
                && same(proxy.getStartDate(), wanted.getStartDate()) && same(proxy.getEndDate(), wanted.getEndDate())) {
                return proxy.getId().toString();
            }
        }
        return null;
    }

    public void updateVacationRule(String ruleId, Map<String, Object> ruleAttributes) throws Exception {
        // The ownership check comes before the write, so a rule of another user is never updated.
        checkOwnRule(ruleId);
        ProxyDAO.getInstance().updateProxy(toProxy(ruleId, ruleAttributes));
    }

    public void removeRule(String ruleId) throws Exception {
        checkOwnRule(ruleId);
        // A non-numeric id never gets here: fetchOldProxyDetails reads it as null, so checkOwnRule
        // has already thrown.
        ProxyDAO.getInstance().removeProxy(Long.parseLong(ruleId));
    }

    /** The rules of the user of the login, as Proxy value objects. */
    public ArrayList<Proxy> getProxyList(String login) throws Exception {
        ArrayList<Proxy> proxies = new ArrayList<Proxy>();
        // Reads the rules of the login passed in, not of userLogin.
        for (ProxyDTO dto : ProxyDAO.getInstance().getProxyList(userKey(login), true)) {
            Proxy proxy = new Proxy(dto.getProxyUserEntityId().toString());
            proxy.setAttribute("pxd_key", dto.getId().toString());
            proxy.setAttribute("pxd_orig_usr_key", dto.getOriginalUserEntityId().toString());
            proxy.setAttribute("pxd_proxy_key", dto.getProxyUserEntityId().toString());
            proxy.setAttribute("pxd_start_date", dto.getStartDate());
            proxy.setAttribute("pxd_end_date", dto.getEndDate());
            // One login lookup for each rule.
            proxy.setAttribute("usr_login", UserMgrUtil.getUserLoginFromId(dto.getProxyUserEntityId().toString()));
            proxies.add(proxy);
        }
        return proxies;
    }

    /** The rule of the id (see ProxyUtils.fetchOldProxyDetails(String)), or null. */
    public Map<String, Object> getProxyDetails(String ruleId) throws Exception {
        Map<String, Object> details = ProxyUtils.fetchOldProxyDetails(ruleId);
        // The owner's login is compared ignoring case; a rule of another user reads as null, just
        // as a missing one does.
        return details == null || !userLogin.equalsIgnoreCase((String) details.get("pxyOrigUserLogin")) ? null : details;
    }

    /** Refuses a rule id that names no rule of the user, as the workflow server does. */
    private void checkOwnRule(String ruleId) throws Exception {
        if (getProxyDetails(ruleId) == null) {
            // A missing, unreadable, non-numeric or foreign rule id all end up here.
            throw new IllegalArgumentException(ruleId);
        }
    }

    private ProxyDTO toProxy(String ruleId, Map<String, Object> ruleAttributes) throws Exception {
        ProxyDTO proxy = new ProxyDTO();
        // Long.valueOf throws NumberFormatException on a non-numeric id.
        proxy.setId(ruleId == null ? null : Long.valueOf(ruleId));
        proxy.setOriginalUserEntityId(userKey(userLogin));
        proxy.setProxyUserEntityId(userKey((String) ruleAttributes.get("pxyProxyUserLogin")));
        proxy.setStartDate(ProxyUtils.toDate(ruleAttributes.get("proxystartdate")));
        proxy.setEndDate(ProxyUtils.toDate(ruleAttributes.get("proxyenddate")));
        return proxy;
    }

    private static boolean same(Date a, Date b) {
        // Two nulls match, a null and a date don't; otherwise the instants are compared, so a
        // Timestamp and a Date of the same millisecond match.
        return a == null ? b == null : b != null && a.getTime() == b.getTime();
    }

    private static Long userKey(String login) throws Exception {
        // Only the login attribute is asked for, since just the entity id is used.
        return Long.valueOf(UserMgrUtil.findEntity(login, Collections.singleton(AttributeName.USER_LOGIN.getId()), true)
            .getID());
    }
}
