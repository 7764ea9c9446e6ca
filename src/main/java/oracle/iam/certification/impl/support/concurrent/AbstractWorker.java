/*
 * Base for commonj Work items that build part of a certification on a worker thread while
 * reporting to a shared main context. run copies selected settings from mainContext into a new
 * localContext and calls the subclass's doWork. It then merges localContext messages back, and it
 * releases a semaphore in finally so the permit returns even when doWork throws. As WorkListener,
 * workRejected and, when an exception is attached, workCompleted mark mainContext for rollback.
 * workStarted records the time that workCompleted turns into elapsed seconds.
 */
package oracle.iam.certification.impl.support.concurrent;

import commonj.work.Work;
import commonj.work.WorkEvent;
import commonj.work.WorkException;
import commonj.work.WorkListener;

import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.certification.scheduledtasks.impl.CertificationCreationContextImpl;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.platform.utils.logging.SuperLogger;

public abstract class AbstractWorker implements Work, WorkListener {

	/**
	 * Static, so every worker instance logs through the same logger.
	 */
	protected static Logger logger = SuperLogger.getLogger();

	/**
	 * The caller's context; subclass constructors set it, and it is read and written from worker
	 * threads.
	 */
	protected CertificationCreationContext mainContext;
	
	/**
	 * Replaced with a new instance in each run call, so a subclass's helper calls collect their
	 * messages here until run merges them.
	 */
	protected CertificationCreationContext localContext;
	
	/**
	 * Set by subclasses from the context; ApplicationCertificationWorker adds the id of each
	 * certification it creates.
	 */
	protected List<Long> certificationIds;

	protected String certificationName;

	/**
	 * Written by workStarted and read by workCompleted.
	 */
	private long startTime;

	/**
	 * Package-private, so only classes in this package can implement it.
	 */
	abstract void doWork();

	public final void release() {
	}

	public final boolean isDaemon() {
		return false;
	}

	public void workAccepted(WorkEvent workEvent) {
		final String METHODNAME = "workAccepted";
		logger.log(Level.INFO,
				"workAcceptedWork accepted for certification: "
						+ mainContext.getCertificationName());
	}

	/**
	 * Marks rollback on every rejection, whether or not an exception is attached; the exception
	 * only chooses the log level.
	 */
	public final void workRejected(WorkEvent workEvent) {
		final String METHODNAME = "workRejected";
		WorkException we = workEvent.getException();

		mainContext.setRollbackRequired(true);
		
		if (we != null) {
			logger.log(Level.SEVERE,
					"workRejectedWork rejected with exception for certification: "
							+ mainContext.getCertificationName(), we);
		} else {
			logger.log(Level.INFO,
					"workRejectedWork completed for certification: "
							+ mainContext.getCertificationName());
		}
	}

	public final void workStarted(WorkEvent workEvent) {
		final String METHODNAME = "workStarted";
		// Start time for the elapsed-seconds log in workCompleted.
		this.startTime = System.currentTimeMillis();
		logger.log(Level.INFO, "workStartedWork started for certification: "
				+ mainContext.getCertificationName());

	}

	public final void workCompleted(WorkEvent workEvent) {
		final String METHODNAME = "workCompleted";

		// Integer division truncates, for example 2999 ms gives 2 seconds.
		long batchTimeSecs = (System.currentTimeMillis() - this.startTime) / 1000;

		WorkException we = workEvent.getException();

		if (we != null) {

			// Only a completion that carries an exception requests rollback; normal completion
			// leaves the flag unchanged.
			mainContext.setRollbackRequired(true);
			
			logger.log(
					Level.SEVERE,
					"workCompletedWork completed with work with exception for certification: "
							+ mainContext.getCertificationName(), we);

		} else {
			logger.log(Level.INFO,
					"workCompletedWork completed completed for certification: "
							+ mainContext.getCertificationName());
		}

		logger.log(Level.WARNING, "workCompletedHelper worker completed  "
				+ mainContext.getCertificationName() + " seconds: "
				+ batchTimeSecs);
	}

	public final void run() {
		final String METHODNAME = "run";

		try {
			
			// A new context per run keeps this worker's messages and state apart from other
			// workers sharing mainContext.
			localContext = new CertificationCreationContextImpl();
			localContext.setCertificationCreationTask(mainContext.getCertificationCreationTask());
			localContext.setReviewerToUsersMap(mainContext.getReviewerToUsersMap());
			localContext.setCertificationHelper(mainContext.getCertificationHelper());
			localContext.setBatchWorkerSemaphore(mainContext.getBatchWorkerSemaphore());
			localContext.setHelperWorkerSemaphore(mainContext.getHelperWorkerSemaphore());
			localContext.setCertTaskUID(mainContext.getCertTaskUID());
			localContext.setCertificationIndex(mainContext.getCertificationIndex());
			// Adds the ids into the collection the new context already holds instead of replacing
			// it, unlike the setter calls around it.
			localContext.getCertifiableAppInstanceIds().addAll(mainContext.getCertifiableAppInstanceIds());
			localContext.setCertifiableResourceTypeIds(mainContext.getCertifiableResourceTypeIds());
			localContext.setCustomAccessReviewerMap(mainContext.getCustomAccessReviewerMap());
			localContext.setCustomAccessReviewerMapName(mainContext.getCustomAccessReviewerMapName());
			localContext.setDefaultReviewerIdUsersMap(mainContext.getDefaultReviewerIdUsersMap());
			localContext.setAlternateReviewerId(mainContext.getAlternateReviewerId());
			localContext.setUserIdsForAlternateReviewer(mainContext.getUserIdsForAlternateReviewer());
			localContext.setIncludeAccessPolicyGrants(mainContext.isIncludeAccessPolicyGrants());
			
			// Subclasses pass localContext, not mainContext, to their helpers.
			doWork();
			
			// Runs only when doWork returns normally; if doWork throws, localContext messages are
			// not merged here.
			mainContext.getMessages().addAll(localContext.getMessages());
			
		} finally {
			// Runs on both success and failure, so the permit taken for this worker is always
			// given back.
			releaseSemaphore();
		}
	}

	/**
	 * Releases the helper-worker permit; BatchWorker overrides this to release the batch-worker
	 * permit instead.
	 */
	protected void releaseSemaphore() {

		Semaphore semaphore = mainContext.getHelperWorkerSemaphore();
		semaphore.release();

	}
}
