/*
 * Implements the callback service by handing each call to a newly created AsyncHandler, so this
 * class keeps no state between calls.
 */
package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.asyncwsclient.eventhandlers.AsyncHandler;
import oracle.iam.request.vo.Request;

public class CallbackInternalServiceImpl implements CallbackInternalService {

	@Override
	public void invokeCallbacks(long processId, long eventId,
			Request callbackResult, HashMap<String, Serializable> params) {
		AsyncHandler handler = new AsyncHandler();
		handler.invokeCallbacks(processId, eventId, callbackResult, params);
	}

}
