package oracle.iam.identity.rolemgmt.utils;

import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;

/**
 * Capability of a role data provider: gives the keys of the roles at the top of the role
 * hierarchy (those with no parent role), with paging.
 */
public interface RootNavigatable {

    /**
     * start and end bound the page of root role keys returned.
     */
    public RelationshipNavigateResult getRootKeys(long start, long end);
}
