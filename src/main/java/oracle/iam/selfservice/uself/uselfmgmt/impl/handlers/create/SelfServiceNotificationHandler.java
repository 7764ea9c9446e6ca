/*
 * Post-process event handler that runs the self-service notification processes for one
 * orchestration, either inline or as a task handed to the platform async service. The mode is
 * chosen on every call to execute by reading a system property: a missing property, a missing
 * configuration service, a lookup failure or any value other than "true" (case ignored) all mean
 * synchronous. Bulk orchestrations get an empty result and no work is done for them, and cancel,
 * compensate and initialize do nothing.
 */
package oracle.iam.selfservice.uself.uselfmgmt.impl.handlers.create;

import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.platform.Platform;
import oracle.iam.platform.async.AsyncService;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.selfservice.self.selfmgmt.api.AuthenticatedSelfService;
import oracle.iam.selfservice.uself.uselfmgmt.impl.handlers.task.ASyncSelfServiceNotificationTask;
import oracle.iam.selfservice.uself.uselfmgmt.impl.util.SelfServiceNotificationHelper;

public class SelfServiceNotificationHandler implements PostProcessHandler {

    /**
     * Name of the system property that switches execute to asynchronous mode; it is read by
     * isSelfServiceNotificationAsync.
     */
    public static final String SELFSERVICENOTIFICATION_USING_ASYNC = "XL.SelfServiceNotificationUsingAsync";

    /**
     * Cached service reference that getAuthenticatedSelfService fills lazily; it is transient, so
     * it is not serialized with the handler and is looked up again whenever it is null.
     */
    private transient AuthenticatedSelfService m_selfMgr = null;

    protected AuthenticatedSelfService getAuthenticatedSelfService() {
        if (m_selfMgr == null) {
            m_selfMgr = Platform.getService(AuthenticatedSelfService.class);
        }
        return m_selfMgr;
    }

    /// ///////////////////////////////////////////////////////////////////////////////////////////////
    ///                                                                                            //
    ///    P U B L I C    M E T H O D S                                                            //
    ///                                                                                            //
    /// ///////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration abstractGenericOrchestration) {
        // Cancellation is not supported, so this always returns false.
        return false;
    }

    @Override
    public void compensate(long processId, long eventId, AbstractGenericOrchestration abstractGenericOrchestration) {
    }

    @Override
    public EventResult execute(long processId, long eventId, Orchestration orchestration) {
        final String METHOD_NAME = "execute";

        // In async mode the task is only submitted, so execute returns without waiting for the
        // notifications. In sync mode they run on this thread, and any unchecked exception from
        // runProcesses passes out of execute uncaught.
        if (isSelfServiceNotificationAsync()) {
            SelfServiceLog.LOGGER.log(Level.FINE, "SelfServiceNotificationHandler/Execute :  Calling ASyncUserProcessTask");

            // The task receives the same process id, event id and orchestration that the sync path
            // passes to runProcesses.
            ASyncSelfServiceNotificationTask asyncProcesstask = new ASyncSelfServiceNotificationTask(processId, eventId, orchestration);
            AsyncService svc = Platform.getService(AsyncService.class);
            svc.submit(asyncProcesstask);
            SelfServiceLog.LOGGER.log(Level.FINE, "SelfServiceNotificationHandler/Execute :  End calling ASyncSelfServiceNotificationTask");
        } else {
            SelfServiceLog.LOGGER.log(Level.FINE,
                                      "SelfServiceNotificationHandler/Execute :  Calling SelfServiceNotificationHelper.runProcesses in sync mode");
            SelfServiceNotificationHelper.runProcesses(processId, eventId, orchestration);
            SelfServiceLog.LOGGER.log(Level.FINE,
                                      "SelfServiceNotificationHandler/Execute :  End calling SelfServiceNotificationHelper.runProcesses in sync mode");
        }
        // Both paths return an empty EventResult, so the orchestration sees success whenever no
        // exception escapes.
        return new EventResult();
    }


    /**
     * Bulk orchestrations are not handled here and get an empty result.
     */
    public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        BulkEventResult result = new BulkEventResult();
        return result;
    }


    public void initialize(HashMap<String, String> parameters) {
    }

    /// ///////////////////////////////////////////////////////////////////////////////////////////////
    ///                                                                                            //
    ///    S T A T I C    M E T H O D S                                                            //
    ///                                                                                            //
    /// ///////////////////////////////////////////////////////////////////////////////////////////////

    public static boolean isSelfServiceNotificationAsync() {
        // Starting at false means every path that does not find an exact "true" value falls back
        // to synchronous mode.
        boolean val = false;
        try {
            SystemConfigurationService scs =
                Platform.getService(SystemConfigurationService.class);
            // A missing configuration service is treated the same as a missing property.
            if (scs != null) {
                SystemProperty prop = scs.getSystemProperty(SelfServiceNotificationHandler.SELFSERVICENOTIFICATION_USING_ASYNC);

                if (prop != null) {
                    // A property present with a null value
                    // is treated as false.
                    String stringVal = prop.getPtyValue();
                    // Putting the constant first handles a null value without a separate check;
                    // "TRUE" also matches.
                    if ("true".equalsIgnoreCase(stringVal)) {
                        val = true;
                    }
                }
            }
        } catch (SystemConfigurationServiceException e) {
            // Only SystemConfigurationServiceException is caught here; any other runtime exception
            // propagates up to execute.
            SelfServiceLog.LOGGER.logp(Level.WARNING, "SelfServiceNotificationHandler", "isSelfServiceNotificationAsync",
                                       "Failed to get the system property. Default value false will be used.", e);
        }
        return val;
    }
}
