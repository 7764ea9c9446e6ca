/*
 * Carries out orchestration events for system property records. It unwraps the orchestration's
 * parameters into a plain map, then adds, updates or removes a SystemProperty through EclipseLink
 * units of work, depending on whether the operation is CREATE, MODIFY or DELETE. It returns the
 * affected property's id wrapped in a ContextAwareString. Create and modify run in a
 * transaction-manager callback with PROPAGATION_REQUIRED, so they join an enclosing transaction if
 * one exists, while delete commits its unit of work directly. Compensate and cancel only log, and
 * bulk execution throws a RuntimeException.
 */
package oracle.iam.conf.impl;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.conf.resources.LRB;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

public class CustomActionHandler implements ActionHandler {

	/**
	 * Attribute names for the EclipseLink lookups: the id when modifying and the keyword when
	 * deleting; METHOD_NAME is the getter that getId calls reflectively.
	 */
	private final String ID = "id";
	private final String PTY_KEYWORD = "ptyKeyword";
	private final String METHOD_NAME = "getId";
	
	/**
	 * For an operation other than CREATE, MODIFY or DELETE nothing is written, and the returned
	 * ContextAwareString holds the initial empty key.
	 */
	public ContextAware execute(long processId, long eventId, Orchestration orchestration) {
	
		ConfigurationLogger.LOGGER.entering(this.getClass().getName(), "execute", new Object[] { processId, eventId, orchestration });
	
		OrchestrationTarget target = orchestration.getTarget();
		String entityType = target.getType();
		String operation = orchestration.getOperation();
		String entityId = target.getEntityId();
		String sysPropertyKey = "";
		try {
			ConfigurationLogger.LOGGER.log(Level.INFO, "IAM-1060008", processId + "." + eventId + "." + entityType + "." + operation + ".entityId=" + entityId);
			HashMap<String, Object> params = null;
			HashMap<String, ContextAware> contextParams = orchestration.getParameters();
			// When the orchestration has no parameters, params stays null and the branches below
			// keep their defaults (a null property, an empty keyword).
			if (contextParams != null) {
				params = new HashMap<String, Object>();
				Set<String> paramNames = contextParams.keySet();
				for (String stringName : paramNames) {
					ContextAware value = contextParams.get(stringName);
					// Unwraps ContextAwareString values so the SystemProperty and String casts
					// below see the underlying object; other ContextAware values are stored
					// unchanged.
					params.put(stringName, value instanceof ContextAwareString ? ((ContextAwareString) value).getObjectValue() : value);
				}
			}
			SystemProperty sysProp = null;
			if ("CREATE".equals(operation)) {
				if(null != params) {
					sysProp = (SystemProperty) params.get("systemProperty");		
				}
				addSystemProperty(sysProp);
				sysPropertyKey = getId(sysProp);
			} else if("MODIFY".equals(operation)) {
				if(null != params) {
					sysProp = (SystemProperty) params.get("systemProperty");		
				}
				modifySystemProperty(sysProp);
				sysPropertyKey = getId(sysProp);
			} else if("DELETE".equals(operation)) {
				String ptyKeyword = "";
				if(null != params) {
					ptyKeyword = (String) params.get("ptyKeyword");		
				}
				sysPropertyKey = deleteSystemProperty(ptyKeyword);				
			}
		} catch (Exception e) {
			Object[] params = { processId, eventId };
			ConfigurationLogger.LOGGER.log(Level.SEVERE, "IAM-1060009", params);
			throw new EventFailedException(LRB.DEFAULT.getString("IAM-1060009", params), e);
		}
		ContextAware ca = new ContextAwareString(sysPropertyKey);
		return ca;
	}
	
	/**
	 * Only logs; rows already written by execute are not undone here.
	 */
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		ConfigurationLogger.LOGGER.entering(this.getClass().getName(), "CustomActionHandler : compensate - " + processId + "." + eventId);
	}

	public void initialize(HashMap<String, String> parameters) {
	}

	/**
	 * Always reports that the event was not cancelled.
	 */
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		ConfigurationLogger.LOGGER.entering(this.getClass().getName(), "CustomActionHandler : cancel - " + processId + "." + eventId);
		return false;
	}

	public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		throw new RuntimeException("method not implemented");
	}

	/**
	 * registerNewObject schedules an insert and writeChanges sends it to the database inside the
	 * managed transaction; the commit happens when that transaction completes.
	 */
	private void addSystemProperty(final SystemProperty sysProp) {
		ConfigurationLogger.LOGGER.entering(this.getClass().getName(), "addSystemProperty", new Object[] { sysProp });
		OIMTransactionManager txMgr = Platform.getOIMTransactionManager();
		txMgr.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
		txMgr.executeTransaction(new OIMTransactionCallbackWithoutResult() {
			public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
				try {
					Session session = Platform.getToplinkSession();
					UnitOfWork uow = getUnitOfWork(session);
					uow.registerNewObject(sysProp);
					uow.writeChanges();
				} catch (Throwable t) {
					// Marks the transaction rollback-only before rethrowing, so a partly written
					// insert is not committed even when an outer transaction is joined.
					txStatus.setRollbackOnly();
					throw t;
				}
			}
		});
	}

	/**
	 * Loads the stored record by id, reloads it from the database, copies the incoming fields onto
	 * that registered object, and flushes the resulting changes with writeChanges.
	 */
	private void modifySystemProperty(final SystemProperty sysPropUI) {
		ConfigurationLogger.LOGGER.entering(this.getClass().getName(), "modifySystemProperty", new Object[] { sysPropUI });
		final String id = sysPropUI.getId();
		OIMTransactionManager txMgr = Platform.getOIMTransactionManager();
		txMgr.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
		txMgr.executeTransaction(new OIMTransactionCallbackWithoutResult() {
			public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
				try {
					Session session = Platform.getToplinkSession();
					UnitOfWork work = getUnitOfWork(session);
					ExpressionBuilder builder = new ExpressionBuilder();
					Expression expression = builder.get(ID).equal(id);
					SystemProperty systemPropertyDB = (SystemProperty) work.readObject(SystemProperty.class, expression);
					if(null != systemPropertyDB) {
						// refreshObject replaces any cached state with the current database row
						// before the incoming values are applied.
						work.refreshObject(systemPropertyDB);
					}
					systemPropertyDB = populateSystemPropertyObjectToModify(systemPropertyDB, sysPropUI);					
					work.writeChanges();
				} catch (Throwable t) {
					txStatus.setRollbackOnly();
					throw t;
				}
			}
		});
	}

	/**
	 * Looks up the record by keyword, deletes it and commits the unit of work right away, outside
	 * the transaction manager, then returns the id of the object that deleteObject returned.
	 */
	private String deleteSystemProperty(String ptyKeyword) {
		ConfigurationLogger.LOGGER.entering(this.getClass().getName(), "deleteSystemProperty", new Object[] { ptyKeyword });
		Session session = Platform.getToplinkSession();
		SystemProperty sysProperty = null;
		UnitOfWork uow = getUnitOfWork(session);
		ExpressionBuilder builder = new ExpressionBuilder();
		Expression expression = builder.get(PTY_KEYWORD).equal(ptyKeyword);
		SystemProperty systemProperty = (SystemProperty) uow.readObject(SystemProperty.class, expression);
		if(null != systemProperty) {
			sysProperty = (SystemProperty)uow.deleteObject(systemProperty);
		} else {
			ConfigurationLogger.LOGGER.log(Level.FINE, "ERROR: can not find systemproperty");
		}
		uow.commit();
		return sysProperty.getId();
	}
	
	/**
	 * Reuses the session's active unit of work when one exists, so these writes share it;
	 * otherwise acquires a new one.
	 */
	private UnitOfWork getUnitOfWork(Session session) {
		ConfigurationLogger.LOGGER.entering(this.getClass().getName(), "getUnitOfWork", new Object[] { session });
		UnitOfWork work = session.getActiveUnitOfWork();
		if (work == null) {
			work = session.acquireUnitOfWork();
		}
		return work;
	}

	/**
	 * Copies nine fields, including the row version, from the incoming object onto the stored one;
	 * the id is not copied, so the record keeps its identity.
	 */
	private SystemProperty populateSystemPropertyObjectToModify(SystemProperty dbSysProp, SystemProperty uiSysProp) {
		ConfigurationLogger.LOGGER.entering(this.getClass().getName(), "populateSystemPropertyObjectToModify", new Object[] { dbSysProp, uiSysProp });
		dbSysProp.setPtyCreate(uiSysProp.getPtyCreate());
		dbSysProp.setPtyDataLevel(uiSysProp.getPtyDataLevel());
		dbSysProp.setPtyLoginrequired(uiSysProp.getPtyLoginrequired());
		dbSysProp.setPtyName(uiSysProp.getPtyName());
		dbSysProp.setPtyNote(uiSysProp.getPtyNote());
		dbSysProp.setPtyRowver(uiSysProp.getPtyRowver());
		dbSysProp.setPtyUpdate(uiSysProp.getPtyUpdate());
		dbSysProp.setPtyValue(uiSysProp.getPtyValue());
		dbSysProp.setPtyKeyword(uiSysProp.getPtyKeyword());
		return dbSysProp;
	}
	
	/**
	 * Calls the public no-argument getId on the object's runtime class; String.valueOf turns a
	 * null result into the text "null". Any exception (a null obj, a missing method, a failing
	 * call) prints a stack trace and returns null.
	 */
	private String getId(Object obj) {
		ConfigurationLogger.LOGGER.entering(this.getClass().getName(), "getId", new Object[] { obj });
		String id = null;
		try {
			Method method = obj.getClass().getMethod(METHOD_NAME, null);
			id = String.valueOf(method.invoke(obj, null));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
}
