/*
 * Post-process handler that, after a user modify, passes login renames to
 * OIAUtils.renameUserLogin, and runs only when OIAUtils.isOIAIntegrated() is true. Both execute
 * overloads read user states stored in the orchestration's inter-event data under the CURRENT_USER
 * and NEW_USER_STATE keys and hand the old and new login to the rename. Rename failures are logged
 * at SEVERE and swallowed, so the modify is never failed from here. compensate does nothing and
 * cancel returns false.
 */
package oracle.iam.identity.usermgmt.impl.handlers.modify;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.utils.OIAUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class ModifyUserSyncOIAPostProcessHandler implements PostProcessHandler, ConditionalEventHandler {

    /**
     * Inter-event key for the pre-modify state, cast to a single Identity on the one-user path and
     * to an Identity array on the bulk path.
     */
    private static final String CURRENT_USER_STATE = "CURRENT_USER";
    /**
     * Inter-event key for post-modify states; only the bulk path reads it.
     */
    private static final String NEW_USER_STATE = "NEW_USER_STATE";

    @Override
    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    }

    @Override
    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }

    @Override
    public EventResult execute(long processId, long eventId, Orchestration orchestration) {
        //code for modify user sync with OIA;
        String newUserLogin = null;
        String oldUserLogin = null;

        OrchestrationTarget target =
            orchestration.getTarget();
        target.getType();
        String operation =
            orchestration.getOperation();
        EventResult eventResult =
            new EventResult();

        // Only a "Modify" operation, in any case, is synced; any other operation returns the empty
        // result untouched.
        if (operation.equalsIgnoreCase("Modify")) {

            HashMap<String, Serializable> contextParams = orchestration.getParameters();
            // The new login comes from the request parameters, so a rename is attempted only when
            // this modify sets the login; the old login is read from the stored pre-modify
            // Identity.
            if(contextParams.get(UserManagerConstants.AttributeName.USER_LOGIN.getId()) != null){
                newUserLogin = (String) contextParams.get(UserManagerConstants.AttributeName.USER_LOGIN.getId());
                Identity oldUser = (Identity)getOldUserStates(orchestration);
                oldUserLogin = (String)oldUser.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId());
                
                // Only the rename call is guarded; a failure there is logged and the event still
                // succeeds.
                try{
                    OIAUtils oiaUtils = new OIAUtils();
                    oiaUtils.renameUserLogin(oldUserLogin, newUserLogin);
                }catch(Exception e){
                    __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "execute", "IAM-3050206", e);
                }
            }
        }
        // The result is always an empty EventResult, whatever the sync outcome.
        return eventResult;
    }

    @Override
    public BulkEventResult execute(long processId, long eventId, BulkOrchestration bulkOrch) {

        Map<String, Object> oldUserStateMap = null;
        Map<String, Object> newUserStateMap = null;
        String[] userKeys = null;
        Identity[] oldUserStates = null, newUserStates = null;

        // Entity ids, old states and new states are parallel arrays: entry i of each refers to the
        // same user.
        userKeys = bulkOrch.getTarget().getAllEntityId();

        oldUserStates = (Identity[])getOldUserStates(bulkOrch);
        newUserStates = (Identity[])getNewUserStates(bulkOrch);

        // Each user has its own try block, so a failed rename is logged and the loop goes on to
        // the next user.
        for (int i = 0; i < userKeys.length; i++) {
            try {
                String    userKey = userKeys[i];
                Identity oldUserState = null;
                Identity newUserState = null;

                // Fresh empty maps on each pass keep a missing state from reusing the previous
                // user's attributes; a missing state then yields a null login from get.
                oldUserStateMap = new HashMap<String, Object>();
                newUserStateMap = new HashMap<String, Object>();

                // getNonMLSIdentity is applied before attributes are read; a null states array
                // leaves the matching map empty.
                oldUserState =
                        oldUserStates != null ? Utils.getNonMLSIdentity(oldUserStates[i]) : null;
                if (oldUserState != null) {
                    oldUserStateMap  = oldUserState.getAttributes();
                }
                newUserState =
                        newUserStates != null ? Utils.getNonMLSIdentity(newUserStates[i]) : null;
                if (newUserState != null) {
                    newUserStateMap  = newUserState.getAttributes();
                }
                // The rename runs whenever the new state holds a login, and the login is not
                // compared with the old one here; for example, old "jdoe" and new "jdoe2" give
                // renameUserLogin("jdoe", "jdoe2").
                String newUserLogin = (String)newUserStateMap.get(UserManagerConstants.AttributeName.USER_LOGIN.getId());
                if(newUserLogin != null){
                    String oldUserLogin = (String)oldUserStateMap.get(UserManagerConstants.AttributeName.USER_LOGIN.getId());
                    OIAUtils oiaUtils = new OIAUtils();
                    oiaUtils.renameUserLogin(oldUserLogin, newUserLogin);
                }
            }catch(Exception e){
                __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "bulkExecute", "IAM-3050206", e);
            }
        }
        // Always an empty BulkEventResult, even when renames failed.
        return new BulkEventResult();
    }

    @Override
    public void initialize(HashMap<String, String> parameters) {

    }

    @Override
    public boolean isApplicable(AbstractGenericOrchestration orchestration) {
        // Gates both execute paths.
        return OIAUtils.isOIAIntegrated();
    }

    /**
     * Returned as Object because callers cast it to Identity or Identity[] depending on the event
     * kind; null when there is no inter-event data or the key is absent.
     */
    private Object getOldUserStates(AbstractGenericOrchestration orchestration) {
        Object oldUserStates = null;
        HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
        if (interEventData != null) {
            oldUserStates = interEventData.get(CURRENT_USER_STATE);
        }

        return oldUserStates;
    }

    /**
     * Same lookup as getOldUserStates but for NEW_USER_STATE, returning null in the same cases.
     */
    private Object getNewUserStates(AbstractGenericOrchestration orchestration) {
        Object newUserStates = null;
        HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
        if (interEventData != null) {
            newUserStates = interEventData.get(NEW_USER_STATE);
        }
        return newUserStates;
    }
}
