/*
 * Updates an existing proxy assignment together with its vacation rule, which is handled through
 * BPELUtils. It loads the current proxy from ProxyDAO, looks up the proxy user's login through the
 * platform's configured login-id attribute, and records the old logins and dates in a map. That
 * map is used to find the vacation rule, which is updated with the prepareMap() values before the
 * proxy row is updated. If the row update fails, the rule is rewritten from the old map. Any
 * failure becomes an event failure with IAM-3050159.
 */
package oracle.iam.identity.usermgmt.impl.handlers.modify;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.usermgmt.dao.ProxyDAO;
import oracle.iam.identity.usermgmt.dao.ProxyDTO;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.impl.handlers.base.ProxyActionHandler;
import oracle.iam.identity.usermgmt.utils.BPELUtils;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.vo.Orchestration;

public class UpdateProxyActionHandler extends ProxyActionHandler {

    public UpdateProxyActionHandler() {
        super();
    }


    @Override
    public ContextAware execute(long processId, long eventId, Orchestration orchestration) {
        final String METHOD_NAME = "execute";

        @SuppressWarnings("unchecked")
        HashMap<String, Serializable> contextParams = orchestration.getParameters();
        // Runs before the inherited proxyId and originalUserLogin fields are read below.
        setup(contextParams);


        String oldProxyUserEntityId = null;
        String oldProxyUserLogin = null;
        Date oldProxyStartDate = null;
        Date oldProxyEndDate = null;

        // Get proxy details
        Map<String, Object> originalProxyAttributes = new HashMap<String, Object>();

        try {
            // Get old proxy data from DB
            ProxyDAO proxyDAO = ProxyDAO.getInstance();
            // proxyId is parsed as a long; a non-numeric id throws here and is turned into the
            // event failure below.
            ProxyDTO proxyDTO = proxyDAO.getProxyDetails(Long.parseLong(proxyId));

            // When no proxy row is found, the map stays empty and that empty map is still used to
            // look up the vacation rule.
            if (proxyDTO != null) {
                oldProxyUserEntityId = proxyDTO.getProxyUserEntityId().toString();

                // Get proxy user login
                Set<String> retAttrs = new HashSet<String>();
                retAttrs.add("User Login");
                // The login is read from the configured login-id attribute; "User Login" is
                // requested as well.
                String loginIdAttribute = Platform.getConfiguration().getLoginIdAttribute();
                retAttrs.add(loginIdAttribute);

                Entity user = UserMgrUtil.findEntity(oldProxyUserEntityId, retAttrs);
                oldProxyUserLogin = (String) user.getAttribute(loginIdAttribute);

                oldProxyStartDate = proxyDTO.getStartDate();
                oldProxyEndDate = proxyDTO.getEndDate();

                // These entries describe the rule as it stands now; the same map restores the rule
                // if the database update fails.
                originalProxyAttributes.put("pxyOrigUserLogin", originalUserLogin);
                originalProxyAttributes.put("pxyProxyUserLogin", oldProxyUserLogin);
                originalProxyAttributes.put("proxystartdate", getDateInCalendarFromDate(oldProxyStartDate));
                originalProxyAttributes.put("proxyenddate", getDateInCalendarFromDate(oldProxyEndDate));
            }
        }catch (Exception e) {
            // The cause, when present, is reported in place of its wrapper.
            throw UserManagerUtils.createEventFailedException(
                    e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050159");
        }

        // Update the vacation rule
        Map<String, Object> newProxyAttrsMap = prepareMap();
        String ruleId = null;
        try {
            BPELUtils bpelUtility = new BPELUtils(originalUserLogin);
            ruleId = bpelUtility.getVacationRuleId(originalProxyAttributes);
            // The rule is updated before the database, so a failed database write can roll the
            // rule back in updateProxyInDB.
            bpelUtility.updateVacationRule(ruleId, newProxyAttrsMap);

            // Update proxy in DB
            updateProxyInDB(originalProxyAttributes, bpelUtility, ruleId);
        }catch (Exception e) {
            throw UserManagerUtils.createEventFailedException(
                    e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050159");
        }

        // Success returns an empty context string.
        return (new ContextAwareString(""));
    }

    /**
     * Update proxy in DB
     * 
     * @param originalProxyAttrsMap
     * @param bpelUtility
     * @param ruleId
     * @throws Exception
     * 
     */
    private void updateProxyInDB(Map<String, Object> originalProxyAttrsMap,
            BPELUtils bpelUtility,
            String ruleId)
            throws Exception {
        try {
            // Update proxy in DB
            ProxyDTO proxyDTO = getProxyDTO(true);
            ProxyDAO proxyDAO = ProxyDAO.getInstance();
            proxyDAO.updateProxy(proxyDTO);
        }catch (Exception e) {
            // DB update failed so reset the vacation rule back to old value
            try {
                // Best-effort restore: a failure here is ignored, so the original database error
                // is the one rethrown.
                bpelUtility.updateVacationRule(ruleId, originalProxyAttrsMap);
            } catch (Exception ex) {
                // Ignore
            }
            throw e;
        }
    }
}
