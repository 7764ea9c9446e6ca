/*
 * Serves access policies. Reads pass a view/search authorization check and are built from
 * entity-manager lookups. Create, update and delete check their own action and run all their
 * writes in one OIM transaction with REQUIRED propagation. A policy owns elements tied to
 * application instances, and each element owns parent default records and child default records
 * grouped by record number per child form. When a policy gains, moves or loses a priority, the
 * priorities of other policies shift by one through SQL on POL, and child record numbers are
 * compacted after deletions.
 */
package oracle.iam.accesspolicy.impl;

import Thor.API.Exceptions.tcAPIException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import oracle.iam.accesspolicy.api.AccessPolicyService;
import oracle.iam.accesspolicy.api.AccessPolicyServiceInternal;
import oracle.iam.accesspolicy.exception.AccessPolicyEvaluationException;
import oracle.iam.accesspolicy.exception.AccessPolicyEvaluationUnauthorizedException;
import oracle.iam.accesspolicy.exception.AccessPolicyServiceException;
import oracle.iam.accesspolicy.exception.NoSuchPolicyException;
import oracle.iam.accesspolicy.impl.dao.AccessPolicyDao;
import oracle.iam.accesspolicy.impl.util.AccessPolicyUtil;
import oracle.iam.accesspolicy.impl.util.AuthorizationUtil;
import oracle.iam.accesspolicy.resources.LRB;
import oracle.iam.accesspolicy.vo.AccessPolicy;
import oracle.iam.accesspolicy.vo.AccessPolicyElement;
import oracle.iam.accesspolicy.vo.ChildAttribute;
import oracle.iam.accesspolicy.vo.ChildRecord;
import oracle.iam.accesspolicy.vo.DefaultData;
import oracle.iam.accesspolicy.vo.Record;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.util.EntityTypeManagerHelper;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.tx.OIMTransactionCallback;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.tx.OIMTransactionResult;
import oracle.iam.platform.utils.SpringBeanFactory;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.FormField;
import oracle.iam.provisioning.vo.FormInfo;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.TransactionDefinition;

/**
 * Implementation of AccessPolicyService.
 */
public class AccessPolicyServiceImpl implements AccessPolicyService {

	/**
	 * Keys passed to AccessPolicyUtil.getQuery to fetch SQL text. Each caller binds parameters in
	 * the order its query expects; for example, GET_MAX_POC_REC_NUM takes the element ID and then
	 * the form key.
	 */
	private static final String GET_LOWEST_PRIORITY = "GET_LOWEST_PRIORITY";
	private static final String GET_MAX_REC_NUM = "GET_MAX_POC_REC_NUM";
	private static final String GET_PARENT_DATA_ID_LIST = "GET_PARENT_DATA_ID_LIST";
	private static final String GET_CHILD_DATA_ID_LIST = "GET_CHILD_DATA_ID_LIST";
	private static final String GET_POLICY_ELEMENT_ID_LIST = "GET_POLICY_ELEMENT_ID_LIST";
	private static final String GET_NUM_OF_CHILD_DATA = "GET_NUM_OF_CHILD_DATA";
	private static final String GET_CHILD_DATA_REC_NUM = "GET_CHILD_DATA_REC_NUM";
	private static final String GET_POLICY_PRIORITY = "GET_POLICY_PRIORITY";
	private String name;
	private static final String IT_RESOURCE_FIELD = "ITResourceLookupField";

	/**
	 * DAO taken from the Spring bean factory in the constructor; only getAssignedRoles uses it,
	 * for the policy existence check and the role lookup.
	 */
	private AccessPolicyDao accPolicyDao;

	public AccessPolicyServiceImpl() {
		// The bean lookup happens once per service instance. Java runs field initializers before
		// the constructor body, so the rowVersion field is already set when this line runs.
		accPolicyDao = (AccessPolicyDao)SpringBeanFactory.getBean("accessPolicyDao");
	}
	
	/**
	 * Flags the given user so that the policies the user is member of get
	 * evaluated.
	 * 
	 * @param userKey
	 *            User for which policy evaluation is required
	 * @throws tcAPIException
	 *             Thrown if any error occurs while flagging the user for
	 *             policy evaluation
	 */
	public void evaluatePoliciesForUser(long userKey) throws tcAPIException {
		// Entry point that takes a numeric key. Every exception from the string-key variant,
		// including the authorization refusal and NoSuchUserException, is logged under IAM-4030200
		// with the key and rethrown as tcAPIException with the localized message and the original
		// cause.
		try {
			evalutePoliciesForUser(String.valueOf(userKey));
		} catch (Exception e) {
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030200", String.valueOf(userKey));
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030000",
					AccessPolicyUtil.getPrintableStackTrace(e));
			throw new tcAPIException(LRB.DEFAULT.getString("IAM-4030200",
					new Object[] { String.valueOf(userKey) }), e);
		}
	}

	/**
	 * Flags the given user so that the policies the user is member of get
	 * evaluated.
	 * 
	 * @param userKey
	 *            User for which policy evaluation is required
	 * @throws NoSuchUserException
	 *             Thrown if no such user exists with given identifier
	 * @throws AccessPolicyEvaluationUnauthorizedException
	 *             Thrown in no authorization is present to evaluate the
	 *             policies.
	 * @throws AccessPolicyServiceException
	 *             Thrown if any error occurs while flagging the user for
	 *             policy evaluation
	 * @throws AccessPolicyEvaluationException
	 *             Thrown when any of the policy evaluation error occur.
	 */
	@Override
	public void evalutePoliciesForUser(String userKey)
			throws NoSuchUserException,
			AccessPolicyEvaluationUnauthorizedException,
			AccessPolicyServiceException, AccessPolicyEvaluationException {
		// Stays null when no OIM user is in the context, and the authorization check below is then
		// made with a null caller.
		String loggedUserKey = null;

		// Set user identifier.
		if (ContextManager.getOIMUser() != null) {
			loggedUserKey = (String) ContextManager
					.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		}

		// Check authorization
		AuthorizationService authzService = Platform
				.getService(AuthorizationService.class);
		// This check returns a result object, whereas the other methods call
		// AuthorizationUtil.hasAccess, so a refusal has to be turned into
		// AccessPolicyEvaluationUnauthorizedException explicitly below. The resource checked is
		// the target user, not an access policy.
		AuthorizationResult authzResult = authzService.hasAccess(
				loggedUserKey, PolicyConstants.Resources.USER, userKey,
				PolicyConstants.UserActions.EVALUATE_POLICIES);

		if (!authzResult.isAllowed())
			throw new AccessPolicyEvaluationUnauthorizedException();

		try {
			// Flagging is delegated to the internal service. NoSuchUserException is rethrown as is
			// so callers can tell an unknown user from other failures, which are logged and
			// wrapped in AccessPolicyServiceException.
			flagUserForPolicyEvaluation(userKey);
		} catch (NoSuchUserException e) {
			throw e;
		} catch (Exception e) {
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030200", String.valueOf(userKey));
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030000",
					AccessPolicyUtil.getPrintableStackTrace(e));
			throw new AccessPolicyServiceException(e);
		}
	}

	/**
	 * Returns AccessPolicy information for given access policy identifier
	 * 
	 * @param id
	 *            Access Policy identifier
	 * @param populateDefaultData
	 *            Boolean to identify whether or not to populate default data
	 * @throws AccessDeniedException
	 *             If caller does not have grants to view the access policy.
	 * @throws AccessPolicyServiceException
	 *             Thrown when unexpected error occurs while getting the access
	 *             policy
	 * 
	 * @see #findAccessPolicies(SearchCriteria, Map)
	 */
	@Override
	public AccessPolicy getAccessPolicy(String id, boolean populateDefaultData)
			throws AccessDeniedException, AccessPolicyServiceException {
		final String METHOD_NAME = "AccessPolicyServiceImpl.getAccessPolicy";

		AccessPolicyLog.LOGGER.entering(this.getClass().getName(), METHOD_NAME);

		// Get logged-in user key
		String loggedUserKey = null;

		if (ContextManager.getOIMUser() != null) {
			loggedUserKey = (String) ContextManager
					.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		}

		// The same VIEW_SEARCH check is repeated inside findAccessPolicies; this one runs before
		// the search criteria are built.
		AuthorizationUtil.hasAccess(loggedUserKey,
				PolicyConstants.Resources.ACCESS_POLICY,
				PolicyConstants.AccessPolicyActions.VIEW_SEARCH);

		SearchCriteria searchCriteria = new SearchCriteria("id", id,SearchCriteria.Operator.EQUAL);

		// Passing true loads the policy's elements and, when populateDefaultData is set, each
		// element's parent and child default data.
		List<AccessPolicy> policies = findAccessPolicies(searchCriteria, null,
				true, populateDefaultData);

		AccessPolicy policy = null;

		// Null is returned unless the ID matches exactly one policy. Only that single policy gets
		// its owner display name resolved, and a failed lookup leaves the name null rather than
		// failing the call.
		if (policies != null && policies.size() == 1) {
			policy = policies.get(0);
			policy.setOwnerDisplayName(getOwnerDisplayName(policy));
		}

		AccessPolicyLog.LOGGER.exiting(this.getClass().getName(), METHOD_NAME);

		return policy;
	}

	/**
	 * Find Access Policies based on search criteria
	 * 
	 * @param searchCriteria
	 *            Search criteria
	 * @param configParams
	 *            Application specific configuration parameters.
	 * @throws AccessDeniedException
	 *             If caller does not have grants to view the access policy.
	 * @throws AccessPolicyServiceException
	 *             Thrown when unexpected error occurs while getting the access
	 *             policy
	 * 
	 * @see #getAccessPolicy(String, boolean)
	 */
	@Override
	public List<AccessPolicy> findAccessPolicies(
			SearchCriteria searchCriteria, Map<String, Object> configParams)
			throws AccessDeniedException, AccessPolicyServiceException {
		return findAccessPolicies(searchCriteria, configParams, false, false);
	}

	/**
	 * Find Access Policies based on search criteria
	 * 
	 * @param searchCriteria
	 *            Search criteria
	 * @param configParams
	 *            Application specific configuration parameters.
	 * @param populateElements
	 *            Boolean to identify whether or not to populate the Policy
	 *            Elements
	 * @param populateDefaultData
	 *            Boolean to identify whether or not to populate given policy
	 *            default data
	 * @throws AccessDeniedException
	 *             If caller does not have grants to view the access policy.
	 * @throws AccessPolicyServiceException
	 *             Thrown when unexpected error occurs while getting the access
	 *             policy
	 * 
	 */
	private List<AccessPolicy> findAccessPolicies(SearchCriteria searchCriteria, Map<String, Object> configParams, boolean populateElements, boolean populateDefaultData) throws AccessDeniedException, AccessPolicyServiceException {
		// Shared by the public search and getAccessPolicy. The public search passes false for both
		// flags, so it returns policies without elements or default data.
		String METHOD_NAME = "AccessPolicyServiceImpl.findAccessPolicies";

		AccessPolicyLog.LOGGER.entering(this.getClass().getName(), METHOD_NAME);

		// Get logged-in user key
		String loggedUserKey = null;

		if (ContextManager.getOIMUser() != null) {
			loggedUserKey = (String) ContextManager
					.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		}

		AuthorizationUtil.hasAccess(loggedUserKey,
				PolicyConstants.Resources.ACCESS_POLICY,
				PolicyConstants.AccessPolicyActions.VIEW_SEARCH);

		List<AccessPolicy> policies = null;

		try {
			// Entities come from the entity type manager under the "AccessPolicy" type, with no
			// returned-attribute restriction and the caller's config passed through unchanged.
			policies = EntityTypeManagerHelper.getEntities("AccessPolicy",
					searchCriteria, null, configParams);

			// Elements are read with one child-entity lookup per matched policy. Default data is
			// loaded only when elements are loaded, because populateDefaultData is checked inside
			// this branch.
			if (populateElements) {
				for (AccessPolicy policy : policies) {
					List<AccessPolicyElement> elements = getPolicyElements(policy
							.getEntityId());

					// Set policy elements
					policy.setPolicyElements(elements);

					if (populateDefaultData) {
						// Add default data against each policy element
						for (AccessPolicyElement element : elements) {
							// For each element, getAccessPolicyDefaultData runs another
							// VIEW_SEARCH check, one parent-record lookup and one child-record
							// lookup.
							element.setDefaultData(getAccessPolicyDefaultData(
									policy.getEntityId(),
									element.getEntityId(), true));
						}
					}
				}
			}
		} catch (AccessPolicyServiceException apse) {
			// An AccessPolicyServiceException from nested calls keeps its own message; any other
			// failure is logged under IAM-40302100 and wrapped.
			throw apse;
		} catch (Exception e) {
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-40302100",
					AccessPolicyUtil.getPrintableStackTrace(e));

			throw new AccessPolicyServiceException(e);
		}

		AccessPolicyLog.LOGGER.exiting(this.getClass().getName(), METHOD_NAME);

		return policies;
	}

	/**
	 * Gets default parent data for given access policy element identifier
	 * 
	 * @param policyID
	 *            Access policy identifier
	 * @param policyElementID
	 *            Access policy element identifier
	 * @param populateChildData
	 *            Boolean to identify whether or not to populate child default
	 *            data
	 * @return Access policy default data
	 * @throws AccessDeniedException
	 *             If caller does not have grants to view the access policy.
	 * @throws AccessPolicyServiceException
	 *             Thrown when unexpected error occurs while getting the default
	 *             data.
	 * 
	 */
	@Override
	public DefaultData getAccessPolicyDefaultData(String policyID,
			String policyElementID, boolean populateChildData)
			throws AccessDeniedException, AccessPolicyServiceException {
		String METHOD_NAME = "AccessPolicyServiceImpl.getAccessPolicyDefaultData";

		AccessPolicyLog.LOGGER.entering(this.getClass().getName(), METHOD_NAME);

		// Get logged-in user key
		String loggedUserKey = null;

		if (ContextManager.getOIMUser() != null) {
			loggedUserKey = (String) ContextManager
					.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		}

		AuthorizationUtil.hasAccess(loggedUserKey,
				PolicyConstants.Resources.ACCESS_POLICY,
				PolicyConstants.AccessPolicyActions.VIEW_SEARCH);

		// Return value
		DefaultData defaultData = new DefaultData();

		try {
			// Parent default records are the "AccessPolicyDefaultRecord" children of the element,
			// looked up by element ID alone; policyID plays no part in the query.
			List<Record> parentData = EntityTypeManagerHelper
					.getChildEntities("AccessPolicyElement", policyElementID,
							"AccessPolicyDefaultRecord", null, null, null);

			// Set parent data
			defaultData.setData(parentData);

			// Child data goes through the private overload with no criteria and no paging. Every
			// child record of the element is returned, sorted by record number and split per form.
			if (populateChildData) {
				// Get child data
				List<ChildRecord> childData = getAccessPolicyDefaultChildData(
						policyElementID, null, null);

				// Set child data if available
				defaultData.setChildData(childData);
			}
		} catch (Exception e) {
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-40302109",
					AccessPolicyUtil.getPrintableStackTrace(e));

			throw new AccessPolicyServiceException(e);
		}

		AccessPolicyLog.LOGGER.exiting(this.getClass().getName(), METHOD_NAME);

		return defaultData;
	}

	/**
	 * Gets default child data for given access policy element identifier and
	 * Child Form identifier
	 * 
	 * @param policyID
	 *            Access policy identifier
	 * @param policyElementID
	 *            Access policy element identifier
	 * @param appInstanceID
	 *            Application instance identifier
	 * @param childFormName
	 *            Child form name
	 * @param searchCriteria
	 *            Search criteria for fetching record
	 * @param configParams
	 *            Application specific configuration parameters.
	 * 
	 * @return List <code>ChildRecord</code> for given child form
	 * @throws AccessDeniedException
	 *             If caller does not have grants to view the access policy.
	 * @throws AccessPolicyServiceException
	 *             Thrown when unexpected error occurs while getting the default
	 *             child data.
	 */
	@Override
	public List<ChildRecord> getAccessPolicyDefaultChildData(String policyID,
			String policyElementID, long appInstanceID, String childFormName,
			SearchCriteria searchCriteria, Map<String, Object> configParams)
			throws AccessDeniedException, AccessPolicyServiceException {
		String METHOD_NAME = "AccessPolicyServiceImpl.getAccessPolicyDefaultChildData";

		AccessPolicyLog.LOGGER.entering(this.getClass().getName(), METHOD_NAME);

		// Get logged-in user key
		String loggedUserKey = null;

		if (ContextManager.getOIMUser() != null) {
			loggedUserKey = (String) ContextManager
					.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		}

		AuthorizationUtil.hasAccess(loggedUserKey,
				PolicyConstants.Resources.ACCESS_POLICY,
				PolicyConstants.AccessPolicyActions.VIEW_SEARCH);

		// Return value
		List<ChildRecord> records = null;

		try {
			// A null or blank form name skips all work, and the method returns null rather than an
			// empty list.
			if ((childFormName != null) && !childFormName.trim().isEmpty()) {
				// Get application instance
				ApplicationInstance appInstance = getApplicationInstance(appInstanceID);

				// Get specfied child form
				List<FormInfo> fInfoList = appInstance.getChildForms();

				// -1 marks "not found". Any form key that is not positive, including the case of
				// an unmatched name, is reported as IAM-40302111 with the form name and the
				// application instance ID.
				long formID = -1;

				for (FormInfo fInfo : fInfoList) {
					if (childFormName.equals(fInfo.getName())) {
						formID = fInfo.getFormKey();
						break;
					}
				}

				if (formID <= 0) {
					Object[] params = { childFormName, appInstanceID };

					AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-40302111", params);

					String msg = LRB.DEFAULT.getString("IAM-40302111", params);

					throw new AccessPolicyServiceException(msg);
				}

				// Update search criteria
				SearchCriteria sc = new SearchCriteria(
						ChildAttribute.ATTRIBUTE.FORM_ID.getID(),
						String.valueOf(formID), SearchCriteria.Operator.EQUAL);

				// Caller criteria match single attributes, but a child record spans several
				// attributes. The first query therefore finds the matching attributes, and their
				// record numbers are then used to fetch whole records.
				if (searchCriteria != null) {
					SearchCriteria sc1 = new SearchCriteria(sc,
							searchCriteria, SearchCriteria.Operator.AND);

					List<ChildAttribute> childData = EntityTypeManagerHelper
							.getChildEntities("AccessPolicyElement",
									policyElementID,
									"AccessPolicyDefaultChildRecord", sc1, null,
									null);

					sc1 = null;

					// Add searc criteria of each child attribute to add up all
					// filtered records.
					for (ChildAttribute attr : childData) {
						// Builds an OR of record-number filters. If the matches fall in records 2
						// and 5 of form F, the final criteria become form = F AND (record = 2 OR
						// record = 5). Several matches in one record add repeated OR terms.
						SearchCriteria sc2 = new SearchCriteria(
								ChildAttribute.ATTRIBUTE.RECORD_NUMBER.getID(),
								String.valueOf(attr.getRecordNumber()),
								SearchCriteria.Operator.EQUAL);

						if (sc1 != null) {
							sc1 = new SearchCriteria(sc1, sc2,
									SearchCriteria.Operator.OR);
						} else {
							sc1 = sc2;
						}
					}

					// When no attribute matched, sc1 stays null and the final search uses the form
					// filter alone.
					if (sc1 != null) {
						sc = new SearchCriteria(sc, sc1,
								SearchCriteria.Operator.AND);
					}
				}
				
				// Now Search child data based on the search criteria.
				records = getAccessPolicyDefaultChildData(policyElementID, sc, configParams);
			}
		} catch (AccessPolicyServiceException apse) {
			// Localized service exceptions, such as the missing-form error, pass through
			// unchanged; other failures are logged under IAM-40302110 and wrapped.
			throw apse;
		} catch (Exception e) {
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-40302110",
					AccessPolicyUtil.getPrintableStackTrace(e));

			throw new AccessPolicyServiceException(e);
		}

		AccessPolicyLog.LOGGER.exiting(this.getClass().getName(), METHOD_NAME);

		return records;
	}

	/**
	 * Get all child forms default child data using search criteria
	 * 
	 * @param policyElementID
	 *            Access policy element identifier
	 * @param searchCriteria
	 *            Child search criteria for fetching record
	 * @param configParams
	 *            Application specific configuration parameters.
	 * 
	 * @return List <code>ChildRecord</code> for given child form
	 * @throws Exception
	 *             Thrown when unexpected error occurs while getting the default
	 *             child data.
	 */
	private List<ChildRecord> getAccessPolicyDefaultChildData(
			String policyElementID, SearchCriteria searchCriteria,
			Map<String, Object> configParams) throws Exception {
		// Only "start" and "end" are copied from the caller's parameters. Sorting is always forced
		// to record number ascending, because the grouping below depends on attributes of one
		// record number arriving together.
		Map<String, Object> config = new HashMap<String, Object>();

		// If "start" parameter is given
		if ((configParams != null) && configParams.containsKey("start")) {
			config.put("start", configParams.get("start"));
		}

		// If "end" parameter is given
		if ((configParams != null) && configParams.containsKey("end")) {
			config.put("end", configParams.get("end"));
		}

		config.put("sortAttrName",
				ChildAttribute.ATTRIBUTE.RECORD_NUMBER.getID());
		config.put("order", Searchable.SortOrder.ASCENDING);

		List<ChildAttribute> childData = EntityTypeManagerHelper
				.getChildEntities("AccessPolicyElement", policyElementID,
						"AccessPolicyDefaultChildRecord", searchCriteria, null,
						config);

		List<ChildRecord> records = new ArrayList<ChildRecord>();

		// Attributes are grouped first by record number and then by form ID, and one ChildRecord
		// is emitted per (record number, form) pair. For example, (1,A),(1,A),(1,B),(2,A) yields
		// 1/A with two attributes, then 1/B, then 2/A; forms within one record number come out in
		// hash-map order. No data gives an empty list.
		if ((childData != null) && (childData.size() > 0)) {
			// Initialize the records
			long curRecNum = childData.get(0).getRecordNumber();

			Map<Long, List<ChildAttribute>> childAttrMap = new HashMap<Long, List<ChildAttribute>>();

			// Loop through the records
			for (ChildAttribute childAttr : childData) {
				// A change of record number closes the current group: its per-form lists are
				// flushed as ChildRecords under the old number, and a fresh map is started.
				long recNum = childAttr.getRecordNumber();
				long formID = childAttr.getFormID();

				// If this attribute record differs
				if (recNum != curRecNum) {
					// Add all existing collected records
					for (Long fID : childAttrMap.keySet()) {
						List<ChildAttribute> attrs = childAttrMap.get(fID);

						// Create one record for this form.
						ChildRecord r = new ChildRecord(curRecNum, attrs);

						// And add this record.
						records.add(r);
					}

					// Create new holder
					curRecNum = recNum;
					childAttrMap = new HashMap<Long, List<ChildAttribute>>();
				}

				// Attributes of one form under one record number share a list, so three attributes
				// of form A in record 1 become a single ChildRecord holding three attributes.
				List<ChildAttribute> attrs = childAttrMap.get(formID);

				if (attrs == null) {
					attrs = new ArrayList<ChildAttribute>();

					childAttrMap.put(formID, attrs);
				}

				// Add this attribute
				attrs.add(childAttr);
			}

			// Add last attributes
			for (Long fID : childAttrMap.keySet()) {
				// The last group never meets a record-number change inside the loop, so it is
				// flushed here.
				List<ChildAttribute> attrs = childAttrMap.get(fID);

				// Create one record for this form.
				ChildRecord r = new ChildRecord(curRecNum, attrs);

				// And add this record.
				records.add(r);
			}

		}

		return records;
	}

	/**
	 * Get policy elements for given params.
	 * 
	 * @param policyID
	 *            Policy identifier
	 * @return List <code>PolicyElement</code> for given policy identifier.
	 * @throws Exception
	 *             If any unexpected exception occurs while reading the policy
	 *             elements.
	 */
	private List<AccessPolicyElement> getPolicyElements(String policyID)
			throws Exception {
		// Elements are the unfiltered, unsorted "AccessPolicyElement" children of the policy.
		return EntityTypeManagerHelper.getChildEntities("AccessPolicy",
				policyID, "AccessPolicyElement", null, null, null);
	}

	/*
	 * For the give string checks if input string container Special characters
	 */
	private boolean isSpecialCharacter(String inputString) {
		// A null name counts as having no special character, so a null name passes the name check
		// in create and update.
		if (inputString == null) {
			return false;
		}
		// The class covers backslash, single and double quote, #, %, +, comma, slash, semicolon,
		// <, =, > and |. find() succeeds on any single occurrence, so "Sales/East" is rejected
		// while "Sales East" passes.
		String patternToMatch = "[\\\\'\"#%+,/;<=>\\\\|]+";
		Pattern p = Pattern.compile(patternToMatch);
		Matcher m = p.matcher(inputString);
		boolean characterFound = m.find();
		return characterFound;
	}

	/**
	 * Create Access Policy.
	 * 
	 * @param policy
	 *            Access Policy information which needs to be created.
	 * 
	 * @return Identifier of the created access policy
	 * @throws AccessPolicyServiceException
	 *             Thrown when unexpected exception occurs while creating policy
	 *             information
	 * @see #updateAccessPolicy(AccessPolicy)
	 * @see #deleteAccessPolicy(String, boolean)
	 * @see oracle.iam.accesspolicy.vo.AccessPolicy
	 * @see oracle.iam.accesspolicy.vo.AccessPolicyElement
	 * @see oracle.iam.accesspolicy.vo.Record
	 * 
	 */
	@Override
	public String createAccessPolicy(final AccessPolicy policy)
			throws AccessDeniedException, AccessPolicyServiceException {
		String METHOD_NAME = "AccessPolicyServiceImpl.createAccessPolicy";
		AccessPolicyLog.LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		String loggedUserKey = null;
		if (ContextManager.getOIMUser() != null) {
			loggedUserKey = (String) ContextManager
					.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		}
		AuthorizationUtil.hasAccess(loggedUserKey,
				PolicyConstants.Resources.ACCESS_POLICY,
				PolicyConstants.AccessPolicyActions.CREATE);
		// Owner ID and owner type must be given together. The XOR is true when exactly one of them
		// is null, and that case fails with IAM-40302113.
		boolean ownerPresent = (policy.getOwnerId() != null);
		boolean ownerTypePresent = (policy.getOwnerType() != null);
		if (ownerPresent ^ ownerTypePresent) {
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-40302113");
			String msg = LRB.DEFAULT.getString("IAM-40302113");
			throw new AccessPolicyServiceException(msg);
		}
		AccessPolicy.OwnerType ownerType = policy.getOwnerType();
		String ownerID = policy.getOwnerId();
		// When no owner is supplied, the logged-in user's key becomes the owner. Creation fails
		// with IAM-40302114 when the context holds no user key.
		if (((ownerID == null) || ("".equals(ownerID)))
				&& ((ownerType == null) || ("".equals(ownerType)))) {
			String userID = (String) ContextManager
					.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
			if (userID == null) {
				AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-40302114");
				String msg = LRB.DEFAULT.getString("IAM-40302114");
				throw new AccessPolicyServiceException(msg);
			}
			policy.setOwnerType(AccessPolicy.OwnerType.USER);
			policy.setOwnerId(userID);
		}

		// Set policy row version.
		policy.setRowVer(this.rowVersion);
		// This check runs after the owner defaults and row version are set, but before any
		// application instance is fetched or anything is written.
		if (isSpecialCharacter(policy.getName())) {
			String msg = LRB.DEFAULT.getString("IAM-40302120");
			throw new AccessPolicyServiceException(msg);
		}

		final List<AccessPolicyElement> elements = policy.getPolicyElements();

		// Holds the resource object keys seen so far in this request. Two elements whose
		// application instances share a positive object key are refused with IAM-40302104; keys of
		// 0 or less are never compared.
		Set objectIDSet = new HashSet();
		final Map<Long, ApplicationInstance> appInstances = new HashMap<Long, ApplicationInstance>();
		final Map<Long, String> itResAttrNamesMap = new HashMap<Long, String>();
		for (AccessPolicyElement element : elements) {
			// Each element's application instance is fetched here once and kept in appInstances,
			// so the transaction can reuse it for default data without another lookup.
			ApplicationInstance appInstance = getApplicationInstance(element
					.getApplicationInstanceID());
			appInstances.put(element.getApplicationInstanceID(), appInstance);
			long objectID = appInstance.getObjectKey();
			if ((objectID > 0) && (objectIDSet.contains(objectID))) {
				AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-40302104",
						String.valueOf(objectID));

				String msg = LRB.DEFAULT.getString("IAM-40302104",
						new Object[] { String.valueOf(objectID) });

				throw new AccessPolicyServiceException(msg);
			}
			objectIDSet.add(Long.valueOf(objectID));
			// A positive resource object ID supplied by the caller is kept; otherwise the
			// application instance's object key fills it in.
			if (element.getResourceObjectID() <= 0L) {
				element.setResourceObjectID(objectID);
			}
			// Records, per application instance, the name of the last account-form field whose
			// type is an IT resource lookup field.
			FormInfo fInfo = appInstance.getAccountForm();
			List<FormField> fFields = fInfo.getFormFields();
			for (FormField fField : fFields) {
				if (fField.getType().equalsIgnoreCase("ITResourceLookupField")) {
					itResAttrNamesMap.put(element.getApplicationInstanceID(),
							fField.getName());
				}
			}

			// Set the row version
			element.setRowVer(this.rowVersion);
		}
		OIMTransactionManager txManager = Platform
				.getOIMTransactionManager();
		// REQUIRED propagation joins a transaction already open on this thread, or starts a new
		// one for the callback.
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
		OIMTransactionResult txResult = txManager
				.oimExecute(new OIMTransactionCallback() {
					public String process(TransactionStatus txStatus)
							throws Throwable {
						String policyID = null;
						try {
							// The requested priority is clamped to the range 1 to lowest + 1
							// before the entity is created. Then the policies from that priority
							// through the old lowest move down by one place. With priorities 1 to
							// 5 and a request for 3, the old 3, 4 and 5 become 4, 5 and 6. A
							// request for 9 becomes 6, which leaves an empty range.
							int lowestPriority = AccessPolicyServiceImpl.this.getLowestPriority();
							AccessPolicyServiceImpl.this.adjustPriority(policy,
									lowestPriority);
							AccessPolicy ap = (AccessPolicy) EntityTypeManagerHelper
									.createEntity(policy);
							policyID = ap.getEntityId();
							long lpolicyID = Long
									.parseLong(policyID);
							// -1 means the policy has no priority, so no other policy is shifted.
							if (policy.getPriority() != -1L) {
								AccessPolicyServiceImpl.this.updatePolicyPriority(lpolicyID,
										policy.getPriority(), lowestPriority,
										true);
							}
							List<AccessPolicyElement> policyElements = policy.getPolicyElements();
							if (policyElements.size() > 0) {
								EntityTypeManagerHelper
										.addChildEntities(
												"AccessPolicy",
												policyID,
												"AccessPolicyElement",
												policyElements);
								// addChildEntities does not return element IDs, so they are reread
								// and matched back to the request by application instance ID.
								Map<Long, String> peIDMap = AccessPolicyServiceImpl.this
										.getPolicyElementIDMap(policyID);
								Map<Long, ApplicationInstance> localAppInstances = new HashMap();
								for (AccessPolicyElement policyElement : policyElements) {
									long aiID = policyElement
											.getApplicationInstanceID();
									String peID = peIDMap.get(aiID);
									if (peID != null) {
										DefaultData data = policyElement
												.getDefaultData();
										if (data != null) {
											ApplicationInstance appInstance = appInstances
													.get(aiID);
											// false: child record numbers supplied by the caller
											// are stored as given rather than generated.
											AccessPolicyServiceImpl.this
													.addPolicyElementDefaultData(
															lpolicyID, peID,
															data, appInstance,
															false);
										}
									}
								}
							}
							return policyID;
						} catch (Exception e) {
							// Service exceptions keep their message; other failures are logged
							// under IAM-40302101 and wrapped, which lets the check after the
							// transaction recognize them.
							if (e instanceof AccessPolicyServiceException) {
								throw e;
							}
							AccessPolicyLog.LOGGER
									.log(Level.SEVERE,
											"IAM-40302101",
											AccessPolicyUtil
													.getPrintableStackTrace(e));

							throw new AccessPolicyServiceException(e);
						}
					}
				});

		// Only an AccessPolicyServiceException captured in the transaction result is rethrown.
		// Otherwise the callback's return value, the new policy ID, is handed back.
		Throwable t = txResult.getException();
		if ((t instanceof AccessPolicyServiceException)) {
			throw ((AccessPolicyServiceException) t);
		}

		AccessPolicyLog.LOGGER.exiting(getClass().getName(), METHOD_NAME);

		return (String) txResult.getResult();
	}

	/**
	 * Update existing Access Policy.
	 * 
	 * @param policy
	 *            - Access Policy information which needs to updated.
	 * 
	 * @throws AccessPolicyServiceException
	 *             - Thrown when unexpected exception occurs while updating
	 *             policy information
	 * @see #createAccessPolicy(AccessPolicy)
	 * @see #deleteAccessPolicy(String, boolean)
	 * @see oracle.iam.accesspolicy.vo.AccessPolicy
	 * @see oracle.iam.accesspolicy.vo.AccessPolicyElement
	 * @see oracle.iam.accesspolicy.vo.Record
	 * 
	 */
	@Override
	public void updateAccessPolicy(final AccessPolicy policy)
			throws AccessDeniedException, AccessPolicyServiceException {
		final String METHOD_NAME = "AccessPolicyServiceImpl.updateAccessPolicy";
		AccessPolicyLog.LOGGER.entering(this.getClass().getName(), METHOD_NAME);

		String loggedUserKey = null;

		if (ContextManager.getOIMUser() != null) {
			loggedUserKey = (String) ContextManager
					.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		}

		AuthorizationUtil.hasAccess(loggedUserKey,
				PolicyConstants.Resources.ACCESS_POLICY,
				PolicyConstants.AccessPolicyActions.MODIFY);

		// Same name rule as in create. It is checked before the entity ID, so a bad name is
		// reported ahead of a missing ID.
		if (this.isSpecialCharacter(policy.getName())) {
			String msg = LRB.DEFAULT.getString("IAM-40302120");
			throw new AccessPolicyServiceException(msg);
		}

		// IAM-40302108 is looked up first and passed as the argument of IAM-40302107, so the
		// thrown message embeds the reason.
		if (policy.getEntityId() == null) {
			String msg = LRB.DEFAULT.getString("IAM-40302108");
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-40302107", msg);
			msg = LRB.DEFAULT.getString("IAM-40302107",new Object[] { msg });
			throw new AccessPolicyServiceException(msg);
		}

		// The row version held by the request object is incremented by one and hex-encoded before
		// the entity is modified.
		String polRowVerison = getPolicyRowVersion(policy);

		policy.setRowVer(polRowVerison);

		// Net change in element count: +1 for each element without an ID, -1 for each existing
		// element marked for deletion; updated elements count 0.
		int apCount = 0;
		for (AccessPolicyElement e : policy.getPolicyElements()) {
			String id = e.getEntityId();
			if (id == null) {
				apCount++;
			} else {
				boolean isDelete = e.isDelete();
				if (isDelete) {
					apCount--;
				}
			}
		}
		// The stored element count is needed only when the request loses elements overall. With 2
		// stored elements, a request that deletes both and adds none gives -2, and 2 + (-2) = 0 is
		// refused with IAM-40302119, so a policy always keeps at least one element.
		if (apCount < 0) {
			AccessPolicy p = this.getAccessPolicy(policy.getEntityId(), false);
			if (p == null) {
				AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-40302118",
						policy.getEntityId());
				String msg = LRB.DEFAULT.getString("IAM-40302118",
						new Object[] { policy.getEntityId() });
				throw new AccessPolicyServiceException(msg);
			}
			int size = p.getPolicyElements().size();
			apCount = size + apCount;
			if (apCount <= 0) {
				AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-40302119", policy.getEntityId()
						+ ",name: " + policy.getName());
				String msg = LRB.DEFAULT.getString("IAM-40302119",
						new Object[] { policy.getEntityId() + ", name: "
								+ policy.getName() });
				throw new AccessPolicyServiceException(msg);
			}
		}
		OIMTransactionManager txManager = Platform
				.getOIMTransactionManager();
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
		OIMTransactionResult txResult = txManager
				.oimExecute(new OIMTransactionCallbackWithoutResult() {
					public void processWithoutResult(TransactionStatus txStatus)
							throws Throwable {
						try {
							boolean evaluate = false;
							String policyID = policy.getEntityId();
							long lpolicyID = Long.parseLong(policyID);
							// The lowest priority is read before the entity is modified; it is the
							// end of the range when the policy gains a priority.
							int lowestPriority = AccessPolicyServiceImpl.this.getLowestPriority();
							// Passing lowest - 1 clamps a request to the current lowest, not one
							// past it, because this policy already holds a place. With a lowest of
							// 5, a request for 9 becomes 5 and a request for 0 becomes 1.
							AccessPolicyServiceImpl.this.adjustPriority(policy, lowestPriority - 1);
							// Read before modifyEntity so the old value is still stored;
							// getPriority gives 0 when no row is found.
							int oldPriority = AccessPolicyServiceImpl.this.getPriority(lpolicyID);
							int newPriority = Long.valueOf(policy
									.getPriority()).intValue();
							// Reevaluation is forced when retrofit is requested and the stored
							// retrofit flag reads "0".
							if (policy.getRetrofit()) {
								String retrofit = AccessPolicyServiceImpl.this.getRetrofit(policyID);
								if ((retrofit != null)
										&& (retrofit.trim().equals("0"))) {
									evaluate = true;
								}
							}
							// modifyEntity runs only after the old priority and the stored
							// retrofit flag are read, because both lookups need the state from
							// before the update.
							AccessPolicy ap = (AccessPolicy) EntityTypeManagerHelper
									.modifyEntity(policy);

							// All shifts exclude this policy and any policy with priority -1. If
							// the policy had no priority before (-1), 1 is added to [new, lowest].
							// Moving to a larger number subtracts 1 from [old, new]: with old 2
							// and new 4, the policies at 3 and 4 become 2 and 3. Moving to a
							// smaller number adds 1 to [new, old]: with old 4 and new 2, the
							// policies at 2 and 3 become 3 and 4. An unchanged priority shifts
							// nothing.
							if (policy.getPriority() != -1L) {
								if (oldPriority == -1) {
									AccessPolicyServiceImpl.this
											.updatePolicyPriority(lpolicyID,
													newPriority, lowestPriority,
													true);
								} else if (newPriority > oldPriority) {
									AccessPolicyServiceImpl.this
											.updatePolicyPriority(lpolicyID,
													oldPriority, newPriority,
													false);
								} else if (newPriority < oldPriority) {
									AccessPolicyServiceImpl.this
											.updatePolicyPriority(
													lpolicyID,
													newPriority,
													oldPriority, true);
								}
							}

							List<AccessPolicyElement> elements = policy.getPolicyElements();
							List<AccessPolicyElement> createList = new ArrayList();
							List<AccessPolicyElement> updateList = new ArrayList();
							List<AccessPolicyElement> deleteList = new ArrayList();
							Map<Long, ApplicationInstance> appInstanceMap = new HashMap();
							// Elements are split by state: no ID means create, an ID with the
							// delete flag means delete, and any other ID means update. Application
							// instances for new elements are cached per ID, because they are
							// needed again for those elements' default data.
							for (AccessPolicyElement e : elements) {
								String id = e.getEntityId();
								if (id == null) {
									long aiID = e
											.getApplicationInstanceID();
									ApplicationInstance appInstance = appInstanceMap
											.get(Long.valueOf(aiID));
									if (appInstance == null) {
										appInstance = AccessPolicyServiceImpl.this
												.getApplicationInstance(aiID);
										appInstanceMap.put(
												Long.valueOf(aiID),
												appInstance);
									}
									// Same object-key default as in create.
									if (e.getResourceObjectID() <= 0L) {
										long objectID = appInstance
												.getObjectKey();
										e.setResourceObjectID(objectID);
									}

									// Set the row version
									e.setRowVer(AccessPolicyServiceImpl.this.rowVersion);

									createList.add(e);
								} else {
									boolean isDelete = e.isDelete();
									if (isDelete) {
										deleteList.add(e);
									} else {

										// Get Existing Row Version
										String polElementRowVerison = getPolicyElementRowVersion(e);

										e.setRowVer(polElementRowVerison);
										updateList.add(e);
									}
								}
							}
							// Each element's default parent and child records are removed before
							// the element itself. All marked elements then go in one delete call,
							// and any deletion forces reevaluation.
							if (deleteList.size() > 0) {
								List<String> peIDList = new ArrayList(0);
								for (AccessPolicyElement e : deleteList) {
									String peID = e.getEntityId();
									peIDList.add(peID);
									List<String> idList = AccessPolicyServiceImpl.this.getDefaultParentDataIDList(peID);
									if (idList.size() > 0) {
										EntityTypeManagerHelper
												.deleteChildEntities(
														"AccessPolicyElement",
														peID,
														"AccessPolicyDefaultRecord",
														idList);
									}
									idList = AccessPolicyServiceImpl.this
											.getDefaultChildDataIDList(peID);
									if (idList.size() > 0) {
										EntityTypeManagerHelper
												.deleteChildEntities(
														"AccessPolicyElement",
														peID,
														"AccessPolicyDefaultChildRecord",
														idList);
									}
								}
								EntityTypeManagerHelper.deleteChildEntities(
										"AccessPolicy", policyID,
										"AccessPolicyElement", peIDList);
								evaluate = true;
							}
							// New elements are inserted before their default data, because the
							// default data needs their generated IDs.
							if (createList.size() > 0) {
								EntityTypeManagerHelper
										.addChildEntities("AccessPolicy",
												policyID,
												"AccessPolicyElement",
												createList);
								// New element IDs are resolved by application instance ID, as in
								// create.
								Map<Long, String> peIDMap = AccessPolicyServiceImpl.this
										.getPolicyElementIDMap(policyID);
								for (AccessPolicyElement e : createList) {
									long aiID = e
											.getApplicationInstanceID();
									String peID = peIDMap.get(aiID);
									if (peID != null) {
										DefaultData data = e.getDefaultData();
										if (data != null) {
											ApplicationInstance appInstance = appInstanceMap
													.get(Long.valueOf(aiID));
											// true: child record numbers are generated per form,
											// starting after the maximum that getMaxRecordNumber
											// reports for the element.
											AccessPolicyServiceImpl.this
													.addPolicyElementDefaultData(
															lpolicyID, peID,
															data, appInstance,
															true);
										}
									}
								}
								evaluate = true;
							}
							// Element fields are modified first; then each updated element's
							// default data is merged record by record.
							if (updateList.size() > 0) {
								EntityTypeManagerHelper
										.modifyChildEntities("AccessPolicy",
												policyID,
												"AccessPolicyElement",
												updateList);
								for (AccessPolicyElement e : updateList) {
									String peID = e.getEntityId();
									DefaultData data = e.getDefaultData();
									if (data != null) {
										long aiID = e
												.getApplicationInstanceID();
										// The application instance is fetched again for every
										// updated element that carries default data; these are not
										// cached.
										ApplicationInstance appInstance = AccessPolicyServiceImpl.this
												.getApplicationInstance(aiID);
										long objID = appInstance
												.getObjectKey();
										long parentFormID = appInstance
												.getAccountForm().getFormKey();
										String itResAttrName = AccessPolicyServiceImpl.this
												.getITResourceAttrName(appInstance);
										ArrayList<String> acDiscAttrs = AccessPolicyServiceImpl.this
												.getAccountDescriminatorFieldNames(appInstance);
										ArrayList<String> dateFields = AccessPolicyServiceImpl.this
												.getDateFields(appInstance);
										// Stored parent defaults, used only to check that account
										// discriminator values are unchanged.
										DefaultData defData = AccessPolicyServiceImpl.this
												.getAccessPolicyDefaultData(
														policyID, peID, false);
										long itResKey = appInstance
												.getItResourceKey();
										List<Record> pData = data.getData();
										if ((pData != null)
												&& (pData.size() > 0)) {
											List<Record> cList = new ArrayList();
											List<Record> uList = new ArrayList();
											List<String> dList = new ArrayList();
											for (Record d : pData) {
												// Records for the IT resource attribute are skipped
												// entirely, so this path never creates, changes or
												// deletes them.
												if (!d.getAttributeName()
														.equals(itResAttrName)) {
													String id = d.getEntityId();
													// A record without an ID is new. It is stamped with
													// the policy ID, the object key and, if missing, the
													// account form key, and it is stored with the
													// initial row version.
													if (id == null) {
														d.setAttribute(
																Record.ATTRIBUTE.POLICY_ID
																		.getID(),
																policyID);
														d.setAttribute(
																Record.ATTRIBUTE.OBJECT_ID
																		.getID(),
																Long.valueOf(objID));
														if (d.getFormID() <= 0L) {
															d.setFormID(parentFormID);
														}
														// Date values are normalized to yyyy-MM-dd HH:mm:ss
														// before storing; formattedDate lists the accepted
														// input shapes.
														if (dateFields
																.contains(d
																		.getAttributeName())) {
															d.setAttributeValue(formattedDate(d
																	.getAttributeValue()));
														}

														// Set row version
														d.setRowVer(AccessPolicyServiceImpl.this.rowVersion);

														cList.add(d);
													} else {
														boolean isDelete = d
																.isDelete();
														// Deleted records are collected by ID only; the rest
														// of their content is ignored.
														if (isDelete) {
															dList.add(id);
														} else {

															// Get Existing Row Version
															String recordRowVerison = getRecordRowVersion(d);
															if (dateFields
																	.contains(d
																			.getAttributeName())) {
																d.setAttributeValue(formattedDate(d
																		.getAttributeValue()));
															}

															d.setRowVer(recordRowVerison);

															// An account discriminator value may not change. A
															// stored record whose attribute name matches,
															// ignoring case, must hold the same value, also
															// ignoring case; otherwise the update fails with
															// IAM-4030503 naming the attribute.
															if ((acDiscAttrs != null)
																	&& (acDiscAttrs
																			.contains(d
																					.getAttributeName()))) {
																for (Record rec : defData
																		.getData()) {
																	String attrName = rec
																			.getAttributeName();
																	if (attrName
																			.equalsIgnoreCase(d
																					.getAttributeName())) {
																		String attrValue = rec
																				.getAttributeValue();
																		if (!attrValue
																				.equalsIgnoreCase(d
																						.getAttributeValue())) {
																			Object[] params = { d
																					.getAttributeName() };
																			AccessPolicyLog.LOGGER
																					.log(Level.SEVERE,
																							"IAM-4030503",
																							params);
																			String msg = LRB.DEFAULT
																					.getString(
																							"IAM-4030503",
																							params);

																			throw new AccessPolicyServiceException(
																					msg);
																		}
																	}
																}
															}
															uList.add(d);
														}
													}
												}
											}
											if (cList.size() > 0) {
												EntityTypeManagerHelper
														.addChildEntities(
																"AccessPolicyElement",
																peID,
																"AccessPolicyDefaultRecord",
																cList);
											}
											// Modifying or deleting parent records forces
											// reevaluation; additions alone do not set evaluate.
											if (uList.size() > 0) {
												evaluate = true;
												EntityTypeManagerHelper
														.modifyChildEntities(
																"AccessPolicyElement",
																peID,
																"AccessPolicyDefaultRecord",
																uList);
											}
											if (dList.size() > 0) {
												evaluate = true;
												EntityTypeManagerHelper
														.deleteChildEntities(
																"AccessPolicyElement",
																peID,
																"AccessPolicyDefaultRecord",
																dList);
											}
										}
										// Child records are merged the same way, except that new
										// records also need record numbers, and deletions leave
										// gaps that are closed afterwards.
										List<ChildRecord> cData = data
												.getChildData();
										if ((cData != null)
												&& (cData.size() > 0)) {
											List<ChildAttribute> cList = new ArrayList();
											List<ChildAttribute> uList = new ArrayList();
											List<String> dList = new ArrayList();
											// Child forms that lost attributes in this update;
											// each one is renumbered after the deletes.
											List<Long> dChildFormIDList = new ArrayList();
											List<FormInfo> fInfoList = appInstance
													.getChildForms();
											// Maps child form name to form key, for attributes
											// that carry only a form name.
											Map<String, Long> fMap = new HashMap();
											for (FormInfo fInfo : fInfoList) {
												long formID = fInfo
														.getFormKey();
												fMap.put(fInfo.getName(),
														Long.valueOf(formID));
											}
											// Holds the last record number handed out per form
											// during this call, so several new records of one form
											// get consecutive numbers. With a stored maximum of 3,
											// the first new record of that form gets 4 and the
											// next gets 5.
											Map<Long, Long> nextRecNumMap = new HashMap();
											for (ChildRecord r : cData) {
												List<ChildAttribute> attrs = r
														.getAttributes();
												if ((attrs != null)
														&& (attrs.size() > 0)) {
													long nextRecNum = -1L;
													boolean newRec = r
															.isNewRecord();
													// The form of a new record is taken from its first
													// attribute, falling back to a lookup by form name.
													// Every attribute of the record then gets the same
													// number.
													if (newRec) {
														// Use the given form identifier, else resolve it by form name
														Long formID = attrs.get(0)
																.getFormID();
														if ((attrs.get(0)
																.getFormID() <= 0L)
																&& (attrs.get(0)
																		.getFormName() != null)) {
															formID = fMap
																	.get(attrs
																			.get(0)
																			.getFormName());
														}
														// The database is asked only once per form; later
														// new records of that form continue from the map.
														if (!nextRecNumMap
																.containsKey(formID)) {
															long rNum = AccessPolicyServiceImpl.this
																	.getMaxRecordNumber(
																			peID,
																			formID
																					.longValue());

															nextRecNum = rNum + 1L;
														} else {
															nextRecNum = nextRecNumMap
																	.get(formID)
																	.longValue() + 1L;
														}

														nextRecNumMap.put(
																formID,
																Long.valueOf(nextRecNum));
													}
													for (ChildAttribute attr : attrs) {
														String id = attr
																.getEntityId();
														if (dateFields
																.contains(attr
																		.getAttributeName())) {
															attr.setAttributeValue(AccessPolicyServiceImpl
																	.formattedDate(attr
																			.getAttributeValue()));
														}
														// Attributes without an ID are inserted. They get
														// the generated number only if their record is new,
														// so an attribute added to an existing record keeps
														// the record number it carries.
														if (id == null) {
															if (newRec) {
																attr.setRecordNumber(nextRecNum);
															}
															attr.setAttribute(
																	ChildAttribute.ATTRIBUTE.POLICY_ID
																			.getID(),
																	policyID);
															attr.setAttribute(
																	ChildAttribute.ATTRIBUTE.OBJECT_ID
																			.getID(),
																	Long.valueOf(objID));
															attr.setAttribute(
																	ChildAttribute.ATTRIBUTE.PARENT_FORM_ID
																			.getID(),
																	Long.valueOf(parentFormID));
															// A form name that matches no child form leaves the
															// form ID as given.
															if ((attr
																	.getFormID() <= 0L)
																	&& (attr
																			.getFormName() != null)) {
																Long formID = fMap
																		.get(attr
																				.getFormName());
																if (formID != null) {
																	attr.setFormID(formID
																			.longValue());
																}
															}

															// Set row version.
															attr.setRowVer(AccessPolicyServiceImpl.this.rowVersion);

															cList.add(attr);
														} else {
															boolean isDelete = attr
																	.isDelete();
															// A deleted attribute's form is remembered once, so
															// that form's record numbers can be compacted after
															// the delete.
															if (isDelete) {
																dList.add(id);
																Long formID = Long
																		.valueOf(attr
																				.getFormID());
																if (!dChildFormIDList
																		.contains(formID)) {
																	dChildFormIDList
																			.add(formID);
																}
															} else {

																// Get Existing Row Version
																String attrRowVerison = AccessPolicyServiceImpl.this
																		.getChildAttributeRowVersion(attr);

																// Existing attributes are updated with their
																// incremented, hex-encoded row version.
																attr.setRowVer(attrRowVerison);

																uList.add(attr);
															}
														}
													}
												}
											}
											// As with parent records, child additions alone do not
											// force reevaluation.
											if (cList.size() > 0) {
												EntityTypeManagerHelper
														.addChildEntities(
																"AccessPolicyElement",
																peID,
																"AccessPolicyDefaultChildRecord",
																cList);
											}
											if (uList.size() > 0) {
												evaluate = true;
												EntityTypeManagerHelper
														.modifyChildEntities(
																"AccessPolicyElement",
																peID,
																"AccessPolicyDefaultChildRecord",
																uList);
											}
											if (dList.size() > 0) {
												evaluate = true;
												EntityTypeManagerHelper
														.deleteChildEntities(
																"AccessPolicyElement",
																peID,
																"AccessPolicyDefaultChildRecord",
																dList);
												// Compaction runs after the delete call, so the
												// remaining record numbers of each affected form are
												// renumbered from 1 without gaps.
												for (Long formID : dChildFormIDList) {
													AccessPolicyServiceImpl.this
															.adjustChildRecordNmbers(
																	peID,
																	formID
																			.longValue());
												}
											}
										}
									}
								}
							}
							// updateUserPolicies flags members only when the policy requests
							// retrofit, so setting evaluate alone is not enough.
							if (evaluate) {
								AccessPolicyServiceImpl.this
										.updateUserPolicies(policy);
							}
						} catch (Exception e) {
							// Same wrapping as in create, logged under IAM-40302107.
							if (e instanceof AccessPolicyServiceException) {
								throw e;
							}
							AccessPolicyLog.LOGGER
									.log(Level.SEVERE,
											"IAM-40302107",
											AccessPolicyUtil
													.getPrintableStackTrace(e));

							throw new AccessPolicyServiceException(e);
						}
					}
				});

		Throwable t = txResult.getException();
		if ((t instanceof AccessPolicyServiceException)) {
			throw ((AccessPolicyServiceException) t);
		}

		AccessPolicyLog.LOGGER.exiting(getClass().getName(), METHOD_NAME);
	}

	/**
	 * Deletes Access Policy for given access policy identifier.
	 * 
	 * @param id
	 *            Access policy identifier
	 * @param revoke
	 *            Not used.
	 * @throws AccessPolicyServiceException
	 *             Thrown when unexpected exception occurs while deleting the
	 *             policy.
	 * 
	 * @see #createAccessPolicy(AccessPolicy)
	 * @see #updateAccessPolicy(AccessPolicy)
	 * 
	 */
	@Override
	public void deleteAccessPolicy(final String id, boolean revoke)
			throws AccessDeniedException, AccessPolicyServiceException {
		String METHOD_NAME = "AccessPolicyServiceImpl.deleteAccessPolicy";

		AccessPolicyLog.LOGGER.entering(this.getClass().getName(), METHOD_NAME);

		// Get logged-in user
		String loggedUserKey = null;

		if (ContextManager.getOIMUser() != null) {
			loggedUserKey = (String) ContextManager
					.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		}

		AuthorizationUtil.hasAccess(loggedUserKey,
				PolicyConstants.Resources.ACCESS_POLICY,
				PolicyConstants.AccessPolicyActions.DELETE);

		OIMTransactionManager txManager = Platform
				.getOIMTransactionManager();

		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);

		OIMTransactionResult txResult = txManager
				.oimExecute(new OIMTransactionCallbackWithoutResult() {
					public void processWithoutResult(TransactionStatus txStatus)
							throws Throwable {
						try {
							// A null ID makes the transaction do nothing, and the call returns
							// normally.
							if (id != null) {
								long lpolicyID = Long.parseLong(id);
								// Both priorities are read before anything is deleted, because
								// getPriority needs the policy's row to still exist.
								int priority = AccessPolicyServiceImpl.this.getPriority(lpolicyID);
								int lowestPriority = AccessPolicyServiceImpl.this.getLowestPriority();

								// Get the list of policy elements
								List<String> peIDList = AccessPolicyServiceImpl.this.getPolicyElementIDList(id);

								// Children are deleted first: for each element, its parent default
								// records and then its child default records. The elements are
								// deleted next, and the policy last.
								if (peIDList.size() > 0) {
									for (String peID : peIDList) {
										// Delete all default parent records
										List<String> idList = AccessPolicyServiceImpl.this
												.getDefaultParentDataIDList(peID);

										if (idList.size() > 0) {
											EntityTypeManagerHelper
													.deleteChildEntities(
															"AccessPolicyElement",
															peID,
															"AccessPolicyDefaultRecord",
															idList);
										}

										// Delete all default child records
										idList = AccessPolicyServiceImpl.this
												.getDefaultChildDataIDList(peID);

										if (idList.size() > 0) {
											EntityTypeManagerHelper
													.deleteChildEntities(
															"AccessPolicyElement",
															peID,
															"AccessPolicyDefaultChildRecord",
															idList);
										}
									}

									// Delete policy elements
									EntityTypeManagerHelper.deleteChildEntities("AccessPolicy", id, "AccessPolicyElement", peIDList);
								}

								// Delete the access policy.
								EntityTypeManagerHelper.deleteEntity("AccessPolicy", id);
								// Closes the gap left by the deleted policy: priorities from its
								// old value through the lowest drop by one. With priorities 1 to 5
								// and the policy at 2 deleted, 3, 4 and 5 become 2, 3 and 4. A
								// policy with priority -1 leaves the others unchanged.
								if (priority != -1)
									AccessPolicyServiceImpl.this
											.updatePolicyPriority(lpolicyID, priority, lowestPriority, false);
							}
						} catch (Exception e) {
							if (e instanceof AccessPolicyServiceException) {
								throw e;
							}
							AccessPolicyLog.LOGGER
									.log(Level.SEVERE,
											"IAM-40302112",
											AccessPolicyUtil
													.getPrintableStackTrace(e));

							throw new AccessPolicyServiceException(e);
						}
					}
				});

		Throwable t = txResult.getException();

		if (t instanceof AccessPolicyServiceException) {
			throw (AccessPolicyServiceException) t;
		}

		AccessPolicyLog.LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
	}

	/**
	 * Gets the Lowest Priority assigned to the Access Policy so far.
	 * <p>
	 * 0 indicates, no access policy exists at this moment.
	 * 
	 * @throws AccessPolicyServiceException
	 *             Thrown when unexpected erro occurs while getting the lowest
	 *             priority of the policy.
	 */
	@Override
	public int getLowestPriority() throws AccessDeniedException,
			AccessPolicyServiceException {
		String METHOD_NAME = "AccessPolicyServiceImpl.getLowestPriority";

		AccessPolicyLog.LOGGER.entering(this.getClass().getName(), METHOD_NAME);

		// Get logged-in user key
		String loggedUserKey = null;

		if (ContextManager.getOIMUser() != null) {
			loggedUserKey = (String) ContextManager
					.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		}

		AuthorizationUtil.hasAccess(loggedUserKey,
				PolicyConstants.Resources.ACCESS_POLICY,
				PolicyConstants.AccessPolicyActions.VIEW_SEARCH);

		// 0 is returned when the query yields no row. The first column is read with getInt, which
		// gives 0 for SQL NULL.
		int priority = 0;

		DataSource ds = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			String query = AccessPolicyUtil.getQuery(GET_LOWEST_PRIORITY);

			ds = Platform.getOperationalDS();
			conn = ds.getConnection();
			pstmt = conn.prepareStatement(query);

			rs = pstmt.executeQuery();

			if (rs.next()) {
				priority = rs.getInt(1);
			}
		} catch (Exception e) {
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-40302102",
					AccessPolicyUtil.getPrintableStackTrace(e));

			throw new AccessPolicyServiceException(e);
		} finally {
			// Resources are closed in reverse order of opening, and close failures are ignored so
			// they cannot replace the query's own outcome.
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					// Ignore
				}
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception e) {
					// Ignore
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					// Ignore
				}
			}
		}

		AccessPolicyLog.LOGGER.exiting(this.getClass().getName(), METHOD_NAME);

		return priority;
	}

	/**
	 * Gets all the roles that are assigned to a particular policy.
	 * 
	 * @param polKey
	 *            Identifier of the policy.
	 * @return List of the roles assigned to the policy
	 * @throws AccessDeniedException
	 *             Thrown when caller is not authorized to perform this
	 *             operation.
	 * @throws NoSuchPolicyException
	 *             Thrown when no policy exists with the specified identifier.
	 */
	@Override
	public List<Role> getAssignedRoles(long polKey) throws AccessDeniedException, NoSuchPolicyException {

		String loggedUserKey = null;
		if (ContextManager.getOIMUser() != null) {
			loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		}

		// Here authorization is checked before the entry log, whereas the other methods log entry
		// first.
		AuthorizationUtil.hasAccess(loggedUserKey,
				PolicyConstants.Resources.ACCESS_POLICY, PolicyConstants.AccessPolicyActions.VIEW_SEARCH);

		final String METHOD_NAME = "AccessPolicyServiceImpl.getAssignedGroups";
		AccessPolicyLog.LOGGER.entering(getClass().getName(), METHOD_NAME);
		
		String query = "select pol_key from pol where pol_key=?";
		// The DAO returns the key it found. The policy counts as existing only when that key is
		// nonzero and equals the requested one; otherwise NoSuchPolicyException is thrown with the
		// key in its message.
		long policyKey = accPolicyDao.checkPolicyExists(polKey);

		if (policyKey != 0 && policyKey == polKey) {			
			List<Role> assignedRoles = accPolicyDao.getRolesAssignedToPolicy(polKey);				
			return assignedRoles;
		}

		else {
			throw new NoSuchPolicyException("Access Policy not found with policy key: " + polKey, null, null);
		}
	}

	private String getRetrofit(String policyID) throws Exception {
		String retrofit = null;

		DataSource ds = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			// Reads the stored retrofit flag as a string. Null is returned when the policy row is
			// missing or the column is NULL, and SQL errors reach the caller unwrapped.
			String query = "select pol_retrofit_policy from pol where pol_key = ?";

			ds = Platform.getOperationalDS();
			conn = ds.getConnection();

			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, policyID);

			rs = pstmt.executeQuery();

			if (rs.next()) {
				retrofit = rs.getString(1);
			}
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					// Ignore
				}
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception e) {
					// Ignore
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					// Ignore
				}
			}
		}

		return retrofit;
	}

	/*
	 * Get the maximum POC record number
	 */
	private long getMaxRecordNumber(String peID, long formID) throws Exception {
		// Starts at 1 for the case where the query returns no row. A row holding SQL NULL reads as
		// 0 through getInt, so callers that add one start numbering at 1.
		long recNum = 1;

		DataSource ds = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			String query = AccessPolicyUtil.getQuery(GET_MAX_REC_NUM);

			ds = Platform.getOperationalDS();
			conn = ds.getConnection();

			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, peID);
			pstmt.setLong(2, formID);

			rs = pstmt.executeQuery();

			if (rs.next()) {
				recNum = rs.getInt(1);
			}
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					// Ignore
				}
			}

			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception e) {
					// Ignore
				}
			}

			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					// Ignore
				}
			}
		}

		return recNum;
	}

	/*
	 * Get the list of parent data record ids associated with given policy element
	 */
	private List<String> getDefaultParentDataIDList(String peID)
			throws Exception {
		List<String> idList = new ArrayList<String>();

		DataSource ds = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			String query = AccessPolicyUtil.getQuery(GET_PARENT_DATA_ID_LIST);

			ds = Platform.getOperationalDS();
			conn = ds.getConnection();

			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, peID);

			rs = pstmt.executeQuery();

			// All matching IDs are collected as strings. An element with no records yields an
			// empty list, which callers use to skip the delete call.
			while (rs.next()) {
				idList.add(rs.getString(1));
			}
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					// Ignore
				}
			}

			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception e) {
					// Ignore
				}
			}

			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					// Ignore
				}
			}
		}

		return idList;
	}

	/*
	 * Get the list of child data record ids associated with given policy element
	 */
	private List<String> getDefaultChildDataIDList(String peID)
			throws Exception {
		List<String> idList = new ArrayList<String>();

		DataSource ds = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			String query = AccessPolicyUtil.getQuery(GET_CHILD_DATA_ID_LIST);

			ds = Platform.getOperationalDS();
			conn = ds.getConnection();

			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, peID);

			rs = pstmt.executeQuery();

			// Same collection as for parent records, here for child default records of the
			// element.
			while (rs.next()) {
				idList.add(rs.getString(1));
			}
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					// Ignore
				}
			}

			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception e) {
					// Ignore
				}
			}

			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					// Ignore
				}
			}
		}

		return idList;
	}

	/*
	 * Get the list of policy elements for given policy identifier.
	 */
	private List<String> getPolicyElementIDList(String policyID)
			throws Exception {
		List<String> idList = new ArrayList<String>();

		DataSource ds = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			String query = AccessPolicyUtil
					.getQuery(GET_POLICY_ELEMENT_ID_LIST);

			ds = Platform.getOperationalDS();
			conn = ds.getConnection();

			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, policyID);

			rs = pstmt.executeQuery();

			// Element IDs are collected in the order the query returns them.
			while (rs.next()) {
				idList.add(rs.getString(1));
			}
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					// Ignore
				}
			}

			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception e) {
					// Ignore
				}
			}

			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					// Ignore
				}
			}
		}

		return idList;
	}

	/*
	 * Adjust the child records so that the record number will start from 1 and no
	 * gaps will be present.
	 */
	private void adjustChildRecordNmbers(String peID, long formID)
			throws Exception {
		// The maximum is read on its own connection before the count, after the caller's deletes,
		// so it reflects only the rows that remain.
		long maxRecNumber = getMaxRecordNumber(peID, formID);

		DataSource ds = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			String query = AccessPolicyUtil.getQuery(GET_NUM_OF_CHILD_DATA);

			ds = Platform.getOperationalDS();
			conn = ds.getConnection();

			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, peID);
			pstmt.setLong(2, formID);

			rs = pstmt.executeQuery();

			int numRecords = 0;

			if (rs.next()) {
				numRecords = rs.getInt(1);
			}

			rs.close();
			pstmt.close();

			// When the maximum equals the count from GET_NUM_OF_CHILD_DATA, the numbers are taken
			// as already dense and nothing is updated.
			if (maxRecNumber != numRecords) {
				query = AccessPolicyUtil.getQuery(GET_CHILD_DATA_REC_NUM);

				// A scroll-insensitive cursor lets the walk below jump to any row with absolute().
				// The TOTAL_ROWS column, read from the first row, bounds the walk.
				pstmt = conn.prepareStatement(query,
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
				pstmt.setString(1, peID);
				pstmt.setLong(2, formID);

				rs = pstmt.executeQuery();

				rs.absolute(1);

				int totalRows = rs.getInt("TOTAL_ROWS");

				String updateQuery = "UPDATE POC SET POC_RECORD_NUMBER = ? WHERE POP_KEY = ? AND SDK_KEY = ? AND POC_RECORD_NUMBER = ?";

				// i is the next dense number and j the next row. Each pass renumbers the group
				// starting at row j to i, then skips the remaining rows with the same old number;
				// this requires rows ordered by record number. With numbers 1,1,3,3,4 and three
				// records, group 1 stays, group 3 becomes 2 and group 4 becomes 3, and the loop
				// ends after numRecords groups.
				for (int j = 1, i = 1; i <= numRecords;) {
					rs.absolute(j++);

					int curRecNum = rs.getInt("POC_RECORD_NUMBER");

					// Groups that already hold the right number are left alone. The update matches
					// on element, form and old record number, so every attribute row of the group
					// moves together.
					if (curRecNum != i) {
						// Update the record.
						pstmt = conn.prepareStatement(updateQuery);

						pstmt.setInt(1, i);
						pstmt.setString(2, peID);
						pstmt.setLong(3, formID);
						pstmt.setInt(4, curRecNum);

						pstmt.executeUpdate();
					}
					i++;

					// Go to next record.
					rs.absolute(j);

					// Check if there is more records for same record number
					while ((j <= totalRows)
							&& (curRecNum == rs.getInt("POC_RECORD_NUMBER"))) {
						// The loop condition tests j <= totalRows first, so the cursor is never
						// read once it has moved past the last row.
						rs.absolute(++j);
					}
				}

			}
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					// Ignore
				}
			}

			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception e) {
					// Ignore
				}
			}

			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					// Ignore
				}
			}
		}
	}

	/*
	 * Update the policy members based on the retrofit flag
	 */
	private void updateUserPolicies(AccessPolicy policy) throws Exception {
		// Members are marked for reevaluation only for policies with the retrofit flag; otherwise
		// nothing happens.
		if (policy.getRetrofit()) {
			AccessPolicyServiceInternal accessPolicyServiceInternal = Platform
					.getService(AccessPolicyServiceInternal.class);

			accessPolicyServiceInternal
					.setPolicyEvaluationRequiredForPolicyMembers(policy
							.getEntityId());
		}
	}

	/*
	 * Returns map where
	 * key:    application instance identifier
	 * Value:  policy element identifier
	 */
	private Map<Long, String> getPolicyElementIDMap(String policyID)
			throws Exception {
		// Keys are application instance IDs. If two elements share one, the later element's ID is
		// kept.
		List<AccessPolicyElement> pes = getPolicyElements(policyID);

		Map<Long, String> peIDMap = new HashMap<Long, String>();
		for (AccessPolicyElement pe : pes) {
			long aiID = pe.getApplicationInstanceID();
			String peID = pe.getEntityId();

			peIDMap.put(Long.valueOf(aiID), peID);
		}

		return peIDMap;
	}

	/*
	 * For given application instance get the IT Resource Attribute Name
	 */
	private String getITResourceAttrName(ApplicationInstance appInstance) {
		String name = null;

		FormInfo fInfo = appInstance.getAccountForm();
		List<FormField> fFields = fInfo.getFormFields();

		// There is no break, so the last matching field wins; null is returned when the account
		// form has none.
		for (FormField fField : fFields) {
			if (fField.getType().equalsIgnoreCase("ITResourceLookupField")) {
				name = fField.getName();
			}
		}

		return name;
	}

	/*
	 * For given application instance get the account descriminator attribute names.
	 */
	private ArrayList<String> getAccountDescriminatorFieldNames(ApplicationInstance appInstance) {
		ArrayList<String> al = new ArrayList<String>();

		FormInfo fInfo = appInstance.getAccountForm();
		List<FormField> fFields = fInfo.getFormFields();
		for (FormField fField : fFields) {
			HashMap<String, Object> properties = fField.getProperties();
			// A field counts when its properties contain "Account Discriminator" with the value
			// "true", ignoring case; the cast expects that property to be a String.
			if ((properties != null)
					&& (properties.keySet().contains("Account Discriminator"))
					&& (((String) properties.get("Account Discriminator"))
							.equalsIgnoreCase("true"))) {
				al.add(fField.getName());
			}
		}
		return al;
	}

	/*
	 * For given application instance get the account attribute field names.
	 */
	private ArrayList<String> getAccountNameFields(ApplicationInstance appInstance) {
		ArrayList<String> al = new ArrayList<String>();

		FormInfo fInfo = appInstance.getAccountForm();
		List<FormField> fFields = fInfo.getFormFields();
		for (FormField fField : fFields) {
			HashMap<String, Object> properties = fField.getProperties();
			// Same rule as for discriminators, applied to the "AccountName" property.
			if ((properties != null)
					&& (properties.keySet().contains("AccountName"))
					&& (((String) properties.get("AccountName"))
							.equalsIgnoreCase("true"))) {
				al.add(fField.getName());
			}
		}
		return al;
	}

	/*
	 * For given application instance get the date field names.
	 */
	private ArrayList<String> getDateFields(ApplicationInstance appInstance) {
		ArrayList<String> al = new ArrayList<String>();

		FormInfo fInfo = appInstance.getAccountForm();
		List<FormField> fFields = fInfo.getFormFields();
		for (FormField fField : fFields) {
			String type = fField.getVariantType();
			// Variant types "Date" and "DateFieldDlg" count. Names from the account form and from
			// every child form go into one list, so a name is treated as a date wherever it
			// appears.
			if ((type.equals("Date")) || (type.equals("DateFieldDlg"))) {
				al.add(fField.getName());
			}
		}

		List<FormInfo> flist = appInstance.getChildForms();

		for (FormInfo fi : flist) {
			List<FormField> fflds = fi.getFormFields();

			for (FormField fField : fflds) {
				String type = fField.getVariantType();
				if ((type.equals("Date")) || (type.equals("DateFieldDlg"))) {
					al.add(fField.getName());
				}
			}

		}

		return al;
	}

	/*
	 * For the given application instance if default data is available add.
	 */
	private void addPolicyElementDefaultData(long policyID, String peID, DefaultData data, ApplicationInstance appInstance, boolean generateRecNum) throws Exception {
		// Null data is skipped. Otherwise the parent records are stamped and validated, a missing
		// IT resource record is added and the parent records are stored. Child attributes are then
		// stamped, numbered when requested, and stored.
		if (data != null) {
			long objID = appInstance.getObjectKey();
			long parentFormID = appInstance.getAccountForm().getFormKey();

			String itResAttrName = getITResourceAttrName(appInstance);
			ArrayList<String> acDiscAttrs = getAccountDescriminatorFieldNames(appInstance);
			ArrayList<String> accountAttrs = getAccountNameFields(appInstance);
			ArrayList<String> dateFields = getDateFields(appInstance);

			long itResKey = appInstance.getItResourceKey();
			List<Record> parentData = data.getData();
			// Tracks whether the caller supplied the IT resource attribute, so the default record
			// is added only when it is absent.
			boolean itResSet = false;

			if ((parentData != null) && (parentData.size() > 0)) {
				for (Record d : parentData) {
					d.setAttribute(Record.ATTRIBUTE.POLICY_ID.getID(),
							policyID);
					d.setAttribute(Record.ATTRIBUTE.OBJECT_ID.getID(),
							Long.valueOf(objID));

					if (d.getFormID() <= 0L) {
						d.setFormID(parentFormID);
					}
					if (d.getAttributeName().equals(itResAttrName)) {
						itResSet = true;
					}
					// acDiscAttrs works as a to-do list: each discriminator the caller supplies is
					// removed from it. A supplied discriminator must carry a non-blank value, or
					// IAM-4030504 is thrown naming it.
					if ((acDiscAttrs != null)
							&& (acDiscAttrs.contains(d.getAttributeName()))) {
						acDiscAttrs.remove(d.getAttributeName());

						if ((d.getAttributeValue() == null)
								|| (d.getAttributeValue().trim().equals(""))) {
							Object[] params = { d.getAttributeName() };
							AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030504",
									params);

							String msg = LRB.DEFAULT.getString("IAM-4030504",
									params);
							throw new AccessPolicyServiceException(msg);
						}
					}
					if (dateFields.contains(d.getAttributeName())) {
						d.setAttributeValue(formattedDate(d
								.getAttributeValue()));
					}

					// Set row version
					d.setRowVer(this.rowVersion);

				}
			}
			// Discriminators the caller did not supply are excused when they are the IT resource
			// attribute, which is filled in below, or account-name fields. Any other leftover
			// fails with IAM-4030504 naming the first one.
			if (acDiscAttrs.contains(itResAttrName)) {
				acDiscAttrs.remove(itResAttrName);
			}
			if (acDiscAttrs.size() > 0) {
				for (String attrName : accountAttrs) {
					if (acDiscAttrs.contains(attrName)) {
						acDiscAttrs.remove(attrName);
					}
				}
			}
			if (acDiscAttrs.size() > 0) {
				Object[] params = { acDiscAttrs.get(0) };
				AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030504", params);
				String msg = LRB.DEFAULT.getString("IAM-4030504", params);
				throw new AccessPolicyServiceException(msg);
			}
			// When the account form has an IT resource field and the caller supplied none, a
			// record holding the application instance's IT resource key is added to the data.
			if ((!itResSet) && (itResAttrName != null)) {
				Record r = new Record(parentFormID, itResAttrName,
						String.valueOf(itResKey));

				r.setAttribute(Record.ATTRIBUTE.POLICY_ID.getID(),
						policyID);
				r.setAttribute(Record.ATTRIBUTE.OBJECT_ID.getID(),
						Long.valueOf(objID));
				data.addData(r);
			}
			EntityTypeManagerHelper.addChildEntities("AccessPolicyElement",
					peID, "AccessPolicyDefaultRecord", parentData);

			// The attributes stamped here are read through getChildAttributes, while the numbering
			// step below goes through getChildData.
			List<ChildAttribute> childData = data.getChildAttributes();

			if ((childData != null) && (childData.size() > 0)) {
				// Map child form names to their identifiers
				List<FormInfo> fInfoList = appInstance.getChildForms();

				Map<String, Long> fMap = new HashMap<String, Long>();
				Map<Long, Long> recNumMap = new HashMap<Long, Long>();
				for (FormInfo fInfo : fInfoList) {
					long formID = fInfo.getFormKey();
					fMap.put(fInfo.getName(), Long.valueOf(formID));
					// With numbering on, each child form's next number is its stored maximum plus
					// one, read once per form.
					if (generateRecNum) {
						long nextRecNum = getMaxRecordNumber(peID, formID) + 1L;
						recNumMap.put(Long.valueOf(formID),
								Long.valueOf(nextRecNum));
					}
				}
				for (ChildAttribute d : childData) {
					d.setAttribute(ChildAttribute.ATTRIBUTE.POLICY_ID.getID(),
							policyID);
					d.setAttribute(ChildAttribute.ATTRIBUTE.OBJECT_ID.getID(),
							Long.valueOf(objID));
					d.setAttribute(
							ChildAttribute.ATTRIBUTE.PARENT_FORM_ID.getID(),
							Long.valueOf(parentFormID));
					if ((d.getFormID() <= 0L) && (d.getFormName() != null)) {
						Long formID = fMap.get(d.getFormName());
						if (formID != null) {
							d.setFormID(formID.longValue());
						}
					}
					if (dateFields.contains(d.getAttributeName())) {
						d.setAttributeValue(formattedDate(d
								.getAttributeValue()));
					}
					// Set row version
					d.setRowVer(this.rowVersion);
				}
				if (generateRecNum) {
					List<ChildRecord> cRecords = data.getChildData();
					for (ChildRecord r : cRecords) {
						List<ChildAttribute> attrs = r.getAttributes();
						long formID = attrs.get(0).getFormID();
						// Records of one form get consecutive numbers in list order. The form
						// comes from the record's first attribute, whose form ID was resolved from
						// its name in the loop above. With a stored maximum of 2 for form F, two
						// new records of F get 3 and 4.
						long nextRecNum = recNumMap.get(Long.valueOf(formID)).longValue();

						recNumMap.put(Long.valueOf(formID),
								Long.valueOf(nextRecNum + 1L));
						for (ChildAttribute attr : attrs) {
							attr.setRecordNumber(nextRecNum);
						}
					}
				}

				EntityTypeManagerHelper.addChildEntities(
						"AccessPolicyElement", peID,
						"AccessPolicyDefaultChildRecord", childData);
			}
		}
	}

	/*
	 * Adjust the priority for given policy object.
	 */
	private void adjustPriority(AccessPolicy policy, int lowestPriority) {
		// -1 (no priority) is left alone. Values below 1 become 1, and values above lowestPriority
		// become lowestPriority + 1. With lowestPriority 5, 0 becomes 1, 9 becomes 6 and 3 stays
		// 3.
		long priority = policy.getPriority();

		if (priority != -1) {
			if (priority < 1) {
				policy.setPriority(1);
			} else if (priority > lowestPriority) {
				policy.setPriority(lowestPriority + 1);
			}
		}
	}

	/*
	 * Update the policy based on the priority change.
	 */
	private synchronized void updatePolicyPriority(long policyID,
			long initialPriority, long endPriority, boolean increase)
			throws AccessPolicyServiceException {
		// The method is synchronized on this service instance, so two shifts through the same
		// instance do not interleave; calls through other instances are not serialized by it.
		DataSource ds = null;
		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			StringBuffer query = new StringBuffer();

			// Builds "POL_PRIORITY+1" or "-1" for the range given. The range is inclusive at both
			// ends, the given policy is excluded by key, and policies with priority -1 are not
			// touched. A range whose start is above its end updates nothing.
			query.append("UPDATE POL SET POL_PRIORITY=POL_PRIORITY");

			if (increase) {
				query.append('+');
			} else {
				query.append('-');
			}

			query.append("1 WHERE POL_PRIORITY >= ? AND POL_PRIORITY <= ? AND POL_KEY <> ? AND POL_PRIORITY <> -1");

			ds = Platform.getOperationalDS();
			conn = ds.getConnection();
			pstmt = conn.prepareStatement(query.toString());

			pstmt.setLong(1, initialPriority);
			pstmt.setLong(2, endPriority);
			pstmt.setLong(3, policyID);

			pstmt.executeUpdate();
		} catch (Exception e) {
			// Failures are logged and rethrown with the localized IAM-40302116 message carrying
			// the stack trace text; the original exception is not attached as the cause.
			Object[] params = { AccessPolicyUtil.getPrintableStackTrace(e) };

			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-40302116", params);

			String msg = LRB.DEFAULT.getString("IAM-40302116", params);
			throw new AccessPolicyServiceException(msg);
		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception e) {
					// Ignore
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					// Ignore
				}
			}
		}
	}

	/*
	 * Get the priority of the policy.
	 */
	private int getPriority(long policyID)
			throws AccessPolicyServiceException {
		// Gives 0 when the policy row is missing. Failures are rethrown with the IAM-40302115
		// message, which holds the policy ID and the stack trace text.
		int priority = 0;

		DataSource ds = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			String query = AccessPolicyUtil.getQuery(GET_POLICY_PRIORITY);

			ds = Platform.getOperationalDS();
			conn = ds.getConnection();
			pstmt = conn.prepareStatement(query);

			pstmt.setLong(1, policyID);

			rs = pstmt.executeQuery();

			if (rs.next()) {
				priority = rs.getInt(1);
			}
		} catch (Exception e) {
			Object[] params = { Long.valueOf(policyID),
					AccessPolicyUtil.getPrintableStackTrace(e) };

			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-40302115", params);

			String msg = LRB.DEFAULT.getString("IAM-40302115", params);

			throw new AccessPolicyServiceException(msg);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					// Ignore
				}
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception e) {
					// Ignore
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					// Ignore
				}
			}
		}

		return priority;
	}

	/*
	 * Get the display name of the owner of the policy.
	 */
	private String getOwnerDisplayName(AccessPolicy policy) {
		String name = null;

		AccessPolicy.OwnerType ownerType = policy.getOwnerType();
		String ownerID = policy.getOwnerId();

		// A display name is looked up only for USER and ROLE owners with both type and ID set. Any
		// lookup failure is logged as a warning under IAM-40302117, and null is returned.
		if ((ownerType != null) && (ownerID != null)) {
			try {
				// Get the display name of the user
				if (AccessPolicy.OwnerType.USER.getID().equals(
						ownerType.getID())) {
					UserManagerInternal userManager = Platform
							.getService(UserManagerInternal.class);

					Set<String> retAttrs = new HashSet<String>();
					retAttrs.add(UserManagerConstants.AttributeName.DISPLAYNAME
							.getId());
					User user = userManager.getDetails(ownerID, retAttrs, false);
					name = user.getDisplayName();
				} else if (AccessPolicy.OwnerType.ROLE.getID().equals(
						ownerType.getID())) {
					RoleManagerInternal roleManager = Platform
							.getService(RoleManagerInternal.class);
					Set<String> retAttrs = new HashSet<String>();
					retAttrs.add(RoleManagerConstants.RoleAttributeName.DISPLAY_NAME
							.getId());
					Role role = roleManager.getDetails(ownerID, retAttrs);
					name = role.getDisplayName();
				}
			} catch (Exception e) {
				Object[] params = { policy.getEntityId(),
						AccessPolicyUtil.getPrintableStackTrace(e) };

				AccessPolicyLog.LOGGER.log(Level.WARNING, "IAM-40302117", params);
			}
		}

		return name;
	}

	/*
	 * Mark the user so that all the policies he is member of will be evaluated soon, through the internal service
	 * (his evaluation profile is made when he has none; a user who doesn't exist is refused).
	 */
	private void flagUserForPolicyEvaluation(String userKey) throws Exception {
		// The internal service is obtained on every call, and its exceptions propagate to
		// evalutePoliciesForUser.
		Platform.getService(AccessPolicyServiceInternal.class)
				.setPolicyEvaluationRequiredForUser(userKey);
	}

	/*
	 * Get the ApplicationInstance object for given ID.
	 */
	private ApplicationInstance getApplicationInstance(long appInstanceID)
			throws AccessPolicyServiceException {
		ApplicationInstance appInstance = null;

		try {
			ApplicationInstanceService appInstanceService = Platform
					.getService(ApplicationInstanceService.class);

			appInstance = appInstanceService
					.findApplicationInstanceByKey(appInstanceID);

			// The not-found exception thrown here is caught by the catch below. Callers therefore
			// receive it wrapped in a second AccessPolicyServiceException, after both IAM-40302105
			// and IAM-40302106 are logged.
			if (appInstance == null) {
				AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-40302105",
						Long.valueOf(appInstanceID));

				String msg = LRB.DEFAULT.getString("IAM-40302105",
						new Object[] { Long.valueOf(appInstanceID) });
				throw new AccessPolicyServiceException(msg);
			} else {
				return appInstance;
			}
		} catch (Exception e) {
			AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-40302106",
					new Object[] { String.valueOf(appInstanceID),
							AccessPolicyUtil.getPrintableStackTrace(e) });

			throw new AccessPolicyServiceException(e);
		}
	}

	/*
	 * Increment the given row version by one in place; a missing, empty or
	 * overflowing row version yields eight zero bytes.
	 */
	private byte[] getRowVer(byte[] b) {
		// i counts how many bytes from the end have been tried for a carry, and position 0 is the
		// last byte. With a version ending in 0x01, 0xFF, the last byte wraps to 0 and carries,
		// and the byte before it becomes 0x02.
		int i = 1;
		byte[] rowver = null;
		rowver = b;
		if (rowver == null) {
			rowver = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		} else if (rowver.length == 0) {
			rowver = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		} else {
			boolean add = addOne(rowver, 0);
			while (add) {
				// A carry past the first byte means every byte was 0xFF and has wrapped to 0.
				if (rowver.length == i) {
					return new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
				}
				add = addOne(rowver, i++);

			}

		}
		return rowver;
	}

	private boolean addOne(byte[] poBytes, int pnPosition) {

		// The position counts from the end, so 0 addresses the last byte. Java bytes are signed,
		// so -1 is 0xFF, which wraps to 0 and reports a carry.
		pnPosition = poBytes.length - pnPosition;
		pnPosition--;
		if (poBytes[pnPosition] == -1) {
			poBytes[pnPosition] = 0;
			return true;
		}
		poBytes[pnPosition]++;
		return false;
	}

	final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();

	private static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			// Masking with 0xFF turns the signed byte into 0 to 255, and the high and low nibbles
			// index the table. So -1 becomes "FF" and 10 becomes "0A", giving two uppercase
			// characters per byte.
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	/* Get Row Version for Policy */

	private String getPolicyRowVersion(AccessPolicy policy) {
		// Returns the hex form of the policy's stored version plus one; a null or empty stored
		// version gives the hex form of eight zero bytes.
		byte[] b = policy.getRowVer();

		byte[] bb = getRowVer(b);

		String hh = bytesToHex(bb);

		return hh;

	}

	public void setName(String name) {
		System.out.println("********NAME*******"+name);
		this.name = name;
	}

	/* Get Row Version for Policy Element */

	private String getPolicyElementRowVersion(AccessPolicyElement element) {
		// Same increment-and-encode as getPolicyRowVersion, applied to an element's stored
		// version.
		byte[] b = element.getRowVer();

		byte[] bb = getRowVer(b);

		String hh = bytesToHex(bb);

		return hh;

	}

	/* Get Row Version for Record */

	private String getRecordRowVersion(Record rec) {
		// Same increment-and-encode, applied to a parent default record's stored version.
		byte[] b = rec.getRowVer();

		byte[] bb = getRowVer(b);

		String hh = bytesToHex(bb);

		return hh;

	}

	/* Get Row Version for Child Attribute */
	private String getChildAttributeRowVersion(ChildAttribute ca) {
		// Same increment-and-encode, applied to a child attribute's stored version.
		byte[] b = ca.getRowVer();

		byte[] bb = getRowVer(b);

		String hh = bytesToHex(bb);

		return hh;

	}

	/* Get Row version for the first time insert query */

	private String createRowVersion() {
		// Starting version for new rows: getRowVer(null) gives eight zero bytes, which are then
		// hex-encoded.
		byte[] b = getRowVer(null);

		String h = bytesToHex(b);

		return h;

	}

	/**
	 * Computed once when the service is constructed, and written on every new policy, element,
	 * record and child attribute. It is declared last, but field initializers run before the
	 * constructor body, so it is set before any method reads it.
	 */
	private String rowVersion = createRowVersion();
	
	private static String formattedDate(String currentDate) {
		// The output pattern is yyyy-MM-dd HH:mm:ss in the JVM's default time zone. A new
		// formatter is made per call, so no SimpleDateFormat instance, which is not thread-safe,
		// is shared.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// A purely numeric string is taken as epoch milliseconds; for example, 86400000 is one
			// day after the epoch and formats with a midnight time when the default zone is UTC.
			// Any other string raises NumberFormatException and falls through to shape detection.
			Long ts = new Long(currentDate);
			Date dt = new Date(ts);
			return sdf.format(dt);

		} catch (NumberFormatException e) {
			String formattedStr = "";
			try {
				// Unrecognized shapes and unparsable values come back unchanged. A null input
				// fails both the number parse and the pattern match, and also comes back as null.
				String dateFormat = getDateFormat(currentDate);
				if (dateFormat.equalsIgnoreCase("unsupported"))
					return currentDate;
				// The detected pattern reparses the value, so a value shaped like MM/dd/yyyy gains
				// a 00:00:00 time once reformatted.
				SimpleDateFormat sdff = new SimpleDateFormat(dateFormat);
				Date stringdate = sdff.parse(currentDate);
				formattedStr = sdf.format(stringdate);
				return formattedStr;
			} catch (Exception ee) {
				return currentDate;
			}
		} 
	}
	
	private static String getDateFormat(String dateString) {
		String dateFormat = "";

		// Patterns are tried in order, and the whole string must match. The first shape, three
		// non-digits, three non-digits, a two-digit day, a time, a three-letter zone and a
		// four-digit year, is what Date.toString() produces.
		if (Pattern
				.compile(
						"^(\\D{3}\\s\\D{3}\\s\\d{2}\\s\\d{2}:\\d{2}:\\d{2}\\s\\D{3}\\s\\d{4})$")
				.matcher(dateString).matches()) {
			dateFormat = "EEE MMM dd HH:mm:ss zzz yyyy";
		} else if (Pattern.compile("^(\\d{2}-\\d{2}-\\d{2}\\s\\d{2}:\\d{2}:\\d{2})$").matcher(dateString).matches()) {
			dateFormat = "dd-MM-yy HH:mm:ss";
		} else if (Pattern
				.compile("^(\\d{4}-\\d{2}-\\d{2}\\s\\d{2}:\\d{2}:\\d{2})$")
				.matcher(dateString).matches()) {
			// Upper-case HH reads hours on a 24-hour clock.
			dateFormat = "yyyy-MM-dd HH:mm:ss";
		} else if (Pattern.compile("^(\\d{2}/\\d{2}/\\d{4})$")
				.matcher(dateString).matches()) {
			// Slashes mean month first, while dashes with a four-digit year at the end mean day
			// first.
			dateFormat = "MM/dd/yyyy";
		} else if (Pattern.compile("^(\\d{4}-\\d{2}-\\d{2})$")
				.matcher(dateString).matches()) {
			dateFormat = "yyyy-MM-dd";
		} else if (Pattern.compile("^(\\d{2}-\\d{2}-\\d{4})$")
				.matcher(dateString).matches()) {
			dateFormat = "dd-MM-yyyy";
		} else
			dateFormat = "unsupported";
		return dateFormat;
	}
	
	
}
