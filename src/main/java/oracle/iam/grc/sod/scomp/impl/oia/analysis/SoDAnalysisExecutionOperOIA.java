/*
 * Runs segregation-of-duties checks against a remote audit service through the static
 * OIAAuditSOAPUtilityImpl helper. initialize gathers connection settings from the engine context,
 * optionally adds values read from an IT resource instance, and hands the map to the helper. It is
 * the only place in this class that does so, so it is meant to run before any simulation.
 * startPreventiveSynConflictSimulation turns each input user's ID attribute, entitlement duties
 * and role duties into SOAP user, account and role objects and calls checkForAuditExceptions once
 * per user. It then maps each returned audit exception into a Violation with a named Policy and a
 * list of conflicting duties. The asynchronous and lookup operations return null.
 */
package oracle.iam.grc.sod.scomp.impl.oia.analysis;

import Thor.API.Operations.tcITResourceInstanceOperationsIntf;
import Thor.API.tcResultSet;

import com.thortech.util.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.iam.grc.sod.exception.SILServiceComponentException;
import oracle.iam.grc.sod.scomp.impl.oia.util.OIAAuditSOAPUtilityImpl;
import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain.AccountVO;
import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain.ArrayOfAccountVO;
import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain.ArrayOfAttributeValueVO;
import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain.ArrayOfAuditExceptionVO;
import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain.ArrayOfRoleVO;
import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain.AttributeValueVO;
import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain.AuditExceptionVO;
import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain.EndPointVO;
import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain.ObjectFactory;
import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain.RoleVO;
import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain.UserVO;
import oracle.iam.grc.sod.scomp.intf.CallBackIdMOper;
import oracle.iam.grc.sod.scomp.intf.SoDAnalysisExecutionOper;
import oracle.iam.grc.sod.vo.AsynchAnalysisReference;
import oracle.iam.grc.sod.vo.Attribute;
import oracle.iam.grc.sod.vo.Duty;
import oracle.iam.grc.sod.vo.DutyType;
import oracle.iam.grc.sod.vo.LookupResultSet;
import oracle.iam.grc.sod.vo.Policy;
import oracle.iam.grc.sod.vo.SILContext;
import oracle.iam.grc.sod.vo.SoDAnalysisInput;
import oracle.iam.grc.sod.vo.SoDAnalysisResult;
import oracle.iam.grc.sod.vo.SystemContext;
import oracle.iam.grc.sod.vo.User;
import oracle.iam.grc.sod.vo.Violation;
import oracle.iam.grc.sod.xmloperation.SILConfigXMLRegistry;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.NoSuchServiceException;
import oracle.iam.platform.utils.ServiceInitializationException;

public class SoDAnalysisExecutionOperOIA implements SoDAnalysisExecutionOper {

	private Logger logger = Logger.getLogger("Xellerate.JavaClient");
	private String className = this.getClass().getName();

	/**
	 * Holds the engine connection parameters; initialize replaces it with the context's parameter
	 * map, including any IT resource values added there.
	 */
	Map sodEngineParams = new HashMap();

	/**
	 * Returns null, as do the other asynchronous result methods, because this class starts no
	 * asynchronous analysis.
	 */
	@Override
	public String[] getPreventAsynchConflictSimResultRaw()
			throws SILServiceComponentException {
		return null;
	}

	@Override
	public String[] getPreventAsynchConflictSimResultRaw(
			AsynchAnalysisReference[] openRequests) throws SILServiceComponentException {
		return null;
	}

	@Override
	public SoDAnalysisResult[] getPreventiveAsynchConflictSimulationResult()
			throws SILServiceComponentException {
		return null;
	}

	@Override
	public SoDAnalysisResult[] getPreventiveAsynchConflictSimulationResult(
			AsynchAnalysisReference[] openRequests) throws SILServiceComponentException {
		return null;
	}

	/**
	 * Wraps every failure, including lookup and IT resource errors, in a
	 * SILServiceComponentException whose message carries the class and method names.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void initialize(SystemContext idMSystemContext,
			SystemContext soDEngineContext, CallBackIdMOper idmCallback,
			SILConfigXMLRegistry configRegistry, Locale consumerLocale,
			SILContext silCtx) throws SILServiceComponentException {

		String methodName = "initialize";

		logger.debug(className + " : " + methodName + ":: STARTED");

		try {
			Map params = new HashMap();
			// Values read from the IT resource below are put into this map, so they override any
			// same-named entries the context already supplied.
			params = soDEngineContext.getParams();

			// Connection parameters are taken from the IT resource instance when one is configured
			if (params.get("OIM ITResource Instance Name") != null) {

				tcITResourceInstanceOperationsIntf ITResInstanceIntf = null;

				try {

					// Both service-lookup failures are wrapped the same way; the outer catch then
					// wraps the rethrown exception a second time.
					ITResInstanceIntf = Platform
							.getService(tcITResourceInstanceOperationsIntf.class);
				} catch (NoSuchServiceException e) {
					logger.error(className + " : " + methodName
							+ e.getMessage());
					throw new SILServiceComponentException(className + " : "
							+ methodName + e.getMessage(), e);
				} catch (ServiceInitializationException e) {
					logger.error(className + " : " + methodName
							+ e.getMessage());
					throw new SILServiceComponentException(className + " : "
							+ methodName + e.getMessage(), e);
				}

				// The filter is keyed by the IT resource name column, so the instance is found by
				// the name configured under "OIM ITResource Instance Name".
				Map ItResNameMap = new HashMap();
				ItResNameMap.put("IT Resources.Name",
						params.get("OIM ITResource Instance Name"));

				tcResultSet ITResKeyResultSet = ITResInstanceIntf
						.findITResourceInstances(ItResNameMap);

				// The instance key read here selects which instance's parameter rows are fetched
				// next.
				long connectorITResKey = ITResKeyResultSet
						.getLongValue("IT Resources.Key");

				tcResultSet ITResParametersResultSet = ITResInstanceIntf
						.getITResourceInstanceParameters(connectorITResKey);

				int ITResRowcount = ITResParametersResultSet.getRowCount();

				for (int ITResIndex = 0; ITResIndex < ITResRowcount; ITResIndex++) {

					// The cursor must be moved to each row before reading it, because
					// getStringValue reads the current row.
					ITResParametersResultSet.goToRow(ITResIndex);
					String key = ITResParametersResultSet
							.getStringValue("IT Resources Type Parameter.Name");
					String value = ITResParametersResultSet
							.getStringValue("IT Resources Type Parameter Value.Value");

					// Names are matched without regard to case but stored under fixed keys, so a
					// parameter named "PORT" lands under "port". Only these six names are copied;
					// any other parameter is ignored.
					if ("server".equalsIgnoreCase(key)) {
						params.put("server", value);
					} else if ("port".equalsIgnoreCase(key)) {
						params.put("port", value);
					} else if ("sodServerURL"
							.equalsIgnoreCase(key)) {
						params.put("sodServerURL", value);
					} else if ("username".equalsIgnoreCase(key)) {
						params.put("username", value);
					} else if ("password".equalsIgnoreCase(key)) {
						params.put("password", value);
					} else if ("sslEnable"
							.equalsIgnoreCase(key)) {
						params.put("sslEnable", value);
					}

				}
			}

			// The same map is kept on the instance and passed to the helper, which receives the
			// final merged parameters.
			sodEngineParams = params;
			OIAAuditSOAPUtilityImpl.intialize(sodEngineParams);
			// Only the key set is logged, so values such as the password are not written to the
			// log.
			logger.info("SoD Engine params : " + sodEngineParams.keySet());
		} catch (Exception e) {
			logger.error(className + " : " + methodName + e.getMessage());
			throw new SILServiceComponentException(className + " : "
					+ methodName + e.getMessage(), e);
		}

		logger.debug(className + " : " + methodName + ":: FINISHED");

	}

	/**
	 * Returns null; no lookup is offered by this engine.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public LookupResultSet lookup(Map filter, SystemContext sodCtx, String operationName)
			throws SILServiceComponentException {
		return null;
	}

	/**
	 * Returns null; asynchronous simulation is not started here.
	 */
	@Override
	public AsynchAnalysisReference[] startPreventiveAsynchConflictSimulation(
			SoDAnalysisInput[] soDAnalysisInput) throws SILServiceComponentException {
		return null;
	}

	/**
	 * Produces one result per input, at the same index as its input.
	 */
	@Override
	public SoDAnalysisResult[] startPreventiveSynConflictSimulation(
			SoDAnalysisInput[] sodInputData) throws SILServiceComponentException {


		String methodName = "startPreventiveSynConflictSimulation";

		logger.debug(className + " : " + methodName + ":: STARTED");
		
		User user=null;


		// A slot stays null when the service returns no result for that user.
		SoDAnalysisResult[] syncSoDAnalysisResult = new SoDAnalysisResult[sodInputData.length];

		for (int j = 0; j < sodInputData.length; j++) {
			user = sodInputData[j].getUser();

			ObjectFactory of = new ObjectFactory();
			UserVO uVO = of.createUserVO();

			// Stays empty if the user has no ID attribute; with several ID attributes, the last
			// one sets both the username and the account name.
			String accountName = "";
			
			Attribute[] inputAttributeArray = user.getAttributes();

			for (int i = 0; i < inputAttributeArray.length; i++) {

				if ("ID"
						.equalsIgnoreCase(inputAttributeArray[i].getName())) {
					uVO.setUsername(of
							.createUserVOUsername(inputAttributeArray[i]
									.getValue()));
					accountName = inputAttributeArray[i].getValue();
				}
			}

			/* Create account */
			AccountVO aVO = null;
			ArrayOfAccountVO aaVO = null;

			// One endpoint is shared by all entitlement duties, so a later duty's namespace or
			// name overwrites an earlier one.
			EndPointVO ep = null;
			ep = of.createEndPointVO();

			List<AttributeValueVO> attributeValueVOList = new ArrayList<AttributeValueVO>();

			// Getting all duties of the user
			Duty[] duties = user.getDutyList();
			// A null duty list is skipped here and in the role loop, leaving no account and an
			// empty role array.
			for (int dutyIndex = 0; duties != null
					&& dutyIndex < duties.length; dutyIndex++) {
				Duty duty = duties[dutyIndex];
				String dutyType = duty.getDutyType().getName();

				Attribute[] dutyAttrs = duty.getAttributes();

				// For an entitlement duty with "End Point Name"=E and "Resp"=R, E goes to the
				// endpoint and Resp=R becomes one attribute value on the account.
				if ("ENTITLEMENT".equalsIgnoreCase(dutyType)) {
					for (int dutyAttrIndex = 0; dutyAttrIndex < dutyAttrs.length; dutyAttrIndex++) {
						logger.info("Duty Attribute Name and Value : "
								+ dutyAttrs[dutyAttrIndex].getName() + " "
								+ dutyAttrs[dutyAttrIndex].getValue());

						if ("End Point NameSpace"
								.equalsIgnoreCase(dutyAttrs[dutyAttrIndex]
										.getName())) {
							ep.setNamespace(of
									.createEndPointVONamespace(dutyAttrs[dutyAttrIndex]
											.getValue()));
						} else if ("End Point Name"
								.equalsIgnoreCase(dutyAttrs[dutyAttrIndex]
										.getName())) {
							ep.setName(of
									.createEndPointVOName(dutyAttrs[dutyAttrIndex]
											.getValue()));
						} else {

							AttributeValueVO attr = of.createAttributeValueVO();

							attr.setName(of
									.createAttributeValueVOName(dutyAttrs[dutyAttrIndex]
											.getName()));
							attr.setValue(of
									.createAttributeValueVOValue(dutyAttrs[dutyAttrIndex]
											.getValue()));
							attributeValueVOList.add(attr);
						}
					}
				}
			}

			AttributeValueVO[] attributeValueVOs = null;
			ArrayOfAttributeValueVO arrayOfAttributeValueVO = null;

			// An account is built only when at least one non-endpoint entitlement attribute
			// exists; otherwise aaVO stays null when the service is called.
			if (attributeValueVOList.size() != 0) {
				attributeValueVOs = new AttributeValueVO[attributeValueVOList
						.size()];
				attributeValueVOList.toArray(attributeValueVOs);

				arrayOfAttributeValueVO = of.createArrayOfAttributeValueVO();
				arrayOfAttributeValueVO.getAttributeValueVO().addAll(
						attributeValueVOList);

				aVO = of.createAccountVO();

				aVO.setName(of.createAccountVOName(accountName));
				aVO.setEndPoint(of.createAccountVOEndPoint(ep));
				aVO.setAttributeValues(of
						.createAccountVOAttributeValues(arrayOfAttributeValueVO));

				aaVO = of.createArrayOfAccountVO();
				aaVO.getAccountVO().add(aVO);
			}

			ArrayOfRoleVO arVO = null;

			// The role array is always created and may be empty when the user has no role duties.
			arVO = of.createArrayOfRoleVO();

			for (int dutyIndex = 0; duties != null
					&& dutyIndex < duties.length; dutyIndex++) {
				Duty duty = duties[dutyIndex];
				String dutyType = duty.getDutyType().getName();

				Attribute[] dutyAttrs = duty.getAttributes();

				// Each ROLE duty yields one RoleVO. Its name comes from a ROLENAME attribute, with
				// the last one winning, and it stays unset when there is none.
				if ("ROLE".equalsIgnoreCase(dutyType)) {
					RoleVO rVO = of.createRoleVO();

					for (int dutyAttrIndex = 0; dutyAttrIndex < dutyAttrs.length; dutyAttrIndex++) {
						logger.info("Duty Attribute Name and Value : "
								+ dutyAttrs[dutyAttrIndex].getName() + " "
								+ dutyAttrs[dutyAttrIndex].getValue());

						if ("ROLENAME"
								.equalsIgnoreCase(dutyAttrs[dutyAttrIndex]
										.getName())) {
							rVO.setName(of
									.createRoleVORoleName(dutyAttrs[dutyAttrIndex]
											.getValue()));
						}

					}

					arVO.getRoleVO().add(rVO);
				}

			}

			// This is the single remote call per user; its result decides whether a result object
			// is created at all.
			ArrayOfAuditExceptionVO result = OIAAuditSOAPUtilityImpl
					.checkForAuditExceptions(uVO, aaVO, arVO);

			if (result == null) {
				logger.debug("\n\nResult is null");
			} else {
				// The call is synchronous, so the result is marked complete at 100 percent as soon
				// as it returns.
				syncSoDAnalysisResult[j] = new SoDAnalysisResult();
				syncSoDAnalysisResult[j].setComplete(true);
				syncSoDAnalysisResult[j].setPercentageComplete(100.0F);

				List<AuditExceptionVO> violations = result
						.getAuditExceptionVO();

				Violation[] violationList = new Violation[violations.size()];
				// With no audit exceptions the result reports no conflict and no violation list is
				// set.
				if (violations == null || violations.size() == 0) {
					syncSoDAnalysisResult[j].setConflict(false);
				} else {
					syncSoDAnalysisResult[j].setConflict(true);
					logger.info("Results of Call : checkForAuditExceptions");
					int v = 0;
					for (AuditExceptionVO violation : violations) {
						logger.info("Violation ID : "
								+ violation.getId().getValue());
						logger.info("Violation Name : "
								+ violation.getName().getValue());

						// The policy carries only one attribute, "Name", taken from the audit
						// exception's name.
						Policy violatedPolicy = new Policy();
						Attribute[] policyAttributes = new Attribute[1];
						Attribute policyAttribName = new Attribute();
						policyAttribName.setName("Name");
						policyAttribName.setValue(violation.getName()
								.getValue());
						policyAttributes[0] = policyAttribName;
						violatedPolicy.setAttributes(policyAttributes);

						violationList[v] = new Violation();
						violationList[v].setPolicy(violatedPolicy);

						// Starts as an empty array, so a violation whose accounts carry no
						// attribute values gets an empty duty list rather than null.
						Duty[] dutyList = new Duty[0];

						ArrayOfAccountVO aavoResult = violation.getAccounts()
								.getValue();
						List<AccountVO> avoResultList = aavoResult
								.getAccountVO();

						// Each account that has attribute values rebuilds dutyList with one duty
						// per attribute value.
						for (AccountVO avoResult : avoResultList) {

							ArrayOfAttributeValueVO aattrvoResult = avoResult
									.getAttributeValues().getValue();

							if (aattrvoResult != null) {
								logger.info("Violating Duties : ");
								int d = 0;
								List<AttributeValueVO> attrlist = aattrvoResult
										.getAttributeValueVO();

								dutyList = new Duty[attrlist.size()];

								for (AttributeValueVO attr : attrlist) {
									// An attribute named "Resp" with value "AP Manager" gives the
									// expression "Resp = AP Manager", which becomes the duty
									// attribute's value under the name "Resp".
									String attrExpression = attr
											.getName().getValue()
											+ " = "
											+ attr.getValue().getValue();
									logger.info(" : " + attrExpression);

									Duty conflictingDuty = new Duty();
									// Every conflicting duty gets the fixed type "Responsibility"
									// with no type attributes, and is marked as not set.
									DutyType ebsResp = new DutyType();
									ebsResp.setAttributes(null);
									ebsResp.setName("Responsibility");
									conflictingDuty.setDutyType(ebsResp);
									conflictingDuty.setSet(false);

									Attribute[] dutyAttributes = new Attribute[1];
									Attribute dutyAttribute = new Attribute();
									dutyAttribute.setName(attr
											.getName().getValue());
									dutyAttribute.setValue(attrExpression);

									dutyAttributes[0] = dutyAttribute;
									conflictingDuty.setAttributes(dutyAttributes);

									// d counts only this account's attributes, matching the size
									// of the array just allocated for them.
									dutyList[d++] = conflictingDuty;
								}
							}
						}
						violationList[v].setDutyList(dutyList);
						// v advances once per audit exception, matching the array sized from the
						// exception list.
						v++;
					}
					syncSoDAnalysisResult[j].setViolationList(violationList);
				}
			}

		}

		logger.debug(className + " : " + methodName + ":: FINISHED");

		// Callers must handle null entries for users whose service call returned no result.
		return syncSoDAnalysisResult;
	}

}
