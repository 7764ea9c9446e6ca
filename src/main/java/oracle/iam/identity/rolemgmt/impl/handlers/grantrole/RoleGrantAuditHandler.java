/*
 * Writes audit records for role-grant CREATE, MODIFY and DELETE events. Both audit entry points
 * share one method, which loads the user and role key lists and audits each pair in turn. For each
 * pair it builds a grant data object from a row version, stamps the updating user, and notifies
 * the audit engine inside a transaction under a change reason built from the thread context. A
 * pair with no row version is skipped, and audit-engine errors are logged rather than thrown.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.grantrole;

import com.thortech.xl.audit.engine.AuditEngine;
import com.thortech.xl.dataobj.tcUSG;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.platform.kernel.spi.AuditHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class RoleGrantAuditHandler implements AuditHandler {

	private static final String ROW_VERSION = "USG_ROWVER";
	private static final String errCode = "IAM-3051114";
	
	private static Set<String> operationsSupported = new HashSet<String>();

	static {
		operationsSupported.add("CREATE");
		operationsSupported.add("MODIFY");
		operationsSupported.add("DELETE");
	}

	public void initialize(HashMap<String, String> parameters) {
	}

	public void audit(long processId, long eventId, Orchestration orchestration) {
		processAudit(processId, eventId, orchestration);
	}

	public void audit(long processId, long eventId, BulkOrchestration orchestration) {
		processAudit(processId, eventId, orchestration);
	}

	private void processAudit(long processId, long eventId, AbstractGenericOrchestration orchestration) {	    
		final String METHOD_NAME = "audit";
		try {
			OrchestrationTarget target = orchestration.getTarget();
			String relationType = target.getType();
			String operation = orchestration.getOperation();

			RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, new Object[] { processId, eventId, operation });
			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "relation type = " + relationType);
			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "operation = " + operation);

			// An unsupported operation returns silently and writes no audit.
			if (!operationsSupported.contains(operation)) {
				return;
			}
			orchestration.getParameters();
			
			// Prepare user and role keys lists
			List<String> userKeys = new ArrayList<String>();
			List<String> roleKeys = new ArrayList<String>();
			RoleManagerUtils.loadKeys(userKeys, roleKeys, this.getClass().getName(), METHOD_NAME, orchestration);
			// Pairs are matched by index, so roleKeys must hold at least as many entries as
			// userKeys. The rule key passed is always empty, so the change-reason key falls back
			// to the database user.
			for (int i = 0; i < userKeys.size(); i++) {
				String userKey = userKeys.get(i);
				String roleKey = roleKeys.get(i);
				String ruleKey = "";
				processAudit(orchestration, roleKey, userKey, ruleKey);
			}
		} catch (Exception e) {
			// Any failure while loading keys or auditing a pair is logged at SEVERE and wrapped,
			// which stops the remaining pairs.
			RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, e);
			throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME, errCode);
		}
	}

	private void processAudit(AbstractGenericOrchestration orchestration, String roleKey, String userKey, String ruleKey) {
		final String METHOD_NAME = "processAudit";
		OrchestrationTarget target = orchestration.getTarget();
		String relationType = target.getType();
		
		String operation = orchestration.getOperation();
		RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, new Object[] { roleKey, userKey, operation });

		// Variables
		boolean successfullyAudited = false;
		tcUSG usg = null;
		Relation oldData = null;
		Relation newData = null;
		// Inter-event data is keyed by concatenated key strings; a null map only logs a warning.
		HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
		if (interEventData != null) {
			Object obj = interEventData.get(roleKey+userKey);
			if(obj != null){
				oldData = (Relation) obj;
			}
		} else {
			RoleManagerUtils.logger(Level.WARNING, this.getClass().getName(), METHOD_NAME, "interEventData = null");
		}

		byte[] rowVersion = null;

		// read the row version to set it on the USG:
		// for a DELETE it is taken from the InterEventData,
		// otherwise it is read from the database
		if (operation.equals("DELETE")) {
			if(interEventData != null){
				// DELETE reads the version stored under role key + user key + operation; role "5"
				// and user "12" give the key "512DELETE".
				rowVersion = (byte[]) interEventData.get(roleKey+userKey+operation);
			}
		} else {
			rowVersion = RoleManagerUtils.getRoleGrantRowVersion(roleKey, userKey);
		}

		RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "userKey = " + userKey);
		RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "roleKey = " + roleKey);
		RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "rowVersion = " + rowVersion);

		// Without a row version the pair is not audited and no error is raised; the end log shows
		// successfullyAudited as false.
		if (rowVersion == null) {
			RoleManagerUtils.logger(Level.WARNING, this.getClass().getName(), METHOD_NAME, "rowVersion = null");
			RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME, new Object[] { roleKey, userKey, operation, successfullyAudited });
			return;
		}

		usg = new tcUSG(RoleManagerUtils.getDataBase(), userKey, roleKey, rowVersion);
		
		String updateBy = null;
		String requesterId = Utils.getRequesterID();
		String loggedInUser = Utils.getLoggedUserKey();
		// The requester id wins over the logged-in user. The chosen id must be numeric, or
		// Long.parseLong throws and the caller wraps the exception.
		updateBy = (requesterId == null) ? loggedInUser : requesterId;

		if (updateBy != null) {
			Long updateByKey = Long.parseLong(updateBy);
			usg.setLong("usg_updateby".toLowerCase(), updateByKey);
		}		
	
		AuditEngine auditEngine = AuditEngine.getAuditEngine(RoleManagerUtils.getDataBase());
		try {
			// The transaction name joins operation and relation type, for example "DELETE."
			// followed by the target type.
			auditEngine.startTransaction(operation + "." + relationType, RoleManager.class.getName(), RoleManagerUtils.getDataBase());
			String changeReason = getContextInfo(ContextManager.getContextType(), ContextManager.getContextSubType());
			// If the context yields neither a type nor a subtype, the reason text defaults to
			// "API".
			if (changeReason == null) {
				changeReason = "API";
			}

			// set change reason key
			long changeReasonKey = 0;
			// A non-empty rule key supplies the reason key; when it is empty or parses to zero,
			// the database user parsed as a long is used instead.
			if (ruleKey != null && (! ruleKey.equalsIgnoreCase(""))) {
				changeReasonKey = Long.parseLong(ruleKey);
			}
			if (changeReasonKey == 0) {
				changeReasonKey = Long.parseLong(RoleManagerUtils.getDataBase().getUser());
			}
						
			auditEngine.pushReason(changeReason,changeReasonKey);

			// Audit data
			usg.notifyAuditor(getDataObjectOperation(operation));

			// Any exception in this block is logged as a warning and swallowed. finishTransaction
			// always runs, and it receives false unless notifyAuditor and popReason both
			// completed.
			auditEngine.popReason();
			successfullyAudited = true;
		} catch (Exception e) {
			RoleManagerUtils.logger(Level.WARNING, this.getClass().getName(), METHOD_NAME, errCode, e.getMessage());
		} finally {
			auditEngine.finishTransaction(successfullyAudited, RoleManagerUtils.getDataBase());
		}

		RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME, new Object[] { roleKey, userKey, operation, successfullyAudited });
	}

	/**
	 * 
	 * @param operation
	 * @return dataObjectOperation
	 *             INSERT, UPDATE or DELETE, or an empty string
	 */
	private String getDataObjectOperation(String operation) {
		// Unrecognised operations map to an empty string; this method is reached only after the
		// supported-operation check.
		String dataObjectOperation = "";
		if (operation.equals("CREATE")) {
			dataObjectOperation = "INSERT";
		} else if (operation.equals("DELETE")) {
			dataObjectOperation = "DELETE";
		} else if (operation.equals("MODIFY")) {
			dataObjectOperation = "UPDATE";
		}

		return dataObjectOperation;
	}

	private String getContextInfo(ContextManager.ContextTypes contextType, String contextSubType) {
		final String METHOD_NAME = "getContextInfo";
		String contextInfo = null;

		// Joins context type and subtype: type T with subtype S gives "T - S", only S gives "S",
		// and neither gives null.
		if (contextType != null && !RoleManagerUtils.isNullOrEmpty(contextType.toString())) {
			contextInfo = contextType.toString();
		}

		if (!RoleManagerUtils.isNullOrEmpty(contextSubType)) {
			contextInfo = (contextInfo == null) ? contextSubType : contextInfo + " - " + contextSubType;
		}

		RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "contextInfo = " + contextInfo);

		return contextInfo;
	}

	/**
	 * Parses the key as a long; if that fails, it tries the first comma-separated token, so
	 * "12,34" gives 12. Anything else gives 0 and logs a warning.
	 */
	private long getContextKey(String contextKey) {
		final String METHOD_NAME = "getContextKey";
		long key = 0;
		if (!RoleManagerUtils.isNullOrEmpty(contextKey)) {
			try {
				key = Long.parseLong(contextKey);
			} catch (NumberFormatException e) {
				StringTokenizer tokenizer = new StringTokenizer(contextKey, ",");
				if (tokenizer.hasMoreTokens()) {
					try {
						key = Long.parseLong(tokenizer.nextToken());
					} catch (NumberFormatException e1) {
						RoleManagerUtils.logger(Level.WARNING, this.getClass().getName(), METHOD_NAME, errCode, contextKey);
					}
				}
			}
		}
		RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "key = " + key);
		return key;
	}
}
