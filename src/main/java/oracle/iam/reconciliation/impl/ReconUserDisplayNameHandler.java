/*
 * Fills in a missing display name for each user in a bulk create run by reconciliation or bulk
 * load, both in the orchestration parameters and in the usr table. Only the bulk execute method
 * does work: it ignores operations other than CREATE, then in a new transaction walks the bulk
 * parameters, builds a full name from first, optional middle and last name, and stores it back
 * under "Display Name" as a map keyed "base". It also queues one batched update per user.
 * isApplicable limits the handler to RECON and BULKLOAD contexts.
 */
package oracle.iam.reconciliation.impl;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.context.ContextManager.ContextTypes;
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

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.interceptor.TransactionAttribute;

public class ReconUserDisplayNameHandler implements
		ConditionalEventHandler, PostProcessHandler {

	@Override
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {

		return false;
	}

	@Override
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {

	}

	/**
	 * Single orchestrations are left alone; names are only generated on the bulk path.
	 */
	@Override
	public EventResult execute(long processId, long eventId,
			Orchestration orchestration) {

		return new EventResult();
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {

	}

	@Override
	public BulkEventResult execute(long processId, long eventId,
			BulkOrchestration bulkOrchestration) {

		// Only CREATE operations get a generated name; any other operation returns an empty result
		// without touching the database.
		if (!"CREATE".equals(bulkOrchestration.getOperation())) {
			return new BulkEventResult();
		}

		final HashMap<String, Serializable>[] params = bulkOrchestration
				.getBulkParameters();

		OIMTransactionManager txManager = (OIMTransactionManager) Platform
				.getOIMTransactionManager();
		// PROPAGATION_REQUIRES_NEW makes these updates commit or roll back in their own
		// transaction, apart from any transaction the caller holds.
		txManager
				.setPropagationBehavior(TransactionAttribute.PROPAGATION_REQUIRES_NEW);
		txManager.executeTransaction(new OIMTransactionCallbackWithoutResult() {

			public void processWithoutResult(TransactionStatus txStatus)
					throws Throwable {

				Connection con = null;
				PreparedStatement stmt = null;

				try {

					con = Platform.getOperationalDS().getConnection();
					// The row is found by comparing USR_LOGIN with the upper-cased login, so a
					// login given in mixed case still matches an upper-case column value.
					stmt = con
							.prepareStatement("update usr set USR_DISPLAY_NAME=? "
									+ "where USR_LOGIN=UPPER(?)");

					for (HashMap<String, Serializable> orchParam : params) {

						String login = (String) orchParam.get("User Login");
						String middleName = null;
						Serializable value = null;

						Serializable displayName = orchParam
								.get("Display Name");

						// an existing base display name is kept as is
						if (null != displayName) {
							// The value is cast to HashMap; any other type throws
							// ClassCastException, which the catch below turns into a rollback and
							// an EventFailedException.
							if (null != ((HashMap<String, Object>) displayName)
									.get("base")) {
								continue;
							}
						}

						middleName = (String) orchParam.get("Middle Name");

						// The middle name decides which generateSingleFullName overload runs: with
						// first "Ann", middle "B", last "Lee" all three are passed, and with no
						// middle name only first and last.
						if (null != middleName) {
							value = UserMgrUtil.generateSingleFullName(
									(String) orchParam.get("First Name"),
									middleName, (String) orchParam
											.get("Last Name"));
						} else {
							value = UserMgrUtil.generateSingleFullName(
									(String) orchParam.get("First Name"),
									(String) orchParam.get("Last Name"));
						}
						HashMap<String, Serializable> dispName = new HashMap<String, Serializable>();
						dispName.put("base", value);
						// Writing the map back into the bulk parameters lets later handlers in the
						// same orchestration see the generated name, not only the database row.
						orchParam.put("Display Name", dispName);

						stmt.setObject(1, value);
						stmt.setString(2, login);
						stmt.addBatch();
					}

					// All queued updates go to the database in one batch.
					stmt.executeBatch();

					ReconLogger.LOGGER.log(
							Level.INFO,
							MSGCD,
							"ProcessId::" + processId + " EventId::" + eventId
									+ " Bulk Orch params count ::"
									+ params.length);

				} catch (Exception e) {
					// Rollback-only undoes the whole batch together; the exception is then wrapped
					// so the orchestration records the failure for this process and event.
					txStatus.setRollbackOnly();
					ReconLogger.LOGGER.log(Level.SEVERE, MSGCD, "OrcId=" + processId
							+ " eventId=" + eventId + " failed ::"
							+ e.getMessage());
					ReconLogger.LOGGER.log(Level.SEVERE, MSGCD, e);
					throw new EventFailedException(processId, MSGCD,
							e.getMessage(), "eventId=" + eventId, getClass()
									.getName(), e);
				} finally {
					// The statement is closed before its connection, and close errors are
					// swallowed so they cannot replace the result or the exception already thrown.
					if (null != stmt) {
						try {
							stmt.close();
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

			}
		});

		return new BulkEventResult();
	}

	@Override
	public boolean isApplicable(AbstractGenericOrchestration orchestration) {
		return ContextTypes.RECON == ContextManager.getContextType()
				|| ContextTypes.BULKLOAD == ContextManager.getContextType();
	}

	/**
	 * Message code used by every log call and by the EventFailedException.
	 */
	private static final String MSGCD = "IAM-5010000";

}
