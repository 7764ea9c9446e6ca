/*
 * Validates an event by having CommonNameUtil generate and check the user's RDN, but only when
 * connector-based OAM integration is on and the context is not reconciliation. For a single event,
 * a NoSuchSystemPropertyExistException anywhere in the failure's cause chain is not treated as an
 * error. Instead, the common name falls back to the user login and is flagged as generated. Any
 * other failure reaches the caller as a ValidationFailedException. The bulk path runs the same
 * generation for each entity, with no fallback.
 */
package oracle.iam.ssointg.impl.handlers.account;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.conf.exception.NoSuchSystemPropertyExistException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.platform.context.ContextAwareNumber;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.ssointg.impl.handlers.account.commonname.CommonNameUtil;
import oracle.iam.ssointg.util.SSOIntegrationUtil;

/**
 * UserCommonNameValidationHandler
 * Implementation of ValidationHandler to validate whether a common name meets
 * the policy.
 */
public class UserCommonNameValidationHandler
      implements ValidationHandler {

   /**
    * Returns true only if integration is enabled and the context type is not RECON. The log line
    * records just the integration flag, not the final result.
    */
   public boolean isApplicable(AbstractGenericOrchestration orchestration) {
       ContextManager.ContextTypes ctxType = ContextManager.getContextType();
       boolean isConnectorBasedOAMIntegrationEnabled = SSOIntegrationUtil.isConnectorBasedOAMIntegration();
       HandlerLog.LOGGER.fine("UserCommonNameValidationHandler.isApplicable = "+isConnectorBasedOAMIntegrationEnabled);
       return isConnectorBasedOAMIntegrationEnabled && 
              !(ContextManager.ContextTypes.RECON.equals(ctxType));
   }

   /**
    * Validate the common name using the policy.
    * @param processId
    * @param eventId
    * @param orchestration
    */
   @Override
   public void validate(long processId, long eventId,
                 Orchestration orchestration) {

      // Read before the try so both catch blocks can take USER_LOGIN from the same parameter map.
      HashMap<String, Serializable> contextParams =
         orchestration.getParameters();
      OrchestrationTarget target = orchestration.getTarget();
      String entityId = target.getEntityId();
      try {
         // if applicable for ob ldap applicaton generate common name
         if (isApplicable(orchestration)) {
             // Does nothing when not applicable, so reconciliation events pass without a common
             // name being generated.
             CommonNameUtil.generateAndValidateRDN(entityId,orchestration,contextParams);
         }
      } catch (ValidationFailedException e) {
          boolean missingProp = false;
          Throwable t = e.getCause();
          // Only the causes below the caught exception are searched, not the exception itself. The
          // walk runs to the end of the chain even after a match.
          while(t!=null) {
              if (t instanceof NoSuchSystemPropertyExistException) {
                  missingProp = true;
                  // default common name to user login if common name cannot be generated based on policy
                  String userLogin = (String)contextParams.get(UserManagerConstants.AttributeName.USER_LOGIN.getId());
                  // The login is cast to String from this event's parameters. COMMONNAME_GENERATED
                  // is set to 1 so the fallback name is marked as generated.
                  orchestration.addParameter(UserManagerConstants.AttributeName.COMMONNAME.getId(), new ContextAwareString(userLogin));
                  orchestration.addParameter(UserManagerConstants.AttributeName.COMMONNAME_GENERATED.getId(), new ContextAwareNumber((long) 1));
                  HandlerLog.LOGGER.warning("Defaulting common name to user login as the system property for common name policy does not exist - "+t.toString());
              }
              t = t.getCause();
          }
          // Without a missing-property cause, the original ValidationFailedException is rethrown
          // unchanged.
          if(!missingProp) {
              throw e;
          }
      } catch (Exception e) {
          boolean missingProp = false;
          Throwable t = e.getCause();
          while(t!=null) {
              if (t instanceof NoSuchSystemPropertyExistException) {
                  missingProp = true;
                  // default common name to user login if common name cannot be generated based on policy
                  String userLogin = (String)contextParams.get(UserManagerConstants.AttributeName.USER_LOGIN.getId());
                  orchestration.addParameter(UserManagerConstants.AttributeName.COMMONNAME.getId(), new ContextAwareString(userLogin));
                  orchestration.addParameter(UserManagerConstants.AttributeName.COMMONNAME_GENERATED.getId(), new ContextAwareNumber((long) 1));
                  HandlerLog.LOGGER.warning("Defaulting common name to user login as the system property for common name policy does not exist - "+t.toString());
              }
              t = t.getCause();
          }
          if(!missingProp) {
              // Wrapping keeps the original exception as the cause, so callers only ever see a
              // ValidationFailedException.
              throw new ValidationFailedException(e.getMessage(),e);
          }
      }
   }
   
   @Override
   public void validate(long processId, long eventId,
                 BulkOrchestration orchestration) {

      OrchestrationTarget target = orchestration.getTarget();
      target.getType();
      String[] entityIds = target.getAllEntityId();
      Map<String, Serializable>[] bulkParams =
         orchestration.getBulkParameters();
      if (isApplicable(orchestration)) {
          // Entity ids and parameter maps are paired by index. The loop is bounded by the
          // parameter array, so the id array must be at least as long.
          for (int i = 0; (i < bulkParams.length); i++) {
              Map<String, Serializable> contextParams = bulkParams[i];
              // An exception here is neither caught nor defaulted, so it ends the whole batch and
              // later entries go unchecked.
              CommonNameUtil.generateAndValidateRDN(entityIds[i],orchestration,contextParams);
          }
      }
   }

   /**
    * Configuration parameters are ignored; the handler keeps no state.
    */
   @Override
   public void initialize(HashMap<String, String> parameters) {
   }

}
