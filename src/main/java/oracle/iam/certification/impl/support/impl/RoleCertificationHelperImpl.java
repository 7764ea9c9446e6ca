/*
 * Builds role certifications. The main create method checks the certifier and resolves a
 * configuration, then saves the certification record. It then walks the requested role ids in
 * batches: for each batch it loads the roles, their policies and endpoints, members and
 * assignments, turns them into IDCRole line items and persists them against earlier
 * certifications. After the last batch an empty certification is deleted; otherwise statistics,
 * the workflow task, history events and notifications are set up. createCertFromItems builds a
 * certification from items reassigned to a new reviewer. setRoleCertificationManager must be
 * called before either create path.
 */
package oracle.iam.certification.impl.support.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.exception.CertificationWorkflowException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.impl.support.AbstractCertificationHelper;
import oracle.iam.certification.impl.support.RoleCertificationHelper;
import oracle.iam.certification.manager.RoleCertificationManager;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPoint;
import oracle.iam.certification.vo.IDCPolicy;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.oimcommon.vo.ApplicationInstance;
import oracle.iam.oimcommon.vo.MTSRMStopWatches;
import oracle.iam.oimcommon.vo.Policy;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.RolePolicyAssociation;
import oracle.iam.oimcommon.vo.SRMStopWatch;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.UserRoleAssignment;
import oracle.iam.oimcommon.vo.base.AbstractEntity;
import oracle.iam.scheduler.vo.TaskSupport;

import org.springframework.util.StopWatch;

/**
 * Works with collaborators inherited from the abstract base (idcManager, idcUtil, the role, user
 * and policy services, stats and history helpers) plus the role certification manager set through
 * its setter.
 */
public class RoleCertificationHelperImpl extends AbstractCertificationHelper implements RoleCertificationHelper {


  /**
   * Public label for this helper's certification type; the methods in this class do not read it.
   */
  public static final String CERT_TYPE = "Role";
  /**
   * Injected through setRoleCertificationManager. Both create paths call it to insert endpoint
   * UDFs, fill org and manager names, persist batches, start the task and copy reassigned items,
   * so it must be set before either runs.
   */
  private RoleCertificationManager roleCertificationManager;


  /**
   * Create a role certification for the given certifier (can be User or Role) Automatically copies the associated
   * entities, associations from the CATALOG db.
   */
  @Override
  public IdentityCertification createRoleCertification(String certificationName, AbstractEntity certifier,
      boolean incremental, Date incrementalBaseDate, boolean incrementalWithPreviousStatus, Date certificationPeriod,
      Date certificationEndDate, Set<Long> roleIds, Set<Long> setOfUserIds, IDCConfiguration configuration,
      String certificationCreator, CertificationCreationContext context) throws AlreadyExistsException,
      InvalidArgumentException {
    // Passes a null business unit, so the open-certification check and initialization run without
    // one.
    return createRoleCertification(certificationName, certifier, incremental, incrementalBaseDate,
        incrementalWithPreviousStatus, null, certificationPeriod, certificationEndDate, roleIds, setOfUserIds,
        configuration,certificationCreator, context);
  }


  /**
   * Create a role certification for the given certifier (can be User or Role) Automatically copies the associated
   * entities, associations from the CATALOG db.
   */
  @Override
  @Deprecated
  public IdentityCertification createRoleCertification(String certificationName, AbstractEntity certifier,
      boolean incremental, Date incrementalBaseDate, boolean incrementalWithPreviousStatus, Long businessUnitId,
      Date certificationPeriod, Date certificationEndDate, Set<Long> roleIds, IDCConfiguration configuration,
      String certificationCreator, CertificationCreationContext context) throws AlreadyExistsException,
      InvalidArgumentException {
    // Passes null user ids, so every member of each role is kept, subject to the
    // self-certification and active-status filters.
    return createRoleCertification(certificationName, certifier, incremental, incrementalBaseDate,
        incrementalWithPreviousStatus, businessUnitId, certificationPeriod, certificationEndDate, roleIds, null,
        configuration, certificationCreator, context);
  }


  /**
   * Create a role certification for the given certifier (can be User or Role) Automatically copies the associated
   * entities, associations from the CATALOG db.
   */
  @Override
  public IdentityCertification createRoleCertification(String certificationName, AbstractEntity certifier,
      boolean incremental, Date incrementalBaseDate, boolean incrementalWithPreviousStatus, Long businessUnitId,
      Date certificationPeriod, Date certificationEndDate, Set<Long> roleIds, Set<Long> userIds,
      IDCConfiguration configuration, String certificationCreator, CertificationCreationContext context)
      throws AlreadyExistsException, InvalidArgumentException {
    // Passed as the method name to the stop-request warnings logged with logp.
    final String METHODNAME = "createRoleCertification";

    // An invalid certifier is not an error here. A localized message goes into the context and
    // null comes back before anything is saved. A null certifier gets an empty string as its
    // display name.
    if (!CertificationUtil.isValidCertifier(certifier)) {
      context.addMessage(LRB.getLocalizedStringByServerLocale(
          "IAM-8030109",
          new String[] {
              certificationName,
              certifier != null ? CertificationUtil
                  .getCertifierDisplayName(certifier) : "" }));
      logger.warning("---> Invalid certifier selection for certification " + certificationName);
      logger.warning("---> Certifier is not valid(may be inactive user). Skipping certification "
          + certificationName + " for this certifier: " + (certifier != null ? CertificationUtil.getCertifierDisplayName(certifier) : ""));
      return null;
    }

    // Get configuration, if none has been explicitly passed in, use the
    // default one.
    if (configuration == null) {
      // Fallback order is the explicit argument, then the stored configuration, then a fresh
      // IDCConfiguration with its defaults. Later configuration calls therefore never see null.
      configuration = loadConfiguration();
      if (configuration == null) {
        configuration = new IDCConfiguration();
      }
    }

    // Make sure we're not breaking any rules
    checkMultipleOpenCertifications(12, certifier.getId(), businessUnitId, configuration);

    // Times the whole creation; the result is logged with the certification at the end.
    StopWatch sw = new StopWatch();
    sw.start("createCertification");
    logger.fine("---> creating " + (incremental ? "incremental" : "full") + " type 'role'"
        + " certification '" + certificationName + "'");

    // Save the new certification
    IdentityCertification idc = initialize(certificationName, 12,
        certifier, incremental, incrementalBaseDate, incrementalWithPreviousStatus, businessUnitId, certificationPeriod, certificationEndDate,
        configuration,certificationCreator);

    List<String> excludeProperties = new ArrayList<String>();
    excludeProperties.add("class");
    excludeProperties.add("new");
    excludeProperties.add("id");
    excludeProperties.add("globalUsers");
    excludeProperties.add("getGlobalUserAssociations");
    excludeProperties.add("policies");
    excludeProperties.add("roles");

    // Line items are claimed automatically when auto claim is allowed or
    // the role owner step is skipped.
    boolean defaultRoleBelongsToMe = configuration.isAllowAutoClaim();
    // The flag set here marks every IDCRole built below as claimed by "System". It also triggers
    // the claim-automatically event after the task is created.
    if (configuration.isSkipRoleOwnerStep1()) {
      defaultRoleBelongsToMe = true;
    }

    // Sum of the counts returned by persistRolesBatch across all batches. If every batch is
    // skipped it stays zero, and the certification is then deleted.
    int totalIDCRoles = 0;
    // May be null. When present, its stop flag is checked before each batch loads roles and again
    // before the batch is persisted.
    TaskSupport taskObj = context.getCertificationCreationTask();

    // Initialize the certification and load the previous certifications
    idcManager.initializeCertification(idc);
    // Loaded once and passed to every persistRolesBatch call.
    List<IdentityCertification> previousCertifications = getPreviousCertifications(idc);

    //Start TimingsStuff
    MTSRMStopWatches stopWatches =
      new MTSRMStopWatches("Begin createRoleCertification batch size: " + getRolesBatchSize());

    // Each timer is resumed before a service call and suspended after it with the number of items
    // handled. All of them are printed at fine level after each batch.
    SRMStopWatch getRoles = stopWatches.getStopWatch("idcUtil.getRoles()");
    SRMStopWatch loadPolicies = stopWatches.getStopWatch("policyService.loadPoliciesByRole");
    SRMStopWatch getUsersByRole = stopWatches.getStopWatch("roleService.getUsersByRole");
    SRMStopWatch getRoleUserAssignments =
      stopWatches.getStopWatch("roleService.getRoleUserAssignments");
    SRMStopWatch RolePolicies = stopWatches.getStopWatch("Certify Role Policies");
    SRMStopWatch compareUsers = stopWatches.getStopWatch("User Role copy (beanUtils)");
    SRMStopWatch persistBatch = stopWatches.getStopWatch("persistRolesBatch");

    //Cache locations for users to avoid hitting the DB repeatedly
    Map<Long, String> organizationIdNameMap = new HashMap<Long, String>();
    // Both caches are created outside the batch loop and passed to every
    // populateOrgAndManagerInfoForRoleUsers call, so one map per kind serves all batches.
    Map<Long, String> managerIdUsernameMap = new HashMap<Long, String>();

    // Maps application instance ids to resource type names and is used when resolving endpoints
    // for role policies; it defaults to empty if none is returned.
    Map<Long, String> appIdResourceNameMap = idcManager.getAppInstanceResourceTypeMap();
    if (appIdResourceNameMap == null) {
      appIdResourceNameMap = new HashMap<Long, String>();
    }
    // The loop advances only through next(), so each early continue calls next() first to avoid
    // repeating the same batch.
    ListBatcher<Long> roleIdsBatcher = new ListBatcher<Long>(roleIds, getRolesBatchSize());
    while (roleIdsBatcher.hasValues()) {
      long batchTime = System.currentTimeMillis();
      logger.info("createRoleCertification: Starting batch " + roleIdsBatcher.getCurrentBatchNumber()
          + " of " + roleIdsBatcher.getNumberOfBatches() + " for certification " + certificationName);

      // A stop request before loading a batch ends creation with null, after logging the current
      // and total batch numbers.
      if (taskObj != null && taskObj.isStop()) {
        String batchNum = "" + roleIdsBatcher.getCurrentBatchNumber();
        String numBatches = "" + roleIdsBatcher.getNumberOfBatches();
        logger.logp(Level.WARNING, getClass().getName(), METHODNAME, LRB
            .getLocalizedStringByServerLocale("IAM-8030135", new String[] {
                batchNum, numBatches, certificationName }));
        return null;
      }
      getRoles.resume();
      List<Role> roles = idcUtil.getRoles(roleIdsBatcher.getValues());
      // A null or empty role lookup skips to the next batch.
      if (roles == null || roles.isEmpty()) {
        roleIdsBatcher.next();
        continue;
      }
      // Filled per batch from the active members turned into line items, then handed with the
      // shared caches to the org and manager lookup.
      Set<Long> organizationIdsForBatch = new HashSet<Long>();
      Set<Long> managerIdsForBatch = new HashSet<Long>();

      getRoles.suspend(roles.size());
      List<Role> rolesInCatalog = new ArrayList<Role>();
      for (Role role : roles) {
        // A role needs a catalog entry marked certifiable. Other roles are reported in the context
        // and logged, but the rest of the batch goes on.
        if ((role.getCatalog() == null) || !role.getCatalog().isCertifiable()) {
          context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030127",
            new String[] { role.getName() }));
          logger.warning("role :" + role.getName() + " is not certifiable or "
              + "does not appear in the catalog, wont be included in certification");
          continue;
        }
        rolesInCatalog.add(role);
      }
      // Every role in this batch was filtered out, so move to the next one.
      if (rolesInCatalog == null || rolesInCatalog.isEmpty()) {
        roleIdsBatcher.next();
        continue;
      }

      // Load policies for roles
      // TODO: bulk load policies for all roles in the batch
      if (configuration.isCertifyRolePolicies()) {
        // Each role ends up with a non-null policy list even when the service returns null, so the
        // later hasPolicies check sees an empty list instead.
        for (Role role : rolesInCatalog) {
          // Load policies
          logger.fine(" --> loading policies for role: " + role.getName());
          loadPolicies.resume();
          List<Policy> policies = policyService.loadPoliciesByRole(role, context);
          if (policies != null) {
            role.setPolicies(policies);
          } else {
            role.setPolicies(new ArrayList<Policy>());
          }
          loadPolicies.suspend(policies != null ? policies.size() : 0);
        }
      }

      // Keyed by IAM endpoint id and passed to createIDCPoliciesFromPolicy for every policy. It
      // stays empty when role policies are not certified.
      Map<Long, IDCEndPoint> appInstanceMap = new HashMap<Long, IDCEndPoint>();
      if (configuration.isCertifyRolePolicies()) {
        RolePolicies.resume();
        // A set, so an application instance shared by several policies or roles is resolved only
        // once.
        Set<Long> appInstanceIds = new HashSet<Long>();
        for (Role rol : rolesInCatalog) {
          List<Policy> policiesInRole = rol.getPolicies();
          if (policiesInRole == null)
            continue;

          for (Policy pol : policiesInRole) {
            List<ApplicationInstance> applicationInstances = pol.getApplicationInstances();
            if (applicationInstances != null && applicationInstances.size() > 0) {
              for (ApplicationInstance applicationInstance : applicationInstances) {
                appInstanceIds.add(applicationInstance.getId());
              }
            }
          }
        }

        // TODO: bulk load endpoints
        // Copy/insert endpoints if necessary.
        List<IDCEndPoint> idcEndPoints = getIDCEndpoints(appInstanceIds, appIdResourceNameMap);
        // find subset of endpoints to certify (based on config parameters)
        List<IDCEndPoint> idcEndPointstoSnapshot = findAppInstancesToSnapshot(idcEndPoints);
        // Insert the list of new endpoints
        if (idcEndPointstoSnapshot != null && idcEndPointstoSnapshot.size() > 0) {
          idcManager.insertIDCEndPoints(idcEndPointstoSnapshot);
          // Insert the app instance UDFs of the new endpoints
          roleCertificationManager.insertRoleCertAppInstUDFs(idcEndPointstoSnapshot);
          }

        // Existing endpoints that already have an id go in first. The snapshot list is added after
        // them, so for the same IAM endpoint id the snapshot entry replaces the earlier one.
        for (IDCEndPoint ep : idcEndPoints) {
          if (ep.getId() != null) {
            appInstanceMap.put(ep.getIamEndPointId(), ep);
          }
        }
        for (IDCEndPoint ep : idcEndPointstoSnapshot) {
          appInstanceMap.put(ep.getIamEndPointId(), ep);
        }
        RolePolicies.suspend();
      }

      //now build the IDC roles of this batch
      //and keep track of all unique organization/manager ids of their users.

      logger.fine("creating IDC Roles...");
      // Built fresh for each batch; only roles with members or policies to certify are added.
      List<IDCRole> idcRoles = new ArrayList<IDCRole>();
      for (Role role : rolesInCatalog) {
        logger.fine(" --> role: " + role.getName());

        // Load members
        if (configuration.isCertifyRoleMembers()) {
          // Members are loaded in two steps: user ids for the role, then the user objects for
          // those ids.
          getUsersByRole.resume();
          logger.fine(" --> loading users for role: " + role.getName());
          List<Long> memberIds = roleService.getUserIdsByRole(role.getId());
          List<User> globalUsers = userService.getUsers(memberIds);
          getUsersByRole.suspend(globalUsers != null ? globalUsers.size() : 0);
          if (globalUsers != null) {
            // A non-empty userIds set narrows members to that set; null or empty keeps them all.
            if (userIds != null && !userIds.isEmpty()) {
              logger.fine("have to include only selected users: " + userIds);
              Iterator<User> iter = globalUsers.iterator();
              while (iter.hasNext()) {
                User u = iter.next();
                if (!userIds.contains(u.getId())) {
                  iter.remove();
                  logger.fine(" user: " + u.getUserName()
                      + " skipped as its not included in "
                      + " list of users to be included");
                }
              }
            }

            // Removes the member whose id equals the certifier's id, comparing the Long ids with
            // equals.
            if (configuration.isDisallowSelfCertification()) {
              logger.fine("self certification is disabled");
              Iterator<User> iter = globalUsers.iterator();
              while (iter.hasNext()) {
                User u = iter.next();
                if (certifier.getId().equals(u.getId())) {
                  iter.remove();
                  logger.fine(" user: " + u.getUserName()
                      + " wont be included as he is " + "the certifier and "
                      + " self certification is disabled");
                }
              }
            }
            // The users are set only when the lookup returned non-null; otherwise role.getUsers()
            // keeps whatever the Role already held.
            role.setUsers(globalUsers);
            logger.fine(" --> found : " + globalUsers.size() + " users for role");
          }
          logger.fine(" --> loading user to role associations for role: " + role.getName());
          getRoleUserAssignments.resume();
          // These assignments provide the per-user risk, SoD and provisioning values copied onto
          // each IDCRoleUser below.
          List<UserRoleAssignment> userRoles = this.roleService.getRoleUserAssignments(role);
          getRoleUserAssignments.suspend( userRoles != null ? userRoles.size() : 0 );
          if (userRoles != null) {
            role.setUserRoleAssignments(userRoles);
            logger.fine(" --> found : " + userRoles.size() + " user assignments for role");
          }

        } else {
          logger.fine("certifyRoleMembers is false, no role memebers would be included");
        }
        // Each flag needs its configuration switch plus a non-empty list. A role with neither
        // never becomes an IDCRole, and its org and manager ids are not collected.
        boolean hasMembers =
            configuration.isCertifyRoleMembers() && role.getUsers() != null
                && !role.getUsers().isEmpty();
        boolean hasPolicies =
            configuration.isCertifyRolePolicies() && role.getPolicies() != null
                && !role.getPolicies().isEmpty();

        // To include or not to include a role?
        if (!hasMembers && !hasPolicies)
          continue;

        // Create and populate IDCRole
        IDCRole idcr = copyIAMRole(role);
        logger.fine(" --> created IDCRole name: " + idcr.getRoleName() + " id: " + idcr.getId()
            + " IamId: " + idcr.getIAMRoleId());

        // Create any policies
        if (hasPolicies) {
          logger.fine("----> creating IDC Policy");

          // Associations come back keyed by id and default to empty. Their values become the
          // role's policy associations, which feed the three per-policy lookups below.
          Map<Long, RolePolicyAssociation> rpaMap = idcManager.getRolePolicyAssociations(role);
          if (rpaMap == null) {
            rpaMap = new HashMap<Long, RolePolicyAssociation>();
          }
          List<RolePolicyAssociation> rpaList = new ArrayList<RolePolicyAssociation>(rpaMap.values());
          role.setPolicyAssociations(rpaList);

          // Keyed by policy id, so a duplicate policy id among the associations keeps the last
          // one. A policy with no association gets null risk and decision values.
          Map<Long, Integer> policyIdSummaryRiskMap = new HashMap<Long, Integer>();
          Map<Long, Integer> policyIdItemRiskMap = new HashMap<Long, Integer>();
          Map<Long, Integer> policyIdLastDecisionMap = new HashMap<Long, Integer>();
          for (RolePolicyAssociation rpa : role.getPolicyAssociations()) {
            policyIdSummaryRiskMap.put(rpa.getPolicyId(), rpa.getSummaryRisk());
            policyIdItemRiskMap.put(rpa.getPolicyId(), rpa.getItemRisk());
            policyIdLastDecisionMap.put(rpa.getPolicyId(),
                rpa.getLastCertificationDecision());
          }
          for (Policy p : role.getPolicies()) {
            if (p == null)
              continue;
            Long pId = p.getId();
            Integer pSummRisk = policyIdSummaryRiskMap.get(pId);
            Integer pItemRisk = policyIdItemRiskMap.get(pId);
            Integer pLastDecision = policyIdLastDecisionMap.get(pId);

            // One Policy may produce several IDCPolicy entries. A null result is skipped, and the
            // IDCRole's policy list is created when the first non-null result arrives.
            List<IDCPolicy> idcps =
                idcUtil.createIDCPoliciesFromPolicy(idcManager, role, p, pSummRisk, pItemRisk,
                    pLastDecision, appInstanceMap);
            if (idcps == null)
              continue;
            if (idcr.getPolicies() == null)
              idcr.setPolicies(new ArrayList<IDCPolicy>());
            idcr.getPolicies().addAll(idcps);
          }
          // The count is logged only when at least one policy produced a non-null result.
          if (idcr.getPolicies() != null) {
            logger.fine("----> created " + idcr.getPolicies().size() + " IDC Policies");
          }
        } // end if hasPolicies

        // Create any users
        if (hasMembers) {
          // Add users to the role
          logger.fine(" ---> role.getGlobalUsers.size = " + role.getUsers().size());
          List<IDCRoleUser> users = new ArrayList<IDCRoleUser>();
          List<UserRoleAssignment> gurCollection = role.getUserRoleAssignments();
          // Indexed by user id; a later assignment for the same user replaces an earlier one.
          Map<Long, UserRoleAssignment> userIdToAssociation =
              new HashMap<Long, UserRoleAssignment>();
          if (gurCollection != null) {
            Iterator gurIter = gurCollection.iterator();
            while (gurIter.hasNext()) {
              UserRoleAssignment gur = (UserRoleAssignment) gurIter.next();
              userIdToAssociation.put(gur.getUserId(), gur);
            }
          }
          compareUsers.resume();
          // An inactive member produces no IDCRoleUser and adds no organization or manager id.
          // getStatus() must be non-null here.
          for (User gu : role.getUsers()) {
              // Only active users can be added to the list for certification.
          	if(gu.getStatus().equals(User.UserStatus.Active)){
          		 // Create idcUser
              	 IDCRoleUser idcUser = idcUtil.createIDCRoleUserFromUser(gu);
          	     idcUser.setIamUserId(gu.getId());

                 // Assignment values are copied only when the user has an assignment; otherwise
                 // those fields keep the IDCRoleUser defaults.
                 UserRoleAssignment uraTmp = userIdToAssociation.get(gu.getId());
                 if (uraTmp != null) {
                   idcUser.setOpenSodViolations(uraTmp.getOpenSod());
                   idcUser.setSodRisk(uraTmp.getSODRisk());
                   idcUser.setProvisioningMethod(uraTmp.getProvisioningMethod());
                   idcUser.setProvisionedBy(uraTmp.getProvisionedBy());
                   idcUser.setLastCertificationDecision(uraTmp.getLastCertificationDecision());
                   idcUser.setProvMechRisk(uraTmp.getProvMechRisk());
                   idcUser.setLastCertRisk(uraTmp.getLastCertRisk());
                   idcUser.setAssignmentSummaryRisk(uraTmp.getSummaryRisk());
                 }
                 // Only ids of users actually added are collected, so lookups cover just the users
                 // that appear in line items.
                 organizationIdsForBatch.add( gu.getOrganizationId() );
                 managerIdsForBatch.add( gu.getManagerId() );

                 users.add(idcUser);
                 logger.fine(" ---> Added IDCUser: " + idcUser.getUserName() + " ID: "
                    + idcUser.getId() + " IamID: " + idcUser.getIamUserId());
          	}

           
          }
          // hasMembers was decided before the status filter, so a role whose members are all
          // inactive is still added with an empty user list.
          idcr.setUsers(users);
          compareUsers.suspend(users.size());
        } // end if hasMembers

        // Claim the line item automatically for the system.
        if (defaultRoleBelongsToMe) {
          // Stamped with the creation time as the claim date.
          idcr.setCertified(CertificationConstants.LINE_ITEM_CLAIMED);
          idcr.setCertificationDate(new Date());
          idcr.setCertifiedBy("System");
        }

        // Add to master list
        idcRoles.add(idcr);
      }
      // Fills organization and manager names for this batch's IDCRoles from the ids collected
      // above and the shared caches.
      roleCertificationManager.populateOrgAndManagerInfoForRoleUsers(
          idcRoles,
          organizationIdsForBatch,
          organizationIdNameMap,
          managerIdsForBatch, managerIdUsernameMap);

      // A second stop check after the batch is built but before it is persisted, so a stop seen
      // here means this batch is never written.
      if (taskObj != null && taskObj.isStop()) {
        String batchNum = "" + roleIdsBatcher.getCurrentBatchNumber();
        String numBatches = "" + roleIdsBatcher.getNumberOfBatches();
        logger.logp(Level.WARNING, getClass().getName(), METHODNAME, LRB
            .getLocalizedStringByServerLocale("IAM-8030136", new String[] {
                batchNum, numBatches, certificationName }));
        return null;
      }
      persistBatch.resume();
      // Persists this batch's IDCRoles against the certification and the previous certifications.
      // The returned count is added to the total and recorded as the timer's item count.
      int n = roleCertificationManager.persistRolesBatch(idc, idcRoles, previousCertifications);
      totalIDCRoles += n;
      persistBatch.suspend(n);
      logger.fine(stopWatches.preetyPrintAllThreadsStopWatches());
      //Timing stuff end


      long batchTimeSecs = (System.currentTimeMillis() - batchTime) / 1000;
      // The elapsed time is cut to whole seconds by integer division: 2,500 ms logs as 2.
      logger.info("createRoleCertification: Finished batch " + roleIdsBatcher.getCurrentBatchNumber() +
       " of " + roleIdsBatcher.getNumberOfBatches() + " for certification " + certificationName +
       ". Time taken: " + batchTimeSecs + " (secs)");
       // Advancing after persistence moves on to the next batch of role ids.
       roleIdsBatcher.next();
    } //end while roleIdsBatcher has values

    // No role was persisted in any batch. A message is chosen by the incremental flag, the
    // certification record is deleted, and null is returned.
    if (totalIDCRoles <= 0) {
      String messageId = (incremental ? "IAM-8030120" : "IAM-8030119");
      context.addMessage(LRB.getLocalizedStringByServerLocale(messageId,
        new String[] { certificationName }));

      logger.fine("Certification '" + idc.getName() + "' has no roles to certify");
      idcManager.deleteCertification(idc);
      return null;
    }

    // Line item statistics are inserted first, then the certification's counters are updated from
    // them.
    certStatsDao.insertLineItemStatsForCert(idc.getId(), idc.getType());
    // Make sure we finally init the statistics.
    idcManager.updateCertificationUpdateStats(idc);

    // On a workflow failure a localized message is added to the context before the exception is
    // rethrown, so the caller gets both.
    try {
      roleCertificationManager.initializeCertificationTask(idc, idc.getCertifier());
    } catch (CertificationWorkflowException wfe) {
      context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030131", new String[] {}));
      throw wfe;
    }

    // Looks up tasks by certification id and current state. The first task's uid, or null when
    // there is none, is recorded on the generate and P1 events.
    List<CertificationTaskInfo> certTaskInfo =
        certificationTaskManager.getTaskInfo(idc.getId(), idc.getCertificationState());
    String taskUid = null;
    if (!certTaskInfo.isEmpty()) {
      taskUid = certTaskInfo.get(0).getUid();
    }
    insertGenerateScheduledEvent(idc, taskUid);

    // The reviewers-in-role type is passed only when the certifier is a Role; a user certifier
    // passes null.
    actionHistoryHelper.insertEnterP1Event(idc, idc.getCreateDate(), taskUid, (certifier instanceof Role) ? CertificationConstants.CERTIFIER_TYPE_REVIEWERS_IN_ROLE : null);

    // Matches the claim set on each IDCRole in the batches, so history shows the automatic claim.
    if (defaultRoleBelongsToMe) {
      insertClaimAutomaticallyEvent(idc);
    }

    // Send the notification
    idcUtil.sendNotifications(idc);

    // The logged text includes the stop watch summary of the whole creation.
    logCertification("certification created, took " + sw, idc);
    return idc;
  }


  /*
   * Skeleton copy code from IAM-Role
   */
  private IDCRole copyIAMRole(Role role) {
    // Copies the IAM role fields, then overlays the catalog fields, so the catalog entity name
    // replaces the role name. A null role yields an empty IDCRole.
    IDCRole r = new IDCRole();
    if (role != null) {
      // Populate from IAM-Role
      r.setRoleName(role.getName());
      r.setIamRoleId(role.getId());
      r.setCreateDate(role.getCreateDate());
      r.setCreateUser(role.getCreatedBy());
      r.setUpdateDate(role.getUpdateDate());
      r.setUpdateUser(role.getUpdatedBy());
      r.setRoleDescription(role.getDescription());
      r.setItemRisk(role.getItemRisk());

      // Populate from IAM-Catalog
      if (role.getCatalog() != null) {
        r.setAuditObjective(role.getCatalog().getAuditObjectives());
        r.setRoleName(role.getCatalog().getEntityName());
        r.setEntityDisplayName(role.getCatalog().getEntityDisplayName());
        // The catalog entity type must be non-null, since toString() is called on it directly.
        r.setEntityType(role.getCatalog().getEntityType().toString());
        r.setCategory(role.getCatalog().getCategoryName());
        if (role.getCatalog().getCertifierUser() != null) {
          // The certifier user is stored as a string and parsed as a long; a non-numeric value
          // throws NumberFormatException.
          r.setDataOwner(Long.parseLong(role.getCatalog().getCertifierUser()));
        }
        // The UDF map is copied only when it is present and has at least one entry.
        if ((role.getUdfAttributeMap() != null) && (role.getUdfAttributeMap().size() > 0)) {
          r.setUdfMap(role.getUdfAttributeMap());
        }

        // Update the date
        if (role.getCatalog() != null && role.getCatalog().getUpdateDate() != null
            && (role.getUpdateDate() == null || role.getUpdateDate().before(role.getCatalog().getUpdateDate()))) {
          // Moves the source Role's update date forward to the catalog's date when the catalog is
          // newer or the role has no date.
          role.setUpdateDate(role.getCatalog().getUpdateDate());
        }
      }
    }
    // Returned unsaved; ids and persistence are handled when the batch is persisted.
    return r;
  }


  /**
   * Must be called before either create method, since both use the manager without a null check.
   */
  public void setRoleCertificationManager(RoleCertificationManager roleCertificationManager) {
    this.roleCertificationManager = roleCertificationManager;
  }


  /**
   * Builds a new role certification holding only the chosen role items from an existing one,
   * assigned to a new reviewer.
   */
  @Override
  public IdentityCertification createCertFromItems(final IdentityCertification origCert, final User origReviewer, final User newReviewer, final Set<Long> roleEntityIds,
    final String comments) throws InvalidArgumentException
  {

    logger.fine("Creating new role certification from role item list based on certification: " + origCert.getName());
    logger.fine("==> Original Certifier Id: " + origReviewer.getId());
    logger.fine("==> New Certifier Id: " + newReviewer.getId());
    // Nothing is created when there are no items; null is returned before any certification
    // exists.
    if(roleEntityIds == null || roleEntityIds.isEmpty()){
      logger.fine("==> Empty or null list of roles. No items to reassign.");
      return null;
    }

    logger.fine("==> Number of role items: " + roleEntityIds.size());

    // The new certification must be initialized before it is populated, since the items are copied
    // into it.
    IdentityCertification newCert = initializeNewCertForReassign(origCert, origReviewer, newReviewer);
    idcManager.initializeCertification(newCert);
  // Copies the selected items from the original certification and returns the task uid used by the
  // reassigned and P1 events.
  String newTaskUid = roleCertificationManager.populateRoleCertificationWithItems(origCert, newCert, newReviewer, roleEntityIds);
  certStatsDao.insertLineItemStatsForCert(newCert.getId(), newCert.getType());
  idcManager.updateCertificationUpdateStats(newCert);
  insertGenerateReassignedEvent(newCert, newTaskUid, origCert);
  actionHistoryHelper.insertEnterP1Event(newCert, newCert.getCreateDate(), newTaskUid, (newCert.getCertifier() instanceof Role) ? CertificationConstants.CERTIFIER_TYPE_REVIEWERS_IN_ROLE : null);
  // Here the claim event depends only on isAllowAutoClaim; skipping the role owner step is not
  // considered, unlike during creation.
  if(newCert.getConfiguration().isAllowAutoClaim())
    insertClaimAutomaticallyEvent(newCert);

    // Send the notification
    idcUtil.sendNotifications(newCert);

    logger.fine("Created new certification from role item list based on certification: " + origCert.getName());
    return newCert;
  }
}
