/*
 * Runs, for one certification, the processing of revokes and then the storing of last
 * certification decisions, under an internal OIM login. run logs in as OIM internal, fetches the
 * two service beans from Platform and hands them to the inner action, which the login session
 * executes through runAs. The action reads the certification id from the enclosing instance and
 * calls both services with it. Errors inside the action are logged and returned as its result,
 * setup errors are logged by run, and logout happens in finally.
 */
package oracle.iam.certification.util;

import Thor.API.Security.LoginHandler.LoginSession;

import java.security.PrivilegedAction;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.certification.impl.support.LastDecisionUpdateHelper;
import oracle.iam.certification.internal.api.CertificationServiceInternal;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.logging.SuperLogger;

public class CertificationCompletionUpdateRunnable implements Runnable {

	private static final Logger logger = SuperLogger.getLogger();
	/**
	 * Set once in the constructor and read by both run and the inner action's run.
	 */
	private Long certificationId = null;


	public CertificationCompletionUpdateRunnable(Long certificationId) {
		super();
		this.certificationId = certificationId;
	}

	@Override
	public void run() {
		logger.fine(this.getClass().getName() + " : run : Task Started for processing certification updates for certication  Id: " + this.certificationId);

		OIMInternalClient oimInternalClient = null;
		CertificationServiceInternal certificationServiceInternal = null;
		LastDecisionUpdateHelper lastDecisionUpdateHelper = null;		

		try {
			// get OIM Internal
			oimInternalClient = new OIMInternalClient();
			// The login must come before getLoginSession, because the session used for runAs is
			// the one this login opens.
			oimInternalClient.loginAsOIMInternal();
			LoginSession loginSession = oimInternalClient.getLoginSession();

			// get runtime variables
			certificationServiceInternal = Platform.getBean(CertificationServiceInternal.class);
			// Both beans are fetched before runAs, so the action only uses them and does not look
			// them up itself.
			lastDecisionUpdateHelper = Platform.getBean(LastDecisionUpdateHelper.class);
			logger.fine(this.getClass().getName() + " : run : certificationServiceInternal :" + certificationServiceInternal + " lastDecisionUpdateHelper : " + lastDecisionUpdateHelper);

			// run under authority of OIMInternal
			loginSession.runAs(new TaskExecutionAction(certificationServiceInternal, lastDecisionUpdateHelper));

		} catch (Exception e) {
			logger.log(Level.SEVERE, this.getClass().getName() + " : run : Error processing Certification completion updates for certication  Id: " + this.certificationId, e);
		} finally {
			// Ends the internal session whether setup and the action finished or threw.
			oimInternalClient.logout();
		}
		logger.fine(this.getClass().getName() + " : run : Task Completed for processing certification updates for certication  Id: " + this.certificationId);

	}

	/*
	 * Returns exception in the action Object
	 */
	private class TaskExecutionAction implements PrivilegedAction<Object> {

		/**
		 * Service references captured at construction so the privileged code can use the beans
		 * fetched by the outer run.
		 */
		private CertificationServiceInternal certificationServiceInternal = null;
		private LastDecisionUpdateHelper lastDecisionUpdateHelper = null;
		public TaskExecutionAction(CertificationServiceInternal certificationServiceInternal, LastDecisionUpdateHelper lastDecisionUpdateHelper) {
			this.certificationServiceInternal = certificationServiceInternal;
			this.lastDecisionUpdateHelper = lastDecisionUpdateHelper;

		}
		
		public Object run() {
			logger.fine(this.getClass().getName() + " : run : Task Started for processing certification Revokes for certication  Id: " + certificationId);
			Exception remediationEx = null;
			try {				
				// Revokes are processed first; if this call throws,
				// storeLastCertificationDecisions is skipped because both calls share one try
				// block.
				certificationServiceInternal.processCertificationRevokes(certificationId);
				lastDecisionUpdateHelper.storeLastCertificationDecisions(certificationId);
			} catch (Exception rex) {				
				logger.severe(this.getClass().getName() + " : run : Error executing revoke job: for certication  Id: " + certificationId + " with remediationEx: " + rex);
				remediationEx = rex;
			}
			
			logger.fine(this.getClass().getName() + " : run : Task Completed for processing certification Revokes for certication  Id: " + certificationId	+ " with remediationEx: " + remediationEx);
			
			// Null means both steps completed; otherwise it is the exception from whichever step
			// failed.
			return remediationEx;
		}
	}

}
