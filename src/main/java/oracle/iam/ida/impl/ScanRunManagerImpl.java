/*
 * Exposes scan-run operations by delegating to internal platform services: preview scans for
 * access requests, roles and users, scheduled detective scan jobs, stopping and purging previews,
 * and reads of scan runs and their policy violations. Scans, jobs, stops and purges go to
 * IDAAdministrationServiceInternal. Scan-run reads go to ScanRunManagerInternal. Violation lookups
 * chain ScanRunManagerInternal into PolicyViolationManagerInternal. Services are fetched from
 * Platform on demand, and only ScanRunManagerInternal is kept in a static field shared by all
 * instances. Each public method logs entry and, on success, exit, and turns exceptions other than
 * its declared ones into an IDAEngineException built by IDAUtil.
 */
package oracle.iam.ida.impl;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.certification.vo.BasicSelectionCriteria;
import oracle.iam.ida.api.ScanRunManager;
import oracle.iam.ida.exception.AlreadyExistsException;
import oracle.iam.ida.exception.IDAEngineException;
import oracle.iam.ida.exception.InvalidArgumentException;
import oracle.iam.ida.internal.api.IDAAdministrationServiceInternal;
import oracle.iam.ida.internal.api.PolicyViolationManagerInternal;
import oracle.iam.ida.internal.api.ScanRunManagerInternal;
import oracle.iam.ida.internal.impl.IDAUtil;
import oracle.iam.ida.vo.PolicyViolation;
import oracle.iam.ida.vo.ScanRun;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.SuperException;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.request.vo.RequestData;
import oracle.iam.scheduler.vo.Trigger;

public class ScanRunManagerImpl implements ScanRunManager {
    /** default logger */
    private static final Logger logger = SuperLogger.getLogger();
    /**
     * Source class name passed to every entering, exiting and throwing call, so log records from
     * all methods are attributed to this class.
     */
    private static final String CLASSNAME = ScanRunManagerImpl.class.getName();

    /**
     * Lazily filled cache of the ScanRunManagerInternal service; being static, it is shared by all
     * instances and, once set, spares later calls the lookup.
     */
    private static ScanRunManagerInternal
    internalMgr = null;
    /**
     * Looks the service up through Platform only while the field is still null, so if a lookup
     * yields null the next call simply tries again.
     */
    private static ScanRunManagerInternal getScanRunManagerInternal() {
        if (internalMgr == null) {
            internalMgr =
                Platform.getService(ScanRunManagerInternal.class);
        }
        return internalMgr;
    }

    /**
     * Unlike the scan-run service, this and the administration service are fetched from Platform
     * on every call and never cached.
     */
    private PolicyViolationManagerInternal getPolicyViolationManagerInternal() {
        return Platform.getService(PolicyViolationManagerInternal.class);
    }

    private IDAAdministrationServiceInternal getIDAAdministrationServiceInternal() {
        return Platform.getService(IDAAdministrationServiceInternal.class);
    }

    /**
     * Holds no state of its own; every dependency is fetched on demand, so any instance behaves
     * the same as another.
     */
    public ScanRunManagerImpl() {
    }

    @Override
    public String createAccessRequestPreventivePreviewScan(RequestData requestData)
        throws InvalidArgumentException {
        final String METHODNAME = "createAccessRequestPreventivePreviewScan";
        logger.entering(CLASSNAME, "createAccessRequestPreventivePreviewScan");
        
        String  scanToken = null;
        try {
            IDAAdministrationServiceInternal svc =
                    getIDAAdministrationServiceInternal();
            // Uses the default audit policy set and passes no explicit policy IDs, so callers of
            // this variant cannot narrow which policies are checked; the service's token is
            // returned unchanged.
            scanToken = svc.runPreventivePreviewScan(requestData,
                    true,   // useDefaultAuditPolicySet 
                    null,   // auditPolicyIds
                    null    // request to skip focal process scan
              );
        }
        catch (InvalidArgumentException iae) {
            // This catch precedes the general Exception catch so an argument error reaches the
            // caller as is instead of being wrapped.
            logger.throwing(CLASSNAME, "createAccessRequestPreventivePreviewScan", iae);
            throw iae;
        }
        catch (Exception ex) {
            // Any other failure, checked or unchecked, is converted by IDAUtil into an
            // IDAEngineException, which is logged as thrown and rethrown in place of the original.
            IDAEngineException exToThrow =
                    IDAUtil.logAndConstructServerException(CLASSNAME, "createAccessRequestPreventivePreviewScan", ex);
            logger.throwing(CLASSNAME, "createAccessRequestPreventivePreviewScan", exToThrow);
            throw exToThrow;
        }
        // Exit is logged only on the success path, with the token recorded as the result.
        logger.exiting(CLASSNAME, "createAccessRequestPreventivePreviewScan", scanToken);
        return scanToken;
    }

    @Override
    public String createDetectivePreviewScan(
            BasicSelectionCriteria userCriteria, String policyId)
        throws InvalidArgumentException {
        final String METHODNAME = "createDetectivePreviewScan";
        logger.entering(CLASSNAME, "createDetectivePreviewScan");
        
        String token;
        try {
            IDAAdministrationServiceInternal svc =
                    getIDAAdministrationServiceInternal();
            // The token comes straight from the service; this method adds only logging and
            // exception translation around it.
            token = svc.runDetectivePreviewScan(userCriteria, policyId);
        }
        catch (InvalidArgumentException iae) {
            logger.throwing(CLASSNAME, "createDetectivePreviewScan", iae);
            throw iae;
        }
        catch (Exception e) {
            IDAEngineException ex =
                    IDAUtil.logAndConstructServerException(CLASSNAME, "createDetectivePreviewScan", e);
            logger.throwing(CLASSNAME, "createDetectivePreviewScan", ex);
            throw ex;
        }
       
        logger.exiting(CLASSNAME, "createDetectivePreviewScan", token);
        return token;
    }

    @Override
    public boolean createDetectiveScan(String scanDefinitionName,
            String jobName, Trigger trigger)
        throws AlreadyExistsException, InvalidArgumentException {
        final String METHODNAME = "createDetectiveScanJob";
        // Entry, exit and throwing records here use the name createDetectiveScanJob, the same name
        // as the service call below.
        logger.entering(CLASSNAME, "createDetectiveScanJob");
        
        boolean result = false;
        
        try {
            IDAAdministrationServiceInternal svc =
                    getIDAAdministrationServiceInternal();
            // The boolean is whatever the service reports for creating the scheduled job;
            // AlreadyExistsException and InvalidArgumentException are both caught ahead of the
            // general handler so they keep their declared types.
            result = svc.createDetectiveScanJob(
                    scanDefinitionName, jobName, trigger);
        }
        catch (AlreadyExistsException aee) {
            logger.throwing(CLASSNAME, "createDetectiveScanJob", aee);
            throw aee;
        }
        catch (InvalidArgumentException iae) {
            logger.throwing(CLASSNAME, "createDetectiveScanJob", iae);
            throw iae;
        }
        catch (Exception e) {
            IDAEngineException ex =
                    IDAUtil.logAndConstructServerException(CLASSNAME, "createDetectiveScanJob", e);
            logger.throwing(CLASSNAME, "createDetectiveScanJob", ex);
            throw ex;
        }
        
        logger.exiting(CLASSNAME, "createDetectiveScanJob", result);
        return result;
    }

    @Override
    public String createRoleLCMPreventivePreviewScan(Role role, String requestId)
        throws InvalidArgumentException {
        final String METHODNAME = "createRoleLCMPreventivePreviewScan";
        logger.entering(CLASSNAME, "createRoleLCMPreventivePreviewScan");

        String token;
        try {
            Set<String> addAccessPolicyIds = new HashSet<String>();
            Set<String> removeAccessPolicyIds = new HashSet<String>();
            // Fills the two sets from the role's Access Policies attribute; a null role fails here
            // with a NullPointerException, which the general catch below wraps.
            copyAccessPolicyChangesFromRole(role, addAccessPolicyIds, removeAccessPolicyIds);
            // Empty sets are replaced with null before the call, so the service never receives an
            // empty add or remove set; the FINE log lines then print null.
            if (addAccessPolicyIds.isEmpty())
                addAccessPolicyIds = null;
            if (removeAccessPolicyIds.isEmpty())
                removeAccessPolicyIds = null;
    
            logger.logp(Level.FINE, CLASSNAME, "createRoleLCMPreventivePreviewScan",
                    "AccessPolicy IDs to add: {0}", addAccessPolicyIds);
            logger.logp(Level.FINE, CLASSNAME, "createRoleLCMPreventivePreviewScan",
                    "AccessPolicy IDs to remove: {0}", removeAccessPolicyIds);
    
            IDAAdministrationServiceInternal svc =
                    getIDAAdministrationServiceInternal();
            // This variant always uses the default audit policy set with no custom IDs, whereas
            // createRolePreventivePreviewScan takes both from its caller.
            token = svc.runPreventivePreviewRoleScan(role,
                            addAccessPolicyIds, removeAccessPolicyIds,
                            true /* default audit policy set */,
                            null /* custom audit policy set */,
                            null /* skip focus process */);
        }
        catch (InvalidArgumentException iae) {
            logger.throwing(CLASSNAME, "createRoleLCMPreventivePreviewScan", iae);
            throw iae;
        }
        catch (Exception e) {
            IDAEngineException ex =
                    IDAUtil.logAndConstructServerException(CLASSNAME, "createRoleLCMPreventivePreviewScan", e);
            logger.throwing(CLASSNAME, "createRoleLCMPreventivePreviewScan", ex);
            throw ex;
        }
       
        logger.exiting(CLASSNAME, "createRoleLCMPreventivePreviewScan", token);
        return token;
    }

    @Override
    public String createRolePreventivePreviewScan(Role role,
            boolean useDefaultPolicySet, Set<String> auditPolicyIds)
        throws InvalidArgumentException {
        final String METHODNAME = "createRolePreventivePreviewScan";
        logger.entering(CLASSNAME, "createRolePreventivePreviewScan");

        String token = null;
        try {
            Set<String> addAccessPolicyIds = new HashSet<String>();
            Set<String> removeAccessPolicyIds = new HashSet<String>();
            // Same extraction as the other role method, so both send identical add and remove sets
            // for the same role.
            copyAccessPolicyChangesFromRole(role, addAccessPolicyIds, removeAccessPolicyIds);
            if (addAccessPolicyIds.isEmpty())
                addAccessPolicyIds = null;
            if (removeAccessPolicyIds.isEmpty())
                removeAccessPolicyIds = null;
    
            logger.logp(Level.FINE, CLASSNAME, "createRolePreventivePreviewScan",
                    "AccessPolicy IDs to add: {0}", addAccessPolicyIds);
            logger.logp(Level.FINE, CLASSNAME, "createRolePreventivePreviewScan",
                    "AccessPolicy IDs to remove: {0}", removeAccessPolicyIds);
    
            IDAAdministrationServiceInternal svc =
                    getIDAAdministrationServiceInternal();
            // Only the audit policy choice differs from the other role method: the caller's flag
            // and ID set are forwarded unchanged.
            token = svc.runPreventivePreviewRoleScan(role,
                    addAccessPolicyIds, removeAccessPolicyIds,
                    useDefaultPolicySet, auditPolicyIds,
                    null);       // skip focus process, null implies do not skip
        }
        catch (InvalidArgumentException iae) {
            logger.throwing(CLASSNAME, "createRolePreventivePreviewScan", iae);
            throw iae;
        }
        catch (Exception e) {
            IDAEngineException ex =
                    IDAUtil.logAndConstructServerException(CLASSNAME, "createRolePreventivePreviewScan", e);
            logger.throwing(CLASSNAME, "createRolePreventivePreviewScan", ex);
            throw ex;
        }
       
        logger.exiting(CLASSNAME, "createRolePreventivePreviewScan", token);
        return token;
    }

    /**
     * Splits a role's Access Policies attribute into added and removed policy IDs, adding into the
     * caller's sets. A role without an entity ID counts as new, and its attribute is read as a
     * plain list whose entries all become additions. An existing role's attribute is read as a map
     * whose ADD and DELETE lists feed the two sets. Example: an existing role holding
     * {ADD:[p1,p2], DELETE:[p3]} yields add {p1,p2} and remove {p3}. A missing attribute or key
     * adds nothing, and duplicates collapse in the sets.
     */
    private void copyAccessPolicyChangesFromRole(Role role,
            Set<String> addAccessPolicyIds, Set<String> removeAccessPolicyIds) {
        if (null == role.getEntityId()) {   // new role
            // The cast is unchecked; if the attribute holds a non-List value, a ClassCastException
            // is raised here and wrapped by the calling method.
            @SuppressWarnings("unchecked")
            List<String> accessPolicies = (List<String>)
                    role.getAttribute("Access Policies");
            if (accessPolicies != null)
                addAccessPolicyIds.addAll(accessPolicies);
        } else {
            // existing role: the attribute holds ADD/DELETE change lists
            @SuppressWarnings("unchecked")
            Map<String, List<String>> accessPoliciesMap = (Map<String, List<String>>)
                    role.getAttribute("Access Policies");
            if (null != accessPoliciesMap) {
                List<String> accessPoliciesAddList = accessPoliciesMap.get("ADD");
                if (null != accessPoliciesAddList)
                    addAccessPolicyIds.addAll(accessPoliciesAddList);
                List<String> accessPoliciesDeleteList = accessPoliciesMap.get("DELETE");
                if (null != accessPoliciesDeleteList)
                    removeAccessPolicyIds.addAll(accessPoliciesDeleteList);
            }
        }
    }

    @Override
    public String createUserPreventivePreviewScan(RequestData requestData,
            boolean useDefaultPolicySet, Set<String> policyIds)
        throws InvalidArgumentException {
        final String METHODNAME = "createUserPreventivePreviewScan";
        logger.entering(CLASSNAME, "createUserPreventivePreviewScan");

        String token;
        try {
            IDAAdministrationServiceInternal svc =
                    getIDAAdministrationServiceInternal();
            // Unlike createAccessRequestPreventivePreviewScan, both the policy-set flag and the
            // explicit policy IDs come from the caller.
            token = svc.runPreventivePreviewScan(requestData,
                    useDefaultPolicySet, policyIds,
                    null);       // skip focus process, null implies do not skip
        }
        catch (InvalidArgumentException iae) {
            logger.throwing(CLASSNAME, "createUserPreventivePreviewScan", iae);
            throw iae;
        }
        catch (Exception e) {
            IDAEngineException ex =
                    IDAUtil.logAndConstructServerException(CLASSNAME, "createUserPreventivePreviewScan", e);
            logger.throwing(CLASSNAME, "createUserPreventivePreviewScan", ex);
            throw ex;
        }
        logger.exiting(CLASSNAME, "createUserPreventivePreviewScan", token);
        return token;
    }

    @Override
    public void deleteByScanToken(String scanToken)
            throws InvalidArgumentException {
        final String METHODNAME = "deleteByScanToken";
        logger.entering(CLASSNAME, "deleteByScanToken", scanToken);

        try {
            IDAAdministrationServiceInternal svc =
                    getIDAAdministrationServiceInternal();
            // Purges the preview policy violations recorded under this token; nothing is returned,
            // so success shows only as the absence of an exception.
            svc.purgePreviewPolicyViolations(scanToken);
        }
        catch (InvalidArgumentException iae) {
            logger.throwing(CLASSNAME, "deleteByScanToken", iae);
            throw iae;
        }
        catch (Exception e) {
            IDAEngineException ex =
                    IDAUtil.logAndConstructServerException(CLASSNAME, "deleteByScanToken", e);
            logger.throwing(CLASSNAME, "deleteByScanToken", ex);
            throw ex;
        }
        logger.exiting(CLASSNAME, "deleteByScanToken");
    }

    @Override
    public ScanRun getDetails(String scanRunId, Set<String> retAttrs) {
        final String METHODNAME = "getDetails";
        logger.entering(CLASSNAME, "getDetails");
        
        ScanRun retObj = null;

        try {
            // Reads go to the internal scan-run manager rather than the administration service,
            // with retAttrs forwarded as is.
            retObj =
                    getScanRunManagerInternal().
                        getDetails(scanRunId, retAttrs);           
        }
       
        catch(RuntimeException re){
            // Runtime failures and SuperException from the internal manager are both wrapped by
            // IDAUtil; unlike the administration methods, no throwing record is written before the
            // rethrow.
            throw IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, re);
        }
        catch(SuperException se){
            throw IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, se);
        }
        logger.exiting(CLASSNAME, "getDetails");
        return retObj;
    }

    @Override
    public List<ScanRun> search(SearchCriteria criteria,
            Set<String> retAttrs, Map<String, Object> configParams) {
        final String METHODNAME = "search";
        logger.entering(CLASSNAME, "search");
        // The empty list is only a placeholder: on success it is replaced by the internal result,
        // and on failure an exception is thrown, so it is never returned.
        List<ScanRun> retList = Collections.emptyList();
        try {
            retList = getScanRunManagerInternal().
                search(criteria, retAttrs, configParams);           
        }
        catch(RuntimeException re){
            throw IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, re);
        }
        catch(SuperException se){
            throw IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, se);
        }
        logger.exiting(CLASSNAME, "search");
        return retList;
    }

    @Override
    public void stopDetectivePreviewScan(String token)
        throws InvalidArgumentException {
        final String METHODNAME = "stopDetectivePreviewScan";

        logger.entering(CLASSNAME, "stopDetectivePreviewScan", token);
        
        try {
            // Stopping is delegated by token; as with the other administration calls, argument
            // errors pass through and everything else is wrapped.
            getIDAAdministrationServiceInternal()
                .stopDetectivePreviewScan(token);
        }
        catch (InvalidArgumentException iae) {
            logger.throwing(CLASSNAME, "stopDetectivePreviewScan", iae);
            throw iae;
        }
        catch (Exception e) {
            IDAEngineException ex =
                    IDAUtil.logAndConstructServerException(CLASSNAME, "stopDetectivePreviewScan", e);
            logger.throwing(CLASSNAME, "stopDetectivePreviewScan", ex);
            throw ex;
        }
        
        logger.exiting(CLASSNAME, "stopDetectivePreviewScan");
    }

    @Override
    public 
    List<PolicyViolation> findPolicyViolations(String scanRunId,
            SearchCriteria policyViolationCriteria,
            Set<String> retAttrs, Map<String, Object> configParams) {
        final String METHODNAME = "findPolicyViolations";
        logger.entering(CLASSNAME, "findPolicyViolations");
        
        List<PolicyViolation> retList = Collections.emptyList();

        try {
            // Violation lookup takes two steps: first the IDs linked to the scan run, with the two
            // extra arguments left null, then a policy-violation search restricted to those IDs.
            List<String> policyViolationIds =
                getScanRunManagerInternal().
                    getPolicyViolationsByScanRun(scanRunId, null, null);           

            // With no linked IDs the second search is skipped and the immutable empty list is
            // returned, so callers get no results rather than every violation matching their own
            // criteria.
            if (policyViolationIds == null || policyViolationIds.isEmpty()) {
                // Return the empty list
            } else {
                // Restricts results to the run's violations with an IN test on the entity ID.
                // Example: IDs [v1,v2] and caller criteria status = open become (status = open)
                // AND (ENTITY_ID IN [v1,v2]).
                SearchCriteria pvIdSearchCrieria =
                        new SearchCriteria(
                                PolicyViolation.Attribute.ENTITY_ID.attributeName,
                                policyViolationIds, SearchCriteria.Operator.IN);
                if (policyViolationCriteria != null) {
                    // Reassigning the parameter changes only the local reference; the caller's
                    // criteria becomes the left operand of a new AND criteria.
                    policyViolationCriteria = new SearchCriteria(
                            policyViolationCriteria, pvIdSearchCrieria,
                            SearchCriteria.Operator.AND);
                } else {
                    // With no caller criteria, the ID restriction alone selects the results.
                    policyViolationCriteria = pvIdSearchCrieria;
                }
                
                // retAttrs and configParams apply only to this second search, not to the ID lookup
                // above.
                retList = getPolicyViolationManagerInternal()
                        .search(policyViolationCriteria, retAttrs, configParams);
            }
        }
        catch (RuntimeException re) {
            throw IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, re);
        }
        catch (SuperException se){
            throw IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, se);
        }
        logger.exiting(CLASSNAME, "findPolicyViolations");
        return retList;
    }

    @Override
    public List<ScanRun> findPolicyScanRuns(String policyId,
            SearchCriteria criteria,
            Set<String> retAttrs, Map<String, Object> configParams) {
        final String METHODNAME = "getDetails";
        logger.entering(CLASSNAME, "getDetails");
        List<ScanRun> retObjs = Collections.emptyList();

        try {
            // Filtering by policy and by the caller's criteria happens entirely inside the
            // internal manager; this method forwards all four arguments unchanged and only wraps
            // failures.
            retObjs =
                    getScanRunManagerInternal().
                        findPolicyScanRuns(policyId, criteria, retAttrs, configParams);           
        }
       
        catch(RuntimeException re){
            throw IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, re);
        }
        catch(SuperException se){
            throw IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, se);
        }
        logger.exiting(CLASSNAME, "getDetails");
        return retObjs;
    }
}
