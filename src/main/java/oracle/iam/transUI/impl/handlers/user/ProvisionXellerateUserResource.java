/*
 * Runs after a user is created, when the system property XLUserResource.ProvisionMode is anything
 * other than "DB". It provisions a resource object for the new user and then marks the user's Add
 * User task as complete. execute logs an internal client in as admin, opens an audit transaction
 * and reads the new user's key from the orchestration engine. It then calls
 * provXellerateUserResource, followed by completeAddUserMilestone, passing the same client to
 * both. A failure in either step ends the event with an EventFailedException.
 */
package oracle.iam.transUI.impl.handlers.user;

import Thor.API.Operations.tcOrganizationOperationsIntf;
import Thor.API.Operations.tcProvisioningOperationsIntf;

import com.thortech.xl.audit.engine.AuditEngine;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAwareDate;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class ProvisionXellerateUserResource implements PostProcessHandler, ConditionalEventHandler {

	    /**
	     * Always reports that the event was not cancelled.
	     */
	    public boolean cancel(long pLong, long pLong1, AbstractGenericOrchestration abstractGenericOrchestration) {
	        return false;
	    }

	    /**
	     * Empty: there is nothing to undo.
	     */
	    public void compensate(long pLong, long pLong1, AbstractGenericOrchestration abstractGenericOrchestration) {
	    }

	    /**
	     * Provisions the Xellerate User resource for the created user and
	     * completes the user's Add User task.
	     *
	     * @param processId event request unique ID
	     * @param eventId
	     * @param orchestration orchestration event POJO Object
	     * @return EventResult returns an object having all the changes performed by
	     * the plug-in
	     */
	    public EventResult execute(long processId, long eventId, Orchestration orchestration) {
	        // Stays empty unless provisioning returned no positive key, in which case it carries
	        // the deferred MODIFY change.
	        EventResult result = new EventResult();
	        OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
	        AuditEngine engine = AuditEngine.getAuditEngine(UserPostProcessQueryUtil.getDatabase());
	        // Stays false if either helper throws, so finishTransaction is told the audited work
	        // did not complete.
	        boolean successfullyAudited = false;
	        
			oracle.iam.platform.OIMInternalClient platform = null;
			// One admin-logged client is shared by both helpers, which use it to get the
			// organization and provisioning operation interfaces.
			platform = new OIMInternalClient();	
	        try {
				platform.loginAsAdmin();
			} catch (LoginException e) {
			}
	        try {
	            engine.startTransaction(orchestration.getOperation(), "", UserPostProcessQueryUtil.getDatabase());
	            // The engine's action result for this processId is cast to String and used as the
	            // user key for every later lookup.
	            String userKey = (String)orchEngine.getActionResult(processId);
	            // Provisioning runs before the task completion, so completeAddUserMilestone never
	            // runs if provisioning throws.
	            Orchestration orchChange = provXellerateUserResource(platform, processId, orchestration, userKey);
	            if (orchChange != null) {
	                ArrayList<Orchestration> consequences = new ArrayList();
	                consequences.add(orchChange);
	                // Hands the MODIFY orchestration back to the engine as a deferred change
	                // instead of applying it here.
	                result.setDeferredChanges(consequences);
	            }
	            completeAddUserMilestone(platform, userKey);
	            successfullyAudited = true;
	        } finally {
	            // In the finally block so the audit transaction is closed even when a helper
	            // throws EventFailedException.
	            engine.finishTransaction(successfullyAudited, UserPostProcessQueryUtil.getDatabase());
	        }
	        return result;
	    }

	    /**
	     * Bulk events are not processed: an empty result is returned.
	     */
	    public BulkEventResult execute(long pLong, long pLong1, BulkOrchestration bulkOrchestration) {
	        return new BulkEventResult();
	    }

	    public void initialize(HashMap<String,String> hashMap) {
	    }

	    /**
	     * Reads the user and the object key, then provisions the object for the user through
	     * tcOrganizationOperationsIntf. On success it writes usr_created directly and returns
	     * null. Otherwise it returns a MODIFY orchestration that carries usr_created for the
	     * engine to apply.
	     */
	    private Orchestration provXellerateUserResource(oracle.iam.platform.OIMInternalClient platform, long processId, Orchestration orchestration, String userKey) {
	        Orchestration orchChange = null;
	        UserManager userManager = null;
	        PreparedStatementUtil moPstmtUtil = null;
	        Identity user = null;
	        tcDataSet qDS2 = null;
	        long actKey = -1;
	        long objKey = -1;
	        tcOrganizationOperationsIntf orgOperationsIntf;
	        try {
	            userManager = Platform.getService(UserManager.class);
				user = userManager.getDetails(userKey, null, false);
	            moPstmtUtil = new PreparedStatementUtil();
	            // The GET_XL_USR_OBJ_KEY query takes no bind values, and obj_key is read from the
	            // data set's current row.
	            moPstmtUtil.setStatement(UserPostProcessQueryUtil.getDatabase(), UserPostProcessQueryUtil.getQuery("GET_XL_USR_OBJ_KEY"));
	            moPstmtUtil.execute();
	            qDS2 = moPstmtUtil.getDataSet();
	            // A missing act_key attribute makes this unboxing throw, which the catch below
	            // turns into EventFailedException.
	            actKey = (Long)user.getAttribute("act_key");
	            objKey = Long.parseLong(qDS2.getString("obj_key"));
	            orgOperationsIntf = null;
	        } catch (Exception e) {
	            // Each failure in this method is logged with its stack trace, then rethrown as
	            // EventFailedException carrying only the original message.
	            HandlerLog.LOGGER.log(Level.WARNING, "IAM-4056000", new Object[]{userKey, getStackTrace(e)});
	            throw new EventFailedException(e.getMessage());
	        }
	        try {
	            orgOperationsIntf = platform.getService(tcOrganizationOperationsIntf.class);
	        } catch (Exception e) {
	            HandlerLog.LOGGER.log(Level.WARNING, "IAM-4056000", new Object[]{userKey, getStackTrace(e)});
	            throw new EventFailedException(e.getMessage());
	        }
	        boolean provSucc = false;
	        long oioKey = 0;
	        Map<String, Object> map = new HashMap();
	        // The only provisioning input is the user key, under "Users.Key".
	        map.put("Users.Key", userKey);
	        try {
	            oioKey = orgOperationsIntf.provisionObject(actKey, objKey, map);
	        } catch (Exception e) {
	            HandlerLog.LOGGER.log(Level.WARNING, "IAM-4056000", new Object[]{userKey, getStackTrace(e)});
	            throw new EventFailedException(e.getMessage());
	        }
	        // A returned key of 0 or below leaves provSucc false and leads to the deferred-change
	        // path.
	        if (oioKey > 0) {
	            provSucc = true;
	        }
	        OrchestrationTarget target = new EntityOrchestration("User", userKey);
	        // Built on both paths but returned only when provisioning did not succeed.
	        orchChange = new Orchestration("MODIFY", true, target);
	        if (provSucc) {
	            try {
	                HashMap<String, Object> params = new HashMap();
	                params.put("usr_created", new java.util.Date());
	                EntityManager entityManager = Platform.getService(EntityManager.class);
	                // The date is written under the orchestration's own target type. Returning
	                // null tells execute that no deferred change is needed.
	                entityManager.modifyEntity(orchestration.getTarget().getType(), userKey, params);
	                return null;
	            } catch (Exception e) {
	                HandlerLog.LOGGER.log(Level.WARNING, "IAM-4056003", new Object[]{userKey, getStackTrace(e)});
	                throw new EventFailedException(e.getMessage());
	            }
	        }
	        // Wrapped as a ContextAwareDate so the engine applies usr_created as part of the
	        // deferred MODIFY.
	        orchChange.addParameter("usr_created", new ContextAwareDate(new java.util.Date()));
	        return orchChange;
	    }

	    /**
	     * Looks up the user's Add User task instance and sets its status to "C" through
	     * tcProvisioningOperationsIntf.
	     */
	    private void completeAddUserMilestone(oracle.iam.platform.OIMInternalClient platform, String userKey) {
	        try {
	            PreparedStatementUtil moPstmtUtil = new PreparedStatementUtil();
	            moPstmtUtil.setStatement(UserPostProcessQueryUtil.getDatabase(), UserPostProcessQueryUtil.getQuery("GET_ADD_USER_TASK_INSTANCE_KEY"));
	            // Binds the user key to the query's first placeholder.
	            moPstmtUtil.setString(1, userKey);
	            moPstmtUtil.execute();
	            tcDataSet qds = moPstmtUtil.getDataSet();
	            tcProvisioningOperationsIntf provOperationsIntf;
	            // Exactly one matching row is required: zero rows and more than one row both fail
	            // the event.
	            if (qds.getRowCount() == 0) {
	                HandlerLog.LOGGER.log(Level.WARNING, "IAM-4056001", new Object[]{userKey, "Query could not find the appropriate task to complete"});
	                throw new EventFailedException("Query could not find the appropriate task to complete");
	            }
	            if (qds.getRowCount() > 1) {
	                HandlerLog.LOGGER.log(Level.WARNING, "IAM-4056001", new Object[]{userKey, "Query found more than one Add User task"});
	                throw new EventFailedException("Query found more than one Add User task");
	            }
	            provOperationsIntf = null;
	            provOperationsIntf = platform.getService(tcProvisioningOperationsIntf.class);
	            // sch_key is parsed from the single row and identifies the task that updateTask
	            // changes.
	            long schKey = Long.parseLong(qds.getString("sch_key"));
	            HashMap mhProcessMap = new HashMap();
	            mhProcessMap.put("Process Instance.Task Details.Status", "C");
	            provOperationsIntf.updateTask(schKey, mhProcessMap);

	        } catch (Exception e) {
	            // This catch also receives the EventFailedException thrown above for zero or
	            // several rows. That exception is logged again under IAM-4056001 and rethrown as a
	            // new EventFailedException with the same message.
	            HandlerLog.LOGGER.log(Level.WARNING, "IAM-4056001", new Object[]{userKey, getStackTrace(e)});
	            throw new EventFailedException(e.getMessage());
	        }
	    }

	    /**
	     * Renders the full stack trace to a string so it can be passed as a log parameter.
	     */
	    private static String getStackTrace(Exception e) {
	    	StringWriter sw = new StringWriter();
	    	e.printStackTrace( new PrintWriter(sw));
	    	return sw.toString();
	    }

	    /**
	     * Reads XLUserResource.ProvisionMode on every call. The value "DB" disables this handler,
	     * and any other value enables it.
	     */
	    public boolean isApplicable(AbstractGenericOrchestration orchestration) {
	        try {
	            SystemConfigurationService sysIntf = Platform.getService(SystemConfigurationService.class);
	            SystemProperty xlUserProvMode = sysIntf.getSystemProperty("XLUserResource.ProvisionMode");
	            if (!xlUserProvMode.getPtyValue().equals("DB")) {
	                return true;
	            }
	            return false;
	        } catch (SystemConfigurationServiceException e) {
	            HandlerLog.LOGGER.log(Level.WARNING, "IAM-4056002", new Object[]{
	                "XLUserResource.ProvisionMode", getStackTrace(e)});
	            // If the property cannot be read, the failure is logged and the handler still
	            // runs.
	            return true;
	        }
	    }
	}
