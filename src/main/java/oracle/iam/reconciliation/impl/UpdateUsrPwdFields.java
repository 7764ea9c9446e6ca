/*
 * Post-process handler that runs only during reconciliation and records lockout details for users
 * that arrive flagged as locked. The single-orchestration path does nothing, and all the work
 * happens in the bulk path. The bulk path opens a new transaction and reads two inputs that run
 * side by side by index: the bulk parameters and the NEW_USER_STATE identities in the inter-event
 * data. For each locked user it looks up the organization's password policy and batches one USR
 * update. The batch runs once at the end, and any failure rolls the transaction back and raises
 * EventFailedException.
 */
package oracle.iam.reconciliation.impl;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.vo.Identity;
import oracle.iam.passwordmgmt.api.PasswordMgmtService;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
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
import oracle.iam.platform.tx.OIMTransactionCallback;
import oracle.iam.platform.tx.OIMTransactionManager;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

public class UpdateUsrPwdFields implements PostProcessHandler, ConditionalEventHandler {

	/**
	 * Applies only when the current platform context is reconciliation.
	 */
	@Override
	public boolean isApplicable(AbstractGenericOrchestration orchestration) {
		if (ContextManager.getContextType() == ContextManager.ContextTypes.RECON) {
			return true;
		}
		return false;
	}

	/**
	 * Single-event orchestrations get an empty result and no database work.
	 */
	@Override
	public EventResult execute(long processId, long eventId, Orchestration orchestration) {
		return new EventResult();
	}

	/**
	 * Returns an empty result after the lock updates, so a failure reaches the caller only as the
	 * exception thrown inside the transaction.
	 */
	@Override
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		BulkEventResult result = new BulkEventResult();
		processLockUserAsPerApplicablePolicy(processId, eventId, orchestration);
		return result;
	}

	@Override
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}

	@Override
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {

	}

	/**
	 * Updates the USR table USR_MANUALLY_LOCKED and USR_LOCKOUT_DURATION fields
	 * of locked users according to the applicable password policy.
	 */
	private void processLockUserAsPerApplicablePolicy(long processId, final long eventId,
			BulkOrchestration orchestration) {

		final HashMap<String, Serializable>[] params = orchestration.getBulkParameters();
		final HashMap<String, Serializable> ieData = orchestration.getInterEventData();

		OIMTransactionManager txManager = Platform.getOIMTransactionManager();
		// REQUIRES_NEW makes the updates commit or roll back on their own, apart from any
		// transaction the caller already has open.
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		txManager.executeTransaction(new OIMTransactionCallback<String>() {

			@Override
			public String process(TransactionStatus txStatus) throws Throwable {
				PreparedStatement stmt = null;
				Connection con = null;
				Identity[] newUserState = null;

				// Entry i of NEW_USER_STATE must describe the same user as bulk parameter i,
				// because both arrays are read with the same index.
				if (null != ieData) {
					newUserState = (Identity[]) ieData.get("NEW_USER_STATE");
				}

				try {
					con = Platform.getOperationalDS().getConnection();
					for (int i = 0; i < params.length; i++) {
						HashMap<String, Serializable> orchParam = params[i];
						String login = (String) newUserState[i].getAttribute("User Login");
						// The organization key comes from the act_key attribute and is passed to
						// the policy lookup as a string.
						Long orgKey = (Long) newUserState[i].getAttribute("act_key");
						String usrLocked = (String) orchParam.get("usr_locked");
						if (login != null && orgKey != null) {
							// Only the string "1" in usr_locked counts as locked; any other value,
							// including null, skips the row.
							if ("1".equals(usrLocked)) {
								PasswordMgmtService pwdSrv = Platform
										.getService(PasswordMgmtService.class);
								PasswordPolicyInfo policy = pwdSrv.getApplicablePasswordPolicyForOrg(orgKey.toString());
								// A policy with no lockout duration causes no update for that
								// user.
								if(policy.getLockoutDuration() != null) {
								// The statement is prepared lazily, so a batch with no qualifying
								// users never prepares or executes SQL.
								if (stmt == null) {
									stmt = con.prepareStatement(
											"update usr set USR_MANUALLY_LOCKED=?, USR_LOCKOUT_DURATION=?  where USR_LOGIN=UPPER(?)");
								}

								stmt.setObject(1, UserManagerConstants.AttributeValues.LOCK_REASON_DUE_TO_TOO_MANY_LOGIN_ATTEMPTS.getId());
								// The lockout duration is in minutes.
								if (policy.getLockoutDuration().intValue() == 0) {
									// 0 indicates permanent lock
									stmt.setLong(2, 3153600000L);
								} else {
									// Converts minutes to an absolute end time in epoch seconds,
									// for example a 30-minute lockout gives 1800, and the stored
									// value is the current epoch second plus 1800.
									long lockoutDurationInSeconds = policy.getLockoutDuration().longValue() * 60l;
									Long futureTime = System.currentTimeMillis() / 1000 + lockoutDurationInSeconds;
									stmt.setLong(2, futureTime);
								}
								// The WHERE clause upper-cases this value, so the login is matched
								// against USR_LOGIN in upper case.
								stmt.setString(3, login);
								stmt.addBatch();
							}
						}
					}
					}
					// All queued updates are sent in one executeBatch call after the loop, and
					// only if at least one row qualified.
					if (stmt != null) {
						stmt.executeBatch();
					}
					ReconLogger.LOGGER.log(Level.INFO, "IAM-5010000",
							"ReconResetPassword ProcessId::" + processId + " EventId::" + eventId
									+ " Bulk Orch params count ::" + params.length);
				} catch (Exception e) {
					// Marking rollback-only before rethrowing keeps any partly applied batch from
					// committing.
					txStatus.setRollbackOnly();
					ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000",
							"ReconResetPassword OrcId=" + processId + " eventId=" + eventId + " failed ::"
									+ e.getMessage());
					ReconLogger.LOGGER.log(Level.SEVERE, "IAM-5010000", e);
					throw new EventFailedException(processId, "IAM-5010000", e.getMessage(), "eventId=" + eventId,
							this.getClass().getName(), e);
				} finally {
					// The statement and connection are closed on both success and failure, and any
					// error during close is ignored.
					if (null != stmt)
						try {
							stmt.close();
						} catch (SQLException e) {
						}
					if (null != con)
						try {
							con.close();
						} catch (SQLException e) {
						}
				}
				return null;
			}
		});
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {
	}
}
