/*
 * Resets a user's password for the "SELFEXPIREDPWD" operation and clears the password-expired
 * state in the same step. The single-entity execute takes the orchestration parameters and maps
 * their names to User column names through the EntityManager, dropping any name without a mapping.
 * It pulls the password out of the result and blanks the expiry columns, then passes the rest to
 * the User entity's ResetPasswordable capability in synchronous mode. Any failure becomes an
 * EventFailedException. Cancel, compensate and the bulk execute do nothing.
 */
package oracle.iam.selfservice.self.selfmgmt.impl.handlers.expiredpwd;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.ResetPasswordable;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.selfservice.exception.AuthSelfServiceException;

public class ExpiredPasswordActionHandler implements ActionHandler {

    public ExpiredPasswordActionHandler() {
        super();
    }

    /**
     * Always reports that the event cannot be cancelled.
     */
    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }

    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    }

    public void initialize(HashMap<String, String> props) {
    }

    /**
     * Always returns null; the result shows only in the stored user data and the inter-event data.
     */
    public ContextAware execute(long processId, long eventId, Orchestration orchestration) {
        try {
            OrchestrationTarget target = orchestration.getTarget();
            String targetType = target.getType();
            String userKey    = target.getEntityId();
            String operation  = orchestration.getOperation();

            ContextAware retObj = null;

            EntityManager entityMgr = Platform.getService(EntityManager.class);

            // The match ignores case; any other operation skips every step below and returns null.
            if( operation.equalsIgnoreCase("SELFEXPIREDPWD") ){
                Map<String, Object> params = new HashMap<String, Object>();
                HashMap<String, Serializable> contextParams = orchestration.getParameters();
                if( contextParams != null ){
                    // Parameter names with no User column mapping get null here and are skipped at
                    // the check below, so they never reach the reset call.
                    Map<String, String> attrMap = entityMgr.mapEntityAttributes("User", contextParams.keySet());
                    for(String name : contextParams.keySet()){
                        Object value = contextParams.get(name);
                        // Wrapped values are unwrapped, so the reset sees raw values and not
                        // ContextAware holders.
                        if( value instanceof ContextAware ){
                            value = ((ContextAware)value).getObjectValue();
                        }
                        if( attrMap.get(name) != null ){
                            params.put(attrMap.get(name), value);
                        }
                    }
                }

                // Password goes separately; expiry flags are cleared unless a new expiry date was supplied
                String password = (String) params.remove("usr_password");
                // Example: if the parameters held a new expire date, only the expired flag is
                // blanked and the supplied expire date and any warn date are passed through
                // unchanged.
                params.put("usr_pwd_expired", "");
                if (!params.containsKey("usr_pwd_expire_date")) {
                  params.put("usr_pwd_expire_date", "");
                  params.put("usr_pwd_warn_date", "");
                }

                try {
                    ResetPasswordable resetPassword =
                        (ResetPasswordable)entityMgr.getEntityCapability("User", ResetPasswordable.class);
                    // The password is null when no parameter mapped to "usr_password". The raw
                    // HashMap cast holds because params was built as a HashMap above.
                    resetPassword.resetPassword(userKey,password,
                            DataProvider.OperationMode.SYNCHRONUS,
                            (HashMap)params);
                    // Runs only after resetPassword returns without throwing.
                    UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
                }
                catch (Exception e) {
                    throw new AuthSelfServiceException(e.getMessage(), e);
                }
            }
        } catch(Exception e) {
            // Only the message is kept, so the wrapped exception and its cause are not passed on.
            throw new EventFailedException(e.getMessage());
        }
        return null;
    }

    public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        return null;
    }

}
