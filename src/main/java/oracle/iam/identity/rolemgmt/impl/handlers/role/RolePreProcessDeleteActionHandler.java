/*
 * Runs before a role delete event, in single and bulk form, and hands each role key to
 * processPreDelete with a force-unlink flag read from the event parameters. Each execute reads the
 * operation and target from the orchestration and returns an empty result for anything but DELETE.
 * Otherwise it parses the Force Unlink parameter and calls processPreDelete. In a bulk delete
 * under a reconciliation context, each role's parent relationships and immediate relationships are
 * removed first. Any failure other than EventFailedException is logged with errCode and rethrown
 * as an EventFailedException, so the event does not go on.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.role;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.RoleDeleteException;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.internal.impl.RoleManagerInternalImpl;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class RolePreProcessDeleteActionHandler extends RoleHandler implements PreProcessHandler 
{
	/**
	 * Error code attached to the log entry and to the EventFailedException built when either
	 * execute fails with an unexpected exception.
	 */
	protected String errCode = "IAM-3056108";
	private EntityManager m_entityManager;
	/**
	 * Operations this handler acts on, filled once in the static block and only read afterwards;
	 * the lookup is case-sensitive, so only the exact string DELETE gets past the guard.
	 */
	private static Set<String> operationsSupported = new HashSet<String>();
	static
	{
		operationsSupported.add("DELETE");
	}
	public void initialize(HashMap<String, String> parameters) 
	{	        
		m_entityManager = Platform.getService (EntityManager.class);
	}

	/**
	 * Returns false for every event, so this handler never reports a cancellation.
	 */
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) 
	{
		// default preprocess "cancel" implementation
		return false;
	}

	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration)
	{
		// default preprocess "compensate" implementation
	}
	public EventResult execute(long processId, long eventId,
			Orchestration orchestration)
	{		
		String METHOD_NAME = "execute";		
		RoleManagerUtils.loggerBegin (getClass().getName(), METHOD_NAME ,new Object[]{processId, eventId});
		EventResult result = new EventResult();
		try
		{
			OrchestrationTarget target = orchestration.getTarget();			
			String entityType = target.getType();
			String operation = orchestration.getOperation();
			String entityId = target.getEntityId();

			RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "entity type = " + entityType);
			RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "operation = " + operation);
			RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "entityId = " + entityId);

			// Any other operation returns the empty result at once, before the end log entry is
			// written.
			if(!operationsSupported.contains(operation))
			{
				return result;
			}
			if(operation.equalsIgnoreCase("DELETE"))
			{
				 HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);
				 // Starts false, so a missing parameter or a value of another type, such as an
				 // Integer 1, leaves unlinking off.
				 Boolean forceUnlink = false;
				 Object unlink = params.get("Force Unlink");
				 if(unlink != null)
				 {
					 if(unlink instanceof Boolean) forceUnlink = ((Boolean) unlink).booleanValue();

					 else if(unlink instanceof String) {
						 // A String counts as true only when it is "1" or "true" in any case:
						 // "TRUE" gives true, while "yes" or "0" gives false.
						 forceUnlink = (((String) unlink).equals("1") || ((String) unlink).equalsIgnoreCase("true"))?true:false;
					 }
				 }

				 // Runs the pre-delete step for the single target role with the parsed flag.
				 processPreDelete(entityId,forceUnlink);
			} 
		}
		catch(EventFailedException e)
		{
			// Already in the form the kernel expects, so it is passed on unchanged instead of
			// being wrapped a second time.
			throw e;
		}
		catch(Exception e)
		{
			RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, errCode, e);
			// Every other exception becomes an EventFailedException carrying errCode, which stops
			// the delete event.
			throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME, errCode);
		}
		RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME , result);
		return result;
	}


	public BulkEventResult execute(long processId, long eventId,
			BulkOrchestration orchestration) 
	{
		final String METHOD_NAME = "execute (bulk)";		
		RoleManagerUtils.loggerBegin (getClass().getName(), METHOD_NAME ,new Object[]{processId, eventId});
		BulkEventResult result = new BulkEventResult();

		try
		{
			OrchestrationTarget target = orchestration.getTarget();
			String entityType = target.getType();
			String operation = orchestration.getOperation();			
			String[] entityIds = target.getAllEntityId();			

			RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "entity type = " + entityType);
			RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "operation = " + operation);
			RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "entityIds = " + entityIds);

			if(!operationsSupported.contains(operation))
			{
				return result;
			}
			if(operation.equalsIgnoreCase("DELETE"))
			{
				// Only deletes running under a reconciliation context detach the roles from their
				// hierarchy here; other callers go straight to the pre-delete loop.
				ContextManager.ContextTypes savedContextType = ContextManager.getContextType();
				if (savedContextType != null && savedContextType == ContextManager.ContextTypes.RECON) {
					final RoleManagerInternal roleManagerInternal = RoleManagerUtils.getRoleManagerInternal();
					for (final String roleKey : entityIds) {
						try {
							// Each parent returned for this role is unlinked by removing the
							// parent-to-child relationship, parent key first.
							final List<Role> parents = roleManagerInternal.getRoleParents(roleKey, false);
							for (final Role parentRole : parents) {
								final String parentRoleKey = (String) parentRole.getAttribute(RoleManagerConstants.ROLE_KEY);
								roleManagerInternal.removeRoleRelationship(parentRoleKey, roleKey);
							}
							
							//remove immediate relationships that is child-member
							((RoleManagerInternalImpl) Platform.getTargetImplementation(roleManagerInternal, RoleManagerInternalImpl.class)).removeImmediateRoleRelationships(roleKey);
						} catch (final Exception e) {
							RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(),
									e);
							// The first role that fails ends this loop, so no later role is
							// detached and no pre-delete step runs; the exception then reaches the
							// outer catch blocks.
							throw new RoleDeleteException(e.getMessage(), e);
						}
					}
				}
				
				// Parameters come as one map per entity, but only the first map is read, so its
				// Force Unlink value applies to every role in the batch; an empty array leaves the
				// flag false.
				HashMap<String, Object>[] paramsList = RoleManagerUtils.getParameters(orchestration);
				Boolean forceUnlink = false;
				if(paramsList.length > 0)
				{
					Object unlink = paramsList[0].get("Force Unlink");
					 if(unlink != null)
					 {
						 if(unlink instanceof Boolean) forceUnlink = ((Boolean) unlink).booleanValue();

						 else if(unlink instanceof String) {
							 forceUnlink = (((String) unlink).equals("1") || ((String) unlink).equalsIgnoreCase("true"))?true:false;
						 }
					 }
				 }
				// Pre-delete runs in array order, and an exception for one role ends the loop and
				// fails the whole bulk event.
				for(int i = 0; i < entityIds.length; i++)
				{
					String entityId = entityIds[i];
					processPreDelete(entityId, forceUnlink);
				}
			} 
		}
		catch(EventFailedException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, errCode, e);
			throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME, errCode);
		}
		// Reached only when the operation was DELETE and every role passed pre-delete.
		Utils.logOrchestration(orchestration, "RolePreProcessActionHandler");
		RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME , result);
		return result;
	}	

}
