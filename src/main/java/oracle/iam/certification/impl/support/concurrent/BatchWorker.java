/*
 * Work item that runs one of three user-certification batch steps on a worker thread as
 * OIMINTERNAL. Which step runs depends on the constructor used and on the context's state. With a
 * user id batch list it persists those user sets. Without one, it purges the certification when
 * the context asks for rollback and holds a certification with an id, and otherwise runs the
 * clean-up step. It releases the batch-worker semaphore instead of the helper one, and it reports
 * failures as messages on the shared context instead of rethrowing.
 */
package oracle.iam.certification.impl.support.concurrent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;

import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.impl.support.UserCertificationHelper;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.SuperRuntimeException;

public class BatchWorker extends AbstractWorker {

	final String CLASSNAME = BatchWorker.class.getName();
	/**
	 * Null when built with the single-argument constructor; that null is what routes doWork to the
	 * purge or clean-up step.
	 */
	private final List<List<Long>> userIdBatchList;
	/**
	 * The same object as mainContext, assigned in both constructors.
	 */
	private final CertificationCreationContext context;

	public BatchWorker(List<List<Long>> userIdBatchList,
			CertificationCreationContext context) {
		this.userIdBatchList = userIdBatchList;
		this.context = context;
		this.mainContext = context;
		
		// Only this constructor sets the inherited certificationName; the other leaves it null,
		// and the failure messages in doWork then carry a null name.
		this.certificationName = context.getCertificationName();		
	}
	
	/**
	 * Builds a worker with no batch list, used for the purge or clean-up step.
	 */
	public BatchWorker(CertificationCreationContext context) {
		this.userIdBatchList = null;
		this.context = context;
		this.mainContext = context;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * oracle.iam.certification.impl.support.concurrent.AbstractWorker#releaseSemaphore
	 * ()
	 */
	public void releaseSemaphore() {

		// run calls this in finally, so a BatchWorker always gives back a batch-worker permit and
		// never a helper-worker permit.
		Semaphore semaphore = mainContext.getBatchWorkerSemaphore();
		semaphore.release();

	}

	void doWork() {
		final String METHODNAME = "doWork";
		logger.log(Level.INFO,
				"doWork Start BatchWorker.doWork in tid:"
						+ Thread.currentThread().getId());

		boolean contextPushed = false;
		try {

            // Same identity setup as in ApplicationCertificationWorker: look up OIMINTERNAL by
            // login, push a context, and set user, locale and time zone.
            String loginName = "OIMINTERNAL";
            UserManagerInternal userManagerInternal = Platform.getService(UserManagerInternal.class);
            boolean isUserLogin = true;
            Set<String> retAttrs = new HashSet<>();
            retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
            User loginUser = null;
            loginUser = userManagerInternal.getDetails(loginName, retAttrs, isUserLogin);

            ContextManager.pushContext(null, null, null);
            // Set only after the push succeeds, so finally pops only a context that was actually
            // pushed.
            contextPushed = true;
            ContextManager.setOIMUser(loginName);
            ContextManager.setJAASUser(loginName);

            HashMap userDetails = new HashMap();
            userDetails.put(ContextManager.USERDETAILS.KEY.getKey(), loginUser.getId());
            userDetails.put(ContextManager.USERDETAILS.LOCALE.getKey(), Locale.US);
            userDetails.put(ContextManager.USERDETAILS.TIMEZONE.getKey(), TimeZone.getDefault());

            ContextManager.setUserDetails(userDetails);

			logger.log(Level.INFO,
					"doWork BatchWorker.doWork in tid:"
							+ Thread.currentThread().getId()
							+ ", certHelper :"
							+ context.getCertificationHelper());
			// With no helper in the context the worker does nothing and records no message.
			if (context.getCertificationHelper() != null) {
				// The helper must be a UserCertificationHelper, or this cast throws and the
				// generic catch reports it.
				UserCertificationHelper certHelper = (UserCertificationHelper) context
						.getCertificationHelper();

				// A non-null batch list always wins, whatever the rollback flag says.
				if (userIdBatchList != null) {
					
					logger.log(Level.INFO,
							"doWork BatchWorker.doWork in tid:"
									+ Thread.currentThread().getId()
									+ ", userIdBatchList != null , calling certHelper.batchPersistUserSets");

					certHelper.batchPersistUserSets(userIdBatchList, context);
					
					logger.log(Level.INFO,
							"doWork BatchWorker.doWork in tid:"
									+ Thread.currentThread().getId()
									+ ", finished certHelper.batchPersistUserSets");
				} else if (context.isRollbackRequired()) {
					
					// The rollback flag can be set on this same context by workRejected or
					// workCompleted of any worker sharing it.
					logger.log(Level.INFO,
							"doWork BatchWorker.doWork in tid:"
									+ Thread.currentThread().getId()
									+ ", context.isRollbackRequired() :"
									+ context.isRollbackRequired());

					// Without a certification or its id there is nothing to purge, and the step is
					// skipped without a message.
					if (null != context.getIdentityCertification()
							&& null != context.getIdentityCertification()
									.getId()) {
						
						logger.log(Level.INFO,
								"doWork BatchWorker.doWork in tid:"
										+ Thread.currentThread().getId()
										+ ", calling batchPurgeCertificationById");

						certHelper.batchPurgeCertificationById(context);
						
						logger.log(Level.INFO,
								"doWork BatchWorker.doWork in tid:"
										+ Thread.currentThread().getId()
										+ ", finished batchPurgeCertificationById");
					}
				} else {
				
					logger.log(Level.INFO,
							"doWork BatchWorker.doWork in tid:"
									+ Thread.currentThread().getId()
									+ ", calling batchPersistUserClean");
					
					// Reached only with no batch list and no rollback requested.
					certHelper.batchPersistUserClean(context);
					
					logger.log(Level.INFO,
							"doWork BatchWorker.doWork in tid:"
									+ Thread.currentThread().getId()
									+ ", finished batchPersistUserClean");

				}
			}
		} catch (SuperRuntimeException e) {

			logger.log(
					Level.WARNING,
					"doWork Exception BatchWorker.doWork in tid:"
							+ Thread.currentThread().getId(), e);

			// Unlike ApplicationCertificationWorker, no localContext messages are copied here,
			// because this worker's steps are given the main context directly.
			mainContext.addMessage(__.LRB
					.getLocalizedStringByServerLocale(
							"IAM-8030007",
							new String[] {
									certificationName,
									CertificationUtil
											.getCertifierDisplayName(mainContext
													.getCertifier()) }));

			mainContext
					.addMessage(LRB.DEFAULT.getString(e.getErrorCode(),
							e.getErrorData()));
			logger.log(Level.SEVERE,
					"doWorkException while creating batch for certification "
							+ certificationName, e);

		} catch (Exception ex) {

			logger.log(
					Level.WARNING,
					"doWork Exception BatchWorker.doWork in tid:"
							+ Thread.currentThread().getId(), ex);

			String msg = __.LRB
					.getLocalizedStringByServerLocale(
							"IAM-8030007",
							new String[] {
									certificationName,
									CertificationUtil
											.getCertifierDisplayName(mainContext
													.getCertifier()) });

			mainContext.addMessage(msg);
			// A generic exception has no error code, so its toString is recorded as is.
			mainContext.addMessage(ex.toString());
			logger.log(Level.SEVERE,
					"doWorkException while creating batch for certification  "
							+ certificationName, ex);

		} finally {
			// Pops only if the push succeeded, leaving the thread's earlier context in place.
			if (contextPushed) {
				ContextManager.popContext();
			}
			logger.log(Level.INFO, "doWork End BatchWorker.doWork in tid:"
					+ Thread.currentThread().getId());

		}
	}

}
