/*
 * Exposes entity-publication operations by delegating each one to the platform's
 * authorization-layer EntityPublicationService. Every method looks that service up through
 * Platform.getService on the call itself, casts it, and forwards its arguments unchanged,
 * returning whatever the service returns. The class keeps no state, so calls can come in any
 * order, and the service lookup is repeated each time.
 */
package oracle.iam.platformservice.impl;

import java.util.List;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.EntityPublication;
import oracle.iam.platform.authopss.vo.EntityPublicationSearchCriteria;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platformservice.api.EntityPublicationService;

public class EntityPublicationServiceImpl implements EntityPublicationService {

	

	@Override
	public List<EntityPublication> addEntityPublications(
			List<EntityPublication> entityPublications) {

		// Returns the platform service's list as it is; nothing here copies or checks it.
		return  ((oracle.iam.platform.authopss.api.EntityPublicationService) Platform
				.getService(oracle.iam.platform.authopss.api.EntityPublicationService.
						class)).addEntityPublications(entityPublications);



	}

	@Override
	public boolean removeEntityPublications(
			List<EntityPublication> entityPublications) {

		// The boolean result comes straight from the platform service, and no check is done here.
		return ((oracle.iam.platform.authopss.api.EntityPublicationService) Platform
				.getService(oracle.iam.platform.authopss.api.EntityPublicationService.
						class)).removeEntityPublications(entityPublications);



	}



	@Override
	public boolean updateEntityPublications(
			List<EntityPublication> updatedEntityPublications) {

		// The whole list goes through in one call; this class neither splits nor validates it.
		return ((oracle.iam.platform.authopss.api.EntityPublicationService) Platform
				.getService(oracle.iam.platform.authopss.api.EntityPublicationService.
						class)).updateEntityPublications(updatedEntityPublications);



	}

	@Override
	public List<EntityPublication> listEntityPublications(
			PolicyConstants.Resources entityType, String entityId, Map<String, Object> paramsMap) {

		// This overload has no OperationContext; it calls the platform's matching three-argument
		// method rather than supplying a default context.
		return ((oracle.iam.platform.authopss.api.EntityPublicationService) Platform
				.getService(oracle.iam.platform.authopss.api.EntityPublicationService.
						class)).listEntityPublications(entityType, entityId, paramsMap);



	}
	

	@Override
	public List<EntityPublication> listEntityPublications(
			PolicyConstants.Resources entityType, String entityId, Map<String, Object> paramsMap,OperationContext opContext ) {

		// Same lookup as above, with the caller's OperationContext passed through to the platform
		// call.
		return ((oracle.iam.platform.authopss.api.EntityPublicationService) Platform
				.getService(oracle.iam.platform.authopss.api.EntityPublicationService.
						class)).listEntityPublications(entityType, entityId, paramsMap,opContext);



	}
	

	@Override
	public List<EntityPublication> listEntityPublicationsInScope(
			PolicyConstants.Resources entityType, String scopeId, Map<String, Object> paramsMap) {

		// The scope lookup is keyed by scopeId instead of an entity id, and paramsMap goes through
		// untouched.
		return ((oracle.iam.platform.authopss.api.EntityPublicationService) Platform
				.getService(oracle.iam.platform.authopss.api.EntityPublicationService.
						class)).listEntityPublicationsInScope(entityType, scopeId, paramsMap);



	}
	
	@Override
	public List<EntityPublication> search(EntityPublicationSearchCriteria criteria, Map<String, Object> paramsMap) {

		// Criteria-based search; the criteria and paramsMap are both forwarded as given.
		return ((oracle.iam.platform.authopss.api.EntityPublicationService) Platform
				.getService(oracle.iam.platform.authopss.api.EntityPublicationService.
						class)).search(criteria, paramsMap);



	}


	@Override
	public List<EntityPublication> listEntityPublicationInScope(PolicyConstants.Resources entityType, String entityId, String scopeId, boolean includeHierarchy, Map<String, Object> paramsMap) {


		// Note the singular Publication in the name: this forwards to the platform's
		// listEntityPublicationInScope, combining the entity id, the scope id and the
		// includeHierarchy flag.
		return ((oracle.iam.platform.authopss.api.EntityPublicationService) Platform
				.getService(oracle.iam.platform.authopss.api.EntityPublicationService.
						class)).listEntityPublicationInScope(entityType, entityId, scopeId, includeHierarchy, paramsMap);

	}

	@Override
	public List<EntityPublication> addEntityPublications(
			List<EntityPublication> entityPublications,
            boolean publishDependentData) {

		// The publishDependentData flag is forwarded unchanged to the platform's two-argument add.
		return  ((oracle.iam.platform.authopss.api.EntityPublicationService) Platform
				.getService(oracle.iam.platform.authopss.api.EntityPublicationService.
						class)).addEntityPublications(entityPublications,publishDependentData);
		
		

	}

	@Override
	public boolean removeEntityPublications(
			List<EntityPublication> entityPublications,
            boolean unpublishDependentData) {

		// Removal counterpart of the call above; unpublishDependentData is forwarded unchanged.
		return ((oracle.iam.platform.authopss.api.EntityPublicationService) Platform
				.getService(oracle.iam.platform.authopss.api.EntityPublicationService.
						class)).removeEntityPublications(entityPublications,unpublishDependentData);
		
		

	}
	
}
