/*
 * Pre-process handler that starts the OAACG SoD-check workflow for a role-granting request.
 * isApplicable reads the request key from the context's requestData and requires SoD checking to
 * be on and an Assign Roles, Create User or Self Assign Roles request. It also skips requests
 * whose requested roles all pass RoleSODUtils.isOOTBRole. execute then stores the event ID on the
 * request and starts the configured workflow composite with a payload built from the request. The
 * bulk execute returns null, and cancel, compensate and initialize do nothing.
 */
package oracle.iam.rolesod.impl.eventhandlers;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.config.OAACGConfig;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.rolesod.utils.RoleSODUtils;

public class InitiateOAACGSODCheck implements PreProcessHandler, ConditionalEventHandler {
    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }

    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {}

    /**
     * Returns null on success. Any failure is logged with the composite name and rethrown as
     * EventFailedException; the name is still empty if the failure came before the configuration
     * was read.
     */
    public EventResult execute(long processId, long eventId, Orchestration orchestration) {
       
        String compositeName = "";
        try {
            long requestKey = RoleSODUtils.getRequestKeyFromContext();
            RequestRepository requestRepository = RequestRepository.getInstance();
            // The event ID is stored on the request first, so if this update throws, no workflow
            // is started.
            requestRepository.updateRequestEventID(requestKey, eventId);
            Request request = requestRepository.getRequest(requestKey);
            WorkflowService wkflwService = Platform.getService(WorkflowService.class);
            compositeName = Platform.getConfiguration().getOAACGConfig().getCompositeName();
            // The payload XML is built from the loaded request for the configured composite name,
            // and the returned instance ID is only logged.
            String instanceId = wkflwService.initiate(compositeName, RoleSODUtils.getPayloadXML(request, compositeName));
            RoleSODLogger.LOGGER.log(Level.INFO, "IAM-2070004", new Object[] { compositeName, instanceId });
            return null;
        } catch (Exception e) {
            RoleSODLogger.LOGGER.log(Level.SEVERE, "IAM-2070005", new Object[] { compositeName, RoleSODUtils.getPrintableStackTrace(e) });
            throw new EventFailedException(null, e.getMessage(), null, null, e);
        }
    }

    public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        return null;
    }

    public void initialize(HashMap<String, String> parameters) {}

    /**
     * Decides by target type. BulkRequest needs at least one non-OOTB role among the request's
     * beneficiary entities, and RoleUser needs that plus no parent request. User needs a Roles
     * parameter holding a non-OOTB role. Other types, missing requestData or requestKey, and a
     * failed lookup all give false.
     */
    public boolean isApplicable(AbstractGenericOrchestration orchestration) {
        
       
        OAACGConfig oaacgConf = Platform.getConfiguration().getOAACGConfig();
        if (oaacgConf.isSodEnabled()) {
            HashMap<String, ContextAware> requestContext = (HashMap<String, ContextAware>) ContextManager.getValue("requestData", true);
            HashMap<String, String> params = null;
            if (requestContext != null) {
               params = new HashMap<String, String>();
                    for (String name : requestContext.keySet()) {
                        params.put(name, (String) requestContext.get(name).getObjectValue());
               }
                // An absent or empty requestKey leaves the handler not applicable.
                String reqKey = params.get("requestKey");
                    if ((reqKey != null) && (!reqKey.equals(""))) {
                        try {
                            RequestRepository requestRepository = RequestRepository.getInstance();
                            Request request = requestRepository.getRequest(reqKey);
                            if (!(request.getRequestModelName().equals("Assign Roles") || request.getRequestModelName().equals("Create User") || request.getRequestModelName().equals("Self Assign Roles")) ) 
                                return false;
                             else
                            if (orchestration.getTarget().getType().equalsIgnoreCase("BulkRequest")) {
                                if (allOOTBRolesRequested(request))
                                    return false;
                                else
                                    return true;
                            }                              
                             else 
                             
                            if (orchestration.getTarget().getType().equalsIgnoreCase("RoleUser")) {
                                // Child requests are excluded; only a RoleUser event of a request
                                // with no parent goes on to the OOTB test.
                                if (request.getParentRequest() == null) {
                                    if (allOOTBRolesRequested(request))
                                        return false;
                                    else
                                        return true;
                                }
                                return false;
                            } else 
                            if (orchestration.getTarget().getType().equalsIgnoreCase("User")) {
                                if (orchestration.getParameters().get("Roles") != null) {
                                    // Roles arrives as a char array of comma-separated role keys.
                                    // For example, "12,34" becomes ["12","34"], and each key is
                                    // then tested with isOOTBRole.
                                    char[] _roles = (char[])orchestration.getParameters().get("Roles");
                                    String roles = new String(_roles);
                                    String[] roleArray = roles.split(",");
                                    if (allOOTBRolesRequested(roleArray))
                                        return false;
                                    else 
                                        return true;
                                }
                            } else {                                
                                return false;
                            }   
                        } catch (RequestServiceException e) {
                            RoleSODLogger.LOGGER.log(Level.SEVERE, "IAM-2070003", new Object[] { RoleSODUtils.getPrintableStackTrace(e) });
                            return false;
                        }
                    }
            }
            // Reached when requestData or requestKey is missing, or when a User target has no
            // Roles parameter.
            return false;
        }
        return false;
    }
    /**
     * Returns false at the first key that fails isOOTBRole and true otherwise; an empty array
     * gives true.
     */
    private boolean allOOTBRolesRequested(String[] roleKeys) {
        for (String role : roleKeys) {
            if (!RoleSODUtils.isOOTBRole(role)) {
                return false;
            }
        }
        return true;
    }
    /**
     * Checks the entity key of each target entity across all beneficiaries and stops at the first
     * non-OOTB one. A request with no beneficiaries or entities counts as all OOTB, which makes
     * the handler not applicable.
     */
    private boolean allOOTBRolesRequested(Request request) {
        List<Beneficiary> benList = request.getBeneficiaries();
        for (Beneficiary ben : benList) {
            List<RequestBeneficiaryEntity> benEntities = ben.getTargetEntities();
            for (RequestBeneficiaryEntity benEnt : benEntities) {
                String role = benEnt.getEntityKey();
                if (!RoleSODUtils.isOOTBRole(role)) {
                    return false;
                }
            }
        }
        return true;
      }
}
