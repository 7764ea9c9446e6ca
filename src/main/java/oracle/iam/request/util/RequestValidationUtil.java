/*
 * Checks the caller-supplied additional attributes of a request and throws a
 * RequestServiceException at the first bad attribute. validateAdditionalRequestData checks three
 * levels in turn: request-level template attributes, then each target entity's attributes, then
 * each beneficiary's entity attributes. Each item goes to a private checker for its kind. Every
 * checker logs the IAM message key at SEVERE before throwing, so the log line and the exception
 * carry the same code. All methods are static and share only a length-limit constant, so they may
 * be called in any order.
 */
package oracle.iam.request.util;

import java.io.Serializable;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.impl.RequestLogger;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestConstants;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.request.vo.RequestTemplateAttribute;

/**
 * RequestValidationUtil is a utility class for validating Request
 * attributes/data
 * 
 * 
 */
public class RequestValidationUtil {


    /**
     * Upper bound passed to isLengthValid for target and beneficiary entity attribute values;
     * request-level template attributes are never length checked.
     */
    private static final int MAX_VALUE_LENGTH = 4000;

    /**
     * Validate additional data provided at Request level, for Target
     * Entities and for beneficiary level entities
     * 
     * @param requestData
     *            RequestData
     * @throws RequestServiceException
     */
    public static void validateAdditionalRequestData(RequestData requestData)
            throws RequestServiceException {

        // Runs first, so a bad request-level attribute is reported before any entity is looked at;
        // the callee accepts a null list.
        validateAdditionalRequestAttributes(requestData
                .getAdditionalAttributes());
        // The callee already returns on null, so this guard only skips the call for a null or
        // empty list.
        if (requestData.getTargetEntities() != null
                && !requestData.getTargetEntities().isEmpty()) {

            validateAdditionalDataInTargetEntites(requestData
                    .getTargetEntities());
        }

        // Beneficiaries are walked inline with the same per-attribute checks as
        // validateAdditionalDataInBeneficiaryEntities. Each beneficiary's target entity list and
        // each entity's additional data are iterated without null guards, so they must be non-null
        // when beneficiaries are present.
        if (requestData.getBeneficiaries() != null
                && !requestData.getBeneficiaries().isEmpty()) {
            // validate Beneficiary Entity Level Information
            for (Beneficiary beneficiary : requestData.getBeneficiaries()) {

                for (RequestBeneficiaryEntity entity : beneficiary
                        .getTargetEntities()) {
                    for (RequestBeneficiaryEntityAttribute attribute : entity
                            .getAdditionalEntityData()) {
                        validateAdditionalBeneficiaryEntityAttribute(attribute);
                    }
                }

            }
        }

    }

    /**
     * Checks if the Generic Request attributes provided are valid, i.e. have
     * a name and a type
     * 
     * @param additionalAttributes
     *            List<RequestTemplateAttribute>
     * @throws RequestServiceException
     */
    public static void validateAdditionalRequestAttributes(
            List<RequestTemplateAttribute> additionalAttributes)
            throws RequestServiceException {
        // A null or empty list passes; attributes are checked in list order and the first failure
        // ends the loop, so later attributes are not examined.
        if (null != additionalAttributes) {
            for (RequestTemplateAttribute requestTemplateAttribute : additionalAttributes) {
                validateAdditionalRequestAttribute(requestTemplateAttribute);
            }
        }
    }

    /**
     *
     * @param attribute
     *            RequestEntityAttribute
     * @throws RequestServiceException
     */
    private static void validateAdditionalTargetEntityAttribute(
            RequestEntityAttribute attribute)
            throws RequestServiceException {

        // Checks run in a fixed order: name, type, value, length, then the two warning-only flags.
        // The first failure throws, so an attribute with no name and a bad value reports only
        // IAM-2053004. The name is put into the message even when null or empty, and this
        // exception carries no params array. The attribute itself must be non-null.
        if (attribute.getName() == null || attribute.getName().isEmpty()) {
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2053004",
                    attribute.getName());
            throw new RequestServiceException(
                    "IAM-2053004",
                    LRB.DEFAULT.getString("IAM-2053004",
                            new Object[] { attribute.getName() }), null);
        }

        // A missing type is rejected before the value check; the name is attached as the single
        // exception parameter.
        if (attribute.getType() == null) {
            Serializable[] params = new Serializable[] { attribute.getName() };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2053005",
                    attribute.getName());
            throw new RequestServiceException(
                    "IAM-2053005",
                    LRB.DEFAULT.getString("IAM-2053005",
                            new Object[] { attribute.getName() }), params);

        }
        // The array of value, name and type, in that order, both formats the localized message and
        // becomes the exception's parameters.
        if (attribute.isValueValid() == false) {
            Serializable[] params = new Serializable[] { attribute.getValue(),
                    attribute.getName(), attribute.getType() };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2053006", params);
            throw new RequestServiceException(
                    "IAM-2053006",
                    LRB.DEFAULT.getString("IAM-2053006", params), params);
        }

        // Every entity attribute is held to the same 4000 limit; on failure only the name is
        // reported, not the long value.
        if (attribute.isLengthValid(RequestValidationUtil.MAX_VALUE_LENGTH) == false) {
            Serializable[] params = new Serializable[] { attribute.getName() };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2053007",
                    attribute.getName());
            throw new RequestServiceException(
                    "IAM-2053007",
                    LRB.DEFAULT.getString("IAM-2053007",
                            new Object[] { attribute.getName() }), params);
        }
        // Masked attributes are accepted: IAM-2053008 is logged at WARNING and the method carries
        // on without throwing.
        if (attribute.isMasked()) {
            Serializable[] params = new Serializable[] { attribute.getName() };
            RequestLogger.LOGGER.log(Level.WARNING, "IAM-2053008",
                    attribute.getName());
        }
        // MLS attributes are also only logged, as IAM-2053009 at WARNING; if both flags are set,
        // both warnings appear.
        if (attribute.isMLS()) {
            Serializable[] params = new Serializable[] { attribute.getName() };
            RequestLogger.LOGGER.log(Level.WARNING, "IAM-2053009",
                    attribute.getName());
        }
    }

    /**
     *
     * @param attribute
     *            RequestBeneficiaryEntityAttribute
     * @throws RequestServiceException
     */
    private static void validateAdditionalBeneficiaryEntityAttribute(
            RequestBeneficiaryEntityAttribute attribute)
            throws RequestServiceException {

        // Uses the same sequence and IAM codes as the target-entity checker, applied to
        // beneficiary entity attributes, so the two produce matching errors for matching faults.
        if (attribute.getName() == null || attribute.getName().isEmpty()) {
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2053004",
                    attribute.getName());
            throw new RequestServiceException(
                    "IAM-2053004",
                    LRB.DEFAULT.getString("IAM-2053004",
                            new Object[] { attribute.getName() }), null);
        }

        if (attribute.getType() == null) {
            Serializable[] params = new Serializable[] { attribute.getName() };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2053005",
                    attribute.getName());
            throw new RequestServiceException(
                    "IAM-2053005",
                    LRB.DEFAULT.getString("IAM-2053005",
                            new Object[] { attribute.getName() }), params);

        }
        // As for target entities, value, name and type go into both the message and the exception
        // parameters.
        if (attribute.isValueValid() == false) {
            Serializable[] params = new Serializable[] { attribute.getValue(),
                    attribute.getName(), attribute.getType() };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2053006", params);
            throw new RequestServiceException(
                    "IAM-2053006",
                    LRB.DEFAULT.getString("IAM-2053006", params), params);
        }

        if (attribute.isLengthValid(RequestValidationUtil.MAX_VALUE_LENGTH) == false) {
            Serializable[] params = new Serializable[] { attribute.getName() };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2053007",
                    attribute.getName());
            throw new RequestServiceException(
                    "IAM-2053007",
                    LRB.DEFAULT.getString("IAM-2053007",
                            new Object[] { attribute.getName() }), params);
        }
        // Warning-only, as in the target-entity checker: masked or MLS beneficiary attributes
        // still pass.
        if (attribute.isMasked()) {
            Serializable[] params = new Serializable[] { attribute.getName() };
            RequestLogger.LOGGER.log(Level.WARNING, "IAM-2053008",
                    attribute.getName());
        }
        if (attribute.isMLS()) {
            Serializable[] params = new Serializable[] { attribute.getName() };
            RequestLogger.LOGGER.log(Level.WARNING, "IAM-2053009",
                    attribute.getName());
        }
    }

    /**
     *
     * @param attribute
     *            RequestTemplateAttribute
     * @throws RequestServiceException
     */
    private static void validateAdditionalRequestAttribute(
            RequestTemplateAttribute attribute)
            throws RequestServiceException {

        // The certification id may not be passed as an additional attribute
        if (RequestConstants.CERTIFICATION_ID.equals(attribute.getName())) {
            
            // Logged with no argument because the rejected name is always the fixed constant.
            // equals is called on the constant, so a null name falls through to the name check
            // below instead of failing here.
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2053003");
           
            RequestServiceException e = new RequestServiceException(
                    "IAM-2053003",
                    LRB.DEFAULT.getString("IAM-2053003"), null);
            // Unlike the other exceptions in this class, the localized text is also stored through
            // setErrorMessage before throwing.
            e.setErrorMessage(LRB.DEFAULT.getString("IAM-2053003"));
            throw e;
        }
        
        // Template attributes get only the name and type checks; their value, length, masked and
        // MLS state are not inspected.
        if (attribute.getName() == null || attribute.getName().isEmpty()) {
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2053004",
                    attribute.getName());
            throw new RequestServiceException(
                    "IAM-2053004",
                    LRB.DEFAULT.getString("IAM-2053004",
                            new Object[] { attribute.getName() }), null);
        }

        if (attribute.getType() == null) {
            Serializable[] params = new Serializable[] { attribute.getName() };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2053005",
                    attribute.getName());
            throw new RequestServiceException(
                    "IAM-2053005",
                    LRB.DEFAULT.getString("IAM-2053005",
                            new Object[] { attribute.getName() }), params);

        }

    }

    /**
     * Validates the additional attribute data of Request or child request
     * target entities
     * 
     * @param entities
     *            List<RequestEntity>
     * @throws RequestServiceException
     */
    public static void validateAdditionalDataInTargetEntites(
            List<RequestEntity> entities) throws RequestServiceException {
        // A null list is accepted, but each entity's additional data list is iterated directly and
        // so must be non-null.
        if (entities == null) {
            return;
        }
        // Stops at the first invalid attribute of any entity, so a call reports at most one error.
        for (RequestEntity entity : entities) {
            for (RequestEntityAttribute attribute : entity
                    .getAdditionalEntityData()) {
                validateAdditionalTargetEntityAttribute(attribute);
            }
        }
    }

    /**
     * Validates the additional attribute data of beneficiary level entities
     * 
     * @param beneficiaryEntities
     *            List<RequestBeneficiaryEntity>
     * @throws RequestServiceException
     */
    public static void validateAdditionalDataInBeneficiaryEntities(
            List<RequestBeneficiaryEntity> beneficiaryEntities)
            throws RequestServiceException {
        // Same contract as validateAdditionalDataInTargetEntites, but each attribute goes through
        // the beneficiary checker. validateAdditionalRequestData does not call this method; it
        // walks beneficiaries itself.
        if (beneficiaryEntities == null) {
            return;
        }
        for (RequestBeneficiaryEntity entity : beneficiaryEntities) {
            for (RequestBeneficiaryEntityAttribute attribute : entity
                    .getAdditionalEntityData()) {
                validateAdditionalBeneficiaryEntityAttribute(attribute);
            }
        }

    }

}
