package oracle.iam.certification.internal.impl;
import commonj.work.WorkManager;

import java.util.ArrayList;
import java.util.Collection;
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
import oracle.iam.certification.impl.support.RoleCertificationHelper;
import oracle.iam.certification.impl.support.concurrent.RoleCertificationWorker;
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
import oracle.iam.oimcommon.vo.UserRoleAssignment;
import oracle.iam.oimcommon.vo.base.AbstractEntity;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.platform.utils.vo.OIMType;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.BeanUtils;

/**
 * Creates role certifications for organizations by choosing reviewers according to the certifier
 * type and scheduling a worker per reviewer.
 */
public class CertificationAdministrationServiceInternalImpl extends CertificationAdministrationServiceImpl
		implements CertificationAdministrationServiceInternal {
	/** Logger */
	private Logger logger = SuperLogger.getLogger();
	/** User Service */
	private UserService userService;
	/** Organization Service */
	private OrganizationService organizationService;
	/** CertificationUtil helper */
	private CertificationUtil certificationUtil;
	/** Role Certification Helper */
	private RoleCertificationHelper roleCertificationHelper;
	/** Role service */
	private RoleService roleService;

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
			// Custom-method and role-owner-role types bypass this chain and share the reviewer-map
			// branch below.
			if (!CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD.equals(certifierType) && !CertificationConstants.CERTIFIER_TYPE_ROLE_OWNER_ROLE.equals(certifierType)) {
				if (CertificationConstants.CERTIFIER_TYPE_REVIEWERS_IN_ROLE.equals(certifierType)) {
					// Retrieve the Role Reviewer first
					Role certifierRole = roleService.getRole(certifierRoleId);
					if (certifierRole != null) {
						certifierRole.setUsers(roleService.getUsersByRole(certifierRoleId));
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
						// A null reviewer role id is passed to the message as a null parameter.
						context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030140", new String[]{certifierRoleId != null ? certifierRoleId.toString() : null, certificationName}));
						logger.fine("----> Certifier Role not found for role Id: " + certifierRoleId);
						logger.fine("----> Certification will not be created for certifier role Id: " + certifierRoleId);
					}
				} else if (CertificationConstants.CERTIFIER_TYPE_BUSINESS_UNIT_MANAGER.equals(certifierType)) {
					for (final Organization organization : organizationService.getOrganizations(organizationIds)) {

						// With certify-role option 1, only roles flagged as high risk are
						// collected, and the empty-set message changes to match.
						final Set<Long> roleIds = certificationUtil.getRoleIds(organization, configuration.isHierarchical(), configuration.getHierarchyDepth(), configuration.getCertifyRoleOptions() == 1);
						if (roleIds.size() == 0) {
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

						// Every manager of the organization gets a separate certification over the
						// same role set, tagged with the organization id.
						final List<Long> businessUnitManagers = organizationService.getOrganizationManagersAsList(organization.getId());

						if (businessUnitManagers == null || businessUnitManagers.size() == 0) {
							context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030009", new String[] { organization.getName() }));
							logger.warning("-----> No manager(certifier) found for Organization : " + organization.getName());
							logger.warning("-----> Certification NOT created for Organization : " + organization.getName());
							continue;
						}

						checkAllowMultipleCertifiers(businessUnitManagers, configuration);

						for (final Long managerId : businessUnitManagers) {
							final User certifier = userService.getUser(managerId);
							if (certifier != null) {
								if (jobStopped(context, METHODNAME, certifier.getDisplayName(), certificationName)) {
									return certificationIds;
								}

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
					// Each owner is added only when the first map entry for that owner id is
					// created. This keeps one certifier per id even if several User objects for
					// the same id are returned.
					Set<User> certifiers = new HashSet<User>();
					final List<Role> roles = new ArrayList<Role>();
					// A role reachable from several organizations can appear in this list more
					// than once. The per-owner set of ids removes the duplicates.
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
				Set<Long> roleIdSet = getRoleIdsByOrganizationIds(organizationIds, configuration);

				if (roleIdSet.isEmpty()) {
					logger.warning("No certifications created. No roles to certify for certification definition = " + certDefn.getCertificationName());
					return certificationIds;
				}

				// Starts as an empty map so that the lookups below yield null rather than failing.
				Map<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>> customReviewersMap = new HashMap<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>>();
				if (CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD.equals(certifierType)) {
					customReviewersMap = this.getCustomReviewersMap(certDefn, roleIdSet);
				} else if (CertificationConstants.CERTIFIER_TYPE_ROLE_OWNER_ROLE.equals(certifierType)) {
					customReviewersMap = certificationUtil.getReviewerEntityMap(OIMType.Role, new ArrayList<Long>(roleIdSet));
				}

				Map<Long, Set<Long>> userReviewersToRolesMap = customReviewersMap.get(CertificationConstants.ReviewerIdType.USER);
				Map<Long, Set<Long>> roleReviewersToRolesMap = customReviewersMap.get(CertificationConstants.ReviewerIdType.ROLE);

				// Returns when neither map has any reviewer. Only the warning text depends on the
				// certifier type.
				if (((userReviewersToRolesMap == null) || (userReviewersToRolesMap.isEmpty())) && ((roleReviewersToRolesMap == null) || (roleReviewersToRolesMap.isEmpty()))) {
					if (CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD.equals(certifierType)) {
						logger.warning("No certifications created. Unable to get ReviewersToRoles map for CustomReviewer class = " + certDefn.getCustomReviewerClassName());
					} else if (CertificationConstants.CERTIFIER_TYPE_ROLE_OWNER_ROLE.equals(certifierType)) {
						logger.warning("No certifications created. Unable to get ReviewersToRoles map for Role entities " + roleIdSet);
					}

					return certificationIds;
				}

				// User reviewers are scheduled before role reviewers. Ids that resolve to no user
				// or role are skipped without a message.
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
			// One certifier receives the union of role ids from all the organizations. If the user
			// is not found, nothing is created and no message is added.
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
	 * Returns the union of role ids over all given organizations. Null or empty per-organization
	 * sets are skipped, and the result is never null.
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
		// This local list is never filled or returned.
		@SuppressWarnings("unused")
		List<Long> certificationIds = new ArrayList<Long>();
		String certifierName = CertificationUtil.getCertifierDisplayName(certifier);
		boolean createAlternateCertification = false;

		List<Long> certifierRoleIds = new ArrayList<Long>();
		if (certifier instanceof User) {
			List<UserRoleAssignment> certifierRoles = userService.getUserRoleAssignments((User)certifier);
			// Only User certifiers are checked here. Role certifiers never trigger an alternate
			// certification. The check compares against the certifier's directly assigned role
			// ids.
			if (configuration.isDisallowSelfCertification()) {
				if (certifierRoles != null && !certifierRoles.isEmpty()) {
					for (UserRoleAssignment ur : certifierRoles) {
						certifierRoleIds.add(ur.getRoleId());
					}
				}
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
			if (organizationId == null) {
				// Each schedule is preceded by its own acquire. The worker is passed both as the
				// work and as its listener.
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

			// The main worker above still receives the full roleIds. The alternate worker covers
			// only the overlapping roles and only the certifier as a user. Example: roleIds {10,
			// 20, 30} and certifier roles {20, 40} give a main certification over {10, 20, 30},
			// and an alternate one over {20} for the certifier alone.
			if (createAlternateCertification) {
				Collection<Long> rolesToInclude = CollectionUtils.intersection(roleIds, certifierRoleIds);
				User alternateCertifier = this.findAlternateReviewerToAvoidSelfCertification((User)certifier,
						configuration, certificationName);
				// Works on a copy so that turning off role policies leaves the shared
				// configuration untouched for later calls.
				IDCConfiguration config = new IDCConfiguration(); // copy configuration so that policies are excluded
				BeanUtils.copyProperties(configuration, config);
				config.setCertifyRolePolicies(false);
				Set<Long> usersToInclude = new HashSet<Long>();
				usersToInclude.add(certifier.getId());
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
		CertificationWorkManager.waitForAll(context, CertificationCreationContext.SemaphoreType.HELPER);
		return context.getCertificationIds();
	}

	//returns the first role owner
	private User findFirstRoleOwner(final Role role) {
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

}
