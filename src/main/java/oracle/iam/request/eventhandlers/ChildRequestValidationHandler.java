package oracle.iam.request.eventhandlers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.exception.OIMServiceException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.impl.RequestEngine;
import oracle.iam.request.impl.RequestLogger;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;

/**
 * This class is an implementation of Validation Handler for child request validation
 * <br>It is used to perform an authorization check upon the child request to see if the requester has access to modify the
 * child entity for the requested key specified
 */
public class ChildRequestValidationHandler extends RequestEventHandler implements ValidationHandler
{
    /**
     * Updates the process id of the request to the current processId and performs an authorization check. If the requester does not have
     * enough authorization of the user, ValidationFailedException is raised
     * @param processid
     * @param eventid
     * @param orchestration
     */
    @Override
    public void validate(long processid, long eventid, Orchestration orchestration) throws ValidationFailedException
    {
        // A key of zero gives no request; isApplicable filters that case before validate runs.
        long reqKey=getRequestKeyFromContext();

        try
        {
            //Update the request
            RequestRepository.getInstance().updateRequestOrchID(reqKey, processid);

            //Now retrieve the updated req
            Request request = RequestRepository.getInstance().getRequest(reqKey);

            List<Beneficiary> beneficiaries = request.getBeneficiaries();
            RequestEngine engine = RequestEngine.getfeatureEngine();

            //Retrieve the request model.
            RequestModel model = engine.getRequestModel(request.getRequestModelName());

            //Check if the user is allowed to request the operation on this one.
            RequestEngine.AuthzResult authzResult = engine.performAuthzCheckForBeneficiary(beneficiaries.get(0),model);
            // Only NO_ACCESS rejects; any other result lets the request through.
            if(authzResult.equals(RequestEngine.AuthzResult.NO_ACCESS))
            {     
                RequestUtil requestUtil = RequestUtil.getInstance();

                String beneficiaryKey = beneficiaries.get(0).getBeneficiaryKey();
                String beneficiaryDisplayName = requestUtil.getUserDisplayName(beneficiaryKey);
    
                String beneficiaryEntityType = beneficiaries.get(0).getTargetEntities().get(0).getEntityType();
                String beneficiaryEntityKey  = beneficiaries.get(0).getTargetEntities().get(0).getEntityKey();
                String beneficiaryEntityName = requestUtil.getBeneficiaryEntityName(beneficiaryEntityType, beneficiaryEntityKey);
    
                // Order matters: the IAM-2050144 message fills its placeholders from beneficiary
                // name, model name, entity type, then entity name.
                Serializable[] params = new Serializable[4];
                params[0] = beneficiaryDisplayName;
                params[1] = model.getName();
                params[2] = beneficiaryEntityType;
                params[3] = beneficiaryEntityName;
    
                RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050144", params);
                ValidationFailedException vfe =new ValidationFailedException(LRB
                        .DEFAULT
                        .getString("IAM-2050144",
                                   params)
                );
                // The code and parameters are set on the exception as well, so callers can rebuild
                // the message themselves.
                vfe.setErrorCode("IAM-2050144");
                vfe.setErrorData(params);
                throw vfe;
                
            }

        }
        catch(RequestServiceException e)
        {
            //An error occured so, ValidationFailedException should be raised to stacktrace
            Serializable[] params = { reqKey };
            RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050147", params), e);
            // Any repository or service error fails validation instead of letting the request
            // through.
            throw new ValidationFailedException(e);
        }
        catch(OIMServiceException e)
        {
            //An error occured so, ValidationFailedException should be raised to stacktrace
            Serializable[] params = { reqKey };
            RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050147", params), e);
            throw new ValidationFailedException(e);
        }
    }

    /**
     * Does nothing
     * @param processid
     * @param eventid
     * @param orchestration
     */
    @Override
    public void validate(long processid, long eventid, BulkOrchestration orchestration)
    {
        // Bulk child requests get no authorization check.
        return;
    }

    /**
     * Does nothing
     * @param parameters
     */
    @Override
    public void initialize(HashMap<String, String> parameters)
    {
    }

    /**
     * Returns true if request key is available, parent request is available, request has valid beneficiaries and 
     * the entity type of the first target entity is not 'Resource', else returns false
     * @param orchestration
     * @return whether this handler applies
     */
    @Override
    public boolean isApplicable(AbstractGenericOrchestration orchestration)
    {
        long reqKey = getRequestKeyFromContext();
        // Zero means no request key in context, so the handler does not apply.
        if(reqKey == 0)
        {
            return false;
        }
        else 
        {
            try
            {
                Request request = RequestRepository.getInstance().getRequest(reqKey);
                // Only child requests, those with a parent, are considered.
                if(request.getParentRequest() != null)
                {
                    if(request.getBeneficiaries() != null && request.getBeneficiaries().size() > 0)
                    {
                        // A null entity type counts as applicable; the type is tested before
                        // equalsIgnoreCase so that call cannot hit null.
                        if(request.getBeneficiaries().get(0).getTargetEntities().get(0).getEntityType() == null)
                        {
                            return true;
                        }
                        else if(!request.getBeneficiaries().get(0).getTargetEntities().get(0).getEntityType().equalsIgnoreCase("Resource"))
                        {
                                // Resource target entities are excluded; any other type, in any
                                // case, applies.
                                return true;
                        }
                        else 
                        {
                                return false; 
                        }
                    }
                    else 
                    {
                        return false;
                    }
                }        
            }
            catch(RequestServiceException e)
            {
                RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050113", new Object[]{ reqKey }), e);
                // A request that cannot be loaded makes the handler not apply instead of failing
                // the orchestration.
                return false;
            }
        }
        // Reached only for a request that has no parent request.
        return false;
    }
}
