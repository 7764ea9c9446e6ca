// Stand-in for the host platform kernel's conditional handler (oracle.iam.platform.kernel.spi.ConditionalEventHandler).
package oracle.iam.platform.kernel.spi;

import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;

/**
 * A handler that runs only for the orchestrations it says it applies to.
 */
public interface ConditionalEventHandler {

    boolean isApplicable(AbstractGenericOrchestration orchestration);
}
