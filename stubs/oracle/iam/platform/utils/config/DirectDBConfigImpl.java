// Stand-in for the host platform's settings holder (oracle.iam.platform.utils.config.DirectDBConfigImpl).
package oracle.iam.platform.utils.config;

import oracle.iam.platform.config.DirectDBConfigParams;
import oracle.iam.platform.utils.DirectDBConfig;

/**
 * The DirectDBConfig read from its section of the configuration document.
 */
public class DirectDBConfigImpl implements DirectDBConfig {

    private final DirectDBConfigParams params;

    public DirectDBConfigImpl(DirectDBConfigParams params) {
        this.params = params;
    }

    public DirectDBConfigParams getParams() {
        return params;
    }
}
