// Stand-in for the host platform's EntityPublication: the publication of an entity to an organization (its scope), with or without the sub-organizations.
package oracle.iam.platform.authopss.vo;

import java.io.Serializable;

import oracle.iam.platform.authopss.api.PolicyConstants;

/**
 * The publication of an entity to an organization (its scope), with or without the sub-organizations.
 */
public class EntityPublication implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entityId;
    private PolicyConstants.Resources entityType;
    private Long scopeId;
    private boolean hierarchicalScope;
    private String scopeName;

    public EntityPublication(String entityId, PolicyConstants.Resources entityType, Long scopeId,
            boolean hierarchicalScope) {
        this.entityId = entityId;
        this.entityType = entityType;
        this.scopeId = scopeId;
        this.hierarchicalScope = hierarchicalScope;
    }

    public String getEntityId() {
        return entityId;
    }

    public PolicyConstants.Resources getEntityTypeAsEnum() {
        return entityType;
    }

    public String getScopeId() {
        return String.valueOf(scopeId);
    }

    public Long getScopeIdAsLong() {
        return scopeId;
    }

    /**
     * The resource type of the scope: publications are made to organizations.
     */
    public String getScopeType() {
        return PolicyConstants.Resources.ORGANIZATION.getId();
    }

    public String getScopeName() {
        return scopeName;
    }

    public void setScopeName(String scopeName) {
        this.scopeName = scopeName;
    }

    public boolean isHierarchicalScope() {
        return hierarchicalScope;
    }
}
