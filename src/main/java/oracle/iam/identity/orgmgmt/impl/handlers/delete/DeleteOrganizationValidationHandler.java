/*
 * Checks that an organization may be deleted before the delete action runs. The single-target
 * validate takes the organization key and parameters from the orchestration and calls the
 * protected validate. That method rejects the top organization, an organization already marked
 * deleted, and, unless the caller passes ignoreOrphanedPublishedEntities as TRUE, one whose
 * deletion would orphan published entities. When ORG.DisableDeleteActionEnabled is not TRUE, it
 * also rejects organizations that still have non-deleted sub-organizations or static users, since
 * the action handler then deletes only the target itself.
 */
package oracle.iam.identity.orgmgmt.impl.handlers.delete;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.identity.exception.OrganizationOrphanedPublishedEntitiesException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.orgmgmt.impl.handlers.OrganizationValidationHandler;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.vo.EntityPublication;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class DeleteOrganizationValidationHandler extends OrganizationValidationHandler
{
   public void validate(long processId, long eventId, Orchestration orchestration)
         throws ValidationException, ValidationFailedException
   {
      HashMap params = orchestration.getParameters();
      OrchestrationTarget target = orchestration.getTarget();
      String orgKey = target.getEntityId();
      validate(orgKey, params);
   }

   /**
    * Bulk requests go to the superclass only for DELETE; any other operation passes without checks
    * in this class.
    */
   public void validate(long processId, long eventId, BulkOrchestration orchestration)
         throws ValidationException, ValidationFailedException
   {
      String operation = orchestration.getOperation();
      if (operation.equals(OrganizationManagerConstants.Operations.DELETE.toString()))
         super.validate(processId, eventId, orchestration);
   }

   public void initialize(HashMap<String, String> args)
   {
   }

  /**
   * Each rule fails with its own message code, and the rules run in order, so an organization
   * named Top is reported as such even if its status is also deleted.
   */
  @Override
  protected void validate(String orgKey, Map<String, Serializable> controlParams) 
    throws ValidationFailedException 
  {

        // orphaned published entities only validated if
        // 'flag' is not set in control map
        boolean ignoreOrphanedPublishedEntities = false;
        // The control flag arrives as a ContextAwareString, and only the exact string TRUE counts.
        // Unlike the system property below, lower-case true does not switch the check off.
        ContextAwareString cs = (ContextAwareString)controlParams.get("ignoreOrphanedPublishedEntities");
        if (cs != null)
        {
            String ignoreParam = (String)cs.getObjectValue();
            if ("TRUE".equals(ignoreParam))
            {
                ignoreOrphanedPublishedEntities = true;
            }
        }

        try
        {
            Set<String> attrs = new HashSet<String>();
            attrs.add(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId());

            // Loads the organization with its status attribute requested, since the status is
            // compared below.
            Entity currentOrg = OrgMgrUtil.findEntity(orgKey, attrs);

            // First check if the organization is top organization
            String orgName = currentOrg.getAttribute(OrganizationManagerConstants.AttributeName.ORG_NAME.getId()).toString();
            // The name comparison ignores case, so TOP or top is refused too.
            if (orgName.equalsIgnoreCase("Top")) 
            {
                HandlerLogger.LOGGER.logp(Level.FINE, getClass().getName(), "validate", "IAM-3051332");
                throw UserManagerUtils.createValidationFailedException("IAM-3051332");
            } 
            
            // If the organization status is deleted, throw validation fail exception
            String status = currentOrg.getAttribute(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId()).toString();
            // An organization already in deleted status can't be deleted again.
            if (status.equals(OrganizationManagerConstants.AttributeValue.ORG_STATUS_DELETED.getId())) 
            {
                HandlerLogger. LOGGER. logp (Level.FINE, getClass().getName(), "validate", "IAM-3051028");
                throw UserManagerUtils.createValidationFailedException("IAM-3051028");
            } 

            // entity is checked whether it is involved in any published entities
            // that would be orphaned
            if (!ignoreOrphanedPublishedEntities)
            {
                // Any non-empty list fails validation under code IAM-3051324. The formatted list
                // goes into both the message and the exception's error data.
                List<EntityPublication> epList = OrgMgrUtil.getOrphanablePublishedEntities(orgKey);
                if (epList.size() > 0)
                {
                    String errorData = OrgMgrUtil.formatEntityPublicationList(epList);
                    String message = OrgMgrUtil.buildExceptionMessage("IAM-3051324", new Object[]{errorData});
                    OrganizationOrphanedPublishedEntitiesException ex = new OrganizationOrphanedPublishedEntitiesException(message);
                    ex.setErrorCode("IAM-3051324");
                    ex.setErrorData(new Object[]{errorData});
                    throw ex;
                }
            }

            // zwei Varianten beim Loeschen leaf oder auch mit children
            SystemConfigurationService sysConf = Platform.getService(SystemConfigurationService.class);
            SystemProperty prop = sysConf.getSystemProperty("ORG.DisableDeleteActionEnabled");
            String value = prop.getPtyValue();

            // With cascading deletes enabled, the action handler removes descendants and members
            // itself, so the checks below are skipped.
            if ( (value != null) && (value.equalsIgnoreCase("TRUE")) )
            {
                // deleting organizations with children is allowed
                return;
            }

            // Here leaf organization must be validated:
            // The organization shall not have active sub-organization(s)
            SearchCriteria subOrgCriteria = new SearchCriteria(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId(), 
                                                               OrganizationManagerConstants.AttributeValue.ORG_STATUS_DELETED.getId(), 
                                                               SearchCriteria.Operator.NOT_EQUAL);
            
            // The organization shall not have active static user(s)
           SearchCriteria usersCriteria = new SearchCriteria(UserManagerConstants.AttributeName.STATUS.getId(), 
                                                             UserManagerConstants.AttributeValues.USER_STATUS_DELETED.getId(), 
                                                             SearchCriteria.Operator.NOT_EQUAL);
            
           // Both searches match only entries whose status is not deleted, so deleted children or
           // users don't block the delete.
           boolean hasSubOrgs = hasSubOrgs(orgKey, subOrgCriteria);
           boolean hasUsers = hasStaticUsers(orgKey, usersCriteria);
           // The combined case is tested first so it gets its own code; e.g. one active
           // sub-organization plus one active user yields IAM-3051031, not IAM-3051029.
           if ( hasSubOrgs && hasUsers) 
           {
               HandlerLogger.LOGGER.logp(Level.FINE, getClass().getName(), "validate", "IAM-3051031");

               throw UserManagerUtils.createValidationFailedException("IAM-3051031");
            } 
            if (hasSubOrgs) 
            {
                // Throw validation failure exception
                HandlerLogger.LOGGER.logp(Level.FINE, getClass().getName(), "validate", "IAM-3051029");

                throw UserManagerUtils.createValidationFailedException("IAM-3051029");
            } 
            if (hasUsers) 
            {
                // throw validation failure exception
                HandlerLogger.LOGGER.logp(Level.FINE, getClass().getName(), "validate", "IAM-3051030");

                throw UserManagerUtils.createValidationFailedException("IAM-3051030");
            }
        } catch (Exception e) 
        {
            // Validation failures raised above pass through unchanged. Any other exception, such
            // as a failed lookup, is logged as SEVERE with the organization key and wrapped under
            // IAM-3051002.
            if ((e instanceof ValidationFailedException)) 
            {
                throw ((ValidationFailedException)e);
            }
            HandlerLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), "validate", "IAM-3051002", orgKey);

            throw UserManagerUtils.createValidationFailedException(e, "IAM-3051002");
        }
    }
}
