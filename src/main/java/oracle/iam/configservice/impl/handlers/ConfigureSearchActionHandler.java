/*
 * Applies the simple-search, advanced-search and search-result attribute lists from an
 * orchestration to a config entity's search configuration. The single-orchestration execute runs
 * its work in an OIMTransactionManager callback with propagation NOT_SUPPORTED. It gets a
 * DataSource from DAOFactory, stores the lists through it, and puts the returned entity XML back
 * into the orchestration parameters under entity_xml, the key ConfigManagementAuditHandler reads.
 * Bulk execution returns null, and compensate does nothing.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.api.DataSource;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.impl.DAOFactory;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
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

public class ConfigureSearchActionHandler implements ActionHandler {

	@Override
	public BulkResult execute(long pid, long eventId, BulkOrchestration bulkorchestration) {
		return null;
	}

	@Override
	public ContextAware execute(long pid, long eventId, final Orchestration orchestration) {
		OIMTransactionManager txMgr = Platform.getOIMTransactionManager();
		// Under Spring's NOT_SUPPORTED semantics the callback runs without a transaction, and any
		// existing one is suspended for its duration.
		txMgr.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
		return txMgr.executeTransaction(new OIMTransactionCallback<ContextAware>() {

			@Override
			public ContextAware process(TransactionStatus tStatus) throws Throwable {
				try {
					String operation = orchestration.getOperation();
					Map <String,Serializable> contextParams = orchestration.getParameters();

					String configEntityType = (String)contextParams.get("entity_type");

					@SuppressWarnings("unchecked")
					List<String> simpleSearchAttrs = (ArrayList<String>)contextParams.get("simple_search_attrs");

					@SuppressWarnings("unchecked")
					List<String> advancedSearchAttrs = (ArrayList<String>)contextParams.get("advanced_search_attrs");

					@SuppressWarnings("unchecked")
					List<String> searchResultsAttrs = (ArrayList<String>)contextParams.get("search_results_attrs");

					// Only CONFIGURE_SEARCH_ATTRIBUTES does any work; every other operation
					// returns null without touching the store.
					if(operation.equals("CONFIGURE_SEARCH_ATTRIBUTES")) {
						DAOFactory factory = DAOFactory.getFactory();
						DataSource ds = factory.createDAO();
						try {
							// Constants.Entity.valueOf needs an exact constant name; any other
							// entity type throws here, and the outer catch wraps it.
							String entityXML = ds.setSearchAttributes(Constants.Entity.valueOf(configEntityType),
									simpleSearchAttrs, advancedSearchAttrs, searchResultsAttrs);
							contextParams.put("entity_xml", entityXML);
						} catch (NoSuchEntityException nse) {
							// A missing entity is logged with IAM-3020000 and its type. A store
							// error is logged with IAM-3020020. Either one is wrapped here and
							// then wrapped again by the outer catch.
							HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), 
									"execute", "IAM-3020000", new Object[] {configEntityType});
							throw new SuperRuntimeException(nse);
						} catch (ConfigManagerException cme) {
							HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), "execute", "IAM-3020020", cme);
							throw new SuperRuntimeException(cme);
						}
					}
					// The callback returns no context object; the result travels to later handlers
					// in contextParams.
					return null;
				} catch (Exception e) {
					// Marking the status rollback-only before rethrowing keeps the transaction
					// manager from committing after a failure.
					tStatus.setRollbackOnly();
					throw new SuperRuntimeException(e);
				}
			}

		});
	}

	@Override
	public void compensate(long pid, long eventId, AbstractGenericOrchestration orchestration) {}

	@Override
	public void initialize(HashMap<String, String> parameters) {}

	@Override
	public boolean cancel(long pid, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}
}
