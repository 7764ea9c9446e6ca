package oracle.iam.ida.internal.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.ida.resources.LRB;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.scheduler.vo.TaskSupport;

/**
 * A class for carrying context for the scan cleanup task. This class is
 * needed to implement thread safe logging of exceptions collected by the
 * cleanup threads.
 * 
 * The class is directly responsible for the multi threaded exception management.
 * It also holds the scheduled task instance as a member variable.
 */
public class ScanCleanupContext 
{
    private static final String CLASSNAME = ScanCleanupContext.class.getName();
    private static final Logger logger = 
          SuperLogger.getLogger();
    private static final LRB lrb = new LRB();
  //--------------------------------------------------------------------------
  // Instance variables
  //--------------------------------------------------------------------------
  private TaskSupport scanCleanupTask = null;
  /**
   * Worker threads add exceptions while the polling thread drains the list. A copy-on-write list
   * lets both sides run without locking, and iteration never throws
   * ConcurrentModificationException.
   */
  private final List<Exception> exceptionList = 
                   new CopyOnWriteArrayList<Exception>();

  //--------------------------------------------------------------------------
  // Constructors
  //--------------------------------------------------------------------------
  /**
   * Creates an instance of this object, taking a task instance as a
   * parameter.
   */
  public ScanCleanupContext(TaskSupport tmpTask) {
    this.scanCleanupTask = tmpTask;
    
  }

  //--------------------------------------------------------------------------
  // Instance methods
  //--------------------------------------------------------------------------
  /**
   * Adds an exception to the exception list.
   * 
   * @param ex - the exception encountered in a thread.
   */
  void addException(Exception ex)
  {
    exceptionList.add(ex);
  }

  /**
   * Logs the existing list of exceptions onto the log file.
   */
  void logExceptions()
  {
    final String METHODNAME = "logExceptions";
    logger.entering(CLASSNAME, METHODNAME);
    
    // The entering record has no matching exiting record on this early return.
    if (exceptionList.isEmpty()) {
      return;
    }
    // The list is snapshotted before removal, so exceptions added while logging stay in the list
    // for the next call instead of being lost. removeAll deletes by equals, so an exception added
    // again after the snapshot is also removed.
    List<Exception> exceptionsToLog = new ArrayList<Exception>();
    exceptionsToLog.addAll(exceptionList);
    
    exceptionList.removeAll(exceptionsToLog);
    
    // The first message logs the number of exceptions drained; each exception then gets its own
    // SEVERE record built from toString.
    String sizeStr = "" + exceptionsToLog.size();
    
    logger.logp(Level.SEVERE, CLASSNAME, METHODNAME,
        lrb.getLocalizedStringByServerLocale(
             "IAM-8100032", 
             new String[]{sizeStr}));
    
    for (Exception ex : exceptionsToLog)
    {
      logger.logp(Level.SEVERE, CLASSNAME, METHODNAME,
          lrb.getLocalizedStringByServerLocale(
              "IAM-8100033", 
              new String[]{ex.toString()}));
    }
    
    logger.exiting(CLASSNAME, METHODNAME);
  }
}
