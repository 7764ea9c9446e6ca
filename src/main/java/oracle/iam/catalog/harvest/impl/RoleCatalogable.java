/*
 * Role catalog handling reads auto-tag column values for one role from UGP joined with
 * ROLE_CATEGORY, keeps only the role keys that a RoleManager search returns, and maps a string
 * operation onto adding, updating or soft-deleting a catalog item. A soft delete sets IS_DELETED
 * to 1 on the matching CATALOG row, stamps the update time and user, and commits on a connection
 * from the operational data source. The list-based synchronization is left to the superclass, and
 * pre-processing here only marks "OIM Roles" items as not requestable.
 */
package oracle.iam.catalog.harvest.impl;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.catalog.api.CatalogService;
import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.repository.DBRepository;
import oracle.iam.catalog.resources.LRB;
import oracle.iam.catalog.util.Utility;
import oracle.iam.catalog.util.__;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.CatalogLightVO;
import oracle.iam.catalog.vo.Result;
import oracle.iam.identity.exception.RoleSearchException;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.vo.Operation;

public class RoleCatalogable extends CatalogableEntity {

	@Override
	public List<Catalog> getRequestableEntities(List<Long> entityIds, String loggedInUserId) {
		return null;
	}

	/**
	 * Joins the configured auto-tagging columns with commas into the select list, so a list of [A,
	 * B] yields "SELECT A,B FROM UGP, ROLE_CATEGORY WHERE UGP_KEY= ? AND ...". A null list throws
	 * a RuntimeException, which getAutoTag turns into a CatalogException.
	 */
	private String getSQlWithAutoTaggingList() {
		List<String> list = getAutoTaggingList();
		if (list != null) {
			StringBuffer selectSql = new StringBuffer("SELECT ");
			String columnNames = Utility.getStringFromListSeparetdByDelimiter(list, ",");
			selectSql.append(columnNames);
			selectSql.append(
					" FROM UGP, ROLE_CATEGORY WHERE  UGP_KEY= ? AND UGP.UGP_ROLE_CATEGORY_KEY = ROLE_CATEGORY.ROLE_CATEGORY_KEY");
			return selectSql.toString();

		}
		throw new RuntimeException("Auto Tag list is null");

	}

	/**
	 * Soft-deletes the CATALOG row matching the entity id and type of a light VO. The status flag
	 * and message are set only when exactly one row changed. With zero or several rows, or a
	 * logged SQLException, the caller gets the default Result.
	 */
	private Result deleteCatalogItems(CatalogLightVO catalogLightVO) {
		Result result = new Result();
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try {
			connection = Platform.getOperationalDS().getConnection();
			StringBuffer updateQuery = new StringBuffer(
					"UPDATE CATALOG SET IS_DELETED= 1 ,CATALOG_UPDATE=?,CATALOG_UPDATEBY=? where ENTITY_KEY=? AND ENTITY_TYPE=?");
			preparedStatement = connection.prepareStatement(updateQuery.toString());
			preparedStatement.setDate(1, new Date(System.currentTimeMillis()));
			preparedStatement.setString(2, Utility.getLoggedInUser());
			preparedStatement.setString(3, catalogLightVO.getEntityId());
			preparedStatement.setString(4, catalogLightVO.getEntityType().getValue());
			int updateCount = preparedStatement.executeUpdate();
			// The commit runs before the count check, so the update is kept even when the count is
			// not 1 and the method reports failure.
			connection.commit();
			if (updateCount == 1) {
				__.LOGGER.log(Level.INFO, catalogLightVO.getEntityType().getValue() + " with following key : "
						+ catalogLightVO.getEntityId() + " has been successfully deleted");
				result.setMessage(catalogLightVO.getEntityType().getValue() + " with following key : "
						+ catalogLightVO.getEntityId() + " has been successfully deleted");
				result.setStatusFlag(true);
			}
		} catch (SQLException e) {
			__.LOGGER.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			// The statement is closed only inside the connection-not-null branch, after the
			// connection has been closed. A failure while closing is logged and not rethrown.
			if (connection != null) {
				try {
					connection.close();
					if (preparedStatement != null) {
						preparedStatement.close();
					}
				} catch (SQLException e) {
					__.LOGGER.log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}

		return result;
	}

	@Override
	public List<String> getAutoTag(String entityKey) throws CatalogException {
		List<String> tags = new ArrayList<String>();
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {
			connection = Platform.getOperationalDS().getConnection();
			String sql = getSQlWithAutoTaggingList();
			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.setString(1, entityKey);
			resultSet = preparedStatement.executeQuery();
			if (resultSet != null && resultSet.next()) {
				for (int i = 0; i < getAutoTaggingList().size(); i++) {
					if (resultSet.getString(i + 1) != null) {
						tags.add(resultSet.getString(i + 1));

					}
				}
			}
		} catch (Exception e) {
			__.LOGGER.log(Level.SEVERE, e.getMessage(), e);
			throw new CatalogException(LRB.DEFAULT.getString("IAM-7130605"), "IAM-7130605");
		} finally {
			if (connection != null) {
				try {
					connection.close();
					if (preparedStatement != null) {
						preparedStatement.close();
					}
					if (resultSet != null) {
						resultSet.close();
					}
				} catch (SQLException e) {
					__.LOGGER.log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}

		return tags;
	}

	@Override
	public List<Long> filterSearchResultOnSecurity(List<Long> catalogSerachRoleKeys) {

		List<Long> securedRoleKeys = new ArrayList<Long>();
		RoleManager roleManager = Platform.getService(RoleManager.class);
		SearchCriteria searchCriteria = new SearchCriteria(RoleManagerConstants.ROLE_KEY,
				Utility.getInClauseListCommaSeparated(catalogSerachRoleKeys), SearchCriteria.Operator.IN);
		Set<String> set = new HashSet<String>();
		set.add("Role Key");
		try {
			List<Role> roles = roleManager.search(searchCriteria, set, null);
			for (Role role : roles) {
				securedRoleKeys.add((Long) role.getAttribute(RoleManagerConstants.ROLE_KEY));
			}
		} catch (RoleSearchException e) {
			__.LOGGER.log(Level.SEVERE, e.getMessage(), e);
		} catch (AccessDeniedException e) {
			__.LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}
		return securedRoleKeys;
	}

	@Override
	public Result synchronizeCatalog(Catalog catalog, String operation) throws CatalogException {
		Result result = new Result();
		if ("CREATE".equals(operation) ) {
			if (catalog != null) {
				CatalogService catalogService = Platform.getService(CatalogService.class);
				return catalogService.addCatalogItems(catalog);
			}else{
				throw new CatalogException(LRB.DEFAULT.getString("IAM-7130507"), "IAM-7130507");
 
			}
		} else if ("MODIFY".equals(operation)) {
			if (catalog != null) {
				DBRepository dbRepository = new DBRepository();
				return dbRepository.updateCatalogItems(catalog, true);
			}
		} else if ("DELETE".equals(operation)) {
			CatalogService catalogService = Platform.getService(CatalogService.class);
			
				// DELETE goes to the Catalog-based soft delete below and uses the catalog's entity
				// key.
				return deleteCatalogItems(catalog);
			
		}
		return result;
	}

	

	/**
	 * Works like the light-VO overload, but takes the key from getEntityKey. It returns a
	 * successful Result only when a single CATALOG row was marked deleted.
	 */
	private Result deleteCatalogItems(Catalog catalog) {
		Result result = new Result();
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try {
			connection = Platform.getOperationalDS().getConnection();
			StringBuffer updateQuery = new StringBuffer(
					"UPDATE CATALOG SET IS_DELETED= 1 ,CATALOG_UPDATE=?,CATALOG_UPDATEBY=? where ENTITY_KEY=? AND ENTITY_TYPE=?");
			preparedStatement = connection.prepareStatement(updateQuery.toString());
			preparedStatement.setDate(1, new Date(System.currentTimeMillis()));
			preparedStatement.setString(2, Utility.getLoggedInUser());
			preparedStatement.setString(3, catalog.getEntityKey());
			preparedStatement.setString(4, catalog.getEntityType().getValue());
			int updateCount = preparedStatement.executeUpdate();
			connection.commit();
			if (updateCount == 1) {
				__.LOGGER.log(Level.INFO, catalog.getEntityType().getValue() + " with following key : "
						+ catalog.getEntityKey() + " has been successfully deleted");
				result.setMessage(catalog.getEntityType().getValue() + " with following key : "
						+ catalog.getEntityKey() + " has been successfully deleted");
				result.setStatusFlag(true);
			}
		} catch (SQLException e) {
			__.LOGGER.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
					if (preparedStatement != null) {
						preparedStatement.close();
					}
				} catch (SQLException e) {
					__.LOGGER.log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}

		return result;
	}

	@Override
	public void preProcessSynchronizeCatalog(Operation operation, List<Catalog> catalogs) throws CatalogException {
		// For each item, the superclass step runs before the category check. A requestable flag
		// set by the superclass is therefore overridden for "OIM Roles" items.
		for(Catalog catalog : catalogs){
			super.preProcessSynchronizeCatalog(operation, catalog);
			checkIfKeyIsOimROles(catalog);
		}
		
		
	}

	// Roles of the "OIM Roles" category are never requestable.
	private void checkIfKeyIsOimROles(Catalog catalog) {
		// The match is exact and case-sensitive. Any other category, including a null name, leaves
		// the flag as it was.
		if("OIM Roles".equals(catalog.getCategoryName())){
			catalog.setRequestable(false);
		}
		
	}

	/**
	 * No role-specific post-processing is done, so the items are left unchanged after
	 * synchronization.
	 */
	@Override
	public void postProcessSynchronizeCatalog(Operation operation, List<Catalog> catalogs) throws CatalogException {
		
		
	}

	/**
	 * Only delegates to the superclass. The role-specific requestable rule is applied earlier, in
	 * preProcessSynchronizeCatalog.
	 */
	@Override
	public Result synchronizeCatalog(Operation operation, List<Catalog> catalogs) throws CatalogException {
		return super.synchronizeCatalog(operation, catalogs);
	}
	

}
