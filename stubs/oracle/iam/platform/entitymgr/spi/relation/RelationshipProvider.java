// Stand-in for the host platform's RelationshipProvider: a relationship provider: the store behind a relation type, with the capabilities it offers.
package oracle.iam.platform.entitymgr.spi.relation;

import java.util.HashMap;

import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.Repository;

/**
 * A relationship provider: the store behind a relation type, with the capabilities it offers.
 */
public interface RelationshipProvider {

    void initialize(Repository repository, DataProvider dataProvider1, DataProvider dataProvider2,
            HashMap<String, Object> parameters);

    boolean isCapable(Class capability);

    Object getCapability(Class capability);
}
