/*
 * Event handler that creates users in LDAP during an orchestration and writes the resulting LDAP
 * GUID and DN back, with a compensation path that deletes the LDAP user again. Single execute
 * calls createUser, then updateUserGUIDandDN, and turns any failure into an EventFailedException.
 * Bulk execute does the same for each user but keeps going past failures. It records each failure
 * as its own post-process orchestration and trims the target down to the users that succeeded.
 */
package oracle.iam.ldapsync.impl.eventhandlers.user;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.identity.utils.Utils;
import oracle.iam.ldapsync.impl.diagnostics.LDAPSyncDiagnostics;
import oracle.iam.ldapsync.impl.eventhandlers.LDAPActionHandler;
import oracle.iam.ldapsync.impl.util.LDAPReconBatchLogger;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.ldapsync.resources.LRB;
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
import oracle.iam.platform.kernel.vo.PostProcessOnlyOrchestration;

public class UserCreateLDAPHandler extends LDAPActionHandler
{
    /** The user handlers' logger, as the create pre- and post-process handlers name it. */
    static final java.util.logging.Logger LSLOGGER = LDAPUserLogger.LOGGER;

    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration)
    {
        return false;
    }

    /**
     * Deletes the LDAP user whose GUID the orchestration parameters hold under LDAP GUID. A null
     * or empty GUID skips the delete. Exceptions from the lookup or the delete are logged as
     * IAM-3010004 and are not rethrown.
     */
    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration)
    {
        final String METHOD_NAME = "compensate";
        LDAPUserLogger.LOGGER.entering(getClass().getName(), "Inside LDAP Create User compensate", new Object[] {
            Long.valueOf(processId), Long.valueOf(eventId), orchestration });
        EntityManager mgr = Platform.getService(EntityManager.class);
        HashMap<String, Serializable> orchParams = orchestration.getParameters();
        LDAPUserLogger.LOGGER.log(Level.FINEST, " Map orchParams : " + orchParams);
        try
        {
            String orclguid = (String)orchParams.get("LDAP GUID");
            LDAPUserLogger.LOGGER.log(Level.FINE, "User GUID in LDAP to delete as part of compensation: " + orclguid);
            if ((orclguid != null) && (!orclguid.isEmpty()))
            {
                mgr.deleteEntity("LDAPUser", orclguid, true);
                LDAPUserLogger.LOGGER.log(Level.FINE, "User in LDAP deleted as part of compensation");
            }
            else
            {
                LDAPUserLogger.LOGGER.log(Level.FINE, "User GUID is NULL, Ignoring DeleteEntity Call.");
            }
        }
        catch (EventFailedException e) {
            LDAPUserLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010004", e);
        } catch (Exception e) {
            LDAPUserLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010004", e);
        }

        LDAPUserLogger.LOGGER.exiting(getClass().getName(), "Outside LDAP Create User compensate");
    }

    public EventResult execute(long processId, long eventId, Orchestration orchestration)
    {
        String METHOD_NAME = "execute";
        LDAPUserLogger.LOGGER.entering(getClass().getName(), "Inside Create User LDAP execute", new Object[] {
            Long.valueOf(processId), Long.valueOf(eventId), orchestration });

        EventResult eventRes = new EventResult();
        try
        {
            LDAPUserLogger.LOGGER.log(Level.FINE, "Process ID from Orchestration object for User Create : " + processId);

            // The LDAP entity's ID is passed as the GUID and its LDAP DN attribute as the DN. The
            // EventResult from the update becomes this handler's result.
            Entity result = createUser(orchestration.getTarget().getEntityId(), orchestration, orchestration.getParameters());

            eventRes = updateUserGUIDandDN(orchestration, orchestration.getTarget().getEntityId(), result.getID(), result.getAttribute("LDAP DN").toString());
        } catch (ProviderException e) {
            // Diagnostics run only when the OIM.DiagnosticEnabled system property equals TRUE, in
            // any letter case.
            String value = Utils.getSystemProperty("OIM.DiagnosticEnabled");
            if ((value != null) && (!value.equals("")) && (value.equalsIgnoreCase("TRUE"))) {
                new LDAPSyncDiagnostics().validateEntity(orchestration);
            }
            String errorMessage = e.getMessage() == null ? "" : e.getMessage();
            // Appends the cause after a localized label. Message x with cause c becomes x, a
            // space, the IAM-3019900 text, a colon and c. A null message starts from an empty
            // string, and with no cause nothing is appended.
            errorMessage = errorMessage + (e.getCause() == null ? "" : new StringBuilder().append(" ").append(LRB.DEFAULT.getString("IAM-3019900")).append(": ").append(e.getCause()).toString());
            LDAPUserLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, errorMessage, e);
            throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010201", new Object[] { errorMessage });
        } catch (EventFailedException e) {
            LDAPUserLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010201", new Object[] { LDAPSyncUtil.getPrintableStackTrace(e) });
            throw e;
        } catch (Exception e) {
            LDAPUserLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010021", e);
            throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010021");
        }

        LDAPUserLogger.LOGGER.exiting(getClass().getName(), "Outside Create LDAP User Event Handler execute");

        return eventRes;
    }

    public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration)
    {
        String METHOD_NAME = "execute (bulk)";
        LDAPUserLogger.LOGGER.entering(getClass().getName(), "Inside Create User LDAP Bulk execute", new Object[] {
            Long.valueOf(processId), Long.valueOf(eventId), orchestration });

        // Holds only failures, each keyed by a post-process orchestration built for that one user.
        // Successful users get no entry.
        HashMap<AbstractGenericOrchestration, EventResult> resultMap = new HashMap();

        HashMap<String, Serializable>[] orchParamArray = orchestration.getBulkParameters();

        String[] entityIds = orchestration.getTarget().getAllEntityId();

        ArrayList<String> eIDs = new ArrayList();

        // Keeps only the most recent failure, which becomes the cause if every user fails.
        Exception ex = null;

        List<Integer> failureIds = new ArrayList();

        // Each user runs in its own try block, so one failure does not stop the rest. With four
        // users where the second fails, eIDs ends with three ids and failureIds holds index 1.
        // With no ids, the loop does nothing and the target gets an empty array.
        for (int i = 0; i < entityIds.length; i++) {
            try {
                Entity result = createUser(entityIds[i], orchestration, orchParamArray[i]);

                updateUserGUIDandDN(orchestration, entityIds[i], result.getID(), result.getAttribute("LDAP DN").toString());
                eIDs.add(entityIds[i]);
            }
            catch (Exception e) {
            	if (e instanceof ProviderException) {
            		LDAPUserLogger.LOGGER.log(Level.SEVERE, "IAM-3010202", new Object[] { entityIds[i], LDAPSyncUtil.getPrintableStackTrace(e) });
            	} else {
            		LDAPUserLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010021", e);
            	}

            	ex = e;

            	EventResult eResult = new EventResult();

            	eResult.setFailureReason(e);

            	String entityId = entityIds[i];
            	failureIds.add(Integer.valueOf(i));

            	PostProcessOnlyOrchestration failurePPOO = LDAPSyncUtil.createPostProcessOrchestration(orchestration, i, entityId);

            	resultMap.put(failurePPOO, eResult);
            	String logMessage = null;
            	// Writes a comma-separated line to the recon batch log: operation, target type,
            	// entity id, the User Login parameter and the error message. A missing login
            	// prints as null.
            	logMessage = "\n" + orchestration.getOperation() + "," + orchestration.getTarget().getType() + "," + entityIds[i] + "," + (String)orchParamArray[i].get("User Login") + "," + e.getMessage();
            	LDAPReconBatchLogger.LOGGER.info(logMessage);
            }

        }

        // The target now lists only the successful ids. entityIds still holds the original array,
        // so the failure indices passed below refer to the original positions.
        orchestration.getTarget().setAllEntityId(eIDs.toArray(new String[0]));

        if (!failureIds.isEmpty()) {
            LDAPSyncUtil.filterFailuresFromOrchestration(orchestration, entityIds, failureIds, eIDs.size());
            // The bulk call fails as a whole, with IAM-3010096, only when every user failed, for
            // example four failures out of four. A partial failure returns normally.
            if (failureIds.size() == entityIds.length) {
                throw LDAPSyncUtil.createEventFailedException(ex, METHOD_NAME, "IAM-3010096");
            }
        }
        LDAPUserLogger.LOGGER.exiting(getClass().getName(), "Outside Create LDAP User LDAP Bulk execute");

        BulkEventResult ber = new BulkEventResult();
        ber.setResultMap(resultMap);

        return ber;
    }

    public Entity createUser(String entityId, AbstractGenericOrchestration orchestration, HashMap<String, Serializable> orchParams)
        throws Exception
    {
        return null;
    }

    public void initialize(HashMap<String, String> params)
    {
    }

    /**
     * Returns a new empty EventResult without using its arguments.
     */
    public EventResult updateUserGUIDandDN(AbstractGenericOrchestration orchestration, String entityId, String guid, String dn)
    {
        return new EventResult();
    }
}
