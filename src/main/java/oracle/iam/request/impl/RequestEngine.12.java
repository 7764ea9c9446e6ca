package oracle.iam.request.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.pluginframework.Plugin;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.pluginframework.PluginStoreException;
import oracle.iam.plugins.SODCheckObligation;
import oracle.iam.request.dataset.vo.Attribute;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.plugins.orchestration.RequestOrchestration;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.RequestValidationUtil;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.request.vo.RequestTemplateAttribute;

public class RequestEngine {

    /**
     * Returns true as soon as any registered SOD check plugin requires a check. Returns false when
     * no plugin is registered or none requires one. Plugin store and plugin failures are logged
     * and rethrown as OIMServiceException with their own codes.
     */
    private boolean isSODCheckRequired(RequestData requestData) throws OIMServiceException {
        boolean isSODCheckRequired = false;
        try {
            PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
            List<Plugin> plugins = pluginRegistry.getPlugins(SODCheckObligation.class.getName());
            if (plugins != null && plugins.size() > 0) {
                // stop at the first plugin that requires an SOD check
                for (Plugin plugin : plugins) {
                    SODCheckObligation sodPlugin = (SODCheckObligation) plugin.getInstance();
                    isSODCheckRequired = sodPlugin.isSODCheckRequired(requestData);
                    if (isSODCheckRequired) {
                        break;
                    }
                }
            }
            return isSODCheckRequired;
        } catch (PluginStoreException e) {
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050142", e);
            OIMServiceException oimSrvcException = new OIMServiceException("IAM-2050142",
                    LRB.DEFAULT.getString("IAM-2050142"), null, e);
            throw oimSrvcException;
        } catch (PluginException e) {
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050143", e);
            OIMServiceException oimSrvcException = new OIMServiceException("IAM-2050143",
                    LRB.DEFAULT.getString("IAM-2050143"), null, e);
            throw oimSrvcException;
        }
    }

    void updateRequestData(String reqId, List<RequestBeneficiaryEntity> beneficiaryEntities, List<RequestEntity> entities, List<RequestTemplateAttribute> additionalAttributes, boolean isAuthorizationRequired, boolean skipOrchestrationValidation) throws RequestServiceException, InvalidRequestDataException {

        RequestRepository requestRepository = RequestRepository.getInstance();
        Request request = requestRepository.getRequestCloneWithTxn(reqId);
        // Step 1 validate input parameters
        validateInputParameters(reqId, beneficiaryEntities, entities);

        // When required, the permission and stage checks run after input validation and before any
        // attribute is changed.
        if (isAuthorizationRequired) {
            authCheckForUpdatingReqData(reqId);
        }
        // Additional Data valiation

        validateAdditionalDataToBeUpdated(beneficiaryEntities, entities, additionalAttributes);

        // update additional attributes
        if (additionalAttributes != null && !additionalAttributes.isEmpty()) {
            requestRepository.updateRequestAdditonalAttributes(request, additionalAttributes);
        }
        // Step 2 Validate and invoke validations
        boolean isBulk = isBulkRequest(request);
        // Also merges the updates into the cloned request through the repository and runs the
        // validator plugins and orchestration checks. All of this happens before any data is
        // written in step 3.
        validateUpdatedRequestData(reqId, request, beneficiaryEntities, entities, isBulk, skipOrchestrationValidation);

        // For a single request, the first existing entity's attributes that the update does not
        // name are added to the update list, matching names case-insensitively. The write in step
        // 3 then carries the full set. For example, existing {Email, Phone} and update {email}
        // becomes {email, Phone}. Only the first beneficiary's first entity and the first update
        // entry are used. The caller's list is modified in place.
        if(!isBulk) {
            /* copy over the existing attributes of the first entity that are not part of the update */
            if (request.getBeneficiaries() != null && request.getBeneficiaries().size() > 0) {
                RequestBeneficiaryEntity reqBenEntity = request.getBeneficiaries().get(0).getTargetEntities().get(0);
                List<RequestBeneficiaryEntityAttribute> reqBenEntityData = reqBenEntity.getEntityData();

                RequestBeneficiaryEntity benEntity = beneficiaryEntities.get(0);
                List<RequestBeneficiaryEntityAttribute> benEntityData = benEntity.getEntityData();

                for (RequestBeneficiaryEntityAttribute reqbeattr : reqBenEntityData) {
                    boolean matchFound = false;
                    for (RequestBeneficiaryEntityAttribute beattr : benEntityData) {
                        if (reqbeattr.getName().equalsIgnoreCase(beattr.getName())) {
                            matchFound = true;
                            break;
                        }
                    }
                    if (!matchFound) {
                        benEntityData.add(reqbeattr);
                    }
                }
            } else {
                    RequestEntity  reqEntity = (RequestEntity) request.getTargetEntities().get(0);
                    List<RequestEntityAttribute> reqEntityData = reqEntity.getEntityData();

                    RequestEntity entity = entities.get(0);
                    List<RequestEntityAttribute> entityData = entity.getEntityData();

                    for(RequestEntityAttribute reqeattr:reqEntityData){
                        boolean matchFound = false;
                        for(RequestEntityAttribute eattr:entityData){
                            if(reqeattr.getName().equalsIgnoreCase(eattr.getName())){
                                matchFound = true;
                                break;
                            }
                        }
                        if(!matchFound) {
                            entityData.add(reqeattr);
                        }
                    }
                }
            }
            // Step 3 update Target Entity Data
            if(beneficiaryEntities != null) {
                requestRepository.updateBeneficiaryData(reqId, beneficiaryEntities);
            } else {
              requestRepository.updateEntityData(reqId, entities);
            }

        //Step 4 update additional attributes
        if(additionalAttributes != null && !additionalAttributes.isEmpty()) {
            requestRepository.updateAdditionalAttributes(reqId, additionalAttributes);
        }

    }

    /**
     * Keeps orchestration validation on for requests that have no orchestration yet.
     */
    void updateRequestData(String reqId, List<RequestBeneficiaryEntity> beneficiaryEntities, List<RequestEntity> entities, List<RequestTemplateAttribute> additionalAttributes, boolean isAuthorizationRequired) throws RequestServiceException, InvalidRequestDataException {
            updateRequestData(reqId, beneficiaryEntities, entities, additionalAttributes, isAuthorizationRequired,false);
    }

    private void validateAdditionalDataToBeUpdated(List<RequestBeneficiaryEntity> beneficiaryEntities, List<RequestEntity> entities, List<RequestTemplateAttribute> additionalAttributes) throws RequestServiceException {

        if (entities != null) {
            RequestValidationUtil.validateAdditionalDataInTargetEntites(entities);
        }
        if (beneficiaryEntities != null) {
            RequestValidationUtil.validateAdditionalDataInBeneficiaryEntities(beneficiaryEntities);
        }
        if (additionalAttributes != null && !additionalAttributes.isEmpty()) {
            RequestValidationUtil.validateAdditionalRequestAttributes(additionalAttributes);
        }
    }

    /**
     * The caller must hold approver permission on the request, and the request must be in one of
     * the four approval or information stages, compared case-insensitively. Permission is checked
     * first, so a user without it gets the permission error whatever the stage.
     */
    private void authCheckForUpdatingReqData(String reqId) throws RequestServiceException{


        if(!hasApproverPermission(reqId, true)){
            String userLogin = ContextManager.getOIMUser();
            Serializable[] params = { userLogin, reqId};
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050234", params);
            RequestServiceException requestServiceException = new RequestServiceException(new NoRequestPermissionException(LRB.DEFAULT.getString("IAM-2050234", params)));
            requestServiceException.setErrorCode("IAM-2050234");
            requestServiceException.setErrorData(params);
            throw requestServiceException;

        }
        RequestRepository requestRepository = RequestRepository.getInstance();
        String requestStage = requestRepository.getRequestStageById(reqId);
        if(!requestStage.equalsIgnoreCase("Obtaining Request Approval") && !requestStage.equalsIgnoreCase("Obtaining Operation Approval") && !requestStage.equalsIgnoreCase("Request Awaiting Approval") && !requestStage.equalsIgnoreCase("Provide Information")){
            Serializable[] params = { reqId,requestStage };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050122", params);
            throw new RequestServiceException("IAM-2050122",
                    LRB.DEFAULT.getString("IAM-2050122",params),params);
        }
    }

    private void validateUpdatedRequestData(String reqId, Request request, List<RequestBeneficiaryEntity> beneficiaryEntities, List<RequestEntity> entities, boolean isBulk, boolean skipValidation) throws RequestServiceException, InvalidRequestDataException {

        if(beneficiaryEntities != null) {
            validateBeneficiaryEntities(beneficiaryEntities, isBulk);
        } else {
            validateTargetEntities(entities, isBulk);
        }

        //Invoke the Validator Plugins now

        Orchestration orchestration = null;
        try {
            ContextManager.pushContext(String.valueOf(request.getRequestKey()), ContextManager.ContextTypes.REQUEST,request.getRequestModelName());
            ContextManager.setValue("isApproverUpdate", new ContextAwareString("true"));
            invokeRequestDataValidatorPlugins(request, beneficiaryEntities, entities);

            // Bulk requests stop after the validator plugins, with no orchestration lookup,
            // validation or update. The finally block still runs.
            if (isBulk) {
                return;
            }
            long orchProcessId = request.getOrchID();
            OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
            // An orchestration ID of 0 means none exists yet. In that case one is built and
            // validated only, never stored, unless skipValidation is set.
            if (orchProcessId != 0) {
                orchestration = (Orchestration) orchEngine.getOrchestration(orchProcessId);
                // Snapshots the parameters under "ExistingOrchestrationParameters" before
                // updateOrchestrationParameters changes them. The snapshot must be taken first or
                // it would hold the new values.
                setExistingOrchestrationParameters(orchestration);
                updateOrchestrationParameters(request, orchestration.getParameters(), beneficiaryEntities);
                OrchestrationEngine orchestrationEngine = Platform.getService(OrchestrationEngine.class);
                // Validates before updateOrchestration, so a ValidationFailedException leaves the
                // stored orchestration unchanged. The exception is wrapped below as a
                // RequestServiceException.
                orchestrationEngine.validate(orchestration);
                orchestrationEngine.updateOrchestration(request.getOrchID(), orchestration);
                processPostSubmissionHandlerEvent(request,orchestration);
                updateRequestWithOrchestrationParameters(request,orchestration);
            } else {
                //Create and validate the orchestration
                if (!skipValidation) {
                    createAndValidateOrchestration(request, isBulk);
                }
            }
        } catch (ValidationFailedException e) {
            Serializable[] params = {e.getMessage()};
            RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050150", params), e);
            throw new RequestServiceException(e);
        } finally {
            // The orchestration is only non-null on the existing-orchestration path. The snapshot
            // key is removed from inter-event data once validation and the update have run, so it
            // does not outlive this call.
            if (orchestration != null) {
                unsetExistingOrchestrationParameters(orchestration);
            }
            // Always clears the approver-update flag and pops the context pushed at the top of the
            // try. This runs on the bulk early return and on validation failure too, so later work
            // in the thread does not see this request's context.
            ContextManager.setValue("isApproverUpdate", null, true);
            ContextManager.popContext();
        }
    }

    OrchestrationResult createAndStartOrchestration(Request request, boolean isBulk) throws RequestServiceException {

        // Pushes a request context for the orchestration that is created and started next.
        ContextManager.pushContext(String.valueOf(request.getRequestKey()), ContextManager.ContextTypes.REQUEST,request.getRequestModelName());
        Orchestration orchestration = createAndValidateOrchestration(request, isBulk);
        OrchestrationResult orchResult = startOrchestrationFromPreProcess(orchestration, request, true);
        return orchResult;
    }

    private Orchestration createAndValidateOrchestration(Request request,
                                                         boolean isBulk) throws RequestServiceException {
        //createOrchestration
        OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
        // Request data is decrypted only while the orchestration is built and validated, and is
        // encrypted again before returning.
        decryptRequestData(request);
        Orchestration orchestration = createOrchestration(request, getRequestModel(request.getRequestModelName()), isBulk);
        //Validate the orchestration
        orchEngine.validate(orchestration);
        encryptRequestData(request);
        return orchestration;
    }

    /**
     * The request is only updated from the parameters when the model names an orchestration plugin
     * class and a plugin is returned for it.
     */
    private void updateRequestWithOrchestrationParameters(Request request, Orchestration orchestration) throws RequestServiceException {
        RequestModel model = getRequestModel(request.getRequestModelName());
        oracle.iam.request.model.vo.Orchestration modelOrchestration = model.getOrchestration();
        String orchstrationClass = null;
        if (modelOrchestration != null) {
            orchstrationClass = modelOrchestration.getPluginClassName();
        }
        RequestOrchestration orchPlugin = null;
        if (orchstrationClass != null) {
            orchPlugin = getOrchestrationPlugin(request, model);
        }

        if (orchPlugin != null)
            orchPlugin.updateRequestWithOrchestrationParameters(request, orchestration.getParameters());
    }

    private void unsetExistingOrchestrationParameters(Orchestration orchestration) {
        HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
        interEventData.remove("ExistingOrchestrationParameters");
    }

    /**
     * Copies the parameters into a new map, so later parameter updates do not change the snapshot.
     * The values themselves are shared, not copied. Inter-event data is created if the
     * orchestration has none.
     */
    private void setExistingOrchestrationParameters(Orchestration orchestration) {
        HashMap<String, Serializable> existingOrchestrationParameters = new HashMap<String, Serializable>();
        existingOrchestrationParameters.putAll(orchestration.getParameters());
        HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
        if (interEventData == null) {
            interEventData = new HashMap<String, Serializable>();
            orchestration.setInterEventData(interEventData);
        }
        interEventData.put("ExistingOrchestrationParameters", existingOrchestrationParameters);
    }

    private void invokeRequestDataValidatorPlugins(Request request, List<RequestBeneficiaryEntity> beneficiaryEntities, List<RequestEntity> entities) throws InvalidRequestDataException, RequestServiceException {

        /*
         * Merges each updated entity into the matching entities of the request and
         * invokes the request data validator plugins for every entity that was updated.
         */

        RequestRepository repository = RequestRepository.getInstance();
        if (beneficiaryEntities != null) {

            // Each updated beneficiary entity is matched against every beneficiary that has target
            // entities. The validator plugin runs once for each entity the repository reports as
            // updated.
            for (RequestBeneficiaryEntity benEntity : beneficiaryEntities) {
                for (Beneficiary beneficiary : request.getBeneficiaries()) {
                    if (beneficiary.getTargetEntities() != null && beneficiary.getTargetEntities().size() > 0) {
                        List<RequestBeneficiaryEntity> reqBenEntities = beneficiary.getTargetEntities();
                        List<RequestBeneficiaryEntity> updatedBenEntities = repository.updateMatchedEntity(request.getRequestID(), benEntity, reqBenEntities);
                        for (RequestBeneficiaryEntity updatedEntity : updatedBenEntities) {
                            invokeRequestDataValidatorPlugin(request, beneficiary, updatedEntity);
                        }
                    }
                }
            }
        } else {
            List<RequestEntity> targetEntities = request.getTargetEntities();
            // Each updated entity is merged into the request's target entities, and the validator
            // runs once for each matched entity returned.
            for (RequestEntity reqEntity : entities) {
                List<RequestEntity> updatedEntities = repository.updateMatchedEntity(request.getRequestID(), targetEntities, reqEntity);
                for (RequestEntity updatedEntity : updatedEntities) {
                    invokeRequestDataValidatorPlugin(request, updatedEntity);
                }
            }
        }
    }

    /**
     * Each attribute is rejected if it has children or is a system-type reference. It is also
     * rejected if it matches neither a reference nor a data set attribute, or, for bulk updates,
     * if it is not available in bulk. References are looked up before plain data set attributes.
     */
    private void validateTargetEntities(List<RequestEntity> entities, boolean checkForBulkUpdateOnly) throws RequestServiceException {

        for (RequestEntity entity : entities) {

            List<RequestEntityAttribute> attributes = entity.getEntityData();

            RequestDataSet requestDataSet = getRequestDataSet(entity);
            for (RequestEntityAttribute attribute : attributes) {
                if (attribute.hasChild()) {
                    RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050235", attribute.getName());
                    throw new RequestServiceException("IAM-2050235",
                            LRB.DEFAULT.getString("IAM-2050235", new Object[]{attribute.getName()}), new Serializable[]{attribute.getName()});
                }
                AttributeReference attrRef = getAttributeReference(attribute.getName(), requestDataSet);
                if (attrRef != null) {

                    // isSystemType is a Boolean, and null is treated as not a system type.
                    if (attrRef.isSystemType() != null && attrRef.isSystemType()) {
                        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050236", attribute.getName());
                        throw new RequestServiceException("IAM-2050236",
                                LRB.DEFAULT.getString("IAM-2050236",new Object[]{attribute.getName()}),new Serializable[]{attribute.getName()});
                    }

                    if (checkForBulkUpdateOnly && !attrRef.isAvailableInBulk()) {
                        Serializable[] params = { attribute.getName() };
                        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050057", params);
                        throw new RequestServiceException("IAM-2050057", LRB.DEFAULT.getString("IAM-2050057", params),params);
                    }
                    validateEntityAttribute(attribute, attrRef);
                } else {
                    Attribute attr = getDataSetAttribute(attribute.getName(), requestDataSet);
                    if (attr == null) {
                        Serializable[] params = { attribute.getName(),requestDataSet.getName() };
                        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050033", params);
                        throw new RequestServiceException("IAM-2050033",
                                LRB.DEFAULT.getString("IAM-2050033",params), params);
                    }
                    if (checkForBulkUpdateOnly && !attr.isAvailableInBulk()) {
                        Serializable[] params = { attribute.getName()};
                        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050057", params);
                        throw new RequestServiceException("IAM-2050057", LRB.DEFAULT.getString("IAM-2050057", params),params);
                    }
                    validateEntityAttribute(attribute, attr);
                }
            }
        }
    }

    /**
     * Same rules as validateTargetEntities, except that no bulk availability check is made here.
     */
    private void validateBeneficiaryEntities(List<RequestBeneficiaryEntity> beneficiaryEntities, boolean checkForBulkUpdateOnly) throws RequestServiceException {

        for (RequestBeneficiaryEntity entity : beneficiaryEntities) {

            List<RequestBeneficiaryEntityAttribute> attributes = entity.getEntityData();

            RequestDataSet requestDataSet = getRequestDataSet(entity);
            for (RequestBeneficiaryEntityAttribute attribute : attributes) {
                if (attribute.hasChild()) {
                    RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050235", attribute.getName());
                    throw new RequestServiceException("IAM-2050235",
                            LRB.DEFAULT.getString("IAM-2050235", new Object[]{attribute.getName()}), new Serializable[]{attribute.getName()});
                }
                AttributeReference attrRef = getAttributeReference(attribute.getName(), requestDataSet);
                if (attrRef != null) {

                    if (attrRef.isSystemType() != null && attrRef.isSystemType()) {
                        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050236", attribute.getName());
                        throw new RequestServiceException("IAM-2050236",
                                LRB.DEFAULT.getString("IAM-2050236",new Object[]{attribute.getName()}),new Serializable[]{attribute.getName()});
                    }

                    validateBeneficiaryEntityAttribute(attribute, attrRef);
                } else {
                    Attribute attr = getDataSetAttribute(attribute.getName(), requestDataSet);
                    if (attr == null) {
                        Serializable[] params = { attribute.getName(), requestDataSet.getName() };
                        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050033", params);
                        throw new RequestServiceException("IAM-2050033",
                                LRB.DEFAULT.getString("IAM-2050033",params), params);
                    }

                    validateBeneficiaryEntityAttribute(attribute, attr);
                }
            }
        }
    }

    /**
     * The request ID must be non-empty, and exactly one of the two lists must be given. Both lists
     * and neither list fail with the same code. Empty lists pass.
     */
    private void validateInputParameters(String reqId, List<RequestBeneficiaryEntity> beneficiaryEntities, List<RequestEntity> entities) throws RequestServiceException {
        if(reqId == null || reqId.length() == 0){
            Serializable[] params = { reqId };
            RequestServiceException e = new RequestServiceException(new IllegalArgumentException(LRB.DEFAULT.getString("IAM-2050120",params)));
            e.setErrorCode("IAM-2050120");
            e.setErrorData(params);
            RequestLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
            throw e;
        } else if(beneficiaryEntities != null && entities != null){
            RequestServiceException e = new RequestServiceException(new IllegalArgumentException(LRB.DEFAULT.getString("IAM-2050121")));
            e.setErrorCode("IAM-2050121");
            RequestLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
            throw e;
        } else if(beneficiaryEntities == null && entities == null){
            RequestServiceException e = new RequestServiceException(new IllegalArgumentException(LRB.DEFAULT.getString("IAM-2050121")));
            e.setErrorCode("IAM-2050121");
            RequestLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
            throw e;
        }
    }

    RequestDataSet getRequestDataSet(RequestBeneficiaryEntity entity) throws RequestServiceException {
        return RequestRepository.getInstance().getRequestDataSet(entity);
    }

    RequestDataSet getRequestDataSet(RequestEntity entity) throws RequestServiceException {
        return RequestRepository.getInstance().getRequestDataSet(entity);
    }
}
