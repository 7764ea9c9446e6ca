/*
 * Declares reads and writes of IDCEndPointUser rows within a certification. These cover single and
 * list inserts, and lookups by endpoint attribute value id or IAM attribute value id, some paged
 * and filtered. There are also a user count, a status read, certification updates and an update
 * taking a remediation request id. Certification can target one IDCEndPointUser, or go through an
 * IDCEndPointAttributeValue argument that two of the certify methods take. As an interface it
 * fixes only signatures.
 */
package oracle.iam.certification.dao;

import java.util.List;
import java.util.Map;

import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.PaginationContext;

import org.springframework.dao.DataAccessException;

public interface EndpointUserDao {
    public void insertIDCEndPointUserJDBC(IDCEndPointUser endPointUser) throws DataAccessException;

    public void insertIDCEndPointAttributeValueUsers(List<IDCEndPointUser> listIDCEndPointUser) throws DataAccessException;

    /**
     * Narrows by a certified status and pages with a PaginationContext. getIDCEndPointUsersByParam
     * instead takes a free-form filter map alongside the paging.
     */
    public List<IDCEndPointUser> getIDCEndPointUsers(Long certificationId, Long endPointAttributeValueId,
                         Integer certifiedStatus, PaginationContext paginationContext) throws DataAccessException;

    public List<IDCEndPointUser> getIDCEndPointUsersByIamAttributeValueId(Long certificationInstanceId,
                                               Long iamAttributeValueId) throws DataAccessException;

    public List<IDCEndPointUser> getIDCEndPointUsersByParam(Long certificationInstanceId,
             Long endPointAttributeValueId, PaginationContext paginationContext,
             Map<String, Object> filterMap) throws DataAccessException;

    public Long getAttributeValueUsersCount(Long certificationId, Long endpointAttributeValueId) throws DataAccessException;
    public Integer getEndPointUserStatus(IDCEndPointUser endPointUser) throws DataAccessException;


    public void certifyEndPointUser(IDCEndPointUser endPointUser) throws DataAccessException;
    public void certifyEndPointAttributeValueUsers(IDCEndPointAttributeValue obj) throws DataAccessException;
    /**
     * Takes the same single IDCEndPointAttributeValue argument as
     * certifyEndPointAttributeValueUsers; the two differ only in name.
     */
    public void certifyRemainingEndPointAttributeValueUsers(IDCEndPointAttributeValue obj)
            throws DataAccessException;

    /**
     * All five identifiers are separate arguments: the task uid, then reviewer, request, reviewer
     * parent and IAM attribute value ids. Four of them are Long, so a swapped pair still compiles.
     */
    public void updateEndPointUserRemediationRequest(String taskUid, Long reviewerId, Long requestId,
            Long reviewerParentId, Long iamAttrValueId) throws DataAccessException;

    /**
     * Takes no PaginationContext, unlike getIDCEndPointUsers and getIDCEndPointUsersByParam.
     */
    public List<IDCEndPointUser> getBatchIDCEndPointUsers(Long certificationId
                                , Long iamAttrValueId) throws DataAccessException;
    public Long getEntAssignmentKeyByUserIdAttrValId(Long userKey, Long iAMAttrValId)
            throws DataAccessException;

}
