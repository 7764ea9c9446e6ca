/*
 * Records the most recent decision made on each certified item of a certification as
 * LastCertDecision rows. The public entry loads the certification and picks one of four collectors
 * by its type. Each collector walks the certification's items through the injected managers and
 * builds LastCertDecision objects into a list. Whenever that list grows past the batch limit, and
 * once more at the end, the collector hands it to persistDecisions. persistDecisions updates rows
 * that readDecisions already finds and inserts the rest. idcManager is needed on every call, since
 * the certification is loaded through it; the other three managers are used only by the collector
 * for their type.
 */
package oracle.iam.certification.impl.support.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.NoResultException;

import oracle.iam.certification.impl.support.LastDecisionUpdateHelper;
import oracle.iam.certification.manager.EntitlementCertificationManager;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.RoleCertificationManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAttribute;
import oracle.iam.certification.vo.IDCAttributeValue;
import oracle.iam.certification.vo.IDCAttributes;
import oracle.iam.certification.vo.IDCEndPoint;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCPolicy;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IDCUserRole;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.LastCertDecision;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.logging.SuperLogger;

import org.springframework.dao.DataIntegrityViolationException;

public class LastDecisionUpdateHelperImpl implements
		LastDecisionUpdateHelper {
	
	protected Logger logger = SuperLogger.getLogger();
	
	private IDCManager idcManager;
	private RoleCertificationManager roleCertificationManager;
	private UserCertificationManager userCertificationManager;
	private EntitlementCertificationManager entitlementCertificationManager;
	
	/**
	 * Flush threshold: collectors persist and clear their list once it holds more than this many
	 * decisions. The check runs only after a whole user, role, entitlement value or end point has
	 * been added, so a batch can pass the limit by that item's decisions. For example, 49,990
	 * pending plus 30 from one user flushes 50,020 at once.
	 */
	private int MAX_DECISIONS_WAITING_FOR_STORAGE = 50000;
	
	/**
	 * Only an exception from loading the certification reaches the caller. Anything thrown while
	 * collecting or persisting is logged at SEVERE and swallowed, and batches already persisted by
	 * an earlier flush stay stored.
	 */
	public void storeLastCertificationDecisions(Long certificationId) {
		logger.fine(this.getClass().getName()+" : storeLastCertificationDecisions : begin for certification Id : "+certificationId);
		IdentityCertification certification = idcManager.getCertification(certificationId);
		logger.fine(this.getClass().getName()+" : storeLastCertificationDecisions : "+"retrieved certification Object : "+certification);
		logger.fine(this.getClass().getName()+" : storeLastCertificationDecisions : "+"Certification Type : "+(certification == null ? "null" : certification.getType()));
		try {
		// A null certification throws NullPointerException here, inside the try, so it is logged
		// at SEVERE like any other failure. Types other than 3, 12, 16 and 32 store nothing.
		switch(certification.getType()) {
			case 3 : 
					storeUserCertLastDecisions(certification);
					break;
			case 12: 
					storeRoleCertLastDecisions(certification);
					break;
			case 16: 
					storeResourceEntitlementCertLastDecisions(certification);
					break;
			case 32:
					storeDataOwnerCertLastDecisions(certification);
					break;
			default: break;
		}
		} catch(Exception e) {
			logger.log(Level.SEVERE, this.getClass().getName()+" : storeLastCertificationDecisions : "+"Error updating last certification decisions for certification Id : "+certificationId+"due to ", e);
		}
		logger.fine(this.getClass().getName()+" : storeLastCertificationDecisions : end for certification Id : "+certificationId);
	}
	
	private void persistDecisions(List<LastCertDecision> decisions) {
		persistDecisions(decisions, true);
	}

	/**
	 * The list passed in is changed: entries that readDecisions finds are removed from it and
	 * moved to toUpdate, leaving only the inserts. Callers must therefore pass a modifiable list
	 * and not rely on its contents afterwards. Matching is a nested isSameEntity scan, so n
	 * decisions against m stored rows cost n times m comparisons.
	 */
	private void persistDecisions(List<LastCertDecision> decisions, boolean firstAttempt) {
		if (decisions == null || decisions.size() == 0) return;
		List<LastCertDecision> presentEntities = idcManager.readDecisions(decisions);
		List<LastCertDecision> toUpdate = new ArrayList<LastCertDecision>();
		List<LastCertDecision> toInsert = null;
		if (presentEntities != null && presentEntities.size() > 0) {
			Iterator<LastCertDecision> iter = decisions.iterator();
			while (iter.hasNext()) {
				LastCertDecision decision = iter.next();
				boolean found = false;
				Iterator<LastCertDecision> presentIter = presentEntities.iterator();
				while (presentIter.hasNext() && !found) {
					LastCertDecision presentEntity = presentIter.next();
					if (decision.isSameEntity(presentEntity)) {
						found = true;
					}
				}
				if (found) {
					toUpdate.add(decision);
					iter.remove();
				}
			}
		}
		// toInsert is the same list object as decisions, now holding only entries with no stored
		// row.
		toInsert = decisions;
		boolean insertFailed = false;
		if (toInsert.size() > 0) {
			try {
				// A DataIntegrityViolationException here is only noted, not rethrown. The updates
				// below still run before any retry.
				idcManager.insertDecisions(toInsert);
			} catch (DataIntegrityViolationException e) {
				insertFailed = true;
			}
		}
		if (toUpdate.size() > 0) {
			idcManager.updateDecisions(toUpdate);
		}
		if (insertFailed && toInsert.size() > 0) {
			// This retries the whole insert set while re-reading moves rows to updates. If the
			// conflict comes back without any rows showing up in readDecisions, rows are
			// inserted one at a time instead.
			if (firstAttempt || toUpdate.size() > 0) {
				// The retry re-reads the remaining inserts, so rows stored in the meantime move to
				// updates. For example, with B and C pending and C stored concurrently, the second
				// pass updates C and inserts B. Each further retry needs at least one row moved to
				// updates, so the list shrinks and the recursion ends.
				persistDecisions(toInsert, false);
			} else {
				for (LastCertDecision decision : toInsert) {
					try {
						// Inserting one decision at a time keeps a conflicting row from blocking
						// the others. Each failure is logged at WARNING and the remaining
						// decisions are still inserted.
						idcManager.insertDecisions(Collections.singletonList(decision));
					} catch (DataIntegrityViolationException e) {
						logger.log(Level.WARNING, this.getClass().getName()+" : persistDecisions : "+"Unable to store last certification decision", e);
					}
				}
			}
		}
	}
	
	private void storeUserCertLastDecisions(IdentityCertification certification) {
		Long certId = certification.getId();
		// Without a certification id nothing can be looked up, so the method returns having stored
		// nothing. A null user list likewise returns early.
		if (certId == null) return;
		LastCertDecision certDecision = null;

		List<IDCUser> users = userCertificationManager.getIDCUsersForLastCertDecision(certId);
		if (users == null) return;
		List<LastCertDecision> newDecisions = new ArrayList<LastCertDecision> ();
		for (IDCUser user : users) {
			Date certUpdateDate = certification.getUpdateDate();
			Long userIamUserId = user.getIamUserId();
			Integer userWorksForMe = user.getWorksForMe();
			// A user missing iamUserId, worksForMe or the certification update date is skipped
			// whole, together with its accounts and roles.
			if (userIamUserId != null && userWorksForMe != null && certUpdateDate != null) {				
				certDecision = new LastCertDecision(userIamUserId, userWorksForMe, certId, certUpdateDate);
				newDecisions.add(certDecision);
				// get user's accounts and set for each 
				List<IDCAccount> accounts = idcManager.getIDCAccountsByUser(certId, user.getId());
				if (accounts != null) {
					for (IDCAccount account : accounts) {
						if (account.getCertified() != null) {
							// Attributes are cleared before the account decision is built. The
							// attribute loop below then reads only what loadAccountDetailsComplete
							// loads afterwards.
							account.setAttributes(null);
							try {
								// The constructor can reject an item with
								// IllegalArgumentException. The empty catch drops only that one
								// decision, and the same pattern recurs in every collector.
								certDecision = new  LastCertDecision(account, user.getIamUserId(), certification);
								newDecisions.add(certDecision);
							} catch (IllegalArgumentException e) { }
							idcManager.loadAccountDetailsComplete(account, false);
							IDCAttributes attrs = account.getAttributes();
							if (attrs != null) {
								List<IDCAttribute>  attrList = attrs.getAll();
								if (attrList != null) {
									for (IDCAttribute attr : attrList) {
										List<IDCAttributeValue>  attrVals = attr.getIDCAttributeValues();
										if (attrVals != null) {
											for (IDCAttributeValue attrVal :  attrVals) {
												if (attrVal.getCertified() != null) {
													try {
														certDecision = new  LastCertDecision(attrVal, user.getIamUserId(), account.getIamAccountId(), certification);
														newDecisions.add(certDecision);
													} catch (IllegalArgumentException e) { }
												}
											}
										}
									}
								}
							}
						}
					}
				}
				// get user's roles & set for each
				Map <String, Object> filterParams = new HashMap<String, Object>();
				// These two filter keys select this user's role assignments within this
				// certification. Only roles with a non-null certified value become decisions.
				filterParams.put("certificationId", certification.getId());
				filterParams.put("userId", user.getId());
				List<IDCUserRole> roles = idcManager.loadBatchUserRoles(null, filterParams);
				if (roles != null) {
					for (IDCUserRole role : roles) {
						if (role.getCertified() != null) {
							try {
								certDecision = new  LastCertDecision(role, user.getIamUserId(), certification);
								newDecisions.add(certDecision);
							} catch (IllegalArgumentException e) { }
						}
					}
				}
				
				// Flushing after each user bounds memory. clear is required because
				// persistDecisions leaves the inserted entries in the list, and they would
				// otherwise be stored again.
				if (newDecisions.size() > MAX_DECISIONS_WAITING_FOR_STORAGE) {
					persistDecisions(newDecisions);
					newDecisions.clear();
				}
			}
		}
		// Stores whatever remains after the last flush; an empty list returns at once inside
		// persistDecisions.
		persistDecisions(newDecisions);
	}
	
	
	private void storeRoleCertLastDecisions(IdentityCertification certification) {

		List<LastCertDecision> newDecisions = new ArrayList<LastCertDecision> ();
		// All roles of the certification are loaded in one call with no search criteria. For each
		// certified role, decisions are built for the role itself, its certified members, its
		// certified policies and those policies' attribute values.
		List<IDCRole> roles = roleCertificationManager.getIDCRolesByBatch(certification.getId(), null, null, (SearchCriteria)null, false);
		if (roles != null) {
			for (IDCRole role : roles) {
				if (role.getCertified() != null) { 
					try {
						LastCertDecision certDecision = new  LastCertDecision(role, certification);
						newDecisions.add(certDecision);
					} catch (IllegalArgumentException e) { }
		
					// get role members
					List<IDCRoleUser> users = roleCertificationManager.getRoleMembersByBatch(certification.getId(), null, role.getEntityId(), null, (SearchCriteria)null);
					if (users != null) {
						for (IDCRoleUser user : users) {
							if (user.getCertified() != null) {
								try {
									LastCertDecision certDecision = new  LastCertDecision(role.getIAMRoleId(), user, certification);
									newDecisions.add(certDecision);
								} catch (IllegalArgumentException e) {	}
							}
						}
					}
		
					// get policies and policy attributes
					List<IDCPolicy> policies = roleCertificationManager.getPolicies(certification.getId(), role.getId());
					if (policies != null) {
						for (IDCPolicy policy : policies) {
							if (policy.getCertified() != null) {
								try {
									LastCertDecision certDecision = new  LastCertDecision(policy, role.getIAMRoleId(), certification);
									newDecisions.add(certDecision);
								} catch (IllegalArgumentException e) { }
								// Policy details must be loaded before getAttributes, which feeds
								// the attribute value loop.
								roleCertificationManager.loadPolicyDetails(policy);
								IDCAttributes attrs = policy.getAttributes();
								if (attrs != null) {
									List<IDCAttribute>  attrList = attrs.getAll();
									if (attrList != null) {
										for (IDCAttribute attr : attrList) {
											List<IDCAttributeValue>  attrVals = attr.getIDCAttributeValues();
											if (attrVals != null) {
												for (IDCAttributeValue attrVal :  attrVals) {
													if (policy.getCertified() != null) {
														try {
															LastCertDecision certDecision = new LastCertDecision(attrVal, role, policy, certification);
															newDecisions.add(certDecision);
														} catch (IllegalArgumentException e) { }
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				
				// The flush check runs once per role, including uncertified roles, which add
				// nothing.
				if (newDecisions.size() > MAX_DECISIONS_WAITING_FOR_STORAGE) {
					persistDecisions(newDecisions);
					newDecisions.clear();
				}
			}
		}
		
		persistDecisions(newDecisions);
	}
	
	private void storeDataOwnerCertLastDecisions(IdentityCertification certification) {
		List<LastCertDecision> newDecisions = new ArrayList<LastCertDecision>();
 		// Entitlement values are fetched in one call. Values whose belongsToMe is null are skipped
 		// without querying their users.
 		List<IDCEndPointAttributeValue> attrVals = entitlementCertificationManager.getIDCEntitlementsByBatch(certification.getId().longValue(), null, null, (SearchCriteria)null, true);
		if (attrVals != null) {
			for (IDCEndPointAttributeValue attrVal : attrVals) {
				if (attrVal.getBelongsToMe()!=null) {
					List<IDCEndPointUser> users = entitlementCertificationManager.getAttributeValueUsersWithFilter(certification.getId().longValue(),
							 					null, attrVal.getEntityId(), null, (SearchCriteria)null);
					if (users != null) { 
						for (IDCEndPointUser user : users) {
							if (user.getCertified() != null) {
								IDCAccount account = user.getAccount();
								if (account != null) {
									try {
										// The entitlement assignment key is looked up by IAM user
										// id and attribute value id. When no row exists, the
										// NoResultException is logged at FINE and only this user
										// is skipped. Users without an account never reach this
										// lookup.
										Long entAssignKey = idcManager.getEntAssignmentKeyByUserIdAttrValId(user.getIamUserId(), attrVal.getIamAttributeValueId());
										LastCertDecision certDecision = new LastCertDecision(user, entAssignKey, account.getIamAccountId(), certification);
										newDecisions.add(certDecision);
									} catch (IllegalArgumentException e) { 
									} catch (NoResultException nre) { 
										logger.log(Level.FINE, "---> Unable to record last certification decision for : "+attrVal.getEntityDisplayName()+
															   " and user "+user.getIamUserLogin()+" with iamUserId: "+user.getIamUserId()+
															   " and iamAttributeValueId: "+attrVal.getIamAttributeValueId()+": Unable to determine entAssignKey.");
									}
								}
							}
						}
					}
				}
				if (newDecisions.size() > MAX_DECISIONS_WAITING_FOR_STORAGE) {
					persistDecisions(newDecisions);
					newDecisions.clear();
				}
			}
		}
		persistDecisions(newDecisions);
	}
	private void storeResourceEntitlementCertLastDecisions(IdentityCertification certification) {
		List<LastCertDecision> newDecisions = new ArrayList<LastCertDecision>();
		// End points come from one batch call with an empty filter map. Only certified end points
		// have their accounts and attribute values walked.
		List<IDCEndPoint> idcEndPoints = idcManager.getBatchIDCEndPointsByCertification(certification.getId(), null, new HashMap<String, Object>());
		Map<Long, IDCEndPoint> iamIdToEndPoint = new HashMap<Long, IDCEndPoint>();
		for (IDCEndPoint iep : idcEndPoints) {
			iamIdToEndPoint.put(iep.getIamEndPointId(), iep);
		}
		for (IDCEndPoint iep : idcEndPoints) {
			if (iep.getCertified() != null) { 
				List<IDCAccount> accounts = idcManager.getIDCAccountsByEndPoint(certification.getId(), iep.getIamEndPointId());
				if (accounts != null) {
					for (IDCAccount account : accounts) {
						if (account.getCertified() != null) { 
							// The account's owner is looked up within this certification so that
							// each decision carries the user's IAM id.
							IDCUser user = idcManager.getIDCUserByCertification(certification.getId(), account.getUserId());
							try {
								LastCertDecision certDecision = new  LastCertDecision(account, user.getIamUserId(), certification);
								newDecisions.add(certDecision);
							} catch (IllegalArgumentException e) { }
							idcManager.loadAccountDetailsComplete(account, false);
							IDCAttributes attributes = account.getAttributes();
							if (attributes != null) {
								List<IDCAttribute>  attrList = attributes.getAll();
								if (attrList != null) {
									for (IDCAttribute attr : attrList) {
										List<IDCAttributeValue>  attrVals = attr.getIDCAttributeValues();
										if (attrVals != null) {
											for (IDCAttributeValue attrVal :  attrVals) {
												if (attrVal.getCertified() != null) {
													try {
														LastCertDecision certDecision = new  LastCertDecision(attrVal, user.getIamUserId(), account.getIamAccountId(), certification);
														newDecisions.add(certDecision);
													} catch (IllegalArgumentException e) { }
												}
											}
										}
									}
								}
							}
						}
					}
					// Flushing happens once per end point, after all of its accounts have been
					// added.
					if (newDecisions.size() > MAX_DECISIONS_WAITING_FOR_STORAGE) {
						persistDecisions(newDecisions);
						newDecisions.clear();
					}
				}
			}
		}
		persistDecisions(newDecisions);
	}
	
	
	/**
	 * idcManager must be set before storeLastCertificationDecisions is called. Each of the other
	 * managers must be set before a certification of its type is processed.
	 */
	public void setIdcManager(IDCManager idcManager) {
		this.idcManager = idcManager;
	}

	public IDCManager getIdcManager() {
		return idcManager;
	}

	public void setRoleCertificationManager(
			RoleCertificationManager roleCertificationManager) {
		this.roleCertificationManager = roleCertificationManager;
	}

	public RoleCertificationManager getRoleCertificationManager() {
		return roleCertificationManager;
	}
	
	public void setUserCertificationManager(UserCertificationManager mgr) {
		userCertificationManager = mgr;
	}
	
	public UserCertificationManager getUserCertificationManager() {
		return userCertificationManager;
	}

	public void setEntitlementCertificationManager(
			EntitlementCertificationManager entitlementCertificationManager) {
		this.entitlementCertificationManager = entitlementCertificationManager;
	}

	public EntitlementCertificationManager getEntitlementCertificationManager() {
		return entitlementCertificationManager;
	}
}
