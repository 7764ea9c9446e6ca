/*
 * Validates a revoke-entitlement orchestration before it runs. It reads the beneficiary user key
 * and the entitlement instance key from the orchestration parameters and loads that instance. The
 * event is rejected unless the instance exists, belongs to that user, is not the target of another
 * pending revoke request and has no revoke task already present. Each failure is logged and
 * becomes a ValidationFailedException carrying its own message code and the process id. On success
 * the loaded instance is stored back into the orchestration parameters under
 * "EntitlementInstance".
 */
package oracle.iam.provisioning.handlers;

import com.thortech.xl.dataobj.APIUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.exception.EntitlementNotProvisionedException;
import oracle.iam.provisioning.resources.LRB;
import oracle.iam.provisioning.spi.__;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.EntitlementInstance;
import oracle.iam.request.api.RequestInternalService;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestSearchCriteria;
import oracle.iam.request.vo.RequestStage;

public class RevokeEntitlementValidationHandler implements ValidationHandler {
  @Override
  public void initialize(HashMap<String, String> envInfo) {

  }

  /**
   * Single-event entry point: runs the whole check with the encrypted user key set in the thread
   * context, and the finally block clears it on every exit path, including failures.
   */
  @Override
  public void validate(long processId, long eventId, Orchestration orchestration) throws
    ValidationException, ValidationFailedException {
    final String METHOD_NAME = "validate";
    Serializable[] params = null;

    __.LOGGER.entering(this.getClass().getName(), METHOD_NAME,
                       new Object[]{processId, eventId, orchestration});

    try {

      APIUtils.setEncryptedUserKeyInContext();
      checkEntitlementInstanceExists(processId, eventId, orchestration);

    } catch (ValidationFailedException e) {
      // Failures from the check already carry their specific code, so they are rethrown as they
      // are rather than being wrapped again as IAM-4060049.
      throw e;
    } catch (Exception e) {
      // Any other unexpected error is logged and wrapped under the generic code IAM-4060049, with
      // the original exception as cause.
      params = new Serializable[]{this.getClass().getName(), processId, eventId, e.getMessage()};
      __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-4060049", params);
      throw ProvisioningUtil.createValidationFailedException("IAM-4060049", null, processId, e,
                                                             params);
    } finally {
      APIUtils.clearEncryptedUserKeyFromContext();
    }

    __.LOGGER.exiting(this.getClass().getName(), METHOD_NAME,
                      new Object[]{processId, eventId, orchestration});

  }

  /**
   * Bulk orchestrations are accepted without any check.
   */
  @Override
  public void validate(long processId, long eventId,
                       BulkOrchestration bulkOrchestration) throws ValidationException,
                                                                   ValidationFailedException {

  }

  /**
   * Checks run in a fixed order: read the user, parse the instance key, load and match the
   * instance, then look for pending revoke requests and existing revoke tasks. The first failure
   * ends the method, and only a fully passing event gets the instance parameter.
   */
  private void checkEntitlementInstanceExists(long processId, long eventId,
                                              Orchestration orchestration) {
    final String METHOD_NAME = "checkEntitlementInstanceExists";
    __.LOGGER.entering(this.getClass().getName(), METHOD_NAME,
                       new Object[]{processId, eventId, orchestration});
    Serializable[] params = null;
    String entitlementInstanceId = "";
    String userId = "";
    ProvisioningService provisioningService =
      Platform.getService(ProvisioningService.class);
    EntitlementInstance objEntitlementInstance = null;
    // The parameter map is untyped, so every value read from it is cast to String.
    HashMap orchParameters = orchestration.getParameters();

    try {

      // A missing BeneficiaryKey and $BeneficiaryKey$ leave userId null here; it is not caught. A null or non-numeric
      // value only fails later, at the Long.parseLong comparison, and is reported as IAM-40600014.
      userId = (String)orchParameters.get("BeneficiaryKey");
      if (userId == null) {
        // a request's revoke (Revoke Entitlement) names its beneficiary so
        userId = (String)orchParameters.get("$BeneficiaryKey$");
      }
      __.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "userId: " + userId);

    } catch (Exception e) {
      // Only the String casts above can realistically fail here, for example when BeneficiaryKey
      // holds a non-String value. That case is reported as IAM-4060000.
      params = new Serializable[]{this.getClass().getName(), userId, e.getMessage()};
      __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-4060000", params);
      throw ProvisioningUtil.createValidationFailedException("IAM-4060000", null, processId, e,
                                                             params);
    }

    long entitlementInstanceKey;
    try {

      // Read entitlementInstanceKey from orchestration
      entitlementInstanceId = (String)orchParameters.get("EntitlementInstanceKey");
      // Without an explicit EntitlementInstanceKey parameter, the orchestration's target entity id
      // is used as the instance key.
      if (entitlementInstanceId == null) {
        // and the entitlement assignment as its target
        entitlementInstanceId = orchestration.getTarget().getEntityId();
      }
      __.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
                     "entitlementInstanceId: " + entitlementInstanceId);
      // A non-numeric EntitlementInstanceKey (or target key) fails here. For example, a null value or
      // "abc" throws NumberFormatException and is reported as IAM-40600011.
      entitlementInstanceKey = Long.parseLong(entitlementInstanceId);
    } catch (Exception e) {
      params = new Serializable[]{this.getClass().getName(), entitlementInstanceId, e.getMessage()};
      __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-40600011", params);
      throw ProvisioningUtil.createValidationFailedException("IAM-40600011", null, processId, e,
                                                             params);
    }
    try {
      // Check if the userId is provisioned with the entitlement
      __.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
                     "Calling provisioningService.getEntitlementsForUser for userId: " + userId);
      // A null result means no instance exists for the key; a non-null one is checked for
      // ownership below.
      objEntitlementInstance = provisioningService.getEntitlementInstance(entitlementInstanceKey);
      if (objEntitlementInstance == null) {
        params = new Serializable[]{this.getClass().getName(), entitlementInstanceId, userId};
        __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-40600013",
                       params);
        String errorMessage = LRB.DEFAULT.getString("IAM-40600013", params);

        throw new EntitlementNotProvisionedException("IAM-40600013", errorMessage, params);
      } else if (objEntitlementInstance.getUsrKey() != Long.parseLong(userId)) {
        params = new Serializable[]{this.getClass().getName(), entitlementInstanceId, userId};
        __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-40600012",
                       params);
        String errorMessage = LRB.DEFAULT.getString("IAM-40600012", params);

        throw new EntitlementNotProvisionedException("IAM-40600012", errorMessage, params);
      }
      __.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
                     "EntitlementInstance: " + objEntitlementInstance);
      // An instance that exists and is owned can still be rejected when another pending revoke
      // request already targets it.
      if (this.checkPendingRequestsForBeneficiary(userId, objEntitlementInstance)) {
        params = new Serializable[]{entitlementInstanceId, userId};
        __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-4064012", params);
        String errorMessage = LRB.DEFAULT.getString("IAM-4064012", params);
        Exception e = new EntitlementNotProvisionedException("IAM-4064012", errorMessage, params);

        throw ProvisioningUtil.createValidationFailedException("IAM-4064012", null, processId, e,
                                                               params);
      }
    } catch (ValidationFailedException validEx) {
      // Keeps the IAM-4064012 failure built just above from being rewrapped as IAM-40600014 by the
      // generic catch below.
      throw validEx;
    } catch (Exception e) {
      params = new Serializable[]{this.getClass().getName(), entitlementInstanceId, userId};
      __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-40600014", params);
      throw ProvisioningUtil.createValidationFailedException("IAM-40600014", null, processId, e,
                                                             params);
    }
    
    // Reject the request if a revoke entitlement task already exists for the same entitlement instance
    boolean revokeEntDup = ProvisioningUtil.isRevokeEntTaskPresent(objEntitlementInstance);
    // The same message code IAM-4064012 is used for a pending duplicate request and for an
    // existing revoke task.
    if(revokeEntDup) {
        params = new Serializable[] {entitlementInstanceId,userId};
        __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-4064012" , params);
        String errorMessage = LRB.DEFAULT.getString("IAM-4064012",params);
        Exception e = new EntitlementNotProvisionedException("IAM-4064012", errorMessage, params);      
        throw ProvisioningUtil.createValidationFailedException("IAM-4064012", null, processId, e, params);   
    }
    
    // Stores the loaded instance in the orchestration so it is available alongside the other event
    // parameters.
    orchestration.addParameter("EntitlementInstance", objEntitlementInstance);
    __.LOGGER.exiting(this.getClass().getName(), METHOD_NAME,
                      new Object[]{processId, eventId, orchestration});
  }

  /**
   * Returns true when another pending "Revoke Entitlement" request for this user targets the same
   * entitlement instance. The current request, its parent and requests raised by certification are
   * ignored.
   */
  private boolean checkPendingRequestsForBeneficiary(String userId,
                                                     EntitlementInstance objEntitlementInstance) throws
    Exception {
    final String METHOD_NAME = "checkPendingRequestsForBeneficiary";
    __.LOGGER.entering(this.getClass().getName(), METHOD_NAME, new Object[]{userId, objEntitlementInstance});
    RequestService requestService =
      Platform.getService(RequestService.class);
    // Get the current request and its parent
    String reqIDStr = ProvisioningUtil.getRequestId();
    Request request = null;
    Request parent = null;
    if (reqIDStr != null) {
      request = requestService.getBasicRequestData(reqIDStr);
      if (request != null) {
        parent = request.getParentRequest();
      }
    }
    String entListKey =
      Long.toString(objEntitlementInstance.getEntitlement().getEntitlementKey());
    RequestSearchCriteria searchCr = new RequestSearchCriteria();
    // Builds an OR group with one status-equality expression for each pending request stage, so a
    // request in any pending stage matches.
    searchCr.setConjunctionOp(RequestSearchCriteria.Operator.OR);
    final RequestStage.RequestPendingStageEnum[] pendingStates =
      RequestStage.RequestPendingStageEnum.values();
    for (final RequestStage.RequestPendingStageEnum state : pendingStates) {
      searchCr.addExpression("requestStatus", state.getRequestStage(),
                             RequestSearchCriteria.Operator.EQUAL);
    }
    SearchCriteria critera1 = searchCr.getSearchCriteria();
    RequestSearchCriteria searchCr2 = new RequestSearchCriteria();
    // The AND criteria require the beneficiary, the entitlement and one of the pending statuses
    // from the OR group.
    searchCr2.setConjunctionOp(RequestSearchCriteria.Operator.AND);
    searchCr2.addExpression("beneficiaryKey", userId, RequestSearchCriteria.Operator.EQUAL);
    searchCr2.addExpression("EntitlementKey", entListKey, RequestSearchCriteria.Operator.EQUAL);
    searchCr2.addExpression(critera1, SearchCriteria.Operator.AND);
    RequestInternalService requestIntService =
      Platform.getService(RequestInternalService.class);
    List<Request> requests;

    // The search narrows candidates by entitlement, not by instance, so the loops below still
    // compare beneficiary type, entitlement sub-type and instance key.
    requests = requestIntService.getRequestsForUser(userId, searchCr2, null);
    for (final Request req : requests) {
      // Skip the current request itself
      if(request != null && req.getRequestKey().equals(request.getRequestKey())) {
        continue;
      }
      // Only consider revoke entitlement requests that are not raised by certification
      if (!req.getRequestModelName().equals("Revoke Entitlement") || 
          (req.getTemplateAttributes() != null && 
              !req.getTemplateAttributes().isEmpty() && req.getTemplateAttributes().get(0) != null && 
              req.getTemplateAttributes().get(0).getName() != null && 
              "certification id".equalsIgnoreCase(req.getTemplateAttributes().get(0).getName()))) {
        continue;
      }
      List<Beneficiary> beneficiaries = req.getBeneficiaries();
      for (final Beneficiary beneficiary : beneficiaries) {
        // Only user beneficiaries whose key equals the string userId are examined.
        if (beneficiary.getBeneficiaryType().equals("User") &&
            beneficiary.getBeneficiaryKey().equals(userId)) {

          List<RequestBeneficiaryEntity> reqEntities = beneficiary.getTargetEntities();
          for (final RequestBeneficiaryEntity entity : reqEntities) {
            if (entity.getEntityType().equals("Entitlement") &&
                entListKey.equals(entity.getEntitySubType())) {
              // Check if request is parent of current request
              if (parent != null && parent.getRequestKey().equals(req.getRequestKey())) {
                continue;
              }
              String entitlementInstanceKey =
                Long.toString(objEntitlementInstance.getEntitlementInstanceKey());

              // Keys are compared as strings. For example, instance key 1001 matches an entity key
              // of "1001", which marks a duplicate pending revoke.
              if (entitlementInstanceKey.equals(entity.getEntityKey())) {
                __.LOGGER.logp(Level.FINER, this.getClass().getName(), METHOD_NAME,
                               "Revoke Entitlement Request already present for userId : " +
                               userId + ", reqId: " + req.getRequestID() +", entitlementInstanceKey: " +
                               entitlementInstanceKey);
                __.LOGGER.exiting(this.getClass().getName(), METHOD_NAME, new Object[]{userId, objEntitlementInstance});
                return true;
              }
            }
          }
        }
      }
    }
    __.LOGGER.exiting(this.getClass().getName(), METHOD_NAME, new Object[]{userId, objEntitlementInstance});
    // No pending request matched after every candidate, beneficiary and entity was scanned.
    return false;

  }
}
