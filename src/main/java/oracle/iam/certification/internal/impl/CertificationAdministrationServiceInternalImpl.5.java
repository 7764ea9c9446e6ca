package oracle.iam.certification.internal.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import oracle.iam.certification.exception.CertificationServiceException;
import oracle.iam.certification.impl.CertificationAdministrationServiceImpl;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.CertificationDefinition;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.oimcommon.api.AccountService;
import oracle.iam.oimcommon.api.OrganizationService;
import oracle.iam.oimcommon.api.RoleService;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.Organization;
import oracle.iam.oimcommon.vo.RiskConstants;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.platform.utils.vo.OIMType;

public class CertificationAdministrationServiceInternalImpl extends CertificationAdministrationServiceImpl implements
        CertificationAdministrationServiceInternal {

    private Logger logger = SuperLogger.getLogger();

    private UserService userService;
    private OrganizationService organizationService;
    private CertificationUtil certificationUtil;
    private AccountService accountService;
    private RoleService roleService;

    /**
     * Gets the alternate certification data owner attribute values. This method gets the list of data owner attribute
     * values having accounts of certifier user
     * 
     * @param certifier the certifier user
     * @param l the data owner attribute values
     * @param context the certification creation context
     * @return the alternate certification data owner attribute values, or null if the certifier is not valid
     */
    private List<IDCEndPointAttributeValue> getAlternateDataOwnerCertAttrValues(User certifier,
            List<IDCEndPointAttributeValue> l, CertificationCreationContext context) {
        if (!CertificationUtil.isValidCertifier(certifier)) {
            return null;
        }

        List<IDCEndPointAttributeValue> alternateAttrValList = new ArrayList<IDCEndPointAttributeValue>();
        for (IDCEndPointAttributeValue v : l) {
       
            // The end point id must be set before the account lookup below, which reads it back
            // from the value. Each value in the input list is changed in place, whether or not it
            // ends up in the result.
            v.setAttributeId(accountService.getAttributeIdByEntityId(v.getIamAttributeValueId()));
            v.setEndPointId(accountService.getAppInstanceIDByEntityId(v.getIamAttributeValueId()));
            List<Account> accountsForValue = accountService.getAccountsByAttributeValue(v.getIamAttributeValueId(), v.getEndPointId(), context);
            Map<Account, User> _uMap = userService.getAccountGlobalUserMap(accountsForValue);
            // Accounts with no mapped user are skipped. A value is added once for each of its
            // accounts that maps to the certifier, so the same value can appear more than once. An
            // empty input list gives an empty list; an invalid certifier gives null.
            for (Account a : _uMap.keySet()) {
                User u = _uMap.get(a);
                if (u != null && certifier.getId().equals(u.getId())) {
                    alternateAttrValList.add(v);
                }
            }
 
        }
        return alternateAttrValList;
    }

    @Override
    public List<Long> createRoleCertificationsBySelectedRoles(CertificationDefinition certDefn, List<Long> roleIds,
            Set<Long> setOfUserIds, String certificationCreator, CertificationCreationContext context)
            throws CertificationServiceException {

        String METHODNAME = "createRoleCertificationsBySelectedRoles";

        String certificationName = certDefn.getCertificationName();
        Long certifierType = certDefn.getMainReviewerId();
        boolean incremental = certDefn.getIncremental();
        Date incrementalBaseDate = certDefn.getIncrementalBaseDate();
        boolean incrementalWithPreviousStatus = certDefn.getIncrementalWithPreviousStatus();
        Date certificationPeriod = certDefn.getCertificationPeriod();
        Date certificationEndDate = certDefn.getCertificationEndDate();

        IDCConfiguration configuration = certDefn.getConfiguration();
        Long certifierRoleId = certDefn.getReviewerRoleId();

        // A missing configuration is loaded. If loading fails or returns nothing, the default
        // configuration is used, so the steps below always see a non-null configuration.
        if (configuration == null) {
            try {
                configuration = loadCertificationConfiguration();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "-----> Could not load certification configuration, using default", e);
            }

            if (configuration == null) {
                configuration = new IDCConfiguration();
            }
        }

        List<Long> certificationIds = new ArrayList<Long>();
        // The set drops duplicate role ids, so each role is certified once. roleIds must not be
        // null.
        Set<Long> roleIdSet = new HashSet<Long>(roleIds);

        // Option 1: only roles with high item risk are certified
        if (configuration.getCertifyRoleOptions() == 1) {
            // With option 1, only the high-risk roles go on to certification. If none remain, a
            // message is recorded and an empty list is returned before any reviewer is resolved.
            roleIdSet = roleService.filterRolesByItemRisk(roleIds, RiskConstants.RISK_LEVEL_HIGH);
            if (roleIdSet == null || roleIdSet.size() == 0) {
                context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030113",
                        new String[] { certificationName }));
                logger.warning("Selected roles don't include roles with high item risk to certify");
                return certificationIds;
            }
        }

        // A non-positive main reviewer id selects a certifier type constant. Any other value,
        // including null, falls to the last branch, where it is looked up as a user id. A type
        // that matches no branch below yields an empty list.
        if (certifierType != null && certifierType <= 0) {

            if (CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD.equals(certifierType)
                    || CertificationConstants.CERTIFIER_TYPE_ROLE_OWNER_ROLE.equals(certifierType)) {
                Map<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>> customReviewersMap = new HashMap<>();

                if (CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD.equals(certifierType)) {

                    customReviewersMap = getCustomReviewersMap(certDefn, roleIdSet);
                }
                else if (CertificationConstants.CERTIFIER_TYPE_ROLE_OWNER_ROLE.equals(certifierType)) {
                    // Get reviewers from Role entities
                    customReviewersMap = certificationUtil.getReviewerEntityMap(OIMType.Role, new ArrayList<Long>(
                            roleIdSet));
                }

                // Either map may be absent. Certifications are created only when at least one of
                // the two maps has entries.
                Map<Long, Set<Long>> userReviewersToRolesMap = customReviewersMap.get(CertificationConstants.ReviewerIdType.USER);
                Map<Long, Set<Long>> roleReviewersToRolesMap = customReviewersMap.get(CertificationConstants.ReviewerIdType.ROLE);

                if ((userReviewersToRolesMap == null || userReviewersToRolesMap.isEmpty())
                        && (roleReviewersToRolesMap == null || roleReviewersToRolesMap.isEmpty())) {
                    if (CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD.equals(certifierType)) {
                        logger.warning("No certifications created. "
                                + "Unable to get ReviewersToRoles map for CustomReviewer class = "
                                + certDefn.getCustomReviewerClassName());
                    }
                    else if (CertificationConstants.CERTIFIER_TYPE_ROLE_OWNER_ROLE.equals(certifierType)) {
                        logger.warning("No certifications created. Unable to get ReviewersToRoles map for Role entities "
                                + roleIdSet);
                    }
                    return certificationIds;
                }

                // User reviewers are handled before role reviewers, so their certification ids
                // come first in the result.
                if (userReviewersToRolesMap != null) {
                    for (Long userReviewerId : userReviewersToRolesMap.keySet()) {
                        User reviewer = userService.getUser(userReviewerId);

                        if (reviewer == null) {
                            continue;
                        }

                        // The stop check runs before each certification, so a stopped job returns
                        // the ids created so far rather than an empty or partial-failure result.
                        if (jobStopped(context, METHODNAME, reviewer.getDisplayName(), certificationName)) {
                            return certificationIds;
                        }

                        List<Long> certIds = createRoleCertification(certificationName, reviewer, incremental,
                                incrementalBaseDate, incrementalWithPreviousStatus, null, certificationPeriod,
                                certificationEndDate, userReviewersToRolesMap.get(userReviewerId), setOfUserIds,
                                configuration, certificationCreator, context);

                        // createRoleCertification may return null. Only non-null results are
                        // collected.
                        if (certIds != null) {
                            certificationIds.addAll(certIds);
                        }
                    }
                }

                if (roleReviewersToRolesMap != null) {
                    for (Long roleReviewerId : roleReviewersToRolesMap.keySet()) {
                        Role certifierRole = roleService.getRole(roleReviewerId);
                        if (certifierRole == null) {
                            continue;
                        }
                        // The role's members are attached before the certification is created, so
                        // the certification is made for the role together with its current users.
                        certifierRole.setUsers(roleService.getUsersByRole(roleReviewerId));

                        if (jobStopped(context, METHODNAME, certifierRole.getName(), certificationName)) {
                            return certificationIds;
                        }

                        List<Long> certIds = createRoleCertification(certificationName, certifierRole, incremental,
                                incrementalBaseDate, incrementalWithPreviousStatus, null, certificationPeriod,
                                certificationEndDate, roleReviewersToRolesMap.get(roleReviewerId), setOfUserIds,
                                configuration, certificationCreator, context);

                        if (certIds != null) {
                            certificationIds.addAll(certIds);
                        }
                    }
                }

            }
            else if (CertificationConstants.CERTIFIER_TYPE_REVIEWERS_IN_ROLE.equals(certifierType)) {
                // All selected roles go into one certification for the configured reviewer role.
                // If that role is not found, a message is recorded and nothing is created.
                Role certifierRole = roleService.getRole(certifierRoleId);
                if (certifierRole != null) {
                    certifierRole.setUsers(roleService.getUsersByRole(certifierRoleId));

                    if (jobStopped(context, "createRoleCertificationsBySelectedRoles", certifierRole.getName(),
                            certificationName)) {
                        return certificationIds;
                    }
                    List<Long> certIds = createRoleCertification(certificationName, certifierRole, incremental,
                            incrementalBaseDate, incrementalWithPreviousStatus, null, certificationPeriod,
                            certificationEndDate, roleIdSet, setOfUserIds, configuration, certificationCreator, context);

                    if (certIds != null) {
                        certificationIds.addAll(certIds);
                    }
                }
                else {
                    context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030140",
                            new String[] { certifierRoleId != null ? certifierRoleId.toString() : null,
                                    certificationName }));
                    logger.fine("----> Certifier Role not found for role Id: " + certifierRoleId);
                    logger.fine("----> Certification will not be created for certifier role Id: " + certifierRoleId);
                }
            }
            else if (CertificationConstants.CERTIFIER_TYPE_BUSINESS_UNIT_MANAGER.equals(certifierType)) {
                Map<Long, Set<Long>> managerToRolesMap = new HashMap<Long, Set<Long>>();
                Set<User> certifiers = new HashSet<User>();

                for (Long roleId : roleIdSet) {
                    Role role = roleService.getRole(roleId);

                    if (role == null) {
                        continue;
                    }

                    List<Organization> organizations = organizationService.getOrganizationsByRole(role.getId());
                    if (organizations == null) {
                        continue;
                    }

                    for (Organization organization : organizations) {
                        if (organization == null) {
                            continue;
                        }
                        List<Long> orgManagers = organizationService.getOrganizationManagersAsList(organization.getId());
                        // An organization without managers, or a manager id that resolves to no
                        // user, is skipped with a message. The role can still be certified through
                        // its other organizations.
                        if (orgManagers == null || orgManagers.size() == 0) {
                            context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030009",
                                    new String[] { organization.getName() }));
                            logger.warning("-----> No manager(certifier) found for organization: "
                                    + organization.getName());
                            logger.warning("-----> Certification NOT created for organization: "
                                    + organization.getName());
                            continue;
                        }
                        for (Long managerId : orgManagers) {
                            User manager = userService.getUser(managerId);
                            if (manager == null) {
                                context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030010", new String[] {
                                        organization.getName(), String.valueOf(managerId) }));
                                logger.warning("-----> Manager '" + managerId + "' not found");
                                continue;
                            }

                            // Roles are grouped by manager id, and a certifier is added only when
                            // the id is first seen. This gives each manager one certification
                            // covering all their roles. For example, if roles 5 and 7 both belong
                            // to an organization managed by user 42, the map gets 42 -> {5, 7} and
                            // 42 gets a single certification.
                            Set<Long> _roleIds = managerToRolesMap.get(manager.getId());
                            if (_roleIds == null) {
                                _roleIds = new HashSet<Long>();
                                managerToRolesMap.put(manager.getId(), _roleIds);
                                certifiers.add(manager);
                            }
                            _roleIds.add(role.getId());

                        }
                    }
                }

                for (User certifier : certifiers) {
                    if (certifier == null) {
                        continue;
                    }

                    if (jobStopped(context, METHODNAME, certifier.getDisplayName(), certificationName)) {
                        return certificationIds;
                    }

                    List<Long> certIds = createRoleCertification(certificationName, certifier, incremental,
                            incrementalBaseDate, incrementalWithPreviousStatus, null, certificationPeriod,
                            certificationEndDate, managerToRolesMap.get(certifier.getId()), setOfUserIds, configuration,
                            certificationCreator, context);

                    if (certIds != null) {
                        certificationIds.addAll(certIds);
                    }
                }

            }
            else if (CertificationConstants.CERTIFIER_TYPE_ROLE_OWNER.equals(certifierType)) {
                Map<Long, Set<Long>> ownerToRolesMap = new HashMap<Long, Set<Long>>();
                Set<User> certifiers = new HashSet<User>();

                for (Long roleId : roleIdSet) {
                    Role role = roleService.getRole(roleId);

                    if (role == null) {
                        continue;
                    }

                    // Only the first owner found is used. A role without an owner is left out of
                    // every certification, and a message is recorded.
                    User owner = findFirstRoleOwner(role);
                    if (owner == null) {
                        context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030015",
                                new String[] { role.getName() }));
                        logger.warning("-----> Role Owner not found for role id : " + roleId);
                        logger.warning("-----> Certificaiton wont include role with id : " + roleId);
                        continue;
                    }

                    // Same grouping as for business unit managers: each owner gets one
                    // certification listing every role whose first owner they are.
                    Set<Long> _roleIds = ownerToRolesMap.get(owner.getId());
                    if (_roleIds == null) {
                        _roleIds = new HashSet<Long>();
                        ownerToRolesMap.put(owner.getId(), _roleIds);
                        certifiers.add(owner);
                    }
                    _roleIds.add(role.getId());
                }

                for (User certifier : certifiers) {
                    if (certifier == null) {
                        continue;
                    }

                    if (jobStopped(context, METHODNAME, certifier.getDisplayName(), certificationName)) {
                        return certificationIds;
                    }

                    List<Long> certIds = createRoleCertification(certificationName, certifier, incremental,
                            incrementalBaseDate, incrementalWithPreviousStatus, null, certificationPeriod,
                            certificationEndDate, ownerToRolesMap.get(certifier.getId()), setOfUserIds, configuration,
                            certificationCreator, context);

                    if (certIds != null) {
                        certificationIds.addAll(certIds);
                    }
                }

            }
        }

        else {
            // A positive id names one user, who reviews all selected roles in a single
            // certification. An unknown user yields an empty list.
            User certifier = userService.getUser(certifierType);
            if (certifier != null) {
                List<Long> certIds = createRoleCertification(certificationName, certifier, incremental,
                        incrementalBaseDate, incrementalWithPreviousStatus, null, certificationPeriod,
                        certificationEndDate, roleIdSet, setOfUserIds, configuration, certificationCreator, context);

                if (certIds != null) {
                    certificationIds.addAll(certIds);
                }
            }
        }

        return certificationIds;
    }

}
