package oracle.iam.identity.usermgmt.impl.handlers.base;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Base of the action handlers of a user's proxies (add, update, remove, list). Proxy operations
 * are single-user: a bulk orchestration carries none, and nothing is undone on compensation.
 */
public abstract class ProxyActionHandler extends ProxyHandler implements ActionHandler {

    public void initialize(HashMap<String, String> parameters) {
    }

    /**
     * The Serializable returned here is the result of the action on the one user of the
     * orchestration.
     */
    public abstract Serializable execute(long processId, long eventId, Orchestration orchestration);

    /**
     * Proxy operations are single-user, so a bulk orchestration gets null and no bulk result.
     */
    public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        return null;
    }

    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    }

    /**
     * Always false: these handlers cancel nothing.
     */
    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }
}
