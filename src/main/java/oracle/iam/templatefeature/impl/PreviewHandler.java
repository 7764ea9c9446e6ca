/*
 * Implements an entity previewer that reports what the REVERSE operation would produce without
 * running it. It does this by swapping the two words of the "inputstring" parameter. The public
 * preview pulls the operation and parameters out of the orchestration and hands them to the
 * private worker. Bulk preview always throws.
 */
package oracle.iam.templatefeature.impl;

import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class PreviewHandler
  implements EntityPreviewer
{
  public PreviewHandler()
  {
  }

  public Object preview(Orchestration processOrchestration) throws PreviewFailedException {
    // The target's type and existing entity are collected and passed on with the operation and the
    // parameter map.
    OrchestrationTarget target = processOrchestration.getTarget();
    String entityType = target.getType();
    String operation = processOrchestration.getOperation();
    Object orgEntity = target.getExisting();
    return preview(entityType,operation,orgEntity,processOrchestration.getParameters());  
  }
  
  private Object preview(String entityType,String operation, Object existingData, HashMap<String,ContextAware> orgPreData)
    throws PreviewFailedException
	{
	    String reversedString = null;
	

		System.out.println("Sample Preview Handler");
	        System.out.println("ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey())) = "+ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()));

	    // Only the REVERSE operation produces a preview. Any other operation returns null.
	    if( operation.equals("REVERSE") )
	    {
	      // A missing "inputstring" parameter makes get return null and the call throws a
	      // NullPointerException. A value that is not a String fails the cast.
	      String inputString = (String)orgPreData.get("inputstring").getObjectValue();
	      
	      if(inputString.indexOf(" ") == -1)
	       {
	       //without a space there is nothing to reverse, so no preview is returned
	         return null;
	       }

	      // The engine swaps the text around the first space, so "Jane Doe" previews as "Doe
	      // Jane".
	      reversedString = templatefeatureEngine.getfeatureEngine().reverse(inputString);
          // The message key is logged with the previewed string as its parameter.
          __.LOGGER.log(Level.INFO, "IAM-9040001", reversedString);
	    }
	    
		return reversedString;
	}
  
  public void initialize(HashMap<String, String> params) {
  }

  public Object preview(BulkOrchestration bo) throws PreviewFailedException {
    throw new RuntimeException("method not implemented");
  }
}
