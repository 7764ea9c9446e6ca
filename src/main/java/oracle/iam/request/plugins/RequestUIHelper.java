/*
 * Declares what the request screens ask of a helper: beneficiary searches, allowed resources and
 * entity types for the chosen users, entities offered for selection and their details, lookup
 * values, IT resource instances, resource dependencies and a user's UDF attributes. Several
 * methods take raw Map parameters, so the compiler checks neither their keys nor their value
 * types. The interface holds no state and fixes no order of calls.
 */
package oracle.iam.request.plugins;

import Thor.API.tcResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.template.vo.EntityType;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestEntity;

/**
 * Plug-in point that gives the user interface what it needs about requests.
 */
public interface RequestUIHelper {

    List<Beneficiary> getBeneficiaries(String beneficiaryType, SearchCriteria criteria, Set<String> retAttrs, HashMap<String, Object> configParams) throws RequestServiceException;

    /**
     * Takes user keys as a string array, unlike the long arrays of beneficiary keys that
     * getEntityTypes and getEntitiesForSelection take.
     */
    List<String> getAllowedResources(String operation, String[] userKeys, Map map);

    Map<String, String> getEntityTypes(long[] beneficiaryKeys, String beneficiaryType, String templateName, Map filterMap) throws RequestServiceException;

    /**
     * Returns nothing: its results go into the resources map that the caller passes in, built from
     * the table data and the entity types.
     */
    void addToResources(Map<String, String> resources, tcResultSet tableData, List<EntityType> entityTypes) throws RequestServiceException;

    List<Beneficiary> getBeneficiariesForEntity(String beneficiaryType, long objectKey, Map filterMap) throws RequestServiceException;

    /**
     * Two overloads: this one works from beneficiary keys and a filter map and returns entity
     * lists under string keys; the next takes a search criteria object and returns one flat list
     * with no beneficiaries.
     */
    Map<String, List<RequestEntity>> getEntitiesForSelection(long[] beneficiaryKeys, List<String> entityTypes, String modelName, Set<String> retAttrs, Map filterMap) throws RequestServiceException;

    List<RequestEntity> getEntitiesForSelection(List<String> entityTypes, String modelName, Set<String> retAttrs, SearchCriteria criteria) throws RequestServiceException;

    RequestEntity getEntityDetails(RequestEntity requestEntity, String modelName) throws RequestServiceException;

    RequestBeneficiaryEntity getBeneficiaryEntityDetails(RequestBeneficiaryEntity requestEntity) throws RequestServiceException;

    Map<String, String> getResourceDescriptiveData(List<String> entityKeys) throws RequestServiceException;

    Map<String, String> getLookupCodeValues(String lookupCode, Map<String,String> filterMap) throws RequestServiceException;

    Map<String, String> getITResourceInstances(Map attributeMap) throws RequestServiceException;

    /**
     * Overloaded: this form maps resource keys to strings, while the next gives back beneficiaries
     * for the same resource keys.
     */
    Map<String,String> getResourceDependencies(List<String> resourceKeys) throws RequestServiceException;

    List<Beneficiary> getResourceDependencies(List<String> resourceKeys, List<Beneficiary> beneficiaries) throws RequestServiceException;

    Map<String,String> getUserUDFattributes(String userKey)throws RequestServiceException;
}
