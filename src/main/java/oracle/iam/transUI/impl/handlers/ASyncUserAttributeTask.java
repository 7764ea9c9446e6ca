/*
 * Applies queued changes to one account attribute, one row of offline_user_attributes at a time,
 * in oua_key order for each orc_key and mil_key pair. Each task carries one row key. execute
 * checks whether that key is the lowest left for its account and task. If so, it decrypts the
 * stored values, saves a pending schedule item inside an audit transaction, deletes the row and
 * passes the next parked row to a new task. If not, it sets the row's delayed flag and waits to be
 * handed on. The table rows are the state shared between tasks, and the delayed flag decides which
 * task goes on with a parked row.
 */
package oracle.iam.transUI.impl.handlers;

import com.thortech.util.logging.Logger;
import com.thortech.xl.adapterfactory.events.tcAdpEvent;
import com.thortech.xl.audit.engine.AuditEngine;
import com.thortech.xl.crypto.tcCryptoUtil;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.tcScheduleItem;
import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.util.logging.LoggerMessages;

import java.io.Serializable;

import oracle.iam.platform.Platform;
import oracle.iam.platform.async.AsyncService;
import oracle.iam.platform.async.ManagedAsyncTask;
import oracle.iam.platform.async.TaskExecutionException;

/*
 * Managed async task to
 * process the received message. The logic is as follows:
 * Fetch all the delayed messages for the account (as identified by orc key)
 * Determine the min instance id (derived from the global oua seq)
 * If that min instance id is the same as the current instance id 
 * then process on else consume the message
 * Once processing is done i.e. the message has been submitted for processing
 * delete the current processed message and then fetch the next in sequence 
 * if there is one then submit that to the jms queue (for a new thread to execute the managed task)
 */
 
public class ASyncUserAttributeTask extends ManagedAsyncTask implements Serializable {

    private static final long serialVersionUID = 1L;
   
    /**
     * Row key as a decimal string; execute parses it, and on a bad number it logs and does nothing
     * else.
     */
    private String offlineUserAttrID = null;
   
    /**
     * Operation name given to the audit transaction and passed unchanged to every follow-on task
     * this one submits.
     */
    private String operation = null;
   
    /**
     * Lowest oua_key among all rows, parked or not, that share the orc_key and mil_key of the
     * given row; both placeholders take the same key. Example: rows 5, 7 and 9 for one account and
     * task give 5, so only the task for 5 is eligible.
     */
    private static final String GET_FIRST_IN_SEQ_MESSAGE = "select min(oua_key) as min_oua from  offline_user_attributes where " +
                                                           " orc_key=(select orc_key from offline_user_attributes where oua_key=?) " +
                                                           " and mil_key=(select mil_key from offline_user_attributes where oua_key=?) " ;
    
    
    /**
     * Same as the query above but limited to parked rows. It must run while the given row still
     * exists, because both subqueries find its keys by oua_key.
     */
    private static final String GET_NEXT_IN_SEQ_MESSAGE = "select min(oua_key) as min_oua from  offline_user_attributes  " +
                                                                "where orc_key=(select orc_key from offline_user_attributes where oua_key=?)  " +
                                                                "and mil_key=(select mil_key from offline_user_attributes where oua_key=?) " +
                                                                "and delayed =1";
    
    /**
     * Columns read by processMessage; old_attrib_value and attribute_snapshot are stored encrypted
     * and decrypted with "DBSecretKey".
     */
    private static final String GET_OUA_DETAILS = "select orc_key,mil_key,old_attrib_value,attribute_snapshot from offline_user_attributes" +
                                                  " where oua_key=?";
    
    /**
     * Parks a row so that the task for an older row can hand it on later.
     */
    private static final String UPDATE_OUT_OF_SEQ_MESSAGE  = "update offline_user_attributes set delayed=1 where oua_key=?";

    private static final String UNSET_DELAYED_FLAG  = "update offline_user_attributes set delayed=0 where oua_key=?";

    /**
     * Clears the parked flag only while it is set: of the older task handing the row on and the
     * parked task taking it itself (see execute), only one changes the row and goes on with it.
     */
    private static final String CLAIM_DELAYED_MESSAGE  = "update offline_user_attributes set delayed=0 where oua_key=? and delayed=1";
    
    /**
     * Runs once a row's change has been saved or skipped, which makes the next row the lowest for
     * its account.
     */
    private static final String DELETE_PROCESSED_MESSAGE  = "delete from offline_user_attributes  where oua_key=?";
    
    /**
     * Status of the account instance for an orc_key; only the first row returned is read.
     */
    private static final String CHK_IF_REVOKED  = "select ost.ost_status from oiu, ost where ost.ost_key=oiu.ost_key and oiu.orc_key=?";
    
    private static Logger logger = Logger.getLogger("Xellerate.JavaClient");
    
    /**
     * Builds a task for one row; the key stays a string until execute parses it.
     */
    public ASyncUserAttributeTask(String offlineUserAttrID, String operation) {
        super();
        this.offlineUserAttrID = offlineUserAttrID;
        this.operation=operation;
    }

    public String getInstanceID() {
        return getOfflineUserAttrID();
    }
    
    public String getCategory() {
        String catID = "Change User Attribute";
        return catID;
    }
    
    /*
     * Check if the current instance should be eligible for processing.
     * Do this by seeing if the current one is the min instance for the orc key and mil key
     * For that account. If so then go ahead with provisioning 
     */
    private boolean isEligibleToProcess(int instanceID) throws TaskExecutionException {
        logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "ASyncUserAttributeTask/isEligibleToProcess"));
        boolean isEligible = false;
        int minInstance;
        try {
            PreparedStatementUtil ps = new PreparedStatementUtil();
            ps.setStatement(getDatabase(), GET_FIRST_IN_SEQ_MESSAGE);
            ps.setInt(1, instanceID);
            ps.setInt(2, instanceID);
            ps.execute();    
            tcDataSet moDataSet = ps.getDataSet();
            // The min aggregate yields one row, so row 0 is read even when no other row matches.
            moDataSet.goToRow(0);
            minInstance = moDataSet.getInt("min_oua");
            if (logger.isDebugEnabled()) {
                logger.debug("ASyncUserAttributeTask/isEligibleToProcess:  min instance " + minInstance + " for "+
                        instanceID);
            }
            if (minInstance == instanceID) {
                isEligible = true;
                if (logger.isDebugEnabled()) {
                    logger.debug("ASyncUserAttributeTask/isEligibleToProcess:is true ! process message now for "+
                            instanceID);
                }

            }
        } catch (Exception e) {
            logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "ASyncUserAttributeTask/isEligibleToProcess",
                                                   e.getMessage()), e);
            // Query failures are rethrown, so execute stops without processing or parking the row.
            throw new TaskExecutionException(e);
        }
        logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "ASyncUserAttributeTask/isEligibleToProcess"));
        return isEligible;
    }
    
    /*
     * Get the next instance which is still delayed
     */
    private int getNextInstanceToProcess(int instanceID) {
        logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "ASyncUserAttributeTask/getNextInstanceToProcess"));
        int minInstance;
        // Stays -1 if the query fails; the caller reads that as nothing to hand on.
        int nextInstanceID = -1;
        
        try {
            PreparedStatementUtil ps = new PreparedStatementUtil();
            ps.setStatement(getDatabase(), GET_NEXT_IN_SEQ_MESSAGE);
            ps.setInt(1, instanceID);
            ps.setInt(2, instanceID);
            ps.execute();    
            tcDataSet moDataSet = ps.getDataSet();
            moDataSet.goToRow(0);
            minInstance = moDataSet.getInt("min_oua");
            if (logger.isDebugEnabled()) {
                logger.debug("ASyncUserAttributeTask/getNextInstanceToProcess:  Next min instance " + minInstance + 
                             " for current instance " + instanceID);
            }

            // The caller acts only on a value above zero, so an empty result or a failed lookup
            // hands nothing on.
            nextInstanceID = minInstance;
                
        } catch (Exception e) {
            logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "ASyncUserAttributeTask/getNextInstanceToProcess",
                                                   e.getMessage()), e);
        }
        logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "ASyncUserAttributeTask/getNextInstanceToProcess"));
        return nextInstanceID;
    }
    
    /*
     * Process the message
     * i.e. fetch the orc key, mil key, old value and snapshot for the instance.
     * If the process is revoked then ignore the message.
     * If not revoked then set the thread local with attribute snapshot
     * Populate the schedule item with the old attr value and status=pending
     * and just call save.
     */
    
    private void processMessage(int instanceID) throws TaskExecutionException {
        logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "ASyncUserAttributeTask/processMessage"));
        String orcKey="";
        String milKey="";
        String encOldValue="";
        String encSnapShot="";
        
        AuditEngine auditEngine = AuditEngine.getAuditEngine(getDatabase());
        String note = "";
        boolean successfullyAudited = true;
        try {
            // Opened before any read so that every exit reaches finishTransaction in the finally
            // block, including a revoked account or a failed save.
            auditEngine.startTransaction(operation, note, getDatabase());
            PreparedStatementUtil ps = new PreparedStatementUtil();
            ps.setStatement(getDatabase(), GET_OUA_DETAILS);
            ps.setInt(1, instanceID);
            ps.execute();    
            tcDataSet moDataSet = ps.getDataSet();
            moDataSet.goToRow(0);
            orcKey = moDataSet.getString("orc_key");
            milKey = moDataSet.getString("mil_key");
            encOldValue=moDataSet.getString("old_attrib_value");
            encSnapShot=moDataSet.getString("attribute_snapshot");
            String decOldValue = null;
            String decSnapShot = null;
            // Null columns are left null rather than decrypted; a null old value then goes into
            // the schedule item's note as null.
            if (encOldValue != null) {
                decOldValue = tcCryptoUtil.decrypt(encOldValue, "DBSecretKey");
            }
            if (encSnapShot != null) {
                decSnapShot = tcCryptoUtil.decrypt(encSnapShot, "DBSecretKey");
            }
            if (logger.isDebugEnabled()) {
                logger.debug("ASyncUserAttributeTask/processMessage:  Orc key " + orcKey + " Mil Key " + milKey + 
                             " for instance " + instanceID);
            }
            // If the status lookup fails, checkIfRevoked reports false and the change is applied.
            boolean isRevoked = checkIfRevoked(orcKey);
            if (logger.isDebugEnabled()) {
                logger.debug("ASyncUserAttributeTask/processMessage:  Revoked ?" + isRevoked + " for instance " + instanceID);
            }
            if (isRevoked == false) {
            // The decrypted snapshot is put on tcAdpEvent's thread-local so that the save below,
            // on this thread, can reach it; it is set back to null after the save.
            tcAdpEvent.usrAttrOfflineThreadLocal.set(decSnapShot);
            if (logger.isDebugEnabled()) {
                logger.debug("ASyncUserAttributeTask/processMessage:  ThreadLocal set for instance " + instanceID);
            }
        
            // A new schedule item for the orc_key and mil_key read from the row, with status P and
            // the decrypted old value as its note; it is saved under the "Event Handler" audit
            // reason pushed just before.
            tcScheduleItem moScheduleItem =new tcScheduleItem(getDatabase(),"", orcKey,
                                                             milKey,new byte[0],new byte[0]);
           moScheduleItem.setString("sch_status",
                                     "P");
            moScheduleItem.setString("osi_note", decOldValue);

           auditEngine.pushReason("Event Handler", 0L);
   
            /* Now perform the update.    */
            boolean retValue = moScheduleItem.save();
            auditEngine.popReason();
            tcAdpEvent.usrAttrOfflineThreadLocal.set(null);
            if (logger.isDebugEnabled()) {
                logger.debug("ASyncUserAttributeTask/processMessage:  ThreadLocal unset for instance " + instanceID);
            }
            
            // A false save becomes a TaskExecutionException, which the catch below wraps again.
            // execute then never reaches queueNextDelayedMessage, so the row is neither deleted
            // nor handed on.
            if (retValue == false) {
                /* threw out in the odd chance one of these fails */
                throw new TaskExecutionException();



            }
            } else {
                // do nothing as the resource has been revoked. Continue and consume the message
                if (logger.isDebugEnabled()) {
                    logger.debug("ASyncUserAttributeTask/processMessage:  Resource revoked, so consuming message for instance " + instanceID);
                }
            }
        } catch (Exception e) {
            logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "ASyncUserAttributeTask/processMessage",
                                                   e.getMessage()), e);
            // Every failure, including the wrapped one above, leaves as a TaskExecutionException
            // after the finally block has closed the audit transaction.
            throw new TaskExecutionException(e);
        } finally {
                // Runs on success and on failure, with the flag as set at the start of the method.
                auditEngine.finishTransaction(successfullyAudited,
                                              getDatabase());

        }
        logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "ASyncUserAttributeTask/processMessage"));
    }
    
    /*
     * Queue up the next message on the JMS queue whose delay flag is set
     */
    private void queueNextDelayedMessage(int instanceID) {
        logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "ASyncUserAttributeTask/queueNextDelayedMessage"));
        // Looked up before the delete below because the query finds the account through this row's
        // own keys. Example: with 5 done and 7 parked, the lookup from 5 gives 7.
        int nextInstanceID = getNextInstanceToProcess(instanceID);
        if (logger.isDebugEnabled()) {
            logger.debug("ASyncUserAttributeTask/queueNextDelayedMessage:  Next instance =" + nextInstanceID + 
                         ", first cleaning up this instance " + instanceID);
        }
        // first the current instance should be deleted
        cleanupProcessedMessage(instanceID);
        // Zero or less, from an empty result or the -1 of a failed lookup, skips the hand-on.
        if (nextInstanceID > 0) {
            try {
                try {
                    // Only a row whose delayed flag this call flips from 1 to 0 is submitted. If
                    // the parked task has already claimed it after its re-check in execute, that
                    // task is processing the row, and a second task would apply the same change
                    // again.
                    if (!claimDelayedMessage(nextInstanceID)) {
                        // the parked task found itself first in sequence and took its row
                        return;
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("ASyncUserAttributeTask/queueNextDelayedMessage:  Cleared delayed flag for next instance =" +
                                     nextInstanceID);
                    }
                } catch (Exception e) {
                    logger.error(LoggerMessages.getMessage("ErrorMethodDebug", 
                                                           "ASyncUserAttributeTask/queueNextDelayedMessage", e.getMessage()),
                                 e);
                }
                // The follow-on task gets the same operation and runs separately through the
                // platform's async service.
                ASyncUserAttributeTask aUATask = new ASyncUserAttributeTask(Integer.toString(nextInstanceID), operation);
                Platform.getService(AsyncService.class).submit(aUATask);
                if (logger.isDebugEnabled()) {
                    logger.debug("ASyncUserAttributeTask/queueNextDelayedMessage:  Submitted message for next instance =" + nextInstanceID);
                }
            } catch (Exception e) {
                // Submission failed, so the next row is processed here without an eligibility
                // check. The recursive call then deletes it and hands on the one after it, until
                // no parked row is left. Example: with 7 and 9 parked after 5, process 7, delete
                // 7, claim 9, then submit or process 9.
                logger.error(LoggerMessages.getMessage("ErrorMethodDebug", 
                                                       "ASyncUserAttributeTask/queueNextDelayedMessage", e.getMessage()), e);
                try {
                    if (logger.isDebugEnabled()) {
                        logger.debug("ASyncUserAttributeTask/queueNextDelayedMessage: " +
                                     "Since JMS message submission failed,processing manually for next instance =" +
                                     nextInstanceID);
                    }
                    // process the message manually and then call queue again
                    processMessage(nextInstanceID);
                    queueNextDelayedMessage(nextInstanceID);
                } catch (TaskExecutionException e1) {
                    // A failure here is logged only at debug level, and the chain of hand-ons
                    // stops at that row.
                    if (logger.isDebugEnabled()) {
                        logger.debug("ASyncUserAttributeTask/queueNextDelayedMessage: " +
                                     "JMS message submission failed and manual processing next instance failed =" + 
                                     nextInstanceID);
                    }
                }
            }
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("ASyncUserAttributeTask/queueNextDelayedMessage: " + "There are NO delayed messages to submit !");
            }
        }
        logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "ASyncUserAttributeTask/queueNextDelayedMessage"));
    }
    
    /*
     * Basic stuff, just set the delayed flag
     */
    private void consumeMessage(int instanceID) throws TaskExecutionException {
        logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "ASyncUserAttributeTask/consumeMessage"));
        try {
            PreparedStatementUtil ps = new PreparedStatementUtil();
            // Sets delayed=1; the row stays in the table until an older task, or the re-check in
            // execute, claims it.
            ps.setStatement(getDatabase(), UPDATE_OUT_OF_SEQ_MESSAGE);
            ps.setInt(1, instanceID);
            ps.executeUpdate();
        } catch (Exception e) {
            logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "ASyncUserAttributeTask/consumeMessage",
                                                   e.getMessage()), e);
            // Unlike delete errors, a failure here is thrown out of execute.
            throw new TaskExecutionException(e);        }
        logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "ASyncUserAttributeTask/consumeMessage"));
    }
    
    /*
     * Take a parked message for processing; false if another task took it
     */
    private boolean claimDelayedMessage(int instanceID) throws TaskExecutionException {
        try {
            PreparedStatementUtil ps = new PreparedStatementUtil();
            ps.setStatement(getDatabase(), CLAIM_DELAYED_MESSAGE);
            ps.setInt(1, instanceID);
            ps.executeUpdate();
            // One updated row means this call cleared the flag. Zero means the flag was already 0
            // (claimed, or never parked) or the row is gone.
            return ps.getRowsUpdated() == 1;
        } catch (Exception e) {
            logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "ASyncUserAttributeTask/claimDelayedMessage",
                                                   e.getMessage()), e);
            throw new TaskExecutionException(e);
        }
    }

    /*
     * Delete the processed message from the db
     */
    private void cleanupProcessedMessage(int instanceID) {
        logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "ASyncUserAttributeTask/cleanupProcessedMessage"));
        try {
            PreparedStatementUtil ps = new PreparedStatementUtil();
            ps.setStatement(getDatabase(), DELETE_PROCESSED_MESSAGE);
            ps.setInt(1, instanceID);
            ps.executeUpdate();
            if (logger.isDebugEnabled()) {
                logger.debug("ASyncUserAttributeTask/cleanupProcessedMessage: Deleted entry for " + instanceID);
            }

        } catch (Exception e) {
            // A failed delete is only logged, so queueNextDelayedMessage still goes on to hand on
            // the next row.
            logger.error(LoggerMessages.getMessage("ErrorMethodDebug", 
                                                   "ASyncUserAttributeTask/cleanupProcessedMessage", e.getMessage()), e);
        }
        logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "ASyncUserAttributeTask/cleanupProcessedMessage"));
    }

    public void execute() throws TaskExecutionException {
        logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "ASyncUserAttributeTask/execute"));
        int instanceID = 0;
        try {
            // A non-numeric key goes to the NumberFormatException handler below: it is logged,
            // nothing is processed and no exception reaches the async service.
            instanceID = Integer.parseInt(getOfflineUserAttrID());
            if (logger.isDebugEnabled()) {
                logger.debug("ASyncUserAttributeTask/execute:  execute for instance  " + instanceID);
            }
            // A row that is first in its sequence is applied and then hands on the next parked
            // row; any other row is parked.
            if (isEligibleToProcess(instanceID)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("ASyncUserAttributeTask/execute:  processing message for instance  " + instanceID);
                }
                processMessage(instanceID);
                if (logger.isDebugEnabled()) {
                    logger.debug("ASyncUserAttributeTask/execute:  queuing next message for instance  " + instanceID);
                }
                queueNextDelayedMessage(instanceID);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("ASyncUserAttributeTask/execute:  not eligible to process message for " + 
                                 "instance  " + instanceID + ", consuming message");
                }
                consumeMessage(instanceID);
                // The older message may have looked for delayed rows before this one was parked,
                // so check again and carry on here if this row is now the first in sequence and
                // the older message has not handed it on.
                if (isEligibleToProcess(instanceID) && claimDelayedMessage(instanceID)) {
                    // Example: task 5 finished and found no parked row before 7 was parked. Row 5
                    // is now gone, so 7 is lowest, the claim succeeds, and this task carries on.
                    // If 5 had already claimed 7, the claim returns false and the submitted task
                    // takes the row.
                    processMessage(instanceID);
                    queueNextDelayedMessage(instanceID);
                }
            }
        } catch (NumberFormatException nfe) {
            logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "ASyncUserAttributeTask/execute", nfe.getMessage()), 
                         nfe);
            
        }
        logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "ASyncUserAttributeTask/execute"));
    }
    
    public String getOfflineUserAttrID() {
        return offlineUserAttrID;
    }
    
    private boolean checkIfRevoked(String orcKey) {
        logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "ASyncUserAttributeTask/checkIfRevoked"));
        // Stays false when reading the status fails, for example on a null status value; the error
        // is logged and the change goes ahead.
        boolean retValue = false;
        try {
        PreparedStatementUtil ps = new PreparedStatementUtil();
        ps.setStatement(getDatabase(),CHK_IF_REVOKED);
        ps.setString(1, orcKey);
        ps.execute();    
        tcDataSet moDataSet = ps.getDataSet();
        moDataSet.goToRow(0);
        String ost_status = moDataSet.getString("ost_status");
        // Case-insensitive match against "Revoked"; any other status lets the change be applied.
        if (ost_status.equalsIgnoreCase("Revoked")) {
            retValue = true;
        }
        } catch (Exception e) {
           logger.error(LoggerMessages.getMessage("ErrorMethodDebug", 
                                                   "ASyncUserAttributeTask/checkIfRevoked", e.getMessage()), e);
        }
        logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "ASyncUserAttributeTask/checkIfRevoked"));
        return retValue;
    }
    
    private tcDataBase getDatabase() {
        // Each statement above fetches the database instance here on every call; nothing is cached
        // on the task.
        return XLDatabase.getInstance();
    }
    
}
