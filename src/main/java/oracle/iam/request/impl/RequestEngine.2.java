package oracle.iam.request.impl;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import oracle.iam.exception.OIMError;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.request.dataset.vo.Attribute;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.BulkBeneficiariesAddException;
import oracle.iam.request.exception.BulkEntitiesAddException;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.InvalidRequestException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.resources.LRB;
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
import oracle.iam.request.vo.RequestTemplateAttribute;

public class RequestEngine
{
    /**
     * Clears the back-references and keys of the beneficiaries, target entities, their attributes and the template
     * attributes of the given request data.
     * 
     * @param requestData
     *            the request data to clear
     */
    private void removeEclipseLinkUpdations(RequestData requestData)
    {
        if (requestData.getBeneficiaries() != null && requestData.getBeneficiaries().size() > 0)
        {
            List<Beneficiary> beneficiaries = requestData.getBeneficiaries();

            List<RequestBeneficiaryEntity> entities = null;

            // Each beneficiary, its entities and their attributes lose both the link to their
            // parent and their own key.
            for (Beneficiary beneficiary : beneficiaries)
            {
                beneficiary.setRequest(null);

                entities = beneficiary.getTargetEntities();

                if (entities != null && entities.size() > 0)
                {
                    for (RequestBeneficiaryEntity entity : entities)
                    {
                        entity.setBeneficiary(null);
                        entity.setKey(null);

                        List<RequestBeneficiaryEntityAttribute> attributes = entity.getEntityData();
                        List<RequestBeneficiaryEntityAttribute> addnlAttributes = entity.getAdditionalEntityData();

                        if (attributes != null && attributes.size() > 0)
                        {
                            for (RequestBeneficiaryEntityAttribute attribute : attributes)
                            {
                                attribute.setEntity(null);
                                attribute.setDataKey(null);

                                // Only one level of child attributes is cleared; children of
                                // children keep their parent links and data keys.
                                if (attribute.hasChild())
                                {
                                    List<RequestBeneficiaryEntityAttribute> childAttributes = attribute.getChildAttributes();

                                    for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes)
                                    {
                                        childAttribute.setParentAttribute(null);
                                        childAttribute.setDataKey(null);
                                    }
                                }
                            }
                        }

                        for (RequestBeneficiaryEntityAttribute attribute : addnlAttributes)
                        {
                            attribute.setEntity(null);
                            attribute.setDataKey(null);
                        }
                    }
                }
            }
        }
        else if (requestData.getTargetEntities() != null && requestData.getTargetEntities().size() > 0)
        {
            List<RequestEntity> entities = requestData.getTargetEntities();

            if (entities != null && entities.size() > 0)
            {
                for (RequestEntity entity : entities)
                {
                    entity.setRequest(null);
                    entity.setKey(null);

                    List<RequestEntityAttribute> attributes = entity.getEntityData();
                    List<RequestEntityAttribute> addnlAttributes = entity.getAdditionalEntityData();

                    if (attributes != null && attributes.size() > 0)
                    {
                        for (RequestEntityAttribute attribute : attributes)
                        {
                            attribute.setEntity(null);
                            attribute.setDataKey(null);

                            if (attribute.hasChild())
                            {
                                List<RequestEntityAttribute> childAttributes = attribute.getChildAttributes();

                                for (RequestEntityAttribute childAttribute : childAttributes)
                                {
                                    childAttribute.setParentAttribute(null);
                                    childAttribute.setDataKey(null);
                                }
                            }
                        }
                    }

                    for (RequestEntityAttribute attribute : addnlAttributes)
                    {
                        attribute.setEntity(null);
                        attribute.setDataKey(null);
                    }
                }
            }
        }

        // Template attributes are cleared whether or not the request has beneficiaries or target
        // entities; a null list is skipped.
        List<RequestTemplateAttribute> templateAttributes = requestData.getTemplateAttributes();

        if (templateAttributes != null)
        {
            for (RequestTemplateAttribute templateAttribute : templateAttributes)
            {
                templateAttribute.setRequest(null);
                templateAttribute.setKey(null);
            }
        }
    }

    /**
     * Validates the request execution date: it must not lie on a day before the current date.
     * 
     * @param executionDate
     * @throws InvalidRequestDataException
     *             if execution date is earlier<br>
     */
    private void validateRequestExecutionDate(Date executionDate) throws InvalidRequestDataException
    {
        // A missing execution date is accepted as is.
        if (executionDate == null)
        {
            return;
        }

        Calendar currentDate = Calendar.getInstance();

        Calendar dateToBeExecuted = Calendar.getInstance();

        dateToBeExecuted.setTime(executionDate);

        // A moment earlier today still passes, because only a different calendar day is rejected.
        // If it is 15:00 now, 09:00 today is accepted and 23:00 yesterday is not. Both calendars
        // use the default time zone.
        if (dateToBeExecuted.before(currentDate))
        {
            // if it is not current date
            if (dateToBeExecuted.get(Calendar.YEAR) != currentDate.get(Calendar.YEAR) || dateToBeExecuted.get(Calendar.MONTH) != currentDate.get(Calendar.MONTH)
                    || dateToBeExecuted.get(Calendar.DAY_OF_MONTH) != currentDate.get(Calendar.DAY_OF_MONTH))
            {
                RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050223");
                throw new InvalidRequestDataException("IAM-2050223",
                        LRB.DEFAULT.getString("IAM-2050223"),
                        null);

            }
        }
    }

    /**
     * Validates the request entity end date
     * 
     * @param endingDate
     * @throws InvalidRequestDataException
     *             if end date is earlier or equals to current date
     */

    private void validateRequestEntityEndDate(Date endingDate) throws InvalidRequestDataException
    {
        if (endingDate == null)
        {
            return;
        }

        // Compares calendar days only, with the end date converted in the system default zone.
        // Period.between gives the same sign to every unit, so isNegative reflects the whole span.
        Period between = Period.between(LocalDate.now(), endingDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());

        // Zero means the end date is today, so the earliest accepted end date is tomorrow. If
        // today is the 10th, the 10th gives P0D and is rejected, and the 11th gives P1D and is
        // accepted.
        if (between.isNegative() || between.isZero())
        {
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050602");
            throw new InvalidRequestDataException("IAM-2050602", LRB.DEFAULT.getString("IAM-2050602"), null);
        }
    }

    /**
     * Prepares the child request orchestration, sends the request creation notifications and marks the request as
     * created.
     * 
     * @param requestClone
     *            Request
     * @return Orchestration
     * @throws InvalidRequestDataException
     * @throws BulkBeneficiariesAddException
     * @throws BulkEntitiesAddException
     * @throws InvalidRequestException
     * @throws RequestServiceException
     */
    private Orchestration createChildRequestOrchestration(final Request requestClone) throws InvalidRequestException,
            RequestServiceException, BulkEntitiesAddException, BulkBeneficiariesAddException, InvalidRequestDataException
    {
        // The orchestration is prepared before the notification is sent and the stage is updated.
        // If preparation throws, no notification goes out and the status stays unchanged.
        final RequestModel model = getRequestModel(requestClone.getRequestModelName());
        final Orchestration orch = prepareChildRequestOrchestration(requestClone, model);
        final long reqKey = requestClone.getRequestKey();
        RequestNotificationUtil.sendNotificationsForRequestCreation(requestClone);
        updateRequestStageAndStatus(reqKey, "Request Created");
        return orch;
    }

    /**
     * Creates a child request from the given request using its request model name.
     * 
     * @param request
     *            <code>oracle.iam.request.vo.Request</code>
     * @return <code>oracle.iam.request.vo.Request</code>
     * @throws InvalidRequestDataException
     * @throws BulkBeneficiariesAddException
     * @throws BulkEntitiesAddException
     * @throws InvalidRequestException
     * @throws RequestServiceException
     */
    private Request createChildRequest(final Request request) throws BulkBeneficiariesAddException, InvalidRequestDataException,
            InvalidRequestException, BulkEntitiesAddException, RequestServiceException
    {
        Request requestClone = null;
        final String modelName = request.getRequestModelName();

        // The child request uses the model name of the request it is built from.
        requestClone = createRequest(request, modelName);

        return requestClone;

    }

    /**
     * Method that's used to validate the Request information against the data-set<br>
     * 1. Validates the request execution date<br>
     * 2. Validates the special scenarios for Self Requests. (only 1 order per self request)<br>
     * 3. Updates the request with the operations and validates the request data against the data set<br>
     * 4. Validates the request.
     * 
     * @param requestData
     *            Request data with all the details
     * @throws RequestServiceException
     * @throws InvalidRequestDataException
     */
    public void validateRequestData(RequestData requestData) throws InvalidRequestDataException, RequestServiceException
    {
        // create request object for further validations & processing
        final Request request = new BasicRequest(requestData);

        // The requester key stays unset when there is no OIM user. It is set to null for the
        // anonymous user, and validateSelfRequestData then skips its requester checks.
        if (ContextManager.getOIMUser() != null)
        {
            final String requesterID = ContextManager.getOIMUser().toString();
            String requesterKey = null;

            if (!requesterID.equals(ContextManager.ANONYMOUSUSER))
            {
                requesterKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
            }

            request.setRequesterKey(requesterKey);
        }

        // first step is to validate the execution date
        validateRequestExecutionDate(requestData.getExecutionDate());

        // validate the special scenarios for Self Requests
        // like 1 order per self request
        // beneficiary should be the only requester for self request
        validateSelfRequestData(request);

        // get the request model name for further processing
        final String requestType = RequestUtil.getInstance().getRequestType(request);

        final RequestModel model = getRequestModel(requestType);

        // update the request with operations
        updateRequestWithOperations(request, requestData, model);

        // validate request information against dataset
        validateAgainstDataSet(requestData, requestType);

        // validate the request once again
        validateRequest(request, requestType);
    }

    /**
     * Validates the special scenario for self request. <br>
     * 1. If there are more than 1 entity or beneficiary, throws the exception<br>
     * 2. If the user order for self, the requester should be the beneficiary<br>
     * 3. If the entity order for self, the requester should be the entity<br>
     * 
     * 
     * @param request
     * @throws InvalidRequestDataException
     * @throws RequestServiceException
     */
    private void validateSelfRequestData(Request request) throws RequestServiceException, InvalidRequestDataException
    {
        final String requestType = RequestUtil.getInstance().getRequestType(request);
        final RequestModel model = getRequestModel(requestType);
        final List<Beneficiary> beneficiaries = request.getBeneficiaries();
        List<RequestEntity> targetEntities = request.getTargetEntities();
        final String requesterKey = request.getRequesterKey();

        // A null self-request flag is treated as false, so no self-request checks run.
        if (model.isSelfRequest() != null && model.isSelfRequest())
        {
            // check beneficiary for user self request
            if (beneficiaries != null && beneficiaries.size() > 0)
            {
                if (beneficiaries.size() > 1)
                {
                    RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050127");
                    throw new InvalidRequestDataException("IAM-2050127",
                            LRB.DEFAULT.getString("IAM-2050127"),
                            null);

                }
                else if (requesterKey != null && !requesterKey.equals(beneficiaries.get(0).getBeneficiaryKey()))
                {
                    RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050128");
                    throw new InvalidRequestDataException("IAM-2050128",
                            LRB.DEFAULT.getString("IAM-2050128"),
                            null);
                }
            }
            else if (targetEntities != null && targetEntities.size() > 0) // check target entities for entity self request
            {
                if (targetEntities.size() > 1)
                {
                    RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050129");
                    throw new InvalidRequestDataException("IAM-2050129",
                            LRB.DEFAULT.getString("IAM-2050129"),
                            null);

                }
                else if (requesterKey != null && !requesterKey.equals(targetEntities.get(0).getEntityKey()))
                {
                    RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050130");
                    throw new InvalidRequestDataException("IAM-2050130",
                            LRB.DEFAULT.getString("IAM-2050130"),
                            null);
                }
            }
        }
    }

    /**
     * Validates the request data against the request data-sets.<br>
     * 1. Validates the beneficiaries, their target entities and the entity attributes.<br>
     * 2. Validates the target entities and their attributes.<br>
     * 3. Collects the missing, system type and non-bulk attributes as errors and throws the first error.<br>
     * 
     * @param requestData
     * @param modelName
     * @throws RequestServiceException
     * @throws InvalidRequestDataException
     */
    private void validateAgainstDataSet(final RequestData requestData, final String modelName) throws RequestServiceException,
            InvalidRequestDataException
    {
        final List<Beneficiary> beneficiaries = requestData.getBeneficiaries();
        final RequestModel model = getRequestModel(modelName);
        final RequestDataValidationResult result = new RequestDataValidationResult();
        final RequestUtil requestUtil = RequestUtil.getInstance();

        // validate the beneficiaries & corresponding target entities
        if (requestData.getBeneficiaries() != null && requestData.getBeneficiaries().size() > 0)
        {
            // check if beneficiaries is empty
            if (beneficiaries == null || beneficiaries.size() == 0)
            {
                RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050054");
                throw new InvalidRequestDataException("IAM-2050054",
                        LRB.DEFAULT.getString("IAM-2050054"), null);
            }

            // A bulk request is one with more than one beneficiary; a single beneficiary is never
            // bulk, whatever the model allows.
            final boolean isBulkRequest = beneficiaries.size() > 1;

            // throw error if bulk disabled & beneficiaries are more than 1
            if (isBulkRequest && !model.isBulk())
            {
                Serializable[] params = { modelName };
                RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050043", modelName);

                throw new InvalidRequestDataException("IAM-2050043", LRB
                        .DEFAULT.getString("IAM-2050043", new Object[] { modelName }), params);

            }

            for (final Beneficiary beneficiary : beneficiaries)
            {
                final List<RequestBeneficiaryEntity> entities = beneficiary.getTargetEntities();

                // check to see if atleast one target entity exists
                if (entities == null || entities.size() == 0)
                {
                    RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050064");

                    throw new InvalidRequestDataException("IAM-2050064", LRB
                            .DEFAULT.getString("IAM-2050064"), null);
                }

                // Collects the distinct entity subtypes of this beneficiary only. Entities of
                // different beneficiaries are not compared with each other.
                final List<String> entitySubTypeList = new ArrayList<String>();

                for (final RequestBeneficiaryEntity entity : entities)
                {
                    // Both values are checked together first so that the error names both missing
                    // values instead of reporting only one of them.
                    if (entity.getEntitySubType() == null && entity.getEntityKey() == null) // if both entity subtype & key are not present
                    {
                        String userKey = beneficiary.getBeneficiaryKey();
                        String beneficiaryDisplayName = requestUtil.getUserDisplayName(userKey);
                        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050133", beneficiaryDisplayName);
                        throw new InvalidRequestDataException("IAM-2050133", LRB
                                .DEFAULT.getString("IAM-2050133", new Object[] { beneficiaryDisplayName }),
                                new Serializable[] { beneficiaryDisplayName });

                    }
                    else if (entity.getEntitySubType() == null) // check if entity sub type is null
                    {
                        String userKey = beneficiary.getBeneficiaryKey();
                        String beneficiaryDisplayName = requestUtil.getUserDisplayName(userKey);
                        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050132", beneficiaryDisplayName);
                        throw new InvalidRequestDataException("IAM-2050132", LRB
                                .DEFAULT.getString("IAM-2050132", new Object[] { beneficiaryDisplayName }),
                                new Serializable[] { beneficiaryDisplayName });

                    }
                    else if (entity.getEntityKey() == null) // check for the entity key
                    {
                        String userKey = beneficiary.getBeneficiaryKey();
                        String beneficiaryDisplayName = requestUtil.getUserDisplayName(userKey);
                        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050131", beneficiaryDisplayName);
                        throw new InvalidRequestDataException("IAM-2050131", LRB
                                .DEFAULT.getString("IAM-2050131", new Object[] { beneficiaryDisplayName }),
                                new Serializable[] { beneficiaryDisplayName });

                    }

                    if (!entitySubTypeList.contains(entity.getEntitySubType()))
                    {
                        entitySubTypeList.add(entity.getEntitySubType());
                    }
                }

                // A null flag means no restriction, so mixed subtypes are rejected only when the
                // model explicitly sets the flag to false. For example, two entities of subtypes A
                // and B fail here, and two of subtype A pass.
                if (model.isEntitytypeInBulk() != null && !model.isEntitytypeInBulk())
                {
                    if (entitySubTypeList.size() > 1)
                    {
                        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050102", modelName);

                        throw new InvalidRequestDataException("IAM-2050102", LRB
                                .DEFAULT.getString("IAM-2050102", new Object[] { modelName }),
                                new Serializable[] { modelName });
                    }
                }

                for (final RequestBeneficiaryEntity entity : entities)
                {
                    final RequestDataSet dataSet = getRequestDataSet(entity);

                    // Without a data set, an entity is skipped only if it carries no entity data;
                    // data that has nothing to be checked against is rejected.
                    if (dataSet == null)
                    {
                        if (entity.getEntityData() != null)
                        {
                            Serializable[] params = { model.getName(), entity.getEntitySubType() };
                            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050055", params);

                            throw new InvalidRequestDataException("IAM-2050055", LRB
                                    .DEFAULT.getString("IAM-2050055", params), params);

                        }

                        continue;
                    }

                    final List<RequestBeneficiaryEntityAttribute> attributes = entity.getEntityData();

                    // Modify requests must name at least one attribute to change.
                    if (model.getOperation().equals("MODIFY") && (attributes == null || attributes.isEmpty()))
                    {
                        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050247");
                        throw new InvalidRequestDataException("IAM-2050247", LRB
                                .DEFAULT.getString("IAM-2050247"), null);
                    }

                    for (final RequestBeneficiaryEntityAttribute attribute : attributes)
                    {
                        validateBeneficiaryEntityAttribute(attribute, dataSet, result, isBulkRequest);
                    }

                    // check for the missing attributes
                    final String requestType = requestUtil.getRequestType(entity.getEntityType(), entity.getOperation());
                    final RequestModel requestModel = getRequestModel(requestType);

                    if (requestModel.isCreateRequest())
                    {
                        checkForMissingAttributes(dataSet, result);
                    }
                }
            }
        }

        // validate the target entities for entity modify request
        if (requestData.getTargetEntities() != null && requestData.getTargetEntities().size() > 0)
        {
            final List<RequestEntity> targetEntities = requestData.getTargetEntities();

            // check if valid request for non user requests & beneficiary exists
            if (!model.isBeneficiaryExists() && beneficiaries != null && beneficiaries.size() > 0)
            {
                RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050058", modelName);
                throw new InvalidRequestDataException("IAM-2050058",
                        LRB.DEFAULT.getString("IAM-2050058", new Object[] { modelName }), new Serializable[] { modelName });
            }

            // Counted over target entities only, independent of the beneficiary count above.
            final boolean isBulkRequest = targetEntities.size() > 1;

            // throw error if bulk disabled & target entities are more than 1
            if (isBulkRequest && !model.isBulk())
            {
                RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050067", modelName);
                throw new InvalidRequestDataException("IAM-2050067",
                        LRB.DEFAULT.getString("IAM-2050067", new Object[] { modelName }), new Serializable[] { modelName });
            }

            // validate the attributes of the target entities for user modify
            validateAttrsForUserModify(model, targetEntities, isBulkRequest);

            for (final RequestEntity entity : targetEntities)
            {
                // Same rule as for beneficiary entities: with no data set, only an entity without
                // entity data is allowed.
                final RequestDataSet dataSet = getRequestDataSet(entity);

                if (dataSet == null)
                {
                    if (entity.getEntityData() != null)
                    {
                        Serializable[] params = { model.getName(), entity.getEntitySubType() };
                        RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050055", params);
                        throw new InvalidRequestDataException("IAM-2050055", LRB
                                .DEFAULT.getString("IAM-2050055", params), params);

                    }

                    continue;
                }

                final List<RequestEntityAttribute> attributes = entity.getEntityData();

                for (final RequestEntityAttribute attribute : attributes)
                {
                    validateRequestEntityAttribute(attribute, dataSet, result, isBulkRequest);
                }

                // check for the missing attributes
                final String requestType = requestUtil.getRequestType(entity.getEntityType(), entity.getOperation());
                final RequestModel requestModel = getRequestModel(requestType);

                if (requestModel.isCreateRequest())
                {
                    checkForMissingAttributes(dataSet, result);
                }
            }
        }

        // add errors for the missing, system type & non-bulk attributes and throw the first error
        RequestServiceException ex = null;

        if (result.getMissingAttributes().size() > 0)
        {
            // Drops the first and last characters of the collection's string form. For a standard
            // list this removes the brackets, so [givenName, mail] becomes "givenName, mail".
            String mattrs = result.getMissingAttributes().toString()
                    .substring(1, result.getMissingAttributes().toString().length() - 1);

            result.addError(new OIMError("IAM-2050098",
                    LRB.DEFAULT.getString("IAM-2050098", new Object[] { mattrs }), new Serializable[] { mattrs }));
        }

        if (result.getSystemTypeAttributes().size() > 0)
        {
            String sattrs = result.getSystemTypeAttributes().toString()
                    .substring(1, result.getSystemTypeAttributes().toString().length() - 1);

            result.addError(new OIMError("IAM-2050117",
                    LRB.DEFAULT.getString("IAM-2050117", new Object[] { sattrs }), new Serializable[] { sattrs }));
        }

        if (result.getNonBulkAttributes().size() > 0)
        {
            String nattrs = result.getNonBulkAttributes().toString()
                    .substring(1, result.getNonBulkAttributes().toString().length() - 1);

            result.addError(new OIMError("IAM-2050057",
                    LRB.DEFAULT.getString("IAM-2050057", new Object[] { nattrs }), new Serializable[] { nattrs }));

        }

        // The exception takes its code, message and data from the first error in the list and also
        // carries the full list, so callers can show every problem.
        if (result.getErrors().size() > 0)
        {
            String errorCode = result.getErrors().get(0).getErrorCode();
            Serializable[] errorData = result.getErrors().get(0).getErrorData();
            String errorMessage = result.getErrors().get(0).getErrorMessage();


            RequestLogger.LOGGER.log(Level.SEVERE, errorCode, errorData);

            RequestServiceException e = new RequestServiceException(errorCode, errorMessage, errorData);
            e.setErrors(result.getErrors());

            throw e;
        }

    }

    /**
     * Returns null if either argument is null. An empty first message yields the second one alone;
     * otherwise they are joined by a newline, so "a" and "b" give "a\nb".
     */
    private String concatenateMessage(final String exceptionMessage, final String message)
    {
        if (exceptionMessage != null && message != null)
        {
            if (exceptionMessage.length() > 0)
            {
                return exceptionMessage.concat("\n").concat(message);
            }
            else
            {
                return message;
            }
        }

        return null;
    }

    /**
     * An attribute counts as missing when it is required and absent from the result's
     * required-attribute list. A name already listed as missing is not added again, so an
     * attribute missing on several entities appears once.
     */
    private void checkForMissingAttributes(final RequestDataSet dataSet, final RequestDataValidationResult result)
    {
        final List<AttributeReference> attrReferences = dataSet.getAttributeReference();

        // Attribute references and plain attributes are both checked and share the same name list,
        // so a name found in both is reported once.
        for (final AttributeReference attrReference : attrReferences)
        {
            boolean isRequired = isRequiredAttributeReference(attrReference);
            final String attrName = attrReference.getName();

            if (isRequired && !result.getRequiredAttributes().contains(attrName) &&
                    !result.getMissingAttributes().contains(attrName))
            {
                result.getMissingAttributes().add(attrName);
            }
        }

        final List<Attribute> attrs = dataSet.getAttribute();

        for (final Attribute attr : attrs)
        {
            boolean isRequired = isRequiredAttribute(attr);
            final String attrName = attr.getName();

            if (isRequired && !result.getRequiredAttributes().contains(attrName) &&
                    !result.getMissingAttributes().contains(attrName))
            {
                result.getMissingAttributes().add(attrName);
            }
        }

    }

    /**
     * A null required or system-type flag counts as false. System-type attributes are never
     * treated as required, even when they are marked required.
     */
    private boolean isRequiredAttributeReference(final AttributeReference attrReference)
    {
        final boolean isAttrRequired = attrReference.isRequired() != null ? attrReference.isRequired() : false;

        final boolean isSystemType = attrReference.isSystemType() != null ? attrReference.isSystemType() : false;

        if (isAttrRequired && !isSystemType)
        {
            return true;
        }

        return false;
    }

    /**
     * Unlike attribute references, plain attributes have no system-type exclusion; only a null
     * required flag counts as not required.
     */
    private boolean isRequiredAttribute(final Attribute attr)
    {
        final boolean isAttrRequired = attr.isRequired() != null ? attr.isRequired() : false;

        return isAttrRequired;
    }

}
