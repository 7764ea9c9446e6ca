/*
 * Implements request profile create, search, get, modify and delete on top of the platform
 * orchestration engine and an EclipseLink session. Each of these five operations first asks
 * RequestProfileUtil whether the caller may perform the matching policy action; if not, it logs
 * and throws IAM-2090002 with the user id, the action and the resource. Writes run an
 * orchestration on the RequestProfile target, and modify and delete first confirm that the
 * caller's copy still matches the stored key and update time. Reads decrypt masked attributes in
 * place, then replace each entity list with the entities the catalog service knows, filling in
 * their names. Most failures are logged at SEVERE and rethrown as RequestProfileServiceException
 * carrying an IAM-209xxxx code.
 */
package oracle.iam.requestprofile.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.catalog.api.CatalogService;
import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.StaleDataException;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.kernel.vo.ToplinkOrchestration;
import oracle.iam.platform.tx.OIMTransactionCallback;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.requestprofile.api.RequestProfileService;
import oracle.iam.requestprofile.exception.RequestProfileServiceException;
import oracle.iam.requestprofile.resources.LRB;
import oracle.iam.requestprofile.util.RequestProfileUtil;
import oracle.iam.requestprofile.vo.RequestProfile;
import oracle.iam.requestprofile.vo.RequestProfileEntity;
import oracle.iam.requestprofile.vo.RequestProfileEntityAttribute;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

public class RequestProfileServiceImpl implements RequestProfileService {

	/**
	 * Catalog service used by getEntityDetails to resolve entity names in bulk; it is fetched
	 * once, when the instance is constructed.
	 */
	CatalogService catalogService = Platform.getService(CatalogService.class);

	/**
	 * Policy actions passed to the authorization check, and echoed in the IAM-2090002 error data
	 * when that check fails.
	 */
	private static final PolicyConstants.Actions CREATE = PolicyConstants.RequestProfileActions.CREATE;

	private static final PolicyConstants.Actions DELETE = PolicyConstants.RequestProfileActions.DELETE;

	private static final PolicyConstants.Actions MODIFY = PolicyConstants.RequestProfileActions.MODIFY;

	private static final PolicyConstants.Resources REQUEST_PROFILE = PolicyConstants.Resources.REQUEST_PROFILE;

	private static final PolicyConstants.Actions SEARCH = PolicyConstants.RequestProfileActions.VIEW_SEARCH;

	public enum SortOrder {
		ASCENDING, DESCENDING;
	}

	/**
	 * Returns the session's active unit of work when there is one, so a read inside an ongoing
	 * transaction joins it; otherwise it acquires a new one from the session.
	 */
	private static UnitOfWork getUnitOfWork(Session session) {

		UnitOfWork work = session.getActiveUnitOfWork();

		if (work == null) {
			work = session.acquireUnitOfWork();

		}

		return work;

	}

	/**
	 * Checks run in this order: non-empty entities, CREATE authorization, name validation, then a
	 * CREATE orchestration with the profile under the "requestProfile" parameter. The
	 * RequestProfile the orchestration yields is returned.
	 */
	@Override
	public RequestProfile createRequestProfile(RequestProfile profile) throws RequestProfileServiceException {

		// An empty or missing entity list is rejected with IAM-2090011 before authorization is
		// checked, and this error is not logged.
		if (profile.getEntities() == null || profile.getEntities().size() == 0) {

			String errorCode = "IAM-2090011";
			Serializable[] errorData = { profile.getProfileName() };
			String errorMessage = LRB.DEFAULT.getString("IAM-2090011", errorData);
			throw new RequestProfileServiceException(errorCode, errorMessage, errorData);

		}

		boolean isAuthorized = RequestProfileUtil.getInstance().checkAuthorization(CREATE);
		if (isAuthorized) {

			boolean isValid = validateRequestProfile(profile);
			if (isValid) {

				try {
					OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
					OrchestrationTarget target = new ToplinkOrchestration(RequestProfile.class);
					Orchestration orchChange = new Orchestration("CREATE", true, target);

					orchChange.addParameter("requestProfile", profile);

					OrchestrationResult result = engine.orchestrate(orchChange);

					RequestProfile createdProfile = null;

					// Only a RequestProfile result counts as success. Any other value,
					// Serializable or not, is treated as a failure and reported with the profile
					// name and that value.
					if (result.getResult() instanceof RequestProfile) {
						createdProfile = (RequestProfile) result.getResult();

					} else if (result.getResult() instanceof Serializable) {

						Serializable[] param = { profile.getProfileName(), (Serializable) result.getResult() };
						RequestProfileLogger.LOGGER.log(Level.SEVERE, "IAM-2090001", param);

						String message = LRB.DEFAULT.getString("IAM-2090001", param);
						throw new RequestProfileServiceException("IAM-2090001", message, param);

					} else {

						Object[] param = { profile.getProfileName(), result.getResult() };
						RequestProfileLogger.LOGGER.log(Level.SEVERE, "IAM-2090001", param);

						String message = LRB.DEFAULT.getString("IAM-2090001", param);
						throw new RequestProfileServiceException(message);

					}

					return createdProfile;

				} catch (Exception e) {

					// This catch also receives the exceptions thrown by the two failure branches
					// above, so every failure inside the try reaches the caller as IAM-2090001,
					// with that exception's message as the second parameter.
					Serializable[] param = { profile.getProfileName(), e.getMessage() };
					RequestProfileLogger.LOGGER.log(Level.SEVERE, "IAM-2090001", param);

					String message = LRB.DEFAULT.getString("IAM-2090001", param);
					throw new RequestProfileServiceException("IAM-2090001", message, param);

				}

			} else {

				// Name validation failed; the error data holds only the profile name.
				String errorCode = "IAM-2090003";
				String[] errorData = { profile.getProfileName() };
				String errorMessage = LRB.DEFAULT.getString(errorCode, errorData);
				RequestProfileLogger.LOGGER.log(Level.SEVERE, errorCode, errorData);
				throw new RequestProfileServiceException(errorCode, errorMessage, errorData);

			}

		} else {

			// Authorization was denied; the error data names the current OIM user, the CREATE
			// action and the request profile resource.
			String loggedUserId = oracle.iam.platform.context.ContextManager.getOIMUser();

			String errorCode = "IAM-2090002";
			Serializable[] errorData = { loggedUserId, (Serializable) CREATE, REQUEST_PROFILE };
			String errorMessage = LRB.DEFAULT.getString(errorCode, errorData);
			RequestProfileLogger.LOGGER.log(Level.SEVERE, errorCode, errorData);
			throw new RequestProfileServiceException(errorCode, errorMessage, errorData);

		}

	}

	/**
	 * Finds profiles whose name matches a wildcard pattern, ignoring case. It can limit the
	 * fetched attributes and apply paging and sorting from the filter map. Each hit is decrypted,
	 * and its entities are resolved against the catalog before the list is returned.
	 */
	@Override
	public List<RequestProfile> searchRequestProfiles(String profileNamePattern, Set<String> requestedAttributes,
			Map<String, String> filter) throws RequestProfileServiceException {

		boolean isAuthorized = RequestProfileUtil.getInstance().checkAuthorization(SEARCH);
		if (isAuthorized) {

			// Turns the caller's '*' wildcard into SQL '%' and uppercases it to match the
			// uppercased column, so "emp*" becomes "EMP%". An empty pattern becomes "%" and
			// matches every profile. The pattern must be non-null, since it is dereferenced before
			// the try.
			profileNamePattern = profileNamePattern.replace('*', '%');
			profileNamePattern = profileNamePattern.toUpperCase();

			if (profileNamePattern.equals("")) {
				profileNamePattern = "%";
			}

			try {

				Session session = Platform.getToplinkSession();

				ExpressionBuilder builder = new ExpressionBuilder();

				Expression expression = builder.get("profileName").toUpperCase().like(profileNamePattern);

				ReadAllQuery profileQuery = new ReadAllQuery(RequestProfile.class);

				if (expression != null) {
					profileQuery.setSelectionCriteria(expression);
				}

				profileQuery.setShouldCacheStatement(false);

				// When specific attributes are requested, only those are read, as partial objects.
				// The query does not maintain the cache, so these partial objects are not placed
				// there.
				if (requestedAttributes != null && requestedAttributes.size() > 0) {

					populateReturnAttributes(profileQuery, requestedAttributes);

					profileQuery.dontMaintainCache();

				}

				if (filter != null && filter.size() > 0) {

					// Start Row and End Row are parsed with Integer.valueOf. A non-numeric value
					// throws NumberFormatException, which the catch below reports as IAM-2090008.
					if (filter.get("Start Row") != null && !filter.get("Start Row").toString().equals("")) {
						int minIndex = Integer.valueOf(filter.get("Start Row"));
						profileQuery.setFirstResult(minIndex);

					}
					if (filter.get("End Row") != null && !filter.get("End Row").toString().equals("")) {
						int maxIndex = Integer.valueOf(filter.get("End Row"));
						profileQuery.setMaxRows(maxIndex);

					}
					// With a filter present, an ordering is added only when Sort Order is set:
					// exactly "DESCENDING" sorts descending, and any other non-empty value sorts
					// ascending. Sort By names the attribute and defaults to profileKey; with no
					// Sort Order, no ordering is added at all.
					if (filter.get("Sort By") != null && !filter.get("Sort By").toString().equals("")) {

						String sortby = filter.get("Sort By").toString();
						if (filter.get("Sort Order") != null && !filter.get("Sort Order").toString().equals("")) {
							if ("DESCENDING".equals(filter.get("Sort Order"))) {
								profileQuery.addDescendingOrdering(sortby);
							} else {
								profileQuery.addAscendingOrdering(sortby);
							}
						}

					} else {
						String sortby = "profileKey";
						if (filter.get("Sort Order") != null && !filter.get("Sort Order").toString().equals("")) {
							if ("DESCENDING".equals(filter.get("Sort Order"))) {
								profileQuery.addDescendingOrdering(sortby);
							} else {
								profileQuery.addAscendingOrdering(sortby);
							}
						}

					}

				} else {

					// With no filter, results are ordered by profileKey ascending.
					profileQuery.addAscendingOrdering("profileKey");

				}

				List<RequestProfile> requestProfiles = null;

				// Read through a separate unit of work so the results are working copies and the
				// changes below do not reach the objects held in the shared cache.
				UnitOfWork work = session.acquireUnitOfWork();

				requestProfiles = (List<RequestProfile>) work.executeQuery(profileQuery);

				for (RequestProfile profile : requestProfiles) {

					// Decrypts masked attributes first, then swaps the entity list for the
					// catalog-resolved entities; both steps alter the returned objects.
					populateReqProfileData(profile);

					if (profile.getEntities() != null && profile.getEntities().size() > 0) {

						getEntityDetails(profile);
					}

				}

				// The list returned after this release still holds the objects read through this
				// unit of work.
				work.release();

				return requestProfiles;

			} catch (Exception e) {

				// A failure in the query, the paging parse or entity resolution ends here and is
				// reported with the translated pattern, not the caller's original one.
				String errorCode = "IAM-2090008";
				Serializable[] errorData = { profileNamePattern, e.getMessage() };
				String errorMessage = LRB.DEFAULT.getString(errorCode, errorData);
				RequestProfileLogger.LOGGER.log(Level.SEVERE, errorCode, errorData);
				throw new RequestProfileServiceException(errorCode, errorMessage, errorData);
			}
		}

		else {

			String loggedUserId = oracle.iam.platform.context.ContextManager.getOIMUser();

			String errorCode = "IAM-2090002";
			Serializable[] errorData = { loggedUserId, (Serializable) SEARCH, REQUEST_PROFILE };
			String errorMessage = LRB.DEFAULT.getString(errorCode, errorData);
			RequestProfileLogger.LOGGER.log(Level.SEVERE, errorCode, errorData);
			throw new RequestProfileServiceException(errorCode, errorMessage, errorData);

		}

	}

	/**
	 * Registers each requested attribute name on the query, so that only those attributes are
	 * read.
	 */
	private void populateReturnAttributes(ReadAllQuery profileQuery, Set<String> requestedAttributes) {

		Iterator<String> iter = requestedAttributes.iterator();
		while (iter.hasNext()) {

			String attribute = iter.next();
			profileQuery.addPartialAttribute(attribute);

		}

	}

	/**
	 * Checks run in this order: non-empty entities (IAM-2090012, not logged), MODIFY
	 * authorization, stale-data check, name validation, then a MODIFY orchestration. The resulting
	 * profile passes through getEntityDetails so its entities carry catalog names.
	 */
	@Override
	public RequestProfile modifyRequestProfile(RequestProfile profile) throws RequestProfileServiceException {

		if (profile.getEntities() == null || profile.getEntities().size() == 0) {

			Serializable[] param = { profile.getProfileName() };
			throw new RequestProfileServiceException("IAM-2090012",
					LRB.DEFAULT.getString("IAM-2090012", param), param);

		}

		boolean isAuthorized = RequestProfileUtil.getInstance().checkAuthorization(MODIFY);
		if (isAuthorized) {

			// verifyStaleData runs outside the try, so a StaleDataException reaches the caller
			// unchanged rather than wrapped as IAM-2090006.
			verifyStaleData(profile);

			boolean isValid = validateRequestProfile(profile);
			if (isValid) {

				try {

					OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
					OrchestrationTarget target = new ToplinkOrchestration(RequestProfile.class);
					Orchestration orchChange = new Orchestration("MODIFY", true, target);
					orchChange.addParameter("requestProfile", profile);

					OrchestrationResult result = engine.orchestrate(orchChange);

					RequestProfile modifiedProfile = null;
					// As in create, only a RequestProfile result counts as success. The catch
					// below rewraps the branch errors, and any CatalogException from
					// getEntityDetails, as IAM-2090006.
					if (result.getResult() instanceof RequestProfile) {
						modifiedProfile = (RequestProfile) result.getResult();

					} else if (result.getResult() instanceof Serializable) {

						String errorCode = "IAM-2090006";
						Serializable[] errorData = { profile.getProfileName(), (Serializable) result.getResult() };
						String errorMessage = LRB.DEFAULT.getString(errorCode, errorData);

						RequestProfileLogger.LOGGER.log(Level.SEVERE, errorCode, errorData);
						throw new RequestProfileServiceException(errorCode, errorMessage, errorData);
					} else {

						String errorCode = "IAM-2090006";
						Object[] errorData = { profile.getProfileName(), result.getResult() };
						String errorMessage = LRB.DEFAULT.getString(errorCode, errorData);

						RequestProfileLogger.LOGGER.log(Level.SEVERE, errorCode, errorData);
						throw new RequestProfileServiceException(errorMessage);

					}
					RequestProfile updatedProfile = getEntityDetails(modifiedProfile);
					return updatedProfile;

				} catch (Exception e) {

					String errorCode = "IAM-2090006";
					Serializable[] errorData = { profile.getProfileName(), e.getMessage() };
					String errorMessage = LRB.DEFAULT.getString(errorCode, errorData);

					RequestProfileLogger.LOGGER.log(Level.SEVERE, errorCode, errorData);
					throw new RequestProfileServiceException(errorCode, errorMessage, errorData);

				}

			} else {

				String errorCode = "IAM-2090003";
				Serializable[] errorData = { profile.getProfileName() };
				String errorMessage = LRB.DEFAULT.getString(errorCode, errorData);
				RequestProfileLogger.LOGGER.log(Level.SEVERE, errorCode, errorData);
				throw new RequestProfileServiceException(errorCode, errorMessage, errorData);

			}

		} else {

			String loggedUserId = oracle.iam.platform.context.ContextManager.getOIMUser();

			String errorCode = "IAM-2090002";
			Serializable[] errorData = { loggedUserId, (Serializable) MODIFY, REQUEST_PROFILE };
			String errorMessage = LRB.DEFAULT.getString(errorCode, errorData);
			RequestProfileLogger.LOGGER.log(Level.SEVERE, errorCode, errorData);
			throw new RequestProfileServiceException(errorCode, errorMessage, errorData);

		}

	}

	/**
	 * After DELETE authorization and the stale-data check, only the profile key is passed to the
	 * DELETE orchestration. Unlike create and modify, there is no entity check or name validation.
	 */
	@Override
	public void deleteRequestProfile(RequestProfile profile) throws RequestProfileServiceException {

		boolean isAuthorized = RequestProfileUtil.getInstance().checkAuthorization(DELETE);
		if (isAuthorized) {

			verifyStaleData(profile);

			OrchestrationResult result;
			try {

				OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
				OrchestrationTarget target = new ToplinkOrchestration(RequestProfile.class);
				Orchestration orchChange = new Orchestration("DELETE", true, target);

				orchChange.addParameter("profileKey", profile.getProfileKey());
				result = engine.orchestrate(orchChange);

			} catch (Exception e) {

				String errorCode = "IAM-2090004";
				Serializable[] errorData = { profile.getProfileName(), e.getMessage() };
				String errorMessage = LRB.DEFAULT.getString(errorCode, errorData);
				RequestProfileLogger.LOGGER.log(Level.SEVERE, errorCode, errorData);
				throw new RequestProfileServiceException(errorCode, errorMessage, errorData);

			}

			// Only a null result counts as a successful delete; any other value becomes
			// IAM-2090009. This check sits outside the try, so it is not rewrapped as IAM-2090004.
			if (result.getResult() != null) {

				String errorCode = "IAM-2090009";
				Serializable[] errorData = { profile.getProfileName() };
				String errorMessage = LRB.DEFAULT.getString(errorCode, errorData);
				RequestProfileLogger.LOGGER.log(Level.SEVERE, errorCode, errorData);
				throw new RequestProfileServiceException(errorCode, errorMessage, errorData);

			}

		} else {

			String loggedUserId = oracle.iam.platform.context.ContextManager.getOIMUser();

			String errorCode = "IAM-2090002";
			Serializable[] errorData = { loggedUserId, (Serializable) DELETE, REQUEST_PROFILE };
			String errorMessage = LRB.DEFAULT.getString(errorCode, errorData);
			RequestProfileLogger.LOGGER.log(Level.SEVERE, errorCode, errorData);
			throw new RequestProfileServiceException(errorCode, errorMessage, errorData);

		}

	}

	/**
	 * Reads one profile by name in its own transaction, then decrypts it and resolves its
	 * entities. Returns null when no profile has that name; any failure becomes IAM-2090007.
	 */
	@Override
	public RequestProfile getRequestProfile(String profileName) throws RequestProfileServiceException {

		boolean isAuthorized = RequestProfileUtil.getInstance().checkAuthorization(SEARCH);
		if (isAuthorized) {

			try {

				RequestProfile requestProfile = getRequestProfileClone(profileName);
				RequestProfile updatedProfile = null;

				if (requestProfile != null) {

					populateReqProfileData(requestProfile);

					updatedProfile = getEntityDetails(requestProfile);

				}
				return updatedProfile;

			} catch (Exception e) {

				String errorCode = "IAM-2090007";
				Serializable[] errorData = { profileName, e.getMessage() };
				String errorMessage = LRB.DEFAULT.getString(errorCode, errorData);
				RequestProfileLogger.LOGGER.log(Level.SEVERE, errorCode, errorData);
				throw new RequestProfileServiceException(errorCode, errorMessage, errorData);

			}

		} else {

			String loggedUserId = oracle.iam.platform.context.ContextManager.getOIMUser();

			String errorCode = "IAM-2090002";
			// The denial data names the action as the string "GET", although the check above used
			// the SEARCH action.
			Serializable[] errorData = { loggedUserId, "GET", REQUEST_PROFILE };
			String errorMessage = LRB.DEFAULT.getString(errorCode, errorData);
			RequestProfileLogger.LOGGER.log(Level.SEVERE, errorCode, errorData);
			throw new RequestProfileServiceException(errorCode, errorMessage, errorData);

		}

	}

	/**
	 * Reads the profile in a new transaction through the unit of work from getUnitOfWork. The name
	 * is compared with equal, without the uppercasing that searchRequestProfiles applies.
	 */
	public RequestProfile getRequestProfileClone(final String profileName) {

		OIMTransactionManager txManager = Platform.getOIMTransactionManager();

		// REQUIRES_NEW is set on the transaction manager before executing, so the read runs in its
		// own transaction, apart from any transaction the caller holds.
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

		return (RequestProfile) txManager.executeTransaction(new OIMTransactionCallback<RequestProfile>() {

			@Override
			public RequestProfile process(TransactionStatus txStatus) throws Throwable {

				RequestProfile profile = null;

				try {

					Session session = Platform.getToplinkSession();

					ExpressionBuilder builder = new ExpressionBuilder();

					Expression expression = builder.get("profileName").equal(profileName);

					UnitOfWork work = RequestProfileServiceImpl.getUnitOfWork(session);

					// readObject returns null when no row matches. writeChanges then flushes this
					// unit of work's pending changes into the transaction.
					profile = (RequestProfile) work.readObject(RequestProfile.class, expression);
					work.writeChanges();

					return profile;

				} catch (Exception e) {

					// Marks the transaction for rollback and rethrows the message inside a
					// RequestProfileServiceException. getRequestProfile catches whatever leaves
					// executeTransaction and reports it as IAM-2090007.
					txStatus.setRollbackOnly();

					throw new RequestProfileServiceException(e.getMessage());

				}

			}

		});

	}

	@Override
	public RequestProfile deleteEntitiesFromRequestProfiles(RequestProfileEntity reqProfileEntity) {

		return null;

	}

	/**
	 * The only rule checked is that the profile name has no special characters, as judged by
	 * RequestProfileUtil. A false result makes callers throw IAM-2090003.
	 */
	private boolean validateRequestProfile(RequestProfile profile) {

		// Check valid Profile name
		if (RequestProfileUtil.getInstance().hasSpecialCharacters(profile.getProfileName()))

			return false;

		return true;

	}

	/**
	 * Reads the stored profile matching both the caller's profileKey and updatedOn. If no row
	 * matches, it throws StaleDataException with IAM-2090005; this must be unchecked, since the
	 * method declares no throws clause. Example: the caller read key 5 with updatedOn T1, but the
	 * row now holds T2, so the (5, T1) query finds nothing and the exception is thrown.
	 */
	private void verifyStaleData(RequestProfile profile) {

		Session session = Platform.getToplinkSession();

		ExpressionBuilder builder = new ExpressionBuilder();

		Expression nameExpression = builder.get("profileKey").equal(profile.getProfileKey());
		Expression timeStampExpression = builder.get("updatedOn").equal(profile.getUpdatedOn());
		Expression expression = nameExpression.and(timeStampExpression);

		RequestProfile reqProfile = (RequestProfile) session.readObject(RequestProfile.class, expression);

		if (reqProfile == null) {

			String errorCode = "IAM-2090005";
			String[] errorData = { profile.getProfileName() };
			String errorMessage = LRB.DEFAULT.getString(errorCode, new Object[] { profile.getProfileName() });
			RequestProfileLogger.LOGGER.log(Level.SEVERE, errorCode, profile.getProfileName());
			StaleDataException se = new StaleDataException(errorCode, errorMessage, errorData);
			throw se;

		}

	}

	/**
	 * Walks entities, their attributes and one level of child attributes, decrypting each masked
	 * attribute in place through RequestProfileUtil. A null or empty list at any level is skipped,
	 * but a parent whose hasChild is true must return a non-null child list.
	 */
	private void populateReqProfileData(RequestProfile requestProfile) {

		List<RequestProfileEntity> entities = requestProfile.getEntities();

		if (entities != null && entities.size() > 0) {

			for (RequestProfileEntity entity : entities) {

				List<RequestProfileEntityAttribute> entityAttributes = entity.getAttributes();

				if (entityAttributes != null && entityAttributes.size() > 0) {

					for (RequestProfileEntityAttribute attribute : entityAttributes) {

						if (attribute.isMasked()) {
							RequestProfileUtil.getInstance().decryptAttribute(attribute);
						}

						if (attribute.hasChild()) {

							List<RequestProfileEntityAttribute> childAttributes = attribute.getChildAttributes();

							for (RequestProfileEntityAttribute childAttr : childAttributes) {

								// The return value is unused; the getter is called only for the
								// effect of the call itself.
								childAttr.getParentEntityAttribute();

								if (childAttr.isMasked()) {
									RequestProfileUtil.getInstance().decryptAttribute(childAttr);
								}

							}

						}

						// Same as above: the result is discarded.
						attribute.getProfileEntity();

					}

				}

				// Same as above: the result is discarded.
				entity.getRequestProfile();

			}

		}

	}

	/**
	 * Resolves entity names with a single bulk catalog call that covers every entity id and type.
	 * It then keeps only the entities whose id equals some catalog item's entity key.
	 */
	private RequestProfile getEntityDetails(RequestProfile requestProfile) throws CatalogException {

		List<RequestProfileEntity> entities = requestProfile.getEntities();

		if (entities == null || entities.size() == 0) {
			return requestProfile;
		}

		List<RequestProfileEntity> updatedEntities = new ArrayList<>();
		List<String> entityIds = new ArrayList<>();

		List<OIMType> oimTypes = new ArrayList<>();

		for (RequestProfileEntity entity : entities) {
			entityIds.add(entity.getEntityID());
			// OIMType.valueOf needs the entity type to be exactly the name of an OIMType constant;
			// otherwise it throws IllegalArgumentException, which each caller reports under its
			// own error code.
			oimTypes.add(OIMType.valueOf(entity.getEntityType()));

		}

		List<Catalog> catalogItems = catalogService.getCatalogItemDetailsInBulk(null, entityIds, oimTypes);

		// Keeps the profile's entity order, and the first catalog item with a matching key
		// supplies the name. Example: entities A, B and C, with the catalog returning items for C
		// and A, become the list [A, C] with names set, and B is dropped.
		for (RequestProfileEntity entity : entities) {
			for (Catalog catalog : catalogItems) {
				if (catalog.getEntityKey().equals(entity.getEntityID())) {

					entity.setEntityName(catalog.getEntityName());
					updatedEntities.add(entity);
					break;
				}
			}
		}

		// Replaces the entity list on the passed profile itself, so the argument is changed as
		// well as returned.
		requestProfile.setEntities(updatedEntities);

		return requestProfile;
	}

}
