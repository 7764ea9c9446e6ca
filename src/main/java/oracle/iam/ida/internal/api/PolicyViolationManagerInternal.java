package oracle.iam.ida.internal.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.ida.exception.RemediationException;
import oracle.iam.ida.vo.ActionHistory;
import oracle.iam.ida.vo.PolicyViolation;
import oracle.iam.ida.vo.PolicyViolationCause;
import oracle.iam.ida.vo.PolicyViolationManagerResult;
import oracle.iam.ida.vo.Remediator;
import oracle.iam.platform.annotations.Service;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntityAlreadyExistsException;
import oracle.iam.platform.entitymgr.exception.EntityCreateException;
import oracle.iam.platform.entitymgr.exception.EntityLockedException;
import oracle.iam.platform.entitymgr.exception.EntityModifyException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.SuperException;
import oracle.iam.policyengine.vo.ValueObject;

/**
 * The operations to manage PolicyViolation entity instances.
 */
@Service(local=true)
public
interface PolicyViolationManagerInternal {
  /**
   * Create a PolicyViolation instance.
   *
   * @param policyViolation The target PolicyViolation.
   *
   * @return The operation outcome.
   *
   * @throws EntityAlreadyExistsException The specified PolicyViolation instance has already been created.
   * @throws ValidationFailedException The specified PolicyViolation instance cannot be validated.
   * @throws EntityCreateException The specified PolicyViolation instance cannot be created.
   */
  public PolicyViolationManagerResult create(final PolicyViolation policyViolation)
    throws EntityAlreadyExistsException,
           ValidationFailedException,
           EntityLockedException,
           EntityCreateException;

  /**
   * Modify an PolicyViolation instance.
   *
   * @param policyViolation The target PolicyViolation.
   *
   * @return The operation outcome.
   *
   * @throws NoSuchEntityException The specified PolicyViolation instance does not exist.
   * @throws AccessDeniedException Insufficient rights to modify the target PolicyViolation.
   * @throws ValidationFailedException The specified PolicyViolation instance cannot be validated.
   * @throws EntitySearchException The target PolicyViolation cannot be modified.
   * @throws EntityModifyException The target PolicyViolation cannot be modified.
   * @throws EntityLockedException The target PolicyViolation case is locked.
   */
  public PolicyViolationManagerResult modify(final PolicyViolation policyViolation)
    throws NoSuchEntityException,
           AccessDeniedException,
           ValidationFailedException,
           EntitySearchException,
           EntityModifyException,
           EntityLockedException;
  
  /**
   * Delete an PolicyViolation instance.
   *
   * @param policyViolationId The target PolicyViolation identifier.
   *
   * @return The operation outcome.
   */
  public PolicyViolationManagerResult delete(final String policyViolationId);

  /**
   * Delete an PolicyViolation instance.
   *
   * @param policyViolationId The target PolicyViolation identifier.
   * @param cascadeDelete Specify if the delete will also be applied to
   *                      the related entity instances.
   *
   * @return The operation outcome.
   */
  public PolicyViolationManagerResult delete(final String policyViolationId, final boolean cascadeDelete);
  
  /**
   * List the attributes of the specified PolicyViolation instance.
   *
   * @param policyViolationId The target PolicyViolation identifier.
   * @param returnAttributes The attributes to return with the result.
   *
   * @return The PolicyViolationData instance.
   *
   * @throws NoSuchEntityException The target PolicyViolation instance does not exist.
   * @throws EntitySearchException The target PolicyViolation instance cannot be searched.
   * @throws ValidationFailedException The target PolicyViolation instance cannot be validated.
   * @throws AccessDeniedException Insufficient rights to search the target PolicyViolation instance.
   */
  public PolicyViolation getDetails(final String policyViolationId,
                                    final Set<String> returnAttributes)
    throws NoSuchEntityException,
           ValidationFailedException,
           EntitySearchException,
           AccessDeniedException;
  
  /**
   * Lock an PolicyViolation instance.
   *
   * @param policyViolationId The target PolicyViolation identifier.
   *
   * @return The operation outcome.
   */
  public PolicyViolationManagerResult lock(final String policyViolationId);
  
  /**
   * Search PolicyViolation instances.
   *
   * @param policyViolationCriteria The target PolicyViolation search criteria.
   * @param returnAttributes The attributes to return with the result.
   * @param parameters Optional parameters instantiated by the caller.
   *
   * @return The matching PolicyViolation instances.
   *
   * @throws EntitySearchException The PolicyViolation search cannot be carried out or completed.
   * @throws NoSuchEntityException No PolicyViolation instances can be found.
   * @throws ValidationFailedException The target PolicyViolation instance cannot be validated.
   */
  public List<PolicyViolation> search(SearchCriteria policyViolationCriteria,
                                      Set<String> returnAttributes,
                                      Map<String, Object> parameters)
    throws NoSuchEntityException,
           AccessDeniedException,
           ValidationFailedException,
           EntitySearchException;

  /**
   * Modify a collection of PolicyViolation instance attributes.
   *
   * @param policyViolationIds The modifyPolicyViolation policyViolationIds.
   * @param attributes The modifyPolicyViolation attributes.
   *
   * @return The operation outcome.
   */
  public PolicyViolationManagerResult modify(final Set<String> policyViolationIds,
                                             final PolicyViolation attributes);

  /**
   * Delete a collection of PolicyViolation instances.
   *
   * @param policyViolationIds The deletePolicyViolation policyViolationIds.
   * @param cascadeDelete Specify if the delete will also be applied to
   *                      the related entity instances.
   *
   * @return The operation outcome.
   */
  public PolicyViolationManagerResult delete(final Set<String> policyViolationIds, final boolean cascadeDelete);

  /**
   * Transform a PolicyViolation to XML.
   *
   * @param policyViolation The target PolicyViolation.
   *
   * @return The XML representation of the specified PolicyViolation.
   */
  public String toXml(final PolicyViolation policyViolation);

  /**
   * Transform an XML representation of a PolicyViolation.
   *
   * @param policyViolationXml The target XML PolicyViolation.
   *
   * @return The PolicyViolation instance that was transformed.
   */
  public PolicyViolation fromXML(final String policyViolationXml);

  /**
   * Submit a PolicyViolation and its related causes for processing by SOA.
   *
   * @param processInstanceName The target SOA process name.
   * @param policyViolation The target PolicyViolation.
   * @param causeVariableData Variable associated with the process instance.
   *          
   * @return The SOA ECID.
   *
   * @throws Exception
   */
  public String submitViolationAndCauses(final String processInstanceName,
                                         final ValueObject policyViolation,
                                         final Map<String, Map<String, Object>> causeVariableData,
                                         final String statusMessage)
    throws EntitySearchException,
           NoSuchEntityException,
           ValidationFailedException,
           EntityAlreadyExistsException,
           EntityLockedException,
           EntityCreateException,
           AccessDeniedException,
           EntityModifyException,
           Exception;

  /**
   * Submit remediation actions on behalf of a remediator.
   *
   * @param wfTaskId The workflow id to associate with process instance variables.
   * @param causeIds The target causes.
   * @param action The remediator action.
   * @param variables The remediator comments and/or the risk accepted expiration date.
   *
   * @throws RemediationException
   */
  public void submitRemediatorActions(final String wfTaskId,
                                      final List<String> causeIds,
                                      final PolicyViolationCause.Action action,
                                      final Map<String, Object> variables)
    throws EntitySearchException,
           NoSuchEntityException,
           ValidationFailedException,
           EntityAlreadyExistsException,
           EntityLockedException,
           EntityCreateException,
           AccessDeniedException,
           EntityModifyException,
           RemediationException;

  /**
   * Complete a workflow task related to a process instance that
   * is pending remediation.
   *
   * @param soaECID The target SOA ECID.
   *
   * @throws Exception
   */
  public void completePolicyViolation(final String soaECID)
    throws Exception;
  
  /**
   * Close associated workflow task related to a process
   * instance that is pending remediation.
   *
   * @param wfTaskId The target workflow process instance identifier.
   * @param taskAbortReason The taskAbortReason.
   *
   * @throws Exception
   */
  public void closePolicyViolation(final String wfTaskId, final String taskAbortReason)
    throws Exception;

  /**
   * List the APPROVED and REVOKED PolicyViolationCauses associated with
   * the workflow instance.
   * 
   * @param processInstanceId The target workflow process instance id.
   * @param variableValues The process instance variable.
   * 
   * @return List of ActionHistory entries for PolicyViolation remediation.
   */
  public List<ActionHistory> getActionHistory(final String processInstanceId,
                                              final Map<String, Object> variableValues)
    throws AccessDeniedException,
                  EntitySearchException,
                  NoSuchEntityException,
                  ValidationFailedException;
  
  /**
   * List the UNAPPROVED and UNREVIEWED {@link PolicyViolation}
   * instances for the specified Account or Group.
   *
   * @param targetEntityType The target entity.
   * @param coreEntityType
   * @param lookupEntityKey
   * @param lookupEntitySubType The target entity SubType.
   *
   * @return The target candidate PolicyViolation instances.
   * @throws EntitySearchException
   * @throws ValidationFailedException
   * @throws AccessDeniedException
   * @throws NoSuchEntityException
   */
  public List<PolicyViolation> findPolicyViolationsForEntity(final String targetEntityType,
                                                             final String coreEntityType,
                                                             final String lookupEntityKey,
                                                             final String lookupEntitySubType)
    throws EntitySearchException,
           NoSuchEntityException,
           ValidationFailedException,
           AccessDeniedException;

  /**
   * Assign a collection of policy violations to a reviewer.
   *
   * @param policyViolationIds The PolicyViolations identifiers.
   * @param remediatorId The remediator identifier.
   * @param remediatorType Remediator type.
   *
   * @throws SuperException If the reviewer is not valid.
   */
  public void assignPolicyViolations(final List<String> policyViolationIds,
                                     final String remediatorId,
                                     final Remediator.RemediatorType remediatorType)
    throws SuperException;
}
