/*
 * Snapshots batches of roles, with their members, policies and policy attribute values, into
 * certification tables, and records reviewers' decisions on them. persistRolesBatch reuses a
 * stored snapshot when its update date is not older than the incoming one and otherwise allocates
 * sequence ids for a new one; it then writes one certification row per role, member, policy and
 * attribute value, each linked to its role row through parentEntityId. In incremental runs, items
 * already seen in previous certifications are filtered out or carry their earlier status forward.
 * The decision methods write a status or comment to a decision row first, then resolve the task
 * uid with findLatestTaskUid and mirror the decision into the task action table; role decisions
 * also cascade to the role's children. Delegation, reassignment and verification methods let
 * certificationTaskManager handle the tasks, then stamp the matching status on the role rows and
 * their child rows.
 */
package oracle.iam.certification.manager.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import oracle.iam.certification.dao.IdcPolicyDao;
import oracle.iam.certification.dao.IdcRoleDao;
import oracle.iam.certification.dao.RoleCertificationDao;
import oracle.iam.certification.dao.domain.CertificationEntity;
import oracle.iam.certification.dao.jpa.DaoUtils;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.manager.RoleCertificationManager;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.IDCAttribute;
import oracle.iam.certification.vo.IDCAttributeValue;
import oracle.iam.certification.vo.IDCAttributes;
import oracle.iam.certification.vo.IDCEndPoint;
import oracle.iam.certification.vo.IDCPolicy;
import oracle.iam.certification.vo.IDCPolicyAttribute;
import oracle.iam.certification.vo.IDCPolicyAttributeWrapper;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.certification.vo.base.BaseCatalog;
import oracle.iam.oimcommon.vo.RiskConstants;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.base.AbstractEntity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.platform.utils.vo.OIMType;

import org.apache.commons.lang.StringUtils;

/**
 * Works with the DAOs held by AbstractCertificationManager (idcRoleDao, idcPolicyDao,
 * identityCertificationDao, certificationTaskDao and others) plus its own roleCertificationDao,
 * which are wired in through the setters near the end.
 */
public class RoleCertificationManagerImpl extends AbstractCertificationManager implements
		RoleCertificationManager {

	private Logger logger = SuperLogger.getLogger();
	/**
	 * Stays null until setRoleCertificationDao is called; the read, decision, delegation and copy
	 * methods all use it, so it must be set first.
	 */
	private RoleCertificationDao roleCertificationDao;
	
	/**
	 * Alters its inputs: it sets snapshot ids, certification ids and role ids on the given roles,
	 * users and policies, and replaces idc's role list. It returns the number of certification
	 * role rows written, which in an incremental run leaves out roles that end up with no member
	 * or policy rows.
	 */
	@Override
	public int persistRolesBatch(IdentityCertification idc, List<IDCRole> roles, List<IdentityCertification> previousCertifications) {
		
		// A null or empty batch returns 0 before any query runs and leaves idc's roles untouched.
		if ((roles == null) || roles.isEmpty()) {
			return 0;
		}
		// Names are gathered into sets first so the latest stored snapshots can be read with one
		// bulk query per kind, not one query per role; the sets also drop duplicate names that
		// appear across roles.
		Set<String> roleNames = new HashSet<String>();
		Set<String> policyNames = new HashSet<String>();
		Set<String> memberNames = new HashSet<String>();
		
		for (IDCRole role : roles) {
			roleNames.add(role.getRoleName());			
			List<IDCPolicy> policies = role.getPolicies();			
			if (policies != null) {
				for (IDCPolicy policy : policies) {
					policyNames.add(policy.getName());
				}
			}			
			List<IDCRoleUser> memberList = role.getUsers();			
			if (memberList != null) {
				for (IDCRoleUser user: memberList) {
					logger.fine(" ---> Adding to memberNames: IDCUser name: " + user.getUserName() + " ID: " + user.getId() + " IamUserID: " + user.getIamUserId());
					memberNames.add(user.getUserName());
				}
			}
		}

		// These maps hold the latest stored snapshot per IAM id. Batch entities that receive a new
		// snapshot id are put back into them, so a role, user or policy that appears more than
		// once in the batch is created only once and reused after that.
		Map<Long, IDCRole> existingRoles = new HashMap<Long, IDCRole>();
		Map<Long, IDCUser> existingMembers = new HashMap<Long, IDCUser>();
		Map<Long, IDCPolicy> existingPolicies = new HashMap<Long, IDCPolicy>();
		// Caches attribute rows by snapshot policy id, filled both when new attributes are built
		// and when stored ones are loaded, so a policy shared by several roles hits the database
		// at most once.
		Map<Long, List<IDCPolicyAttribute>> existingPolicyAttributes = new HashMap<Long, List<IDCPolicyAttribute>>();

		// Built lazily, only in an incremental run that carries statuses forward, and then reused
		// for every later role in this call.
		Map <String, IDCRole> existingCertRoles = null;

		// Keyed by IAM role id, which is the lookup key used for each incoming role below.
		for (IDCRole role : identityCertificationDao.getLatestIDCRoleSnapshotsJDBC(new ArrayList<String>(roleNames))) {
			existingRoles.put(role.getIAMRoleId(), role);
		}
		
		// Existing members are keyed by IAM user id.
		for (IDCUser user : identityCertificationDao.getLatestIDCUserSnapshotsJDBC(new ArrayList<String>(memberNames))) {
			logger.fine(" ---> Processing repo IDCUser: " + user.getUserName() + " ID: " + user.getId() + " IamUserID: " + user.getIamUserId());
			existingMembers.put(user.getIamUserId(), user);
		}
		
		// When several snapshots share one IAM policy id, the later dated one is kept. Example: an
		// entry dated T1 and a newer row dated T2 give T2; if either date is null, the row that
		// comes later in the result wins.
		for (IDCPolicy policy : idcPolicyDao.getLatestIDCPolicySnapshotsJDBC(new ArrayList<String>(policyNames))) {
			IDCPolicy _policy = existingPolicies.get(policy.getIamPolicyId());
			if (_policy != null) {
				if ((_policy.getUpdateDate() != null) && (policy.getUpdateDate() != null)) {
					if ((_policy.getUpdateDate() != null) && (policy.getUpdateDate() != null)) {
						if (!_policy.getUpdateDate().before(policy.getUpdateDate())) {
							// don't replace existing...
							continue;
						} else {
							// existing is older. replace with new....
							existingPolicies.put(policy.getIamPolicyId(), policy);
						}	
					}
				}
			}			
			existingPolicies.put(policy.getIamPolicyId(), policy);
		}
		
		// The new* lists collect snapshot rows to insert; certRoles, roleMembers, rolePolicies and
		// rolePolicyAttributes collect the certification rows that point to those snapshots.
		List<IDCRole> newRoles = new ArrayList<IDCRole>();
		List<IDCRole> certRoles = new ArrayList<IDCRole>();
		
		List<IDCUser> newMembers = new ArrayList<IDCUser>();				
		List<IDCRoleUser> roleMembers = new ArrayList<IDCRoleUser>();
		
		List<IDCPolicy> newPolicies = new ArrayList<IDCPolicy>();
		List<IDCPolicy> rolePolicies = new ArrayList<IDCPolicy>();
		
		// policyAttributes holds attribute snapshot rows to insert, while rolePolicyAttributes
		// holds their certification rows; rows built for existing policies go only into the second
		// list.
		List<IDCPolicyAttribute> policyAttributes = new ArrayList<IDCPolicyAttribute>();
		List<IDCPolicyAttribute> rolePolicyAttributes = new ArrayList<IDCPolicyAttribute>();
		
		for (IDCRole _role : roles) {
			logger.fine(" -> Processing IDCRole: " + _role.getRoleName() + " ID:"  + _role.getId() + " IamRoleID:" + _role.getIAMRoleId() + " certified:" + _role.getCertified());
			boolean oldIncrementalRole = false;
				
			// The stored snapshot is found by IAM id, not by name, so a renamed role still matches
			// its earlier snapshot.
			IDCRole tmpRole = existingRoles.get(_role.getIAMRoleId());  
			// Keeps the stored snapshot id even after a new snapshot replaces tmpRole, because
			// previous certifications recorded their members against that older role id.
			Long existingRoleId = null;
			if (tmpRole != null) {
				logger.fine("Found existing role.");
				logger.fine("Role from batch: Name:Id:IamId = " + _role.getRoleName() + ":" + _role.getId() + ":" + _role.getIAMRoleId());
				logger.fine("Existing role  : Name:Id:IamId = " + tmpRole.getRoleName() + ":" + tmpRole.getId() + ":" + tmpRole.getIAMRoleId());
				existingRoleId = tmpRole.getId();
			}
			// The stored role is reused only when both dates are set and the stored one is not
			// earlier. Example: stored T2 and incoming T1 reuse the stored row, as do equal dates;
			// stored T1 and incoming T2 give a new CERTS_ROLE_SEQ snapshot.
			if ((tmpRole != null) && (_role.getUpdateDate() != null) && (tmpRole.getUpdateDate() != null)
					&& !tmpRole.getUpdateDate().before(_role.getUpdateDate())) {
				// don't replace existing...
				logger.fine("----> using existing IDC Role Name:Id " + tmpRole.getRoleName() + ":" + tmpRole.getId());
			} else {
				// missing, older or undated existing role. create new....
				_role.setId(findNextSequenceId("CERTS_ROLE_SEQ"));
				// The new snapshot becomes the cached entry, so a later copy of the same IAM role
				// in this batch reuses it and no second snapshot is made.
				existingRoles.put(_role.getIAMRoleId(), _role);
				tmpRole = _role;
				newRoles.add(tmpRole);
				logger.fine("----> created new IDC Role Name:Id " + _role.getRoleName() + ":" + _role.getId());
			}
			
			// certRole is this certification's row for the role: its id points to the snapshot,
			// and its entityId from CERTD_ROLE_SEQ is the line item id that member, policy and
			// attribute rows use as parentEntityId.
			IDCRole certRole = new IDCRole();
			certRole.setId(tmpRole.getId());
			certRole.setEntityId(findNextSequenceId("CERTD_ROLE_SEQ"));
			certRole.setCertificationId(idc.getId());
			certRole.setRoleName(tmpRole.getRoleName());
			certRole.setCertifiedBy(_role.getCertifiedBy());
			certRole.setCertificationDate(_role.getCertificationDate());
			// Set certified status if it exists.
			if (_role.getCertified() != null) {
				certRole.setCertified(_role.getCertified());
				// lastAction starts equal to the incoming status, so the first recorded action
				// matches the initial decision.
				certRole.setLastAction(_role.getCertified());
			}
			certRoles.add(certRole);
			// These offsets mark where this role's rows begin in the shared lists. The incremental
			// steps replace only this role's slice through subList, and the final size check tells
			// whether the role added any rows.
			int roleMembersStart = roleMembers.size();
			int rolePoliciesStart = rolePolicies.size();
			
			if (_role.getUsers() != null) {
				List<IDCRoleUser> users = _role.getUsers();
				for (IDCRoleUser _user : users) {
					// The incoming user object itself is stamped with the certification and
					// snapshot role id; its id is set just below to either the stored or a new
					// snapshot id.
					_user.setCertificationId(idc.getId());
					_user.setRoleId(tmpRole.getId());
					IDCUser tmpMember = existingMembers.get(_user.getIamUserId());
					// Uses the same reuse rule as roles, keyed by IAM user id: both dates must be
					// present and the stored one must not be earlier, otherwise a CERTS_USER_SEQ
					// snapshot is created and cached.
					if ((tmpMember != null) && (_user.getUpdateDate() != null) && (tmpMember.getUpdateDate() != null)
							&& !tmpMember.getUpdateDate().before(_user.getUpdateDate())) {
						// don't replace existing...
						logger.fine("----> using existing IDC User: " + _user.getUserName());
						_user.setId(tmpMember.getId());
					} else {
						// missing, older or undated existing user. create new....
						logger.fine("----> creating new IDC User: " + _user.getUserName());
						_user.setId(findNextSequenceId("CERTS_USER_SEQ"));
						tmpMember = _user;
						newMembers.add(_user);
						existingMembers.put(_user.getIamUserId(), _user);
					}
					
					// Each membership gets its own certification row: id points to the user
					// snapshot, entityId from CERTDS_USER_ROLE_ASGN_SEQ is its line item id, and
					// parentEntityId ties it to certRole. The risk and provisioning fields are
					// copied from the incoming user.
					IDCRoleUser roleMember = new IDCRoleUser();
					roleMember.setId(_user.getId());
					roleMember.setEntityId(findNextSequenceId("CERTDS_USER_ROLE_ASGN_SEQ"));
					roleMember.setCertificationId(idc.getId());
					roleMember.setRoleId(tmpRole.getId());
					roleMember.setParentEntityId(certRole.getEntityId());
					roleMember.setIamUserId(_user.getIamUserId());
					roleMember.setAssignmentSummaryRisk(_user.getAssignmentSummaryRisk());
					roleMember.setLastCertificationDecision(_user.getLastCertificationDecision());
					roleMember.setLastCertRisk(_user.getLastCertRisk());
					roleMember.setProvisionedBy(_user.getProvisionedBy());
					roleMember.setProvisioningMethod(_user.getProvisioningMethod());
					roleMember.setProvMechRisk(_user.getProvMechRisk());
					roleMember.setOpenSodViolations(_user.getOpenSodViolations());
					roleMember.setSodRisk(_user.getSodRisk());

					roleMembers.add(roleMember);
				}
				// Members are compared only when the run is incremental and previous
				// certifications were passed; with no earlier members found, all current members
				// stay.
				if (idc.isIncremental() && (previousCertifications != null)) {
					List<IDCRoleUser> _previousMembers = loadCumulativeRoleMembersFromCertifications(existingRoleId, previousCertifications);
					if ((_previousMembers != null) && (_previousMembers.size() > 0)) {
						oldIncrementalRole = true;
						// subList is a view over roleMembers, so clearing it removes exactly this
						// role's rows. Because those rows were the tail of the list, appending the
						// filtered result puts them back at the same place.
						List<IDCRoleUser> currentRoleMembers = roleMembers.subList(roleMembersStart, roleMembers.size());
						// Returns either every current member with the previous status taken over,
						// or only members not seen before, depending on the carry-forward flag.
						List<IDCRoleUser> updatedMembers = getIncrementalIDCUsers(currentRoleMembers, _previousMembers, idc.isIncrementalWithPreviousStatus());
						if ((updatedMembers != null) && (updatedMembers.size() > 0)) {
							logger.fine("--> " + updatedMembers.size()  +  " role members have been updated");
							currentRoleMembers.clear();
							roleMembers.addAll(updatedMembers);
						} else {
							logger.fine("--> No role members have been updated, ");
							// With nothing new for this role, all its member rows are dropped,
							// which can leave the role empty and removable below.
							currentRoleMembers.clear();
						}
					}
				}
			}

			if (_role.getPolicies() != null) {
				List<IDCPolicy> policies = _role.getPolicies();
				// Records where this role's attribute rows start, so the incremental policy step
				// can drop just this role's attribute rows.
				int rolePolicyAttributesStart = rolePolicyAttributes.size();
				for (IDCPolicy _policy : policies) {
					// Each policy assignment gets a fresh CERTD_ROLE_POLICY_SEQ line item id
					// whether or not its snapshot is reused.
					_policy.setCertificationId(idc.getId());
					_policy.setRoleId(tmpRole.getId());
					_policy.setParentEntityId(certRole.getEntityId());
					_policy.setEntityId(findNextSequenceId("CERTD_ROLE_POLICY_SEQ"));
					
					IDCPolicy existingPolicy = existingPolicies.get(_policy.getIamPolicyId());
					boolean newPolicy = false;
					// Reuse also needs the same resource id, so a policy whose endpoint changed
					// gets a new snapshot even if its date is not newer. getResource() is
					// dereferenced on both objects, so a matched policy must carry a resource.
					if (existingPolicy != null && existingPolicy.getResource().getId().equals(_policy.getResource().getId())
							&& (_policy.getUpdateDate() != null) && (existingPolicy.getUpdateDate() != null)
							&& !existingPolicy.getUpdateDate().before(_policy.getUpdateDate())) {
						// don't replace existing....
						logger.fine("----> using existing IDC Policy: " + _policy.getName() + " for endPoint "+_policy.getResource().getName());
						_policy.setId(existingPolicy.getId());
					} else {
						// missing, older or undated existing policy. create new...
						logger.fine("----> creating new IDC Policy: " + _policy.getName() + " for endPoint "+_policy.getResource().getName());
						_policy.setId(findNextSequenceId("CERTS_POLICY_SEQ"));
						existingPolicy = _policy;
						newPolicies.add(_policy);
						existingPolicies.put(_policy.getIamPolicyId(), _policy);
						newPolicy = true;
					}
					// Check if policy is new or existing.
					// if new, create new policy attributes. else, use existing policy attributes.
					List<IDCPolicyAttribute> _policyAttributes = null;
					// A new policy gets attribute rows built from its IDCAttributes, with new
					// snapshot ids and line item ids. They are queued as both snapshot inserts and
					// certification rows.
					if (newPolicy) {
						logger.fine("----> creating new IDC policy attributes");
						if (_policy.getIDCAttributes() != null) {
							_policyAttributes = createPolicyAttributes(_policy);
							if (_policyAttributes != null) {
								policyAttributes.addAll(_policyAttributes);
								rolePolicyAttributes.addAll(_policyAttributes);
							}
							// The cache stores the built list, which may be null, under the new
							// snapshot id.
							existingPolicyAttributes.put(_policy.getId(), _policyAttributes);
							logger.fine("----> created " + policyAttributes.size()  + " policy attributes");
						} else {
							logger.fine("---> IDC Policy '" + _policy.getName() + "' has no attributes");
						}
					} else if (existingPolicy != null) {
						logger.fine("----> using existing IDC policy attributes...");
						List<IDCPolicyAttribute> _epas = existingPolicyAttributes.get(existingPolicy.getId());
						
						if (_epas == null) {
							logger.fine("----> loading IDC policy attributes from db...");
							_epas = idcPolicyDao.getIDCPolicyAttributesByPolicy(existingPolicy.getId());
							if (_epas != null) {
								existingPolicyAttributes.put(existingPolicy.getId(), _epas);
								logger.fine("----> loaded " + _epas.size() + " IDC policy attributes");
							}
						} else { 
							logger.fine("----> found " + _epas.size() + " IDC policy attributes in cache...");
						}
						
						if ((_epas != null) && (_epas.size() > 0)) {
							for (IDCPolicyAttribute idpa : _epas) {
								// Each copy keeps the stored snapshot id, gets a new
								// CERTD_POL_ENT_DEFN_SEQ entity id and is marked certifiable, so
								// it passes the filter applied before the insert.
								IDCPolicyAttribute _idpa = new IDCPolicyAttribute();
								_idpa.setId(idpa.getId());
								_idpa.setCertificationId(idc.getId());
								_idpa.setParentEntityId(certRole.getEntityId());
								_idpa.setEntityId(findNextSequenceId("CERTD_POL_ENT_DEFN_SEQ"));
								_idpa.setRoleId(tmpRole.getId());
								_idpa.setPolicyId(existingPolicy.getId());
								_idpa.setCertifiable(true);
								rolePolicyAttributes.add(_idpa);
							}
						}
					}
					
					// This is the certification row for the policy assignment. It reuses the
					// entity id allocated above, so attribute rows and the policy row share the
					// same identifiers.
					IDCPolicy rolePolicy = new IDCPolicy();
					rolePolicy.setId(_policy.getId());
					rolePolicy.setEntityId(_policy.getEntityId());
					rolePolicy.setParentEntityId(certRole.getEntityId());
					rolePolicy.setCertificationId(idc.getId());
					rolePolicy.setRoleId(tmpRole.getId());
					rolePolicy.setIamPolicyId(_policy.getIamPolicyId());
					rolePolicy.setRequired(_policy.isRequired());
					rolePolicy.setIDCAttributes(_policy.getIDCAttributes());
					rolePolicy.setResource(_policy.getResource());
					rolePolicies.add(rolePolicy);
					
				}
				
				// Previous policies are looked up by IAM role id, while previous members above use
				// the stored snapshot role id.
				if (idc.isIncremental() && (previousCertifications != null)) {
					List<IDCPolicy> _policies = loadCumulativePoliciesFromCertifications(_role.getIAMRoleId(), previousCertifications, idc.isIncrementalWithPreviousStatus());
					if ((_policies != null) && (_policies.size() > 0)) {
						oldIncrementalRole = true;
						// Both slices are views over the shared lists, covering only this role's
						// policy rows and attribute rows.
						List<IDCPolicy> currentRolePolicies = rolePolicies.subList(rolePoliciesStart, rolePolicies.size());
						List<IDCPolicyAttribute> currentRolePolicyAttributes = rolePolicyAttributes.subList(rolePolicyAttributesStart, rolePolicyAttributes.size());
						List<IDCPolicy> updatedPolicies = getIncrementalIDCPolicies(currentRolePolicies, _policies, idc.isIncrementalWithPreviousStatus());
						if ((updatedPolicies != null) && (updatedPolicies.size() > 0)) {
							logger.fine("--> " + updatedPolicies.size()  +  " policies have been updated");
							currentRolePolicies.clear();
							// Attribute rows built for this role's new policies were also queued
							// in policyAttributes as snapshot inserts. removeAll drops them there
							// before the view is cleared, since clearing first would leave the
							// view empty and nothing would be removed.
							policyAttributes.removeAll(currentRolePolicyAttributes);
							currentRolePolicyAttributes.clear();
							rolePolicies.addAll(updatedPolicies);
							for (IDCPolicy updatedPolicy : updatedPolicies) {
								// The attributes are rebuilt from each kept policy's possibly
								// merged IDCAttributes, using the certification, role, snapshot
								// and parent entity ids set on it earlier in this loop, so every
								// rebuilt row gets new ids.
								List<IDCPolicyAttribute> _pas = createPolicyAttributes(updatedPolicy);
								rolePolicyAttributes.addAll(_pas);
								policyAttributes.addAll(_pas);
							}
						} else {
							logger.fine("--> No policies have been updated, ");
							currentRolePolicies.clear();
							currentRolePolicyAttributes.clear();
						}
					}
				}
			}
			
			if (idc.isIncremental()) {
				// Don't include roles with no members or policies in an incremental run.
				if ((rolePolicies.size() == rolePoliciesStart) && (roleMembers.size() == roleMembersStart)) {
						// certRole was the last row appended for this role, so removing it keeps
						// the role out of the inserts and out of the returned count.
						certRoles.remove(certRole);
				} else {
					// Carry forward the previous decision for this role.
					if (idc.isIncrementalWithPreviousStatus()) {
						if (existingCertRoles == null) {
							existingCertRoles = new HashMap<String, IDCRole>();
							// get previous certifications if any;
							if (previousCertifications != null) {
								// The list is reversed so that later puts by role name overwrite
								// earlier ones. Example: [C3, C2, C1] is read as C1, C2, C3, so
								// C3's entry wins. The second reverse restores the caller's list.
								Collections.reverse(previousCertifications);
								for (IdentityCertification cert : previousCertifications) {
									List <IDCRole> existingCertRoleList = idcRoleDao.getIDCRolesByCertification(cert.getId());
									if (existingCertRoleList != null) {
										for (IDCRole existingCertRole : existingCertRoleList) {
											String roleName = existingCertRole.getRoleName();
											existingCertRoles.put(roleName, existingCertRole);
										}
									}
								}
								Collections.reverse(previousCertifications);
							}
						}
						String certRoleName = certRole.getRoleName();
						// Only roles found by name in earlier certifications take over the status,
						// comments, date and certifier; other roles keep what was set from the
						// batch.
						if ((existingCertRoles != null) && (existingCertRoles.containsKey(certRoleName))) {
							IDCRole existingCertRole = existingCertRoles.get(certRoleName);
							certRole.setCertified(existingCertRole.getCertified());
							certRole.setCertificationComments(existingCertRole.getCertificationComments());
							certRole.setCertificationDate(existingCertRole.getCertificationDate());
							certRole.setCertifiedBy(existingCertRole.getCertifiedBy());
						}
					}
				}
			}
		}
		
		// Inserts run only after every role is processed, when all sequence ids have been
		// allocated, so each certification row already holds the ids of the snapshot rows it
		// references.
		if (newRoles.size() > 0) {
			idcRoleDao.insertIDCRolesJDBC(newRoles);
			// Insert UDFs
			for (IDCRole newRole : newRoles) {
				if ((newRole.getUdfMap() != null) && (newRole.getUdfMap().size() > 0)) {
					// Role UDFs are stored against the new snapshot id; reused roles keep whatever
					// UDFs they already have.
					idcCatalogUDFDao.insertCatalogUDFs(newRole.getId(), EntityType.ROLE, newRole.getUdfMap());
				}
			}
		}
		
		if (certRoles.size() > 0) {
			idcRoleDao.insertCertificationRolesJDBC(certRoles);
		}
				
		if (newMembers.size() > 0) {
			identityCertificationDao.insertIDCUsersJDBC(newMembers);
			// Insert UDFs
			udfUserDao.insertUserUDFList(newMembers);

		}
		
		// Member rows include those rebuilt by the incremental filtering, all with entity ids
		// allocated above.
		if (roleMembers.size() > 0) {
			idcRoleDao.insertIDCRoleMembersJDBC(roleMembers);
		}
		
		if (newPolicies.size() > 0) {
			idcPolicyDao.insertIDCPoliciesJDBC(newPolicies);
		}
		
		if (policyAttributes.size() > 0) {
			// Attribute snapshot UDFs are keyed by the new attribute row id under
			// POLICY_ATTRIBUTE_VALUE.
			idcPolicyDao.insertIDCPolicyAttributesJDBC(policyAttributes);
			// Insert UDFs
			for (IDCPolicyAttribute polAttribute : policyAttributes) {
				if ((polAttribute.getUdfMap() != null) && (polAttribute.getUdfMap().size() > 0)) {
					idcCatalogUDFDao.insertCatalogUDFs(polAttribute.getId(), EntityType.POLICY_ATTRIBUTE_VALUE, polAttribute.getUdfMap());
				}
			}
		}
		
		if (rolePolicies.size() > 0) {
			idcRoleDao.insertIDCRolePoliciesJDBC(rolePolicies);
		}
		
		if (rolePolicyAttributes.size() > 0) {
			// Only rows flagged certifiable are written to the role attribute table; both builders
			// in this method set the flag to true.
			List<IDCPolicyAttribute> certifiableAttributes = new ArrayList<IDCPolicyAttribute>();
			for (IDCPolicyAttribute rpa : rolePolicyAttributes) {
				if (rpa.isCertifiable()) {
					certifiableAttributes.add(rpa);
				}
			}
			idcRoleDao.insertIDCRolePolicyAttributesJDBC(certifiableAttributes);
		}

		// Populate certified role policies and members on the
		// IdentityCertification object.
		idc.setRoles(certRoles);
		
		if (roleMembers.size() > 0) {
			// Member rows are grouped by snapshot role id so each role in idc gets its own member
			// list.
			Map<Long, List<IDCRoleUser>> roleIdMembersMap = new HashMap<Long, List<IDCRoleUser>>();
			for (IDCRoleUser member : roleMembers) {
				if (roleIdMembersMap.get(member.getRoleId())!=null) {
					roleIdMembersMap.get(member.getRoleId()).add(member);
				} else {
					roleIdMembersMap.put(member.getRoleId(), new ArrayList<IDCRoleUser>());
					roleIdMembersMap.get(member.getRoleId()).add(member);
				}
			}
			
			for (IDCRole r : idc.getRoles()) {					
				// A role that has no member rows while others do receives null here, whereas an
				// empty list is set when the whole batch has no member rows.
				r.setUsers(roleIdMembersMap.get(r.getId()));
			}			
		} else {
			for (IDCRole r : idc.getRoles()) {					
				r.setUsers(new ArrayList<IDCRoleUser>());
			}
		}

		// Policies are grouped the same way, so a role without policy rows gets null while others
		// have lists.
		if (rolePolicies.size() > 0) {			
			Map<Long, List<IDCPolicy>> roleIdPoliciesMap = new HashMap<Long, List<IDCPolicy>>();
			
			for (IDCPolicy pol : rolePolicies) {
				if (roleIdPoliciesMap.get(pol.getRoleId())!=null) {
					roleIdPoliciesMap.get(pol.getRoleId()).add(pol);
				} else {
					roleIdPoliciesMap.put(pol.getRoleId(), new ArrayList<IDCPolicy>());
					roleIdPoliciesMap.get(pol.getRoleId()).add(pol);
				}
			}
			
			for (IDCRole r : idc.getRoles()) {					
				r.setPolicies(roleIdPoliciesMap.get(r.getId()));
			}		
		} else {
			for (IDCRole r : idc.getRoles()) {					
				r.setPolicies(new ArrayList<IDCPolicy>());
			}
		}

		// The count excludes roles removed as empty in an incremental run. Example: three roles
		// where one has no new members or policies gives 2.
		return certRoles.size();

	}

	/**
	 * Previous members are indexed by IAM user id. Example with current {u1, u2} and previous
	 * {u1}: with carry-forward on, it returns [u1 with the previous certified flag, u2]; with it
	 * off, it returns [u2]. A null current list gives an empty list.
	 */
	private List<IDCRoleUser> getIncrementalIDCUsers(
			List<IDCRoleUser> currentUsers, List<IDCRoleUser> previousUsers, boolean incrementalWithPreviousStatus) {
		List<IDCRoleUser> users = new ArrayList<IDCRoleUser>();
		if (currentUsers == null) {
			return users;
		}
		
		Map<Long, IDCRoleUser> userMap = new HashMap<Long, IDCRoleUser>();
		
		if (previousUsers != null) {
			for (IDCRoleUser user : previousUsers) {
				userMap.put(user.getIamUserId(), user);
			}
		}
		
		for (IDCRoleUser user : currentUsers) {
			if (incrementalWithPreviousStatus) {
				IDCRoleUser _user = userMap.get(user.getIamUserId());
				if (_user != null) {
					// Use certified flag from previous user..
					user.setCertified(_user.getCertified());
				}
				users.add(user);
			} else {
				IDCRoleUser _user = userMap.get(user.getIamUserId());
				if (_user == null) {
					users.add(user);
				} else {
					logger.fine(" user " + user.getUserName() + " was part of previous certifications," 
							+ " wont be included in this certification.");
				}
			}
		}
		
		return users;
	}

	/**
	 * Gathers the role's member rows across the given certifications into one list keyed by IAM
	 * user id. The first certification in list order that holds a user wins, and its id is stamped
	 * on that row; later ones are ignored. The result follows HashMap order, not input order.
	 */
	public List<IDCRoleUser> loadCumulativeRoleMembersFromCertifications(Long roleId, List<IdentityCertification> certifications) {
		logger.fine("--> loading cumulative role members from existing certification for roleId: " + roleId);
		Map<Long, IDCRoleUser> cumulativeUsers = new HashMap<Long, IDCRoleUser>();
		for (IdentityCertification idc : certifications) {
			logger.fine( " Checking Certification " + idc.getName() + " for role " + roleId );
			// Queries with an empty filter map and no paging, so every member row of the role in
			// that certification is returned.
			List<IDCRoleUser> users = roleCertificationDao.getRoleMembers(idc.getId(), null, roleId, new HashMap(), null);
			if (users == null) {
				continue;
			}
			logger.fine("----> role had " + users.size() + " users in '" + idc.getName() + "' certification");
			for (IDCRoleUser user : users) {
				logger.fine("-----> user : " + user.getUserName());
				IDCRoleUser _user = cumulativeUsers.get(user.getIamUserId());
				if (_user == null) {
					user.setCertificationId(idc.getId());
					cumulativeUsers.put(user.getIamUserId(), user);
				}
				// TODO: Does a new role user need to be picked considering status?
				// What if previous user was revoked and the new one was certified?
			}
		}
		
		return new ArrayList<IDCRoleUser>(cumulativeUsers.values());
	}
	
	/**
	 * Merges the policies of one role across certifications, keyed by IAM policy id. The first
	 * policy seen is the base, and attribute values from later ones are added to it. Value
	 * matching ignores case, and empty values are skipped. Example: base values "A","b" and later
	 * values "a","C" add only "C", with carry-forward on or off.
	 */
	public List<IDCPolicy> loadCumulativePoliciesFromCertifications(Long iamRoleId, List<IdentityCertification> certifications, boolean incrementalWithPreviousStatus) {
		logger.fine("--> loading cumulative policies from existing certification for IAM role Id: " + iamRoleId);
		Map<Long, IDCPolicy> cumulativePolicies = new HashMap<Long, IDCPolicy>();
		for (IdentityCertification idc : certifications) {
			// The role row is looked up per certification by IAM role id; certifications where the
			// role is absent are skipped.
			IDCRole certRole = idcRoleDao.getIDCRoleByCertificationAndIAMRoleId(idc.getId(), iamRoleId);
			if (certRole != null)
			{
				logger.fine( " Checking Certification " + idc.getName() + " for role " + certRole.getId() );
				List<IDCPolicy> policies = idcPolicyDao.getIDCPoliciesByRole(idc.getId(), certRole.getId());
				if (policies == null) {
					continue;
				}
				logger.fine("----> role had " + policies.size() + " policies in '" + idc.getName() + "' certification");
				for (IDCPolicy policy : policies) {
					logger.fine("-----> policy : " + policy.getName());
					// The certification id must be set before loadPolicyDetails, which reads
					// attribute rows by certification, role and policy id.
					policy.setCertificationId(idc.getId());
					loadPolicyDetails(policy);
					// The first policy seen for an IAM policy id becomes the base; later ones only
					// feed values into it.
					IDCPolicy _policy = cumulativePolicies.get(policy.getIamPolicyId());
					if (_policy == null) {
						cumulativePolicies.put(policy.getIamPolicyId(), policy);
						continue;
					}
					IDCAttributes _attributes = _policy.getIDCAttributes();
					if (_attributes == null) {
						_attributes = new IDCAttributes();
						_policy.setIDCAttributes(_attributes);
					}
					IDCAttributes attributes = policy.getIDCAttributes();  
					if (attributes != null) {
						for (IDCAttribute attribute : attributes.getAll()) {
							if (attribute == null) {
								continue;
							}
							logger.fine("------> attribute : " + attribute.getName());
							// A name not yet in the base gets a new attribute that uses this
							// policy's value list directly, so the value loop below finds each
							// value already present and adds nothing.
							IDCAttribute _attribute = _attributes.get(attribute.getName());
							if (_attribute == null) {
								_attribute = new IDCAttribute(attribute.getName());
								_attribute.setLabel(attribute.getLabel());
								_attribute.setIDCAttributeValues(attribute.getIDCAttributeValues());
								_attributes.add(_attribute);
							}
							List<IDCAttributeValue> _attributeValues = _attribute.getIDCAttributeValues();
							if (_attributeValues == null) {
								_attributeValues = new ArrayList<IDCAttributeValue>(); 
								_attribute.setIDCAttributeValues(_attributeValues);
							}
							List<IDCAttributeValue> attributeValues = attribute.getIDCAttributeValues(); 
							if (attributeValues != null) {
								// New values are collected first and added after the loop, so the
								// base list is not changed while it is being scanned.
								List<IDCAttributeValue> valuesToAdd  = new ArrayList<IDCAttributeValue>(); 
								for (IDCAttributeValue attributeValue : attributeValues) {
									boolean found = true;
									String value = attributeValue.getValue();
									if (!StringUtils.isEmpty(value))
									{
										for (IDCAttributeValue _attributeValue : _attributeValues) {
											if (_attributeValue == null) {
												continue;
											}
											String _value = _attributeValue.getValue();
											// found is recomputed for each base value, and the
											// scan stops at the first case-insensitive match.
											found = StringUtils.equalsIgnoreCase(value, _value);
											if (found) {
												break;
											}
										}
										if (!found) {
											valuesToAdd.add(attributeValue);
										}
									}
								}
								_attributeValues.addAll(valuesToAdd);
								logger.fine("------> values : " + _attributeValues);
							}
						}
					}
				}
			}
		}
	
		return new ArrayList<IDCPolicy>(cumulativePolicies.values());
	}

	
	/**
	 * Top-level rows get parentId 0; the ids come from the policy, so it must already have its
	 * snapshot id, role id and parent entity id set.
	 */
	private List<IDCPolicyAttribute> createPolicyAttributes(IDCPolicy policy) {
		return createPolicyAttributes(policy.getCertificationId(), policy.getRoleId(),
				policy.getId(), policy.getParentEntityId(), 0l, policy.getIDCAttributes());
	}
	
	/**
	 * Flattens an attribute tree into rows. Each value becomes one row with a
	 * CERTS_POL_ENT_DEFN_SEQ id and a CERTD_POL_ENT_DEFN_SEQ entity id, and nested values recurse
	 * with parentId set to the parent row's id, parents first. Example: value V holding W1 and W2
	 * gives [V(parent 0), W1(parent V), W2(parent V)].
	 */
	private List<IDCPolicyAttribute> createPolicyAttributes(Long certId, Long roleId, Long policyId,
			Long parentEntityId, Long parentId, IDCAttributes attributes) {
				
		List<IDCPolicyAttribute> policyAttributes = new ArrayList<IDCPolicyAttribute>();
		// A null parentId is treated as top level, which is the same as passing 0.
		if (parentId == null) 
			parentId = 0l;
		
		if (attributes != null) {
			for (IDCAttribute idca : attributes.getAll())
			{
				// Each attribute's value list is iterated directly, so it must not be null.
				for (IDCAttributeValue attributeValue : idca.getIDCAttributeValues())
				{
					String value = attributeValue.getValue();
					IDCPolicyAttribute policyAttribute = new IDCPolicyAttribute();
					policyAttribute.setId(findNextSequenceId("CERTS_POL_ENT_DEFN_SEQ"));
					policyAttribute.setEntityId(findNextSequenceId("CERTD_POL_ENT_DEFN_SEQ"));
					
					policyAttribute.setParentEntityId(parentEntityId);
					policyAttribute.setCertificationId(certId);
					policyAttribute.setRoleId(roleId);
					policyAttribute.setPolicyId(policyId);
					policyAttribute.setParentId(parentId);
					policyAttribute.setAttributeName(idca.getName());
					policyAttribute.setAttributeLabel(idca.getLabel());
					policyAttribute.setAttributeId(idca.getAttributeId());
					policyAttribute.setCertifiable(true);
					// highPrivileged is copied only when set, so the row's default stays for
					// values that leave it null.
					if (attributeValue.getHighPrivileged() != null) {
						policyAttribute.setHighPrivileged(attributeValue.getHighPrivileged());
					}	
					policyAttribute.setAttributeValue(value);
					policyAttribute.setAuditObjective(attributeValue.getAuditObjective());
					policyAttribute.setEntityType(attributeValue.getEntityType());
					policyAttribute.setCategory(attributeValue.getCategory());
					policyAttribute.setDataOwner(attributeValue.getDataOwner());
					policyAttribute.setGlossaryDefinition(attributeValue.getGlossaryDefinition());
					policyAttribute.setGlossaryShortDescription(attributeValue.getGlossaryShortDescription());
					policyAttribute.setIamAttributeValueId(attributeValue.getIamAttributeValueId());
					policyAttribute.setCertified(attributeValue.getCertified());
					policyAttribute.setItemRisk(attributeValue.getItemRisk());
					policyAttribute.setSummaryRisk(attributeValue.getSummaryRisk());
					policyAttribute.setLastCertificationDecision(attributeValue.getLastCertificationDecision());
				    policyAttribute.setCertificationComments(attributeValue.getCertificationComments()) ;
				    policyAttribute.setUdfMap(attributeValue.getUdfMap());
					// Every row built here is flagged as changed since the last certification and
					// stamped with the current time.
					policyAttribute.setChangedSinceLast(true);
				    policyAttribute.setCertificationDate(attributeValue.getCertificationDate());
					policyAttribute.setCertifiedBy(attributeValue.getCertifiedBy());
					
					policyAttribute.setUpdateDate(new Date());
					
					policyAttributes.add(policyAttribute);

					if (attributeValue.getAttributes() != null) {
						policyAttributes.addAll(createPolicyAttributes(certId, roleId, policyId, 
								parentEntityId, policyAttribute.getId(), attributeValue.getAttributes()));
					}

				}
			}
		}
		return policyAttributes;
	}

	/**
	 * Policies absent from previous certifications are kept whole. A policy seen before is kept
	 * only when getIncrementalIDCAttributes returns a non-empty set, which then replaces its
	 * attributes; with carry-forward on it also takes the previous certified flag. Example:
	 * current {P1, P2} and previous {P1} keep P2, and keep P1 only if its attribute comparison
	 * returns something.
	 */
	private List<IDCPolicy> getIncrementalIDCPolicies(List<IDCPolicy> currentPolicies,
			List<IDCPolicy> previousPolicies, boolean incrementalWithPreviousStatus) {
		List<IDCPolicy> policies = new ArrayList<IDCPolicy>();
		
		Map<Long, IDCPolicy> policyMap = new HashMap<Long, IDCPolicy>();
		
		if (previousPolicies != null) {
			for (IDCPolicy policy : previousPolicies) {
				if (policy != null) {
					// Previous policies are indexed by IAM policy id; null entries are skipped
					// here and in the current list.
					policyMap.put(policy.getIamPolicyId(), policy);				
				}
			}
		}
		if (currentPolicies != null) {
			for (IDCPolicy policy : currentPolicies) {
				if (policy != null) {
					IDCPolicy _policy = policyMap.get(policy.getIamPolicyId());
					if (_policy != null) {
						IDCAttributes attributes = getIncrementalIDCAttributes(policy.getIDCAttributes(), 
								_policy.getIDCAttributes(), incrementalWithPreviousStatus);						
						if ((attributes != null) && (attributes.size() > 0)) {
							policy.setIDCAttributes(attributes);
							// Set flag for last certification if carry forward is set...
							if (incrementalWithPreviousStatus) {
								policy.setCertified(_policy.getCertified());
							}
							policies.add(policy);
						} else {
							logger.fine(" no attributes have been updated for policy :" + policy.getName() + " it wont be included in certification.");
						}
					} else {
						policies.add(policy);
					}
				}
			}
		}
		
		return policies;
	}

	/**
	 * Fills policy's IDCAttributes from the stored attribute rows for its certification, role and
	 * policy id. Top-level rows become values grouped by attribute name, and nested rows become
	 * each value's own attribute set. Values are appended to attributes already on the policy; a
	 * null policy or no rows leaves it unchanged.
	 */
	@Override
	public void loadPolicyDetails(IDCPolicy policy) {
		if (policy != null) {
			logger.fine("---> loading policy: " + policy.getName());
						
			List<IDCPolicyAttribute> policyAttributes = idcPolicyDao.getIDCPolicyAttributesByCertification(
				policy.getCertificationId(), policy.getRoleId(), policy.getId());
			
			// Only top-level rows (parentId 0) come back, each holding its children; the list
			// passed in is reduced in the process.
			policyAttributes = constructPolicyAttributeHierarchy(policyAttributes, null);
						
			IDCAttributes attributes = null;
			for (IDCPolicyAttribute pa : policyAttributes) {
				attributes = policy.getIDCAttributes();
				if (attributes == null) {
					attributes = new IDCAttributes();
					policy.setIDCAttributes(attributes);
				}
				// A newly created attribute is not in the map until the put below, so that put
				// must follow the value being added.
				IDCAttribute attribute = attributes.get(pa.getAttributeName());
				if (attribute == null) {
					attribute = new IDCAttribute(pa.getAttributeName());
					attribute.setAttributeId(pa.getAttributeId());
					attribute.setLabel(pa.getAttributeLabel());
					attribute.setIDCAttributeValues(new ArrayList<IDCAttributeValue>());
				}
				IDCAttributeValue attributeValue = new IDCAttributeValue();
				attributeValue.setId(pa.getId());
				attributeValue.setValue(pa.getAttributeValue());
				attributeValue.setGlossaryDefinition(pa.getGlossaryDefinition());
				attributeValue.setGlossaryShortDescription(pa.getGlossaryShortDescription());
				// set iam attribute ID
				attributeValue.setIamAttributeValueId(pa.getIamAttributeValueId());
				attributeValue.setCertified(pa.getCertified());
				attributeValue.setHighPrivileged(pa.getHighPrivileged());
				attributeValue.setCertificationComments(pa.getCertificationComments());
				attributeValue.setCertifiedBy(pa.getCertifiedBy());
				attributeValue.setCertificationDate(pa.getCertificationDate());
				attributeValue.setStatusEndDate(pa.getStatusEndDate());
				attributeValue.setRemediationStatus(pa.getRemediationStatus());
				
				attribute.getIDCAttributeValues().add(attributeValue);
				if ( pa.getPolicyAttributes() != null && 
					pa.getPolicyAttributes().size() > 0) {
					attributeValue.setAttributes(createIDCPolicyAttributes(pa.getPolicyAttributes()));
				}
				attributes.put(attribute);
			}		
		}
	}

		
	/**
	 * Same mapping as loadPolicyDetails for nested rows, recursing on each row's children. It
	 * copies remediation comments and date, but not the label, certifier or status end date.
	 */
	private IDCAttributes createIDCPolicyAttributes(
			List<IDCPolicyAttribute> policyAttributes) {
		IDCAttributes attributes = new IDCAttributes();
		
		for (IDCPolicyAttribute pa : policyAttributes) {
			IDCAttribute attribute = attributes.get(pa.getAttributeName());
			if (attribute == null) {
				attribute = new IDCAttribute(pa.getAttributeName());
				attribute.setAttributeId(pa.getAttributeId());
				attribute.setIDCAttributeValues(new ArrayList<IDCAttributeValue>());
			}
			IDCAttributeValue attributeValue = new IDCAttributeValue();
			attributeValue.setId(pa.getId());
			attributeValue.setValue(pa.getAttributeValue());
			attributeValue.setGlossaryDefinition(pa.getGlossaryDefinition());
			attributeValue.setGlossaryShortDescription(pa.getGlossaryShortDescription());
			attributeValue.setIamAttributeValueId(pa.getIamAttributeValueId());
			attributeValue.setCertified(pa.getCertified());
			attributeValue.setHighPrivileged(pa.getHighPrivileged());
			attributeValue.setCertificationComments(pa.getCertificationComments());
			attributeValue.setCertificationDate(pa.getCertificationDate());
			attributeValue.setRemediationComments(pa.getRemediationComments());
			attributeValue.setRemediationStatus(pa.getRemediationStatus());
			attributeValue.setRemediationDate(pa.getRemediationDate());
			attribute.getIDCAttributeValues().add(attributeValue);
			if ( pa.getPolicyAttributes() != null && 
					pa.getPolicyAttributes().size() > 0) {
					attributeValue.setAttributes(createIDCPolicyAttributes(pa.getPolicyAttributes()));
			}			
			attributes.put(attribute);			
		}
		
		return attributes;
	}

	/**
	 * Turns flat rows into a tree by parentId, with 0 as the root level when parent is null.
	 * Matched rows are removed from the input before recursing, so each row is placed once and
	 * deeper levels scan fewer rows. Example: A(0), B(A), C(B) gives [A], with A holding B and B
	 * holding C; rows whose parent never appears stay in the input list.
	 */
	private List<IDCPolicyAttribute> constructPolicyAttributeHierarchy(
			List<IDCPolicyAttribute> policyAttributes, IDCPolicyAttribute parent) {
		Long parentId = (parent == null)? 0 : parent.getId();
		List<IDCPolicyAttribute> _hierarchy = new ArrayList<IDCPolicyAttribute>();
		for (IDCPolicyAttribute pa : policyAttributes) {
			// getParentId() is compared with equals, so every row must carry a non-null parent id.
			if (pa.getParentId().equals(parentId)) {
				_hierarchy.add(pa);
			}
		}
		
		policyAttributes.removeAll(_hierarchy);
		
		for (IDCPolicyAttribute pa : _hierarchy) {
			pa.setPolicyAttributes(constructPolicyAttributeHierarchy(policyAttributes, pa));	
		}
		
		return _hierarchy;
	}

	@Override
	public List<IDCPolicy> getPolicies(Long certificationId, Long roleId) {
		return idcPolicyDao.getIDCPoliciesByRole(certificationId, roleId);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Long getRolePolicyEntitlementCount(Long certificationId, Long roleId, 
		Map<String, Object> filters) {
		if (filters == null) {
			filters = new HashMap<String, Object>();
		}
		filters.put("certificationId", certificationId);
		filters.put("roleId", roleId);
		Long total = idcPolicyDao.getFilteredRoleEntitlementCount(filters);
		return total;
	}

	@Override
	public List<Long> getRoleIdsByCertification(Long certificationId, Map<String, Object> filters) {
		if (filters == null) {
			filters = new HashMap<String, Object> ();
		}
		filters.put("certificationId", certificationId);
		
		return idcRoleDao.getRoleIdsByCertificationAndFilter(filters); 		
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IDCRoleUser> getRoleMembersByBatch(Long certificationId, String taskUid,  
			Long roleEntityId, PaginationContext context, SearchCriteria sc) {
		
		IDCRole role = roleCertificationDao.getIDCertRoleByEntityId(roleEntityId);
		Long roleId = role.getId();		

		// The user UDF filters pulled from the search criteria are used both in the query and when
		// loading each member's UDF data.
		Map<String, Object> userUDFs = filterCatalogUDF(sc, EntityType.USER);

		List<IDCRoleUser> roleUsers = roleCertificationDao.getRoleMembers(certificationId, taskUid, roleId, sc, context, userUDFs);
		// UDF data is attached to the list returned by the clone call. If cloning or a UDF lookup
		// throws, the method logs it and returns at once, skipping the request id step below.
		if (roleUsers != null && !roleUsers.isEmpty()){
			try {
				roleUsers = DaoUtils.cloneIDCObjects(roleUsers, IDCRoleUser.class);
				
				for (IDCUser u : roleUsers) {
					u.setUDFData(udfUserDao.getUDFMap(u.getId(), userUDFs));
				}
				
			} catch (Exception e) {
				logger.severe("Exception while cloning IDCUserRole list: " + e.getMessage());
				return roleUsers;
			}		
		}
		
		if ((roleUsers != null)	&& (!roleUsers.isEmpty())) {
			for (IDCRoleUser ru : roleUsers) {
				// Only members provisioned through a request get a request id, looked up from
				// their provisionedBy key.
				if ((ru.getProvisioningMethod() != null)
						&& (ru.getProvisioningMethod().equals(RiskConstants.PROVISIONING_METHOD_REQUEST))) {
					ru.setRequestId(getRequestIdByRequestKey(ru.getProvisionedBy()));
				}
			}
		}
		return roleUsers;
	}

	@Override
	public List<IDCPolicyAttributeWrapper> getRolePolicyEntitlementsByBatch(
			Long certificationId, String taskUid, Long roleEntityId,
			PaginationContext context, SearchCriteria sc) {
		
		IDCRole role = roleCertificationDao.getIDCertRoleByEntityId(roleEntityId);
		Long roleId = role.getId();
				
		Map<String, Object> udfMap = filterCatalogUDF(sc, EntityType.ROLE);

		List<IDCPolicyAttributeWrapper> list = roleCertificationDao.getPolicyAttributeWrappers(certificationId, taskUid, roleId, sc, context, udfMap);

		// The map is keyed by wrapper and keeps insertion order, so its values feed the bulk query
		// and its keys are the objects that receive the flag.
		LinkedHashMap<IDCPolicyAttributeWrapper, Long> hierEntRelationMap = new LinkedHashMap<IDCPolicyAttributeWrapper, Long>();
		if (list != null && list.size() > 0) {
			for (IDCPolicyAttributeWrapper idcPolicyAttributeWrapper : list) {
				
				Long id = null;
				if (EntityType.POLICY_ATTRIBUTE_VALUE.equals(idcPolicyAttributeWrapper.getEntityType()))
				{
					id = idcPolicyAttributeWrapper.getAttributeValueId();
					hierEntRelationMap.put(idcPolicyAttributeWrapper, idcPolicyAttributeWrapper.getCatalogEntityKey());
				}
				if (id != null) {
					idcPolicyAttributeWrapper.setUdfMap(idcCatalogUDFDao.getEntityUDFMap(id, EntityType.POLICY_ATTRIBUTE_VALUE));				
				}	
			}
			
			if (!hierEntRelationMap.isEmpty())	{
				Map <Long, Boolean> hierBooleanMap = identityCertificationDao.getEntitlementHierarchicalList(
						hierEntRelationMap.values(), OIMType.Entitlement);
				
				for (BaseCatalog obj: hierEntRelationMap.keySet()) {
					obj.setHierarchical(hierBooleanMap.get(obj.getCatalogEntityKey()));
				}
			}	
		}
		return list;
	}

	@Override
	public Long getRoleMemberCount(Long certificationId, String taskUid,
			Long roleEntityId, SearchCriteria sc) {
		List<IDCRoleUser> roleMembers = getRoleMembersByBatch(certificationId, taskUid, roleEntityId, null, sc);
		if (roleMembers != null) {
			return new Long(roleMembers.size());
		}
		return 0l;
	}

	@Override
	public Long getRolePolicyEntitlementCount(Long certificationId,
			String taskUid, Long roleEntityId, SearchCriteria sc) {
		List<IDCPolicyAttributeWrapper> policyEntitlements = getRolePolicyEntitlementsByBatch(certificationId, taskUid, roleEntityId, null, sc);
		if (policyEntitlements != null) {
			return new Long(policyEntitlements.size());
		}
		return 0l;
	}

	@Override
	public List<Long> getRoleMemberIdsByFilter(Long certificationId, String taskUid,
			Long roleEntityId, SearchCriteria criteria) {
		List<Long> memberIds = new ArrayList<Long>();  
		List<IDCRoleUser> roleMembers = getRoleMembersByBatch(certificationId, taskUid, roleEntityId, null, criteria);
		if (roleMembers != null) {
			for (IDCRoleUser roleMember : roleMembers) {
				memberIds.add(roleMember.getEntityId());
			}
		}
		return memberIds;
	}

	@Override
	public void updateSelectedRoleMemberStatus(Long certificationId,
			String taskUid, Long roleEntityId, List<Long> userEntityIds, Integer status,
			Date endDate, String comments) {
		
		IDCRole role = roleCertificationDao.getIDCertRoleByEntityId(roleEntityId);
		Long roleId = role.getId();
		if (userEntityIds != null) {
			for (Long userEntityId : userEntityIds) {
				certifyRoleMember(certificationId, taskUid, roleId, userEntityId, status, endDate, comments);	
			}
		}
	}

	/**
	 * Writes the member's decision row first, with the given status, end date and comments, the
	 * current time and the current user, keeping the stored last reviewer. It then resolves the
	 * task uid and records the same decision as a task action.
	 */
	private void certifyRoleMember(Long certificationId, String taskUid,
			Long roleId, Long userEntityId, Integer certified, Date endDate,
			String comments) {
		IDCRoleUser currentMember = roleCertificationDao.getRoleMemberByEntityId(userEntityId);
		if (currentMember == null) {
			// We got invalid user entity id.
			String certName = LRB.getLocalizedStringByContextLocale("IAM-8010036", null);
			throw new InvalidArgumentException(IDCRoleUser.class, userEntityId, certName, certificationId, taskUid);
		}
		
		IDCRoleUser member = new IDCRoleUser();
		member.setCertificationId(certificationId);
		member.setRoleId(roleId);
		member.setId(currentMember.getId());
		member.setCertified(certified);
		member.setStatusEndDate(endDate);
		member.setCertificationComments(comments);
		member.setCertificationDate(new Date());
		member.setCertifiedBy(whoami());
		member.setLastAction(certified);
		member.setLastReviewerId(currentMember.getLastReviewerId());
		member.setEntityId(userEntityId);
		
		roleCertificationDao.certifyRoleMember(member);
		
		// The resolved uid can differ from the one passed in; the task action is keyed on the
		// resolved one.
		taskUid = findLatestTaskUid(taskUid, currentMember, EntityType.ROLE_USER, certificationId);
		
		member.setLastReviewerTaskUid(taskUid);
		
		certificationTaskDao.updateTaskActionJDBC(taskUid, member.getEntityId(), 
				EntityType.ROLE_USER, member.getCertified(), member.getCertificationComments(), 
				null, member.getCertificationDate(), endDate);
	}

	@Override
	public void updateSelectedRoleMemberComments(Long certificationId,
			String taskUid, Long roleEntityId, List<Long> userEntityIds, String comments) {
		
		IDCRole role = roleCertificationDao.getIDCertRoleByEntityId(roleEntityId);
		Long roleId = role.getId();
		if (userEntityIds != null) {
			for (Long userEntityId : userEntityIds) {
				updateRoleMemberComments(certificationId, taskUid, roleId, userEntityId, comments);	
			}
		}
		
	}

	/**
	 * Only the comments change: status, end date and certification date come from the stored row,
	 * while the certifier becomes the current user.
	 */
	private void updateRoleMemberComments(Long certificationId, String taskUid,
			Long roleId, Long userEntityId, String comments) {
		IDCRoleUser currentMember = roleCertificationDao.getRoleMemberByEntityId(userEntityId);
		if (currentMember == null) {
			// We got invalid user entity id.
			String certName = LRB.getLocalizedStringByContextLocale("IAM-8010036", null);
			throw new InvalidArgumentException(IDCRoleUser.class, userEntityId, certName, certificationId, taskUid);
		}
		
		IDCRoleUser member = new IDCRoleUser();
		member.setCertificationId(certificationId);
		member.setRoleId(roleId);
		member.setId(currentMember.getId());
		member.setCertified(currentMember.getCertified());
		member.setStatusEndDate(currentMember.getStatusEndDate());
		member.setCertificationComments(comments);
		member.setCertificationDate(currentMember.getCertificationDate());
		member.setCertifiedBy(whoami());
		member.setLastAction(currentMember.getCertified());
		member.setLastReviewerId(currentMember.getLastReviewerId());
		member.setEntityId(userEntityId);
		
		roleCertificationDao.updateRoleMemberComments(member);
		
		taskUid = findLatestTaskUid(taskUid, currentMember, EntityType.ROLE_USER, certificationId);
		
		member.setLastReviewerTaskUid(taskUid);
		
		certificationTaskDao.updateTaskActionJDBC(taskUid, member.getEntityId(), 
				EntityType.ROLE_USER, member.getCertified(), member.getCertificationComments(), 
				null, member.getCertificationDate(), member.getStatusEndDate());
	}

	@Override
	public void updateSelectedRolePolicyStatus(Long certificationId, String taskUid,
			Long roleEntityId, List<Long> policyEntityIds,
			List<Long> attributeValueEntityIds, Integer status,
			Date endDate, String comments) {
		IDCRole role = roleCertificationDao.getIDCertRoleByEntityId(roleEntityId);
		Long roleId = role.getId();
		
		if (policyEntityIds != null) {
			for (int i = 0; i < policyEntityIds.size(); i ++) {
				Long policyEntityId = policyEntityIds.get(i);
				IDCPolicy policy = new IDCPolicy();
				policy.setEntityId(policyEntityId);
				policy.setRoleId(roleId);
				policy.setCertificationId(certificationId);
				policy.setCertified(status);
				policy.setCertificationDate(new Date());
				policy.setStatusEndDate(endDate);
				policy.setCertificationComments(comments);
				policy.setCertifiedBy(whoami());
				
				certifyPolicy(certificationId, taskUid, policy);
			
			}
		}
		if (attributeValueEntityIds != null) {
			for (int j = 0; j < attributeValueEntityIds.size(); j ++)
			{
				Long valueEntityId = attributeValueEntityIds.get(j);
				IDCPolicyAttribute pa = new IDCPolicyAttribute();
				pa.setEntityId(valueEntityId);
				pa.setCertificationId(certificationId);
				pa.setRoleId(roleId);				
				pa.setCertified(status);
				pa.setCertificationComments(comments);
				pa.setCertificationDate(new Date());
				pa.setStatusEndDate(endDate);
				pa.setCertifiedBy(whoami());
			
				certifyPolicyAttribute(certificationId, taskUid, pa);
			}
		}
	}


	@Override
	public void updateSelectedRolePolicyComments(Long certificationId, String taskUid,
			Long roleEntityId, List<Long> policyEntityIds,
			List<Long> attributeValueEntityIds, String comments) {

		IDCRole role = roleCertificationDao.getIDCertRoleByEntityId(roleEntityId);
		Long roleId = role.getId();
		
		if (policyEntityIds != null) {
			for (int i = 0; i < policyEntityIds.size(); i ++) {
				Long policyEntityId = policyEntityIds.get(i);
				IDCPolicy policy = new IDCPolicy();
				policy.setEntityId(policyEntityId);
				policy.setRoleId(roleId);
				policy.setCertificationId(certificationId);
				policy.setCertificationComments(comments);
				
				updatePolicyComments(certificationId, taskUid, policy);
			}
		}

		if (attributeValueEntityIds != null) {
			for (int j = 0; j < attributeValueEntityIds.size(); j ++)
			{
				Long valueEntityId = attributeValueEntityIds.get(j);
				IDCPolicyAttribute pa = new IDCPolicyAttribute();
				pa.setEntityId(valueEntityId);
				pa.setCertificationId(certificationId);
				pa.setRoleId(roleId);
				pa.setCertificationComments(comments);
			
				updatePolicyAttributeComments(certificationId, taskUid, pa);
			}
		}

	}


	/**
	 * Takes the snapshot id and reviewer fields from the stored row, writes the status, then
	 * records a task action dated now with a null end date. The stored row is dereferenced without
	 * a check, so the entity id must exist.
	 */
	public void certifyPolicy(final long certificationId, 
			String taskUid, final IDCPolicy policy) {
		
		IDCPolicy currentPolicy = roleCertificationDao.getRolePolicyByEntityId(policy.getEntityId());

		policy.setId(currentPolicy.getId());
		// Mark last action.
		policy.setLastAction(policy.getCertified());
		policy.setLastReviewerId(currentPolicy.getLastReviewerId());
		policy.setLastReviewerTaskUid(currentPolicy.getLastReviewerTaskUid());
		roleCertificationDao.updateRolePolicyStatus(policy);
		
		taskUid = findLatestTaskUid(taskUid, currentPolicy, EntityType.POLICY, certificationId);
				
		certificationTaskDao.updateTaskActionJDBC(taskUid, policy.getEntityId(), 
				EntityType.POLICY, policy.getCertified(), policy.getCertificationComments(), 
				null, new Date(), null);
		
		boolean certifyPolicyAttributes = false;
		// Example: STATUS_CERTIFIED leaves the attribute values untouched, while a revoke, any
		// other status or null is pushed down to all of the policy's attribute values.
		if (policy.getCertified() != null && policy.getCertified().equals(STATUS_CERTIFIED)) {
			// Do not update policy attributes...
			certifyPolicyAttributes = false;
		} else {
			// Not certified - then update policy children. 
			certifyPolicyAttributes = true;
		}
		
		if (certifyPolicyAttributes) {
			// Update attributes.
			if (policy.getCertified() == null) {
				// If certified status is reset to null, then remove decision data.
				policy.setCertificationDate(null);
				policy.setCertifiedBy(null);
			}
			roleCertificationDao.certifyPolicyAttributes(policy);
			// The resolved task uid is set here so the attributes' task actions are recorded under
			// the same task as the policy.
			policy.setLastReviewerTaskUid(taskUid);
			roleCertificationDao.updatePolicyAttributeTaskAction(policy);

		}	
		
	}

	/**
	 * Records the attribute decision and its task action, then reconciles the parent policy. The
	 * parent becomes CERTIFIED when it has no status and the attribute got one, or when it is not
	 * certified and the attribute got a different non-null status. Example: parent revoked and
	 * attribute certified sets the parent to CERTIFIED; parent revoked and attribute revoked
	 * leaves it unchanged.
	 */
	public void certifyPolicyAttribute(final long certificationId,
			String taskUid, final IDCPolicyAttribute pa) {
		IDCPolicyAttribute currentPa = roleCertificationDao.getRolePolicyAttributeByEntityId(pa.getEntityId());
		// The requested status is kept before any stored fields are copied in, so the parent check
		// uses the reviewer's new value.
		Integer certified = pa.getCertified();
		pa.setPolicyId(currentPa.getPolicyId());
		pa.setEntityId(currentPa.getEntityId());
		pa.setLastAction(certified);
		pa.setLastReviewerId(currentPa.getLastReviewerId());
		pa.setLastReviewerTaskUid(currentPa.getLastReviewerTaskUid());
		
		roleCertificationDao.updateRolePolicyAttributeStatus(pa);
		
		taskUid = findLatestTaskUid(taskUid, currentPa, EntityType.POLICY_ATTRIBUTE_VALUE, certificationId);
		
		certificationTaskDao.updateTaskActionJDBC(taskUid, pa.getEntityId(), 
				EntityType.POLICY_ATTRIBUTE_VALUE, pa.getCertified(), pa.getCertificationComments(), 
				null, new Date(), pa.getStatusEndDate());
		
		// The parent is read after the attribute write, using the policy id copied from the stored
		// attribute row.
		IDCPolicy currentPolicy = roleCertificationDao.getRolePolicyById(pa.getCertificationId(),
				pa.getRoleId(), pa.getPolicyId());
		Integer policyStatus = currentPolicy.getCertified();
		if (((policyStatus == null) && (certified != null) ||
			((!STATUS_CERTIFIED.equals(policyStatus) && (certified != null) && (!certified.equals(policyStatus))))))
		{
			IDCPolicy policy = new IDCPolicy();
			policy.setCertificationId(pa.getCertificationId());
			policy.setRoleId(pa.getRoleId());
			policy.setId(pa.getPolicyId());
			policy.setEntityId(currentPolicy.getEntityId());
			policy.setCertified(STATUS_CERTIFIED);
			// The parent's own decision is written with empty comments and the attribute's
			// certifier and end date.
			policy.setCertificationComments("");
			policy.setCertificationDate(new Date());
			policy.setCertifiedBy(pa.getCertifiedBy());
			policy.setLastAction(policy.getCertified());
			policy.setLastReviewerId(pa.getLastReviewerId());
			policy.setLastReviewerTaskUid(pa.getLastReviewerTaskUid());
			policy.setStatusEndDate(pa.getStatusEndDate());
			logger.fine("policy is open or not certified with certified attributes,certifying the policy:" 
					+ policy.getId());
			roleCertificationDao.updateRolePolicyStatus(policy);
			taskUid = findLatestTaskUid(taskUid, currentPolicy, EntityType.POLICY, certificationId);
			certificationTaskDao.updateTaskActionJDBC(taskUid, policy.getEntityId(), 
					EntityType.POLICY, policy.getCertified(), policy.getCertificationComments(), 
					null, new Date(), policy.getStatusEndDate());
		} 
	}
	
	/**
	 * Only comments change: status, date, certifier and end date are copied from the stored row
	 * before the write, and the task action reuses those stored values.
	 */
	public void updatePolicyComments(final long certificationId, String taskUid, final IDCPolicy policy) {
				
		IDCPolicy currentPolicy = roleCertificationDao.getRolePolicyByEntityId(policy.getEntityId());

		policy.setId(currentPolicy.getId());
		// Mark last action.
		policy.setLastAction(policy.getCertified());
		policy.setLastReviewerId(currentPolicy.getLastReviewerId());
		policy.setLastReviewerTaskUid(currentPolicy.getLastReviewerTaskUid());
		// retain old decisions...
		policy.setCertified(currentPolicy.getCertified());
		policy.setCertificationDate(currentPolicy.getCertificationDate());
		policy.setCertifiedBy(currentPolicy.getCertifiedBy());
		policy.setStatusEndDate(currentPolicy.getStatusEndDate());
		roleCertificationDao.updateRolePolicyStatus(policy);
		
		taskUid = findLatestTaskUid(taskUid, currentPolicy, EntityType.POLICY, certificationId);
				
		certificationTaskDao.updateTaskActionJDBC(taskUid, policy.getEntityId(), 
				EntityType.POLICY, policy.getCertified(), policy.getCertificationComments(), 
				null, policy.getCertificationDate(), policy.getStatusEndDate());
		
	}

	/**
	 * Same as updatePolicyComments for an attribute value; lastAction and the decision fields all
	 * take the stored status so nothing but comments changes.
	 */
	public void updatePolicyAttributeComments(final long certificationId,
			String taskUid, final IDCPolicyAttribute pa) {
		IDCPolicyAttribute currentPa = roleCertificationDao.getRolePolicyAttributeByEntityId(pa.getEntityId());

		pa.setPolicyId(currentPa.getPolicyId());
		pa.setEntityId(currentPa.getEntityId());
		pa.setLastAction(currentPa.getCertified());
		pa.setLastReviewerId(currentPa.getLastReviewerId());
		pa.setLastReviewerTaskUid(currentPa.getLastReviewerTaskUid());
		// retain old decisions...
		pa.setCertified(currentPa.getCertified());
		pa.setCertificationDate(currentPa.getCertificationDate());
		pa.setCertifiedBy(currentPa.getCertifiedBy());
		pa.setStatusEndDate(currentPa.getStatusEndDate());

		roleCertificationDao.updateRolePolicyAttributeStatus(pa);
		
		taskUid = findLatestTaskUid(taskUid, currentPa, EntityType.POLICY_ATTRIBUTE_VALUE, certificationId);
		
		certificationTaskDao.updateTaskActionJDBC(taskUid, pa.getEntityId(), 
				EntityType.POLICY_ATTRIBUTE_VALUE, pa.getCertified(), pa.getCertificationComments(), 
				null, pa.getCertificationDate(), pa.getStatusEndDate());
		
		
	}

	@Override
	public String initializeCertificationTask(final IdentityCertification idc, final AbstractEntity certifier) {		
		String taskUid = certificationTaskManager.createTask(null, null, certifier, idc);
		
		// Set default state of line items and update them with the taskUid.
		roleCertificationDao.updateDecisionTablesWithTaskUid(idc.getId(), taskUid, certifier.getId());
		roleCertificationDao.initializeRoleCertificationTasks(idc.getId());
		
		return taskUid;
	}

	@Override
	public List<IDCRole> getIDCRolesByBatch(Long certificationId, String taskUid,
			PaginationContext context, SearchCriteria sc, boolean excludeReassignedLineItems) {		

		Map<String, Object> udfMap = filterCatalogUDF(sc, EntityType.ROLE);
		List<IDCRole> list = roleCertificationDao.getIDCRolesByBatch(certificationId, taskUid, sc, 
				excludeReassignedLineItems, udfMap, context);
		
		if (list != null && !list.isEmpty()) {
			list = DaoUtils.cloneIDCRoleList(list);
			
			for (IDCRole r : list) {
				// set UDFs
				r.setUdfMap(idcCatalogUDFDao.getEntityUDFMap(r.getId(), EntityType.ROLE));
			}
		}

		return list;
	}

	@Override
	public long getIndexForIDCRole(Long certificationId, 
			String taskUid, long roleEntityId, PaginationContext context, SearchCriteria sc) {
		
		// The -1 is only a starting value; the result is whatever the DAO returns.
		long roleIdx = -1;
		Map<String, Object> udfMap = filterCatalogUDF(sc, EntityType.ROLE);
		roleIdx = roleCertificationDao.getIndexForIDCRole(certificationId, taskUid, roleEntityId, sc, udfMap, context);		
		return roleIdx;
	}

	@Override
	public Long getFilteredRoleCountByCertification(Long certId,
			String taskUid, SearchCriteria sc, boolean excludeReassignedLineItems) {
		return roleCertificationDao.getFilteredRoleCountByCertification(certId, taskUid, sc, excludeReassignedLineItems);
	}

	@Override
	public void certifyRoles(Long certId, String taskUid,
			List<Long> roleIds, Integer certified, String comments) { 
		if (roleIds != null && !roleIds.isEmpty()) {
			for (Long id : roleIds) {
				certifyRole(certId, taskUid, id, certified, comments);
			}
		}
	}
	
	/**
	 * Loads the role row (task-scoped when a task uid is given) and returns early, writing
	 * nothing, for delegated or reassigned roles. Otherwise it writes the task action and role
	 * decision, then cascades to members, policies and attribute values.
	 */
	private void certifyRole(Long certificationId, String taskUid, Long entityId, 
			Integer certified, String comments) {
		
		IDCRole currentRole = getIDCertRoleByEntityId(entityId, taskUid);
		if (currentRole == null) {
			// We got invalid role entity id. 
			String certName = LRB.getLocalizedStringByContextLocale("IAM-8010036", null);
			throw new InvalidArgumentException(IDCRole.class, entityId, certName, certificationId, taskUid);
		}
		
		Long roleId = currentRole.getId();
		
		IDCRole role = new IDCRole();
		role.setId(roleId);
		role.setEntityId(entityId);
		role.setCertificationId(certificationId);				
		// Only the claimed, revoked and abstained values are kept; any other value becomes null,
		// which clears the role's own decision.
		if (LINE_ITEM_CLAIMED.equals(certified)) {
			role.setCertified(LINE_ITEM_CLAIMED);
		} else if (LINE_ITEM_REVOKED.equals(certified)) {
			role.setCertified(LINE_ITEM_REVOKED);
		} else if (LINE_ITEM_ABSTAINED.equals(certified)) {
			role.setCertified(LINE_ITEM_ABSTAINED);
		} else {
			role.setCertified(null);
		}
		role.setLastAction(role.getCertified());
		role.setCertificationComments(comments);
		role.setCertificationDate(new Date());
		role.setCertifiedBy(whoami());

		Integer currentStatus = currentRole.getCertified(); 
		// The delegated check applies only when a task uid is given, so a call without a task can
		// still decide a delegated role.
		if (((taskUid != null) && (currentStatus != null)) &&
			(currentStatus.equals(LINE_ITEM_DELEGATED))) {
			logger.info(" role entity id:" + entityId + " is delegated in task:" + taskUid + " cannot be certified again, certification id:" + certificationId);
			return;
		}
		
		if (currentStatus != null && currentStatus.equals(LINE_ITEM_REASSIGNED)) {
			logger.info(" role entity id:" + entityId + " is already reassigned in certification id:" +certificationId);
			return;
		}
		
		// The resolved task uid must be on the role before createRoleAction, which copies it into
		// the action.
		role.setLastReviewerTaskUid(findLatestTaskUid(taskUid, currentRole, EntityType.ROLE, certificationId));
		
		CertificationTaskAction action = createRoleAction(role);		
		certificationTaskDao.updateTaskActionJDBC(action.getTaskUid(), action.getEntityId(), action.getEntityType(),
				action.getAction(), action.getActionComments(), action.getRecipientId(), 
				action.getActionDate(), null);
		
		idcRoleDao.certifyRole(role);
		
		// Propagate the role decision to its children:
		// 1) revoked: child policies, policy attributes and members are revoked too.
		// 2) abstained: child policies, policy attributes and members are abstained too.
		// 3) otherwise, if the status changed: the status of the children is cleared.
		if (certified != null && certified.equals(LINE_ITEM_REVOKED)) {
			// The role object is passed to the child updates, so its status and last action are
			// switched to STATUS_REVOKED before those calls.
			role.setCertified(STATUS_REVOKED);
			role.setLastAction(STATUS_REVOKED);
			
			idcRoleDao.certifyRolePolicies(role, STATUS_REVOKED, null);
			idcRoleDao.certifyRolePolicyAttributes(role, STATUS_REVOKED, null);
			idcRoleDao.certifyRoleMembers(role, STATUS_REVOKED);
			updateRoleChildEntityActions(role, false);	
			
		} else if (certified != null && certified.equals(LINE_ITEM_ABSTAINED)) {
			// All children are marked abstained.
			idcRoleDao.certifyRolePolicies(role, STATUS_ABSTAIN, null);
			idcRoleDao.certifyRolePolicyAttributes(role, STATUS_ABSTAIN, null);
			idcRoleDao.certifyRoleMembers(role, STATUS_ABSTAIN);
			updateRoleChildEntityActions(role, false);	
			
		} else if (hasStatusChanged(currentStatus, certified)) {
			// When hasStatusChanged reports a change, the in-memory role's decision fields are
			// nulled before it is handed to the child updates.
			role.setCertified(null);
			role.setLastAction(null);
			role.setCertificationDate(null);
			role.setCertifiedBy(null);
			role.setCertificationComments(null);
			
			idcRoleDao.certifyRolePolicies(role, null, null);
			idcRoleDao.certifyRolePolicyAttributes(role, null, null);
			idcRoleDao.certifyRoleMembers(role, null);
			updateRoleChildEntityActions(role, false);	
		}
	}

	/**
	 * The action takes the role's status, comments, entity id, task uid and last reviewer id,
	 * dated at the time of the call.
	 */
	private CertificationTaskAction createRoleAction(IDCRole role) {
		CertificationTaskAction action = new CertificationTaskAction();
		action.setAction(role.getCertified());
		action.setActionComments(role.getCertificationComments());
		action.setActionDate(new Date());
		action.setEntityId(role.getEntityId());
		action.setEntityType(EntityType.ROLE);
		action.setTaskUid(role.getLastReviewerTaskUid());
		action.setReviewerId(role.getLastReviewerId());
	
		return action;
	}

	/**
	 * With a task uid, the lookup is limited to that task's rows; without one, it uses the entity
	 * id alone.
	 */
	private IDCRole getIDCertRoleByEntityId(Long entityId, String taskUid) {
		
		IDCRole role = null;
		
		// taskUid may be null or non-null
		if (taskUid == null) {
			role = roleCertificationDao.getIDCertRoleByEntityId(entityId);
		} else {
			role = roleCertificationDao.getIDCertRoleByEntityIdAndTaskId(entityId, taskUid);
		}
		return role;
	}

	/**
	 * Updates task actions for members, policies and attribute values in that order;
	 * certifyRemainingItems is passed unchanged to each.
	 */
	private void updateRoleChildEntityActions(IDCRole role, boolean certifyRemainingItems) {
		// Update role members' task actions
		roleCertificationDao.updateRoleUserTaskAction(role, certifyRemainingItems);
		// Update role policies' task actions
		roleCertificationDao.updateRolePolicyTaskAction(role, certifyRemainingItems);
		// Update role policy attributes' task actions
		roleCertificationDao.updateRolePolicyAttributeTaskAction(role, certifyRemainingItems);		
	}

	@Override
	public void certifyRemainingRoleContent(final Long certificationId, final String taskUid, 
			final List<Long> roleEntityIds, final String comments) {
		
		Long selfCertifyingUser = getDisallowedSelfCertifyingUser(certificationId);
		
		if (roleEntityIds != null && !roleEntityIds.isEmpty()) {		
			for (Long entityId : roleEntityIds) {
				IDCRole currentRole = getIDCertRoleByEntityId(entityId, taskUid);
				if (currentRole == null) {
					// We got invalid role entity id. 
					String certName = LRB.getLocalizedStringByContextLocale("IAM-8010036", null);
					throw new InvalidArgumentException(IDCRole.class, entityId, certName, certificationId, taskUid);
				}
				Long roleId = currentRole.getId();
				IDCRole role = new IDCRole();
				role.setId(roleId);
				role.setEntityId(entityId);
				role.setCertificationId(certificationId);				
				role.setCertified(STATUS_CERTIFIED);
				role.setCertificationComments(comments);
				role.setCertificationDate(new Date());
				role.setCertifiedBy(whoami());
				
				Integer currentStatus = currentRole.getCertified(); 
				if (((taskUid != null) && (currentStatus != null)) &&
					(currentStatus.equals(LINE_ITEM_DELEGATED))) {
					logger.info(" role entity id:" + entityId + " is delegated in task:" + taskUid + " cannot be certified again, certification id:" + certificationId);
					continue;
				}
				
				if (currentStatus != null && currentStatus.equals(LINE_ITEM_REASSIGNED)) {
					logger.info(" role entity id:" + entityId + " is already reassigned in certification id:" +certificationId);
					continue;
				}
				
				role.setLastReviewerTaskUid(findLatestTaskUid(taskUid, currentRole, EntityType.ROLE, certificationId));
				
				// The role itself is certified only when it has no decision yet;
				// its remaining children are certified unless the role is revoked.
				boolean needToCertifyRole = false;
				if (currentStatus == null) {
					needToCertifyRole = true;
				}
				
				// If role not revoked....
				if (!STATUS_REVOKED.equals(currentStatus)) {
					if (needToCertifyRole) {
						idcRoleDao.certifyRole(role);
					}
					idcPolicyDao.certifyRemainingRolePolicies(role, null);
					idcPolicyDao.certifyRemainingRolePoliciesAttributes(role, null);
					idcRoleDao.certifyRemainingRoleMembers(role, null, selfCertifyingUser);
	
					CertificationTaskAction action = createRoleAction(role);
					// The role's task action is written only when the role itself was certified
					// here, but the child task actions are always updated.
					if (needToCertifyRole) {
						certificationTaskDao.updateTaskActionJDBC(action.getTaskUid(), action.getEntityId(), action.getEntityType(),
							action.getAction(), action.getActionComments(), action.getRecipientId(), action.getActionDate(), null);
					}
					updateRoleChildEntityActions(role, true);
				}		
			}
		} else {
			logger.fine(" role entity id list null or empty for certifyRemainingRoleContent");
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Long> getRoleEntityIdsByCertification(Long certificationId, String taskUid, 
			Map<String, Object> filters) {
		if (filters == null) {
			filters = new HashMap<String, Object> ();
		}
		filters.put("certificationId", certificationId);
		
		if (taskUid != null) {
			filters.put("taskUid", taskUid);
		}
		
		return roleCertificationDao.getRoleIdsByCertificationAndFilter(filters); 	
	}

	@Override
	public List<Long> getRoleEntityIdsByCertification(Long certificationId,
			String taskUid, SearchCriteria criteria) {
	
		List<Long> roleEntityIds = new ArrayList<Long>();
		List<IDCRole> roles = getIDCRolesByBatch(certificationId, taskUid, null, criteria, true);
		if ((roles != null) && (!roles.isEmpty())) {
			for (IDCRole role : roles) {
				roleEntityIds.add(role.getEntityId());
			}
		}
		return roleEntityIds;
	}

	@Override
	public void updateRoleCertificationComments(Long certId, String taskUid, List<Long> roleEntityIds,
			String comments) {
		if (roleEntityIds != null && !roleEntityIds.isEmpty()) {
			roleCertificationDao.updateRoleDecisionTable(roleEntityIds, comments);
			if (taskUid == null) {
				// we need to get task id for each item.
				for (Long id : roleEntityIds) {
					IDCRole currentRole = roleCertificationDao.getIDCertRoleByEntityId(id);
					if (currentRole == null) {
						// We got invalid role entity id. 
						String certName = LRB.getLocalizedStringByContextLocale("IAM-8010036", null);
						throw new InvalidArgumentException(IDCRole.class, id, certName, certId, taskUid);
					}
					List<Long> eidList = new ArrayList<Long>();
					eidList.add(id);
					roleCertificationDao.updateRoleTaskCommentsByEntityIdsAndTaskId(eidList, 
						currentRole.getLastReviewerTaskUid(), comments);
				}
			} else {
			
				roleCertificationDao.updateRoleTaskCommentsByEntityIdsAndTaskId(roleEntityIds, taskUid, comments);
			}
		} else {
			logger.fine(" empty role entity ids for updating role comments, cert id:" + certId);
		}
	}

	@Override
	public void setIdcRoleDao(IdcRoleDao idcRoleDao) {
		this.idcRoleDao = idcRoleDao;
		
	}

	@Override
	public void setIdcPolicyDao(IdcPolicyDao idcPolicyDao) {
		this.idcPolicyDao = idcPolicyDao;
		
	}

	public void setRoleCertificationDao(RoleCertificationDao roleCertificationDao) {
		this.roleCertificationDao = roleCertificationDao;
	}	

	@Override
	public List<Long> activeLineItemFilterPhaseOne(
			Collection<Long> lineItemEntityIds, String currentTaskUid) {
		// Filters the given role line items by the phase-one state, using the current task uid.
		List<Long> activeEntityIds = activeLineItemFilter(lineItemEntityIds, currentTaskUid, 
				STATE_PHASE_1, EntityType.ROLE);				
		return activeEntityIds;
	}

	@Override
	public List<Long> undelegationFilterPhaseOne(Collection<Long> lineItemEntityIds,
			String currentTaskUid) {
		List<Long> delegatedEntityIds = undelegationLineItemFilter(lineItemEntityIds, currentTaskUid, 
				STATE_PHASE_1, EntityType.ROLE);				
		return delegatedEntityIds;
	}

	@Override
	public String delegateItems(IdentityCertification idc, String currentTaskUid, Long lastReviewerId,
			Long recipientId, List<Long> entityIds, String comments) {
		
		User _delegatedReviewer = userService.getUser(recipientId);
		
		// One timestamp is shared by the task and all updated rows so they record the same action
		// date.
		Date actionDate = new Date();
		String delegatedTaskUid = certificationTaskManager.delegateEntities(idc, lastReviewerId, entityIds,
				EntityType.ROLE, _delegatedReviewer, comments, actionDate, currentTaskUid);
		
		roleCertificationDao.updateRoleTaskInfoForEntities(LINE_ITEM_DELEGATED, comments, actionDate, entityIds);
		
		EntityType[] etypes = new EntityType [] {EntityType.ROLE_USER, EntityType.POLICY, EntityType.POLICY_ATTRIBUTE_VALUE};
		
		for (EntityType entityType : etypes) {
			roleCertificationDao.updateRoleTaskInfoForChildrenEntities(LINE_ITEM_DELEGATED, comments, actionDate, entityIds, entityType);	
		}		
	
		return delegatedTaskUid;
	}

	@Override
	public void unDelegateItems(IdentityCertification idc, String currentTaskUid,
			Long lastReviewerId, List<Long> entityIds, String comments) {
		
		// Reverses a delegation: once the task manager is updated, the role rows and their three
		// kinds of child rows get a null status with the new comments and date.
		Date actionDate = new Date();
		certificationTaskManager.unDelegateItems(STATE_PHASE_1, lastReviewerId, entityIds,
				EntityType.ROLE, comments, actionDate, true);		
		
		roleCertificationDao.updateRoleTaskInfoForEntities(null, comments, actionDate, entityIds);
		
		EntityType[] etypes = new EntityType [] {EntityType.ROLE_USER, EntityType.POLICY, EntityType.POLICY_ATTRIBUTE_VALUE};
		
		for (EntityType entityType : etypes) {
			roleCertificationDao.updateRoleTaskInfoForChildrenEntities(null, comments, actionDate, entityIds, entityType);	
		}		
			
	}
	
	@Override
	public String createP1VerificationTask(IdentityCertification idc, Date endDate) {
		Set<CertificationEntity> entitiesToUpdate = new HashSet<CertificationEntity> ();
		List<String> p1vTaskUids = certificationTaskManager.createP1VerificationTask(idc, endDate, entitiesToUpdate);
		roleCertificationDao.updateDecisionTables(entitiesToUpdate);
		return p1vTaskUids != null ? p1vTaskUids.get(0) : null;
	}
	

	@Override
	public String populateRoleCertificationWithItems(IdentityCertification origCert, IdentityCertification newCert, User newReviewer, Set<Long> roleEntityIds) {
		
		createLineItemsAndDetails(roleEntityIds, origCert, newCert);
		String newTaskUid = initializeCertificationTask(newCert, newReviewer);
		return newTaskUid;
	}
	
	/**
	 * For each original role entity id, a new CERTD_ROLE_SEQ entity id is allocated and the role
	 * row is copied as CERTIFIED, with last action CERTIFIED. Its members, policies and attribute
	 * values are then copied under the new parent entity id, keyed by the snapshot role id.
	 */
	private void createLineItemsAndDetails(Set<Long> entityIds, IdentityCertification origCert, IdentityCertification newCert) {
		
		for (Long origUserEid : entityIds) {
			IDCRole role  = roleCertificationDao.getIDCertRoleByEntityId(origUserEid);
			Long newUserEid = findNextSequenceId("CERTD_ROLE_SEQ");
			
			Integer certified = IdentityCertification.STATUS_CERTIFIED;
			Integer lastAction = IdentityCertification.STATUS_CERTIFIED;
			
			roleCertificationDao.copyIDCRole(origCert.getId(), newCert.getId(), origUserEid, newUserEid, certified, lastAction, role.getId());
			roleCertificationDao.copyIDCRoleUsers(origCert.getId(), newCert.getId(), role.getId(), newUserEid);
			roleCertificationDao.copyIDCRolePolicies(origCert.getId(), newCert.getId(), role.getId(), newUserEid);
			roleCertificationDao.copyIDCRolePolicyAttrVal(origCert.getId(), newCert.getId(), role.getId(), newUserEid);			
		}
		
	}
	
	@Override
	public void markItemsReassigned(String origTaskUid, 
		Set<Long> roleEntityIds, EntityType entityType, Long origReviewerId, Long newReviewerId, String comments, Date actionDate) {
		certificationTaskManager.markItemsReassigned(origTaskUid, roleEntityIds, EntityType.ROLE, origReviewerId, newReviewerId, comments);
		List<Long> rolesEidList = new ArrayList<Long>(roleEntityIds);
		roleCertificationDao.updateRoleTaskInfoForEntities(LINE_ITEM_REASSIGNED, comments, actionDate, rolesEidList);
		roleCertificationDao.updateRoleTaskInfoForChildrenEntities(LINE_ITEM_REASSIGNED, comments, actionDate, rolesEidList, EntityType.ROLE_USER);
		roleCertificationDao.updateRoleTaskInfoForChildrenEntities(LINE_ITEM_REASSIGNED, comments, actionDate, rolesEidList, EntityType.POLICY);
		roleCertificationDao.updateRoleTaskInfoForChildrenEntities(LINE_ITEM_REASSIGNED, comments, actionDate, rolesEidList, EntityType.POLICY_ATTRIBUTE_VALUE);
	}

	@Override
	public void insertRoleCertAppInstUDFs(
			List<IDCEndPoint> endpoints) {
		for (IDCEndPoint endpoint : endpoints) {
			if ((endpoint.getUdfMap() != null) && (endpoint.getUdfMap().size() > 0)) {
				idcCatalogUDFDao.insertCatalogUDFs(endpoint.getId(), 
						EntityType.APPLICATION_INSTANCE, endpoint.getUdfMap());			
			}
		}
	}

	@Override
	public List<IDCPolicyAttributeWrapper> getRevokedPolicyAttributes(
			Long certificationId, Long roleId) {
		return roleCertificationDao.getRevokedPolicyAttributes(certificationId, roleId);
	}

}
