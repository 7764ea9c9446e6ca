/*
 * Implements ResourceService without reading any data. Each list method returns the shared
 * immutable empty list and the lookup by attribute id returns null, whatever arguments it gets.
 */
package oracle.iam.oimcommon.impl;

import java.util.Collections;
import java.util.List;

import oracle.iam.oimcommon.api.ResourceService;
import oracle.iam.oimcommon.vo.Resource;
import oracle.iam.oimcommon.vo.ResourceType;

public class ResourceServiceImpl implements ResourceService {

	@Override
	public List<String> getAllResourceTypeNames() {
		// Collections.emptyList() is immutable, so a caller that adds to the result gets
		// UnsupportedOperationException.
		return Collections.emptyList();
	}

	@Override
	public List<ResourceType> getAllResourceTypes() {
		return Collections.emptyList();
	}

	@Override
	public ResourceType getResourceTypeByAttributeId(Long attributeId) {
		// Callers must handle null, because no attribute id ever resolves to a type here.
		return null;
	}

	@Override
	public List<Resource> getResourcesByType(Long resourceTypeId) {
		return Collections.emptyList();
	}

	@Override
	public List<Resource> getResourcesByIds(List<Long> resourceIds) {
		return Collections.emptyList();
	}

	@Override
	public List<Resource> getFilteredResources(List<Long> resourceIds,
			Integer itemRisk) {
		return Collections.emptyList();
	}

	@Override
	public List<Long> getCertifiableResourceTypeIds() {
		return Collections.emptyList();
	}

}
