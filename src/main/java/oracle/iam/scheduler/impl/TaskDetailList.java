/*
 * A JobDetails that also carries an array of task names, stored as given; the constructor marks
 * every instance as non-concurrent.
 */
package oracle.iam.scheduler.impl;

import java.io.Serializable;

import oracle.iam.scheduler.vo.JobDetails;

public class TaskDetailList
  extends JobDetails
  implements Serializable
{
  private String[] taskNames;
  
  public TaskDetailList(String name, String[] taskNames)
  {
    super(name);
    this.taskNames = taskNames;
    setConcurrent(false);
  }
  
  public String[] getTaskNames()
  {
    return this.taskNames;
  }
}
