/*
 * Holds one lazily created SchedulerEngine, which getfeatureEngine creates on its first call under
 * a lock on the class.
 */
package oracle.iam.scheduler.impl;

public class SchedulerEngine
{
  private static SchedulerEngine obj;
  
  public static SchedulerEngine getfeatureEngine()
  {
    if (obj != null) {
      return obj;
    }
    synchronized (SchedulerEngine.class)
    {
      if (obj == null) {
        obj = new SchedulerEngine();
      }
    }
    return obj;
  }
}
