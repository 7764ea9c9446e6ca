/*
 * Enables one provisioned resource instance for a request. execute takes the request key from the
 * requestData context and validates the numeric BeneficiaryKey and ResourceInstanceKey
 * orchestration parameters. It then calls ProvisioningService.enable on the parsed instance key
 * and hands the orchestration to APIUtils to update the request status. Errors in the main block
 * are raised as EventFailedException, and the request key is returned wrapped in a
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
 * Enables the provisioned resource instance given in the orchestration parameters
 * for the beneficiary of the request.
 */
public class EnableProvisionedResource implements ActionHandler {

	public EnableProvisionedResource() {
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
        final String INFO_ENABLE_RESOURCE_START = "IAM-2040001";
        final String INFO_ENABLE_RESOURCE_SUCCESS = "IAM-2040004";
        
        __.LOGGER.entering(getClass().getName(), "execute", new Object[]{processId, eventId, orchestration});
                
        String requestKey = "";
        // The start message gets one parameter, a single string built from the process and event
        // ids.
        __.LOGGER.log(Level.INFO, INFO_ENABLE_RESOURCE_START+" " ,"Process id "+processId+"."+"Event Id "+eventId+".");
        
        {
            // Values are cast to String while they are copied. Since this runs ahead of the try,
            // an exception here escapes without EventFailedException wrapping.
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

            // requestKey remains empty when there is no requestData context. If the context lacks
            // a requestKey entry, get returns null, and that null is returned at the end.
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
                // Parsed only as a check. A null, non-String or non-numeric key (for example "x1")
                // fails with IAM-2040002, built from the raw key and the parser's message.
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
                // For example "1234" yields 1234. A null key, or text that is not a long, raises
                // IAM-2040003 with the key shown through String.valueOf.
                oiuKey = Long.parseLong(entityInstanceId);
            } catch (Exception e) {
                Object[] paramsEx = {String.valueOf(entityInstanceId), e.getMessage()};
                __.LOGGER.log(Level.SEVERE, "IAM-2040003", paramsEx);
                throw new EventFailedException(LRB.DEFAULT.getString("IAM-2040003", paramsEx), e);
            }
            // Called only once both keys are valid, so a rejected request stops before this call
            // and before enable.
            CurrentProcess.save();
            __.LOGGER.log(Level.INFO,INFO_ENABLE_RESOURCE_SUCCESS+" ",oiuKey+"for user "+usr_key);
            ProvisioningService provSvc = Platform.getService(ProvisioningService.class);
            provSvc.enable(oiuKey);
            
            // Runs only if enable returned without throwing.
            APIUtils.updateOrchestrationParamForRequestStatus(processId, orchestration);
            
        }catch (EventFailedException efe) {
            // Keeps the specific validation messages instead of letting the generic catch wrap
            // them again.
            throw efe;
        }catch (Exception ex) {
            __.LOGGER.log(Level.SEVERE, "IAM-2040005", ex);
            // A cause without a message gets the generic IAM-2040005 text; otherwise its message
            // is reused.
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
