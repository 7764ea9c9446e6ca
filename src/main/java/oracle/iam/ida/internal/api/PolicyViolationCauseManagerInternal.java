package oracle.iam.ida.internal.api;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.ida.exception.InvalidRiskAcceptedExpirationDateException;
import oracle.iam.ida.exception.RemediationException;
import oracle.iam.ida.vo.PolicyViolationCause;
import oracle.iam.ida.vo.PolicyViolationCauseManagerResult;
import oracle.iam.platform.annotations.Service;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntityAlreadyExistsException;
import oracle.iam.platform.entitymgr.exception.EntityCreateException;
import oracle.iam.platform.entitymgr.exception.EntityLockedException;
import oracle.iam.platform.entitymgr.exception.EntityModifyException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.vo.BulkResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * The operations to manage {@link PolicyViolationCause} entity instances.
 */
@Service(local=true)
public
interface PolicyViolationCauseManagerInternal {
  /**
   * Create a {@link PolicyViolationCause} instance.
   *
   * @param policyViolationCause The target PolicyViolationCause.
   *
   * @return The operation outcome.
   *
   * @throws EntityAlreadyExistsException The specified PolicyViolationCause instance has already been created.
   * @throws ValidationFailedException The specified PolicyViolationCause instance cannot be validated.
   * @throws EntityCreateException The specified PolicyViolationCause instance cannot be created.
   */
  public PolicyViolationCauseManagerResult create(final PolicyViolationCause policyViolationCause)
    throws EntityAlreadyExistsException,
           ValidationFailedException,
           EntityCreateException;

  /**
   * Modify a {@link PolicyViolationCause} instance.
   *
   * @param policyViolationCause The target PolicyViolationCause.
   *
   * @return The operation outcome.
   *
   * @throws NoSuchEntityException The specified PolicyViolationCause instance does not exist.
   * @throws AccessDeniedException Insufficient rights to modify the target PolicyViolationCause.
   * @throws ValidationFailedException The specified PolicyViolationCause instance cannot be validated.
   * @throws EntitySearchException The target PolicyViolationCause cannot be modified.
   * @throws EntityModifyException The target PolicyViolationCause cannot be modified.
   * @throws EntityLockedException The target PolicyViolationCase is locked.
   */
  public PolicyViolationCauseManagerResult modify(final PolicyViolationCause policyViolationCause)
    throws NoSuchEntityException,
           AccessDeniedException,
           ValidationFailedException,
           EntitySearchException,
           EntityModifyException,
           EntityLockedException;

  /**
   * Modify a collection of {@link PolicyViolationCause} instance attributes.
   *
   * @param policyViolationCauseId The target PolicyViolationCause identifier.
   * @param attributes The target PolicyViolationCause attributes.
   *
   * @return The operation outcome.
   *
   * @throws NoSuchEntityException The specified PolicyViolationCause instance does not exist.
   * @throws AccessDeniedException Insufficient rights to modify the target PolicyViolationCause.
   * @throws ValidationFailedException The specified PolicyViolationCause instance cannot be validated.
   * @throws EntitySearchException The target PolicyViolationCause cannot be modified.
   * @throws EntityModifyException The target PolicyViolationCause cannot be modified.
   * @throws EntityLockedException The target PolicyViolationCase is locked.
   */
  public BulkResult modify(final String policyViolationCauseId, Set<PolicyViolationCause> attributes)
    throws NoSuchEntityException,
           AccessDeniedException,
           ValidationFailedException,
           EntitySearchException,
           EntityModifyException,
           EntityLockedException;
    
  /**
   * Delete a {@link PolicyViolationCause} instance.
   *
   * @param policyViolationCauseId The target PolicyViolationCause identifier.
   *
   * @return The operation outcome.
   */
  public PolicyViolationCauseManagerResult delete(final String policyViolationCauseId);

  /**
   * Delete a {@link PolicyViolationCause} instance.
   *
   * @param policyViolationCauseId The target PolicyViolationCause identifier.
   * @param cascadeDelete Specify if the delete will also be applied to
   *                      the related entity instances.
   *
   * @return The operation outcome.
   */
  public PolicyViolationCauseManagerResult delete(final String policyViolationCauseId, final boolean cascadeDelete);
  
  /**
   * List the attributes of the specified {@link PolicyViolationCause} instance.
   *
   * @param policyViolationCauseId The target PolicyViolationCause identifier.
   * @param returnAttributes The attributes to return with the result.
   *
   * @return The PolicyViolationCauseData instance.
   *
   * @throws NoSuchEntityException The target PolicyViolationCause instance does not exist.
   * @throws EntitySearchException The target PolicyViolationCause instance cannot be searched.
   * @throws ValidationFailedException The target PolicyViolationCause instance cannot be validated.
   * @throws AccessDeniedException Insufficient rights to search the target PolicyViolationCause instance.
   */
  public PolicyViolationCause getDetails(final String policyViolationCauseId,
                                         final Set<String> returnAttributes)
    throws NoSuchEntityException,
           ValidationFailedException,
           EntitySearchException,
           AccessDeniedException;
  
  /**
   * Lock a {@link PolicyViolationCause} instance.
   *
   * @param policyViolationCauseId The target PolicyViolationCause identifier.
   *
   * @return The operation outcome.
   */
  public PolicyViolationCauseManagerResult lock(final String policyViolationCauseId);
  
  /**
   * Unlock a {@link PolicyViolationCause} instance.
   *
   * @param policyViolationCauseId The target PolicyViolationCause identifier.
   *
   * @return The operation outcome.
   */
  public PolicyViolationCauseManagerResult unlock(final String policyViolationCauseId);
  
  /**
   * Search {@link PolicyViolationCause} instances.
   *
   * @param policyViolationCauseCriteria The target PolicyViolationCause search criteria.
   * @param returnAttributes The attributes to return with the result.
   * @param parameters Optional parameters instantiated by the caller.
   *
   * @return The matching PolicyViolationCause instances.
   *
   * @throws EntitySearchException The PolicyViolationCause search cannot be carried out or completed.
   * @throws NoSuchEntityException No PolicyViolationCause instances can be found.
   * @throws ValidationFailedException The target PolicyViolationCause instance cannot be validated.
   */
  public List<PolicyViolationCause> search(SearchCriteria policyViolationCauseCriteria,
                                           Set<String> returnAttributes,
                                           Map<String, Object> parameters)
    throws EntitySearchException,
           NoSuchEntityException,
           ValidationFailedException;
  
  /**
   * Modify a collection of PolicyViolationCause instance attributes.
   *
   * @param policyViolationCauseIds The modifyPolicyViolationCause policyViolationCauseIds.
   * @param policyViolationCause The modifyPolicyViolationCause policyViolationCause.
   *
   * @return The operation outcome.
   */
  public PolicyViolationCauseManagerResult modify(final Set<String> policyViolationCauseIds,
                                                  final PolicyViolationCause policyViolationCause);
  
  /**
   * Delete a collection of {@link PolicyViolationCause} instances.
   *
   * @param policyViolationCauseIds The target PolicyViolationCause identifier.
   * @param cascadeDelete Specify if the delete will also be applied to
   *                      the related entity instances.
   *
   * @return The operation outcome.
   */
  public PolicyViolationCauseManagerResult delete(final Set<String> policyViolationCauseIds, final boolean cascadeDelete);

  /**
   * Submit remediation actions on behalf of a remediator.
   *
   * @param causeIds The target causes.
   * @param action The remediator action.
   * @param comment A comment from the remediator.
   * @param risAcceptedExpirationDate The revoke cause only if specific action selected;
   * otherwise it will be null.
   *
   * @throws RemediationException
   */
  public void submitRemediatorActions(final List<String> causeIds,
                                      final PolicyViolationCause.Action action,
                                      final String comment,
                                      final Date risAcceptedExpirationDate)
    throws EntitySearchException,
           NoSuchEntityException,
           ValidationFailedException,
           EntityAlreadyExistsException,
           EntityLockedException,
           EntityCreateException,
           AccessDeniedException,
           EntityModifyException,
           RemediationException,
           InvalidRiskAcceptedExpirationDateException;
}
