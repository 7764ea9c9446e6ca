/*
 * Contract for reading resource types and resources by id, by type or by risk.
 */
package oracle.iam.oimcommon.api;

import java.util.List;
import oracle.iam.oimcommon.vo.Resource;
import oracle.iam.oimcommon.vo.ResourceType;

/**
 * ResourceService.
 */
public interface ResourceService {

    List<String> getAllResourceTypeNames();

    List<ResourceType> getAllResourceTypes();

    ResourceType getResourceTypeByAttributeId(Long attributeId);

    List<Resource> getResourcesByType(Long resourceTypeId);

    List<Resource> getResourcesByIds(List<Long> resourceIds);

    /**
     * Boxed Integer risk, so null can be passed alongside the id list.
     */
    List<Resource> getFilteredResources(List<Long> resourceIds, Integer itemRisk);

    List<Long> getCertifiableResourceTypeIds();
}
