package oracle.iam.ida.internal.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.ida.vo.TaskPolicyViolation;
import oracle.iam.ida.vo.TaskPolicyViolationManagerResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.SuperException;

/**
 * Internal create, modify, read and search operations for TaskPolicyViolation records. There is no
 * delete, lock or bulk method here. getDetails and search take the set of attributes to return.
 * search also accepts optional caller parameters. Every method reports failure through
 * SuperException.
 */
public
interface TaskPolicyViolationManagerInternal {
  /**
   * Create a TaskPolicyViolationData instance.
   *
   * @param policyViolationReceiverData The target TaskPolicyViolationData instance.
   *
   * @return The operation outcome.
   */
  public TaskPolicyViolationManagerResult create(final TaskPolicyViolation policyViolationReceiverData)
    throws SuperException;

  /**
   * Modify a TaskPolicyViolationData instance.
   *
   * @param policyViolationReceiverData The target TaskPolicyViolation instance.
   *
   * @return The operation outcome.
   *
   * @throws SuperException
   */
  public TaskPolicyViolationManagerResult modify(final TaskPolicyViolation policyViolationReceiverData)
    throws SuperException;

  /**
   * List the attributes of the specified TaskPolicyViolation instance.
   *
   * @param policyViolationReceiverDataId The target TaskPolicyViolation instance identifier.
   * @param returnAttrs The attributes to return in the data object instance.
   *
   * @return The operation outcome.
   *
   * @throws SuperException
   */
  public TaskPolicyViolation getDetails(final String policyViolationReceiverDataId, final Set<String> returnAttrs)
    throws SuperException;

  /**
   * Search TaskPolicyViolation instances.
   *
   * @param policyViolationReceiverDataCriteria The target TaskPolicyViolation search criteria.
   *
   * @return The matching TaskPolicyViolation instances.
   *
   * @throws SuperException
   */
  public List<TaskPolicyViolation> search(final SearchCriteria policyViolationReceiverDataCriteria,
                                          final Set<String> returnAttr,
                                          final Map<String, Object> params)
    throws SuperException;
}
