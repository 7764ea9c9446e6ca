package oracle.iam.ida.impl.authorization;

/**
 * Interface to provide a helper object instance that can be invoked to provide context specific
 * authorization needs, such as determining if a given Scan Run ID is owned by a user.
 *
 */
public interface IdentityAuditContextHelper
{
    /**
     * Helper method to determine if a Scan Run ID
     * is owned by a user.
     *
     * @param userKey
     *   The String user Key identifier of the user to compare
     * @param runId
     *   The String representing the scan run identifier
     * @return
     *   true if the ScanRun is owned by the user; false otherwise
     */
    public boolean isScanRunAssignedToUser(String userKey, String runId);
    
    /**
     * Helper method to determine if a Policy Violation ID
     * is assigned to a user. 
     * 
     * @param userKey
     *   The String user Key identifier of a user
     * @param pviId
     *   The String representing the policy violation identifier
     * @return
     *   true if the Policy Violation is assigned to the user; false otherwise
     */
    public boolean isPolicyViolationAssignedToUser(String userKey, String pviId);
    
    /**
     * Helper method to determine if a Policy Violation 
     * Cause ID is assigned to a user. 
     * 
     * @param userKey
     *   The String user Key identifier of a user
     * @param pvcId
     *   The String representing the policy violation cause identifier
     * @return
     *   true if the Policy Violation Cause is assigned to the user; false otherwise
     */
    public boolean isPolicyViolationCauseAssignedToUser(String userKey, String pvcId);
   
}
