/*
 * Holds the state shared by all worker runnables of one maintenance run. This is the scheduler
 * task, whose stop flag the workers check, and a thread-safe list where they drop exceptions that
 * the coordinating thread drains and logs through logExceptions.
 */
package oracle.iam.ida.internal.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.ida.resources.LRB;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.scheduler.vo.TaskSupport;

public class MaintenanceContext {
  private static final String CLASSNAME = MaintenanceContext.class.getName();
  private static final Logger logger = SuperLogger.getLogger();
  private static final LRB lrb = new LRB();

  private TaskSupport maintenanceTask = null;
  /**
   * Copy-on-write, so workers can add while logExceptions iterates and removes without locking.
   */
  private final List<Exception> exceptionList =
    new CopyOnWriteArrayList<Exception>();

  public MaintenanceContext(TaskSupport tmpTask) {
    super();
    this.maintenanceTask = tmpTask;
  }

  void addException(Exception ex) {
    exceptionList.add(ex);
  }

  TaskSupport getMaintenanceTask() {
    return maintenanceTask;
  }

  void logExceptions() {
    final String METHODNAME = "logExceptions";
    logger.entering(CLASSNAME, METHODNAME);
    if (exceptionList.isEmpty())
      return;

    // Takes a snapshot and then removes only the snapshot entries, so exceptions added by workers
    // in the meantime stay for the next call instead of being lost.
    final List<Exception> exceptionsToLog = new ArrayList<Exception>();
    exceptionsToLog.addAll(exceptionList);
    exceptionList.removeAll(exceptionsToLog);

    final String sizeStr = "" + exceptionsToLog.size();
    // Logs the count first, then one line per exception using its toString.
    logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, lrb.getLocalizedStringByServerLocale("IAM-8100034", new String[] { sizeStr }));
    for (Exception ex : exceptionsToLog)
      logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, lrb.getLocalizedStringByServerLocale("IAM-8100035", new String[] { ex.toString() }));

    logger.exiting(CLASSNAME, METHODNAME);
  }
  
  
  
}
