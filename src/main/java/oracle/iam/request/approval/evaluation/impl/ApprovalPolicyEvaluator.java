/*
 * Resolves the approval workflow for a request by fetching an approval methodology plugin and
 * asking it for an approval process. The constructor flag decides which of two paths
 * evaluateWorkflowId takes. The request-level path uses one fixed methodology name and passes only
 * the request key. The operation-level path reads the methodology name and its named parameters
 * from the request model's approval section. Both paths add the request key under "reqKey", raise
 * ApprovalMethodologyNotFoundException when no methodology is available, and log plugin errors
 * before rethrowing them.
 */
package oracle.iam.request.approval.evaluation.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.pluginframework.PluginStoreException;
import oracle.iam.request.approval.ApprovalMethodology;
import oracle.iam.request.approval.evaluation.IWorkflowEvaluationStrategy;
import oracle.iam.request.approval.evaluation.exception.ApprovalMethodologyNotFoundException;
import oracle.iam.request.impl.RequestLogger;
import oracle.iam.request.model.vo.Approval;
import oracle.iam.request.model.vo.Parameter;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.vo.Request;

public class ApprovalPolicyEvaluator implements IWorkflowEvaluationStrategy {

	private RequestModel reqModel;

	private Request request;

	private boolean isOperationLevel;

	/**
	 * Package-private, so instances are created from inside this package. requestModel is read
	 * only on the operation-level path, so it is never touched when isOperationLevel is false.
	 */
	ApprovalPolicyEvaluator(Request request, RequestModel requestModel, boolean isOperationLevel) {
		this.reqModel = requestModel;
		this.request = request;
		this.isOperationLevel = isOperationLevel;
	}

	@Override
	public String evaluateWorkflowId() throws Exception {
		String workflowId = null;
		if (isOperationLevel) {
			workflowId = evaluateOperationLevelApprovalPolicies();
		} else {
			workflowId = evaluateRequestLevelApprovalPolicies();
		}
		return workflowId;
	}

	private String evaluateRequestLevelApprovalPolicies() throws Exception {
		Serializable[] params;
		try {
			// The request-level path always uses this one plugin name and ignores any methodology
			// set in the model.
			String methodology = "oracle.iam.request.approval.requestlevel.RequestBasedMethodology";

			PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
			ApprovalMethodology appMethodology = (ApprovalMethodology) pluginRegistry
					.getPluginInstance(ApprovalMethodology.class.getName(), methodology);

			// A null plugin instance is reported as ApprovalMethodologyNotFoundException instead
			// of failing on the getApprovalProcess call.
			if (appMethodology == null) {
				throw new ApprovalMethodologyNotFoundException();
			}

			HashMap<String, String> methodologyParameters = new HashMap<String, String>();
			methodologyParameters.put("reqKey", String.valueOf(request.getRequestKey()));
			return appMethodology.getApprovalProcess(methodologyParameters);
		} catch (PluginStoreException e) {
			params = new Serializable[] { String.valueOf(request.getRequestKey()), e.getMessage() };
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050014", params);

			params = new Serializable[] { e };
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", params);
			throw e;
		} catch (PluginException e) {
			params = new Serializable[] { String.valueOf(request.getRequestKey()), e.getMessage() };
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050014", params);

			params = new Serializable[] { e };
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", params);
			throw e;
		}

	}

	private String evaluateOperationLevelApprovalPolicies() throws Exception {
		Serializable[] params;
		try {
			Approval approval = reqModel.getApproval();
			String methodology = approval.getMethodology();
			// An empty or null name is rejected here, before any plugin lookup, in the same way as
			// a name that resolves to no plugin.
			if (methodology == null || methodology.equals("")) {
				throw new ApprovalMethodologyNotFoundException();
			}

			List<Parameter> methodologyParams = approval.getMethodologyParams().getParameter();
			HashMap<String, String> methodologyParameters = new HashMap<String, String>();

			if (methodologyParams != null) {
				for (Parameter methodologyParam : methodologyParams) {
					String name = methodologyParam.getName();
					String expression = methodologyParam.getExpression();

					// If a name appears twice in the list, the expression of its last occurrence
					// wins, because each put replaces the earlier value.
					methodologyParameters.put(name, expression);
				}
			}

			// This is put after the model parameters, so a model parameter named reqKey is
			// overwritten. For request key 42 the map always ends with reqKey="42".
			methodologyParameters.put("reqKey", String.valueOf(request.getRequestKey()));

			PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
			ApprovalMethodology appMethodology = (ApprovalMethodology) pluginRegistry
					.getPluginInstance(ApprovalMethodology.class.getName(), methodology);

			if (appMethodology == null) {
				throw new ApprovalMethodologyNotFoundException();
			}

			return appMethodology.getApprovalProcess(methodologyParameters);
		} catch (PluginStoreException e) {
			params = new Serializable[] { String.valueOf(request.getRequestKey()), e.getMessage() };
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050014", params);

			params = new Serializable[] { e };
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", params);
			throw e;
		} catch (PluginException e) {
			params = new Serializable[] { String.valueOf(request.getRequestKey()), e.getMessage() };
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050014", params);

			params = new Serializable[] { e };
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", params);
			throw e;
		}

	}
}
