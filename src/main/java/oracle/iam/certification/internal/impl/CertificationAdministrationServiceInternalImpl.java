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

import commonj.work.WorkException;
import commonj.work.WorkManager;
import javax.naming.NamingException;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.exception.CertificationEngineException;
import oracle.iam.certification.exception.CertificationServiceException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.impl.support.concurrent.ApplicationCertificationWorker;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.oimcommon.vo.base.AbstractEntity;
import oracle.iam.certification.impl.support.concurrent.EntitlementCertificationWorker;
import oracle.iam.certification.manager.CertificationWorkManager;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.RiskConstants;
import java.util.Collection;
import oracle.iam.certification.impl.support.concurrent.RoleCertificationWorker;
import oracle.iam.oimcommon.vo.UserRoleAssignment;
import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.BeanUtils;
import java.util.Collections;
import java.util.Iterator;
import oracle.iam.identity.utils.Utils;
import org.springframework.util.StopWatch;
import java.util.Arrays;
import oracle.iam.certification.plugins.ApplicationInstanceCertificationCustomReviewer;
import oracle.iam.certification.plugins.CertificationCustomReviewer;
import oracle.iam.certification.plugins.EntitlementCertificationCustomReviewer;
import oracle.iam.certification.plugins.RoleCertificationCustomReviewer;
import oracle.iam.certification.plugins.UserCertificationCustomReviewer;
import oracle.iam.oimcommon.vo.MTSRMStopWatches;
import oracle.iam.oimcommon.vo.SRMStopWatch;
import oracle.iam.platform.pluginframework.Plugin;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import java.util.concurrent.Semaphore;
import oracle.iam.certification.impl.support.concurrent.UserCertificationWorker;
import oracle.iam.certification.vo.EventListener;
import oracle.iam.certification.vo.EventTriggerData;
import oracle.iam.certification.vo.ModifiedUser;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.scheduler.vo.TaskSupport;

/**
 * Internal administration service that builds application certifications for selected users,
 * grouping the work so that each resolved reviewer or reviewer role gets its own certification.
 * <p>
 * It schedules application certifications on the context's WorkManager and creates data-owner
 * certifications. When self-certification is disallowed, the reviewer's own access is moved into a
 * separate certification for an alternate reviewer. It creates role certifications for
 * organizations by choosing reviewers according to the certifier type and scheduling a worker per
 * reviewer, and user entitlement certifications for an explicit list of users, grouping them by
 * reviewer according to the definition's main reviewer id. It schedules user-entitlement
 * certification workers, including alternates that avoid self-certification, passes rule-set
 * trigger data through the OBR manager, and initializes certification statistics. Collaborators
 * are supplied through the setters below.
 */
public class CertificationAdministrationServiceInternalImpl extends
CertificationAdministrationServiceImpl implements
CertificationAdministrationServiceInternal {
    
    /**
     * Source class name handed to logger entering, exiting and throwing calls and to
     * CertificationUtil.logAndConstructServerException. It is read from
     * CertificationAdministrationServiceImpl, not from this subclass, so log records carry the
     * superclass name.
     */
    private static String CLASSNAME = CertificationAdministrationServiceImpl.class.getName();

    /**
     * Per-instance logger from SuperLogger. Every scheduling path reports its failures here as
     * well as through context messages, so the log holds the stack traces that the localized
     * context messages leave out.
     */
    private Logger logger = SuperLogger.getLogger();

    /**
     * The collaborators below are assigned only through the setters near the end of the class and
     * are used without null checks. Each setter that a creation path depends on must therefore run
     * before that path is called.
     */
    private UserService userService;
    private OrganizationService organizationService;
    /**
     * Central lookup helper: it resolves users, organizations, role ids, proxy users and
     * reviewer-entity maps for almost every branch. It also performs the batch alternate-reviewer
     * remapping used when one certification covers several reviewers.
     */
    private CertificationUtil certificationUtil;
    private ApplicationCertificationHelper applicationCertificationHelper;
    private AccountService accountService;
    private DataOwnerCertificationHelper dataOwnerCertificationHelper;
    private RoleCertificationHelper roleCertificationHelper;
    private UserCertificationHelper userCertificationHelper;
    private RoleService roleService;
    /**
     * Backs the rule-set trigger-data methods; each delegating call wraps any failure into a
     * CertificationEngineException.
     */
    private OBRManager obrManager;
    private EventListenerManager eventListenerManager; 
    private UserManagerInternal userManagerInternal;
    private OrganizationManagerInternal organizationManagerInternal;
    /**
     * Filled lazily by getCatalogService from the platform service registry the first time it is
     * read while still null.
     */
    private CatalogService catalogService;
    /**
     * Source of the certification-statistics operations; only findCertificationsWithoutStatistics
     * and initializeCertificationStatistics use it.
     */
    private IDCManager idcManager;
    /**
     * Supplies default, alternate and per-login reviewer data for custom access-reviewer mappings.
     * It is read only while building the reviewer-to-users map for that certifier type.
     */
    private CustomAccessReviewerHelper customAccessReviewerHelper;


    

    /**
     * Schedules application certifications for an explicit user list and returns its locally built
     * list. The main reviewer id picks the grouping: null or positive means one user reviews every
     * selected user on every end point. The certifier-type constants instead split users by
     * organization manager or personal manager, or split end points by owner, owner role, custom
     * plugin or reviewer role. Each group goes to createApplicationCertifications, which hands
     * workers to the WorkManager, so this method can return while certifications are still being
     * built.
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
        
        // A definition without a configuration gets the system configuration. If loading throws,
        // the error is logged and swallowed, and if nothing was obtained a default-constructed
        // IDCConfiguration is used, so later calls such as isDisallowSelfCertification never run
        // on null.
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

        // Null also falls into the single-user path, because the null check comes first. A value
        // like 1042 is looked up as a user key and, when found, that user alone reviews every
        // selected user across all end points.
        if (certifierType == null || certifierType > 0) {
            User certifier = certificationUtil.getUser(certifierType);
            // An unknown user key schedules nothing and adds no context message; the caller just
            // receives the empty list.
            if (certifier != null) {
                // The user list is copied into a fresh set because createApplicationCertifications
                // removes the reviewer's own id and proxy id from it under self-certification
                // rules, and that must not touch the caller's list.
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
                    // Set form of the end point ids, used only as the item set handed to the
                    // custom reviewer plugin; the owner-role lookup takes the original list.
                    Set<Long> appInstIdSet = new HashSet<Long>(endPointIds);
                    // Starts empty so the emptiness test below works even when the certifier type
                    // matches neither inner branch.
                    Map<ReviewerIdType, Map<Long, Set<Long>>> customReviewersMap = new HashMap<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>>();
                    if (CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD
                            .equals(certifierType)) 
                        //get custom reviewers map
                        customReviewersMap = getCustomReviewersMap(certDefn, appInstIdSet);
                    else if (CertificationConstants.CERTIFIER_TYPE_APP_INSTANCE_OWNER_ROLE
                            .equals(certifierType)) 
                            customReviewersMap = certificationUtil.getReviewerEntityMap(OIMType.ApplicationInstance, endPointIds);
                    // Stops with an empty result when no user reviewer and no role reviewer could
                    // be derived. The reason goes only to the log, not to the context messages.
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
                    // Each user reviewer gets every selected user but only the app instances
                    // mapped to it. Example: reviewer 7 mapped to {100, 101} and reviewer 8 to
                    // {101} gives two certifications over the same users, with instance 101 in
                    // both.
                    if (userReviewersToAppInstsMap != null) {
                        for (Long reviewerId: userReviewersToAppInstsMap.keySet()) {
                            User reviewer = certificationUtil.getUser(reviewerId);
                            // A reviewer id that no longer resolves to a user is skipped without a
                            // message; the remaining reviewers still get their certifications.
                            if (reviewer == null) continue;
                            // The stop flag is checked before each reviewer. On a stop request the
                            // list is returned, the reviewers handled so far stay scheduled and
                            // the rest never start.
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
                    // Role reviewers are loaded as roles, and their member users are attached with
                    // setUsers before scheduling, so the worker receives a role entity that
                    // already carries its members. Ids that do not resolve to a role are skipped
                    // silently.
                    if (roleReviewersToAppInstsMap != null) {
                        for (Long roleReviewerId: roleReviewersToAppInstsMap.keySet()) {
                            Role certifierRole = roleService.getRole(roleReviewerId);
                            if (certifierRole == null) continue;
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
                    // Builds a map from manager id to user ids by walking every organization each
                    // selected user belongs to. A user whose two organizations share a manager
                    // lands once in that manager's set, because the values are sets.
                    Map<Long, Set<Long>> managerToUsersMap = new HashMap<Long, Set<Long>>();
                    // A manager enters this set only when its map entry is first created, so each
                    // manager appears once no matter how many users or organizations lead to it.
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
                            			// An organization without managers is reported and
                            			// skipped, but its users may still be covered through
                            			// another organization they belong to that does have a
                            			// manager.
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
                            						certifiers.add(manager);
                            					}
                            					managedUserIds.add(user.getId());
                            				} else {
                            					// A listed manager id that does not resolve to a
                            					// user is reported with the organization name and
                            					// the raw id; the organization's other managers are
                            					// still used.
                            					context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030010", new String[] {organization.getName(), managerId == null? null : managerId.toString()}));
                            					logger.warning("-----> Manager '" + managerId + "' not found");
                            				}
                            			}
                            		}
                            	}
                            }
                        } 
                    }
                    // One certification per manager, covering only that manager's users but every
                    // selected end point.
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
                    // Groups users under their own manager, taken from each user's manager id,
                    // instead of under organization managers.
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
                                // A user whose manager cannot be loaded is left out of every
                                // certification, and a context message names the user.
                                context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030013", new String[] {user.getDisplayName()}));
                                logger.warning("-----> Manager for global User not found for global user id : " + userId);
                                logger.warning("-----> Certificaiton wont include global user with id : " + userId);
                            }
                        } else {
                            // A selected user id that no longer resolves is reported and dropped
                            // before any manager lookup.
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
                    // The owner map is built from the catalog entries of the end points; instances
                    // without a certifier user are reported and left out there.
                    Map<Long, Set<Long>> ownerAppInstanceIdsMap = populateOwnerAppInstanceIdsMap(endPointIds, context);
                    // The key set of the HashMap returned above is never null, so this only checks
                    // that at least one app instance had an owner; otherwise nothing is scheduled.
                    if (ownerAppInstanceIdsMap.keySet() != null
                            && ownerAppInstanceIdsMap.keySet().size() > 0) {
                        for (Long ownerId : ownerAppInstanceIdsMap.keySet()) {
                            User owner = certificationUtil.getUser(ownerId);
                            if (owner != null) {
                                if (jobStopped(context, METHODNAME, owner.getDisplayName(), certificationName)) return certificationIds;
                                // Each owner reviews every selected user, restricted to the app
                                // instances it owns; unresolved owners get a message and are
                                // skipped.
                                createApplicationCertifications(
                                        certificationName, owner, null,
                                        incremental, incrementalBaseDate, incrementalWithPreviousStatus, certificationPeriod, certificationEndDate,
                                        configuration, certificationCreator, certificationIds,
                                        new HashSet<Long>(userIds),
                                        new ArrayList(ownerAppInstanceIdsMap.get(ownerId)),
                                        context);
                            } else {
                                context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030108", new String[] {ownerId == null? null : ownerId.toString()}));
                                logger.fine("----> App Instance owner not found for owner Id: " + ownerId);
                                logger.fine("----> Certification will not be created for owner Id: " + ownerId);

                            }
                        }
                    }
                } 
                
                else if (CertificationConstants.CERTIFIER_TYPE_REVIEWERS_IN_ROLE.equals(certifierType)) {
                    // A single certification goes to the reviewer role from the definition, with
                    // its member users attached, and covers all selected users and end points.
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
                        // When the reviewer role cannot be found, the message carries the role id
                        // (or null when the definition has none) and the certification name, and
                        // nothing is scheduled.
                        context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030140", new String[] {certifierRoleId != null? certifierRoleId.toString() : null,certificationName}));
                        logger.fine("----> Certifier Role not found for role Id: " + certifierRoleId);
                        logger.fine(
                                "----> Certification will not be created for certifier role Id: "
                                        + certifierRoleId);
                    }

                }
        }
        return certificationIds;
    }
	/**
	 * Uses the same reviewer dispatch as the selected-users variant, but the users come from
	 * organizations, expanded by the configuration's hierarchy flag and depth, and are optionally
	 * narrowed to the event-listener user filter. Unlike that variant, a null main reviewer id is
	 * not tested against zero here; it falls into the final branch, where it is looked up as a
	 * user key. Only the business-unit-manager branch passes an organization id down to the
	 * worker.
	 */
	@Override
	public List<Long> createApplicationCertificationsByBusinessUnits(
			CertificationDefinition certDefn, List<Long> organizationIds,
			List<Long> endPointIds, String certificationCreator,
			Set<Long> userIdFilter, CertificationCreationContext context){

		String METHODNAME = "createApplicationCertificationsByBusinessUnits";
		
		//Get certification definition details
		String certificationName = certDefn.getCertificationName();
		Long certifierType = certDefn.getMainReviewerId();
		boolean incremental = certDefn.getIncremental();
		Date incrementalBaseDate = certDefn.getIncrementalBaseDate();
		boolean incrementalWithPreviousStatus = certDefn.getIncrementalWithPreviousStatus();
		Date certificationPeriod = certDefn.getCertificationPeriod();
		Date certificationEndDate = certDefn.getCertificationEndDate();
		IDCConfiguration configuration = certDefn.getConfiguration();
		Long certifierRoleId = certDefn.getReviewerRoleId();
		if(configuration == null){
			try {
				configuration = loadCertificationConfiguration();
			} catch(Exception e){
				logger.log(Level.SEVERE,"-----> Could not load certification configuration, using default", e);
			}
			if(configuration == null){
				configuration = new IDCConfiguration();
			}
		}
		
		List<Long> certificationIds = new ArrayList<Long>();
		
		//non-positive values denote a certifier type rather than a specific user
		if(certifierType != null && certifierType <= 0){
			
			// For the custom-method and owner-role types, the users of all selected organizations
			// are pooled into one set, since reviewers here are chosen per app instance, not per
			// organization.
			if(CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD.equals(certifierType)
					|| CertificationConstants.CERTIFIER_TYPE_APP_INSTANCE_OWNER_ROLE.equals(certifierType)){
				//get list of users from business units
				Set<Long> userIdSet = new HashSet<Long>();
				for(Organization organization: organizationService.getOrganizations(organizationIds)){
					userIdSet.addAll(certificationUtil.getUserIds(organization,
							configuration.isHierarchical(), configuration.getHierarchyDepth()));
				
				}
					
				//filter user list based on event listener
				if(userIdFilter != null && userIdFilter.size()>0){
					// A null or empty filter means no filtering. A non-empty filter keeps only the
					// users it contains, and when none remain the method stops with a message
					// instead of scheduling empty certifications.
					userIdSet = filterEventListenerUserIds(userIdSet, userIdFilter);
					if(userIdSet.size() == 0){
						context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030020", null));
						logger.warning("All userIds for the selected BusinessUnits were filtered out by event listener"); //do not NLS
						return certificationIds;
					}
				}
				

				
				Set<Long> appInstIdSet = new HashSet<Long>();
				appInstIdSet.addAll(endPointIds);
				
				//get map of reviewers to their app instances
				Map<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>> customReviewersMap = new HashMap<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>>();
			
				if(CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD.equals(certifierType)){
					customReviewersMap = this.getCustomReviewersMap(certDefn, appInstIdSet);
				}else if(CertificationConstants.CERTIFIER_TYPE_APP_INSTANCE_OWNER_ROLE.equals(certifierType)){
					customReviewersMap = certificationUtil.getReviewerEntityMap(OIMType.ApplicationInstance, endPointIds);
				}

				// Either side of the reviewer map can be absent. Each side is handled on its own
				// below, so a plugin may return only user reviewers or only role reviewers.
				Map<Long, Set<Long>> userReviewersToAppInstsMap = customReviewersMap.get(CertificationConstants.ReviewerIdType.USER);
				Map<Long, Set<Long>> roleReviewersToAppInstsMap = customReviewersMap.get(CertificationConstants.ReviewerIdType.ROLE);
				
				//map is empty or could not be created - certification is not created
				if((userReviewersToAppInstsMap == null || userReviewersToAppInstsMap.isEmpty()) 
						&& (roleReviewersToAppInstsMap == null || roleReviewersToAppInstsMap.isEmpty())){
					if(CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD.equals(certifierType)){
						logger.warning("No certifications created. Unable to get ReviewersToApplicationInstances map for CustomReviewer class = " + certDefn.getCustomReviewerClassName()); //do not NLS
					}
					if(CertificationConstants.CERTIFIER_TYPE_APP_INSTANCE_OWNER_ROLE.equals(certifierType)){
						logger.warning("No certifications created. Unable to get data owner role or data owner user map for app instances  " + endPointIds); //do not NLS
					}
					return certificationIds;
				}
				

				// Every user reviewer receives its own copy of the pooled user set, because the
				// self-certification split removes ids from the set it is given and reviewers must
				// not see each other's removals.
				if(userReviewersToAppInstsMap != null){
				for(Long reviewerId: userReviewersToAppInstsMap.keySet()){
					
					User certifier = certificationUtil.getUser(reviewerId);
					
					if(certifier == null){
						continue;
					}
					
					if(jobStopped(context,METHODNAME, certifier.getDisplayName(), certificationName))
						return certificationIds;
					
					createApplicationCertifications(certificationName, certifier, null,
							incremental, incrementalBaseDate, incrementalWithPreviousStatus,
							certificationPeriod, certificationEndDate, configuration,
							certificationCreator, certificationIds, new HashSet<Long>(userIdSet),
							new ArrayList<Long>(userReviewersToAppInstsMap.get(reviewerId)),context);
				}
				}
				
				// The pooled set is passed uncopied for role reviewers.
				// createApplicationCertifications only removes ids when the certifier is a User,
				// so a role reviewer leaves the set unchanged.
				if(roleReviewersToAppInstsMap != null){
				for(Long roleReviewerId: roleReviewersToAppInstsMap.keySet()){
					
					//check if id is for an actual role
					Role certifierRole = roleService.getRole(roleReviewerId);
					
					if(certifierRole == null){
						continue;
					}
					
					//set role 'users' field to all users in role
					certifierRole.setUsers(roleService.getUsersByRole(roleReviewerId));
					
					if(jobStopped(context,METHODNAME, certifierRole.getName(), certificationName))
						return certificationIds;

					createApplicationCertifications(certificationName, certifierRole, null,
							incremental, incrementalBaseDate, incrementalWithPreviousStatus,
							certificationPeriod, certificationEndDate, configuration,
							certificationCreator, certificationIds, userIdSet,
							new ArrayList<Long>(roleReviewersToAppInstsMap.get(roleReviewerId)), context);
				}
				}
				
			}else if(CertificationConstants.CERTIFIER_TYPE_BUSINESS_UNIT_MANAGER.equals(certifierType)){
				
				//certifier is the manager of the Business Unit
				for(Organization organization: organizationService.getOrganizations(organizationIds)){
					
					// Users are gathered per organization here, so each organization's managers
					// review only that organization's users.
					Set<Long> userIds = certificationUtil.getUserIds(organization, 
							configuration.isHierarchical(), configuration.getHierarchyDepth());
					// An organization with no users is reported and skipped before its managers
					// are looked up.
					if(userIds.size() == 0){
						context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030011", new String[]{organization.getName()}));
						logger.warning("BusinessUnit '"+organization.getName()+"' has no users to certify"); //do not NLS
						continue;
					}
					//filter user list based on event listener
					if(userIdFilter != null && userIdFilter.size()>0){
						// Filtering happens per organization, so one organization can be dropped
						// with its own message while the others proceed.
						userIds = filterEventListenerUserIds(userIds, userIdFilter);
						if(userIds.size() == 0){
							context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030012",new String[]{organization.getName()}));
							logger.warning("All userIds for BusinessUnit '"+organization.getName()+"' were filtered out by event listener"); //do not NLS
							continue;
						}
					}
					// Managers are fetched by organization id; an absent or empty list is reported
					// and the organization is skipped.
					List<Long> organizationManagers = organizationService.getOrganizationManagersAsList(organization.getId());
					if(organizationManagers != null && organizationManagers.size() != 0){
						
						// When the configuration disallows multiple certifiers, this cuts the
						// manager list down to its first id in place, so managers [5, 9] produce
						// only manager 5's certification.
						checkAllowMultipleCertifiers(organizationManagers, configuration);
							
						for(Long managerId: organizationManagers){
							User certifier = certificationUtil.getUser(managerId);
							if(certifier == null){
								continue;
							}
								
							if(jobStopped(context,METHODNAME, certifier.getDisplayName(), certificationName))
								return certificationIds;
							
							// Only this branch passes the organization id as the business unit id,
							// tying each certification to the organization it was built for. Each
							// manager gets a fresh copy of the organization's user set.
							createApplicationCertifications(certificationName, certifier, organization.getId(), 
									incremental, incrementalBaseDate, incrementalWithPreviousStatus, 
									certificationPeriod, certificationEndDate, configuration, 
									certificationCreator, certificationIds, new HashSet<Long>(userIds),
									endPointIds, context);
						}
					} else {
						context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030009",new String[]{organization.getName()}));
						logger.warning("-----> No manager(certifier) found for business unit: "+organization.getName()); //do not NLS
						logger.warning("-----> Certification NOT created for business unit: "+organization.getName()); //do not NLS
					}
				}				
			}else if(CertificationConstants.CERTIFIER_TYPE_GLOBAL_USER_MANAGER.equals(certifierType)){
				
				//certifier is the manager of each user in the selected business unit(s)
				Map<User, Set<Long>> certifierToUsersMap = new HashMap<User, Set<Long>>();
				
				// Builds one map across all organizations, keyed by the manager User object rather
				// than by id. Grouping therefore depends on how User equality behaves across
				// separate getUser lookups.
				nextBizUnit:
				for(Organization organization: organizationService.getOrganizations(organizationIds)){
					
					Set<Long> userIds = certificationUtil.getUserIds(organization,
							configuration.isHierarchical(), configuration.getHierarchyDepth());
					
					if(userIds.size() == 0){
						context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030011", new String[]{organization.getName()}));
						logger.warning("BusinessUnit '"+organization.getName()+"' has no users to certify"); //do not NLS
						// The labelled continue moves to the next organization; it behaves like
						// the plain continue used in the filter check below.
						continue nextBizUnit;
					}
					//filter user list based on event listener
					if(userIdFilter != null && userIdFilter.size()>0){
						userIds = filterEventListenerUserIds(userIds, userIdFilter);
						if(userIds.size() == 0){
							context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030012",new String[]{organization.getName()}));
							logger.warning("All userIds for BusinessUnit '"+organization.getName()+"' were filtered out by event listener"); //do not NLS
							continue;
						}
					}
					
					// Null ids and unresolved users are skipped. Each remaining user is added
					// under its manager, so a manager of users in several selected organizations
					// ends with one combined set.
					for(Long userId: userIds){
						if(userId != null) {
							User user = certificationUtil.getUser(userId);
							if(user == null) {
								logger.warning("-----> User not found for id : "+userId); //do not NLS
								continue;
							}
							User certifier = certificationUtil.getUser(user.getManagerId());
							
							if(certifier != null) {
								//add user to certifier's list of users to certify
								Set<Long> certifierUserIds = certifierToUsersMap.get(certifier);
								
								if(certifierUserIds == null){
									certifierUserIds = new HashSet<Long>();
									certifierToUsersMap.put(certifier, certifierUserIds);
								}
								
								certifierUserIds.add(userId);	
							
							}else {
								context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030013", new String[]{user.getDisplayName()}));
								logger.warning("-----> No Manager found for user  : "+userId); //do not NLS
								logger.warning("-----> Certificaiton will not include user : "+userId); //do not NLS
								
							}
						}
					}
				}

				// One certification per manager over that manager's collected users and every
				// selected end point, without a business unit id.
				for(User certifier: certifierToUsersMap.keySet()){
				
					if(certifier != null){
							
						if(jobStopped(context,METHODNAME, certifier.getDisplayName(), certificationName))
							return certificationIds;
						
						createApplicationCertifications(certificationName, certifier, null, 
								incremental, incrementalBaseDate, incrementalWithPreviousStatus, 
								certificationPeriod,certificationEndDate, configuration, 
								certificationCreator, certificationIds, certifierToUsersMap.get(certifier),
								endPointIds, context);
					}		
				}
				
			}else if(CertificationConstants.CERTIFIER_TYPE_APP_INSTANCE_OWNER.equals(certifierType)){
			
				//get list of owners of the application instances
				Map<Long, Set<Long>> ownerAppInstanceIdsMap = populateOwnerAppInstanceIdsMap(endPointIds, context);
						
				// The organization users are gathered only once at least one owner exists, so an
				// instance list with no owners returns without loading any users.
				if(ownerAppInstanceIdsMap.keySet() != null && ownerAppInstanceIdsMap.keySet().size()>0){
					//get list of users from business units
					//users will be certified by the app instance owners
					Set<Long> userIds = new HashSet<Long>();
					for(Organization organization: organizationService.getOrganizations(organizationIds)){
						userIds.addAll(certificationUtil.getUserIds(organization,
								configuration.isHierarchical(), configuration.getHierarchyDepth()));
					}
					//filter user list based on event listener
					if(userIdFilter != null && userIdFilter.size()>0){
						userIds = filterEventListenerUserIds(userIds, userIdFilter);
						if(userIds.size() == 0){
							context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030020", null));
							logger.warning("All userIds for the selected BusinessUnits were filtered out by event listener"); //do not NLS
							return certificationIds;
						}
					}
					
					// Every owner reviews the full pooled user set on its own instances, and each
					// call gets a fresh copy of the set.
					for(Long ownerId: ownerAppInstanceIdsMap.keySet()){
						
						User owner = certificationUtil.getUser(ownerId);
						
						if(owner != null){
							
							if(jobStopped(context,METHODNAME, owner.getDisplayName(), certificationName))
								return certificationIds;
							
							createApplicationCertifications(certificationName, owner, null, 
									incremental, incrementalBaseDate, incrementalWithPreviousStatus,
									certificationPeriod, certificationEndDate, configuration,
									certificationCreator, certificationIds, new HashSet<Long>(userIds),
									new ArrayList<Long>(ownerAppInstanceIdsMap.get(ownerId)), context);
						}else{
							context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030108", new String[]{(ownerId == null?null: ownerId.toString())}));
							logger.fine("----> App Instance owner not found for owner Id: "+ownerId); //do not NLS
							logger.fine("----> Certification will not be created for owner Id: "+ownerId); //do not NLS
						}
					}				
				}
			}else if(CertificationConstants.CERTIFIER_TYPE_REVIEWERS_IN_ROLE.equals(certifierType)){
				
				//get the Role the certifying users should belong to
				Role certifierRole = roleService.getRole(certifierRoleId);
				
				// The role is checked before the organization users are loaded, so a missing
				// reviewer role costs no user lookups.
				if(certifierRole != null){
					
					//get all business unit users for scope of certification items
					Set <Long> userIds = new HashSet<Long>();
					for(Organization organization: organizationService.getOrganizations(organizationIds)){
						userIds.addAll(certificationUtil.getUserIds(organization,
								configuration.isHierarchical(), configuration.getHierarchyDepth()));
								
					}
					
					//filter user list based on event listener
					if(userIdFilter != null && userIdFilter.size()>0){
						userIds = filterEventListenerUserIds(userIds, userIdFilter);
						if(userIds.size() == 0){
							context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030020", null));
							logger.warning("All userIds for the selected BusinessUnits were filtered out by event listener"); //do not NLS
							return certificationIds;
						}
					}
					
					//set 'users' field to all users in role
					certifierRole.setUsers(roleService.getUsersByRole(certifierRoleId));
					
					// A single role-reviewed certification covers every pooled user and every
					// selected end point.
					createApplicationCertifications(certificationName, certifierRole, null, 
							incremental, incrementalBaseDate, incrementalWithPreviousStatus,
							certificationPeriod, certificationEndDate, configuration,
							certificationCreator, certificationIds, new HashSet<Long>(userIds), 
							endPointIds, context);
					
				}else{
					context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030140",
							new String[]{(certifierRoleId != null?certifierRoleId.toString(): null), certificationName}));
					logger.fine("----> Certifier Role not found for role Id: "+certifierRoleId); //do not NLS
					logger.fine("----> Certification will not be created for certifier role Id: "+certifierRoleId); //do not NLS
				}
			}
		}else{
						
			// Reached for positive ids and for null; an unresolved user schedules nothing and adds
			// no message.
			User certifier = certificationUtil.getUser(certifierType);
			
			if(certifier != null){
				Set<Long> userIds =new HashSet<Long>();
				for(Organization organization: organizationService.getOrganizations(organizationIds)){
					userIds.addAll(certificationUtil.getUserIds(organization,
							configuration.isHierarchical(), configuration.getHierarchyDepth()));
				}
				//filter user list based on event listener
				if(userIdFilter != null && userIdFilter.size()>0){
					userIds = filterEventListenerUserIds(userIds, userIdFilter);
					if(userIds.size() == 0){
						context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030020", null));
						logger.warning("All userIds for the selected BusinessUnits were filtered out by event listener"); //do not NLS
						return certificationIds;
					}
				}
				// The pooled set is passed directly; it is local to this call, so the
				// self-certification removal cannot affect anything else.
				createApplicationCertifications(certificationName, certifier, null, 
						incremental, incrementalBaseDate, incrementalWithPreviousStatus, 
						certificationPeriod, certificationEndDate, configuration,
						certificationCreator, certificationIds, userIds, endPointIds, context);
			}
		}
		return certificationIds;
	}

	/**
	 * Schedules one application-certification worker and, when self-certification is disallowed,
	 * an alternate worker first. If the certifier is a User and its own id or its proxy user's id
	 * is among userIds, those ids are removed from userIds (which the caller must therefore own)
	 * and given to the alternate reviewer. Failures are caught and turned into context messages
	 * and never propagate, so the caller moves on to its next reviewer.
	 */
	private void createApplicationCertifications(String certificationName, AbstractEntity certifier, Long businessUnitId,
			boolean incremental, Date incrementalBaseDate, boolean incrementalWithPreviousStatus, Date certificationPeriod, Date certificationEndDate,
			IDCConfiguration configuration, String certificationCreator, List<Long> certificationIds,
			Set<Long> userIds, List<Long> endPointIds,CertificationCreationContext context) {
		// The display name is resolved before the try block so both catch blocks can name the
		// certifier in their messages.
		String certifierName = CertificationUtil.getCertifierDisplayName(certifier);
		logger.log(Level.FINE,"entering into "+ "createApplicationCertifications");
		try {
			if(configuration.isDisallowSelfCertification()) {
				if(certifier!=null && certifier instanceof User) {
					User proxyUser = null;

					proxyUser = certificationUtil
							.getProxyUser(certifier.getId().toString(),false);


					// Example: certifier 12 with proxy 30 and userIds {12, 30, 44}. Both 12 and 30
					// leave userIds and the alternate set becomes {12, 30}. Because the proxy was
					// present, the certifier variable becomes user 30, so the main worker is built
					// for user 30 over {44}.
					if(userIds.contains(certifier.getId()) || (proxyUser!=null && userIds.contains(proxyUser.getId()))) {
						// The lookup throws instead of returning null when no alternate exists.
						// That jumps to a catch below before the main worker is scheduled, so this
						// certifier gets no certification at all, only a failure message.
						User alternateCertifier = findAlternateReviewerToAvoidSelfCertification((User)certifier, configuration, certificationName);

						Set<Long> alternateUserIds = new HashSet<Long>();
						if(alternateCertifier!=null) {
							//A user is both a proxy and a individual certifier
							if(userIds.contains(certifier.getId())) {
								userIds.remove(certifier.getId());
								alternateUserIds.add(certifier.getId());
							}
							if(proxyUser!=null && userIds.contains(proxyUser.getId())) {
								userIds.remove(proxyUser.getId());
								certifier = proxyUser;
								alternateUserIds.add(certifier.getId());
							}
						}

						// Scheduled before the main worker, with the same end points and business
						// unit but only the ids moved out above.
						createAlternateApplicationCertification(certificationName, alternateCertifier, alternateUserIds,
								certificationPeriod, certificationEndDate, businessUnitId, endPointIds, configuration, certificationCreator,
								certificationIds, context);
					}
				}
			}
			// All creation paths share the context and place different helpers on it, so the
			// application helper is set again before each scheduling.
			context.setCertificationHelper(applicationCertificationHelper);
			WorkManager wm = context.getWorkManager();
			// Takes one permit from the context's helper semaphore before the worker is built,
			// blocking while none is free.
			acquire(context);
			// The end point list is copied into a set for the worker, so repeated ids collapse and
			// the caller's list is not shared.
			ApplicationCertificationWorker applicationWorker = new ApplicationCertificationWorker(certificationName, certifier,
					incremental,incrementalBaseDate,incrementalWithPreviousStatus, businessUnitId, certificationPeriod, certificationEndDate,
					userIds, new HashSet<Long>(endPointIds), configuration, certificationCreator, context);
			// The worker serves as both the Work and its WorkListener, and the returned WorkItem
			// is recorded in the context's work-items helper.
			context.getWorkItemsHelper().add(wm.schedule(applicationWorker, applicationWorker));

		} catch (CertificationServiceException ie) {
			// Service failures and all other exceptions are reported under different localized
			// keys, both naming the certification and certifier; the stack trace goes only to the
			// log.
			context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030109",
					new String[] { certificationName, certifierName }));
			logger.log(Level.SEVERE,"----> Unable to create certification: " + certificationName
					+ " for certfier - " + certifierName, ie);
		} catch (Exception te) {
			context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030110",
					new String[] { certificationName, certifierName }));
			logger.log(Level.SEVERE,"----> Unable to create certification task for : " + certificationName
					+ " for certfier - " + certifierName, te);
		}
		logger.log(Level.FINE,"exiting from "+ "createApplicationCertifications");
	}

	/**
	 * Schedules the certification for the ids moved away from the main reviewer. It is always
	 * non-incremental, with no base date and no previous status, whatever the definition says, and
	 * its checked exceptions propagate to the caller's catch blocks.
	 */
	private void createAlternateApplicationCertification(String certificationName, User certifierManager,
			Set<Long> alternateUserIds, Date certificationPeriod, Date certificationEndDate,
			Long businessUnitId, List<Long> endPointIds, IDCConfiguration configuration, String certificationCreator, List<Long> certificationIds,
			CertificationCreationContext context) throws InvalidArgumentException, AlreadyExistsException,
	CertificationServiceException, NamingException, WorkException {
		// Sets the application helper and takes a semaphore permit, like the main path, since this
		// worker is scheduled separately.
		context.setCertificationHelper(applicationCertificationHelper);
		WorkManager wm = context.getWorkManager();
		acquire(context);
		ApplicationCertificationWorker applicationWorker = new ApplicationCertificationWorker(certificationName, certifierManager,
				false,null,false, businessUnitId, certificationPeriod,
				certificationEndDate, alternateUserIds, new HashSet<Long>(endPointIds), configuration,
				certificationCreator, context);
		context.getWorkItemsHelper().add(wm.schedule(applicationWorker, applicationWorker));
	}

	/**
	 * Maps owner user id to the ids of the app instances it owns, read from the catalog entries of
	 * the given end points. Example: entries with certifier "7" and keys "100" and "101", plus one
	 * without a certifier, give {7: {100, 101}} and one message for the third. The certifier and
	 * entity key strings are parsed with Long.parseLong, and a null or empty catalog list yields
	 * an empty map.
	 */
	private Map<Long, Set<Long>> populateOwnerAppInstanceIdsMap(List<Long> endPointIds, CertificationCreationContext context) {
		List<Catalog> appInstanceCatalogs = accountService.findCatalogs(endPointIds);
		Map<Long, Set<Long>> ownerAppInstanceIdsMap = new HashMap<Long, Set<Long>>();
		if (appInstanceCatalogs != null && appInstanceCatalogs.size() > 0) {
			for (Catalog appInstanceCatalog : appInstanceCatalogs) {
				if (appInstanceCatalog.getCertifierUser() != null) {
					if(ownerAppInstanceIdsMap.get(Long.parseLong(appInstanceCatalog
							.getCertifierUser())) == null)
						ownerAppInstanceIdsMap.put(Long.parseLong(appInstanceCatalog
								.getCertifierUser()), new HashSet<Long>());
					ownerAppInstanceIdsMap.get(Long.parseLong(appInstanceCatalog
							.getCertifierUser())).add(Long
									.parseLong(appInstanceCatalog.getEntityKey()));
				} else {
					context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030111",
							new String[] { appInstanceCatalog.getEntityName() }));
					logger.fine(" app instance " + appInstanceCatalog.getEntityName()
					+ " has no certifier, skipping...");
				}
			}
		}
		return ownerAppInstanceIdsMap;
	}

	/**
	 * Picks the source of attribute values: explicit data owner ids when any are given, otherwise
	 * the end point attribute map. Both paths end in
	 * createDataOwnerCertificationsByDataOwnerAttributeMap, whose id list is returned. The
	 * definition's configuration is passed as is, possibly null, and each path loads the system
	 * configuration itself when it is null.
	 */
	@Override
	public List<Long> createDataOwnerCertifications(CertificationDefinition certDefn, Map<Long, List<Long>> endPointIdAttributeIdMap,
			List<Long> dataOwnerIds, String certificationCreator, Set<Long> setOfUserIds, CertificationCreationContext context)
					throws InvalidArgumentException, AlreadyExistsException, CertificationEngineException {
		final String certificationName = certDefn.getCertificationName();
		final Long certifierId = certDefn.getMainReviewerId();
		final boolean incremental = certDefn.getIncremental();
		final Date incrementalBaseDate = certDefn.getIncrementalBaseDate();
		final boolean incrementalWithPreviousStatus = certDefn.getIncrementalWithPreviousStatus();
		final Date certificationPeriod = certDefn.getCertificationPeriod();
		final Date certificationEndDate = certDefn.getCertificationEndDate();
		final IDCConfiguration configuration = certDefn.getConfiguration();

		// The data-owner helper is set up front, before either path runs.
		context.setCertificationHelper(dataOwnerCertificationHelper);

		List<Long> certificationIds = null;
		// Duplicate data owner ids collapse when copied into a set, so each owner is processed
		// once.
		if (dataOwnerIds != null && !dataOwnerIds.isEmpty()) {
			certificationIds = createDataOwnerCertifiationsByDataOwners(certDefn,certificationName, certifierId,
					certificationPeriod, certificationEndDate, incremental, incrementalBaseDate, incrementalWithPreviousStatus, new HashSet<Long>(dataOwnerIds),
					configuration, certificationCreator, setOfUserIds, context);

		} else {
			certificationIds = createDataOwnerCertifiationsByEndPointAttributes(certDefn, certificationName, certifierId,
					certificationPeriod, certificationEndDate, incremental, incrementalBaseDate, incrementalWithPreviousStatus, endPointIdAttributeIdMap,
					configuration, certificationCreator, setOfUserIds, context);
		}
		return certificationIds;
	}

	/**
	 * Creates data-owner certifications synchronously, through the helper instead of a worker, and
	 * returns the ids of those actually created. When self-certification is disallowed, attribute
	 * values on which the certifier holds an account also go into a separate certification for an
	 * alternate reviewer, and the certifier's id is removed from the caller's setOfUserIds. Any
	 * exception, including a failed alternate lookup, is wrapped into a
	 * CertificationEngineException.
	 */
	@Override
	public List<Long> createDataOwnerCertification(CertificationDefinition certDefn,List<IDCEndPointAttributeValue> attributeValues,
			Map<IDCEndPointAttributeValue,List<IDCEndPointUser>> attributeValueEndPointUsersMap,  String certificationCreator, Set<Long> setOfUserIds,
			CertificationCreationContext context) throws CertificationEngineException, InvalidArgumentException, AlreadyExistsException {

		final String METHODNAME = "createDataOwnerCertification";

		final String certificationName = certDefn.getCertificationName();
		final Long certifierId = certDefn.getMainReviewerId();
		final boolean incremental = certDefn.getIncremental();
		final Date incrementalBaseDate = certDefn.getIncrementalBaseDate();
		final boolean incrementalWithPreviousStatus = certDefn.getIncrementalWithPreviousStatus();
		final Date certificationPeriod = certDefn.getCertificationPeriod();
		final Date certificationEndDate = certDefn.getCertificationEndDate();
		IDCConfiguration configuration = certDefn.getConfiguration();
		context.setCertificationHelper(dataOwnerCertificationHelper);
		// If the definition has no configuration, the system one is loaded, with a default
		// instance as the last resort.
		if(configuration == null) {
			try {
				configuration= loadCertificationConfiguration();
			} catch (Exception e) {
				logger.log(Level.SEVERE,"-----> Could not load certification configuration, using default",e);
			}
			if(configuration==null)
				configuration=new IDCConfiguration();
		}
		List<Long> certifications = new ArrayList<Long>();
		try {

			if(configuration.isDisallowSelfCertification()) {
				// Finds the values on which the certifier's own global user holds an account. A
				// null result means the certifier is not a valid certifier, and no alternate
				// certification is attempted.
				List<IDCEndPointAttributeValue> alternateCertAttrValues = getAlternateDataOwnerCertAttrValues(this.certificationUtil.getUser(certifierId), attributeValues, context);
				if(alternateCertAttrValues!=null && alternateCertAttrValues.size()>0) {
					User alternateCertifier = findAlternateReviewerToAvoidSelfCertification(this.certificationUtil.getUser(certifierId), configuration, certificationName);
					if(alternateCertifier!=null) {
						// the reviewer's own access moves to the alternate reviewer's certification
						Set<Long> alternateSetOfUserIds = new HashSet<Long>();
						// Mutates the caller's set: the certifier's id stays out of the main
						// certification and goes only into the alternate one. The alternate
						// certification gets just the self-owned values, while the main one below
						// still receives every value.
						setOfUserIds.remove(certifierId);
						alternateSetOfUserIds.add(certifierId);
						IdentityCertification idc = dataOwnerCertificationHelper.createDataOwnerCertification(certificationName, alternateCertifier, certificationPeriod, certificationEndDate, incremental, incrementalBaseDate, incrementalWithPreviousStatus, 
								alternateCertAttrValues, attributeValueEndPointUsersMap,  configuration,certificationCreator, alternateSetOfUserIds, context);
						if(idc!=null) {
							certifications.add(idc.getId());
						}
					}
				}
			}

			User certifier = this.certificationUtil.getUser(certifierId);
			// The context's user ids are set to the reduced set just before the main certification
			// is created.
			context.setUserIds(setOfUserIds);
			IdentityCertification idc = dataOwnerCertificationHelper.createDataOwnerCertification(certificationName, certifier, certificationPeriod, certificationEndDate, incremental, incrementalBaseDate, incrementalWithPreviousStatus, 
					attributeValues, attributeValueEndPointUsersMap,  configuration,certificationCreator, setOfUserIds, context);
			// A null result means no certification was created for that reviewer, so it adds
			// nothing to the returned ids.
			if(idc!=null) {
				certifications.add(idc.getId());
			}

			return certifications;

		} catch (Exception e) {

			// Every failure, checked or not, is logged and rethrown as one server exception type,
			// so callers cannot tell a missing alternate reviewer from other errors by type.
			CertificationEngineException ex = CertificationUtil.logAndConstructServerException(CLASSNAME,METHODNAME,e);
			throw ex;
		}


	}

	/**
	 * Groups the given attribute values by reviewer and hands the map to
	 * createDataOwnerCertificationsByDataOwnerAttributeMap, returning the ids that method reports
	 * from the context. With the data-owner certifier type, each value goes under its own data
	 * owner; any other main reviewer id puts all values under that id as a single key.
	 */
	@Override
	public List<Long> createDataOwnerCertifications(CertificationDefinition certDefn,List<IDCEndPointAttributeValue> attributeValues,
			String certificationCreator, Set<Long> setOfUserIds, CertificationCreationContext context) throws InvalidArgumentException, AlreadyExistsException {

		final String certificationName = certDefn.getCertificationName();
		final Long certifierId = certDefn.getMainReviewerId();
		final boolean incremental = certDefn.getIncremental();
		final Date incrementalBaseDate = certDefn.getIncrementalBaseDate();
		final boolean incrementalWithPreviousStatus = certDefn.getIncrementalWithPreviousStatus();
		final Date certificationPeriod = certDefn.getCertificationPeriod();
		final Date certificationEndDate = certDefn.getCertificationEndDate();
		IDCConfiguration configuration = certDefn.getConfiguration();
		context.setCertificationHelper(dataOwnerCertificationHelper);
		if(configuration == null) {
			try {
				configuration= loadCertificationConfiguration();
			} catch (Exception e) {

				logger.log(Level.SEVERE,"-----> Could not load certification configuration, using default",e);
			}
			if(configuration==null)
				configuration=new IDCConfiguration();
		}
		List<Long> certifications = new ArrayList<Long>();

		Map<Long, List<IDCEndPointAttributeValue>> dataOwnerIdAttributeValuesMap = new HashMap<Long, List<IDCEndPointAttributeValue>>();
		// Example: v1 and v2 owned by user 5 and v3 with no owner give {5: [v1, v2]}. For v3 there
		// is one context message and two log lines, and v3 is left out of every certification.
		if(certifierId != null && certifierId.equals(CertificationConstants.CERTIFIER_TYPE_DATA_OWNER)) {
			for(IDCEndPointAttributeValue v:attributeValues) {
				Long ownerId = accountService.getDataOwnerIdByEntityId(v.getIamAttributeValueId());

				if(ownerId!=null) {
					if(dataOwnerIdAttributeValuesMap.containsKey(ownerId)) {
						List<IDCEndPointAttributeValue> attributeValuesForDataOwner = dataOwnerIdAttributeValuesMap.get(ownerId);
						attributeValuesForDataOwner.add(v);
					}
					else {
						List<IDCEndPointAttributeValue> attributeValuesForDataOwner = new ArrayList<IDCEndPointAttributeValue>();
						attributeValuesForDataOwner.add(v);
						dataOwnerIdAttributeValuesMap.put(ownerId, attributeValuesForDataOwner);
					}
				} else {
					context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030019",
							new String[] { v.getValue() }));
					logger.log(Level.INFO,"-----> Could not find entitlement certifier for "+v.getValue());
					logger.log(Level.INFO,"-----> Certification will not include entitlement "+v.getValue());
				}
			}
		} else {
			// The key is the main reviewer id itself, so for a user key such as 1042 one worker
			// gets every value; the downstream dispatch goes by certifierId rather than by this
			// key.
			dataOwnerIdAttributeValuesMap.put(certifierId, attributeValues);
		}
		
		certifications.addAll(createDataOwnerCertificationsByDataOwnerAttributeMap(certDefn, certificationName, certifierId,
				certificationPeriod, certificationEndDate, incremental, incrementalBaseDate, incrementalWithPreviousStatus, dataOwnerIdAttributeValuesMap,
				configuration, certificationCreator, setOfUserIds, context));	

		return certifications;

	}

	/**
	 * Rejects a null end point map with InvalidArgumentException and loads the configuration when
	 * none was passed. It then groups attribute values under their data owner ids and returns the
	 * result of createDataOwnerCertificationsByDataOwnerAttributeMap.
	 */
	private List<Long> createDataOwnerCertifiationsByEndPointAttributes(CertificationDefinition certDefn, String certificationName, Long certifierId,
			Date certificationPeriod, Date certificationEndDate, boolean incremental, Date incrementalBaseDate, boolean incrementalWithPreviousStatus, Map<Long, List<Long>> endPointIdAttributeIdMap,
			IDCConfiguration configuration, String certificationCreator, Set<Long> setOfUserIds, CertificationCreationContext context) throws InvalidArgumentException, AlreadyExistsException, CertificationEngineException {

		final String METHODNAME ="createDataOwnerCertifiationsByEndPointAttributes";
		List<Long> certificationIds = new ArrayList<Long>();

		List<IDCEndPointAttributeValue> allAttributeValues = new ArrayList<IDCEndPointAttributeValue>();

		Map<Long, List<IDCEndPointAttributeValue>> dataOwnerIdAttributeValuesMap = new HashMap<Long, List<IDCEndPointAttributeValue>>();



		// A null map is a hard error for this certification name; it is recorded with
		// logger.throwing and then thrown.
		if(endPointIdAttributeIdMap==null) {
			InvalidArgumentException ex = new InvalidArgumentException("IAM-8010026",new String[] {certificationName});
			logger.throwing(CLASSNAME,METHODNAME, ex);
			throw ex;
		}

		if(configuration==null)
			configuration=  loadCertificationConfiguration();

		if(allAttributeValues.isEmpty() && configuration.getCertifyDataOwnerEntitlements()!=2) {
			InvalidArgumentException ex = new InvalidArgumentException("IAM-8010026",new String[] {certificationName});
			logger.throwing(CLASSNAME,METHODNAME,ex);
			throw ex;
		}
		else {
			// Values are grouped by getDataOwnerId, creating each owner's list on first sight, so
			// one owner's values end up in one list in their original order.
			for(IDCEndPointAttributeValue attValue :allAttributeValues) {
				if(dataOwnerIdAttributeValuesMap.get(attValue.getDataOwnerId())==null) {
					dataOwnerIdAttributeValuesMap.put(attValue.getDataOwnerId(), new ArrayList<IDCEndPointAttributeValue>());
				}
				dataOwnerIdAttributeValuesMap.get(attValue.getDataOwnerId()).add(attValue);
			}
		}

		certificationIds.addAll(createDataOwnerCertificationsByDataOwnerAttributeMap(certDefn, certificationName, certifierId,
				certificationPeriod, certificationEndDate, incremental, incrementalBaseDate, incrementalWithPreviousStatus, dataOwnerIdAttributeValuesMap,
				configuration, certificationCreator, setOfUserIds, context));

		return certificationIds;

	}

	/**
	 * Builds the owner-to-values map from owner ids alone. Each owner's entity ids come from
	 * accountService and are wrapped as attribute values carrying only the attribute value id.
	 * Example: owner 5 with entities [200, 201] gives {5: [v(200), v(201)]}, and an owner with no
	 * entities still gets an entry with an empty list.
	 */
	private List<Long> createDataOwnerCertifiationsByDataOwners(
			CertificationDefinition certDefn, String certificationName, Long certifierId, Date certificationPeriod,
			Date certificationEndDate,
			boolean incremental, Date incrementalBaseDate,
			boolean incrementalWithPreviousStatus, Set<Long> dataOwnerIds,
			IDCConfiguration configuration, String certificationCreator, Set<Long> setOfUserIds,
			CertificationCreationContext context)
			throws InvalidArgumentException, AlreadyExistsException,
			CertificationEngineException {
		
		// The system configuration is loaded only when none was passed in.
		if (configuration == null)
			configuration = loadCertificationConfiguration();

		List<Long> certifications = new ArrayList<Long>();
		Map<Long, List<IDCEndPointAttributeValue>> dataOwnerIdAttributeValuesMap = new HashMap<Long, List<IDCEndPointAttributeValue>>();
		// Prepare list for the data owner id map
		for (Long dataOwnerId : dataOwnerIds) { 
			List<Long> entityIds = accountService
					.getEntityIdsByDataOwnerId(dataOwnerId);
			List<IDCEndPointAttributeValue> attributeValuesForDataOwner = new ArrayList<IDCEndPointAttributeValue>();
			for (Long entityId : entityIds) {
				IDCEndPointAttributeValue v = new IDCEndPointAttributeValue();
				v.setIamAttributeValueId(entityId);
				attributeValuesForDataOwner.add(v);
			}
			if (dataOwnerIdAttributeValuesMap.get(dataOwnerId) == null) {
				dataOwnerIdAttributeValuesMap.put(dataOwnerId,
						new ArrayList<IDCEndPointAttributeValue>());
			}
			// Whatever was put for this owner is replaced by the freshly built list, so each owner
			// maps to exactly its own entity values.
			dataOwnerIdAttributeValuesMap.put(dataOwnerId,
					attributeValuesForDataOwner);
		}
		certifications.addAll(createDataOwnerCertificationsByDataOwnerAttributeMap(
				certDefn, certificationName, certifierId, certificationPeriod,
				certificationEndDate,
				incremental, incrementalBaseDate,
				incrementalWithPreviousStatus,
				dataOwnerIdAttributeValuesMap, configuration,
				certificationCreator, setOfUserIds, context));
		return certifications;
	}

	/**
	 * Creates data owner certifications for the attribute values of the given
	 * data owners, choosing the reviewers according to the certifier type.
	 *
	 * @param dataOwnerIdAttributeValuesMap
	 *            - map of data owner object keys to their attribute value
	 *            object keys
	 * @return ids of the certifications held by the creation context
	 */
	private List<Long> createDataOwnerCertificationsByDataOwnerAttributeMap(
			CertificationDefinition certDefn, String certificationName, Long certifierId, Date certificationPeriod,
			Date certificationEndDate, 
			boolean incremental, Date incrementalBaseDate,
			boolean incrementalWithPreviousStatus,
			Map<Long, List<IDCEndPointAttributeValue>> dataOwnerIdAttributeValuesMap, 
			IDCConfiguration configuration, String certificationCreator, Set<Long> setOfUserIds,
			CertificationCreationContext context) 
					throws InvalidArgumentException, AlreadyExistsException {
		
		// Dispatches on certifierId. Null or the data-owner type schedules one worker per owner
		// key; the custom-method and data-owner-role types regroup all entitlement ids by
		// plugin-derived or role-derived reviewers; the reviewers-in-role type sends every value
		// to one role; any other id is treated as a single reviewer user key. Branches that finish
		// normally wait for the helper workers and return the context's whole id list, while stop
		// returns and the empty-reviewer return hand it back without waiting.
		String METHODNAME = "createDataOwnerCertificationsByDataOwnerAttributeMap";
				
		if (certifierId == null || certifierId.equals(CertificationConstants.CERTIFIER_TYPE_DATA_OWNER)) {
			// Loop through all data owner or users Ids
			for (Long dataOwnerId: dataOwnerIdAttributeValuesMap.keySet()) {
				// An owner id of zero is reported with the certification name and skipped.
				if (dataOwnerId == 0L) {
					context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030018", new String[] { certificationName, String.valueOf(dataOwnerId) }));
					logger.log(Level.WARNING, "Data ownerID is invalid, skipping create of certification");
					continue;
				}

				// Get the user object for the data owner
				User reviewer = certificationUtil.getUser(dataOwnerId);
				// Unresolved owners are only logged, without a context message, and skipped.
				if (reviewer == null) {
					logger.log(Level.WARNING, "Data owner " + dataOwnerId + " not found, skipping create of certification");
					continue;
				}

				// A stop request returns the context's ids at once, leaving workers already
				// scheduled running and not waited for.
				if (jobStopped(context, METHODNAME, reviewer.getDisplayName(), certificationName))
					return context.getCertificationIds();
				
				context.setCertificationHelper(dataOwnerCertificationHelper);
				try {
					WorkManager wm = context.getWorkManager();
					// One permit is taken per owner, before the self-certification check and ahead
					// of building either worker.
					acquire(context);
					
					// By default every owner's worker shares the caller's set; it is replaced by a
					// private copy only when the owner's id must be removed.
					Set<Long> ownerSetOfUserIds = setOfUserIds;
					if (configuration.isDisallowSelfCertification()) {
						// Alternate values are those in this owner's list on which the owner holds
						// an account. Example: owner 5 with values [v1, v2, v3] and an account
						// only on v2 makes the alternate worker review v2 for user 5 alone. The
						// main worker still gets all three values, with user 5 removed from its
						// user set.
						List<IDCEndPointAttributeValue> alternateCertAttrValues = getAlternateDataOwnerCertAttrValues(reviewer, dataOwnerIdAttributeValuesMap.get(dataOwnerId), context);
						if (alternateCertAttrValues != null && alternateCertAttrValues.size() > 0) {
							User alternateCertifier = findAlternateReviewerToAvoidSelfCertification(reviewer, configuration, certificationName);
							if (alternateCertifier != null) {
								Set<Long> alternateSetOfUserIds = new HashSet<Long>();
								// The data owner is left out of a copy of setOfUserIds that only
								// this owner's main worker receives.
								ownerSetOfUserIds = new HashSet<Long>(setOfUserIds);
								ownerSetOfUserIds.remove(dataOwnerId);
								alternateSetOfUserIds.add(dataOwnerId);
								EntitlementCertificationWorker altEntitlementWorker = new EntitlementCertificationWorker(certificationName, alternateCertifier, certificationPeriod, 
										certificationEndDate, incremental, incrementalBaseDate, incrementalWithPreviousStatus, alternateCertAttrValues, 
										configuration, certificationCreator, alternateSetOfUserIds, context);
								context.getWorkItemsHelper().add(wm.schedule(altEntitlementWorker, altEntitlementWorker));
							}
						}
					}
					
					EntitlementCertificationWorker entitlementWorker = new EntitlementCertificationWorker(certificationName, reviewer, certificationPeriod, 
							certificationEndDate, incremental, incrementalBaseDate, incrementalWithPreviousStatus, dataOwnerIdAttributeValuesMap.get(dataOwnerId), 
							configuration, certificationCreator, ownerSetOfUserIds, context);
					context.getWorkItemsHelper().add(wm.schedule(entitlementWorker, entitlementWorker));
				} catch (Exception ie) {
					context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030109", new String[] { certificationName, String.valueOf(certifierId) }));
					logger.log(Level.SEVERE,
							"Unable to create certification: " + certificationName, ie);
				}
			}
		} else if (certifierId.equals(CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD) || 
				certifierId.equals(CertificationConstants.CERTIFIER_TYPE_DATA_OWNER_ROLE)) {
			
			// Entitlement ids are pooled across all owners into a set, so an id listed under two
			// owners is offered to the reviewer lookup once.
			Set<Long> entDefnIdSet = new HashSet<Long>();
			for (List<IDCEndPointAttributeValue> attrValues : dataOwnerIdAttributeValuesMap.values()) {
				for (IDCEndPointAttributeValue attrVal : attrValues) {
					entDefnIdSet.add(attrVal.getIamAttributeValueId());
				}
			}
			
			Map<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>> customReviewersMap = 
					new HashMap<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>>();
			
			if (certifierId.equals(CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD))
				customReviewersMap = getCustomReviewersMap(certDefn, entDefnIdSet);
			else if (certifierId.equals(CertificationConstants.CERTIFIER_TYPE_DATA_OWNER_ROLE))
				customReviewersMap = certificationUtil.getReviewerEntityMap(OIMType.Entitlement, 
						new ArrayList<Long>(entDefnIdSet));
			
			Map<Long, Set<Long>> userReviewersToEntDefnsMap = customReviewersMap.get(CertificationConstants.ReviewerIdType.USER);
			Map<Long, Set<Long>> roleReviewersToEntDefnsMap = customReviewersMap.get(CertificationConstants.ReviewerIdType.ROLE);
			
			// When neither user nor role reviewers were found, only a warning is logged and the
			// context ids are returned without waiting, since nothing was scheduled here.
			if ((userReviewersToEntDefnsMap == null || userReviewersToEntDefnsMap.isEmpty()) &&
					(roleReviewersToEntDefnsMap == null || roleReviewersToEntDefnsMap.isEmpty())) {
				if (certifierId.equals(CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD))
					logger.warning("No certifications created. Unable to get ReviewersToEntitlementDefinitions map for CustomReviewer class = " + certDefn.getCustomReviewerClassName());
				if (certifierId.equals(CertificationConstants.CERTIFIER_TYPE_DATA_OWNER_ROLE))
					logger.warning("No certifications created. Unable to get ReviewersToEntitlementDefinitions map for entitlements " + entDefnIdSet);
				return context.getCertificationIds();
			} else {
				if (userReviewersToEntDefnsMap != null) {
					for (Long reviewerId : userReviewersToEntDefnsMap.keySet()) {				
						User reviewer = certificationUtil.getUser(reviewerId);
						if (jobStopped(context, METHODNAME, reviewer.getDisplayName(), certificationName))
							return context.getCertificationIds();
						
						// Each reviewer's entitlement ids are rebuilt into fresh value objects
						// carrying only the attribute value id.
						List<IDCEndPointAttributeValue> attrValuesForReviewer = new ArrayList<IDCEndPointAttributeValue>();
						Set<Long> reviewerEntDefnIdSet = userReviewersToEntDefnsMap.get(reviewerId);
						for (Long attrValId : reviewerEntDefnIdSet) {
							IDCEndPointAttributeValue v = new IDCEndPointAttributeValue();
							v.setIamAttributeValueId(attrValId);
							attrValuesForReviewer.add(v);
						}											
						
						// Here the whole certification goes to the alternate reviewer when the
						// reviewer holds an account on any of its values, instead of splitting out
						// the self-owned part. The alternate lookup sits outside the try below, so
						// its InvalidArgumentException leaves this method.
						if (configuration.isDisallowSelfCertification()) {
							// The check also fills the attribute id and end point id on each value
							// it visits, and those filled objects are what the worker receives.
							if (foundSelfCertInAccountUsers(reviewer, attrValuesForReviewer, context)) {
								User alternateCertifier = findAlternateReviewerToAvoidSelfCertification(reviewer, configuration, certificationName);
								if (alternateCertifier != null) {
									reviewer = alternateCertifier;
								}
							}
						}
						
						try {
							context.setCertificationHelper(dataOwnerCertificationHelper);
							WorkManager wm = context.getWorkManager();
							acquire(context);

							EntitlementCertificationWorker entitlementWorker = new EntitlementCertificationWorker(certificationName, reviewer, certificationPeriod, 
									certificationEndDate, incremental, incrementalBaseDate, incrementalWithPreviousStatus, attrValuesForReviewer, 
									configuration, certificationCreator, setOfUserIds, context);
							context.getWorkItemsHelper().add(wm.schedule(entitlementWorker, entitlementWorker));								
						} catch (Exception ie) {
							context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030109", new String[] { certificationName, String.valueOf(certifierId) }));
							logger.log(Level.SEVERE,
									"Unable to create certification: " + certificationName, ie);
						}
					}
				}
		
				// Role reviewers get no self-certification check. Unresolved role ids are skipped
				// silently, and members are attached before scheduling.
				if (roleReviewersToEntDefnsMap != null) {
					for (Long roleReviewerId : roleReviewersToEntDefnsMap.keySet()) { 
						Role certifierRole = roleService.getRole(roleReviewerId);
						if (certifierRole == null) {
							continue;
						}
						
						certifierRole.setUsers(roleService.getUsersByRole(roleReviewerId));
						if (jobStopped(context, METHODNAME, certifierRole.getName(), certificationName))
							return context.getCertificationIds();
						
						List<IDCEndPointAttributeValue> attrValuesForReviewer = new ArrayList<IDCEndPointAttributeValue>();
						Set<Long> reviewerEntDefnIdSet = roleReviewersToEntDefnsMap.get(roleReviewerId);
						for (Long attrValId : reviewerEntDefnIdSet) {
							IDCEndPointAttributeValue v = new IDCEndPointAttributeValue();
							v.setIamAttributeValueId(attrValId);
							attrValuesForReviewer.add(v);
						}											
						
						try {
							context.setCertificationHelper(dataOwnerCertificationHelper);
							WorkManager wm = context.getWorkManager();
							acquire(context);

							EntitlementCertificationWorker entitlementWorker = new EntitlementCertificationWorker(certificationName, certifierRole, certificationPeriod, 
									certificationEndDate, incremental, incrementalBaseDate, incrementalWithPreviousStatus, attrValuesForReviewer, 
									configuration, certificationCreator, setOfUserIds, context);
							context.getWorkItemsHelper().add(wm.schedule(entitlementWorker, entitlementWorker));								
						} catch (Exception ie) {
							context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030109", new String[] { certificationName, String.valueOf(certifierId) }));
							logger.log(Level.SEVERE,
									"Unable to create certification: " + certificationName, ie);
						}
					}
				}
			}
		} else if (certifierId.equals(CertificationConstants.CERTIFIER_TYPE_REVIEWERS_IN_ROLE)) {
			
			// All values of all owners are flattened into one list for the reviewer role, so a
			// value present under two owners appears twice.
			Long certifierRoleId = certDefn.getReviewerRoleId(); 
			List<IDCEndPointAttributeValue> allAttributeValues = new ArrayList<IDCEndPointAttributeValue>();
			for (List<IDCEndPointAttributeValue> attrValues : dataOwnerIdAttributeValuesMap.values()) {
				allAttributeValues.addAll(attrValues);
			}
			
			try {
				Role certifierRole = roleService.getRole(certifierRoleId);
				if (certifierRole == null) {
					context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030140", new String[] { certifierRoleId != null ? certifierRoleId.toString() : null, certificationName }));
					logger.fine("----> Certifier Role not found for role Id: " + certifierRoleId);
					logger.fine("----> Certification will not be created for certifier role Id: " + certifierRoleId);
				} else {
					certifierRole.setUsers(roleService.getUsersByRole(certifierRoleId));
					// The stop flag is checked once, since this branch schedules a single worker.
					if (jobStopped(context, METHODNAME, certifierRole.getName(), certificationName))
						return context.getCertificationIds();
					
					context.setCertificationHelper(dataOwnerCertificationHelper);
					WorkManager wm = context.getWorkManager();
					acquire(context);

					EntitlementCertificationWorker entitlementWorker = new EntitlementCertificationWorker(certificationName, certifierRole, certificationPeriod, 
							certificationEndDate, incremental, incrementalBaseDate, incrementalWithPreviousStatus, allAttributeValues, 
							configuration, certificationCreator, setOfUserIds, context);
					context.getWorkItemsHelper().add(wm.schedule(entitlementWorker, entitlementWorker));								
				}
			} catch (Exception ie) {
				context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030109", new String[] { certificationName, String.valueOf(certifierId) }));
				logger.log(Level.SEVERE,
						"Unable to create certification: " + certificationName, ie);
			}
		} else {
			
			// Any other id is used as a reviewer user key, and one worker receives every value of
			// every owner.
			List<IDCEndPointAttributeValue> allAttributeValues = new ArrayList<IDCEndPointAttributeValue>();
			for (List<IDCEndPointAttributeValue> attrValues : dataOwnerIdAttributeValuesMap.values()) {
				allAttributeValues.addAll(attrValues);
			}
			
			try {
				User certifier = certificationUtil.getUser(certifierId);
				context.setCertificationHelper(dataOwnerCertificationHelper);
				WorkManager wm = context.getWorkManager();
				acquire(context);

				EntitlementCertificationWorker entitlementWorker = new EntitlementCertificationWorker(certificationName, certifier, certificationPeriod, 
						certificationEndDate, incremental, incrementalBaseDate, incrementalWithPreviousStatus, allAttributeValues, 
						configuration, certificationCreator, setOfUserIds, context);
				context.getWorkItemsHelper().add(wm.schedule(entitlementWorker, entitlementWorker));								
			} catch (Exception ie) {
				context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030109", new String[] { certificationName, String.valueOf(certifierId) }));
				logger.log(Level.SEVERE,
						"Unable to create certification: " + certificationName, ie);
			}
		}

		// Waits on the helper group, as described for createRoleCertification, so the returned ids
		// include those of the workers scheduled above.
		CertificationWorkManager.waitForAll(context, CertificationCreationContext.SemaphoreType.HELPER);
		return context.getCertificationIds();
	}

	/**
	 * Returns true as soon as one value has an account whose global user is the certifier, and
	 * false for an invalid certifier or when no match exists. As a side effect, it sets the
	 * attribute id and end point id on each value it visits, up to and including the match.
	 */
	private boolean foundSelfCertInAccountUsers(User certifier, List<IDCEndPointAttributeValue> l, CertificationCreationContext context) {
		if (!CertificationUtil.isValidCertifier(certifier))
			return false;
		
		for (IDCEndPointAttributeValue v : l) {
			v.setAttributeId(accountService.getAttributeIdByEntityId(v.getIamAttributeValueId()));
			v.setEndPointId(accountService.getAppInstanceIDByEntityId(v.getIamAttributeValueId()));
			List<Account> accountsForValue = accountService.getAccountsByAttributeValue(v.getIamAttributeValueId(), v.getEndPointId(), context);
			Map<Account, User> _uMap = userService.getAccountGlobalUserMap(accountsForValue);
			for (Account a: _uMap.keySet()) {
				User u = _uMap.get(a);
				if (u != null) {
					if (certifier.getId().equals(u.getId())) {
						return true;
					}
				}
			}
		}
		return false;
	}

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
        // Like foundSelfCertInAccountUsers, it first fills in each value's attribute and end point
        // ids. It then keeps the values on which the certifier's global user holds an account. A
        // value is added once per matching account, so two accounts of the certifier on one value
        // list it twice; an empty list means no value is self-owned.
        if (!CertificationUtil.isValidCertifier(certifier)) {
            return null;
        }

        List<IDCEndPointAttributeValue> alternateAttrValList = new ArrayList<IDCEndPointAttributeValue>();
        for (IDCEndPointAttributeValue v : l) {
       
            v.setAttributeId(accountService.getAttributeIdByEntityId(v.getIamAttributeValueId()));
            v.setEndPointId(accountService.getAppInstanceIDByEntityId(v.getIamAttributeValueId()));
            List<Account> accountsForValue = accountService.getAccountsByAttributeValue(v.getIamAttributeValueId(), v.getEndPointId(), context);
            Map<Account, User> _uMap = userService.getAccountGlobalUserMap(accountsForValue);
            for (Account a : _uMap.keySet()) {
                User u = _uMap.get(a);
                if (u != null && certifier.getId().equals(u.getId())) {
                    alternateAttrValList.add(v);
                }
            }
 
        }
        return alternateAttrValList;
    }

    /**
     * Creates role certifications for explicitly chosen roles and returns the ids each
     * createRoleCertification call reports. Each such call waits for the helper workers before
     * returning, so reviewers are handled one after another and the returned ids are complete.
     * Non-positive types other than the four handled below schedule nothing and return an empty
     * list, and null falls into the user-key branch.
     */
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
        // Duplicate role ids collapse here. With certify-role option 1, the set is replaced by
        // only the roles with high item risk, and an empty result stops the method with a message.
        Set<Long> roleIdSet = new HashSet<Long>(roleIds);

        // Option 1: only roles with high item risk are certified
        if (configuration.getCertifyRoleOptions() == 1) {
            roleIdSet = roleService.filterRolesByItemRisk(roleIds, RiskConstants.RISK_LEVEL_HIGH);
            if (roleIdSet == null || roleIdSet.size() == 0) {
                context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030113",
                        new String[] { certificationName }));
                logger.warning("Selected roles don't include roles with high item risk to certify");
                return certificationIds;
            }
        }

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

                // Reviewer ids map to the role ids they review; a plugin may fill either side or
                // both.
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

                if (userReviewersToRolesMap != null) {
                    for (Long userReviewerId : userReviewersToRolesMap.keySet()) {
                        // User reviewers are loaded through userService here, and unresolved ones
                        // are skipped without a message.
                        User reviewer = userService.getUser(userReviewerId);

                        if (reviewer == null) {
                            continue;
                        }

                        if (jobStopped(context, METHODNAME, reviewer.getDisplayName(), certificationName)) {
                            return certificationIds;
                        }

                        // No organization id is passed, so the worker is built through the
                        // constructor without one.
                        List<Long> certIds = createRoleCertification(certificationName, reviewer, incremental,
                                incrementalBaseDate, incrementalWithPreviousStatus, null, certificationPeriod,
                                certificationEndDate, userReviewersToRolesMap.get(userReviewerId), setOfUserIds,
                                configuration, certificationCreator, context);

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
                // The reviewer role from the definition reviews every selected role; its members
                // are attached first.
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
                // Builds a map from manager id to role ids using the organizations each role
                // belongs to. Example: role 40 in an organization with managers 5 and 9 goes to
                // both managers; unlike the organization-based variant, all managers are used
                // without checkAllowMultipleCertifiers.
                Map<Long, Set<Long>> managerToRolesMap = new HashMap<Long, Set<Long>>();
                Set<User> certifiers = new HashSet<User>();

                for (Long roleId : roleIdSet) {
                    Role role = roleService.getRole(roleId);

                    if (role == null) {
                        continue;
                    }

                    // Roles without organizations are skipped silently; organizations without
                    // managers and unresolved managers get context messages.
                    List<Organization> organizations = organizationService.getOrganizationsByRole(role.getId());
                    if (organizations == null) {
                        continue;
                    }

                    for (Organization organization : organizations) {
                        if (organization == null) {
                            continue;
                        }
                        List<Long> orgManagers = organizationService.getOrganizationManagersAsList(organization.getId());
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
                // Each role goes to the owner from its catalog entry; a role without a resolvable
                // owner is reported and left out of every certification.
                Map<Long, Set<Long>> ownerToRolesMap = new HashMap<Long, Set<Long>>();
                Set<User> certifiers = new HashSet<User>();

                for (Long roleId : roleIdSet) {
                    Role role = roleService.getRole(roleId);

                    if (role == null) {
                        continue;
                    }

                    User owner = findFirstRoleOwner(role);
                    if (owner == null) {
                        context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030015",
                                new String[] { role.getName() }));
                        logger.warning("-----> Role Owner not found for role id : " + roleId);
                        logger.warning("-----> Certificaiton wont include role with id : " + roleId);
                        continue;
                    }

                    Set<Long> _roleIds = ownerToRolesMap.get(owner.getId());
                    if (_roleIds == null) {
                        _roleIds = new HashSet<Long>();
                        ownerToRolesMap.put(owner.getId(), _roleIds);
                        certifiers.add(owner);
                    }
                    _roleIds.add(role.getId());
                }

                // One certification per owner, over the roles it owns.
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
            // Positive ids, and null, are looked up as users; a missing user schedules nothing and
            // adds no message.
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

	/**
	 * Collects roles from organizations using the hierarchy flag and depth (with certify-role
	 * option 1, only high-item-risk roles), then dispatches on the main reviewer id. The outer
	 * test separates three role-scoped types (reviewers in role, organization manager, role owner)
	 * from the custom-method and owner-role types handled in the else. Positive ids and null use
	 * the final user branch. Returned ids are gathered from each blocking createRoleCertification
	 * call.
	 */
	@Override
	public List<Long> createRoleCertificationsByOrganizations(final CertificationDefinition certDefn, final List<Long> organizationIds, 
			final Set<Long> setOfUserIds, final String certificationCreator, final CertificationCreationContext context) throws CertificationServiceException {
		final String METHODNAME = "createRoleCertificationsByOrganizations";
		final String certificationName = certDefn.getCertificationName();
		final Long certifierType = certDefn.getMainReviewerId();
		final boolean incremental = certDefn.getIncremental();
		final Date incrementalBaseDate = certDefn.getIncrementalBaseDate();
		final boolean incrementalWithPreviousStatus = certDefn.getIncrementalWithPreviousStatus();
		final Date certificationPeriod = certDefn.getCertificationPeriod();
		final Date certificationEndDate = certDefn.getCertificationEndDate();
		IDCConfiguration configuration = certDefn.getConfiguration();
		final Long certifierRoleId = certDefn.getReviewerRoleId();

		//if configuration not set, try load system level configuration
		if (configuration == null) {
			try {
				configuration = loadCertificationConfiguration();
			} catch (Exception e) {
				logger.log(Level.SEVERE,"-----> Could not load certification configuration, using default",e);
			}

			//if configuration is still null, set it to default
			if(configuration == null) {
				configuration = new IDCConfiguration();
			}
		}
		List<Long> certificationIds = new ArrayList<Long>();

		//get certification manager(s) to determine who is the certifier of the role(s)

		if (certifierType != null && certifierType <= 0) {
			// Non-positive types other than the five named here fall through both inner tests and
			// schedule nothing.
			if (!CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD.equals(certifierType) && !CertificationConstants.CERTIFIER_TYPE_ROLE_OWNER_ROLE.equals(certifierType)) {
				if (CertificationConstants.CERTIFIER_TYPE_REVIEWERS_IN_ROLE.equals(certifierType)) {
					// Retrieve the Role Reviewer first
					Role certifierRole = roleService.getRole(certifierRoleId);
					if (certifierRole != null) {
						certifierRole.setUsers(roleService.getUsersByRole(certifierRoleId));
						// Roles are collected only after the reviewer role is found; an empty
						// union is logged and returns without a context message.
						Set<Long> roleIdSet = getRoleIdsByOrganizationIds(organizationIds, configuration);
						if (roleIdSet.isEmpty()) {
							logger.warning("No certifications created. No roles to certify for certification definition = " + certDefn.getCertificationName());
							return certificationIds;
						}
						if (jobStopped(context, METHODNAME, certifierRole.getName(), certificationName)) {
							return certificationIds;
						}					
						List<Long> certIds = createRoleCertification(certificationName, certifierRole, incremental, incrementalBaseDate, incrementalWithPreviousStatus, null, certificationPeriod, certificationEndDate, roleIdSet, setOfUserIds, configuration, certificationCreator, context);
						if (certIds != null) {
							certificationIds.addAll(certIds);
						}					
					} else {
						context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030140", new String[]{certifierRoleId != null ? certifierRoleId.toString() : null, certificationName}));
						logger.fine("----> Certifier Role not found for role Id: " + certifierRoleId);
						logger.fine("----> Certification will not be created for certifier role Id: " + certifierRoleId);
					}
				} else if (CertificationConstants.CERTIFIER_TYPE_BUSINESS_UNIT_MANAGER.equals(certifierType)) {
					for (final Organization organization : organizationService.getOrganizations(organizationIds)) {

						// The last argument asks for high-item-risk roles only when certify-role
						// option 1 is set.
						final Set<Long> roleIds = certificationUtil.getRoleIds(organization, configuration.isHierarchical(), configuration.getHierarchyDepth(), configuration.getCertifyRoleOptions() == 1);
						if (roleIds.size() == 0) {
							// The message depends on the option. Example: certification "Q1" with
							// organization "Sales" gets the parameter "Q1_Sales" under the general
							// key, but just "Sales" under the high-risk key when option 1 is set.
							String messageId = "IAM-8030130";
							String messageParameter = certificationName + "_" + organization.getName();
							String msg = "Organization '" + organization.getName() + "' has no roles to certify";
							if (configuration.getCertifyRoleOptions() == 1){
							    messageId = "IAM-8030114";
							    messageParameter = organization.getName();
								msg = msg + " which have a high item risk";
							}
							context.addMessage(LRB.getLocalizedStringByServerLocale(messageId, new String[] { messageParameter }));
							logger.warning(msg);
							continue;
						}

						final List<Long> businessUnitManagers = organizationService.getOrganizationManagersAsList(organization.getId());

						if (businessUnitManagers == null || businessUnitManagers.size() == 0) {
							context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030009", new String[] { organization.getName() }));
							logger.warning("-----> No manager(certifier) found for Organization : " + organization.getName());
							logger.warning("-----> Certification NOT created for Organization : " + organization.getName());
							continue;
						}

						// With multiple certifiers disallowed, the manager list is cut to its
						// first entry in place.
						checkAllowMultipleCertifiers(businessUnitManagers, configuration);

						for (final Long managerId : businessUnitManagers) {
							final User certifier = userService.getUser(managerId);
							if (certifier != null) {
								if (jobStopped(context, METHODNAME, certifier.getDisplayName(), certificationName)) {
									return certificationIds;
								}

								// This is the only role path that passes the organization id,
								// which selects the worker constructor that takes one; each
								// manager reviews every role of the organization.
								List<Long> certIds = createRoleCertification(certificationName, certifier, incremental, incrementalBaseDate, incrementalWithPreviousStatus, organization.getId(), certificationPeriod, certificationEndDate, roleIds, setOfUserIds, configuration, certificationCreator, context);
								if (certIds != null) {
									certificationIds.addAll(certIds);
								}
							}
						}
					}
				} else if (CertificationConstants.CERTIFIER_TYPE_ROLE_OWNER.equals(certifierType)) {
					// filter the roles so only those with owner are included
					Map<Long, Set<Long>> ownerToRolesMap = new HashMap<Long, Set<Long>>();
					Set<User> certifiers = new HashSet<User>();
					// Roles are collected as objects across all organizations, so a role reachable
					// from two organizations appears twice in the list; the owner map's sets keep
					// each role id once.
					final List<Role> roles = new ArrayList<Role>();
					for (final Organization org : organizationService.getOrganizations(organizationIds)) {
						final Set<Long> roleIds = certificationUtil.getRoleIds(org, configuration.isHierarchical(), configuration.getHierarchyDepth(), configuration.getCertifyRoleOptions() == 1);
						roles.addAll(certificationUtil.getRoles(new ArrayList<Long>(roleIds)));
					}
					for (final Role role : roles) {
						if (role != null) {
							User owner = findFirstRoleOwner(role);
							if (owner != null) {
								Set<Long> _roleIds = ownerToRolesMap.get(owner.getId());
								if (_roleIds == null) {
									_roleIds = new HashSet<Long>();
									ownerToRolesMap.put(owner.getId(), _roleIds);
									certifiers.add(owner);
								}
								_roleIds.add(role.getId());
							} else {
								context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030015", new String[] { role.getName() }));
								logger.warning("-----> Role Owner not found for role id : " + role.getId());
								logger.warning("-----> Certificaiton wont include role with id : " + role.getId());
							}
						}
					}

					for (final User certifier : certifiers) {
						if (certifier != null) {
							if (jobStopped(context, METHODNAME, certifier.getDisplayName(), certificationName)) {
								return certificationIds;
							}
							List<Long> certIds = createRoleCertification(certificationName, certifier, incremental, incrementalBaseDate, incrementalWithPreviousStatus, null, certificationPeriod, certificationEndDate, ownerToRolesMap.get(certifier.getId()), setOfUserIds, configuration, certificationCreator, context);
							if (certIds != null) {
								certificationIds.addAll(certIds);
							}
						}
					}
				}
			} else {
				// The custom-method and owner-role types need the role set first, since the plugin
				// or owner lookup maps reviewers to those roles.
				Set<Long> roleIdSet = getRoleIdsByOrganizationIds(organizationIds, configuration);

				if (roleIdSet.isEmpty()) {
					logger.warning("No certifications created. No roles to certify for certification definition = " + certDefn.getCertificationName());
					return certificationIds;
				}

				Map<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>> customReviewersMap = new HashMap<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>>();
				if (CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD.equals(certifierType)) {
					customReviewersMap = this.getCustomReviewersMap(certDefn, roleIdSet);
				} else if (CertificationConstants.CERTIFIER_TYPE_ROLE_OWNER_ROLE.equals(certifierType)) {
					customReviewersMap = certificationUtil.getReviewerEntityMap(OIMType.Role, new ArrayList<Long>(roleIdSet));
				}

				Map<Long, Set<Long>> userReviewersToRolesMap = customReviewersMap.get(CertificationConstants.ReviewerIdType.USER);
				Map<Long, Set<Long>> roleReviewersToRolesMap = customReviewersMap.get(CertificationConstants.ReviewerIdType.ROLE);

				if (((userReviewersToRolesMap == null) || (userReviewersToRolesMap.isEmpty())) && ((roleReviewersToRolesMap == null) || (roleReviewersToRolesMap.isEmpty()))) {
					if (CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD.equals(certifierType)) {
						logger.warning("No certifications created. Unable to get ReviewersToRoles map for CustomReviewer class = " + certDefn.getCustomReviewerClassName());
					} else if (CertificationConstants.CERTIFIER_TYPE_ROLE_OWNER_ROLE.equals(certifierType)) {
						logger.warning("No certifications created. Unable to get ReviewersToRoles map for Role entities " + roleIdSet);
					}

					return certificationIds;
				}

				if (userReviewersToRolesMap != null) {
					for (final Long userReviewerId : userReviewersToRolesMap.keySet()) {
						final User reviewer = userService.getUser(userReviewerId);
						if (reviewer == null) {
							continue;
						}

						if (jobStopped(context, METHODNAME, reviewer.getDisplayName(), certificationName)) {
							return certificationIds;
						}

						List<Long> certIds = createRoleCertification(certificationName, reviewer, incremental, incrementalBaseDate, incrementalWithPreviousStatus, null, certificationPeriod, certificationEndDate, userReviewersToRolesMap.get(userReviewerId), setOfUserIds, configuration, certificationCreator, context);
						if (certIds != null) {
							certificationIds.addAll(certIds);
						}
					}
				}

				if (roleReviewersToRolesMap != null) {

					for (final Long roleReviewerId : roleReviewersToRolesMap.keySet()) {
						final Role certifierRole = roleService.getRole(roleReviewerId);
						if (certifierRole == null) {
							continue;
						}
						certifierRole.setUsers(roleService.getUsersByRole(roleReviewerId));
						if (jobStopped(context, METHODNAME, certifierRole.getName(), certificationName)) {
							return certificationIds;
						}
						List<Long> certIds = createRoleCertification(certificationName, certifierRole, incremental, incrementalBaseDate, incrementalWithPreviousStatus, null, certificationPeriod, certificationEndDate, roleReviewersToRolesMap.get(roleReviewerId), setOfUserIds, configuration, certificationCreator, context);
						if (certIds != null) {
							certificationIds.addAll(certIds);
						}
					}
				}
			}
		} else {
			// The roles of all organizations are unioned into one certification for the single
			// reviewer user; an empty union is still handed to createRoleCertification.
			final User certifier = userService.getUser(certifierType);
			if (certifier != null) {
				Set<Long> roleIds = new HashSet<Long>();
				List<Organization> orgs = organizationService.getOrganizations(organizationIds);
				for (final Organization org : orgs) {
					roleIds.addAll(certificationUtil.getRoleIds(org, configuration.isHierarchical(), configuration.getHierarchyDepth(), configuration.getCertifyRoleOptions() == 1));
				}
				List<Long> certIds = createRoleCertification(certificationName, certifier, incremental, incrementalBaseDate, incrementalWithPreviousStatus, null, certificationPeriod, certificationEndDate, roleIds, setOfUserIds, configuration, certificationCreator, context);
				if (certIds != null) {
					certificationIds.addAll(certIds);
				}
			}
		}

		return certificationIds;
	}

	/**
	 * Unions the role ids of every organization, skipping null or empty results, using the same
	 * hierarchy and high-risk flags as the callers.
	 */
	private Set<Long> getRoleIdsByOrganizationIds(List<Long> organizationIds, IDCConfiguration configuration) {
		Set<Long> roleIdSet = new HashSet<Long>();
		for (Organization org : organizationService.getOrganizations(organizationIds)) {
			Set<Long> roleIds = certificationUtil.getRoleIds(org, configuration.isHierarchical(), configuration.getHierarchyDepth(), configuration.getCertifyRoleOptions() == 1);

			if ((roleIds != null) && (!roleIds.isEmpty())) {
				roleIdSet.addAll(roleIds);
			}
		}
		return roleIdSet;
	}

	//creates a role certification
	private List<Long> createRoleCertification(final String certificationName, final AbstractEntity certifier, final boolean incremental, final Date incrementalBaseDate, final boolean incrementalWithPreviousStatus, final Long organizationId, final Date certificationPeriod, final Date certificationEndDate, final Set<Long> roleIds, Set<Long> setOfUserIds, final IDCConfiguration configuration, final String certificationCreator, final CertificationCreationContext context) {
		// Schedules one role worker for the certifier. When self-certification is disallowed and
		// the certifier user holds any of the roles, it schedules a second worker for an alternate
		// reviewer. It then waits for the context's helper workers and returns only the
		// certification ids added since entry. Errors are caught and reported as a context
		// message, so the method always returns normally.
		@SuppressWarnings("unused")
		List<Long> certificationIds = new ArrayList<Long>();
		String certifierName = CertificationUtil.getCertifierDisplayName(certifier);
		// Snapshot of the ids already on the shared context, taken before anything is scheduled,
		// for the difference computed at the end.
		List<Long> previousCertificationIds = new ArrayList<Long>(context.getCertificationIds());
		boolean createAlternateCertification = false;

		List<Long> certifierRoleIds = new ArrayList<Long>();
		if (certifier instanceof User) {
			// Role assignments are fetched for every user certifier but used only when
			// self-certification is disallowed.
			List<UserRoleAssignment> certifierRoles = userService.getUserRoleAssignments((User)certifier);
			if (configuration.isDisallowSelfCertification()) {
				if (certifierRoles != null && !certifierRoles.isEmpty()) {
					for (UserRoleAssignment ur : certifierRoles) {
						certifierRoleIds.add(ur.getRoleId());
					}
				}
				// Only a flag is set here. The main worker below still receives the full role set,
				// and the overlap goes to an extra worker scheduled after it.
				if (CollectionUtils.containsAny(roleIds, certifierRoleIds)) {
					//attempt to find another manger for the self certifying roles
					context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030116", new String[] { certifierName, certificationName }));
					logger.info(" certifier: " + certifierName + " has some roles " +
							"that are included in certification " + certificationName + ". Need to create " +
							" alternative certification.");

					createAlternateCertification = true;
				}
			}
		}

		try {
			context.setCertificationHelper(roleCertificationHelper);
			final WorkManager wm = context.getWorkManager();
			// There are two worker constructors; the one with an organization id is used only when
			// the caller passed one.
			if (organizationId == null) {
				acquire(context);
				RoleCertificationWorker roleWorker = new RoleCertificationWorker(
						certificationName,
						certifier,
						incremental,
						incrementalBaseDate,
						incrementalWithPreviousStatus,
						certificationPeriod,
						certificationEndDate,
						roleIds,setOfUserIds, configuration, certificationCreator, context);

				context.getWorkItemsHelper().add(wm.schedule(roleWorker, roleWorker));
			} else {
				acquire(context);
				RoleCertificationWorker roleWorker = new RoleCertificationWorker(
						certificationName,
						certifier,
						incremental,
						incrementalBaseDate,
						incrementalWithPreviousStatus,
						organizationId,
						certificationPeriod,
						certificationEndDate,
						roleIds,setOfUserIds, configuration, certificationCreator, context);
				context.getWorkItemsHelper().add(wm.schedule(roleWorker, roleWorker));
			}

			if (createAlternateCertification) {
				// Example: roles {40, 41, 42} with the certifier holding {41, 50} gives {41},
				// which the alternate reviewer certifies for the certifier's user alone.
				Collection<Long> rolesToInclude = CollectionUtils.intersection(roleIds, certifierRoleIds);
				// A failed lookup throws into the catch below after the main worker is already
				// scheduled, so the main certification proceeds while the alternate one is dropped
				// with a message.
				User alternateCertifier = this.findAlternateReviewerToAvoidSelfCertification((User)certifier,
						configuration, certificationName);
				IDCConfiguration config = new IDCConfiguration(); // copy configuration so that policies are excluded
				// Spring BeanUtils copies the bean properties into the new instance, so switching
				// role policies off below affects only the alternate worker's configuration and
				// not the shared one.
				BeanUtils.copyProperties(configuration, config);
				config.setCertifyRolePolicies(false);
				Set<Long> usersToInclude = new HashSet<Long>();
				// The alternate certification covers only the certifier's own user id.
				usersToInclude.add(certifier.getId());
				// A separate permit is taken for the extra worker.
				acquire(context);
				RoleCertificationWorker roleWorker = new RoleCertificationWorker(
						certificationName,
						alternateCertifier,
						incremental,
						incrementalBaseDate,
						incrementalWithPreviousStatus,
						null,
						certificationPeriod,
						certificationEndDate,
						new HashSet<Long>(rolesToInclude), usersToInclude, config, certificationCreator, context);

				context.getWorkItemsHelper().add(wm.schedule(roleWorker, roleWorker));
			}
		} catch (Exception e) {
			context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030034", new String[] {e.getLocalizedMessage()}));
			logger.log(Level.SEVERE,"error while creating role certification, certification name:"+certificationName,e);
		}

		// Blocks until every helper worker scheduled through this context has finished, so each
		// call completes its certifications before the caller moves on to the next certifier.
		// Only the ids added during this call are returned.
		CertificationWorkManager.waitForAll(context, CertificationCreationContext.SemaphoreType.HELPER);
		// Example: ids [3, 4] on entry and [3, 4, 9, 10] after waiting return [9, 10].
		List<Long> newCertificationIds = new ArrayList<Long>(context.getCertificationIds());
		newCertificationIds.removeAll(previousCertificationIds);
		return newCertificationIds;
	}

	//returns the first role owner
	private User findFirstRoleOwner(final Role role) {
		// Reads the certifier user from the role's catalog entry. A role without a catalog entry
		// returns null silently; one whose entry lacks a certifier logs and returns null. The id
		// string is parsed with Long.parseLong.
		User owner = null;
		if (role.getCatalog() != null) {
			String userIdString = role.getCatalog().getCertifierUser();
			if (userIdString != null) {
				owner = userService.getUser(Long.parseLong(userIdString));
			} else {
				logger.info("role : " + role.getName() + " has no owner in catalog.");
			}
		}

		return owner;
	}
	

	/**
	 * @see oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal#createUserCertificationsByBusinessUnits(oracle.iam.certification.vo.CertificationDefinition, java.util.List, java.lang.String, java.util.Set, oracle.iam.certification.vo.CertificationCreationContext)
	 */
	@Override
	public List<Long> createUserCertificationsByBusinessUnits(
			CertificationDefinition certDefn, List<Long> organizationIds,
			String certificationCreator, Set<Long> userIdFilter,
			CertificationCreationContext context)
			throws InvalidArgumentException, AlreadyExistsException {
		// Creates user certifications for the users of the given organizations. The returned list
		// is the context's own id list, the same object throughout, so it also holds ids of
		// certifications created earlier through this context. Positive ids name a reviewer user,
		// and null and zero are rejected with a warning. The type constants group users by
		// organization manager, personal manager, custom plugin, reviewer role or custom
		// access-reviewer mapping, and every branch that completes waits for the helper workers at
		// the end.
		String METHODNAME = "createUserCertificationsByBusinessUnits";
        String certificationName = certDefn.getCertificationName();
        Long certifierType = certDefn.getMainReviewerId();
        boolean incremental = certDefn.getIncremental();
        Date incrementalBaseDate = certDefn.getIncrementalBaseDate();
        boolean incrementalWithPreviousStatus = certDefn.getIncrementalWithPreviousStatus();
        Date certificationPeriod = certDefn.getCertificationPeriod();
        Date certificationEndDate = certDefn.getCertificationEndDate();
        IDCConfiguration configuration = certDefn.getConfiguration();
        Long certifierRoleId = certDefn.getReviewerRoleId();

        // The system configuration is loaded when the definition carries none; loading errors are
        // logged and a default instance is used.
        if(configuration == null) {
        	try {
        		configuration = loadCertificationConfiguration();
        	}
        	catch(Exception e) {
    			logger.log(Level.SEVERE, "-----> Could not load certification configuration, using default", e);
        	}
        
            if(configuration == null) {
            	configuration = new IDCConfiguration();
            }
        }
        
        List<Long> certificationIds = context.getCertificationIds();
		// Zero and null are both invalid here, unlike the application variants, where null means a
		// user key.
		if (certifierType == null || certifierType.longValue() == 0L) {
			logger.warning("No certifications created. Invalid certifierType. certificationName = "
					+ certificationName + " certifierType = " + certifierType);
			return certificationIds;
		} else if (certifierType > 0L) {
			User certifier = certificationUtil.getUser(certifierType);
			if (certifier == null) {
				logger.warning("No certifications created. Error retrieving reviewer information using user key = "
						+ certifierType);
				return certificationIds;
			}

			Set<Long> userIds = new HashSet<Long>();
			// Most branches of this method resolve organizations through certificationUtil; the
			// reviewers-in-role branch uses organizationService.
			for (Organization organization : certificationUtil
					.getOrganizations(organizationIds)) {
				userIds.addAll(certificationUtil.getUserIds(organization, configuration.isHierarchical(),
                        configuration.getHierarchyDepth()));
			}

			if (userIdFilter != null && userIdFilter.size() > 0) {
				userIds = filterEventListenerUserIds(userIds, userIdFilter);
				if(userIds.size() == 0) {
					context.addMessage(__.LRB.getLocalizedStringByServerLocale("IAM-8030020", null));
					return certificationIds;
				}
			}

			// Narrows to high-risk users according to the configuration's certify-users setting.
			// An empty result stops the method, and the filter logs the warning.
			userIds = filterHighRiskUserIds(userIds, configuration, "Selected Organizations", null);
			if (userIds == null || userIds.size() == 0) {
				return certificationIds;
			}
			
			// The whole set goes to one reviewer, and no business unit id is attached.
			createUserEntitlementCertifications(certificationName, certifier,
					null, incremental, incrementalBaseDate,
					incrementalWithPreviousStatus, certificationPeriod,
					certificationEndDate, configuration,
					certificationCreator, userIds, context);
		} else if (CertificationConstants.CERTIFIER_TYPE_BUSINESS_UNIT_MANAGER
				.equals(certifierType)) {
			// Collects manager to users across all organizations, keyed by User object; scheduling
			// reads from it only when multiple P1PR tasks are allowed.
			Map<User, Set<Long>> managerToUsersMap = new HashMap<User, Set<Long>>();
			for (Organization organization : certificationUtil
					.getOrganizations(organizationIds)) {
				// Reset per organization, so in per-organization mode each manager schedules only
				// for the current organization.
				Set<User> certifiers = new HashSet<User>();
				Set<Long> userIds = certificationUtil.getUserIds(organization,
						configuration.isHierarchical(),
						configuration.getHierarchyDepth());

				if (userIds.size() == 0) {
					context.addMessage(__.LRB.getLocalizedStringByServerLocale(
									"IAM-8030011",
									new String[] { organization.getName() }));
					continue;
				}
				
				if (userIdFilter != null && userIdFilter.size() > 0) {
					userIds = filterEventListenerUserIds(userIds, userIdFilter);
					if(userIds.size() == 0) {
						context.addMessage(__.LRB.getLocalizedStringByServerLocale(
										"IAM-8030012",
										new String[] { organization.getName() }));
						continue;
					}
				}

				// The organization name becomes the second part of the warning the filter logs
				// when no high-risk users remain.
				userIds = filterHighRiskUserIds(userIds, configuration, "Organization", organization.getName());
				if(userIds == null || userIds.size() == 0) {
					continue;
				}
				
				List<Long> organizationManagers = certificationUtil
						.getOrganizationManagersAsList(organization.getId());
				if (organizationManagers == null
						|| organizationManagers.size() == 0) {
					context.addMessage(__.LRB.getLocalizedStringByServerLocale(
									"IAM-8030009",
									new String[] { organization.getName() }));
					continue;
				}

				// Trims the manager list to its first entry in place when multiple certifiers are
				// not allowed.
				checkAllowMultipleCertifiers(organizationManagers, configuration);
				for (Long managerId : organizationManagers) {
					User certifier = userService.getUser(managerId);
					if (certifier != null) {
						certifiers.add(certifier);

						if (managerToUsersMap.get(certifier) == null) {
							managerToUsersMap.put(certifier, new HashSet<Long>());
						}

						// A manager of several organizations accumulates all their users in this
						// map. Example: organization A with users {1, 2} and B with users {3},
						// both managed by 5. Without multiple P1PR tasks, manager 5 gets two
						// certifications, one per organization with its id; with them, there is
						// one combined entry {5: {1, 2, 3}}.
						managerToUsersMap.get(certifier).addAll(userIds);
					}
				}

				// In per-organization mode each manager is scheduled here with a fresh copy of the
				// organization's users, since the self-certification split removes ids from the
				// set it is given.
				if (!CertificationUtil.isAllowMultipleP1PRTasks(configuration)) {
					for (User certifier : certifiers) {
						if (certifier != null) {
							if (jobStopped(
									context,
									"createUserCertificationsByBusinessUnits",
									certifier.getDisplayName(),
									certificationName)) {
								return certificationIds;
							}

							createUserEntitlementCertifications(
									certificationName, certifier,
									organization.getId(), incremental,
									incrementalBaseDate,
									incrementalWithPreviousStatus,
									certificationPeriod, certificationEndDate,
									configuration, certificationCreator,
									new HashSet<Long>(userIds), context);
						}
					}
				}
			}

			// Combined mode: all managers go into one certification scheduled without a certifier.
			if (CertificationUtil.isAllowMultipleP1PRTasks(configuration)) {
				if(configuration.isDisallowSelfCertification()) {
					// Reassigns self-certifying entries of the map before the map is stored on the
					// context.
					certificationUtil.findAlternateReviewersToAvoidSelfCertification(certificationName, managerToUsersMap, configuration);
				}

	            context.setReviewerToUsersMap(managerToUsersMap);
	            // The internal user is looked up only to give the stop check a display name for
	            // its log message.
	            User oimInternalUser = userService.getUserByUsername("oiminternal");
				if (jobStopped(context,	"createUserCertificationsByBusinessUnits",
						oimInternalUser.getDisplayName(),
						certificationName)) {
					return certificationIds;
				}

				// Passes neither a certifier nor user ids; the reviewer-to-users map was stored on
				// the context just before. With a null certifier,
				// createUserEntitlementCertifications skips its self-certification branch.
				createUserEntitlementCertifications(certificationName, null,
						null, incremental, incrementalBaseDate,
						incrementalWithPreviousStatus, certificationPeriod,
						certificationEndDate, configuration,
						certificationCreator, null, context);
			}
		} else if (CertificationConstants.CERTIFIER_TYPE_GLOBAL_USER_MANAGER
				.equals(certifierType)) {
			// Groups every selected user under their personal manager across all organizations,
			// keyed by User object.
			Map<User, Set<Long>> certifierToUsersMap = new HashMap<User, Set<Long>>();
			for (Organization organization : certificationUtil
					.getOrganizations(organizationIds)) {
				Set<Long> userIds = certificationUtil.getUserIds(organization,
						configuration.isHierarchical(),
						configuration.getHierarchyDepth());
				// An empty organization is reported but not skipped here; the filter checks that
				// follow see the empty set and move on to the next organization.
				if (userIds.size() == 0) {
					context.addMessage(__.LRB.getLocalizedStringByServerLocale(
									"IAM-8030011",
									new String[] { organization.getName() }));
				}
				
				if (userIdFilter != null && userIdFilter.size() > 0) {
					userIds = filterEventListenerUserIds(userIds, userIdFilter);
					if(userIds.size() == 0) {
						context.addMessage(__.LRB.getLocalizedStringByServerLocale(
										"IAM-8030012",
										new String[] { organization.getName() }));
						continue;
					}
				}

				userIds = filterHighRiskUserIds(userIds, configuration, "Organization", organization.getName());
				if (userIds == null || userIds.size() == 0) {
					continue;
				}

				// Users that cannot be loaded are logged and skipped; a user without a resolvable
				// manager gets a context message and is left out.
				for (Long userId : userIds) {
					if (userId != null) {
						User user = certificationUtil.getUser(userId);
						if (user == null) {
							logger.warning("User " + userId
									+ " doesn't exists in OIM. Skipping and moving on...");
							continue;
						}

						User certifier = certificationUtil.getUser(user
								.getManagerId());
						if (certifier != null) {
							Set<Long> _users = certifierToUsersMap.get(certifier);
							if (_users == null) {
								_users = new HashSet<Long>();
								certifierToUsersMap.put(certifier, _users);
							}
							_users.add(userId);
						} else {
							context.addMessage(__.LRB.getLocalizedStringByServerLocale(
											"IAM-8030013",
											new String[] { user
													.getDisplayName() }));
						}
					}
				}
			}

			// Without multiple P1PR tasks, there is one certification per manager over that
			// manager's users, passing the map's own set.
			if (!CertificationUtil.isAllowMultipleP1PRTasks(configuration)) {
				for (User certifier : certifierToUsersMap.keySet()) {
					if (jobStopped(context,
							"createUserCertificationsByBusinessUnits",
							certifier.getDisplayName(), certificationName)) {
						return certificationIds;
					}
					createUserEntitlementCertifications(certificationName,
							certifier, null, incremental,
							incrementalBaseDate,
							incrementalWithPreviousStatus,
							certificationPeriod, certificationEndDate,
							configuration, certificationCreator,
							certifierToUsersMap.get(certifier), context);
				}
			} else {
	            // With multiple P1PR tasks, self-certifying managers are remapped first and a
	            // single certification without a reviewer is scheduled from the context map.
	            if(configuration.isDisallowSelfCertification()) {
	                certificationUtil.findAlternateReviewersToAvoidSelfCertification(certificationName, certifierToUsersMap, configuration);
	            }
	            context.setReviewerToUsersMap(certifierToUsersMap);
	            User oimInternalUser = userService.getUserByUsername("oiminternal");
				if (jobStopped(context, "createUserCertificationsByBusinessUnits",
						oimInternalUser.getDisplayName(),
						certificationName)) {
					return certificationIds;
				}
				createUserEntitlementCertifications(certificationName, null,
						null, incremental, incrementalBaseDate,
						incrementalWithPreviousStatus, certificationPeriod,
						certificationEndDate, configuration,
						certificationCreator, null, context);
			}
		} else if (CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD
				.equals(certifierType)) {
			// Users of all organizations are pooled and filtered by event listener and risk. They
			// are then handed to the custom reviewer plugin, which maps reviewer ids to user ids.
			Set<Long> userIds = new HashSet<Long>();
			for (Organization organization : certificationUtil
					.getOrganizations(organizationIds)) {
				userIds.addAll(certificationUtil.getUserIds(organization, configuration.isHierarchical(),
                        configuration.getHierarchyDepth()));
			}

			if (userIdFilter != null && userIdFilter.size() > 0) {
				userIds = filterEventListenerUserIds(userIds, userIdFilter);
				if(userIds.size() == 0) {
					context.addMessage(__.LRB.getLocalizedStringByServerLocale("IAM-8030020", null));
					return certificationIds;
				}
			}

			userIds = filterHighRiskUserIds(userIds, configuration, "Selected Organizations", null);
			if (userIds == null || userIds.size() == 0) {
				return certificationIds;
			}

			Map<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>> customReviewersMap = getCustomReviewersMap(certDefn, userIds);
			Map<Long, Set<Long>> userReviewersToUsersMap = customReviewersMap.get(CertificationConstants.ReviewerIdType.USER);
			Map<Long, Set<Long>> roleReviewersToUsersMap = customReviewersMap.get(CertificationConstants.ReviewerIdType.ROLE);
			// An empty plugin result stops the method with only a log warning and returns before
			// the final wait.
			if((userReviewersToUsersMap == null || userReviewersToUsersMap.isEmpty()) && (roleReviewersToUsersMap == null || roleReviewersToUsersMap.isEmpty())) {
				logger.warning("No certifications created. Unable to get userReviewersToUsers or roleReviewersToUsersMap map for CustomReviewer class = "
						+ certDefn.getCustomReviewerClassName());
				return certificationIds;
			}

			if (userReviewersToUsersMap != null) {
				for (Long reviewerId : userReviewersToUsersMap.keySet()) {
					User reviewer = certificationUtil.getUser(reviewerId);
					if (reviewer == null) {
						continue;
					}

					if (jobStopped(context,
							"createUserCertificationsByBusinessUnits",
							reviewer.getDisplayName(), certificationName)) {
						return certificationIds;
					}

					// The user set is looked up by the loaded reviewer's id rather than by the map
					// key.
					createUserEntitlementCertifications(certificationName,
							reviewer, null, incremental,
							incrementalBaseDate, incrementalWithPreviousStatus,
							certificationPeriod, certificationEndDate,
							configuration, certificationCreator,
							userReviewersToUsersMap.get(reviewer.getId()), context);
				}
			}
			if(roleReviewersToUsersMap != null) {
				for(Long roleReviewerId : roleReviewersToUsersMap.keySet()) {
					Role certifierRole = roleService.getRole(roleReviewerId);
					if(certifierRole == null) {
						continue;
					}
					
					//Add users that are members of the role
					certifierRole.setUsers(roleService.getUsersByRole(roleReviewerId));
					
					if (jobStopped(context,
							"createUserCertificationsByBusinessUnits",
							certifierRole.getName(), certificationName)) {
						return certificationIds;
					}
					
					createUserEntitlementCertifications(certificationName,
							certifierRole, null, incremental,
							incrementalBaseDate, incrementalWithPreviousStatus,
							certificationPeriod, certificationEndDate,
							configuration, certificationCreator,
							roleReviewersToUsersMap.get(roleReviewerId), context);
				}
			}
		} 
		else if (CertificationConstants.CERTIFIER_TYPE_REVIEWERS_IN_ROLE.equals(certifierType)) {
			// The reviewer role is checked before any users are loaded; a missing role adds a
			// message and schedules nothing.
			Role certifierRole = roleService.getRole(certifierRoleId);
			if(certifierRole != null) {
				//Add users that are members of the role
				certifierRole.setUsers(roleService.getUsersByRole(certifierRoleId));
				Set<Long> userIds = new HashSet<Long>();
				for(Organization organization : organizationService.getOrganizations(organizationIds)) {
					userIds.addAll(certificationUtil.getUserIds(organization,
							configuration.isHierarchical(),
							configuration.getHierarchyDepth()));
				}
				
				if(userIdFilter != null && userIdFilter.size() > 0) {
					userIds = filterEventListenerUserIds(userIds, userIdFilter);
					if(userIds.size() == 0) {
						context.addMessage(__.LRB.getLocalizedStringByServerLocale("IAM-8030020", null));
						return certificationIds;
					}
				}
				
				// Same risk selection as filterHighRiskUserIds, done inline: values 1 to 4 choose
				// summary, role, resource or entitlement high-risk filtering, and any other value
				// keeps the set unchanged.
				int certifyUsers = configuration.getCertifyUsers();
				//Find if we need to limit the number of users based on certifyUsersType attribute
				String msg = null;
				switch (certifyUsers) {
				case 1:
					userIds = userService.filterHighRiskSummaryUserIds(userIds);
					msg = " summary to certify.";
					break;
				case 2:
					userIds = userService.filterHighRiskRoleUserIds(userIds);
					msg = " roles to certify.";
					break;
				case 3:
					userIds = userService.filterHighRiskResourceUserIds(userIds);
					msg = " resources to certify.";
					break;
				case 4:
					userIds = userService.filterHighRiskEntitlementUserIds(userIds);
					msg = " entitlements to certify.";
					break;
				}
				// An empty result is logged with the suffix chosen above and stops the method
				// without a context message.
				if(userIds == null || userIds.size() == 0) {
					logger.warning("Selected BusinessUnits don't contain users with high risk" + msg);
					return certificationIds;
				}
				
				createUserEntitlementCertifications(certificationName, certifierRole,
						null, incremental, incrementalBaseDate,
						incrementalWithPreviousStatus, certificationPeriod,
						certificationEndDate, configuration,
						certificationCreator, userIds, context);
			}
			else {
				context.addMessage(__.LRB.getLocalizedStringByServerLocale(
							"IAM-8030140",
							new String[] {(certifierRoleId != null ? certifierRoleId.toString() : null), certificationName }));
				logger.fine("----> Certifier Role not found for role Id: " + certifierRoleId);
				logger.fine("----> Certification will not be created for certifier role Id: " + certifierRoleId);
			}
		}
		else if(CertificationConstants.CERTIFIER_TYPE_CUSTOM_ACCESS_REVIEWER.equals(certifierType)) {
			// Users are pooled from all organizations and passed through the event-listener and
			// risk filters before the mapping is consulted.
			logger.fine("--> Creating user certifications with custom access reviewer mappings...");
			Set<Long> userIds = new HashSet<Long>();
			for (Organization organization : certificationUtil
					.getOrganizations(organizationIds)) {
				userIds.addAll(certificationUtil.getUserIds(organization, configuration.isHierarchical(),
                        configuration.getHierarchyDepth()));
			}
			logger.fine("--> Found " + userIds.size() + " user ids from organizations selected in certification definition");
			if (userIdFilter != null && userIdFilter.size() > 0) {
				userIds = filterEventListenerUserIds(userIds, userIdFilter);
				if(userIds.size() == 0) {
					context.addMessage(__.LRB.getLocalizedStringByServerLocale("IAM-8030020", null));
					return certificationIds;
				}
			}
			userIds = filterHighRiskUserIds(userIds, configuration, "Selected Organizations", null);
			if (userIds == null || userIds.size() == 0) {
				return certificationIds;
			}
			
			// Keyed by reviewer login, not id; the builder also records alternate-reviewer and
			// default-reviewer data on the context as it goes.
			Map<String, Set<Long>> reviewersToUsersMap = prepareCustomAccessReviewerToUsersMap(context, userIds);
			if(reviewersToUsersMap == null || reviewersToUsersMap.isEmpty()) {
				logger.warning("No certifications created. Unable to get ReviewersToUsers map for custom access reviewer mapping :" + context.getCustomAccessReviewerMapName());
				return certificationIds;
			}
			
			// set custom access reviewer Map in context
			context.setCustomAccessReviewerMap(reviewersToUsersMap);
			
			// Each login is resolved to a user, unknown logins are skipped, and each resolved
			// reviewer certifies its mapped users.
			for(String reviewerLogin : reviewersToUsersMap.keySet()) {
				User reviewer = certificationUtil.getUser(reviewerLogin,true);
				if (reviewer == null) {
					continue;
				}

				if (jobStopped(context,
						"createUserCertificationsByBusinessUnits",
						reviewer.getDisplayName(), certificationName)) {
					return certificationIds;
				}

				createUserEntitlementCertifications(certificationName,
						reviewer, null, incremental,
						incrementalBaseDate, incrementalWithPreviousStatus,
						certificationPeriod, certificationEndDate,
						configuration, certificationCreator,
						reviewersToUsersMap.get(reviewerLogin), context);
			}
		}

		// Waits for all helper workers scheduled in this call before returning the context's list.
		CertificationWorkManager.waitForAll(context, CertificationCreationContext.SemaphoreType.HELPER);
        return certificationIds;
	}

	/**
	 * Creates user certifications for an explicit list of users and returns the context's
	 * certification ids. The users are converted to a set of ids and narrowed by the high-risk
	 * filter before any reviewer is chosen; an empty result returns at once. Positive ids name one
	 * reviewer. The type constants group users by organization manager, personal manager, custom
	 * plugin, reviewer role or custom access-reviewer mapping, and an unknown type only logs a
	 * warning.
	 */
	@Override
	public List<Long> createUserCertificationsBySelectedUsers(CertificationDefinition certDefn,
			List<oracle.iam.identity.usermgmt.vo.User> userList, String certificationCreator,
			CertificationCreationContext context) throws InvalidArgumentException, AlreadyExistsException {

		final String METHODNAME = "createUserCertificationsBySelectedUsers";
		// General Parameters of Certification
		String certificationName = certDefn.getCertificationName();
		Long certifierType = certDefn.getMainReviewerId(); // Positive: reviewer
															// user key.
															// Otherwise one of
															// the certifier
															// type constants.
		boolean incremental = certDefn.getIncremental();
		Date incrementalBaseDate = certDefn.getIncrementalBaseDate();
		boolean incrementalWithPreviousStatus = certDefn.getIncrementalWithPreviousStatus();
		Date certificationPeriod = certDefn.getCertificationPeriod();
		Date certificationEndDate = certDefn.getCertificationEndDate();

		// configuration related parameters
		IDCConfiguration configuration = certDefn.getConfiguration();

		// reviewer role id
		Long certifierRoleId = certDefn.getReviewerRoleId();

		Long startTime = Long.valueOf(System.currentTimeMillis());

		// A missing configuration is loaded, and replaced by a default instance if loading fails.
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

		// validate certifier type
		if (certifierType == null || certifierType.longValue() == 0L) {
			// Null and zero are rejected before the user list is converted.
			logger.warning("No certifications created. Invalid certifierType. certificationName = " + certificationName
					+ " certifierType = " + certifierType);
			return context.getCertificationIds();
		}
		// get userIds from user list
		Set<Long> userIdSet = new HashSet(certificationUtil.getUserIdsFromUserList(userList));

		// Remove high risk users from the item list.
		userIdSet = filterHighRiskUserIds(userIdSet, configuration, "Selected users", null);
		// A null or empty result from the risk filter stops the method without waiting.
		if (userIdSet == null || userIdSet.size() == 0) {
			return context.getCertificationIds();
		}
		// Create User Certification. Handle Certifier = User
		if (certifierType > 0L) { // single user
			// One reviewer user certifies every remaining user; if the key does not resolve, only
			// a warning is logged.
			User certifier = certificationUtil.getUser(certifierType);
			if (certifier != null) {
				createUserEntitlementCertifications(certificationName, certifier, null, incremental,
						incrementalBaseDate, incrementalWithPreviousStatus, certificationPeriod, certificationEndDate,
						configuration, certificationCreator, userIdSet, context);
			} else {
				logger.warning(
						"No certifications created. Error retrieving reviewer information using user key = " + certifierType);
			}
		} else if (CertificationConstants.CERTIFIER_TYPE_BUSINESS_UNIT_MANAGER.equals(certifierType)) {
			// Certifier = Business Unit Manager

			Map<Long, Set<Long>> managerToUsersMap = new HashMap<Long, Set<Long>>();
			// Each manager's set is put into both maps as the same object, so users added later
			// appear in both the id-keyed map and the User-keyed map handed to the context.
			Set<User> certifiers = new HashSet<User>();
			Map<User, Set<Long>> reviewerToUsersMap = new HashMap<User, Set<Long>>();
			// for every user, get list of his organizations
			for (Iterator<Long> iterator = userIdSet.iterator(); iterator.hasNext();) {
				Long userId = iterator.next();
				User user = certificationUtil.getUser(userId);
				if (user == null) {
					continue;
				}
				// Users without organizations are skipped. For each organization, missing managers
				// and unresolved manager ids are reported, and every resolved manager receives the
				// user.
				List<Organization> organizations = certificationUtil.getOrganizationsByUser(user);
				if (organizations == null) {
					continue;
				}
				for (Organization organization : organizations) {
					if (organization == null) {
						continue;
					}
					// get list of managers from the organization
					List<Long> organizationManagers = certificationUtil
							.getOrganizationManagersAsList(organization.getId());
					if (organizationManagers == null || organizationManagers.size() == 0) {
						LRB lrb = __.LRB;
						context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030009",
								new String[] { organization.getName() }));
					} else {
						for (Iterator<Long> iterator2 = organizationManagers.iterator(); iterator2
								.hasNext();) {
							Long managerId = iterator2.next();
							User manager = certificationUtil.getUser(managerId);
							if (manager == null) {
								LRB lrb = __.LRB;
								context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030010",
										new String[] { organization.getName(), String.valueOf(managerId) }));
							} else {
								Set<Long> _userIds = managerToUsersMap.get(manager.getId());
								if (_userIds == null) {
									_userIds = new HashSet<Long>();
									managerToUsersMap.put(manager.getId(), _userIds);
									reviewerToUsersMap.put(manager, _userIds);
									certifiers.add(manager);
								}
								_userIds.add(user.getId());
							}
						}
					}
				}
			}
			// Without multiple P1PR tasks, each manager gets its own certification over its users;
			// otherwise one certification is scheduled from the User-keyed map stored on the
			// context.
			if (!CertificationUtil.isAllowMultipleP1PRTasks(configuration)) {
				// separate certification for each Manager
				for (User certifier : certifiers) {
					if (certifier == null) {
						continue;
					}
					if (jobStopped(context, METHODNAME, certifier.getDisplayName(), certificationName)) {
						return context.getCertificationIds();
					}
					createUserEntitlementCertifications(certificationName, certifier, null, incremental,
							incrementalBaseDate, incrementalWithPreviousStatus, certificationPeriod, certificationEndDate,
							configuration, certificationCreator, (Set) managerToUsersMap.get(certifier.getId()),
							context);
				}
			} else {
				if (configuration.isDisallowSelfCertification()) {
					certificationUtil.findAlternateReviewersToAvoidSelfCertification(certificationName,
							reviewerToUsersMap, configuration);
				}
				context.setReviewerToUsersMap(reviewerToUsersMap);
				// one Certification for all Managers
				User oimInternalUser = userService.getUserByUsername("oiminternal");
				if (jobStopped(context, METHODNAME, oimInternalUser.getDisplayName(), certificationName)) {
					return context.getCertificationIds();
				}
				createUserEntitlementCertifications(certificationName, null, null, incremental, incrementalBaseDate,
						incrementalWithPreviousStatus, certificationPeriod, certificationEndDate, configuration,
						certificationCreator, null, context);
			}
		} else if (CertificationConstants.CERTIFIER_TYPE_GLOBAL_USER_MANAGER.equals(certifierType)) {
			// Spring StopWatch instances time the manager grouping and the batch manager fetch;
			// the results are only logged at fine level.
			StopWatch swManagerToUsersMap = new StopWatch();
			swManagerToUsersMap.start("managersToUserMap");
			logger.fine("---> Started populating the managerToUserMap.");
			Map<Long, Set<Long>> managerToUsersMap = new HashMap<Long, Set<Long>>();
			Map<User, Set<Long>> reviewerToUsersMap = new HashMap<User, Set<Long>>();
			Set<Long> certifierIds = new HashSet<Long>();

			for (oracle.iam.identity.usermgmt.vo.User oimUser : userList) {
				// Ids come from the identity user's string id and manager key, parsed with
				// Long.valueOf, so the user's own record is not loaded in this branch.
				Long userId = oimUser.getId() != null ? Long.valueOf(oimUser.getId()) : null;
				if (userId == null) {
					continue;
				}
				Long managerId = oimUser.getManagerKey() != null ? Long.valueOf(oimUser.getManagerKey()) : null;
				// A missing or disabled manager is replaced by the user named in the
				// XL.AlternativeReviewerIDForManager system property. Example: user 44 with
				// disabled manager 9, and the property set to an existing login, is grouped under
				// that login's user id. If the property is absent or names no user, user 44 is
				// left out.
				if (managerId == null || isUserDisabledOrNotExist(managerId)) {
					logger.warning(new StringBuilder().append("-----> A manager for global user id : ")
							.append(userId.longValue())
							.append(
									" can not be found, depending on the certification definition, the resulting ")
							.append("certification might not include the user with this id.").toString());
					String alternativeReviewerIDForManager = Utils
							.getSystemProperty("XL.AlternativeReviewerIDForManager");
					if (alternativeReviewerIDForManager == null) {
						logger.warning("XL.AlternativeReviewerIDForManager not found");
						continue;
					} else {
						User alternativeReviewer = this.userService.getUserByUsername(alternativeReviewerIDForManager);
						if (alternativeReviewer == null) {
							logger.warning("alternative reviewer " + alternativeReviewerIDForManager
									+ " not found; please make sure XL.AlternativeReviewerIDForManager contains valid user ID.");
							continue;
						} else {
							managerId = alternativeReviewer.getId();
							logger.fine(new StringBuilder().append("The manager for ").append(oimUser.getDisplayName())
									.append(" is missing or disabled.").append(alternativeReviewerIDForManager)
									.append(" is used as the alternative certifier.").toString());
						}
					}
				}

				// Groups users by manager id and records each manager id once for the batch lookup
				// that follows.
				Set<Long> tmpUserIds = managerToUsersMap.get(managerId);
				if (tmpUserIds == null) {
					tmpUserIds = new HashSet<Long>();
					managerToUsersMap.put(managerId, tmpUserIds);
					certifierIds.add(managerId);
				}
				tmpUserIds.add(Long.valueOf(oimUser.getId()));
			}
			swManagerToUsersMap.stop();
			logger.fine(new StringBuilder().append("---> Finished populating the managerToUserMap.")
					.append(swManagerToUsersMap.shortSummary()).append(swManagerToUsersMap.prettyPrint()).toString());

			StopWatch swManagerList = new StopWatch();
			swManagerList.start("managersList");
			logger.fine("---> Started populating the manager list.");
			// Loads all managers in one call with every user attribute, instead of one lookup per
			// manager.
			List<User> certifiers = certificationUtil.getUsers(new ArrayList(certifierIds),
					userService.getAllUserAttributes(), null);
			swManagerList.stop();
			logger.fine(new StringBuilder().append("---> Finished populating the manager list.")
					.append(swManagerList.shortSummary()).append(swManagerList.prettyPrint()).toString());

			logger.fine(new StringBuilder().append("---> Total Time for user manager look up: ")
					.append(swManagerList.getTotalTimeMillis() + swManagerToUsersMap.getTotalTimeMillis())
					.append(" millis.").toString());
			for (User certifier : certifiers) {
				if (certifier == null) {
					continue;
				}
				// Only managers returned by the batch lookup get an entry in the User-keyed map.
				reviewerToUsersMap.put(certifier, (Set) managerToUsersMap.get(certifier.getId()));
			}
			if (!CertificationUtil.isAllowMultipleP1PRTasks(configuration)) {
				// separate certification for each Manager
				int index = 1;
				for (User certifier : certifiers) {
					if (certifier == null) {
						continue;
					}
					if (jobStopped(context, METHODNAME, certifier.getDisplayName(), certificationName)) {
						return context.getCertificationIds();
					}
					// Each scheduled certification gets a running index on the context, starting
					// at 1, set just before it is scheduled.
					context.setCertificationIndex(index++);
					createUserEntitlementCertifications(certificationName, certifier, null, incremental,
							incrementalBaseDate, incrementalWithPreviousStatus, certificationPeriod, certificationEndDate,
							configuration, certificationCreator, (Set) managerToUsersMap.get(certifier.getId()),
							context);
				}
			} else {
				// In combined mode, self-certifying managers are remapped, the map is stored on
				// the context, and one certification without a reviewer is scheduled.
				if (configuration.isDisallowSelfCertification()) {
					certificationUtil.findAlternateReviewersToAvoidSelfCertification(certificationName,
							reviewerToUsersMap, configuration);
				}
				context.setReviewerToUsersMap(reviewerToUsersMap);
				// one Certification for all Managers
				User oimInternalUser = userService.getUserByUsername("oiminternal");
				if (jobStopped(context, METHODNAME, oimInternalUser.getDisplayName(), certificationName)) {
					return context.getCertificationIds();
				}
				createUserEntitlementCertifications(certificationName, null, null, incremental, incrementalBaseDate,
						incrementalWithPreviousStatus, certificationPeriod, certificationEndDate, configuration,
						certificationCreator, null, context);
			}
		} else if (CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD.equals(certifierType)) {
			// The plugin maps reviewer ids to subsets of the filtered user ids; an empty result
			// logs a warning and returns.
			Map<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>> customReviewersMap = getCustomReviewersMap(
					certDefn, userIdSet);
			Map<Long, Set<Long>> userReviewersToUsersMap = (Map) customReviewersMap
					.get(CertificationConstants.ReviewerIdType.USER);
			Map<Long, Set<Long>> roleReviewersToUsersMap = (Map) customReviewersMap
					.get(CertificationConstants.ReviewerIdType.ROLE);
			if (((userReviewersToUsersMap == null) || (userReviewersToUsersMap.isEmpty()))
					&& ((roleReviewersToUsersMap == null) || (roleReviewersToUsersMap.isEmpty()))) {
				logger.warning("No certifications created. Unable to get ReviewersToUsers map for CustomReview class = "
						+ certDefn.getCustomReviewerClassName());

				return context.getCertificationIds();
			}
			if (userReviewersToUsersMap != null) {
				for (Iterator<Long> iterator = userReviewersToUsersMap.keySet().iterator(); iterator.hasNext();) {
					Long reviewerId = iterator.next();
					User reviewer = certificationUtil.getUser(reviewerId);
					if (reviewer == null) {
						continue;
					}

					if (jobStopped(context, METHODNAME, reviewer.getDisplayName(), certificationName)) {
						return context.getCertificationIds();
					}

					createUserEntitlementCertifications(certificationName, reviewer, null, incremental,
							incrementalBaseDate, incrementalWithPreviousStatus, certificationPeriod, certificationEndDate,
							configuration, certificationCreator, (Set) userReviewersToUsersMap.get(reviewer.getId()),
							context);
				}
			}

			// Role reviewers get their members attached after the stop check and then certify
			// their mapped users.
			if (roleReviewersToUsersMap != null) {
				for (Iterator<Long> iterator = roleReviewersToUsersMap.keySet().iterator(); iterator.hasNext();) {
					Long roleReviewerId = iterator.next();
					Role certifierRole = this.roleService.getRole(roleReviewerId);
					if (certifierRole == null) {
						continue;
					}

					if (jobStopped(context, METHODNAME, certifierRole.getName(), certificationName)) {
						return context.getCertificationIds();
					}

					certifierRole.setUsers(this.roleService.getUsersByRole(roleReviewerId));
					createUserEntitlementCertifications(certificationName, certifierRole, null, incremental,
							incrementalBaseDate, incrementalWithPreviousStatus, certificationPeriod, certificationEndDate,
							configuration, certificationCreator, (Set) roleReviewersToUsersMap.get(roleReviewerId),
							context);
				}
			}
		} else if (CertificationConstants.CERTIFIER_TYPE_REVIEWERS_IN_ROLE.equals(certifierType)) {
			// Certifier is a role.
			Role certifierRole = this.roleService.getRole(certifierRoleId);
			// The reviewer role certifies every remaining user; a missing role adds a message with
			// the role id and certification name.
			if (certifierRole != null) {
				createUserEntitlementCertifications(certificationName, certifierRole, null, incremental,
						incrementalBaseDate, incrementalWithPreviousStatus, certificationPeriod, certificationEndDate,
						configuration, certificationCreator, userIdSet, context);
			} else {
				LRB lrb = __.LRB;
				context.addMessage(
						LRB.getLocalizedStringByServerLocale("IAM-8030140", new String[] {
								certifierRoleId != null ? certifierRoleId.toString() : null, certificationName }));

				logger.fine("----> Certifier Role not found for role Id: " + certifierRoleId);
				logger.fine("----> Certification will not be created for certifier role Id: " + certifierRoleId);
			}
		} else if (CertificationConstants.CERTIFIER_TYPE_CUSTOM_ACCESS_REVIEWER
				.equals(certifierType)) {
			logger.fine("--> Creating user certifications with custom access reviewer mappings...");
			// Certification based on Custom Access Reviewer
			// Mapping
			Map<String, Set<Long>> reviewersToUsersMap = prepareCustomAccessReviewerToUsersMap(
					context, userIdSet);
			// An empty mapping result returns at once, before the map is placed on the context.
			if ((reviewersToUsersMap == null)
					|| (reviewersToUsersMap.isEmpty())) {

				logger.warning("No certifications created. Unable to get ReviewersToUsers map for Custom Access Reviewer mapping = " + certDefn.getCustomAccessReviewerMapName());

				return context.getCertificationIds();
			}
			context.setCustomAccessReviewerMap(reviewersToUsersMap);

			// Each login is resolved to a user through the by-login lookup, and unknown logins are
			// skipped.
			for (Iterator<String> iterator = reviewersToUsersMap.keySet().iterator(); iterator.hasNext();) {
				String reviewerLogin = iterator.next();
				User reviewer = certificationUtil.getUser(reviewerLogin, true);
				if (reviewer == null) {
					continue;
				}

				if (jobStopped(context, METHODNAME, reviewer.getDisplayName(), certificationName)) {
					return context.getCertificationIds();
				}

				createUserEntitlementCertifications(certificationName, reviewer, null, incremental,
						incrementalBaseDate, incrementalWithPreviousStatus, certificationPeriod, certificationEndDate,
						configuration, certificationCreator, (Set) reviewersToUsersMap.get(reviewerLogin), context);
			}
		} else {
			logger.warning("No certifications created. Unknown certifierType: " + certifierType);
		}

		// Waits for every helper worker scheduled above before reading the ids.
		CertificationWorkManager.waitForAll(context, CertificationCreationContext.SemaphoreType.HELPER);

		return context.getCertificationIds();
	}


	/**
	 * Builds a map from reviewer login to user ids by combining three sources: logins from the
	 * custom mapping with the allowed users mapped to them, default reviewers for allowed users
	 * not marked for full review, and an alternate reviewer who takes users left without a default
	 * reviewer. It records the alternate reviewer id, that reviewer's users and the default
	 * reviewer ids on the context, adds a message when the total is zero, and returns the combined
	 * map.
	 */
	private Map<String, Set<Long>> prepareCustomAccessReviewerToUsersMap(
		CertificationCreationContext context, Set<Long> allowedUserIds) {
		final String METHODNAME = "prepareCustomAccessReviewerToUsersMap";

		logger.entering(CLASSNAME, METHODNAME);

		MTSRMStopWatches stopWatches =
			new MTSRMStopWatches(
				"Preparing custom access reviewerToUserMap for map name:" +
				context.getCustomAccessReviewerMapName());
		SRMStopWatch overallSW =
			stopWatches.getStopWatch("Overall time for reviewerToUserMap combined");
		SRMStopWatch defaultReviewerCalculationSW =
			stopWatches.getStopWatch("Default reviewer and alternate reviewer computation");
		overallSW.resume();


		String mapName = context.getCustomAccessReviewerMapName();
		long noOfUsersForCertification = 0;

		Map<String, Set<Long> /* userIds */ > customReviewersToUsersMap =
			new HashMap<String, Set<Long>>();
		Map<String, Set<Long> /* userIds */ > defaultReviewersToUsersMap =
			new HashMap<String, Set<Long>>();
		Map<String, Set<Long> /* userIds */ > combinedReviewersToUsersMap =
			new HashMap<String, Set<Long>>();
		Set<Long> usersWithoutDefaultReviewers = new HashSet<Long>();

		String defaultReviewerType = null;

		String alternateReviewerLogin = null;

		logger.fine("---> Trying to find default reviewer for mapping name : " + mapName);
		try {
			// A failed default or alternate lookup is logged and treated as absent, so the rest of
			// the mapping still proceeds.
			defaultReviewerType = customAccessReviewerHelper.findDefaultReviewer(mapName);
			if (defaultReviewerType != null) {
				logger.fine("---> Found default reviewer for mapping name : " + mapName + " - " +
							defaultReviewerType);
			}
		} catch (Exception e) {
			logger.warning("---> Error while trying to find default reviewer for mapping name : " +
						   mapName + "- " + e.getMessage());
			logger.warning("---> No default reviewers will be processed for mapping name : " +
						   mapName);
		}


		logger.fine("---> Trying to find alternate reviewer for mapping name : " + mapName);
		try {
			alternateReviewerLogin = customAccessReviewerHelper.findAlternateReviewer(mapName);
			if (alternateReviewerLogin != null) {
				logger.fine("---> Found alternate reviewer for mapping name : " + mapName + " - " +
							alternateReviewerLogin);
			}
		} catch (Exception e) {
			logger.warning("---> Error while trying to find alternate reviewer for mapping name : " +
						   mapName + "- " + e.getMessage());
			logger.warning("---> No alternate reviewer certifications will be created for mapping name : " +
						   mapName);
		}


		defaultReviewerCalculationSW.resume();
		// Default reviewers are computed before the custom logins are fetched, since the emptiness
		// test below needs both.
		this.populateDefaultReviewersToUsersMap(allowedUserIds, defaultReviewerType,
												defaultReviewersToUsersMap,
												usersWithoutDefaultReviewers, context);
		defaultReviewerCalculationSW.suspend();


		logger.fine("---> Trying to find custom access reviewers for mapping name : " + mapName);
		Set<String> customReviewerLogins =
			customAccessReviewerHelper.findAllReviewerLogins(mapName);


		// Nothing is built when there are no custom logins, no default reviewers, and either no
		// alternate login or no users left without a default reviewer. The count then stays zero
		// and a message is added below.
		if (((customReviewerLogins == null || customReviewerLogins.isEmpty()) &&
			 (defaultReviewersToUsersMap.isEmpty() &&
			  ((alternateReviewerLogin == null || usersWithoutDefaultReviewers == null) ||
			   usersWithoutDefaultReviewers.isEmpty())))) {
			logger.warning("----> No reviewers found for custom access reviewer mapping name : " +
						   mapName);
			noOfUsersForCertification = 0;
		} else {

			for (String reviewerLogin : customReviewerLogins) {
				Set<Long> userIds =
					customAccessReviewerHelper.findUserIdsByReviewerLogin(reviewerLogin,
																		  CustomAccessReviewerHelper.FilterMode.INCLUDE,
																		  allowedUserIds,
																		  mapName);
				// Only logins with at least one allowed user enter the custom map.
				if ((userIds != null && !userIds.isEmpty())) {
					logger.fine("----> Found " + userIds.size() + " users for reviewer login :" +
								reviewerLogin + " within custom access reviewer mapping name :" +
								mapName);
					customReviewersToUsersMap.put(reviewerLogin, userIds);
				} else {
					logger.fine("----> No users found for reviewer login :" + reviewerLogin +
								" within custom access reviewer mapping name :" + mapName);
				}
			}

			// Reviewers from both maps are merged by login. Example: custom {"a": {1, 2}} and
			// default {"a": {3}, "b": {4}} give {"a": {1, 2, 3}, "b": {4}}.
			Set<String> combinedReviewers = new HashSet<String>();
			if (customReviewersToUsersMap != null && !customReviewersToUsersMap.isEmpty()) {
				combinedReviewers.addAll(customReviewersToUsersMap.keySet());
			}
			if (defaultReviewersToUsersMap != null && !defaultReviewersToUsersMap.isEmpty()) {
				combinedReviewers.addAll(defaultReviewersToUsersMap.keySet());
			}

			for (String reviewer : combinedReviewers) {
				Set<Long> combinedUsersForReviewer = new HashSet<Long>();
				Set<Long> usersAsCustomReviewer = customReviewersToUsersMap.get(reviewer);
				Set<Long> usersAsDefaultReviewer = defaultReviewersToUsersMap.get(reviewer);
				if (usersAsCustomReviewer != null) {
					combinedUsersForReviewer.addAll(usersAsCustomReviewer);
				}
				if (usersAsDefaultReviewer != null) {
					combinedUsersForReviewer.addAll(usersAsDefaultReviewer);
				}
				combinedReviewersToUsersMap.put(reviewer, combinedUsersForReviewer);
			}


			// The alternate reviewer is used when it resolves and its status is null or Active;
			// its id and its users go onto the context.
			if (alternateReviewerLogin != null) {
				User alternateReviewer =
					this.certificationUtil.getUser(alternateReviewerLogin, true);
				if (alternateReviewer != null &&
					(alternateReviewer.getStatus() == null ||
					 alternateReviewer.getStatus().equals(User.UserStatus.Active))) {

					logger.fine("---> Found alternate reviewer - " + alternateReviewerLogin +
								" - for map name : " + mapName);
					context.setAlternateReviewerId(alternateReviewer.getId());


					Set<Long> usersForAlternateReviewer =
						combinedReviewersToUsersMap.get(alternateReviewerLogin);
					// If the alternate is not already a reviewer, the users-without-default set
					// itself is put into the map; otherwise those users are added to the
					// alternate's existing set.
					if (usersForAlternateReviewer == null) {
						combinedReviewersToUsersMap.put(alternateReviewerLogin,
														usersWithoutDefaultReviewers);
					} else {
						usersForAlternateReviewer.addAll(usersWithoutDefaultReviewers);
					}


					context.setUserIdsForAlternateReviewer(usersWithoutDefaultReviewers);

				} else {
					logger.fine("---> Invalid alternate reviewer - " + alternateReviewerLogin +
								" - found for map name : " + mapName);
				}
			}

			if (logger.isLoggable(Level.FINE)) {
				logger.fine("--------------- Combined Reviewers To Users Map: -------------------");
				for (String reviewer : combinedReviewersToUsersMap.keySet()) {
					logger.fine("--------------> Reviewer: " + reviewer + " | Users: " +
								Arrays.toString(combinedReviewersToUsersMap.get(reviewer).toArray()));
				}
			}
			// The total adds up set sizes, so a user mapped to two reviewers counts twice.
			// Example: {"a": {1, 2}, "b": {2}} gives 3.
			for (String reviewer : combinedReviewersToUsersMap.keySet()) {
				noOfUsersForCertification += combinedReviewersToUsersMap.get(reviewer).size();
			}
		}

		overallSW.suspend(1);
		logger.fine(stopWatches.preetyPrintAllThreadsStopWatches());

		//If users for custom reviewer are zero then add custom message to the context.
		if (noOfUsersForCertification == 0) {
			// The message names the mapping, so the job shows that it produced no users for
			// certification.
			context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030024",
																	new String[] {
																		context.getCustomAccessReviewerMapName()
																	}));
		}

		logger.exiting(CLASSNAME, METHODNAME);
		return combinedReviewersToUsersMap;
	}

	/**
	 * For allowed users not marked for full review, fills defaultReviewersToUsersMap (keyed by
	 * reviewer login) and the context's default-reviewer map (keyed by reviewer id). The reviewer
	 * type "<USER_MANAGER>" uses each user's manager and "<ORGANIZATION_MANAGER>" uses the
	 * managers of each user's organizations, both compared ignoring case; any other value is taken
	 * as one reviewer login. Users whose default reviewer is missing or not active go into
	 * usersWithoutDefaultReviewers.
	 */
	private void populateDefaultReviewersToUsersMap(Set<Long> allowedUserIds,
													String defaultReviewerType,
													Map<String, Set<Long> /* userIds */ > defaultReviewersToUsersMap,
													Set<Long> usersWithoutDefaultReviewers,
													CertificationCreationContext context) {
		//if defaultReviewerType is null, then no use in proceeding further
		if (defaultReviewerType == null) {
			return;
		}

		//first get full review users
		Set<Long> fullReviewUserIds =
			customAccessReviewerHelper.getAllUsersForFullReview(context.getCustomAccessReviewerMapName());
		// Narrows the full-review set in place to the allowed users.
		fullReviewUserIds.retainAll(allowedUserIds);

		//Next, find all default review users, which are nothing but unassigned users
		Set<Long> defaultReviewUserIds = new HashSet<Long>(allowedUserIds);
		// Example: allowed {1, 2, 3} and full review {2, 9} leave full review {2} and default
		// review {1, 3}.
		defaultReviewUserIds.removeAll(fullReviewUserIds);


		if (defaultReviewerType.equalsIgnoreCase("<USER_MANAGER>")) {

			logger.fine("-----> Found default reviewer to be <USER_MANAGER> - for map name : " +
						context.getCustomAccessReviewerMapName());
			for (Long userId : defaultReviewUserIds) {
				User user = this.certificationUtil.getUser(userId);
				// Users that cannot be loaded are skipped entirely, so they end up neither with a
				// default reviewer nor in the without-default set.
				if (user == null) {
					continue;
				}
				Long managerId = user.getManagerId();
				if (managerId == null) {
					usersWithoutDefaultReviewers.add(userId);
					continue;
				}
				User manager = this.certificationUtil.getUser(managerId);
				// A manager with null status counts as active; any other non-Active status sends
				// the user to the without-default set.
				if (manager == null ||
					(manager.getStatus() != null && !manager.getStatus().equals(User.UserStatus.Active))) {
					usersWithoutDefaultReviewers.add(userId);
					continue;
				}
				Set<Long> tmpUserIds = defaultReviewersToUsersMap.get(manager.getUserName());
				if (tmpUserIds == null) {
					tmpUserIds = new HashSet<Long>();
					defaultReviewersToUsersMap.put(manager.getUserName(), tmpUserIds);
				}
				tmpUserIds.add(userId);

				Set<Long> tempUserIdsForContext =
					context.getDefaultReviewerIdUsersMap().get(manager.getId());
				if (tempUserIdsForContext == null) {
					tempUserIdsForContext = new HashSet<Long>();
					context.getDefaultReviewerIdUsersMap().put(manager.getId(),
															   tempUserIdsForContext);
				}
				tempUserIdsForContext.add(userId);
			}

		} else if (defaultReviewerType.equalsIgnoreCase("<ORGANIZATION_MANAGER>")) {
			logger.fine("-----> Found default reviewer to be <ORGANIZATION_MANAGER> - for map name : " +
						context.getCustomAccessReviewerMapName());
			for (Long userId : defaultReviewUserIds) {
				User user = this.certificationUtil.getUser(userId);
				if (user == null) {
					continue;
				}
				// A user with several organizations is handled per organization, so they may go
				// into the without-default set through one organization and still be mapped under
				// another organization's manager.
				List<Organization> organizations =
					this.certificationUtil.getOrganizationsByUser(user);
				if (organizations == null) {
					usersWithoutDefaultReviewers.add(userId);
					continue;
				}
				for (Organization organization : organizations) {
					if (organization == null) {
						continue;
					}
					List<Long> organizationManagers =
						this.certificationUtil.getOrganizationManagersAsList(organization.getId());
					if (organizationManagers == null || organizationManagers.size() == 0) {
						usersWithoutDefaultReviewers.add(userId);
						continue;
					}

					for (Long managerId : organizationManagers) {
						User manager = this.certificationUtil.getUser(managerId);
						if (manager ==
							null ||
							(manager.getStatus() != null && !manager.getStatus().equals(User.UserStatus.Active))) {
							usersWithoutDefaultReviewers.add(userId);
							continue;
						}
						Set<Long> _userIds = defaultReviewersToUsersMap.get(manager.getUserName());
						if (_userIds == null) {
							_userIds = new HashSet<Long>();
							defaultReviewersToUsersMap.put(manager.getUserName(), _userIds);
						}
						_userIds.add(user.getId());
						Set<Long> tempUserIdsForContext =
							context.getDefaultReviewerIdUsersMap().get(manager.getId());
						if (tempUserIdsForContext == null) {
							tempUserIdsForContext = new HashSet<Long>();
							context.getDefaultReviewerIdUsersMap().put(manager.getId(),
																	   tempUserIdsForContext);
						}
						tempUserIdsForContext.add(userId);
					}
				}
			}

		} else {
			// A named default reviewer must have a non-null Active status, which is stricter than
			// for managers. The same default-review set object is placed in both maps.
			User defaultReviewerUser = this.certificationUtil.getUser(defaultReviewerType, true);
			if (defaultReviewerUser != null && defaultReviewerUser.getStatus() != null &&
				defaultReviewerUser.getStatus().equals(User.UserStatus.Active)) {
				logger.fine("-----> Found default reviewer to be a valid user - " +
							defaultReviewerUser.getUserName() + " - for map name : " +
							context.getCustomAccessReviewerMapName());
				defaultReviewersToUsersMap.put(defaultReviewerUser.getUserName(),
											   defaultReviewUserIds);
				context.getDefaultReviewerIdUsersMap().put(defaultReviewerUser.getId(),
														   defaultReviewUserIds);
			}
		}
	}


	/**
	 * Resolves the custom reviewer plugin named in the definition and returns its reviewer map,
	 * keyed by USER or ROLE, each mapping reviewer id to item ids. The result is an empty map,
	 * which callers treat as no reviewers, in any of these cases: null or empty input, a blank
	 * class name, a certification type other than the four handled, a missing plugin instance, or
	 * a PluginException.
	 */
	private Map<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>> getCustomReviewersMap(CertificationDefinition certDefn,
																								  Set<Long> itemIdSet) {

		// Returns the immutable empty map; callers only read from the result.
		if ((certDefn == null) || (itemIdSet == null) || itemIdSet.isEmpty()) {
			return Collections.emptyMap();
		}

		String customReviewerClassStr = certDefn.getCustomReviewerClassName();
		if ((customReviewerClassStr == null) || customReviewerClassStr.isEmpty()) {
			return Collections.emptyMap();
		}

		Map<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>> retMap =
			new HashMap<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>>();
		String pluginPointId = null;
		// The plugin point is the interface matching the certification type, and the plugin id is
		// the configured class name.
		Integer certType = certDefn.getCertificationType();

		// plugin point chosen by certification type: user, role, application instance, entitlement
		switch (certType) {
		case 3:
			pluginPointId = UserCertificationCustomReviewer.class.getName();
			break;
		case 12:
			pluginPointId = RoleCertificationCustomReviewer.class.getName();
			break;
		case 16:
			pluginPointId = ApplicationInstanceCertificationCustomReviewer.class.getName();
			break;
		case 32:
			pluginPointId = EntitlementCertificationCustomReviewer.class.getName();
			break;
		default:
			return retMap;
		}


		CertificationCustomReviewer customReviewerPluginInstance = null;
		PluginRegistry pluginRegistry = null;
		Map metaMap = null;

		try {

			logger.fine("Getting CertificationCustomReviewer plugin instance " +
						"using PluginPointId: " + pluginPointId + " and PluginId: " +
						customReviewerClassStr);

			pluginRegistry = PluginFramework.getPluginRegistry();
			Plugin customReviewerPlugin =
				pluginRegistry.getPlugin(pluginPointId, customReviewerClassStr);

			if (customReviewerPlugin != null) {
				logger.fine("Found CertificationCustomReviewer plugin");
				// Metadata is read only when the registry finds the plugin. It is logged and later
				// handed to the instance, and stays null otherwise.
				metaMap = customReviewerPlugin.getMetadata();
				if (metaMap != null) {
					logger.fine("Found CertificationCustomReviewer metadata map");
					Set<?> keySet = metaMap.keySet();
					for (Object key : keySet) {
						Object value = metaMap.get(key);
						logger.fine("  metaMap key: " + key + " value: " + value);
					}
				}

			}
			// The instance is fetched separately from the plugin lookup; a null instance stops
			// with a warning.
			customReviewerPluginInstance =
					(CertificationCustomReviewer)pluginRegistry.getPluginInstance(pluginPointId,
																				  customReviewerClassStr);
			if (customReviewerPluginInstance == null) {
				logger.warning("No certifications will be created. " +
							   "CustomReviewerPlugin instance was null for PluginId: " +
							   customReviewerClassStr);
				return retMap;
			}
			logger.fine("Got CertificationCustomReviewer plugin instance " +
						"using PluginPointId: " +
						UserCertificationCustomReviewer.class.getName() +
						" and PluginId: " + customReviewerClassStr);
		} catch (PluginException ex) {
			logger.warning("No certifications created. Caught PluginException: " + ex);
			return retMap;
		}

		// The instance receives the metadata before it is asked for the map.
		customReviewerPluginInstance.setMetadataMap(metaMap);

		retMap = customReviewerPluginInstance.getCustomReviewerMap(certDefn, itemIdSet);
		
		return retMap;
	}

    /**
     * Schedules one user-certification worker. When self-certification is disallowed and the
     * certifier user or its proxy is among userIds, it first schedules an alternate worker for
     * those ids. It follows createApplicationCertifications: userIds is mutated in place, and the
     * certifier becomes the proxy user when the proxy's id was moved. Failures are reported on the
     * context and logged, never thrown.
     */
    private void createUserEntitlementCertifications(String certificationName, AbstractEntity certifier,
            Long businessUnitId, boolean incremental, Date incrementalBaseDate, boolean incrementalWithPreviousStatus,
            Date certificationPeriod, Date certificationEndDate, IDCConfiguration configuration,
            String certificationCreator, Set<Long> userIds, CertificationCreationContext context) {
        String certifierName = CertificationUtil.getCertifierDisplayName(certifier);
        try {
            // Checking for a null certifier first keeps the combined mode, which passes a null
            // certifier and null userIds, away from the contains calls.
            if (certifier != null && certifier instanceof User && configuration.isDisallowSelfCertification()) {
                User proxyUser = certificationUtil.getProxyUser((certifier.getId()).toString(), false);
                if ((userIds.contains(certifier.getId()) || (null != proxyUser && userIds.contains(proxyUser.getId())))) {
                    // This lookup throws when no alternate reviewer can be found, which skips both
                    // workers and lands in a catch below.
                    final User alternateCertifier = findAlternateReviewerToAvoidSelfCertification((User) certifier,
                            configuration, certificationName);

                    if (null != alternateCertifier) {
                        Set<Long> alternateUserIds = new HashSet<Long>();
                        if (userIds.contains(certifier.getId())) {
                            userIds.remove(certifier.getId());
                            alternateUserIds.add(certifier.getId());
                        }

                        if (null != proxyUser && userIds.contains(proxyUser.getId())) {
                            userIds.remove(proxyUser.getId());
                            certifier = proxyUser;
                            alternateUserIds.add(certifier.getId());
                        }

                        // Scheduled before the main worker, non-incremental, with the same
                        // business unit.
                        createAlternateUserEntitlementCertification(certificationName, alternateCertifier,
                                alternateUserIds, certificationPeriod, certificationEndDate, businessUnitId,
                                configuration, certificationCreator, context);
                    }
                }
            }

            // Create certification worker and schedule it
            context.setCertificationHelper(userCertificationHelper);
            WorkManager wm = context.getWorkManager();

            acquire(context);
            final UserCertificationWorker userWorker = new UserCertificationWorker(certificationName, certifier,
                    incremental, incrementalBaseDate, incrementalWithPreviousStatus, businessUnitId, certificationPeriod,
                    certificationEndDate, userIds, configuration, certificationCreator, context);
            context.getWorkItemsHelper().add(wm.schedule(userWorker, userWorker));
        } catch (SuperRuntimeException e) {
            // Platform runtime errors add two messages: the general failure and the exception's
            // own localized message built from its error code and data. The literal "-Single
            // Instance-" is used as the reviewer name when the certifier is null, as in combined
            // mode.
            context.addMessage(LRB.getLocalizedStringByServerLocale(
                    "IAM-8030007",
                    new String[] {
                            certificationName,
                            certifier != null ? certifierName : "-Single Instance-" }));
            context.addMessage(LRB.DEFAULT.getString(e.getErrorCode(), e.getErrorData()));
            logger.log(Level.SEVERE, "Error while creating certification " + certificationName, e);
        } catch (Exception ex) {
            String msg = LRB.getLocalizedStringByServerLocale(
                    "IAM-8030007",
                    new String[] {
                            certificationName,
                            certifier != null ? certifierName : "-Single Instance-" });
            context.addMessage(msg);
            // Other exceptions add the general failure message followed by the exception's text.
            context.addMessage(ex.toString());
            logger.log(Level.SEVERE, "Error while creating certification " + certificationName, ex);
        }
    }

    /**
     * Always non-incremental, with no base date and no previous status; exceptions propagate to
     * the caller's catch blocks.
     */
    private void createAlternateUserEntitlementCertification(String certificationName, User certifierManager,
            Set<Long> alternateUserIds, Date certificationPeriod, Date certificationEndDate, Long businessUnitId,
            IDCConfiguration configuration, String certificationCreator, CertificationCreationContext context)
            throws InvalidArgumentException, AlreadyExistsException, CertificationServiceException, NamingException,
            WorkException, InterruptedException {
        // Create certification worker and schedule it
        context.setCertificationHelper(userCertificationHelper);
        WorkManager wm = context.getWorkManager();

        acquire(context);
        UserCertificationWorker userWorker = new UserCertificationWorker(certificationName, certifierManager, false,
                null, false, businessUnitId, certificationPeriod, certificationEndDate, alternateUserIds, configuration,
                certificationCreator, context);
        context.getWorkItemsHelper().add(wm.schedule(userWorker, userWorker));
    }

    /**
     * Every scheduling path calls this before building a worker; it takes one permit from the
     * context's helper semaphore and blocks until one is free.
     */
    private void acquire(CertificationCreationContext context) {
        Semaphore semaphore = context.getHelperWorkerSemaphore();
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {

        }
    }

    /**
     * Mutates the list passed in, which the callers then loop over, so only one manager remains
     * when multiple certifiers are not allowed. Example: [5, 9] becomes [5]; with multiple
     * certifiers allowed, the list is left as it is.
     */
    private void checkAllowMultipleCertifiers(List<Long> organizationManagers, IDCConfiguration configuration) {
        if ( !configuration.isAllowMultipleCertifiers()) {
            // When multiple certifiers are not allowed, the list is cut down in place to its first
            // entry. An empty list throws IndexOutOfBoundsException here.
            Long firstManagerId = organizationManagers.get(0);
            organizationManagers.clear();
            organizationManagers.add(firstManagerId);
        }
    }

    /**
     * Find alternate reviewer for certification,
     * to avoid self certification. Note that the alternate reviewer
     * can be either the certifier's immediate manager or any other reviewer
     * whose ID is provided as a part of certification configuration.
     *
     * @param certifier The certifier for which an alternate reviewer is looked up.
     * @param configuration The IDC configuration for this certification.
     * @param certificationName The name of certification.
     * @return The alternate reviewer.
     * @throws InvalidArgumentException Thrown if invalid data is found
     * while searching for the alternate reviewer.
     */
    private User findAlternateReviewerToAvoidSelfCertification(User certifier, IDCConfiguration configuration,
            String certificationName) throws InvalidArgumentException {
        final String METHODNAME = "findAlternateReviewerToAvoidSelfCertification";
        // Never returns null: each failure throws InvalidArgumentException. If the configured id
        // equals the global-user-manager type, the certifier's manager is chosen. Otherwise the
        // configured user is chosen, unless that user is the certifier, in which case the
        // certifier's manager is used instead. Example: configured id 77 and certifier 77 give
        // user 77's manager, or an exception if there is none.
        Long alternateCertifierId = configuration.getAlternateCertifierId();
        if (null == alternateCertifierId) {
            // This means that self certification has to be disallowed
            // but alternate certifier is not defined. So we will throw exception.
            final InvalidArgumentException ex = new InvalidArgumentException("IAM-8010022",
                    new String[] { certificationName });
            logger.throwing(CLASSNAME, METHODNAME, ex);
            throw ex;

        } else {// If the alternate certifier ID is provided in config.
            User alternateCertifier = null;

            if (CertificationConstants.CERTIFIER_TYPE_GLOBAL_USER_MANAGER.equals(alternateCertifierId)) {
                // If the alternate certifier ID is GLOBAL_USER_MANAGER then certifier's manager will be the alternate
                // reviewer.
                final User certifierManager = certificationUtil.getUser(certifier.getManagerId());
                if (null == certifierManager) {
                    // throw exception if there is no manager to act as alternate manager
                    final InvalidArgumentException ex = new InvalidArgumentException("IAM-8010023", new String[] {
                            certificationName, certifier.getFirstName() });
                    logger.throwing(CLASSNAME, METHODNAME, ex);
                    throw ex;
                }

                alternateCertifier = certifierManager;
            } else {
                // get the userid provided as a part of config
                alternateCertifier = certificationUtil.getUser(configuration.getAlternateCertifierId());
                if (null == alternateCertifier) {
                    // throw exception if there is no user with the provided id
                    final InvalidArgumentException ex = new InvalidArgumentException("IAM-8010024", new String[] {
                            certificationName, (configuration.getAlternateCertifierId()).toString() });
                    logger.throwing(CLASSNAME, METHODNAME, ex);
                    throw ex;
                }

                // check if this user is equal to the certifier; if so, look for its manager, if not,
                // return this user.
                if (alternateCertifier.getId().equals(certifier.getId())) {
                    User alternateCertifierManager = certificationUtil.getUser(alternateCertifier.getManagerId());
                    if (null == alternateCertifierManager) {
                        final InvalidArgumentException ex = new InvalidArgumentException("IAM-8010022",
                                new String[] { certificationName });
                        logger.throwing(CLASSNAME, METHODNAME, ex);
                        throw ex;
                    }
                    alternateCertifier = alternateCertifierManager;
                }
            }
            return alternateCertifier;
        }
    }

    /**
     * Returns the intersection of userIds with the filter. Example: {1, 2, 3} with filter {2, 3,
     * 9} gives a new set {2, 3} and logs that 1 id was removed. When nothing is removed, the
     * original set instance is returned, so the caller keeps using its own set.
     */
    private Set<Long> filterEventListenerUserIds(Set<Long> userIds, Set<Long> userIdFilter) {
        Set<Long> filteredUserIds = new HashSet<Long>();
        for (Long id : userIds) {
            if (userIdFilter.contains(id))
                filteredUserIds.add(id);
        }

        // If all ids are present, then keep the original set.
        if (filteredUserIds.size() == userIds.size())
            return userIds;

        logger.log(Level.FINE,
                (userIds.size() - filteredUserIds.size()) + " userIds were filtered out by event listener");
        return filteredUserIds;
    }

    /**
     * Selects the high-risk filter by the configuration's certify-users value: 1 summary, 2 role,
     * 3 resource, 4 entitlement; any other value returns the input unchanged. A null or empty
     * result logs a warning built from msg1 and, when present, msg2, and is returned for the
     * caller to handle.
     */
    private Set<Long> filterHighRiskUserIds(Set<Long> userIds, IDCConfiguration configuration, String msg1, String msg2) {
        Set<Long> retUserIds = userIds;
        int certifyUsers = configuration.getCertifyUsers();
        String msg = null;
        switch (certifyUsers) {
        case 1:
            retUserIds = userService.filterHighRiskSummaryUserIds(userIds);
            msg = "summaries to certify.";
            break;
        case 2:
            retUserIds = userService.filterHighRiskRoleUserIds(userIds);
            msg = "roles to certify.";
            break;
        case 3:
            retUserIds = userService.filterHighRiskResourceUserIds(userIds);
            msg = "resources to certify.";
            break;
        case 4:
            retUserIds = userService.filterHighRiskEntitlementUserIds(userIds);
            msg = "entitlements to certify.";
            break;
        }
        if (retUserIds == null || retUserIds.size() == 0) {
            StringBuilder tmpMsg = new StringBuilder(msg1);
            if (msg2 != null) {
                tmpMsg.append(msg2);
                tmpMsg.append(" does not contain users with high risk " + msg);
            } else
                tmpMsg.append(" do not contain users with high risk " + msg);
            logger.warning(tmpMsg.toString());
        }
        return retUserIds;
    }

    /**
     * Looks up the event listener for a rule set name; any failure is logged and rethrown as a
     * CertificationEngineException.
     */
    @Override
    public EventListener loadEventListenerByRuleSetName(String ruleSetName) throws CertificationEngineException {
        final String METHODNAME = "loadEventListenerByRuleSetName";
        EventListener listener = null;
        try {
            listener = eventListenerManager.getEventListenerByRuleSetName(ruleSetName);
        } catch (Exception e) {
            CertificationEngineException ex = CertificationUtil
                    .logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ex;
        }
        return listener;
    }

    /**
     * process modified user object through the OBR manager
     * 
     * @param modUser modified user to process
     * @throws CertificationEngineException if exception occurs
     */
    @Override
    public void processModifiedUser(ModifiedUser modUser) throws CertificationEngineException {
        // Passes the modified user to the OBR manager; every failure surfaces as a
        // CertificationEngineException.
        final String METHODNAME = "processModifiedUser";
        try {
            obrManager.processModifiedUser(modUser);
        } catch (Exception e) {
            CertificationEngineException ex = CertificationUtil
                    .logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ex;
        }
    }

    /**
     * The rule-set trigger-data methods below each forward one call to the OBR manager and convert
     * any exception into a CertificationEngineException built by the same helper.
     */
    @Override
    public Integer getTriggerDataCountByRuleSetName(String ruleSetName) throws CertificationEngineException {
        final String METHODNAME = "getTriggerDataCountByRuleSetName";
        try {
            return obrManager.getTriggerDataCountByRuleSetName(ruleSetName);
        } catch (Exception e) {
            CertificationEngineException ex = CertificationUtil
                    .logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ex;
        }
    }

    @Override
    public List<EventTriggerData> getTriggerDataByRuleSetName(String ruleSetName)
            throws CertificationEngineException {
        final String METHODNAME = "getTriggerDataByRuleSetName";
        try {
            return obrManager.getTriggerDataByRuleSetName(ruleSetName);
        } catch (Exception e) {
            CertificationEngineException ex = CertificationUtil
                    .logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ex;
        }
    }

    @Override
    public List<String> getRuleSetNamesFromTriggerData() throws CertificationEngineException {
        final String METHODNAME = "getRuleSetNamesFromTriggerData";
        try {
            return obrManager.getRuleSetNamesFromTriggerData();
        } catch (Exception e) {
            CertificationEngineException ex = CertificationUtil
                    .logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ex;
        }
    }

    @Override
    public void deleteTriggerDataByRuleSetName(String ruleSetName) throws CertificationEngineException {
        final String METHODNAME = "deleteTriggerDataByRuleSetName";
        try {
            obrManager.deleteTriggerDataByRuleSetName(ruleSetName);
        } catch (Exception e) {
            CertificationEngineException ex = CertificationUtil
                    .logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ex;
        }
    }

    /**
     * @param context the certification creation context
     * @param methodName the method name that calls it
     * @param certifierName the certifier name
     * @param certName the cert name
     * @return true if this job stopped
     */
    private boolean jobStopped(CertificationCreationContext context, String methodName, String certifierName,
            String certName) {
        // Reports a stop only when the context has a creation task and that task's stop flag is
        // set; without a task the job is never considered stopped. On a stop it logs a localized
        // warning naming the certifier and certification, then returns true.
        TaskSupport taskObj = context.getCertificationCreationTask();
        if (taskObj != null && taskObj.isStop()) {
            logger.logp(
                    Level.WARNING,
                    this.getClass().getName(),
                    methodName,
                    LRB.getLocalizedStringByServerLocale("IAM-8030134",
                            new String[] { certifierName, certName }));
            return true;
        }
        return false;
    }

    /**
     * Lazily fetches the catalog service from the platform on first use and caches it in the
     * field.
     */
    public CatalogService getCatalogService() {
        if(catalogService == null) {
            catalogService = Platform.getService(CatalogService.class);
        }
        return catalogService;
    }

    /**
     * Forwards to the IDC manager; exceptions propagate unchanged, and the exit is logged only on
     * success.
     */
    @Override
    public List<Long> findCertificationsWithoutStatistics() throws CertificationEngineException {
        final String METHODNAME = "findCertificationsWithoutStatistics";
        logger.entering(CLASSNAME, METHODNAME);
        List<Long> certificationIds = idcManager.findCertificationsWithoutStatistics();
        logger.exiting(CLASSNAME, METHODNAME);
        return certificationIds;
    }

    /**
     * Only InvalidArgumentException is caught; it is logged as a missing certification and
     * rethrown as a server exception, while other failures propagate as declared.
     */
    @Override
    public void initializeCertificationStatistics(Long certificationId) throws CertificationEngineException {
        final String METHODNAME = "initializeCertificationStatistics";
        logger.entering(CLASSNAME, METHODNAME);
        try {
            idcManager.initializeCertificationStatistics(certificationId);
        } catch (InvalidArgumentException iae) {
            logger.warning("Unable to find certification with id " + certificationId + " while populating statistics");
            throw CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, iae);
        } 
        logger.exiting(CLASSNAME, METHODNAME);
    }

    /**
     * @param userService the userService to set
     */
    public void setUserService(UserService userService) {
        // The setters below are the only way the collaborator fields get assigned.
        this.userService = userService;
    }

    /**
     * @param organizationService the organizationService to set
     */
    public void setOrganizationService(OrganizationService organizationService) {
        this.organizationService = organizationService;
    }

    /**
     * @param idcUtil the idcUtil to set
     */
    @Override
    public void setCertificationUtil(CertificationUtil idcUtil) {
        // Overrides the superclass setter and stores the helper in this class's own field.
        this.certificationUtil = idcUtil;
    }

    /**
     * @param applicationCertificationHelper the applicationCertificationHelper to set
     */
    public void setApplicationCertificationHelper(ApplicationCertificationHelper applicationCertificationHelper) {
        this.applicationCertificationHelper = applicationCertificationHelper;
    }

    /**
     * @param accountService the accountService to set
     */
    public void setAccountService(AccountService accountService) {
        this.accountService = accountService;
    }

    /**
     * @param dataOwnerCertificationHelper the dataOwnerCertificationHelper to set
     */
    public void setDataOwnerCertificationHelper(DataOwnerCertificationHelper dataOwnerCertificationHelper) {
        this.dataOwnerCertificationHelper = dataOwnerCertificationHelper;
    }

    /**
     * @param roleService the roleService to set
     */
    public void setRoleService(RoleService roleService) {
        this.roleService = roleService;
    }

    /**
     * @param roleCertificationHelper the roleCertificationHelper to set
     */
    public void setRoleCertificationHelper(RoleCertificationHelper roleCertificationHelper) {
        this.roleCertificationHelper = roleCertificationHelper;
    }

    /**
     * @param userCertificationHelper the userCertificationHelper to set
     */
    public void setUserCertificationHelper(UserCertificationHelper userCertificationHelper) {
        this.userCertificationHelper = userCertificationHelper;
    }

    /**
     * @param obrManager the obrManager to set
     */
    public void setObrManager(OBRManager obrManager) {
        this.obrManager = obrManager;
    }

    /**
     * @param eventListenerManager the eventListenerManager to set
     */
    @Override
    public void setEventListenerManager(EventListenerManager eventListenerManager) {
        this.eventListenerManager = eventListenerManager;
    }

    /**
     * @param customAccessReviewerHelper the customAccessReviewerHelper to set
     */
    public void setCustomAccessReviewerHelper(CustomAccessReviewerHelper customAccessReviewerHelper) {
        this.customAccessReviewerHelper = customAccessReviewerHelper;
    }

    /**
     * @param idcManager the idcManager to set
     */
    public void setIdcManager(IDCManager idcManager) {
        this.idcManager = idcManager;
    }
    
    /**
     * Check user availability.
     * 
     * @param userKey The key of the user.
     * @return true if the user is disabled or not exist, and false otherwise.
     */
    public boolean isUserDisabledOrNotExist(Long userKey) {
        // Build search criteria.
        ArrayList<Long> userKeys = new ArrayList<Long>();
        // Looks up the single key through the batch user lookup with all attributes. An empty
        // result means the user does not exist and returns true. Otherwise it returns true only
        // when the status is Disabled, so null or any other status counts as available.
        userKeys.add(userKey);
        List<User> certifiers = certificationUtil.getUsers(userKeys, userService.getAllUserAttributes(), null);

        // Check certifier.
        if (certifiers.isEmpty())
            return true;
        return User.UserStatus.Disabled.equals(certifiers.get(0).getStatus());
    }

}
