/*
 * Runs the UPDATE_CATEGORY step of a configuration orchestration. It reads the entity type name
 * and CategoryDefinition from the orchestration parameters, has a DataSource from DAOFactory apply
 * the update, and writes the returned entity XML back into that parameter map under "entity_xml".
 * The work runs in an OIMTransactionManager callback with propagation set to not-supported, so any
 * active transaction is suspended while it runs. Failures are rethrown as SuperRuntimeException
 * after the transaction status is marked rollback-only. Bulk execution, compensate, cancel and
 * initialize do no work.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.api.DataSource;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchCategoryException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.impl.DAOFactory;
import oracle.iam.configservice.vo.CategoryDefinition;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.tx.OIMTransactionCallback;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.SuperRuntimeException;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

public class UpdateCategoryActionHandler implements ActionHandler {

    /**
     * The callback below returns null on every path that completes, so the updated XML reaches
     * later code only through the parameter map, never through a return value.
     */
    @Override
    public ContextAware execute(final long processId, final long eventId,
            final Orchestration orchestration) {

        OIMTransactionManager txMgr = Platform
                .getOIMTransactionManager();

        // Suspend any current transaction while updating.
        txMgr.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);

        ContextAware orchCtxAware = txMgr
                .executeTransaction(new OIMTransactionCallback<ContextAware>() {
                    @Override
                    public ContextAware process(TransactionStatus txStatus)
                            throws Throwable {
                        try {

                            ContextAware retObj = null;

                            OrchestrationTarget target = null;
                            String operation = null;

                            target = orchestration.getTarget();
                            operation = orchestration.getOperation();
                            String entityType = target.getType();
                            String entityId = target.getEntityId();

                            HashMap<String, Serializable> contextParams = orchestration
                                    .getParameters();

                            // entity_type must be the exact name of a Constants.Entity constant;
                            // Enum.valueOf throws IllegalArgumentException for any other string
                            // and NullPointerException when the parameter is absent, and the outer
                            // catch wraps either one.
                            String configEntityType = (String) contextParams
                                    .get("entity_type");

                            // A value of another type fails here with ClassCastException; a
                            // missing value is passed on to updateCategory as null.
                            CategoryDefinition cd = (CategoryDefinition) contextParams
                                    .get("category_definition");

                            Entity retEntity = null;

                            // Any other operation skips the update and leaves the parameter map
                            // unchanged.
                            if (operation.equals("UPDATE_CATEGORY")) {
                                DAOFactory factory = DAOFactory.getFactory();
                                DataSource ds = factory.createDAO();

                                try {
                                    String entityXML = ds.updateCategory(
                                            Constants.Entity.valueOf(configEntityType),
                                            cd);

                                    // This put is the step's only output; the XML goes into the
                                    // same map that getParameters returned above.
                                    contextParams.put("entity_xml",
                                            entityXML);

                                } catch (NoSuchEntityException e) {
                                    // A missing entity is logged at SEVERE under message id
                                    // IAM-3020000 with the entity type as its argument before
                                    // being wrapped, while a missing category, next, is wrapped
                                    // without any log entry.
                                    HandlerLog.LOGGER.logp(Level.SEVERE, getClass()
                                            .getName(), "execute", "IAM-3020000",
                                            new Object[] { configEntityType });
                                    throw new SuperRuntimeException(
                                            e.getMessage(), e);
                                } catch (NoSuchCategoryException e) {
                                    throw new SuperRuntimeException(
                                            e.getMessage(), e);
                                } catch (ConfigManagerException e) {
                                    // Other config errors are logged with the exception itself
                                    // attached, so the stack trace reaches the log.
                                    HandlerLog.LOGGER.logp(Level.SEVERE, getClass()
                                            .getName(), "execute", "IAM-3020020",
                                            e);
                                    throw new SuperRuntimeException(
                                            e.getMessage(), e);
                                }
                            }

                            return null;
                        } catch (Exception e) {
                            // Any Exception reaching this point marks the transaction status
                            // rollback-only before it is rethrown with its message as a
                            // SuperRuntimeException.
                            txStatus.setRollbackOnly();
                            throw new SuperRuntimeException(e.getMessage(), e);
                        }
                    }
                });

        return orchCtxAware;
    }

    /**
     * Nothing is undone here, so a category update is not reversed when the orchestration is
     * compensated.
     */
    @Override
    public void compensate(long processId, long eventId,
            AbstractGenericOrchestration orchestration) {

    }

    @Override
    public void initialize(HashMap<String, String> parameters) {
    }

    @Override
    public boolean cancel(long processId, long eventId,
            AbstractGenericOrchestration orchestration) {
        // Every cancel request gets false.
        return false;
    }

    @Override
    public BulkResult execute(long processId, long eventId,
            BulkOrchestration orchestration) {

        // Bulk orchestrations are not processed; the caller receives null.
        return null;
    }
}
