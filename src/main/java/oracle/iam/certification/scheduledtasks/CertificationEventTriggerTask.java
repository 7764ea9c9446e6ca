/*
 * Turns pending event trigger rows into certifications, one rule set at a time, as a scheduled
 * job. execute asks the administration service for the rule sets that have trigger rows, loads
 * each one's event listener and that listener's certification definition, gathers the triggering
 * object ids and deletes the rows. It then branches on the definition's certification type and
 * selection criteria to pick the matching create call. Every create call shares one creation
 * context, while reasons a certification was not created are collected as localized messages in a
 * second context handed to CertificationUtil at the end. The service, the organization id list and
 * the application instance id list are loaded lazily and cached on the instance.
 */
package oracle.iam.certification.scheduledtasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.scheduledtasks.impl.CertificationCreationContextImpl;
import oracle.iam.certification.vo.BasicSelectionCriteria;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.CertificationDefinition;
import oracle.iam.certification.vo.Constants;
import oracle.iam.certification.vo.EventListener;
import oracle.iam.certification.vo.EventTriggerData;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.scheduler.vo.TaskSupport;

public class CertificationEventTriggerTask extends TaskSupport {
	private final static Logger logger = SuperLogger.getLogger();
	private CertificationAdministrationServiceInternal certificationAdministrationServiceInternal;
	/**
	 * Helper used here for user, role, entitlement and organization queries and for setting up the
	 * shared creation context; one helper per task instance.
	 */
	private CertificationCreationTask certificationCreationTask = new CertificationCreationTask();
	/**
	 * Lazily filled by getAllAppInstanceIds and kept for the life of this task instance, so later
	 * execute calls on the same instance reuse the first result.
	 */
	private List<Long> allAppInstanceIds = null;
	/**
	 * Lazily filled by getAllOrganizationIds only when a business-unit criteria has no explicit
	 * ids; also kept across execute calls on the same instance.
	 */
	private List<Long> allOrganizationIds = null;

	/**
	 * Key of the job parameter read in execute; an empty value or "*" means every listener is
	 * processed.
	 */
	private static final String PARAM_LISTENERS_FILTER = "Event Listener Name List (comma separated)";

	/**
	 * Creates certifications for the event listeners that have pending trigger data.
	 * 
	 * @param parm
	 *            - task parameters; may hold a comma separated list of listener names to process
	 * @throws Exception
	 */
	@Override
    public void execute(HashMap parm) throws Exception {
		logger.entering(this.getClass().getName(), "Inside execute() method",
				new Object[] { parm });

		// Runs before any trigger data is read, so a disabled-workflow setup fails the whole run
		// by throwing and leaves all trigger rows in place.
		RequestUtil reqUtil = RequestUtil.getInstance();
		if (reqUtil != null && reqUtil.isWorkflowsDisabled()) {
			String msg = LRB.getLocalizedStringByServerLocale(
					"IAM-8030040", null);
			__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "execute", msg);
			throw new Exception(msg);
		}

		// First of three stop checks; stopping here returns before any context is built or any row
		// is read.
		if (isStop()) {
			logger.logp(Level.WARNING, this.getClass().getName(),
					"execute",
					LRB.getLocalizedStringByServerLocale(
							"IAM-8040011", new String[] {}));
			return;
		}

		// Single context passed to every create call in the loop, so settings written to it, such
		// as the access policy grant flag below, carry over to later rule sets.
		CertificationCreationContext reviewCertContext =
		        new CertificationCreationContextImpl();
		// getAllAppInstanceIds is always called here, so the application instance cache is filled
		// on every run.
		reviewCertContext.getCertifiableAppInstanceIds().addAll(
		        getAllAppInstanceIds());

		reviewCertContext.setCertificationCreationTask(this);
		certificationCreationTask.configureContextForWorkManager(reviewCertContext);
		
		// this context is used for messages when no certification is created. The other context is used for creating the certifications
		CertificationCreationContext context =
            new CertificationCreationContextImpl();
        // Builds an upper-cased name set from the parameter so listener names match without regard
        // to case; for example "alpha,,Beta" gives ALPHA and BETA, the empty token being skipped.
        boolean doFiltering = false;
        Set<String> listenersFilter = new HashSet<String>();
        if (parm != null) {
            String names = (String)parm.get(PARAM_LISTENERS_FILTER);
            if (names != null) {
                if (names.length() > 0 && ! names.equals("*")) {
                    // With a limit of 512 the split yields at most 512 tokens, the last holding
                    // any remainder; tokens are not trimmed.
                    String[] tokens = names.split(",", 512);
                    for (String token : tokens) {
                        if (token.length() > 0) {
                            listenersFilter.add(token.toUpperCase());
                        }
                    }
                }
            }
            // Filtering turns on only when at least one non-empty name was collected, so a value
            // made only of commas acts like no filter.
            if (listenersFilter.size() > 0) {
                doFiltering = true;
            }
        }
		
		// Only rule sets that currently have trigger rows are visited.
		List<String> ruleSetNames = getCertificationAdministrationServiceInternal()
                .getRuleSetNamesFromTriggerData();

		for (String ruleSetName : ruleSetNames) {

			if (isStop()) {
				logger.logp(
						Level.WARNING,
						this.getClass().getName(),
						"execute",
						LRB.getLocalizedStringByServerLocale(
								"IAM-8040012", new String[] { ruleSetName }));
				return;
			}
			boolean listenerIsDisabled = false;
            // Several trigger rows can carry the same object id; collecting them into a set means
            // each id is certified once.
            Set<Long> triggerDataIdSet =
                // this is a set to avoid processing duplicate userids
                new HashSet<Long>();

			// Counted before the rows are deleted, because the count is used in the messages and
			// in the max-events check further down.
			Integer triggerCount = getCertificationAdministrationServiceInternal()
					.getTriggerDataCountByRuleSetName(ruleSetName);
			EventListener listener = null;
			// A failure while loading is only logged; listener then stays null and the rule set is
			// handled exactly like one with no listener.
			try {
				listener =
				        getCertificationAdministrationServiceInternal()
				            .loadEventListenerByRuleSetName(ruleSetName);
			} catch (Exception e) {
				__.LOGGER.logp(Level.WARNING, this.getClass().getName(), "execute",
						"IAM-8050011", e);
			}
			if (listener == null) {
                context.addMessage(LRB.getLocalizedStringByServerLocale(
                        "IAM-8040004",
                        new String[] { triggerCount.toString(), ruleSetName }));
			} else {
			    // Skipping here happens before the delete call, so rows of listeners left out by
			    // the filter stay in place for a later run; rule sets with no listener are never
			    // filtered and always have their rows deleted.
			    if (doFiltering &&
			        ! listenersFilter.contains(listener.getListenerName().toUpperCase())) {
			        
			        continue;
			    }
				
				// A disabled listener's ids are not collected, but its rows are still deleted
				// below and a message records how many events were dropped.
				if (listener.getStatus() == EventListener.STATUS_DISABLED) {
                    listenerIsDisabled = true;
				} else {
	                // collect the object ids of the trigger data
	                List<EventTriggerData> triggerData =
	                    getCertificationAdministrationServiceInternal().getTriggerDataByRuleSetName(ruleSetName);
	                // Only the object id of each row is kept; the rest of the trigger data is not
	                // used.
	                for (EventTriggerData datum : triggerData) {
	                    triggerDataIdSet.add(new Long(datum.getObjectId()));
	                }
	
	                logger.info("Preparing to generate certification, using def " +
	                    listener.getDefinition() + ", for these " +
	                    "user IDs: " + triggerDataIdSet);
				}
			}
			
            // bulk delete trigger rows, so that they're gone, even if the certification isn't created
            getCertificationAdministrationServiceInternal().deleteTriggerDataByRuleSetName(ruleSetName);
			
			// Every path from here on runs after the delete, so a skipped rule set loses its
			// trigger rows.
			if (listener == null) {
			    continue;
			}
			if (listenerIsDisabled) {
		        context.addMessage(LRB.getLocalizedStringByServerLocale(
		                "IAM-8040005", new String[] { triggerCount.toString(), listener.getListenerName() }));
		        continue;
			}
			// The limit is compared with the raw row count, duplicates included, not with the size
			// of the id set; with a limit of 100 and 150 rows the rule set is skipped with a
			// message even if fewer distinct ids exist.
			if (listener.getMaxEvents() != null && triggerCount > listener
					.getMaxEvents()) {
                context.addMessage(LRB.getLocalizedStringByServerLocale(
                        "IAM-8040006",
                        new String[] { triggerCount.toString(),
                                listener.getListenerName(),
                                listener.getMaxEvents().toString() }));
                continue;
			}

			// Last stop check; the rule set's rows are already deleted at this point, so stopping
			// here drops them without creating a certification.
			if (isStop()) {
				logger.logp(
						Level.WARNING,
						this.getClass().getName(),
						"execute",
						LRB.getLocalizedStringByServerLocale(
								"IAM-8040013", new String[] { ruleSetName }));
				return;
			}

			// The definition named by the listener decides both the certification type and the
			// selection criteria used below.
			CertificationDefinition def =
			        getCertificationAdministrationServiceInternal()
			            .loadCertificationDefinition(listener.getDefinition());
			BasicSelectionCriteria criteria = def
					.getBasicSelectionCriteria();

			// Only user selection criteria are handled for user certifications; any other criteria
			// type moves on without a message.
			if (def.getCertificationType().intValue() == CertificationConstants.TYPE_USER) {
				// user certification

				if (criteria.getCriteriaType() == Constants.SELECTION_CRITERIA_TYPE_USER) {
					// get userids using selection criteria
					if (criteria.getSearchType() == Constants.SELECTION_CRITERIA_BY_TYPE_USER) {
						List<Long> userIds = new ArrayList<Long>();
						// When the criteria has ids, a search filter, or the configuration asks
						// for active users only, the criteria is evaluated and crossed with the
						// trigger ids; otherwise the trigger ids themselves are the users, e.g.
						// trigger ids {5, 7} give users 5 and 7.
						if (criteria.getIds() != null
								|| criteria.getSearchFilter() != null
								|| certificationCreationTask.getIdcUtils().includeActiveUsersOnly(def
										.getConfiguration())) {
						    userIds = getFilteredUserIds(criteria, def, triggerDataIdSet);
						} else {
						    userIds = new ArrayList<Long>(triggerDataIdSet);
						}
						// An empty result, for instance when none of the triggering users match
						// the criteria, adds a message rather than creating anything.
						if (userIds.size() > 0) {
							getCertificationAdministrationServiceInternal()
			                        .createUserCertificationsBySelectedUsers(def,
			                                certificationCreationTask.getUsers(
			                                        userIds,
			                                        certificationCreationTask.getMinimalUserQueryAttributes(),
			                                        null),
			                        null,
			                        reviewCertContext);
						} else {
	                        context.addMessage(LRB.getLocalizedStringByServerLocale(
	                                "IAM-8040007",
	                                new String[] { listener.getListenerName() }));
						}
					} else if (criteria.getSearchType() == Constants.SELECTION_CRITERIA_BY_TYPE_BUSINESS_UNIT) {
						// For business units the trigger id set is passed on to the create call
						// rather than being applied here.
						List<Long> orgIds = getOrgIds(criteria);
						getCertificationAdministrationServiceInternal()
				                .createUserCertificationsByBusinessUnits(def,
				                        orgIds, null, triggerDataIdSet,
				                        reviewCertContext);
					} else {
	                    context.addMessage(LRB.getLocalizedStringByServerLocale(
	                            "IAM-8040009",
	                            new String[] { listener.getListenerName(),
	                                    criteria.getCriteriaType().toString(),
	                                    criteria.getSearchType().toString() }));
					}

				} else {
				    // only user selection criteria are handled for user certifications
					continue;
				}

			} else if (def.getCertificationType().intValue() == CertificationConstants.TYPE_APPINSTANCE) {
				// application certification
				List<Long> appInstanceIds = def.getEndPointIds();
				// Option value 0 overrides the definition's own endpoint ids with every
				// application instance from the cached list.
				if (def.getConfiguration() != null
						&& def.getConfiguration()
								.getCertifyApplicationInstanceOptions() == 0) {
					// all application instances are to be included
					appInstanceIds = getAllAppInstanceIds();
				}
				// Guarantees a non-null list for the create calls, even when the definition has no
				// endpoint ids.
				if (appInstanceIds == null) {
					appInstanceIds = new ArrayList<Long>();
				}
				// Without selection criteria the definition's business units win over its global
				// user ids; when it has neither, nothing is created and no message is added.
				if (criteria != null) {
					if (criteria.getCriteriaType() == Constants.SELECTION_CRITERIA_TYPE_USER) {
						// create application
						// certification for selected
						// users
						if (criteria.getSearchType().equals(
								Constants.SELECTION_CRITERIA_BY_TYPE_USER)) {

							// Unlike the user certification branch, the criteria is always
							// evaluated here and the result crossed with the trigger ids.
							List<Long> userIds = getFilteredUserIds(criteria, def, triggerDataIdSet);
							if (userIds.size() > 0) {
								getCertificationAdministrationServiceInternal()
										.createApplicationCertificationsBySelectedUsers(def, userIds, appInstanceIds, null,
												reviewCertContext);
							} else {
		                        context.addMessage(LRB.getLocalizedStringByServerLocale(
		                                "IAM-8040007",
		                                new String[] { listener.getListenerName() }));
							}

						} else if (criteria
								.getSearchType()
								.equals(
										Constants.SELECTION_CRITERIA_BY_TYPE_BUSINESS_UNIT)) {
							List<Long> orgIds = getOrgIds(criteria);
							getCertificationAdministrationServiceInternal()
									.createApplicationCertificationsByBusinessUnits(def,
												orgIds, appInstanceIds,
												null,
												triggerDataIdSet,
												reviewCertContext);

		                } else {
	                        context.addMessage(LRB.getLocalizedStringByServerLocale(
	                                "IAM-8040009",
	                                new String[] { listener.getListenerName(),
	                                        criteria.getCriteriaType().toString(),
	                                        criteria.getSearchType().toString() }));
		                }

					} else {
					    // only user selection criteria are handled for application certifications
						continue;
					}

				} else {
                    // Business units are checked first, so a definition with both business units
                    // and global users is certified by business unit only.
                    if (def.getBusinessUnitIds() != null
                            && def.getBusinessUnitIds().size() > 0) {
						getCertificationAdministrationServiceInternal()
								.createApplicationCertificationsByBusinessUnits(def,
											def.getBusinessUnitIds(),
											appInstanceIds, null,
											triggerDataIdSet, reviewCertContext);

					} else if (def.getGlobalUserIds() != null
							&& def.getGlobalUserIds().size() > 0) {
						// Keeps only global users that also appear in the trigger data, in the
						// order of the definition's list.
						List<Long> userIds = getFilteredIdList(def
								.getGlobalUserIds(), triggerDataIdSet);
						if (userIds.size() > 0) {
							getCertificationAdministrationServiceInternal()
									.createApplicationCertificationsBySelectedUsers(def,
												userIds, appInstanceIds,
												null, reviewCertContext);
						} else {
                            context.addMessage(LRB.getLocalizedStringByServerLocale(
                                    "IAM-8040008",
                                    new String[] { listener.getListenerName(),
                                            def.getCertificationName() }));
						}
					}
				}

			} else if (def.getCertificationType().intValue() == CertificationConstants.TYPE_ENTITLEMENT) {
				// entitlement certification
				reviewCertContext.setIncludeAccessPolicyGrants(def.getConfiguration()
						.isIncludeAccessPolicyGrants());

				// Read before the criteria type is checked and used only in the non-user branch;
				// the user branch relies on the criteria's ids.
				SearchCriteria searchCriteria = criteria.getSearchCriteria();

				if (criteria.getCriteriaType() == Constants.SELECTION_CRITERIA_TYPE_USER) {
					// Entitlement certification for
					// selected users
					List<Long> certificationIds = null;

					// Without explicit ids nothing is created, certificationIds stays null, and
					// the check below records a message.
					if (criteria.getIds() != null) {
						// entitlements selected
						certificationIds = getCertificationAdministrationServiceInternal()
								.createDataOwnerCertifications(
											def,
											null,
											criteria.getIds(),
											null,
											triggerDataIdSet,
											reviewCertContext);
					}
					if (certificationIds == null || certificationIds.isEmpty()) {
                        context.addMessage(LRB.getLocalizedStringByServerLocale(
                                "IAM-8040015",
                                new String[] { listener.getListenerName() }));
					}

				} else {
					// entitlement certification for business
					// criteria or all entitlements
					if (searchCriteria != null) {
						// A search criteria takes precedence over explicit ids; each matching
						// entitlement id is wrapped as an endpoint attribute value for the create
						// call.
						List<Long> entitlementIds = certificationCreationTask
								.getEntitlementIds(searchCriteria);
						List<IDCEndPointAttributeValue> epAttrValList = new LinkedList<IDCEndPointAttributeValue>();
						for (Long id : entitlementIds) {
							IDCEndPointAttributeValue v = new IDCEndPointAttributeValue();
							v.setIamAttributeValueId(id);
							epAttrValList.add(v);
						}

						getCertificationAdministrationServiceInternal()
								.createDataOwnerCertifications(
											def,
											epAttrValList,
											null, triggerDataIdSet,
											reviewCertContext);

					} else {
						if (criteria.getIds() != null) {
							List<IDCEndPointAttributeValue> epAttrValList = new LinkedList<IDCEndPointAttributeValue>();
							for (Long id : criteria.getIds()) {
								IDCEndPointAttributeValue v = new IDCEndPointAttributeValue();
								v.setIamAttributeValueId(id);
								epAttrValList.add(v);
							}

							// The main reviewer type picks the create call: data owner review uses
							// the plural create method, any other reviewer the single create
							// method with an extra null argument.
							if (def.getMainReviewerId() == CertificationConstants.CERTIFIER_TYPE_DATA_OWNER) {
								// data owner review
								List<Long> certificationIds = getCertificationAdministrationServiceInternal()
										.createDataOwnerCertifications(
													def, epAttrValList,
													null, triggerDataIdSet,
													reviewCertContext);
								if (certificationIds.isEmpty()) {
	                                context.addMessage(LRB.getLocalizedStringByServerLocale(
	                                        "IAM-8040015",
	                                        new String[] { listener.getListenerName() }));
								}

							} else {
								// manager review
								List<Long> certificationIds = getCertificationAdministrationServiceInternal()
										.createDataOwnerCertification(
													def,
													epAttrValList,
													null, null, triggerDataIdSet,
													reviewCertContext);
								if (certificationIds.isEmpty()) {
	                                context.addMessage(LRB.getLocalizedStringByServerLocale(
	                                        "IAM-8040015",
	                                        new String[] { listener.getListenerName() }));
								}
							}
						} else {
							// With neither a search criteria nor ids, every entitlement is
							// included and a data owner review is created.
							List<Long> listOfEntitlementIds = certificationCreationTask
									.getAllEntitlementIds();
							List<IDCEndPointAttributeValue> epAttrValList = new LinkedList<IDCEndPointAttributeValue>();

							for (Long id : listOfEntitlementIds) {
								IDCEndPointAttributeValue v = new IDCEndPointAttributeValue();
								v.setIamAttributeValueId(id);
								epAttrValList.add(v);
							}
							// data owner review
							List<Long> certificationIds = getCertificationAdministrationServiceInternal()
									.createDataOwnerCertifications(
												def,
												epAttrValList,
												null, triggerDataIdSet,
												reviewCertContext);
							if (certificationIds.isEmpty()) {
                                context.addMessage(LRB.getLocalizedStringByServerLocale(
                                        "IAM-8040015",
                                        new String[] { listener.getListenerName() }));
							}
						}

					}
				}
			} else if (def.getCertificationType().intValue() == CertificationConstants.TYPE_ROLE) {

				// certify role memberships
				if (criteria.getCriteriaType() == Constants.SELECTION_CRITERIA_TYPE_ROLE) {
					// certify role and its
					// membership.
					def.getConfiguration().setCertifyRoleMembers(true);
					// The loaded definition object itself is changed before the create call, so
					// that call certifies members and not policies.
					def.getConfiguration().setCertifyRolePolicies(false);

					List<Long> certificationIds = new ArrayList<Long>();

					// Only role criteria are handled; for any other criteria type the role branch
					// creates nothing and adds no message.
					if (criteria.getSearchType() == Constants.SELECTION_CRITERIA_BY_TYPE_ROLE) {
						List<Long> roleIds = new ArrayList<Long>();

						if (criteria.getIds() != null) {
							// role ids specified in
							// selection criteria.
							roleIds = criteria.getIds();
						}

						else {
							// role ids determined
							// using search criteria
							roleIds = certificationCreationTask.evaluateRoleSelectionCriteria(criteria);
						}
						// The definition's creating user is passed as the creator of the role
						// certifications.
						certificationIds =
						        getCertificationAdministrationServiceInternal()
						            .createRoleCertificationsBySelectedRoles(
						                def,
						                roleIds,
						                triggerDataIdSet,
						                def.getCreateUser(),
						                reviewCertContext
						            );

					} else if (criteria.getSearchType() == Constants.SELECTION_CRITERIA_BY_TYPE_BUSINESS_UNIT) {
						List<Long> orgIds = getOrgIds(criteria);
						certificationIds =
						        getCertificationAdministrationServiceInternal()
						            .createRoleCertificationsByOrganizations(
						                def,
						                orgIds,
						                triggerDataIdSet,
						                def.getCreateUser(),
						                reviewCertContext
						            );

                    } else {
                        context.addMessage(LRB.getLocalizedStringByServerLocale(
                                "IAM-8040009",
                                new String[] { listener.getListenerName(),
                                        criteria.getCriteriaType().toString(),
                                        criteria.getSearchType().toString() }));
                    }
					// certificationIds starts as an empty list, so an unsupported search type adds
					// this message as well as the one above.
					if (certificationIds.isEmpty()) {
                        context.addMessage(LRB.getLocalizedStringByServerLocale(
                                "IAM-8040015",
                                new String[] { listener.getListenerName() }));
					}
				}

			} else {
			    // unsupported certification type
                context.addMessage(LRB.getLocalizedStringByServerLocale(
                        "IAM-8040010",
                        new String[] { listener.getListenerName(),
                                def.getCertificationType().toString() }));
			}

		}

		// Runs once after all rule sets, with every collected message and the given message key;
		// an early return on stop skips it.
		CertificationUtil.checkForCertificationCreationMessages(context,
				"IAM-8040014");

		logger.exiting(this.getClass().getName(), "execute");
	}

	/**
	 * Returns the org ids of the selection criteria, or all org ids if none are given.
	 * @param criteria
	 * @return
	 */
	private List<Long> getOrgIds(BasicSelectionCriteria criteria) {
		// Explicit ids win; a null id list means all organizations, taken from the cache.
		List<Long> orgIds = new ArrayList<Long>();

		if (criteria.getIds() != null) {
			// org ids
			orgIds = criteria.getIds();
		} else {
			orgIds = getAllOrganizationIds();
		}
		return orgIds;
	}

	/**
	 * Fetches all org ids once and caches them.
	 * @return
	 */
	private List<Long> getAllOrganizationIds() {
		// Null marks "not loaded yet"; a loaded empty list is kept and not fetched again.
		if (allOrganizationIds == null) {
			allOrganizationIds = certificationCreationTask.getAllOrganizationIds();
		}
		return allOrganizationIds;
	}

	/**
	 * Fetches all application instance ids once and caches them.
	 * @return
	 */
	private List<Long> getAllAppInstanceIds() {
		// Same lazy pattern as the organization cache; the list returned is the cached one.
		if (allAppInstanceIds == null) {
			allAppInstanceIds = certificationCreationTask
					.getAllApplicationInstanceIds();
		}
		return allAppInstanceIds;
	}

	/**
	 * Evaluates the user selection criteria and keeps only the ids found in the trigger data.
	 * @param criteria
	 * @param def
	 * @param triggerDataIdSet
	 * @return
	 */
	private List<Long> getFilteredUserIds(BasicSelectionCriteria criteria, CertificationDefinition def, Set<Long> triggerDataIdSet) {
        // The selection criteria is evaluated with the definition's configuration, then cut down
        // to the users present in the trigger data.
        List<Long> idsFromSearch = certificationCreationTask.evaluateUserSelectionCriteria(criteria,
                def.getConfiguration());
        return getFilteredIdList(idsFromSearch, triggerDataIdSet);
	}

	/**
	 * Returns the ids of the list that are contained in the filter.
	 * @param idList
	 * @param filter
	 * @return
	 */
	private List<Long> getFilteredIdList(List<Long> idList, Set<Long> filter) {
		// Order follows idList and a repeated id in idList is kept each time; e.g. idList [3, 5,
		// 9, 5] with filter {5, 7} gives [5, 5].
		List<Long> filteredIdList = new ArrayList<Long>();
		for (Long id : idList) {
			if (filter.contains(id)) {
				filteredIdList.add(id);
			}
		}
		return filteredIdList;
	}

	/**
	 * Always returns null.
	 * 
	 * @return null
	 */
	@Override
    public HashMap getAttributes() {
		HashMap result = null;
		return result;
	}

	/**
	 * Does nothing.
	 */
	@Override
    public void setAttributes() {
	}

	public void setCertificationAdministrationServiceInternal(
            CertificationAdministrationServiceInternal certificationAdministrationServiceInternal) {
        this.certificationAdministrationServiceInternal =
                certificationAdministrationServiceInternal;
    }

    public CertificationAdministrationServiceInternal getCertificationAdministrationServiceInternal() {
        // An injected service set through the setter is used as is; otherwise it is fetched from
        // the platform on first use and kept.
        if (this.certificationAdministrationServiceInternal == null) {
            this.certificationAdministrationServiceInternal =
                    Platform.getBean(CertificationAdministrationServiceInternal.class);
        }
        return certificationAdministrationServiceInternal;
    }

}
