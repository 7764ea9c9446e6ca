package oracle.iam.ida.internal.api;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.ida.vo.ScanRun;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.SuperException;

/**
 * Internal operations on scan run records and on their links to policies, users and policy
 * violations. create returns the new record id as a String, and every other method takes that id.
 * Counts passed to updateUserCount and updateViolationCount are longs, so they are not bounded by
 * int. search2 pages its results: start is the first index, count is the page size, and sortby
 * with sortOrder set the ordering. The associate and delete methods come in pairs for each kind of
 * link. Policies are attached as a Set, so a policy id given twice is passed once. Users and
 * policy violations are detached by List. getScanRunEntityIdByToken is the only method here keyed
 * by scan token rather than by id. The authorization advice calls it to turn a token into a scan
 * run id before it checks the delete or stop permission. findPolicyViolationLastDetectedDate
 * declares the entity manager exceptions one by one. The other methods declare SuperException.
 */
public
interface ScanRunManagerInternal {
  /**
   * Create a ScanRunData instance.
   *
   * @param scanRunData The target ScanRunData instance.
   *
   * @return The operation outcome.
   * @throws SuperException
   */
  public String create(final ScanRun scanRunData)
    throws SuperException;
  
  /**
   * Delete a ScanRunData instance.
   *
   * @param scanRunDataId The target ScanRunData instance identifier.
   *
   * @throws SuperException
   */
  public void delete(final String scanRunDataId)
    throws SuperException;
  
  /**
   * Modify a ScanRunData instance.
   *
   * @param scanRunData The target ScanRunData instance.
   *
   * @throws SuperException
   */
  public void modify(final ScanRun scanRunData)
    throws SuperException;

  /**
   * Update the number of users that were evaluated.
   *
   * @param scanRunDataId The related scan run ID.
   * @param actualCount The actual number of processed Users.
   *
   * @throws SuperException
   */
  public void updateUserCount(final String scanRunDataId,
                              final long actualCount)
    throws SuperException;
  
  /**
   * Update the number of violations that were detected for the scan.
   *
   * @param scanRunDataId The related scan run ID.
   * @param actualCount The actual number of violations.
   *
   * @throws SuperException
   */
  public void updateViolationCount(final String scanRunDataId, final long actualCount)
    throws SuperException;
  
  /**
   * List the attributes of the specified ScanRunData instance.
   *
   * @param scanRunDataId The target ScanRunData instance identifier.
   * @param returnAttrs The returnAttrs attributes.
   *
   * @return The operation outcome.
   *
   * @throws SuperException
   */
  public ScanRun getDetails(final String scanRunDataId, Set<String> returnAttrs)
    throws SuperException;
  
  /**
   * List the attributes of the specified ScanRunData instance.
   *
   * @param id The target ScanRunData instance identifier.
   *
   * @return The target record.
   *
   * @throws SuperException
   */
  public ScanRun findById(final String id)
    throws SuperException;
  
  /**
   * Search ScanRunData instances.
   *
   * @param scanRunDataCriteria The ScanRunData search criteria.
   * @param searchAttributes The searchAttributes attributes.
   * @param params Optional parameters instantiated by the caller.
   *
   * @return The matching ScanRunData instances.
   *
   * @throws SuperException
   */
  public List<ScanRun> search(final SearchCriteria scanRunDataCriteria,
                                          Set<String> searchAttributes,
                                          Map<String, Object> params)
    throws SuperException;

  /**
   * Search ScanRunData instances.
   *
   * @param scanRunDataCriteria The ScanRunData search criteria.
   * @param filterProperties The searchAttributes attributes.
   * @param start Result start index.
   * @param count Result page size.
   * @param sortby Result sort by attribute.
   * @param sortOrder Result sort order.
   *
   * @return The matching ScanRunData instances.
   *
   * @throws SuperException
   */
  public List<ScanRun> search2(SearchCriteria scanRunDataCriteria,
                                           Set<String> filterProperties,
                                           long start,
                                           long count,
                                           String sortby,
                                           Searchable.SortOrder sortOrder)
    throws SuperException;
  
  /**
   * Associate the PolicyData collection with the ScanRunData instance.
   *
   * @param scanRunDataId The target ScanRunData instance identifier.
   * @param policyIds The PolicyData ids.
   *
   * @throws SuperException
   */
  public void associatePoliciesWithScanRun(final String scanRunDataId, final Set<String> policyIds)
    throws SuperException;

  /**
   * List the PolicyData IDs associated with the ScanRunData instance.
   *
   * @param scanRunDataId The target scan run identifier.
   *
   * @return The PolicyData instances associated with the ScanRunData.
   *
   * @throws SuperException
   */
  public Set<String> getPoliciesByScanRun(final String scanRunDataId)
    throws SuperException;

  /**
   * DECouple the PolicyData collection from the ScanRunData instance.
   *
   * @param scanRunDataId The target scan run identifier.
   * @param policyIds The policy IDs to unassociate from the scan run.
   *
   * @throws SuperException
   */
  public void deleteScanRunPolicy(final String scanRunDataId, final List<String> policyIds)
    throws SuperException;
  
  /**
   * Associate the UserData collection with the ScanRunData instance.
   *
   * @param scanRunId The target scan run identifier.
   * @param userIds The target to associate with the scan run.
   *
   * @throws SuperException
   */
  public void associateUsersWithScanRun(final String scanRunId, final List<String> userIds)
    throws SuperException;
  
  /**
   * List the UserData instances associated with the ScanRunData instance.
   *
   * @param scanRunDataId The target scan run identifier.
   * @param returnAttrs The attributes to return.
   * @param params Optional parameters instantiated by the caller.
   *
   * @return The UserData instances associated with the ScanRunData.
   *
   * @throws SuperException
   */
  public List<String> getUserIdsByScanRun(final String scanRunDataId, Set<String> returnAttrs, HashMap<String, Object> params) throws SuperException;

  /**
   * DECouple the UserData collection from the ScanRunData instance.
   *
   * @param scanRunDataId The scan run identifier to unassociate.
   * @param userIds The target users to unassociate with the scan run.
   *
   * @throws SuperException
   */
  public void deleteScanRunUser(final String scanRunDataId, final List<String> userIds)
    throws SuperException;
  
  /**
   * List the PolicyViolationData instances associated with the ScanRunData instance.
   *
   * @param scanRunDataId The target scan run identifier.
   * @param returnAttrs The attributes to return.
   * @param params Optional parameters instantiated by the caller.
   *
   * @return The PolicyViolationData instances associated with the ScanRunData.
   *
   * @throws SuperException
   */
  public List<String> getPolicyViolationsByScanRun(final String scanRunDataId, final Set<String> returnAttrs, final Map<String, Object> params)
    throws SuperException;
  
  /**
   * Associate the PolicyViolationData with the ScanRunData instance.
   *
   * @param scanRunDataId The target scan run identifier.
   * @param PolicyViolationData The policy violation to associate with the scan run.
   * @param params Optional parameters instantiated by the caller.
   *
   * @throws SuperException
   */
  public void associatePolicyViolationWithScanRun(final String scanRunDataId, final String PolicyViolationData, final HashMap<String, Object> params)
    throws SuperException;

  /**
   * Decouple the PolicyViolationData collection from the ScanRunData instance.
   *
   * @param scanRunDataId The target scan run identifier to unassociate.
   * @param policyViolationIdList The policy violation identifiers.
   *
   * @throws SuperException
   */
  public void deleteScanRunPolicyViolation(final String scanRunDataId, final List<String> policyViolationIdList)
    throws SuperException;

  /**
   * Search ScanRunData instances that are assigned to the target policy identifier.
   *
   * @param policyData The target policy identifier.
   * @param scanRunDataCriteria The ScanRunData search criteria.
   * @param searchAttributes The returnAttrs attributes.
   * @param params Optional parameters instantiated by the caller.
   *
   * @return The matching ScanRunData instances.
   *
   * @throws SuperException
   */
  public List<ScanRun> findPolicyScanRuns(final String policyData,
                                          final SearchCriteria scanRunDataCriteria,
                                          final Set<String> searchAttributes,
                                          final Map<String, Object> params)
    throws SuperException;

  /**
   * Find the date that the specified policy was last detected.
   *
   * @param policyData The target policy identifier.
   *
   * @return The date that the specified policy was last detected.
   *
   * @throws EntitySearchException
   * @throws AccessDeniedException
   * @throws NoSuchEntityException
   * @throws ValidationFailedException
   */
  public Date findPolicyViolationLastDetectedDate(final String policyData)
    throws EntitySearchException,
           AccessDeniedException,
           NoSuchEntityException,
           ValidationFailedException;

  /**
   * Get the scan run ID for the specified scan token.
   *
   * @param scanToken The target scan token.
   *
   * @return The matching scan run ID.
   *
   * @throws SuperException
   */
  public String getScanRunEntityIdByToken(final String scanToken)
    throws SuperException;
}
