// Stand-in for the host platform kernel's event handler base (oracle.iam.platform.kernel.spi.EventHandler).
package oracle.iam.platform.kernel.spi;

import java.util.HashMap;

/**
 * What every event handler of an orchestration has: it is initialized with the parameters of its
 * registration.
 */
public interface EventHandler {

    void initialize(HashMap<String, String> parameters);
}
