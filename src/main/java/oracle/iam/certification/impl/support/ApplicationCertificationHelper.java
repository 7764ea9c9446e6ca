/*
 * Declares how application certifications are built: two creation methods that differ only by an
 * organization id, and one that makes a new certification from selected items of an existing one
 * for a new reviewer. The creation parameters follow AbstractCertificationHelper.initialize and
 * add sets of application instance and resource ids and a creation context. Both creation methods
 * declare AlreadyExistsException and InvalidArgumentException.
 */
package oracle.iam.certification.impl.support;

import java.util.Date;
import java.util.Set;

import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.base.AbstractEntity;

public interface ApplicationCertificationHelper {
    
    /**
     * Overload without an organization id; its other parameters appear in the same order as in the
     * overload below.
     */
    public IdentityCertification createApplicationCertification(
                                                                String certificationName,
                                                                AbstractEntity certifier,
                                                                boolean incremental,
                                                                Date incrementalBaseDate,
                                                                boolean incrementalWithPreviousStatus,
                                                                Date certificationPeriod,
                                                                Date certificationEndDate,
                                                                Set<Long> appInstanceIds,
                                                                Set<Long> resourceIds,
                                                                IDCConfiguration configuration,
                                                                String certificationCreator,
                                                                CertificationCreationContext context) throws AlreadyExistsException,
                                                                                                             InvalidArgumentException;
     
    /**
     * Adds organizationId between incrementalWithPreviousStatus and certificationPeriod, the
     * position it also holds in AbstractCertificationHelper.initialize.
     */
    public IdentityCertification createApplicationCertification(
                                                                String certificationName,
                                                                AbstractEntity certifier,
                                                                boolean incremental,
                                                                Date incrementalBaseDate,
                                                                boolean incrementalWithPreviousStatus,
                                                                Long organizationId,
                                                                Date certificationPeriod,
                                                                Date certificationEndDate,
                                                                Set<Long> appInstanceIds,
                                                                Set<Long> resourceIds,
                                                                IDCConfiguration configuration,
                                                                String certificationCreator,
                                                                CertificationCreationContext context) throws AlreadyExistsException,
                                                                                                           InvalidArgumentException;
     
    /**
     * Takes an existing certification, the reviewers it moves from and to, the ids of the items to
     * include and a creator, and returns a new certification. Unlike the creation methods, it
     * declares only InvalidArgumentException.
     */
    public IdentityCertification createCertFromItems(IdentityCertification certification, 
    		                                       User originalReviewer,
							                       User newReviewer, 
							                       Set<Long> itemIds,
							                       String certificationCreator) throws InvalidArgumentException;
            
}
