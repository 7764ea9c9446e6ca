/*
 * Declares storage of IDCEndPointAttributeValue records scoped by certification id: two JDBC
 * inserts, lookups by certification and entity id, a filtered count beside a paged, filtered read,
 * certification updates and an assignment key lookup. The whole interface is marked @Deprecated,
 * so code using the type draws deprecation warnings. Every member except the two inserts also
 * carries its own @Deprecated.
 */
package oracle.iam.certification.dao;

import java.util.List;
import java.util.Map;

import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.PaginationContext;

import org.springframework.dao.DataAccessException;

@Deprecated
public interface EndpointAttrValDao {
    public void insertIDCEndPointAttributeValueJDBC(IDCEndPointAttributeValue attrVal) throws DataAccessException ;
    /**
     * List form of the single-value insert above. Its name differs, so this is not an overload.
     */
    public void insertIDCertEndPointAttributeValuesJDBC(List<IDCEndPointAttributeValue> entitlements) throws DataAccessException ;
    @Deprecated
    public List<IDCEndPointAttributeValue> getIDCEndPointAttributeValues(Long certificationId) throws DataAccessException;
    @Deprecated
    public Long getFilteredEndPointAttributeValueCountByCertification(Long certificationId, Map<String, Object> filterMap)
            throws DataAccessException;
    @Deprecated
    public List<IDCEndPointAttributeValue> getBatchIDCEndPointAttributeValues(Long certificationId,
                                         PaginationContext pageContext, Map<String, Object> filterMap) throws DataAccessException;
    @Deprecated
    public IDCEndPointAttributeValue getIDCEndPointAttributeValue(Long certificationId, Long entityId)
            throws DataAccessException;
    @Deprecated
    public void certifyEndPointAttributeValue(IDCEndPointAttributeValue attributeValue) throws DataAccessException;
    @Deprecated
    public List<Long> getEndpointAttributeValueIdsByCertifiedStatus(Long certificationId, Integer certificationStatus)
            throws DataAccessException;
    @Deprecated
    public Long getEntitlementAssignmentKey(Long userKey, Long endPointAttributeValueKey, Long accountKey) throws DataAccessException;
}
