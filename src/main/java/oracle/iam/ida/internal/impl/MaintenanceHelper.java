/*
 * Runs the identity audit maintenance job. It finds every policy violation whose status is neither
 * closed nor preview, cuts the list into batches of batchSize, cuts each batch again into
 * per-thread slices, and submits one MaintenanceRunnable per slice to a fixed thread pool. All
 * runnables share one MaintenanceContext, which carries the scheduler task and collects their
 * exceptions. The calling thread then polls the pool and logs the collected exceptions on each
 * pass, until the pool terminates or the task is asked to stop. Each worker calls back into
 * performMaintenance, which re-evaluates the violation's policy against its target user through
 * ScanRunHelper.
 */
package oracle.iam.ida.internal.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.ida.api.IDAConfigurationManager;
import oracle.iam.ida.internal.api.PolicyViolationManagerInternal;
import oracle.iam.ida.resources.LRB;
import oracle.iam.ida.scheduledtasks.MaintenanceTask;
import oracle.iam.ida.vo.IDAConfiguration;
import oracle.iam.ida.vo.PolicyViolation;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.SpringBeanFactory;
import oracle.iam.platform.utils.SuperException;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.policyengine.internal.api.PolicyManagerInternal;
import oracle.iam.policyengine.vo.Policy;
import oracle.iam.policyengine.vo.PolicyType;
import oracle.iam.policyengine.vo.Rule;
import oracle.iam.policyengine.vo.conditions.AbstractCondition;
import oracle.iam.policyengine.vo.conditions.EvaluationCondition;
import oracle.iam.policyengine.vo.conditions.StringTokenizerTS;

public class MaintenanceHelper {

  private static final String CLASSNAME = MaintenanceHelper.class.getName();
  private static final Logger logger = SuperLogger.getLogger();
  private static final LRB lrb = new LRB();

  //Time to wait before polling the threads are terminated.
  private static final long AWAIT_TERM_POLL_INTERVAL = 5000L;

  /**
   * Holds static helpers only; constructing an instance always throws AssertionError.
   */
  public MaintenanceHelper() {
    super();
    throw new java.lang.AssertionError();
  } 

  /**
   * batchSize sets how many violations form one batch; numberOfThreads sets both the pool size and
   * the per-thread split. Every exception is logged and rethrown to the caller. An empty search
   * result returns early without creating a pool.
   */
  public static void runJob(int batchSize, 
    int numberOfThreads, MaintenanceTask maintenanceTask) throws Exception {
    final String METHODNAME = "runJob";
    logger.entering(CLASSNAME, METHODNAME);
    try {
      // Load Identity Audit Configuration
      IDAConfigurationManager configurationManager = Platform.getService(IDAConfigurationManager.class);
      configurationManager.loadIDAConfiguration();

      // Find all policy violations that qualify for maintenance 
      List<PolicyViolation> allPolicyViolations = findViolationsForMaintenance();
      // A null or empty search result ends the run with a warning, and no threads are started.
      if(allPolicyViolations == null || allPolicyViolations.isEmpty()) {
        logger.logp(Level.WARNING, CLASSNAME, METHODNAME, lrb.getLocalizedStringByServerLocale("IAM-8100036", null));
        return;
      }
      logger.logp(Level.WARNING, CLASSNAME, METHODNAME, "Number of violations for maintenance: " + allPolicyViolations.size());
      //Create a new instance of Maintenance Context per run
      MaintenanceContext maintenanceContext = new MaintenanceContext(maintenanceTask);
      //Create a new fixed size threadpool as indicated by threads
      ExecutorService threadPool = Executors.newFixedThreadPool(numberOfThreads);

      //Use ListBatcher to split the maintenance into batches.
      ListBatcher<PolicyViolation> policyViolationBatcher = new ListBatcher<PolicyViolation>(allPolicyViolations, batchSize);
      // The outer loop walks the full list one batch at a time using hasValues, getValues and
      // next.
      while (policyViolationBatcher.hasValues()) {
        List<PolicyViolation> policyViolationBatch = policyViolationBatcher.getValues();

        //Use ListBatcher to split each batch into number of threads
        int batchSizePerThread = batchSize;
        // With more than one thread, each batch is divided by the thread count. For example,
        // batchSize 100 with 4 threads gives slices of 25, so one batch becomes 4 runnables. With
        // one thread the whole batch is a single slice.
        if(numberOfThreads > 1) 
          batchSizePerThread = batchSize/numberOfThreads;
        ListBatcher<PolicyViolation> threadBatcher = new ListBatcher<PolicyViolation>(policyViolationBatch, 
                                                                                      batchSizePerThread);
        while (threadBatcher.hasValues()) {
          //Each thread batch is handled by its own maintenance runnable
          MaintenanceRunnable maintenanceThread = new MaintenanceRunnable(maintenanceContext, threadBatcher.getValues());
          // Tasks queue in the fixed pool, so the slices of all batches are submitted up front and
          // run as threads free up.
          threadPool.submit(maintenanceThread);
          threadBatcher.next();
        }
        policyViolationBatcher.next();
      }
      // shutdown lets submitted tasks finish but accepts no new ones; isTerminated becomes true
      // only after all of them have run.
      threadPool.shutdown();
      try {
        boolean allThreadsTerminatedFlag = false;
        // Polls every AWAIT_TERM_POLL_INTERVAL ms (5 s) instead of blocking. This way collected
        // exceptions are logged while work continues, and a stop request from the scheduler is
        // noticed between polls.
        do {
          allThreadsTerminatedFlag = threadPool.isTerminated();
          if (allThreadsTerminatedFlag) {
            // The final drain picks up exceptions added since the last poll.
            maintenanceContext.logExceptions();
            break;
          }
          Thread.sleep(AWAIT_TERM_POLL_INTERVAL);
          logger.fine("Awaiting completion of threads in Scan Cleanup thread pool.");
          maintenanceContext.logExceptions();
          // On stop, shutdownNow interrupts running workers and drops queued slices, and the
          // method returns without waiting for termination.
          if (maintenanceTask.isStop()) {
            // Inform about sending the interrupt
            logger.logp(Level.WARNING, CLASSNAME, METHODNAME, lrb.getLocalizedStringByServerLocale("IAM-8100029", null));
            threadPool.shutdownNow();
            logger.logp(Level.WARNING, CLASSNAME, METHODNAME, lrb.getLocalizedStringByServerLocale("IAM-8100030", null));
            //Don't proceed further if Maintenance Task is interrupted
            return; //Maintenance need not return any status. Can just return
          }
        } while (true);
      }
      catch (InterruptedException ie) {
        // Interrupted while sleeping: the workers are interrupted the same way, and the
        // InterruptedException is rethrown.
        logger.logp(Level.WARNING, CLASSNAME, METHODNAME, lrb.getLocalizedStringByServerLocale("IAM-8100031", null));
        // Interrupt the running threads
        threadPool.shutdownNow();
        logger.logp(Level.WARNING, CLASSNAME, METHODNAME, lrb.getLocalizedStringByServerLocale("IAM-8100030", null));
        throw ie;
      }      
    }    
    catch (Exception ex) {
      logger.throwing(CLASSNAME, METHODNAME, ex);
      throw ex;
    }
    logger.exiting(CLASSNAME, METHODNAME);
  }

  /**
   * Searches for all violations whose status is neither CLOSED nor PREVIEW, with both tests joined
   * by AND.
   */
  private static List<PolicyViolation> findViolationsForMaintenance() throws NoSuchEntityException, 
    AccessDeniedException, ValidationFailedException, EntitySearchException {
    final String METHODNAME = "findViolationsForMaintenance";
    logger.entering(CLASSNAME, METHODNAME);
    List<PolicyViolation> eligibleViolations = Collections.emptyList();
    PolicyViolationManagerInternal policyViolationManager = Platform.getService(PolicyViolationManagerInternal.class);
    SearchCriteria closedViolationsCriteria 
      = new SearchCriteria(PolicyViolation.Attribute.STATUS.attributeName, 
                           PolicyViolation.Status.CLOSED.resourceBundleKey, SearchCriteria.Operator.NOT_EQUAL);    
    SearchCriteria nonPreviewViolationsCriteria
      = new SearchCriteria(PolicyViolation.Attribute.STATUS.attributeName, 
                           PolicyViolation.Status.PREVIEW.resourceBundleKey, SearchCriteria.Operator.NOT_EQUAL);  
    SearchCriteria searchCriteria 
      = new SearchCriteria(closedViolationsCriteria, nonPreviewViolationsCriteria, SearchCriteria.Operator.AND);
    Map<String,Object> configParams 
      = new HashMap<String,Object>();
    // A range from 1 to Long.MAX_VALUE asks for every matching row in one call, so the whole list
    // is returned at once.
    configParams.put("start", 1L);
    configParams.put("end", Long.MAX_VALUE);
    eligibleViolations = policyViolationManager.search(searchCriteria, null,
                                                       configParams);
    logger.exiting(CLASSNAME, METHODNAME);
    return eligibleViolations;
  }

  /**
   * Called by each worker with its slice. Violations are handled one by one. A failure in building
   * or evaluating one is stored in the context and the loop moves to the next, so only failures
   * outside that handling reach the caller.
   */
  static void performMaintenance(List<PolicyViolation> policyViolations,
                                 MaintenanceContext context) 
      throws SuperException {
    final String METHODNAME = "performMaintenance";
    PolicyManagerInternal policyManagerInternal = (PolicyManagerInternal) SpringBeanFactory.getBean("oracle.iam.policyengine.internal.api.PolicyManagerInternalDelegate");
    for (PolicyViolation pv : policyViolations) {
      // The stop flag is checked before each violation, so a stop request takes effect before the
      // next violation starts.
      if (context.getMaintenanceTask().isStop()) {
        logger.logp(Level.WARNING, CLASSNAME, METHODNAME,
                    "IAM-8100037", Thread.currentThread().getName());
        return;
      }
      String policyId = pv.getPolicyId();
      String targetUserId = pv.getTargetUserId();
      pv.getTargetRoleId();

      // Each violation gets its own run name, built from the current time in milliseconds. It is
      // passed to the scan context and used in the rules-load warning.
      String scanRunName = "IDA_Maintenance_Run_" + System.currentTimeMillis();
      Set<String> policyIds = new HashSet<String>();
      policyIds.add(policyId);
      List<Policy> policies = null;
      try {
        // A lookup failure is only logged; policies stays null and the violation is skipped.
        policies = policyManagerInternal.getPoliciesByIds(policyIds, null);
      }    
      catch (SuperException e) {
        logger.logp(Level.WARNING, CLASSNAME, METHODNAME, e.getMessage(), e);
      }
      if (policies != null && !policies.isEmpty()) {
        // Only the first returned policy supplies the type, the rules and the conditions, while
        // the whole list goes to the app instance lookup and the scan context.
        PolicyType policyType = IDAUtil.getIDAPolicyType(policies.get(0));
        try {    
          Set<String> appInstanceIds = IDAUtil.findAllAppInstanceIds(policies);
          // Violations without a target user are skipped without evaluation.
          if (targetUserId != null) {
            boolean populateCatalogInfo = IDAUtil.isCatalogEvaluationRequired(policies);
            Map<String, StringTokenizerTS> tokMap =
              new HashMap<String, StringTokenizerTS>();
            Map<String, String> tokPathMap = new HashMap<String, String>();

            //Rules are loaded from the policy manager when the policy doesn't carry them as an attribute
            Map<String, List<EvaluationCondition>> polIdRuleConditionsMap =
              new HashMap<String, List<EvaluationCondition>>();
            Policy pol = policies.get(0);
            String polId = (String)pol.getAttribute("id");
            @SuppressWarnings("unchecked")
            List<Rule> rules = (List<Rule>)pol.getAttribute("rules");
            List<EvaluationCondition> idaConditions =
              new ArrayList<EvaluationCondition>();

            // Rules already attached to the policy are used as is. Otherwise they are fetched, and
            // a failed fetch is logged and treated as no rules.
            if (rules != null) {
              logger.info(CLASSNAME + "." + METHODNAME + 
                          " Loaded rules using Policy.getAttribute. Rule count: " +
                          rules.size());
            } else {
              try {
                rules = policyManagerInternal.getRulesAssignedToPolicy(polId);
              } catch (SuperException ex) {
                logger.logp(Level.WARNING, CLASSNAME, METHODNAME, 
                            lrb.getLocalizedStringByServerLocale("IAM-8100056",
                                                                 new String[] { scanRunName,
                                                                                pol.getName(),
                                                                                polId }),
                            ex);
              }
              if (rules == null) {
                rules = Collections.emptyList();
              }
              logger.info(CLASSNAME + "." + METHODNAME + 
                          " Loaded rules using PolicyManager.getRulesAssignedToPolicy. Rule count: " +
                          rules.size());
            }
            // Written back so the policy object handed to the scan context carries the rules that
            // were used.
            pol.setAttribute("rules", rules);

            // Disabled rules and rules with a null or empty name get no condition. Every other
            // rule yields an EvaluationCondition and registers its tokens in tokMap and
            // tokPathMap, both of which are later handed to ScanRunContext.
            for (Rule rule : rules) {
              if (rule.isDisabled()) {
                logger.info(CLASSNAME + "." + METHODNAME + " Rule " +
                            rule.getName() +
                            "is disabled. Skipping pre-construction of condition");
                continue;
              }
              String ruleName = rule.getName();
              if (ruleName != null && !ruleName.isEmpty()) {
                EvaluationCondition evaluationCondition =
                  AbstractCondition.newCondition(rule.getCondition(),
                                                 ruleName);
                idaConditions.add(evaluationCondition);
                AbstractCondition abstractCondition =
                  (AbstractCondition)evaluationCondition;
                abstractCondition.prepopulateTokMap(tokMap, tokPathMap);
              } else {
                logger.info(CLASSNAME + "." + METHODNAME + " Rule with name: " +
                            ruleName +
                            "has invalid name. Skipping pre-construction of condition");
              }
            }
            polIdRuleConditionsMap.put(polId, idaConditions); // Setting the constructed conditions in the map after iterating over
                                                              // rules of policy.

            IDAConfiguration idaConfig = null;
            // Built per violation, so nothing is shared between the violations of a slice.
            ScanRunContext scanRunContext =
              new ScanRunContext(scanRunName, null,
                                 context.getMaintenanceTask(), idaConfig,
                                 policies, appInstanceIds, tokMap,
                                 tokPathMap, polIdRuleConditionsMap,
                                 policyType,
                                 1,
                                 populateCatalogInfo);
            User loadedUser = null;

            // The target user is reloaded in full and evaluated alone against the policy.
            loadedUser = loadUser(targetUserId);
            List<User> loadedUsers = new java.util.ArrayList<User>();
            loadedUsers.add(loadedUser);
            ScanRunHelper.evaluatePoliciesForUsers(scanRunContext,
                                                   loadedUsers);
          }
        } catch (Exception e) {
          // Any failure in building or evaluating is stored for the coordinating thread to log,
          // and processing continues with the next violation.
          context.addException(e);
        }
      }
    }
  }
  /**
   * Fetches one user through IDAUtil.getUsersFull; returns null when no user comes back.
   */
  static User loadUser(String userId) {
    User user = null;
    List<String> userIds = new ArrayList<String>();
    userIds.add(userId);
    List<User> users = IDAUtil.getUsersFull(userIds);
    if (users != null && !users.isEmpty()) {
      user = users.get(0);
    }
    return user;
  }
}
