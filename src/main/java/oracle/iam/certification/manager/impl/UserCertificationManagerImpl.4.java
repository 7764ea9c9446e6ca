package oracle.iam.certification.manager.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import oracle.iam.certification.dao.UserCertificationDao;
import oracle.iam.certification.dao.domain.IDCActionHistoryScope;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttribute;
import oracle.iam.certification.vo.IDCActionHistory;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCUserAccount;
import oracle.iam.certification.vo.IDCUserAccountAttribute;
import oracle.iam.certification.vo.IDCUserRole;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Applies reviewer decisions and comment edits to a user's roles, accounts and account attributes
 * in a certification. Each write saves the line-item row first and then the matching task action
 * row, under the task uid returned by findLatestTaskUid.
 */
public class UserCertificationManagerImpl
    extends AbstractCertificationManager
    implements UserCertificationManager {
  
  private Logger logger = SuperLogger.getLogger();
  
  /**
   * the DAO to do CRUD operations.
   */
  private UserCertificationDao userCertificationDao;
  
  /**
   * IDC manager.
   */
  private IDCManager idcManager;

  /**
   * Certifies the current user role.
   * @param certId The certification id this object belongs to.
   * @param taskUid The task uid associated with this item.
   * @param roleEntityId The entity id for the {@code IDCRole} in the lineitem tables.
   * @param certified The certification decision.
   * @param statusEndDate The end date for exception sign-off (if applicable).
   * @param comments Optional comments to provide.
   */
  private void certifyUserRole(
      Long certId, String taskUid, Long roleEntityId, Integer certified, Date statusEndDate,
      String comments) {
    IDCUserRole currentUserRole =
        userCertificationDao.getUserRoleByEntityId(roleEntityId);
      
    // The certification is read only to name it in the exception. If it is missing too, a
    // localized placeholder name is used, so the exception is still thrown with a name.
    if (currentUserRole == null) {
      IdentityCertification cert = idcManager.getCertification(certId);
      String certName =
          null == cert
          ? LRB.getLocalizedStringByContextLocale("IAM-8010036", (Object[]) null)
          : cert.getName();
          
      throw new InvalidArgumentException(
          IDCUserRole.class, roleEntityId, certName, certId, taskUid);
    }
    
    // A new object is sent to the DAO instead of the stored row. Ids and entity id come from the
    // stored row, while the decision, comments, date and certifier come from this call.
    IDCUserRole role = new IDCUserRole();
    role.setCertificationId(certId);
    role.setUserId(currentUserRole.getUserId());
    role.setId(currentUserRole.getId());
    role.setEntityId(currentUserRole.getEntityId());
    role.setCertified(certified);
    role.setStatusEndDate(statusEndDate);
    role.setCertificationComments(comments);
    role.setCertificationDate(new Date());
    role.setCertifiedBy(whoami());
    
    role.setLastAction(certified);
    // The last-reviewer fields are carried over unchanged, so recording a decision does not
    // reassign the item to another reviewer.
    role.setLastReviewerId(currentUserRole.getLastReviewerId());
    role.setLastReviewerTaskUid(currentUserRole.getLastReviewerTaskUid());
    
    Integer currentStatus = currentUserRole.getCertified();
    userCertificationDao.certifyUserRole(role);
    
    // The task action below is written against the uid this returns, which may differ from the uid
    // passed in.
    taskUid = findLatestTaskUid(taskUid, currentUserRole, EntityType.USER_ROLE, certId);
    
    certificationTaskDao.updateTaskActionJDBC(
        taskUid,
        role.getEntityId(),
        EntityType.USER_ROLE,
        role.getCertified(),
        role.getCertificationComments(),
        null,
        new Date(),
        statusEndDate);
    
    if (isStatusSimilar(currentStatus, certified)) {
      return;
    }
    
  }
  
  /**
   * Applies the phase one decision to each user role.  If a role does not exist, an
   * {@code InvalidArgumentException} is thrown.
   * @param certId The certification id this object belongs to.
   * @param taskUid The task uid associated with this item.
   * @param roleEntityIds The entity ids for the {@code IDCRole}s in the lineitem tables.
   * @param userEntityId The user entity id this role belongs to.
   */
  @Override
  public void approveUserRoles(final Long certId, String taskUid, List<Long> roleEntityIds, Date statusEndDate, Long userEntityId) {
    // Roles are processed in list order. An unknown id throws and stops the loop, so later roles
    // are not touched. An empty list does nothing, and a null list throws NullPointerException.
    for (Long roleEntityId : roleEntityIds) {
      IDCUserRole currentUserRole =
          userCertificationDao.getUserRoleByEntityId(roleEntityId);
      
      // The stored row is needed here for its comments, before certifyUserRole repeats the lookup.
      if (currentUserRole == null) {
        IdentityCertification cert = idcManager.getCertification(certId);
        String certName =
            null == cert
            ? LRB.getLocalizedStringByContextLocale("IAM-8010036", (Object[]) null)
            : cert.getName();
            
        throw new InvalidArgumentException(
            IDCUserRole.class, roleEntityId, certName, certId, taskUid);
      }
      
      // Phase two approval re-applies the phase one decision and keeps the stored comments rather
      // than taking new ones.
      Integer p1Decision = userCertificationDao.getPhaseOneDecision(roleEntityId, EntityType.USER_ROLE, certId);
      String comments = currentUserRole.getCertificationComments();
      certifyUserRole(
          certId, taskUid, roleEntityId, p1Decision, statusEndDate, comments);
  
      // A one-element list per role gives one decision event per role. The three lists are passed
      // as roles, accounts, attributes, the same order the two methods below use.
      List<Long> roleEntityIdList = new ArrayList<Long>();
      roleEntityIdList.add(roleEntityId);
      actionHistoryHelper.insertUserEntitlementsDecisionEvent(
          certId,
          new Date(),
          p1Decision,
          taskUid,
          userEntityId,
          roleEntityIdList,
          new ArrayList<Long>(),
          new ArrayList<Long>(),
          comments);
    }
  }
  
  /**
   * Applies the phase one decision to a user account attribute.  If the attribute does not exist, an
   * {@code InvalidArgumentException} is thrown.
   * @param certId The certification id this object belongs to.
   * @param taskUid The task uid associated with this item.
   * @param accountAttributeEntityId The entity id for the {@code IDCAccountAttribute} in the lineitem 
   * tables.
   * @param userEntityId The user entity id this account-attribute belongs to.
   */
  @Override
  public void approveUserAccountAttribute(
      Long certId, String taskUid, Long accountAttributeEntityId, Date statusEndDate, Long userEntityId) {
    IDCUserAccountAttribute currentAccountAttribute =
        userCertificationDao.getUserAccountAttributeByEntityId(accountAttributeEntityId);
    
    if (currentAccountAttribute == null) {
      IdentityCertification cert = idcManager.getCertification(certId);
      String certName =
          null == cert
          ? LRB.getLocalizedStringByContextLocale("IAM-8010036", (Object[]) null)
          : cert.getName();
          
      throw new InvalidArgumentException(
          IDCUserAccountAttribute.class,
          accountAttributeEntityId,
          certName,
          certId,
          taskUid);
    }
    
    Integer p1Decision = userCertificationDao.getPhaseOneDecision(accountAttributeEntityId, EntityType.ACCOUNT_ATTRIBUTE_VALUE, certId);
    String comment = currentAccountAttribute.getCertificationComments();
    // Passing STATE_PHASE_2 keeps the parent account unchanged. The null user entity id and null
    // history lists mean no history scope is written inside the call. The decision event is
    // recorded separately below.
    certifyUserAccountAttribute(
        certId,
        CertificationConstants.STATE_PHASE_2,
        taskUid,
        null,
        accountAttributeEntityId,
        p1Decision,
        statusEndDate,
        comment,
        null,
        null);
    
    List<Long> actAttrList = new ArrayList<Long>();
    actAttrList.add(accountAttributeEntityId);
    actionHistoryHelper.insertUserEntitlementsDecisionEvent(
        certId,
        new Date(),
        p1Decision,
        taskUid,
        userEntityId,
        new ArrayList<Long>(),
        new ArrayList<Long>(),
        actAttrList,
        comment);
  }
  
  /**
   * Applies the phase one decision to a user account.  If the account does not exist, an
   * {@code InvalidArgumentException} is thrown.
   * @param certId The certification id this object belongs to.
   * @param taskUid The task uid associated with this item.
   * @param accountAttributeEntityId The entity id for the {@code IDCAccount} in the lineitem
   * tables.
   * @param userEntityId The user entity id this account belongs to.
   */
  @Override
  public void approveUserAccount(
      Long certId, String taskUid, Long accountAttributeEntityId, Date statusEndDate, Long userEntityId) {
    // accountAttributeEntityId is looked up and recorded here as an account entity id
    // (EntityType.ACCOUNT).
    IDCUserAccount currentUserAccount =
        userCertificationDao.getUserAccountByEntityId(accountAttributeEntityId);
    
    if (currentUserAccount == null) {
      IdentityCertification cert = idcManager.getCertification(certId);
      String certName =
          null == cert
          ? LRB.getLocalizedStringByContextLocale("IAM-8010036", (Object[]) null)
          : cert.getName();
          
      throw new InvalidArgumentException(
          IDCUserAccount.class, accountAttributeEntityId, certName, certId, taskUid);
    }
    
    Integer p1Decision = userCertificationDao.getPhaseOneDecision(accountAttributeEntityId, EntityType.ACCOUNT, certId);
    String comment = currentUserAccount.getCertificationComments();
    // STATE_PHASE_2 sends this through the non-cascading branch, so the account's attributes keep
    // their own decisions.
    certifyUserAccount(
        certId,
        CertificationConstants.STATE_PHASE_2,
        taskUid,
        userEntityId,
        accountAttributeEntityId,
        p1Decision,
        statusEndDate,
        comment,
        null,
        null);
    
    List<Long> actAttrList = new ArrayList<Long>();
    actAttrList.add(accountAttributeEntityId);
    actionHistoryHelper.insertUserEntitlementsDecisionEvent(
        certId,
        new Date(),
        p1Decision,
        taskUid,
        userEntityId,
        new ArrayList<Long>(),
        actAttrList,
        new ArrayList<Long>(),
        comment);
  }
  
  /**
   * Certifies the current user account and sets the status of the account.  If the
   * account exists, it updates the certification tables to indicate that it is certified.
   * @param certificationId The certification id this object belongs to.
   * @param certificationState The certification state.  This is used to determine what kind of update
   * to do.
   * @param taskUid The task uid associated with this item.
   * @param userEntityId Optional.  The user entity id this account belongs to.
   * @param accountEntityId The entity id for the {@code IDCAccount} in the lineitem
   * tables.
   * @param certified The certification decision.
   * @param statusEndDate The end date for the exception sign off (if applicable).
   * @param comments Optional comments to provide.
   * @param actionHistoryList Action history list (if being used).
   * @param actionHistoryScopeList Action history scope list (if being used).
   */
  @Override
  public void certifyUserAccount(
      final Long certificationId,
      Integer certificationState,
      String taskUid,
      final Long userEntityId,
      Long accountEntityId,
      Integer certified,
      Date statusEndDate,
      String comments,
      List<IDCActionHistory> actionHistoryList,
      List<IDCActionHistoryScope> actionHistoryScopeList) {
    // A non-null history list must hold at least one event. The account scope is attached to the
    // first event, and an empty list throws IndexOutOfBoundsException.
    boolean addToActionHistory = (actionHistoryList != null);

    if (addToActionHistory) {
      List<Long> accountEntityIds = new ArrayList<Long>();
      accountEntityIds.add(accountEntityId);
      actionHistoryHelper.addEventScopeForLineItemDetails(
          certificationId,
          userEntityId,
          actionHistoryList.get(0).getEventId(),
          accountEntityIds,
          EntityType.ACCOUNT,
          actionHistoryScopeList);
    }
    
    // The decision cascades to attributes only when it is not STATUS_CERTIFIED and the state is
    // none of the three phase 2 states. For example, a non-certified decision outside phase 2 is
    // copied to every attribute, while STATUS_CERTIFIED, or any decision in phase 2, leaves the
    // attributes as they are. A null decision outside phase 2 also cascades and resets the
    // attributes.
    if ((certified != null && certified.equals(STATUS_CERTIFIED))
        || (CertificationConstants.STATE_PHASE_2.equals(certificationState))
        || (CertificationConstants.STATE_PHASE_2_D.equals(certificationState))
        || (CertificationConstants.STATE_PHASE_2_V.equals(certificationState))) {
      // the decision is not cascaded to the account attributes here
      certifyUserAccount(
          certificationId,
          taskUid,
          userEntityId,
          accountEntityId,
          certified,
          statusEndDate,
          comments,
          false,
          actionHistoryList,
          actionHistoryScopeList);
    } else {
      certifyUserAccount(
          certificationId,
          taskUid,
          userEntityId,
          accountEntityId,
          certified,
          statusEndDate,
          comments,
          true,
          actionHistoryList,
          actionHistoryScopeList);
    }
  }
  
  /**
   * Private method to certify the current user account. If the account exists, it updates the certification
   * tables to indicate that it is certified.
   * @param certId The certification id this object belongs to.
   * @param taskUid The task uid associated with this item.
   * @param userEntityId The user entity id this account belongs to.
   * @param accountEntityId The entity id for the {@code IDCAccount} in the lineitem
   * tables.
   * @param certified The certification decision.
   * @param statusEndDate The end date for the exception sign off (if applicable).
   * @param comments Optional comments to provide.
   * @param certifyAccountAttributes True to cascade decision to account attributes.
   * @param actionHistoryList Action history list (if being used).
   * @param actionHistoryScopeList Action history scope list (if being used).
   */
  private void certifyUserAccount(
      Long certId,
      String taskUid,
      Long userEntityId,
      Long accountEntityId,
      Integer certified,
      Date statusEndDate,
      String comments,
      boolean certifyAccountAttributes,
      List<IDCActionHistory> actionHistoryList,
      List<IDCActionHistoryScope> actionHistoryScopeList) {
    boolean addToActionHistory = (actionHistoryList != null);
    
    IDCUserAccount currentUserAccount = userCertificationDao
        .getUserAccountByEntityId(accountEntityId);
    // The account must exist before anything is written; otherwise the exception carries the
    // certification name, or the placeholder when that is missing too.
    if (currentUserAccount == null) {
      IdentityCertification cert = idcManager.getCertification(certId);
      String certName = null == cert
          ? LRB.getLocalizedStringByContextLocale("IAM-8010036", (Object[]) null)
          : cert.getName();
      
      throw new InvalidArgumentException(IDCUserAccount.class,
          accountEntityId, certName, certId, taskUid);
    }

    Long userId = currentUserAccount.getUserId();
    Long accountId = currentUserAccount.getId();

    IDCAccount account = new IDCAccount();
    account.setCertificationId(certId);
    account.setUserId(userId);
    account.setId(accountId);
    account.setCertified(certified);
    account.setCertificationComments(comments);
    account.setCertificationDate(new Date());
    account.setStatusEndDate(statusEndDate);

    account.setCertifiedBy(whoami());
    
    account.setLastAction(certified);
    account.setLastReviewerId(currentUserAccount.getLastReviewerId());
    account.setLastReviewerTaskUid(
        currentUserAccount.getLastReviewerTaskUid());
    
    account.setEntityId(currentUserAccount.getEntityId());
    // State rules: a null decision gives STATE_NEW. A cascade gives STATE_COMPLETE because every
    // attribute receives the same decision. Otherwise the state is complete only when no
    // non-verified attributes remain.
    if (certified != null) {
      if (certifyAccountAttributes) {
        // if certified, you cannot claim partial credit for entitlements.
        account.setState(STATE_COMPLETE);
      } else {
        account.setState(findAccountStateFromAttributes(certId, userId,
            accountId));
      }
    } else {
      account.setState(STATE_NEW);
    }

    currentUserAccount.getCertified();
    identityCertificationDao
        .getNonVerifiedAccountAttributesByAccount(certId,
            userId, accountId);

    // The account row is saved before the cascade, so the attribute update below starts from the
    // same object.
    userCertificationDao.certifyUserAccount(account);
    
    taskUid = findLatestTaskUid(taskUid, currentUserAccount, EntityType.ACCOUNT, certId);
    
    certificationTaskDao.updateTaskActionJDBC(
        taskUid,
        account.getEntityId(),
        EntityType.ACCOUNT,
        account.getCertified(),
        account.getCertificationComments(),
        null,
        new Date(),
        statusEndDate);
    
    // The cascade runs after the account row and its task action are written.
    if (certifyAccountAttributes) {
      List<Long> accountAttributeEntityIds = userCertificationDao
          .getUserAccountAttributeEntityIds(account);
      // An account with no attributes gets no attribute update and no history event.
      if ((accountAttributeEntityIds != null)
          && (accountAttributeEntityIds.size() > 0)) {
        // With a null decision the attributes are reset, so the date and certifier are cleared to
        // keep them from looking reviewed. The account row itself was already saved with both
        // values.
        if (certified == null) {
          // updating account tables do not change account attribute values,
          // but in case of an update, no certification date is good
          account.setCertificationDate(null);
          account.setCertifiedBy(null);
        }
        userCertificationDao.certifyUserAccountAttributes(account);
        // The attributes get the resolved task uid as last reviewer task, while the account row
        // keeps its stored value.
        account.setLastReviewerTaskUid(taskUid);
        userCertificationDao.updateUserAccountAttributeTaskAction(account);
        
        // A new event is added, and the attribute ids are scoped to the last event in the list.
        // This expects addEventData to have appended the event it creates.
        if (addToActionHistory) {
          actionHistoryHelper.addEventData(actionHistoryHelper
              .getAction(account.getCertified()), certId,
              userService.getUserByUsername(whoami()).getId(),
              taskUid, null, null, comments, new Date(), null,
              actionHistoryList);
          actionHistoryHelper.addEventScopeForLineItemDetails(
              certId, userEntityId, actionHistoryList.get(
                  actionHistoryList.size() - 1).getEventId(),
              accountAttributeEntityIds,
              EntityType.ACCOUNT_ATTRIBUTE_VALUE,
              actionHistoryScopeList);
        }
      }
    }
  }
  
  /**
   * Finds the current account state based on the state of the attributes.
   * @param certId The certification id this account is for.
   * @param userId The user id this account belongs to.
   * @param accountId The account id this account is.
   * @return The entity state based on the attributes.
   */
  private Integer findAccountStateFromAttributes(Long certId,
      Long userId, Long accountId) {
    // A null count throws NullPointerException on unboxing. A count of zero or below means every
    // attribute is verified.
    Long incompleteAttributes = identityCertificationDao
        .getNonVerifiedAccountAttributesByAccount(certId, userId,
            accountId);
    if (incompleteAttributes <= 0) { // everything is completed
      return STATE_COMPLETE;
    } else { // what is in progress
      return STATE_IN_PROGRESS;
    }
  }
  
  /**
   * Certifies the current user account attribute. If the attribute exists, it updates the certification
   * tables to indicate that it is certified.
   * @param certId The certification id this object belongs to.
   * @param certificationState The certification state.
   * @param taskUid The task uid associated with this item.
   * @param userEntityId The user entity id this attribute belongs to.
   * @param accountAttributeEntityId The entity id for the {@code IDCAccountAttribute} in the lineitem 
   * tables.
   * @param certified The certification decision.
   * @param statusEndDate The end date for the exception sign off (if applicable).
   * @param comments Optional comments to provide.
   * @param actionHistoryList Action history list (if being used).
   * @param actionHistoryListScope Action history scope list (if being used).
   */
  @Override
  public void certifyUserAccountAttribute(Long certId, Integer certificationState, String taskUid,
      Long userEntityId, Long accountAttributeEntityId, Integer certified, Date statusEndDate, String comments,
      List<IDCActionHistory> actionHistoryList, List<IDCActionHistoryScope> actionHistoryListScope) {
    // The history scope is added to the caller's list before the attribute is looked up, so it
    // stays in that list even when the lookup throws.
    boolean addToActionHistory = (actionHistoryList != null);
    List<Long> accountAttributeEntityIds = new ArrayList<Long>();
    accountAttributeEntityIds.add(accountAttributeEntityId);
    if (addToActionHistory) {
      actionHistoryHelper.addEventScopeForLineItemDetails(
          certId,
          userEntityId,
          actionHistoryList.get(0).getEventId(),
          accountAttributeEntityIds,
          EntityType.ACCOUNT_ATTRIBUTE_VALUE,
          actionHistoryListScope);
    }
    
    IDCUserAccountAttribute currentAccountAttribute =
        userCertificationDao.getUserAccountAttributeByEntityId(accountAttributeEntityId);
      
    if (currentAccountAttribute == null) {
      IdentityCertification cert = idcManager.getCertification(certId);
      String certName =
          null == cert
          ? LRB.getLocalizedStringByContextLocale("IAM-8010036", (Object[]) null)
          : cert.getName();
          
      throw new InvalidArgumentException(
          IDCUserAccountAttribute.class,
          accountAttributeEntityId,
          certName,
          certId,
          taskUid);
    }
    
    Long accountAttributeId = currentAccountAttribute.getId();
    Long accountId = currentAccountAttribute.getAccountId();
    Long userId = currentAccountAttribute.getUserId();

    IDCAccountAttribute aa = new IDCAccountAttribute();
    aa.setId(accountAttributeId);
    aa.setAccountId(accountId);
    aa.setCertificationId(certId);
    aa.setUserId(userId);
    aa.setCertified(certified);
    aa.setCertificationComments(comments);
    aa.setCertificationDate(new Date());
    aa.setStatusEndDate(statusEndDate);
    aa.setLastAction(certified);
    aa.setLastReviewerId(currentAccountAttribute.getLastReviewerId());
    aa.setLastReviewerTaskUid(currentAccountAttribute.getLastReviewerTaskUid());
    aa.setEntityId(currentAccountAttribute.getEntityId());
    
    currentAccountAttribute.getCertified();
    String certifier = whoami();
    aa.setCertifiedBy(certifier);
    
    // The attribute row is saved before the parent account state is computed below, so the new
    // decision is part of that count.
    userCertificationDao.certifyUserAccountAttribute(aa);

    taskUid = findLatestTaskUid(taskUid, currentAccountAttribute, EntityType.ACCOUNT_ATTRIBUTE_VALUE, certId);
    
    certificationTaskDao.updateTaskActionJDBC(
        taskUid,
        aa.getEntityId(),
        EntityType.ACCOUNT_ATTRIBUTE_VALUE,
        aa.getCertified(),
        aa.getCertificationComments(),
        null,
        new Date(), 
        statusEndDate);
    
    // Outside the phase 2 states the parent account's state is recalculated, and the account may
    // be promoted to certified.
    if (!(CertificationConstants.STATE_PHASE_2.equals(certificationState))
        && !(CertificationConstants.STATE_PHASE_2_D.equals(certificationState))
        && !(CertificationConstants.STATE_PHASE_2_V.equals(certificationState))) {
      // Outside phase 2 the parent account is updated as well.

      IDCAccount accountTmp = identityCertificationDao.getIDCAccountByUser(
          certId, userId, accountId);
      
      IDCUserAccount account = new IDCUserAccount();
      account.setIDCAccount(accountTmp);
      account.setEntityId(accountTmp.getEntityId());
      account.setParentEntityId(accountTmp.getParentEntityId());
      account.setState(findAccountStateFromAttributes(certId, userId, accountId));
      
      // update the parent account if it is not certified and
      // attribute is being certified.
      if ((account.getCertified() == null && certified != null)
          || (!(STATUS_CERTIFIED.equals(account.getCertified())) 
              && !(STATUS_EXCEPTION_ALLOWED.equals(account.getCertified()))
              && certified != null && !(certified
                  .equals(account.getCertified())))) {
        
        logger.log(Level.FINE, "account is either null, or it is rejected with a certified attribute.");
        logger.log(Level.FINE, "certifying the account:" + account.getName());
        logger.log(Level.FINE, "setting the comments, certifier, and update date: " +
            comments + "; " + certifier + "; " + new Date());
        
        // A promoted account gets empty comments, not the attribute's comments, and the current
        // user as certifier.
        account.setCertified(STATUS_CERTIFIED);
        account.setCertificationComments("");
        account.setCertificationDate(new Date());
        account.setCertifiedBy(certifier);
        
        account.setLastAction(account.getCertified());
        // Last-reviewer fields come from the attribute row, so the account follows the attribute's
        // reviewer.
        account.setLastReviewerId(currentAccountAttribute.getLastReviewerId());
        account.setLastReviewerTaskUid(currentAccountAttribute.getLastReviewerTaskUid());
       
        if (addToActionHistory) {
          actionHistoryHelper.addEventData(
              actionHistoryHelper.getAction(account.getCertified()),
              certId,
              userService.getUserByUsername(certifier).getId(),
              taskUid,
              null,
              null,
              account.getCertificationComments(),
              new Date(),
              null,
              actionHistoryList);
          
          List<Long> accountEntityIds = new ArrayList<Long>();
          accountEntityIds.add(account.getEntityId());
          actionHistoryHelper.addEventScopeForLineItemDetails(
              certId,
              userEntityId,
              actionHistoryList.get(actionHistoryList.size() - 1).getEventId(),
              accountEntityIds,
              EntityType.ACCOUNT,
              actionHistoryListScope);
        }
      }
      
      // The account row and its task action are written even without promotion, so the
      // recalculated state is always saved.
      userCertificationDao.certifyUserAccount(account);
      
      // The account's task action uses the task uid resolved for the attribute and the attribute's
      // status end date.
      certificationTaskDao.updateTaskActionJDBC(
          taskUid,
          account.getEntityId(),
          EntityType.ACCOUNT,
          account.getCertified(),
          account.getCertificationComments(),
          null,
          new Date(),
          statusEndDate);
    }
  }

  /**
   * Updates the user role with the provided comments.
   * @param certId The certification id this role is associated with.
   * @param taskUid The task uid.
   * @param roleEntityIds The entity id of the role in the lineitem tables.
   * @param comments The comments to add.
   */
  @Override
  public void updateUserRoleComments(Long certId, String taskUid, List<Long> roleEntityIds, 
      String comments) {
    // Each id is updated on its own. An unknown id throws and leaves later ids untouched.
    for (Long roleEntityId : roleEntityIds) {
      updateUserRoleComments(certId, taskUid, roleEntityId, comments);
    }
  }
  
  /**
   * Updates the user role with the provided comments.
   * @param certId The certification id this role is associated with.
   * @param taskUid The task uid.
   * @param roleEntityId The entity id of the role in the lineitem tables.
   * @param comments The comments to add.
   */
  @Override
  public void updateUserRoleComments(Long certId, String taskUid, Long roleEntityId, 
      String comments) {
    IDCUserRole currentUserRole =
        userCertificationDao.getUserRoleByEntityId(roleEntityId);
      
    if (currentUserRole == null) {
      IdentityCertification cert = idcManager.getCertification(certId);
      String certName =
          null == cert
          ? LRB.getLocalizedStringByContextLocale("IAM-8010036", (Object[]) null)
          : cert.getName();
        
      throw new InvalidArgumentException(
          IDCUserRole.class, roleEntityId, certName, certId, taskUid);
    }
      
    // Only the comments change. The decision, certification date, status end date and
    // last-reviewer fields are copied from the stored row, so a comment edit does not count as a
    // new decision.
    IDCRole idcRole = new IDCRole();
    idcRole.setCertificationId(certId);
    idcRole.setUserId(currentUserRole.getUserId());
    idcRole.setId(currentUserRole.getId());
    idcRole.setEntityId(roleEntityId);
    idcRole.setCertificationComments(comments);
    idcRole.setCertificationDate(currentUserRole.getCertificationDate());
    
    idcRole.setCertified(currentUserRole.getCertified());
    idcRole.setLastAction(currentUserRole.getLastAction());
    idcRole.setLastReviewerId(currentUserRole.getLastReviewerId());
    idcRole.setLastReviewerTaskUid(currentUserRole.getLastReviewerTaskUid());
    idcRole.setStatusEndDate(currentUserRole.getStatusEndDate());
 
    userCertificationDao.updateUserRoleComments(idcRole);

    taskUid = findLatestTaskUid(taskUid, idcRole, EntityType.USER_ROLE, certId);
    
    // The task action keeps the stored certification date instead of the current time.
    certificationTaskDao.updateTaskActionJDBC(
        taskUid, 
        idcRole.getEntityId(), 
        EntityType.USER_ROLE, 
        idcRole.getCertified(), 
        idcRole.getCertificationComments(), 
        null, 
        idcRole.getCertificationDate(), 
        idcRole.getStatusEndDate());
  }  
  
  /**
   * Updates the user account with the provided comments.
   * @param certId The certification id this account is associated with.
   * @param taskUid The task uid.
   * @param accountEntityId The entity id of the account in the lineitem tables.
   * @param comments The comments to add.
   */
  @Override
  public void updateUserAccountComments(Long certId, String taskUid, Long accountEntityId,
      String comments) {
      IDCAccount currentUserAccount = userCertificationDao
          .getUserAccountByEntityId(accountEntityId);
      if (currentUserAccount == null) {
        IdentityCertification cert = idcManager.getCertification(certId);
        String certName = null == cert
            ? LRB.getLocalizedStringByContextLocale("IAM-8010036", (Object[]) null)
            : cert.getName();
        
        throw new InvalidArgumentException(IDCAccount.class,
            accountEntityId, certName, certId, taskUid);
      }
  
      Long userId = currentUserAccount.getUserId();
      Long accountId = currentUserAccount.getId();
  
      // Unlike the role comment update, this stamps a new certification date, and the task action
      // below carries that date. The decision and last-reviewer fields are copied unchanged.
      IDCAccount account = new IDCAccount();
      account.setCertificationId(certId);
      account.setUserId(userId);
      account.setId(accountId);
      account.setCertified(currentUserAccount.getCertified());
      account.setCertificationComments(comments);
      account.setCertificationDate(new Date());
      
      account.setLastAction(currentUserAccount.getLastAction());
      account.setLastReviewerId(currentUserAccount.getLastReviewerId());
      account.setLastReviewerTaskUid(currentUserAccount.getLastReviewerTaskUid());
      
      account.setEntityId(currentUserAccount.getEntityId());
      account.setStatusEndDate(currentUserAccount.getStatusEndDate());
      
      userCertificationDao.updateUserAccountComments(account);

      taskUid = findLatestTaskUid(taskUid, account, EntityType.ACCOUNT, certId);
      
      certificationTaskDao.updateTaskActionJDBC(
          taskUid, 
          account.getEntityId(), 
          EntityType.ACCOUNT, 
          account.getCertified(), 
          account.getCertificationComments(), 
          null, 
          account.getCertificationDate(), 
          account.getStatusEndDate());
  }  
}
