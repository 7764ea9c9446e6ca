/*
 * Declares reads of certification history, either by action, entity type, entity id and entity
 * history id, or by role name under a SearchCriteria.
 */
package oracle.iam.certification.dao;

import java.util.List;

import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationHistory;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.dao.DataAccessException;

public interface CertificationHistoryDao {

  List<CertificationHistory> getCertificationHistory(Integer action, CertificationConstants.EntityType entityType, Long entityId, Long entityHistoryId)
      throws DataAccessException;
  /**
   * Declares no DataAccessException, unlike the other lookup; being unchecked, that exception
   * needs no declaration.
   */
  public List<CertificationHistory> getCertificationHistoryForRole(String roleName, SearchCriteria searchCriteria);
}
