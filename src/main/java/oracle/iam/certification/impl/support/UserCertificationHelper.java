/*
 * Declares the operations for creating user certifications and for the batch steps BatchWorker
 * drives on worker threads. Two overloads create the certification, and they differ only by a
 * business unit id. BatchWorker calls batchPersistUserSets when it holds user id batches. Built
 * without batches, it calls batchPurgeCertificationById when the context asks for rollback and
 * holds a certification with an id, and batchPersistUserClean otherwise.
 */
package oracle.iam.certification.impl.support;

import commonj.work.WorkException;

import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.naming.NamingException;

import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.exception.SelfCertificationException;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.base.AbstractEntity;

public interface UserCertificationHelper 
{
	public IdentityCertification createUserCertification(String certificationName, AbstractEntity certifier, boolean isIncremental, Date incrementalBaseDate, boolean cutoffPast, Date certificationPeriod, Date certificationEndDate, Set<Long> userIds, IDCConfiguration configuration, String certificationCreator, CertificationCreationContext context)  throws InvalidArgumentException, AlreadyExistsException, NamingException, WorkException;
	
	/**
	 * Same as the overload above plus businessUnitId.
	 */
	public IdentityCertification createUserCertification(String certificationName, AbstractEntity certifier, boolean isIncremental, Date incrementalBaseDate, boolean cutoffPast, Long businessUnitId, Date certificationPeriod, Date certificationEndDate, Set<Long> userIds, IDCConfiguration configuration, String certificationCreator, CertificationCreationContext context)  throws InvalidArgumentException, AlreadyExistsException, NamingException, WorkException;
	
	/**
	 * Only this helper's variant declares SelfCertificationException.
	 */
	public IdentityCertification createCertFromItems(IdentityCertification createdCert, User certifier, User user, Set<Long> userIds, String certificationCreator) throws InvalidArgumentException, SelfCertificationException;
	
	/**
	 * Called by BatchWorker with the user ids it was given, already split into inner lists.
	 */
	public void batchPersistUserSets(List<List<Long>> userIdBatchList, CertificationCreationContext context);
	
	/**
	 * Called by BatchWorker when it has no batch list and the context does not ask for rollback.
	 */
	public void batchPersistUserClean(CertificationCreationContext context);	
	
	/**
	 * Called by BatchWorker only when rollback is required and the context's certification has a
	 * non-null id.
	 */
	public Long batchPurgeCertificationById(CertificationCreationContext context);
}
