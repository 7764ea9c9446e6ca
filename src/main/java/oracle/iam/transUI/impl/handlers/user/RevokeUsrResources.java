/*
 * Runs after an operation on users and revokes a user's resources when the deprovisioned date has
 * been newly set. The date read from the user now is compared with the pre-operation snapshot
 * stored under CURRENT_USER in the inter-event data. The single-event execute rethrows a recorded
 * failure. The bulk execute collects failures per user and narrows the target to the users that
 * succeeded. performAction wraps each user's check in an audit transaction and records errors in
 * its EventResult rather than throwing them. deProvisionAllOResources cancels the process instance
 * of each resource whose status is not "Revoked".
 */
package oracle.iam.transUI.impl.handlers.user;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcColumnNotFoundException;
import Thor.API.Exceptions.tcUserNotFoundException;
import Thor.API.Operations.tcUserOperationsIntf;
import Thor.API.tcResultSet;

import com.thortech.xl.audit.engine.AuditEngine;
import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.dataobj.util.tcProcessUtilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class RevokeUsrResources implements PostProcessHandler
{		

/**
 * Never cancels the event.
 */
public boolean cancel(long pLong, long pLong1, AbstractGenericOrchestration abstractGenericOrchestration)
	{
		return false;
	}
	 
	public void compensate(long pLong, long pLong1, AbstractGenericOrchestration abstractGenericOrchestration)
	{
	}
	 
	/**
	 * Post process plugin that revokes the user's resources
	 * when the user's deprovisioned date has newly been set
	 */
	 
	public EventResult execute(long processID, long eventID, Orchestration orchestration)
	{
		// For a single event, CURRENT_USER holds one Identity: the user's state before the
		// operation.
		HashMap interEventData = orchestration.getInterEventData();
		Identity oldUserData = (Identity)interEventData.get("CURRENT_USER");
		 
		String entityId = orchestration.getTarget().getEntityId();
		
		// performAction does not throw for the exceptions it catches; it stores them as the
		// failure reason instead.
		EventResult result = performAction(orchestration.getOperation(), entityId, oldUserData);
	 
		if (result.getFailureReason() != null)
		{
			// An EventFailedException is rethrown as is; any other failure is wrapped under
			// IAM-4054201 with the entity ID.
			if ((result.getFailureReason() instanceof EventFailedException)) {
				throw ((EventFailedException)result.getFailureReason());
			}
			throw new EventFailedException("IAM-4054201", new Object[] { entityId }, result.getFailureReason());
		 }
	 
		return result;
	}
	 
	public BulkEventResult execute(long processID, long eventID, BulkOrchestration orchestration)
	{
		BulkEventResult bulkEventResult = new BulkEventResult();
		HashMap<AbstractGenericOrchestration, EventResult> resultMap = new HashMap();
		String operation = orchestration.getOperation();
		String[] entityIds = orchestration.getTarget().getAllEntityId();
		 
		ArrayList<String> eIDs = new ArrayList();
		 
		HashMap interEventData = orchestration.getInterEventData();
		// In a bulk event, CURRENT_USER is an Identity array read by the same index as entityIds,
		// so it needs at least as many entries.
		Identity[] oldUserData = (Identity[])interEventData.get("CURRENT_USER");
		 
		for (int i = 0; i < entityIds.length; i++)
		{
			EventResult result = performAction(operation, entityIds[i], oldUserData[i]);
			// Each failed user is recorded under a new single-entity orchestration with the bulk
			// event's operation and sync flag.
			if (result.getFailureReason() != null)
			{
				OrchestrationTarget target = orchestration.getTarget();
				target = new EntityOrchestration(target.getType(), entityIds[i]);
				resultMap.put(new Orchestration(operation, orchestration.isSync(), target), result);
			}
			else
			{
				eIDs.add(entityIds[i]);
			 }
		 }
		 
		 
		// Narrows the bulk target to the users that succeeded. For example, with IDs 1, 2 and 3
		// where 2 fails, the target becomes 1 and 3, and 2 appears only in the result map.
		orchestration.getTarget().setAllEntityId(eIDs.toArray(new String[0]));
		bulkEventResult.setResultMap(resultMap);
		 
		return bulkEventResult;
	 }
	 
	private EventResult performAction(String operation, String userKey, Identity oldUserData)
	{
		boolean successfullyAudited = false;
		EventResult result = new EventResult();
		UserManager userManager = Platform.getService(UserManager.class);
		 
		AuditEngine auditEngine = AuditEngine.getAuditEngine(getDatabase());
		// Opened before the try block and closed in finally, so every path through performAction
		// finishes the transaction.
		auditEngine.startTransaction(operation, "oracle.iam.identity.usermgmt.api.UserManager", getDatabase());
		try
		{
			// Fresh details read after the operation, to compare with the oldUserData snapshot.
			Identity user = userManager.getDetails(userKey, null, false);
	 
			Date usrDeprovisionedDate = (Date)user.getAttribute("usr_deprovisioned_date");
			Date usrOldDeprovisionedDate = (Date)oldUserData.getAttribute("usr_deprovisioned_date");
	 
			// Revokes only when the new date is non-null, is not epoch 0, and differs from the old
			// one. For example, an old null and a new date triggers revocation, while an unchanged
			// date does nothing.
			if ((usrDeprovisionedDate != null) && (usrDeprovisionedDate.getTime() != 0L) && (!usrDeprovisionedDate.equals(usrOldDeprovisionedDate))) {
				deProvisionAllOResources(userKey);
			}
			// Reached only when the lookup and any revocation completed without an exception.
			successfullyAudited = true;
		}
		catch (AccessDeniedException e)
		{
			HandlerLog.LOGGER.log(Level.WARNING, "IAM-4054201", new Object[] { userKey, getStackTrace(e) });
			result.setFailureReason(new EventFailedException("IAM-4054201", new Object[] { userKey }, e));
		}
		catch (NoSuchUserException e)
		{
			HandlerLog.LOGGER.log(Level.WARNING, "IAM-4054201", new Object[] { userKey, getStackTrace(e) });
			result.setFailureReason(new EventFailedException("IAM-4054201", new Object[] { userKey }, e));
		}
		catch (UserLookupException e)
		{
			HandlerLog.LOGGER.log(Level.WARNING, "IAM-4054201", new Object[] { userKey, getStackTrace(e) });
			result.setFailureReason(new EventFailedException("IAM-4054201", new Object[] { userKey }, e));
		}
		catch (EventFailedException e)
		{
			// An EventFailedException from deProvisionAllOResources is kept unchanged as the
			// failure reason.
			HandlerLog.LOGGER.log(Level.WARNING, "IAM-4054201", new Object[] { userKey, getStackTrace(e) });
			result.setFailureReason(e);
		}
		finally
		{
			auditEngine.finishTransaction(successfullyAudited, getDatabase());
		 }
		
		return result;
	 }
	 
	public void initialize(HashMap<String, String> hashMap) {}
	 
	/**
	 * Reads every resource object assigned to the user and cancels the process instance of each
	 * object that is not already "Revoked".
	 */
	private void deProvisionAllOResources(String psUsrKey)
	{
		tcProcessUtilities moUtil = new tcProcessUtilities(UserPostProcessQueryUtil.getDatabase());
		tcUserOperationsIntf usrIntf = Platform.getService(tcUserOperationsIntf.class);
		 
		try
		{
			// The user key must be numeric: a non-numeric key raises NumberFormatException,
			// handled below.
			tcResultSet moProvObjs = usrIntf.getObjects(Long.parseLong(psUsrKey));
			for (int i = 0; i < moProvObjs.getRowCount(); i++)
			{
				moProvObjs.goToRow(i);
			 	// Rows whose status is "Revoked" are skipped; cancelProcess receives each
			 	// remaining row's process instance key.
			 	if (!moProvObjs.getStringValue("Objects.Object Status.Status").equals("Revoked")) {
				 moUtil.cancelProcess(moProvObjs.getStringValue("Process Instance.Key"));
			 }
			}
			 
		 } catch (NumberFormatException e) {
			 // Each of the four caught exception types is logged under IAM-4054200 and rethrown
			 // wrapped, and performAction then records it as the failure.
			 HandlerLog.LOGGER.log(Level.WARNING, "IAM-4054200", new Object[] { psUsrKey, getStackTrace(e) });
			 throw new EventFailedException("IAM-4054200", new Object[] { psUsrKey }, e);
		 } catch (tcAPIException e) {
			 HandlerLog.LOGGER.log(Level.WARNING, "IAM-4054200", new Object[] { psUsrKey, getStackTrace(e) });
			 throw new EventFailedException("IAM-4054200", new Object[] { psUsrKey }, e);
		 } catch (tcUserNotFoundException e) {
			 HandlerLog.LOGGER.log(Level.WARNING, "IAM-4054200", new Object[] { psUsrKey, getStackTrace(e) });
			 throw new EventFailedException("IAM-4054200", new Object[] { psUsrKey }, e);
		 } catch (tcColumnNotFoundException e) {
			 HandlerLog.LOGGER.log(Level.WARNING, "IAM-4054200", new Object[] { psUsrKey, getStackTrace(e) });
			 throw new EventFailedException("IAM-4054200", new Object[] { psUsrKey }, e);
		 }
	}
	
	private static String getStackTrace(Exception e) {
    	StringWriter sw = new StringWriter();
    	e.printStackTrace( new PrintWriter(sw));
    	return sw.toString();
    }
	
	/**
	 * The XLDatabase instance used for the audit engine in performAction.
	 */
	public tcDataBase getDatabase() {
		return XLDatabase.getInstance();
	}
}
