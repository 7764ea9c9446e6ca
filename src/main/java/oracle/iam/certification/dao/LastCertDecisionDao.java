package oracle.iam.certification.dao;

import java.util.Date;
import java.util.List;

import oracle.iam.certification.vo.LastCertDecision;

/**
 * Stores the last certification decision recorded per entity, used when new certifications read
 * earlier outcomes.
 */
public interface LastCertDecisionDao {
    /**
     * Reloads stored decisions that match the given ones.
     */
    List<LastCertDecision> readDecisions(List<LastCertDecision> decisions);

    /**
     * 
     * @param date
     * @param date2
     * @return a list of LastCertDecision items found for the specified dates.
     */
    List<LastCertDecision> findDecisions(Date date, Date date2);

    /**
     * Bulk modification of decision records.
     * 
     * @param certificationCompletionObjects the modified decisions.
     */
    void updateDecisionsJDBC(List<LastCertDecision> certificationCompletionObjects);

    /**
     * Creation of decision records.
     * 
     * @param lastCertDecisions the new decisions.
     */
    void insertDecisions(List<LastCertDecision> lastCertDecisions);

    /**
     * These lookups return the latest decision per user, role, policy or policy attribute; despite
     * its name, the policy form takes a single key.
     */
    List<LastCertDecision> findLastCertificationDecisionsForUsers(List<Long> userIds);

    List<LastCertDecision> findLastCertificationDecisionsForRoles(List<Long> roleIds);

    List<LastCertDecision> findLastCertificationDecisionsforPolicies(Long policyIds);

    /**
     * Restricted to one attribute schema key within one policy.
     */
    List<LastCertDecision> findLastCertDecisionsForPolicyAttributes(Long prmADRSchemaKey, Long policyKey);
}
