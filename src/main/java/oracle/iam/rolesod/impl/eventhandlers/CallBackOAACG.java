/*
 * Base for the handlers that report an approval outcome to OAACG for a request's
 * segregation-of-duties conflicts. getRequestKey finds the current request key, and isApplicable
 * requires SoD checking to be on plus such a key. getSODIssueIDS loads that request and fetches
 * its conflicts from RoleSODService according to the target type. callOAACGWithDecsion then sends
 * the issue IDs and a decision to the OAACG web service, and subclasses use these methods in that
 * order.
 */
package oracle.iam.rolesod.impl.eventhandlers;

import com.oracle.xmlns.oracle.iam.rolesod.OAACGRoleSODService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;

import javax.xml.ws.BindingProvider;

import oracle.iam.platform.Platform;
import oracle.iam.platform.config.OAACGConfig;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.vo.Request;
import oracle.iam.rolesod.api.RoleSODService;
import oracle.iam.rolesod.utils.RoleSODUtils;
import oracle.iam.rolesod.vo.RoleSODConflict;

public class CallBackOAACG {
    /**
     * A value of -1 from getRequestKey means no request key was found, so the handler does not
     * apply.
     */
    public boolean isApplicable(AbstractGenericOrchestration orchestration) {
        OAACGConfig oaacgConf = Platform.getConfiguration().getOAACGConfig();
        if (oaacgConf.isSodEnabled()) {
            long requestKey = getRequestKey();
            if (requestKey == -1)
                return false;
            return true;
        }
        else
            return false;
    }
    
    /**
     * Returns null for any target type other than BulkRequest, User or RoleUser. BulkRequest and
     * User fetch every conflict of the request ID, while RoleUser narrows the lookup to one user
     * and the role in roleKey.
     */
    RoleSODConflict[] getSODIssueIDS(Orchestration orchestration) throws Exception {           
        ArrayList<String> userList = (ArrayList<String>) orchestration.getParameters().get("userKeys");
        String roleKey = (String) orchestration.getParameters().get("roleKey");
        RoleSODService roleSOD = Platform.getService(RoleSODService.class);
        RequestRepository requestRepository = RequestRepository.getInstance();
        RoleSODConflict[] conflicts = null;
        long requestKey = getRequestKey();
        Request request = requestRepository.getRequest(requestKey);
        if (orchestration.getTarget().getType().equalsIgnoreCase("BulkRequest"))
            conflicts = roleSOD.getSODConflicts(request.getRequestID());
        if (orchestration.getTarget().getType().equalsIgnoreCase("User"))
            conflicts = roleSOD.getSODConflicts(request.getRequestID());
        if (orchestration.getTarget().getType().equalsIgnoreCase("RoleUser")) {
            String reqID = "-1";
            // A child request is queried by its parent's request ID, and a top-level request by
            // its own.
            if (request.getParentRequest() != null)
                reqID = request.getParentRequest().getRequestID();                            
            else
                reqID = request.getRequestID();
            // Create User passes -1 as the user key; otherwise only the first userKeys entry is
            // used. For example, userKeys ["101","102"] with roleKey "5" queries user 101 and role
            // 5.
            if (request.getRequestModelName().equals("Create User"))
                conflicts = roleSOD.getSODConflicts(reqID, -1,Long.parseLong(roleKey));
            else
                conflicts = roleSOD.getSODConflicts(reqID, Long.parseLong(userList.get(0)), Long.parseLong(roleKey));
        }
        return conflicts;
    }

      
    /**
     * Returns -1 when no key applies. A key from RoleSODUtils that is not -1 wins; the requestData
     * fallback returns its key only for a Create User request.
     */
    long getRequestKey() {
        long key = -1;       
        key = RoleSODUtils.getRequestKeyFromContext();
        if (key != -1)
            return key;
        // Outside policy evaluation, fall back to the request data in the context; only Create User requests are used
        if ((ContextManager.getContextType() == null) || (!ContextManager.getContextType().equals(ContextManager.ContextTypes.POLICY))) {
            HashMap<String, ContextAware> requestContext = (HashMap<String, ContextAware>) ContextManager.getValue("requestData", false);
            HashMap<String, String> params = null;
            if (requestContext != null) {
                params = new HashMap<String, String>();
                for (String name : requestContext.keySet()) {
                    params.put(name, (String) requestContext.get(name).getObjectValue());
                }
                String reqKey = params.get("requestKey");
                if ((reqKey != null) && (!reqKey.equals(""))) {
                    RequestRepository requestRepository = RequestRepository.getInstance();
                    try {
                        Request request = requestRepository.getRequest(reqKey);
                        if (!request.getRequestModelName().equals("Create User"))
                            return key;
                        return Long.parseLong(reqKey);
                    } catch (RequestServiceException e) {
                        // A failed lookup is logged and reported as -1 rather than thrown.
                        RoleSODLogger.LOGGER.log(Level.SEVERE, "IAM-2070008", new Object[] { RoleSODUtils.getPrintableStackTrace(e) });
                        return -1;
                    }
                }
            }
        }
        return key;
    }
    
    /**
     * All issue IDs go in one call. The endpoint address is overridden on the port's request
     * context with the OIM front-end URL plus the role-sod service path.
     */
    void callOAACGWithDecsion(String[] issueIDs, String Decision, String approverComment) {
        OAACGRoleSODService port = RoleSODUtils.getOAACGServiceWithSamlTokenWithMessageProtectionPolicy();
        String wsdlURL;
        wsdlURL = Platform.getConfiguration().getDiscoveryConfig().getOimFrontEndURL();
        wsdlURL +="/role-sod/OAACGRoleSODService?wsdl";
        ((BindingProvider)port).getRequestContext().put("javax.xml.ws.service.endpoint.address",wsdlURL);
        port.callOAACGWithOIMApprovalDecision(Arrays.asList(issueIDs), Decision, approverComment);
    }
}
