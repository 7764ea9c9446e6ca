package oracle.iam.transUI.impl.handlers.user;

import com.thortech.xl.audit.engine.AuditEngine;
import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.tcUSR;
import com.thortech.xl.dataobj.util.XLDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.AuditHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Audit handler for user orchestrations: each audited operation becomes one audit engine
 * transaction per user, carrying the old and new user states read from the orchestration's
 * inter-event data.
 */
public class UserAuditHandler implements AuditHandler {

	/**
	 * Classpath resource loaded once, in the static block, into the queries table that getQuery
	 * reads.
	 */
	private static final String USER_AUDIT_HANDLER_QUERIES = "META-INF/UserProfileAuditQueries.sql";

	private static final String CURRENT_USER_STATE = "CURRENT_USER";

	private static final String NEW_USER_STATE = "NEW_USER_STATE";

	private static final String USER_ROW_VERSION = "USR_ROWVER";

	private static final String USER_DO_OPER_INSERT = "INSERT";

	private static final String USER_DO_OPER_UPDATE = "UPDATE";

	private static final String USER_DO_OPER_DELETE = "DELETE";

	private static Properties queries = null;

	// To get the  password
	private static final String PASSWORD = "usr_password";

	private static final String USER_STATUS = "usr_status";

	/**
	 * Masks put in place of the password attribute so a raw password never reaches the audit
	 * record; the two lengths differ by one character.
	 */
	private static final String OLD_PASSWORD_VAL = "********";

	private static final String NEW_PASSWORD_VAL = "*********";


	static {
		// If the resource is absent, getResourceAsStream yields null and load throws
		// NullPointerException, which this IOException handler does not catch, so class
		// initialization fails.
		try {
			InputStream queriesIS = UserAuditHandler.class.getClassLoader()
					.getResourceAsStream(
							UserAuditHandler.USER_AUDIT_HANDLER_QUERIES);
			UserAuditHandler.queries = new Properties();
			UserAuditHandler.queries.load(queriesIS);

			queriesIS.close();
		} catch (IOException e) {
			// A load failure is only logged, so getQuery then returns null for every key.
			HandlerLog.LOGGER.log(Level.WARNING, "IAM-4055300");
		}
	}

	/**
	 * This is a utility method. This method gives the SQL query for the key
	 * name passed to it.
	 * 
	 * @param queryKey
	 *            -Key name for data base query
	 * @return Returns the data base query for the key name.
	 */
	public static String getQuery(String queryKey) {
		// Returns null for a key the resource does not define.
		return queries.getProperty(queryKey);
	}

	public UserAuditHandler() {

	}

	@Override
	public void initialize(HashMap<String, String> parameters) {

	}

	/**
	 * Saves auditing information related to the specified orchestration.
	 * <p>
	 * 
	 * @param processId
	 *            The <code>processId</code> parameter holds the process
	 *            instance ID.
	 * @param eventId
	 *            The <code>eventId</code> parameter holds the event ID.
	 * @param orchestration
	 *            The <code>orchestration</code> parameter holds the orchestration data which was executed.
	 */
	@Override
	public void audit(final long processId, final long eventId,
			final Orchestration orchestration) {

		tcUSR usrDAO = null;
		String userKey = null;

		// Obtain the previous/current and changed user states.
		Identity oldUserState = null, newUserState = null;

		String operation = orchestration.getOperation();

		// SELFSETCHALLENGE and EVALUATE_POLICIES are skipped here; every other operation,
		// including unknown ones, is audited.
		if (isAuditedOperation(operation)) {

			// Every operation other than CREATE is given the row version of the existing user;
			// CREATE passes null key and version because no user row is assumed to exist yet.
			if (!orchestration.getOperation().equals(
					"CREATE")) {
				userKey = orchestration.getTarget().getEntityId();
				usrDAO = new tcUSR(this.getDatabase(), userKey,
						this.getUserRowVersion(userKey));
			} else {
				userKey = orchestration.getTarget().getEntityId();
				usrDAO = new tcUSR(this.getDatabase(), null, null);
			}
			// has data in MLS layer




				oldUserState = Utils
						.getNonMLSIdentity((Identity) this.getOldUserStates(orchestration));
				// Both states are cast straight to Identity, so the single-target path needs the
				// inter-event entries to hold a single Identity, not an array.
				newUserState = Utils
						.getNonMLSIdentity((Identity) this.getNewUserStates(orchestration));





			// Password masking must happen before the states are handed to the data object below,
			// or the real values would be audited.
			if (orchestration.getOperation().equals("CREATE")) {
				newUserState.setAttribute(PASSWORD, UserAuditHandler.NEW_PASSWORD_VAL);
			} else if (orchestration.getOperation().equals(UserManagerConstants.Operations.CHANGE_PASSWORD.toString())){
				oldUserState.setAttribute(PASSWORD, OLD_PASSWORD_VAL);
				newUserState.setAttribute(PASSWORD, NEW_PASSWORD_VAL);
			}

			// Failure to load the current data is logged and auditing goes on; for CREATE there is
			// no earlier state to load.
			try {
				usrDAO.setCurrentData(oldUserState, true);
			} catch (Exception e) {
				HandlerLog.LOGGER.log(Level.WARNING, "IAM-4055302", new Object[] {userKey, this.getPrintableStackTrace(e)});

				// The exception can be safely ignored (in case of create).
			}
			// Old state is applied before new state so the data object can tell which attributes
			// changed.
			try {
				usrDAO.setData(oldUserState, true);
				usrDAO.setData(newUserState, false);

				// DELETE forces the status column to the deleted value in the data object even
				// when the new state does not carry it.
				if (operation.equalsIgnoreCase("DELETE")) {
					usrDAO.setString(USER_STATUS, UserManagerConstants.AttributeValues.USER_STATUS_DELETED.getId());
				}
			} catch (Exception e) {
				HandlerLog.LOGGER.log(Level.WARNING, "IAM-4055303", new Object[] { userKey, this.getPrintableStackTrace(e) });
			}

			// Stays false unless notifyAuditor and popReason both complete, so finishTransaction
			// rejects a partly recorded audit.
			boolean successfullyAudited = false;
			AuditEngine auditEngine = AuditEngine.getAuditEngine(this.getDatabase());

			try {
				auditEngine.startTransaction(operation,
						"oracle.iam.identity.usermgmt.api.UserManager", this
								.getDatabase());
				auditEngine
						.pushReason(this.getContextInfo(ContextManager.getContextType(), ContextManager.getContextSubType()), this
								.getContextKey(ContextManager.getContextKey()));
				usrDAO.notifyAuditor(this.getDataObjectOperation(orchestration
						.getOperation(), oldUserState, newUserState));

				auditEngine.popReason();
				successfullyAudited = true;
			} catch (Exception e) {
				HandlerLog.LOGGER.log(Level.WARNING, "IAM-4055303", new Object[] {userKey,this.getPrintableStackTrace(e)});

			} finally {
				// Approve or deny the transaction.
				auditEngine.finishTransaction(successfullyAudited, this
						.getDatabase());
			}
		}

	}

	/**
	 * Saves auditing information related to the specified BulkOrchestration.
	 * <p>
	 * 
	 * @param processId
	 *            The <code>processId</code> parameter holds the process instance
	 *            ID.
	 * @param eventId
	 *            The <code>eventId</code> parameter holds the event ID.
	 * @param orchestration
	 *            The <code>orchestration</code> parameter holds the bulk
	 *            orchestration data which was executed.
	 */
	@Override
	public void audit(final long processId, final long eventId,
			final BulkOrchestration orchestration) {

		// The bulk path does not catch exceptions from the audit engine; an exception ends the
		// loop and skips the remaining users.
		String operation = orchestration.getOperation();

		// audit only for certain operations
		if (isAuditedOperation(operation)) {

			String userKeys[] = null;
			Identity[] oldUserStates = null;
			Identity[] newUserStates = null;

			AuditEngine auditEngine = AuditEngine.getAuditEngine(this
					.getDatabase());

			// Step 1: Get the user keys, and, the old and new states.
			userKeys = orchestration.getTarget().getAllEntityId();
			oldUserStates = (Identity[])this.getOldUserStates(orchestration);

			// Incase operation was successful new states may be available for
			// comparison else might be null
			newUserStates = (Identity[])this.getNewUserStates(orchestration);

			//
			// Step 2: Audit one transaction per user account.
			//
			for (int i = 0; i < userKeys.length; i++) {
				String userKey = userKeys[i];
				tcUSR usrDAO = null;

				// The old and new states.
				Identity oldUserState = null, newUserState = null;

				// A missing state array gives null states; a present array must be Identity[], or
				// the cast above fails.
				oldUserState = (oldUserStates != null ? Utils
						.getNonMLSIdentity(oldUserStates[i]) : null);

				newUserState = (newUserStates != null ? Utils
						.getNonMLSIdentity(newUserStates[i]) : null);

				if (operation.equals("CREATE")) {
					if (newUserState != null) {
						newUserState.setAttribute(PASSWORD, NEW_PASSWORD_VAL);
					}
				} else if (operation.equals(UserManagerConstants.Operations.CHANGE_PASSWORD.toString())) {
					if (oldUserState != null) {
						oldUserState.setAttribute(PASSWORD, OLD_PASSWORD_VAL);
					}
					if (newUserState != null) {
						newUserState.setAttribute(PASSWORD, NEW_PASSWORD_VAL);
					}
				}

				// Step 2.1: Send the current state of the user to the auditing
				// engine.
				usrDAO = new tcUSR(this.getDatabase(), userKey, this
						.getUserRowVersion(userKey));

				try {
					usrDAO.setCurrentData(oldUserState, true);
				} catch (tcDataSetException e) {
					HandlerLog.LOGGER.log(Level.WARNING, "IAM-4055302", new Object[] {userKey, this.getPrintableStackTrace(e)});

				}

				// Step 2.2: Set the current/previous state of the user as old
				// state. Set the changed state of the user as new state. Set the
				// operation type for the user data object.

				try {
					usrDAO.setData(oldUserState, true);
					usrDAO.setData(newUserState, false);


					if (operation.equalsIgnoreCase("DELETE")) {
						usrDAO.setString(USER_STATUS, UserManagerConstants.AttributeValues.USER_STATUS_DELETED.getId());
					}

				} catch (tcDataSetException e) {
					HandlerLog.LOGGER.log(Level.WARNING, "IAM-4055303", new Object[] {userKey,this.getPrintableStackTrace(e)});
				}

				boolean successfullyAudited = false;
				try {
					auditEngine.startTransaction(operation,
							"oracle.iam.identity.usermgmt.api.UserManager", this
									.getDatabase());
					auditEngine
							.pushReason(this.getContextInfo(ContextManager.getContextType(), ContextManager.getContextSubType()), this
									.getContextKey(ContextManager.getContextKey()));

					// In bulk mode the data object reaches the auditor only when the database is
					// the data provider; otherwise an empty transaction is still committed as
					// successful.
					if (Utils.isDBDataProvider()) {

						usrDAO.notifyAuditor(this
								.getDataObjectOperation(orchestration
										.getOperation(), oldUserState,
										newUserState));
					}

					auditEngine.popReason();

					successfullyAudited = true;

				} finally {
					auditEngine.finishTransaction(successfullyAudited, this
							.getDatabase());
				}
			}
		}
	}

	/**
	 * Retrieves the user data/states which existed before the originating
	 * operation (and, its associated orchestration) started its life.
	 * <p>
	 * If the required data is not available, then, <code>null</code> is
	 * returned.
	 * 
	 * @param orchestration
	 *            The <code>orchestration</code> parameter holds the
	 *            <i>old/current</i> user states as <i>inter-event</i> data.
	 * @return The previous/current user states (as an
	 *         <code>Identity/Identity[]</code> depending on
	 *         whether a single-target operation or a bulk-target operation is
	 *         being performed by the originating orchestration.
	 */
	private Object getOldUserStates(
			final AbstractGenericOrchestration orchestration) {

		Object oldUserStates = null;
		HashMap<String, Serializable> interEventData = orchestration
				.getInterEventData();

		if (interEventData != null) {
			oldUserStates = interEventData.get(UserAuditHandler.CURRENT_USER_STATE);
		}

		return oldUserStates;
	}

	/**
	 * Retrieves the user data/states which will exist after the originating
	 * operation (and, its associated orchestration) successfully completes its
	 * life.
	 * <p>
	 * If the required data is not available, then, <code>null</code> is
	 * returned.
	 * 
	 * @param orchestration
	 *            The <code>orchestration</code> parameter holds the
	 *            <i>new</i> user states as <i>inter-event</i> data.
	 * @return The new user states (as an <code>Identity/Identity[]</code>
	 *         depending on whether a single-target
	 *         operation or a bulk-target operation is being performed by the
	 *         originating orchestration.
	 */
	private Object getNewUserStates(
			final AbstractGenericOrchestration orchestration) {

		Object newUserStates = null;
		HashMap<String, Serializable> interEventData = orchestration
				.getInterEventData();

		if (interEventData != null) {
			newUserStates = interEventData.get(UserAuditHandler.NEW_USER_STATE);
		}

		return newUserStates;
	}

	/**
	 * Returns the context information for Audit log
	 * <p>
	 * 
	 * @return context Context information string. returned if not null or empty.
	 * @param contextType
	 *            Context Type
	 * @param contextSubType
	 *            Context Sub-Type
	 */
	private String getContextInfo(ContextManager.ContextTypes contextType,
			String contextSubType) {
		// Starts empty, not null, so the null check below is never true and a subtype alone comes
		// out as " - subType".
		String context = "";

		// include contextType if available
		if (contextType != null && !this.isNullOrEmpty(contextType.toString())) {
			context = contextType.toString();
		}

		// append - contextSubType if available
		if (!this.isNullOrEmpty(contextSubType)) {
			context = context == null ? contextSubType : context + " - "
					+ contextSubType;
		}
		return context;
	}

	/**
	 * Returns the context key for Audit log
	 * <p>
	 * 
	 * @return context Key value if viable, otherwise 0.
	 * @param contextKey
	 *            Context Key in string
	 */
	private long getContextKey(String contextKey) {
		// Zero means no usable context key.
		long contextKeyLong = 0;

		if (!this.isNullOrEmpty(contextKey)) {
			try {
				contextKeyLong = Long.parseLong(contextKey);

			} catch (NumberFormatException e1) {
				// could be multiple comma separated values of contextKey;
				// try if first value is good enough
				StringTokenizer st = new StringTokenizer(contextKey, ",");
				if (st.hasMoreTokens()) {
					try {
						contextKeyLong = Long.parseLong(st.nextToken());
					} catch (NumberFormatException e2) {
						// just log this and continue.
						HandlerLog.LOGGER.log(Level.WARNING, "IAM-4055301", contextKey);
					}
				}

			}
		}
		return contextKeyLong;
	}

	/**
	 * Returns the DataObjectOperation corresponding to the operation as
	 * specified in orchestration.
	 * 
	 * @param operation
	 * @param oldUserState
	 * @param newUserState
	 * @return dataobjOps Data Object Operation Insert, Update, Delete If
	 *         creating, sets insert. if deleting, sets delete and the status of
	 *         the identity is deleted. else sets update.
	 */
	private String getDataObjectOperation(String operation,
			Identity oldUserState, Identity newUserState) {

		// Any operation other than CREATE and DELETE is recorded as UPDATE.
		String dataObjectOperation = USER_DO_OPER_UPDATE;

		// audit only for certain operations
		if (isAuditedOperation(operation)) {

			// by default update. can be change later for create and delete
			if (operation.equals("CREATE")) {
				dataObjectOperation = USER_DO_OPER_INSERT;
			} else if (operation.equals("DELETE")) {
				// set dataobjOps if delete to 'delete' only if it was 'deleted'
				// but was not 'deleted' earlier.
				String oldUserStatus = oldUserState == null ? null : (String) oldUserState
						.getAttribute("Status");
				String newUserStatus = (String) newUserState
						.getAttribute("Status");
				// no need to set to OPER_DELETED, if current user status is already deleted
				if (UserManagerConstants.AttributeValues.USER_STATUS_DELETED.getId().equalsIgnoreCase(newUserStatus)
						&& !newUserStatus.equalsIgnoreCase(oldUserStatus)) {
					dataObjectOperation = USER_DO_OPER_DELETE;
				}
			}
		}
		return dataObjectOperation;
	}

	/**
	 * Returns the row version of the specified user account.
	 * <p>
	 * 
	 * @param userKey
	 *            The <code>userKey</code> parameter holds the user's key whose
	 *            row version is desired.
	 * @return The row version of the specified user.
	 */
	byte[] getUserRowVersion(String userKey) {
		return UserManagerUtils.getUserRowVersion(userKey);
	}

	/**
	 * Checks whether the specified operation is required to be audited or not.
	 * <p>
	 * 
	 * @param operation
	 *            The <code>operation</code> parameter holds the operation
	 *            to be checked.
	 * @return <b>true</b> if auditing is required or <b>false</b> if auditing
	 *         is not required.
	 */
	private boolean isAuditedOperation(String operation) {
		boolean isAudited = false;

		// A null operation throws NullPointerException here.
		if (!(operation.equals("SELFSETCHALLENGE") || operation
				.equals("EVALUATE_POLICIES"))) {
			isAudited = true;
		}

		return isAudited;
	}

	public tcDataBase getDatabase() {
		return XLDatabase.getInstance();
	}

	/**
	 * Returns the printable stack trace of the specified exception.
	 * <p>
	 * 
	 * @param e
	 *            The <code>e</code> parameter holds the exception whose
	 *            printable stack trace is desired.
	 * @return The printable stack trace as a String.
	 */
	private String getPrintableStackTrace(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));

		return sw.toString();
	}

	private boolean isNullOrEmpty(String string) {
		return ((string == null) || (string.equals("")) ? true : false);
	}
}
