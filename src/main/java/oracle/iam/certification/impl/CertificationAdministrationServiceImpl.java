/*
 * Administers certification setup. It stores and loads two configuration objects under fixed
 * paths, manages certification definitions through a DAO and event listeners through a listener
 * manager, schedules certification jobs, and lists custom reviewer plugins for a certification
 * type. Collaborators are injected through setters and must be set before the methods that use
 * them; the scheduler proxy is the exception, since it is created with the instance. Scheduler
 * calls go through SchedulerServiceProxy, which runs each call either on a service given to
 * setSchedulerService or under an internal login that is then undone to restore the caller's
 * identity. Most failures are logged and rethrown as CertificationEngineException, while insert
 * failures that look like unique-key violations become AlreadyExistsException.
 */
package oracle.iam.certification.impl;

import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.certification.api.CertificationAdministrationService;
import oracle.iam.certification.dao.CertificationDefinitionDao;
import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.exception.CertificationEngineException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.impl.support.CustomAccessReviewerHelper;
import oracle.iam.certification.manager.EventListenerManager;
import oracle.iam.certification.plugins.ApplicationInstanceCertificationCustomReviewer;
import oracle.iam.certification.plugins.CertificationCustomReviewer;
import oracle.iam.certification.plugins.EntitlementCertificationCustomReviewer;
import oracle.iam.certification.plugins.RoleCertificationCustomReviewer;
import oracle.iam.certification.plugins.UserCertificationCustomReviewer;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationDefinition;
import oracle.iam.certification.vo.EventListener;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.certification.vo.RiskConfiguration;
import oracle.iam.oimcommon.api.ConfigurationManager;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.pluginframework.Plugin;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.pluginframework.PluginStoreException;
import oracle.iam.platform.utils.SuperException;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.exception.IncorrectScheduleTaskDefinationException;
import oracle.iam.scheduler.exception.ParameterValueTypeNotSupportedException;
import oracle.iam.scheduler.exception.RequiredParameterNotSetException;
import oracle.iam.scheduler.exception.SchedulerAccessDeniedException;
import oracle.iam.scheduler.exception.SchedulerException;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.ScheduledTask;
import oracle.iam.scheduler.vo.SearchResult;
import oracle.iam.scheduler.vo.Trigger;
import oracle.soa.management.facade.Composite;

/**
 * The DAO, listener manager, configuration manager, helper and util fields are dereferenced
 * without null checks, so each setter must run before any method that uses that collaborator.
 */
public class CertificationAdministrationServiceImpl
    implements CertificationAdministrationService
{
    //Logging Variables
    private static String CLASSNAME = oracle.iam.certification.impl.CertificationAdministrationServiceImpl.class.getName();
    /**
     * Static and shared with the nested proxy, which logs its thrown exceptions through this same
     * logger.
     */
    private static Logger                       logger = __.LOGGER;
    /**
     * Static, so one value set through setSchedulerService applies to every instance and to the
     * proxy; while non-null, doSchedulerAsPrivileged calls it directly and skips the internal
     * login switch.
     */
    private static SchedulerService mockedSchedulerService;
    
    private ConfigurationManager        configurationManager;
    private CertificationDefinitionDao  certificationDefinitionDao;
    private CustomAccessReviewerHelper customAccessReviewerDBHelper;
    /**
     * Created eagerly, unlike the other collaborators; as a static nested class it reaches the
     * scheduler only through the static field above or a fresh internal client per call.
     */
    private SchedulerServiceProxy       schedulerServiceProxy = new SchedulerServiceProxy();
    private EventListenerManager eventListenerManager;
    private oracle.iam.certification.impl.CertificationUtil certificationUtil;


    public void saveCertificationConfiguration(IDCConfiguration idcConfig)
        throws CertificationEngineException
    {
        String METHODNAME    = "saveCertificationConfiguration";

        String CONFIG_PATH = "/db/CertificationConfiguration";
        try{
            configurationManager.saveConfiguration(CONFIG_PATH,idcConfig);
        }
        catch(Exception e)
        {
            // logAndConstructServerException is called statically on CertificationUtil, so this
            // wrapping works even if setCertificationUtil was never called; most methods below use
            // the same pattern.
            CertificationEngineException ex = oracle.iam.certification.impl.CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ex;
        }
    }

    public IDCConfiguration loadCertificationConfiguration()
        throws CertificationEngineException
    {
        String METHODNAME    = "loadCertificationConfiguration";
        IDCConfiguration config = null;
        try{
             config = (IDCConfiguration)configurationManager.loadConfiguration("/db/CertificationConfiguration", IDCConfiguration.class.getName());
            // A missing stored configuration yields a fresh default object, so a successful call
            // never returns null.
            if(config == null){
                config = new IDCConfiguration();
            }
        }
        catch(Exception e){
            CertificationEngineException    ex = oracle.iam.certification.impl.CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ex;
        }
        return config;
    }


    public void saveRiskConfiguration(RiskConfiguration riskConfig)
        throws CertificationEngineException
    {
        String METHODNAME    = "saveRiskConfiguration";

        String CONFIG_PATH = "/db/RiskConfiguration";

        try{
            // The timestamp is written onto the caller's object before saving, so the stored copy
            // carries the save time; a null riskConfig fails here and is wrapped like any other
            // failure.
            riskConfig.setUpdateDate(new Date());
            configurationManager.saveConfiguration(CONFIG_PATH, riskConfig);
        }
        catch(Exception e)
        {
            CertificationEngineException ex = oracle.iam.certification.impl.CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ex;
        }
    }

    public RiskConfiguration loadRiskConfiguration()
        throws CertificationEngineException
    {
        String METHODNAME    = "loadRiskConfiguration";
        RiskConfiguration config = null;

        try{
            config = (RiskConfiguration)configurationManager.loadConfiguration("/db/RiskConfiguration", RiskConfiguration.class.getName());
            if(config == null){
                config = new RiskConfiguration();
            }
        }
        catch(Exception e){
            CertificationEngineException    ex = oracle.iam.certification.impl.CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ex;
        }
        return config;
    }


    /**
     * Works as an upsert keyed on the id: a non-null id updates the existing row and returns that
     * same id, a null id inserts and returns the id the DAO assigns.
     */
    public Long saveCertificationDefinition(CertificationDefinition definition)
        throws CertificationEngineException, InvalidArgumentException, AlreadyExistsException
    {
        String METHODNAME    = "saveCertificationDefinition";
        if(logger.isLoggable(Level.FINER)){
            Object arguments[] = {definition};
            logger.entering(CLASSNAME, METHODNAME, arguments);
        }

        Long id = null;

        // Rejected before any DAO call, with an InvalidArgumentException thrown directly rather
        // than wrapped as a server error.
        if(definition == null){
            InvalidArgumentException ex = new InvalidArgumentException("IAM-8010014", null);
            logger.throwing(CLASSNAME, METHODNAME, ex);
            throw ex;
        }

        // Only the id on the incoming object decides between update and insert; existence is not
        // checked here before updateDefinition runs.
        id = definition.getId();
        if(id != null){
            try {
                certificationDefinitionDao.updateDefinition(definition);
            }
            catch(Exception e){
                CertificationEngineException ex =  oracle.iam.certification.impl.CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
                throw ex;
            }
        }else{
            try {
                id = certificationDefinitionDao.insertDefinition(definition);
            }
            catch(Exception e){

                // Tests the cause chain in order: a direct
                // SQLIntegrityConstraintViolationException cause, an EclipseLink DatabaseException
                // whose own cause is one, or else a message containing DuplicateKeyException. A
                // null cause stops the test at the first branch, so the message test is reached
                // only when the cause is non-null and of another type. Example: a failure whose
                // cause is a DatabaseException wrapping a SQLIntegrityConstraintViolationException
                // counts as a duplicate.
                boolean dupNameException = false;
                if(e.getCause() == null){
                    dupNameException = false;
                }else if(e.getCause() instanceof SQLIntegrityConstraintViolationException){
                    dupNameException = true;
                }else if (e.getCause() instanceof org.eclipse.persistence.exceptions.DatabaseException){
                    if(e.getCause().getCause() != null
                            && e.getCause().getCause() instanceof SQLIntegrityConstraintViolationException){
                        dupNameException = true;
                    }
                }else if (e.getMessage() != null && e.getMessage().contains("DuplicateKeyException")){
                        dupNameException = true;
                }

                // Duplicates are logged at FINER and rethrown as AlreadyExistsException carrying
                // the definition's name as error data; every other insert failure becomes a
                // CertificationEngineException.
                if(dupNameException) {
                    logger.logp(Level.FINER, CLASSNAME, METHODNAME, "IAM-8010007");
                    String[] errorData = {definition.getCertificationName()};
                    AlreadyExistsException ex = new AlreadyExistsException("IAM-8010013", errorData);
                    logger.throwing(CLASSNAME, METHODNAME, ex);
                    throw ex;
                }else{
                    CertificationEngineException ex = oracle.iam.certification.impl.CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
                    throw ex;
                }
            }
        }
        logger.exiting(CLASSNAME, METHODNAME, id);
        return id;
    }

    public CertificationDefinition loadCertificationDefinition(String name)
        throws CertificationEngineException
    {
        String METHODNAME    = "loadCertificationDefinition";

        CertificationDefinition definition = null;

        try {
            // The DAO result is handed back unchanged, with no default object substituted.
            definition = certificationDefinitionDao.getDefinitionByName(name);
        }
        catch(Exception e){
            CertificationEngineException ex = oracle.iam.certification.impl.CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ex;
        }

        return definition;
    }


    public CertificationDefinition loadCertificationDefinition(Long id)
        throws CertificationEngineException
    {
        String METHODNAME    = "loadCertificationDefinition";


        CertificationDefinition definition = null;
        try {
            // Same wrapping as the name lookup; the id, null or not, goes straight to the DAO.
            definition = certificationDefinitionDao.getDefinitionById(id);
        }
        catch(Exception e){
            CertificationEngineException ex = oracle.iam.certification.impl.CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ex;
        }

        return definition;
    }

    public List<CertificationDefinition> findCertificationDefinitionsByType(Integer type, java.util.Set<String> retAttrs, Map<String,Object> configParams)
        throws CertificationEngineException
    {
        String METHODNAME    = "findCertificationDefinitionsByType";

        List<CertificationDefinition> definitions = null;
        try {

            // Pagination is built from configParams with a null sort field, whereas
            // findCertificationDefinitions passes name; it is built inside the try, so its
            // failures are wrapped too.
            PaginationContext context = oracle.iam.certification.impl.CertificationUtil.createPaginationContext(configParams, null);

            definitions = certificationDefinitionDao.getDefinitionsByType(type, context);
        }
        catch(Exception e){
            CertificationEngineException ex = oracle.iam.certification.impl.CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ex;
        }
        return definitions;
    }

    public List<CertificationDefinition> findCertificationDefinitions(SearchCriteria searchCriteria, java.util.Set<String> retAttrs, Map<String, Object> configParams)
        throws CertificationEngineException
    {
        String METHODNAME    = "findCertificationDefinitions";

        List<CertificationDefinition> definitions = null;
        try {
            PaginationContext context = oracle.iam.certification.impl.CertificationUtil.createPaginationContext(configParams, "name");

            definitions = certificationDefinitionDao.findAllDefinitions(searchCriteria, context);
        }
        catch(Exception e){
            CertificationEngineException ex = oracle.iam.certification.impl.CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ex;
        }
        return definitions;
    }



    /**
     * Only the definition is removed through the DAO; dependent listeners or jobs, as reported by
     * getCertificationDefinitionDependancies, are not checked by this method.
     */
    public void deleteCertificationDefinition(Long id)
        throws CertificationEngineException
    {
        String METHODNAME    = "deleteCertificationDefinition";


        try {
            certificationDefinitionDao.deleteDefinitionById(id);
        }
        catch(Exception e){
            CertificationEngineException ex = oracle.iam.certification.impl.CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ex;
        }
    }

    public Long getCertificationDefinitionCount(SearchCriteria searchCriteria)
        throws CertificationEngineException
    {
        String METHODNAME    = "getCertificationDefinitionCount";

        Long certDefCount = null;

        try {
            // Unlike getEventListenerCount, the search criteria are forwarded, so the count
            // reflects the filter.
            certDefCount = certificationDefinitionDao.getCertDefinitionCount(searchCriteria);
        }
        catch(Exception e){
            CertificationEngineException ex = oracle.iam.certification.impl.CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ex;
        }

        return certDefCount;
    }

    /**
     * Either reuses an existing job of the same name or schedules a new one. If a job named
     * jobName exists and its definition parameter equals certificationDefinitionName, it is
     * triggered at once unless its status is 5. If the existing job belongs to another definition,
     * or lacks the parameter, AlreadyExistsException is thrown. Otherwise a new job is built on
     * the certification task and scheduled with the trigger. The early returns skip the exiting
     * log entry.
     */
    public boolean createCertificationJob(String certificationDefinitionName, String jobName, Trigger trigger)
        throws AlreadyExistsException, CertificationEngineException
    {
        String METHODNAME    = "createCertificationJob";
        logger.entering(CLASSNAME, METHODNAME);

        boolean result = true;

        try{
            // Looked up first, so a missing certification task fails the whole call before any job
            // search.
            ScheduledTask task = schedulerServiceProxy.lookupCertificationTask();

            SearchCriteria searchCriteria = new SearchCriteria("JOB_NAME_FILTER", jobName, SearchCriteria.Operator.EQUAL);

            HashMap<String, SearchResult> jobSearchResults = schedulerServiceProxy.searchJobs(searchCriteria);
            if(jobSearchResults != null && !jobSearchResults.isEmpty()){
                Iterator<Map.Entry<String, SearchResult>> it = jobSearchResults.entrySet().iterator();
                // Only the first map entry is inspected; with an EQUAL name filter one match is
                // expected, and HashMap iteration order is unspecified if more come back.
                Map.Entry<String, SearchResult> entry = it.next();
                SearchResult searchResult = entry.getValue();

                JobDetails jobDetails = searchResult.getTaskDetail();
                if(jobDetails !=null){
                    HashMap<String, JobParameter> jobParams = jobDetails.getParams();
                    JobParameter JobParameter1 = jobParams.get("Certification Definition Name");
                    if(JobParameter1 != null){
                        String certDefForJob = (String)JobParameter1.getValue();
                        if(certificationDefinitionName.equals(certDefForJob)){
                            // Example: existing job Q1 bound to the same definition with status 3
                            // is triggered and true is returned; with status 5 false is returned
                            // and nothing runs. The supplied trigger is ignored on this path.
                            if (schedulerServiceProxy.getStatusOfJob(jobName).intValue() != 5){
                            schedulerServiceProxy.triggerNow(jobName);
                            return true;
                            }
                            else{
                                return false;
                            }
                        }
                        else{
                            // Example: job Q1 exists but its parameter names a different
                            // definition, so IAM-8010037 is raised with Q1 as error data.
                            AlreadyExistsException jobAlreadyExistsException = new AlreadyExistsException("IAM-8010037", new String[]{jobName});
                            throw jobAlreadyExistsException;
                        }
                    }
                }
                // Reached when the existing job has no details or no definition-name parameter, so
                // it is treated as a name clash too.
                AlreadyExistsException jobAlreadyExistsException = new AlreadyExistsException("IAM-8010037", new String[]{jobName});
                throw jobAlreadyExistsException;
            }

            // The parameter name must match the key read back by the check above and by
            // getCertificationJobNamesByCertificationDefinition, or the job would not be linked to
            // its definition later.
            HashMap<String, JobParameter> parameters = new HashMap<String, JobParameter>();

            JobParameter parameter = new JobParameter();
            parameter.setName("Certification Definition Name");
            parameter.setDataType("String");
            parameter.setValue(certificationDefinitionName);
            parameters.put(parameter.getName(), parameter);

            parameter = new JobParameter();
            parameter.setName("certificationCreator");
            parameter.setDataType("String");
            // Read from the caller's context before the proxy switches identity, so the job
            // records the real caller rather than the internal login.
            parameter.setValue(ContextManager.getOIMUser());
            parameters.put(parameter.getName(), parameter);

            JobDetails job = new JobDetails(task, jobName, parameters);

            // Runs through the proxy's identity switch; the trigger argument is used only on this
            // new-job path.
            schedulerServiceProxy.scheduleJob(job, trigger);
        }
        catch(AlreadyExistsException aee){
            // Caught ahead of the generic handler so a name clash reaches the caller as
            // AlreadyExistsException rather than a server error.
            logger.throwing(CLASSNAME, METHODNAME, aee);

            throw aee;
        }
        catch(Exception ex){
            // Proxy failures already arrive as CertificationEngineException and still pass through
            // logAndConstructServerException here a second time.
            CertificationEngineException exceptionToThrow = oracle.iam.certification.impl.CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, ex);

            logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);

            throw exceptionToThrow;
        }

        logger.exiting(CLASSNAME, METHODNAME, result);
        return result;
    }


    /**
     * Keys are added only for non-empty lists, so a definition with no listeners and no jobs
     * yields an empty map, never null. Example: two listeners and no jobs give one key, the
     * event-listener constant, mapped to both names.
     */
    public Map<Integer, List<String>> getCertificationDefinitionDependancies(String certificationDefinitionName)
        throws CertificationEngineException
    {
        String METHODNAME    = "getCertificationDefinitionDependancies";
        logger.entering(CLASSNAME, METHODNAME);

        Map<Integer, List<String>> dependancies = new HashMap<Integer, List<String>>();
        List<String> dependantEventListers = null;
        List<String> dependantCertificationJobs = null;

        try{
            dependantEventListers = eventListenerManager.getEventListenerNamesByCertificationDefinition(certificationDefinitionName);
            if (dependantEventListers != null && dependantEventListers.size() > 0){
                dependancies.put(CertificationConstants.CERTIFICATION_DEFINITION_DEPENDENCY_EVENT_LISTENER, dependantEventListers);
            }
            // Job names come from scanning every job of the certification task, which runs through
            // the proxy and its identity switch.
            dependantCertificationJobs = getCertificationJobNamesByCertificationDefinition(certificationDefinitionName);
            if (dependantCertificationJobs != null && dependantCertificationJobs.size() > 0){
                dependancies.put(CertificationConstants.CERTIFICATION_DEFINITION_DEPENDENCY_JOB, dependantCertificationJobs);
            }
        }catch(Exception e){
            CertificationEngineException ex = oracle.iam.certification.impl.CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ex;
        }
        logger.exiting(CLASSNAME, METHODNAME);
        return dependancies;
    }

    /**
     * Matches jobs by exact, case-sensitive equality of the definition-name parameter; jobs with
     * no parameters or no such parameter are skipped, and a null job array gives an empty list.
     */
    private List<String> getCertificationJobNamesByCertificationDefinition(String certificationDefinitionName)
        throws SchedulerException
    {
        List<String> jobNames = new ArrayList<String>();

        JobDetails[] certificationJobs =schedulerServiceProxy.getJobsOfCertificationTask();

        if(certificationJobs != null){
        // Example: jobs J1 with definition A, J2 with no parameters and J3 with definition B,
        // searched for A, give the list [J1].
        for(int i = 0; i < certificationJobs.length; i++){
            JobDetails jobDetails = certificationJobs[i];
            HashMap<String, JobParameter> jobParams = jobDetails.getParams();
            if ((jobParams != null) && (jobParams.get("Certification Definition Name") != null))
            {
              String certDefForJob = (String)jobParams.get("Certification Definition Name").getValue();
              if ((certDefForJob != null) &&
                (certDefForJob.equals(certificationDefinitionName))) {
                jobNames.add(jobDetails.getName());
              }
            }
          }
        }
        return jobNames;
    }

    /**
     * Returns the same object it was given. Duplicate names are detected exactly as in
     * saveCertificationDefinition but reported with message key IAM-8040003 and the listener name.
     */
    public EventListener createEventListener(EventListener listener)
        throws CertificationEngineException, AlreadyExistsException
    {
        String METHODNAME    = "createEventListener";
        Object arguments[] = {listener};
        logger.entering(CLASSNAME, METHODNAME, arguments);

        try {
            eventListenerManager.insertEventListener(listener);
        }
        catch(Exception e) {

            // Same three-branch cause-chain test as saveCertificationDefinition; a null cause
            // means the message text is never examined.
            boolean dupNameException = false;
            if(e.getCause() == null){
                dupNameException = false;
            }else if (e.getCause() instanceof java.sql.SQLIntegrityConstraintViolationException){
                dupNameException = true;
            }else if (e.getCause() instanceof org.eclipse.persistence.exceptions.DatabaseException){
                if(e.getCause().getCause() != null
                        && e.getCause().getCause() instanceof java.sql.SQLIntegrityConstraintViolationException){
                    dupNameException = true;
                }
            }else if (e.getMessage() != null && e.getMessage().contains("DuplicateKeyException")){
                    dupNameException = true;
            }

            // Unlike the definition path, duplicates here are logged at WARNING before the
            // AlreadyExistsException is thrown.
            if(dupNameException){
                logger.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8010007");
                String[] errorData = {listener.getListenerName()};
                AlreadyExistsException ex = new AlreadyExistsException("IAM-8040003", errorData);
                logger.throwing(CLASSNAME, METHODNAME, ex);
                throw ex;
            }else{
                CertificationEngineException ex = oracle.iam.certification.impl.CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
                throw ex;
            }
        }

        logger.exiting(CLASSNAME, METHODNAME, listener);
        return listener;
    }

    /**
     * Returns the passed object itself, not a reloaded copy, after the manager has processed it.
     */
    public EventListener updateEventListener(EventListener listener)
        throws CertificationEngineException
    {
        String METHODNAME    = "updateEventListener";
        Object arguments[] = {listener};
        logger.entering(CLASSNAME, METHODNAME, arguments);


        try{

          eventListenerManager.updateEventListener(listener);
        }
        catch(Exception e){
            CertificationEngineException ex = oracle.iam.certification.impl.CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ex;
        }
        logger.exiting(CLASSNAME, METHODNAME, listener);
        return listener;
    }

    public void deleteEventListener(String listenerName)
        throws CertificationEngineException
    {

        String METHODNAME    = "deleteEventListener";
        Object arguments[] = {listenerName};
        logger.entering(CLASSNAME, METHODNAME, arguments);

        try{
            eventListenerManager.deleteEventListener(listenerName);
        }
        catch(Exception e){
            CertificationEngineException ex = oracle.iam.certification.impl.CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ex;
        }
        logger.exiting(CLASSNAME, METHODNAME, listenerName);
        return;
    }

    public EventListener loadEventListener(String listenerName)
        throws CertificationEngineException
    {
        String METHODNAME    = "loadEventListener";

        EventListener listener = null;
        try{
            listener = eventListenerManager.getEventListener(listenerName);
        }
        catch(Exception e){
            CertificationEngineException ex = oracle.iam.certification.impl.CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ex;
        }
        return listener;
    }

    public List<EventListener> findAllActiveEventListeners()
        throws CertificationEngineException
    {
        String METHODNAME    = "findAllActiveEventListeners";


        // The preset empty list is replaced on success and never returned on failure, since an
        // exception is thrown instead, so callers get exactly the manager's list.
        List<EventListener> listeners = new ArrayList<EventListener>();

        try{
            listeners = eventListenerManager.getActiveEventListeners();
        }
        catch(Exception e){
            CertificationEngineException ex = oracle.iam.certification.impl.CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ex;
        }
        return listeners;
    }

    /**
     * Unpaged variant; the overload below accepts search criteria and pagination settings.
     */
    @Deprecated
    public List<EventListener> findAllEventListeners()
        throws CertificationEngineException
    {
        String METHODNAME    = "findAllEventListeners";

        List<EventListener> listeners = new ArrayList<EventListener>();
        try{
          listeners = eventListenerManager.getAllEventListeners();
        }
        catch(Exception e){
            CertificationEngineException ex = oracle.iam.certification.impl.CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ex;
        }
        return listeners;
    }

    public List<EventListener> findAllEventListeners(SearchCriteria searchCriteria, Set retAttrs, HashMap configParams)
            throws CertificationEngineException
        {
            String METHODNAME    = "findAllEventListeners";

            List<EventListener> listeners = new ArrayList<EventListener>();
            // Built outside the try, unlike the definition finders, so a failure while reading
            // configParams propagates unwrapped; results are ordered by name.
            PaginationContext context = oracle.iam.certification.impl.CertificationUtil.createPaginationContext(configParams, "name");
            try{
              listeners = eventListenerManager.getAllEventListeners(searchCriteria, context);
            }
            catch(Exception e){
                CertificationEngineException ex = oracle.iam.certification.impl.CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
                throw ex;
            }
            return listeners;
        }

    public Long getEventListenerCount(SearchCriteria searchCriteria)
            throws CertificationEngineException
        {
            // searchCriteria is not applied; the total count is returned.
            String METHODNAME    = "getEventListenerCount";
            Long eventListenerCount = null;
            try{
              eventListenerCount = eventListenerManager.getEventListenerCount();
            }
            catch(Exception e){
                CertificationEngineException ex = oracle.iam.certification.impl.CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
                throw ex;
            }
            return eventListenerCount;
        }

    public boolean isExistingEventListener(String listenerName)
        throws CertificationEngineException

    {

        String METHODNAME    = "isExistingEventListener";
        try{
          // Returns the manager's answer directly; a lookup failure raises
          // CertificationEngineException instead of reporting false.
          return eventListenerManager.eventListenerExist(listenerName);
        }
        catch(Exception e){
            CertificationEngineException ex = oracle.iam.certification.impl.CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ex;
        }
    }


    /**
     * Delegates without wrapping, so setCertificationUtil must have been called; any exception
     * comes straight from the util.
     */
    public final Map<String, Composite> findComposites(String searchExpression)
        throws CertificationEngineException
    {
       return certificationUtil.findComposites(searchExpression);
    }


    public final Map<String, Composite> findDefaultComposites(String searchExpression)
        throws CertificationEngineException
    {
       return certificationUtil.findDefaultComposites(searchExpression);
    }

    public void setConfigurationManager(ConfigurationManager configurationManager)
    {
        this.configurationManager = configurationManager;
    }

    public void setCertificationDefinitionDao(CertificationDefinitionDao certificationDefinitionDao)
    {
        this.certificationDefinitionDao = certificationDefinitionDao;
    }

    /**
     * Writes the static field rather than an instance one, so it changes scheduler access for
     * every instance; passing null restores the internal-login path in doSchedulerAsPrivileged.
     */
    public void setSchedulerService(SchedulerService schedulerService) {
        mockedSchedulerService = schedulerService;
    }

    private static SchedulerService getMockedSchedulerService() {
        return mockedSchedulerService;
    }

    public void setEventListenerManager(EventListenerManager eventListenerManager)
    {
        this.eventListenerManager = eventListenerManager;
    }

    /**
     * Stored for findComposites and findDefaultComposites only; the static exception helper used
     * elsewhere does not need it.
     */
    public void setCertificationUtil(oracle.iam.certification.impl.CertificationUtil idcUtil)
    {
        this.certificationUtil = idcUtil;
    }
    /**
     * Get Registered Custom Reviewer List From Plugins.
     */
    public List<Map<String,String>> findCustomReviewerMethods(Integer certType)
    {
        // A null type returns an immutable empty list, while an unknown type or a plugin-store
        // failure returns a fresh, mutable empty list.
        if( certType == null )
        {
            return Collections.emptyList();
        }
        
        // The list to return.
        List<Map<String,String>> retList = new ArrayList<Map<String,String>>();

        CertificationCustomReviewer customReviewerPluginInstance = null;
        String pluginPointId = null;
        PluginRegistry pluginRegistry = null;
        List<Plugin> plugins = null;
        
        // Get the pluginPointId for our plugin point.
        
        switch (certType)
        {
            // Each supported certType maps to one reviewer plugin-point class name, and any other
            // value returns before the registry is consulted. Example: certType 32 searches
            // plugins registered under EntitlementCertificationCustomReviewer's class name.
            case 3:
                pluginPointId = UserCertificationCustomReviewer.class.getName(); 
                break;
            case 32:
                pluginPointId = EntitlementCertificationCustomReviewer.class.getName();
                break;
            case 16:
                pluginPointId = ApplicationInstanceCertificationCustomReviewer.class.getName();
                break;
            case 12:
                pluginPointId = RoleCertificationCustomReviewer.class.getName();
                break;
            default:
                return retList;
        }
        
        // Search for plugins for the pluginPointId of our plugin point.        
        logger.fine("Searching for plugins for PluginPointId: " + pluginPointId);

        try
        {
            // Get the list of plugins for our plugin point.
            pluginRegistry = PluginFramework.getPluginRegistry();
            // The registry is fetched from the static PluginFramework accessor on each call; only
            // PluginStoreException is turned into an empty result.
            plugins = pluginRegistry.getPlugins(pluginPointId);

        }
        catch (PluginStoreException ex)
        {
            // PluginStoreException caught. Return an empty list.
            logger.warning("Error retrieving plugins. Caught PluginStoreException: " + ex);
            return retList; // return empty List.

        }
       
        
        // Create an entry in list of CustomReviewer classes and display names for each plugin.
        for( Plugin tmpPlugin: plugins )
        {
            // Print out some info about the current plugin, for tracing,
            // regardless of what happens.
            logger.fine("Found CertificationCustomReviewer plugin. Name: " + tmpPlugin.getName());
            logger.fine("                           ID: " + tmpPlugin.getPluginID());
            logger.fine("                      Version: " + tmpPlugin.getVersion());
            logger.fine("                PluginPointID: " + tmpPlugin.getPluginPointID());
            
            // Create a map entry for this plugin.
            Map<String,String> tmpMapEntry = new HashMap<String,String>();
            
            // Get the instance of the plugin.
            customReviewerPluginInstance = null;
            try
            {
                // A PluginException is only logged and leaves the instance null, which the check
                // below turns into a skip, so one broken plugin does not hide the others.
                customReviewerPluginInstance = (CertificationCustomReviewer) tmpPlugin.getInstance();
            }
            catch (PluginException ex)
            {
                // PluginException thrown. No instance available.
                logger.warning("No instance found for plugin: " + tmpPlugin.getName() + " Caught PluginException: " + ex);

            }
            
            // If we did not get an instance, skip this plugin. --------------
            if( customReviewerPluginInstance == null )
            {
                // Also logged when the plugin returned null without throwing, so each skipped
                // plugin leaves a warning.
                logger.warning("No instance found for plugin: " 
                               + tmpPlugin.getName());
                continue; // Skip this plugin.
            }
            
            // Get class name of the instance.
            String className = customReviewerPluginInstance.getClass().getName();
            logger.fine("          Instance class name: " + className);

            // Get the displayName.
            String displayName = customReviewerPluginInstance.getDisplayName();

            // If display name not set, then use plugin name, if that's not set,
            // use class name.
            if( (displayName == null) || displayName.isEmpty() )
            {
                // Fallback order is reviewer display name, then plugin name, then the instance's
                // simple class name. Example: display name empty and plugin name Mgr gives Mgr;
                // both empty gives a simple name such as MyReviewer.
                displayName = tmpPlugin.getName();
                if( (displayName == null) || displayName.isEmpty() )
                {
                    displayName = customReviewerPluginInstance.getClass().getSimpleName();
                }
            } 
            
            logger.fine("Adding plugin className: " + className);
            logger.fine("Adding plugin displayName: " + displayName);
            
            // Each map has exactly these two keys; ClassName is the fully qualified runtime class
            // of the instance, and list order follows the registry's plugin order.
            tmpMapEntry.put( "ClassName", className );
            tmpMapEntry.put( "DisplayName", displayName );
            
            // Add our displayName and className to our return list.
            retList.add(tmpMapEntry);
        }
            
        return retList;
    }

    /**
     * Needs setCustomAccessReviewerDBHelper first; the helper's result is returned unchanged and
     * its failures are wrapped.
     */
    public List<String> findCustomAccessReviewerMapName(String mapName)
        throws CertificationEngineException
    {
        String METHODNAME    = "findCustomAccessReviewerMapName";

        List<String> mapNames = null;
        try{
            mapNames = customAccessReviewerDBHelper.findCustomAccessReviewerMapName(mapName);
        }
        catch(Exception e){
            oracle.iam.certification.exception.CertificationEngineException ex =
                    oracle.iam.certification.impl.CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            throw ex;
        }
        return mapNames;
    }

    /**
     * Sets the helper used only by findCustomAccessReviewerMapName.
     */
    public void setCustomAccessReviewerDBHelper(CustomAccessReviewerHelper customAccessReviewerDBHelper) {
        this.customAccessReviewerDBHelper = customAccessReviewerDBHelper;
    }


    /**
     * Wraps each scheduler call in a SchedulerContinuation so that one method,
     * doSchedulerAsPrivileged, decides which service instance runs it and under which identity.
     */
    private static class SchedulerServiceProxy {
        private final String CLASSNAME = CertificationAdministrationServiceImpl.SchedulerServiceProxy.class.getName();

        /**
         * invoke performs one scheduler call on the service it is given; getMethodName supplies
         * the name used when logging and wrapping that call's failures.
         */
        interface SchedulerContinuation<T> {
            T invoke(SchedulerService schedulerService) throws SuperException, SchedulerAccessDeniedException, ParameterValueTypeNotSupportedException, RequiredParameterNotSetException;
            String getMethodName();
        }

        ScheduledTask lookupCertificationTask() {
            String METHODNAME = "lookupCertificationTask";
            ScheduledTask task = doSchedulerAsPrivileged(new SchedulerContinuation<ScheduledTask>() {
                public ScheduledTask invoke(SchedulerService schedulerService) throws IncorrectScheduleTaskDefinationException {

                    // This task name must match the one used in getJobsOfCertificationTask, or
                    // created jobs would not be found when listing dependencies.
                    return schedulerService.lookupScheduledTask("Certification Creation Task");
                }
                @Override
                public String getMethodName() {
                    return "lookupCertificationTask";
                }
            });
            return task;
        }

        HashMap<String, SearchResult> searchJobs(final SearchCriteria searchCriteria) {
            String METHODNAME = "searchJobs";
            HashMap<String, SearchResult> searchResults = doSchedulerAsPrivileged(new SchedulerContinuation<HashMap<String, SearchResult>>() {
                public HashMap<String, SearchResult> invoke(SchedulerService schedulerService) throws SchedulerException, SchedulerAccessDeniedException {
                    return schedulerService.searchJobs(searchCriteria);
                }
                public String getMethodName() { return "searchJobs"; }
            });
            return searchResults;
        }

        JobDetails[] getJobsOfCertificationTask() {
            String METHODNAME = "getJobsOfCertificationTask";
            JobDetails[] jobDetails = doSchedulerAsPrivileged(new SchedulerContinuation<JobDetails[]>() {
                public JobDetails[] invoke(SchedulerService schedulerService) throws SchedulerException, SchedulerAccessDeniedException {
                    return schedulerService.getJobsOfSchedulerTask("Certification Creation Task");
                }
                public String getMethodName() { return "getJobsOfCertificationTask"; }
            });
            return jobDetails;
        }

        /**
         * Returns the boxed status as given; createCertificationJob unboxes it with intValue.
         */
        Integer getStatusOfJob(final String jobName) {
            String METHODNAME = "getStatusOfJob";
            Integer jobStatus = doSchedulerAsPrivileged(new SchedulerContinuation<Integer>() {
                public Integer invoke(SchedulerService schedulerService) throws SchedulerException {
                    return schedulerService.getStatusOfJob(jobName);
                }
                public String getMethodName() { return "getStatusOfJob"; }
            });
            return jobStatus;
        }

        /**
         * Returns Void so a no-result scheduler call fits the generic continuation; the value is
         * always null.
         */
        Void scheduleJob(final JobDetails job, final Trigger trigger) {
            String METHODNAME = "scheduleJob";
            Void nullObj = doSchedulerAsPrivileged(new SchedulerContinuation<Void>() {
                public Void invoke(SchedulerService schedulerservice) throws SchedulerException, RequiredParameterNotSetException, ParameterValueTypeNotSupportedException, IncorrectScheduleTaskDefinationException, SchedulerAccessDeniedException {
                    schedulerservice.scheduleJob(job, trigger);
                    return null;
                }
                public String getMethodName() { return "scheduleJob"; }
            });
            return nullObj;
        }

        Void triggerNow(final String jobName) {
            String METHODNAME = "triggerNow";
            Void nullObj = doSchedulerAsPrivileged(new SchedulerContinuation<Void>() {
                public Void invoke(SchedulerService schedulerService) throws SchedulerException, SchedulerAccessDeniedException {
                    schedulerService.triggerNow(jobName);
                    return null;
                }
                public String getMethodName() { return "triggerNow"; }
            });
            return nullObj;
        }

        /**
         * Two paths. With a service set through setSchedulerService, the continuation runs on it
         * directly and any failure is wrapped. Otherwise the caller's user is captured, an
         * internal client logs in, obtains SchedulerService and runs the continuation; the finally
         * block then logs out and signs back in as the captured user. A restore failure after
         * success is thrown, losing the result; after a failed call it is only logged.
         */
        private <T> T doSchedulerAsPrivileged(SchedulerContinuation<T> cont) throws CertificationEngineException {
            if (null != getMockedSchedulerService()) {
                try {
                    return cont.invoke(getMockedSchedulerService());
                } catch (Exception e) {
                    CertificationEngineException exceptionToThrow = CertificationUtil.logAndConstructServerException(CLASSNAME, cont.getMethodName(), e);
                    logger.throwing(CLASSNAME, cont.getMethodName(), exceptionToThrow);
                    throw exceptionToThrow;
                }
            }

            // Read before the login switch so the identity restored afterwards is the caller's.
            String loggedInUser = ContextManager.getOIMUser();
            OIMInternalClient oimClient = new OIMInternalClient();

            // Tells the finally block whether a restore failure should be thrown or only logged.
            boolean success = false;
            T result = null;
            try {
                // A fresh client per call, so no login state is shared between scheduler calls.
                oimClient.loginAsOIMInternal();
                SchedulerService schedulerService = oimClient.getService(SchedulerService.class);

                result = cont.invoke(schedulerService);
                success = true;
            } catch(Exception e) {
                CertificationEngineException exceptionToThrow = CertificationUtil.logAndConstructServerException(CLASSNAME, cont.getMethodName(), e);
                logger.throwing(CLASSNAME, cont.getMethodName(), exceptionToThrow);
                throw exceptionToThrow;
            } finally {
                // Runs on both the success and failure paths so the caller's identity is restored
                // even when the continuation throws.
                try {
                    oimClient.logout();
                    oimClient.signatureLogin(loggedInUser);
                } catch (Exception e) {
                    if (success) {
                        CertificationEngineException exceptionToThrow = CertificationUtil.logAndConstructServerException(CLASSNAME, cont.getMethodName(), e);
                        logger.throwing(CLASSNAME, cont.getMethodName(), exceptionToThrow);
                        throw exceptionToThrow;
                    } else {
                        // An exception thrown from finally would replace the one already
                        // propagating from the catch, so after a failed call the restore error is
                        // only logged at WARNING with message key IAM-8010063.
                        String errorMessage = LRB.getLocalizedStringByServerLocale(
                                "IAM-8010063", null);
                        logger.logp(Level.WARNING, CLASSNAME, cont.getMethodName(), errorMessage, e);
                    }
                }
            }
            // Null for the Void continuations; otherwise the scheduler's value, returned only
            // after the identity was restored.
            return result;
        }
    }
}
