package oracle.iam.ida.internal.impl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.ida.api.IDAConfigurationManager;
import oracle.iam.ida.internal.api.ScanRunManagerInternal;
import oracle.iam.ida.resources.LRB;
import oracle.iam.ida.scheduledtasks.ScanCleanupTask;
import oracle.iam.ida.vo.IDAConfiguration;
import oracle.iam.ida.vo.ScanRun;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.SpringBeanFactory;
import oracle.iam.platform.utils.SuperException;
import oracle.iam.platform.utils.logging.SuperLogger;

public class ScanCleanupHelper 
{
    private static final String CLASSNAME = ScanCleanupHelper.class.getName();
    private static final Logger logger = 
          SuperLogger.getLogger();
    private static final LRB lrb = new LRB();

    private static final long AWAIT_TERM_POLL_INTERVAL = 5000L;

    /**
     * Prevents any instances of this class.
     */
    public ScanCleanupHelper() {
        // A static utility class; any attempt to create an instance fails.
        throw new AssertionError();
    }
    
       /**
     * Runs the scan cleanup task in a multithreaded manner using a thread pool.
     * 
     * 1. Find the detective scan runs that ended before the retention period
     * 2. Create thread pool with the given number of threads
     * 3. For each batch of scan runs submit a cleanup runnable to the pool
     * 4. Poll the thread pool until its threads have completed
     * 5. If scheduler wants, cancel all the threads in the pool and log cancellation
     *
     * @param batchSize   the size of each batch
     * @param numberOfThreads   number of threads to consider
     * @param scanCleanupTask the object representing scan cleanup.
     *
     * @throws Exception  if any exception is encountered
     */
    public static void runJob(int batchSize, int numberOfThreads, ScanCleanupTask scanCleanupTask)
    throws Exception
    {
      final String METHODNAME = "runJob";
      
      logger.entering(CLASSNAME, METHODNAME);
      
      try 
      {
        ScanRunManagerInternal scanRunManager;
        List<ScanRun> scanRuns;
        
        IDAConfigurationManager configurationManager;
        configurationManager = 
            Platform.getService(IDAConfigurationManager.class);
        
        scanRunManager =
            (ScanRunManagerInternal)
            SpringBeanFactory.getBean("oracle.iam.ida.internal.api.ScanRunManagerInternalDelegate");
        
        IDAConfiguration config = configurationManager.loadIDAConfiguration();
        
        int daysToRetain = 
            config.getScanRunDetailsRetentionPeriod();
        
        Calendar rightNow = Calendar.getInstance();
        // Cutoff = now minus the retention days. For example, retaining 30 days on day D selects
        // runs that ended before D-30 at the same time of day. A retention of 0 selects every run
        // that has ended before now.
        rightNow.add(Calendar.DATE, -daysToRetain);
        
        SearchCriteria searchCriteria = 
            new SearchCriteria(
                ScanRun.ATTRIBUTE.END_TIME.getId(),
                rightNow.getTime(),
                SearchCriteria.Operator.LESS_THAN);
              
        /*
         * Only detective scan runs are cleaned up.
         */
        searchCriteria = 
            new SearchCriteria(
                searchCriteria, 
                new SearchCriteria(
                    ScanRun.ATTRIBUTE.SCAN_TYPE.getId(),
                    ScanRunConstants.ScanRunType.DETECTIVE.toString(),
                    SearchCriteria.Operator.EQUAL), 
                SearchCriteria.Operator.AND);

        Set<String> retAttrs = new HashSet<String>();
        // Only ids are loaded, because the workers fetch users and policies by entity id
        // themselves.
        retAttrs.add("id");
        
        scanRuns = scanRunManager.search(searchCriteria, retAttrs, null);

        // No pool is created when nothing qualifies. The exiting log record is skipped on this
        // path.
        if (scanRuns == null || scanRuns.isEmpty())
        {
          return;
        }

        ScanCleanupContext scanCleanupContext 
        = new ScanCleanupContext(scanCleanupTask);
    
        ExecutorService threadPool 
                  = Executors.newFixedThreadPool(numberOfThreads);
    
        ListBatcher<ScanRun> scanRunBatcher = 
                        new ListBatcher<ScanRun>(scanRuns, batchSize);
    
        while (scanRunBatcher.hasValues()) 
        {
            List<ScanRun> scanRunBatch = scanRunBatcher.getValues();
      
            // Make sure we take batch size in account and give every thread 
            // equal number divided by the thread count
            int batchSizePerThread = batchSize;
            // Each outer batch is split across the threads. For example, batchSize 100 with 4
            // threads gives sub-batches of 25, and 10 with 4 gives 2, so each outer batch yields 5
            // tasks. If batchSize is smaller than numberOfThreads, the per-thread size is 0; what
            // ListBatcher does with 0 depends on that class.
            if (numberOfThreads > 1) 
            {
                batchSizePerThread = batchSize / numberOfThreads;
            }
      
            ListBatcher<ScanRun> threadBatcher = 
                new ListBatcher<ScanRun>(scanRunBatch, batchSizePerThread);
            while (threadBatcher.hasValues()) 
            {
                ScanCleanupRunnable scanCleanupThread = 
                    new ScanCleanupRunnable(
                        scanCleanupContext, 
                        threadBatcher.getValues());
        
                threadPool.submit(scanCleanupThread);
                threadBatcher.next();
            }
            scanRunBatcher.next();
        }
    
        // No new tasks are accepted after this point; the tasks already queued still run.
        threadPool.shutdown();

        try 
        {
          // Polls instead of blocking so that a stop request from the scheduler is noticed every 5
          // seconds, and collected exceptions are logged while the job runs. Exceptions still
          // pending when the pool finishes are drained on the return path.
          do 
          {
              if (threadPool.isTerminated()) {
                  scanCleanupContext.logExceptions();
                  logger.exiting(CLASSNAME, METHODNAME);
                  return;
              }
              Thread.sleep(AWAIT_TERM_POLL_INTERVAL);
              logger.fine("Awaiting completion of threads in Scan Cleanup " +
                   "thread pool.");
              
              /* 
               * Log any exceptions that threads might have collected.
               * This is done because long running processes should log
               * errors as they are logged in threads. 
               */
              scanCleanupContext.logExceptions();
              
          } while (!scanCleanupTask.isStop()); // If task is cancelled
    
          
          logger.logp(Level.WARNING,CLASSNAME,METHODNAME, 
              lrb.getLocalizedStringByServerLocale(
                  "IAM-8100029",
                  null));
          
          // Interrupts the running workers and drops tasks not yet started. The method returns
          // normally after a cancellation.
          threadPool.shutdownNow();
          
          logger.logp(Level.WARNING,CLASSNAME,METHODNAME, 
              lrb.getLocalizedStringByServerLocale(
                  "IAM-8100030",
                  null));
          
          return;
        } 
        catch (InterruptedException e) 
        {
          logger.logp(Level.WARNING,CLASSNAME,METHODNAME, 
              lrb.getLocalizedStringByServerLocale(
                  "IAM-8100031",
                  null));
          
          // Interruption of the coordinating thread also stops the workers, and the exception is
          // rethrown.
          threadPool.shutdownNow();
          
          logger.logp(Level.WARNING,CLASSNAME,METHODNAME, 
              lrb.getLocalizedStringByServerLocale(
                  "IAM-8100030",
                  null));
          throw e;
        }
      } 
      catch (Exception exception) {
        logger.throwing(CLASSNAME, METHODNAME, exception);
        throw exception;
      }
    }

    /**
     * Deletes the users and policies of the given scan runs. This is the
     * method that does the actual work and is invoked by the cleanup threads.
     * 
     * @param scanRuns The scan runs to clean up.
     * @throws SuperException
     */
    static void performCleanup(List<ScanRun> scanRuns)
    throws SuperException
    {
        if (scanRuns == null || scanRuns.isEmpty()) 
        {
            logger.fine("Nothing to clean in thread - " + 
                 Thread.currentThread().getName());
            return;
        }
        else 
        {
            logger.fine(" Starting cleanup for thread - " + 
                    Thread.currentThread().getName());
            logger.fine("--> No of scan runs to clean - " + scanRuns.size());
            
            // Get Scan Run Manager Internal instance
            ScanRunManagerInternal scanRunManager = 
                (ScanRunManagerInternal) 
                SpringBeanFactory.getBean(
                    "oracle.iam.ida.internal.api." +
                    "ScanRunManagerInternalDelegate");
            
            // Runs are processed one after another. An exception from any run aborts the remaining
            // runs in this batch, and the caller records it.
            for (ScanRun scanRun : scanRuns) 
            {
                logger.fine("--> Cleaning scan run - " + scanRun.getName());
                
                List<String> userIds = 
                    scanRunManager.getUserIdsByScanRun(
                        scanRun.getEntityId(), null, null);
                
                // Both collections are fetched before anything is deleted, and users are deleted
                // before policies.
                Set<String> policyIds = 
                    scanRunManager.getPoliciesByScanRun(scanRun.getEntityId());
                
                if (userIds != null && !userIds.isEmpty()) 
                {
                    logger.fine("----> " + 
                        "Deleting users for - " + scanRun.getName());
                    scanRunManager.deleteScanRunUser(
                        scanRun.getEntityId(), userIds);
                }
            
                if (policyIds != null && !policyIds.isEmpty()) 
                {
                    logger.fine("----> " + 
                        "Deleting policies for - " + scanRun.getName());
                    scanRunManager.deleteScanRunPolicy(
                        scanRun.getEntityId(), 
                        new ArrayList<String>(policyIds));
                }
            }
            logger.fine(" Finished cleanup for thread - " + 
                Thread.currentThread().getName());
        }
    }
}
