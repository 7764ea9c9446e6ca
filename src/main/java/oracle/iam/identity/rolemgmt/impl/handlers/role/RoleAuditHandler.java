/*
 * Writes audit records for role orchestrations. Both audit entry points check the operation
 * against a fixed set, then pass each entity id to processAudit. processAudit takes the role's old
 * snapshot and a row version from the orchestration's inter-event data or the database. It loads
 * the new state, or an empty role on delete, and notifies the auditor inside an audit engine
 * transaction labelled with a reason taken from the request context. For MODIFY_RULE it then
 * audits each added or removed user membership through processGrantAudit, which repeats that
 * transaction pattern on a role-grant data object. Failures inside those transactions are only
 * logged; other exceptions reach audit and are rethrown as event-failed exceptions.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.role;

import com.thortech.xl.audit.engine.AuditEngine;
import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.tcUGP;
import com.thortech.xl.dataobj.tcUSG;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.spi.AuditHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class RoleAuditHandler extends RoleHandler implements
        AuditHandler {
    
    /**
     * Message code used in every SEVERE and WARNING log here and in the event-failed exception
     * thrown by both audit methods.
     */
    protected String errCode = "IAM-3051112";
    /**
     * One set shared by all instances and filled once by the static block; an operation not in it
     * makes audit return without auditing anything.
     */
    private static Set<String> operationsSupported = new HashSet<String>();

    static {
        operationsSupported.add("CREATE");
        operationsSupported.add("MODIFY");
        operationsSupported.add("DELETE");
        operationsSupported.add("MODIFY_RULE");
    }

    /**
     * Takes no configuration; the params map is ignored.
     */
    public void initialize(HashMap<String, String> params) {
        // Do Nothing
    }

    /**
     * Audits a single role orchestration
     * 
     * @param processId
     *            is an OOB parameter which is passed by the OIM
     * @param eventId
     *            is an OOB parameter which is passed by the OIM
     * @param action
     *            is the orchestration to be audited
     */

    @Override
    public void audit(long processId, long eventId, Orchestration action) {
        final String METHOD_NAME = "audit";
        RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME,
                new Object[] { processId, eventId });
        try {

            // The target's entity id may be null; processAudit then uses the result the
            // orchestration engine recorded for processId.
            OrchestrationTarget target = action.getTarget();
            String entityType = target.getType();
            String operation = action.getOperation();
            String entityId = target.getEntityId();

            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
                    "entity type = " + entityType);
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
                    "operation = " + operation);
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
                    "entityId = " + entityId);
            
            // Check if the operation is supported
            if( !RoleAuditHandler.operationsSupported.contains( operation ) )
                return;

            // Perform Audit
            processAudit(processId, action, entityId);
        }catch(Exception ex){
            // Any exception from processAudit that its own try blocks do not catch lands here, is
            // logged as SEVERE and is rethrown as an event-failed exception, so loggerEnd is not
            // reached.
            RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
                                    this.errCode, ex);
            throw RoleManagerUtils.createEventFailedException(ex, 
                                                              METHOD_NAME, 
                                                              this.errCode);
        }
        RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME);
    }

    @Override
    public void audit(long processId, long eventId, BulkOrchestration action) {
        final String METHOD_NAME = "audit (bulk)";
        RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME,
                new Object[] { processId, eventId });
        try {
            // Same flow as the single-entity audit, but over every id the target holds.
            OrchestrationTarget target = action.getTarget();
            String entityType = target.getType();
            String operation = action.getOperation();
            String[] entityIds = target.getAllEntityId();

            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
                    "entity type = " + entityType);
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
                    "operation = " + operation);
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
                    "entityIds = " + entityIds);
            
            // Check if the operation is supported
            if( !RoleAuditHandler.operationsSupported.contains( operation ) )
                return;
            
             // Audit
             for(int i =0;i<entityIds.length;i++) {    
                // The loop sits inside the try, so an exception escaping processAudit for one id
                // stops the remaining ids and fails the whole bulk event.
                processAudit(processId, action, entityIds[i]);
             }
            
        }catch(Exception ex){
            RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
                                    this.errCode, ex);
            throw RoleManagerUtils.createEventFailedException(ex, 
                                                              METHOD_NAME, 
                                                              this.errCode );
        }
        RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME);

    }

    /**
     * Implementation to audit a Role
     * @param processId
     * @param action
     * @param entityId
     */
    private void processAudit(long processId, 
                              AbstractGenericOrchestration action, 
                              String entityId){
        
        // The operation and entity type are read from the action, so all ids of one bulk call
        // share them.
        final String METHOD_NAME = "processAudit";
        String operation = action.getOperation();
        OrchestrationTarget target = action.getTarget();
        String entityType = target.getType();
        
        RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME,
                                     new Object[] {entityId, operation } );
        boolean successfullyAudited = false;
        tcUGP   ugp                 = null;
        Identity oldData            = null;
        Identity newData            = null;            
                
        // A null id is replaced by the action result stored for processId, which must be the
        // role's entity id as a String or the cast fails.
        if (entityId == null) {
            OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
            entityId = (String) orchEngine.getActionResult(processId);
        }
        
        // Get the old data from the inter event data
        HashMap<String, Serializable> interEventData = action.getInterEventData();
        // The old snapshot is stored under the bare entity id; if it is absent, oldData stays null
        // and is still passed on to getNonMLSIdentity and setData.
        if (interEventData != null) {
            Object obj = interEventData.get(entityId);
            if (obj != null)
                oldData = (Identity) obj;
        }
        else {
            RoleManagerUtils.logger(Level.WARNING, 
                                    this.getClass().getName(), 
                                    METHOD_NAME,
                                    "interEventData = null" );   
        }

        byte[] rowVersion = null;
        // For DELETE the row version comes only from inter-event data, under the id joined with
        // the operation, e.g. id "42" gives key "42DELETE"; every other operation reads it from
        // the database.
        if ( operation.equals("DELETE") ) {
            if ( interEventData != null ) {
                rowVersion = (byte[]) interEventData.get( entityId + 
                                                          operation );      
            }
        }        
        else {
            rowVersion = 
                RoleManagerUtils.getRoleRowVersion( entityId );      
        }
        
        RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
                "entityId = " + entityId);
        RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
                "rowVersion = " + rowVersion);
        
        // Without a row version no tcUGP can be built, so the method logs and returns unaudited;
        // for MODIFY_RULE this also skips the membership audits further down.
        if ( rowVersion == null) {
            RoleManagerUtils.logger(Level.WARNING, 
                                    this.getClass().getName(), 
                                    METHOD_NAME,
                                    "rowVersion = null" );
            RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME,
                                         new Object[] { entityId, operation,
                                                       new Boolean( successfullyAudited ) } );
            return;
        }
  
        // Binds the data object to this role row at the version found above, before its data and
        // auditor calls.
        ugp = new tcUGP( RoleManagerUtils.getDataBase(), entityId, rowVersion );
        
        RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
                "oldData = " + oldData );    
        // Set the current data
        try {
            // Loads the old snapshot as the object's current data; a data-set failure is only
            // logged and the audit continues.
            ugp.setCurrentData( Utils.getNonMLSIdentity(oldData), true );
        } catch (tcDataSetException e) {
            RoleManagerUtils.logger(Level.WARNING, 
                                    this.getClass().getName(), 
                                    METHOD_NAME,
                                    errCode, e.getMessage() );
        }
        
        // Get the newData  
        if (operation.equalsIgnoreCase("DELETE")) {
            // On delete there is no role left to read, so the new state is an empty role carrying
            // only its key and the logged-in user as updater, which lets the audit record who
            // removed it.
            String oimUserKey = RoleManagerUtils.getLoggedUserKey();
            newData = RoleManagerUtils.getEmptyRole(entityId);
            newData.setAttribute(RoleManagerConstants.ROLE_KEY, newData.getEntityId() );
            newData.setAttribute(RoleManagerConstants.ROLE_UPDATED_BY, oimUserKey );
        } else {
            // For CREATE, MODIFY and MODIFY_RULE the new state is the role as read now, after the
            // change.
            newData = RoleManagerUtils.getRole(entityId);         
        }
        
        RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
                "newData = " + newData );
         
        // Ignore MLS Attributes
        oldData = Utils.getNonMLSIdentity(oldData);
        // Both snapshots pass through getNonMLSIdentity before being handed to the data object.
        newData = Utils.getNonMLSIdentity(newData);
        
        try {
            // The flag marks which snapshot is which: true goes with oldData and false with
            // newData; a failure is logged and auditing continues.
            ugp.setData( oldData, true );
            ugp.setData( newData, false );
        } catch (tcDataSetException e) {
            RoleManagerUtils.logger(Level.WARNING, 
                                    this.getClass().getName(), 
                                    METHOD_NAME, 
                                    errCode,
                                    e.getMessage() );
        }
    
        // Audit Role
        AuditEngine auditEngine = AuditEngine.getAuditEngine( RoleManagerUtils.getDataBase() );
        //  Finally let audit it
        try {
            // The transaction is named operation plus entity type; for operation MODIFY and entity
            // type T the name is "MODIFY.T".
            auditEngine.startTransaction( operation + "." + entityType,
                                          RoleManager.class.getName(), 
                                          RoleManagerUtils.getDataBase() );
            // Reason text is the context type and subtype joined by getContextInfo; if both are
            // missing the reason is "API".
            String changeReason = getContextInfo( ContextManager.getContextType(), 
                                                  ContextManager.getContextSubType());
            if( changeReason == null ) {
                changeReason = "API";
            }
            
            // A context key that yields 0 falls back to the database user parsed as a long; if
            // that user is not numeric, parseLong throws, the catch logs it and the transaction
            // finishes as unsuccessful.
            long changeReasonKey = getContextKey( ContextManager.getContextKey() );
            if( changeReasonKey == 0 ) {
                changeReasonKey = Long.parseLong( RoleManagerUtils.getDataBase().getUser() );
            }
            // pushReason and popReason bracket notifyAuditor so the reason is attached to this
            // notification.
            auditEngine.pushReason( changeReason, changeReasonKey );
            // The orchestration operation is translated to the data-object operation, e.g.
            // MODIFY_RULE becomes UPDATE.
            ugp.notifyAuditor( getDataObjectOperation(operation) );
            auditEngine.popReason();
            // Set only after every step succeeded, so finishTransaction gets false after any
            // exception.
            successfullyAudited = true;
        } catch (Exception e) {
            RoleManagerUtils.logger(Level.WARNING, 
                                    this.getClass().getName(), 
                                    METHOD_NAME,
                                    errCode,
                                    e.getMessage() );
        } finally {
            // Runs on success and failure alike, so every transaction started above is finished.
            auditEngine.finishTransaction( successfullyAudited, 
                                           RoleManagerUtils.getDataBase());
        }

        // If its Rule Modify operation, then its required that you audit the
        // membership that has been added and removed
        if( operation.equalsIgnoreCase("MODIFY_RULE")) {

            // Membership audits run whether or not the role audit succeeded, since
            // successfullyAudited is not checked here.
            Set<String> userKeysToAdd = null;
            Set<String> userKeysToRemove = null;
            
            // Fetch the userKeys that have been added from the interEventData
            if (interEventData != null) {    
                // Added user keys are stored under the entity id plus "userKeysToAdd"; each one is
                // audited as an INSERT grant.
                Object obj = interEventData.get(entityId+"userKeysToAdd");
                if ( obj!=null) {
                    userKeysToAdd = (Set)obj;
                    for( String userKey: userKeysToAdd ) {
                        processGrantAudit( action, entityId, userKey, "INSERT"  );
                    }
                }
                
                // Fetch the userKeys that have been removed from the interEventData
                obj = interEventData.get(entityId+"userKeysToRemove");
                if ( obj!=null) {
                    userKeysToRemove = (Set)obj;
                    for( String userKey: userKeysToRemove ) {
                        processGrantAudit( action, entityId, userKey, "DELETE"  );
                    }
                }
            }
        }
        
        RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME,
                                     new Object[] { entityId, operation,
                                                   new Boolean( successfullyAudited ) } );
         
    }
    
    /**
     * Implementation to derive the tc Data operation
     * @param operation
     * @return
     */
    private String getDataObjectOperation( String operation ) {
        // Any other value returns the empty string; audit filters operations first, so only the
        // four supported ones reach this method.
        String dataObjectOperation = "";

        if( operation.equals("CREATE") ) {
            dataObjectOperation = "INSERT";
        }
        else if( operation.equals("DELETE" ) ) {
            dataObjectOperation = "DELETE";
        }
        else if( operation.equals("MODIFY") ){
            dataObjectOperation = "UPDATE";
        }
        else if( operation.equals("MODIFY_RULE" ) ) {
            dataObjectOperation = "UPDATE";
        }  
        return dataObjectOperation;
    }
    
    /**
     * Implementation to derive the change reason
     * 
     * @param contextType
     * @param subType
     * @return
     */
    private String getContextInfo(ContextManager.ContextTypes contextType, String subType) {
        final String METHOD_NAME = "getContextInfo";

        // Builds the reason from the context type and subtype, either of which may be missing.
        String contextInfo = null;
        if (contextType != null &&
            !RoleManagerUtils.isNullOrEmpty( contextType.toString() ) ) {
            contextInfo = contextType.toString();
        }

        if (!RoleManagerUtils.isNullOrEmpty( subType ) ) {
            // Example: type X with subtype "batch" gives "X - batch"; only a subtype gives
            // "batch"; neither gives null, which the caller turns into "API".
            contextInfo = (contextInfo == null) ? subType : contextInfo + " - " + subType;
        }

        // Log some
        RoleManagerUtils.debug(this.getClass().getName(), 
                               METHOD_NAME,
                               "contextInfo = " + contextInfo);
        
        // Return the context info, which may be null
        return contextInfo;
    }
    
    /**
     * Implementation to get ContextKey as a Long
     * 
     * @param contextKey
     * @return long representation of the contextKey
     */
    private long getContextKey( String contextKey ) {
        final String METHOD_NAME = "getContextKey";
        // Zero is the "no usable key" result; the caller checks for it and falls back.
        long key = 0;
        if( !RoleManagerUtils.isNullOrEmpty( contextKey ) ){
            try{
                key = Long.parseLong( contextKey );
            }
            catch(NumberFormatException nfe ){
                // A key that is not a single number is read as a comma list and its first item is
                // used, e.g. "12,34" gives 12; "abc" logs a warning and stays 0.
                StringTokenizer tokenizer = new StringTokenizer( contextKey, "," );
                if( tokenizer.hasMoreTokens() ){
                    try{
                        key = Long.parseLong( tokenizer.nextToken() );
                    } catch(NumberFormatException nfe1 ){
                        RoleManagerUtils.logger(Level.WARNING, 
                                                this.getClass().getName(), 
                                                METHOD_NAME,
                                                this.errCode, 
                                                contextKey);
                    }
                }
            }
        }
        
        RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
                               "key = " + key);

        return key;
    }
    
    /**
     * Implementation to audit the grants
     * @param action
     * @param roleKey
     * @param userKey
     * @param oper
     */
    private void processGrantAudit( AbstractGenericOrchestration action, 
                                    String roleKey, String userKey, String oper) {
        final String METHOD_NAME = "processGrantAudit";
        // Forms the second half of the transaction name, e.g. "INSERT.RoleUser".
        String relationType = "RoleUser";
        
        RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME,
                                     new Object[] {roleKey, userKey, oper } );
         boolean successfullyAudited = false;
         tcUSG   usg         = null;
         // Uses the same inter-event data as processAudit, read again from the action.
         HashMap<String, Serializable> interEventData = action.getInterEventData();
         
         if( interEventData == null ) {
             RoleManagerUtils.logger(Level.WARNING, 
                                     this.getClass().getName(), 
                                     METHOD_NAME,
                                     "interEventData = null" );               
         }
         
         byte[] rowVersion = null;
         // A removed grant's row version is stored under role key, user key and "DELETE" joined,
         // e.g. role "7" and user "9" give "79DELETE"; an added grant's version is read from the
         // database.
         if( oper.equals("DELETE") ) {
             if( interEventData != null )
                 rowVersion = (byte[]) interEventData.get( roleKey + 
                                                           userKey + 
                                                         "DELETE" );      
         }
         else {
             rowVersion =
                 RoleManagerUtils.getRoleGrantRowVersion( roleKey, userKey );
         }
         
         RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
                 "userKey = " + userKey );
         RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
                 "roleKey = " + roleKey );
         RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
                 "rowVersion = " + rowVersion );
             
         // With no row version the grant cannot be audited, so this membership is skipped and the
         // caller goes on to the next one.
         if( rowVersion == null ) {
           RoleManagerUtils.logger(Level.WARNING, 
                                   this.getClass().getName(), 
                                   METHOD_NAME,
                                   "rowVersion = null");
           RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME,
                                      new Object[] { roleKey, 
                                                     userKey, oper, 
                                                     new Boolean( successfullyAudited ) } );
           return;
         }  
         
         // Note the argument order: user key before role key.
         usg     = new tcUSG( RoleManagerUtils.getDataBase(), userKey, roleKey, rowVersion ); 
        
         // Audit group/role assignment
         AuditEngine auditEngine = 
                    AuditEngine.getAuditEngine( RoleManagerUtils.getDataBase() );
         try {
             auditEngine.startTransaction( oper + "." + relationType,
                                           RoleManager.class.getName(), 
                                           RoleManagerUtils.getDataBase() );
             // The reason is fixed and its key is always the database user, parsed as a long; the
             // request context is not consulted here.
             String changeReason = "Auto Group Membership";
             long changeReasonKey = 
                 Long.parseLong( RoleManagerUtils.getDataBase().getUser() );
             auditEngine.pushReason( changeReason, changeReasonKey );
 
             // oper, INSERT or DELETE, is passed straight through as the data-object operation.
             usg.notifyAuditor(oper);
             auditEngine.popReason();
             successfullyAudited = true;
         }catch(Exception e) {
             RoleManagerUtils.logger(Level.WARNING, 
                                     this.getClass().getName(), 
                                     METHOD_NAME,
                                     errCode,
                                     e.getMessage() );               
         }finally{
             // Always finishes the transaction, marking it unsuccessful when any step above threw.
             auditEngine.finishTransaction( successfullyAudited, 
                                            RoleManagerUtils.getDataBase());
         } 
         RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME,
                                    new Object[] { roleKey, 
                                                   userKey, oper, 
                                                   new Boolean( successfullyAudited ) } );
    }
}
