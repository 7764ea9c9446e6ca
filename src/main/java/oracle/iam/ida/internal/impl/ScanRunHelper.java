/*
 * Runs a policy scan from start to finish. createAndRun resolves a scan definition, gathers the
 * ids of the users or roles to scan, records a ScanRun entity, loads the selected policies and
 * pre-builds their rule conditions into one ScanRunContext that every worker shares. The ids are
 * cut into first-level batches, and each of those is split into at most numThreads second-level
 * batches that a fixed thread pool runs as ScanRunRunnable tasks, while the calling thread polls
 * for completion and for the task's stop flag. scanObjectBatch loads the full objects for one
 * sub-batch, evaluates every policy against value objects built per user or role, and adds to the
 * run's violation and processed counts under static locks. At the end violations are assigned and
 * completeScanRun closes the run with a status chosen from the context's collected errors and
 * warnings, which are also thrown back as one exception message.
 */
package oracle.iam.ida.internal.impl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.certification.vo.BasicSelectionCriteria;
import oracle.iam.ida.internal.api.IDAAdministrationServiceInternal;
import oracle.iam.ida.internal.api.PolicyViolationManagerInternal;
import oracle.iam.ida.internal.api.ScanDefinitionManagerInternal;
import oracle.iam.ida.internal.api.ScanRunManagerInternal;
import oracle.iam.ida.resources.LRB;
import oracle.iam.ida.scheduledtasks.MaintenanceTask;
import oracle.iam.ida.scheduledtasks.ScanTask;
import oracle.iam.ida.vo.IDAConfiguration;
import oracle.iam.ida.vo.PolicySelectionCriteria;
import oracle.iam.ida.vo.PolicyViolation;
import oracle.iam.ida.vo.ScanDefinition;
import oracle.iam.ida.vo.ScanRun;
import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.oimcommon.vo.MTSRMStopWatches;
import oracle.iam.oimcommon.vo.SRMStopWatch;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.SpringBeanFactory;
import oracle.iam.platform.utils.SuperException;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.policyengine.internal.api.PolicyManagerInternal;
import oracle.iam.policyengine.internal.api.RuleManagerInternal;
import oracle.iam.policyengine.vo.Policy;
import oracle.iam.policyengine.vo.PolicyType;
import oracle.iam.policyengine.vo.Rule;
import oracle.iam.policyengine.vo.ValueObject;
import oracle.iam.policyengine.vo.conditions.AbstractCondition;
import oracle.iam.policyengine.vo.conditions.EvaluationCondition;
import oracle.iam.policyengine.vo.conditions.StringTokenizerTS;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.request.vo.RequestData;

/**
 * All entry points are static. State shared between pool threads lives in the ScanRunContext
 * passed along, apart from the two static locks below.
 */
public class ScanRunHelper {
	private static final String CLASSNAME = ScanRunHelper.class.getName();
	private static final Logger logger = SuperLogger.getLogger();
	private static final LRB lrb = new LRB();

	/**
	 * Polling interval in milliseconds for waiting on pool termination; the wait loop in
	 * createAndRun passes the same 7000 ms value as a literal.
	 */
	private static final long AWAIT_TERM_WAKE_INTERVAL = 7000L;

	/**
	 * Static, so this lock is shared by every scan run in the JVM and not just by the threads of
	 * one run. It keeps the processed-object increment and the write of that count to the ScanRun
	 * together as one step.
	 */
	private static Object userCountLock = new Object();
	/**
	 * Shared JVM-wide like userCountLock. It keeps each violation-count increment together with
	 * the database write of the new total.
	 */
	private static Object violationCountLock = new Object();

	/**
	 * Throwing here keeps the class from being instantiated, even through reflection.
	 */
	private ScanRunHelper() {
		throw new AssertionError();
	}

	/**
	 * Looks up the definition by name and delegates to the ScanDefinition overload. Null name,
	 * creator or task, or a non-positive batch size or thread count, throws
	 * IllegalArgumentException. A failed lookup and a missing definition end in the same localized
	 * exception.
	 */
	public static void createAndRun(String defnName, String scanCreator, int level1BatchSize, int numThreads,
			ScanTask scanTask) throws Exception {
		final String METHODNAME = "createAndRun";
		logger.entering(CLASSNAME, "createAndRun");
		if (defnName == null || scanCreator == null || scanTask == null || level1BatchSize <= 0 || numThreads <= 0) {
			throw new IllegalArgumentException();
		}
		ScanDefinitionManagerInternal scanDefinitionMgrInternal = (ScanDefinitionManagerInternal) SpringBeanFactory
				.getBean("oracle.iam.ida.internal.api.ScanDefinitionManagerInternalDelegate");
		ScanDefinition scanDefn = null;
		try {
			scanDefn = scanDefinitionMgrInternal.getScanDefinitionByName(defnName);
		} catch (SuperException ex) {
			logger.logp(Level.SEVERE, CLASSNAME, "createAndRun", "IAM-8100003", new Object[] { defnName });
			String msg = LRB.getLocalizedStringByServerLocale("IAM-8100003", new String[] { defnName });
			throw new Exception(msg);
		}
		// A lookup that succeeds can still return null, and that case is reported exactly like a
		// failed lookup.
		if (scanDefn == null) {
			logger.logp(Level.SEVERE, CLASSNAME, "createAndRun", "IAM-8100003", new Object[] { defnName });
			String msg = LRB.getLocalizedStringByServerLocale("IAM-8100003", new String[] { defnName });
			throw new Exception(msg);
		}
		createAndRun(scanDefn, scanCreator, level1BatchSize, numThreads, scanTask);
		logger.exiting(CLASSNAME, "createAndRun");
	}

	/**
	 * Drives a whole scan for one definition. It returns normally when the run completes cleanly
	 * or is interrupted through the task's stop flag, in which case the status is INTERRUPTED. For
	 * the error and warning outcomes it detects after the ScanRun exists, it closes the run as
	 * FAILED, COMPLETED_WITH_ERRORS or COMPLETED_WITH_WARNINGS and then throws an Exception
	 * carrying the localized messages. Failures before the run is created throw without writing
	 * any ScanRun.
	 */
	public static void createAndRun(ScanDefinition scanDefn, String scanCreator, int level1BatchSize, int numThreads,
			ScanTask scanTask) throws Exception {
		final String METHODNAME = "createAndRun";
		logger.entering(CLASSNAME, "createAndRun");
		if (scanDefn == null) {
			logger.logp(Level.SEVERE, CLASSNAME, "createAndRun", "IAM-8100003", new Object[] { "No ScanDefinition" });
			String msg = LRB.getLocalizedStringByServerLocale("IAM-8100003", new String[] { "No ScanDefinition" });
			throw new Exception(msg);
		}
		ScanRunManagerInternal scanRunMgrInternal = (ScanRunManagerInternal) SpringBeanFactory
				.getBean("oracle.iam.ida.internal.api.ScanRunManagerInternalDelegate");
		UserManagerInternal userMgrInternal = Platform.getService(UserManagerInternal.class);
		// Role scans and all other scans split from here on: role scans gather role ids, and the
		// rest gather user ids.
		boolean isRoleScan = scanTask.getScanRunType().isRoleTypeScan();
		// Errors collected in this list stop the run before any batch is processed. Warnings only
		// travel into the context and are reported when the run ends.
		List<String> tmpErrorMessageList = new ArrayList<String>();
		List<String> tmpWarnMessageList = new ArrayList<String>();
		boolean isUserLogin = true;
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
		retAttrs.add(UserManagerConstants.AttributeName.DISPLAYNAME.getId());
		User createUser = null;
		try {
			// The creator is looked up by login, asking for just login and display name. The
			// returned user is not used afterwards; only a UserManagerException affects the run,
			// aborting it before any ScanRun exists.
			createUser = userMgrInternal.getDetails(scanCreator, retAttrs, isUserLogin);
		} catch (UserManagerException ex) {
			String msg = LRB.getLocalizedStringByServerLocale("IAM-8100014",
					new String[] { scanCreator, scanDefn.getName() });
			logger.logp(Level.SEVERE, CLASSNAME, "createAndRun", msg, ex);
			throw new Exception(msg);
		}
		// Missing criteria or configuration fall back to new default objects, so later calls on
		// them need no null checks.
		BasicSelectionCriteria selectionCriteria = scanDefn.getBaseSelectionCriteria();
		if (selectionCriteria == null) {
			selectionCriteria = new BasicSelectionCriteria();
		}
		IDAConfiguration idaConfig = scanDefn.getConfiguration();
		if (idaConfig == null) {
			idaConfig = new IDAConfiguration();
		}
		// The caller's thread count and batch size overwrite whatever the definition's
		// configuration held. scanObjectBatch later reads the retention period from this same
		// object through the context.
		idaConfig.setNumberOfThreadsPerScan(numThreads);
		idaConfig.setUserBatchSizeForScan(level1BatchSize);
		// Detective runs get a unique name made of the definition name, an underscore and a
		// 14-digit yyyyMMddHHmmss server timestamp. Every other run type reuses the bare
		// definition name, so repeated non-detective runs share a name.
		String runName = scanDefn.getName() + "_"
				+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		if (scanTask.getScanRunType() != ScanRunConstants.ScanRunType.DETECTIVE) {
			runName = scanDefn.getName();
		}
		logger.info("Start of IDA Scan. Run name: " + runName);
		Set<String> objIdSet = null;
		if (isRoleScan) {
			// A role scan whose task carries a role with no entity id scans no stored roles. The
			// id set holds only the placeholder "-1", which scanObjectBatch recognises and turns
			// into a single evaluation with no role loaded. Otherwise the roles come from the
			// selection criteria.
			if ((null != scanTask.getRole()) && (null == scanTask.getRole().getEntityId())) {
				objIdSet = new HashSet<String>();
				objIdSet.add("-1");
			} else {
				List<Role> rolesMinList = IDAUtil.getRolesMinimal(selectionCriteria);
				logger.info(
						CLASSNAME + "." + "createAndRun" + " Completed RoleMinimal load. Number of roles in list: "
								+ rolesMinList.size());
				objIdSet = IDAUtil.getRoleIdsFromRoleList(rolesMinList);
			}
		} else {
			long loadTime = System.currentTimeMillis();
			// A criteria message is recorded as an error, but the user load still runs. The error
			// ends the run only after the ScanRun has been created, so the run is stored as
			// COMPLETED_WITH_ERRORS.
			String msg = validateBaseSelectionCriteria(runName, selectionCriteria); // returns null if selectionCriteria is valid
			if (null != msg) {
				logger.logp(Level.WARNING, CLASSNAME, "createAndRun", msg);
				tmpErrorMessageList.add(msg);
			}
			List<User> userMinList = IDAUtil.getUsersMinimal(selectionCriteria);
			logger.info(CLASSNAME + "." + "createAndRun" + " Completed UserMinimal load. Number of Users in list: " + userMinList.size());
			// Integer division truncates, so a 1999 ms load logs as 1 second.
			long loadTimeSecs = ((System.currentTimeMillis() - loadTime) / 1000L);
			logger.info(CLASSNAME + "." + "createAndRun" + " Completed UserMinimal load. Number of users in list: " + userMinList.size()
					+ " Time taken (secs): " + loadTimeSecs);
			objIdSet = IDAUtil.getUserIdsFromUserList(userMinList);
		}
		logger.info(CLASSNAME + "." + "createAndRun"
				+ " Completed extracting set of Object Ids load. Number in set: " + objIdSet.size());
		// The stop flag is checked once before the ScanRun is created, so a stop at this point
		// throws without leaving a run record.
		if (scanTask.isStop()) {
			String msg = LRB.getLocalizedStringByServerLocale("IAM-8100004", new String[] { scanDefn.getName() });
			logger.logp(Level.WARNING, CLASSNAME, "createAndRun", msg);
			throw new Exception(msg);
		}
		// Total scan time starts here, after the objects are selected, so the final figure leaves
		// out the selection.
		long totalScanTime = System.currentTimeMillis();
		ScanRun scanRun = new ScanRun();
		scanRun.setName(runName);
		scanRun.setScanDefinitionId(scanDefn.getEntityId());
		scanRun.setStartTime(new Date());
		scanRun.setRunStatus(ScanRun.RUN_STATUS.IN_PROGRESS);
		scanRun.setScanJobName(scanTask.getName());
		scanRun.setParentScanId(null);
		scanRun.setActualUserCount(0L);
		// The expected count is the number of distinct ids gathered; in the role placeholder case
		// it is 1.
		scanRun.setExpectedUserCount(objIdSet.size());
		scanRun.setViolationCount(0L);
		// The scan type is read from the definition's "scanType" attribute as a plain string,
		// separate from the task's run type that drives the logic here.
		String scanRunType = (String) scanDefn.getAttribute("scanType");
		scanRun.setScanType(scanRunType);
		String scanRunId = null;
		try {
			// The run is created and then reloaded by the id that was returned; the reloaded
			// entity is only logged.
			scanRunId = scanRunMgrInternal.create(scanRun);
			scanRun = scanRunMgrInternal.findById(scanRunId);
		} catch (SuperException ex) {
			String msg = LRB.getLocalizedStringByServerLocale("IAM-8100008", new String[] { scanDefn.getName() });
			logger.logp(Level.WARNING, CLASSNAME, "createAndRun", msg, ex);
			throw new Exception(msg);
		}
		logger.info("Created ScanRun entity: " + scanRun);
		// The reference is dropped. Every later status change goes through completeScanRun, which
		// fetches the run again by id.
		scanRun = null;
		// Splits the ids into first-level batches sized by level1BatchSize. The batch count is
		// only logged and handed to the context.
		ListBatcher<String> objIdsBatcher1 = new ListBatcher<String>(objIdSet, level1BatchSize);
		int numOfBatches1 = objIdsBatcher1.getNumberOfBatches();
		logger.info("IDA Scan Run. Processing first level batches. Number of batches: " + numOfBatches1);
		long policyLoadTime = System.currentTimeMillis();
		PolicySelectionCriteria policySelectionCriteria = scanDefn.getPolicySelectionCriteria();
		if (policySelectionCriteria == null) {
			policySelectionCriteria = new PolicySelectionCriteria();
		}
		// Explicit policy objects on the criteria take priority. A null or empty result falls back
		// to resolving the criteria through IDAUtil.
		List<Policy> policies = Collections.emptyList();
		try {
			// A message here is recorded as an error, but the policies are still resolved. The
			// error takes effect in the checks further down.
			String msg = validatePolicySelectionCriteria(runName, policySelectionCriteria); // returns null if selectionCriteria is valid
			if (null != msg) {
				logger.logp(Level.WARNING, CLASSNAME, "createAndRun", msg);
				tmpErrorMessageList.add(msg);
			}
			if (policySelectionCriteria.getPolicyIds() != null) {
				policies = policySelectionCriteria.getPolicyObjects();
			}
			if ((policies == null) || (policies.isEmpty())) {
				policies = IDAUtil.getPoliciesFromPolicySelectionCriteria(policySelectionCriteria);
			}
		} catch (SuperException ex) {
			String msg = LRB.getLocalizedStringByServerLocale("IAM-8100053", new String[] { runName });
			logger.logp(Level.WARNING, CLASSNAME, "createAndRun", msg, ex);
			// Only a SuperException during policy resolution fails the run outright, with status
			// FAILED.
			completeScanRun(scanRunId, runName, ScanRun.RUN_STATUS.FAILED);
			throw new Exception(msg);
		}
		// For user scans, collected errors or an empty user set end the run here. Role scans skip
		// this block: their criteria errors are caught after the context is built, and an empty
		// role set is not rejected here.
		if (!isRoleScan) {
			String msg = null;
			if (!tmpErrorMessageList.isEmpty()) {
				for (String err : tmpErrorMessageList) {
					// Messages are joined with two trailing spaces each, so the errors "A" and "B"
					// give "A  B  ".
					msg = (msg == null) ? err + "  " : msg + err + "  ";
				}
				completeScanRun(scanRunId, runName, ScanRun.RUN_STATUS.COMPLETED_WITH_ERRORS);
				throw new Exception(msg); // Object selection criteria and scan criteria have errors
			} else if (objIdSet.isEmpty()) {
				msg = LRB.getLocalizedStringByServerLocale("IAM-8100075", new String[] { runName });
				logger.logp(Level.WARNING, CLASSNAME, "createAndRun", msg);
				completeScanRun(scanRunId, runName, ScanRun.RUN_STATUS.COMPLETED_WITH_WARNINGS);
				throw new Exception(msg); // object selection criteria returned no objects to run scan on
			}

		}
		Set<String> policyIds = IDAUtil.getIdsFromPolicyList(policies);
		// Without policy ids there is nothing to evaluate, so the run closes with warnings.
		if (policyIds.isEmpty()) {
			String msg = LRB.getLocalizedStringByServerLocale("IAM-8100054", new String[] { runName });
			logger.logp(Level.WARNING, CLASSNAME, "createAndRun", msg);
			completeScanRun(scanRunId, runName, ScanRun.RUN_STATUS.COMPLETED_WITH_WARNINGS);
			throw new Exception(msg);
		}

		// App instance ids referenced by the policies later limit which accounts are loaded for
		// users and roles.
		Set<String> appInstanceIds = IDAUtil.findAllAppInstanceIds(policies);
		logger.logp(Level.WARNING, CLASSNAME, "createAndRun", "Set of Policy Based  appInstanceIds are :" + appInstanceIds);
		boolean populateCatalogInfo = false;
		// A failure while deciding whether catalog data is needed is downgraded to a warning, and
		// the flag stays false.
		try {
			populateCatalogInfo = IDAUtil.isCatalogEvaluationRequired(policies);
			logger.info("--> Catalog processing for input VO required : " + populateCatalogInfo);
		} catch (Exception e) {
			String msg = LRB.getLocalizedStringByServerLocale("IAM-8100077", new String[] { runName + "" });
			logger.logp(Level.WARNING, CLASSNAME, "createAndRun", msg, e);
			tmpWarnMessageList.add(msg);
		}
		long policyLoadTimeSecs = ((System.currentTimeMillis() - policyLoadTime) / 1000L);
		logger.info(CLASSNAME + "." + "createAndRun"
				+ " Completed policy loading and processing. Number of policies: " + policies.size() + " Time taken (secs): "
				+ policyLoadTimeSecs);
		// Tokenizer maps and the condition lists are built once here and reach every pool thread
		// through the context. evaluatePoliciesForInputVO attaches the same two maps to each value
		// object before evaluating.
		Map<String, StringTokenizerTS> tokMap = new HashMap<String, StringTokenizerTS>();
		Map<String, String> tokPathMap = new HashMap<String, String>();
		long condPreconstructTime = System.currentTimeMillis();
		Map<String, List<EvaluationCondition>> polIdRuleConditionsMap = new HashMap<String, List<EvaluationCondition>>();
		PolicyManagerInternal policyManagerInternal = (PolicyManagerInternal) SpringBeanFactory
				.getBean("oracle.iam.policyengine.internal.api.PolicyManagerInternalDelegate");

		PolicyType ptype = null;
		try {
			// The policy type of the first policy is used for every condition evaluation in this
			// run.
			ptype = IDAUtil.getIDAPolicyType(policies.get(0));
		} catch (SuperException ex) {
			String msg = LRB.getLocalizedStringByServerLocale("IAM-8100055", new String[] { runName + "" });
			logger.logp(Level.WARNING, CLASSNAME, "createAndRun", msg, ex);
			completeScanRun(scanRunId, runName, ScanRun.RUN_STATUS.FAILED);
			throw new Exception(msg);
		}

		for (Policy pol : policies) {
			// A remediator problem is only a warning; the policy is still evaluated.
			String polMsg = validatePolicy(pol);
			if (null != polMsg) {
				logger.logp(Level.WARNING, CLASSNAME, "createAndRun", polMsg);
				tmpWarnMessageList.add(polMsg);
			}

			String polId = (String) pol.getAttribute("id");

			// Rules already attached to the policy are used as they are. Otherwise they are
			// fetched by policy id, and a failed fetch becomes a warning with an empty rule list,
			// which leaves the policy with no conditions.
			List<Rule> rules = (List<Rule>) pol.getAttribute("rules");
			List<EvaluationCondition> idaConditions = new ArrayList<EvaluationCondition>();
			if (rules != null) {
				logger.info(CLASSNAME + "." + "createAndRun"
						+ " Loaded rules using Policy.getAttribute. Rule count: " + rules.size());
			} else {
				try {
					rules = policyManagerInternal.getRulesAssignedToPolicy(polId);
				} catch (SuperException ex) {
					String msg = LRB.getLocalizedStringByServerLocale("IAM-8100056",
							new String[] { runName, pol.getName(), polId });
					logger.logp(Level.WARNING, CLASSNAME, "createAndRun", msg, ex);
					tmpWarnMessageList.add(msg);
				}
				if (rules == null) {
					rules = Collections.emptyList();
				}
				logger.info(CLASSNAME + "." + "createAndRun"
						+ " Loaded rules using PolicyManager.getRulesAssignedToPolicy. Rule count: " + rules.size());
			}
			// Writes the resolved rule list back onto the policy, so the policies in the context
			// carry their rules.
			pol.setAttribute("rules", rules);

			for (Rule rule : rules) {
				// Disabled rules, and rules with a null or empty name, get no condition and so are
				// never evaluated in this run.
				if (rule.isDisabled()) {
					logger.info(CLASSNAME + '.' + "createAndRun" + " Rule " + rule.getName()
							+ "is disabled. Skipping pre-construction of condition");
				} else {
					String ruleName = rule.getName();
					if ((ruleName != null) && (!ruleName.isEmpty())) {
						// Each condition is built from the rule's condition under the rule's name
						// and registers its tokenizers into the shared maps. The cast expects
						// newCondition to return an AbstractCondition.
						EvaluationCondition eCond = AbstractCondition.newCondition(rule.getCondition(), ruleName);
						idaConditions.add(eCond);
						AbstractCondition aCond = (AbstractCondition) eCond;
						aCond.prepopulateTokMap(tokMap, tokPathMap);
					} else {
						logger.info(CLASSNAME + '.' + "createAndRun" + " Rule with name: " + ruleName
								+ "has invalid name. Skipping pre-construction of condition");

					}

				}
			}
			// A policy whose rules were all skipped maps to an empty list, which
			// evaluatePoliciesForInputVO treats as nothing to evaluate.
			polIdRuleConditionsMap.put(polId, idaConditions);
		}
		logger.info(CLASSNAME + "." + "createAndRun" + " Prepopulated tokenizerMap size: "
				+ (tokMap == null ? "null" : Integer.valueOf(tokMap.size())));
		long condPreconstructTimeSecs = ((System.currentTimeMillis() - condPreconstructTime) / 1000L);
		logger.info(CLASSNAME + "." + "createAndRun"
				+ " Completed condition pre-construction. Map size: " + polIdRuleConditionsMap.size() + " Time taken (secs): "
				+ condPreconstructTimeSecs);
		// From here the context is the only channel through which pool threads see the run id, the
		// task, the configuration, the policies, the conditions and the tokenizer maps.
		ScanRunContext scanRunContext = new ScanRunContext(runName, scanRunId, scanTask, idaConfig, policies, appInstanceIds,
				tokMap, tokPathMap, polIdRuleConditionsMap, ptype, numOfBatches1, populateCatalogInfo);
		if (!tmpWarnMessageList.isEmpty()) {
			for (String msg : tmpWarnMessageList) {
				scanRunContext.addWarnMsg(msg);
			}
		}
		// Only role scans can reach this point with errors, because user-scan errors already threw
		// above. The run closes with errors and the thrown message is built under a localized
		// header.
		if (!tmpErrorMessageList.isEmpty()) {
			for (String msg : tmpErrorMessageList) {
				scanRunContext.addErrorMsg(msg);
			}
			completeScanRun(scanRunId, runName, ScanRun.RUN_STATUS.COMPLETED_WITH_ERRORS);
			String header = LRB.getLocalizedStringByServerLocale("IAM-8100070", null);
			throw new Exception(scanRunContext.getErrorWarnMessagesAsString(header));
		}
		// The stopwatches come from the context, so the per-thread timings recorded by sub-batches
		// are the ones printed at the end.
		MTSRMStopWatches stopWatches = scanRunContext.getStopWatches();
		while (objIdsBatcher1.hasValues()) {
			List<String> objIdList2 = objIdsBatcher1.getValues();
			int currentBatch1 = objIdsBatcher1.getCurrentBatchNumber();
			logger.info("IDA Scan Run. Started first level batch. Batch number: " + currentBatch1 + " of " + numOfBatches1
					+ ". Number of objects in batch: " + objIdList2.size());
			if ((objIdList2 != null) && (!objIdList2.isEmpty())) {
				long totalBatch1Time = System.currentTimeMillis();
				// The sub-batch size is the ceiling of the batch size divided by numThreads, so a
				// first-level batch never yields more than numThreads sub-batches. For example, 10
				// ids on 4 threads gives 10/4 = 2 with remainder 2, so a size of 3 and four
				// sub-batches. 8 ids on 4 threads gives 2 with no remainder, and 3 ids on 4
				// threads gives a size of 1.
				int objBatchSize2 = objIdList2.size() / numThreads;
				int remainder = objIdList2.size() % numThreads;
				if (objIdList2.size() < numThreads) {
					objBatchSize2 = 1;
				} else if (remainder != 0) {
					objBatchSize2++;
				}
				ListBatcher<String> objIdsBatcher2 = new ListBatcher<String>(objIdList2, objBatchSize2);
				int numOfBatches2 = objIdsBatcher2.getNumberOfBatches();
				// The context holds a single sub-batch count, overwritten for each first-level
				// batch; scanObjectBatch uses it only in log messages.
				scanRunContext.setNumberOfL2Batches(numOfBatches2);
				// A new pool is created for each first-level batch. The next first-level batch
				// starts only after this pool has terminated, so first-level batches never
				// overlap.
				ExecutorService threadPool = Executors.newFixedThreadPool(numThreads);
				logger.info("IDA Scan Run. Processing second level batches. Number of batches: " + numOfBatches2);
				while (objIdsBatcher2.hasValues()) {
					List<String> objIdList3 = objIdsBatcher2.getValues();
					int currentBatch2 = objIdsBatcher2.getCurrentBatchNumber();
					logger.info("IDA Scan Run. Processing second level batch. Batch number: "
							+ objIdsBatcher2.getCurrentBatchNumber() + " Number in batch: " + objIdList3.size());
					// Stop is checked before each submission. Sub-batches already submitted are
					// cancelled through shutdownNow, the run is marked INTERRUPTED, and the method
					// returns normally without assigning violations.
					if (scanTask.isStop()) {
						logger.logp(Level.WARNING, CLASSNAME, "createAndRun",
								LRB.getLocalizedStringByServerLocale("IAM-8100009", new String[] { runName }));
						threadPool.shutdownNow();
						logger.logp(Level.WARNING, CLASSNAME, "createAndRun",
								LRB.getLocalizedStringByServerLocale("IAM-8100010", new String[] { runName }));
						completeScanRun(scanRunId, runName, ScanRun.RUN_STATUS.INTERRUPTED);
						return;
					}
					if ((objIdList3 != null) && (!objIdList3.isEmpty())) {
						// Each sub-batch becomes one ScanRunRunnable task. The exceptions the
						// context has collected so far are logged after every submission.
						ScanRunRunnable scanRunner = new ScanRunRunnable(objIdList3, scanRunContext, currentBatch2);
						threadPool.execute(scanRunner);
						scanRunContext.logExceptions();
						objIdsBatcher2.next();
					}
				}
				// shutdown accepts no new tasks but lets queued sub-batches finish; the loop below
				// then waits in 7-second slices.
				threadPool.shutdown();
				boolean runDone = false;
				while (!runDone) {
					logger.info("Awaiting completion of threads in Scan Run thread pool. Run name: " + runName
							+ " First level batch number: " + currentBatch1);
					try {
						// An InterruptedException cancels the pool but leaves runDone false, so
						// polling continues until the pool terminates or the stop flag is seen.
						runDone = threadPool.awaitTermination(7000L, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						logger.logp(Level.WARNING, CLASSNAME, "createAndRun",
								LRB.getLocalizedStringByServerLocale("IAM-8100012", new String[] { runName }));
						threadPool.shutdownNow();
						logger.logp(Level.WARNING, CLASSNAME, "createAndRun",
								LRB.getLocalizedStringByServerLocale("IAM-8100010", new String[] { runName }));
					}
					// Completion ends the wait only when no stop was requested. A stop seen after
					// the pool finished still marks the run INTERRUPTED below.
					if (runDone && !scanTask.isStop()) {
						break;
					}
					// Exceptions collected during the wait are logged on every 7-second slice, not
					// only at the end.
					scanRunContext.logExceptions();
					if (scanTask.isStop()) {
						logger.logp(Level.WARNING, CLASSNAME, "createAndRun",
								LRB.getLocalizedStringByServerLocale("IAM-8100011", new String[] { runName }));
						threadPool.shutdownNow();
						logger.logp(Level.WARNING, CLASSNAME, "createAndRun",
								LRB.getLocalizedStringByServerLocale("IAM-8100010", new String[] { runName }));
						completeScanRun(scanRunId, runName, ScanRun.RUN_STATUS.INTERRUPTED);
						return;
					}
				}

				// A last drain of the collected exceptions for this first-level batch, after all
				// its threads have finished.
				scanRunContext.logExceptions();
				long totalBatch1TimeSecs = ((System.currentTimeMillis() - totalBatch1Time) / 1000L);
				logger.info("IDA Scan Run. Finished first level batch. Batch number: " + currentBatch1 + " of " + numOfBatches1
						+ ". Number of objects in batch: " + objIdList2.size() + ". Time taken (secs): " + totalBatch1TimeSecs);
				objIdsBatcher1.next();
			}
		}
		// Policy associations are kept only when a retention period is configured, the same
		// condition scanObjectBatch uses for associating objects. A failure becomes an error
		// message rather than an exception.
		if (idaConfig.getScanRunDetailsRetentionPeriod() > 0) {
			try {
				scanRunMgrInternal.associatePoliciesWithScanRun(scanRunId, policyIds);
			} catch (SuperException e) {
				String msg = LRB.getLocalizedStringByServerLocale("IAM-8100045", new String[] { runName });
				logger.logp(Level.WARNING, CLASSNAME, "createAndRun", msg, e);
				e.printStackTrace(System.err);
				scanRunContext.addErrorMsg(msg);
			}
		}
		long assignViolationsTime = System.currentTimeMillis();
		String configCompositeName = idaConfig.getCompositeNameForViolationAssignment();
		IDAAdministrationServiceInternal idaAdminServiceInternal = Platform
				.getService(IDAAdministrationServiceInternal.class);
		long assignCount = 0L;
		try {
			// Violations are assigned for the whole run in one call, after every batch has
			// finished. On failure the error is recorded and the logged count stays 0.
			assignCount = idaAdminServiceInternal.assignPolicyViolations(scanRunId, configCompositeName,
					scanRunContext.getPolicies(), idaConfig);
		} catch (Exception e) {
			String msg = LRB.getLocalizedStringByServerLocale("IAM-8100021", new String[] { scanRunId, runName });
			logger.logp(Level.SEVERE, CLASSNAME, "createAndRun", msg, e);
			scanRunContext.addErrorMsg(msg);
		}
		long assignViolationsTimeSecs = ((System.currentTimeMillis() - assignViolationsTime) / 1000L);
		logger.info(CLASSNAME + "." + "createAndRun"
				+ " Completed assignment of violations. Number of violations: " + assignCount + " Time taken (secs): "
				+ assignViolationsTimeSecs);
		// Prints the policy engine's stopwatches and then the aggregated per-thread statistics
		// gathered by all sub-batches.
		policyManagerInternal.printAllStopWatches();
		logger.info("\n================== IDA ScanRun StopWatch Final Statistics ==================\n");
		logger.info(stopWatches.preetyPrintAllThreadsStopWatches());
		long totalScanTimeSecs = ((System.currentTimeMillis() - totalScanTime) / 1000L);
		logger.info("End of IDA Scan. Run name: " + runName + ". Total time (secs): " + totalScanTimeSecs);
		String header = null;
		// Errors take priority over warnings. Any error closes the run as COMPLETED_WITH_ERRORS
		// and throws; warnings alone close it as COMPLETED_WITH_WARNINGS and also throw. Only a
		// run with neither reaches COMPLETED and returns.
		if (!scanRunContext.isErrorListEmpty()) {
			completeScanRun(scanRunId, runName, ScanRun.RUN_STATUS.COMPLETED_WITH_ERRORS);
			header = LRB.getLocalizedStringByServerLocale("IAM-8100070", null);
			throw new Exception(scanRunContext.getErrorWarnMessagesAsString(header));
		}
		if (!scanRunContext.isWarnListEmpty()) {
			completeScanRun(scanRunId, runName, ScanRun.RUN_STATUS.COMPLETED_WITH_WARNINGS);
			header = LRB.getLocalizedStringByServerLocale("IAM-8100071", null);
			throw new Exception(scanRunContext.getErrorWarnMessagesAsString(header));
		}
		completeScanRun(scanRunId, runName, ScanRun.RUN_STATUS.COMPLETED);
		logger.exiting(CLASSNAME, "createAndRun");
	}

	/**
	 * Processes one second-level batch of ids against all policies and updates the run's counts.
	 * It takes the same id list, context and batch number that createAndRun gives each
	 * ScanRunRunnable. Failures while updating counts or associating objects are added to the
	 * context instead of thrown, so one failing sub-batch does not stop the others.
	 */
	static void scanObjectBatch(List<String> objIdList, ScanRunContext scanContext, int batchNum) {
		final String METHODNAME = "scanObjectBatch";
		logger.entering(CLASSNAME, "scanObjectBatch");
		final long totalBatch2Time = System.currentTimeMillis();
		final ScanTask scanTask = (ScanTask) scanContext.getScanTask();
		final boolean isRoleScan = scanTask.getScanRunType().isRoleTypeScan();
		final int numBatches = scanContext.getNumberOfL2Batches();
		final String runName = scanContext.getRunName();
		logger.fine("scanObjectBatch: Starting sub-batch " + batchNum + " of " + numBatches + " for scan run " + runName
				+ ". Number in batch: " + objIdList.size());
		// A stop seen at the start of a sub-batch marks the whole run INTERRUPTED. Several threads
		// may each do this, and every write sets the same status.
		if (scanTask.isStop()) {
			final String batchNumStr = batchNum + "";
			final String numBatchesStr = numBatches + "";
			logger.logp(Level.WARNING, CLASSNAME, "scanObjectBatch",
					LRB.getLocalizedStringByServerLocale("IAM-8100006",
							new String[] { batchNumStr, numBatchesStr, runName }));
			completeScanRun(scanContext.getScanRunId(), runName, ScanRun.RUN_STATUS.INTERRUPTED);
			logger.exiting(CLASSNAME, "scanObjectBatch");
			return;
		}
		// Stopwatches are looked up by name on the shared context; the numeric prefixes order them
		// in the printed statistics.
		final MTSRMStopWatches stopWatches = scanContext.getStopWatches();
		logger.fine("scanObjectBatch: Found "+scanContext.getPolicies().size()+" pre-loaded policies in scan run context");
		long violationsFound = 0;
		List<User> loadedUserList = null;
		List<Role> loadedRoleList = null;
		if (isRoleScan) { // Roles
			logger.fine("scanObjectBatch: Loading roles. Batch size: " + objIdList.size());
			// The placeholder batch ["-1"] loads nothing and uses an empty role list instead of
			// querying roles.
			if ((objIdList.size() == 1) && ("-1".equals(objIdList.get(0)))) {
				loadedRoleList = new ArrayList<Role>();
			} else {
				SRMStopWatch swLoadRoles = stopWatches.getStopWatch("01.00.Load roles in sub-batch");
				swLoadRoles.resume();
				loadedRoleList = IDAUtil.getRolesFull(objIdList);
				swLoadRoles.suspend(loadedRoleList.size());
			}
			logger.fine("scanObjectBatch: Loaded roles. Count: " + loadedRoleList.size());
		} else { // Other object types, presently only users
			logger.fine("scanObjectBatch: Loading users. Batch size: " + objIdList.size());
			SRMStopWatch swLoadUsers = stopWatches.getStopWatch("01.00.Load users in sub-batch");
			swLoadUsers.resume();
			loadedUserList = IDAUtil.getUsersFull(objIdList);
			swLoadUsers.suspend(loadedUserList.size());
			logger.fine("scanObjectBatch: Loaded users. Count: " + loadedUserList.size());
		}
		if (isRoleScan) {
			SRMStopWatch swEvalRoles = stopWatches.getStopWatch("02.00.Evaluate policies for roles");
			swEvalRoles.resume();
			// An empty role list, as in the placeholder case, still leads to one evaluation with a
			// null role, so the context's preventive role can be checked through the extended
			// value object. That evaluation counts as one object for the stopwatch.
			if (null == loadedRoleList || loadedRoleList.isEmpty()) {
				violationsFound = evaluatePoliciesForRole(scanContext, null);
				swEvalRoles.suspend(1);
			} else {
				for (Role loadedRole : loadedRoleList) {
					violationsFound += evaluatePoliciesForRole(scanContext, loadedRole);
				}
				swEvalRoles.suspend(loadedRoleList.size());
			}
		} else {
			SRMStopWatch swEvalUsers = stopWatches.getStopWatch("02.00.Evaluate policies for users");
			swEvalUsers.resume();
			// Users are evaluated as a whole list, so their accounts can be fetched in one call
			// inside evaluatePoliciesForUsers.
			violationsFound = evaluatePoliciesForUsers(scanContext, loadedUserList);
			swEvalUsers.suspend(loadedUserList.size());
		}
		SRMStopWatch swUpdScanRun = stopWatches.getStopWatch("03.00.Update scan run");
		swUpdScanRun.resume();
		ScanRunManagerInternal scanRunMgrInternal = (ScanRunManagerInternal) SpringBeanFactory
				.getBean("oracle.iam.ida.internal.api.ScanRunManagerInternalDelegate");
		// Only a non-zero result touches the shared count. The increment and the database write
		// happen under one lock, so the written total always includes this sub-batch, and
		// concurrent sub-batches in this class cannot write an older total over a newer one.
		if (violationsFound > 0L) {
			synchronized (violationCountLock) {
				logger.fine("scanObjectBatch : " + Thread.currentThread().getName()
						+ ": Incrementing violation count by: " + violationsFound);
				scanContext.incrementNumberOfViolationsFound(violationsFound);
				logger.fine("scanObjectBatch : " + Thread.currentThread().getName() + ": Violation count now: "
						+ scanContext.getNumberOfViolationsFound());
				try {
					scanRunMgrInternal.updateViolationCount(scanContext.getScanRunId(),
							scanContext.getNumberOfViolationsFound());
				} catch (SuperException ex) {
					String tmpCnt = scanContext.getNumberOfViolationsFound() + "";
					String msg = LRB.getLocalizedStringByServerLocale("IAM-8100023",
							new String[] { tmpCnt, scanContext.getRunName() });
					logger.logp(Level.WARNING, CLASSNAME, "scanObjectBatch", msg, ex);
					logger.warning(msg + " Stack trace: ");
					ex.printStackTrace(System.err);
					scanContext.addErrorMsg(msg);
				}
			}
		}
		// The processed count is always incremented and written, even when no violations were
		// found. Role scans add the loaded role count, or the id count when nothing was loaded, so
		// the placeholder batch ["-1"] adds 1; user scans add the number of users loaded.
		synchronized (userCountLock) {
			if (isRoleScan) {
				logger.fine("scanObjectBatch : " + Thread.currentThread().getName()
						+ ": Incrementing roles processed by: "
						+ (loadedRoleList.isEmpty() ? objIdList.size() : loadedRoleList.size()));
				scanContext.incrementNumberOfUsersProcessed(
						loadedRoleList.isEmpty() ? objIdList.size() : loadedRoleList.size());
			} else {
				logger.fine("scanObjectBatch : " + Thread.currentThread().getName()
						+ ": Incrementing users processed by: " + loadedUserList.size());
				scanContext.incrementNumberOfUsersProcessed(loadedUserList.size());
			}
			logger.fine("scanObjectBatch : " + Thread.currentThread().getName() + ": Actual object count now: "
					+ scanContext.getNumberOfUsersProcessed());
			try {
				scanRunMgrInternal.updateUserCount(scanContext.getScanRunId(),
						scanContext.getNumberOfUsersProcessed());
			} catch (SuperException ex) {
				String tmpCnt = scanContext.getNumberOfUsersProcessed() + "";
				String msg = LRB.getLocalizedStringByServerLocale("IAM-8100022",
						new String[] { tmpCnt, scanContext.getRunName() });
				logger.logp(Level.WARNING, CLASSNAME, "scanObjectBatch", msg, ex);
				logger.warning(msg + " Stack trace: ");
				ex.printStackTrace(System.err);
				scanContext.addErrorMsg(msg);
			}
		}
		// Stops the update stopwatch without an item count, since the two count updates are timed
		// together.
		swUpdScanRun.suspend();
		// Objects are associated with the run only when details are retained. The raw id list of
		// this sub-batch is passed, so a role placeholder batch passes ["-1"].
		if (scanContext.getIdaConfig().getScanRunDetailsRetentionPeriod() > 0) {
			SRMStopWatch swAssocUsersWithRun = stopWatches.getStopWatch("04.00.Associate users with scan run");
			swAssocUsersWithRun.resume();
			try {
				scanRunMgrInternal.associateUsersWithScanRun(scanContext.getScanRunId(), objIdList);
			} catch (SuperException e) {
				String msg = LRB.getLocalizedStringByServerLocale("IAM-8100039",
						new String[] { scanContext.getRunName() });
				logger.logp(Level.WARNING, CLASSNAME, "scanObjectBatch", msg, e);
				e.printStackTrace(System.err);
				scanContext.addErrorMsg(msg);
			} finally {
				swAssocUsersWithRun.suspend();
			}
		}
		// The policy manager is fetched only to print this thread's stopwatches.
		PolicyManagerInternal policyManagerInternal = (PolicyManagerInternal) SpringBeanFactory
				.getBean("oracle.iam.policyengine.internal.api.PolicyManagerInternalDelegate");
		long totalBatch2TimeSecs = ((System.currentTimeMillis() - totalBatch2Time) / 1000L);
		logger.info("scanObjectBatch: Finished sub-batch " + batchNum + " of " + numBatches + " for scan run  " + runName
				+ ". Time taken: " + totalBatch2TimeSecs + " (secs)");
		policyManagerInternal.printThreadStopWatches();
		logger.info(" ================== IDA ScanRun StopWatch Statistics ==================\n");
		logger.info(" Number of violations found: " + violationsFound);
		logger.info(" Number of objects scanned : "
				+ (null != loadedUserList ? loadedUserList.size() : loadedRoleList.size()));
		logger.info(stopWatches.formattedThreadStats());
		logger.exiting(CLASSNAME, "scanObjectBatch");
	}

	/**
	 * Evaluates every policy for each loaded user and returns the number of violations submitted
	 * and left open. Accounts for the whole list are fetched in one call, limited to the policies'
	 * app instances. Each user then gets a new value object holding the user, the user's roles and
	 * qualifying accounts, and preventive runs also get an extended object. A null or empty list
	 * returns 0.
	 */
	public static long evaluatePoliciesForUsers(ScanRunContext scanContext, List<User> loadedUsers) {
		final String METHODNAME = "evaluatePoliciesForUsers";
		logger.entering(CLASSNAME, "evaluatePoliciesForUsers");
		long numViolationsFound = 0;
		if (loadedUsers == null || loadedUsers.isEmpty()) {
			return 0L;
		}

		MTSRMStopWatches batchSW = scanContext.getStopWatches();
		Set<String> allAppInstanceIds = scanContext.getAppInstanceIds();
		logger.logp(Level.FINEST, CLASSNAME, "evaluatePoliciesForUsers",
				"AppInstance IDs From scan Context - > " + allAppInstanceIds);
		ValueObject inputVO = null;
		ValueObject inputExtendedVO = null;

		// Load accounts from all users

		SRMStopWatch swLoadUserAccounts = batchSW.getStopWatch("02.01.  Load user account map");
		swLoadUserAccounts.resume();
		// A set of user ids, so duplicate users in the list produce one key in the account lookup.
		Set<String> userKeys = new HashSet<String>();
		for (User user : loadedUsers) {
			userKeys.add(user.getId());
		}

		// One account query for the whole sub-batch, returning lists keyed by user id; a user
		// without an entry gets no accounts below.
		Map<String, List<Account>> accountsMap = IDAUtil.getAccountsForUsers(userKeys, allAppInstanceIds);
		logger.info("evaluatePoliciesForUsers: Loaded accounts map for list of users. User count: " + userKeys.size()
				+ " Map size: " + accountsMap.size());
		swLoadUserAccounts.suspend(userKeys.size());

		// for every user
		for (User loadedUser : loadedUsers) {
			// A new value object for each user, so nothing from the previous user carries over
			// into the evaluation.
			inputVO = new ValueObject();
			inputVO.put("operation", "Scan");

			// populate the VO with the user and the user's roles

			String userKey = loadedUser.getId();
			SRMStopWatch swPopulateVOWithUser = batchSW.getStopWatch("02.02.  Populate VO with user");
			swPopulateVOWithUser.resume();
			IDAUtil.populateVOWithUser(inputVO, loadedUser);
			swPopulateVOWithUser.suspend(1);
			SRMStopWatch swLoadUserRoles = batchSW.getStopWatch("02.03.  Load user roles");
			swLoadUserRoles.resume();
			// Roles are fetched with one call per user, unlike accounts.
			List<Role> loadedRoles = IDAUtil.getRolesForUser(userKey);
			logger.fine("evaluatePoliciesForUsers: Loaded roles for user key: " + userKey + " Role count: "
					+ loadedRoles.size());
			swLoadUserRoles.suspend(loadedRoles.size());
			SRMStopWatch swPopulateVoWithUserRoles = batchSW.getStopWatch("02.04.  Populate VO with user roles");
			swPopulateVoWithUserRoles.resume();
			IDAUtil.populateVOWithRoles(inputVO, loadedRoles, scanContext);

			swPopulateVoWithUserRoles.suspend(loadedRoles.size());

			// keep only provisioned, enabled or disabled accounts of the user
			List<Account> loadedAccounts = accountsMap.get(userKey);
			Set<String> provisionedAppInstanceIds = new HashSet<String>();
			List<Account> provisionedAccounts = new ArrayList<Account>();
			if (loadedAccounts != null) {
				for (Account account : loadedAccounts) {
					// Only accounts whose status equals Provisioned, Enabled or Disabled, ignoring
					// case, are kept; null entries and any other status are skipped. The kept
					// accounts' app instance keys, as strings, are passed on to the extended value
					// object.
					if ((account == null)
							|| ((!"Provisioned".equalsIgnoreCase(account.getAccountStatus())) && (!"Enabled".equalsIgnoreCase(account.getAccountStatus())) && (!"Disabled".equalsIgnoreCase(account.getAccountStatus())))) {
						continue;
					}

					ApplicationInstance appInstance = account.getAppInstance();
					provisionedAppInstanceIds.add(Long.toString(appInstance.getApplicationInstanceKey()));
					logger.fine("evaluatePoliciesForUsers App Instance key -> "
							+ appInstance.getApplicationInstanceKey() + " App Instance Name -> "
							+ appInstance.getDisplayName());
					provisionedAccounts.add(account);
				}
			}
			SRMStopWatch swPopulateVoWithUserAccounts = batchSW.getStopWatch("02.05.  Populate VO with user accounts");
			swPopulateVoWithUserAccounts.resume();
			IDAUtil.populateVOWithAccounts(inputVO, provisionedAccounts, scanContext);
			logger.fine("evaluatePoliciesForUsers: Loaded accounts for user key: " + userKey + " Account count: "
					+ provisionedAccounts.size());
			swPopulateVoWithUserAccounts.suspend(provisionedAccounts.size());
			logger.fine("evaluatePoliciesForUsers: Policy Based AppInstance IDs Only for Provisioned Accounts - > "
					+ provisionedAppInstanceIds + " for userKey : " + userKey);
			// Returns null except for preventive runs. For preventive runs it appends request-data
			// roles to loadedRoles in place, after the base object was already populated from that
			// list.
			inputExtendedVO = createInputExtendedVOForUser(scanContext, loadedUser, provisionedAppInstanceIds,
					loadedRoles, provisionedAccounts);
			numViolationsFound += evaluatePoliciesForInputVO(scanContext, inputVO, inputExtendedVO);
			logger.info(
					"evaluatePoliciesForUsers: numViolationsFound -> " + numViolationsFound + " for userKey : " + userKey);
		}
		logger.exiting(CLASSNAME, "evaluatePoliciesForUsers", new Long(numViolationsFound));
		return numViolationsFound;
	}

	/**
	 * Evaluates all policies for one role, or for no role when loadedRole is null, and returns the
	 * number of violations counted. A role brings itself and the accounts IDAUtil finds for it
	 * within the policies' app instances; with null, both lists stay empty.
	 */
	private static long evaluatePoliciesForRole(ScanRunContext scanContext, Role loadedRole) {
		final String METHODNAME = "evaluatePoliciesForRole";
		logger.entering(CLASSNAME, "evaluatePoliciesForRole");
		MTSRMStopWatches batchSW = scanContext.getStopWatches();
		Set<String> allAppInstanceIds = scanContext.getAppInstanceIds();
		ValueObject inputVO = null;
		ValueObject inputExtendedVO = null;
		inputVO = new ValueObject();
		inputVO.put("operation", "Scan");

		List<Role> loadedRoles = new ArrayList<Role>();
		List<Account> loadedAccounts = new ArrayList<Account>();
		if (null != loadedRole) {
			loadedRoles.add(loadedRole);
			logger.fine("evaluatePoliciesForRole: Loaded role: " + loadedRole.getName() + " Count: "
					+ loadedRoles.size());
			SRMStopWatch swLoadAccountsForRole = batchSW.getStopWatch("02.01.  Load Accounts for role");
			swLoadAccountsForRole.resume();
			loadedAccounts = IDAUtil.getAccountsForRole(loadedRole.getEntityId(), new HashSet<String>(),
					allAppInstanceIds);
			swLoadAccountsForRole.suspend(loadedAccounts.size());
			logger.fine("evaluatePoliciesForRole: Loaded accounts for role: " + loadedRole.getName() + " Count: "
					+ loadedAccounts.size());
		}
		SRMStopWatch swPopulateVOWithRoles = batchSW.getStopWatch("02.02.  Populate VO with Roles");
		swPopulateVOWithRoles.resume();
		IDAUtil.populateVOWithRoles(inputVO, loadedRoles, scanContext);
		swPopulateVOWithRoles.suspend(loadedRoles.size());
		SRMStopWatch swPopulateVOWithAccounts = batchSW.getStopWatch("02.03.  Populate VO with Accounts");
		swPopulateVOWithAccounts.resume();
		IDAUtil.populateVOWithAccounts(inputVO, loadedAccounts, scanContext);
		swPopulateVOWithAccounts.suspend(loadedAccounts.size());
		// The extended object depends only on the context and the app instance ids, never on
		// loadedRole, so every role in a batch gets an equivalent one.
		inputExtendedVO = createInputExtendedVOForRole(scanContext, allAppInstanceIds);
		long numViolationsFound = evaluatePoliciesForInputVO(scanContext, inputVO, inputExtendedVO);
		logger.exiting(CLASSNAME, "evaluatePoliciesForRole", new Long(numViolationsFound));
		return numViolationsFound;
	}

	/**
	 * Runs each policy's pre-built conditions against inputVO, and against inputExtendedVO as well
	 * for preventive runs, and submits a violation when rules match. Returns the number of
	 * violations submitted and not closed, or 0 for a null context or a null or empty value
	 * object. Evaluation and submission failures are added to the context as errors and the loop
	 * moves on to the next policy.
	 */
	private static long evaluatePoliciesForInputVO(ScanRunContext scanContext, ValueObject inputVO,
			ValueObject inputExtendedVO) {
		final String METHODNAME = "evaluatePoliciesForInputVO";
		logger.entering(CLASSNAME, "evaluatePoliciesForInputVO");
		if ((scanContext == null) || (inputVO == null) || (inputVO.isEmpty())) {
			return 0L;
		}

		long numViolationsFound = 0;
		MTSRMStopWatches batchSW = scanContext.getStopWatches();
		String runName = scanContext.getRunName();

		// Maintenance runs submit to the violation manager for every policy evaluated without
		// error, even when no rule matched.
		boolean isMaintenanceScan = (scanContext.getScanTask() instanceof MaintenanceTask);

		RuleManagerInternal ruleManagerInternal = Platform
				.getService(RuleManagerInternal.class);
		ScanRunManagerInternal scanRunManagerInternal = (ScanRunManagerInternal) SpringBeanFactory
				.getBean("oracle.iam.ida.internal.api.ScanRunManagerInternalDelegate");
		PolicyViolationManagerInternal policyViolationManagerInternal = (PolicyViolationManagerInternal) SpringBeanFactory
				.getBean("oracle.iam.ida.internal.api.PolicyViolationManagerInternalDelegate");

		SRMStopWatch swEvaluatePolicy = batchSW.getStopWatch("02.20.  Evaluate Policy");
		SRMStopWatch swEvaluatePolicyForExtendedVO = null;
		if (null != inputExtendedVO) { // extended VO is only built for preventive scans
			swEvaluatePolicyForExtendedVO = batchSW.getStopWatch("02.21.  Evaluate Policy for Extended VO");
		}
		// Policies are evaluated in the order the context lists them, with one pass each over the
		// base and extended objects.
		for (Policy policy : scanContext.getPolicies()) {
			String policyId = (String) policy.getAttribute("id");
			List<EvaluationCondition> idaConditions = (List<EvaluationCondition>) scanContext
					.getPolIdRuleConditionsMap().get(policyId);

			// Policies without conditions are skipped entirely, so they never create or update a
			// violation, not even in maintenance runs.
			if ((idaConditions != null) && (!idaConditions.isEmpty())) {
				PolicyType ptype = scanContext.getPolicyType();
				Map<String, Map<String, Object>> ruleCausesMap1 = Collections.emptyMap();
				Map<String, Map<String, Object>> ruleCausesMap2 = Collections.emptyMap();

				boolean errorEvaluatingPolicy = false;

				try {
					swEvaluatePolicy.resume();
					// The shared tokenizer maps are attached and the evaluation list map is
					// created again before each evaluateConditions call.
					inputVO.setTokenizerMap(scanContext.getTokMap());
					inputVO.setTokenizerPathMap(scanContext.getTokPathMap());
					inputVO.createEvalListMap();
					logger.fine("evaluatePoliciesForInputVO: Calling ruleMgr.evaluateConditions for inputVO. Conditions count: "
							+ idaConditions.size());
					ruleCausesMap1 = ruleManagerInternal.evaluateConditions(idaConditions, inputVO, ptype);
					swEvaluatePolicy.suspend(1);

					if (null != inputExtendedVO) {
						swEvaluatePolicyForExtendedVO.resume();
						inputExtendedVO.setTokenizerMap(scanContext.getTokMap());
						inputExtendedVO.setTokenizerPathMap(scanContext.getTokPathMap());
						inputExtendedVO.createEvalListMap();
						logger.fine("evaluatePoliciesForInputVO: Calling ruleMgr.evaluateIDAConditions for inputExtendedVO. Conditions count: "
								+ idaConditions.size());
						ruleCausesMap2 = ruleManagerInternal.evaluateConditions(idaConditions, inputExtendedVO, ptype);
						logger.fine("evaluatePoliciesForInputVO: Rule Causes map  : " + ruleCausesMap2.size());
						swEvaluatePolicyForExtendedVO.suspend(1);
					}
				} catch (Exception ex) {
					swEvaluatePolicy.suspend(1);
					if (null != inputExtendedVO) {
						swEvaluatePolicyForExtendedVO.suspend(1);
					}
					String msg = LRB.getLocalizedStringByServerLocale("IAM-8100050",
							new String[] { runName, policyId });
					logger.logp(Level.WARNING, CLASSNAME, "evaluatePoliciesForInputVO", msg, ex);
					errorEvaluatingPolicy = true;
					scanContext.addErrorMsg(msg);
				}
				// By default the violation is submitted with the base object and the base rule
				// causes.
				ValueObject inputVOForSubmitPV = inputVO;
				// With an extended object, the reported causes become the incremental matches that
				// IDAUtil.getIncrementalRuleMatches computes from the base and extended results,
				// and the violation is submitted with the extended object.
				if (null != inputExtendedVO) {
					SRMStopWatch swIncrRuleMatch = batchSW.getStopWatch("02.22.  Get incremental rule matches");
					swIncrRuleMatch.resume();
					inputVOForSubmitPV = inputExtendedVO;
					ruleCausesMap1 = IDAUtil.getIncrementalRuleMatches(ruleCausesMap1, ruleCausesMap2);
					swIncrRuleMatch.suspend();
				}
				boolean pvDetected = (!IDAUtil.ruleOutputMapIsEmpty(ruleCausesMap1));
				// An evaluation error blocks submission for this policy, including in maintenance
				// runs.
				if (((pvDetected) || (isMaintenanceScan)) && (!errorEvaluatingPolicy)) {
					String pvId = null;
					SRMStopWatch swSubmitViolations = batchSW
							.getStopWatch("02.23.  Create or update violations and causes");
					swSubmitViolations.resume();
					try {
						pvId = policyViolationManagerInternal.submitViolationAndCauses(policyId, inputVOForSubmitPV,
								ruleCausesMap1, scanContext.getScanRunType().toString());
					} catch (Exception ex) {
						String msg = LRB.getLocalizedStringByServerLocale("IAM-8100051",
								new String[] { runName, policyId });
						logger.logp(Level.WARNING, CLASSNAME, "evaluatePoliciesForInputVO", msg, ex);
						scanContext.addErrorMsg(msg);
					} finally {
						swSubmitViolations.suspend(1);
					}
					// A returned id counts as one violation. If the stored violation is CLOSED,
					// the count is taken back and it is not linked to the run: three submissions
					// with one closed add 2.
					if ((pvId != null) && (!pvId.isEmpty())) {
						numViolationsFound++;

						// The link to the run is made only when the context has a non-empty run
						// id.
						if ((scanContext.getScanRunId() != null) && (!scanContext.getScanRunId().isEmpty())) {
							SRMStopWatch swAssociatePVWithScanRun = batchSW
									.getStopWatch("02.24.  Associate violation with scan run");
							swAssociatePVWithScanRun.resume();
							HashMap<String, Object> attrs = new HashMap<String, Object>();
							try {
								// The violation is read back with null as the second argument to
								// check its status before it is linked; the attribute map passed
								// for the link is empty.
								PolicyViolation pv = policyViolationManagerInternal.getDetails(pvId, null);
								if (PolicyViolation.Status.CLOSED.equals(pv.getStatus())) {
									numViolationsFound--;
								} else {
									scanRunManagerInternal.associatePolicyViolationWithScanRun(
											scanContext.getScanRunId(), pvId, attrs);
								}
							} catch (SuperException ex) {
								String msg = LRB.getLocalizedStringByServerLocale("IAM-8100052",
										new String[] { runName, pvId });
								logger.logp(Level.WARNING, CLASSNAME, "evaluatePoliciesForInputVO", msg, ex);
								scanContext.addErrorMsg(msg);
							} finally {
								swAssociatePVWithScanRun.suspend(1);
							}
						}
					}
				}
			}
		}
		logger.exiting(CLASSNAME, "evaluatePoliciesForInputVO", new Long(numViolationsFound));
		return numViolationsFound;
	}

	/**
	 * Builds the extended value object for a preventive user run. It holds the user, the user's
	 * roles plus roles from the context's preventive request data, and accounts merged from that
	 * request data. Returns null for any non-preventive run, or when the context, user, roles or
	 * run type is null.
	 */
	private static ValueObject createInputExtendedVOForUser(ScanRunContext scanContext, User loadedUser,
			Set<String> appInstIDs, List<Role> loadedRoles, List<Account> loadedAccounts) {
		ValueObject retVO = null;

		if ((scanContext == null) || (loadedUser == null) || (loadedRoles == null) || (scanContext.getScanRunType() == null)) {
			return retVO;
		}
		if (!scanContext.getScanRunType().isPreventiveTypeScan()) {
			return retVO;
		}
		MTSRMStopWatches batchSW = scanContext.getStopWatches();
		retVO = new ValueObject();
		retVO.put("operation", "Scan");

		String userKey = loadedUser.getId();
		SRMStopWatch swPopulateExtVOWithUser = batchSW.getStopWatch("02.06.  Populate Extended VO with user");
		swPopulateExtVOWithUser.resume();
		IDAUtil.populateVOWithUser(retVO, loadedUser);
		swPopulateExtVOWithUser.suspend(1);
		// All request-derived roles and accounts come from this one RequestData held by the
		// context for the run.
		RequestData requestData = scanContext.getPreventiveRequestData();

		// Load roles in the request data and add them to the user's roles
		SRMStopWatch swLoadRoleRequestData = batchSW.getStopWatch("02.07.  Load roles from request data");
		swLoadRoleRequestData.resume();
		Set<Role> loadedRequestDataRoles = IDAUtil.getUserRoleReqestData(loadedUser.getEntityId(),
				requestData);
		// Extends the caller's role list in place, so the caller's list also holds the
		// request-data roles after this call.
		loadedRoles.addAll(loadedRequestDataRoles);
		swLoadRoleRequestData.suspend(loadedRequestDataRoles.size());

		SRMStopWatch swPopulateExtVOWithRoles = batchSW.getStopWatch("02.08.  Populate Extended VO with user roles");
		swPopulateExtVOWithRoles.resume();
		IDAUtil.populateVOWithRoles(retVO, loadedRoles, scanContext);
		swPopulateExtVOWithRoles.suspend(loadedRoles.size());
		SRMStopWatch swLoadAccountsRequestData = batchSW.getStopWatch("02.09.  Load Accounts from request data");
		swLoadAccountsRequestData.resume();
		// The result replaces the account list. A null result is tolerated and counted as 0 in
		// both stopwatches.
		loadedAccounts = IDAUtil.getUserAccountsEntitlementsFromReqestData(userKey, requestData,
				appInstIDs, loadedAccounts);
		int acctCnt = loadedAccounts == null ? 0 : loadedAccounts.size();
		swLoadAccountsRequestData.suspend(acctCnt);
		SRMStopWatch swPopulateExtVOWithAccounts = batchSW.getStopWatch("02.10.  Populate Extended VO with accounts");
		swPopulateExtVOWithAccounts.resume();
		IDAUtil.populateVOWithAccounts(retVO, loadedAccounts, scanContext);
		acctCnt = loadedAccounts == null ? 0 : loadedAccounts.size();
		swPopulateExtVOWithAccounts.suspend(acctCnt);
		return retVO;
	}

	/**
	 * Builds the extended value object for a preventive role run from the context's preventive
	 * role alone, with accounts from IDAUtil.getRoleAccountsEntitlementsFromLCMData given the add
	 * and remove policy ids. Returns null when there is no preventive role, no run type, or the
	 * run is not preventive.
	 */
	private static ValueObject createInputExtendedVOForRole(ScanRunContext scanContext, Set<String> appInstIDs) {
		ValueObject retVO = null;

		if ((scanContext == null) || (scanContext.getPreventiveRole() == null)
				|| (scanContext.getScanRunType() == null)) {
			return retVO;
		}
		if (!scanContext.getScanRunType().isPreventiveTypeScan()) {
			return retVO;
		}
		MTSRMStopWatches batchSW = scanContext.getStopWatches();
		retVO = new ValueObject();
		retVO.put("operation", "Scan");

		List<Account> tmpAccounts = new ArrayList<Account>();
		List<Role> tmpRoles = new ArrayList<Role>();
		// The same preventive role from the context is used for every role scanned, so the
		// extended object does not vary within a run.
		Role tmpRole = scanContext.getPreventiveRole();
		tmpRoles.add(tmpRole);
		SRMStopWatch swPopulateExtVOWithRoles = batchSW.getStopWatch("02.04.  Populate Extended VO with Roles");
		swPopulateExtVOWithRoles.resume();
		IDAUtil.populateVOWithRoles(retVO, tmpRoles, scanContext);
		swPopulateExtVOWithRoles.suspend(tmpRoles.size());
		SRMStopWatch swLoadAccountsFromRoleLCMData = batchSW.getStopWatch("02.05.  Load Accounts from Role LCM Data");
		swLoadAccountsFromRoleLCMData.resume();
		// Starts from an empty account list, so every account in the extended object comes from
		// this call.
		tmpAccounts = IDAUtil.getRoleAccountsEntitlementsFromLCMData(tmpRole,
				scanContext.getPreventiveAddPolicyIds(), scanContext.getPreventiveRemovePolicyIds(), appInstIDs,
				tmpAccounts);
		swLoadAccountsFromRoleLCMData.suspend(tmpAccounts.size());
		SRMStopWatch swPopulateExtVOWithAccounts = batchSW.getStopWatch("02.10.  Populate Extended VO with accounts");
		swPopulateExtVOWithAccounts.resume();
		IDAUtil.populateVOWithAccounts(retVO, tmpAccounts, scanContext);
		swPopulateExtVOWithAccounts.suspend(tmpAccounts.size());
		return retVO;
	}

	/**
	 * Reloads the run by id, stamps the end time and status, and saves it. Failures are only
	 * logged, so callers that go on to throw still throw their own message and the stored status
	 * stays as it was. Pool threads and the main thread may all call this for the same run.
	 */
	private static void completeScanRun(String scanRunId, String scanRunName, ScanRun.RUN_STATUS status) {
		final String METHODNAME = "completeScanRun";
		ScanRunManagerInternal scanRunMgrInternal = (ScanRunManagerInternal) SpringBeanFactory
				.getBean("oracle.iam.ida.internal.api.ScanRunManagerInternalDelegate");
		try {
			ScanRun scanRunTmp = scanRunMgrInternal.findById(scanRunId);
			scanRunTmp.setEndTime(new Date());
			scanRunTmp.setRunStatus(status);
			scanRunMgrInternal.modify(scanRunTmp);
		} catch (SuperException ex) {
			String msg = LRB.getLocalizedStringByServerLocale("IAM-8100018",
					new String[] { scanRunId, scanRunName, status.getId() });
			logger.logp(Level.WARNING, CLASSNAME, "completeScanRun", msg, ex);
			logger.warning(msg + " Stack trace: ");
			ex.printStackTrace(System.err);
		}
	}

	/**
	 * Returns a localized message when the criteria are null or their first id is -1, and null
	 * when valid. Only the first id is checked, so ids [5, -1] pass.
	 */
	private static String validateBaseSelectionCriteria(String scanName, BasicSelectionCriteria selectionCriteria) {
		if (null == selectionCriteria) {
			return LRB.getLocalizedStringByServerLocale("IAM-8100073", new String[] { scanName });
		}
		if (null != selectionCriteria.getIds() && !selectionCriteria.getIds().isEmpty()
				&& selectionCriteria.getIds().get(0) == -1L) {
			return LRB.getLocalizedStringByServerLocale("IAM-8100073", new String[] { scanName });
		}
		return null;
	}

	/**
	 * Returns a message for null criteria, or for a policy id list that contains "-1" anywhere;
	 * unlike the user check, position does not matter.
	 */
	private static String validatePolicySelectionCriteria(String scanName, PolicySelectionCriteria selectionCriteria) {
		if (null == selectionCriteria) {
			return LRB.getLocalizedStringByServerLocale("IAM-8100074", new String[] { scanName });
		}
		if (null != selectionCriteria.getPolicyIds() && !selectionCriteria.getPolicyIds().isEmpty()
				&& selectionCriteria.getPolicyIds().contains("-1")) {
			return LRB.getLocalizedStringByServerLocale("IAM-8100074", new String[] { scanName });
		}
		return null;
	}

	/**
	 * Returns a warning message when the remediator type is not exactly "Manager" and neither a
	 * remediator user id nor a role id is set, with "-1" counting as unset. A null policy and a
	 * valid one give null. For example, type Manager with no ids passes, while any other type with
	 * user "-1" and role null fails.
	 */
	private static String validatePolicy(Policy policy) {
		if (policy != null) {
			String remediatorType = policy.getRemediatorType();
			if (!"Manager".equals(remediatorType)
					&& ((policy.getRemediatorUserId() == null) || ("-1".equals(policy.getRemediatorUserId())))
					&& ((policy.getRemediatorRoleId() == null) || ("-1".equals(policy.getRemediatorRoleId())))) {
				return LRB.getLocalizedStringByServerLocale("IAM-8100072",
						new String[] { "NO REMEDIATOR", policy.getName() });
			}
		}
		return null;
	}

}
