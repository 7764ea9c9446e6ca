package oracle.iam.identity.usermgmt.impl.handlers.base;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.usermgmt.utils.UserAttributeReservationUtil;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.FinalizationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Base of the user finalization handlers, run once a user operation is complete; the base
 * step has nothing left to do.
 */
public class UserFinalizationHandler implements FinalizationHandler {

    public void initialize(HashMap<String, String> parameters) {
    }

    public void finalize(long processId, long eventId, Orchestration orchestration) {
    }

    public void finalize(long processId, long eventId, BulkOrchestration orchestration) {
    }

    /**
     * Drops the attribute values that the request of this operation held reserved, when values
     * are reserved for requests.
     */
    @SuppressWarnings("unchecked")
    protected void unreserveAttributeInLDAP() {
        // With no request data in the context, nothing is unreserved.
        Map<String, ?> requestData = (Map<String, ?>) ContextManager.getValue("requestData");
        Object requestId = requestData == null ? null : requestData.get("requestId");
        // The id may come wrapped in a ContextAware; its plain value is used so toString gives the
        // id itself.
        if (requestId instanceof ContextAware) {
            requestId = ((ContextAware) requestId).getObjectValue();
        }
        // Nothing is released without a request id or while reservation is off.
        if (requestId != null && UserAttributeReservationUtil.isUserAttributeReservationEnabled()) {
            UserAttributeReservationUtil.getInstance().unreserve(requestId.toString());
        }
    }
}
