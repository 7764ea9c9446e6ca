/*
 * Records audit entries for role-to-role relationship changes made by CREATE, MODIFY or DELETE
 * orchestrations, single or bulk. Both audit entry points share one path, which loads the paired
 * parent and child role keys and audits each pair in turn. For each pair it finds the relationship
 * row version, then builds a tcGPG for that row and notifies the auditor inside an AuditEngine
 * transaction tagged with a change reason from the calling context. For a DELETE the row version
 * comes from inter-event data saved during validation; otherwise it is read from the database. A
 * failure while loading keys fails the whole event, while a failure inside one pair's audit
 * transaction is only logged.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.rolerelationship;

import static oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.createEventFailedException;
import static oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.debug;
import static oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.getDataBase;
import static oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.getRoleRelationshipRowVersion;
import static oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.isNullOrEmpty;
import static oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.logger;
import static oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.loggerBegin;
import static oracle.iam.identity.rolemgmt.utils.RoleManagerUtils.loggerEnd;

import com.thortech.xl.audit.engine.AuditEngine;
import com.thortech.xl.dataobj.tcGPG;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.platform.kernel.spi.AuditHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class RoleRelationshipAuditHandler implements AuditHandler {

	private static final String ROW_VERSION = "GPG_ROWVER";
	private static final String errCode = "IAM-3051115";
	/**
	 * Static and filled once by the block below; the contains check is case-sensitive.
	 */
	private static Set<String> operationsSupported = new HashSet<String>();

	static {
		operationsSupported.add("CREATE");
		operationsSupported.add("MODIFY");
		operationsSupported.add("DELETE");
	}

	public void initialize(HashMap<String, String> parameters) {

	}

	@Override
	public void audit(long processId, long eventId, Orchestration orchestration) {
		processAudit(processId, eventId, orchestration);
	}

	@Override
	public void audit(long processId, long eventId, BulkOrchestration orchestration) {
		processAudit(processId, eventId, orchestration);
	}

	/**
	 * Shared by both audit overloads. Any exception from reading the target, loading keys or
	 * escaping a per-pair call is logged as severe and rethrown as an event failure.
	 */
	private void processAudit(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		String METHOD_NAME = "audit";
		try {
			OrchestrationTarget target = orchestration.getTarget();
			String relationType = target.getType();
			String operation = orchestration.getOperation();
			
			loggerBegin(getClass().getName(), METHOD_NAME, new Object[] { Long.valueOf(processId),
					Long.valueOf(eventId), operation });
			
			debug(getClass().getName(), METHOD_NAME, "relation type = " + relationType);
			debug(getClass().getName(), METHOD_NAME, "operation = " + operation);

			// Other operations return without auditing anything and without a closing log entry.
			if (!operationsSupported.contains(operation))
				return;

			// keys are paired by index: parent key i relates to child key i
			List<String> roleParentKeys = new ArrayList<String>();
			List<String> roleChildKeys = new ArrayList<String>();

			RoleRelationshipActionHandler.loadKeys(roleParentKeys,
					roleChildKeys, getClass().getName(), METHOD_NAME, orchestration);

			// Reads the child key at the same index as each parent key, so the child list must be
			// at least as long as the parent list.
			for (int i = 0; i < roleParentKeys.size(); i++) {
				String roleParentKey = roleParentKeys.get(i);
				String roleChildKey = roleChildKeys.get(i);

				processAudit(orchestration, roleParentKey, roleChildKey);
			}
		} catch (Exception e) {
			logger(Level.SEVERE, getClass().getName(), METHOD_NAME, errCode, e);
			throw createEventFailedException(e, METHOD_NAME, errCode);
		}
	}

	/**
	 * Audits one parent/child pair and returns nothing. A missing row version skips the pair, and
	 * an error inside the audit transaction only marks it unsuccessful, so the caller's loop goes
	 * on.
	 */
	private void processAudit(AbstractGenericOrchestration orchestration,
			String parentRoleKey, String childRoleKey) {
		String METHOD_NAME = "processAudit";
		
		String operation = orchestration.getOperation();
		OrchestrationTarget target = orchestration.getTarget();
		String relationType = target.getType();
		
		loggerBegin(getClass().getName(), METHOD_NAME, new Object[] { parentRoleKey, childRoleKey, operation});
		
		boolean successfullyAudited = false;
		tcGPG usg = null;
		Relation oldData = null;
		Relation newData = null;
		
		HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
		
		if (interEventData != null) {	
			Object obj = interEventData.get(parentRoleKey+childRoleKey);
			if (obj != null) {
				oldData = (Relation) obj;
			}
		} else {
			logger(Level.WARNING, getClass().getName(), METHOD_NAME, "interEventData = null");
		}

		// for a delete the row is already gone, so its version was saved during validation
		byte[] rowVersion = null;
		if (operation.equals("DELETE")) {
			if (interEventData != null)
				rowVersion = (byte[]) interEventData.get(parentRoleKey+childRoleKey+operation);
		} else {
			rowVersion = getRoleRelationshipRowVersion(parentRoleKey, childRoleKey);
		}
		
		debug(getClass().getName(), METHOD_NAME, "childRoleKey = " + childRoleKey);
		debug(getClass().getName(), METHOD_NAME, "parentRoleKey = " + parentRoleKey);
		debug(getClass().getName(), METHOD_NAME, "rowVersion = " + rowVersion);
		
		// With no row version, no tcGPG is built and no audit transaction is opened; the pair is
		// logged as not audited.
		if (rowVersion == null) {
			logger(Level.WARNING, getClass().getName(), METHOD_NAME, "rowVersion = null");
			loggerEnd(getClass().getName(), METHOD_NAME, new Object[] { parentRoleKey, childRoleKey, operation, Boolean.valueOf(false)});
			return;
		}
		
		// The constructor takes the child key before the parent key, the reverse of this method's
		// parameter order.
		usg = new tcGPG(getDataBase(), childRoleKey, parentRoleKey, rowVersion);
		AuditEngine auditEngine = AuditEngine.getAuditEngine(getDataBase());
		try {
			auditEngine.startTransaction(operation+"."+relationType, RoleManager.class.getName(), getDataBase());
			
			String changeReason = getContextInfo(ContextManager.getContextType(), ContextManager.getContextSubType());
			if (changeReason == null)
				changeReason = "API";
			
			long changeReasonKey = getContextKey(ContextManager.getContextKey());
			// A context key of 0, meaning absent or unparseable, falls back to the database user
			// parsed as a number. A non-numeric user throws, the exception is caught below, and
			// the pair counts as not audited.
			if (changeReasonKey == 0L)
				changeReasonKey = Long.parseLong(getDataBase().getUser());
			
			// The reason is pushed only after the transaction has started, and it is popped only
			// after notifyAuditor returns normally.
			auditEngine.pushReason(changeReason, changeReasonKey);

			usg.notifyAuditor(getDataObjectOperation(operation));
			auditEngine.popReason();
			successfullyAudited = true;
		} catch (Exception e) {
			logger(Level.WARNING, getClass().getName(), METHOD_NAME, errCode, e.getMessage());
		} finally {
			// Runs whether or not the audit succeeded. It passes successfullyAudited, so a pair
			// that failed closes its transaction as unsuccessful.
			auditEngine.finishTransaction(successfullyAudited, getDataBase());
		}
		loggerEnd(getClass().getName(), METHOD_NAME, new Object[] { parentRoleKey, childRoleKey, operation, Boolean.valueOf(successfullyAudited)});
	}
	
	/**
	 * Maps CREATE to INSERT, MODIFY to UPDATE and DELETE to DELETE; any other value gives an empty
	 * string.
	 */
	private String getDataObjectOperation(String operation) {
		String dataObjectOperation = "";
		if (operation.equals("CREATE")) 
			dataObjectOperation = "INSERT";
		else if (operation.equals("DELETE")) 
			dataObjectOperation = "DELETE";
		else if (operation.equals("MODIFY")) 
			dataObjectOperation = "UPDATE";
		return dataObjectOperation;
	}
	
	/**
	 * Builds the change reason from the context type and subtype. Type "X" with subtype "Y" gives
	 * "X - Y"; either one alone gives itself; neither gives null, which the caller turns into
	 * "API".
	 */
	private String getContextInfo(ContextManager.ContextTypes contextType, String contextSubType) {
		String METHOD_NAME = "getContextInfo";
		
		String contextInfo = null;
		
	    if ((contextType != null) && (!isNullOrEmpty(contextType.toString()))) {
	    	contextInfo = contextType.toString();
	    }
	    
		if (!isNullOrEmpty(contextSubType)) {
		      contextInfo = contextInfo == null ? contextSubType : contextInfo + " - " + contextSubType;
		 }

		 debug(getClass().getName(), METHOD_NAME, "contextInfo = " + contextInfo);
		 
		 return contextInfo;
	}
	
	/**
	 * Parses the context key as a long. For example, "42" gives 42, and "42,57" fails the first
	 * parse and then yields its first token, 42. Empty input, or a first token that is not
	 * numeric, leaves the key at 0.
	 */
	private long getContextKey(String contextKey)
	{
		String METHOD_NAME = "getContextKey";
		
		long key = 0L;
		if (!isNullOrEmpty(contextKey)) {
			try {

				key = Long.parseLong(contextKey);
			} catch (NumberFormatException e) {
				// fall back to the first entry of a comma-separated key list
				StringTokenizer tokenizer = new StringTokenizer(contextKey, ",");
				if (tokenizer.hasMoreTokens()) {
					try {
						key = Long.parseLong(tokenizer.nextToken());
					} catch (NumberFormatException ex) {
						logger(Level.WARNING, getClass().getName(), METHOD_NAME, errCode, contextKey);
					}
				}
			}
		}

		debug(getClass().getName(), METHOD_NAME, "key = " + key);
		
		return key;
	}
}
