package oracle.iam.request.eventhandlers;

import java.util.HashMap;

import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;

/**
 * This class is the superclass of the request event handlers
 */
public abstract class RequestEventHandler implements ConditionalEventHandler {


	/*Applicable only when the request data in the context
	* carries a non-empty request key
	*/ 
	public boolean isApplicable(AbstractGenericOrchestration orchestration) {
		/*Read the Request Data from context*/
		HashMap<String, ContextAware> requestContext =
			(HashMap<String, ContextAware>)ContextManager.getValue("requestData", true);
		// Every context entry is cast to String. A non-String object value throws
		// ClassCastException here.
		HashMap<String, String> params = null;
		if (requestContext != null) {
			params = new HashMap<String, String>();
			for (String name : requestContext.keySet()) {
				params.put(name, (String)requestContext.get(name).getObjectValue());
			}
			String reqKey = params.get("requestKey");
			// An empty key counts the same as a missing one.
			if((reqKey!=null)&&!reqKey.equals("")){
				return true;
			}
			else{
				return false;
			}
		}
		return false;	
	}	
	
	/**
	 * Returns 0 when there is no request data in the context or its requestKey is null or empty.
	 */
	protected long getRequestKeyFromContext(){
		/*Read the Request Data from context*/
		HashMap<String, ContextAware> requestContext =
			(HashMap<String, ContextAware>)ContextManager.getValue("requestData", true);
		HashMap<String, String> params = null;        
		long reqKey = 0;
		if (requestContext != null) {
			params = new HashMap<String, String>();
			for (String name : requestContext.keySet()) {
				params.put(name, (String)requestContext.get(name).getObjectValue());
			}            
			String requestKey = params.get("requestKey");
			if((requestKey!=null)&&!requestKey.equals("")){
				// A non-numeric key throws NumberFormatException. isApplicable only checks that
				// the key is present.
				reqKey = Long.parseLong(requestKey);				
			}
		}
		return reqKey;
	}    
}
