/*
 * Records derived-attribute mappings on an entity definition as the action step of an
 * ADD_DERIVED_ATTRIBUTES orchestration. execute runs its work through the OIM transaction manager
 * with propagation set to not supported. The callback reads the entity type and a
 * ContextAwareHashMap of attribute names to attribute lists from the orchestration parameters. It
 * passes the unwrapped map to EntityUtil and stores the returned entity XML under "entity_xml".
 * Any exception marks the transaction rollback-only and is rethrown as a SuperRuntimeException.
 * compensate, initialize and the bulk execute do nothing.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.impl.EntityUtil;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareHashMap;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.tx.OIMTransactionCallback;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.SuperRuntimeException;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

public class DerivedAttributeActionHandler implements ActionHandler {
    @Override
    public ContextAware execute(final long processId, final long eventId, final Orchestration orchestration) {
          OIMTransactionManager txMgr = Platform.getOIMTransactionManager();
          // In Spring terms this propagation runs the callback without an active transaction,
          // suspending any existing one. It is set on the manager before executeTransaction is
          // called.
          txMgr.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
          return (ContextAware)txMgr.executeTransaction(new OIMTransactionCallback<ContextAware>() {
              public ContextAware process(TransactionStatus txStatus) throws Throwable {
                    try {
                    String operation = orchestration.getOperation();
                    Map<String, Serializable> contextParams = orchestration.getParameters();
                    String configEntityType = (String)contextParams.get("entity_type");
                    // The derived attributes arrive wrapped in a ContextAwareHashMap, and
                    // getObjectValue yields the plain map through an unchecked cast. The map is
                    // keyed by attribute name, each key holding a list of attribute names.
                    ContextAwareHashMap map = (ContextAwareHashMap)contextParams.get("derived_attributes");
                    Map<String, List<String>> derivedAttributesMap = (Map<String, List<String>>)map.getObjectValue();
                    // Any other operation does no work, and the callback simply returns null.
                    if(operation.equals("ADD_DERIVED_ATTRIBUTES")) {
                        try {
                            // The entity type must name a Constants.Entity constant. A failing
                            // valueOf is not handled by the inner catches and reaches the outer
                            // catch instead.
                            String entityXML = EntityUtil.getInstance().addDerivedAttributes(Constants.Entity.valueOf(configEntityType), derivedAttributesMap);
                            contextParams.put("entity_xml", entityXML);
                        } catch (NoSuchEntityException e) {
                            // A missing entity is logged with message key IAM-3020000 and the
                            // entity type as its parameter. General config failures are logged
                            // with IAM-3020020 instead.
                            HandlerLog.LOGGER.logp(Level.SEVERE, 
                                                     getClass().getName(), "execute", "IAM-3020000", new Object[] {configEntityType});
                            throw new SuperRuntimeException(e.getMessage(), e);
                        } catch(ConfigManagerException e) {
                            HandlerLog.LOGGER.logp(Level.SEVERE, 
                                                     getClass().getName(), "execute", "IAM-3020020", e);
                            throw new SuperRuntimeException(e.getMessage(), e);
                        }
                    }
                } catch(Exception e) {
                    // Any exception reaching here marks the transaction status rollback-only, then
                    // is rethrown as a SuperRuntimeException with the same message.
                    txStatus.setRollbackOnly();
                    throw new SuperRuntimeException(e.getMessage(), e);
                }
                // The callback always returns null, so the updated XML reaches later handlers only
                // through the parameter map.
                return null;
            }
          });
    }
    
    public void compensate(long processId, long eventId, 
                           AbstractGenericOrchestration orchestration) {
    }

    public void initialize(HashMap<String, String> parameters) {
    }

    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }

    public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        return null;
    }
}
