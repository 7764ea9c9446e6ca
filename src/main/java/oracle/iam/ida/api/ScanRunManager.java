/*
 * Declares the entry points for scan runs. The preview creators each return a String,
 * deleteByScanToken and stopDetectivePreviewScan each take a String token, and createDetectiveScan
 * instead reports a boolean. Lookups take attribute sets and configuration maps, like the searches
 * of scan definitions.
 */
package oracle.iam.ida.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.vo.BasicSelectionCriteria;
import oracle.iam.ida.exception.AlreadyExistsException;
import oracle.iam.ida.exception.InvalidArgumentException;
import oracle.iam.ida.vo.PolicyViolation;
import oracle.iam.ida.vo.ScanRun;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.request.vo.RequestData;
import oracle.iam.scheduler.vo.Trigger;

/**
 * The service of identity audit scans: starts detective and preventive (preview) scans of users, roles and requests, and finds, stops and removes their runs.
 */
public interface ScanRunManager {

    String createAccessRequestPreventivePreviewScan(RequestData requestData) throws InvalidArgumentException;

    String createDetectivePreviewScan(BasicSelectionCriteria userCriteria, String policyId) throws InvalidArgumentException;

    /**
     * Takes a scan definition by name plus a scheduler job name and a Trigger. It is the only call
     * here that declares AlreadyExistsException.
     */
    boolean createDetectiveScan(String scanDefinitionName, String jobName, Trigger trigger) throws AlreadyExistsException, InvalidArgumentException;

    String createRoleLCMPreventivePreviewScan(Role role, String requestId) throws InvalidArgumentException;

    /**
     * Policies are picked either by the default-policy-set flag or by the explicit ID set;
     * createUserPreventivePreviewScan takes the same pair.
     */
    String createRolePreventivePreviewScan(Role role, boolean useDefaultPolicySet, Set<String> auditPolicyIds) throws InvalidArgumentException;

    String createUserPreventivePreviewScan(RequestData requestData, boolean useDefaultPolicySet, Set<String> policyIds) throws InvalidArgumentException;

    void deleteByScanToken(String scanToken) throws InvalidArgumentException;

    /**
     * These lookups declare no exceptions, but every exception class of this package extends
     * RuntimeException, so failures can still surface unchecked.
     */
    ScanRun getDetails(String scanRunId, Set<String> retAttrs);

    List<ScanRun> search(SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams);

    void stopDetectivePreviewScan(String token) throws InvalidArgumentException;

    List<PolicyViolation> findPolicyViolations(String scanRunId, SearchCriteria policyViolationCriteria, Set<String> retAttrs, Map<String, Object> configParams);

    List<ScanRun> findPolicyScanRuns(String policyId, SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams);
}
