/*
 * Declares storage for user-defined field values of certification users. It inserts them from a
 * wrapper or a user list, reads one user's values as a map, and pages users with the named custom
 * columns added.
 */
package oracle.iam.certification.dao;

import java.util.List;
import java.util.Map;

import oracle.iam.certification.dao.domain.IDCUDFWrapper;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.PaginationContext;

import org.springframework.dao.DataAccessException;

public interface UDFUserDao {
    void insertUserUDFJDBC(IDCUDFWrapper udfWrapper) throws DataAccessException;

    List<IDCUser> getIDCUsersByBatchWithUDF(Map<String, Object> searchCriteria,
            PaginationContext paginationContext, Map<String, Object> customUDFColumnNames,
            boolean appendIdentification) throws DataAccessException;

    public Map<String, Object> getUDFMap(Long userId, Map<String, Object> userColumnMap) throws DataAccessException;


    void insertUserUDFList(List<IDCUser> userList) throws DataAccessException;
}
