/*
 * Fills in a missing role display name from the role name for bulk CREATE orchestrations run in a
 * reconciliation context. For each bulk parameter map it checks the "Role Display Name" entry.
 * When that entry or its "base" value is absent, it puts a new map into the orchestration
 * parameters and queues an update of ugp.UGP_DISPLAY_NAME keyed by UGP_NAME. The updates run as
 * one prepared-statement batch in a new transaction, and any exception rolls that transaction back
 * and becomes an EventFailedException. Other operations, and single orchestrations, pass through
 * unchanged.
 */
package oracle.iam.reconciliation.impl;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

public class ReconRoleDisplayNameHandler implements PostProcessHandler, ConditionalEventHandler {

    @Override
    public boolean cancel(final long processId, final long eventId, final AbstractGenericOrchestration orchestration) {

        return false;
    }

    @Override
    public void compensate(final long processId, final long eventId, final AbstractGenericOrchestration orchestration) {

    }

    @Override
    public EventResult execute(final long processId, final long eventId, final Orchestration orchestration) {

        // Single-entity orchestrations get an empty result; only the bulk path does any work.
        return new EventResult();
    }

    @Override
    public BulkEventResult execute(final long processId, final long eventId, final BulkOrchestration orchestration) {
        final HashMap<String, Serializable>[] params = orchestration.getBulkParameters();
        // Non-CREATE operations return before any transaction or connection is opened.
        if(!"CREATE".equals(orchestration.getOperation())){
            return new BulkEventResult();
        }
        OIMTransactionManager txManager =
            Platform.getOIMTransactionManager();
        // REQUIRES_NEW suspends any current transaction, so these updates commit or roll back
        // independently of it.
        txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        txManager.executeTransaction(new OIMTransactionCallbackWithoutResult() {
                        @Override
                        public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
                            Connection con = null;
                            PreparedStatement stmt = null;
                            try {
                                con = Platform.getOperationalDS().getConnection();
                                // One statement is reused for every row: parameter 1 is the
                                // display name, and parameter 2 is the unique role name that
                                // selects the ugp row.
                                stmt = con.prepareStatement("update ugp set UGP_DISPLAY_NAME=? where UGP_NAME=?");
                                for(final HashMap<String, Serializable> orchParam : params) {
                                    String roleUniqueName = (String)orchParam.get("Role Unique Name");
                                    Serializable value = null;
                                    // The display-name entry is expected to be a map holding its
                                    // value under "base"; rows with a non-null base are left
                                    // alone. A value of any other type fails the cast and sends
                                    // control to the catch block.
                                    if(null==orchParam.get("Role Display Name") ||
                                       null==((HashMap)orchParam.get("Role Display Name")).get("base")){
                                        // When the role name is null too, the row is left
                                        // unchanged and its display name stays missing.
                                        if(null!=orchParam.get("Role Name")){
                                            value = orchParam.get("Role Name");
                                            HashMap<String, Serializable> dispName = new HashMap<String, Serializable>();
                                            dispName.put("base", value);
                                            // The map is changed in place, so later handlers on
                                            // this orchestration see the filled-in value; for
                                            // example, a row with Role Name "Auditors" and no
                                            // display name ends up with Role Display Name
                                            // {base=Auditors}.
                                            orchParam.put("Role Display Name", dispName);
                                            stmt.setObject(1, value);
                                            stmt.setString(2, roleUniqueName);
                                            stmt.addBatch();
                                        }
                                    }
                                }
                                // If no row needed a display name, the batch is empty and no row
                                // is updated.
                                stmt.executeBatch();
                                // The logged parameter array already includes the display names
                                // added above.
                                ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000",
                                              "ProcessId::" + processId + " EventId::" + eventId +
                                              " Bulk Orch params With DisplayName ::" + Arrays.asList(params));
                            } catch(Exception e) {
                                // Rolls back any updates that had already executed before the
                                // exception.
                                txStatus.setRollbackOnly();
                                ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000",
                                              "OrcId=" + processId + " eventId=" + eventId + " failed ::" + e.getMessage());
                                ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000",e);
                                throw new EventFailedException(processId,
                                                               "IAM-5010000",
                                                               e.getMessage(),
                                                               "eventId=" + eventId ,
                                                               this.getClass().getName(),
                                                               e);
                            }
                            finally
                            {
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
        return new BulkEventResult();

    }

    @Override
    public boolean isApplicable(AbstractGenericOrchestration orchestration) {
        // The handler runs only when the current context type is RECON.
        return ( ContextManager.getContextType() == ContextManager.ContextTypes.RECON  )  ;
    }

    @Override
    public void initialize(HashMap<String, String> parameters) {

    }

}
