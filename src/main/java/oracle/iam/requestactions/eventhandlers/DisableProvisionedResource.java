/*
 * Disables one provisioned resource instance as a request action. execute reads the request key
 * from the requestData context and checks that the BeneficiaryKey and ResourceInstanceKey
 * orchestration parameters are numeric. It then calls ProvisioningService.disable with the parsed
 * instance key and passes the orchestration to APIUtils for the request status. Failures inside
 * the main block surface as EventFailedException, and the request key is returned in a
 * ContextAwareString.
 */
package oracle.iam.requestactions.eventhandlers;

import com.thortech.xl.dataobj.APIUtils;

import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.CurrentProcess;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.requestactions.resources.LRB;

/**
 * Disables the provisioned resource instance given in the orchestration parameters
 * for the beneficiary of the request.
 */
public class DisableProvisionedResource implements ActionHandler {

	public DisableProvisionedResource() {
		super();
	}

	@Override
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}

	@Override
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		
	}

	@Override
	public ContextAware execute(long processId, long eventId, Orchestration orchestration) {
        final String INFO_DISABLE_RESOURCE_START = "IAM-2040006";
        final String INFO_DISABLE_RESOURCE_SUCCESS = "IAM-2040007";
        
        __.LOGGER.entering(getClass().getName(), "execute", new Object[]{processId, eventId, orchestration});
                
        String requestKey = "";
        // Process and event ids go in as strings to fill the parameters of the IAM-2040006 start
        // message.
        Object[] objParams = new Object[]{String.valueOf(processId), String.valueOf(eventId)}; 
        __.LOGGER.log(Level.INFO, INFO_DISABLE_RESOURCE_START, objParams);
        
        {
            // Each context value is cast to String while it is copied. This block runs before the
            // try below, so an exception here is not turned into EventFailedException.
            @SuppressWarnings("unchecked")
            final HashMap<String, ContextAware> requestContext = (HashMap<String, ContextAware>) ContextManager.getValue("requestData");
            
            HashMap<String, String> params = null;
            
            if (requestContext != null)
            {
                params = new HashMap<String, String>();
                for (String name : requestContext.keySet())
                {
                    params.put(name, (String) requestContext.get(name).getObjectValue());
                }
            }

           
            // With no requestData context, requestKey stays empty. A context without a requestKey
            // entry sets it to null, and that null is what execute returns.
            if (null != params) {
                requestKey = params.get("requestKey");
            }
            __.LOGGER.log(Level.FINE,"Request Key  :  "+requestKey);
            
        }
        
        HashMap orchParameters = orchestration.getParameters();
        __.LOGGER.log(Level.FINEST, "Orchestration Parameters : "+orchParameters);
        
        try {
            String usr_key="";
            try {
            	usr_key=(String) orchParameters.get("BeneficiaryKey");
                __.LOGGER.log(Level.FINE,"Beneficairy Key  :  "+usr_key);
                // The parsed value only serves as a check that the key is numeric. A null key, a
                // non-String value or text such as "abc" all end in IAM-2040002, which carries the
                // raw key and the parser message.
                Long.parseLong(usr_key);
            } catch (Exception e) {
                Object[] paramsEx = {usr_key, e.getMessage()};
                __.LOGGER.log(Level.SEVERE, "IAM-2040002", paramsEx);
                throw new EventFailedException(LRB.DEFAULT.getString("IAM-2040002", paramsEx), e);
            }
            
            long oiuKey;
            String entityInstanceId = (String)orchParameters.get("ResourceInstanceKey");
            __.LOGGER.log(Level.FINE, "Resource Instance  Key  :  "+entityInstanceId);
            try {
                // For example "1234" gives oiuKey 1234. A missing key fails with IAM-2040003,
                // where String.valueOf shows it as "null".
                oiuKey = Long.parseLong(entityInstanceId);
            } catch (Exception e) {
                Object[] paramsEx = {String.valueOf(entityInstanceId), e.getMessage()};
                __.LOGGER.log(Level.SEVERE, "IAM-2040003", paramsEx);
                throw new EventFailedException(LRB.DEFAULT.getString("IAM-2040003", paramsEx), e);
            }
            CurrentProcess.save();
            __.LOGGER.log(Level.INFO,INFO_DISABLE_RESOURCE_SUCCESS+" ",oiuKey+"for user "+usr_key);
            ProvisioningService provSvc = Platform.getService(ProvisioningService.class);
            provSvc.disable(oiuKey);
            
            // Reached only after disable returns normally; if disable throws, this status update
            // is skipped.
            APIUtils.updateOrchestrationParamForRequestStatus(processId, orchestration);
            
        }catch (EventFailedException efe) {
            // Rethrown as is, so the specific validation messages are not wrapped again by the
            // generic catch below.
            throw efe;
        }catch (Exception ex) {
            __.LOGGER.log(Level.SEVERE, "IAM-2040005", ex);
            // A cause without a message gets the generic IAM-2040005 text; otherwise its own
            // message becomes the failure message.
            if (ex.getMessage()==null) 
            {
                throw new EventFailedException(LRB.DEFAULT.getString("IAM-2040005"), ex);
            }
                throw new EventFailedException(ex.getMessage(), ex);
        }
        
        return new ContextAwareString(requestKey);
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {
		
	}

	@Override
	public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		return null;
	}
	

}
