/*
 * Fills a policy-engine ValueObject with role data for approval evaluation. The input name given
 * at construction decides the path: a stored role is loaded under "existingRole." keys, and the
 * requested role under "role." keys. buildVO saves the request in a field, and every helper then
 * reads keys from that request's first beneficiary or first target entity, depending on whether
 * the request model declares beneficiaries. Without beneficiaries, new-role values come from the
 * target entity's attribute data, resolved through its request data set. Catalog values go under
 * their own catalog prefixes.
 */
package oracle.iam.request.approval.evaluation.impl;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.policyengine.vo.ValueObject;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.approval.evaluation.PolicyEngineInputVOBuilder;
import oracle.iam.request.approval.evaluation.exception.PolicyEngineInputVOBuilderException;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.impl.RequestEngine;
import oracle.iam.request.impl.RequestLogger;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;

/**
 * The RoleInputVOBuilder class transforms the data related to Role to a ValueObject, specific to Role
 * entity type.
 */
public class RoleInputVOBuilder implements PolicyEngineInputVOBuilder {
    /**
     * Input name this builder serves; the constructor uses only its "existing" prefix to set
     * isExistingEntity.
     */
    private String allowedInput;
    /**
     * Replaced at the start of each buildVO call; the helpers read the request from here instead
     * of taking it as a parameter.
     */
    private Request request;
    private boolean isExistingEntity;

    /**
     * Key prefixes in the ValueObject: the requested role's attributes use "role." and its catalog
     * values "role.catalog.", while the stored role uses the "existingRole." forms.
     */
    private static final String ROLE_PREFIX = "role.";
    private static final String ROLE_CATALOG_PREFIX = "role.catalog.";

    private static final String EXISTING_ROLE_PREFIX = "existingRole.";
    private static final String EXISTING_ROLE_CATALOG_PREFIX = "existingRole.catalog.";

    /**
     * Leaves allowedInput null and isExistingEntity false, so buildVO takes the requested-role
     * path.
     */
    public RoleInputVOBuilder() {}

    /**
     * allowedInput must be non-null or startsWith throws; "existingRole" gives true, "role" gives
     * false.
     */
    RoleInputVOBuilder(String allowedInput) {
        this.allowedInput = allowedInput;
        this.isExistingEntity = allowedInput.startsWith("existing");
    }

    @Override
    public ValueObject buildVO(ValueObject inputVO, Request request) throws PolicyEngineInputVOBuilderException {
        RequestLogger.LOGGER.entering(getClass().getName(), "buildVO");

        // Must be set before either populate method runs, since getRequestModel and the key
        // lookups read this field.
        this.request = request;

        if (isExistingEntity)
            inputVO = populateExistingRoleData(inputVO);
        else
            inputVO = populateRoleData(inputVO);

        RequestLogger.LOGGER.exiting(getClass().getName(), "buildVO");

        return inputVO;
    }

    /**
     * Populate the input data of an existing role, using the "existingRole." prefix.
     * On success, returns ValueObject
     */
    private ValueObject populateExistingRoleData(ValueObject inputVO) throws PolicyEngineInputVOBuilderException {
        RequestLogger.LOGGER.entering(getClass().getName(), "populateVOWithExistingRoleData");

        String roleKey = null;

        // With beneficiaries the key comes from the first beneficiary's first target entity; an
        // empty list makes get(0) throw IndexOutOfBoundsException.
        if (getRequestModel().isBeneficiaryExists()) {
            roleKey = request.getBeneficiaries().get(0).getTargetEntities().get(0).getEntityKey();
        } else {
            roleKey = request.getTargetEntities().get(0).getEntityKey();
            // Catalog metadata for the stored role is added only on this no-beneficiary path.
            populateExistingRoleCatalogMetadata(inputVO, roleKey, request.getTargetEntities().get(0).getRequestEntityType());
        }

        RequestLogger.LOGGER.fine("RoleInputVOBuilder: Populating existing data for rolekey: " + roleKey);

        // Loads the stored Role by key and writes its attributes under "existingRole." keys.
        inputVO = InputVOBuilderUtil.populateExistingEntityData("Role", roleKey, inputVO, EXISTING_ROLE_PREFIX);

        RequestLogger.LOGGER.exiting(getClass().getName(), "populateVOWithExistingRoleData");
        return inputVO;
    }

    /**
     * Populate the input data of the requested role, using the "role." prefix.
     * On success, returns ValueObject
     */
    private ValueObject populateRoleData(ValueObject inputVO) throws PolicyEngineInputVOBuilderException {
        RequestLogger.LOGGER.entering(getClass().getName(), "populateVOWithRoleData");
        RequestModel model = getRequestModel();

        // The beneficiary path loads the stored role by key but files it under the "role." prefix,
        // not the existing-role one.
        if (model.isBeneficiaryExists()) {
            String roleKey = request.getBeneficiaries().get(0).getTargetEntities().get(0).getEntityKey();
            RequestLogger.LOGGER.fine("RoleInputVOBuilder: Populating Details for rolekey: " + roleKey);
            inputVO = InputVOBuilderUtil.populateExistingEntityData("Role", roleKey, inputVO, ROLE_PREFIX);
        } else {
            RequestLogger.LOGGER.fine("RoleInputVOBuilder: Populating Role details from request");
            inputVO = populateRoleDataFromRequest(inputVO);
        }

        RequestLogger.LOGGER.exiting(getClass().getName(), "populateVOWithRoleData");

        return inputVO;
    }

    private RequestModel getRequestModel() throws PolicyEngineInputVOBuilderException {
        RequestService reqservice = Platform.getService(RequestService.class);
        RequestModel model = null;

        try {
            // Model is looked up by the request's model name; its beneficiary flag steers both
            // populate methods.
            model = reqservice.getModel(request.getRequestModelName());
        } catch (RequestServiceException e) {
            // Message parameters are the first beneficiary's target entity type and the service
            // error text.
            Serializable[] params =
                {request.getBeneficiaries().get(0).getTargetEntities().get(0).getRequestEntityType(),
                 e.getMessage()};
            RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2053029", params), e);
            throw new PolicyEngineInputVOBuilderException(LRB.DEFAULT.getString("IAM-2053029", params), e);

        }
        return model;
    }

    /**
     * Populate Role data from the entity data of the request.
     * On success, returns ValueObject
     */
    private ValueObject populateRoleDataFromRequest(ValueObject inputVO) throws PolicyEngineInputVOBuilderException {
        RequestLogger.LOGGER.entering(getClass().getName(), "populateVOWithRoleDataFromRequest");

        String roleKey = request.getTargetEntities().get(0).getEntityKey();
        RequestLogger.LOGGER.fine("Populating Role Details from Request for roleKey: " + roleKey);
        try {
            RequestService reqService = Platform.getService(RequestService.class);
            // The data set describes the target entity's attributes and is used to resolve each
            // request attribute name to a reference.
            RequestDataSet reqDataSet = reqService.getRequestDataSet(request.getTargetEntities().get(0));
            // Loaded lazily, at most once per call, and only if some attribute passes the filter
            // below.
            Map<String, AttributeDefinition> attrDefMap = null;
            for (RequestEntityAttribute curreqentityattr : request.getTargetEntities().get(0).getEntityData()) {
                // A null reference means the attribute is unknown to the data set and is skipped.
                AttributeReference attrRef = RequestEngine.getfeatureEngine().getAttributeReference(curreqentityattr.getName(), reqDataSet);

                if (attrRef != null) {
                    List<AttributeReference> child = attrRef.getAttributeReference();

                    // A "Catalog Attributes" reference has its children copied to catalog keys; if
                    // its child list is non-empty the filter below then skips it.
                    if ("Catalog Attributes".equalsIgnoreCase(attrRef.getName())) {
                        populateRoleCatalogMetadata(inputVO, curreqentityattr, child);
                    }

                    // Null Boolean flags count as false; isMultiValued is unboxed directly.
                    boolean ismasked = attrRef.isMasked() == null ? false : attrRef.isMasked();
                    boolean isMultiValued = attrRef.isMultiValued();
                    boolean issystemtype = attrRef.isSystemType() == null? false: attrRef.isSystemType();

                    // Only leaf attributes that are neither masked nor system type are copied. For
                    // example, no child references, isMasked null and isSystemType false passes.
                    if (child.size() <= 0 && !ismasked && !(issystemtype)) {
                        if (null == attrDefMap)
                            attrDefMap = Utils.getEntityAttrsDef("Role");
                        Object value = null;
                        // Multi-valued attributes pass their whole value list, others a single
                        // value.
                        if (isMultiValued)
                            value = curreqentityattr.getValues();
                        else
                            value = curreqentityattr.getValue();

                        // Stored under "role." using the reference's attribute name rather than
                        // the request attribute name.
                        InputVOBuilderUtil.populateVOAttributes("Role", attrRef.getAttrRef(), value, inputVO, ROLE_PREFIX, attrDefMap, roleKey);
                    }

                }

            }

        } catch (RequestServiceException e) {
            // Failures fetching the data set are logged at SEVERE and rethrown wrapped, with
            // "Role" as the entity name.
            Serializable[] params = { "Role", e.getMessage() };
            RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2053028", params), e);
            throw new PolicyEngineInputVOBuilderException(LRB.DEFAULT.getString("IAM-2053028", params), e);

        }

        RequestLogger.LOGGER.fine("RoleInputVOBuilder: Populated role data from Request successfully.");
        RequestLogger.LOGGER.exiting(getClass().getName(), "populateVOWithRoleDataFromRequest");
        return inputVO;
    }

    private void populateRoleCatalogMetadata(ValueObject inputVO, RequestEntityAttribute parentAttr, List<AttributeReference> childAttrRefs) {
        // For each child value, the name is replaced by the attrRef of a child reference with the
        // same name (the last match wins), then mapped to a catalog metadata name.
        for (RequestEntityAttribute childAttr : parentAttr.getChildAttributes()) {
            String childAttrName = childAttr.getName();
            for (AttributeReference childAttrRef : childAttrRefs) {
                if (childAttrName.equals(childAttrRef.getName()))
                    childAttrName = childAttrRef.getAttrRef();
            }
            // check if the child attribute name can be mapped to a corresponding CatalogMetaData column
            try {
                // If mapping throws, the name from the previous step is kept and the failure is
                // only logged at FINE.
                childAttrName = Catalog.getMetadataForAttributeName(childAttrName);
            } catch (Exception e) {
                RequestLogger.LOGGER.fine("RoleInputVOBuilder: Exception while mapping " + childAttrName + " to corresponding Catalog Metadata attribute.");
            }

            // Key is "role.catalog." plus the resolved name, holding the child's single value.
            inputVO.put(ROLE_CATALOG_PREFIX + childAttrName, childAttr.getValue());
        }
    }

    /**
     * The returned ValueObject is not used by populateExistingRoleData.
     */
    private ValueObject populateExistingRoleCatalogMetadata(ValueObject inputVO, String roleKey, OIMType type) throws PolicyEngineInputVOBuilderException {
        return InputVOBuilderUtil.populateInputVOWithCatalogMetaData(roleKey, inputVO, type, EXISTING_ROLE_CATALOG_PREFIX);
    }

}
