package oracle.iam.identity.usermgmt.impl.handlers.base;

import java.util.HashMap;

import oracle.iam.platform.kernel.spi.EventHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Base of the user veto handlers, asked before a user operation starts; a handler stops the
 * operation by throwing. The base lets every operation through.
 */
public abstract class UserVetoHandler implements EventHandler {

    /**
     * Returning without throwing lets the operation go ahead.
     */
    public void execute(long processId, long eventId, Orchestration orchestration) {
    }

    /**
     * Each subclass decides the bulk case itself.
     */
    public abstract void execute(long processId, long eventId, BulkOrchestration orchestration);
}
