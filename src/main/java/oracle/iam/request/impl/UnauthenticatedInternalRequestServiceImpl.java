/*
 * Gives request models and prefilled attribute values to callers who have not logged in, by asking
 * the feature engine for them. getModel rejects any model flagged as requiring login, and
 * prePopulate runs that check before loading the model's "User" dataset and filling the attribute
 * from it.
 */
package oracle.iam.request.impl;

import java.io.Serializable;
import java.util.logging.Level;

import oracle.iam.request.api.UnauthenticatedInternalRequestService;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.vo.RequestData;

public class UnauthenticatedInternalRequestServiceImpl implements
		UnauthenticatedInternalRequestService {

        /*
         * Returns the model, or fails if the model requires a logged-in user.
         */
        public RequestModel getModel(String modelName) throws RequestServiceException {
            // A null name returns null without asking the engine, and prePopulate does not stop on
            // that.
            if (modelName == null) {
                return null;
            }
            RequestEngine engine = RequestEngine.getfeatureEngine();
            RequestModel model=engine.getRequestModel(modelName);
            if(model.isLoginRequired())
            {
                // The same model name goes to the log, the localized message and the exception
                // parameters.
                RequestLogger.LOGGER.log(Level.SEVERE,"IAM-2050093",modelName);
                throw new RequestServiceException("IAM-2050093",LRB.DEFAULT.getString("IAM-2050093", new Object[]{modelName}), new Serializable[]{modelName});
            }
            return model;
        }

	/**
	 * @see oracle.iam.request.api.UnauthenticatedInternalRequestService#prePopulate(java.lang.String, java.lang.String, oracle.iam.request.vo.RequestData)
	 */
	@Override
	public Serializable prePopulate(String attribute,String modelName, RequestData data) throws RequestServiceException {
		RequestEngine engine = RequestEngine.getfeatureEngine();
		/*
		 * Get the model to check if the user has to be already logged in
		 */
		getModel(modelName);
		// Reached only after getModel passes, so a model that needs login throws before any
		// dataset is loaded.
		RequestDataSet dataset = engine.getRequestDataSet(modelName, "User");
		// The parent attribute is null, so the values are not narrowed to one parent's children.
		return engine.prePopulate(attribute, null, dataset, data);	
	}

 
}
