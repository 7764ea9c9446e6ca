/*
 * Application-instance flavour of the catalog entity. It reads auto tag values for one application
 * instance with a SELECT built from the configured auto tagging columns and source tables. It also
 * narrows catalog search keys to the application instances the provisioning service returns.
 * Synchronizing a list goes through the inherited implementation, which calls back into this
 * class's hooks: pre-processing runs the base per-item step on each catalog, and post-processing
 * does nothing.
 */
package oracle.iam.catalog.harvest.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.resources.LRB;
import oracle.iam.catalog.util.Utility;
import oracle.iam.catalog.util.__;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.Result;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.vo.Operation;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.exception.GenericAppInstanceServiceException;
import oracle.iam.provisioning.vo.ApplicationInstance;

/**
 * This is the implementation class for ApplicationInstance catalogable entity. 
 * 
 */

public class ApplicationInstanceCatalogable extends CatalogableEntity {

	@Override
	public List<Catalog> getRequestableEntities(List<Long> entityKeys,
			String userId) {
		// Returns null whatever keys or user are given.
		return null;
	}

	/**
	 * Tags come only from the first matching row, one string per auto tagging column in list
	 * order; when no row matches, the list is empty.
	 */
	@Override
	public List<String> getAutoTag(String entityKey) throws CatalogException {
		List<String> tags = new ArrayList<String>();

		Connection connn = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;

		try {
			connn = Platform.getOperationalDS().getConnection();
			String sql = getSQlWithAutoTaggingList();
			preparedStatement = connn.prepareStatement(sql);
			// The only placeholder is the APP_INSTANCE_KEY condition that
			// getSQlWithAutoTaggingList appends.
			preparedStatement.setString(1, entityKey);
			resultSet = preparedStatement.executeQuery();
			if (resultSet != null) {
				if (resultSet.next()) {
					// Both the select list and this count come from getAutoTaggingList. For
					// example, a list of two columns is read back as columns 1 and 2.
					int length = getAutoTaggingList().size();
					for (int columnName = 1; columnName <= length; columnName++) {
						tags.add(resultSet.getString(columnName));
					}
				}
			}
		} catch (Exception e) {
			// Any failure is reported under this code, including SQL errors and the runtime
			// exception from a null tagging list.
			throw new CatalogException(
					LRB.DEFAULT.getString("IAM-7130605"), "IAM-7130605");
		} finally {
			// Close failures are logged rather than thrown, so they never replace the result or
			// the CatalogException.
			if (connn != null) {
				try {
					connn.close();
					if (preparedStatement != null) {
						preparedStatement.close();
					}
					if (resultSet != null) {
						resultSet.close();
					}
				} catch (SQLException sql) {
					__.LOGGER.log(Level.SEVERE, sql.getMessage(), sql);
				}

			}
		}

		return tags;
	}

	/**
	 * For the list [A, B], joined with ",", this gives "SELECT A,B FROM <fromTables> where ...
	 * APP_INSTANCE_KEY= ?". The fixed join requires the from tables to expose APP_INSTANCE, SVR
	 * and OBJ.
	 */
	private String getSQlWithAutoTaggingList() {
		List<String> list = getAutoTaggingList();
		if (list != null) {
			StringBuffer selectSql = new StringBuffer("SELECT ");
			String columnNames = Utility.getStringFromListSeparetdByDelimiter(
					list, ",");
			selectSql.append(columnNames);
			selectSql.append(" FROM "
					+ getFromTables()
					+ " where APP_INSTANCE.ITRESOURCE_KEY = SVR.SVR_KEY AND APP_INSTANCE.OBJECT_KEY = OBJ.OBJ_KEY and APP_INSTANCE.APP_INSTANCE_KEY= ?");
			return selectSql.toString();
		} else
			throw new RuntimeException("Auto Tag list is null");
	}

	@Override
	public List<Long> filterSearchResultOnSecurity(List<Long> catalogSerachRoleKeys)  {

		List<Long> apiReturnedAppinstanceKeys = new ArrayList<Long>();
		ApplicationInstanceService applicationInstanceService = Platform.getService(ApplicationInstanceService.class);
		
		// Matches every application instance whose key is not -1.
		SearchCriteria sc = new SearchCriteria(
				"APP_INSTANCE_KEY",
				"-1",
				SearchCriteria.Operator.NOT_EQUAL);

		try {
			List<ApplicationInstance> applicationInstances = applicationInstanceService.findApplicationInstance(sc, null);
			for(ApplicationInstance applicationInstance : applicationInstances ){
				apiReturnedAppinstanceKeys.add(applicationInstance.getApplicationInstanceKey());
			}
		} catch (GenericAppInstanceServiceException e) {
			// On failure the fetched list stays empty, so the retainAll below empties the caller's
			// list.
			__.LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}
		
		// Narrows the caller's list in place; the method then returns all fetched keys, not the
		// narrowed list.
		catalogSerachRoleKeys.retainAll(apiReturnedAppinstanceKeys);

		return apiReturnedAppinstanceKeys;

	}

	@Override
	public Result synchronizeCatalog(Catalog catalog, String status)
			throws CatalogException {
		return null;
	}
	
	/**
	 * Called from the inherited synchronizeCatalog before the repository operation; it applies the
	 * base risk and creator/updater defaults to each item in order.
	 */
	@Override
	public void preProcessSynchronizeCatalog(Operation operation,
			List<Catalog> entitiesToBeProcessed) throws CatalogException {
		for (Catalog catalog : entitiesToBeProcessed) {
			super.preProcessSynchronizeCatalog(operation, catalog);
		}
	}
	
	@Override
	public void postProcessSynchronizeCatalog(Operation operation,
			List<Catalog> entitiesToBeProcessed) throws CatalogException {
		return;
	}

	@Override
	public Result synchronizeCatalog(Operation operationToBePerformed,
			List<Catalog> entitiesToBeProcessed) throws CatalogException {
		return super.synchronizeCatalog(operationToBePerformed,
				entitiesToBeProcessed);
	}

	

}
