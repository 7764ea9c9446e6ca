package oracle.iam.ida.internal.api;

import java.util.List;
import java.util.Set;

import oracle.iam.certification.vo.BasicSelectionCriteria;
import oracle.iam.ida.exception.IDAEngineException;
import oracle.iam.ida.vo.IDAConfiguration;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.annotations.Service;
import oracle.iam.platform.utils.SuperException;
import oracle.iam.policyengine.vo.Policy;
import oracle.iam.request.vo.RequestData;
import oracle.iam.scheduler.vo.Trigger;

/**
 * SES administration service internal interface.
 *
 * Services that are internal to the system do not pass through
 * the authorization advice.
 */
@Service(local=true)
public
interface IDAAdministrationServiceInternal {
  /**
   * Create a detective scan job.
   * 
   * @param scanName
   * @param scanJobName
   * @param scanTrigger
   * @return
   * @throws Exception
   */
  public
  boolean createDetectiveScanJob(String scanName,
                                 String scanJobName,
                                 Trigger scanTrigger)
    throws Exception;

  /**
   * Run a preventive policy scan for a RequestData.
   *
   * @param requestData
   * @param runTree
   * @param selectedPolicyIds
   * @param finalStatus
   *
   * @return
   */
  public String runPreventivePreviewScan(RequestData requestData,
                                         boolean runTree,
                                         Set<String> selectedPolicyIds,
                                         String finalStatus)
    throws Exception;
  
  /**
   * Run a preventive policy scan for a Role.
   *
   * @param scanRole
   * @param selectedUserIds
   * @param entitlements
   * @param createRole
   * @param selectedPolicyIds
   * @param scanRoleName
   *
   * @return
   * @throws Exception
   */
  public String runPreventivePreviewRoleScan(Role scanRole,
                                             Set<String> selectedUserIds,
                                             Set<String> entitlements,
                                             boolean createRole,
                                             Set<String> selectedPolicyIds,
                                             String scanRoleName)
    throws Exception;

  /**
   * Run a preventive policy scan for a RequestData and
   * activate any violations detected.
   *
   * @param requestData
   * @param runTree
   * @param selectedPolicyIds
   * @param finalStatus
   *
   * @throws IDAEngineException
   */
  public void runPreventiveScanAndActivatePVs(RequestData requestData,
                                              boolean runTree,
                                              Set<String> selectedPolicyIds,
                                              String finalStatus)
    throws IDAEngineException;

  /**
   *
   * @param policyIds
   * @param fullEntityType
   *
   * @return
   */
  public String runDetectivePreviewScan(Set<String> policyIds, final Set<String> fullEntityType)
    throws Exception;

  /**
   *
   * @param dynamicUserSelection
   * @param userIds
   *
   * @return
   */
  public String runDetectivePreviewScan(BasicSelectionCriteria dynamicUserSelection, final String userIds)
    throws Exception;
  
  /**
   * Delete a preview policy scan and its associated policy violations.
   *
   * @param scanRunId The target scan run.
   * @throws SuperException
   */
  public void purgePreviewPolicyViolations(final String scanRunId)
    throws SuperException;
  
  /**
   * List all policy violations for a specific PolicyScanRun instance.
   *
   * @param scanRunId  The PolicyScanRun identifier.
   *
   * @return The list of policy violations matching the scan.
   *
   * @throws SuperException
   */
  public List<?> findPolicyViolations(final String scanRunId)
    throws SuperException;
  
  /**
   * Stop scan token execution.
   *
   * @param scanToken The target scan token.
   * @throws IDAEngineException
   */
  public String stopDetectivePreviewScan(final String scanToken)
    throws IDAEngineException;

  /**
   * Assign a collection of policy violations to a reviewer.
   *
   * @param reviewer The target reviewer (auto-remediation user or role).
   * @param remediatorType user/role
   * @param policies The target policies.
   * @param configuration The Identity Audit configuration.
   * @return The number of policy violations assigned.
   *
   * @throws SuperException
   */
  public long assignPolicyViolations(final String reviewer, final String remediatorType,
                                     final List<Policy> policies, final IDAConfiguration configuration)
    throws SuperException;
}
