package oracle.iam.ida.internal.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.ida.vo.Remediator;
import oracle.iam.ida.vo.RemediatorManagerResult;
import oracle.iam.identity.exception.UserMembershipException;
import oracle.iam.platform.annotations.Service;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntityAlreadyExistsException;
import oracle.iam.platform.entitymgr.exception.EntityCreateException;
import oracle.iam.platform.entitymgr.exception.EntityDeleteException;
import oracle.iam.platform.entitymgr.exception.EntityLockedException;
import oracle.iam.platform.entitymgr.exception.EntityModifyException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * The operations to manage Remediator entity instances.
 *
 * The Remediator entity is used to indicate which reviewer
 * is responsible for accepting or revoking PolicyViolation
 * remediation selections.
 */
@Service(local=true)
public
interface RemediatorManagerInternal {
  /**
   * Remediator users.
   */
  public static final String USER_REMEDIATOR_TYPE         = "User";
  
  /**
   * Remediator roles.
   */
  public static final String ROLE_REMEDIATOR_TYPE         = "Group";
  
  /**
   * Create a Remediator instance.
   *
   * @param remediator The target Remediator.
   *
   * @return The operation outcome.
   *
   * @throws EntityAlreadyExistsException The specified Remediator instance has already been created.
   * @throws ValidationFailedException The specified Remediator instance cannot be validated.
   * @throws EntityCreateException The specified Remediator instance cannot be created.
   */
  public RemediatorManagerResult create(final Remediator remediator)
    throws ValidationFailedException,
           EntityAlreadyExistsException,
           EntityCreateException;

  /**
   * Modify a Remediator instance.
   *
   * @param remediator The target Remediator.
   *
   * @return The operation outcome.
   *
   * @throws NoSuchEntityException The specified Remediator instance does not exist.
   * @throws EntityLockedException The target Remediator is locked.
   * @throws ValidationFailedException The specified Remediator instance cannot be validated.
   * @throws EntityModifyException The target Remediator cannot be modified.
   */
  public Remediator modify(final Remediator remediator)
    throws ValidationFailedException,
           EntityModifyException,
           NoSuchEntityException,
           EntityLockedException;

  /**
   * Delete a Remediator instance.
   *
   * @param remediatorId The target Remediator identifier.
   *
   * @return The operation outcome.
   *
   * @throws NoSuchEntityException The target Remediator instance does not exist.
   * @throws ValidationFailedException The target Remediator instance cannot be validated.
   * @throws AccessDeniedException Insufficient rights to delete the target Remediator instance.
   * @throws EntityDeleteException The target Remediator cannot be deleted
   * @throws EntityLockedException The target Remediator is locked.
   */
  public RemediatorManagerResult delete(final String remediatorId)
    throws EntityLockedException,
           EntityDeleteException,
           NoSuchEntityException,
           AccessDeniedException,
           ValidationFailedException;

  /**
   * List the attributes of the specified Remediator instance.
   *
   * @param remediatorId The target Remediator identifier.
   * @param returnAttributes The returnAttrs attributes.
   *
   * @return The operation outcome.
   *
   * @throws NoSuchEntityException The target Remediator instance does not exist.
   * @throws EntitySearchException The target Remediator instance cannot be searched.
   * @throws ValidationFailedException The target Remediator instance cannot be validated.
   * @throws AccessDeniedException Insufficient rights to search the target Remediator instance.
   */
  public Remediator getDetails(final String remediatorId,
                               final Set<String> returnAttributes)
    throws NoSuchEntityException,
           EntitySearchException,
           ValidationFailedException,
           AccessDeniedException;

  /**
   * Lock an Remediator instance.
   *
   * @param remediatorId The target Remediator identifier.
   *
   * @return The operation outcome.
   *
   * @throws ValidationFailedException The target Remediator instance cannot be validated.
   * @throws EntityLockedException The target Remediator is locked.
   * @throws NoSuchEntityException The target Remediator instance does not exist.
   * @throws AccessDeniedException Insufficient rights to all the target Remediator instance.
   */
  public RemediatorManagerResult lock(final String remediatorId)
    throws ValidationFailedException,
           EntityLockedException,
           NoSuchEntityException,
           AccessDeniedException;

  /**
   * Unlock an Remediator instance.
   *
   * @param remediatorId The target Remediator identifier.
   *
   * @return The operation outcome.
   *
   * @throws NoSuchEntityException The target Remediator instance does not exist.
   * @throws EntityLockedException The target Remediator is locked.
   * @throws ValidationFailedException The target Remediator instance cannot be validated.
   * @throws AccessDeniedException Insufficient rights to all the target Remediator instance.
   */
  public RemediatorManagerResult unlock(final String remediatorId)
    throws ValidationFailedException,
           EntityLockedException,
           NoSuchEntityException,
           AccessDeniedException;

  /**
   * Search Remediator instances for the provided search criteria.
   *
   * @param criteria The target Remediator search criteria.
   * @param attributes The attributes to include in the search result.
   * @param parameters The Remediator search parameters.
   *
   * @return The matching Remediator instances.
   *
   * @throws EntitySearchException The Remediator search cannot be carried out or completed.
   * @throws NoSuchEntityException No Remediator instances can be found.
   * @throws ValidationFailedException The target Remediator instances cannot be validated.
   * @throws AccessDeniedException Insufficient rights to search the target Remediator instance.
   */
  public List<Remediator> search(final SearchCriteria criteria,
                                 final Set<String> attributes,
                                 final Map<String, Object> parameters)
    throws EntitySearchException,
           NoSuchEntityException,
           ValidationFailedException,
           AccessDeniedException;

  /**
   * Assign a remediator as the assignee for the SOA task.
   * 
   * @param remediatorId The target Remediator identifier.
   * @param processInstanceId The target workflow identifier.
   * @param taskId The workflow task identifier.
   *
   * @throws Exception
   */
  public void assignRemediator(final String remediatorId, final String processInstanceId, final String taskId)
    throws Exception;
 
  /**
   * Verify if the user is designated as a remediator.
   *
   * @param remediatorId The target Remediator identifier.
   * @param remediatorType The entity type (user/group).
   *
   * @return true if the user is designated as a remediator, otherwise false.
   *
   * @throws EntitySearchException
   * @throws NoSuchEntityException
   * @throws AccessDeniedException
   * @throws ValidationFailedException
   * @throws UserMembershipException
   */
  public boolean isActiveRemediator(final String remediatorId, final String remediatorType)
    throws EntitySearchException,
           NoSuchEntityException,
           ValidationFailedException,
           AccessDeniedException,
           UserMembershipException;
}
