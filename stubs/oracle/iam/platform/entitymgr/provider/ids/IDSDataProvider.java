// Stand-in for the host platform's IDSDataProvider: the data provider that keeps entities in an identity directory service.
package oracle.iam.platform.entitymgr.provider.ids;

import java.util.HashSet;

import oracle.iam.platform.entitymgr.provider.ldap.LDAPDataProvider;

/**
 * The data provider that keeps entities in an identity directory service: a directory data
 * provider whose subclass resolves an organization scope into the keys it covers.
 */
public abstract class IDSDataProvider extends LDAPDataProvider {

    /**
     * Adds to the set the keys of the entities in the scope of the obligation.
     */
    protected abstract void processScope(Object obligation, HashSet all);
}
