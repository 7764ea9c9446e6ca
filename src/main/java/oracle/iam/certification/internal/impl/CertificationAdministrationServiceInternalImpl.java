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

import oracle.iam.catalog.api.CatalogService;
import oracle.iam.certification.impl.CertificationAdministrationServiceImpl;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.impl.support.ApplicationCertificationHelper;
import oracle.iam.certification.impl.support.CustomAccessReviewerHelper;
import oracle.iam.certification.impl.support.DataOwnerCertificationHelper;
import oracle.iam.certification.impl.support.RoleCertificationHelper;
import oracle.iam.certification.impl.support.UserCertificationHelper;
import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.certification.manager.EventListenerManager;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.OBRManager;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationConstants.ReviewerIdType;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.CertificationDefinition;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.oimcommon.api.AccountService;
import oracle.iam.oimcommon.api.OrganizationService;
import oracle.iam.oimcommon.api.RoleService;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.Organization;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.platform.utils.vo.OIMType;

/**
 * Internal administration service that builds application certifications for selected users,
 * grouping the work so that each resolved reviewer or reviewer role gets its own certification.
 */
public class CertificationAdministrationServiceInternalImpl extends
CertificationAdministrationServiceImpl implements
CertificationAdministrationServiceInternal {
    
    private static String CLASSNAME = CertificationAdministrationServiceImpl.class.getName();

    private Logger logger = SuperLogger.getLogger();

    private UserService userService;
    private OrganizationService organizationService;
    private CertificationUtil certificationUtil;
    private ApplicationCertificationHelper applicationCertificationHelper;
    private AccountService accountService;
    private DataOwnerCertificationHelper dataOwnerCertificationHelper;
    private RoleCertificationHelper roleCertificationHelper;
    private UserCertificationHelper userCertificationHelper;
    private RoleService roleService;
    private OBRManager obrManager;
    private EventListenerManager eventListenerManager; 
    private UserManagerInternal userManagerInternal;
    private OrganizationManagerInternal organizationManagerInternal;
    private CatalogService catalogService;
    private IDCManager idcManager;
    private CustomAccessReviewerHelper customAccessReviewerHelper;


    

    /**
     * Creates application certifications for the selected users and endpoint ids. The definition's
     * main reviewer id picks how reviewers are found: as one user, custom or owner-role reviewers,
     * business-unit managers, direct managers, app instance owners, or a reviewer role. Problems
     * with individual reviewers are reported through the context and skipped rather than thrown.
     */
    @Override
    public List<Long> createApplicationCertificationsBySelectedUsers(
            CertificationDefinition certDefn, List<Long> userIds,
            List<Long> endPointIds,
            String certificationCreator, CertificationCreationContext context) {

        final String METHODNAME = "createApplicationCertificationsBySelectedUsers";

        String certificationName = certDefn.getCertificationName();
        Long certifierType = certDefn.getMainReviewerId();
        boolean incremental = certDefn.getIncremental();
        Date incrementalBaseDate = certDefn.getIncrementalBaseDate();
        boolean incrementalWithPreviousStatus = certDefn.getIncrementalWithPreviousStatus();
        Date certificationPeriod = certDefn.getCertificationPeriod();
        Date certificationEndDate = certDefn.getCertificationEndDate();
        IDCConfiguration configuration = certDefn.getConfiguration();
        Long certifierRoleId = certDefn.getReviewerRoleId();
        
        // A definition without its own configuration uses the loaded one. If loading fails or
        // returns null, a default-constructed configuration is used so that creation still goes
        // ahead.
        if (configuration == null){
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

        // A null or positive main reviewer id is taken as the user id of a single certifier, who
        // reviews all selected users across all given endpoints. Zero and negative values are
        // certifier-type codes handled in the else branch. If the user lookup returns null,
        // nothing is created and the list comes back empty, with no message added to the context.
        if (certifierType == null || certifierType > 0) {
            User certifier = certificationUtil.getUser(certifierType);
            if (certifier != null) {
                createApplicationCertifications(
                        certificationName, certifier, null,
                        incremental, incrementalBaseDate, incrementalWithPreviousStatus, certificationPeriod, certificationEndDate, configuration, certificationCreator, certificationIds,
                        new HashSet<Long>(userIds), endPointIds, context);
            }
        } else {
            // certifierType <= 0
                if (CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD
                        .equals(certifierType)
                        || CertificationConstants.CERTIFIER_TYPE_APP_INSTANCE_OWNER_ROLE
                                .equals(certifierType)) {
                    // Copying into a set drops duplicate endpoint ids before the reviewer lookup.
                    // The endpoint list must not be null here.
                    Set<Long> appInstIdSet = new HashSet<Long>(endPointIds);
                    Map<ReviewerIdType, Map<Long, Set<Long>>> customReviewersMap = new HashMap<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>>();
                    if (CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD
                            .equals(certifierType)) 
                        //get custom reviewers map
                        customReviewersMap = getCustomReviewersMap(certDefn, appInstIdSet);
                    else if (CertificationConstants.CERTIFIER_TYPE_APP_INSTANCE_OWNER_ROLE
                            .equals(certifierType)) 
                            customReviewersMap = certificationUtil.getReviewerEntityMap(OIMType.ApplicationInstance, endPointIds);
                    // Nothing is created when neither the USER nor the ROLE map has entries. The
                    // empty id list is returned, and a warning naming the reviewer source is
                    // logged.
                    if (customReviewersMap.isEmpty() ||
                            ((customReviewersMap.get(ReviewerIdType.USER) == null || customReviewersMap.get(ReviewerIdType.USER).isEmpty()) && 
                            (customReviewersMap.get(ReviewerIdType.ROLE) == null || customReviewersMap.get(ReviewerIdType.ROLE).isEmpty()))) {
                        if (CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD.equals(certifierType))
                            logger.warning("No certifications created. Unable to get ReviewersToApplicationInstances map for CustomReviewer class = "+certDefn.getCustomReviewerClassName());
                        else if (CertificationConstants.CERTIFIER_TYPE_APP_INSTANCE_OWNER_ROLE.equals(certifierType))
                            logger.warning("No certifications created. Unable to get data owner role or data owner user map for app instances  "+endPointIds);
                        return certificationIds;
                    }
                    Map<Long, Set<Long>> userReviewersToAppInstsMap = customReviewersMap.get(ReviewerIdType.USER);
                    Map<Long, Set<Long>> roleReviewersToAppInstsMap = customReviewersMap.get(ReviewerIdType.ROLE);
                    if (userReviewersToAppInstsMap != null) {
                        // Each user reviewer gets the full set of selected users, but only the app
                        // instances mapped to that reviewer. Reviewer ids whose user cannot be
                        // found are skipped silently.
                        for (Long reviewerId: userReviewersToAppInstsMap.keySet()) {
                            User reviewer = certificationUtil.getUser(reviewerId);
                            if (reviewer == null) continue;
                            // The stop check runs before each reviewer. Certifications created
                            // before the stop stay in the returned list, so callers can receive a
                            // partial result.
                            if (jobStopped(context, METHODNAME, reviewer.getDisplayName(), certificationName)) return certificationIds;
                            createApplicationCertifications(
                                    certificationName, reviewer, null,
                                    incremental, incrementalBaseDate, incrementalWithPreviousStatus, certificationPeriod, certificationEndDate,
                                    configuration, certificationCreator, certificationIds,
                                    new HashSet<Long>(userIds), 
                                    new ArrayList(userReviewersToAppInstsMap.get(reviewerId)),
                                    context);
                        }
                    }
                    if (roleReviewersToAppInstsMap != null) {
                        for (Long roleReviewerId: roleReviewersToAppInstsMap.keySet()) {
                            Role certifierRole = roleService.getRole(roleReviewerId);
                            if (certifierRole == null) continue;
                            // The role's member users are loaded onto the role before it is passed
                            // as the reviewer. Roles that cannot be found are skipped silently.
                            certifierRole.setUsers(roleService.getUsersByRole(roleReviewerId));
                            if (jobStopped(context, METHODNAME, certifierRole.getName(), certificationName)) return certificationIds;
                            createApplicationCertifications(
                                    certificationName, certifierRole, null,
                                    incremental, incrementalBaseDate,
                                    incrementalWithPreviousStatus,
                                    certificationPeriod, certificationEndDate,configuration, certificationCreator, certificationIds,
                                    new HashSet<Long>(userIds), 
                                    new ArrayList(roleReviewersToAppInstsMap.get(roleReviewerId)),
                                    context);
                        }
                    }
                } else if (CertificationConstants.CERTIFIER_TYPE_BUSINESS_UNIT_MANAGER
                        .equals(certifierType)) {
                    // Users are grouped by business-unit manager. A user in several organizations,
                    // or in an organization with several managers, lands in every one of those
                    // managers' sets. For example, users 1 and 2 in an organization managed by 10
                    // and 11 give {10: {1, 2}, 11: {1, 2}}.
                    Map<Long, Set<Long>> managerToUsersMap = new HashMap<Long, Set<Long>>();
                    Set<User> certifiers = new HashSet<User>();
                    for (Long userId : userIds) {
                        User user = certificationUtil.getUser(userId);
                        if (user != null) {
                            List<Organization> organizations = certificationUtil.getOrganizationsByUser(user);
                            if (organizations != null)
                            {
                            	for (Organization organization: organizations)
                            	{
                            		if (organization != null)
                            		{
                            			List<Long> organizationManagers = organizationService.getOrganizationManagersAsList(organization.getId());
                            			// An organization with no managers is reported through the
                            			// context and the log, then skipped. Its users are still
                            			// covered by any other organization they belong to.
                            			if (organizationManagers == null || organizationManagers.size() == 0)
                            			{                            				
                            				context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030009", new String[] {organization.getName()}));
                            				logger.warning("-----> No manager(certifier) found for business unit: " + organization.getName());
                            				logger.warning("-----> Certification NOT created for business unit: " + organization.getName());
                            				continue;
                            			}
                            			for (Long managerId : organizationManagers)
                            			{
                            				User manager = certificationUtil.getUser(managerId);
                            				if (manager != null)
                            				{
                            					Set<Long> managedUserIds = managerToUsersMap.get(manager.getId());
                            					if (managedUserIds == null) {
                            						managedUserIds = new HashSet<Long>();
                            						managerToUsersMap.put(manager.getId(), managedUserIds);
                            						// A manager is added to the certifiers set only when
                            						// its map entry is first created. This keeps one
                            						// certification per manager id, whatever the
                            						// equality rules of User are.
                            						certifiers.add(manager);
                            					}
                            					managedUserIds.add(user.getId());
                            				} else {
                            					context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030010", new String[] {organization.getName(), managerId == null? null : managerId.toString()}));
                            					logger.warning("-----> Manager '" + managerId + "' not found");
                            				}
                            			}
                            		}
                            	}
                            }
                        } 
                    }
                    // Each manager reviews only the users grouped under them, across all the given
                    // endpoints.
                    for (User certifier : certifiers) {
                        if (certifier != null) {
                            if (jobStopped(context, METHODNAME, certifier.getDisplayName(), certificationName)) return certificationIds;
                            createApplicationCertifications(
                                    certificationName, certifier, null,
                                    incremental, incrementalBaseDate, incrementalWithPreviousStatus, certificationPeriod, certificationEndDate,
                                    configuration, certificationCreator, certificationIds,
                                    managerToUsersMap.get(certifier.getId()),
                                    endPointIds, context);
                        }
                    }
                } else if (CertificationConstants.CERTIFIER_TYPE_GLOBAL_USER_MANAGER
                        .equals(certifierType)) {
                    // Each user is grouped under their direct manager. Users that cannot be found,
                    // or whose manager cannot be found, get a context message and are left out of
                    // every certification.
                    Map<Long, Set<Long>> managerToUsersMap = new HashMap<Long, Set<Long>>();
                    Set<User> certifiers = new HashSet<User>();
                    for (Long userId : userIds) {
                        User user = certificationUtil.getUser(userId);
                        if (user != null) {
                            User manager = certificationUtil.getUser(user.getManagerId());
                            if (manager != null) {
                                Set<Long> managedUserIds = managerToUsersMap.get(manager.getId());
                                if (managedUserIds == null) {
                                    managedUserIds = new HashSet<Long>();
                                    managerToUsersMap.put(manager.getId(), managedUserIds);
                                    certifiers.add(manager);
                                }
                                managedUserIds.add(user.getId());
                            } else {
                                context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030013", new String[] {user.getDisplayName()}));
                                logger.warning("-----> Manager for global User not found for global user id : " + userId);
                                logger.warning("-----> Certificaiton wont include global user with id : " + userId);
                            }
                        } else {
                            context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030014", new String[] {userId == null? null : userId.toString()}));
                            logger.warning("-----> Global User not found for id : " + userId);
                            logger.warning("-----> Certificaiton wont include global user with id : " + userId);
                        }
                    }
                    for (User certifier : certifiers) {
                        if (certifier != null) {
                            if (jobStopped(context, METHODNAME, certifier.getDisplayName(), certificationName)) return certificationIds;
                            createApplicationCertifications(
                                    certificationName, certifier, null,
                                    incremental, incrementalBaseDate, incrementalWithPreviousStatus, certificationPeriod, certificationEndDate,
                                    configuration, certificationCreator, certificationIds,
                                    managerToUsersMap.get(certifier.getId()),
                                    endPointIds, context);
                        }
                    }
                } else if (CertificationConstants.CERTIFIER_TYPE_APP_INSTANCE_OWNER
                        .equals(certifierType)) {
                    // The owner-to-app-instance map comes from the endpoints. Each owner reviews
                    // all selected users, but only for the instances they own. An empty map
                    // creates nothing.
                    Map<Long, Set<Long>> ownerAppInstanceIdsMap = populateOwnerAppInstanceIdsMap(endPointIds, context);
                    if (ownerAppInstanceIdsMap.keySet() != null
                            && ownerAppInstanceIdsMap.keySet().size() > 0) {
                        for (Long ownerId : ownerAppInstanceIdsMap.keySet()) {
                            User owner = certificationUtil.getUser(ownerId);
                            if (owner != null) {
                                if (jobStopped(context, METHODNAME, owner.getDisplayName(), certificationName)) return certificationIds;
                                createApplicationCertifications(
                                        certificationName, owner, null,
                                        incremental, incrementalBaseDate, incrementalWithPreviousStatus, certificationPeriod, certificationEndDate,
                                        configuration, certificationCreator, certificationIds,
                                        new HashSet<Long>(userIds),
                                        new ArrayList(ownerAppInstanceIdsMap.get(ownerId)),
                                        context);
                            } else {
                                // Owners who cannot be found are reported through the context but
                                // logged only at fine level. Their app instances get no
                                // certification.
                                context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030108", new String[] {ownerId == null? null : ownerId.toString()}));
                                logger.fine("----> App Instance owner not found for owner Id: " + ownerId);
                                logger.fine("----> Certification will not be created for owner Id: " + ownerId);

                            }
                        }
                    }
                } 
                
                else if (CertificationConstants.CERTIFIER_TYPE_REVIEWERS_IN_ROLE.equals(certifierType)) {
                    // This branch takes the role from the definition's reviewer role id, not from
                    // the main reviewer id. It creates one certification for the whole role,
                    // covering all selected users and endpoints, so no stop check is made.
                    Role certifierRole = roleService.getRole(certifierRoleId);
                    if (certifierRole != null) {
                        certifierRole.setUsers(roleService.getUsersByRole(certifierRoleId));
                        createApplicationCertifications(
                                certificationName, certifierRole, null, incremental, incrementalBaseDate,
                                incrementalWithPreviousStatus, certificationPeriod, certificationEndDate,
                                configuration, certificationCreator,
                                certificationIds, new HashSet<Long>(userIds),
                                endPointIds, context);
                    } else {
                        // A missing role is reported with its id and the certification name, and
                        // nothing is created.
                        context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030140", new String[] {certifierRoleId != null? certifierRoleId.toString() : null,certificationName}));
                        logger.fine("----> Certifier Role not found for role Id: " + certifierRoleId);
                        logger.fine(
                                "----> Certification will not be created for certifier role Id: "
                                        + certifierRoleId);
                    }

                }
        }
        // Ids of every certification created, as filled in by the create calls. Any other zero or
        // negative certifier type falls through to here and returns an empty list with no message.
        return certificationIds;
    }

}
