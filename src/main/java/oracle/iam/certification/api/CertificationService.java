package oracle.iam.certification.api;

import oracle.iam.certification.exception.CertificationServiceException;

/**
 * CertificationService.
 */
public interface CertificationService {

    void taskComplete(Long certificationId, String taskUid) throws CertificationServiceException;

    void taskReset(Long certificationId, String taskUid, String newReviewer) throws CertificationServiceException;

    void taskProxy(Long certificationId, String taskUid, String reviewer, String originalReviewer, String taskStatus) throws CertificationServiceException;

    void taskReassign(Long certificationId, String taskUid, String reviewer) throws CertificationServiceException;

    void taskExpire(Long certificationId, String taskUid) throws CertificationServiceException;

    void taskAcquire(Long certificationId, String taskUid, String acquiredBy) throws CertificationServiceException;

    void taskRelease(Long certificationId, String taskUid, String releasedTo) throws CertificationServiceException;
}
