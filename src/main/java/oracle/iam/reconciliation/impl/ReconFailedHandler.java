/*
 * Handles a failed bulk orchestration by deleting the rows tied to each entity key the process
 * produced, then asking the engine to compensate. The keys are read from the orchestration
 * engine's action result for the process as a String array. Every delete and the recon_events
 * update for all keys run as one JDBC batch in a new transaction. On any exception the transaction
 * is marked rollback-only and an EventFailedException is thrown, so COMPENSATE is returned only
 * after the whole batch succeeds. The single-orchestration execute returns null and cancel returns
 * false.
 */
package oracle.iam.reconciliation.impl;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.spi.FailedHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.FailedEventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

public class ReconFailedHandler implements FailedHandler {

    @Override
    public boolean cancel(final long processId, final long eventId) {

        return false;
    }

    @Override
    public FailedEventResult execute(final long processId, final long eventId,
                                     final Orchestration orchestration) {
        return null;
    }

    @Override
    public FailedEventResult execute(final long processId, final long eventId,
                                     final BulkOrchestration orchestration) {
        OrchestrationEngine orchEngine =
            Platform.getService(OrchestrationEngine.class);
        // The cast requires the process to have stored a String[] as its action result; each
        // element is inserted into the SQL text below as a usr_key value.
        final String[] entityIds =
            (String [])orchEngine.getActionResult(processId);
        OIMTransactionManager txManager =
            Platform.getOIMTransactionManager();
        // REQUIRES_NEW suspends any current transaction, so this cleanup commits or rolls back on
        // its own.
        txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        txManager.executeTransaction(new OIMTransactionCallbackWithoutResult() {
                        @Override
                        public void processWithoutResult(TransactionStatus txStatus) throws Throwable {

                            Connection con = null;
                            Statement stmt = null;
                            try {
                                con = Platform.getOperationalDS().getConnection();
                                stmt = con.createStatement();
                                // Within each key the order matters: rows under the user's orc
                                // rows (oio, osi) go before orc, and usr goes last after every
                                // table keyed by USR_KEY. Recon events are kept, but detached from
                                // the user and marked 'Creation Failed'. Two keys give a batch of
                                // 18 statements.
                                for(String usrId : entityIds){
                                    stmt.addBatch("delete from recon_user_match where usr_key="+usrId);
                                    stmt.addBatch("update recon_events set usr_key=null,re_status='Creation Failed',re_note='Failed in PostProcessing' where usr_key="+usrId);
                                    stmt.addBatch("delete from oio where orc_key in (select orc_key from orc where usr_key="+usrId+")");
                                    stmt.addBatch("delete from osi where orc_key in (select orc_key from orc where usr_key="+usrId+")");
                                    stmt.addBatch("delete from orc where usr_key="+usrId);
                                    stmt.addBatch("delete from usg where USR_KEY="+usrId);
                                    stmt.addBatch("delete from user_provisioning_attrs where USR_KEY="+usrId);
                                    stmt.addBatch("delete from mls_usr where USR_KEY="+usrId);
                                    stmt.addBatch("delete from usr where USR_KEY="+usrId);
                                }
                                // Nothing reaches the database until this point; an empty key
                                // array sends an empty batch.
                                stmt.executeBatch();

                            } catch(Exception e) {

                                // Rollback-only undoes any statements of the batch that had
                                // already run before the failure.
                                txStatus.setRollbackOnly();
                                throw new EventFailedException(processId,
                                                               "IAM-5010000",
                                                               e.getMessage(),
                                                               "eventId=" + eventId ,
                                                               this.getClass().getName(), e);
                            }
                            finally
                            {
                                // Close errors are caught here so they do not replace an exception
                                // already thrown from the try block.
                                if (null != stmt) {
                                    try
                                    {
                                        stmt.close();
                                    }
                                    catch (SQLException e) {}
                                }
                                if (null != con) {
                                    try
                                    {
                                        con.close();
                                    }
                                    catch (SQLException e) {}
                                }

                            }
                        }
                    });
        FailedEventResult result = new FailedEventResult();
        // Reached only when the transaction callback returned without throwing.
        result.setResponse(FailedEventResult.Response.COMPENSATE);
        return result;

    }

    @Override
    public void initialize(final HashMap<String, String> parameters) {
    }
}
