// Stand-in for the host platform's RDBMSDataProvider: the base of the data providers that keep entities in the database.
package oracle.iam.platform.entitymgr.provider.rdbms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.Repository;

/**
 * The base of the data providers that keep entities in the database: it keeps what the platform
 * initializes a provider with, the capabilities the provider offers, and the foreign attributes
 * (attributes of other tables that a search can join in) by column, alias and table.
 */
public abstract class RDBMSDataProvider implements DataProvider {

    protected Repository repository;
    protected HashMap<String, Object> parameters;
    protected HashMap<String, Object> entityParams;
    protected HashMap<String, DataProvider> childEntityProviders;
    protected List<Class> capabilities = new ArrayList<Class>();
    protected Map<String, Map<String, String>> entityForeignSearchColumnAliasMap = new HashMap<String, Map<String, String>>();
    protected Map<String, Map<String, String>> entityForeignSearchAliasColumnMap = new HashMap<String, Map<String, String>>();
    protected Map<String, Map<String, String>> entityForeignSearchColumnJoinMap = new HashMap<String, Map<String, String>>();
    protected Map<String, Map<String, String>> entityForeignSearchColumnList = new HashMap<String, Map<String, String>>();
    protected Map<String, Map<String, String>> entityForeignSearchColumnOuterMap = new HashMap<String, Map<String, String>>();
    protected Map<String, Map<String, String>> entityForeignSearchTableAliasMap = new HashMap<String, Map<String, String>>();

    public void initialize(Repository repository, HashMap<String, Object> parameters,
            HashMap<String, Object> entityParameters, HashMap<String, DataProvider> childEntityProviders) {
        this.repository = repository;
        this.parameters = parameters;
        this.entityParams = entityParameters;
        this.childEntityProviders = childEntityProviders;
        // the capabilities that the provider's class and the classes it extends implement
        for (Class<?> type = getClass(); type != null; type = type.getSuperclass()) {
            for (Class capability : type.getInterfaces()) {
                if (DataProvider.class.isAssignableFrom(capability) && !capabilities.contains(capability)) {
                    capabilities.add(capability);
                }
            }
        }
    }

    public Map<String, Object> getInitParams() {
        return parameters;
    }

    public boolean isCapable(Class capability) {
        return capabilities.contains(capability);
    }

    public Object getCapability(Class capability) {
        return isCapable(capability) ? this : null;
    }
}
