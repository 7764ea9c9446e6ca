package oracle.iam.certification.internal.impl;
import commonj.work.WorkManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.exception.CertificationEngineException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.impl.CertificationAdministrationServiceImpl;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.impl.support.DataOwnerCertificationHelper;
import oracle.iam.certification.impl.support.concurrent.EntitlementCertificationWorker;
import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.certification.manager.CertificationWorkManager;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.CertificationDefinition;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.oimcommon.api.AccountService;
import oracle.iam.oimcommon.api.RoleService;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.platform.utils.vo.OIMType;

public class CertificationAdministrationServiceInternalImpl extends CertificationAdministrationServiceImpl
		implements CertificationAdministrationServiceInternal {

	private Logger logger = SuperLogger.getLogger();
	
	private UserService userService;
	private CertificationUtil certificationUtil;
	private AccountService accountService;
	private DataOwnerCertificationHelper dataOwnerCertificationHelper;
	private RoleService roleService;

	/**
	 * Builds one attribute value per entity id of each data owner and delegates creation. An owner
	 * with no entity ids still gets an entry with an empty list. Duplicate entity ids for one
	 * owner are kept as separate values.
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
		
		// A null configuration is loaded here, so every later configuration call sees a non-null
		// value.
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
		
		String METHODNAME = "createDataOwnerCertificationsByDataOwnerAttributeMap";
				
		// A null certifierId falls into the data owner branch, which schedules one worker per data
		// owner.
		if (certifierId == null || certifierId.equals(CertificationConstants.CERTIFIER_TYPE_DATA_OWNER)) {
			// Loop through all data owner or users Ids
			for (Long dataOwnerId: dataOwnerIdAttributeValuesMap.keySet()) {
				// An id of zero is reported in the context and logged, and no certification is
				// made for it.
				if (dataOwnerId == 0L) {
					context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030018", new String[] { certificationName, String.valueOf(dataOwnerId) }));
					logger.log(Level.WARNING, "Data ownerID is invalid, skipping create of certification");
					continue;
				}

				// Get the user object for the data owner
				User reviewer = certificationUtil.getUser(dataOwnerId);

				// A stopped job returns the ids collected so far. This return comes before the
				// waitForAll at the end of the method.
				if (jobStopped(context, METHODNAME, reviewer.getDisplayName(), certificationName))
					return context.getCertificationIds();
				
				context.setCertificationHelper(dataOwnerCertificationHelper);
				try {
					WorkManager wm = context.getWorkManager();
					// Each schedule call in this method is preceded by acquire(context). The work
					// scheduled here is waited on at the end with the HELPER semaphore type.
					acquire(context);
					
					// Values whose accounts belong to the data owner go to a separate worker with
					// an alternate certifier. The main worker below still receives all of the
					// owner's values. If no alternate is found, only the main worker is scheduled.
					if (configuration.isDisallowSelfCertification()) {
						List<IDCEndPointAttributeValue> alternateCertAttrValues = getAlternateDataOwnerCertAttrValues(reviewer, dataOwnerIdAttributeValuesMap.get(dataOwnerId), context);
						if (alternateCertAttrValues != null && alternateCertAttrValues.size() > 0) {
							User alternateCertifier = findAlternateReviewerToAvoidSelfCertification(reviewer, configuration, certificationName);
							if (alternateCertifier != null) {
								Set<Long> alternateSetOfUserIds = new HashSet<Long>();
								// This changes the caller's set, so the data owner is absent from
								// setOfUserIds for every worker built after this point.
								setOfUserIds.remove(dataOwnerId);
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
							configuration, certificationCreator, setOfUserIds, context);
					context.getWorkItemsHelper().add(wm.schedule(entitlementWorker, entitlementWorker));
				} catch (Exception ie) {
					context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030109", new String[] { certificationName, String.valueOf(certifierId) }));
					logger.log(Level.SEVERE,
							"Unable to create certification: " + certificationName, ie);
				}
			}
		} else if (certifierId.equals(CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD) || 
				certifierId.equals(CertificationConstants.CERTIFIER_TYPE_DATA_OWNER_ROLE)) {
			
			// Entitlement ids from all data owners are merged, so an id shared by several owners
			// is looked up only once.
			Set<Long> entDefnIdSet = new HashSet<Long>();
			for (List<IDCEndPointAttributeValue> attrValues : dataOwnerIdAttributeValuesMap.values()) {
				for (IDCEndPointAttributeValue attrVal : attrValues) {
					entDefnIdSet.add(attrVal.getIamAttributeValueId());
				}
			}
			
			// For each reviewer type, the map is keyed by reviewer id and holds the entitlement
			// ids for that reviewer.
			Map<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>> customReviewersMap = 
					new HashMap<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>>();
			
			if (certifierId.equals(CertificationConstants.CERTIFIER_TYPE_CUSTOM_METHOD))
				customReviewersMap = getCustomReviewersMap(certDefn, entDefnIdSet);
			else if (certifierId.equals(CertificationConstants.CERTIFIER_TYPE_DATA_OWNER_ROLE))
				customReviewersMap = certificationUtil.getReviewerEntityMap(OIMType.Entitlement, 
						new ArrayList<Long>(entDefnIdSet));
			
			// Either type may be missing from the map, so both values may be null.
			Map<Long, Set<Long>> userReviewersToEntDefnsMap = customReviewersMap.get(CertificationConstants.ReviewerIdType.USER);
			Map<Long, Set<Long>> roleReviewersToEntDefnsMap = customReviewersMap.get(CertificationConstants.ReviewerIdType.ROLE);
			
			// With no reviewers of either type, only a warning is logged and no worker is
			// scheduled.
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
						
						List<IDCEndPointAttributeValue> attrValuesForReviewer = new ArrayList<IDCEndPointAttributeValue>();
						Set<Long> reviewerEntDefnIdSet = userReviewersToEntDefnsMap.get(reviewerId);
						for (Long attrValId : reviewerEntDefnIdSet) {
							IDCEndPointAttributeValue v = new IDCEndPointAttributeValue();
							v.setIamAttributeValueId(attrValId);
							attrValuesForReviewer.add(v);
						}											
						
						// If the reviewer owns an account holding any of the values, the whole set
						// goes to the alternate. If no alternate is found, the original reviewer
						// is kept.
						if (configuration.isDisallowSelfCertification()) {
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
		
				if (roleReviewersToEntDefnsMap != null) {
					for (Long roleReviewerId : roleReviewersToEntDefnsMap.keySet()) { 
						Role certifierRole = roleService.getRole(roleReviewerId);
						// A reviewer role that cannot be loaded is skipped without a message.
						if (certifierRole == null) {
							continue;
						}
						
						// The role's members are attached before the worker is built, so the
						// worker receives the role together with its users.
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
			
			// One certification covers the values of all data owners and is reviewed by the role
			// named in the definition.
			Long certifierRoleId = certDefn.getReviewerRoleId(); 
			List<IDCEndPointAttributeValue> allAttributeValues = new ArrayList<IDCEndPointAttributeValue>();
			for (List<IDCEndPointAttributeValue> attrValues : dataOwnerIdAttributeValuesMap.values()) {
				allAttributeValues.addAll(attrValues);
			}
			
			try {
				Role certifierRole = roleService.getRole(certifierRoleId);
				// A missing role produces a message and no certification. The catch below does not
				// run in this case.
				if (certifierRole == null) {
					context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8030140", new String[] { certifierRoleId != null ? certifierRoleId.toString() : null, certificationName }));
					logger.fine("----> Certifier Role not found for role Id: " + certifierRoleId);
					logger.fine("----> Certification will not be created for certifier role Id: " + certifierRoleId);
				} else {
					certifierRole.setUsers(roleService.getUsersByRole(certifierRoleId));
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
			
			// Any other certifierId is used as a user id, and a single certification covers all
			// values.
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

		// This is reached only when no stop check returned early. It blocks until the scheduled
		// workers finish, so the ids returned include theirs.
		CertificationWorkManager.waitForAll(context, CertificationCreationContext.SemaphoreType.HELPER);
		return context.getCertificationIds();
	}

	/**
	 * Returns true when the certifier is the global user of any account that holds one of the
	 * values. An invalid certifier always gives false. As a side effect, each value it visits gets
	 * its attribute id and endpoint id set. The loop stops at the first match, so values after
	 * that match are left unchanged.
	 */
	private boolean foundSelfCertInAccountUsers(User certifier, List<IDCEndPointAttributeValue> l, CertificationCreationContext context) {
		if (!CertificationUtil.isValidCertifier(certifier))
			return false;
		
		for (IDCEndPointAttributeValue v : l) {
			v.setAttributeId(accountService.getAttributeIdByEntityId(v.getIamAttributeValueId()));
			v.setEndPointId(accountService.getAppInstanceIDByEntityId(v.getIamAttributeValueId()));
			List<Account> accountsForValue = accountService.getAccountsByAttributeValue(v.getIamAttributeValueId(), v.getEndPointId(), context);
			// Accounts with no mapped user give a null value here and are ignored.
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
	
}
