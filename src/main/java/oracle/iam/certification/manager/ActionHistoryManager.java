/*
 * Declares storage and lookup of certification action history. insertActionHistory takes history
 * records together with their scope records. The getters read histories for a certification by
 * task UID and line item, optionally narrowed to a detail id and entity type, or by action type,
 * and read scopes by history key.
 */
package oracle.iam.certification.manager;

import java.util.List;

import oracle.iam.certification.dao.domain.IDCActionHistoryScope;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCActionHistory;

/**
 * Action History Manager Interface
 *
 */
public interface ActionHistoryManager {
    
    public void insertActionHistory(List<IDCActionHistory> actionHistories, List<IDCActionHistoryScope> scopes);
    
    public List<IDCActionHistory> getLineItemActionHistory(Long certificationId, String taskUid, Long lineItemId);

    public List<IDCActionHistory> getLineItemDetailActionHistory(Long certificationId, String taskUid, Long lineItemId,
                                                                 Long detailId, CertificationConstants.EntityType entityType);


    public List<IDCActionHistory> getActionHistory(Long certificationId, Integer actionType);

    public List<IDCActionHistoryScope> getActionHistoryScope(Long certificationId, Integer actionHistoryKey);
    
}
