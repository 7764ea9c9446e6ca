/*
 * Computes risk levels for a batch of users and stores them along with the risks of their
 * accounts, entitlement assignments and role grants. aggregateRiskForUsers loads the users and
 * their unresolved causes of open policy violations. It also loads their role grants, accounts,
 * catalog entries and last certification decisions, and attaches the grants and accounts to each
 * User. RiskUtils then sets item risks, the injected RiskAggregationHelper computes user risks,
 * and changed items and all users are written through the account, role and user services. Each
 * load and write phase runs under a named stopwatch taken from the RiskContext. The collaborators
 * come in only through setters and must be set before either public method is called.
 */
package oracle.iam.oimcommon.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.certification.internal.api.CertificationServiceInternal;
import oracle.iam.certification.vo.LastCertDecision;
import oracle.iam.certification.vo.RiskConfiguration;
import oracle.iam.ida.internal.api.PolicyViolationCauseManagerInternal;
import oracle.iam.ida.internal.api.PolicyViolationManagerInternal;
import oracle.iam.ida.vo.PolicyViolation;
import oracle.iam.ida.vo.PolicyViolationCause;
import oracle.iam.oimcommon.api.AccountService;
import oracle.iam.oimcommon.api.RiskAggregationService;
import oracle.iam.oimcommon.api.RoleService;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.impl.dao.CatalogDao;
import oracle.iam.oimcommon.resources.LRB;
import oracle.iam.oimcommon.utils.RiskAggregationHelper;
import oracle.iam.oimcommon.utils.RiskUtils;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.AccountAttributeValue;
import oracle.iam.oimcommon.vo.MTSRMStopWatches;
import oracle.iam.oimcommon.vo.RiskContext;
import oracle.iam.oimcommon.vo.RoleGrant;
import oracle.iam.oimcommon.vo.SRMStopWatch;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Main logic for Risk aggregation.
 */
public class RiskAggregationServiceImpl implements RiskAggregationService {

  /**
   * Collaborators injected through the setters below; no constructor sets them, so each stays null
   * until its setter has run.
   */
  private RoleService roleService;
  private CertificationServiceInternal certificationServiceInternal;
  private UserService userService;
  private AccountService accountService;
  private RiskAggregationHelper riskAggregationHelper;
  private CatalogDao catalogDao;

  private static final String CLASSNAME = RiskAggregationServiceImpl.class.getName();
  private static final Logger logger = SuperLogger.getLogger();

  /**
   * Pushes the configured default risk levels to catalog role items and to application instance
   * and entitlement items. Only after both services have run does the DAO record the risk update
   * dates.
   */
  @Override
  public void setDefaultItemRisksInCatalog(final RiskConfiguration riskConfiguration) {
    logger.log(Level.FINEST, "RiskAggregationServiceImpl.setDefaultItemRisksInCatalog");
    roleService.setDefaultItemRisksInCatalog(riskConfiguration.getDefaultRoleRiskLevel());
    accountService.setDefaultItemRisksInCatalog(
      riskConfiguration.getDefaultApplicationInstanceRiskLevel(),
      riskConfiguration.getDefaultEntitlementDefinitionRiskLevel());
    catalogDao.setItemRiskUpdateDates();
  }

  /**
   * Calculates the risk for a list of users and stores the resulting risks of users, accounts,
   * entitlement assignments and role grants.
   *
   * @param userIds     the Ids of the users to calculate risk for
   * @param excs        passed on to the risk aggregation helper
   * @param riskContext the context that alters the aggregation; created when null
   */
  @Override
  public void aggregateRiskForUsers(final List<Long> userIds, final List<Exception> excs, RiskContext riskContext) {
    final String METHODNAME = "aggregateRiskForUsers";
    logger.entering(CLASSNAME, METHODNAME);

    StringBuilder sb = new StringBuilder();

    RiskConfiguration riskConfig = null;

    logger.log(Level.FINEST, "Start: Aggregate Risk For Users. User Ids: " + userIds);
    logger.log(Level.FINEST, "Thread:" + Thread.currentThread() + ". Start");
    // Set up risk context if this was not provided
    if (riskContext == null) {
      logger.log(Level.FINEST, "Risk Context Not Found. Creating RiskContext Object.");
      riskContext = new RiskContext();
    }

    PolicyViolationManagerInternal pvManager = Platform
      .getService(PolicyViolationManagerInternal.class);
    PolicyViolationCauseManagerInternal pvcManager = Platform
      .getService(PolicyViolationCauseManagerInternal.class);

    // A context without configuration gets a new RiskConfiguration stored back into it, so the
    // RiskUtils setters and the helper further down all see the same non-null configuration.
    riskConfig = riskContext.getRiskConfiguration();
    if (riskConfig == null) {
      logger.log(Level.FINEST, "Risk Configuration Not Found. Creating RiskConfiguration Object.");
      riskConfig = new RiskConfiguration();
      riskContext.setRiskConfiguration(riskConfig);
    }
    logger.log(Level.FINEST,
      "RiskAggregationServiceImpl.aggregateRiskForUsers Risk Configuration :" + riskConfig);

    // Each phase below resumes a named watch from this container and suspends it with the number
    // of items it handled, e.g. the user-loading watch records users.size().
    MTSRMStopWatches thisThreadSW = riskContext.getMTSRMStopWatches();

    if (logger.isLoggable(Level.FINEST)) {
      sb.setLength(0);
      sb.append("User keys:");
      for (Long key : userIds) {
        sb.append(key).append(",");
      }
      logger.log(Level.FINEST,
        "RiskAggregationServiceImpl.aggregateRiskForUsers  " + sb.toString());
    }

    // Captured once before any work, so every user in the batch gets the same risk update date
    // when written at the end, however long the aggregation takes.
    Date usrRiskUpdateDate = new Date();

    logger.log(Level.FINEST,
      "RiskAggregationServiceImpl.aggregateRiskForUsers usrRiskUpdateDate : " + usrRiskUpdateDate);

    SRMStopWatch loadUsersSW = thisThreadSW.getStopWatch("01-Load Users");
    loadUsersSW.resume();
    List<User> users = userService.getUsers(userIds);

    if (logger.isLoggable(Level.FINEST) && users != null) {
      sb.setLength(0);
      sb.append("Users Found:");
      for (User user : users) {
        sb.append(user).append(",");
      }
      logger.log(Level.FINEST,
        "RiskAggregationServiceImpl.aggregateRiskForUsers " + sb.toString());
    }
    loadUsersSW.suspend(users.size());
    // One entry per loaded user, keyed by user id, holding that user's unresolved causes of open
    // violations; the RiskUtils setters read it later.
    Map<Long, List<PolicyViolationCause>> userIdPVCMap = new HashMap<Long, List<PolicyViolationCause>>();

    SearchCriteria sc = null;
    Set<String> retAttrs = null;
    Map<String, Object> configParams = new HashMap<String, Object>();
    // Fetch the whole result range
    configParams.put("start", Long.valueOf(1));
    configParams.put("end", Long.valueOf(Long.MAX_VALUE));

    // Violations that are neither closed nor in preview
    final SearchCriteria sc1 = new SearchCriteria(
      PolicyViolation.Attribute.STATUS.attributeName,
      PolicyViolation.Status.CLOSED.resourceBundleKey,
      SearchCriteria.Operator.NOT_EQUAL);

    final SearchCriteria sc2 = new SearchCriteria(
      PolicyViolation.Attribute.STATUS.attributeName,
      PolicyViolation.Status.PREVIEW.resourceBundleKey,
      SearchCriteria.Operator.NOT_EQUAL);

    // The status filter (neither CLOSED nor PREVIEW) is built once and reused for every user; only
    // the target-user condition sc4 changes per user.
    final SearchCriteria sc3 = new SearchCriteria(sc1, sc2, SearchCriteria.Operator.AND);

    // Cause filter shared by all violations: only causes whose status is not RESOLVED are
    // returned.
    final SearchCriteria sc1c = new SearchCriteria(
      PolicyViolationCause.Attribute.STATUS.attributeName,
      PolicyViolationCause.Status.RESOLVED.resourceBundleKey,
      SearchCriteria.Operator.NOT_EQUAL);

    List<PolicyViolation> pvList = Collections.emptyList();
    // Loop through the list of users to get the list of user-impacting policy violations
    for (User user : users) {

      // A fresh mutable list per user, because the causes from all of that user's violations are
      // appended to it.
      List<PolicyViolationCause> pvcList = new ArrayList<>();

      final SearchCriteria sc4 = new SearchCriteria(PolicyViolation.Attribute.TARGET_USER_ID.attributeName, user.getId(), SearchCriteria.Operator.EQUAL);

      sc = new SearchCriteria(sc3, sc4, SearchCriteria.Operator.AND);

      // A failed violation search is logged as a warning with the user name and treated as no
      // violations. One user's failure does not stop the batch, and that user still gets an empty
      // entry in the map.
      try {
        // Retrieve the violations that are neither closed nor in preview
        pvList = pvManager.search(sc, retAttrs, configParams);
      } catch (Exception ex) {
        pvList = Collections.emptyList();
        final String msg = LRB.getLocalizedStringByServerLocale("IAM-8020027",
            new String[] { user.getUserName() });
        logger.logp(Level.WARNING, CLASSNAME, METHODNAME, msg, ex);
      }

      if (pvList != null && !pvList.isEmpty()) {
        logger.fine("Found PolicyViolations for user: " + user.getUserName()
            + " Number of violations: " + pvList.size());
        // Get the causes for each violation
        for (PolicyViolation pv : pvList) {

          logger.fine(" => Policy Violation: Name: " + pv.getName() + " Id: " + pv.getPolicyId());

          // Causes are matched by the violation's entity id, not the policy id logged above.
          final SearchCriteria sc5 = new SearchCriteria(PolicyViolationCause.Attribute.POLICY_VIOLATION_ID.attributeName,
              pv.getEntityId(),
              SearchCriteria.Operator.EQUAL);

          sc = new SearchCriteria(sc5, sc1c, SearchCriteria.Operator.AND);

          List<PolicyViolationCause> pvcTmpList = Collections.emptyList();
          // On failure pvcTmpList stays empty, so this violation's causes are skipped while the
          // user's other violations are still searched.
          try {
            // Get the unresolved causes for the violation
            pvcTmpList = pvcManager.search(sc, retAttrs, configParams);
          } catch (Exception ex) {
            final String msg = LRB.getLocalizedStringByServerLocale("IAM-8020028",
              new String[] { user.getUserName(), pv.getName() });
            logger.logp(Level.WARNING,
              CLASSNAME,
              METHODNAME,
              msg,
              ex);
          }
          if (pvcTmpList != null && !pvcTmpList.isEmpty()) {
            logger.fine(" => Found causes for PolicyViolation: " + pv.getName() +
                " Number of causes: " + pvcTmpList.size());
            for (PolicyViolationCause pvc : pvcTmpList) {
              logger.fine(" ==> Policy Violation Cause: Name: "
                  + pvc.getName() + " Id: " + pvc.getEntityId());
            }
            // Collect the causes of all violations of the user
            pvcList.addAll(pvcTmpList);
          }
        }
      }
      // Users without causes get the shared immutable empty list, so every user has a map entry.
      // E.g. a user whose two violations have 3 and 0 unresolved causes maps to a list of 3; a
      // user with no violations maps to an empty list.
      if (pvcList.isEmpty()) {
        // back to empty again
        pvcList = Collections.emptyList();
      }

      logger.fine(CLASSNAME + ":" + METHODNAME
          + ": pvcList for userIdPVCMap. UserId: " + user.getId()
          + " pvcList.size: " + pvcList.size());
      userIdPVCMap.put(user.getId(), pvcList);
    }

    SRMStopWatch loadRoleGrantsSW = thisThreadSW.getStopWatch("02-Load Roles");
    loadRoleGrantsSW.resume();
    // Grants for all requested ids come back in one call. Users missing from the map are given an
    // empty list below, so later code never sees null grants.
    Map<Long, List<RoleGrant>> userIdRoleGrantsMap = roleService.getRoleGrantsMap(userIds);

    if (logger.isLoggable(Level.FINEST) && userIdRoleGrantsMap.size() > 0) {
      sb.setLength(0);
      for (Map.Entry<Long, List<RoleGrant>> entry : userIdRoleGrantsMap.entrySet()) {
        sb.append("User[").append(entry.getKey()).append(", Roles[");
        for (RoleGrant roleGrant : entry.getValue()) {
          sb.append(roleGrant.getRoleId()).append(",");
        }
        // Drops the trailing comma after the user's last role id; the later setLength drops the
        // comma after the last user entry.
        sb.setLength(sb.length() - 1);
        sb.append("],");
      }

      sb.setLength(sb.length() - 1);
      logger.log(Level.FINEST, "RiskAggregationServiceImpl.aggregateRiskForUsers " + sb.toString());
    }

    // Attaches grants to each User and sums them for the role stopwatch, e.g. users with 2 and 3
    // grants give a count of 5.
    int roleGrantCount = 0;
    for (User user : users) {
      List<RoleGrant> roleGrants = userIdRoleGrantsMap.get(user.getId());
      if (null == roleGrants) {
        roleGrants = Collections.emptyList();
      }

      logger.log(Level.FINEST, "User:" + user + " RoleGrants:" + roleGrants);
      user.setRoleGrants(roleGrants);
      roleGrantCount += roleGrants.size();
    }
    loadRoleGrantsSW.suspend(roleGrantCount);
    SRMStopWatch loadRoleCatalogsSW = thisThreadSW.getStopWatch("02.1-Load Roles from Catalog");
    loadRoleCatalogsSW.resume();
    // preload catalog entries for all relevant roles
    List<Long> roleIds = RiskUtils.findAllRoleIds(users);
    logger.log(Level.FINEST, "RoleIds:" + roleIds);
    List<Catalog> rolesFromCatalog = roleService.findCatalogs(roleIds);
    if (logger.isLoggable(Level.FINEST) && rolesFromCatalog != null) {
      sb.setLength(0);
      sb.append("Catalog Items for Roles:");
      for (Catalog catalog : rolesFromCatalog) {
        sb.append(catalog);
      }
      logger.log(Level.FINEST,
        "RiskAggregationServiceImpl.aggregateRiskForUsers " + sb.toString());
    }
    // A null catalog result is counted as zero items.
    loadRoleCatalogsSW.suspend(rolesFromCatalog != null ? rolesFromCatalog.size() : 0);

    SRMStopWatch loadAccountsSW = thisThreadSW.getStopWatch("03-Load Accounts and Entitlement Assignments");
    loadAccountsSW.resume();
    Map<Long, List<Account>> userIdAccountsMap;

    // The two supported scopes differ only in the numeric argument passed to the account service.
    // Any other scope, including null, throws a RuntimeException before anything is written.
    if (RiskContext.AccountScanScope.ALL_ACCOUNTS.equals(riskContext.getAccountScanScope())) {
      userIdAccountsMap = accountService.getUserAccountsMap(userIds, 0, riskContext, 1, null);

    } else if ( RiskContext.AccountScanScope.ACTIVE_ACCOUNTS.equals(riskContext.getAccountScanScope())) {
      userIdAccountsMap = accountService.getUserAccountsMap(userIds, 0, riskContext, 2, null);
    } else {
      throw new RuntimeException("Account Scan Scope not implemented: " + riskContext.getAccountScanScope());
    }

    if (logger.isLoggable(Level.FINEST) && userIdAccountsMap.size() > 0) {
      sb.setLength(0);
      for (Map.Entry<Long, List<Account>> entry : userIdAccountsMap.entrySet()) {
        sb.append("User[").append(entry.getKey()).append(", Accounts[");
        for (Account account : entry.getValue()) {
          sb.append(account).append(",");
        }
        sb.setLength(sb.length() - 1);
        sb.append("],");
      }

      sb.setLength(sb.length() - 1);
      logger.log(Level.FINEST,
        "RiskAggregationServiceImpl.aggregateRiskForUsers " + sb.toString());
    }

    // Unlike role grants, accounts are set as found, so a user absent from the map gets null
    // accounts. Both the count below and findAllAppInstanceIds skip null.
    int accountCount = 0;
    for (User user : users) {
      logger.log(Level.FINEST, "RiskAggregationServiceImpl.aggregateRiskForUsers User:" + user);
      List<Account> accounts = userIdAccountsMap.get(user.getId());
      user.setAccounts(accounts);
      if (accounts != null) {
        accountCount += accounts.size();
      }
    }
    loadAccountsSW.suspend(accountCount);
    SRMStopWatch loadAccountCatalogsSW = thisThreadSW.getStopWatch("03.1-Load AppInstances from Catalog");
    loadAccountCatalogsSW.resume();
    // preload catalog entries for all relevant AppInstances
    List<Long> appInstancesIds = findAllAppInstanceIds(users);
    List<Catalog> appInstanceCatalogItems = accountService.findCatalogs(appInstancesIds);
    if (logger.isLoggable(Level.FINEST) && appInstanceCatalogItems != null) {
      sb.setLength(0);
      sb.append("Catalog Items for AppInstances:");
      for (Catalog catalog : appInstanceCatalogItems) {
        sb.append(catalog);
      }
      logger.log(Level.FINEST,
        "RiskAggregationServiceImpl.aggregateRiskForUsers " + sb.toString());
    }
    loadAccountCatalogsSW.suspend(appInstanceCatalogItems != null ? appInstanceCatalogItems.size() : 0);
    SRMStopWatch lastCertificationActionsSW = thisThreadSW.getStopWatch("04-Load Last Certification Actions");
    lastCertificationActionsSW.resume();
    // load all last certification decisions for all users
    List<LastCertDecision> lastCertificationDecisions = new ArrayList<LastCertDecision>();
    lastCertificationDecisions = certificationServiceInternal.findLastCertificationDecisionsForUsers(userIds);

    if (logger.isLoggable(Level.FINEST) && lastCertificationDecisions != null) {
      sb.setLength(0);
      sb.append("Last Certification Decisions:");
      for (LastCertDecision lastCertDecision : lastCertificationDecisions) {
        sb.append(lastCertDecision);
      }
      logger.log(Level.FINEST, "RiskAggregationServiceImpl.aggregateRiskForUsers " + sb.toString());
    }
    lastCertificationActionsSW.suspend(lastCertificationDecisions != null ? lastCertificationDecisions.size() : 0);
    // One millisecond before now, taken after all loading and before any risk is set or
    // calculated. Each find*ToUpdate call below receives this same date when selecting the items
    // to write.
    final java.util.Date cutOffDate = new Date(System.currentTimeMillis() - 1);
    logger.log(Level.FINEST,
      "RiskAggregationServiceImpl.aggregateRiskForUsers aggregateRiskForUsers.cutOffDate:" +
        cutOffDate);
    // Item risks are set on the objects attached to each user, from the catalog entries, causes,
    // configuration and certification decisions loaded above. This happens before
    // calculateRisksForUsers receives the users.
    RiskUtils.setRoleGrantRisks(users, rolesFromCatalog, userIdPVCMap, riskConfig);
    RiskUtils.setAccountRisks(users, appInstanceCatalogItems, userIdPVCMap, riskConfig);
    RiskUtils.setEntitlementAssignmentRisks(users, userIdPVCMap, riskConfig);
    RiskUtils.setLastCertificationDecisionsAndRisks(users, lastCertificationDecisions, riskConfig);

    SRMStopWatch calcRisksForUsersSW = thisThreadSW.getStopWatch("05-Calculate User Risks");
    calcRisksForUsersSW.resume();
    // The exceptions list and context are passed straight through to the helper.
    riskAggregationHelper.calculateRisksForUsers(users, excs, riskContext);

    calcRisksForUsersSW.suspend(users.size());

    // Writes run in the order accounts, entitlement assignments, role grants, then users, each
    // timed with the number of rows handed to the service.
    List<Account> accountsToUpdate = RiskUtils.findAccountsToUpdate(users, cutOffDate);

    SRMStopWatch updateAccountsSW = riskContext.getMTSRMStopWatches().getStopWatch("06-Update Accounts Risk Atts in DB");
    updateAccountsSW.resume();
    accountService.updateAccountsRiskAttributes(accountsToUpdate);
    updateAccountsSW.suspend(accountsToUpdate.size());

    List<AccountAttributeValue> accountAttributeValuesToUpdate =
      RiskUtils.findAccountsAttributeValuesToUpdate(users, cutOffDate);

    SRMStopWatch updateAccountAttValsSW = thisThreadSW.getStopWatch("07-Update Entitlement Assignment Risks in DB");
    updateAccountAttValsSW.resume();
    accountService.updateAccountsAttributeValueRiskAttributes(accountAttributeValuesToUpdate);
    updateAccountAttValsSW.suspend(accountAttributeValuesToUpdate.size());

    List<RoleGrant> guRolesToUpdate = RiskUtils.findRoleGrantsToUpdate(users, cutOffDate);

    SRMStopWatch updateRolesSW = thisThreadSW.getStopWatch("08-Update Role Grant Risks in DB");
    updateRolesSW.resume();
    roleService.updateRoleGrantRiskAttributes(guRolesToUpdate);
    updateRolesSW.suspend(guRolesToUpdate.size());

    SRMStopWatch updateUsersSW = thisThreadSW.getStopWatch("09-Update User Risks in DB");
    updateUsersSW.resume();
    // Every loaded user, not only changed ones, is stamped with the date taken at the start and
    // written.
    for (User user : users) {
      user.setRiskUpdateDate(usrRiskUpdateDate);
    }
    userService.updateUserRiskAttributes(users);
    updateUsersSW.suspend(users.size());

    // The stopwatch report is logged at Level.ALL but is only built when FINEST is enabled.
    if (logger.isLoggable(Level.FINEST)) {
      logger.log(Level.ALL, thisThreadSW.preetyPrintAllThreadsStopWatches());
    }

    logger.log(Level.FINEST, "End: Aggregate Risk For Users. User Ids: " + userIds);
    logger.exiting(CLASSNAME, METHODNAME);
  }


  /**
   * Collects distinct, non-null application instance ids from all accounts of the given users. The
   * HashSet removes duplicates, e.g. accounts on instances 7, 7 and 9 give 7 and 9 in no fixed
   * order. A null user list, or users without accounts, yield an empty list.
   */
  private List<Long> findAllAppInstanceIds(List<User> users) {
    Set<Long> appInstanceIds = new HashSet<Long>();

    if (users != null) {
      for (User user : users) {
        if (user.getAccounts() != null) {
          for (Account account : user.getAccounts()) {
            if (account.getAppInstanceId() != null) {
              appInstanceIds.add(account.getAppInstanceId());
            }
          }
        }
      }
    }
    return new ArrayList<Long>(appInstanceIds);
  }

  public UserService getUserService() {
    return userService;
  }

  public AccountService getAccountService() {
    return accountService;
  }

  public RoleService getRoleService() {
    return roleService;
  }

  public void setRoleService(final RoleService roleService) {
    this.roleService = roleService;
  }

  /**
   * @param userService the userService to set
   */
  public void setUserService(UserService userService) {
    this.userService = userService;
  }

  /**
   * @param accountService the accountService to set
   */
  public void setAccountService(AccountService accountService) {
    this.accountService = accountService;
  }

  public RiskAggregationHelper getRiskAggregationHelper() {
    return riskAggregationHelper;
  }

  public void setRiskAggregationHelper(RiskAggregationHelper riskAggregationHelper) {
    this.riskAggregationHelper = riskAggregationHelper;
  }

  public void setCertificationServiceInternal(CertificationServiceInternal certificationServiceInternal) {
    this.certificationServiceInternal = certificationServiceInternal;
  }

  /**
   * catalogDao is used only by setDefaultItemRisksInCatalog.
   */
  public void setCatalogDao(CatalogDao catalogDao) {
    this.catalogDao = catalogDao;
  }
}
