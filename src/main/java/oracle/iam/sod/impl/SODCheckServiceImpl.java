/*
 * Implements the SoD check service for requests. isSODCheckEnabled reads a system property, and
 * isSODCheckApplicableForRequest decides per request from the workflow flag and the request's
 * topology name. The asynchronous path hands a SODAsyncTask to the platform AsyncService. The
 * synchronous path loads the request, gathers beneficiary attributes, the connector IT resource
 * key and the topology's context ids, and asks SoDInvocationRuntimeEngine for a simulation. While
 * the engine reports an incomplete result, it sleeps for an interval parsed from the result
 * message and repeats through getResultForRetriedSynchronousSoDCheck. putBPELCallbackStringToDB
 * stores callback data in WS_SODCHECK inside a transaction, and callbackBPEL forwards a status
 * through sodUtil.
 */
package oracle.iam.sod.impl;

import Thor.API.Exceptions.tcSODTopologyNotFoundException;

import com.thortech.xl.dataobj.util.SODUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.sql.DataSource;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.grc.sod.SoDInvocationRuntimeEngine;
import oracle.iam.grc.sod.exception.SILException;
import oracle.iam.grc.sod.exception.SILInfrastructureException;
import oracle.iam.grc.sod.exception.SILRegistrationException;
import oracle.iam.grc.sod.exception.SILServiceComponentException;
import oracle.iam.grc.sod.exception.SILTopologyException;
import oracle.iam.grc.sod.vo.SILTopology;
import oracle.iam.grc.sod.vo.SoDAnalysisInput;
import oracle.iam.grc.sod.vo.SoDAnalysisResult;
import oracle.iam.platform.Platform;
import oracle.iam.platform.async.AsyncService;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.sod.api.SODCheckService;
import oracle.iam.sod.exception.ConnectorITResourceNotFoundException;
import oracle.iam.sod.exception.SODRequestException;
import oracle.iam.sod.impl.util.sodUtil;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

public class SODCheckServiceImpl implements SODCheckService {
	/**
	 * Initial message status that putBPELCallbackStringToDB writes into each inserted row.
	 */
	private static final String MESSAGE_RECEIVED = "Message Received";
	/**
	 * Runtime class name, logged with the method name on entry to each method.
	 */
	String className = this.getClass().getName();
	
	/**
	 * Returns true only when XL.SoDCheckRequired equals "true" ignoring case, so "TRUE" passes and
	 * "yes" does not. A SystemConfigurationServiceException is logged as a warning and yields
	 * false instead of propagating.
	 */
	@Override
	public boolean isSODCheckEnabled() {
		String methodName = "isSODCheckEnabled";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);
		boolean isSoDCheckRequired = false;
		boolean isApplicable = false;

		SystemConfigurationService systemConfigurationService = Platform
				.getService(SystemConfigurationService.class);
		
		try {
			SystemProperty sodCheckRequiredProperty = systemConfigurationService
					.getSystemProperty("XL.SoDCheckRequired");
			String sodCheckRequired = sodCheckRequiredProperty.getPtyValue();
			
			/* Verify that SoD Check is enabled. */
			if (sodCheckRequired.equalsIgnoreCase("true")) {
				SODLogger.LOGGER.log(Level.INFO, "IAM-4040005");
				isSoDCheckRequired = true;
			}
		} catch (SystemConfigurationServiceException e) {
			isSoDCheckRequired = false;
			params = new Object[] { "XL.SoDCheckRequired" };
			SODLogger.LOGGER.log(Level.WARNING, "IAM-4040006");
		}
		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);
		return isSoDCheckRequired;	
	}
	
	/**
	 * Returns true if SoD Check is applicable for the Request, indicated by the Request ID provided
	 * 
	 */
	@Override
	public boolean isSODCheckApplicableForRequest(String requestId) {
		String methodName = "isSODCheckApplicableForRequest";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);
		boolean isApplicable = false;
		Request request;
		String topologyName = "";
		boolean isWorkflowEnabled = false;
		
		// With workflow disabled the method returns false at once, before loading the request and
		// without the exit log call.
		isWorkflowEnabled = sodUtil.getWorkflowEnabled();
		if (!isWorkflowEnabled) {
			return false;
		}
		
		// A missing topology only logs and leaves topologyName as the empty string, which the test
		// below treats like "None".
		try {
			request = getRequest(requestId);
			
			SODLogger.LOGGER.log(Level.INFO, "Getting Topology Name");
			topologyName = sodUtil.getTopologyName(request);
		} catch (tcSODTopologyNotFoundException e) {
			SODLogger.LOGGER.log(Level.INFO, "No Topology Found");
		}
		
		// Applicability rests only on the topology name: "" or "None" in any case gives false,
		// while any other name, for example "Default", gives true.
		if ("".equalsIgnoreCase(topologyName)
				|| ("None").equalsIgnoreCase(topologyName)) {
			params = new Object[] { requestId };
			SODLogger.LOGGER.log(Level.INFO, "IAM-4040024");
		} else {
			isApplicable = true;
			SODLogger.LOGGER.log(Level.INFO,
					"SOD Check will be peformed for Request with ID : "
							+ requestId);
		}
		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);
		return isApplicable;
		
	}
	
	/**
	 * Loads the request, then submits a SODAsyncTask built from its request ID to the AsyncService
	 * and returns without waiting. No check result is produced or returned here.
	 */
	@Override
	public void initiateSODCheck(String requestId) {
		
		/*
		 * Executing the SOD check as a parallel asynchronous flow
		 */
		String methodName = "execute";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);
		Request request = getRequest(requestId);	

		params = new Object[] { requestId };
		SODLogger.LOGGER.log(Level.INFO, "IAM-4040007", params);
		SODAsyncTask asyncTask = new SODAsyncTask(request.getRequestID());
		AsyncService asyncService = Platform
				.getService(AsyncService.class);
		
		asyncService.submit(asyncTask);
		SODLogger.LOGGER.log(Level.INFO, "IAM-4040008");
		
	}

	/**
	 * Fetches basic request data. Either request-service exception is logged as severe and
	 * swallowed, so the caller gets null instead of an exception.
	 */
	private Request getRequest(String requestId) {
		String methodName = "getRequest";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);
		Request request = null;
		RequestService requestService = Platform
				.getService(RequestService.class);
		try {
			request = requestService.getBasicRequestData(requestId);
		} catch (RequestServiceException e1) {
			params = new Object[] { e1 };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", params);
		} catch (NoRequestPermissionException e) {
			params = new Object[] { e };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", params);
		}
		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);
		return request;
	}
		
	/*
	 *  putBPELCallbackStringToDB stores the message ID, callback URL and request ID
	 *  in the database
	 */	
	
	@Override
	public void putBPELCallbackStringToDB(String messageID, String url, String reqID) 
			throws SQLException {
		String methodName = "putBPELCallbackStringToDB";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);
		// PROPAGATION_REQUIRED makes the insert join a transaction already active on the caller's
		// thread, or start a new one when none is active.
		OIMTransactionManager txMgr = Platform.getOIMTransactionManager();
		txMgr.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
	    // Final copies of the arguments, read by the anonymous transaction callback below.
	    final String MessageId = messageID;
	    final String Url = url;
	    final String ReqID = reqID;
		
		txMgr.executeTransaction(new OIMTransactionCallbackWithoutResult() {
			public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
				Connection con = null;
				PreparedStatement ps = null;
				try {
					DataSource ds = Platform.getOperationalDS();
					con = ds.getConnection();
				
					SODLogger.LOGGER.log(Level.INFO, 
							"Writing to DB: " + MessageId + ", " + Url + ", " + ReqID);
					// The key comes from WS_SODCHECK_SEQ. The row starts with status
					// MESSAGE_RECEIVED and SoD status "SoD check not initiated", which is the same
					// string the synchronous path returns on failure.
					String sql = 
							"insert into WS_SODCHECK (WS_SODCHECK_KEY, WS_SODCHECK_MID, WS_SODCHECK_URL, "
									+ "WS_SODCHECK_REQID, WS_SODCHECK_MSG_STATUS, WS_SODCHECK_SODCHK_STATUS) "
									+ "values(WS_SODCHECK_SEQ.NEXTVAL,?,?,?,?,?) ";
												
					ps = con.prepareStatement(sql);
					ps.setString(1, MessageId);
					ps.setString(2, Url);
					ps.setString(3, ReqID);
					ps.setString(4, MESSAGE_RECEIVED);
					ps.setString(5, "SoD check not initiated");
					ps.executeUpdate();
				} catch (Throwable e) {
					SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", new Object[] { e });
					throw e;
				}
				finally {
						sodUtil.closeDBConnection(con, ps, null);
					}					
				}
			});		
		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);
	}

	/**
	 * Delegates to sodUtil.callbackBPEL. Any Exception is logged as severe and not rethrown, so
	 * the caller cannot tell whether the callback succeeded.
	 */
	@Override
	public void callbackBPEL(String mid, String url, String requestId, String sod_status) {
		String methodName = "callbackBPEL";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);
		
		try {
			sodUtil.callbackBPEL(mid, url, requestId, sod_status);
		} catch (Exception e) {
			params = new Object[] { e };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", params);	
		}
		
		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);
	}

	/**
	 * Returns "Passed" or "Failed" when the synchronous analysis completes, and "SoD check not
	 * initiated" on each caught failure or when child data is absent. It returns null when the
	 * topology's SoD context is not synchronous.
	 */
	@Override
	public String getResultForSynchronousSoDCheck(String requestId) {

		String methodName = "getResultForSynchronousSoDCheck";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);
		String response = null;
		SoDAnalysisResult[] sodResults = null;
		SoDAnalysisResult sodResult;	
		
		Request request = null;
		// The request is loaded here rather than through getRequest, so a lookup failure ends the
		// check with a status string instead of passing on a null request.
		try {
			RequestService requestService = Platform.getService(RequestService.class);
			request = requestService.getBasicRequestData(requestId);
		} catch (RequestServiceException e) {
			params = new Object[] { e };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", params);	
			return "SoD check not initiated";
		} catch (NoRequestPermissionException e) {
			params = new Object[] { e };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", params);	
			return "SoD check not initiated";
		} catch (Exception e) {
			params = new Object[] { e };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", params);	
			return "SoD check not initiated";
		}
		
		// Stays empty when the request has no beneficiaries, and the transform map is then built
		// from an empty attribute map.
		HashMap<String, String> userMap = new HashMap<String, String>();
		List<Beneficiary> beneficiaryList = request.getBeneficiaries();
		if (beneficiaryList.size() > 0) {
			String benefType = request.getBeneficiaryType();
			// Each beneficiary's lookup replaces userMap, so with two beneficiaries only the
			// second one's attributes reach the transform map.
			for (Beneficiary benef : beneficiaryList) {
				String benefKey = benef.getBeneficiaryKey();
				try {
					userMap = sodUtil.getBeneficiaryInfo(benefKey, benefType);
				} catch (SODRequestException e) {
					params = new Object[] { e };
					SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", params);	
					return "SoD check not initiated";
				}
			}
		} 

		// -1 stands until getConnectorITResKey returns; if it throws, the method returns before
		// the key is used.
		long connectorITResKey = -1;
		try {
			connectorITResKey = sodUtil.getConnectorITResKey(request);

			params = new Object[] { requestId, String.valueOf(connectorITResKey) };
			SODLogger.LOGGER.log(Level.INFO, "IAM-4040010", params);	
		} catch (ConnectorITResourceNotFoundException e) {
			params = new Object[] { e };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040025" + e.getMessage());	
			return "SoD check not initiated";
		}		

		// Request ID, IT resource key and beneficiary attributes form the map that the engine
		// turns into SoDAnalysisInput entries below.
		Map transformLayerInputMap = sodUtil.populateTransformLayerMap(requestId, connectorITResKey,
				userMap);

		/* Get the topology name for the request */
		String topologyName = null;
		try {
			topologyName = sodUtil.getTopologyName(request);
		} catch (tcSODTopologyNotFoundException e) {
			params = new Object[] { e };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", params);	
			return "SoD check not initiated";
		}
		
		try {
			SILTopology topology = null;
			// An unknown topology returns the not-initiated status without the severe log that the
			// other failures write.
			try {
				topology = SoDInvocationRuntimeEngine
						.getIdsFromTopology(topologyName);
			} catch (SILTopologyException e1) {
				return "SoD check not initiated";
			}
					
			// The three context registration ids from the topology feed the input transformation.
			// The first two also feed the simulation call, and the SoD id decides whether the
			// engine runs synchronously.
			long idmCtxRegID = topology.getIdmId();
			long sodCtxRegID = topology.getSodId();
			long sdsCtxRegID = topology.getSDSId();

			SoDAnalysisInput[] sodInput = SoDInvocationRuntimeEngine
					.getDataTransformationInput(transformLayerInputMap,
							idmCtxRegID, sodCtxRegID, sdsCtxRegID, null);

			// Skip the check if the child data is not present
			if (!sodUtil.checkIfChildDataPresent(request)) {
				return "SoD check not initiated";
			}
			
			boolean isSynch = SoDInvocationRuntimeEngine.isSynch(sodCtxRegID, null);

			// In the asynchronous case nothing is simulated, response stays null, and null is
			// returned.
			if (isSynch) {
				sodResults = SoDInvocationRuntimeEngine.
						executeSynchronousSoDSimulation(sodInput, idmCtxRegID, 
														sodCtxRegID, null, false);	
				
				// Only the first analysis result decides between waiting and finishing.
				sodResult = sodResults[0];
				if (!sodResult.isComplete()) {
					// Wait for the retry interval returned by GRC and check again
					String msg = sodResult.getMessage();
					// The interval is the text after "Retry Interval: " in the message. For
					// example, "... Retry Interval: 30000" parses to 30000, which
					// SODUtils.getFinalRetryInterval then adjusts before the thread sleeps that
					// many milliseconds.
					long retry = Long.valueOf(msg.substring(
							msg.indexOf("Retry Interval: ") + "Retry Interval: ".length()));
					SODLogger.LOGGER.log(Level.INFO, "Retry returned from GRC: " + retry);
					long retryInterval = SODUtils.getFinalRetryInterval(retry);
					SODLogger.LOGGER.log(Level.INFO, "Final retry: " + retryInterval);
					Thread.sleep(retryInterval);
					// The retry reloads the request and rebuilds the input from scratch, carrying
					// the adjusted interval into every input.
					response = getResultForRetriedSynchronousSoDCheck(requestId, retryInterval);
					
				} else {	
					response = updateRequestforSyncSOD(request, sodResults);
				} 
				
			}	
		} catch (SILException e) {
			params = new Object[] { e };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", params);	
			return "SoD check not initiated";
		} catch (SILInfrastructureException e) {
			params = new Object[] { e };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", params);	
			return "SoD check not initiated";
		} catch (SILRegistrationException e) {
			params = new Object[] { e };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", params);	
			return "SoD check not initiated";
		} catch (SILServiceComponentException e) {
			params = new Object[] { e };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", params);	
			return "SoD check not initiated";
		} catch (InterruptedException e) {
			params = new Object[] { e };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", params);	
			return "SoD check not initiated";
		}

		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);
		return response;
	}
	
	/**
	 * Repeats the steps of getResultForSynchronousSoDCheck, but first stamps the given interval on
	 * each analysis input. It calls itself again while results stay incomplete, so each waiting
	 * round adds one stack frame.
	 */
	private String getResultForRetriedSynchronousSoDCheck(String requestId, long retry) {
		String methodName = "getResultForSynchronousSoDCheck";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);
		String response = null;
		SoDAnalysisResult[] sodResults = null;
		SoDAnalysisResult sodResult;	
		
		Request request = null;
		try {
			RequestService requestService = Platform.getService(RequestService.class);
			request = requestService.getBasicRequestData(requestId);
		} catch (RequestServiceException e) {
			params = new Object[] { e };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", params);	
			return "SoD check not initiated";
		} catch (NoRequestPermissionException e) {
			params = new Object[] { e };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", params);	
			return "SoD check not initiated";
		} catch (Exception e) {
			params = new Object[] { e };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", params);	
			return "SoD check not initiated";
		}
		
		HashMap<String, String> userMap = new HashMap<String, String>();
		List<Beneficiary> beneficiaryList = request.getBeneficiaries();
		if (beneficiaryList.size() > 0) {
			String benefType = request.getBeneficiaryType();
			for (Beneficiary benef : beneficiaryList) {
				String benefKey = benef.getBeneficiaryKey();
				try {
					userMap = sodUtil.getBeneficiaryInfo(benefKey, benefType);
				} catch (SODRequestException e) {
					params = new Object[] { e };
					SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", params);	
					return "SoD check not initiated";
				}
			}
		} 

		long connectorITResKey = -1;
		try {
			connectorITResKey = sodUtil.getConnectorITResKey(request);

			params = new Object[] { requestId, String.valueOf(connectorITResKey) };
			SODLogger.LOGGER.log(Level.INFO, "IAM-4040010", params);	
		} catch (ConnectorITResourceNotFoundException e) {
			params = new Object[] { e };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040025" + e.getMessage());	
			return "SoD check not initiated";
		}		

		Map transformLayerInputMap = sodUtil.populateTransformLayerMap(requestId, connectorITResKey,
				userMap);

		/* Get the topology name for the request */
		String topologyName = null;
		try {
			topologyName = sodUtil.getTopologyName(request);
		} catch (tcSODTopologyNotFoundException e) {
			params = new Object[] { e };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", params);	
			return "SoD check not initiated";
		}
		
		try {
			SILTopology topology = null;
			try {
				topology = SoDInvocationRuntimeEngine
						.getIdsFromTopology(topologyName);
			} catch (SILTopologyException e1) {
				return "SoD check not initiated";
			}
					
			long idmCtxRegID = topology.getIdmId();
			long sodCtxRegID = topology.getSodId();
			long sdsCtxRegID = topology.getSDSId();

			SoDAnalysisInput[] sodInput = SoDInvocationRuntimeEngine
					.getDataTransformationInput(transformLayerInputMap,
							idmCtxRegID, sodCtxRegID, sdsCtxRegID, null);
			
			/* Updating the retry interval set for all SoDAnalysisInputs */
			for(int sodInputIndex = 0; sodInputIndex < sodInput.length; sodInputIndex++) {
				SoDAnalysisInput sodInp = sodInput[sodInputIndex];
				sodInp.setRetryInterval(retry);
				sodInput[sodInputIndex] = sodInp;
			}
			
			// Skip the check if the child data is not present
			if (!sodUtil.checkIfChildDataPresent(request)) {
				return "SoD check not initiated";
			}
			
			boolean isSynch = SoDInvocationRuntimeEngine.isSynch(sodCtxRegID, null);

			if (isSynch) {
				sodResults = SoDInvocationRuntimeEngine.
						executeSynchronousSoDSimulation(sodInput, idmCtxRegID, 
														sodCtxRegID, null, false);	
				
				sodResult = sodResults[0];
				if (!sodResult.isComplete()) {
					// Wait for the retry interval returned by GRC and check again
					String msg = sodResult.getMessage();
					// The parsed value overwrites the parameter. Only the adjusted interval from
					// getFinalRetryInterval goes to the sleep and to the next attempt.
					retry = Long.valueOf(msg.substring(
							msg.indexOf("Retry Interval: ") + "Retry Interval: ".length()));
					SODLogger.LOGGER.log(Level.INFO, "Retry returned from GRC: " + retry);
					long retryInterval = SODUtils.getFinalRetryInterval(retry);
					SODLogger.LOGGER.log(Level.INFO, "Final retry: " + retryInterval);
					Thread.sleep(retryInterval);
					response = getResultForRetriedSynchronousSoDCheck(requestId, retryInterval);
					
				} else {	
					response = updateRequestforSyncSOD(request, sodResults);
				} 
				
			}	
		} catch (SILException e) {
			params = new Object[] { e };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", params);	
			return "SoD check not initiated";
		} catch (SILInfrastructureException e) {
			params = new Object[] { e };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", params);	
			return "SoD check not initiated";
		} catch (SILRegistrationException e) {
			params = new Object[] { e };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", params);	
			return "SoD check not initiated";
		} catch (SILServiceComponentException e) {
			params = new Object[] { e };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", params);	
			return "SoD check not initiated";
		} catch (InterruptedException e) {
			params = new Object[] { e };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", params);	
			return "SoD check not initiated";
		}

		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);
		return response;
	}
	
	/**
	 * Maps the first result to "Failed" on a conflict and "Passed" without one, and leaves null
	 * when results are null or incomplete. The results are written to the request in every case,
	 * and a write failure replaces the outcome with "SoD check not initiated".
	 */
	private String updateRequestforSyncSOD(Request request, SoDAnalysisResult[] sodResults) {
		String methodName = "updateRequestforSyncSOD";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);
		String sodResultString = null;
		SoDAnalysisResult sodResult = null;
		
		if (sodResults != null) {
			sodResult = sodResults[0];
			if (sodResult.isComplete()) {		
				if (sodResult.isConflict()) {
					sodResultString = "Failed";
				} else {
					sodResultString = "Passed";
				}
			}		
		}
		
		// The request update runs even when sodResultString is still null, so incomplete results
		// are recorded too.
		try {
			sodUtil.updateRequestWithSODResults(request, sodResults);	
		} catch (SODRequestException e) {
			params = new Object[] { e };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", params);	
			return "SoD check not initiated";
		}
		
		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);
		return sodResultString;
	}
}
