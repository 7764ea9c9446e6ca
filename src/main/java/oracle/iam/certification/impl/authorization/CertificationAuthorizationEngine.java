package oracle.iam.certification.impl.authorization;

import static java.util.logging.Level.FINER;
import static java.util.logging.Level.INFO;
import static java.util.logging.Level.WARNING;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.certification.manager.ApplicationInstanceCertificationManager;
import oracle.iam.certification.manager.CertificationTaskManager;
import oracle.iam.certification.manager.EntitlementCertificationManager;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.RoleCertificationManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.soa.CertificationTaskService;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.IDCAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.IDCAccountAttributeWrapper;
import oracle.iam.certification.vo.IDCApplicationInstance;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCPolicyAttributeWrapper;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.oimcommon.vo.RiskConstants;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Every check returns a CertificationAuthorizationResult instead of throwing, and it logs its
 * entry at FINER and its exit together with the result it returns.
 */
public class CertificationAuthorizationEngine
{
  // Class
  private static final String CLASSNAME = CertificationAuthorizationEngine.class.getName();

  private ApplicationInstanceCertificationManager applicationInstanceCertificationManager;
  /**
   * Used to load certification instances by id and to answer whether a user is a primary reviewer
   * of a certification.
   */
  private IDCManager                              certificationManager;
  /**
   * Used to look up a review task by its uid and to tell whether that task is still active.
   */
  private CertificationTaskManager                certificationTaskManager;
  /**
   * Workflow-side view of a task, used for assignee checks, workflow-access checks and the task
   * title.
   */
  private CertificationTaskService                certificationTaskService;
  private EntitlementCertificationManager         entitlementCertificationManager;
  /**
   * Supplies the platform authorization service that the policy checks call.
   */
  private PlatformServicesWrapper                 platformServices;
  private RoleCertificationManager                roleCertificationManager;
  private UserCertificationManager                userCertificationManager;

  /**
   * The result always allows access, possibly with a filter. If policy allows, the policy result
   * is returned as it is; otherwise, or if the policy call throws, the result allows access but
   * carries an obligation that limits what the subject can see to certifications where they are
   * the primary reviewer.
   */
  CertificationAuthorizationResult hasCertificationSearchAccess(final Long subjectId, final PolicyConstants.CertificationActions action)
  {
    final String METHODNAME = "hasCertificationSearchAccess";
    // The parameter array is built only when FINER logging is on, so normal calls do not pay for
    // the string conversions.
    if (LoggerHolder.LOGGER.isLoggable(FINER))
    {
      final String[] param = new String[] { subjectId.toString(), action.getId() };
      LoggerHolder.LOGGER.entering(CLASSNAME, METHODNAME, param);
    }

    // Check whether OPSS policies allow access to the resource.
    try
    {
      final AuthorizationService authOpss = platformServices.getAuthorizationService();
      final AuthorizationResult  authOpssResult = authOpss.hasAccess(subjectId.toString(), PolicyConstants.Resources.CERTIFICATION, action);
      final CertificationAuthorizationResult result = CertificationAuthorizationResult.fromAuthorizationResult(authOpssResult, subjectId, action, PolicyConstants.Resources.CERTIFICATION, null);
      // A policy denial is not returned; control falls through to the primary-reviewer fallback
      // below, as it also does when the call throws.
      if (result.isAllowed())
      {
        LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, result);
        return result;
      }
    }
    catch (Exception e)
    {
      LoggerHolder.LOGGER.logp(WARNING, CLASSNAME, METHODNAME, "IAM-8050011", e);
    }

    // The user has no OPSS policies that allow access to certifications.
    // Return an access allowed result with the user as a primary reviewer as the
    // filter.
    final SearchCriteria obligation = CertificationAuthorizationUtil.createPrimaryReviewerObligation(subjectId);
    // Callers are expected to apply the obligation as a search filter; the allowed result itself
    // does not narrow anything.
    final CertificationAuthorizationResult result = new AccessAllowedResult(obligation);
    LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, result);
    return result;
  }

  /**
   * Checks run in this order: load the certification, then policy, then primary reviewer. Loading
   * first means an unknown id is reported with its own reason before any policy is asked. Without
   * a policy grant, only VIEW_CERTIFICATION can still succeed, and only for a primary reviewer;
   * every other action ends in a denial that has no reason set.
   */
  CertificationAuthorizationResult hasCertificationInstanceAccess(final Long subjectId, final Long certificationId, final PolicyConstants.CertificationActions action)
  {
    final String METHODNAME = "hasCertificationInstanceAccess";
    if (LoggerHolder.LOGGER.isLoggable(FINER))
    {
      final String[] param = new String[] { subjectId.toString(), certificationId.toString(), action.getId() };
      LoggerHolder.LOGGER.entering(CLASSNAME, METHODNAME, param);
    }

    // If the certification was not found then deny access.
    IdentityCertification certification = null;
    try
    {
      // A throwing load leaves certification null, so the error path and the null-return path
      // share the denial below.
      certification = certificationManager.loadCertification(certificationId);
    }
    catch (Exception e)
    {
      // An error loading the certification instance is equivalent to a "not found" event.
      LoggerHolder.LOGGER.logp(WARNING, CLASSNAME, METHODNAME, "IAM-8050011", e);
    }  
    if (null == certification)
    {
      final AccessDeniedResult result = new AccessDeniedResult(subjectId, action, PolicyConstants.Resources.CERTIFICATION, certificationId.toString());
      result.setReason("IAM-8050005", certificationId.toString());
      LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, result);
      return result;
    }

    // Check whether OPSS policies allow access to the resource
    try
    {
      final AuthorizationService authOpss = platformServices.getAuthorizationService();
      final AuthorizationResult  authOpssResult = authOpss.hasAccess(subjectId.toString(), PolicyConstants.Resources.CERTIFICATION, action);
      final CertificationAuthorizationResult result = CertificationAuthorizationResult.fromAuthorizationResult(authOpssResult, subjectId, action, PolicyConstants.Resources.CERTIFICATION, null);
      // A policy denial or a thrown exception both lead on to the action-specific rules instead of
      // ending the check.
      if (result.isAllowed())
      {
        LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, result);
        return result;
      }
    }
    catch (Exception e)
    {
      LoggerHolder.LOGGER.logp(WARNING, CLASSNAME, METHODNAME, "IAM-8050011", e);
    }

    // The user has no OPSS policies that allow access to the certification.
    // Unless the user is asking to view the certification then deny access.
    CertificationAuthorizationResult result;
    // Enum constants are singletons, so comparing them by reference is the same as comparing them
    // with equals.
    if (PolicyConstants.CertificationActions.VIEW_CERTIFICATION == action)
    {
      // If the user is not a primary reviewer for the certification then deny access.
      if (!certificationManager.isPrimaryReviewer(subjectId, certificationId))
      {
        // The name is read only to fill in the denial reason, next to the id.
        final String certificationName = certification.getName();
        result = new AccessDeniedResult(subjectId, action, PolicyConstants.Resources.CERTIFICATION, certificationId.toString());
        ((AccessDeniedResult) result).setReason("IAM-8050014", certificationName, certificationId.toString());
        LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, result);
        return result;
      }

      // Access is allowed.
      result = new AccessAllowedResult();
      LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, result);
      return result;
    }

    // Access is denied.
    result = new AccessDeniedResult(subjectId, action, PolicyConstants.Resources.CERTIFICATION, certificationId.toString());
    LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, result);
    return result;
  }

  /**
   * Unlike the instance check, this one never asks the policy service; access rests only on who
   * reviews the task. Example: subject 7 asks to view a task whose stored reviewer is 9. If 7 is
   * not the workflow assignee but can still reach the workflow task, the result is the dedicated
   * IAM-8050009 denial; with no workflow access at all, it is IAM-8050008.
   */
  CertificationAuthorizationResult hasCertificationTaskAccess(final Long subjectId, final Long certificationId, final String taskUid, final PolicyConstants.CertificationActions action)
  {
    final String METHODNAME = "hasCertificationTaskAccess";
    if (LoggerHolder.LOGGER.isLoggable(FINER))
    {
      final String[] param = new String[] { subjectId.toString(), certificationId.toString(), taskUid, action.getId() };
      LoggerHolder.LOGGER.entering(CLASSNAME, METHODNAME, param);
    }

    // Get the certification task from the task uid.  If the task was not found then deny access.
    CertificationTaskInfo taskInfo;
    try
    {
      // A lookup that throws is treated the same as a lookup that returns null, so both lead to
      // the task-not-found denial below.
      taskInfo = certificationTaskManager.getTaskInfo(taskUid);
    }
    catch (Exception e)
    {
      LoggerHolder.LOGGER.logp(WARNING, CLASSNAME, METHODNAME, "IAM-8050011", e);
      taskInfo = null;
    }
    if (null == taskInfo)
    {
      final AccessDeniedResult result = new AccessDeniedResult(subjectId, action, PolicyConstants.Resources.CERTIFICATION, taskUid);
      result.setReason("IAM-8050006", taskUid);
      LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, result);
      return result;
    }

    // The task found by the task uid is the wrong task for the certification.  Deny access.
    if (!taskInfo.getCertificationId().equals(certificationId))
    {
      final AccessDeniedResult result = new AccessDeniedResult(subjectId, action, PolicyConstants.Resources.CERTIFICATION, taskUid);
      result.setReason("IAM-8050007", taskUid, String.valueOf(certificationId), String.valueOf(taskInfo.getCertificationId()));
      LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, result);
      return result;
    }
    
    // The user is allowed access only if the user is the task reviewer or the workflow task assignee.
    // A user with workflow task access who is not the reviewer is denied with a dedicated reason.
    boolean isTaskReviewer;
    final Long taskReviewerId = taskInfo.getReviewerId();
    // The short-circuit means the workflow service is asked about assignment only when the subject
    // is not the stored reviewer.
    isTaskReviewer = subjectId.equals(taskReviewerId) || certificationTaskService.isWorkflowTaskAssignee(taskUid, subjectId);
    if (!isTaskReviewer)
    {
      // This separates users who can reach the workflow task but do not review it from users with
      // no link to the task at all, so each group gets its own denial reason.
      if (certificationTaskService.hasWorkflowTaskAccess(taskUid, subjectId))
      {
        String taskName;
        try
        {
          taskName = certificationTaskService.getTaskTitle(taskUid);
        }
        catch (Exception e)
        {
          LoggerHolder.LOGGER.logp(WARNING, CLASSNAME, METHODNAME, "IAM-8019001", e);
          // If the title cannot be read, the task uid stands in as the name, so the denial can
          // still be built.
          taskName = taskUid;
        }

        // This denial uses the constructor that takes the task name and the reviewer id instead of
        // the resource and instance id used by the other denials.
        final AccessDeniedResult result = new AccessDeniedResult(subjectId, action, taskName, taskReviewerId);
        result.setReason("IAM-8050009",
                         CertificationAuthorizationUtil.getUserLoginIdFromKey(subjectId),
                         taskUid,
                         CertificationAuthorizationUtil.getUserLoginIdFromKey(taskReviewerId));
        LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, result);
        return result;
      }

      final AccessDeniedResult result = new AccessDeniedResult(subjectId, action, PolicyConstants.Resources.CERTIFICATION, taskUid);
      result.setReason("IAM-8050008",
                       taskUid,
                       CertificationAuthorizationUtil.getUserLoginIdFromKey(subjectId),
                       CertificationAuthorizationUtil.getUserLoginIdFromKey(taskReviewerId));
      LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, result);
      return result;
    }

    // The task reviewer can view the certification task.
    CertificationAuthorizationResult result;
    // Any reviewer or assignee who reaches this point may view the task, whether or not the task
    // is active.
    if (PolicyConstants.CertificationActions.VIEW_CERTIFICATION == action)
    {
      result = new AccessAllowedResult();
      LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, result);
      return result;
    }

    // To update the certification task, the task must be active.
    if (PolicyConstants.CertificationActions.UPDATE_CERTIFICATION == action)
    {
      // Only reviewers and assignees reach this point, so the outcome here depends on whether the
      // task is still active; an inactive task turns the update into an IAM-8050010 denial.
      if (isTaskReviewer && certificationTaskManager.isTaskActive(taskUid))
      {
        result = new AccessAllowedResult();
        LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, result);
        return result;
      }

      result = new AccessDeniedResult(subjectId, action, PolicyConstants.Resources.CERTIFICATION, taskUid);
      ((AccessDeniedResult) result).setReason("IAM-8050010",
                       CertificationAuthorizationUtil.getUserLoginIdFromKey(subjectId),
                       taskUid);
      LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, result);
      return result;
    }

    // Access is denied
    result = new AccessDeniedResult(subjectId, action, PolicyConstants.Resources.CERTIFICATION, certificationId.toString());
    // Actions other than view and update are denied. Unlike the earlier denials in this method,
    // this one names the certification id instead of the task uid.
    LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, result);
    return result;
  }

  /**
   * This check runs the same task lookup and task-to-certification match as the task check, then
   * returns the policy service's verdict exactly as given. There is no reviewer fallback, so a
   * policy denial is final.
   */
  CertificationAuthorizationResult hasCertificationWorkflowCallbackAccess(final Long subjectId, final Long certificationId, final String taskUid, final PolicyConstants.CertificationActions action)
  {
    final String METHODNAME = "hasCertificationWorkflowCallbackAccess";
    if (LoggerHolder.LOGGER.isLoggable(FINER))
    {
      final String[] param = new String[] { subjectId.toString(), certificationId.toString(), taskUid, action.getId() };
      LoggerHolder.LOGGER.entering(CLASSNAME, METHODNAME, param);
    }

    // Get the certification task from the task uid.  If the task was not found then deny access.
    CertificationTaskInfo taskInfo = null;
    try
    {
      taskInfo = certificationTaskManager.getTaskInfo(taskUid);
    }
    catch (Exception e)
    {
      LoggerHolder.LOGGER.logp(WARNING, CLASSNAME, METHODNAME, "IAM-8050011", e);
    }
    if (null == taskInfo)
    {
      final AccessDeniedResult result = new AccessDeniedResult(subjectId, action, PolicyConstants.Resources.CERTIFICATION, taskUid);
      result.setReason("IAM-8050006", taskUid);
      LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, result);
      return result;
    }

    // Verify the certification id and the associated task uid are consistent.
    if (! taskInfo.getCertificationId().equals(certificationId))
    {
      final AccessDeniedResult result = new AccessDeniedResult(subjectId, action, PolicyConstants.Resources.CERTIFICATION, taskUid);
      // This call uses toString on the ids where the task check uses String.valueOf; the message
      // arguments are otherwise the same.
      result.setReason("IAM-8050007", taskUid, certificationId.toString(), taskInfo.getCertificationId().toString());
      LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, result);
      return result;
    }

    // Check whether OPSS policies allow access to the resource.
    CertificationAuthorizationResult result;
    try
    {
      final AuthorizationService authOpss = platformServices.getAuthorizationService();
      final AuthorizationResult  authOpssResult = authOpss.hasAccess(subjectId.toString(), PolicyConstants.Resources.CERTIFICATION, action);
      result = CertificationAuthorizationResult.fromAuthorizationResult(authOpssResult, subjectId, action, PolicyConstants.Resources.CERTIFICATION, null);
    }
    catch (Exception e)
    {
      LoggerHolder.LOGGER.logp(WARNING, CLASSNAME, METHODNAME, "IAM-8050011", e);
      // If the policy call throws, the request is denied instead of falling back, and the denial
      // carries no instance id.
      result = new AccessDeniedResult(subjectId, action, PolicyConstants.Resources.CERTIFICATION, null);
    }

    // Return
    LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, result);
    return result;
  }

  /**
   * The certification id is a primitive long here and is autoboxed when passed to the Long-typed
   * checks. Every denial built in this method names VIEW_SEARCH_ENTITY as the action and the
   * entity type as the resource, whatever the caller's real action was.
   */
  CertificationAuthorizationResult hasCertificationAccessToEntity(final Long subjectId, final long certificationId, final String taskUid, final PolicyConstants.Resources entityType, final String entityId)
  {
    final String METHODNAME = "hasCertificationAccessToEntity";
    if (LoggerHolder.LOGGER.isLoggable(FINER))
    {
      final String[] param = new String[] { String.valueOf(certificationId), taskUid, entityType.getId(), entityId };
      LoggerHolder.LOGGER.entering(CLASSNAME, METHODNAME, param);
    }

    // Verify the caller has access to the certification instance
    CertificationAuthorizationResult certAccess = (null == taskUid)
                                                ? hasCertificationInstanceAccess(subjectId, certificationId, PolicyConstants.CertificationActions.VIEW_CERTIFICATION)
                                                : hasCertificationTaskAccess(subjectId, certificationId, taskUid, PolicyConstants.CertificationActions.VIEW_CERTIFICATION);
    // With no task uid, access to the whole instance is checked; otherwise access to the task is
    // checked. Both checks ask only for VIEW, so seeing an entity never needs update rights. A
    // denial from either one is passed back unchanged.
    if (!certAccess.isAllowed())
    {
      LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, certAccess);
      return certAccess;
    }

    // Load the certification and determine its type.  If the certification is not found
    // then deny access.
    IdentityCertification certification = null;
    try
    {
      // The certification is loaded again here because its type decides which batch contents get
      // searched.
      certification = certificationManager.loadCertification(certificationId);
    }
    catch (Exception e)
    {
      // An error loading the certification instance is equivalent to a "not found" event.
      LoggerHolder.LOGGER.logp(WARNING, CLASSNAME, METHODNAME, "IAM-8050011", e);
    }  
    if (null == certification)
    {
      final AccessDeniedResult deniedResult = new AccessDeniedResult(subjectId,
                                                                     PolicyConstants.CommonActions.VIEW_SEARCH_ENTITY,
                                                                     entityType,
                                                                     String.valueOf(entityId));
      deniedResult.setReason("IAM-8050005", String.valueOf(certificationId));
      LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, deniedResult);
      return deniedResult;
    }

    // Perform the access check by querying the collection for the desired entity.
    boolean isPresent = false;
    final int certType = certification.getType();
    // The type decides which search runs: 1, 2 and 3 go to the user search; 4, 8 and 12 go to the
    // role search; 16 goes to the application-instance search; 32 goes to the entitlement search.
    // Any other value, for example 64, is denied with the type named in the reason.
    switch (certType)
    {
      case 1:
      case 2:
      case 3:
        isPresent = searchUserCertificationForEntity(certificationId, taskUid, entityType, entityId);
        break;

      case 4:
      case 8:
      case 12:
        isPresent = searchRoleCertificationForEntity(certificationId, taskUid, entityType, entityId);
        break;

      case 16:
        isPresent = searchApplicationInstanceCertificationForEntity(certificationId, taskUid, entityType, entityId);
        break;

      case 32:
        isPresent = searchEntitlementCertificationForEntity(certificationId, taskUid, entityType, entityId);
        break;

      default:
        final AccessDeniedResult deniedResult = new AccessDeniedResult(subjectId,
                                                                       PolicyConstants.CommonActions.VIEW_SEARCH_ENTITY,
                                                                       entityType,
                                                                       String.valueOf(entityId));
        deniedResult.setReason("IAM-8050012", String.valueOf(certType));
        LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, deniedResult);
        return deniedResult;
    }

    // Return
    CertificationAuthorizationResult authzResult;
    if (isPresent)
    {
      authzResult = new AccessAllowedResult();
    }
    else
    {
      final AccessDeniedResult deniedResult = new AccessDeniedResult(subjectId,
                                                                     PolicyConstants.CommonActions.VIEW_SEARCH_ENTITY,
                                                                     entityType,
                                                                     String.valueOf(entityId));
      deniedResult.setReason("IAM-8050013",
                             String.valueOf(entityId),
                             entityType.getId(),
                             Long.toString(certificationId),
                             (null == taskUid ? "<none>" : taskUid));
      authzResult = deniedResult;
    }

    LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, authzResult);
    return authzResult;
  }

  /**
   * This search handles IT_RESOURCE_ENTITLEMENT, APPLICATION_INSTANCE, ROLE, USER and
   * PROVISIONED_BY_REQUEST. The first three compare the entity key with the IAM id of entitlement
   * rows of the matching kind. USER looks first at the certified users and then at data owners.
   * PROVISIONED_BY_REQUEST compares request ids as strings. The loop breaks stop at the first
   * match.
   */
  private boolean searchUserCertificationForEntity(final long certificationId, final String taskUid, final PolicyConstants.Resources entityType, final String entityId)
  {
    final String METHODNAME = "searchUserCertificationForEntity";
    LoggerHolder.LOGGER.entering(CLASSNAME, METHODNAME);
    boolean isPresent = false;
    // An empty, not null, parameter map is passed to the manager calls that take parameters.
    final Map<String, Object> emptyParams = new HashMap<String, Object>();

    switch (entityType)
    {
      case IT_RESOURCE_ENTITLEMENT:
      case APPLICATION_INSTANCE:
      case ROLE:
      {
        // An id that converts to a negative key is treated as unusable, so the search stops and
        // reports false without loading anything.
        final long entityKey = CertificationAuthorizationUtil.entityIdToLong(entityId);
        if (entityKey < 0)
        {
          break;
        }

        final List<IDCAccountAttributeAndRoleWrapper> entitlementList =
          userCertificationManager.loadBatchUserEntitlements(Long.valueOf(certificationId),
                                                             null,
                                                             taskUid,
                                                             null,
                                                             emptyParams);
        final CertificationConstants.EntityType t;
        // The resource type is mapped to a row kind, so a key only matches rows of that kind. For
        // example, role key 42 matches only USER_ROLE rows whose IAM id is 42, not an account row
        // that also has id 42.
        switch (entityType)
        {
          case IT_RESOURCE_ENTITLEMENT:
            t =  CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE;
            break;

          case APPLICATION_INSTANCE:
            t =  CertificationConstants.EntityType.ACCOUNT;
            break;
          
          case ROLE:
            t =  CertificationConstants.EntityType.USER_ROLE;
            break;

          default:
            t =  CertificationConstants.EntityType.NONE;
            break;
        }

        for (final IDCAccountAttributeAndRoleWrapper entitlement : entitlementList)
        {
          if (t.equals(entitlement.getEntityType()))
          {
            final Long entitlementKey = entitlement.getIamId();
            // Rows with no IAM id can never match.
            if (null != entitlementKey && entitlementKey.longValue() == entityKey)
            {
              isPresent = true;
              break;
            }
          }
        }

        break;
      }

      case USER:
      {
        // A user is present if they are one of the certified users, or if they are the data owner
        // of any certified row.
        final long entityKey = CertificationAuthorizationUtil.entityIdToLong(entityId);
        if (entityKey < 0)
        {
          break;
        }

        // A user could be the subject of the certification.
        final List<IDCUser> users = userCertificationManager.getIDCUsersByBatch(Long.valueOf(certificationId),
                                                                                taskUid,
                                                                                null,
                                                                                emptyParams,
                                                                                false);
        for (final IDCUser user : users)
        {
          final Long userKey = user.getIamUserId();
          if (null != userKey && userKey.longValue() == entityKey)
          {
            isPresent = true;
            break;
          }
        }

        // The second load is skipped once the user has already been found among the certified
        // users.
        if (isPresent)
        {
          break;        
        }

        // A user could certify other users' catalog items.
        final List<IDCAccountAttributeAndRoleWrapper> catalogItems =
          userCertificationManager.loadBatchUserEntitlements(Long.valueOf(certificationId),
                                                             null,
                                                             taskUid,
                                                             null,
                                                             emptyParams);
        for (final IDCAccountAttributeAndRoleWrapper item : catalogItems)
        {
          // The data owner of each row is compared with the key, so a user named as owner of items
          // in this certification counts as present.
          final Long certifierKey = item.getDataOwner();
          if (null != certifierKey && certifierKey.longValue() == entityKey)
          {
            isPresent = true;
            break;
          }
        }

        break;
      }

      case PROVISIONED_BY_REQUEST:
      {
        // The entity id is a request id!
        final List<IDCAccountAttributeAndRoleWrapper> catalogItems =
          userCertificationManager.loadBatchUserEntitlements(Long.valueOf(certificationId),
                                                             taskUid,
                                                             null,
                                                             (SearchCriteria)null,
                                                             null);
        for (final IDCAccountAttributeAndRoleWrapper item : catalogItems)
        {
          if (RiskConstants.PROVISIONING_METHOD_REQUEST.equals(item.getProvisioningMethod()))
          {
            final String requestId = item.getRequestId();
            if (null != requestId && entityId.equals(requestId))
            {
              isPresent = true;
              break;          
            }
          }
        }

        break;
      }

      // Unsupported entity types are logged at INFO and reported as absent, which the caller turns
      // into a denial.
      default:
        LoggerHolder.LOGGER.logp(INFO, CLASSNAME, METHODNAME, "IAM-8050032", entityType.getId());
        break;
    }

    LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, Boolean.valueOf(isPresent));
    return isPresent;
  }

  /**
   * This search handles IT_RESOURCE_ENTITLEMENT, APPLICATION_INSTANCE, ROLE and USER. The roles of
   * the batch are loaded once, before the entity type is checked. The entitlement and user cases
   * then make one more manager call per role to load that role's policy entitlements or members.
   */
  private boolean searchRoleCertificationForEntity(final long certificationId, final String taskUid, final PolicyConstants.Resources entityType, final String entityId)
  {
    final String METHODNAME = "searchRoleCertificationForEntity";
    LoggerHolder.LOGGER.entering(CLASSNAME, METHODNAME);
    boolean isPresent = false;
    final SearchCriteria searchCriteria = null;

    // Get all roles in the batch.
    final List<IDCRole> roles = roleCertificationManager.getIDCRolesByBatch(certificationId, taskUid, null, searchCriteria, true);
    
    switch (entityType)
    {
      case IT_RESOURCE_ENTITLEMENT:
      case APPLICATION_INSTANCE:
      {
        final long entityKey = CertificationAuthorizationUtil.entityIdToLong(entityId);
        if (entityKey < 0)
        {
          break;
        }

        // This search stops at the first role that holds a match; the break at the end of the loop
        // exits this outer loop.
        for (final IDCRole role : roles)
        {
          final List<IDCPolicyAttributeWrapper> attrs =
            roleCertificationManager.getRolePolicyEntitlementsByBatch(certificationId, taskUid, role.getEntityId(), null, searchCriteria);

          for (final IDCPolicyAttributeWrapper attr : attrs)
          {
            // The same loop serves two types. APPLICATION_INSTANCE compares the endpoint id, and
            // IT_RESOURCE_ENTITLEMENT compares the entitlement's catalog entity key.
            final Long entitlementKey = (PolicyConstants.Resources.APPLICATION_INSTANCE == entityType)
                                      ? attr.getEndPointId()
                                      : attr.getCatalogEntityKey();
            if (null != entitlementKey && entitlementKey.longValue() == entityKey)
            {
              isPresent = true;
              break;
            }
          }

          if (isPresent)
          {
            break;
          }
        }

        break;
      }

      case ROLE:
      {
        final long entityKey = CertificationAuthorizationUtil.entityIdToLong(entityId);
        if (entityKey < 0)
        {
          break;
        }

        // Roles are matched on their IAM role id, not on their certification entity id.
        for (final IDCRole role : roles)
        {
          final Long roleKey = role.getIamRoleId();
          if (null != roleKey && roleKey.longValue() == entityKey)
          {
            isPresent = true;
            break;
          }
        }

        break;
      }

      // A user is present if they are a member of any role in the batch or the data owner of one.
      // For each role, members are checked before the owner.
      case USER:
      {
        final long entityKey = CertificationAuthorizationUtil.entityIdToLong(entityId);
        if (entityKey < 0)
        {
          break;
        }

        for (final IDCRole role : roles)
        {
          final List<IDCRoleUser> users = roleCertificationManager.getRoleMembersByBatch(certificationId, taskUid, role.getEntityId(), null, searchCriteria);

          for (final IDCRoleUser user : users)
          {
            final Long userKey = user.getIamUserId();
            if (null != userKey && userKey.longValue() == entityKey)
            {
              isPresent = true;
              break;
            }
          }

          if (isPresent)
          {
            break;
          }
          
          // The owner check runs only after no member of this role matched.
          final Long certifierKey = role.getDataOwner();
          if (null != certifierKey && certifierKey.longValue() == entityKey)
          {
            isPresent = true;
            break;
          }
        }

        break;
      }

      default:
        LoggerHolder.LOGGER.logp(INFO, CLASSNAME, METHODNAME, "IAM-8050032", entityType.getId());
        break;
    }

    LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, Boolean.valueOf(isPresent));
    return isPresent;
  }

  /**
   * This search handles APPLICATION_INSTANCE, which compares IAM application instance ids, and
   * USER, which compares the user key of each account under each instance. Accounts are loaded
   * with one manager call per instance.
   */
  private boolean searchApplicationInstanceCertificationForEntity(final long certificationId, final String taskUid, final PolicyConstants.Resources entityType, final String entityId)
  {
    final String METHODNAME = "searchApplicationInstanceCertificationForEntity";
    LoggerHolder.LOGGER.entering(CLASSNAME, METHODNAME);
    boolean isPresent = false;
    final Map<String, Object> emptyParams = new HashMap<String, Object>();
    final SearchCriteria searchCriteria = null;

    // Get all application instances in the batch.
    final List<IDCApplicationInstance> appInstances =
      applicationInstanceCertificationManager.getBatchIDCApplicationInstancesByCertification(Long.valueOf(certificationId),
                                                                                             taskUid,
                                                                                             null,
                                                                                             searchCriteria,
                                                                                             true);
    switch (entityType)
    {
      case APPLICATION_INSTANCE:
      {
        final long entityKey = CertificationAuthorizationUtil.entityIdToLong(entityId);
        if (entityKey < 0)
        {
          break;
        }

        // The instances are matched on their IAM id, while the certification-side entity id is
        // used only to load the accounts.
        for (final IDCApplicationInstance appInst : appInstances)
        {
          final Long iamAppInstKey = appInst.getIamApplicationInstanceId();
          if (null != iamAppInstKey && iamAppInstKey.longValue() == entityKey)
          {
            isPresent = true;
            break;
          }
        }

        break;
      }

      case USER:
      {
        final long entityKey = CertificationAuthorizationUtil.entityIdToLong(entityId);
        if (entityKey < 0)
        {
          break;
        }

        for (final IDCApplicationInstance appInst : appInstances)
        {
          final List<IDCAccountAttributeWrapper> acctAttrs =
            applicationInstanceCertificationManager.loadBatchApplicationInstanceAccounts(Long.valueOf(certificationId), taskUid, appInst.getEntityId(), null, searchCriteria);

          for (final IDCAccountAttributeWrapper attr : acctAttrs)
          {
            final Long userKey = attr.getUserKey();
            // The break only leaves the account loop. isPresent is never reset, so a match found
            // under one instance stays true for the rest of the loop.
            if (null != userKey && userKey.longValue() == entityKey)
            {
              isPresent = true;
              break;
            }
          }
        }

        break;
      }
      default:
        LoggerHolder.LOGGER.logp(INFO, CLASSNAME, METHODNAME, "IAM-8050032", entityType.getId());
        break;
    }

    LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, Boolean.valueOf(isPresent));
    return isPresent;
  }

  /**
   * This search handles IT_RESOURCE_ENTITLEMENT, which compares each value's attribute id, and
   * USER, which checks each value's users and then its data owner. The users come on each loaded
   * value, so unlike the role and application-instance searches, this one makes no extra manager
   * call per item.
   */
  private boolean searchEntitlementCertificationForEntity(final long certificationId, final String taskUid, final PolicyConstants.Resources entityType, final String entityId)
  {
    final String METHODNAME = "searchEntitlementCertificationForEntity";
    LoggerHolder.LOGGER.entering(CLASSNAME, METHODNAME);
    boolean isPresent = false;
    // An empty parameter map is passed to the batch load.
    final Map<String, Object> params = new HashMap<String, Object>();

    // Get the certifiable entitlements
    final List<IDCEndPointAttributeValue> attributeValues =
      entitlementCertificationManager.getIDCEntitlementsByBatch(certificationId, taskUid, null, params, false);

    switch (entityType)
    {
      case IT_RESOURCE_ENTITLEMENT:
      {
        final long entityKey = CertificationAuthorizationUtil.entityIdToLong(entityId);
        if (entityKey < 0)
        {
          break;
        }

        // The attribute id of each certified value is what gets compared with the entitlement key.
        for (final IDCEndPointAttributeValue attrVal : attributeValues)
        {
          final Long iamEntitlementKey = attrVal.getAttributeId();
          if (null != iamEntitlementKey && iamEntitlementKey.longValue() == entityKey)
          {
            isPresent = true;
            break;
          }
        }

        break;
      }

      case USER:
      {
        final long entityKey = CertificationAuthorizationUtil.entityIdToLong(entityId);
        if (entityKey < 0)
        {
          break;
        }

        for (final IDCEndPointAttributeValue attrVal : attributeValues)
        {
          // The user might be a member of the entitlement.
          final List<IDCEndPointUser> users = attrVal.getUsers();
          for (final IDCEndPointUser user : users)
          {
            final Long userKey = user.getIamUserId();
            if (null != userKey && userKey.longValue() == entityKey)
            {
              isPresent = true;
              break;
            }
          }

          // If a user of this value matched, the outer loop ends before the owner check runs.
          if (isPresent)
          {
            break;
          }

          // The data owner is checked only after no user of this value matched, so a user counts
          // as present either as a holder or as the owner.
          final Long certifierKey = attrVal.getDataOwner();
          if (null != certifierKey && certifierKey.longValue() == entityKey)
          {
            isPresent = true;
            break;
          }
      }

      break;
    }

      default:
        LoggerHolder.LOGGER.logp(INFO, CLASSNAME, METHODNAME, "IAM-8050032", entityType.getId());
        break;
    }

    LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, Boolean.valueOf(isPresent));
    return isPresent;
  }

  // Setter Methods
  public void setApplicationInstanceCertificationManager(ApplicationInstanceCertificationManager applicationInstanceCertificationManager)
  {
    // Collaborators arrive only through these setters; the methods that use a collaborator
    // dereference it without a check, so it must be set before those methods are called.
    this.applicationInstanceCertificationManager = applicationInstanceCertificationManager;
  }

  public void setCertificationManager(IDCManager certificationManager)
  {
    this.certificationManager = certificationManager;
  }
  
  public void setCertificationTaskManager(CertificationTaskManager certificationTaskManager)
  {
    this.certificationTaskManager = certificationTaskManager;
  }
  
  public void setCertificationTaskService(CertificationTaskService certificationTaskService)
  {
    this.certificationTaskService = certificationTaskService;
  }
  
  public void setEntitlementCertificationManager(EntitlementCertificationManager entitlementCertificationManager)
  {
    this.entitlementCertificationManager = entitlementCertificationManager;
  }
  
  public void setPlatformServices(PlatformServicesWrapper platformServices)
  {
    this.platformServices = platformServices;
  }
  
  public void setRoleCertificationManager(RoleCertificationManager roleCertificationManager)
  {
    this.roleCertificationManager = roleCertificationManager;
  }
  
  public void setUserCertificationManager(UserCertificationManager userCertificationManager)
  {
    this.userCertificationManager = userCertificationManager;
  }
}
