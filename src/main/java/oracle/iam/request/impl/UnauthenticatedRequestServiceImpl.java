/*
 * Serves request operations that have no authenticated user: model lookups, data-set lookups,
 * submissions and status queries all go to RequestEngine.getfeatureEngine(), and a model flagged
 * as needing login is refused with IAM-2050093. The template-related methods return newly
 * constructed objects or an empty list without consulting the engine. getRequestStatusSummary
 * first validates the id, then loads the request from RequestRepository and reuses getModel as its
 * login check before asking the engine for the summary.
 */
package oracle.iam.request.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.request.api.UnauthenticatedRequestService;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.BulkBeneficiariesAddException;
import oracle.iam.request.exception.BulkEntitiesAddException;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.InvalidRequestException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestStatusSummary;
import oracle.iam.request.vo.RequestTemplate;

import org.apache.commons.lang.StringUtils;

/**
 * UnauthenticatedRequestServiceImpl implements the UnauthenticatedRequestService API,
 * delegating to the RequestEngine. Request models that require a login are rejected.
 *
 */
public class UnauthenticatedRequestServiceImpl implements UnauthenticatedRequestService{

	@Override
	public List<String> getTemplateNames()
			throws RequestServiceException {
		// The capacity of 1 adds no element, so callers always receive an empty list.
		ArrayList<String> templateNames = new ArrayList<String> (1);
		return templateNames;		
	}

	@Override
	public RequestModel getModel(String modelName) throws RequestServiceException {
		
		// A null name returns null without consulting the engine or checking login.
		if (modelName==null){
			return null;
		}
		
		RequestEngine engine = RequestEngine.getfeatureEngine();
		RequestModel model = engine.getRequestModel(modelName);

		// The login check runs before the model is returned, so callers never receive a model that
		// requires login; the log entry and the exception both carry the model name as the message
		// argument.
		if (model.isLoginRequired()){
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050093", modelName);
			throw new RequestServiceException("IAM-2050093", 
					LRB.DEFAULT.getString("IAM-2050093", new Object[]{modelName}), new Serializable[]{modelName});
		}
		
		return model;
	}
	
	@Override
	public RequestDataSet getRestrictedDataSet(String templateName, String entityType)
			throws RequestServiceException{
		
		RequestDataSet rds = new RequestDataSet();
		
		return rds;
	}

	@Override
	public RequestDataSet getRequestDataSet(String modelName, String entitySubType) throws RequestServiceException {
		
		RequestEngine engine = RequestEngine.getfeatureEngine();
		
		RequestModel model = engine.getRequestModel(modelName);

		if (model.isLoginRequired()){
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050093", model);
			throw new RequestServiceException("IAM-2050093", 
					LRB.DEFAULT.getString("IAM-2050093", new Object[]{model}), new Serializable[]{model});
		}
		
		// Without a subtype, a generic-entity model yields null and the engine is never asked for
		// a data set.
		if ((model.isGenericEntity()) && (entitySubType==null)){
			return null;
		}
		
		RequestDataSet dataSet = engine.getRequestDataSet(modelName, entitySubType);
				
		return dataSet;
	}

	@Override
	public RequestTemplate getTemplate(String templateName)
			throws RequestServiceException {
		
		RequestTemplate rt = new RequestTemplate();
		
		return rt;
	}

	@Override
	public String submitRequest(RequestData requestData)
			throws InvalidRequestException,
			InvalidRequestDataException, RequestServiceException, BulkBeneficiariesAddException, BulkEntitiesAddException {
		
		RequestEngine engine = RequestEngine.getfeatureEngine();
		// The request data goes to the engine unchanged, and the engine's result is returned as
		// the request id.
		String reqId = engine.submitRequest(requestData);
		
		return reqId;
	}
	
	@Override
	public String submit(RequestData requestData) throws InvalidRequestException, InvalidRequestDataException,
			RequestServiceException, BulkBeneficiariesAddException, BulkEntitiesAddException {
		
		RequestEngine engine = RequestEngine.getfeatureEngine();
		// The engine's result is returned as the entity id.
		String entityId = engine.submit(requestData);
		
		return entityId;
		
	}

	@Override
	public RequestStatusSummary[] getRequestStatusSummary(String reqId)
			throws RequestServiceException {
		
		if (reqId != null) {
			// Trimming happens before validation, so " ABC123 " becomes "ABC123" and passes the
			// check below.
			reqId = reqId.trim();
		}
		
		// For example, "12-34" fails isAlphanumeric and a 256-character id exceeds the limit, and
		// both raise IAM-2050103; a null id skips this check.
		if (reqId != null && (!StringUtils.isAlphanumeric(reqId) || reqId.length() > 255)){
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050103");
			throw new RequestServiceException("IAM-2050103", 
					LRB.DEFAULT.getString("IAM-2050103"), null);	
		}
		
		RequestRepository requestRepository = RequestRepository.getInstance();
		try {
			// Any failure here, including getModel's IAM-2050093 for a login-only model, is
			// rethrown as IAM-2050103, so a caller sees the same error for an unknown id and for a
			// refused model.
			Request req = requestRepository.getRequest(reqId);
			// rejects requests whose model requires a login
			this.getModel(req.getRequestModelName());			
		} catch (Exception e) {
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050103", e);
			throw new RequestServiceException("IAM-2050103", 
					LRB.DEFAULT.getString("IAM-2050103"), null, e);		
		}
		
		// The engine is reached only after the repository lookup and the login check both succeed.
		RequestEngine engine = RequestEngine.getfeatureEngine();
		
		return engine.getRequestStatusSummary(reqId);
	}

}
