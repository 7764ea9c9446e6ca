/*
 * Extends the platform IDS data provider so that an organization-scope obligation is turned into
 * the set of role IDs published to the scoped organizations. Each organization without hierarchy
 * gets one publication query. Each organization with hierarchy gets a hierarchy query, plus one
 * query per descendant organization through loadDescendantOrgPublications. All publications are
 * gathered in one list, and their entity IDs are added to the caller's set.
 */
package oracle.iam.identity.impl.provider.ids;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.iam.identity.orgmgmt.utils.OrganizationManagerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.EntityPublicationService;
import oracle.iam.platform.authopss.api.OrganizationScopeObligation;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.EntityPublication;

public class IDSDataProvider extends oracle.iam.platform.entitymgr.provider.ids.IDSDataProvider {

	protected void processScope(Object obligation, HashSet all) {
		OrganizationScopeObligation scope = (OrganizationScopeObligation) obligation;
		Set<String> horgs = scope.getOrganizationsWithHierarchy();
		Set<String> sorgs = scope.getOrganizationsWithOutHierarchy();
		EntityPublicationService eps = Platform.getService(EntityPublicationService.class);
		List<EntityPublication> epList = new ArrayList<EntityPublication>();
		List<EntityPublication> epListTotal = new ArrayList<EntityPublication>();
		// list for specific org's without children
		for (String orgKey : sorgs) {
			epList = eps.listEntityPublicationsInScope(PolicyConstants.Resources.ROLE, orgKey, null);
			epListTotal.addAll(epList);
		}
		// listing for org's hierarchies
		for (String orgKey : horgs) {
			// Descendant publications are also appended to epListTotal, so a role published to
			// both a parent and a child appears twice in the list; adding to the HashSet below
			// collapses the repeat.
			epList = eps.listEntityPublicationInScope(PolicyConstants.Resources.ROLE, null, orgKey, true, null);
			epListTotal.addAll(epList);
			loadDescendantOrgPublications(epListTotal, orgKey, eps);
		}
		for (EntityPublication ep : epListTotal) {
			String roleKey = ep.getEntityId();
			all.add(roleKey);
		}

	}

	public void loadDescendantOrgPublications(List<EntityPublication> epListTotal, String orgKey,
			EntityPublicationService eps) {

		List<String> descendantOrgIds = OrganizationManagerUtils.getDescendentOrgIds(orgKey);
		List<EntityPublication> allChildOrgPubs = new ArrayList<EntityPublication>();
		for (String childOrgId : descendantOrgIds) {
			List<EntityPublication> childOrgPub = eps.listEntityPublicationsInScope(PolicyConstants.Resources.ROLE, childOrgId, null);
			allChildOrgPubs.addAll(childOrgPub);
		}
		// The method appends to the caller's list rather than returning a new one, so processScope
		// relies on this side effect.
		epListTotal.addAll(allChildOrgPubs);

	}

}
