/*
 * Keeps catalog entries for roles in step with role create, modify and delete events, for single
 * and bulk orchestrations. Both execute methods act only on the three supported operations: they
 * build or adjust a Catalog item per role and pass it to HarvestCatalog with the matching
 * Operation. In the bulk path, populateCatalogitem asks checkIfKeyIsOIMRoles, which compares the
 * role's category key with the key of the 'OIM Roles' category in ROLE_CATEGORY. That check can
 * rewrite the operation through a shared list, so a MODIFY becomes a catalog DELETE or CREATE.
 * isRolePresentInCatalog merges stored catalog values into incoming ones, and isApplicable skips
 * roles whose data level is 1.
 */
package oracle.iam.catalog.impl;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.catalog.api.CatalogService;
import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.harvest.api.HarvestCatalog;
import oracle.iam.catalog.harvest.factory.CatalogableFactory;
import oracle.iam.catalog.repository.DBRepository;
import oracle.iam.catalog.util.Utility;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.MetaData;
import oracle.iam.catalog.vo.Result;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.platform.utils.vo.Operation;

/**
 * Event handler for Roles for catalog synchronization. <br>
 *
 */
public class CatalogRoleSynchronizationHandler implements PostProcessHandler,
		ConditionalEventHandler {

	/**
	 * Operation names accepted by both execute methods; any other operation leaves the catalog
	 * untouched and returns an empty result.
	 */
	private static Set<String> operationsSupported;
	
	static {
		// Filled once at class load and only read afterwards.
		operationsSupported = new HashSet<String>();
		operationsSupported.add("CREATE");
		operationsSupported.add("MODIFY");
		operationsSupported.add("DELETE");
	}


	/**
	 * No handler parameters are used.
	 */
	public void initialize(HashMap<String, String> parameters) {
	}
	

	

	/**
	 * Defaults to true and turns false only when the role's data level attribute reads 1. If the
	 * role lookup throws, a warning is logged and true is kept, so the handler still runs.
	 */
	public boolean isApplicable(AbstractGenericOrchestration orchestration) {

		boolean isApplicable = true;

		String roleKey = orchestration.getTarget().getEntityId();
		EntityManager entityManager = Platform
				.getService(EntityManager.class);
		try {
			Entity role = entityManager.findEntity("Role", roleKey); // data
																		// level
																		// - 1
																		// for
																		// hidden
																		// roles,
																		// data
																		// level
																		// 0 for
																		// normal
																		// roles
			Long dataLevel = (Long) role.getAttribute(RoleManagerConstants.RoleAttributeName.DATA_LEVEL.getId());
			// Comparing through toString makes a Long value of 1 match; null or any other level
			// keeps the handler applicable.
			if (dataLevel != null && dataLevel.toString().equals("1")) {
				isApplicable = false;
			}
		} catch (Exception e) {
			// The role key and the exception text are passed as parameters of the logged message
			// code.
			CatalogLog.LOGGER.logp(Level.WARNING, getClass().toString(),
					"isApplicable", "IAM-7130131", new Object[] { roleKey,
							e.toString() });
		}

		return isApplicable;
	}

	/**
	 * Cancelling is not supported, so this always returns false.
	 */
	public boolean cancel(long l, long l2,
			AbstractGenericOrchestration orchestration) {

		return false;
	}

	/**
	 * No compensation step: catalog changes made by execute are not undone here.
	 */
	public void compensate(long l, long l2,
			AbstractGenericOrchestration orchestration) {

		
	}

	/**
	 * Single-event path. The catalog comes from the orchestration parameters under "Catalog
	 * Attributes". A CatalogException is rethrown as EventFailedException so the orchestration
	 * fails. The harvest Result is not passed on, and an empty EventResult is returned.
	 */
	@SuppressWarnings({"unchecked" })
	public EventResult execute(long processId,
			long l2, Orchestration orch) {

		HashMap<String, Serializable> roleParameter = orch.getParameters();
		Catalog catalog = (Catalog) roleParameter.get("Catalog Attributes");
		String operation = orch.getOperation();
		String roleID = orch.getTarget().getEntityId();
		if (operationsSupported.contains(operation)) {
			try {
				synchCatalogitem(catalog, roleParameter, operation, roleID);
			} catch (CatalogException e) {
				throw new EventFailedException(e.getMessage(), e);
			}
		}

		return new EventResult();
	}

	/**
	 * Decides whether a role needs no catalog work and, for MODIFY, may rewrite the operation.
	 * oper is in/out: its first element is the current operation, and a new value is inserted at
	 * index 0, so later reads of oper.get(0) see the rewrite. Returns true only for CREATE of a
	 * role in the OIM Roles category; every other path returns false.
	 */
	private boolean checkIfKeyIsOIMRoles(Long roleCategoryKey,
			List<String>oper, String roleKey, List<Integer> deleted, Catalog catalog) {
		String operation = oper.get(0);
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		boolean isNewRoleKeyOimRoles = false;
		try {
			con = Platform.getOperationalDS().getConnection();
			// One row is expected, and its key is compared as a string with roleCategoryKey, so a
			// stored "3" matches a key of 3L.
			stmt = con
					.prepareStatement("select ROLE_CATEGORY_KEY from ROLE_CATEGORY where role_category_NAME='OIM Roles'");
			resultSet = stmt.executeQuery();

			if (resultSet != null) {
				resultSet.next();
				if (resultSet.getString("ROLE_CATEGORY_KEY").equals(
						roleCategoryKey.toString())) {
					isNewRoleKeyOimRoles = true;
				}
			}
			// Outcomes: CREATE in OIM Roles gives true (skip). MODIFY with a stored entry and an
			// OIM Roles key becomes DELETE. MODIFY with a stored entry and another key adds 0 to
			// deleted and stays MODIFY. MODIFY without an entry and an OIM Roles key stays as is.
			// MODIFY without an entry and another key becomes CREATE. DELETE, and CREATE outside
			// OIM Roles, fall through to false.
			if ("CREATE".equalsIgnoreCase(operation) && isNewRoleKeyOimRoles) {
				// create event doesn't require further processing
				return true;
			} else if ("MODIFY".equalsIgnoreCase(operation)) {
				if (isRolePresentInCatalog(roleKey, catalog)) {
					if (isNewRoleKeyOimRoles) {
						operation = "DELETE";
						oper.add(0, operation);
						return false;
					}
					deleted.add(new Integer(0));
					return false; // gets populated under populateCatalogItem(...)
				} else {
					if (isNewRoleKeyOimRoles) {
						return false;
					}
					operation = "CREATE";
					oper.add(0, operation);
					return false; // gets populated under populateCatalogItem(...)
				}
			}
		} catch (SQLException e) {
			// An SQL failure fails the event. The finally block still closes the result set,
			// statement and connection, and ignores each close error so the later closes still
			// run.
			throw new EventFailedException(e.getMessage());
		} finally {
			if (null != resultSet) {
				try {
					resultSet.close();
				} catch (SQLException e) {
					// server problem: is there anything to do about this?
				}
			}
			if (null != stmt) {
				try {
					stmt.close();
				} catch (SQLException e) {
					// server problem: is there anything to do about this?
				}
			}
			if (null != con) {
				try {
					con.close();
				} catch (SQLException e) {
					// server problem: is there anything to do about this?
				}
			}
		}
		return false;
	}

	
	/**
	 * Returns true when a stored entry exists for the role, deleted ones included, with a non-null
	 * entity display name. As a side effect, every field the incoming catalog left null is filled
	 * from the stored entry, so a partial update does not clear values. A CatalogException from
	 * the repository is swallowed and reported as not present.
	 */
	private boolean isRolePresentInCatalog(String roleKey, Catalog newCatalog) {

		CatalogService catalogService = Platform
				.getService(CatalogService.class);
		boolean populateEntityFields = false;
		try {
			DBRepository dbRepository = new DBRepository();

			Catalog oldCatalog = dbRepository
					.getCatalogDetailsForDeletedItemsAsWell(null, roleKey,
							OIMType.Role);
			if (oldCatalog != null && oldCatalog.getEntityDisplayName() != null) {

				// A null incoming catalog is replaced by a new object, which is also filled from
				// the role data once the merge is done.
				if (newCatalog == null) {
					newCatalog = new Catalog();
					populateEntityFields = true;
				}
		
				
				
				// Id and update date always come from the stored entry, so the harvest addresses
				// the existing row.
				newCatalog.setId(oldCatalog.getId());
				newCatalog.setUpdateDate(oldCatalog.getUpdateDate());
				newCatalog
						.setAuditObjectives(newCatalog.getAuditObjectives() != null ? newCatalog
								.getAuditObjectives() : oldCatalog
								.getAuditObjectives());
				// The risk score update time is stamped only when a new risk value is given and
				// it differs from the stored one.
				if (newCatalog.getItemRisk() != null
						&& !newCatalog.getItemRisk().equals(oldCatalog.getItemRisk())) {
					newCatalog.setRiskScoreUpdateTime(new Date());
				}
				newCatalog
						.setItemRisk(newCatalog.getItemRisk() != null ? newCatalog
								.getItemRisk() : oldCatalog.getItemRisk());
				newCatalog
						.setFulFillMentUser(newCatalog.getFulFillMentUser() != null ? newCatalog
								.getFulFillMentUser() : oldCatalog
								.getFulFillMentUser());
				newCatalog
						.setCertifierUser(newCatalog.getCertifierUser() != null ? newCatalog
								.getCertifierUser() : oldCatalog
								.getCertifierUser());
				newCatalog
						.setApproverUser(newCatalog.getApproverUser() != null ? newCatalog
								.getApproverUser() : oldCatalog
								.getApproverUser());
				newCatalog.setFulFillMentRole(newCatalog.getFulFillMentRole() != null ? newCatalog
						.getFulFillMentRole() : oldCatalog.getFulFillMentRole());
				newCatalog.setApproverRole(newCatalog.getApproverRole() != null ? newCatalog
						.getApproverRole() : oldCatalog.getApproverRole());
				newCatalog.setCertifierRole(newCatalog.getCertfierRole() != null ? newCatalog
						.getCertfierRole() : oldCatalog.getCertfierRole());
				newCatalog
						.setCategoryName(newCatalog.getCategoryName() != null ? newCatalog
								.getCategoryName() : oldCatalog
								.getCategoryName());
				newCatalog
						.setUserDefinedTags(newCatalog.getUserDefinedTags() != null ? newCatalog
								.getUserDefinedTags() : oldCatalog
								.getUserDefinedTags());
				// For these booleans, differing values take the incoming one, and equal values are
				// the same anyway, so the incoming value always wins: new false with old true
				// gives false.
				newCatalog.setRequestable(newCatalog.isRequestable() != oldCatalog
						.isRequestable() ? newCatalog.isRequestable()
						: oldCatalog.isRequestable());
				newCatalog.setAuditable(newCatalog.isAuditable() != oldCatalog
						.isAuditable() ? newCatalog.isAuditable() : oldCatalog
						.isAuditable());
				newCatalog.setCertifiable(newCatalog.isCertifiable() != oldCatalog
						.isCertifiable() ? newCatalog.isCertifiable()
						: oldCatalog.isCertifiable());
				List<MetaData> oldMetaDatas = oldCatalog.getMetadata();
				List<MetaData> newMetaDatas = newCatalog.getMetadata();
				// Only metadata entries whose value is null are filled, matched by database column
				// name; a null incoming list takes the whole stored list.
				if (newMetaDatas != null) {

					for (MetaData metaData : newMetaDatas) {
						if (metaData.getValue() == null) {
							metaData.setValue(getOldMetaDataValueIfNotNull(
									oldMetaDatas, metaData
											.getMetaDataDefinition()
											.getDbColumnName()));
						}
					}

				} else {
					newCatalog.setMetadata(oldMetaDatas);
				}
				
				if (populateEntityFields) {
					newCatalog = RoleManagerUtils.populateCatalogItem(newCatalog, roleKey);
				}

				return true;
			}

		} catch (CatalogException e) {

		}
		return false;
	}

	/**
	 * Returns the first stored value with this column name and a non-null value, or null when none
	 * matches. oldMetaDatas must not be null.
	 */
	private String getOldMetaDataValueIfNotNull(List<MetaData> oldMetaDatas,
			String dbColumnName) {

		for (MetaData metaData : oldMetaDatas) {
			if (metaData.getMetaDataDefinition().getDbColumnName()
					.equals(dbColumnName)
					&& metaData.getValue() != null) {
				return metaData.getValue();
			}
		}
		return null;
	}

	/**
	 * Single-event dispatcher. With a catalog, CREATE, MODIFY and DELETE map straight to harvest
	 * operations. MODIFY first runs the three-argument checkIfKeyIsOIMRoles, which can mark the
	 * item not requestable. Without a catalog, only DELETE acts, building a minimal item through
	 * populateCatalogitem; CREATE and MODIFY then return an empty Result.
	 */
	private Result synchCatalogitem(Catalog catalog, HashMap<String, Serializable> roleParameter,
			String operation, String roleID) throws CatalogException {
		// Wraps the operation in a list so populateCatalogitem can rewrite it.
		List<String> oper = new ArrayList<String>();
		oper.add(operation);
		operation = oper.get(0);
		Result result = new Result();
		ArrayList<Catalog> catalogList = new ArrayList<Catalog>();
		HarvestCatalog harvestCatalog = Platform
				.getService(HarvestCatalog.class);
		if (catalog != null) {
			catalogList.add(catalog);
			if (operation.equals("CREATE")) {
				result = harvestCatalog.harvestCatalogData(Operation.Create,
						catalogList);
			} else if (operation.equals("MODIFY")) {
				checkIfKeyIsOIMRoles((Long) roleParameter
						.get(RoleManagerConstants.ROLE_CATEGORY_KEY), roleID,
						catalog);
				result = harvestCatalog.harvestCatalogData(Operation.Update,
						catalogList);
			} else if (operation.equals("DELETE")) {
				result = harvestCatalog.harvestCatalogData(Operation.Delete,
						catalogList);
			}
		} else {
			if (operation.equals("DELETE")) {
				catalog = populateCatalogitem(catalog, roleParameter, oper,
						roleID);
				catalogList.add(catalog);
				result = harvestCatalog.harvestCatalogData(Operation.Delete,
						catalogList);
			}

		}
		return result;
	}

	/**
	 * Overload used by the single MODIFY path. When the category key is non-null and equals the
	 * OIM Roles key, the catalog is set not requestable. A null key does nothing, and cleanup
	 * matches the other overload.
	 */
	@SuppressWarnings("unused")
	private void checkIfKeyIsOIMRoles(Long roleCategoryKey, String roleKey,
			Catalog catalog) {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		boolean isNewRoleKeyOimRoles = false;
		if (roleCategoryKey != null) {
			try {
				con = Platform.getOperationalDS().getConnection();
				stmt = con
						.prepareStatement("select ROLE_CATEGORY_KEY from ROLE_CATEGORY where role_category_NAME='OIM Roles'");
				resultSet = stmt.executeQuery();

				if (resultSet != null) {
					resultSet.next();
					if (resultSet.getString("ROLE_CATEGORY_KEY").equals(
							roleCategoryKey.toString())) {
						catalog.setRequestable(false);

					}
				}
			} catch (SQLException e) {
				throw new EventFailedException(e.getMessage());
			} finally {
				if (null != resultSet) {
					try {
						resultSet.close();
					} catch (SQLException e) {
						// server problem: is there anything to do about this?
					}
				}
				if (null != stmt) {
					try {
						stmt.close();
					} catch (SQLException e) {
						// server problem: is there anything to do about this?
					}
				}
				if (null != con) {
					try {
						con.close();
					} catch (SQLException e) {
						// server problem: is there anything to do about this?
					}
				}
			}
		}
	}

	/**
	 * Builds the catalog item for one role. Returns null when checkIfKeyIsOIMRoles asks to skip,
	 * which callers treat as nothing to harvest. The operation read on entry is compared with
	 * oper.get(0) afterwards, so a MODIFY rewritten to CREATE is detected. DELETE always starts
	 * from a new catalog carrying only the entity key and type.
	 */
	private Catalog populateCatalogitem(Catalog catalog, HashMap<String, Serializable> roleParameter,
			List<String> oper, String roleID) throws CatalogException {
		String operation = oper.get(0);
		List<Integer> deleted = new ArrayList<Integer>();
		// The check runs only when the parameters carry a category key; otherwise the operation is
		// never rewritten and deleted stays empty.
		if (roleParameter.containsKey(RoleManagerConstants.ROLE_CATEGORY_KEY)
				&& (checkIfKeyIsOIMRoles((Long) roleParameter
						.get(RoleManagerConstants.ROLE_CATEGORY_KEY), oper,
						roleID, deleted, catalog))) {
			return null;
		}
		boolean operationChangedtoCreate = false;
		if ("MODIFY".equalsIgnoreCase(operation)
				&& "CREATE".equalsIgnoreCase(oper.get(0))) {
			operationChangedtoCreate = true;
		}
		// Falls back to the user returned by Utility.getUserDetails when no logged-in user key is
		// available.
		String loggedUserKey = Utility.getLoggedInUser();
		if (loggedUserKey == null) {
			User user = Utility.getUserDetails();

			loggedUserKey = user.getId();
		}

		CatalogableFactory.getInstance().getCatalogableEntities(OIMType.Role);
		if (operation.equals("DELETE")) {
			catalog = new Catalog();
			catalog.setEntityKey(roleID);
			catalog.setEntityType(OIMType.Role);
		}

		// Fills the item from role data when no catalog came in, or when a MODIFY turned into
		// CREATE and a new entry needs the role's fields.
		if (catalog == null || operationChangedtoCreate) {
			catalog = RoleManagerUtils.populateCatalogItem(catalog, roleID);
		}

		// deleted holds 0 only after a MODIFY found an existing entry outside OIM Roles; its
		// boolean form is set on the item.
		if (deleted.size() > 0) {
			catalog.setDeleted(Utility.getBooleanForInt(deleted.get(0)));

		}
		// Logs the role description and name from the parameters at INFO level.
		CatalogLog.LOGGER.log(Level.INFO, "Description: "
				+ (String) roleParameter.get(RoleManagerConstants.ROLE_DESCRIPTION));
		CatalogLog.LOGGER.log(Level.INFO, "Name: "
				+ (String) roleParameter.get(RoleManagerConstants.ROLE_NAME));

		return catalog;
	}

	/**
	 * Bulk path. Walks the role ids by index alongside the bulk parameters and builds one item per
	 * role. Items are sorted into three lists: plain, MODIFY rewritten to DELETE, and MODIFY
	 * rewritten to CREATE. Each list gets at most one harvest call, and for MODIFY the order is
	 * update, delete, create. A CatalogException is wrapped in a RuntimeException, and the
	 * returned BulkEventResult stays empty.
	 */
	public BulkEventResult execute(long l, long l1,
			BulkOrchestration bulkorchestration) {
		BulkEventResult result = new BulkEventResult();
		OrchestrationTarget target = bulkorchestration.getTarget();
		String operation = bulkorchestration.getOperation();
		if (operationsSupported.contains(operation)) {
			HashMap<String, Serializable>[] roleParameters = bulkorchestration
					.getBulkParameters();
			String[] roleIds = target.getAllEntityId();
			ArrayList<Catalog> catalogListToBeDeleted = new ArrayList<Catalog>();
			ArrayList<Catalog> catalogListToBeAdded = new ArrayList<Catalog>();
			ArrayList<Catalog> catalogList = new ArrayList<Catalog>();
			HarvestCatalog harvestCatalog = Platform
					.getService(HarvestCatalog.class);
			try {

				for (int idx = 0; idx < roleIds.length; idx++) {

					Catalog catalog = null;
					Catalog catalogPopulated = null;
					// Created fresh for each role, so one role's rewrite does not carry over to
					// the next.
					List<String> oper = new ArrayList<String>();
					oper.add(operation);
					// Without bulk parameters nothing is populated, and the role is skipped.
					if (roleParameters != null && roleParameters.length > 0) {

						if (!"DELETE".equalsIgnoreCase(operation)) {
							// A null parameter map is replaced by an empty one, which carries no
							// category key and so causes no rewrite.
							if (roleParameters[idx] != null) {
								catalog = (Catalog) roleParameters[idx]
										.get("Catalog Attributes");

							}
							catalogPopulated = populateCatalogitem(catalog,
									roleParameters[idx] != null ? roleParameters[idx]
											: new HashMap<String, Serializable>(),
									oper, roleIds[idx]);
						} else {
							// DELETE passes the first parameter map for every role; the item
							// itself is built from the role id alone.
							catalogPopulated = populateCatalogitem(catalog,
									roleParameters[0], oper, roleIds[idx]);
						}
					}

					// A null item means the role was skipped.
					if (catalogPopulated != null) {
						if ("MODIFY".equalsIgnoreCase(operation)
								&& "DELETE".equalsIgnoreCase(oper.get(0))) {
							catalogListToBeDeleted.add(catalogPopulated);
						} else if ("MODIFY".equalsIgnoreCase(operation)
								&& "CREATE".equalsIgnoreCase(oper.get(0))) {
							catalogListToBeAdded.add(catalogPopulated);
						} else {
							catalogList.add(catalogPopulated);
						}

					}
				}
				// No harvest call is made when all three lists are empty.
				if (catalogList.size() > 0 || catalogListToBeDeleted.size() > 0
						|| catalogListToBeAdded.size() > 0) {
					// For CREATE and DELETE only catalogList is sent, since the rewrite lists fill
					// only under MODIFY.
					if (operation.equals("CREATE")) {
						harvestCatalog.harvestCatalogData(Operation.Create,
								catalogList);
					} else if (operation.equals("MODIFY")) {
						if (catalogList.size() > 0) {
							harvestCatalog.harvestCatalogData(Operation.Update,
									catalogList);
						}
						if (catalogListToBeDeleted.size() > 0) {
							harvestCatalog
									.harvestCatalogData(Operation.Delete,
											catalogListToBeDeleted);
						}
						if (catalogListToBeAdded.size() > 0) {
							harvestCatalog.harvestCatalogData(Operation.Create,
									catalogListToBeAdded);
						}

					} else if (operation.equals("DELETE")) {
						harvestCatalog.harvestCatalogData(Operation.Delete,
								catalogList);
					}
				}

			} catch (CatalogException e) {
				throw new RuntimeException(e.getMessage(), e);
			}
		}
		return result;
	}

}
