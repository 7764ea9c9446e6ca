/*
 * Declares the operations for creating role certifications. Three overloads differ in whether they
 * take a business unit id, a set of role ids, or both. The only overload lacking role ids is
 * deprecated. The overloads declare AlreadyExistsException and InvalidArgumentException but,
 * unlike the user and data-owner helpers, no NamingException or WorkException. createCertFromItems
 * has the same parameters as the method of that name in the other helpers.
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

public interface RoleCertificationHelper  {
    
    /**
     * Deprecated overload that takes a business unit id but no role ids, so a caller cannot
     * restrict it to particular roles.
     */
    @Deprecated
    public IdentityCertification createRoleCertification(String certificationName, AbstractEntity certifier, boolean isIncremental, Date incrementalBaseDate, boolean cutOffPastIncomplete, Long businessUnitId, Date certificationPeriod, Date certificationEndDate, Set<Long> userIds, IDCConfiguration configuration, String certificationCreator, CertificationCreationContext context) throws AlreadyExistsException, InvalidArgumentException;
    
    /**
     * Takes role ids but no business unit id; the overload below takes both.
     */
    public IdentityCertification createRoleCertification(String certificationName, AbstractEntity certifier, boolean isIncremental, Date incrementalBaseDate, boolean cutOffPastIncomplete, Date certificationPeriod, Date certificationEndDate, Set<Long> userIds, Set<Long> roleIds, IDCConfiguration configuration, String certificationCreator, CertificationCreationContext context) throws AlreadyExistsException, InvalidArgumentException ;
   
    /**
     * Widest overload, taking both businessUnitId and roleIds; it declares the same two exceptions
     * as the others.
     */
    public IdentityCertification createRoleCertification(String certificationName, AbstractEntity certifier, boolean isIncremental, Date incrementalBaseDate, boolean cutOffPastIncomplete, Long businessUnitId, Date certificationPeriod, Date certificationEndDate, Set<Long> userIds, Set<Long> roleIds, IDCConfiguration configuration, String certificationCreator, CertificationCreationContext context) throws AlreadyExistsException, InvalidArgumentException; 
    
    /**
     * Unlike the user helper's version, this one declares no SelfCertificationException, so only
     * InvalidArgumentException can come back checked.
     */
    public IdentityCertification createCertFromItems(IdentityCertification createdCert, User certifier, User user, Set<Long> userIds, String certificationCreator) throws InvalidArgumentException;
}
