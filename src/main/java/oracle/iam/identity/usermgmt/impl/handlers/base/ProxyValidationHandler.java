package oracle.iam.identity.usermgmt.impl.handlers.base;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeValues;
import oracle.iam.identity.usermgmt.utils.BPELUtils;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.usermgmt.vo.Proxy;

import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Base of the validation handlers of a user's proxies, with the checks of a proxy: its users, its
 * period, and its overlap with the other proxies. Proxy operations are single-user, so a bulk
 * orchestration has nothing to validate. A check that fails names the proxy's logins, under the
 * error of adding (no proxy key) or updating a proxy.
 */
public abstract class ProxyValidationHandler extends ProxyHandler implements ValidationHandler {

    public void initialize(HashMap<String, String> parameters) {
    }

    public abstract void validate(long processId, long eventId, Orchestration orchestration)
        throws ValidationException, ValidationFailedException;

    public void validate(long processId, long eventId, BulkOrchestration orchestration)
        throws ValidationException, ValidationFailedException {
    }

    private ValidationFailedException failure(Throwable cause) {
        // The logins named are the fields read by setup, not the arguments of the check that
        // fails.
        String code = proxyId == null ? "IAM-3050158" : "IAM-3050159";
        return UserManagerUtils.createValidationFailedException(cause, code, new Object[] { originalUserLogin,
            newProxyUserLogin });
    }

    /** Both users exist and differ, neither is deleted, and the proxy user is not disabled. */
    protected void validateUsers(String originalUserEntityId, String proxyUserEntityId, String originalUserLogin,
                                 String proxyUserLogin, String originalUserStatus, String proxyUserStatus)
        throws ValidationFailedException {
        // A null status means the lookup found nobody. proxyUserLogin must not be null. Logins
        // compare ignoring case, so "JDoe" and "jdoe" are one user. The proxy user must be exactly
        // active; the original user may be anything but deleted.
        if (originalUserStatus == null || proxyUserStatus == null || originalUserEntityId == null
            || originalUserEntityId.equals(proxyUserEntityId) || proxyUserLogin.equalsIgnoreCase(originalUserLogin)
            || AttributeValues.USER_STATUS_DELETED.getId().equals(originalUserStatus)
            || !AttributeValues.USER_STATUS_ACTIVE.getId().equals(proxyUserStatus)) {
            throw failure(null);
        }
    }

    protected void validateDates(Date startDate, Date endDate, Date proxyUserStartDate, Date proxyUserEndDate,
                                 String proxyUserLogin) throws ValidationFailedException {
        // The same checks with the start required to be today or later.
        validateDates(startDate, endDate, proxyUserStartDate, proxyUserEndDate, proxyUserLogin, false);
    }

    /**
     * The period has both dates, ends after it starts and within the proxy user's own period, and
     * (unless the proxy is already in progress) starts today or later.
     */
    protected void validateDates(Date startDate, Date endDate, Date proxyUserStartDate, Date proxyUserEndDate,
                                 String proxyUserLogin, boolean inProgress) throws ValidationFailedException {
        // Midnight today in the default time zone: a start earlier today still passes, only a
        // start before today fails.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // The end must be strictly after the start, so equal dates fail. A null date of the proxy
        // user leaves that side of its period open.
        if (startDate == null || endDate == null || !endDate.after(startDate)
            || (!inProgress && startDate.before(today.getTime()))
            || (proxyUserStartDate != null && startDate.before(proxyUserStartDate))
            || (proxyUserEndDate != null && endDate.after(proxyUserEndDate))) {
            throw failure(null);
        }
    }

    /** The original user has no other proxy (but the one of excludedProxyId) over the period. */
    protected void validateMultipleProxyCondition(Date startDate, Date endDate, String originalUserLogin,
                                                  String proxyUserLogin, String excludedProxyId)
        throws ValidationFailedException {
        for (Proxy proxy : proxies(originalUserLogin)) {
            // With a null excludedProxyId, as when adding a proxy, no stored proxy is excluded.
            // Every stored proxy must carry a pxd_key.
            if (!proxy.getAttribute("pxd_key").equals(excludedProxyId) && overlaps(proxy, startDate, endDate)) {
                throw failure(null);
            }
        }
    }

    /** The proxy user has no proxy of the original user over the period. */
    protected void validateRecursiveProxyCondition(Date startDate, Date endDate, String originalUserLogin,
                                                   String proxyUserLogin) throws ValidationFailedException {
        for (Proxy proxy : proxies(proxyUserLogin)) {
            // The login of each stored proxy compares ignoring case.
            if (originalUserLogin.equalsIgnoreCase((String) proxy.getAttribute("usr_login"))
                && overlaps(proxy, startDate, endDate)) {
                throw failure(null);
            }
        }
    }

    /** The original user of a stored proxy can't change. */
    protected void validateOriginalUser(String oldOriginalUserLogin, String originalUserLogin, String proxyId)
        throws ValidationFailedException {
        // A null old login passes; a login differing only in case is the same user.
        if (oldOriginalUserLogin != null && !oldOriginalUserLogin.equalsIgnoreCase(originalUserLogin)) {
            throw failure(null);
        }
    }

    private List<Proxy> proxies(String userLogin) throws ValidationFailedException {
        try {
            // Any failure of the lookup becomes this proxy's validation failure, with the cause
            // kept.
            return new BPELUtils(userLogin).getProxyList(userLogin);
        } catch (Exception e) {
            throw failure(e);
        }
    }

    private static boolean overlaps(Proxy proxy, Date startDate, Date endDate) {
        Date start = (Date) proxy.getAttribute("pxd_start_date");
        Date end = (Date) proxy.getAttribute("pxd_end_date");
        // Periods overlap when each starts before the other ends, so touching ends don't count:
        // stored days 1 to 10 and new 10 to 15 pass, new 9 to 15 fails. A null stored date leaves
        // that side open.
        return (end == null || end.after(startDate)) && (start == null || start.before(endDate));
    }
}
