package oracle.iam.certification.internal.impl;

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
import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.impl.CertificationAdministrationServiceImpl;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.certification.manager.CertificationWorkManager;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.CertificationDefinition;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.oimcommon.api.OrganizationService;
import oracle.iam.oimcommon.api.RoleService;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.Organization;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.utils.logging.SuperLogger;

public class CertificationAdministrationServiceInternalImpl extends
		CertificationAdministrationServiceImpl implements
		CertificationAdministrationServiceInternal {
	private Logger logger = SuperLogger.getLogger();

	private UserService userService;
	private OrganizationService organizationService;
	private CertificationUtil certificationUtil;
	private RoleService roleService;
	

	/**
	 * @see oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal#createUserCertificationsByBusinessUnits(oracle.iam.certification.vo.CertificationDefinition, java.util.List, java.lang.String, java.util.Set, oracle.iam.certification.vo.CertificationCreationContext)
	 */
	@Override
	public List<Long> createUserCertificationsByBusinessUnits(
			CertificationDefinition certDefn, List<Long> organizationIds,
			String certificationCreator, Set<Long> userIdFilter,
			CertificationCreationContext context)
			throws InvalidArgumentException, AlreadyExistsException {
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

        // A definition without its own configuration uses the stored one. A load failure is
        // logged, and a default IDCConfiguration is used, so configuration is never null past this
        // point.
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
        
        // This list is returned on every path, including early exits.
        List<Long> certificationIds = Collections.synchronizedList(new ArrayList<Long>());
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
			for (Organization organization : certificationUtil
					.getOrganizations(organizationIds)) {
				// The user ids go into a Set, so a user found in several organizations is
				// certified once.
				userIds.addAll(certificationUtil.getUserIds(organization, configuration.isHierarchical(),
                        configuration.getHierarchyDepth()));
			}

			// A null or empty filter means no event-listener filtering. A non-empty filter that
			// removes every user ends the run with message IAM-8030020.
			if (userIdFilter != null && userIdFilter.size() > 0) {
				userIds = filterEventListenerUserIds(userIds, userIdFilter);
				if(userIds.size() == 0) {
					context.addMessage(__.LRB.getLocalizedStringByServerLocale("IAM-8030020", null));
					return certificationIds;
				}
			}

			// High-risk filtering comes after the event-listener filter. A null or empty result
			// ends the run with no certifications.
			userIds = filterHighRiskUserIds(userIds, configuration, "Selected Organizations", null);
			if (userIds == null || userIds.size() == 0) {
				return certificationIds;
			}
			
			createUserEntitlementCertifications(certificationName, certifier,
					null, incremental, incrementalBaseDate,
					incrementalWithPreviousStatus, certificationPeriod,
					certificationEndDate, configuration,
					certificationCreator, userIds, context);
		} else if (CertificationConstants.CERTIFIER_TYPE_BUSINESS_UNIT_MANAGER
				.equals(certifierType)) {
			// This collects users per manager across all organizations. A manager of two
			// organizations ends up with both user sets, provided the two fetched User objects are
			// equal as HashMap keys.
			Map<User, Set<Long>> managerToUsersMap = new HashMap<User, Set<Long>>();
			for (Organization organization : certificationUtil
					.getOrganizations(organizationIds)) {
				// This is reset for each organization, so direct creation at 182 covers only this
				// organization's managers.
				Set<User> certifiers = new HashSet<User>();
				Set<Long> userIds = certificationUtil.getUserIds(organization,
						configuration.isHierarchical(),
						configuration.getHierarchyDepth());

				// An organization with no users is reported and skipped before any filtering or
				// manager lookup.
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

				userIds = filterHighRiskUserIds(userIds, configuration, "Organization", organization.getName());
				// Only this organization is skipped, and the remaining ones are still processed.
				if(userIds == null || userIds.size() == 0) {
					continue;
				}
				
				List<Long> organizationManagers = certificationUtil
						.getOrganizationManagersAsList(organization.getId());
				// An organization without managers cannot be certified in this mode. It is
				// reported with IAM-8030009 and skipped.
				if (organizationManagers == null
						|| organizationManagers.size() == 0) {
					context.addMessage(__.LRB.getLocalizedStringByServerLocale(
									"IAM-8030009",
									new String[] { organization.getName() }));
					continue;
				}

				checkAllowMultipleCertifiers(organizationManagers, configuration);
				for (Long managerId : organizationManagers) {
					// Manager ids with no matching user are skipped without a message.
					User certifier = userService.getUser(managerId);
					if (certifier != null) {
						certifiers.add(certifier);

						if (managerToUsersMap.get(certifier) == null) {
							managerToUsersMap.put(certifier, new HashSet<Long>());
						}

						managerToUsersMap.get(certifier).addAll(userIds);
					}
				}

				// Without multiple P1PR tasks, each manager of this organization gets its own
				// certification right away, limited to this organization's users. With them,
				// creation waits until after the loop and uses the merged map.
				if (!CertificationUtil.isAllowMultipleP1PRTasks(configuration)) {
					for (User certifier : certifiers) {
						if (certifier != null) {
							// A stop request is checked before each certification. Returning here
							// abandons the remaining managers and organizations.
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
									userIds, context);
						}
					}
				}
			}

			if (CertificationUtil.isAllowMultipleP1PRTasks(configuration)) {
				if(configuration.isDisallowSelfCertification()) {
					// This runs before the map goes into the context, so any reviewer changes it
					// makes are what certification creation sees.
					certificationUtil.findAlternateReviewersToAvoidSelfCertification(certificationName, managerToUsersMap, configuration);
				}

	            // The reviewer map must be stored before the call at 208. That call passes a null
	            // certifier and null user ids, so the context carries the reviewer-to-users
	            // pairing.
	            context.setReviewerToUsersMap(managerToUsersMap);
	            // This is used only for the display name passed to jobStopped for the single
	            // combined creation.
	            User oimInternalUser = userService.getUserByUsername("oiminternal");
				if (jobStopped(context,	"createUserCertificationsByBusinessUnits",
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
		} else if (CertificationConstants.CERTIFIER_TYPE_GLOBAL_USER_MANAGER
				.equals(certifierType)) {
			Map<User, Set<Long>> certifierToUsersMap = new HashMap<User, Set<Long>>();
			for (Organization organization : certificationUtil
					.getOrganizations(organizationIds)) {
				Set<Long> userIds = certificationUtil.getUserIds(organization,
						configuration.isHierarchical(),
						configuration.getHierarchyDepth());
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

				for (Long userId : userIds) {
					// Null ids are skipped. Ids with no user record are logged and skipped.
					if (userId != null) {
						User user = certificationUtil.getUser(userId);
						if (user == null) {
							logger.warning("User " + userId
									+ " doesn't exists in OIM. Skipping and moving on...");
							continue;
						}

						// Users are grouped under their own manager, so one certifier's set can
						// span several organizations. Users whose manager cannot be found are
						// reported and left out.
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
	            if(configuration.isDisallowSelfCertification()) {
	                certificationUtil.findAlternateReviewersToAvoidSelfCertification(certificationName, certifierToUsersMap, configuration);
	            }
	            // The same deferred pattern as the business-unit-manager branch: the map travels
	            // in the context, and creation at 297 gets null certifier and users.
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
			// The run stops only when both the user and the role reviewer maps are null or empty.
			// Either one alone is enough to proceed.
			if((userReviewersToUsersMap == null || userReviewersToUsersMap.isEmpty()) && (roleReviewersToUsersMap == null || roleReviewersToUsersMap.isEmpty())) {
				logger.warning("No certifications created. Unable to get userReviewersToUsers or roleReviewersToUsersMap map for CustomReviewer class = "
						+ certDefn.getCustomReviewerClassName());
				return certificationIds;
			}

			if (userReviewersToUsersMap != null) {
				for (Long reviewerId : userReviewersToUsersMap.keySet()) {
					User reviewer = certificationUtil.getUser(reviewerId);
					// Reviewer ids with no matching user are skipped silently.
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
							userReviewersToUsersMap.get(reviewer.getId()), context);
				}
			}
			if(roleReviewersToUsersMap != null) {
				for(Long roleReviewerId : roleReviewersToUsersMap.keySet()) {
					Role certifierRole = roleService.getRole(roleReviewerId);
					// Role ids with no matching role are skipped silently.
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
				
				// Values 1 to 4 filter by summary, role, resource or entitlement risk. Any other
				// value keeps every user, and msg stays null. Unlike the other branches, this does
				// not go through filterHighRiskUserIds.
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
				// With no filter applied, this catches only organizations that yielded no users.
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
				// A null role id is passed as a null message argument rather than the string
				// "null".
				context.addMessage(__.LRB.getLocalizedStringByServerLocale(
							"IAM-8030140",
							new String[] {(certifierRoleId != null ? certifierRoleId.toString() : null), certificationName }));
				logger.fine("----> Certifier Role not found for role Id: " + certifierRoleId);
				logger.fine("----> Certification will not be created for certifier role Id: " + certifierRoleId);
			}
		}
		else if(CertificationConstants.CERTIFIER_TYPE_CUSTOM_ACCESS_REVIEWER.equals(certifierType)) {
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
			
			Map<String, Set<Long>> reviewersToUsersMap = prepareCustomAccessReviewerToUsersMap(context, userIds);
			// A null or empty mapping ends the run with a warning naming the mapping.
			if(reviewersToUsersMap == null || reviewersToUsersMap.isEmpty()) {
				logger.warning("No certifications created. Unable to get ReviewersToUsers map for custom access reviewer mapping :" + context.getCustomAccessReviewerMapName());
				return certificationIds;
			}
			
			// set custom access reviewer Map in context
			context.setCustomAccessReviewerMap(reviewersToUsersMap);
			
			for(String reviewerLogin : reviewersToUsersMap.keySet()) {
				// Reviewer keys here are strings, so lookup uses the string form of getUser. Keys
				// with no matching user are skipped.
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

		// This waits for HELPER work started by the creation calls. It is reached only when no
		// branch returned early, so every jobStopped return skips this wait.
		CertificationWorkManager.waitForAll(context, CertificationCreationContext.SemaphoreType.HELPER);
        return certificationIds;
	}
 
}
