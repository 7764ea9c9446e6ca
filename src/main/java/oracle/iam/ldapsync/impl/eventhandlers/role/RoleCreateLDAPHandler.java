/*
 * Creates the LDAP copy of a new role through the EntityManager "LDAPRole" entity, then hands the
 * new GUID and DN to updateRoleGUIDandDN. execute drives a single event by calling create with the
 * target's entity id and parameters and returning whatever updateRoleGUIDandDN yields. create is
 * public so a subclass can reuse it for each entity in a batch.
 */
package oracle.iam.ldapsync.impl.eventhandlers.role;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleCategoryManagerInternal;
import oracle.iam.identity.rolemgmt.vo.RoleCategory;
import oracle.iam.identity.utils.Utils;
import oracle.iam.ldapsync.impl.diagnostics.LDAPSyncDiagnostics;
import oracle.iam.ldapsync.impl.eventhandlers.LDAPActionHandler;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.ldapsync.resources.LRB;
import oracle.iam.ldapsync.vo.LDAPContainer;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public class RoleCreateLDAPHandler extends LDAPActionHandler
{
	/**
	 * Always returns false, because no compensating step is taken for a create.
	 */
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration)
	{
		/** no compensating operation for create **/
		return false;
	}

	public EventResult execute(long processId, long eventId, Orchestration orchestration)
	{
		String METHOD_NAME = "execute";
		RoleHandlerLog.LOGGER.entering(this.getClass().getName(), METHOD_NAME,
				new Object[] { processId, eventId, orchestration });
		EventResult eventRes = new EventResult();

		try {
			// The new entity's ID is used as the LDAP GUID and its "LDAP DN" attribute as the DN;
			// a missing DN attribute fails here and is caught by the generic handler below.
			Entity result = create(orchestration.getTarget().getEntityId(), orchestration.getParameters());
			RoleHandlerLog.LOGGER.logp(Level.FINE, this.getClass().getName(), METHOD_NAME,
					"Created role in LDAP with GUID: " + result.getID() + " and dn: " + result.getAttribute("LDAP DN").toString());
			eventRes = updateRoleGUIDandDN(orchestration,
												orchestration.getTarget().getEntityId(),
												result.getID(),
												result.getAttribute("LDAP DN").toString());
			RoleHandlerLog.LOGGER.logp(Level.FINE, this.getClass().getName(), METHOD_NAME,
					"Updated the guid and dn in OIM");

		}
		catch (ProviderException e) {
			// Diagnostics run only when the OIM.DiagnosticEnabled system property equals true in
			// any letter case; a null or empty value skips them.
			final String value = Utils.getSystemProperty("OIM.DiagnosticEnabled");
			if (value != null && !value.equals("") && value.equalsIgnoreCase("TRUE")) {
				final LDAPSyncDiagnostics diagnostics = new LDAPSyncDiagnostics();
				diagnostics.validateEntity(orchestration);
			}
			// For message "m" and cause c the reported text becomes "m <label>: c", where the
			// label comes from the resource bundle; without a cause only "m" is kept, and a null
			// message becomes empty.
			String errorMessage = (e.getMessage() == null) ? "" : e.getMessage();
			errorMessage += (e.getCause() == null) ? "" : (" " + LRB.DEFAULT
					.getString("IAM-3019900") + ": " + e.getCause());
			RoleHandlerLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errorMessage, e);
			throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010201",
					new Object[] { errorMessage });
		}
		catch (Exception e) {
			RoleHandlerLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010003", e);
			throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
		}
		RoleHandlerLog.LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
		return eventRes;
	}


	public void initialize(HashMap<String, String> parameters)
	{
	}

	/**
	 * Copies the orchestration parameters into a plain map, replacing each ContextAware value with
	 * its object value. It then keeps only keys that are attribute names of the LDAPRole entity
	 * definition.
	 */
	public Entity create(String entityId, HashMap<String, Serializable> orchParams)
			throws Exception
	{
		String METHOD_NAME = "create";
		RoleHandlerLog.LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		EntityManager mgr = Platform.getService(EntityManager.class);
	    RoleCategoryManagerInternal roleCatMgr = Platform.getService(RoleCategoryManagerInternal.class);
		HashMap<String, Object> attrs = new HashMap<String, Object>();
		HashMap<String, Object> params = new HashMap<String, Object>();
	    if (orchParams != null) {
	    	for (String key : orchParams.keySet()) {
	    		Object value = orchParams.get(key);
				if (value instanceof ContextAware) {
					value = ((ContextAware) value).getObjectValue();
				}
	    		params.put(key, value);
	    	}
	    }
	    EntityDefinition entity = mgr.getEntityDefinition("LDAPRole");
	    Set<String> entAttrs = entity.getAttributeNames();
	    Iterator<String> i = entAttrs.iterator();
	   	while (i.hasNext()) {
	 	 	String entAttr = i.next();	    		 	
	    	// Absent or null parameters are skipped, so they are never sent to LDAP.
	    	if (params.get(entAttr) == null) {
	    		continue;
	    	}            
	    	// The role category arrives as a numeric key but is sent as the category name, so the
	    	// key is resolved through the role category manager. The parameter must be a Long or
	    	// the cast fails, and a category that resolves to null leaves the attribute out.
	    	if (entAttr.equals(RoleManagerConstants.ROLE_CATEGORY_KEY)) {
	    		Set<String> retAttr = new HashSet<String>(); 
	    		retAttr.add(RoleManagerConstants.ROLE_CATEGORY_NAME);
				String categoryKey = ((Long) params.get(entAttr)).toString();
	    		RoleCategory roleCategory = roleCatMgr.getDetails(categoryKey, retAttr);
	    		if (roleCategory != null) {
	    			String categoryName = (String)roleCategory.getAttribute(RoleManagerConstants.ROLE_CATEGORY_NAME);
	    			attrs.put(RoleManagerConstants.ROLE_CATEGORY_KEY, categoryName);
	    		}
	    	} else {
	    		attrs.put(entAttr, params.get(entAttr));
	    	}
	    }
		// The container is constructed while the TID, TNAME and MTID entries are still in attrs;
		// they are removed only afterwards, before the create call.
		LDAPContainer container = new LDAPContainer(LDAPContainer.Type.ROLE, attrs);
		attrs.remove(RoleManagerConstants.RoleAttributeName.TID.getId());
		attrs.remove(RoleManagerConstants.RoleAttributeName.TNAME.getId());
		attrs.remove(RoleManagerConstants.RoleAttributeName.MTID.getId());
		attrs.put("container", container);
		
		final Entity result = mgr.createEntity("LDAPRole", attrs);
		RoleHandlerLog.LOGGER.fine("Role created in LDAP with GUID " + result.getID());
		RoleHandlerLog.LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
		return result;
	}

	/**
	 * Does nothing with the GUID and DN here and returns an empty result;
	 * RoleCreateLDAPPostProcessHandler overrides it to store them on the role.
	 */
	public EventResult updateRoleGUIDandDN(AbstractGenericOrchestration orch, String entityId, String guid, String DN)
	{
		return new EventResult();
	}
}
