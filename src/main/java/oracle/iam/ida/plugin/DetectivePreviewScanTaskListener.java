/*
 * Scheduler listener that tidies up after a detective preview scan job has run. afterCall deletes
 * the finished job and finds the scan run with the job's name. It sets that run's scan definition
 * id to "-1" and saves it, then deletes the scan definition with the same name. Each check that
 * fails logs a warning and throws IDARuntimeException inside the try. That exception, like any
 * other caught there, is passed to IDAUtil.logAndConstructServerException rather than escaping. A
 * null task context is thrown out of afterCall directly. beforeCall does nothing.
 */
package oracle.iam.ida.plugin;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.ida.exception.IDARuntimeException;
import oracle.iam.ida.internal.api.ScanDefinitionManagerInternal;
import oracle.iam.ida.internal.api.ScanRunManagerInternal;
import oracle.iam.ida.internal.impl.IDAUtil;
import oracle.iam.ida.resources.LRB;
import oracle.iam.ida.vo.ScanDefinition;
import oracle.iam.ida.vo.ScanRun;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.SpringBeanFactory;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.TaskContext;
import oracle.iam.scheduler.vo.TaskListener;

public class DetectivePreviewScanTaskListener
  implements TaskListener
{
  private static final String CLASSNAME = DetectivePreviewScanTaskListener.class.getName();
    
  private static final Logger logger = SuperLogger.getLogger();
    
  private static final LRB lrb = new LRB();
    
  public static final String DETECTIVE_PREVIEW_TASK_LISTENER = "oracle.iam.ida.plugin.DetectivePreviewScanTaskListener";
  /**
   * Looked up when the listener is built; the setter can replace it, and afterCall looks it up
   * again if it is null.
   */
  private SchedulerService schedulerService = Platform.getService(SchedulerService.class);
  
  public void setSchedulerService(SchedulerService schedulerService)
  {
    this.schedulerService = schedulerService;
  }
  
  /**
   * Left empty: all cleanup happens once the task has run.
   */
  public void beforeCall(TaskContext ctx) {}
  
  public void afterCall(TaskContext ctx)
  {
    String METHODNAME = "afterCall";
    logger.entering(CLASSNAME, "afterCall");
    if (null != ctx)
    {
      JobDetails job = ctx.getTaskDetail();
      
      // A missing job is reported by the check below
      if (null != job)
      {
        logger.fine("IDA Scan Job parameters:");
        logger.fine("  JobName " + job.getName());
        // These parameter reads run before the try block, so an exception from them is not handled
        // by the catches below.
        logger.fine("  Parameter Identity Audit Scan Definition Name = " + ((JobParameter)job.getAttributes().get("Identity Audit Scan Definition Name")).getValue());
        logger.fine("  Parameter Scan Run Type = " + ((JobParameter)job.getAttributes().get("Scan Run Type")).getValue());
      }
      try
      {
        if (null == job)
        {
          String msg = DetectivePreviewScanTaskListener.lrb.getLocalizedStringByServerLocale("IAM-8100043", new String[0]);
          DetectivePreviewScanTaskListener.logger.logp(Level.WARNING, CLASSNAME, "afterCall", msg);
          
          throw new IDARuntimeException("IAM-8100043", new String[0]);
        }
        if (null == this.schedulerService) {
          this.schedulerService = (Platform.getService(SchedulerService.class));
        }
        // A job whose status code is 5 is left in place, and no run or definition is touched; the
        // listener stops with IAM-8100042.
        if (this.schedulerService.getStatusOfJob(job.getName()) == 5)
        {
          String msg = DetectivePreviewScanTaskListener.lrb.getLocalizedStringByServerLocale("IAM-8100042", new String[] { job.getName() });
          DetectivePreviewScanTaskListener.logger.logp(Level.WARNING, CLASSNAME, "afterCall", msg);
          
          throw new IDARuntimeException("IAM-8100042", new String[] { job.getName() });
        }
        // The job is deleted before the run and definition are looked up, so a later failure
        // leaves the job already removed.
        this.schedulerService.deleteJob(job);
        
        // The beans are fetched by name from Spring on each call rather than held in fields.
        ScanRunManagerInternal scanRunManagerInternal = (ScanRunManagerInternal)SpringBeanFactory.getBean("oracle.iam.ida.internal.api.ScanRunManagerInternalDelegate");
        // The job, the scan run and the scan definition are matched by the same name; the search
        // must return exactly one run, and none or several both end with IAM-8100040.
        SearchCriteria srCriteria = new SearchCriteria("name", job.getName(), SearchCriteria.Operator.EQUAL);
        List<ScanRun> scanRuns = scanRunManagerInternal.search(srCriteria, null, null);
        if ((null == scanRuns) || (scanRuns.size() != 1))
        {
          String msg = DetectivePreviewScanTaskListener.lrb.getLocalizedStringByServerLocale("IAM-8100040", new String[] { job.getName() });
          DetectivePreviewScanTaskListener.logger.logp(Level.WARNING, CLASSNAME, "afterCall", msg);
          
          throw new IDARuntimeException("IAM-8100040", new String[] { job.getName() });
        }
        ScanRun scanRun = scanRuns.get(0);
        // The run is saved with definition id "-1" before the definition it came from is deleted
        // below.
        scanRun.setScanDefinitionId("-1");
        scanRunManagerInternal.modify(scanRun);
        
        ScanDefinitionManagerInternal scanDefinitionManagerInternal = (ScanDefinitionManagerInternal)SpringBeanFactory.getBean("oracle.iam.ida.internal.api.ScanDefinitionManagerInternalDelegate");
        ScanDefinition scanDefn = scanDefinitionManagerInternal.getScanDefinitionByName(job.getName());
        if (null == scanDefn)
        {
          String msg = DetectivePreviewScanTaskListener.lrb.getLocalizedStringByServerLocale("IAM-8100041", new String[] { job.getName() });
          DetectivePreviewScanTaskListener.logger.logp(Level.WARNING, CLASSNAME, "afterCall", msg);
          
          throw new IDARuntimeException("IAM-8100041", new String[] { job.getName() });
        }
        // Deleted by its entity id, after the name lookup above has confirmed the definition
        // exists.
        scanDefinitionManagerInternal.delete(scanDefn.getEntityId());
      }
      catch (IDARuntimeException ire)
      {
        logger.warning("IDA Scan Job DetectivePreviewScanTaskListener entering Except ire: " + ire.getMessage());
        
        // The exception is logged through IDAUtil; afterCall then logs its exit and returns
        // normally unless that helper itself throws.
        IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, ire);
      }
      catch (Exception e)
      {
        logger.warning("IDA Scan Job DetectivePreviewScanTaskListener entering Except e: " + e.getMessage());
        
        IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
      }
      logger.exiting(CLASSNAME, "afterCall");
    }
    else
    {
      String msg = lrb.getLocalizedStringByServerLocale("IAM-8100044", new String[0]);
      logger.logp(Level.WARNING, CLASSNAME, "afterCall", msg);
      
      // Unlike failures inside the try, a null context is thrown straight to the scheduler.
      throw new IDARuntimeException("IAM-8100044", new String[0]);
    }
  }
}
