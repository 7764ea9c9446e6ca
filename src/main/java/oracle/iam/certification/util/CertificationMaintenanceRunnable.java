/*
 * Initializes statistics for one batch of certifications on the calling thread, under an internal
 * OIM login, and collects failures in a list supplied by the caller. run renames the thread from
 * the batch numbers, logs in, fetches the administration service bean and runs the inner action
 * through the login session. The action calls initializeCertificationStatistics for each id in
 * list order. An InvalidArgumentException for one id is added to the list and the loop continues.
 * Any other exception ends the loop and is returned, and run then adds it to the list.
 */
package oracle.iam.certification.util;

import Thor.API.Security.LoginHandler.LoginSession;

import java.security.PrivilegedAction;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.logging.SuperLogger;

/* This class allows the creation of thread carrying out maintenance on the set of certifications passed. */
public class CertificationMaintenanceRunnable implements Runnable{
	
	private List<Long>certificationIds = null;
	/**
	 * Caller's list; this class only appends to it, from run's catch, from the action's result and
	 * from the per-id catch.
	 */
	private List<Exception>exceptions = null;
	private int batchNumber;
	private int totalBatches;
	
	private static final Logger logger = SuperLogger.getLogger();
	
	public CertificationMaintenanceRunnable(List<Long>certificationIds, List<Exception>exceptions, int batchNumber, int totalBatches){
		this.certificationIds = certificationIds;
		this.exceptions = exceptions;
		this.batchNumber = batchNumber;
		this.totalBatches = totalBatches;
	}
	
	@Override
	public void run() {
		
		OIMInternalClient oimInternalClient = null;
		CertificationAdministrationServiceInternal certificationAdministrationServiceInternal = null;
		
		// Example: batchNumber 2 and totalBatches 5 give "Certification Maintenance Job - Batch
		// number 2 of 5"; the new name stays on the thread after run returns.
		Thread.currentThread().setName("Certification Maintenance Job - Batch number " + batchNumber + " of " + totalBatches);
		
		try{
			//get OIM Internal login
			oimInternalClient = new OIMInternalClient();
			oimInternalClient.loginAsOIMInternal();
			LoginSession loginSess = oimInternalClient.getLoginSession();
		
			certificationAdministrationServiceInternal = Platform.getBean(CertificationAdministrationServiceInternal.class);
			
			//run under authority already given.
			Exception ex = (Exception) loginSess.runAs(new TaskExecutionAction(certificationAdministrationServiceInternal));
			
			//add exception if one was returned
			if (null != ex){
				exceptions.add(ex);
			}
			
			logger.fine("Thread:" + Thread.currentThread().getName() + ". Finished");
		}
		catch (Exception ex){
			// Login or bean lookup failures are recorded in the same list as per-certification
			// failures.
			exceptions.add(ex);
			logger.log(Level.SEVERE, "Thread: " + Thread.currentThread().getName() + ". Exception while performing certification maintenance.", ex);
		}
		finally{
			// Logs out on every path, after success or after a recorded failure.
			oimInternalClient.logout();
			
		}

	}
	
	/*
	 * Returns exception in the action Object
	 */
	private class TaskExecutionAction implements PrivilegedAction<Object> {
		
		private CertificationAdministrationServiceInternal certificationAdministrationServiceInternal = null;
		
		public TaskExecutionAction(CertificationAdministrationServiceInternal certificationAdministrationServiceInternal){
			this.certificationAdministrationServiceInternal = certificationAdministrationServiceInternal;
		}

		public Object run(){
			Exception retEx = null;
			try{
				if (!certificationIds.isEmpty()){
					for (Long certificationId:certificationIds){
						
						try {
							// Each id is handled on its own, so one invalid id does not stop the
							// ids after it.
							certificationAdministrationServiceInternal.initializeCertificationStatistics(certificationId);
						} catch (InvalidArgumentException iae) {
							exceptions.add(iae);
						}
					}
				}
			}
			catch (Exception ex){
				// Any exception other than InvalidArgumentException lands here, and the ids after
				// the failing one are not processed.
				retEx = ex;
			}
			return retEx;
		}
	}

}
