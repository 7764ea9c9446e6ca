/*
 * Implements the internal provisioning service, mostly by delegating to DOBProvisioningUtil,
 * ProvisioningUtil, the request service and a provisioning mechanism obtained from
 * ProvisioningMechanismFactory. The grant and account-update paths run their work inside a
 * platform transaction callback and then rethrow any captured exception as a
 * GenericProvisioningException. The legacy-API path resolves an interface and method against a
 * static allow-list filled at class load. It then calls the method by reflection between a paired
 * beginLegacyAuth and endLegacyAuth. The search and lookup methods first run the admin-role check
 * and then log and wrap failures. Role previews turn role policy keys into lists of entitlements
 * that would be added, removed and retained.
 */
package oracle.iam.provisioning.impl;

import static oracle.iam.provisioning.spi.__.LOGGER;

import Thor.API.Operations.tcGroupOperationsIntf;
import Thor.API.tcResultSet;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextAwareNumber;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.tx.OIMTransactionResult;
import oracle.iam.provisioning.api.ProvisioningServiceInternal;
import oracle.iam.provisioning.exception.EntitlementAlreadyProvisionedException;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.exception.ProvisioningRuntimeException;
import oracle.iam.provisioning.resources.LRB;
import oracle.iam.provisioning.spi.DOBProvisioningMechanism;
import oracle.iam.provisioning.spi.DOBProvisioningUtil;
import oracle.iam.provisioning.spi.ProvisioningMechanismFactory;
import oracle.iam.provisioning.spi.ProvisioningMechanismIntf;
import oracle.iam.provisioning.util.CommonUtil;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.provisioning.vo.EntitlementInstance;
import oracle.iam.request.api.RequestInternalService;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.Request;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

public class ProvisioningServiceInternalImpl implements
		ProvisioningServiceInternal {

	/**
	 * Statuses that getPendingAccountRequest drops before choosing a request. The set is built
	 * once when the class loads and is wrapped as unmodifiable, so holders of this public constant
	 * cannot add or remove statuses.
	 */
	public static final Set<String> failedRequestStatusSet = createFailedRequestStatusSet();
	/**
	 * Builds a HashSet of three exact status strings and returns an unmodifiable view of it.
	 * Matching uses String equality, so a status differing only in case or spacing is not treated
	 * as failed.
	 */
	private static Set<String> createFailedRequestStatusSet() {
		Set<String> accountStatusSet = new HashSet<String>();
		accountStatusSet.add("Request Approved Fulfillment Failed");
		accountStatusSet.add("Request Approved Fulfillment Failed After Max Retry");
		accountStatusSet.add("Request Awaiting Child Requests Completion");
		return Collections.unmodifiableSet(accountStatusSet);
	}
	
	/**
	 * Pairs a method name with the exact parameter types passed to Class.getMethod, which selects
	 * a single overload. Instances are only created in the static initializer and stored in
	 * allowedLegacyAPIS.
	 */
	static class APIMethod {

		String methodName;
		Class[] methodSignature;

		APIMethod(String name, Class[] signature) {
			this.methodName = name;
			this.methodSignature = signature;
		}
	}

	/**
	 * Maps a fully qualified interface name to the methods invokeLegacyAPI may call on it. It is
	 * written only by the static initializer during class initialization and is only read
	 * afterwards, by getLegacyAPIInfo.
	 */
	private static final HashMap<String, APIMethod[]> allowedLegacyAPIS = new HashMap();

	/**
	 * Grants an entitlement only when its status is "Future_Grant" and its valid-from date has
	 * been reached. Any other case logs a warning and throws under message key IAM-4062081. A null
	 * status or valid-from date causes a NullPointerException before any transaction starts.
	 */
	public void propagateEntitlementToTarget(
			final EntitlementInstance entitlementInstance)
			throws GenericProvisioningException {
		String METHOD_NAME = "propagateEntitlementToTarget";
		LOGGER.entering(getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME,
				"entitlement instance key: "
						+ entitlementInstance.getEntitlementInstanceKey());

		Date now = new Date(System.currentTimeMillis());
		// The check uses "not after now", so a valid-from date equal to the current millisecond
		// passes. Example: with validFrom = 10:00:00.000 and now = 10:00:00.000, after() is false
		// and the grant proceeds. With validFrom = 10:00:00.001, the call is rejected.
		if (entitlementInstance.getStatus().equals("Future_Grant")
				&& !entitlementInstance.getValidFromDate().after(now)) {
			
			// PROPAGATION_REQUIRED makes the callback join a transaction already open on this
			// thread, or start a new one if none is open.
			OIMTransactionManager txManager = Platform.getOIMTransactionManager();
			txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
			OIMTransactionResult txResult = txManager
					.oimExecute(new OIMTransactionCallbackWithoutResult() {
						public void processWithoutResult(TransactionStatus txStatus) throws Exception {
							// Passes null as the type argument. Which mechanism this resolves to
							// is decided inside the factory.
							ProvisioningMechanismIntf objProvisioningMechanism = ProvisioningMechanismFactory.getInstance().getProvisioningMechanism(null);
							try {
								Object usrKey = ContextManager.USERDETAILS.KEY.getKey();
								String uk = String.valueOf(entitlementInstance.getUsrKey());
								String ek = String.valueOf(entitlementInstance.getEntitlement().getEntitlementKey());

								// Sets the grant flag and the request key in the context before
								// calling grantEntitlementToTarget, so the grant runs with them in
								// place. The finally block below resets both values whatever the
								// outcome.
								ContextManager.setValue(
										"propagateEntitlementGrantFlag",
										new ContextAwareString("true"), true);
								// REQUEST_KEY is stored only when the entitlement instance carries
								// a non-null, non-empty request key. That string is parsed into a
								// ContextAwareNumber.
								String reqKey = entitlementInstance.getRequestKey();
								if((reqKey != null) && !(reqKey.equals("")))
								ContextManager.setValue("REQUEST_KEY",new ContextAwareNumber(entitlementInstance.getRequestKey()), true);

								objProvisioningMechanism.grantEntitlementToTarget(entitlementInstance);
							} catch (EntitlementAlreadyProvisionedException e) {
								super.setRollBackonException(false);
								throw e;
							} finally {
								// Runs on success and on failure alike. The flag returns to
								// "false" and REQUEST_KEY to "0", even when REQUEST_KEY was never
								// set above, so later work on the same context does not see these
								// values.
								ContextManager.setValue("propagateEntitlementGrantFlag",new ContextAwareString("false"), true);
								ContextManager.setValue("REQUEST_KEY", new ContextAwareNumber("0"), true);
							}
						}
					});
			// The transaction manager captures exceptions from the callback in the result instead
			// of throwing them. An Exception found there, including
			// EntitlementAlreadyProvisionedException, is rethrown wrapped in
			// GenericProvisioningException.
			Throwable t = txResult.getException();
			if ((t != null) && (((t instanceof Exception)))) {
				throw new GenericProvisioningException(t);
			}
		} else {
			// The placeholders of the message are the caller tag
			// "ClassName/propagateEntitlementToTarget" and the entitlement display name. The same
			// array goes into the thrown exception.
			Serializable[] params = {
					getClass().getName() + "/"
							+ METHOD_NAME,
					entitlementInstance.getEntitlement().getDisplayName() };
			LOGGER.logp(Level.WARNING, getClass().getName(), METHOD_NAME, "IAM-4062081");
			String errorMessage = LRB.DEFAULT
					.getString("IAM-4062081", params);
			throw new GenericProvisioningException("IAM-4062081", errorMessage,
					params);
		}
	}

	/**
	 * Runs ProvisioningUtil.updateAccountWithAppInstanceAndType in a required transaction. A
	 * GenericProvisioningException captured by the callback is rethrown unchanged. Any other
	 * Exception is wrapped, so callers only see GenericProvisioningException.
	 */
	public void updateAccountWithAppInstanceAndType(final long accountID)
			throws GenericProvisioningException {

		String METHOD_NAME = "updateAccountWithAppInstanceAndType";
		LOGGER.entering(getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME,
				"accountId: " + accountID);

		final long accountid = accountID;

		OIMTransactionManager txManager = Platform.getOIMTransactionManager();
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
		OIMTransactionResult txResult = txManager
				.oimExecute(new OIMTransactionCallbackWithoutResult() {
					public void processWithoutResult(TransactionStatus txStatus)
							throws Throwable {
						ProvisioningUtil
								.updateAccountWithAppInstanceAndType(accountid);

					}
				});
		Throwable t = txResult.getException();
		if (t != null) {
			if (t instanceof GenericProvisioningException) {
				throw ((GenericProvisioningException) t);
			} else if (t instanceof Exception) {
				throw new GenericProvisioningException(t);
			}
		}

		LOGGER.exiting(getClass().getName(), METHOD_NAME);
	}

	/**
	 * Thin pass-through to DOBProvisioningUtil. It opens no transaction and performs no access
	 * check here.
	 */
	public List<EntitlementInstance> findEntitlementInstances(
			List<String> entitlementKeys) throws GenericProvisioningException {
		String METHOD_NAME = "findEntitlementInstances";
		LOGGER.entering(getClass().getName(), METHOD_NAME);

		List<EntitlementInstance> entInstList = DOBProvisioningUtil.findEntitlementInstances(entitlementKeys);
		LOGGER.exiting(getClass().getName(), METHOD_NAME);
		return entInstList;

	}

	/**
	 * Casts the factory's default mechanism to DOBProvisioningMechanism. Every failure is wrapped
	 * in GenericProvisioningException, including a ClassCastException when the default is of
	 * another type.
	 */
	public Account findProvisionedAccount(long accountKey)
	throws GenericProvisioningException {
		try {
			String METHOD_NAME = "findProvisionedAccount";
			LOGGER.entering(getClass().getName(), METHOD_NAME);
			DOBProvisioningMechanism objDOBProvisioningMechanism = (DOBProvisioningMechanism) ProvisioningMechanismFactory
			.getInstance().getDefaultProvisioningMechanism();

			return objDOBProvisioningMechanism.getAccountDetails(accountKey,
					false);
		} catch (Exception e) {
			throw new GenericProvisioningException(e);
		}
	}

	public List<Account> findProvisionedAccounts(
			List<String> applicationInstanceKeys,
			HashMap<String, Object> searchCriteria)
			throws GenericProvisioningException {

		String METHOD_NAME = "findProvisionedAccounts";
		LOGGER.entering(getClass().getName(), METHOD_NAME);
		// Delegates with true as the third argument. The flag is interpreted inside
		// DOBProvisioningUtil.
		List<Account> accountList = DOBProvisioningUtil.findProvisionedAccounts(applicationInstanceKeys, searchCriteria, true);

		LOGGER.exiting(getClass().getName(), METHOD_NAME);
		return accountList;

	}

	/**
	 * Checks run in a fixed order: allow-list first, then view/search access, then the reflective
	 * call. Example: "Thor.API.Operations.tcObjectOperationsIntf" with "findObjects" finds an
	 * entry with signature {Map.class}. It is then resolved by getMethod("findObjects", Map.class)
	 * and invoked with args. A name pair that is not listed fails with IAM-4062078 before any
	 * access check is made.
	 */
	public Object invokeLegacyAPI(String interfaceName,
			String methodName, Object[] args)
			throws GenericProvisioningException, AccessDeniedException {

		String METHOD_NAME = "invokeLegacyAPI";
		LOGGER.entering(getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME,
				" interface Name: " + interfaceName + " methodName: "
						+ methodName);

		APIMethod method = getLegacyAPIInfo(interfaceName, methodName);
		if (method == null) {
			Serializable[] params = { interfaceName + "." + methodName };
			LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
					"Invoking" + interfaceName + "." + methodName
							+ " is not allowed");
			String errorMessage = LRB.DEFAULT.getString("IAM-4062078", params);
			throw new GenericProvisioningException("IAM-4062078",
					errorMessage, params);
		}
		// The caller's user key is read from the context user preferences and cast to String. It
		// is used both for the access check and in the denial message.
		String usrKey = (String) ContextManager
				.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		// Requires VIEW_SEARCH access on application instances. Without it, the method logs at
		// SEVERE level and throws AccessDeniedException before any legacy session is opened.
		boolean hasAccess = CommonUtil.hasAccessForAppInstance(usrKey,
				PolicyConstants.ApplicationInstanceActions.VIEW_SEARCH);

		if (!hasAccess) {
			Serializable[] param = { usrKey,
					PolicyConstants.ApplicationInstanceActions.CREATE.getId(),
					PolicyConstants.Resources.APPLICATION_INSTANCE.getId() };
			LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
					"IAM-4067010", param);
			throw new AccessDeniedException("IAM-4067010",
					LRB.DEFAULT.getString("IAM-4067010", param), param, null);
		}

		// The client starts as null so that the finally block can still call endLegacyAuth if
		// beginLegacyAuth itself throws. The user name is read before the legacy session begins
		// and is handed to endLegacyAuth.
		OIMInternalClient oimClient = null;
		String loggedInUserName = ContextManager.getOIMUser();
		try {

			oimClient = CommonUtil.beginLegacyAuth();
			// The interface is loaded by name, and its implementation is taken from the legacy
			// client. The method signature comes from the allow-list entry, not from args, so args
			// must match Map-typed parameters or invoke throws.
			Class c = Class.forName(interfaceName);
			Object inst = oimClient.getService(c);
			Method m = c.getMethod(methodName, method.methodSignature);
			Object result = m.invoke(inst, args);

			return result;
		} catch (Exception e) {
			Serializable[] params = { interfaceName + "." + methodName };
			LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
					"Exception  occured while invoking " + interfaceName + "."
							+ methodName);
			String errorMessage = LRB.DEFAULT.getString("IAM-4062078", params);
			throw new GenericProvisioningException("IAM-4062078",
					errorMessage, params, e);
		} finally {
			// Runs on the normal return as well, so every beginLegacyAuth is matched by an
			// endLegacyAuth.
			CommonUtil.endLegacyAuth(oimClient, loggedInUserName);
			LOGGER.exiting(getClass().getName(), METHOD_NAME);
		}
	}

	/**
	 * Returns the first entry whose name equals methodName. It returns null when the interface is
	 * not registered or the name is absent. Matching uses the name only, so two overloads
	 * registered under one name would resolve to the first.
	 */
	private static APIMethod getLegacyAPIInfo(String interfaceName, String methodName) {

		APIMethod method = null;
		if (!allowedLegacyAPIS.containsKey(interfaceName)) {
			return null;
		}

		APIMethod[] methods = (APIMethod[]) allowedLegacyAPIS
				.get(interfaceName);
		for (int i = 0; i < methods.length; i++) {
			if (methodName.equals(methods[i].methodName)) {
				method = methods[i];
				break;
			}
		}

		return method;
	}

	static {

		// Registers the only callable legacy methods: findObjects and findITResourceInstances,
		// each on its own interface and each taking a single Map parameter.
		allowedLegacyAPIS.put("Thor.API.Operations.tcObjectOperationsIntf",
				new APIMethod[] { new APIMethod("findObjects",
						new Class[] { Map.class }) });
		allowedLegacyAPIS.put(
				"Thor.API.Operations.tcITResourceInstanceOperationsIntf",
				new APIMethod[] { new APIMethod("findITResourceInstances",
						new Class[] { Map.class }) });
	}

	/**
	 * Delegates to the request service and converts its checked RequestServiceException into
	 * GenericProvisioningException. The exit log is written on both paths.
	 */
	public boolean isAccountRequestPending(String usrKey, String appInstanceKey) 
	throws GenericProvisioningException {
		String METHOD_NAME = "isAccountRequestPending";
		LOGGER.entering(getClass().getName(), METHOD_NAME);

		RequestInternalService requestIntService = Platform
				.getService(RequestInternalService.class);
		try {
			return requestIntService.isAccountRequestPending(usrKey, appInstanceKey);

		} catch (RequestServiceException e) {
			throw new GenericProvisioningException(e);
		} finally {
			LOGGER.exiting(getClass().getName(), METHOD_NAME);
		}
	}

	/**
	 * Drops requests whose status is in failedRequestStatusSet. Of those left, it returns the
	 * first one that is not a parent; otherwise it returns the first remaining request. It returns
	 * null when the service gives null or nothing survives the filter. Example: [parent P, child
	 * C1 "Request Approved Fulfillment Failed", child C2] gives C2, while [P] alone gives P.
	 */
	public Request getPendingAccountRequest(String userKey, String appInstanceKey)
	throws GenericProvisioningException {
		String METHOD_NAME = "getPendingAccountRequest";
		LOGGER.entering(getClass().getName(), METHOD_NAME);

		RequestInternalService requestIntService = Platform
				.getService(RequestInternalService.class);
		List<Request> finalPendingAccountRequestList = new ArrayList<Request>();
		Request childOrSimpleRequest = null;
		try {
			List<Request> pendingRequests = requestIntService.getPendingAccountRequests(userKey, appInstanceKey);
			if (pendingRequests != null) {
				for (Request request : pendingRequests) {
					if (failedRequestStatusSet.contains(request.getRequestStatus())) {
						continue;

					}
					finalPendingAccountRequestList.add(request);
				}
			}

			if (finalPendingAccountRequestList.size() > 0) {
				//check if there is a child request present in this list
				//if child request present, return child request else return parent request
				for (Request request : finalPendingAccountRequestList) {

					// isParent yields a string here. Comparing against the literal "false" means a
					// null value counts as not a child rather than throwing, and the loop then
					// falls back to the first entry.
					if ("false".equals(request.isParent())) {
						childOrSimpleRequest = request;
						break;
					}
				}
				Request pendingRequest = null;
				if (childOrSimpleRequest != null) {
					pendingRequest = childOrSimpleRequest;
				} else {
					pendingRequest = finalPendingAccountRequestList.get(0);
				}

				return pendingRequest;
			}
			return null;
		} catch (RequestServiceException e) {
			throw new GenericProvisioningException(e);
		} finally {
			LOGGER.exiting(getClass().getName(), METHOD_NAME);
		}
	}

	/**
	 * The admin-role check runs before the try, so an exception it raises reaches the caller
	 * unchanged. Every failure inside the try is logged and rethrown as the unchecked
	 * ProvisioningRuntimeException.
	 */
	public Set<String> getUniqueUsersBasedOnSearchCriteria(
			SearchCriteria searchCriteria, Map<String, String> controls) throws AccessDeniedException {

		final String METHOD_NAME = "getUniqueUsersBasedOnSearchCriteria";

		LOGGER.entering(getClass().getName(), METHOD_NAME);
		CommonUtil.hasAccessByAdminRole();
		try {			
			ProvisioningMechanismIntf provisioningMechanism = ProvisioningMechanismFactory
					.getInstance().getProvisioningMechanism(
							ApplicationInstance.TYPE.DOBBased);


			return provisioningMechanism.getUniqueUsersBasedOnSearchCriteria(searchCriteria,controls);
		} catch (Exception e) {

			// The message placeholders are the caller tag, the current user, the operation label
			// "Search" and the full stack trace. Only the formatted message is logged; the
			// original exception is kept as the cause.
			Serializable[] params = { getClass()
					.getName()
					+ "/" + METHOD_NAME, ContextManager.getOIMUser(),
					"Search", CommonUtil.getStackTrace(e) };
			String errorMessage = LRB.DEFAULT.getString("IAM-4062106", params);
			LOGGER.logp(Level.SEVERE,
					getClass().getName(),
					METHOD_NAME, errorMessage);
			throw new ProvisioningRuntimeException(e);

		}finally {
			LOGGER.exiting(getClass().getName(), METHOD_NAME);
		}

	}

	/**
	 * Follows the same pattern as getUniqueUsersBasedOnSearchCriteria: an admin check outside the
	 * try, delegation to the DOB-based mechanism, and a logged, wrapped runtime failure.
	 */
	public Map<String, List<Account>> searchAccounts(
			SearchCriteria searchCriteria, Map<String, String> controls) throws AccessDeniedException {

		final String METHOD_NAME = "searchAccounts";

		LOGGER.entering(getClass().getName(), METHOD_NAME);
		CommonUtil.hasAccessByAdminRole();
		try {			
			ProvisioningMechanismIntf provisioningMechanism = ProvisioningMechanismFactory
					.getInstance().getProvisioningMechanism(
							ApplicationInstance.TYPE.DOBBased);


			return provisioningMechanism.searchAccounts(searchCriteria,controls);
		} catch (Exception e) {

			Serializable[] params = { getClass()
					.getName()
					+ "/" + METHOD_NAME, ContextManager.getOIMUser(),
					"Search", CommonUtil.getStackTrace(e) };
			String errorMessage = LRB.DEFAULT.getString("IAM-4062106", params);
			LOGGER.logp(Level.SEVERE,
					getClass().getName(),
					METHOD_NAME, errorMessage);
			throw new ProvisioningRuntimeException(e);

		}finally {
			LOGGER.exiting(getClass().getName(), METHOD_NAME);
		}
	}

	/**
	 * roleKey is parsed with Long.valueOf, so a null or non-numeric key throws
	 * NumberFormatException. No exception is caught here, so failures propagate as they are, and
	 * the exit log is written only on success.
	 */
	public List<String> getPolicyKeysForRole(String roleKey) throws Exception{
		final String METHOD_NAME = "getPolicyKeysForRole";
		LOGGER.entering(getClass().getName(), METHOD_NAME);

		List<String> policyKeys = new ArrayList<String>();

		OIMInternalClient oimClient = null;
		String loggedInUserName = ContextManager.getOIMUser();
		try {

			// The legacy session is opened before the group service is fetched. The finally block
			// closes it whether the lookup succeeds or not.
			oimClient = CommonUtil.beginLegacyAuth();

			tcGroupOperationsIntf groupOperations = oimClient.getService(tcGroupOperationsIntf.class);
			tcResultSet result = groupOperations.getAssignedProvisionPolicies(Long.valueOf(roleKey));

			// Rows are visited by index from 0 to totalRowCount minus 1, moving the cursor with
			// goToRow before each read. Each "Access Policies.Key" long is stored as its decimal
			// string, e.g. 42 becomes "42".
			if (!result.isEmpty()) {
				for (int i = 0; i < result.getTotalRowCount(); i++) {
					result.goToRow(i);
					policyKeys.add(String.valueOf(result.getLongValue("Access Policies.Key")));
				}
			}
		}finally {
			CommonUtil.endLegacyAuth(oimClient, loggedInUserName);
		}

		LOGGER.exiting(getClass().getName(), METHOD_NAME);

		return policyKeys;
	}

	/**
	 * Computes three entitlement lists from policy keys. Retained comes from the role's current
	 * policies minus policiesToRemove; Added and Removed come from the given lists as they are.
	 * Example: role policies ["1","2","3"], remove ["2"], add ["4"] give retained ["1","3"]. The
	 * three lists are fetched independently and none is subtracted from another.
	 */
	public Map<String, List<Entitlement>> previewEntitlementChanges(String roleKey,
			List<String> policiesToAdd, List<String> policiesToRemove, Map<String, Object> configParams) throws Exception {
		Date operStart = new Date();
		// A number from 0 to 999, drawn from a Random seeded with the start time, is put into a
		// log prefix shared by every log line of this call. This lets its lines be grouped.
		Random rand = new Random(operStart.getTime());
		String DEBUG = "VIEW_ANALYTICS";
		DEBUG = DEBUG + ":" + rand.nextInt(1000) + " - ";
		final String METHOD_NAME = "previewEntitlementChanges";
		LOGGER.entering(getClass().getName(), METHOD_NAME);

		LOGGER.logp(Level.FINE, getClass().getName(), METHOD_NAME, DEBUG + "Invoking previewEntitlementChanges with params = "+ configParams);

		Map<String, List<Entitlement>> results = new HashMap<String, List<Entitlement>>();

		List<String> policyKeys = new ArrayList<String>();
		// With a null roleKey no policies are looked up, so the retained set starts empty and only
		// the added and removed lists can be non-empty.
		if (roleKey != null) {
			policyKeys = getPolicyKeysForRole(roleKey);
		}
		List<String> retainedPolicyKeys = new ArrayList<String>(policyKeys);
		// removeAll drops every element equal to one in policiesToRemove. The keys must match the
		// decimal form produced by getPolicyKeysForRole, so "012" would not remove "12".
		if ((policiesToRemove != null) && !(policiesToRemove.isEmpty()))
			retainedPolicyKeys.removeAll(policiesToRemove);

		Date startDate = new Date();
		// The retained lookup always runs, even on an empty key list. The timing and count logs
		// that follow are written only when the role had policies.
		List<Entitlement> entitlementsToRetain = getEntitlementsForAccessPolicies(
				retainedPolicyKeys, configParams);
		Date endDate = new Date();
		if ((policyKeys != null) && !policyKeys.isEmpty()) {
			LOGGER.logp(Level.FINE, getClass().getName(), METHOD_NAME, DEBUG +
					"getEntitlementsFromAccessPolicies(retainedPolicyKeys) TIME = " + (endDate.getTime() - startDate.getTime()) + " ms");
			LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, DEBUG + "Fetched entitlements for policies to be retained: policies = " + policyKeys.size() + " -> " + entitlementsToRetain.size() + " entitlements");
		}

		startDate = new Date();
		// policiesToAdd and policiesToRemove are passed on even when null or empty. How such input
		// is handled is decided in DOBProvisioningUtil.
		List<Entitlement> entitlementsToAdd = getEntitlementsForAccessPolicies(policiesToAdd, configParams);
		endDate = new Date();
		if ((policiesToAdd != null) && !policiesToAdd.isEmpty()) {
			LOGGER.logp(Level.FINE, getClass().getName(), METHOD_NAME, DEBUG +
					"getEntitlementsFromAccessPolicies(addedPolicies) TIME = " + (endDate.getTime() - startDate.getTime()) + " ms");
			LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, DEBUG + "Fetched entitlements for policies to be added: policies = " + policiesToAdd.size() + " -> " + entitlementsToAdd.size() + " entitlements");
		}
		startDate = new Date();
		List<Entitlement> entitlementsToRemove = getEntitlementsForAccessPolicies(policiesToRemove, configParams);
		endDate = new Date();
		if ((policiesToRemove != null) && !policiesToRemove.isEmpty()) {
			LOGGER.logp(Level.FINE, getClass().getName(), METHOD_NAME, DEBUG +
					"getEntitlementsFromAccessPolicies(removedPolicies) TIME = " + (endDate.getTime() - startDate.getTime()) + " ms");
			LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, DEBUG + "Fetched entitlements for policies to be removed: policies = " + policiesToRemove.size() + " -> " + entitlementsToRemove.size() + " entitlements");
		}

		// The result always holds exactly these three keys, each mapped to the list returned for
		// that set.
		results.put("Would Be Added", entitlementsToAdd);
		results.put("Would Be Removed", entitlementsToRemove);
		results.put("Would Be Retained", entitlementsToRetain);

		
		LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, DEBUG + "Entitlement Preview:" + "Would Be Added" + " size = "
				+ entitlementsToAdd.size());
		LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, DEBUG +"Entitlement Preview:" + "Would Be Removed" + " size = "
				+ entitlementsToRemove.size());
		LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, DEBUG +"Entitlement Preview:" + "Would Be Retained" + " size = "
				+ entitlementsToRetain.size());
		
		LOGGER.logp(Level.FINE, getClass().getName(), METHOD_NAME, DEBUG +"Entitlement Preview:\n" + results);
		
		LOGGER.exiting(getClass().getName(), METHOD_NAME);
		// The total duration runs from operStart to the moment just before return, and is logged
		// after the exiting record.
		Date operEnd = new Date();
		LOGGER.logp(Level.FINE, getClass().getName(), METHOD_NAME, DEBUG +"previewEntitlementChanges TIME = " + (operEnd.getTime() - operStart.getTime()) + " ms");
		return results;
	}

	/* (non-Javadoc)
	 * @see oracle.iam.provisioning.api.ProvisioningServiceInternal#getApplicationTypeForAppInstance(oracle.iam.provisioning.vo.ApplicationInstance)
	 */
	public String getApplicationTypeForAppInstance(ApplicationInstance appInstance)
			throws AccessDeniedException {

		// Unlike the search methods, this has no catch, so exceptions from the mechanism reach the
		// caller unwrapped after the admin-role check.
		final String METHOD_NAME = "getApplicationTypeForAppInstance";
		LOGGER.entering(getClass().getName(), METHOD_NAME);
		CommonUtil.hasAccessByAdminRole();
		try {
			ProvisioningMechanismIntf provisioningMechanism = ProvisioningMechanismFactory
			.getInstance().getProvisioningMechanism(
					ApplicationInstance.TYPE.DOBBased);


			return provisioningMechanism.getApplicationTypeForAppInstance(appInstance);

		} finally {

			LOGGER.exiting(getClass().getName(), METHOD_NAME);

		}
	}
	/* (non-Javadoc)
	 * @see oracle.iam.provisioning.api.ProvisioningServiceInternal#findApplicationTypes(oracle.iam.platform.entitymgr.vo.SearchCriteria)
	 */
	public List<Map<String, Object>> findApplicationTypes(SearchCriteria crit)
			throws AccessDeniedException {

		// Validation runs inside the try, so a rejected criteria object is logged and rethrown as
		// ProvisioningRuntimeException like any search failure.
		final String METHOD_NAME = "findApplicationTypes";
		LOGGER.entering(getClass().getName(), METHOD_NAME);
		CommonUtil.hasAccessByAdminRole();
		try {
			CommonUtil.validateSearchCriteria(crit);
			String appTypeName = (String) crit.getSecondArgument();

			ProvisioningMechanismIntf provisioningMechanism = ProvisioningMechanismFactory
			.getInstance().getProvisioningMechanism(
					ApplicationInstance.TYPE.DOBBased);


			return provisioningMechanism.findApplicationTypes(crit);
		} catch (Exception e) {

			Serializable[] params = { getClass()
					.getName()
					+ "/" + METHOD_NAME, ContextManager.getOIMUser(),
					"Search", CommonUtil.getStackTrace(e) };
			String errorMessage = LRB.DEFAULT.getString("IAM-4062106", params);
			LOGGER.logp(Level.SEVERE,
					getClass().getName(),
					METHOD_NAME, errorMessage);
			throw new ProvisioningRuntimeException(e);

		}finally {

			LOGGER.exiting(getClass().getName(), METHOD_NAME);

		}
	}

	/* (non-Javadoc)
	 * @see oracle.iam.provisioning.api.ProvisioningServiceInternal#findApplicationTypeAttributes(java.lang.String)
	 */
	public List<Map<String, Object>> findApplicationTypeAttributes(
			String applicationTypeName) throws AccessDeniedException {
		// Passes the type name straight to the mechanism with no validation step. Failures are
		// logged and wrapped as in the other search methods.
		final String METHOD_NAME = "findApplicationTypeAttributes";
		LOGGER.entering(getClass().getName(), METHOD_NAME);
		CommonUtil.hasAccessByAdminRole();
		try {		
			ProvisioningMechanismIntf provisioningMechanism = ProvisioningMechanismFactory
			.getInstance().getProvisioningMechanism(
					ApplicationInstance.TYPE.DOBBased);


			return provisioningMechanism.findApplicationTypeAttributes(applicationTypeName);
		} catch (Exception e) {

			Serializable[] params = { getClass()
					.getName()
					+ "/" + METHOD_NAME, ContextManager.getOIMUser(),
					"Search", CommonUtil.getStackTrace(e) };
			String errorMessage = LRB.DEFAULT.getString("IAM-4062106", params);
			LOGGER.logp(Level.SEVERE,
					getClass().getName(),
					METHOD_NAME, errorMessage);
			throw new ProvisioningRuntimeException(e);

		}finally {

			LOGGER.exiting(getClass().getName(), METHOD_NAME);

		}
	}

	/* (non-Javadoc)
	 * @see oracle.iam.provisioning.api.ProvisioningServiceInternal#findApplicationInstances(oracle.iam.platform.entitymgr.vo.SearchCriteria)
	 */
	public List<Map<String, Object>> findApplicationInstances(SearchCriteria crit)
			throws AccessDeniedException {

		// Validates the criteria and then delegates to the DOB-based mechanism. Any failure in
		// either step is logged with the "Search" label and wrapped as unchecked.
		final String METHOD_NAME = "findApplicationInstances";
		LOGGER.entering(getClass().getName(), METHOD_NAME);
		CommonUtil.hasAccessByAdminRole();
		try {	
			CommonUtil.validateSearchCriteria(crit);
			ProvisioningMechanismIntf provisioningMechanism = ProvisioningMechanismFactory
			.getInstance().getProvisioningMechanism(
					ApplicationInstance.TYPE.DOBBased);


			return provisioningMechanism.findApplicationInstances(crit);
		} catch (Exception e) {

			Serializable[] params = { getClass()
					.getName()
					+ "/" + METHOD_NAME, ContextManager.getOIMUser(),
					"Search", CommonUtil.getStackTrace(e) };
			String errorMessage = LRB.DEFAULT.getString("IAM-4062106", params);
			LOGGER.logp(Level.SEVERE,
					getClass().getName(),
					METHOD_NAME, errorMessage);
			throw new ProvisioningRuntimeException(e);

		}finally {
			LOGGER.exiting(getClass().getName(), METHOD_NAME);

		}
	}
	/* (non-Javadoc)
	 * @see oracle.iam.provisioning.api.ProvisioningServiceInternal#findApplicationInstanceAttributes(oracle.iam.platform.entitymgr.vo.SearchCriteria)
	 */
	public List<Map<String, Object>> findApplicationInstanceAttributes(
			SearchCriteria crit) throws AccessDeniedException {


		// After validation, returns a fixed two-entry list: an "account" entry of kind "complex"
		// and a "catalog" entry of kind "entity", each built by getMapForPolicyRuleConfiguration.
		// Apart from validation, the criteria do not change the result.
		final String METHOD_NAME = "findApplicationInstanceAttributes";
		LOGGER.entering(getClass().getName(), METHOD_NAME);
		CommonUtil.hasAccessByAdminRole();
		try {	
			CommonUtil.validateSearchCriteria(crit);
			ProvisioningMechanismFactory
			.getInstance().getProvisioningMechanism(
					ApplicationInstance.TYPE.DOBBased);

			List<Map<String, Object>> appInstAttrList = new ArrayList<Map<String, Object>>();
			Map<String, Object> map  = CommonUtil.getMapForPolicyRuleConfiguration("account", "complex", null, "Account", "appInstance", null, "account");
			appInstAttrList.add(map);
			map  = CommonUtil.getMapForPolicyRuleConfiguration("catalog", "entity", null, "Catalog", "appInstance", null,"catalog");
			appInstAttrList.add(map);
			return appInstAttrList;
		} catch (Exception e) {

			Serializable[] params = { getClass()
					.getName()
					+ "/" + METHOD_NAME, ContextManager.getOIMUser(),
					"Search", CommonUtil.getStackTrace(e) };
			String errorMessage = LRB.DEFAULT.getString("IAM-4062106", params);
			LOGGER.logp(Level.SEVERE,
					getClass().getName(),
					METHOD_NAME, errorMessage);
			throw new ProvisioningRuntimeException(e);

		}finally {

			LOGGER.exiting(getClass().getName(), METHOD_NAME);

		}
	}
	/* (non-Javadoc)
	 * @see oracle.iam.provisioning.api.ProvisioningServiceInternal#findAccountAttributeValues(java.lang.String, java.lang.String, java.lang.String)
	 */
	public List<Map<String, Object>> findAccountAttributeValues(
			String applicationInstanceName, String complexMVAName,
			String attributeName) throws AccessDeniedException {

		// Forwards the three names unchanged to the mechanism. Failures are logged and wrapped as
		// ProvisioningRuntimeException.
		final String METHOD_NAME = "findAccountAttributeValues";
		LOGGER.entering(getClass().getName(), METHOD_NAME);
		CommonUtil.hasAccessByAdminRole();
		try {		
			ProvisioningMechanismIntf provisioningMechanism = ProvisioningMechanismFactory
			.getInstance().getProvisioningMechanism(
					ApplicationInstance.TYPE.DOBBased);


			return provisioningMechanism.findAccountAttributeValues(applicationInstanceName, complexMVAName, attributeName);
		} catch (Exception e) {

			Serializable[] params = { getClass()
					.getName()
					+ "/" + METHOD_NAME, ContextManager.getOIMUser(),
					"Search", CommonUtil.getStackTrace(e) };
			String errorMessage = LRB.DEFAULT.getString("IAM-4062106", params);
			LOGGER.logp(Level.SEVERE,
					getClass().getName(),
					METHOD_NAME, errorMessage);
			throw new ProvisioningRuntimeException(e);

		}finally {

			LOGGER.exiting(getClass().getName(), METHOD_NAME);

		}
	}
	/* (non-Javadoc)
	 * @see oracle.iam.provisioning.api.ProvisioningServiceInternal#findAccountAttributes(oracle.iam.platform.entitymgr.vo.SearchCriteria)
	 */
	public List<Map<String, Object>> findAccountAttributes(SearchCriteria sc)
			throws AccessDeniedException {
		final String METHOD_NAME = "findAccountComplexAttributes";
		LOGGER.entering(getClass().getName(), METHOD_NAME);
		CommonUtil.hasAccessByAdminRole();
		try {	
			// Uses validateSodSearchCriteria rather than validateSearchCriteria. The same
			// validator is used by findAccountComplexAttributes and findAccounts.
			CommonUtil.validateSodSearchCriteria(sc);
			ProvisioningMechanismIntf provisioningMechanism = ProvisioningMechanismFactory
			.getInstance().getProvisioningMechanism(
					ApplicationInstance.TYPE.DOBBased);


			return provisioningMechanism.findAccountAttributes(sc);
		} catch (Exception e) {

			Serializable[] params = { getClass()
					.getName()
					+ "/" + METHOD_NAME, ContextManager.getOIMUser(),
					"Search", CommonUtil.getStackTrace(e) };
			String errorMessage = LRB.DEFAULT.getString("IAM-4062106", params);
			LOGGER.logp(Level.SEVERE,
					getClass().getName(),
					METHOD_NAME, errorMessage);
			throw new ProvisioningRuntimeException(e);

		}finally {

			LOGGER.exiting(getClass().getName(), METHOD_NAME);

		}
	}
	/* (non-Javadoc)
	 * @see oracle.iam.provisioning.api.ProvisioningServiceInternal#findAccountComplexAttributes(oracle.iam.platform.entitymgr.vo.SearchCriteria, java.lang.String)
	 */
	public List<Map<String, Object>> findAccountComplexAttributes(
			SearchCriteria sc, String complexMVAName) throws AccessDeniedException {

		// Validates with the SoD validator, then asks the mechanism for the complex attributes of
		// the named multi-valued attribute.
		final String METHOD_NAME = "findAccountComplexAttributes";
		LOGGER.entering(getClass().getName(), METHOD_NAME);
		CommonUtil.hasAccessByAdminRole();
		try {	
			CommonUtil.validateSodSearchCriteria(sc);
			ProvisioningMechanismIntf provisioningMechanism = ProvisioningMechanismFactory
			.getInstance().getProvisioningMechanism(
					ApplicationInstance.TYPE.DOBBased);


			return provisioningMechanism.findAccountComplexAttributes(sc, complexMVAName);
		} catch (Exception e) {

			Serializable[] params = { getClass()
					.getName()
					+ "/" + METHOD_NAME, ContextManager.getOIMUser(),
					"Search", CommonUtil.getStackTrace(e) };
			String errorMessage = LRB.DEFAULT.getString("IAM-4062106", params);
			LOGGER.logp(Level.SEVERE,
					getClass().getName(),
					METHOD_NAME, errorMessage);
			throw new ProvisioningRuntimeException(e);

		}finally {

			LOGGER.exiting(getClass().getName(), METHOD_NAME);

		}
	}
	/* (non-Javadoc)
	 * @see oracle.iam.provisioning.api.ProvisioningServiceInternal#findAccounts(oracle.iam.platform.entitymgr.vo.SearchCriteria, java.util.Map)
	 */
	public List<Map<String, Object>> findAccounts(
			SearchCriteria searchCriteria, Map<String, Object> controls) throws AccessDeniedException {


		// controls is cast to HashMap before delegating. Any other Map implementation raises
		// ClassCastException, which is caught and rethrown as ProvisioningRuntimeException.
		final String METHOD_NAME = "findAccounts";
		LOGGER.entering(getClass().getName(), METHOD_NAME);
		CommonUtil.hasAccessByAdminRole();
		try {			
			CommonUtil.validateSodSearchCriteria(searchCriteria);
			ProvisioningMechanismIntf provisioningMechanism = ProvisioningMechanismFactory
			.getInstance().getProvisioningMechanism(
					ApplicationInstance.TYPE.DOBBased);


			return provisioningMechanism.findAccounts(searchCriteria, (HashMap<String, Object>)controls);

		} catch (Exception e) {

			Serializable[] params = { getClass()
					.getName()
					+ "/" + METHOD_NAME, ContextManager.getOIMUser(),
					"Search", CommonUtil.getStackTrace(e) };
			String errorMessage = LRB.DEFAULT.getString("IAM-4062106", params);
			LOGGER.logp(Level.SEVERE,
					getClass().getName(),
					METHOD_NAME, errorMessage);
			throw new ProvisioningRuntimeException(e);

		}finally {

			LOGGER.exiting(getClass().getName(), METHOD_NAME);

		}
	}
	/* (non-Javadoc)
	 * @see oracle.iam.provisioning.api.ProvisioningServiceInternal#getRolesForEntitlements(java.util.List)
	 */
	public Map<String, List<String>> getRolesForEntitlements(
			List<String> entitlements) throws AccessDeniedException {
		// Takes this method's name from the stack trace. Element 1 is used because element 0 is
		// the getStackTrace frame itself on common JVMs.
		String METHOD_NAME = Thread.currentThread().getStackTrace()[1].getMethodName();
		LOGGER.entering(getClass().getName(), METHOD_NAME);
		CommonUtil.hasAccessByAdminRole();
		// An empty list is rejected with key IAM-4062118 after the admin check, and a null list
		// throws NullPointerException. There is no catch, so mechanism failures reach the caller
		// unwrapped.
		if(entitlements.isEmpty()){
			throw new ProvisioningRuntimeException(LRB.DEFAULT.getString("IAM-4062118"));
		}
		try {			

			ProvisioningMechanismIntf provisioningMechanism = ProvisioningMechanismFactory
			.getInstance().getProvisioningMechanism(
					ApplicationInstance.TYPE.DOBBased);


			return provisioningMechanism.getRolesForEntitlements(entitlements);
		} finally {
			LOGGER.exiting(getClass().getName(), METHOD_NAME);
		}


	}
	/**
	 * Combines getPolicyKeysForRole and getEntitlementsForAccessPolicies, passing an empty config
	 * map. The parsing and legacy-session rules of the first call therefore apply here too.
	 */
	public List<Entitlement> findEntitlementsForRole(String roleKey) throws Exception{
		String METHOD_NAME = "findEntitlementsForRole";
		LOGGER.entering(getClass().getName(), METHOD_NAME);

		List<String> policyKeys = getPolicyKeysForRole(roleKey);
		LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "Policies for Role " + roleKey + " : " + policyKeys);

		List<Entitlement> entitlementCollection = getEntitlementsForAccessPolicies(policyKeys,new HashMap<String, Object>());
		LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "Entitlements for Role " + roleKey + " : " + entitlementCollection);

		LOGGER.exiting(getClass().getName(), METHOD_NAME);

		return entitlementCollection;
	}

	/**
	 * Thin public pass-through to DOBProvisioningUtil. previewEntitlementChanges calls it with
	 * lists that may be null or empty, and any exception propagates unchanged.
	 */
	public List<Entitlement> getEntitlementsForAccessPolicies(List<String> policyKeys, Map<String, Object> configParams) throws Exception{
		String METHOD_NAME = "getEntitlementsFromAccessPolicies";
		LOGGER.entering(getClass().getName(), METHOD_NAME);
		List<Entitlement> entAttrValueMap = DOBProvisioningUtil.getEntitlementsForAccessPolicies(policyKeys, configParams);
		return entAttrValueMap;
	}

}
