/*
 * Declares statistics operations for certifications: inserts and updates of stored certification
 * and line-item figures, and reads of paired Total and Complete counts. The counts are taken at
 * certification level and per entity for users, roles, policies, application instances and EntDefn
 * entities, and there are lookups of aggregated stats objects. Certification-level counts take a
 * certification id and a family string. Per-entity Total counts take a certification id and an
 * entity id, while the matching Complete counts add the family string.
 */
package oracle.iam.certification.dao;

import java.util.List;
import java.util.Map;

import oracle.iam.certification.dao.domain.EntitlementCertificationEntEntityStats;
import oracle.iam.certification.dao.domain.EntitlementCertificationEntityStats;
import oracle.iam.certification.dao.domain.UserCertificationEntityStats;
import oracle.iam.certification.dao.domain.UserCertificationUserEntityStats;
import oracle.iam.certification.vo.CatalogItemWrapper;

import org.springframework.dao.DataAccessException;

public interface CertificationStatsDao {
  /**
   * Takes a boxed Long, while most readers below take a primitive long; passing a null Long to
   * those primitive parameters throws NullPointerException during unboxing at the call site.
   */
  void insertCertStats(Long certificationId)  throws DataAccessException ;

  void insertLineItemStatsForCert(Long certificationId, Integer type)  throws DataAccessException ;

  void updateCertLineItem(Long certificationId, Long lineItemId, Integer taskTotal, Integer taskComplete)  throws DataAccessException ;

  void updateCert(Long certificationId, Integer taskStatus)  throws DataAccessException ;

  List<Long> getUserEntityIds(long certificationId, String certFamily)  throws DataAccessException ;

  /**
   * Certification-wide readers such as this one are keyed by certification id and family string
   * and return a primitive long, so they cannot signal an absent result with null.
   */
  long getUserComplete(long certificationId, String certFamily)  throws DataAccessException ;

  long getAccountTotal(long certificationId, String certFamily)  throws DataAccessException ;

  long getAccountComplete(long certificationId, String certFamily)  throws DataAccessException ;

  long getEntitlementAsgnTotal(long certificationId, String certFamily)  throws DataAccessException ;

  long getEntitlementAsgnComplete(long certificationId, String certFamily)  throws DataAccessException ;

  /**
   * In each per-entity pair the Total reader takes only the certification and entity ids, while
   * its Complete counterpart also needs the family string.
   */
  long getUserRoleAsgnTotal(long certificationId, long entityId)  throws DataAccessException ;

  long getUserRoleAsgnComplete(long certificationId, long entityId, String certFamily)  throws DataAccessException ;

  long getUserAcctTotal(long certificationId, long entityId)  throws DataAccessException ;

  long getUserAcctComplete(long certificationId, long entityId, String certFamily)  throws DataAccessException ;

  long getUserEntAsgnTotal(long certificationId, long entityId)  throws DataAccessException ;

  long getUserEntAsgnComplete(long certificationId, long entityId, String certFamily)  throws DataAccessException ;

  long getRoleAsgnInUserTotal(long certificationId, String certFamily)  throws DataAccessException ;

  long getRoleAsgnInUserComplete(long certificationId, String certFamily)  throws DataAccessException ;

  /**
   * This group of by-id readers declares no exception; since DataAccessException is unchecked, its
   * absence from the clause does not mean these calls cannot fail with it.
   */
  long getTotalRoleAsgnByRoleId(long certificationId, long entityId) ;

  long getCompleteRoleAsgnByRoleId(long certificationId, long entityId, String certFamily) ;

  long getTotalAccountByAppInstId(long certificationId, long entityId) ;

  long getCompleteAccountByAppInstId(long certificationId, long entityId, String certFamily) ;

  long getTotalEntAsgnByEntDefnId(long certificationId, long entityId) ;

  long getCompleteEntAsgnByEntDefnId(long certificationId, long entityId, String certFamily) ;

  /**
   * Returns nothing, so any result can reach the caller only through the passed map of
   * CatalogItemWrapper values keyed by Long, or through other state.
   */
  void getEntAsgnPct(long cid, String cfamily, Map<Long, CatalogItemWrapper> ent) ;

  void getRolePct(long cid, String cfamily, Map<Long, CatalogItemWrapper> roles) ;

  void getAppInstPct(long cid, String cfamily, Map<Long, CatalogItemWrapper> apps) ;

  List<Long> getRoleEntityIds(long certificationId, String cfamily)  throws DataAccessException ;

  long getRoleComplete(long certificationId, String cfamily)  throws DataAccessException ;

  long getPolicyTotal(long certificationId, String cfamily)  throws DataAccessException ;

  long getPolicyComplete(long certificationId, String cfamily)  throws DataAccessException ;

  long getPolicyEntitlementDefnTotal(long certificationId, String cfamily)  throws DataAccessException ;

  long getPolicyEntitlementDefnComplete(long certificationId, String cfamily)  throws DataAccessException ;

  long getRoleRoleAsgnTotal(long certificationId, long entityId)  throws DataAccessException ;

  long getRoleRoleAsgnComplete(long certificationId, long entityId, String cfamily)  throws DataAccessException ;

  long getRolePolicyTotal(long certificationId, long entityId)  throws DataAccessException ;

  long getRolePolicyComplete(long certificationId, long entityId, String cfamily)  throws DataAccessException ;

  long getRolePolicyEntDefnTotal(long certificationId, long entityId)  throws DataAccessException ;

  long getRolePolicyEntDefnComplete(long certificationId, long entityId, String cfamily)  throws DataAccessException ;

  long getRoleAsgnInRoleTotal(long certificationId, String cfamily)  throws DataAccessException ;

  long getRoleAsgnInRoleComplete(long certificationId, String cfamily)  throws DataAccessException ;

  List<Long> getAppInstEntityIds(long certificationId, String cfamily)  throws DataAccessException ;

  long getAppInstComplete(long certificationId, String cfamily)  throws DataAccessException ;

  long getAppInstAcctTotal(long certificationId, long entityId)  throws DataAccessException ;

  long getAppInstAcctComplete(long certificationId, long entityId, String cfamily)  throws DataAccessException ;

  long getAppInstEntAsgnTotal(long certificationId, long entityId)  throws DataAccessException ;

  long getAppInstEntAsgnComplete(long certificationId, long entityId, String cfamily)  throws DataAccessException ;

  List<Long> getEntDefnEntityIds(long certificationId, String cfamily)  throws DataAccessException ;

  long getEntDefnComplete(long certificationId, String cfamily)  throws DataAccessException ;

  long getEntCertEntAsgnTotal(long certificationId, String cfamily)  throws DataAccessException ;

  long getEntCertEntAsgnComplete(long certificationId, String cfamily)  throws DataAccessException ;

  long getEntDefnEntAsgnTotal(long certificationId, long entityId)  throws DataAccessException ;

  long getEntDefnEntAsgnComplete(long certificationId, long entityId, String cfamily)  throws DataAccessException ;

  /**
   * The stats lookups return a single object for one certification and maps keyed by Long when
   * given lists of certification or entity ids.
   */
  EntitlementCertificationEntityStats getEntitlementCertificationStats(long certificationId, String cfamily)  throws DataAccessException ;

  Map<Long, EntitlementCertificationEntityStats> getEntitlementCertStatsMap(List<Long> certificationIds)  throws DataAccessException ;

  Map<Long, EntitlementCertificationEntEntityStats> getEntitlementCertificationEntStats(List<Long> entityIds, long certificationId, String cfamily) throws DataAccessException ;

  Map<Long, UserCertificationEntityStats> getUserCertStatsMap(List<Long> certificationIds) ;

  Map<Long, UserCertificationUserEntityStats> getUserCertificationUserStats(Long certificationId, List<Long> entityIds, String cfamily) ;

  /**
   * Unlike the other stats lookups, this one is keyed by a task id string rather than by
   * certification id.
   */
  UserCertificationEntityStats getUserCertTaskStats(String taskId) ;

  /**
   * Takes no arguments, and its List<Long> result has the element type insertCertStats accepts one
   * id at a time.
   */
  List<Long> findCertificationsWithoutStatistics()  throws DataAccessException ;
  
}
