/*
 * Adds a category definition to a config entity. The single-orchestration execute runs inside an
 * OIMTransactionManager callback with propagation NOT_SUPPORTED. For the CREATE_CATEGORY operation
 * it gets a DataSource from DAOFactory, calls addCategory with the entity type and the
 * CategoryDefinition from the orchestration parameters, and stores the returned entity XML under
 * entity_xml. Failures inside the callback mark the transaction rollback-only and surface as
 * SuperRuntimeException. Bulk execute returns null, and compensate does nothing.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.api.DataSource;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.DuplicateCategoryException;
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

public class CreateCategoryActionHandler implements ActionHandler {

	@Override
	public BulkResult execute(long pid, long eventId, BulkOrchestration bulkorchestration) {
		return null;
	}

	@Override
	public ContextAware execute(final long pid, final long eventId, final Orchestration orchestration) {
		OIMTransactionManager txMgr = Platform.getOIMTransactionManager();
		// Under Spring's NOT_SUPPORTED semantics the callback runs with no transaction, and any
		// existing one is suspended for its duration.
		txMgr.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
		return txMgr.executeTransaction(new OIMTransactionCallback<ContextAware>() {

			@Override
			public ContextAware process(TransactionStatus tStatus) throws Throwable {
				try {
					ContextAware retObj = null;
					OrchestrationTarget target = orchestration.getTarget();
					String operation = orchestration.getOperation();
					String targetType = target.getType();
					String targetId = target.getEntityId();
					HashMap<String, Serializable> contextParams = orchestration.getParameters();
					String configEntityType = (String) contextParams.get("entity_type");
					CategoryDefinition cd = (CategoryDefinition) contextParams.get("category_definition");
					Entity retEntity = null;

					// Every other operation returns null without touching the store.
					if(operation.equals("CREATE_CATEGORY")) {
						DAOFactory factory = DAOFactory.getFactory();
						DataSource ds = factory.createDAO();
						try {
							// Constants.Entity.valueOf requires the entity type to be an exact
							// constant name; anything else throws, and the outer catch wraps it.
							String entityXML = ds.addCategory(Constants.Entity.valueOf(configEntityType), cd);
							contextParams.put("entity_xml", entityXML);
						} catch (NoSuchEntityException nse) {
							// A missing entity is logged with IAM-3020000 and the entity type
							// before being wrapped.
							HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), 
									"execute", "IAM-3020000", new Object[] {configEntityType});
							throw new SuperRuntimeException(nse.getMessage(),nse);
						} catch (DuplicateCategoryException dce) {
							// A duplicate category is logged with IAM-3020019 and the category
							// name before being wrapped.
							HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), 
									"execute", "IAM-3020019", new Object[] {cd.getName()});
							throw new SuperRuntimeException(dce.getMessage(),dce);
						} catch (ConfigManagerException cme) {
							// Any other store error is logged with IAM-3020020 along with the
							// exception itself.
							HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), "execute", "IAM-3020020", cme);
							throw new SuperRuntimeException(cme.getMessage(),cme);
						}
					}
					// No context object is returned; the entity XML reaches later handlers through
					// contextParams.
					return null;

				} catch(Exception e) {
					// Even the SuperRuntimeExceptions thrown above land here, so the transaction
					// is always marked rollback-only and the error is wrapped a second time.
					tStatus.setRollbackOnly();
					throw new SuperRuntimeException(e.getMessage(), e);
				}
			}
		});

	}

	/**
	 * With an empty compensate, a category already added is left in place when a later step of the
	 * orchestration fails.
	 */
	@Override
	public void compensate(long pid, long eventId, AbstractGenericOrchestration orchestration) {}

	@Override
	public void initialize(HashMap<String, String> args) {}

	@Override
	public boolean cancel(long pid, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}
}
