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
import oracle.iam.certification.impl.CertificationAdministrationServiceImpl;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.CertificationDefinition;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.oimcommon.api.OrganizationService;
import oracle.iam.oimcommon.api.RoleService;
import oracle.iam.oimcommon.vo.Organization;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.platform.utils.vo.OIMType;

public class CertificationAdministrationServiceInternalImpl extends CertificationAdministrationServiceImpl implements
		CertificationAdministrationServiceInternal {

	private Logger logger = SuperLogger.getLogger();
	private OrganizationService organizationService;
	private CertificationUtil certificationUtil;
		private RoleService roleService;
	@Override
	public List<Long> createApplicationCertificationsByBusinessUnits(
			CertificationDefinition certDefn, List<Long> organizationIds,
			List<Long> endPointIds, String certificationCreator,
			Set<Long> userIdFilter, CertificationCreationContext context){

		String METHODNAME = "createApplicationCertificationsByBusinessUnits";
		
		//Get certification definition details
		String certificationName = certDefn.getCertificationName();
		// The main reviewer id doubles as a certifier type. Non-positive values select one of the
		// certifier-type branches below, while any other value, including null, is looked up as
		// the id of a single certifying user.
		Long certifierType = certDefn.getMainReviewerId();
		boolean incremental = certDefn.getIncremental();
		Date incrementalBaseDate = certDefn.getIncrementalBaseDate();
		boolean incrementalWithPreviousStatus = certDefn.getIncrementalWithPreviousStatus();
		Date certificationPeriod = certDefn.getCertificationPeriod();
		Date certificationEndDate = certDefn.getCertificationEndDate();
		IDCConfiguration configuration = certDefn.getConfiguration();
		Long certifierRoleId = certDefn.getReviewerRoleId();
		// After this block the configuration is never null. A failed load is logged and then
		// replaced by a default IDCConfiguration, so the hierarchy settings used below are always
		// available.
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
		
		// This same list is handed to every createApplicationCertifications call and returned
		// unchanged. Early returns, including a stopped job, therefore give back whatever was
		// gathered up to that point.
		List<Long> certificationIds = new ArrayList<Long>();
		
		//non-positive values denote a certifier type rather than a specific user
		if(certifierType != null && certifierType <= 0){
			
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
					userIdSet = filterEventListenerUserIds(userIdSet, userIdFilter);
					if(userIdSet.size() == 0){
						context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030020", null));
						logger.warning("All userIds for the selected BusinessUnits were filtered out by event listener"); //do not NLS
						return certificationIds;
					}
				}
				

				
				// The set drops duplicate endpoint ids. It is only passed to the custom reviewer
				// lookup; the owner-role lookup receives the original list.
				Set<Long> appInstIdSet = new HashSet<Long>();
				appInstIdSet.addAll(endPointIds);
				
				//get map of reviewers to their app instances
				Map<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>> customReviewersMap = new HashMap<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>>();
			
				if(CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD.equals(certifierType)){
					customReviewersMap = this.getCustomReviewersMap(certDefn, appInstIdSet);
				}else if(CertificationConstants.CERTIFIER_TYPE_APP_INSTANCE_OWNER_ROLE.equals(certifierType)){
					customReviewersMap = certificationUtil.getReviewerEntityMap(OIMType.ApplicationInstance, endPointIds);
				}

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
				

				if(userReviewersToAppInstsMap != null){
				for(Long reviewerId: userReviewersToAppInstsMap.keySet()){
					
					// Reviewer ids that do not resolve to a user are skipped silently. No message
					// is added to the context.
					User certifier = certificationUtil.getUser(reviewerId);
					
					if(certifier == null){
						continue;
					}
					
					// The stop check runs before each certification, so a stop request takes
					// effect between certifiers and never in the middle of one.
					if(jobStopped(context,METHODNAME, certifier.getDisplayName(), certificationName))
						return certificationIds;
					
					createApplicationCertifications(certificationName, certifier, null,
							incremental, incrementalBaseDate, incrementalWithPreviousStatus,
							certificationPeriod, certificationEndDate, configuration,
							certificationCreator, certificationIds, userIdSet,
							new ArrayList<Long>(userReviewersToAppInstsMap.get(reviewerId)),context);
				}
				}
				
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
					
					// Unlike the other branches, users are not merged across units here. Each unit
					// gets its own certifications, scoped to its own users and tagged with its
					// organization id.
					Set<Long> userIds = certificationUtil.getUserIds(organization, 
							configuration.isHierarchical(), configuration.getHierarchyDepth());
					if(userIds.size() == 0){
						context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030011", new String[]{organization.getName()}));
						logger.warning("BusinessUnit '"+organization.getName()+"' has no users to certify"); //do not NLS
						continue;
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
					List<Long> organizationManagers = organizationService.getOrganizationManagersAsList(organization.getId());
					if(organizationManagers != null && organizationManagers.size() != 0){
						
						// This runs on the full manager list before any certification for this
						// unit is created.
						checkAllowMultipleCertifiers(organizationManagers, configuration);
							
						for(Long managerId: organizationManagers){
							User certifier = certificationUtil.getUser(managerId);
							if(certifier == null){
								continue;
							}
								
							if(jobStopped(context,METHODNAME, certifier.getDisplayName(), certificationName))
								return certificationIds;
							
							// Every manager of the unit gets a separate certification over the
							// same users and endpoints.
							createApplicationCertifications(certificationName, certifier, organization.getId(), 
									incremental, incrementalBaseDate, incrementalWithPreviousStatus, 
									certificationPeriod, certificationEndDate, configuration, 
									certificationCreator, certificationIds, userIds,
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
				
				nextBizUnit:
				for(Organization organization: organizationService.getOrganizations(organizationIds)){
					
					Set<Long> userIds = certificationUtil.getUserIds(organization,
							configuration.isHierarchical(), configuration.getHierarchyDepth());
					
					if(userIds.size() == 0){
						context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030011", new String[]{organization.getName()}));
						logger.warning("BusinessUnit '"+organization.getName()+"' has no users to certify"); //do not NLS
						// This and the plain continue below both move on to the next business
						// unit.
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
					
					for(Long userId: userIds){
						if(userId != null) {
							User user = certificationUtil.getUser(userId);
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
						
				// Only a non-empty owner map leads to certifications. With no owners, nothing is
				// created and no message is added here.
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
					
					// Each owner certifies all selected users, but only for the application
					// instances that owner owns.
					for(Long ownerId: ownerAppInstanceIdsMap.keySet()){
						
						User owner = certificationUtil.getUser(ownerId);
						
						if(owner != null){
							
							if(jobStopped(context,METHODNAME, owner.getDisplayName(), certificationName))
								return certificationIds;
							
							createApplicationCertifications(certificationName, owner, null, 
									incremental, incrementalBaseDate, incrementalWithPreviousStatus,
									certificationPeriod, certificationEndDate, configuration,
									certificationCreator, certificationIds, userIds,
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
					
					// A single certification is created for the whole role and receives a copy of
					// the user set. This branch has no stop check, because only one certification
					// is made.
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
						
			// An id that resolves to no user produces no certification and no context message.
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
				// A single certification covers every user of the selected units across all given
				// endpoints. Duplicate users from overlapping units collapse in the set.
				createApplicationCertifications(certificationName, certifier, null, 
						incremental, incrementalBaseDate, incrementalWithPreviousStatus, 
						certificationPeriod, certificationEndDate, configuration,
						certificationCreator, certificationIds, userIds, endPointIds, context);
			}
		}
		return certificationIds;
	}

}
