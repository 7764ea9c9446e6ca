/*
 * Aggregates risk for one batch of users on the calling thread, under an internal OIM login. run
 * names the thread from the batch numbers, logs in, fetches the risk aggregation service bean and
 * runs the inner action through the login session. The action passes the user ids, the caller's
 * exception list and the risk context to aggregateRiskForUsers in a single call. An exception
 * thrown out of that call is returned by the action and added to the list by run. Setup failures
 * are added as well, and logout runs in finally.
 */
package oracle.iam.certification.util;

import Thor.API.Security.LoginHandler.LoginSession;

import java.security.PrivilegedAction;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.oimcommon.api.RiskAggregationService;
import oracle.iam.oimcommon.vo.RiskContext;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.logging.SuperLogger;

public class RiskUpdateRunnable implements Runnable{
	
	private List<Long> userIds;
	/**
	 * Caller's list; run appends to it, and it is also handed to aggregateRiskForUsers.
	 */
	private List<Exception> exceptions;
	private RiskContext context;
	private int batchNum = 0;
	private int batchTotal = 0;

	private static final Logger logger = SuperLogger.getLogger();
	
	public RiskUpdateRunnable(List<Long> userIds, List<Exception> exceptions, RiskContext context, int tmpNum, int tmpTotal){
		this.userIds = userIds;
		this.exceptions = exceptions;
		this.context = context;
		this.batchNum = tmpNum;
		this.batchTotal = tmpTotal;
	}
	
	@Override
	public void run() {
		OIMInternalClient oimInternalClient = null;
		RiskAggregationService riskAggService = null;
		
		// Example: tmpNum 3 and tmpTotal 4 give "Risk Agg Job user batch number 3 of 4".
		Thread.currentThread().setName("Risk Agg Job user batch number " + batchNum + " of " + batchTotal);
		try{
			//get OIM Internal login
			oimInternalClient = new OIMInternalClient();
			oimInternalClient.loginAsOIMInternal();
			LoginSession loginSess = oimInternalClient.getLoginSession();
		
			riskAggService = Platform.getBean(RiskAggregationService.class);


			//run under authority already given.
			Exception ex = (Exception)loginSess.runAs(new TaskExecutionAction(riskAggService));
			
			//add exception if one was returned
			if (null != ex){
				exceptions.add(ex);
			}
			
			logger.fine("Thread:" + Thread.currentThread().getName() + ". Finished");
		}
		catch (Exception ex){
			exceptions.add(ex);
			logger.log(Level.SEVERE, "Thread: " + Thread.currentThread().getName() + ". Exception when updating user risk summaries.", ex);
		}
		finally{
			// Logs out on every path once the internal session is in use.
			oimInternalClient.logout();
		}
		
	}	
	
	/*
	 * Returns exception in the action Object
	 */
	private class TaskExecutionAction implements PrivilegedAction<Object> {
		
		private RiskAggregationService riskAggService = null;
		
		public TaskExecutionAction(RiskAggregationService tmpService){
			riskAggService = tmpService;
		}

		public Object run(){
			Exception retEx = null;
			try{
				// The whole batch goes to the service in one call, so a thrown exception is
				// recorded once for the batch rather than per user.
				riskAggService.aggregateRiskForUsers(userIds, exceptions, context);
			}
			catch (Exception ex){
				retEx = ex;
			}
			return retEx;
		}
	}
	
}
