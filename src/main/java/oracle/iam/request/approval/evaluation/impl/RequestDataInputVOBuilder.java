/*
 * Copies a request's additional attributes and its creation and execution dates into a
 * policy-engine input object, and flags certification requests.
 */
package oracle.iam.request.approval.evaluation.impl;

import java.util.List;

import oracle.iam.policyengine.vo.PolicyConstants;
import oracle.iam.policyengine.vo.ValueObject;
import oracle.iam.request.approval.evaluation.PolicyEngineInputVOBuilder;
import oracle.iam.request.approval.evaluation.exception.PolicyEngineInputVOBuilderException;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestTemplateAttribute;

/**
 * Class for adding request data to the input VO for policy evaluation.
 *
 */
public class RequestDataInputVOBuilder implements  PolicyEngineInputVOBuilder {
	private Request request;

	private static String REQUEST_PREFIX = "request.";

	@Override
	public ValueObject buildVO(ValueObject inputVO, Request request)
			throws PolicyEngineInputVOBuilderException {
		// Stored in a field for populateVOWithRequestData, so each call replaces the request used
		// by the previous call.
		this.request = request;
		populateVOWithRequestData(inputVO);
		return inputVO;
	}

	private void populateVOWithRequestData(ValueObject inputVO) {
		List<RequestTemplateAttribute> addnlAttrs = request.getAdditionalAttributes();

		if(addnlAttrs!=null && !addnlAttrs.isEmpty()){
			for(RequestTemplateAttribute addnlAttr : addnlAttrs){
				// An attribute named exactly "certification id" also adds the string "true" under
				// the request-prefixed certification flag, in addition to its own entry.
				if("certification id".equals(addnlAttr.getName())){
					inputVO.put(REQUEST_PREFIX+PolicyConstants.RequestPathElementAttribute.IS_CERT_REQUEST.getName(), "true");
				}
				// Additional attributes are put under their bare names, without the "request."
				// prefix used for the dates.
				inputVO.put(addnlAttr.getName(), addnlAttr.getValue());
			}
		}
		inputVO.put(REQUEST_PREFIX+"Creation Date", request.getCreationDate());
		// Both dates are always added, and the Effective Date entry is taken from the execution
		// date.
		inputVO.put(REQUEST_PREFIX+"Effective Date", request.getExecutionDate());
	}
}
