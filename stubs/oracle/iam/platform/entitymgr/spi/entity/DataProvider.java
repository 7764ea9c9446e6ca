// Stand-in for the host platform's DataProvider: a data provider: the store behind an entity type, with the capabilities it offers.
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;

/**
 * A data provider: the store behind an entity type, with the capabilities it offers.
 */
public interface DataProvider {

    /**
     * How an operation is carried out.
     */
    public enum OperationMode {
        SYNCHRONUS
    }

    void initialize(Repository repository, HashMap<String, Object> parameters, HashMap<String, Object> entityParameters,
            HashMap<String, DataProvider> childEntityProviders);

    boolean isCapable(Class capability);

    Object getCapability(Class capability);
}
