/*
 * Runs a scheduled job that recomputes summary risk for users whose stored risk is older than the
 * risk configuration's update date. It loads the risk configuration and seeds default item risks
 * in the catalog. It then builds one RiskContext shared by every worker, finds stale user ids
 * (optionally active users only) and submits them in batches to a fixed pool of RiskUpdateRunnable
 * workers. Workers report failures into a shared concurrent list that the job thread drains and
 * logs during submission and polling. Stop requests are checked before setup, before the search,
 * before each submission and between polls. Stop watch timings are logged only when the pool
 * finishes or the wait is interrupted.
 */
package oracle.iam.certification.scheduledtasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.certification.api.CertificationAdministrationService;
import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.util.RiskUpdateRunnable;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.RiskConfiguration;
import oracle.iam.oimcommon.api.RiskAggregationService;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.oimcommon.vo.MTSRMStopWatches;
import oracle.iam.oimcommon.vo.RiskContext;
import oracle.iam.oimcommon.vo.SRMStopWatch;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.scheduler.vo.TaskSupport;

public class RiskAggregationTask extends TaskSupport implements CertificationConstants {

	private static final Logger logger = SuperLogger.getLogger();
	
	private static final long DEFAULT_USER_BATCHSIZE = 10L;
	private static final long DEFAULT_CONCURRENT_THREADS = 4L;
	private static final long DEFAULT_MAX_THREADS = 256L;
	/**
	 * Batch sizes above this only trigger a heap warning; they are still used exactly as given.
	 */
	private static final long USER_BATCH_SIZE_WARNING = 1000L;

	
	private static final String PARAM_USER_BATCHSIZE_STR = "User Batch Size";
	private static final String PARAM_NUM_THREADS_STR = "Number of Concurrent Threads";

	/**
	 * Milliseconds slept between checks of pool termination and stop requests.
	 */
	private static final long AWAIT_TERM_POLL_INTERVAL = 5000L;

	
	/**
	 * Defaults apply until a parameter overrides them; as instance fields they keep the last value
	 * on later runs of the same instance.
	 */
	private Long userBatchSize = DEFAULT_USER_BATCHSIZE;
	private Long numThreads = DEFAULT_CONCURRENT_THREADS;
	private Long maxThreads = DEFAULT_MAX_THREADS;

	
	/**
	 * Assigned from the platform in execute before the stale-user search and batch submission use
	 * them.
	 */
	private UserService userService = null;
	private RiskAggregationService riskAggService = null;
	

	@Override
	public void execute(HashMap params) throws Exception {
		
		CertificationService certService = null;
		CertificationAdministrationService certificationAdministrationService = null;
		
		logger.info("Starting Risk Aggregation Maintenance Job");

		// The value must be a Long or the cast throws ClassCastException; a missing or null entry
		// keeps the current field value.
		if (params.get(PARAM_USER_BATCHSIZE_STR) != null)
			userBatchSize = (Long) (params.get(PARAM_USER_BATCHSIZE_STR));
		// For example, 5000 users per batch logs the warning, and processing continues with
		// batches of 5000.
		if (userBatchSize > USER_BATCH_SIZE_WARNING)
			logger.warning("Requested number of users in a batch might require considerable JVM heap size to process, make sure appserver JVM heap size is set accordingly or schedule the Risk Aggregation Job to execute more often with lower User Batch Size value.");

		if (params.get(PARAM_NUM_THREADS_STR) != null)
			numThreads = (Long) (params.get(PARAM_NUM_THREADS_STR));
		// A request for 300 threads becomes 256. Zero or a negative value passes this check and
		// makes newFixedThreadPool throw IllegalArgumentException.
		if (numThreads > maxThreads) {
			logger.warning("Requested number of threads exceeds maximum. Maximum will be used.");
			logger.warning("Number requested = " + numThreads + " Max = "
					+ maxThreads);
			numThreads = maxThreads;
		}

		logger.fine("Parameter " + PARAM_USER_BATCHSIZE_STR + " = "
				+ userBatchSize);

		logger.fine("Parameter " + PARAM_NUM_THREADS_STR + " = " + numThreads);
		
		if (isStop()) {
			logger.warning("Risk Aggregation Job stopping before any processing.");
			return;
		}
		ExecutorService threadPool = Executors
				.newFixedThreadPool(numThreads.intValue());
		certService = Platform.getService(CertificationService.class);
		certificationAdministrationService = Platform.getService(CertificationAdministrationService.class);
		userService = Platform.getBean(UserService.class);
		riskAggService = Platform.getBean(RiskAggregationService.class);
		
		
		// Supplies the cutoff date read below and is stored in the shared context.
		RiskConfiguration riskConfig = certificationAdministrationService.loadRiskConfiguration();
		// A failure while seeding default item risks is logged as a warning, and the job continues
		// with the rest of the run.
		try {
			riskAggService.setDefaultItemRisksInCatalog(riskConfig);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Error when updating Catalog table with default Item Risks.");
		}
		Date lastUpdateDate = riskConfig.getUpdateDate();
		
		logger.fine("Last update date from risk configuration: " + lastUpdateDate);
		
		// A single context instance is passed to every runnable, so its configuration and stop
		// watches are shared across worker threads.
		RiskContext context = new RiskContext();
		context.setRiskConfiguration(riskConfig);
		logger.fine("User Scan Scope :" + context.getUserScanScope());
		logger.fine("Account Scan Scope :" + context.getAccountScanScope());

		
		List<Exception> exceptions = new CopyOnWriteArrayList<Exception>();
		RiskUpdateRunnable updRunner;
		MTSRMStopWatches stopWatches =  context.getMTSRMStopWatches();
		// Times only the stale-user search: resumed just before it and suspended with the number
		// of ids found.
		SRMStopWatch findUsersStopWatch = stopWatches.getStopWatch("01-Find Users with Stale Risk");
		findUsersStopWatch.resume();
		
		// True only when the user scan scope is ACTIVE_USERS; other scopes pass false to the
		// search.
		boolean activeUsersOnly = RiskContext.UserScanScope.ACTIVE_USERS.equals(context.getUserScanScope());
		
		if (isStop()) {
			logger.warning("Risk Aggregation Job stopping just before user search.");
			return;
		}
		List<Long> userIds = userService.getUserIdsWithStaleSummaryRisk(lastUpdateDate, activeUsersOnly);

		findUsersStopWatch.suspend(userIds.size());
		logger.fine("Count of User Ids with Stale Summary Risk:" + userIds.size());
		
		ListBatcher<Long> userBatcher = new ListBatcher<Long>(userIds,
				userBatchSize.intValue());

		logger.fine("Risk Aggregation Job. Processing users in batches. Number of batches = " + userBatcher.getNumberOfBatches());
		
		// Each pass submits the batcher's current values as one runnable, together with the shared
		// context and the batch position, then advances with next.
		while (userBatcher.hasValues()) {
			logger.fine("Updating Summary Risk of Users:" + userBatcher.getValues());

			if (isStop()) {
				logger.warning("Risk Aggregation Job stopping before all threads started. Attempting immediate shutdown of thread pool.");
				threadPool.shutdownNow();
				logger.warning("Risk Aggregation Job shutdown complete.");
				return;
			}

			updRunner = new RiskUpdateRunnable(userBatcher.getValues(), exceptions, context, userBatcher.getCurrentBatchNumber(), userBatcher.getNumberOfBatches());
			threadPool.execute(updRunner);
			// Logs failures from batches already running while submission continues.
			logJobExceptions(exceptions);
			userBatcher.next();
		}

		// shutdown refuses new submissions but lets queued and running batches finish.
		threadPool.shutdown();

		// Normal termination skips the stop handling and goes on to the stop watch output
		awaitTermination:
		try {
			// Checks termination before each five-second sleep and logs failures after it; a stop
			// request ends the loop before termination.
			do {
				if (threadPool.isTerminated())
					break awaitTermination;
				Thread.sleep(AWAIT_TERM_POLL_INTERVAL);
				logger.fine("Awaiting completion of threads in Risk Aggregation Job thread pool.");
				logJobExceptions(exceptions);

			} while (isStop() == false);
			// Reached only when a stop is requested before the pool terminates. This path returns
			// without the final exception log or the stop watch output.
			logger.warning("Risk Aggregation Job stopping after all threads started. Attempting immediate shutdown of thread pool.");
			threadPool.shutdownNow();
			logger.warning("Risk Aggregation Job shutdown complete.");
			return;

		} catch (InterruptedException e) {
			logger.warning("Risk Aggregation Job thread pool interrupted. Attempting immediate shutdown.");
			threadPool.shutdownNow();
			logger.warning("Risk Aggregation Job shutdown complete.");
		}
		// Catches failures added after the last poll.
		logJobExceptions(exceptions);
		logger.fine(context.getMTSRMStopWatches().preetyPrintAllThreadsStopWatches());
	}

	/**
	 * Copies the current contents and then removes exactly those entries, so a failure added by a
	 * worker in between stays for the next call. Two queued exceptions produce a count of 2,
	 * followed by each exception.
	 */
	private void logJobExceptions(List<Exception> exceptions) {
		if ((exceptions != null) && (exceptions.size() > 0)) {
			List<Exception> exceptionsToLog = new ArrayList<Exception>();
			exceptionsToLog.addAll(exceptions);
			exceptions.removeAll(exceptionsToLog);
			logger.severe("Risk Aggregation Job Errors found. Number of exceptions:"
					+ exceptionsToLog.size());
			for (Exception ex : exceptionsToLog) {
				logger.severe("Risk Aggregation Job Error:" + ex);
			}
		}
	}

	@Override
	public HashMap getAttributes() {
		return new HashMap();
	}

	@Override
	public void setAttributes() {
	}

	public void setUserService(UserService userService) {
		this.userService = userService;
	}
}
