/*
 * Declares operations that insert and read action-history records and their scope records for
 * certifications; each method declares Spring's DataAccessException, which is unchecked.
 */
package oracle.iam.certification.dao;

import java.util.List;

import oracle.iam.certification.dao.domain.IDCActionHistoryScope;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCActionHistory;

import org.springframework.dao.DataAccessException;

public interface ActionHistoryDao {

  /**
   * Both insert methods come in two forms, one suffixed JDBC, and each form takes a whole list of
   * records.
   */
  void insertActionHistoryScope(List<IDCActionHistoryScope> actionHistories) throws DataAccessException;
  void insertActionHistoryScopeJDBC(List<IDCActionHistoryScope> actionHistories) throws DataAccessException;
  
  void insertActionHistory(List<IDCActionHistory> actionHistories) throws DataAccessException;
  void insertActionHistoryJDBC(List<IDCActionHistory> actionHistories) throws DataAccessException;

  List<IDCActionHistory> getLineItemActionHistory(Long certificationId, String familyType, Long entityId) 
      throws DataAccessException;
  
  /**
   * Adds a line item id and an entity type to the keys the line-item lookup takes.
   */
  List<IDCActionHistory> getLineItemDetailActionHistory(Long certificationId, String familyType, Long lineItemId, 
      Long entityId, CertificationConstants.EntityType entityType) 
      throws DataAccessException;

  /**
   * History and scope records can be read either by a list of ids or by a certification id plus a
   * role action id; the overloads differ only in those parameters.
   */
  List<IDCActionHistory> getActionHistory(List<Long> actionHistoryIds) throws DataAccessException;
  List<IDCActionHistoryScope> getActionHistoryScope(List<Long> actionHistoryIds) throws DataAccessException;

  List<IDCActionHistory> getActionHistory(Long certificationId, Integer roleActionId) throws DataAccessException;
  List<IDCActionHistoryScope> getActionHistoryScope(Long certificationId, Integer roleActionId) throws DataAccessException;

}
