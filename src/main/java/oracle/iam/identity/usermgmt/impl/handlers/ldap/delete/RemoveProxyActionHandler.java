/*
 * Ends a user's proxy, held as a vacation rule, as one orchestration step. It reads the proxy's
 * details through BPELUtils and saves them in the inter-event data under oldProxyState. It then
 * either shortens or deletes the rule. Checks inherited from ProxyActionHandler pick the path: a
 * proxy judged past fails the event, one in progress gets today as its end date, and any other is
 * removed. Failures while loading or changing the rule surface as event failures.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.delete;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.usermgmt.impl.handlers.base.ProxyActionHandler;
import oracle.iam.identity.usermgmt.utils.BPELUtils;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.kernel.vo.Orchestration;

public class RemoveProxyActionHandler extends ProxyActionHandler {

    @Override
    public ContextAware execute(long processId, long eventId,
                                Orchestration orchestration) {
        String METHOD_NAME = "execute";

        HashMap<String, Serializable> contextParams =
            orchestration.getParameters();
        // The original user login sets up the BPELUtils instance, and proxykey names the rule that
        // is read and then changed or removed.
        String userLogin =
            (String)contextParams.get("pxyOrigUserLogin");
        String proxyId =
            (String)contextParams.get("proxykey");
        BPELUtils bpelUtility = null;
        Map<String, Object> proxyAttributes = null;
        Date startDate = null, endDate = null;
        String proxyUserLogin = null;

        try {
            bpelUtility = new BPELUtils(userLogin);
            proxyAttributes = bpelUtility.getProxyDetails(proxyId);
            // The old state is added to the existing inter-event map when there is one, or to a
            // new map set on the orchestration, so later handlers can read oldProxyState either
            // way. The cast throws inside this try if the returned map is not Serializable, which
            // ends in the same event failure.
            if (orchestration.getInterEventData() != null) {
                orchestration.getInterEventData().put("oldProxyState",
                                                      (Serializable)proxyAttributes);
            } else {
                HashMap<String, Serializable> ied =
                    new HashMap<String, Serializable>();
                ied.put("oldProxyState", (Serializable)proxyAttributes);
                orchestration.setInterEventData(ied);
            }
        } catch (Exception e) {
            // The exception's cause, when it has one, is wrapped in place of the exception itself.
            throw UserManagerUtils.createEventFailedException(e.getCause() ==
                                                              null ? e :
                                                              e.getCause(),
                                                              METHOD_NAME,
                                                              "IAM-3050161");
        }

        // If no details come back, the dates and the proxy login stay null and go into the checks
        // below as null.
        if (proxyAttributes != null) {
            startDate =
                    (Date)proxyAttributes.get("proxystartdate");
            endDate =
                    (Date)proxyAttributes.get("proxyenddate");
            proxyUserLogin =
                    (String)proxyAttributes.get("pxyProxyUserLogin");
        }

        Date today = getTodaysDate();
        try {
            if (isPastProxy(startDate, endDate)) {
                throw UserManagerUtils.createEventFailedException(METHOD_NAME,
                                                                  "IAM-3059005");
            }
            // An in-progress proxy is cut short rather than deleted: its proxy login and start
            // date are kept, and its end date becomes today.
            if (isInProgressProxy(startDate, endDate)) {
                Map<String, Object> newProxyAttributes =
                    new HashMap<String, Object>();
                newProxyAttributes.put("pxyProxyUserLogin",
                                       proxyUserLogin);
                newProxyAttributes.put("proxystartdate",
                                       getDateInCalendarFromDate(startDate));
                newProxyAttributes.put("proxyenddate",
                                       getDateInCalendarFromDate(today));
                bpelUtility.updateVacationRule(proxyId, newProxyAttributes);
            } else
                bpelUtility.removeRule(proxyId);
        } catch (Exception e) {
            throw UserManagerUtils.createEventFailedException(e.getCause() ==
                                                              null ? e :
                                                              e.getCause(),
                                                              METHOD_NAME,
                                                              "IAM-3050161");
        }

        return new ContextAwareString("");
    }

}
