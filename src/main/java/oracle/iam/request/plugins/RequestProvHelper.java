/*
 * Declares the lookups that a provisioning helper gives the request engine: resources and
 * selectable entities for beneficiary keys, IT resource instances, lookup values, descriptive
 * data, application instance and entitlement keys and names, and catalog metadata. It also
 * declares a check of a request's entitlement application instances and a lookup of the entity
 * that a beneficiary entity depends on. The interface holds no state and fixes no call order; what
 * the filter and search maps may contain is left to each implementation.
 */
package oracle.iam.request.plugins;

import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestEntity;

/**
 * Plug-in point that helps the request engine with provisioning data of requests.
 */
public interface RequestProvHelper {

    /**
     * Beneficiaries come as an array of keys that share one beneficiary type.
     */
    Map<String, String> getResources(long[] beneficiaryKeys, String beneficiaryType, String templateName, Map<String, Object> filterMap) throws RequestServiceException;

    Map<String, List<RequestEntity>> getEntitiesForSelection(long[] beneficiaryKeys, List<String> entityTypes, String modelName, Set<String> retAttr, Map<String, Object> searchParams) throws RequestServiceException;

    Map<String, String> getITResourceInstances(Map attributeMap) throws RequestServiceException;

    Map<String, String> getLookupCodeValues(String lookupCode, Map<String, String> filterMap) throws RequestServiceException;

    Map<String, String> getResourceDescriptiveData(List<String> entityKeys) throws RequestServiceException;

    /**
     * This method and the three after it have the same signatures as those of
     * ApprovalPolicyUIHelper, so one class can implement both interfaces with a single set of
     * these methods.
     */
    Map<String, String> getObjKeyAndName(String objsearch);

    Map<String, String> getResourceAttr(String entitykey);

    Set<String> getResourceKeys(String resName);

    Set<String> getApplicationInstanceKeys(String appInstanceNm);

    String getResourceName(String objkey);

    List<String> lookUpResource(String type, String name);

    List<String> lookUpResourceTypes();

    /**
     * The application instance lookups, the catalog metadata lookup and getEntitlementDisplayName
     * declare plain Exception, so callers must catch more broadly than RequestServiceException.
     */
    Map<String, String> getAppInstanceKeyAndName(String appInstanceSearch) throws Exception;

    Map<String, String> getAppInstanceKeyAndDisplayName(String appInstanceSearch) throws Exception;

    String getAppInstanceDisplayName(String appKey) throws Exception;

    String getAppInstanceName(String appKey) throws Exception;

    Map<String, String> getCatalogMetaDataDefinitionAttribute() throws Exception;

    List<String> getApplicationInstanceKeysForAccounts(List<String> accountKeys) throws RequestServiceException;

    List<String> getEntitlementKeysForInstances(List<String> entitlementInstanceKeys) throws RequestServiceException;

    String getEntitlementDisplayName(String entKey) throws Exception;

    void validateEntitlementAppInstances(Request request) throws RequestServiceException;

    /**
     * Takes the dependent entity and gives back the one it depends on.
     */
    RequestBeneficiaryEntity getDependsOnEntity(RequestBeneficiaryEntity dependentEntity) throws RequestServiceException;
}
