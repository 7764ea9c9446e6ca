/*
 * Runs one step of data owner certification creation on a worker thread, inside a platform context
 * pushed for the internal login. How the worker was built and the state of the shared context
 * decide the step. If it holds a list of entitlement batches, it processes them. Without a list,
 * it purges the certification when rollback is required and an identity certification id exists;
 * otherwise it initializes tasks and action history. Any failure sets the context's rollback flag
 * and adds messages, so a worker later built without batches on the same context takes the purge
 * branch.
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
import java.util.logging.Logger;

import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.impl.support.DataOwnerCertificationHelper;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.platform.utils.logging.SuperLogger;

public class EntitlementCertificationBatchWorker extends AbstractWorker {

	final String CLASSNAME = "EntitlementCertificationBatchWorker";

	private static Logger logger = SuperLogger.getLogger();

	/**
	 * Groups of entitlement values handed to the helper in one call. Null selects the purge or
	 * initialization path in doWork.
	 */
	private final List<List<IDCEndPointAttributeValue>> entitlementBatchList;

	private final CertificationCreationContext context;

	/**
	 * Constructor for EntitlementCertificationBatchWorker.
	 * 
	 * @param entitlementBatchList
	 * @param context
	 */
	public EntitlementCertificationBatchWorker(
			List<List<IDCEndPointAttributeValue>> entitlementBatchList,
			CertificationCreationContext context) {

		this.entitlementBatchList = entitlementBatchList;
		this.context = context;
		// The same context is also kept as mainContext, which the catch blocks and
		// releaseSemaphore read.
		this.mainContext = context;
	}

	public EntitlementCertificationBatchWorker(
			CertificationCreationContext context) {

		// With no batch list, doWork never calls processEntitlementBatches.
		this.entitlementBatchList = null;
		this.context = context;
		this.mainContext = context;
	}

	@Override
	protected void releaseSemaphore() {
		// Returns one permit to the semaphore that the context shares among batch workers, so a
		// waiting acquirer can proceed. The context must supply a non-null semaphore.
		Semaphore semaphore = mainContext.getBatchWorkerSemaphore();
		semaphore.release();

	}

	@Override
	public void doWork() {

		final String METHODNAME = "doWork";

		Long tsStartTime = Long.valueOf(System.currentTimeMillis());

		boolean contextPushed = false;
		try {

			String loginName = "OIMINTERNAL";

			UserManagerInternal userManagerInternal = Platform
					.getService(UserManagerInternal.class);
			boolean isUserLogin = true;
			Set<String> retAttrs = new HashSet<String>();
			retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
			User loginUser = null;
			// The internal user is looked up before the push. If the lookup throws, contextPushed
			// stays false and finally pops nothing.
			loginUser = userManagerInternal.getDetails(loginName, retAttrs,
					isUserLogin);
			ContextManager.pushContext(null, null, null);
			// Set right after the push so that finally pops only a context this method pushed.
			contextPushed = true;
			ContextManager.setOIMUser(loginName);
			ContextManager.setJAASUser(loginName);
			// Holds the internal user's key, the US locale and the server's default time zone,
			// used by the helper calls below.
			HashMap userDetails = new HashMap();
			userDetails.put(ContextManager.USERDETAILS.KEY.getKey(), loginUser.getId());
			userDetails.put(ContextManager.USERDETAILS.LOCALE.getKey(), Locale.US);
			userDetails.put(ContextManager.USERDETAILS.TIMEZONE.getKey(), TimeZone.getDefault());
			ContextManager.setUserDetails(userDetails);

			// retrieve this batch in the entitlement list
			if (context.getCertificationHelper() != null) {
				// The helper must be a DataOwnerCertificationHelper. Any other type throws
				// ClassCastException, which the generic catch below handles like any other
				// failure.
				DataOwnerCertificationHelper certHelper = 
					(DataOwnerCertificationHelper) context.getCertificationHelper();

				if (entitlementBatchList != null) {
					certHelper.processEntitlementBatches(entitlementBatchList,
							context);
				} else if (context.isRollbackRequired()) {
					// delete all certs

					if (null != context.getIdentityCertification()
							&& null != context.getIdentityCertification()
									.getId()) {
						// Runs only when an identity certification with an id exists; otherwise
						// the rollback branch does nothing.
						certHelper.batchPurgeCertificationById(context);

					}
				} else {
					certHelper.initializeTasksAndActionHistory(context);
				}
			}

		} catch (SuperRuntimeException sre) {

			// Marks the whole creation for rollback. The summary message uses the certification
			// name and certifier from mainContext.
			mainContext.setRollbackRequired(true);

			mainContext
					.addMessage(LRB.getLocalizedStringByServerLocale(
							"IAM-8030007",
							new String[] {
									mainContext.getCertificationName(),
									CertificationUtil
											.getCertifierDisplayName(mainContext
													.getCertifier()) }));

			// Adds the localized text for the exception's error code and error data.
			mainContext
					.addMessage(LRB.DEFAULT.getString(sre.getErrorCode(),
							sre.getErrorData()));

			logger.log(
					Level.SEVERE,
					"doWorkException while creating batch for certification "
							+ mainContext.getCertificationName(), sre);

		} catch (Exception e) {

			mainContext.setRollbackRequired(true);

			mainContext
					.addMessage(LRB.getLocalizedStringByServerLocale(
							"IAM-8030007",
							new String[] {
									mainContext.getCertificationName(),
									CertificationUtil
											.getCertifierDisplayName(mainContext
													.getCertifier()) }));

			// Exceptions other than platform runtime exceptions are reported by their toString
			// text.
			mainContext.addMessage(e.toString());

			logger.log(
					Level.SEVERE,
					"doWorkException while creating batch for certification "
							+ mainContext.getCertificationName(), e);
		} finally {
			if (contextPushed) {
				ContextManager.popContext();
			}
		}
	}

}
