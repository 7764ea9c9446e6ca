package oracle.iam.certification.internal.impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import oracle.iam.certification.impl.CertificationAdministrationServiceImpl;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.impl.support.CustomAccessReviewerHelper;
import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.certification.plugins.ApplicationInstanceCertificationCustomReviewer;
import oracle.iam.certification.plugins.CertificationCustomReviewer;
import oracle.iam.certification.plugins.EntitlementCertificationCustomReviewer;
import oracle.iam.certification.plugins.RoleCertificationCustomReviewer;
import oracle.iam.certification.plugins.UserCertificationCustomReviewer;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.CertificationDefinition;
import oracle.iam.oimcommon.vo.MTSRMStopWatches;
import oracle.iam.oimcommon.vo.Organization;
import oracle.iam.oimcommon.vo.SRMStopWatch;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.pluginframework.Plugin;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.utils.logging.SuperLogger;

public class CertificationAdministrationServiceInternalImpl extends
		CertificationAdministrationServiceImpl implements
		CertificationAdministrationServiceInternal {

	private static String CLASSNAME = CertificationAdministrationServiceImpl.class.getName();
	private Logger logger = SuperLogger.getLogger();

	private CertificationUtil certificationUtil;
	private CustomAccessReviewerHelper customAccessReviewerHelper;


	/**
	 * Builds a map from reviewer login to user ids for a custom access reviewer mapping. It merges
	 * explicit mapping reviewers, the default reviewer (for allowed users not under full review)
	 * and the alternate reviewer (for users left without a default reviewer). It records the
	 * default and alternate assignments in the context.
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
		// A failed lookup is logged and treated as no default reviewer, so certification creation
		// continues without one.
		try {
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
		// A failed lookup is logged and treated as no alternate reviewer instead of aborting.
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


		// Only the default reviewer computation is timed separately. The overall watch covers the
		// rest.
		defaultReviewerCalculationSW.resume();
		this.populateDefaultReviewersToUsersMap(allowedUserIds, defaultReviewerType,
												defaultReviewersToUsersMap,
												usersWithoutDefaultReviewers, context);
		defaultReviewerCalculationSW.suspend();


		logger.fine("---> Trying to find custom access reviewers for mapping name : " + mapName);
		Set<String> customReviewerLogins =
			customAccessReviewerHelper.findAllReviewerLogins(mapName);


		// No reviewers at all means no custom reviewers, no default assignments, and either no
		// alternate reviewer or no users left without a default reviewer.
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

			Set<String> combinedReviewers = new HashSet<String>();
			if (customReviewersToUsersMap != null && !customReviewersToUsersMap.isEmpty()) {
				combinedReviewers.addAll(customReviewersToUsersMap.keySet());
			}
			if (defaultReviewersToUsersMap != null && !defaultReviewersToUsersMap.isEmpty()) {
				combinedReviewers.addAll(defaultReviewersToUsersMap.keySet());
			}

			// Each reviewer gets a fresh set holding the union of custom and default users, so the
			// per-source sets are not modified by the merge.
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


			if (alternateReviewerLogin != null) {
				User alternateReviewer =
					this.certificationUtil.getUser(alternateReviewerLogin, true);
				// A null status counts as active for the alternate reviewer. The fixed default
				// reviewer below requires a non-null Active status.
				if (alternateReviewer != null &&
					(alternateReviewer.getStatus() == null ||
					 alternateReviewer.getStatus().equals(User.UserStatus.Active))) {

					logger.fine("---> Found alternate reviewer - " + alternateReviewerLogin +
								" - for map name : " + mapName);
					context.setAlternateReviewerId(alternateReviewer.getId());


					Set<Long> usersForAlternateReviewer =
						combinedReviewersToUsersMap.get(alternateReviewerLogin);
					if (usersForAlternateReviewer == null) {
						// The alternate reviewer is mapped to the same set instance that is stored
						// in the context, so a later change to either one changes both.
						combinedReviewersToUsersMap.put(alternateReviewerLogin,
														usersWithoutDefaultReviewers);
					} else {
						// This set is the fresh union built above, so adding to it leaves the
						// caller's unassigned set unchanged.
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
			// The count adds up the set sizes, so a user under two reviewers counts twice. For
			// example, A={1,2} and B={2} give 3. It only decides whether the zero-users message is
			// added.
			for (String reviewer : combinedReviewersToUsersMap.keySet()) {
				noOfUsersForCertification += combinedReviewersToUsersMap.get(reviewer).size();
			}
		}

		overallSW.suspend(1);
		logger.fine(stopWatches.preetyPrintAllThreadsStopWatches());

		//If users for custom reviewer are zero then add custom message to the context.
		if (noOfUsersForCertification == 0) {
			context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030024",
																	new String[] {
																		context.getCustomAccessReviewerMapName()
																	}));
		}

		logger.exiting(CLASSNAME, METHODNAME);
		return combinedReviewersToUsersMap;
	}

	/**
	 * Fills the caller's defaultReviewersToUsersMap, usersWithoutDefaultReviewers and the
	 * context's default reviewer id map. A null defaultReviewerType leaves all three untouched.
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
		// retainAll changes the set the helper returned. For example, allowed {1,2,3} and full
		// review {2,5} leave full review {2} and default review {1,3}.
		fullReviewUserIds.retainAll(allowedUserIds);

		//Next, find all default review users, which are nothing but unassigned users
		Set<Long> defaultReviewUserIds = new HashSet<Long>(allowedUserIds);
		defaultReviewUserIds.removeAll(fullReviewUserIds);


		// The two manager tokens are matched case-insensitively. Any other value is looked up as a
		// user login.
		if (defaultReviewerType.equalsIgnoreCase("<USER_MANAGER>")) {

			logger.fine("-----> Found default reviewer to be <USER_MANAGER> - for map name : " +
						context.getCustomAccessReviewerMapName());
			for (Long userId : defaultReviewUserIds) {
				User user = this.certificationUtil.getUser(userId);
				// A user id that resolves to no user is dropped entirely. It is not added to
				// usersWithoutDefaultReviewers, so the alternate reviewer never gets it.
				if (user == null) {
					continue;
				}
				Long managerId = user.getManagerId();
				if (managerId == null) {
					usersWithoutDefaultReviewers.add(userId);
					continue;
				}
				User manager = this.certificationUtil.getUser(managerId);
				// An inactive manager sends the user to the alternate-reviewer set. A manager with
				// a null status is accepted.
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
					(Set<Long>) context.getDefaultReviewerIdUsersMap().get(manager.getId());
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
			// A user can appear both in usersWithoutDefaultReviewers and under a manager, because
			// one organization lacking an active manager marks the user while another organization
			// still assigns them. An empty, non-null organization list puts the user in neither
			// set, so the alternate reviewer never receives that user.
			for (Long userId : defaultReviewUserIds) {
				User user = this.certificationUtil.getUser(userId);
				if (user == null) {
					continue;
				}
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
							(Set<Long>) context.getDefaultReviewerIdUsersMap().get(manager.getId());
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
			User defaultReviewerUser = this.certificationUtil.getUser(defaultReviewerType, true);
			if (defaultReviewerUser != null && defaultReviewerUser.getStatus() != null &&
				defaultReviewerUser.getStatus().equals(User.UserStatus.Active)) {
				logger.fine("-----> Found default reviewer to be a valid user - " +
							defaultReviewerUser.getUserName() + " - for map name : " +
							context.getCustomAccessReviewerMapName());
				// One set instance is shared by the reviewer-name map and the context map. Every
				// allowed user outside full review goes to this single reviewer. If the login is
				// unknown or not Active, nothing is assigned and usersWithoutDefaultReviewers
				// stays empty.
				defaultReviewersToUsersMap.put(defaultReviewerUser.getUserName(),
											   defaultReviewUserIds);
				context.getDefaultReviewerIdUsersMap().put(defaultReviewerUser.getId(),
														   defaultReviewUserIds);
			}
		}
	}


	/**
	 * Returns reviewer id type to (reviewer id to item ids) as supplied by the custom reviewer
	 * plugin. Early exits return an immutable empty map for null or empty input and a mutable
	 * empty map otherwise, so callers should not modify the result.
	 */
	private Map<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>> getCustomReviewersMap(CertificationDefinition certDefn,
																								  Set<Long> itemIdSet) {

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
		// Other certification types have no custom reviewer plugin point and yield no custom
		// reviewers.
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
			// The instance is requested even when getPlugin returned null, in which case metaMap
			// stays null and null is passed to setMetadataMap.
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
			// Only PluginException is converted into an empty result. Runtime exceptions from the
			// registry propagate.
			logger.warning("No certifications created. Caught PluginException: " + ex);
			return retMap;
		}

		customReviewerPluginInstance.setMetadataMap(metaMap);

		// The plugin's returned map replaces the local one as is.
		retMap = customReviewerPluginInstance.getCustomReviewerMap(certDefn, itemIdSet);
		
		return retMap;
	}

}
