package oracle.iam.certification.internal.api;

import java.util.List;

import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.exception.CertificationEngineException;
import oracle.iam.certification.exception.RemediationException;
import oracle.iam.certification.vo.CertificationHistory;
import oracle.iam.certification.vo.LastCertDecision;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Internal extension of the certification service that adds decision lookup, revoke processing and
 * role history.
 */
public interface CertificationServiceInternal extends CertificationService {

    /**
     * Given a list of user identifiers, returns a list of the most recent decisions for those users.
     * @param usersToFind a list of user identifiers related to users for which the latest certification decisions will be searched for.
     * @return a the list of the most recent decisions for the given users.
     */
    public List<LastCertDecision> findLastCertificationDecisionsForUsers(final List<Long> usersToFind);

	/**
	 * Processes the revokes for the certification definition with the given key; remediation
	 * failures surface as RemediationException.
	 */
	public void processCertificationRevokes(Long certDefKey) throws RemediationException, CertificationEngineException;

    /**
     * Returns the certification history for one role, narrowed by filterData.
     */
    public List<CertificationHistory> getCertificationHistoryForRole( String roleId, SearchCriteria filterData);
}
