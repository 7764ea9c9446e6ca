/*
 * Stores and reads scheduler job history rows and their job result rows through a
 * TopLink/EclipseLink session. Writes go through the platform transaction manager in a new
 * transaction, register objects in the session's active unit of work and flush them with
 * writeChanges. On any error the write marks the transaction rollback-only and rethrows the error
 * wrapped in SuperRuntimeException. Reads run directly on the session, either as named queries or
 * as ReadAllQuery objects filtered on jobHistoryId. Callers reach the methods through the lazily
 * created shared instance returned by getInstance.
 */
package oracle.iam.scheduler.impl.repository;

import java.util.List;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.tx.OIMTransactionCallback;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.scheduler.exception.SchedulerException;
import oracle.iam.scheduler.resources.LRB;
import oracle.iam.scheduler.vo.JobHistory;
import oracle.iam.scheduler.vo.JobResult;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

/**
 * A class to add/update a JobHistory object in the database
 * 
 */
public class JobHistoryRepository {

	/**
	 * Shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static JobHistoryRepository instance;

	/**
	 * Returns the existing instance without locking; only when it is still null does it lock on
	 * the class and check again, so concurrent first calls create one instance.
	 */
	public static JobHistoryRepository getInstance() {
		if (null != instance) {
			return instance;
		} else {
			synchronized (JobHistoryRepository.class) {
				if (instance == null) {
					instance = new JobHistoryRepository();
				}
			}
			return instance;
		}

	}

	/**
	 * Adds JobHistory information in the database
	 * 
	 * @param jobHistory
	 * @return JobHistory object
	 * @throws SchedulerException
	 */
	public JobHistory addJobHistory(final JobHistory jobHistory)
			throws SchedulerException {

		LogHolder.LOGGER.entering("JobHistoryRepository", "addJobHistory");

		// Start transaction
		OIMTransactionManager txManager = Platform.getOIMTransactionManager();
		// REQUIRES_NEW makes this write commit or roll back on its own, apart from any transaction
		// the caller already has open.
		txManager
				.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

		// The result is the copy registered in the unit of work, not the jobHistory argument, so
		// callers should use the returned object.
		JobHistory jobHistoryClone = (JobHistory) txManager
				.executeTransaction(new OIMTransactionCallback<JobHistory>() {

					public JobHistory process(TransactionStatus txStatus)
							throws Throwable {
						JobHistory jobHistoryClone = null;
						try {
							Session session = Platform.getToplinkSession();
							UnitOfWork unit = session.getActiveUnitOfWork();
							// registerNewObject returns the working copy that the unit of work
							// tracks, and the method returns that copy.
							jobHistoryClone = (JobHistory) unit
									.registerNewObject(jobHistory);
							unit.writeChanges();
						} catch (Exception e) {
							// Marking the status rollback-only before rethrowing keeps the partial
							// write from committing.
							txStatus.setRollbackOnly();
							LogHolder.LOGGER.log(Level.FINE, "IAM-1020021",
									"Unable to save job histrory object");
							LogHolder.LOGGER.log(Level.INFO, e.getMessage(), e);
							// Wrapping in an unchecked exception lets the error leave process();
							// callers get a SuperRuntimeException rather than the declared
							// SchedulerException.
							throw new SuperRuntimeException(e);
						}

						return jobHistoryClone;
					}
				});
		return jobHistoryClone;
	}

	/**
	 * Updates JobHistory information in the database
	 * 
	 * @param jobHistory
	 * @return JobHistory
	 * @throws SchedulerException
	 */
	public JobHistory updateJobHistory(final JobHistory jobHistory)
			throws SchedulerException {
		LogHolder.LOGGER.entering("JobHistoryRepository", "updateJobHistory");

		final Double jobHistoryId = jobHistory.getId();

		// Fails before any transaction opens, because an update needs the row's id to find it.
		if (null == jobHistoryId) {
			LogHolder.LOGGER.log(Level.SEVERE, "IAM-1020021", "IAM-1020092");

			throw new SchedulerException(
					LRB.DEFAULT.getString("IAM-1020092"));
		}

		// Start transaction
		OIMTransactionManager txManager = Platform.getOIMTransactionManager();
		txManager
				.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

		JobHistory jobHistoryClone = (JobHistory) txManager
				.executeTransaction(new OIMTransactionCallback<JobHistory>() {

					public JobHistory process(TransactionStatus txStatus)
							throws Throwable {
						JobHistory jobHistoryClone = null;
						try {
							Session session = Platform.getToplinkSession();
							UnitOfWork unit = session.getActiveUnitOfWork();
							ExpressionBuilder builder = new ExpressionBuilder();
							// The row is read again inside this unit of work by id, and the
							// changes are applied to that copy rather than to the caller's object.
							Expression expression = builder.get("id").equal(
									jobHistoryId);
							jobHistoryClone = (JobHistory) unit.readObject(
									JobHistory.class, expression);

							if (null == jobHistoryClone) {
								LogHolder.LOGGER
										.log(Level.SEVERE,
												LRB.DEFAULT
														.getString(
																"IAM-1020037",
																new Object[] { jobHistory
																		.getId()
																		.toString() }));
								// Thrown inside the try, so the catch below turns it into a
								// SuperRuntimeException after marking the transaction
								// rollback-only.
								throw new SchedulerException(
										LRB.DEFAULT
												.getString(
														"IAM-1020037",
														new Object[] { jobHistory.getId()
																.toString() }));
							}
							// Reloads the row from the database so fields not copied below keep
							// their stored values rather than cached ones.
							unit.refreshObject(jobHistoryClone);

							// Update the cloned JobHistory
							jobHistoryClone = updateJobHistoryClone(
									jobHistoryClone, jobHistory);
							// Flushes only the seven fields set in updateJobHistoryClone; all
							// other fields of the row stay as read.
							unit.writeChanges();
						} catch (Exception e) {
							txStatus.setRollbackOnly();
							LogHolder.LOGGER.log(Level.FINE, "IAM-1020021",
									"Unable to save job histrory object");
							LogHolder.LOGGER.log(Level.INFO, e.getMessage(), e);
							throw new SuperRuntimeException(e);
						}

						return jobHistoryClone;
					}
				});
		return jobHistoryClone;
	}

	/**
	 * Retrieves JobHistory information from the database based on the jobHistoryId
	 * 
	 * @param jobHistoryId
	 * @return JobHistory
	 * @throws SchedulerException
	 */
	public JobHistory getJobHistory(final long jobHistoryId)
			throws SchedulerException {

		LogHolder.LOGGER.entering("JobHistoryRepository", "getJobHistory");

		Session session = Platform.getToplinkSession();
		// Runs the named query findJobHistory with the id as a Long, outside any transaction
		// started here; what it returns when no row matches depends on that query.
		JobHistory jobHistory = (JobHistory) session.executeQuery(
				"findJobHistory", JobHistory.class, Long.valueOf(jobHistoryId));

		return jobHistory;
	}

	/**
	 * Copies the caller's changeable fields onto the managed copy and returns that copy, so the
	 * unit of work sees the changes; the id and any other fields are not touched.
	 */
	private JobHistory updateJobHistoryClone(JobHistory jobHistoryClone,
			JobHistory jobHistory) {
		/*
		 * The only values we need to update are the Infotype, CustomStatus,
		 * JobEndTime, JobStartTime, Error Data, Status and the JobParams
		 */

		jobHistoryClone.setInfotype(jobHistory.getInfotype());
		jobHistoryClone.setCustomStatus(jobHistory.getCustomStatus());
		jobHistoryClone.setJobEndTime(jobHistory.getJobEndTime());
		jobHistoryClone.setJobStartTime(jobHistory.getJobStartTime());
		jobHistoryClone.setErrorData(jobHistory.getErrorData());
		jobHistoryClone.setStatus(jobHistory.getStatus());
		jobHistoryClone.setJobParams(jobHistory.getJobParams());
		return jobHistoryClone;
	}

	/**
	 * Adds job result info into the database for the specified jobHistoryID
	 * 
	 * @param jobHistoryID
	 * @param jobResults
	 * @throws SchedulerException
	 */
	public void addJobResults(Double jobHistoryID,
			final List<JobResult> jobResults) throws SchedulerException {

		LogHolder.LOGGER.entering("JobHistoryRepository", "addJobResult");

		// Only the id is checked here; the rows written below are the JobResult objects exactly as
		// passed in.
		if (null == jobHistoryID) {
			LogHolder.LOGGER.log(Level.SEVERE, "IAM-1020021", "IAM-1020092");

			throw new SchedulerException(
					LRB.DEFAULT.getString("IAM-1020092"));
		}
		// A null or empty list logs a warning and returns without opening a transaction, so
		// nothing is written.
		if (jobResults != null && !jobResults.isEmpty()) {
			// Start transaction
			OIMTransactionManager txManager = Platform
					.getOIMTransactionManager();
			txManager
					.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

			txManager
					.executeTransaction(new OIMTransactionCallbackWithoutResult() {
						@Override
						public void processWithoutResult(
								TransactionStatus txStatus) throws Throwable {
							try {
								Session session = Platform
										.getToplinkSession();
								UnitOfWork unit = session
										.getActiveUnitOfWork();
								// All results are registered and flushed together in one new
								// transaction, so one failure rolls back the whole batch.
								unit.registerAllObjects(jobResults);
								unit.writeChanges();
							} catch (Throwable e) {
								txStatus.setRollbackOnly();
								LogHolder.LOGGER.log(Level.SEVERE,
										"IAM-1020093");
								LogHolder.LOGGER.log(Level.INFO,
										e.getMessage(), e);
								throw new SuperRuntimeException(e);
							}

						}
					});
		} else {
			// Warning only; the caller gets no exception for an empty batch.
			LogHolder.LOGGER.log(Level.WARNING, "IAM-1020095");
		}

	}

	/**
	 * Retrieves job result information from the database for the specified
	 * jobHistoryID
	 * 
	 * @param jobHistoryId
	 * @return List<JobResult>
	 * @throws SchedulerException
	 */
	public List<JobResult> getJobResults(Double jobHistoryId)
			throws SchedulerException {

		LogHolder.LOGGER.entering("JobHistoryRepository", "getJobResults");

		if (null == jobHistoryId) {
			LogHolder.LOGGER.log(Level.SEVERE, "IAM-1020021", "IAM-1020092");

			throw new SchedulerException(
					LRB.DEFAULT.getString("IAM-1020092"));
		}

		Session session = Platform.getToplinkSession();
		ReadAllQuery readAllQuery = new ReadAllQuery(JobResult.class);
		List<JobResult> jobResultList = null;

		ExpressionBuilder builder = new ExpressionBuilder();
		// Matches every result whose jobHistoryId equals the given id, with no ordering and no row
		// limit.
		Expression exp = builder.get("jobHistoryId").equal(jobHistoryId);
		readAllQuery.setSelectionCriteria(exp);

		jobResultList = (List<JobResult>) session.executeQuery(readAllQuery);
		return jobResultList;
	}

	/**
	 * Retrieves job result info from the database based on the jobHistoryId, pageIndex,
	 * pageSize, and order of query results
	 * 
	 * @param jobHistoryId
	 * @param lowerBound
	 * @param pazeSize
	 * @param ascendingOrder
	 * @return List<JobResult>
	 * @throws SchedulerException
	 */
	public List<JobResult> getResultsOfJob(long jobHistoryId, int lowerBound,
			int pazeSize, boolean ascendingOrder) throws SchedulerException {
		Session session = Platform.getToplinkSession();
		ReadAllQuery jobResultsQuery = new ReadAllQuery(JobResult.class);
		ExpressionBuilder builder = new ExpressionBuilder();
		Expression expression = builder.get("jobHistoryId").equal(jobHistoryId);
		jobResultsQuery.setSelectionCriteria(expression);
		List<JobResult> jobResults = null;

		// Zero or a negative value leaves the start at the first row.
		if (lowerBound > 0) { // index starts from 0
			jobResultsQuery.setFirstResult(lowerBound);
		}
		// Example: lowerBound 20 and pazeSize 10 give first result 20 and max rows 30, so rows 20
		// to 29 come back; a pazeSize of zero or less leaves no limit.
		if (pazeSize > 0) {
			// max rows counts from the start, so fetch up to lowerBound + pazeSize records
			jobResultsQuery.setMaxRows(lowerBound + pazeSize);
		}

		// Skipping the statement cache and refreshing the identity map make each page reflect the
		// current database rows instead of cached objects.
		jobResultsQuery.setShouldCacheStatement(false);
		jobResultsQuery.setShouldRefreshIdentityMapResult(true);

		// Set ordering
		if (ascendingOrder) {
			// Ordering on id gives a fixed order, so successive pages neither overlap nor skip
			// rows.
			jobResultsQuery.addAscendingOrdering("id");
		} else {
			jobResultsQuery.addDescendingOrdering("id");
		}

		jobResults = (List<JobResult>) session.executeQuery(jobResultsQuery);
		return jobResults;

	}

	/**
	 * Retrieves JobResult information based on the jobResultId
	 * 
	 * @param jobResultId
	 * @return JobResult
	 * @throws SchedulerException
	 */
	public JobResult getJobResult(long jobResultId) throws SchedulerException {

		Session session = Platform.getToplinkSession();
		// Looks up a single result with the named query findJobResult, passing the id as a Long.
		JobResult jobResult = (JobResult) session
				.executeQuery("findJobResult", JobResult.class,
						Long.valueOf(jobResultId));
		return jobResult;
	}

}
