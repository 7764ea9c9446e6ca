/*
 * Thin service layer that passes action history reads and writes to an ActionHistoryDao injected
 * through setActionHistoryDao. Each method makes one DAO call, except insertActionHistory, which
 * makes two in a fixed order. Results are returned exactly as the DAO produces them.
 */
package oracle.iam.certification.manager.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.iam.certification.dao.ActionHistoryDao;
import oracle.iam.certification.dao.domain.IDCActionHistoryScope;
import oracle.iam.certification.manager.ActionHistoryManager;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCActionHistory;

public class ActionHistoryManagerImpl implements ActionHistoryManager {
    /**
     * Must be set before any other method runs; every operation dereferences it without a null
     * check, so a missing injection ends in a NullPointerException.
     */
    private ActionHistoryDao actionHistoryDao;

    @Override
    public void insertActionHistory(List<IDCActionHistory> actionHistoryList,
                                    List<IDCActionHistoryScope> actionHistoryScopeList) {
        // Histories are written before their scope rows, in two separate DAO calls; if the scope
        // insert throws, the history insert has already been issued from this method.
        actionHistoryDao.insertActionHistoryJDBC(actionHistoryList);
        actionHistoryDao.insertActionHistoryScopeJDBC(actionHistoryScopeList);
    }

    @Override
    public List<IDCActionHistory> getLineItemActionHistory(Long certificationId, String taskUid, Long lineItemEId) {
        List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory>();
        // The DAO result replaces the list created above, so the caller receives whatever the DAO
        // returns, unmodified.
        actionHistoryList = actionHistoryDao.getLineItemActionHistory(certificationId, taskUid, lineItemEId);
        return actionHistoryList;
    }

    @Override
    public List<IDCActionHistory> getLineItemDetailActionHistory(Long certificationId, String taskUid,
                                                                 Long lineItemEId, Long lineItemDetailEId,
                                                                 CertificationConstants.EntityType lineItemDetailType) {
        List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory>();
        // Narrows the lookup from a line item to one of its detail entries, identified by both its
        // id and its EntityType.
        actionHistoryList =
                actionHistoryDao.getLineItemDetailActionHistory(certificationId, taskUid, lineItemEId, lineItemDetailEId,
                                                                lineItemDetailType);
        return actionHistoryList;
    }

    @Override
    public List<IDCActionHistory> getActionHistory(Long certId, Integer action) {
        List<IDCActionHistory> actionHistoryList = actionHistoryDao.getActionHistory(certId, action);
        return actionHistoryList;
    }

    @Override
    public List<IDCActionHistoryScope> getActionHistoryScope(Long certId, Integer action) {
        List<IDCActionHistoryScope> actionHistoryScopeList = actionHistoryDao.getActionHistoryScope(certId, action);
        return actionHistoryScopeList;
    }

    public void setActionHistoryDao(ActionHistoryDao actionHistoryDao) {
        this.actionHistoryDao = actionHistoryDao;
    }

    public ActionHistoryDao getActionHistoryDao() {
        return actionHistoryDao;
    }
}
