/*
 * Schedules and runs identity audit scans, reads back or removes their preview results, and turns
 * open policy violations into remediation tasks. Detective scan jobs are created or rerun through
 * the scheduler. Preventive previews for a request or a role run in-process through a ScanTask.
 * Detective previews are saved as scan definitions, started as one-off scheduler jobs and polled
 * until their scan run appears. The generated job name is the token that findPolicyViolations,
 * purgePreviewPolicyViolations and stopDetectivePreviewScan take. Every scheduler call goes
 * through the nested SchedulerServiceProxy, which works as the internal OIM user and then signs
 * the caller back in, and all methods share the collaborators looked up once in the constructor.
 */
package oracle.iam.ida.internal.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import oracle.iam.certification.vo.BasicSelectionCriteria;
import oracle.iam.certification.vo.Constants;
import oracle.iam.ida.api.ScanRunManager;
import oracle.iam.ida.exception.AlreadyExistsException;
import oracle.iam.ida.exception.IDAEngineException;
import oracle.iam.ida.exception.InvalidArgumentException;
import oracle.iam.ida.internal.api.IDAAdministrationServiceInternal;
import oracle.iam.ida.internal.api.PolicyViolationManagerInternal;
import oracle.iam.ida.internal.api.RemediatorManagerInternal;
import oracle.iam.ida.internal.api.ScanDefinitionManagerInternal;
import oracle.iam.ida.internal.api.ScanRunManagerInternal;
import oracle.iam.ida.internal.api.TaskPolicyViolationManagerInternal;
import oracle.iam.ida.resources.LRB;
import oracle.iam.ida.scheduledtasks.ScanTask;
import oracle.iam.ida.soa.IDAWorkflowService;
import oracle.iam.ida.soa.payload.IdentityAuditRemediationTaskPayload;
import oracle.iam.ida.vo.IDAConfiguration;
import oracle.iam.ida.vo.PolicySelectionCriteria;
import oracle.iam.ida.vo.PolicyViolation;
import oracle.iam.ida.vo.PolicyViolationCause;
import oracle.iam.ida.vo.ScanDefinition;
import oracle.iam.ida.vo.ScanRun;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.util.EntityTypeManagerHelper;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.SpringBeanFactory;
import oracle.iam.platform.utils.SuperException;
import oracle.iam.policyengine.internal.api.PolicyManagerInternal;
import oracle.iam.policyengine.vo.Policy;
import oracle.iam.request.vo.RequestData;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.exception.IncorrectScheduleTaskDefinationException;
import oracle.iam.scheduler.exception.ParameterValueTypeNotSupportedException;
import oracle.iam.scheduler.exception.RequiredParameterNotSetException;
import oracle.iam.scheduler.exception.SchedulerAccessDeniedException;
import oracle.iam.scheduler.exception.SchedulerException;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobHistory;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.ScheduledTask;
import oracle.iam.scheduler.vo.Trigger;

/**
 * Where a public method checks its arguments, it does so before any scheduler or manager call and
 * reports failures as InvalidArgumentException.
 */
public class IDAAdministrationServiceInternalImpl implements IDAAdministrationServiceInternal {
	/**
	 * Source class name for the outer class's entering, exiting and throwing log calls; the nested
	 * proxy keeps its own.
	 */
	private static final String CLASSNAME = IDAAdministrationServiceInternalImpl.class.getName();
	/**
	 * Remediator types compared with Policy.getRemediatorType() in assignPolicyViolations; User
	 * and Role are also written as the violating entity type of a task payload.
	 */
	public static final String USER_REMEDIATOR_TYPE ="User";
	public static final String ROLE_REMEDIATOR_TYPE ="Role";
	public static final String MANAGER_REMEDIATOR_TYPE ="Manager";
	/**
	 * Remediator type written to a payload whose remediator is a role, in place of
	 * ROLE_REMEDIATOR_TYPE.
	 */
	public static final String GROUP_TYPE = "Group";
	
	/**
	 * Severity put on a remediation payload when the violation carries none.
	 */
	public static final String DEFAULT_SEVERITY = "LOW";
	
	/**
	 * Longest job or trigger name createDetectiveScanJob accepts: a name of 80 characters passes,
	 * one of 81 is rejected with IAM-8100061.
	 */
	private static final int SCHEDULER_ENTITY_NAME_LENGTH_LIMIT = 80;
	
    private ScanDefinitionManagerInternal scanDefinitionManagerInternal ;
    /**
     * Wraps each scheduler call so it runs as the internal OIM user; created per instance and
     * holding no state but its class name.
     */
    private SchedulerServiceProxy schedulerServiceProxy ;
    private ScanRunManager scanRunManager ;
    private ScanRunManagerInternal scanRunManagerInternal ;
    private PolicyManagerInternal policyManagerInternal ;
    private IDAWorkflowService idaWorkflowService;  
    private PolicyViolationManagerInternal policyViolationManagerInternal ;
    private UserManagerInternal userManagerInternal ;
    private TaskPolicyViolationManagerInternal taskPolicyViolationManagerInternal ;
    private RemediatorManagerInternal remediationManagerInternal ;
    private RoleManagerInternal roleManagerInternal ;
    /**
     * Default Constructor
     */
    public IDAAdministrationServiceInternalImpl ()  {
    	scanDefinitionManagerInternal = (ScanDefinitionManagerInternal)SpringBeanFactory.getBean(ScanDefinitionManagerInternal.class.getName() + "Delegate");
    	schedulerServiceProxy = new SchedulerServiceProxy();
    	scanRunManager = (ScanRunManager)SpringBeanFactory.getBean(ScanRunManager.class.getName() + "Delegate");
    	scanRunManagerInternal = (ScanRunManagerInternal)SpringBeanFactory.getBean(ScanRunManagerInternal.class.getName() + "Delegate");
        policyManagerInternal = (PolicyManagerInternal)SpringBeanFactory.getBean(PolicyManagerInternal.class.getName() + "Delegate");        
        idaWorkflowService = (IDAWorkflowService) SpringBeanFactory.getBean("idaWorkflowService");
        userManagerInternal = Platform.getService(UserManagerInternal.class);
        policyViolationManagerInternal = Platform.getService(PolicyViolationManagerInternal.class);
        taskPolicyViolationManagerInternal = (TaskPolicyViolationManagerInternal)SpringBeanFactory.getBean(TaskPolicyViolationManagerInternal.class.getName() + "Delegate");
        remediationManagerInternal = Platform.getService(RemediatorManagerInternal.class);
        roleManagerInternal = Platform.getService(RoleManagerInternal.class);
    }
    
    /* (non-Javadoc)
     * @see oracle.iam.ida.internal.api.IDAAdministrationServiceInternal#createDetectiveScanJob(java.lang.String, java.lang.String, oracle.iam.scheduler.vo.Trigger)
     */
    @Override
    public boolean createDetectiveScanJob(String scanDefinitionName, 
                                          String jobName, 
                                          Trigger trigger) throws Exception {
        final String METHODNAME = "createDetectiveScanJob";
        IDAUtil.logger.entering(CLASSNAME, METHODNAME);
        boolean result = false;
        
        // Both names are required; when both are null only scanDefinitionName is named in the
        // error, because it is tested first.
        if(scanDefinitionName==null || jobName==null) {
            String[] errData = {(null==scanDefinitionName?"'scanDefinitionName'":"'jobName'")};
            InvalidArgumentException iae = new InvalidArgumentException("IAM-8100060",errData);
            IDAUtil.logger.throwing(CLASSNAME, METHODNAME, iae);
            throw iae;
        }        
        
        // Length checks run before any scheduler call, so an overlong name fails without side
        // effects.
        if (jobName != null && jobName.length() > SCHEDULER_ENTITY_NAME_LENGTH_LIMIT) {
            String[] errData = {"jobName"};
            InvalidArgumentException iae = new InvalidArgumentException("IAM-8100061",errData);
            IDAUtil.logger.throwing(CLASSNAME, METHODNAME, iae);
            throw iae;
        }
        
        // The trigger is optional; when one is given, its name gets the same 80-character limit as
        // the job name.
        if (trigger != null && trigger.getName().length() > SCHEDULER_ENTITY_NAME_LENGTH_LIMIT) {
            String[] errData = {"trigeger name"};
            InvalidArgumentException iae = new InvalidArgumentException("IAM-8100061",errData);
            IDAUtil.logger.throwing(CLASSNAME, METHODNAME, iae);
            throw iae;
        }

        // The IDA scheduled task is looked up first; a lookup failure comes back from the proxy as
        // IDAEngineException and nothing is created.
        ScheduledTask task = schedulerServiceProxy.lookupIDATask(); 
        
        // Names of existing jobs of the IDA task whose scan definition parameter equals
        // scanDefinitionName, used below to rerun a job instead of recreating it.
        List<String> existingJobsForScanDef = getScanJobNamesByScanDefinition(scanDefinitionName);
        // The scan definition must exist; an unknown name raises InvalidArgumentException even if
        // jobs still refer to it, because this check comes before the reuse branch.
        ScanDefinition scanDefinition = scanDefinitionManagerInternal.getScanDefinitionByName(scanDefinitionName);        
        if(scanDefinition == null)
        {
            InvalidArgumentException iae = new InvalidArgumentException(ScanDefinition.class,scanDefinitionName);      
            throw iae;
        }                
        // A job of this name already bound to this scan definition is reused. If it is not running
        // it is triggered now and true is returned; if it is running, false is returned and
        // nothing is triggered.
        if(null != existingJobsForScanDef && !existingJobsForScanDef.isEmpty() && existingJobsForScanDef.contains(jobName)) {
            // status 5 means the job is already running
            if(schedulerServiceProxy.getStatusOfJob(jobName).intValue() != 5) {
                schedulerServiceProxy.triggerNow(jobName);
            }                        
            else {
                return false;
            }
            return true; 
        }
        
        

        // Reaching here means no job of this name belongs to this scan definition, so a job found
        // under the name belongs to something else and the call fails with AlreadyExistsException.
        JobDetails jobDtls = schedulerServiceProxy.getJobDetails(jobName);
        if (null != jobDtls) {
            AlreadyExistsException jobAlreadyExistsException = new AlreadyExistsException("IAM-8100005", new String[] {jobName});
            throw jobAlreadyExistsException;
        }
       
        // Defaults of 20 users per batch and 4 threads, replaced by the scan definition's
        // configuration when it has one.
        long userBatchSizeParameter = 20; //default
        long numberOfThreadsParameter = 4; //default

        if (scanDefinition.getConfiguration()!=null) {
            userBatchSizeParameter = scanDefinition.getConfiguration().getUserBatchSizeForScan();
            numberOfThreadsParameter = scanDefinition.getConfiguration().getNumberOfThreadsPerScan();
        }

        // Parameters are keyed by their own names. The scan definition name parameter is the one
        // getScanJobNamesByScanDefinition matches on, which is how a later call for the same
        // definition finds this job.
        HashMap<String, JobParameter> parameters = new HashMap<String, JobParameter> ();
        JobParameter parameter = new JobParameter();
        parameter.setName("Identity Audit Scan Definition Name");
        parameter.setDataType("String");
        parameter.setValue(scanDefinitionName);
        parameters.put(parameter.getName(), parameter);

        // User Batch Size
        parameter = new JobParameter();
        parameter.setName("User Batch Size");
        parameter.setDataType("Number");
        parameter.setValue(userBatchSizeParameter);
        parameters.put(parameter.getName(), parameter);

        parameter = new JobParameter();
        parameter.setName("Number of Concurrent Threads");
        parameter.setDataType("Number");
        parameter.setValue(numberOfThreadsParameter);
        parameters.put(parameter.getName(), parameter);        

        parameter = new JobParameter();
        parameter.setName("Identity Audit Scan Creator");
        parameter.setDataType("String");
        // Records the current OIM user as the scan's creator.
        parameter.setValue(ContextManager.getOIMUser());
        parameters.put(parameter.getName(), parameter);

        JobDetails job = new JobDetails(task, jobName, parameters);
        
        // With a trigger the job is scheduled; without one it is only added, and the reuse branch
        // above can later start it with triggerNow.
        if (trigger != null)
            schedulerServiceProxy.scheduleJob(job, trigger);
        else
            schedulerServiceProxy.addJob(job);
        
        result = true;
        IDAUtil.logger.exiting(CLASSNAME, METHODNAME, result);
        return result;
    }    
    /* (non-Javadoc)
     * @see oracle.iam.ida.internal.api.IDAAdministrationServiceInternal#runPreventivePreviewScan(oracle.iam.request.vo.RequestData, boolean, java.util.Set, java.lang.String)
     */
    @Override
    public String runPreventivePreviewScan(RequestData requestData, boolean useDefaultPolicySet, Set<String> policyIds, String caller) throws Exception { 
        final String METHODNAME = "runPreventivePreviewScan";
        IDAUtil.logger.entering(CLASSNAME, METHODNAME);
        
        // Stays null unless the scan leaves a run with violations; null is also returned when
        // default policies are requested but none exist.
        String token = null;
        
        Set<String> polIds = null;
        List<Policy> policyObjects = null;        
        List<Policy> deltapolicyObjects = null;
        
        // The request must name at least one beneficiary, since the scanned users are taken from
        // it.
        if(requestData == null || requestData.getBeneficiaries()==null || requestData.getBeneficiaries().isEmpty()) {
            InvalidArgumentException iae = new InvalidArgumentException(RequestData.class,"requestData");
            throw iae;
        }
        
        // Default policies are those whose accessRequest attribute equals 1. Their ids come from
        // each policy's "id" attribute, and the policy objects are kept for the selection
        // criteria.
        if (useDefaultPolicySet) {
        	SearchCriteria sc = new SearchCriteria("accessRequest", 
        			1L,SearchCriteria.Operator.EQUAL);
        	policyObjects = IDAUtil.getPoliciesFromSearchCriteria(sc);
        	if (policyObjects != null) {
        		polIds = new HashSet<String>();
        		for (Policy policy : policyObjects) {
        			polIds.add((String)policy.getAttribute("id"));
        		}
        	} else {
        		// A null search result is treated as having no default policies.
        		polIds = new HashSet<String>();
        		policyObjects = new ArrayList<Policy>();
        	}
        } else { // no default policies
        	   polIds = new HashSet<String>(); 
        	   policyObjects = new ArrayList<Policy>();
        }
        // The explicit policy ids are merged into the default ones, so a policy id appearing in
        // both sets is counted once. polIds is never null here: when useDefaultPolicySet is true
        // and no default policies are returned, it is an empty set.
        if (null != policyIds) {
        	polIds.addAll(policyIds);
        	// The explicit ids are also loaded as policy objects, which are appended to the
        	// default objects when any are found.
        	deltapolicyObjects = IDAUtil.getPoliciesFromPolicyIds(policyIds);
        	if (deltapolicyObjects != null  && deltapolicyObjects.size() >= 1 ) {
        		policyObjects.addAll(deltapolicyObjects);
        	}
        }
        	
        
        // With no policies at all, a request for defaults returns null without running anything,
        // while an explicit request is treated as a bad policyIds argument.
        if(polIds.isEmpty()) {
        	if(useDefaultPolicySet) { // no policies passed and no default policies defined
        		return token;
        	} else {
        		 InvalidArgumentException iae = new InvalidArgumentException(Set.class,"policyIds");
        		 throw iae;
        	}
        }
        
        // The job name is the scan type, "-" and a random UUID. It names the in-memory definition
        // and the scan run, and the caller gets it back as the token.
        String jobName = ScanRunConstants.ScanRunType.PREVENTIVE_PREVIEW +"-"+UUID.randomUUID();     
        
        // The scan runs through ScanTask.executeJob, not through the scheduler. The definition
        // with id "-1" is built in memory and is not saved through scanDefinitionManagerInternal
        // here.
        ScanTask scanTask = new ScanTask();
        scanTask.setRequestData(requestData);
        ScanDefinition scanDefn = new ScanDefinition("-1",false);
        scanDefn.setName(jobName);
        scanDefn.setDescription(jobName);
        BasicSelectionCriteria userCriteria = new BasicSelectionCriteria();
        userCriteria.setCriteriaType(Constants.SELECTION_CRITERIA_TYPE_USER);
        userCriteria.setSearchType(Constants.SELECTION_CRITERIA_BY_TYPE_USER);
        // The scanned users are the user ids IDAUtil derives from the request data.
        List<Long> usrIds = IDAUtil.getUserIdsFromReqestData(requestData);
        userCriteria.setIds(usrIds);
        scanDefn.setBaseSelectionCriteria(userCriteria);  
        
        PolicySelectionCriteria policyCriteria = new PolicySelectionCriteria();
        // Both the merged ids and the loaded Policy objects go into the policy criteria.
        policyCriteria.setPolicyIds(polIds);
        policyCriteria.setPolicyObjects(policyObjects);
        scanDefn.setPolicySelectionCriteria(policyCriteria);          
        // The scanType attribute and the Scan Run Type parameter below carry the same preview
        // type.
        scanDefn.setAttribute("scanType", ScanRunConstants.ScanRunType.PREVENTIVE_PREVIEW.toString());                        
        scanTask.setScanDefn(scanDefn); 

                
        // Preview scans use these fixed defaults and no stored configuration.
        long userBatchSizeParameter = 20; //default
        long numberOfThreadsParameter = 4; //default

        HashMap<String, JobParameter> parameters = new HashMap<String, JobParameter> ();
        JobParameter parameter = new JobParameter();
        parameter.setName("Identity Audit Scan Definition Name");
        parameter.setDataType("String");
        // The definition name parameter holds a fixed literal, while the definition itself reaches
        // the task through setScanDefn.
        String scanDefnName = "In-Memory-ScanDefn";
        parameter.setValue(scanDefnName);
        parameters.put(parameter.getName(), parameter);

        // User Batch Size
        parameter = new JobParameter();
        parameter.setName("User Batch Size");
        parameter.setDataType("Number");
        parameter.setValue(userBatchSizeParameter);
        parameters.put(parameter.getName(), parameter);

        parameter = new JobParameter();
        parameter.setName("Number of Concurrent Threads");
        parameter.setDataType("Number");
        parameter.setValue(numberOfThreadsParameter);
        parameters.put(parameter.getName(), parameter);        

        parameter = new JobParameter();
        parameter.setName("Identity Audit Scan Creator");
        parameter.setDataType("String");
        parameter.setValue(ContextManager.getOIMUser());
        parameters.put(parameter.getName(), parameter);
        
        parameter = new JobParameter();
        parameter.setName("Scan Run Type");
        parameter.setDataType("String");
        parameter.setValue(ScanRunConstants.ScanRunType.PREVENTIVE_PREVIEW.toString());
        parameters.put(parameter.getName(), parameter);

        scanTask.setName(jobName);
        // After execution the scan run is found by the job name. No match gives null. A single
        // match with fewer than one violation is deleted and null is returned: a run with 0
        // violations is removed, while one with 3 keeps the token for findPolicyViolations and
        // purgePreviewPolicyViolations. More than one match leaves the token unchanged.
        scanTask.executeJob(parameters);
        token = jobName;
        if (null != token) {
        	SearchCriteria criteria = new SearchCriteria("name", token, SearchCriteria.Operator.EQUAL);
        	List<ScanRun> scanRuns = scanRunManagerInternal.search(criteria, null, null);
        	if (null != scanRuns) {
        		if (scanRuns.size() == 0) {
        			token = null;
        		}  else if (scanRuns.size() == 1) {
        			ScanRun sr = scanRuns.get(0);
        			if (null != sr && sr.getViolationCount() < 1) {
        				token = null;
        				scanRunManagerInternal.delete(sr.getEntityId());
        			}
        		}
        	}
        }
        
        IDAUtil.logger.exiting(CLASSNAME, METHODNAME, (token!=null)?token:"");
        return token;
    }
    
    /* (non-Javadoc)
     * @see oracle.iam.ida.internal.api.IDAAdministrationServiceInternal#runPreventivePreviewRoleScan(oracle.iam.identity.rolemgmt.vo.Role, java.util.Set, java.util.Set, boolean, java.util.Set, java.lang.String)
     */
    @Override
    public String runPreventivePreviewRoleScan(Role role, Set<String> addAccessPolicyIds, 
    		                                   Set<String> removeAccessPolicyIds, boolean useDefaultPolicySet,
    		                                   Set<String> auditPolicyIds, String caller) throws Exception { 
        final String METHODNAME = "runPreventivePreviewRoleScan";
        IDAUtil.logger.entering(CLASSNAME, METHODNAME);
        
        // Stays null unless the role scan leaves a run with violations.
        String token = null;
        
        Set<String> polIds = null;
        // The role must carry a name; its entity id, when present, must be numeric, because
        // Long.parseLong below would otherwise throw NumberFormatException.
        if(role == null || role.getName() == null) {
            InvalidArgumentException iae = new InvalidArgumentException(RequestData.class,"role");
            throw iae;
        }
        
        // Same default-policy rule as the request scan, but only ids are gathered and no Policy
        // objects go into the criteria.
        if (useDefaultPolicySet) {
        	SearchCriteria sc = new SearchCriteria("accessRequest", 
        			1L,SearchCriteria.Operator.EQUAL);
        	polIds = IDAUtil.getPolicyIdsFromSearchCriteria(sc);
        } else { // not defaults policies
        	polIds = new HashSet<String>();
        }
       
        // Audit policy ids are merged into the defaults, and an id in both counts once.
        if (null != auditPolicyIds) {
        	polIds.addAll(auditPolicyIds);
        }
        
        // An empty policy set gives null for a request for defaults and InvalidArgumentException
        // for an explicit request.
        if(polIds.isEmpty()) {
        	if(useDefaultPolicySet) {
        		return token;
        	} else {
        		 InvalidArgumentException iae = new InvalidArgumentException(Set.class,"policyIds");
        		 throw iae;
        	}       		
        }
        
        // Unique job name and token, prefixed with the role preview type.
        String jobName = ScanRunConstants.ScanRunType.PREVENTIVE_PREVIEW_ROLE +"-"+UUID.randomUUID();     
        
        ScanTask scanTask = new ScanTask();
        // The role and the access policy ids to add and remove are handed to the task, alongside
        // the audit policies selected above.
        scanTask.setRole(role);
        scanTask.setAddAccessPolicyIds(addAccessPolicyIds);
        scanTask.setRemoveAccessPolicyIds(removeAccessPolicyIds);
        ScanDefinition scanDefn = new ScanDefinition("-1",false);
        scanDefn.setName(jobName);
        scanDefn.setDescription(jobName);
        
        // The selection criteria are of role type; the id list holds the role's id, or stays empty
        // when the role has no entity id.
        BasicSelectionCriteria userCriteria = new BasicSelectionCriteria();
        userCriteria.setCriteriaType(Constants.SELECTION_CRITERIA_TYPE_ROLE);       
        userCriteria.setSearchType(Constants.SELECTION_CRITERIA_BY_TYPE_ROLE);

        List<Long> roleIds = new ArrayList<Long>();
        if (null != role.getEntityId()) {
            roleIds.add(Long.parseLong(role.getEntityId()));
        }
        userCriteria.setIds(roleIds);
        scanDefn.setBaseSelectionCriteria(userCriteria);  
        
        PolicySelectionCriteria policyCriteria = new PolicySelectionCriteria();
        policyCriteria.setPolicyIds(polIds);        
        scanDefn.setPolicySelectionCriteria(policyCriteria);          
        scanDefn.setAttribute("scanType", ScanRunConstants.ScanRunType.PREVENTIVE_PREVIEW_ROLE.toString());                        
        scanTask.setScanDefn(scanDefn); 


        // Fixed defaults, as in the request preview.
        long userBatchSizeParameter = 20; //default
        long numberOfThreadsParameter = 4; //default

        HashMap<String, JobParameter> parameters = new HashMap<String, JobParameter> ();
        JobParameter parameter = new JobParameter();
        parameter.setName("Identity Audit Scan Definition Name");
        parameter.setDataType("String");
        String scanDefnName = "In-Memory-ScanDefn";
        parameter.setValue(scanDefnName);
        parameters.put(parameter.getName(), parameter);

        // User Batch Size
        parameter = new JobParameter();
        parameter.setName("User Batch Size");
        parameter.setDataType("Number");
        parameter.setValue(userBatchSizeParameter);
        parameters.put(parameter.getName(), parameter);

        parameter = new JobParameter();
        parameter.setName("Number of Concurrent Threads");
        parameter.setDataType("Number");
        parameter.setValue(numberOfThreadsParameter);
        parameters.put(parameter.getName(), parameter);        

        parameter = new JobParameter();
        parameter.setName("Identity Audit Scan Creator");
        parameter.setDataType("String");
        parameter.setValue(ContextManager.getOIMUser());
        parameters.put(parameter.getName(), parameter);
        
        parameter = new JobParameter();
        parameter.setName("Scan Run Type");
        parameter.setDataType("String");
        parameter.setValue(ScanRunConstants.ScanRunType.PREVENTIVE_PREVIEW_ROLE.toString());
        parameters.put(parameter.getName(), parameter);

        // Same result handling as runPreventivePreviewScan: null when no run exists, delete and
        // null when the single run has no violations, otherwise the token.
        scanTask.setName(jobName);
        scanTask.executeJob(parameters);
        token = jobName;
        if (null != token) {
        	SearchCriteria criteria = new SearchCriteria("name", token, SearchCriteria.Operator.EQUAL);
        	List<ScanRun> scanRuns = scanRunManagerInternal.search(criteria, null, null);
        	if (null != scanRuns) {
        		if (scanRuns.size() == 0) {
        			token = null;
        		}  else if (scanRuns.size() == 1) {
        			ScanRun sr = scanRuns.get(0);
        			if (null != sr && sr.getViolationCount() < 1) {
        				token = null;
        				scanRunManagerInternal.delete(sr.getEntityId());
        			}
        		}
        	}
        }
        
        IDAUtil.logger.exiting(CLASSNAME, METHODNAME, (token!=null)?token:"");
        return token;
    }

   /* (non-Javadoc)
     * @see oracle.iam.ida.internal.api.IDAAdministrationServiceInternal#runPreventiveScanAndActivatePVs(oracle.iam.request.vo.RequestData, boolean, java.util.Set, java.lang.String)
     */
    @Override
    public void runPreventiveScanAndActivatePVs(RequestData requestData,
    		                                    boolean useDefaultPolicySet, Set<String> policyIds, String caller)
                                                throws IDAEngineException { 
        final String METHODNAME = "runPreventiveScanAndActivatePVs";
        IDAUtil.logger.entering(CLASSNAME, METHODNAME);
        
        IDAUtil.logger.exiting(CLASSNAME, METHODNAME);
    }     

    
    /* (non-Javadoc)
     * @see oracle.iam.ida.internal.api.IDAAdministrationServiceInternal#runDetectivePreviewScan(java.util.Set, java.util.Set)
     */
    @Override
    public String runDetectivePreviewScan(Set<String> userIds, Set<String> policyIds) throws Exception { 
        final String METHODNAME = "runDetectivePreviewScan";
        IDAUtil.logger.entering(CLASSNAME, METHODNAME);
        
        String token = null;
        
        // Both sets must be non-empty; IAM-8130104 reports missing users and IAM-8130105 reports
        // missing policies.
        if(userIds == null || userIds.isEmpty()) {
            InvalidArgumentException iae = new InvalidArgumentException("IAM-8130104", null);
            throw iae;
        }
        
        if(policyIds == null || policyIds.isEmpty()) {
            InvalidArgumentException iae = new InvalidArgumentException("IAM-8130105", null);
            throw iae;        
        }
        
        // Unique job name, used as the definition name, the job name, the scan run name and the
        // returned token.
        String jobName = ScanRunConstants.ScanRunType.DETECTIVE_PREVIEW +"-"+UUID.randomUUID();
        
        ScheduledTask task = schedulerServiceProxy.lookupIDATask(); 
        ScanTask scanTask = new ScanTask();
        scanTask.setName(jobName);
        
        ScanDefinition scanDefn = new ScanDefinition("-1",false);
        scanDefn.setName(jobName);
        scanDefn.setDescription(jobName);
        BasicSelectionCriteria userCriteria = new BasicSelectionCriteria();
        userCriteria.setCriteriaType(Constants.SELECTION_CRITERIA_TYPE_USER);
        userCriteria.setSearchType(Constants.SELECTION_CRITERIA_BY_TYPE_USER);

        // Every user id must be numeric; the first non-numeric id aborts the call with
        // InvalidArgumentException before anything is saved or scheduled.
        List<Long> usrIds = new ArrayList<Long>();
        try {
            for(String id:userIds) {
                Long uid = Long.parseLong(id); 
                usrIds.add(uid);
            }
        } catch(NumberFormatException nfe) {
            InvalidArgumentException iae = new InvalidArgumentException(Long.class,"userIds");
            throw iae;
        }
        userCriteria.setIds(usrIds);
        scanDefn.setBaseSelectionCriteria(userCriteria);  
        
        PolicySelectionCriteria policyCriteria = new PolicySelectionCriteria();
        policyCriteria.setPolicyIds(policyIds);        
        scanDefn.setPolicySelectionCriteria(policyCriteria);          
                               
       
        long userBatchSizeParameter = 20; //default
        long numberOfThreadsParameter = 4; //default

        // Unlike the preventive previews, the definition name parameter here is the job name,
        // which matches the definition saved below.
        HashMap<String, JobParameter> parameters = new HashMap<String, JobParameter> ();
        JobParameter parameter = new JobParameter();
        parameter.setName("Identity Audit Scan Definition Name");
        parameter.setDataType("String");
        parameter.setValue(scanDefn.getName());
        parameters.put(parameter.getName(), parameter);

        // User Batch Size
        parameter = new JobParameter();
        parameter.setName("User Batch Size");
        parameter.setDataType("Number");
        parameter.setValue(userBatchSizeParameter);
        parameters.put(parameter.getName(), parameter);

        parameter = new JobParameter();
        parameter.setName("Number of Concurrent Threads");
        parameter.setDataType("Number");
        parameter.setValue(numberOfThreadsParameter);
        parameters.put(parameter.getName(), parameter);        

        parameter = new JobParameter();
        parameter.setName("Identity Audit Scan Creator");
        parameter.setDataType("String");
        parameter.setValue(ContextManager.getOIMUser());
        parameters.put(parameter.getName(), parameter);

        parameter = new JobParameter();
        parameter.setName("Scan Run Type");
        parameter.setDataType("String");
        parameter.setValue(ScanRunConstants.ScanRunType.DETECTIVE_PREVIEW.toString());
        parameters.put(parameter.getName(), parameter);
        
        // Only key, login and display name are fetched for the current user, whose id becomes the
        // definition's owner.
        Set<String> retAttrs = new HashSet<String>();
        retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
        retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
        retAttrs.add(UserManagerConstants.AttributeName.DISPLAYNAME.getId());
        User createUser = userManagerInternal.getDetails(ContextManager.getOIMUser(), retAttrs, true);
        
        scanDefn.setOwnerId(createUser.getId());
        scanDefn.setAttribute("scanType", ScanRunConstants.ScanRunType.DETECTIVE_PREVIEW.toString());
        
        // The definition is saved before the job is added and triggered, so it exists under the
        // job name by the time the job starts.
        scanDefinitionManagerInternal.create(scanDefn);
                
        JobDetails job = new JobDetails(task, jobName, parameters);
        // A listener class is attached to the job; the job is added without a schedule and started
        // at once with triggerNow.
        job.setJobListener("oracle.iam.ida.plugin.DetectivePreviewScanTaskListener");
        schedulerServiceProxy.addJob(job);
        schedulerServiceProxy.triggerNow(jobName);
        token = jobName;
        if (null != token) {
        	SearchCriteria criteria = new SearchCriteria("name", token, SearchCriteria.Operator.EQUAL);
        	List<ScanRun> scanRuns = scanRunManagerInternal.search(criteria, null, null);
        	// Polls once a second until a scan run with the token's name appears. When the job's
        	// history shows its run ended (any status but running, 5) with no scan run, the job's
        	// error is thrown; an interrupt ends the wait and is passed on to the caller.
        	List<JobHistory> jobRuns = null;
        	while (null == scanRuns || scanRuns.size() == 0) {
        		// When the first search finds nothing, jobRuns is still null, so the loop sleeps
        		// at least once before it reads any history. Only the first history entry's status
        		// and error data are examined.
        		if (null != jobRuns && !jobRuns.isEmpty() && !"5".equals(jobRuns.get(0).getStatus())) {
        			throw new IDAEngineException(jobRuns.get(0).getErrorData());
        		}
        		try {
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					throw ex;
				}
				jobRuns = schedulerServiceProxy.getHistoryOfJob(jobName);
				scanRuns = scanRunManagerInternal.search(criteria, null, null);
        	}
        	// Once exactly one run exists, the requested policies are linked to it.
        	if (null != scanRuns && scanRuns.size() == 1) {
        		ScanRun sr = scanRuns.get(0);
        		scanRunManagerInternal.associatePoliciesWithScanRun(sr.getEntityId(), policyIds);
        	}
        }

        IDAUtil.logger.exiting(CLASSNAME, METHODNAME, (token!=null)?token:"");
        return token;
    }    

    /* (non-Javadoc)
     * @see oracle.iam.ida.internal.api.IDAAdministrationServiceInternal#runDetectivePreviewScan(oracle.iam.certification.vo.BasicSelectionCriteria, java.lang.String)
     */
    @Override
    public String runDetectivePreviewScan(BasicSelectionCriteria userCriteria,
    		String policyId) throws Exception { 
        final String METHODNAME = "runDetectivePreviewScan";
        IDAUtil.logger.entering(CLASSNAME, METHODNAME);
       
        // The criteria need a search type and the policy id must be non-empty; the error codes
        // match the set-based overload.
        if(userCriteria == null || userCriteria.getSearchType() == null) {
            InvalidArgumentException iae = new InvalidArgumentException("IAM-8130104", null);
            throw iae;
        }
        
        if(policyId == null || policyId.isEmpty()) {
            InvalidArgumentException iae = new InvalidArgumentException("IAM-8130105", null);
            throw iae;        
        }
        String token = null;
        
        Set<String> userIds = new HashSet<String>();
        
        // search by business unit or no explicit ids: resolve the users from the criteria
        if(userCriteria.getSearchType().equals(Constants.SELECTION_CRITERIA_BY_TYPE_BUSINESS_UNIT) || (null == userCriteria.getIds()) || (userCriteria.getIds().size() < 1)){
        	// Users resolved by IDAUtil.getUsersMinimal contribute their entity ids. A null or
        	// empty result leaves the set empty, which the delegated call then rejects with
        	// IAM-8130104.
        	List<User> users = IDAUtil.getUsersMinimal(userCriteria);
        	if (null != users) {
        		for (User usr : users) {
        			userIds.add(usr.getEntityId());
        		}
        	}  
        } else {       
        	// Explicit ids are turned into strings, for example 1024L becomes "1024", and the
        	// delegated call parses them back to longs.
        	for (Long id : userCriteria.getIds()) {
        		userIds.add(id+"");
        	}
        }
        Set<String> policyIds = new HashSet<String>();
        policyIds.add(policyId);
        
        // Delegates to the set-based overload with a single-element policy set, so the same
        // saving, polling and token rules apply.
        token = runDetectivePreviewScan(userIds, policyIds);
        IDAUtil.logger.exiting(CLASSNAME, METHODNAME, (token!=null)?token:"");
        return token;
    }    
    

    
    /* (non-Javadoc)
     * @see oracle.iam.ida.internal.api.IDAAdministrationServiceInternal#purgePreviewPolicyViolations(java.lang.String)
     */
    @Override
    public void purgePreviewPolicyViolations(String token) throws SuperException {
    	final String METHODNAME = "purgePreviewPolicyViolations";
        IDAUtil.logger.entering(CLASSNAME, METHODNAME);                
                
        // A null token is ignored. Work is done only when exactly one scan run has the token's
        // name, it is not in progress and its scan type is a preview type, so scans that are
        // running or not previews are left alone.
        if (null != token) {
        	SearchCriteria criteria = new SearchCriteria("name", token, SearchCriteria.Operator.EQUAL);
        	List<ScanRun> scanRuns = scanRunManagerInternal.search(criteria, null, null);
        	if (null != scanRuns && scanRuns.size() == 1) {
        		ScanRun sr = scanRuns.get(0);
        		if (!ScanRun.RUN_STATUS.IN_PROGRESS.equals(sr.getRunStatus()) && ScanRunConstants.ScanRunType.isPreviewScan(sr.getScanType())) {
        			String scanRunId = sr.getEntityId();
        			// The violations are first detached from the scan run, then their causes and
        			// the violations themselves are deleted in bulk.
        			List<String> violationIds = scanRunManagerInternal.getPolicyViolationsByScanRun(scanRunId,null,null);
        			if (null != violationIds && violationIds.size() > 0) {
        				scanRunManagerInternal.deleteScanRunPolicyViolation(scanRunId, violationIds);
        				Set<String> pvIds = new HashSet<String>(violationIds);  
        				try { // delete pvcs
        					String[] sPvIds = pvIds.toArray(new String[pvIds.size()]);   										
        					// The cause criteria OR together one equality per violation id: ids a,
        					// b and c give ((a OR b) OR c). The chain starts at element 0, which
        					// exists because the list was checked to be non-empty.
        					SearchCriteria sc = new SearchCriteria(PolicyViolationCause.Attribute.POLICY_VIOLATION_ID.attributeName, sPvIds[0], SearchCriteria.Operator.EQUAL);
       
        					for (int i=1;i < sPvIds.length;i++) {
        						sc = new SearchCriteria(sc, new SearchCriteria(PolicyViolationCause.Attribute.POLICY_VIOLATION_ID.attributeName, sPvIds[i], SearchCriteria.Operator.EQUAL), SearchCriteria.Operator.OR);
        					}


        					// Causes are deleted before the violations they refer to by policy
        					// violation id.
        					EntityTypeManagerHelper.deleteBulkEntities("PolicyViolationCause", sc);
        					EntityTypeManagerHelper.deleteBulkEntities("PolicyViolation", pvIds);
        				} catch (Exception e) {
        					// A failure in the bulk deletes is logged and converted, and the purge
        					// goes on to the policies and the scan run.
        					IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
        				}
        			}
        			// Last, the run's policy links are removed and the scan run is deleted,
        			// whether or not it had violations.
        			Set<String> policyIds =  scanRunManagerInternal.getPoliciesByScanRun(scanRunId);
        			List<String> pIds = new ArrayList<String>(policyIds);
        			scanRunManagerInternal.deleteScanRunPolicy(scanRunId, pIds);
        			scanRunManagerInternal.delete(scanRunId);
        		}
        	}
        }
                
        IDAUtil.logger.exiting(CLASSNAME, METHODNAME);
    }
    
    /* (non-Javadoc)
     * @see oracle.iam.ida.internal.api.IDAAdministrationServiceInternal#findPolicyViolations(java.lang.String)
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<?> findPolicyViolations(String token) throws SuperException {
    	final String METHODNAME = "findPolicyViolations";
        IDAUtil.logger.entering(CLASSNAME, METHODNAME);                
        // Starts as an immutable empty list, which is returned for a null token or when the token
        // does not match exactly one scan run.
        List<PolicyViolation> violations = Collections.emptyList();
        try {
        	if (null != token) {
        		SearchCriteria criteria = new SearchCriteria("name", token, SearchCriteria.Operator.EQUAL);
        		List<ScanRun> scanRuns = scanRunManagerInternal.search(criteria, null, null);
        		if (null != scanRuns && scanRuns.size() == 1) {
        			String scanRunId = scanRuns.get(0).getEntityId();
        			// Violations are read through the public ScanRunManager by the run's entity
        			// id, with the remaining arguments left null.
        			violations = scanRunManager.findPolicyViolations(scanRunId, null,null,null);
        		}
        	}
        } catch (IDAEngineException ex) {
            // Engine errors are logged and rethrown unchanged.
            IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, ex);
        	throw ex;
        }       		
        
        IDAUtil.logger.exiting(CLASSNAME, METHODNAME);
    	return violations;
    }
    /* (non-Javadoc)
     * @see oracle.iam.ida.internal.api.IDAAdministrationServiceInternal#stopDetectivePreviewScan(java.lang.String)
     */
    @Override
    public String stopDetectivePreviewScan(String token) throws IDAEngineException { 
    	 final String METHODNAME = "stopDetectivePreviewScan";
         IDAUtil.logger.entering(CLASSNAME, METHODNAME);
         // The token is the job name that runDetectivePreviewScan returned; null or empty is
         // rejected.
         if (token == null || token.isEmpty()) {
             InvalidArgumentException iae = new InvalidArgumentException(Set.class,"job tokan unknown");
             throw iae;                	 
         }
                  
         try {
        	 // Any failure from the scheduler is logged, wrapped as IDAEngineException and thrown;
        	 // on success the same token comes back.
        	 schedulerServiceProxy.stopJob(token);
		} catch(Exception e){            
			IDAEngineException ex = IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            IDAUtil.logger.throwing(CLASSNAME, METHODNAME, ex);
            throw ex;
		}
		 IDAUtil.logger.exiting(CLASSNAME, METHODNAME);
		 return token;
       
	 }    
    /**
     * Each method wraps one scheduler call in a SchedulerContinuation and passes it to
     * doSchedulerAsPrivileged, which handles the identity switch, error conversion and restoring
     * the caller.
     */
    private static class SchedulerServiceProxy {
        private final String CLASSNAME = SchedulerServiceProxy.class.getName();

        /**
         * One scheduler operation plus the method name used when logging its failure.
         */
        interface SchedulerContinuation<T> {
            T invoke(SchedulerService schedulerService) 
            throws SuperException, SchedulerAccessDeniedException, ParameterValueTypeNotSupportedException,RequiredParameterNotSetException;
            String getMethodName();
        }

        /**
         * Finds the scheduled task named "Identity Audit Scan Task", which createDetectiveScanJob
         * and runDetectivePreviewScan build their jobs on and getScanJobNamesByScanDefinition
         * lists jobs for.
         */
        ScheduledTask lookupIDATask() {
            final String METHODNAME = "lookupIDATask";

            ScheduledTask task = doSchedulerAsPrivileged(new SchedulerContinuation<ScheduledTask>() { 
                public ScheduledTask invoke(SchedulerService schedulerService) 
                throws IncorrectScheduleTaskDefinationException {
                    return schedulerService.lookupScheduledTask("Identity Audit Scan Task");
                }
                public String getMethodName() {  
                   return "lookupIDATask";
                }
            });
            
            return task;
            
            
        }

        /**
         * Scheduler details for a job name; createDetectiveScanJob treats a non-null result as a
         * name clash.
         */
        JobDetails getJobDetails(final String jobName) {
            final String METHODNAME = "getJobDetails";
            
            JobDetails jobDetails = doSchedulerAsPrivileged(new SchedulerContinuation<JobDetails>() { 
                public JobDetails invoke(final SchedulerService schedulerService) 
                throws SchedulerException, SchedulerAccessDeniedException{
                    return schedulerService.getJobDetail(jobName);
                }
                public String getMethodName() {  
                   return "getJobDetails";
                }
            });
            
            return jobDetails;
        }
        
        JobDetails[] getJobsOfSchedulerTask(final String taskName) {
            final String METHODNAME = "getJobsOfSchedulerTask";
            
            JobDetails[] jobDetails = doSchedulerAsPrivileged(new SchedulerContinuation<JobDetails[]>() { 
                public JobDetails[] invoke(final SchedulerService schedulerService) 
                throws SchedulerException, SchedulerAccessDeniedException {
                    return schedulerService.getJobsOfSchedulerTask(taskName);
                }
                public String getMethodName() {  
                   return "getJobsOfSchedulerTask";
                }
            });
            
            return jobDetails;
        }

        /**
         * The job's status code, which decides whether a reused detective job is triggered again.
         */
        Integer getStatusOfJob(final String jobName) {
            final String METHODNAME = "getStatusOfJob";
            
            Integer jobStatus = doSchedulerAsPrivileged(new SchedulerContinuation<Integer>() { 
                public Integer invoke(final SchedulerService schedulerService) 
                throws SchedulerException {
                    return schedulerService.getStatusOfJob(jobName);
                }

                public String getMethodName() {  
                   return "getStatusOfJob";
                }
            });
            
            return jobStatus;
        }
        
        
        /**
         * The job's run history; the preview polling loop reads only its first entry.
         */
        List<JobHistory> getHistoryOfJob(final String jobName) {
            List<JobHistory> jobHistory = doSchedulerAsPrivileged(new SchedulerContinuation<List<JobHistory>>() { 
                public List<JobHistory> invoke(final SchedulerService schedulerService) {
                    return schedulerService.getHistoryOfJob(jobName);
                }

                public String getMethodName() {  
                   return "getHistoryOfJob";
                }
            });
            
            return jobHistory;
        }
        
        /**
         * Schedules the job with the given trigger; the Void result is null.
         */
        Void scheduleJob(final JobDetails job, final Trigger trigger) {
            final String METHODNAME = "scheduleJob";

            doSchedulerAsPrivileged(new SchedulerContinuation<Void>() { 
                public Void invoke(final SchedulerService schedulerservice) 
                throws SchedulerException, RequiredParameterNotSetException, 
                ParameterValueTypeNotSupportedException,IncorrectScheduleTaskDefinationException, SchedulerAccessDeniedException { 
                    schedulerservice.scheduleJob(job, trigger);
                    return null;
                }
                public String getMethodName() {  
                   return "scheduleJob";
                }
            });
            
            return null;
            
            
        }
        

        /**
         * Registers the job without a trigger; runDetectivePreviewScan follows this with
         * triggerNow.
         */
        Void addJob(final JobDetails job) {
            final String METHODNAME = "addJob";

            doSchedulerAsPrivileged(new SchedulerContinuation<Void>() { 
                public Void invoke(SchedulerService schedulerService) 
                throws SchedulerException, RequiredParameterNotSetException, 
                ParameterValueTypeNotSupportedException,IncorrectScheduleTaskDefinationException, SchedulerAccessDeniedException {
                	schedulerService.addJob(job);
                    return null;
                }
                public String getMethodName() {  
                   return "addJob";
                }
            });
            
            return null;
            
            
        }
        /**
         * Starts a job at once, both to rerun an existing detective job and to start a detective
         * preview.
         */
        Void triggerNow(final String jobName) {
            final String METHODNAME = "triggerNow";

            doSchedulerAsPrivileged(new SchedulerContinuation<Void>() { 
                public Void invoke(SchedulerService schedulerService) 
                throws SchedulerException, SchedulerAccessDeniedException {
                	schedulerService.triggerNow(jobName);
                    return null;
                }
                public String getMethodName() {  
                   return "triggerNow";
                }
            });
            
            return null;
            
            
        }
        /**
         * Stops a running job by name on behalf of stopDetectivePreviewScan.
         */
        Void stopJob(final String jobName) {
            final String METHODNAME = "stopJob";

            doSchedulerAsPrivileged(new SchedulerContinuation<Void>() { 
                public Void invoke(SchedulerService schedulerService) 
                throws SchedulerException, SchedulerAccessDeniedException {
                	schedulerService.stopJob(jobName);
                    return null;
                }
                public String getMethodName() {  
                   return "stopJob";
                }
            });            
            return null;               
        }


        private <T> T doSchedulerAsPrivileged(SchedulerContinuation<T> cont) throws IDAEngineException {
            // The caller's login is read before the switch so it can be restored. The operation
            // then runs as the internal OIM user, and any exception from it is logged and rethrown
            // as IDAEngineException.
            String loggedInUser = ContextManager.getOIMUser();
            OIMInternalClient oimClient = new OIMInternalClient();
            boolean success = false;
            T result;
            try {
                oimClient.loginAsOIMInternal();
                SchedulerService schedulerService = oimClient.getService(SchedulerService.class);                
                result = cont.invoke(schedulerService);
                success = true;
            } catch (Exception e) {
                IDAEngineException exceptionToThrow = 
                    IDAUtil.logAndConstructServerException(CLASSNAME, cont.getMethodName(), e);
                IDAUtil.logger.throwing(CLASSNAME, cont.getMethodName(), exceptionToThrow);
                throw exceptionToThrow;
            } finally {
                // The caller is always logged out and signed back in. If that fails after a
                // successful operation, the failure is thrown; if the operation had already
                // failed, it is only logged as a warning, so the operation's own exception is the
                // one that propagates.
                try {
                    oimClient.logout();
                    oimClient.signatureLogin(loggedInUser);
                } catch (Exception e) {
                    if (success) {
                        IDAEngineException exceptionToThrow = 
                            IDAUtil.logAndConstructServerException(CLASSNAME, cont.getMethodName(), e);
                        IDAUtil.logger.throwing(CLASSNAME, cont.getMethodName(), exceptionToThrow);
                        throw exceptionToThrow;
                    } else {
                        String errorMessage = LRB.getLocalizedStringByServerLocale("IAM-8130003", null);
                        IDAUtil.logger.logp(Level.WARNING, CLASSNAME, cont.getMethodName(), errorMessage, e);
                    }
                }
            }
            // Set only on success; every failure path throws before here.
            return result;
        }
        
        
    } 

    @Override
    public long assignPolicyViolations(final String scanRunId, 
    		String configCompositeName, 
    		List<Policy> policiesInContext,
    		IDAConfiguration config) throws SuperException {
    	final String METHODNAME = "assignPolicyViolations";
        IDAUtil.logger.entering(CLASSNAME, METHODNAME);
    	// Number of tasks the workflow service reports creating; stays 0 when the run has no open
    	// violations.
    	long taskCount = 0;
    	List<IdentityAuditRemediationTaskPayload> violationPayloads = null;
    	Map<String, User> userMap = new HashMap<String, User>(); // local cache for performance
    	Map<String, Role> roleKeyMap = new HashMap<String, Role>(); // local cache for performance
    	List<PolicyViolation> openPolicyViolations = new ArrayList<PolicyViolation>();

    	Map<String, Policy> policyMap = preparePolicyMap(policiesInContext);
    	Set<String> retAttrs = new HashSet<String>();
		retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
		retAttrs.add(UserManagerConstants.AttributeName.MANAGER_KEY.getId());

		// All violation ids linked to the scan run, narrowed below to those still OPEN by an IN
		// filter ANDed with a status filter.
		List<String> policyViolationIds = scanRunManagerInternal.getPolicyViolationsByScanRun(scanRunId, null, null);
    	if (null != policyViolationIds && policyViolationIds.size() != 0) {
    		SearchCriteria pvIdsCriteria = new SearchCriteria(PolicyViolation.Attribute.ENTITY_ID.attributeName, policyViolationIds, SearchCriteria.Operator.IN);
    		SearchCriteria statusCriteria = new SearchCriteria(PolicyViolation.Attribute.STATUS.attributeName, PolicyViolation.Status.OPEN.resourceBundleKey, SearchCriteria.Operator.EQUAL);
    		SearchCriteria openViolationsCriteria = new SearchCriteria(pvIdsCriteria, statusCriteria, SearchCriteria.Operator.AND);
    		openPolicyViolations = policyViolationManagerInternal.search(openViolationsCriteria, null, null);
    		if (null != openPolicyViolations && !openPolicyViolations.isEmpty()) {
    			violationPayloads = new ArrayList<IdentityAuditRemediationTaskPayload>();
    			IDAUtil.logger.log(Level.FINE, "--> Found " + openPolicyViolations.size() + " policy violations to be assigned in scan run id: " + scanRunId);
    			
    			try {
    			for (PolicyViolation policyViolation : openPolicyViolations) {
    				
    				// The policy comes from the map built from policiesInContext, keyed by each
    				// policy's "id" attribute.
    				Policy policy = policyMap.get(policyViolation.getPolicyId());
    				// A policy with no remediator is logged as SEVERE and its violation skipped,
    				// so no task is created for it. That means its type is not Manager and it has
    				// neither a user id nor a role id, where null and "-1" both count as unset.
    				if (!MANAGER_REMEDIATOR_TYPE.equals(policy.getRemediatorType()) && 
    						(policy.getRemediatorUserId() == null || "-1".equals(policy.getRemediatorUserId())) 
    						&& (policy.getRemediatorRoleId() == null || "-1".equals(policy.getRemediatorRoleId()))) {
    						IDAUtil.logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8150001", new Object[]{"NO REMEDIATOR", policy.getName()});
    					continue;
    				} else {
    					IdentityAuditRemediationTaskPayload taskPayload = new IdentityAuditRemediationTaskPayload();
    					taskPayload.setPolicyId(policyViolation.getPolicyId());
    					taskPayload.setPolicyViolationId(policyViolation.getEntityId());
    					taskPayload.setPolicyName(policy.getName());
    					
						// A violation with a target user names that user by login; otherwise the
						// target role id is used.
						if (policyViolation.getTargetUserId() != null) { // user policy
							taskPayload.setViolatingEntity(policyViolation.getTargetUserLogin());
							taskPayload.setViolatingEntityType(USER_REMEDIATOR_TYPE);
						} else { // role policy
							taskPayload.setViolatingEntity(policyViolation.getTargetRoleId());
							taskPayload.setViolatingEntityType(ROLE_REMEDIATOR_TYPE);							
						}

						// The remediator depends on the policy's type. User goes through
						// findRemediatorForPolicyViolation, which may redirect self-remediation.
						// Role uses the role's name with type Group, caching roles by id. Manager
						// uses the login of the target user's manager.
						if (USER_REMEDIATOR_TYPE.equals(policy.getRemediatorType())) {
							User user = findRemediatorForPolicyViolation(policyViolation.getTargetUserId(), policy.getRemediatorUserId(), userMap, config);
							taskPayload.setRemediator(user.getLogin());
							taskPayload.setRemediatorType(USER_REMEDIATOR_TYPE);
						} else if (ROLE_REMEDIATOR_TYPE.equals(policy.getRemediatorType())) {
							Role role = roleKeyMap.get(policy.getRemediatorRoleId());
							if (role == null) {
								role = roleManagerInternal.getDetails(policy.getRemediatorRoleId(), null);
								roleKeyMap.put(role.getEntityId(), role);
							}
							taskPayload.setRemediator(role.getName());
							taskPayload.setRemediatorType(GROUP_TYPE);
						} else if (MANAGER_REMEDIATOR_TYPE.equals(policy.getRemediatorType())) {
							// The target user and then the manager are fetched at most once per
							// call and cached in userMap by id. When the target has no manager
							// key, the payload gets no remediator.
							User user = userMap.get(policyViolation.getTargetUserId());
							if (user == null) {
								user = userManagerInternal.getDetails(policyViolation.getTargetUserId(), retAttrs, false);
							    userMap.put(policyViolation.getTargetUserId(), user);
							}
							if (user != null && user.getManagerKey() != null) {
								User manager = userMap.get(user.getManagerKey());
								if (manager == null) {
									manager = userManagerInternal.getDetails(user.getManagerKey(), retAttrs, false);
									userMap.put(manager.getId(), manager);
								}
								taskPayload.setRemediator(manager.getLogin());
								taskPayload.setRemediatorType(USER_REMEDIATOR_TYPE);
							}
						}
						
						taskPayload.setPolicyName(policyMap.get(policyViolation.getPolicyId()).getName());
						
						// The violation's own severity is used when present, otherwise LOW.
						if (policyViolation.getSeverity() != null) {
							taskPayload.setSeverity(policyViolation.getSeverity().toString());
						} else {
							taskPayload.setSeverity(DEFAULT_SEVERITY);
						}
						
						// The workflow composite defaults to configCompositeName and is replaced
						// by the policy's own workflow name when it has one.
						String compositeName = configCompositeName;
						String policyCompositeName = policyMap.get(policyViolation.getPolicyId()).getWorkflowName();
						if (policyCompositeName != null) {
							compositeName = policyCompositeName;
						}
						taskPayload.setCompositeName(compositeName);
						
	    				// The violation's name travels in the custom attribute map under
	    				// policyViolationName.
	    				Map<String, Object> customAttributesMap = new HashMap<>();
	    				customAttributesMap.put("policyViolationName", policyViolation.getName());
	    				taskPayload.setCustomAttributeMap(customAttributesMap);
						violationPayloads.add(taskPayload);
    				}
    			}
    			} catch (oracle.iam.identity.exception.IdentityException e) {
    				// An identity lookup failure for any violation aborts the whole assignment as
    				// SuperException before any task is created.
    				throw new SuperException(e);
    			}
    			
    			// get the number of threads from the OIM system property
                int numberOfThreads = -1;	
                // The limit comes from the OIM.IDAPolicyViolationAssignmentThreadLimit property. A
                // missing or non-numeric value leaves numberOfThreads at -1, and only the
                // non-numeric case is logged as a warning.
                String threadLimit = IDAUtil.getOIMProperty("OIM.IDAPolicyViolationAssignmentThreadLimit");
                
                if (threadLimit != null) {
                	try {
                		numberOfThreads = Integer.parseInt(threadLimit);
	        			IDAUtil.logger.log(Level.INFO, "--> Using policy violation assignment thread limit: " + numberOfThreads);
                	} catch (NumberFormatException nfe) {
        				IDAUtil.logger.log(Level.WARNING, "--> Invalid value for policy violation assignment thread limit - OIM.IDAPolicyViolationAssignmentThreadLimit");
                	}
                }
                
		        // Batch size is 25 unless a positive thread count is set. Then it is the payload
		        // count divided by the thread count with integer division: 100 payloads over 4
		        // threads give 25, and 10 over 3 give 3.
		        int batchSize = 25;
		        if (numberOfThreads > 0)
		        	batchSize = (violationPayloads.size()) / numberOfThreads;
		        
	        	IDAUtil.logger.log(Level.INFO, "--> PV Assignment work manager params - Violation payloads: " + violationPayloads.size() + " Batch Size: " + batchSize + ", Number of threads: " + numberOfThreads);
    			// All payloads go to the workflow service in one call with the thread count and
    			// batch size, and the returned count becomes the method's result.
    			taskCount = idaWorkflowService.createViolationRemediationTasks(violationPayloads, numberOfThreads, batchSize);
    			IDAUtil.logger.exiting(CLASSNAME, METHODNAME);
    			
    		} else {
    			IDAUtil.logger.log(Level.FINE, "--> No policy violations to be assigned in scan run id: " + scanRunId);
    		}
    	} else {
    		IDAUtil.logger.log(Level.FINE, "--> No policy violations found for scan run id: " + scanRunId);    		
    	}
		return taskCount;
    }
    
	/**
	 * Maps each policy by its "id" attribute. A null or empty list gives an empty map, and a later
	 * policy with the same id replaces an earlier one.
	 */
	private Map<String, Policy> preparePolicyMap(List<Policy> policies) {
		Map<String, Policy> policyMap = new HashMap<String, Policy>();
		if (policies != null && !policies.isEmpty()) {
			for (Policy policy : policies) {
				String policyId = (String)policy.getAttribute("id");
    			policyMap.put(policyId, policy);					
 			}
		} else {
			return policyMap;
		}
		return policyMap;
	}
	
	/**
	 * Resolves the remediating user for a User-type policy, starting from the policy's remediator
	 * id and sharing the caller's user cache.
	 */
	private User findRemediatorForPolicyViolation(String targetUserId, String policyRemediatorId, Map<String, User> userCache, IDAConfiguration config) throws NoSuchUserException, UserLookupException {
    	final String METHODNAME = "assignPolicyViolations";
        IDAUtil.logger.entering(CLASSNAME, METHODNAME);
		String remediatorUserId = policyRemediatorId;
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
		retAttrs.add(UserManagerConstants.AttributeName.MANAGER_KEY.getId());
		// Redirection applies only when the configuration prevents self-remediation and the target
		// user is the policy's remediator.
		if (config.isPreventSelfRemediation() && targetUserId.equals(policyRemediatorId)) {
			// self remediation attempt
			if ("-1".equals(config.getAlternateRemediatorUserLogin())) { // alternate remediator not defined
				// The target user's manager key becomes the remediator id.
				User targetUser = userManagerInternal.getDetails(targetUserId, retAttrs, false);
				remediatorUserId = targetUser.getManagerKey();
				IDAUtil.logger.log(Level.FINE, "---> Preventing self-remediation for target user : " + targetUser.getLogin() + ", assigning policy violation to manager.");
			} else {
    	    	// The alternate remediator is looked up by its configured login and cached by id,
    	    	// so the lookup below reuses it.
    	    	User alternateUser = userManagerInternal.getDetails(config.getAlternateRemediatorUserLogin(), retAttrs, true);
    	    	remediatorUserId = alternateUser.getId();
				userCache.put(alternateUser.getId(), alternateUser);
				IDAUtil.logger.log(Level.FINE, "---> Preventing self-remediation for target user id: " + targetUserId + ", assigning policy violation to alternate user:" + alternateUser.getLogin());
			}
		}
		// The chosen remediator comes from the cache when present; otherwise it is fetched by id
		// and cached, so later violations with the same remediator reuse the entry.
		User remediatorUser = userCache.get(remediatorUserId); 
		if (remediatorUser == null) {
			remediatorUser = userManagerInternal.getDetails(remediatorUserId, retAttrs, false);
			userCache.put(remediatorUser.getId(), remediatorUser);
		}
		IDAUtil.logger.exiting(CLASSNAME, METHODNAME);
		return remediatorUser;
	}
	
	/**
	 * Lists the jobs of the IDA scheduled task and keeps the names of those whose "Identity Audit
	 * Scan Definition Name" parameter equals the given name. Jobs without parameters or without
	 * that parameter are skipped, and an empty list is returned when none match.
	 */
	private List<String> getScanJobNamesByScanDefinition(String scanDefinitionName) throws SchedulerException {
		List<String> jobNames = new ArrayList<String>();
		JobDetails[] scanJobs = schedulerServiceProxy.getJobsOfSchedulerTask("Identity Audit Scan Task");
		
		if (scanJobs != null) {
			for (int i=0; i<scanJobs.length; i++) {
				JobDetails jobDetails = scanJobs[i];
				HashMap<String, JobParameter> jobParams = jobDetails.getParams();
				if(jobParams != null && jobParams.get("Identity Audit Scan Definition Name") != null) {
						String scanDefForJob = (String)jobParams.get("Identity Audit Scan Definition Name").getValue();				
	                 if (scanDefForJob != null && scanDefForJob.equals(scanDefinitionName)) {
	                	 jobNames.add(jobDetails.getName());
	                 }
				}
			}
		}
		
		return jobNames;
	}

}
