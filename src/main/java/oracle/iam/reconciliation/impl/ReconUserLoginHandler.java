/*
 * Gives a login to each user in a reconciliation or bulk-load batch whose parameters lack one,
 * then may notify users and audits the change. The bulk execute method calls generateLogin, which
 * in its own transaction writes the logins and returns a map from user key to new login. That map
 * feeds the notification methods when SSO is on and a property allows it, and audit then records a
 * "User Login" update under RECON. User keys come from the orchestration engine's action result
 * and pair with bulk parameters by array index.
 */
package oracle.iam.reconciliation.impl;

import com.thortech.xl.audit.engine.AuditEngine;
import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.tcUSR;
import com.thortech.xl.dataobj.util.XLDatabase;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName;
import oracle.iam.identity.usermgmt.utils.UserNameGenerationUtil;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.notification.api.NotificationService;
import oracle.iam.notification.vo.NotificationEvent;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.context.ContextManager.ContextTypes;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.tx.OIMTransactionCallback;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.Configuration;
import oracle.iam.reconciliation.utils.Sys;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.interceptor.TransactionAttribute;

public class ReconUserLoginHandler
        implements ConditionalEventHandler, PostProcessHandler {
    
    private static final String MSGCD = "IAM-5010000";

    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {

        return false;
    }

    /**
     * Rollback work is handed to ReconFailedHandler, choosing its bulk or single execute by the
     * runtime type of the orchestration.
     */
    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {

        ReconFailedHandler handler = new ReconFailedHandler();
        if (orchestration instanceof BulkOrchestration) {
            handler.execute(processId, eventId, (BulkOrchestration) orchestration);
        } else {
            handler.execute(processId, eventId, (Orchestration) orchestration);
        }

    }

    /**
     * Single orchestrations get no login; only the bulk path generates them.
     */
    public EventResult execute(long processId, long eventId, Orchestration orchestration) {
        return new EventResult();
    }

    @Override
    public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        HashMap<String, String> map = null;
        try {
            // Only an EventFailedException triggers compensation; errors from compensate are
            // ignored, so the caller sees the original failure.
            map = generateLogin(processId, eventId, orchestration);
        } catch (EventFailedException e) {
            try {
                compensate(processId, eventId, orchestration);
            } catch (Exception e1) {
                //do nothing
            }
            throw e;
        }

        List<NotificationEvent> events = new ArrayList<NotificationEvent>(0);
        // new Boolean(String) is true only for "true" in any letter case; a null or other value
        // gives false, so notifications stay off unless the property says "true".
        boolean sendNotification = new Boolean(Sys.getProperty("Recon.SEND_NOTIFICATION"));
        if (this.isSSOEnabled() && !map.isEmpty() && sendNotification) {
            // The map holds only users whose login was generated in this run, so users who arrived
            // with a login get no notification.
            for (String usrKey : new ArrayList<String>(map.keySet())) {
                events.add(createNotificationEvent(usrKey, map.get(usrKey)));
            }

            if (!events.isEmpty()) {
                sendNotificationForLoginGenerated(events);
            }
        }
        
        // Auditing runs only under RECON, not BULKLOAD, even though isApplicable accepts both.
        if (ContextManager.getContextType() == ContextTypes.RECON) {
            audit(orchestration, processId);
        }

        return new BulkEventResult();
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, String> generateLogin(long processId,
            long eventId, BulkOrchestration bulkOrchestration) {
        
        OrchestrationEngine orchEngine = 
                Platform.getService(OrchestrationEngine.class);
        final HashMap<String,String> events = new HashMap<String, String>();
        // The action result is cast to String[] and read with the same index as params, so
        // entityIds[i] must be the key of the user described by params[i]; a shorter array throws
        // inside the try below and fails the event.
        final String[] entityIds = (String[])orchEngine.getActionResult(processId);
        final HashMap<String, Serializable>[] params = bulkOrchestration.getBulkParameters();
        
        OIMTransactionManager txManager = (OIMTransactionManager) Platform.getOIMTransactionManager();
        // REQUIRES_NEW gives the login updates their own transaction, committed or rolled back
        // apart from the caller's.
        txManager.setPropagationBehavior(TransactionAttribute.PROPAGATION_REQUIRES_NEW);
        return (HashMap) txManager.executeTransaction(new OIMTransactionCallback<HashMap<String,String>>() {

			public HashMap<String,String> process(TransactionStatus txStatus) throws Throwable {

                Connection con = null;
                PreparedStatement stmt = null;
                PreparedStatement stmt1 = null;

                try {
                    con = Platform.getOperationalDS().getConnection();
                    // Both statements share one connection: stmt writes the tenant-qualified login
                    // to USR_LOGIN, stmt1 the plain generated name to USR_UDF_NONMT_LOGIN.
                    stmt = con.prepareStatement("update usr set USR_LOGIN=? where USR_KEY=?");
                    stmt1 = con.prepareStatement("update usr set USR_UDF_NONMT_LOGIN=? where USR_KEY=?");

                    for (int i=0;i<params.length;i++) {
                    	HashMap<String, Serializable> orchParam = params[i];
                        Serializable nonMTUserLogin = null;                        
                        Serializable login = orchParam.get("User Login");
                        
                        // Parameters that already carry a login are skipped, and nothing is queued
                        // or returned for them.
                        if (null == login) {
                        	UserNameGenerationUtil userNameGenerationUtil = UserNameGenerationUtil.getInstance();
                        	// The generator gets a shallow copy, so it cannot add or remove
                        	// entries in orchParam itself.
                        	HashMap inputData = new HashMap<String, Object>(orchParam);
                        	nonMTUserLogin = userNameGenerationUtil.generateUserName(inputData);
                            String mtUserLogin = Utils.generateName((String)orchParam.get("Tenant Name"), (String)nonMTUserLogin);
                            // Putting the login back into the parameters lets audit and later
                            // handlers read it from the same map.
                            orchParam.put("User Login", mtUserLogin);
                            
                            // USR_LOGIN is stored upper-cased, while orchParam and the returned
                            // map keep the login exactly as generateName produced it.
                            stmt.setObject (1, mtUserLogin.toString().toUpperCase());
                            stmt.setObject (2, entityIds[i]);
                            stmt.addBatch();
                            
                            stmt1.setObject (1, nonMTUserLogin.toString());
                            stmt1.setObject (2, entityIds[i]);
                            stmt1.addBatch();
                            events.put(entityIds[i], mtUserLogin.toString());
                            
                        }                            
                    }
                    // The stmt batch always runs; the stmt1 batch is filled for every generated
                    // login but executes only when Utils.isMTFriendly() is true, so otherwise
                    // USR_UDF_NONMT_LOGIN is left unchanged.
                    stmt.executeBatch();
                    
                    if (Utils.isMTFriendly()) {
                    	stmt1.executeBatch();
                    }
                    
                    ReconLogger.LOGGER.log(Level.INFO, MSGCD, "ProcessId::" + processId + " EventId::" + eventId +
                                                     " Login generated for user keys ::" + events.keySet());
                } catch (Exception e) {                	
                    // Rollback-only undoes both batches together; the wrapped EventFailedException
                    // is what execute catches to run compensate.
                    txStatus.setRollbackOnly();
                    ReconLogger.LOGGER.log(Level.SEVERE, MSGCD, "OrcId=" + processId + " eventId=" + eventId + " failed ::" + e.getMessage());
                    ReconLogger.LOGGER.log(Level.SEVERE, MSGCD, e);
                    throw new EventFailedException(processId, MSGCD, e.getMessage(), "eventId=" + eventId, getClass().getName(), e);
                } finally {
                    // Statements are closed before the connection, and close errors are swallowed
                    // so they cannot hide the result or the thrown exception.
                    if (null != stmt) {
                        try {
                            stmt.close();
                        } catch (SQLException e) {
                            // do nothing
                        }
                    }
                    if (null != stmt1) {
                        try {
                        	stmt1.close();
                        } catch (SQLException e) {
                        	// do nothing
                        }
                    }
                    if (null != con) {
                        try {
                            con.close();
                        } catch (SQLException e) {
                            // do nothing
                        }
                    }
                }
                
                // The map is empty when every user already had a login, in which case execute
                // sends no notifications.
                return events;

            }
        });

    }

    @Override
    public void initialize(HashMap<String, String> parameters) {
        
    }
    
    @Override
    public boolean isApplicable(AbstractGenericOrchestration orchestration) {

        return (ContextTypes.RECON == ContextManager.getContextType() || ContextTypes.BULKLOAD == ContextManager.getContextType());
    }

    /**
     * Builds one CreateUserSelfServiceNotification event whose recipients are the generated login
     * and, when the user has a manager key, the manager's login.
     */
    private NotificationEvent createNotificationEvent(String userKey, String generatedLogin) {

        Identity user = (Identity)new User(userKey);

        String managerLoginID = null;
        String managerEmailID = null;

        Object managerKey = user.getAttribute(AttributeName.MANAGER_KEY.getId());

        if (null != managerKey) {
            // Without a manager key, the manager's email and login stay null, and those nulls go
            // into the template data as they are.
            Identity manager = (Identity)new User((String)managerKey);
            managerEmailID = (String)manager.getAttribute(AttributeName.EMAIL.getId());
            managerLoginID = (String)manager.getAttribute(AttributeName.USER_LOGIN.getId());
        }

        NotificationEvent event = new NotificationEvent();
        event.setTemplateName("CreateUserSelfServiceNotification");
        event.setSender(null);

        /*
         * build user recipient list
         */
        String userLoginID = generatedLogin;
        if (managerLoginID != null) {
            event.setUserIds(new String[] { userLoginID, managerLoginID });
        } else {
            event.setUserIds(new String[] { userLoginID });
        }

        /*
         * data required by the notification template
         */
        HashMap<String, Object> notificationData = new HashMap<String, Object>();
        // Name and email come from the User built from the key, while the login comes from the
        // generated value, since the map holds the new login.
        notificationData.put("firstName", (String)user.getAttribute(AttributeName.FIRSTNAME.getId()));
        notificationData.put("lastName", (String)user.getAttribute(AttributeName.LASTNAME.getId()));
        notificationData.put("userLoginId", userLoginID);
        notificationData.put("user", userKey);
        notificationData.put("userManagerLoginId", managerLoginID);
        notificationData.put("userEmail", (String)user.getAttribute(AttributeName.EMAIL.getId()));
        notificationData.put("userManagerEmail", managerEmailID);

        event.setParams(notificationData);
        return event;
    }

    private void sendNotificationForLoginGenerated(List<NotificationEvent> events) {

        NotificationService notificationService =
            Platform.getService(NotificationService.class);

        try {

            // One try wraps the whole loop, so the first notify that throws ends it and later
            // events are not sent; the error is logged and not rethrown, so notification trouble
            // never fails the event.
            for (NotificationEvent event : events) {
                notificationService.notify(event);
            }

        } catch (Exception e) {
            ReconLogger.LOGGER.log(Level.SEVERE, "Sending Login Notification is not successful ");
        }

    }
    
    /**
     * Notifications depend on this SSO flag from the platform configuration.
     */
    private boolean isSSOEnabled() {
        Configuration config = Platform.getConfiguration();
        return config.getSSOConfig().isSsoEnabled();
    }
    
    private void audit(BulkOrchestration orchestration, long processId) {
    
        OrchestrationEngine orchEngine = 
            Platform.getService(OrchestrationEngine.class);
        // The same action result as in generateLogin is paired by index with the bulk parameters,
        // so every user in the batch is audited, including those whose login came in with the
        // parameters.
        String[] userKeys = (String[])orchEngine.getActionResult(processId);
        HashMap<String, Serializable>[] bulkParams = orchestration.getBulkParameters();
    
        AuditEngine auditEngine = AuditEngine.getAuditEngine(XLDatabase.getInstance());
        
        for (int i=0;i<userKeys.length;i++) {
        
            String userKey = userKeys[i];
            
            HashMap<String, Serializable> orchParam = bulkParams[i];
            
            // Old and new states are built from the same key, and only "User Login" is set on the
            // new one, so the states this code hands to the data object differ in that attribute
            // alone.
            Identity oldUserState = new User(userKey);
            
            Identity newUserState = new User(userKey);

            newUserState.setAttribute("User Login", orchParam.get("User Login"));
           
            byte[] rowVersion = new byte[] {48, 48, 48, 48, 48, 48, 48, 48};
            
            tcUSR usrDAO = new tcUSR(XLDatabase.getInstance(), userKey, rowVersion);
            try{
                usrDAO.setCurrentData(oldUserState, true);
                usrDAO.setData(oldUserState, true);
                usrDAO.setData(newUserState, false);
            } catch (tcDataSetException e) {
                // A failure here is only logged; the loop still goes on to audit this user.
                ReconLogger.LOGGER.log(Level.SEVERE, "Failed to set audit data ");
            }
          
            boolean successfullyAudited = false;
            try {
              
                auditEngine.startTransaction("AuditGeneratedLogin", 
                    "oracle.iam.reconciliation.impl.ReconUserLoginHandler", XLDatabase.getInstance());            
                // The value under re_key in the parameters is cast to Long and pushed as the
                // reason, then popped once the auditor has been notified.
                auditEngine.pushReason("Reconciliation", (Long)orchParam.get("re_key"));
                
                usrDAO.notifyAuditor("UPDATE");
                auditEngine.popReason();
                successfullyAudited = true;

            } finally {
             
                // The finally always closes the audit transaction, passing true only when
                // notifyAuditor and popReason both completed.
                auditEngine.finishTransaction(successfullyAudited, XLDatabase.getInstance());            
            }
        }
    }
}
