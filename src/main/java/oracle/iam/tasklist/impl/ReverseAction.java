/*
 * Implements an orchestration action handler whose single execute always returns a context-aware
 * wrapper around a null string. Cancel always refuses, compensate and initialize do nothing, and
 * the bulk execute always throws.
 */
package oracle.iam.tasklist.impl;

import java.util.HashMap;

import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public class ReverseAction
  implements ActionHandler
{
  public boolean cancel(long proprocessId, long eventId, AbstractGenericOrchestration orchestration)
  {
    return false;
  }
  

  public void compensate(long proprocessId, long eventId, AbstractGenericOrchestration orchestration) {}
  
  public ContextAware execute(long processId, long eventId, Orchestration orchestration)
  {
    // The operation name is read and then discarded, so every operation produces the same
    // null-valued result.
    orchestration.getOperation();
    String reversedString=null;
    
    return new ContextAwareString(reversedString);
  }
  
  public void initialize(HashMap<String, String> params) {}
  
  /**
   * Bulk orchestrations are rejected with an unchecked exception rather than processed.
   */
  public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration)
  {
    throw new RuntimeException("method not implemented");
  }
}
