package oracle.iam.certification.manager.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import oracle.iam.certification.dao.UserCertificationDao;
import oracle.iam.certification.dao.domain.IDCActionHistoryScope;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttribute;
import oracle.iam.certification.vo.IDCActionHistory;
import oracle.iam.certification.vo.IDCAttribute;
import oracle.iam.certification.vo.IDCAttributeValue;
import oracle.iam.certification.vo.IDCAttributes;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IDCUserAccountAttribute;
import oracle.iam.certification.vo.IDCUserRole;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.platform.utils.logging.SuperLogger;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;

public class UserCertificationManagerImpl extends AbstractCertificationManager implements UserCertificationManager {

  //~ Instance fields -------------------------------------------------------------------------------------------------

  private Logger logger = SuperLogger.getLogger();
  private UserCertificationDao userCertificationDao;

  //~ Methods ---------------------------------------------------------------------------------------------------------

  private void insertAccountAttrWithID(List<IDCAccountAttribute> accountAttributes) {
    List<IDCAccountAttribute> certifiableAccountAttributes = getCertifiableAttributes(accountAttributes);
    // Every attribute row is inserted, certifiable or not. UDFs are then inserted under the id set
    // in createAccountAttributes, which exists only for values that carry UDFs or children.
    identityCertificationDao.insertIDCAccountAttributesJDBC(accountAttributes);
    for (IDCAccountAttribute aa : accountAttributes) {
      if ((aa.getUdfMap() != null) && (aa.getUdfMap().size() > 0))
        idcCatalogUDFDao.insertCatalogUDFs(aa.getId(), CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE,
          aa.getUdfMap());
    }
    // Only the subset from getCertifiableAttributes gets user account attribute rows.
    userCertificationDao.insertIDCUserAccountAttributesJDBC(certifiableAccountAttributes);
  }

  private List<IDCUserRole> loadCumulativeUserRolesFromCertifications(Long iamUserId, List<IdentityCertification> certifications) {
    Map<Long, IDCUserRole> cumulativeRoles = new HashMap<Long, IDCUserRole>();
    for (IdentityCertification idc : certifications) {
      IDCUser certUser = identityCertificationDao.getIDCUserByCertificationAndIAMUserId(idc.getId(), iamUserId);
      // Certifications in which the user does not appear are skipped.
      if (certUser != null) {
        List<IDCUserRole> roles = identityCertificationDao.getIDCUserRolesByUser(idc.getId(), certUser.getId());
        if (roles != null) {
          for (IDCUserRole role : roles) {
            // This is a union by IAM role id. The first certification listing a role supplies its
            // copy, and later occurrences are ignored.
            IDCUserRole _role = cumulativeRoles.get(role.getIAMRoleId());
            if (_role == null) {
              IDCUserRole r = new IDCUserRole();
              BeanUtils.copyProperties(role, r);
              cumulativeRoles.put(role.getIAMRoleId(), r);
            }
          }
        }
      }
    }
    // The order of the returned roles follows the HashMap and is unspecified.
    return new ArrayList<IDCUserRole>(cumulativeRoles.values());
  }

  private List<IDCUserRole> getIncrementalUserRoles(List<IDCUserRole> currentRoles, List<IDCUserRole> previousRoles,
                                                    boolean incrementalWithPreviousStatus) {
    List<IDCUserRole> roles = new ArrayList<IDCUserRole>();
    Map<Long, IDCUserRole> rolesMap = new HashMap<Long, IDCUserRole>();
    if (previousRoles != null) {
      for (IDCUserRole previousRole : previousRoles) {
        if (previousRole != null)
          rolesMap.put(previousRole.getIAMRoleId(), previousRole);
      }
    }
    if (currentRoles != null) {
      for (IDCUserRole currentRole : currentRoles) {
        if (currentRole != null) {
          // Roles are matched by IAM role id. If the previous roles repeat an id, the last one
          // wins.
          IDCUserRole _role = rolesMap.get(currentRole.getIAMRoleId());
          // Roles new since the previous run are always returned. Roles present in both are
          // returned only with incrementalWithPreviousStatus. They then carry the previous
          // decision, comments, dates and certifier, written onto the current role object itself.
          if (_role == null)
            roles.add(currentRole);
          else if (incrementalWithPreviousStatus) {
            currentRole.setCertified(_role.getCertified());
            currentRole.setCertificationComments(_role.getCertificationComments());
            currentRole.setCertificationDate(_role.getCertificationDate());
            currentRole.setCertifiedBy(_role.getCertifiedBy());
            currentRole.setStatusEndDate(_role.getStatusEndDate());
            roles.add(currentRole);
          }
        }
      }
    }
    return roles;
  }

  /**
   * Top-level values get parent id 0. The returned list holds every level, flattened.
   */
  private List<IDCAccountAttribute> createAccountAttributes(IDCAccount account, UserManagerContext ctx) {
    List<IDCAccountAttribute> idcAcctAttrs = new ArrayList<>();
    createAccountAttributes(account.getCertificationId(), account.getUserId(), account.getId(), 0L, account.getIDCAttributes(),
      account.getParentEntityId(), ctx, idcAcctAttrs);
    return idcAcctAttrs;
  }

  private void createAccountAttributes(Long certId, Long userId, Long accountId, Long parentId, IDCAttributes attributes,
                                       Long parentEntityId, UserManagerContext ctx, List<IDCAccountAttribute> idcAcctAttrs) {
    // 0 marks a top-level value. constructAccountAttributeHierarchy and the non-hierarchical load
    // use the same root id.
    if (parentId == null)
      parentId = 0L;

    if ((attributes == null) || (attributes.size() == 0))
      return;
    for (IDCAttribute ida : attributes.getAll()) {
      for (IDCAttributeValue attributeValue : ida.getIDCAttributeValues()) {
        IDCAccountAttribute accountAttribute = new IDCAccountAttribute();
        copyIDCAttributeValueToIDCAccountAttribute(attributeValue, accountAttribute);
        Long aaId = null;
        IDCAttributes aavAttrs = attributeValue.getAttributes();
        if (((aavAttrs != null) && (aavAttrs.size() != 0))
            || ((attributeValue.getUdfMap() != null) && (attributeValue.getUdfMap().size() > 0))) {
          // An id is drawn only when the value has nested attributes or UDFs, because only then
          // does something refer to it: children store it as their parentId, and UDF rows are
          // keyed by it. Plain leaf values keep a null id.
          aaId = findNextSequenceId("CERTS_ACCT_ENT_ASGN_SEQ");
        }
        accountAttribute.setId(aaId);
        accountAttribute.setCertificationId(certId);
        accountAttribute.setUserId(userId);
        accountAttribute.setAccountId(accountId);
        accountAttribute.setParentId(parentId);
        accountAttribute.setParentEntityId(parentEntityId);
        accountAttribute.setAttributeId(ida.getAttributeId());
        accountAttribute.setAttributeLabel(ida.getLabel());
        accountAttribute.setAttributeName(ida.getName());
        // Every generated attribute is flagged as changed and stamped with the current time.
        accountAttribute.setChangedSinceLast(true);
        accountAttribute.setUpdateDate(new Date());
        idcAcctAttrs.add(accountAttribute);
        // This is depth-first: each value is added before its nested values, so parents precede
        // their children in idcAcctAttrs. Children receive the parent's aaId as their parentId.
        if ((aavAttrs != null) && (aavAttrs.size() != 0))
          createAccountAttributes(certId, userId, accountId, aaId, aavAttrs, parentEntityId, ctx, idcAcctAttrs);
      }
    }
  }

  /**
   * Copies value fields only. Ids, parent links and attribute names are set by the caller.
   */
  private void copyIDCAttributeValueToIDCAccountAttribute(IDCAttributeValue fromAV, IDCAccountAttribute toAA) {
    toAA.setAttributeValue(fromAV.getValue());
    toAA.setGlossaryDefinition(fromAV.getGlossaryDefinition());
    toAA.setGlossaryShortDescription(fromAV.getGlossaryShortDescription());
    toAA.setCertified(fromAV.getCertified());
    toAA.setCertificationComments(fromAV.getCertificationComments());
    toAA.setCertificationDate(fromAV.getCertificationDate());
    toAA.setCertifiedBy(fromAV.getCertifiedBy());
    toAA.setStatusEndDate(fromAV.getStatusEndDate());
    toAA.setRemediationComments(fromAV.getRemediationComments());
    toAA.setRemediationDate(fromAV.getRemediationDate());
    toAA.setRemediationStatus(fromAV.getRemediationStatus());
    toAA.setIamAttributeValueId(fromAV.getIamAttributeValueId());
    toAA.setProvisioningMethod(fromAV.getProvisioningMethod());
    toAA.setProvisionedBy(fromAV.getProvisionedBy());
    toAA.setSummaryRisk(fromAV.getSummaryRisk());
    toAA.setItemRisk(fromAV.getItemRisk());
    toAA.setLastCertRisk(fromAV.getLastCertRisk());
    toAA.setProvMechRisk(fromAV.getProvMechRisk());
    toAA.setOpenSodViolations(fromAV.getOpenSodViolations());
    toAA.setSodRisk(fromAV.getSodRisk());
    toAA.setLastCertificationDecision(fromAV.getLastCertificationDecision());
    toAA.setAccessPolicyName(fromAV.getAccessPolicyName());
    toAA.setRequesterLogin(fromAV.getRequesterLogin());
    toAA.setRequestKey(fromAV.getRequestKey());
    toAA.setRequestDate(fromAV.getRequestDate());
    toAA.setAuditObjective(fromAV.getAuditObjective());
    toAA.setEntityType(fromAV.getEntityType());
    toAA.setCategory(fromAV.getCategory());
    toAA.setDataOwner(fromAV.getDataOwner());
    toAA.setDataOwnerRole(fromAV.getDataOwnerRole());
    toAA.setEntitlementDefinitionId(fromAV.getEntitlementDefinitionId());
    toAA.setCertifiable(fromAV.isCertifiable());
    toAA.setSrmCreateDate(fromAV.getSrmCreateDate());
    toAA.setSrmUpdateDate(fromAV.getSrmUpdateDate());
    toAA.setLastAction(fromAV.getLastAction());
    toAA.setLastReviewerId(fromAV.getLastReviewerId());
    toAA.setLastReviewerTaskUid(fromAV.getLastReviewerTaskUid());
    toAA.setEntityId(fromAV.getEntityId());
    toAA.setRecipientId(fromAV.getRecipientId());
    toAA.setUdfMap(fromAV.getUdfMap());
    toAA.setTaskActions(fromAV.getTaskActions());
  }

  public List<IDCAccount> loadCumulativeAccountsFromCertificationsByIamUserId(Long iamUserId,
                                                                              List<IdentityCertification> certifications,
                                                                              boolean incrementalWithPreviousStatus) {
    logger.log(Level.FINE, "--> loading cumulative accounts from existing certification for iamUserId: " + iamUserId);
    Map<Long, IDCAccount> cumulativeAccounts = new HashMap<Long, IDCAccount>();
    for (IdentityCertification idc : certifications) {
      logger.log(Level.FINE, " Checking Certification " + idc.getName() + " for iamUser " + iamUserId);
      List<IDCAccount> accounts = identityCertificationDao.getIDCAccountsByIamUser(idc.getId(), iamUserId);
      if (accounts != null) {
        logger.log(Level.FINE, "----> user had " + accounts.size() + " accounts in '" + idc.getName() + "' certification");
        for (IDCAccount account : accounts) {
          logger.log(Level.FINE, "-----> account : " + account.getName());
          // Loads the full attribute hierarchy, without glossary data, before merging.
          loadAccountDetailsComplete(account, false);
          // Accounts are merged across certifications by IAM account id. The first certification
          // in list order supplies the account, and later ones only contribute attribute values.
          // BeanUtils copies shallowly, so the merged account shares its attribute objects with
          // that first account.
          IDCAccount _account = cumulativeAccounts.get(account.getIamAccountId());
          if (_account == null) {
            _account = new IDCAccount();
            BeanUtils.copyProperties(account, _account);
            cumulativeAccounts.put(account.getIamAccountId(), _account);
          } else {
            IDCAttributes _attributes = _account.getIDCAttributes();
            if (_attributes == null)
              _attributes = new IDCAttributes();
            IDCAttributes attributes = account.getIDCAttributes();
            if (attributes != null) {
              for (IDCAttribute attribute : attributes.getAll()) {
                if (attribute != null) {
                  logger.log(Level.FINE, "------> attribute : " + attribute.getName());
                  IDCAttribute _attribute = _attributes.get(attribute.getName());
                  if (_attribute == null) {
                    _attribute = new IDCAttribute(attribute.getName());
                    _attribute.setLabel(attribute.getLabel());
                    _attribute.setIDCAttributeValues(attribute.getIDCAttributeValues());
                    _attributes.add(_attribute);
                  }
                  List<IDCAttributeValue> _attributeValues = _attribute.getIDCAttributeValues();
                  if (_attributeValues == null) {
                    _attributeValues = new ArrayList<IDCAttributeValue>();
                    _attribute.setIDCAttributeValues(_attributeValues);
                  }
                  List<IDCAttributeValue> attributeValues = attribute.getIDCAttributeValues();
                  if (attributeValues != null) {
                    // Values to append are collected first and added after the scan because
                    // _attributeValues is being iterated. Adding inside the loop would throw
                    // ConcurrentModificationException.
                    List<IDCAttributeValue> valuesToAdd = new ArrayList<IDCAttributeValue>();
                    for (IDCAttributeValue attributeValue : attributeValues) {
                      boolean found = true;
                      String value = attributeValue.getValue();
                      // Null or empty values are never merged.
                      if (StringUtils.isEmpty(value))
                        continue;
                      for (IDCAttributeValue _attributeValue : _attributeValues) {
                        if (_attributeValue == null)
                          continue;
                        String _value = _attributeValue.getValue();
                        // Values match case-insensitively, so "Admin" and "admin" count as the
                        // same value.
                        found = StringUtils.equalsIgnoreCase(value, _value);
                        if (found) {
                          if (incrementalWithPreviousStatus)
                            valuesToAdd.add(_attributeValue);
                          break;
                        }
                      }
                      if (!found)
                        valuesToAdd.add(attributeValue);
                    }
                    _attributeValues.addAll(valuesToAdd);
                    logger.log(Level.FINE, "------> values : " + _attributeValues);
                  }
                }
              }
            }
          }
        }
      }
    }
    // The order of the returned accounts follows the HashMap and is unspecified.
    return new ArrayList<IDCAccount>(cumulativeAccounts.values());
  }

  /**
   * Provides a complete hierarchy of reference attributes for the account provided
   */
  public void loadAccountDetailsComplete(IDCAccount account, boolean loadGlossary) {
    loadAccountDetailsComplete(account, loadGlossary, true);
  }

  /**
   * Provides a complete hierarchy of reference attributes for the account provided
   * @param account Account
   * @param loadHierarchicalAttributeValues If TRUE, loads a hierarchy of reference attributes
   */
  public void loadAccountDetailsComplete(IDCAccount account, boolean loadGlossary, boolean loadHierarchicalAttributeValues) {
    if (account != null) {
      List<IDCUserAccountAttribute> accountAttributes;
      if (loadHierarchicalAttributeValues) {
        accountAttributes = identityCertificationDao.getIDCAccountAttributesByCertificationIncr(account.getCertificationId(), account.getId());
      } else {
        // The non-hierarchical load asks only for attributes under parent 0, that is, the
        // top-level values.
        accountAttributes = identityCertificationDao.getIDCAccountAttributesByCertificationAndParentAttributesIncr(account.getCertificationId(),
                                                                                                                   account.getId(), 0L, null);
      }
      constructIDCAttributesFromAccountAttributes(account, accountAttributes, loadGlossary, true);
    }
  }

  /**
   * Constructs IDCAttributes object from accountAttributes
   */
  private IDCAttributes constructIDCAttributesFromAccountAttributes(IDCAccount account,
                                                                    List<? extends IDCAccountAttribute> accountAttributes,
                                                                    boolean loadGlossary, boolean createHierarchy) {
    IDCAttributes attributes = null;
    Map<String, List<String>> attributeValueMap = new HashMap<String, List<String>>();
    if (accountAttributes != null && loadGlossary) {
      for (IDCAccountAttribute aa : accountAttributes) {
        List<String> attributeValues = null;
        if (attributeValueMap.get(aa.getAttributeName()) != null) {
          attributeValues = attributeValueMap.get(aa.getAttributeName());
        } else {
          attributeValues = new ArrayList<String>();
        }
        attributeValues.add(aa.getAttributeValue());
        attributeValueMap.put(aa.getAttributeName(), attributeValues);
      }
    }
    // The glossary map above was built from the flat list, so it holds values of every level. From
    // here on only top-level entries remain, with nested ones hanging off them.
    if (createHierarchy) {
      accountAttributes = constructAccountAttributeHierarchy(accountAttributes, null);
    }
    if (accountAttributes != null) {
      for (IDCAccountAttribute aa : accountAttributes) {
        // Attributes are added to whatever the account already holds. A new set is created and
        // attached only when the account has none.
        attributes = account.getIDCAttributes();
        if (attributes == null) {
          attributes = new IDCAttributes();
          account.setIDCAttributes(attributes);
        }
        IDCAttribute attribute = attributes.get(aa.getAttributeName());
        if (attribute == null) {
          attribute = new IDCAttribute(aa.getAttributeName());
          attribute.setAttributeId(aa.getAttributeId());
          attribute.setIDCAttributeValues(new ArrayList<IDCAttributeValue>());
          attribute.setAttributeId(aa.getAttributeId());
          attribute.setLabel(aa.getAttributeLabel());
        }
        IDCAttributeValue attributeValue = new IDCAttributeValue();
        attributeValue.setId(aa.getId());
        attributeValue.setValue(aa.getAttributeValue());
        attributeValue.setGlossaryDefinition(aa.getGlossaryDefinition());
        attributeValue.setGlossaryShortDescription(aa.getGlossaryShortDescription());
        attributeValue.setIamAttributeValueId(aa.getIamAttributeValueId());
        attributeValue.setCertified(aa.getCertified());
        attributeValue.setHighPrivileged(aa.getHighPrivileged());
        attributeValue.setCertificationComments(aa.getCertificationComments());
        attributeValue.setCertificationDate(aa.getCertificationDate());
        attributeValue.setCertifiedBy(aa.getCertifiedBy());
        attributeValue.setStatusEndDate(aa.getStatusEndDate());
        attributeValue.setRemediationComments(aa.getRemediationComments());
        attributeValue.setRemediationStatus(aa.getRemediationStatus());
        attributeValue.setRemediationDate(aa.getRemediationDate());
        attributeValue.setProvisioningMethod(aa.getProvisioningMethod());
        attributeValue.setProvisionedBy(aa.getProvisionedBy());
        attributeValue.setLastCertRisk(aa.getLastCertRisk());
        attributeValue.setProvMechRisk(aa.getProvMechRisk());
        attributeValue.setItemRisk(aa.getItemRisk());
        attributeValue.setSummaryRisk(aa.getSummaryRisk());
        attributeValue.setOpenSodViolations(aa.getOpenSodViolations());
        attributeValue.setLastCertificationDecision(aa.getLastCertificationDecision());
        // Values built here are always marked certifiable.
        attributeValue.setCertifiable(true);
        attribute.getIDCAttributeValues().add(attributeValue);
        if (aa.getAccountAttributes() != null && aa.getAccountAttributes().size() > 0) {
          attributeValue.setAttributes(createIDCAttributes(aa.getAccountAttributes(), attributeValueMap, loadGlossary));
        }
        attributes.put(attribute);
      }
    }
    return attributes;
  }

  /**
   * Arrange account reference attributes in a hierarchical structure
   */
  private List<IDCAccountAttribute> constructAccountAttributeHierarchy(List<? extends IDCAccountAttribute> accountAttributes,
                                                                       IDCAccountAttribute parent) {
    // A top-level call (parent null) collects the entries whose parent id is 0.
    Long parentId = (parent == null) ? 0L : parent.getId().longValue();
    List<IDCAccountAttribute> _hierarchy = new ArrayList<IDCAccountAttribute>();
    for (IDCAccountAttribute aa : accountAttributes) {
      if (aa.getParentId().equals(parentId)) {
        _hierarchy.add(aa);
      }
    }
    // Matched children are removed from the shared list so deeper calls scan only what is left and
    // no entry is attached twice. This empties the caller's list as it goes. Entries whose parent
    // id never appears stay in it and are not returned.
    accountAttributes.removeAll(_hierarchy);
    for (IDCAccountAttribute aa : _hierarchy) {
      aa.setAccountAttributes(constructAccountAttributeHierarchy(accountAttributes, aa));
    }
    return _hierarchy;
  }

  private IDCAttributes createIDCAttributes(List<IDCAccountAttribute> accountAttributes,
                                            Map<String, List<String>> attributeValueMap, boolean loadGlossary) {
    IDCAttributes attributes = new IDCAttributes();
    for (IDCAccountAttribute aa : accountAttributes) {
      IDCAttribute attribute = attributes.get(aa.getAttributeName());
      if (attribute == null) {
        attribute = new IDCAttribute(aa.getAttributeName());
        attribute.setAttributeId(aa.getAttributeId());
        attribute.setIDCAttributeValues(new ArrayList<IDCAttributeValue>());
      }
      // Nested values copy fewer fields than top-level ones. Certifier, status end date,
      // provisioning and risk fields are not carried.
      IDCAttributeValue attributeValue = new IDCAttributeValue();
      attributeValue.setId(aa.getId());
      attributeValue.setValue(aa.getAttributeValue());
      attributeValue.setGlossaryDefinition(aa.getGlossaryDefinition());
      attributeValue.setGlossaryShortDescription(aa.getGlossaryShortDescription());
      attributeValue.setIamAttributeValueId(aa.getIamAttributeValueId());
      attributeValue.setCertified(aa.getCertified());
      attributeValue.setHighPrivileged(aa.getHighPrivileged());
      attributeValue.setCertificationComments(aa.getCertificationComments());
      attributeValue.setCertificationDate(aa.getCertificationDate());
      attributeValue.setRemediationComments(aa.getRemediationComments());
      attributeValue.setRemediationStatus(aa.getRemediationStatus());
      attributeValue.setRemediationDate(aa.getRemediationDate());
      attribute.getIDCAttributeValues().add(attributeValue);
      if (aa.getAccountAttributes() != null && aa.getAccountAttributes().size() > 0) {
        attributeValue.setAttributes(createIDCAttributes(aa.getAccountAttributes(), attributeValueMap, loadGlossary));
      }
      attributes.put(attribute);
    }
    return attributes;
  }

  @Override
  public void certifyUserRoles(Long certId, String taskUid, Long userEntityId, List<Long> roleEntityIds,
                               Integer certified, Date statusEndDate, String comments,
                               List<IDCActionHistory> actionHistoryList, List<IDCActionHistoryScope> actionHistoryScopeList) {

    boolean addToActionHistory = actionHistoryList != null;
    // Every role receives the same decision, comments and status end date.
    for (Long roleEntityId : roleEntityIds) {
      certifyUserRole(certId, taskUid, roleEntityId, certified, statusEndDate, comments);
    }
    // When history is tracked, the list must hold at least one entry. The first entry's event id
    // is used for the scope of all roles.
    if (addToActionHistory)
      actionHistoryHelper.addEventScopeForLineItemDetails(certId, userEntityId, actionHistoryList.get(0).getEventId(), roleEntityIds,
                                                          CertificationConstants.EntityType.USER_ROLE, actionHistoryScopeList);
  }

}
