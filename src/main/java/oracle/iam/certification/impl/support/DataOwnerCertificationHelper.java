/*
 * Declares the operations for building data-owner certifications from endpoint attribute values.
 * Two overloads create the certification, one with and one without a per-value map of endpoint
 * users. The other methods take the same CertificationCreationContext and return nothing or a
 * single Long, so results are shared through that context. They cover processing entitlement value
 * batches, setting up tasks and action history, and purging a certification in batches.
 */
package oracle.iam.certification.impl.support;

import commonj.work.WorkException;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.base.AbstractEntity;

public interface DataOwnerCertificationHelper 
{
	/**
	 * Besides argument and duplicate-name errors, creation declares a JNDI NamingException and a
	 * commonj WorkException, so callers must handle all four checked types.
	 */
	public IdentityCertification createDataOwnerCertification(String certificationName, AbstractEntity certifier, Date certificationPeriod, Date certificationEndDate, boolean cutoffPast, Date cutoffDate, boolean resetDecisions, List<IDCEndPointAttributeValue> certEndPoints, IDCConfiguration configuration, String certificationCreator, Set<Long> userIds, CertificationCreationContext context)  throws InvalidArgumentException, AlreadyExistsException, NamingException, WorkException;
	
	/**
	 * Differs from the overload above only by endPointUsersMap, which pairs each endpoint
	 * attribute value with the list of endpoint users found under it.
	 */
	public IdentityCertification createDataOwnerCertification(String certificationName, AbstractEntity certifier, Date certificationPeriod, Date certificationEndDate, boolean cutoffPast, Date cutoffDate, boolean resetDecisions, List<IDCEndPointAttributeValue> endPointAttributeValues, Map<IDCEndPointAttributeValue, List<IDCEndPointUser>> endPointUsersMap, IDCConfiguration configuration, String certificationCreator, Set<Long> userIds, CertificationCreationContext context)  throws InvalidArgumentException, AlreadyExistsException, NamingException, WorkException;

	/*
	 * ==> Created certification
	 * ==> certifier
	 * ==> user
	 * ==> User ids for certification
	 * ==> certification creator
	 *  ~return created IdentityCertification
	 */
	public IdentityCertification createCertFromItems(IdentityCertification createdCert, User certifier, User user, Set<Long> userIds, String certificationCreator) throws InvalidArgumentException;

	/**
	 * Takes the entitlement values already split into batches, one inner list per batch; it
	 * returns nothing, so any outcome reaches callers only through the context.
	 */
	public void processEntitlementBatches(List<List<IDCEndPointAttributeValue>> entitlementBatchList, CertificationCreationContext context);
	
	/**
	 * Takes only the context, so everything it needs about the certification being built must
	 * already be held there.
	 */
	public void initializeTasksAndActionHistory(CertificationCreationContext context);
	
	public Long batchPurgeCertificationById(CertificationCreationContext context);
}
