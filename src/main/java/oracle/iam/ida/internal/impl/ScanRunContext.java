/*
 * Carries the shared state of one scan run across the threads that process it. Fixed inputs such
 * as configuration, policies, application instance ids and tokenizer and rule maps are copied once
 * into concurrent collections. Workers then read them through getters that return those live
 * collections. Running counts of users and violations are changed only through synchronized
 * methods, and errors, warnings and exceptions go into copy-on-write lists. At the end of a run
 * these can be logged or joined into a message. Run type and preventive request data come from the
 * task object, depending on its concrete class.
 */
package oracle.iam.ida.internal.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.catalog.vo.MetaData;
import oracle.iam.ida.resources.LRB;
import oracle.iam.ida.scheduledtasks.MaintenanceTask;
import oracle.iam.ida.scheduledtasks.ScanTask;
import oracle.iam.ida.vo.IDAConfiguration;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.oimcommon.vo.MTSRMStopWatches;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.policyengine.vo.Policy;
import oracle.iam.policyengine.vo.PolicyType;
import oracle.iam.policyengine.vo.conditions.EvaluationCondition;
import oracle.iam.policyengine.vo.conditions.StringTokenizerTS;
import oracle.iam.request.vo.RequestData;
import oracle.iam.scheduler.vo.TaskSupport;

class ScanRunContext {
    private static final String CLASSNAME = ScanRunContext.class.getName();
    private static final Logger logger = SuperLogger.getLogger();
    private static final LRB lrb = new LRB();
    
    private final String runName;
    private final String scanRunId;
    private final TaskSupport scanTask;
    private final int numberOfL1Batches;

    private final IDAConfiguration idaConfig;
    private final CopyOnWriteArrayList<Policy> policies;
    private final CopyOnWriteArraySet<String> appInstanceIds;

    private final Map<String, List<EvaluationCondition>> polIdRuleConditionsMap;
    private final PolicyType ptype;

    /**
     * Stopwatch set created in the constructor, labelled with the run name.
     */
    private final MTSRMStopWatches stopWatches;
    private final boolean populateCatalogInfo;

    /**
     * Starts empty. Callers fill it through the getter.
     */
    private final Map<String, List<MetaData>> catalogMetadataMap;
    
    /**
     * Mutable, unlike the L1 count, and guarded by this object's lock in its getter and setter.
     */
    private int numberOfL2Batches;
    private long numberOfUsersProcessed;
    private long numberOfViolationsFound;

    /**
     * Copied from the caller's map in the constructor, so later changes to the caller's map are
     * not seen here.
     */
    private final Map<String, StringTokenizerTS> tokMap;
    private final Map<String, String> tokPathMap;
    
    /**
     * These two lists are concurrent, like exceptionList, so messages may be added from several
     * threads.
     */
    List<String> errorMessageList = new CopyOnWriteArrayList<String>();        
    List<String> warnMessageList = new CopyOnWriteArrayList<String>();
    
    /**
     * Drained by logExceptions, so it holds only exceptions added since the last call.
     */
    private final List<Exception> exceptionList =
        new CopyOnWriteArrayList<Exception>(); 

    public ScanRunContext(String tmpName,
                          String tmpScanRunId, 
                          TaskSupport tmpScanTask,
                          IDAConfiguration tmpConfig,
                          List<Policy> tmpPolicies,
                          Set<String> tmpAppInstanceIds,
                          Map<String, StringTokenizerTS> tmpTokMap,
                          Map<String, String> tmpTokPathMap,
                          Map<String, List<EvaluationCondition>> tmpPolIdRuleConditionsMap,
                          PolicyType tmpPtype,
                          int tmpNum1,
                          boolean tmpPopulateCatalogInfo) {
        runName = tmpName;
        scanRunId = tmpScanRunId;
        scanTask = tmpScanTask;
        idaConfig = tmpConfig;
        // addAll throws NullPointerException on a null argument, so the policy list and the
        // application instance set must not be null, unlike the three maps below. The set also
        // drops duplicate ids.
        policies = new CopyOnWriteArrayList<Policy>();
        policies.addAll(tmpPolicies);
        appInstanceIds = new CopyOnWriteArraySet<String>();
        appInstanceIds.addAll(tmpAppInstanceIds);
        numberOfL1Batches = tmpNum1;
        numberOfL2Batches = 0;
        numberOfUsersProcessed = 0L;
        numberOfViolationsFound = 0L;
        populateCatalogInfo = tmpPopulateCatalogInfo;
        stopWatches = new MTSRMStopWatches(runName);
        
        // Concurrent map because catalog metadata is added while the run is in progress.
        catalogMetadataMap = new ConcurrentHashMap<String, List<MetaData>>();
        
        // A null map becomes an empty one. The ConcurrentHashMap copy constructor throws on null
        // keys or values, so the source maps must contain none.
        if (tmpTokMap != null)
            tokMap = new ConcurrentHashMap<String, StringTokenizerTS>(tmpTokMap);
        else
            tokMap = new ConcurrentHashMap<String, StringTokenizerTS>();
        
        if (tmpTokPathMap != null) 
            tokPathMap = new ConcurrentHashMap<String, String>(tmpTokPathMap);
          else
            tokPathMap = new ConcurrentHashMap<String, String>();
          
        if (tmpPolIdRuleConditionsMap != null)
            polIdRuleConditionsMap =
                    new ConcurrentHashMap<String, List<EvaluationCondition>>(tmpPolIdRuleConditionsMap);
        else
            polIdRuleConditionsMap =
                    new ConcurrentHashMap<String, List<EvaluationCondition>>();
        
        ptype = tmpPtype;
    }

    void addException(Exception ex) {
        exceptionList.add(ex);
    }
 
    void addErrorMsg(String msg) {
        errorMessageList.add(msg);
    }

    public boolean isErrorListEmpty(){
        return errorMessageList.isEmpty();            
    }
 
    void addWarnMsg(String msg) {
        warnMessageList.add(msg);
    }

    public boolean isWarnListEmpty(){
        return warnMessageList.isEmpty();            
    }
 
   
    
    /**
     * Starts with the header, then appends every error and then every warning, each after the
     * platform line separator. For example, header "H", errors ["e1"] and warnings ["w1"] give
     * "H\ne1\nw1" on Unix.
     */
    public String getErrorWarnMessagesAsString(String header) {
        StringBuilder bldr = new StringBuilder(header);
        for (String s : errorMessageList) {
            bldr.append(System.getProperty("line.separator")).append(s);
        }
        for (String s : warnMessageList) {
            bldr.append(System.getProperty("line.separator")).append(s);
        }
        return bldr.toString();
    }

    
    /**
     * Zero and negative amounts are ignored, so the count never goes down. Synchronization keeps
     * concurrent additions from being lost.
     */
    synchronized void incrementNumberOfUsersProcessed(long tmpNum) {
        final String METHODNAME = "incrementNumberOfUsersProcessed";
        logger.entering(CLASSNAME, "incrementNumberOfUsersProcessed");
        
        if (tmpNum <= 0)
            return;
            
        numberOfUsersProcessed += tmpNum;
    }

    synchronized long getNumberOfUsersProcessed() {
        return numberOfUsersProcessed;
    }

    /**
     * Same rule as the users counter: only positive amounts are added, under this object's lock.
     */
    synchronized void incrementNumberOfViolationsFound(long tmpNum) {
        final String METHODNAME = "incrementNumberOfViolationsFound";
        logger.entering(CLASSNAME, "incrementNumberOfViolationsFound"); 
        
        if (tmpNum <= 0)
            return;
            
        numberOfViolationsFound += tmpNum;
    }

    synchronized long getNumberOfViolationsFound() {
        return numberOfViolationsFound;
    }

    void logExceptions() {
        final String METHODNAME = "logExceptions";
        logger.entering(CLASSNAME, METHODNAME);
        
        if (exceptionList.isEmpty())
            return;
        
        // Exceptions are copied out before removal. Any exception added by another thread after
        // the copy stays in the list for the next call.
        List<Exception> exceptionsToLog = new ArrayList<Exception>();
        exceptionsToLog.addAll(exceptionList);
        exceptionList.removeAll(exceptionsToLog);
        
        String sizeStr = "" + exceptionsToLog.size();
        // Logs the count first, then one SEVERE entry per exception built from its toString.
        logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, 
                    lrb.getLocalizedStringByServerLocale("IAM-8100016", 
                                                         new String[] { sizeStr }));
        
        for (Exception ex: exceptionsToLog) {
            logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, 
                        lrb.getLocalizedStringByServerLocale("IAM-8100017", 
                                                             new String[] { ex.toString() }));
        }
        
        logger.exiting(CLASSNAME, METHODNAME);
    }
    
    
    
    String getRunName() {
        return runName;
    }

    String getScanRunId() {
        return scanRunId;
    }

    /**
     * Returns the internal concurrent list itself, not a copy, so every thread sees any change
     * made through it.
     */
    List<Policy> getPolicies() {
        return policies;
    }

    TaskSupport getScanTask() {
        return scanTask;
    }

    int getNumberOfL1Batches() {
        return numberOfL1Batches;
    }

    synchronized int getNumberOfL2Batches() {
        return numberOfL2Batches;
    }

    synchronized void setNumberOfL2Batches(int tmpNum) {
        numberOfL2Batches = tmpNum;
    }

    public IDAConfiguration getIdaConfig() {
        return idaConfig;
    }
    
    public ScanRunConstants.ScanRunType getScanRunType() {
        // The run type is read from the task when it is a ScanTask or a MaintenanceTask. Any other
        // task class gives UNKNOWN.
        if (scanTask instanceof ScanTask)
            return ((ScanTask) scanTask).getScanRunType();
        else if (scanTask instanceof MaintenanceTask)
            return ((MaintenanceTask) scanTask).getScanRunType();
        else
            return ScanRunConstants.ScanRunType.UNKNOWN;
    }
    
    public RequestData getPreventiveRequestData() {
        // Only a ScanTask carries preventive data. For any other task, this method and the three
        // after it return null.
        return (scanTask instanceof ScanTask) ?
                ((ScanTask) scanTask).getRequestData() : null;
    }

    public Role getPreventiveRole() {
        return (scanTask instanceof ScanTask) ?
                ((ScanTask) scanTask).getRole() : null;
    }

    public Set<String> getPreventiveAddPolicyIds() {
        return (scanTask instanceof ScanTask) ?
                ((ScanTask) scanTask).getAddAccessPolicyIds() : null;
    }

    public Set<String> getPreventiveRemovePolicyIds() {
        return (scanTask instanceof ScanTask) ?
                ((ScanTask) scanTask).getRemoveAccessPolicyIds() : null;
    }

    /**
     * Returns the live internal set, which is shared by all threads using this context.
     */
    public Set<String> getAppInstanceIds() {
        return appInstanceIds;
    }

    public boolean isPopulateCatalogInfo() {
        return populateCatalogInfo;
    }

    public MTSRMStopWatches getStopWatches() {
        return stopWatches;
    }

    public Map<String, List<MetaData>> getCatalogMetadataMap() {
        return catalogMetadataMap;
    }

    public Map<String, List<EvaluationCondition>> getPolIdRuleConditionsMap() {
        return polIdRuleConditionsMap;
    }

    public PolicyType getPolicyType() {
        return ptype;
    }

    public Map<String, StringTokenizerTS> getTokMap() {
        return tokMap;
    }

    public Map<String, String> getTokPathMap() {
        return tokPathMap;
    }
}
