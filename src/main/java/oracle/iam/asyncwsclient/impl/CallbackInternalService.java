/*
 * Local service contract that runs the callbacks for one process and event with the given request
 * result and parameters.
 */
package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.platform.annotations.Service;
import oracle.iam.request.vo.Request;

@Service(local = true)
public interface CallbackInternalService {

	public void invokeCallbacks(long processId, long eventId,
			Request callbackResult, HashMap<String, Serializable> params);
}
