package oracle.iam.request.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import oracle.iam.request.dataset.vo.Attribute;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.BulkBeneficiariesAddException;
import oracle.iam.request.exception.BulkEntitiesAddException;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.InvalidRequestException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.plugins.RequestDataValidator;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.util.PluginUtils;
import oracle.iam.request.util.RequestNotificationUtil;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.BasicRequest;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;

public class RequestEngine {

    /**
     * Validates each target entity in turn. The first InvalidRequestDataException stops the loop,
     * so later entities are not validated. getTargetEntities() must not be null here.
     */
    private void invokeRequestDataValidatorPlugin(Request request) throws InvalidRequestDataException,
            RequestServiceException {	
    	List<RequestEntity> targetEntities = request.getTargetEntities();
    	for(RequestEntity entity: targetEntities){
    		invokeRequestDataValidatorPlugin(request, entity);
    	}
    }
    
    /**
     * Validates one entity in isolation. The wrapper carries only this entity and no
     * beneficiaries, so each validator sees one entity per call, along with the request's template
     * name, justification, execution date and template attributes.
     */
    private void invokeRequestDataValidatorPlugin(Request request, RequestEntity entity) throws InvalidRequestDataException, RequestServiceException {
    	RequestUtil.getInstance();
        List<RequestEntity> reqEntityList = new ArrayList<RequestEntity>();
        reqEntityList.add(entity);
        RequestData requestData = new RequestData(request.getRequestTemplateName(), request.getJustification(),
                request.getExecutionDate(), null,
                reqEntityList);
        requestData.setTemplateAttributes(request.getTemplateAttributes());
        try {
            RequestDataSet dataset = getRequestDataSet(entity);
            PluginUtils pUtils = PluginUtils.getInstance();

            List<RequestDataValidator> validationPlugins =
                    pUtils.getDataValidatorPlugins(dataset);
            for (RequestDataValidator validationPlugin : validationPlugins) {
                validationPlugin.validate(requestData);
            }

        } catch (InvalidRequestDataException ie) {
            // Both messages are logged and the same exception is rethrown unchanged. A
            // RequestServiceException from dataset lookup or from a plugin passes through without
            // this logging.
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050044");
            Serializable[] params = { ie };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", params);
            throw ie;
        }
    }

    /**
     * A null or empty entity list means nothing is validated and no exception is thrown.
     */
    private void invokeRequestDataValidatorPlugin(Request request, Beneficiary beneficiary) throws InvalidRequestDataException, RequestServiceException {
    	List<RequestBeneficiaryEntity> entities = beneficiary.getTargetEntities();
        if (entities != null && entities.size() > 0) {
        	 for(RequestBeneficiaryEntity entity: entities){
        		 invokeRequestDataValidatorPlugin(request,beneficiary,entity);
        	 }         
        }
    }
    
    /**
     * Validates one beneficiary entity. The validator sees one beneficiary that holds only this
     * entity, with target entities null.
     */
    private void invokeRequestDataValidatorPlugin(Request request, Beneficiary beneficiary, RequestBeneficiaryEntity entity) throws InvalidRequestDataException, RequestServiceException {    	
        RequestDataSet dataset = getRequestDataSet(entity);
        PluginUtils pUtils = PluginUtils.getInstance();
        
        List<RequestDataValidator> validationPlugins =
                pUtils.getDataValidatorPlugins(dataset);
        // With no plugins registered for the dataset, the method logs at FINEST and returns before
        // any request data is built.
        if(validationPlugins.isEmpty()){
        	Serializable[] params = { dataset.getName() };
        	RequestLogger.LOGGER.log(Level.FINEST, "IAM-2053010", params);
        	return;
        }
        List<Beneficiary> benList = new ArrayList<Beneficiary>();
        List<RequestBeneficiaryEntity> benEntityList = new ArrayList<RequestBeneficiaryEntity>();
        benEntityList.add(entity);
        // A fresh Beneficiary is built here so the one passed in keeps its full entity list. Only
        // the key and type are carried over.
        Beneficiary ben = new Beneficiary();
        ben.setBeneficiaryKey(beneficiary.getBeneficiaryKey());
        ben.setBeneficiaryType(beneficiary.getBeneficiaryType());
        ben.setTargetEntities(benEntityList);
        benList.add(ben);
        RequestData requestData = new RequestData(request.getRequestTemplateName(), request.getJustification(),
                request.getExecutionDate(),benList,null);
        requestData.setTemplateAttributes(request.getTemplateAttributes());
        try {
            for (RequestDataValidator validationPlugin : validationPlugins) {
                validationPlugin.validate(requestData);
            } 
        } catch (InvalidRequestDataException ie) {
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050044");
            Serializable[] params = { ie };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", params);
            throw ie;
        }
    }
    /**
     * Entry point for a new request. The basic request first derives its beneficiaries, entities
     * and template attributes from the data, then takes the requester key, and only then is it
     * persisted.
     */
    public Request createRequest(String requesterKey, RequestData reqData)
            throws InvalidRequestException, RequestServiceException, BulkEntitiesAddException, BulkBeneficiariesAddException, InvalidRequestDataException {
        BasicRequest basicRequest = new BasicRequest(reqData);
        basicRequest.updateBeneficiaries();
        basicRequest.updateEntities();
        basicRequest.updateTemplateAttributes();
        basicRequest.setRequesterKey(requesterKey);
        RequestUtil reqUtil = RequestUtil.getInstance();
        Request request = createRequest(basicRequest, reqUtil.getRequestType(reqData));
        //Send Notification
        RequestNotificationUtil.sendNotificationsForRequestCreation(request);

        // The key is read from the object returned by persistence, because the repository fills it
        // in.
        long reqKey = request.getRequestKey();
        updateRequestStageAndStatus(reqKey,
                "Request Created");
        return request;
    }

    /**
     * Persists a request and returns the repository's clone with MLS values restored and masked
     * data decrypted. The passed-in request stays modified: its masked values are left encrypted,
     * and its ID, model name and beneficiary type are overwritten.
     */
    private Request createRequest(Request request, String requestType)
            throws InvalidRequestException, RequestServiceException, BulkEntitiesAddException, BulkBeneficiariesAddException, InvalidRequestDataException {
        RequestData requestData =
            new RequestData(null, request.getJustification(),
                            request.getExecutionDate(),
                            request.getBeneficiaries(),
                            request.getTargetEntities());
        // The ID is generated from a copy that has no template name. A null result keeps whatever
        // ID the request already has.
        String reqId = generateRequestID(requestData);
        if (reqId != null) {
            request.setRequestID(reqId);
        }
        request.setRequestModelName(requestType);
        // The beneficiary type is always set to "User", whatever the caller supplied.
        request.setBeneficiaryType("User");

        // Encryption runs only for requests without a parent request. Child requests go to the
        // repository with their data as given.
        if (request.getParentRequest() == null) {
            encryptRequestData(request);
        }
        // MLS defaults must be filled in before the repository stores the request.
        copyDefaultMLSValues(request);
        RequestRepository reqRepos = RequestRepository.getInstance();
        reqRepos.setInitialRequestStage(request);
        Request requestClone = reqRepos.createRequest(request);
        // Restore and decrypt run on the clone only, so the stored copy keeps encrypted values and
        // the caller gets readable ones.
        restoreMLSValues(requestClone);
        decryptRequestData(requestClone);
        // The log line reads the ID from the input request, which holds the ID set above.
        RequestLogger.LOGGER.info(requestType + " Request created. RequestID : " +
                                  request.getRequestID());
        updateRequestHistoryBeneficiariesAndEntities(requestClone);

        return requestClone;
    }
    
    /**
     * Clears the values of masked attributes, in place, on both beneficiary entities and target
     * entities. Only one level of child attributes is visited. Entity lists and entity data lists
     * must be non-null once their parent list is non-empty.
     */
    public void removeMaskedRequestData(Request request) throws RequestServiceException {
        if (request.getBeneficiaries() != null && request.getBeneficiaries().size() > 0) {
            List<Beneficiary> beneficiaries = request.getBeneficiaries();
            // Iterate over the beneficiaries;
            if (beneficiaries != null && beneficiaries.size() > 0) {
                for (Beneficiary beneficiary : beneficiaries) {
                        List<RequestBeneficiaryEntity> entities = beneficiary.getTargetEntities();
                        for (RequestBeneficiaryEntity entity : entities) {
                            List<RequestBeneficiaryEntityAttribute> attributes = entity.getEntityData();
                                for (RequestBeneficiaryEntityAttribute attribute : attributes) {
                                    if(attribute.isMasked()){
                                    	attribute.setValue(null);
                                    }
                                    if (attribute.hasChild()) {
                                        List<RequestBeneficiaryEntityAttribute> childAttributes = attribute.getChildAttributes();
                                        for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes) {
                                            if(childAttribute.isMasked()){
                                            	childAttribute.setValue(null);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
        if (request.getTargetEntities() != null && request.getTargetEntities().size() > 0) {
        	List<RequestEntity> targetEntities = request.getTargetEntities();
            // Iterate over the entities.
            if (targetEntities != null && targetEntities.size() > 0) {
                for (RequestEntity entity : targetEntities) {
                   List<RequestEntityAttribute> attributes = entity.getEntityData();
                    for (RequestEntityAttribute attribute : attributes) {
                        if(attribute.isMasked()){
                        	attribute.setValue(null);
                        }
                        if (attribute.hasChild()) {
                            List<RequestEntityAttribute> childAttributes = attribute.getChildAttributes();
                            for (RequestEntityAttribute childAttribute : childAttributes) {
                                if(childAttribute.isMasked()){
                                	childAttribute.setValue(null);
                                }
                            }
                        }
                    }
                   }
                }
        }
    }

    /**
     * Encrypts masked values in place. Whether a value is masked comes from the entity's dataset:
     * first from the attribute reference with that name, and otherwise from the dataset attribute.
     * If neither exists, the attribute and its children are left as they are.
     */
    public void encryptRequestData(Request request)
        throws RequestServiceException {
        RequestUtil reqUtil = RequestUtil.getInstance();
        reqUtil =  RequestUtil.getInstance();
        if (request.getBeneficiaries() != null &&
            request.getBeneficiaries().size() > 0) {
            List<Beneficiary> beneficiaries =
                request.getBeneficiaries();
            for (Beneficiary beneficiary : beneficiaries) {
                List<RequestBeneficiaryEntity> entities = beneficiary.getTargetEntities();
                for (RequestBeneficiaryEntity entity : entities) {
                    RequestDataSet dataSet = getRequestDataSet(entity);
                    List<RequestBeneficiaryEntityAttribute> attributes =
                        entity.getEntityData();
                    for (RequestBeneficiaryEntityAttribute attribute : attributes) {
                        String attributeName = attribute.getName();
                        AttributeReference attrReference =
                            getAttributeReference(attributeName, dataSet);
                        if (attrReference != null) {
                            // isMasked() returns a Boolean. The null check keeps a null flag from
                            // being unboxed and counts it as not masked.
                            if (attrReference.isMasked() != null &&
                                attrReference.isMasked()) {
                                reqUtil.encryptAttribute(attribute);
                            }
                            if (attribute.hasChild()) {
                                List<RequestBeneficiaryEntityAttribute> childAttributes =
                                    attribute.getChildAttributes();
                                // Children are looked up by their own name in the same dataset.
                                // Every child name must resolve to a reference here, because the
                                // result is dereferenced without a null check.
                                for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes) {
                                    String childAttributeName =
                                        childAttribute.getName();
                                    AttributeReference childAttrReference =
                                        getAttributeReference(childAttributeName,
                                                              dataSet);
                                    if (childAttrReference.isMasked() != null &&
                                        childAttrReference.isMasked()) {
                                        reqUtil.encryptAttribute(childAttribute);
                                    }
                                }
                            }
                        } else {
                            Attribute attr =
                                getDataSetAttribute(attributeName, dataSet);
                            if (attr != null) {
                                if (attr.isMasked() != null &&
                                    attr.isMasked()) {
                                    reqUtil.encryptAttribute(attribute);
                                }
                                if (attribute.hasChild()) {
                                    List<RequestBeneficiaryEntityAttribute> childAttributes =
                                        attribute.getChildAttributes();
                                    // Every child name must resolve to a dataset attribute here,
                                    // because the result is dereferenced without a null check.
                                    for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes) {
                                        String childAttributeName =
                                            childAttribute.getName();
                                        Attribute childAttr =
                                            getDataSetAttribute(childAttributeName,
                                                                dataSet);
                                        if (childAttr.isMasked() != null &&
                                            childAttr.isMasked()) {
                                            reqUtil.encryptAttribute(childAttribute);
                                        }
                                    }
                                }
                            }
                        }

                    }
                }


            }
        }
        if (request.getTargetEntities() != null &&
            request.getTargetEntities().size() > 0) {
            List<RequestEntity> targetEntities =
                request.getTargetEntities();
            for (RequestEntity entity : targetEntities) {
                RequestDataSet dataSet = getRequestDataSet(entity);
                List<RequestEntityAttribute> attributes = entity.getEntityData();
                for (RequestEntityAttribute attribute : attributes) {
                    String attributeName = attribute.getName();
                    AttributeReference attrReference =
                        getAttributeReference(attributeName, dataSet);
                    if (attrReference != null) {
                        if (attrReference.isMasked() != null &&
                            attrReference.isMasked()) {
                        	// Only target-entity attributes with a reference check the
                        	// multi-valued flag. Beneficiary attributes, children and attributes
                        	// found through the dataset fallback always use single-value
                        	// encryption.
                        	if(attrReference.isMultiValued())
								reqUtil.encryptMultiValuedAttribute(attribute);
							else
								reqUtil.encryptAttribute(attribute);
                       }
                        if (attribute.hasChild()) {
                            List<RequestEntityAttribute> childAttributes =
                            		attribute.getChildAttributes();
                            for (RequestEntityAttribute childAttribute : childAttributes) {
                                String childAttributeName =
                                    childAttribute.getName();
                                AttributeReference childAttrReference =
                                    getAttributeReference(childAttributeName,
                                                          dataSet);
                                if (childAttrReference.isMasked() != null &&
                                    childAttrReference.isMasked()) {
                                    reqUtil.encryptAttribute(childAttribute);
                                }
                            }
                        }
                    } else {
                        Attribute attr =
                            getDataSetAttribute(attributeName, dataSet);
                        if (attr != null) {
                            if (attr.isMasked() != null &&
                                attr.isMasked()) {
                                reqUtil.encryptAttribute(attribute);
                            }
                            if (attribute.hasChild()) {
                                List<RequestEntityAttribute> childAttributes =
                                	 attribute.getChildAttributes();
                                for (RequestEntityAttribute childAttribute : childAttributes) {
                                    String childAttributeName =
                                        childAttribute.getName();
                                    Attribute childAttr =
                                        getDataSetAttribute(childAttributeName,
                                                            dataSet);
                                    if (childAttr.isMasked() != null &&
                                        childAttr.isMasked()) {
                                        reqUtil.encryptAttribute(childAttribute);
                                    }
                                }
                            }
                        }
                    }

                }


            }
        }
    }

    /**
     * Decrypts in place. It goes by each attribute's own masked flag, not by the dataset, and
     * skips null values. The multi-valued and single-value choice must match encryptRequestData,
     * or values will not round-trip.
     */
    public void decryptRequestData(Request request) throws RequestServiceException {
        RequestUtil reqUtil = RequestUtil.getInstance();
        if (request.getBeneficiaries() != null && request.getBeneficiaries().size() > 0) {
            List<Beneficiary> beneficiaries = request.getBeneficiaries();
            for (Beneficiary beneficiary : beneficiaries) {
                List<RequestBeneficiaryEntity> entities = beneficiary.getTargetEntities();
                for (RequestBeneficiaryEntity entity : entities) {                   
                    List<RequestBeneficiaryEntityAttribute> attributes = entity.getEntityData();
                    for (RequestBeneficiaryEntityAttribute attribute : attributes) {
                    	// Null entries in the entity data are skipped.
                    	if(attribute!=null){
	                    	if (attribute.isMasked() && attribute.getValue()!=null) {	
	                            reqUtil.decryptAttribute(attribute);
	                        }
	                        if (attribute.hasChild()) {
	                            List<RequestBeneficiaryEntityAttribute> childAttributes =
	                                    attribute.getChildAttributes();
	                            for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes) {
	                                if (childAttribute.isMasked() && (childAttribute.getValue())!=null) {
	                                    reqUtil.decryptAttribute(childAttribute);
	                                }
	                            }
	                        }
                    	}
                    	else if (attribute!=null){
    	                	if (attribute.isMasked() && attribute.getValue()!=null) {	
    	                        reqUtil.decryptAttribute(attribute);
    	                    }
    	                    if (attribute.hasChild()) {
    	                        List<RequestBeneficiaryEntityAttribute> childAttributes =
    	                                attribute.getChildAttributes();
    	                        for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes) {
    	                            if (childAttribute.isMasked() && (childAttribute.getValue())!=null) {
    	                                reqUtil.decryptAttribute(childAttribute);
    	                            }
    	                        }
    	                    }
                    	}
                    }
                }
            }
        }
        if (request.getTargetEntities() != null && request.getTargetEntities().size() > 0) {
        	List<RequestEntity> targetEntities = request.getTargetEntities();
            for (RequestEntity entity : targetEntities) {
                List<RequestEntityAttribute> attributes = entity.getEntityData();
                for (RequestEntityAttribute attribute : attributes) {
                	if(attribute!=null){
	                    if (attribute.isMasked() && attribute.getValue()!=null) {
							// The multi-valued path is chosen by the attribute's own flag here,
							// while encryption chose it by the dataset reference. The two flags
							// must agree.
							if(attribute.isMultiValued())
								reqUtil.decryptMultiValuedAttribute(attribute);
							else
								reqUtil.decryptAttribute(attribute);
	                    }
	                    if (attribute.hasChild()) {
	                        List<RequestEntityAttribute> childAttributes =
	                               attribute.getChildAttributes();
	                        for (RequestEntityAttribute childAttribute : childAttributes) {
	                            if (childAttribute.isMasked() && (childAttribute.getValue())!=null) {
	                                reqUtil.decryptAttribute(childAttribute);
	                            }
	                        }
	                    }
                	}
                	else if (attribute!=null){
                		if (attribute.isMasked() && attribute.getValue()!=null) {  
                            reqUtil.decryptAttribute(attribute);
	                    }
	                    if (attribute.hasChild()) {
	                        List<RequestEntityAttribute> childAttributes =
	                               attribute.getChildAttributes();
	                        for (RequestEntityAttribute childAttribute : childAttributes) {
	                            if (childAttribute.isMasked() && (childAttribute.getValue())!=null) {
	                                reqUtil.decryptAttribute(childAttribute);
	                            }
	                        }
	                    }
                	}
                }

            }
        }
    }
	
    /**
     * Fills in default MLS values before persistence. Only attributes whose dataset reference is
     * marked MLS are handled, and there is no fallback to dataset attributes. The value must be a
     * String-typed attribute holding a Map.
     */
    private void copyDefaultMLSValues(Request request)
            throws RequestServiceException {
        RequestUtil.getInstance();
        if (request.getBeneficiaries() != null &&
            request.getBeneficiaries().size() > 0) {
            List<Beneficiary> beneficiaries = request.getBeneficiaries();
            for (Beneficiary beneficiary : beneficiaries) {
                List<RequestBeneficiaryEntity> entities =
                    beneficiary.getTargetEntities();
                for (RequestBeneficiaryEntity entity : entities) {
                    RequestDataSet dataSet = getRequestDataSet(entity);
                    List<RequestBeneficiaryEntityAttribute> attributes =
                        entity.getEntityData();
                    for (RequestBeneficiaryEntityAttribute attribute : attributes) {
                        String attributeName = attribute.getName();
                        AttributeReference attrReference =
                            getAttributeReference(attributeName, dataSet);
                        if (attrReference != null) {
                            if (attrReference.isMls() != null &&
                                attrReference.isMls()) {
                                // Values that are not Maps, including values that are already
                                // plain strings, are left untouched.
                                if (attribute.getType().equals(
                                    RequestBeneficiaryEntityAttribute.TYPE.String) &&
                                    attribute.getValue() != null &&
                                    attribute.getValue() instanceof Map) {
                                    // The default is taken from the language map by RequestUtil.
                                    // The map itself is passed to setMlsMap as the same object the
                                    // value holds.
                                    String defaultValue =
                                        RequestUtil.getDefaultMLSValue((Map<String, String>) attribute.getValue());
                                    attribute.setDefaultMLSValue(defaultValue);
                                    attribute.setMlsMap((Map<String, String>) attribute.getValue());
                                }

                            }
                            // Children are only examined when the parent has an attribute
                            // reference.
                            if (attribute.hasChild()) {
                                List<RequestBeneficiaryEntityAttribute> childAttributes =
                                    attribute.getChildAttributes();
                                for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes) {
                                    String childAttributeName =
                                        childAttribute.getName();
                                    AttributeReference childAttrReference =
                                        getAttributeReference(childAttributeName,
                                                              dataSet);
                                    // Unlike encryption, a child whose name has no reference is
                                    // skipped here instead of failing.
                                    if (childAttrReference != null &&
                                        childAttrReference.isMls() != null &&
                                        childAttrReference.isMls()) {
                                        if (childAttribute.getType().equals(
                                            RequestBeneficiaryEntityAttribute.TYPE.String) &&
                                            childAttribute.getValue() != null &&
                                            childAttribute.getValue() instanceof Map) {
                                            String defaultValue =
                                                RequestUtil.getDefaultMLSValue((Map<String, String>) childAttribute.getValue());
                                            childAttribute.setDefaultMLSValue(defaultValue);
                                            childAttribute.setMlsMap((Map<String, String>) childAttribute.getValue());
                                        }
                                    }
                                }
                            }
                        }

                    }
                }

            }
        }
        if (request.getTargetEntities() != null &&
            request.getTargetEntities().size() > 0) {
            // Target entities follow the same MLS rules as beneficiary entities above, using
            // RequestEntityAttribute types.
            List<RequestEntity> targetEntities =
            		request.getTargetEntities();
            for (RequestEntity entity : targetEntities) {
                RequestDataSet dataSet = getRequestDataSet(entity);
                List<RequestEntityAttribute> attributes = entity.getEntityData();
                for (RequestEntityAttribute attribute : attributes) {
                    String attributeName = attribute.getName();
                    AttributeReference attrReference =
                        getAttributeReference(attributeName, dataSet);
                    if (attrReference != null) {
                        if (attrReference.isMls() != null &&
                            attrReference.isMls()) {
                            if (attribute.getType().equals(
                                RequestEntityAttribute.TYPE.String) &&
                                attribute.getValue() != null &&
                                attribute.getValue() instanceof Map) {
                                String defaultValue =
                                    RequestUtil.getDefaultMLSValue((Map<String, String>) attribute.getValue());
                                attribute.setDefaultMLSValue(defaultValue);
                                attribute.setMlsMap((Map<String, String>) attribute.getValue());
                            }

                        }
                        if (attribute.hasChild()) {
                            List<RequestEntityAttribute> childAttributes =
                                attribute.getChildAttributes();
                            for (RequestEntityAttribute childAttribute : childAttributes) {
                                String childAttributeName =
                                    childAttribute.getName();
                                AttributeReference childAttrReference =
                                    getAttributeReference(childAttributeName,
                                                          dataSet);
                                if (childAttrReference != null &&
                                    childAttrReference.isMls() != null &&
                                    childAttrReference.isMls()) {
                                    if (childAttribute.getType().equals(
                                        RequestEntityAttribute.TYPE.String) &&
                                        childAttribute.getValue() != null &&
                                        childAttribute.getValue() instanceof Map) {
                                        String defaultValue =
                                            RequestUtil.getDefaultMLSValue((Map<String, String>) childAttribute.getValue());
                                        childAttribute.setDefaultMLSValue(defaultValue);
                                        childAttribute.setMlsMap((Map<String, String>) childAttribute.getValue());
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
    }
}
