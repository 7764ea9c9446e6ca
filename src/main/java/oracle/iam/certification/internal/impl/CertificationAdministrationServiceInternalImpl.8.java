package oracle.iam.certification.internal.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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
import oracle.iam.identity.utils.Utils;
import oracle.iam.oimcommon.api.RoleService;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.Organization;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.utils.logging.SuperLogger;
import org.springframework.util.StopWatch;

/**
 * Creates user entitlement certifications for an explicit list of users, grouping them by reviewer
 * according to the definition's main reviewer id.
 */
public class CertificationAdministrationServiceInternalImpl extends CertificationAdministrationServiceImpl
		implements CertificationAdministrationServiceInternal {

	private Logger logger = SuperLogger.getLogger();
	private UserService userService;
	private CertificationUtil certificationUtil;
	private RoleService roleService;

	/**
	 * Returns the certification ids held by the context, including any added before this call.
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

		// If the definition has no configuration, it is loaded. If loading fails or yields null, a
		// default IDCConfiguration is used so creation still proceeds.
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
			logger.warning("No certifications created. Invalid certifierType. certificationName = " + certificationName
					+ " certifierType = " + certifierType);
			return context.getCertificationIds();
		}
		// get userIds from user list
		Set<Long> userIdSet = new HashSet(certificationUtil.getUserIdsFromUserList(userList));

		// Remove high risk users from the item list.
		userIdSet = filterHighRiskUserIds(userIdSet, configuration, "Selected users", null);
		// If every user was filtered out as high risk, nothing is created and the context's ids
		// are returned unchanged.
		if (userIdSet == null || userIdSet.size() == 0) {
			return context.getCertificationIds();
		}
		// Create User Certification. Handle Certifier = User
		if (certifierType > 0L) { // single user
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
			Set<User> certifiers = new HashSet<User>();
			// This map and managerToUsersMap share the same Set instances, so a user id added
			// through one map also appears in the other.
			Map<User, Set<Long>> reviewerToUsersMap = new HashMap<User, Set<Long>>();
			// for every user, get list of his organizations
			for (Iterator<Long> iterator = userIdSet.iterator(); iterator.hasNext();) {
				Long userId = (Long) iterator.next();
				User user = certificationUtil.getUser(userId);
				if (user == null) {
					continue;
				}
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
					// An organization with no managers adds a message and contributes no reviewer.
					// A user whose organizations all lack managers ends up in no certification.
					if (organizationManagers == null || organizationManagers.size() == 0) {
						LRB lrb = __.LRB;
						context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030009",
								new String[] { organization.getName() }));
					} else {
						for (Iterator<Long> iterator2 = organizationManagers.iterator(); iterator2
								.hasNext();) {
							Long managerId = (Long) iterator2.next();
							User manager = certificationUtil.getUser(managerId);
							// A manager key that resolves to no user is reported through a context
							// message and skipped.
							if (manager == null) {
								LRB lrb = __.LRB;
								context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030010",
										new String[] { organization.getName(), String.valueOf(managerId) }));
							} else {
								// The first time a manager is seen, one set is created and
								// registered in both maps and in certifiers. Later users are added
								// to that same set, so a user in two organizations with the same
								// manager is listed once.
								Set<Long> _userIds = (Set<Long>) managerToUsersMap.get(manager.getId());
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
			// Without multiple P1PR tasks there is one certification per manager. Otherwise a
			// single certification is created with a null certifier and null user set, and the
			// per-reviewer split comes from the map stored on the context.
			if (!CertificationUtil.isAllowMultipleP1PRTasks(configuration)) {
				// separate certification for each Manager
				for (User certifier : certifiers) {
					if (certifier == null) {
						continue;
					}
					// The stop check runs before each certification. A stop returns immediately,
					// so the remaining managers get nothing and only ids created so far are
					// returned.
					if (jobStopped(context, METHODNAME, certifier.getDisplayName(), certificationName)) {
						return context.getCertificationIds();
					}
					createUserEntitlementCertifications(certificationName, certifier, null, incremental,
							incrementalBaseDate, incrementalWithPreviousStatus, certificationPeriod, certificationEndDate,
							configuration, certificationCreator, (Set) managerToUsersMap.get(certifier.getId()),
							context);
				}
			} else {
				// This runs before setReviewerToUsersMap, so the context receives the map as it
				// stands after this step.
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
			StopWatch swManagerToUsersMap = new StopWatch();
			swManagerToUsersMap.start("managersToUserMap");
			logger.fine("---> Started populating the managerToUserMap.");
			Map<Long, Set<Long>> managerToUsersMap = new HashMap<Long, Set<Long>>();
			Map<User, Set<Long>> reviewerToUsersMap = new HashMap<User, Set<Long>>();
			Set<Long> certifierIds = new HashSet<Long>();

			for (oracle.iam.identity.usermgmt.vo.User oimUser : userList) {
				Long userId = oimUser.getId() != null ? Long.valueOf(oimUser.getId()) : null;
				if (userId == null) {
					continue;
				}
				Long managerId = oimUser.getManagerKey() != null ? Long.valueOf(oimUser.getManagerKey()) : null;
				// A missing, disabled or nonexistent manager is replaced by the user named in
				// XL.AlternativeReviewerIDForManager. If the property is absent or names no user,
				// this user is left out of every certification.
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

				// Users are grouped by manager id. certifierIds collects each distinct manager
				// once so all managers can be fetched in one call.
				Set<Long> tmpUserIds = (Set<Long>) managerToUsersMap.get(managerId);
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
			// One bulk lookup for all managers instead of one lookup per user; the stopwatches
			// time the grouping and this fetch.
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
					context.setCertificationIndex(index++);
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
		} else if (CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD.equals(certifierType)) {
			Map<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>> customReviewersMap = getCustomReviewersMap(
					certDefn, userIdSet);
			// The custom reviewer result is split by reviewer id type. Either map may be null or
			// empty, but not both.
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
			// User reviewers are handled before role reviewers, so a stop during this loop also
			// skips every role reviewer.
			if (userReviewersToUsersMap != null) {
				for (Iterator<Long> iterator = userReviewersToUsersMap.keySet().iterator(); iterator.hasNext();) {
					Long reviewerId = (Long) iterator.next();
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

			if (roleReviewersToUsersMap != null) {
				for (Iterator<Long> iterator = roleReviewersToUsersMap.keySet().iterator(); iterator.hasNext();) {
					Long roleReviewerId = (Long) iterator.next();
					Role certifierRole = this.roleService.getRole(roleReviewerId);
					if (certifierRole == null) {
						continue;
					}

					if (jobStopped(context, METHODNAME, certifierRole.getName(), certificationName)) {
						return context.getCertificationIds();
					}

					// The role's members are attached before the certification is created for the
					// role.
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
			// The reviewer role comes from getReviewerRoleId, not the main reviewer id. An unknown
			// role adds a message and creates nothing.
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
			if ((reviewersToUsersMap == null)
					|| (reviewersToUsersMap.isEmpty())) {

				logger.warning("No certifications created. Unable to get ReviewersToUsers map for Custom Access Reviewer mapping = " + certDefn.getCustomAccessReviewerMapName());

				return context.getCertificationIds();
			}
			// The reviewer map is keyed by login name and is stored on the context before any
			// certification is created.
			context.setCustomAccessReviewerMap(reviewersToUsersMap);

			for (Iterator<String> iterator = reviewersToUsersMap.keySet().iterator(); iterator.hasNext();) {
				String reviewerLogin = (String) iterator.next();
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
			// An unrecognized negative type creates nothing but still waits for helper work below.
			logger.warning("No certifications created. Unknown certifierType: " + certifierType);
		}

		// Reached only when no branch returned early. Early returns hand back the ids collected so
		// far without waiting for helper work.
		CertificationWorkManager.waitForAll(context, CertificationCreationContext.SemaphoreType.HELPER);

		return context.getCertificationIds();
	}
}
