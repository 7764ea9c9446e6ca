// Stand-in for the host platform's settings holder (oracle.iam.platform.utils.config.CryptoConfigImpl).
package oracle.iam.platform.utils.config;

import oracle.iam.platform.config.CryptoConfigParams;
import oracle.iam.platform.utils.CryptoConfig;

/**
 * The CryptoConfig read from its section of the configuration document.
 */
public class CryptoConfigImpl implements CryptoConfig {

    private final CryptoConfigParams params;

    public CryptoConfigImpl(CryptoConfigParams params) {
        this.params = params;
    }

    public CryptoConfigParams getParams() {
        return params;
    }
}
