/*
 * Keeps an LDAP directory in step when one role stops being a member of another. execute reads the
 * parent and child role keys from the orchestration parameters ("roleParentKey", "roleChildKey")
 * and skips pairs where either role is out of the box. It passes the remaining pairs to
 * revokeRoleMember, which looks up both roles through the EntityManager service and deletes the
 * relation between them. compensate reads the same parameters and passes them to addRoleMember,
 * which re-creates the "LDAPRoleRole" relation. The single and bulk forms run the same steps, with
 * the bulk forms repeating them for each parameter map, and every failure surfaces as an
 * EventFailedException.
 */
package oracle.iam.ldapsync.impl.eventhandlers.membership;

import static oracle.iam.ldapsync.impl.eventhandlers.membership.MembershipLogger.LOGGER;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.utils.Utils;
import oracle.iam.ldapsync.impl.diagnostics.LDAPSyncDiagnostics;
import oracle.iam.ldapsync.impl.eventhandlers.LDAPActionHandler;
import oracle.iam.ldapsync.impl.eventhandlers.role.util.LDAPRoleHandlerUtil;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Serves as the common base of the pre-process and post-process revoke handlers, which add only
 * their own isApplicable checks.
 */
public class RoleMembershipRevokeLDAPHandler extends LDAPActionHandler {

	/**
	 * Always returns false, so no cancellation work is done here.
	 */
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}

	/**
	 * Rolls back a revoke by re-adding each membership through addRoleMember. It applies the same
	 * out-of-the-box filter as execute, so compensation touches exactly the pairs that execute
	 * would have handled.
	 */
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {

		final String METHOD_NAME = "compensate";

		LOGGER.entering(this.getClass().getName(), METHOD_NAME, new Object[] { processId, eventId, orchestration });

		try {

			HashMap<String, Serializable> contextParams = null;

			// A single orchestration carries one parameter map; a null map is passed over silently
			// here, whereas execute treats it as an error.
			if (orchestration instanceof Orchestration) {

				contextParams = orchestration.getParameters();

				if (contextParams != null) {

					String roleKey = (String) contextParams.get("roleParentKey");
					String roleChildKey = (String) contextParams.get("roleChildKey");
					
					//Do not execute roles when they are out of the box.
					
		            if (LDAPRoleHandlerUtil.isOOTBRole(roleKey) || LDAPRoleHandlerUtil.isOOTBRole(roleChildKey) ) {
		            	// Returning here also skips the exiting log call at the end of the method.
		            	return;
		            }

					addRoleMember(roleKey, roleChildKey);

					LOGGER.fine("Role membership created in LDAP");
				}
			}

			// Each non-null map in the bulk array is re-added in turn; if one fails partway, the
			// memberships re-added for earlier maps stay in place.
			if (orchestration instanceof BulkOrchestration) {

				HashMap<String, Serializable>[] orchParamArray = ((BulkOrchestration) orchestration).getBulkParameters();

				for (int i = 0; i < orchParamArray.length; ++i) {

					contextParams = (HashMap<String, Serializable>) orchParamArray[i];

					if (contextParams != null) {

						String roleKey = (String) contextParams.get("roleParentKey");
						String roleChildKey = (String) contextParams.get("roleChildKey");

						//Do not execute roles when they are out of the box.
            
                if (!LDAPRoleHandlerUtil.isOOTBRole(roleKey) && !LDAPRoleHandlerUtil.isOOTBRole(roleChildKey) ) {

                    addRoleMember(roleKey, roleChildKey);

                    LOGGER.fine("Role membership created in LDAP");
                }
					}
				}
			}
		} catch (EventFailedException e) {
			// An EventFailedException is rethrown unchanged so its own message code survives; only
			// other exceptions are wrapped under IAM-3010003.
			LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010003", e);
			throw e;
		} catch (Exception e) {
			LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010003", e);
			throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
		}

		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
	}

	/**
	 * Fails with IAM-3010039 when the orchestration carries no parameters. A pair involving an
	 * out-of-the-box role returns an empty EventResult without touching LDAP.
	 */
	public EventResult execute(long processId, long eventId, Orchestration orchestration) {
		
		final String METHOD_NAME = "execute";
		
		LOGGER.entering(this.getClass().getName(), METHOD_NAME, new Object[] { processId, eventId, orchestration });
		
		try {

			HashMap<String, Serializable> contextParams = orchestration.getParameters();

			if (contextParams == null) {

				LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010039");

				throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010039");
			}

			String roleKey = (String) contextParams.get("roleParentKey");
			String roleChildKey = (String) contextParams.get("roleChildKey");
			
			//Do not execute roles when they are out of the box.
			
            if (LDAPRoleHandlerUtil.isOOTBRole(roleKey) || LDAPRoleHandlerUtil.isOOTBRole(roleChildKey) ) {
            	return new EventResult();
            }

			// Every lookup or validation failure inside revokeRoleMember arrives here as an
			// EventFailedException, which the catch below logs and rethrows.
			revokeRoleMember(roleKey, roleChildKey);
			
			LOGGER.fine("Role membership revoked in LDAP");

		} catch (EventFailedException e) {
			LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010003", e);
			throw e;
		} catch (Exception e) {
			LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010003", e);
			throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
		}

		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);

		return new EventResult();
	}

	/**
	 * Expects one parameter map per revoked membership. A null map aborts the whole batch with
	 * IAM-3010039, but memberships already revoked for earlier maps stay revoked. Out-of-the-box
	 * pairs are skipped without ending the loop.
	 */
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		
		final String METHOD_NAME = "execute (bulk)";

		LOGGER.entering(this.getClass().getName(), METHOD_NAME, new Object[] { processId, eventId, orchestration });

		try {

			HashMap<String, Serializable>[] orchParamArray = orchestration.getBulkParameters();

			for (int i = 0; i < orchParamArray.length; ++i) {

				@SuppressWarnings("unchecked")
				HashMap<String, Serializable> contextParams = (HashMap<String, Serializable>) orchParamArray[i];

				if (contextParams == null) {			

					LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010039");

					throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010039");
				}

				String roleKey = (String) contextParams.get("roleParentKey");
				String roleChildKey = (String) contextParams.get("roleChildKey");
				
				//Do not execute roles when they are out of the box.
				
	            if (!LDAPRoleHandlerUtil.isOOTBRole(roleKey) && !LDAPRoleHandlerUtil.isOOTBRole(roleChildKey) ) {

	                revokeRoleMember(roleKey, roleChildKey);

	                LOGGER.fine("Role membership revoked in LDAP");
	            }
			}

		} catch (EventFailedException e) {
			LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010003", e);
			throw e;
		} catch (Exception e) {
			LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010003", e);
			throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
		}

		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);

		return new BulkEventResult();
	}

	/**
	 * Fails unless both keys name existing roles that carry an "LDAP GUID". When the parent is in
	 * LDAP, it deletes "LDAPRoleRole" with participants "parentRole" and "childRole". When the
	 * parent is absent, it deletes "RoleRole" with "parent" (a Role entity keyed by roleKey) and
	 * "child". Nothing is deleted when the child role is absent from LDAP.
	 */
	private void revokeRoleMember(String roleKey, String roleChildKey) {

		final String METHOD_NAME = "revokeRoleMember";

		EntityManager entityMgr = Platform.getService(EntityManager.class);

		// The parent participant goes in first, and the child only once it is confirmed in LDAP;
		// the participant key names must match the relation type chosen below.
		HashMap<String, Entity> participants = new HashMap<String, Entity>();

		boolean useNonLDAPDelete;
		String childEntityType;

		try {

			Entity role = entityMgr.findEntity("Role", roleKey);

			if (role == null) {

				LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010018", roleKey);

				// The log names the missing key under IAM-3010018, while the thrown exception
				// carries the general code IAM-3010003.
				throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
			}

			String roleParentGUID = (String) role.getAttribute("LDAP GUID");

			if (roleParentGUID == null) {

				LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010075",
						role.getAttribute(RoleManagerConstants.ROLE_NAME));

				throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010075",
						new Object[] { role.getAttribute(RoleManagerConstants.ROLE_NAME) });
			}
			
            // Unlike addRoleMember, a parent missing from LDAP only produces a warning here, and
            // the revoke carries on against the Role entity.
            if (!LDAPRoleHandlerUtil.doesRoleExistInLDAP(roleParentGUID)) {

                LOGGER.logp(Level.WARNING, this.getClass().getName(), METHOD_NAME, "IAM-3011081",
                        role.getAttribute(RoleManagerConstants.ROLE_LDAP_DN));

                // Diagnostics run only when the property equals "true" ignoring case: "TRUE" or
                // "True" enable them, while null, "" or "yes" do not.
                String value = Utils.getSystemProperty("OIM.DiagnosticEnabled");

                if (value != null && !value.equals("") && value.equalsIgnoreCase("TRUE")) {
                    new LDAPSyncDiagnostics().validateRole(role);
                }
            }

			String parentEntityType = "LDAPRole";
			// Built before the branch below, but added to participants only when the parent exists
			// in LDAP.
			Entity ldaprole = new Entity(parentEntityType, roleParentGUID, false, null, null);
			
			//Support non-LDAP roles.
			
			useNonLDAPDelete = false;
			
			// Parent absent from LDAP: the deletion targets the repository relation "RoleRole",
			// with the parent given as a Role entity keyed by roleKey instead of its GUID.
			if (!LDAPRoleHandlerUtil.doesRoleExistInLDAP(roleParentGUID)) {
				
                useNonLDAPDelete = true;

                parentEntityType = "Role";
                
                participants.put("parent", new Entity(parentEntityType, roleKey, false, null, null));

			}
			else {
                
				participants.put("parentRole", ldaprole);
			}
			
			Entity childRole = entityMgr.findEntity("Role", roleChildKey);

			if (childRole == null) {

				LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010018", roleChildKey);

				throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
			}

			String roleChildGUID = (String) childRole.getAttribute("LDAP GUID");

			if (roleChildGUID == null) {

				LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010075",
						childRole.getAttribute(RoleManagerConstants.ROLE_NAME));

				throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010075",
						new Object[] { childRole.getAttribute(RoleManagerConstants.ROLE_NAME) });
			}

			childEntityType = "LDAPRole";
			
            // The child must exist in LDAP for any delete to happen. Its entry always goes in as
            // an LDAPRole keyed by its GUID, under "child" or "childRole" to match the relation
            // name.
            if (LDAPRoleHandlerUtil.doesRoleExistInLDAP(roleChildGUID)) {
                
    			Entity ldapchildrole = new Entity(childEntityType, roleChildGUID, false, null, null);
            	
				String relationshipType = "LDAPRoleRole";
				
				if (useNonLDAPDelete) {

					relationshipType = "RoleRole";

					participants.put("child", ldapchildrole);
				}
				else {

					participants.put("childRole", ldapchildrole);
				}
				
				try {

					// A ProviderException from the delete is logged as warning IAM-3011200 and
					// swallowed, so the event still succeeds; any other exception fails it.
					entityMgr.deleteRelation(relationshipType, participants, null);
				} catch (ProviderException e) {
 
                    LOGGER.logp(Level.WARNING, this.getClass().getName(), METHOD_NAME, "IAM-3011200",
                            childRole.getAttribute(RoleManagerConstants.ROLE_LDAP_DN));
				}
            }
            else {
                
                // Child missing from LDAP: the method logs a warning, optionally runs diagnostics
                // and ends without deleting any relation.
                LOGGER.logp(Level.WARNING, this.getClass().getName(), METHOD_NAME, "IAM-3011200",
                        childRole.getAttribute(RoleManagerConstants.ROLE_LDAP_DN));

                String value = Utils.getSystemProperty("OIM.DiagnosticEnabled");

                if (value != null && !value.equals("") && value.equalsIgnoreCase("TRUE")) {
                    new LDAPSyncDiagnostics().validateRole(childRole);
                }

                useNonLDAPDelete = true;
                childEntityType = "Role";
            }
		} catch (EventFailedException e) {
			LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010003", e);
			throw e;
		} catch (Exception e) {
			LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010003", e);
			throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
		}
	}

	/**
	 * Stricter than revokeRoleMember: both roles must exist, carry an "LDAP GUID" and be present
	 * in LDAP. Otherwise it fails with IAM-3010074 for a missing GUID or IAM-3010080 for a missing
	 * LDAP entry. Only then does it add "LDAPRoleRole" between the two LDAPRole entries.
	 */
	private void addRoleMember(String roleKey, String roleChildKey) {

		final String METHOD_NAME = "addRoleMember";

		EntityManager entityMgr = Platform.getService(EntityManager.class);

		HashMap<String, Entity> participants = new HashMap<String, Entity>();

		try {

			Entity role = entityMgr.findEntity("Role", roleKey);

			if (role == null) {

				LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010018", roleKey);

				throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
			}

			String roleParentGUID = (String) role.getAttribute("LDAP GUID");

			if (roleParentGUID == null) {

				LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010074",
						role.getAttribute(RoleManagerConstants.ROLE_NAME));

				throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010074",
						new Object[] { role.getAttribute(RoleManagerConstants.ROLE_NAME) });
			}

			//Verify target role exists in LDAP
			
            if (!LDAPRoleHandlerUtil.doesRoleExistInLDAP(roleParentGUID)) {

                LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010080",
                        role.getAttribute(RoleManagerConstants.ROLE_LDAP_DN));

                String value = Utils.getSystemProperty("OIM.DiagnosticEnabled");

                if (value != null && !value.equals("") && value.equalsIgnoreCase("TRUE")) {
                    new LDAPSyncDiagnostics().validateRole(role);
                }

                // Unlike in the revoke path, a missing LDAP entry is fatal here, after the
                // optional diagnostics have run.
                throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010080",
                        new Object[] { role.getAttribute(RoleManagerConstants.ROLE_LDAP_DN) });
            }
            
			Entity ldaprole = new Entity("LDAPRole", roleParentGUID, false, null, null);

			participants.put("parentRole", ldaprole); 	

			Entity childRole = entityMgr.findEntity("Role", roleChildKey);

			if (childRole == null) {

				LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010018", roleChildKey);

				throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
			}

			String roleChildGUID = (String) childRole.getAttribute("LDAP GUID");

			if (roleChildGUID == null) {

				LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010074",
						childRole.getAttribute(RoleManagerConstants.ROLE_NAME));

				throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010074",
						new Object[] { childRole.getAttribute(RoleManagerConstants.ROLE_NAME) });
			}

            //Verify target role exists in LDAP
			
            if (!LDAPRoleHandlerUtil.doesRoleExistInLDAP(roleChildGUID)) {

                LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010080",
                        childRole.getAttribute(RoleManagerConstants.ROLE_LDAP_DN));

                String value = Utils.getSystemProperty("OIM.DiagnosticEnabled");

                if (value != null && !value.equals("") && value.equalsIgnoreCase("TRUE")) {
                    new LDAPSyncDiagnostics().validateRole(childRole);
                }
                
                throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010080",
                        new Object[] { childRole.getAttribute(RoleManagerConstants.ROLE_LDAP_DN) });
            }

			Entity ldapchildrole = new Entity("LDAPRole", roleChildGUID, false, null, null);

			participants.put("childRole", ldapchildrole); 

			// Reached only after both entries pass every check; the empty map supplies no
			// attributes for the new relation.
			entityMgr.addRelation("LDAPRoleRole", participants, new HashMap<>());
		} catch (EventFailedException e) {
			LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010003", e);
			throw e;
		} catch (Exception e) {
			LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010003", e);
			throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
		}
	}

	/**
	 * No configuration is read; the parameters are ignored.
	 */
	public void initialize(HashMap<String, String> parameters) {
	}

}
