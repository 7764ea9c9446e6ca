// Stand-in for the host platform's RDBMSRelationshipProvider: the base of the relationship providers that keep relations in the database.
package oracle.iam.platform.entitymgr.provider.rdbms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipProvider;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;

/**
 * The base of the relationship providers that keep relations in the database: it keeps what the
 * platform initializes a provider with and the capabilities the provider offers.
 */
public abstract class RDBMSRelationshipProvider implements RelationshipProvider {

    protected Repository repository;
    protected DataProvider dataProvider1;
    protected DataProvider dataProvider2;
    protected HashMap<String, Object> parameters;
    protected List<Class> m_capabilities = new ArrayList<Class>();
    protected Map<String, Map<String, String>> entityForeignSearchColumnAliasMap = new HashMap<String, Map<String, String>>();

    public void initialize(Repository repository, DataProvider dataProvider1, DataProvider dataProvider2,
            HashMap<String, Object> parameters) {
        this.repository = repository;
        this.dataProvider1 = dataProvider1;
        this.dataProvider2 = dataProvider2;
        this.parameters = parameters;
    }

    public boolean isCapable(Class capability) {
        return m_capabilities.contains(capability);
    }

    public Object getCapability(Class capability) {
        return isCapable(capability) ? this : null;
    }

    /**
     * The data type of each attribute of the relation type, by attribute name.
     */
    protected Map<String, String> getRelationDataTypes(String relationType) {
        Map<String, String> types = new HashMap<String, String>();
        EntityManager entityManager = Platform.getService(EntityManager.class);
        for (AttributeDefinition attribute : entityManager.getRelationMetadata(relationType).getAttributes()
                .values()) {
            types.put(attribute.getName(), attribute.getType());
        }
        return types;
    }
}
