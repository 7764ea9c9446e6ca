/*
 * Runs the scheduler orchestration events by turning each event's operation name and parameters
 * into a call on the SchedulerService that SchedulerFactory supplies. execute unwraps the
 * orchestration's ContextAware parameters into a plain map and compares the operation string
 * against a fixed chain of names. For the job-changing operations it builds a JobDetails by
 * reflection from that map. Job-history rows are read and written directly through the persistence
 * session: DELETE removes a job's histories, and RESET_STATUS moves histories with status 5 to
 * status 2. Each history write runs in its own REQUIRES_NEW transaction. Any failure during
 * dispatch reaches the caller as an EventFailedException.
 */
package oracle.iam.scheduler.impl.quartz;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.exception.SchedulerException;
import oracle.iam.scheduler.impl.SchedulerFactory;
import oracle.iam.scheduler.resources.LRB;
import oracle.iam.scheduler.vo.EmailConfig;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobHistory;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.NowTrigger;
import oracle.iam.scheduler.vo.Trigger;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

/**
 * Implementation of the ActionHandler for the SchedulerEntity.  Actions here
 * are intended to ultimately cause operations to be invoked on the scheduler
 * service implementation.  
 * 
 * Implementation of the ActionHandler interface.   
 * This class is used to actually perform the action. For now we are not
 * supporting Bulk Operation
 *
 */
public class CustomActionHandler implements ActionHandler {

	/**
	 * A reference to the {@link SchedulerService} implementation.
	 */
    private SchedulerService scheduler;
	
	
	/**
	 * (non-Javadoc)
	 * @see oracle.iam.platform.kernel.spi.ActionHandler#execute(long, long, oracle.iam.platform.kernel.vo.Orchestration)
	 */
    public ContextAware execute (long processId, long eventId, Orchestration orchestration)
    {
    	// All single-event work goes through executeImpl; the bulk overload further down is
    	// handled separately.
    	return executeImpl(processId, eventId, orchestration);
    }
     
    /**
     * Dispatches the orchestration operation to the scheduler service.
     * 
     * @param processId
     * @param eventId
     * @param orchestration
     * @return
     */
    private ContextAware executeImpl (long processId, long eventId, Orchestration orchestration)
    {        
        // The scheduler field is fetched again from SchedulerFactory on every call, so each event
        // uses the factory's current service instance.
        LogHolder.LOGGER.entering (getClass ().getName (), "execute", new Object [] {processId, eventId, orchestration});
        // Get the SchedulerService Implementation.
        this.scheduler = SchedulerFactory.getInstance().getScheduler();
        
        // The target supplies the entity type, which names a class under oracle.iam.scheduler.vo,
        // and the entity id, which is used only in the log line.
        OrchestrationTarget target = orchestration.getTarget();
        String entityType = target.getType();
        String operation = orchestration.getOperation();
        String entityId = target.getEntityId();
        
        try
        {
            LogHolder.LOGGER.log(Level.INFO, "IAM-1020024",
                processId + "." + eventId + "." + entityType + "." + operation + ".entityId=" + entityId);
            
                // Extract the parameters.
                HashMap<String, Object> params = null;
                // Each value arrives wrapped in ContextAware and is unwrapped with getObjectValue.
                // emailConfig is the exception: it is stored as the EmailConfig itself, and a null
                // emailConfig is left out of the map. Any other value that is not a ContextAware
                // fails the cast and ends up as an EventFailedException.
                HashMap<String, Serializable> contextParams = orchestration.getParameters();
                EmailConfig emailConfig = null; 
                if(contextParams != null){
        	        params = new HashMap<String, Object>();
        	        for(String name : contextParams.keySet())
        	        {
        	        	if(name.equalsIgnoreCase("emailConfig"))
        	        	{
        	        		if(contextParams.get(name) != null)
        	        		{
        	        			emailConfig = (EmailConfig)contextParams.get(name);
        	        			params.put(name, emailConfig);
        	        		}
        		        	continue;
        	        	}
        	            params.put(name, ((ContextAware) contextParams.get(name)).getObjectValue());
        	        }
                
        	        
                }
                // Operation names are matched exactly and case-sensitively. When the trigger is
                // missing, a scheduling name fails its check and falls through the rest of the
                // chain. For example, CREATE AND SCHEDULE with no trigger matches no branch,
                // nothing is scheduled, and Done is still returned.
                if (operation.equals("CREATE AND SCHEDULE") && params.get("trigger") != null)
                {                	
                    JobDetails task = new JobDetails();
                	Class clazz = this.getClass(entityType);
                	// The JobDetails built on the line above is replaced by the one
                	// getCompleteObject returns, which is filled from params.
                	task = getCompleteObject(params,clazz);
                    Trigger trigger = (Trigger)params.get("trigger");
                    scheduler.scheduleJob(task, trigger);
                }
                else if(operation.equals("ADD"))
                {
                    JobDetails task = new JobDetails();
                	Class clazz = this.getClass(entityType);
                	task = getCompleteObject(params, clazz);
                    scheduler.addJob(task);
                    
                }
                else if(operation.equals("UPDATE"))
                {
                    JobDetails task = new JobDetails();
                	Class clazz = this.getClass(entityType);
                	task = getCompleteObject(params,clazz);
                    scheduler.updateJob(task);                	
                }
                else if(operation.equals("SCHEDULE") && params.get("trigger") != null)
                {
                	Trigger trigger = (Trigger)params.get("trigger");
                	// SCHEDULE looks the existing job up by its name parameter instead of building
                	// a JobDetails.
                	scheduler.scheduleJob((String)params.get("name"), trigger);
                }
                else if(operation.equals("DELETE"))
                {
                    JobDetails task = new JobDetails();
                	Class clazz = this.getClass(entityType);
                    task = getCompleteObject(params,clazz); 
                    scheduler.deleteJob(task);
                    // Once the scheduler has deleted the job, its history rows are removed by job
                    // name in a separate REQUIRES_NEW transaction. A failure there is logged and
                    // rolled back inside that transaction, so it does not undo the job deletion.
                    this.deleteJobHistory(task.getName());

                }
                else if(operation.equals("UNSCHEDULE"))
                {
                	scheduler.deleteTrigger((String)params.get("triggerName"));
                }
                else if(operation.equals("SCHEDULE NOW"))
                {
                	// Without a nowtrigger parameter the job runs once immediately by name. With
                	// one, its name, repeat count and end time are copied into a NowTrigger.
                	if(params.get("nowtrigger") == null)
                		scheduler.triggerNow((String)params.get("name"));
                	else
                	{
                	Trigger trigger = (Trigger)params.get("nowtrigger");
                	if(null!=trigger)
                	{
                		NowTrigger ntrigger = new NowTrigger(trigger.getName(), trigger.getRepeatCount(), trigger.getEndTime());
                		scheduler.triggerNow((String)params.get("name"),ntrigger);
                	}
                	else
                	{
                		String jobName = (String)params.get("name");
                		int repeatCount = -1;
                		NowTrigger ntrigger = new NowTrigger(jobName, repeatCount, null);
                		scheduler.triggerNow((String)params.get("name"), ntrigger);
                	}                	
                	}
                }
                else if(operation.equals("STOP"))
                {
                	scheduler.stopJob((String)params.get("name"));
                }
                else if(operation.equals("PAUSETASK"))
                {
                	scheduler.pauseJob((String)params.get("name"));                    
                }
                else if(operation.equals("PAUSETRIGGER"))
                {
                	scheduler.pauseTrigger((String)params.get("name"));
                }
                else if(operation.equals("RESUMETASK"))
                {
                	scheduler.resumeJob((String)params.get("name"));                    
                }
                else if(operation.equals("RESCHEDULE"))
                {
                    Trigger trigger = (Trigger)params.get("trigger");
                    scheduler.rescheduleJob((String)params.get("name"), (String)params.get("triggername"), trigger);
                }
                else if(operation.equals("START_SCHEDULER"))
                {
                	// START_SCHEDULER and START both start the whole scheduler.
                	scheduler.start();
                }
                else if(operation.equals("START"))
                {
                	scheduler.start();
                }
                else if(operation.equals("STOP_SCHEDULER"))
                {
                	scheduler.stop();
                }
                else if(operation.equals("ADD TASK LISTENER"))
                {
                    JobDetails task = new JobDetails();
                	Class clazz = this.getClass(entityType);
                	task = getCompleteObject(params,clazz);                	
                }                
                else if("RESET_STATUS".equals(operation))
                {
                	// Runs the history status reset; that method catches every Throwable itself,
                	// so this branch always reaches Done.
                	this.resetRunningJobStatus();
                }

            // Done is returned for every operation that gets this far, including an operation name
            // that matched no branch.
            return new ContextAwareString ("Done");
        }
        catch (EventFailedException e)
        {
            // An EventFailedException is rethrown unchanged so that it is not wrapped a second
            // time by the handlers below.
            throw e;
        }
        catch (SchedulerException e)
        {
            LogHolder.LOGGER.log (Level.INFO, "IAM-1020025", e);   // NOI18N
            // The exception's own message is kept when it has one; otherwise the localized
            // IAM-1020025 text is used, so the EventFailedException always carries a message.
            if (e.getMessage () == null)
            {
            	throw new EventFailedException (LRB.DEFAULT.getString ("IAM-1020025"), e);
            }
            else
            {
            	throw new EventFailedException (e.getMessage (), e); // NOI18N
            }
        } catch (Exception e) {
            // Any other exception, including reflection failures from getCompleteObject and
            // ClassCastException from parameter casts, gets the same log-and-wrap handling.
            LogHolder.LOGGER.log (Level.INFO, "IAM-1020025", e);
            if (e.getMessage () == null)
            {
            	throw new EventFailedException (LRB.DEFAULT.getString ("IAM-1020025"), e);
            }
            else
            {
            	throw new EventFailedException (e.getMessage (), e); // NOI18N
            }
        }
    }
    
  
   /** 
    * Returns the getCompleteObject constructed from the attributes passed into 
    * the operation.
    * 
    * @param params a HashMap of parameters that need to be applied to the getCompleteObject
    * @param clazz the Class of the getCompleteObject to be created
 * @throws NoSuchMethodException 
 * @throws IllegalAccessException 
 * @throws InstantiationException 
 * @throws InvocationTargetException 
    */
    @SuppressWarnings("unchecked")
	private JobDetails getCompleteObject(HashMap<String,Object> params,
    		                              Class clazz) 
                                              throws InstantiationException, 
                                              IllegalAccessException, 
                                              NoSuchMethodException, 
                                              InvocationTargetException
    {
    	// A new JobDetails is always filled, whatever class is passed in. With null params the
    	// result is an empty JobDetails, and the executeJob default below is not applied.
    	JobDetails obj = new JobDetails();
    	if(null!=params)
    	{
    		Iterator itr = params.keySet().iterator();
    		while(itr.hasNext())
    		{
    			String propName = (String)itr.next();
    			// Keys are compared case-insensitively. taskStatus, emailConfig and attributes are
    			// set by the typed code below, and trigger and listener are never copied onto the
    			// JobDetails.
    			if(!(propName.equalsIgnoreCase("taskStatus")) && !(propName.equalsIgnoreCase("trigger")) && !(propName.equalsIgnoreCase("attributes")) && !(propName.equalsIgnoreCase("listener")) && !(propName.equalsIgnoreCase("emailConfig")))
    			{
		    		// The setter name comes from the key with its first letter in upper case; for
		    		// example the key name becomes setName.
		    		String methodName = "set" + propName.substring(0,1).toUpperCase() + propName.substring(1);
		     		Object parameter = params.get(propName);
		    		// The setter is looked up with the value's runtime class as the exact
		    		// parameter type, so a null value throws NullPointerException, and a setter
		    		// declared with a different parameter type throws NoSuchMethodException.
		    		Method method = clazz.getMethod(methodName, parameter.getClass());
		    		method.invoke(obj, parameter);
    			}
    			if(propName.equalsIgnoreCase("taskStatus"))
    			{
    				obj.setTaskStatus((Boolean)params.get(propName));
    			} 
    			
    			if(propName.equalsIgnoreCase("emailConfig"))
    			{
    				obj.setEmailConfig((EmailConfig)params.get(propName));
    			}
    			if(propName.equalsIgnoreCase("attributes"))
    			{
    				HashMap<String, JobParameter> map = new HashMap<String, JobParameter>();
    				// Each attribute is unwrapped from ContextAware to its JobParameter, and null
    				// entries are kept as null under the same key.
    				HashMap<String, ContextAware> paramMap = (HashMap<String, ContextAware>)params.get(propName);
    				for(String key : paramMap.keySet())
    				{
    					if(paramMap.get(key) != null)
    					{
	    					ContextAware value = paramMap.get(key);
	    					map.put(key, (JobParameter)value.getObjectValue());
    					}
    					else
    						map.put(key, null);
    				}
    				
    				obj.setAttributes(map);
    			}
    		}
    		// When no method key was supplied, the job is set to call executeJob taking a single
    		// HashMap. A supplied method value is set by the reflective setter above instead.
    		if(!(params.containsKey("method")))
    		{
    			obj.setMethod("executeJob");
    			obj.setParamTypes(new Class[]{HashMap.class});
    		}
    		
    	}
    	return obj;
    }
    
    /**
     * Calls getId() on the object by reflection and returns its String.valueOf form. Any failure
     * is logged at INFO and null is returned.
     */
    private String getId(Object obj)
    {
        String id = null;
        try
        {
            Method method = obj.getClass().getMethod("getId", null);;
            id = String.valueOf(method.invoke(obj, null));
        }
        catch(Exception e)
        {
            LogHolder.LOGGER.log(Level.INFO, "IAM-1020021", e);
        }
        
        return id;
    }
    
    private Class getClass(String entityType)
    {
        Class ret = null;
        try
        {
            // The entity type is taken as a simple class name in the scheduler vo package; for
            // example JobDetails resolves to oracle.iam.scheduler.vo.JobDetails. An unknown name
            // is logged and yields null.
            ret = Class.forName("oracle.iam.scheduler.vo." + entityType);
        }
        catch (ClassNotFoundException e)
        {
           LogHolder.LOGGER.log(Level.INFO, "IAM-1020022", entityType);
        }
        return ret;
    }
    
    public void compensate (long processId, long eventId, AbstractGenericOrchestration orchestration)
    {
        // Compensation only logs; nothing is undone.
        LogHolder.LOGGER.log(Level.INFO, "IAM-1020023");
    }
     
    public boolean cancel (long processId, long eventId, AbstractGenericOrchestration orchestration)
    {
        LogHolder.LOGGER.log(Level.INFO, "IAM-1020023");
    	// Cancellation is always refused.
    	return false;
    }
     
    public void initialize (HashMap parameters)
    {
    	LogHolder.LOGGER.log(Level.INFO, "IAM-1020023");
    }
  	
    public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration)
    {
        // Bulk orchestrations always fail with the localized IAM-1020023 message.
        throw new RuntimeException (LRB.DEFAULT.getString ("IAM-1020023"));
    }
    
    /**
     * Marks the job histories still in the running status (5) with status 2.
     * 
     */
    private void resetRunningJobStatus()
    {
		LogHolder.LOGGER.entering(this.getClass().getName(), "resetRunningJobStatus");
		try
		{
			// Only histories with status 5 are loaded. A null list, which comes only from a
			// negative status, skips the loop.
			List<JobHistory> jobsHistory = this.getAllHistoryForStatus(5);
			if ( null != jobsHistory )
			{
				for (JobHistory jobHistory : jobsHistory) {
					String status = jobHistory.getStatus();
					// The status string is checked again after the refresh. A non-numeric status
					// throws NumberFormatException, which the Throwable handler catches, so the
					// histories after it are not reset.
					int state = Integer.parseInt(status);
					if (5 == state) 
					{
						// Each history is updated in its own REQUIRES_NEW transaction, so rows
						// already reset stay reset if a later one fails.
						this.updateJobHistory(jobHistory, "2");
					}
				}
			}
		}
		catch(Throwable ex)
		{
			// Every failure is logged at FINE and swallowed, so a reset never fails the event.
			LogHolder.LOGGER.log(Level.FINE, "IAM-1020021", "error while updating job history while server shut down " + ex.getMessage());
		}
		LogHolder.LOGGER.exiting(this.getClass().getName(), "resetRunningJobStatus");    	
    }
    
	/**
	 * Gets all the {@link oracle.iam.scheduler.vo.JobHistory JobHistory} objects that are in the 
	 * status input <code>status</code>.
	 * 
	 * @param status the <code>int</code> representing the status
	 * 
	 * @return <code>List<JobHistory></code> The list of all job Histories, or <code>null</code> for a negative status.
	 */
    @SuppressWarnings("unchecked")
	private List<JobHistory> getAllHistoryForStatus(int status)
    {
		LogHolder.LOGGER.entering(this.getClass().getName(), "getAllHistoryForStatus", new Object[]{status});
    	Session session = Platform.getToplinkSession();
    	Vector<JobHistory> objects = null;
    	
    	// A negative status skips the query, and the method then returns null rather than an empty
    	// list.
    	if(status > -1)
    	{
    		ExpressionBuilder builder = new ExpressionBuilder();
   		    Expression expression1 = builder.get("status").equal(status);
   		    // The query matches JobHistory rows whose status attribute equals the given value.
   		    objects = (Vector<JobHistory>) session.readAllObjects(JobHistory.class, expression1);
    	}

    	if(objects != null)
    	{
    		List<JobHistory> jobHistoryList = new ArrayList<JobHistory>();
    		for (Iterator<JobHistory> itr = objects.iterator(); itr.hasNext();) 
    		{
				JobHistory jobHistory = itr.next();
				// Each row is refreshed from the database so that cached copies do not hide status
				// changes; rows that refresh to null are dropped.
				jobHistory = (JobHistory)session.refreshObject(jobHistory);
				if(jobHistory != null)
				{
					jobHistoryList.add(jobHistory);
				}
				
			}
    		return jobHistoryList;
    	}
    	else
    	{
    		return null;
    	}
    }
    
	/**
	 * Updates the input <code>jobHistory</code> setting the 
	 * status for the input <code>status</code>.
	 * 
	 * @param jobHistory the {@link oracle.iam.scheduler.vo.JobHistory} to be 
	 * updated
	 * @param status     the new status
	 */
    private void updateJobHistory(final JobHistory jobHistory, final String status) 
    {
		LogHolder.LOGGER.entering(this.getClass().getName(), "updateJobHistory", new Object[]{jobHistory});
    	// Gets the OIM transaction manager
    	OIMTransactionManager txManager = Platform.getOIMTransactionManager();
    	// The propagation is set on the platform transaction manager before executing, so the
    	// update commits or rolls back apart from any transaction the caller has open.
    	txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    	// Executes the transaction
    	txManager.executeTransaction(new OIMTransactionCallbackWithoutResult() {    		
    		public void processWithoutResult(TransactionStatus txStatus) throws Throwable 
    		{
	    		JobHistory jobHistoryClone = null;
	    		try
	    		{		
	    			// Get the Session from the OIMPlatform
	        		Session session = Platform.getToplinkSession();
	    			UnitOfWork unit = session.getActiveUnitOfWork();
	    			jobHistoryClone = null;	
	    			// A history with no id, or one whose id no longer matches a row, is left
	    			// unchanged, and writeChanges is still called.
	    			Double jobID = jobHistory.getId();
	    			if(jobID != null)
	    			{
			            ExpressionBuilder builder = new ExpressionBuilder();
		 		        Expression expression = builder.get("id").equal(jobID);
		 		        jobHistoryClone = (JobHistory)unit.readObject(JobHistory.class, expression);
		 		       if(null != jobHistoryClone )
		 		       {
			 		       // The clone is refreshed in the active unit of work before the new
			 		       // status and the current time as job end time are applied to it.
			 		       unit.refreshObject(jobHistoryClone);
			 		       jobHistoryClone.setStatus(status);
			 		       jobHistoryClone.setJobEndTime(new Timestamp(System.currentTimeMillis()));
		 		       }
	    			}
	    			unit.writeChanges();
	    		}
	    		catch (Exception e1) 
	    		{
	    			// On failure the new transaction is marked rollback-only and the exception is
	    			// logged instead of thrown, so the caller sees no error.
	    			txStatus.setRollbackOnly();
	    			LogHolder.LOGGER.log(Level.FINE, "IAM-1020021", "Unable to save job histrory object"); // NOI18N
	    			LogHolder.LOGGER.log(Level.FINE, e1.getMessage(), e1);
	    		} 
    		}
    		
    	});
    }

	/**
	 * Deletes the {@link oracle.iam.scheduler.vo.JobHistory JobHistory} related to the 
	 * {@link oracle.iam.scheduler.vo.JobDetails JobDetails} identified by string <code>jobName</code>.
	 * 
	 * @param jobName the {@link java.lang.String string} identifying the name.
	 */
    private void deleteJobHistory(final String jobName) 
    {
		//Get the OIM Transaction Manager
    	OIMTransactionManager txManager = Platform.getOIMTransactionManager();
    	// REQUIRES_NEW keeps the history delete in its own transaction, apart from the scheduler's
    	// job deletion.
    	txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    	// Executes the transaction
    	txManager.executeTransaction(new OIMTransactionCallbackWithoutResult() {
    		
    		public void processWithoutResult(TransactionStatus txStatus) throws Throwable 
    		{		
	    		try
	    		{
	    			// Get session from the OIMPlatform
	    			Session session = Platform.getToplinkSession();
	    			
	    			Vector<JobHistory> objects = null;
	    			ExpressionBuilder builder = new ExpressionBuilder();
	     		    Expression expression1 = builder.get("jobName").equal(jobName);
	     		    // Every history row whose jobName equals the deleted job's name is selected.
	     		    objects = (Vector<JobHistory>) session.readAllObjects(JobHistory.class, expression1);
	
	    			// A new unit of work is acquired for the delete, and its changes are written
	    			// inside the REQUIRES_NEW transaction.
	    			UnitOfWork transaction = session.acquireUnitOfWork();
	    			transaction.deleteAllObjects(objects);
	    			transaction.writeChanges();			
	    		}
	    		catch (Exception e1) 
	    		{
	    			// A failed delete rolls back only this transaction; the exception is logged
	    			// and not rethrown.
	    			txStatus.setRollbackOnly();
	    			LogHolder.LOGGER.log(Level.FINE, "IAM-1020088", jobName); // NOI18N
	    			LogHolder.LOGGER.log(Level.INFO, e1.getMessage(), e1);
	    		} 
    		}
    		
    	});
    }
}
