package oracle.iam.catalog.harvest.impl;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.sql.DataSource;

import oracle.iam.catalog.api.MetaDataDefinitionManager;
import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.harvest.api.Catalogable;
import oracle.iam.catalog.repository.DBRepository;
import oracle.iam.catalog.repository.Repository;
import oracle.iam.catalog.repository.RepositoryFactory;
import oracle.iam.catalog.util.CatalogAuditUtil;
import oracle.iam.catalog.util.Utility;
import oracle.iam.catalog.util.__;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.MetaDataDefinition;
import oracle.iam.catalog.vo.Mode;
import oracle.iam.catalog.vo.Result;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.platform.utils.vo.Operation;

/**
 * This is basic implementation class for all entities(Role, ApplicationInstance and Entitlements) for Catalog metadata population and Quick Search.
 * 
 */
public abstract class CatalogableEntity implements Catalogable {

	private Map<String, String> entityMappingMap;

	private List<String> autoTaggingList;

	private String fromTables;

	private String insertWhereCondition;

	private String updateWhereCondition;

	private String tagUpdateWhereCondition;

	private int batchSize;

	private boolean xsdValidationRequired;

	public Map<String, String> getEntityMappingMap() {
		return entityMappingMap;
	}

	public void setEntityMappingMap(Map<String, String> entityMappingMap) {
		this.entityMappingMap = entityMappingMap;
	}

	public List<String> getAutoTaggingList() {
		return autoTaggingList;
	}

	public void setAutoTaggingList(List<String> autoTaggingList) {
		this.autoTaggingList = autoTaggingList;
	}

	public String getFromTables() {
		return fromTables;
	}

	public void setFromTables(String fromTables) {
		this.fromTables = fromTables;
	}

	public String getInsertWhereCondition() {
		return insertWhereCondition;
	}

	public void setInsertWhereCondition(String insertWhereCondition) {
		this.insertWhereCondition = insertWhereCondition;
	}

	public String getUpdateWhereCondition() {
		return updateWhereCondition;
	}

	public void setUpdateWhereCondition(String updateWhereCondition) {
		this.updateWhereCondition = updateWhereCondition;
	}

	public String getTagUpdateWhereCondition() {
		return tagUpdateWhereCondition;
	}

	public void setTagUpdateWhereCondition(String tagUpdateWhereCondition) {
		this.tagUpdateWhereCondition = tagUpdateWhereCondition;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public boolean isXsdValidationRequired() {
		return xsdValidationRequired;
	}

	public void setXsdValidationRequired(boolean xsdValidationRequired) {
		this.xsdValidationRequired = xsdValidationRequired;
	}

/**
   * This method will fetch the various catalog specific details for the 
   * requested Entity and store in a java object of type <code> Result </code>
   * 
   * @param mode
   *            :represent the Harvest mode: Full , Partial etc.
   * @param OIMType
   * 			: represents IT RESOURCE,  Role or Entitlement
   * @param lastUpdated
   * 			: Last Update time of catalog.
   * @return <code>Result</code> : This method return a java object of type <code>Result</code>
   * @see  Result which is a bean class for storing the result of harvesting process
   *
   */

	@Override
	public Result harvestCatalogItems(Mode mode,OIMType oimType, Date  lastUpdated) {

		__.LOGGER.entering("CatalogableEntity", "harvestCatalogItems",
				lastUpdated);
		__.LOGGER.log(Level.FINE, "IAM-7130305", new Object[] {
				oimType.getValue(), new Date(System.currentTimeMillis()) });

		Result result = new Result();
		// The call has thirteen placeholders but only eight IN and five OUT parameters are bound,
		// all by name, so the names must match the procedure's parameter names.
		String storedProcedure = "OIM_SP_HarvestCatalogData(?,?,?,?,?,?,?,?,?,?,?,?,?)";

		Connection conn = null;

		CallableStatement cs = null;

		try {
			
			// Default risk levels for all three entity types are passed on every call, whatever
			// entity type is being harvested.
			int roleDefaultRiskValue = Utility.getDefualtRiskLevelFromOIAConfig(OIMType.Role);
			int entitlementDefaultRiskValue = Utility.getDefualtRiskLevelFromOIAConfig(OIMType.Entitlement);
			int appInstanceDefaultRiskValue = Utility.getDefualtRiskLevelFromOIAConfig(OIMType.ApplicationInstance);

			DataSource ds = Platform.getOperationalDS();
			conn = ds.getConnection();
			
			cs = conn.prepareCall("{call " + storedProcedure + "}");
			
			//setting the IN parameters
			cs.setString("p_mode_in", mode.getValue());
			cs.setString("p_entityType_in", oimType.getValue());
			cs.setInt("p_batchsize_in", getBatchSize());
			// The logged in user id must parse as a long; otherwise NumberFormatException escapes,
			// since only SQL and catalog exceptions are caught.
			cs.setLong("p_loggedInUserKey_in", Long.parseLong(Utility.getLoggedInUser()));
			// lastUpdated must not be null; it marks the point from which the procedure harvests
			// changes.
			Timestamp dateTime = new Timestamp(lastUpdated.getTime());
			cs.setTimestamp("p_updatedDate_in", dateTime);
			
			cs.setInt("p_role_risk_default_in",roleDefaultRiskValue);
			cs.setInt("p_entitlement_risk_default_in",entitlementDefaultRiskValue);
			cs.setInt("p_app_instance_risk_default_in",appInstanceDefaultRiskValue);
			
			//setting all 5 OUT parameters
			cs.registerOutParameter("p_intReturnCode_out", java.sql.Types.NUMERIC);
			cs.registerOutParameter("p_strErrMsg_out", java.sql.Types.VARCHAR);
			cs.registerOutParameter("p_intInsertRowCnt_out", java.sql.Types.NUMERIC);
			cs.registerOutParameter("p_intUpdateRowCnt_out", java.sql.Types.NUMERIC);
			cs.registerOutParameter("p_intDeleteRowCnt_out", java.sql.Types.NUMERIC);

			//executing the procedure
			cs.execute();

			//reading the values of OUT parameters
			int insertRowCnt = cs.getInt("p_intInsertRowCnt_out");
			int updateRowCnt = cs.getInt("p_intUpdateRowCnt_out");
			int deleteRowCnt = cs.getInt("p_intDeleteRowCnt_out");
			int returnCode = cs.getInt("p_intReturnCode_out");
			String errMsg = cs.getString("p_strErrMsg_out");

			//checking whether return code is error code or success code
			if (returnCode < 0) {
				result.setException(new CatalogException(errMsg, "IAM-7130311"));
				result.setStatusFlag(false);
				result.setMessage(errMsg);
			} else {
				result.setStatusFlag(true);
				StringBuffer message = new StringBuffer();
				// Only nonzero counts are reported and they are appended without separators, so 3
				// inserts and 2 deletes give "No of rows inserted: 3No of rows deleted: 2"; with
				// no changes the message is empty.
				if (insertRowCnt > 0)
					message.append("No of rows inserted: " + insertRowCnt);
				if (updateRowCnt > 0)
					message.append("No of rows updated: " + updateRowCnt);
				if (deleteRowCnt > 0)
					message.append("No of rows deleted: " + deleteRowCnt);
				__.LOGGER.log(Level.INFO, message.toString());
				result.setMessage(message.toString());
			}

		} catch (SQLException e) {
			__.LOGGER.log(Level.SEVERE,"IAM-7130311",e);
			result.setException(e);
			result.setStatusFlag(false);
			result.setMessage(e.getLocalizedMessage());
			// Returning here skips the closing trace log, but the finally block still closes the
			// statement and connection.
			return result;
		} catch (CatalogException e) {
			__.LOGGER.log(Level.SEVERE,"IAM-7130226",e);
			result.setException(e);
			result.setStatusFlag(false);
			result.setMessage(e.getLocalizedMessage());
			return result;
		} finally {
			try {
				// The statement is closed before the connection that created it.
				if (cs != null)
					cs.close();
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
				__.LOGGER.log(Level.SEVERE, "IAM-7130307",e.getLocalizedMessage());
			}
		}

		__.LOGGER.log(Level.FINE, "IAM-7130306", new Object[] {
				oimType.getValue(), new Date(System.currentTimeMillis()) });
		__.LOGGER.exiting("CatalogableEntity", "harvestCatalogItems");

		return result;
	}
	

	
  /**
   * This method will retrieve all metadata columns  which are part of 
   * Tags 
   * 
   * @return <code>String</code> : A concatenated list of columns name which work as  dbcolumn name for metadata 
   * @see MetaDataDefinitionManager interface 
   *
   */
	private String getMetadataColumnsForTagging() throws CatalogException {
		MetaDataDefinitionManager metadataDefinitionManager = Platform
				.getService(MetaDataDefinitionManager.class);
		List<MetaDataDefinition> metadataDefinitionList = null;
		
			metadataDefinitionList = metadataDefinitionManager
					.getMetadataForCatalogItem();

		StringBuffer metadataColumnsForTagging = new StringBuffer();

		// Only searchable definitions contribute; each adds its column with a leading space
		// separator so the result can be appended directly after another SQL expression.
		for (MetaDataDefinition metaDataDefinition : metadataDefinitionList) {
			if (metaDataDefinition.isSearchable()) {
				metadataColumnsForTagging.append("  || ' ' || "
						+ metaDataDefinition.getDbColumnName());
			}
		}

		return metadataColumnsForTagging.toString();

	}

  /**
   * This method will retrieve the various columns over which we require update
   * in catalog
   * 
   * @return <code>String</code> : The auto tagging columns of the entity, each
   * prefixed with a SQL concatenation operator
   *
   */
	private String getAutoTaggedColumns() {
		StringBuffer autoTaggedColumns = new StringBuffer();

		for (String taggedColumn : getAutoTaggingList()) {
			// Each column is prefixed with a concatenation and space so, for columns A and B, the
			// tag becomes USER_DEFINED_TAGS || ' ' || A || ' ' || B.
			autoTaggedColumns.append("  || ' ' ||" + taggedColumn);
		}

		return autoTaggedColumns.toString();
	}

	
  /**
   * This method will recalculate the tag information over the type of entity specified 
   * 
   * @param OIMType : e.g Role or Entitlement
   * @return <code>Result</code> : An Object of type Result representing status of the operation
   * along with the No Of rows updated
   *
   */
	@Override
	public Result recalculateAndUpdateTags(OIMType entityType) {

		Result result = new Result();
		
		// Build the tag update query by fetching the column values based on auto Tagging List
		// and metadata tagging list 
		
		String autoTaggedColumns = getAutoTaggedColumns();

		String metadataColumnsForTagging = "";

		DBRepository dbRepository = new DBRepository();
		// Searchable metadata columns join the tags only when the repository says so; otherwise
		// only the user defined and auto tagged columns are used.
		if(dbRepository.isSearchableUdfPartOfTags()){
			try {
				metadataColumnsForTagging = getMetadataColumnsForTagging();
			} catch (CatalogException e) {
				result.setException(e);
				result.setStatusFlag(false);
				result.setMessage(e.getLocalizedMessage());
				return result;
			}
		}

		StringBuilder updateTagQuery = new StringBuilder();
		updateTagQuery.append("UPDATE CATALOG SET");
		updateTagQuery
				.append("( CATALOG_UPDATE, CATALOG_UPDATEBY, TAGS) =(SELECT sysdate, ?, CATALOG.USER_DEFINED_TAGS");
		updateTagQuery.append(autoTaggedColumns);
		updateTagQuery.append(metadataColumnsForTagging);
		updateTagQuery.append(" FROM " + getFromTables());
		updateTagQuery.append(" WHERE " + getTagUpdateWhereCondition());
		updateTagQuery.append(" ) ");
		// The EXISTS clause repeats the subquery so catalog rows with no matching source row are
		// left untouched rather than having their columns set to null.
		updateTagQuery.append("WHERE EXISTS (SELECT 1");
		updateTagQuery.append(" FROM " + getFromTables());
		updateTagQuery.append(" WHERE " + getTagUpdateWhereCondition());
		updateTagQuery.append(" ) ");

		__.LOGGER.log(Level.INFO, "Tag Updation Query: " + updateTagQuery);

		PreparedStatement updateStmt = null;
		Connection con = null;

		try {

			con = Platform.getOperationalDS().getConnection();
			updateStmt = con.prepareStatement(updateTagQuery.toString());
			// Bind order follows the query text: user first, then the entity type for the
			// condition in the SET subquery and again for the EXISTS subquery.
			updateStmt.setString(1, Utility.getLoggedInUser());
			updateStmt.setString(2, entityType.getValue());
			updateStmt.setString(3, entityType.getValue());
			int rowCnt = updateStmt.executeUpdate();
			String message = "No of rows updated: " + rowCnt;
			result.setStatusFlag(true);
			result.setMessage(message);

			__.LOGGER.log(Level.INFO, message.toString());

		} catch (SQLException e) {
			result.setException(e);
			result.setStatusFlag(false);
			result.setMessage(e.getLocalizedMessage());
		} finally {
			try {
				if (updateStmt != null)
					updateStmt.close();
				if (con != null)
					con.close();
			} catch (SQLException e) {
				__.LOGGER.log(Level.SEVERE, e.getMessage(), e);
			}
		}

		__.LOGGER.log(Level.INFO, "End time to update " + entityType + ": "
				+ new Date(System.currentTimeMillis()));

		__.LOGGER.exiting("CatalogableEntity", "recalculateAndUpdateTags");

		return result;

	}
	
    /**
     * This operation perform the operation defined in parameter <code> Operation </code>
     * 
     * @param operation    :represent the operation to be performed :like Creation,Delete,Update
     * @param entitiesToBeProcessed    
     * @return <code>Result</code> : This method return a java object of type <code>Result</code>
     * @see  Result which is a bean class for storing the result of harvesting process
     *
     */
	@Override
	public Result synchronizeCatalog(Operation operationToBePerformed,
			List<Catalog> entitiesToBeProcessed) throws CatalogException {

		preProcessSynchronizeCatalog(operationToBePerformed,
				entitiesToBeProcessed);

		boolean auditEnable = false;
		CatalogAuditUtil catalogAudit = null;
		// Auditing is considered only for single item operations; batches are never audited.
		if (entitiesToBeProcessed.size() == 1) {
			catalogAudit = new CatalogAuditUtil();
			auditEnable = catalogAudit.isCatalogAuditEnable();

		}

		Result result = new Result();

		// Perform create, update and delete operation

		Repository repository = RepositoryFactory.getRepositoryInstance();

		if (operationToBePerformed.getValue().equals(
				Operation.Create.getValue())) {
			result = repository.createCatalogItems(entitiesToBeProcessed);
			if (entitiesToBeProcessed.size() == 1) {
				Catalog newcatalog = entitiesToBeProcessed.get(0);
				// The created item is reread by entity key and type to learn the generated catalog
				// id, which becomes the result key and the id recorded in the audit.
				Catalog catalog = repository.getCatalogDetails(
						null,
						newcatalog.getEntityKey(),
						newcatalog.getEntityType(),
						null);
				if (catalog != null) {
					result.setKey(catalog.getId());
					if (auditEnable) {
						newcatalog.setId(catalog.getId());
						catalogAudit.audit(null, newcatalog,
								"CREATE");
					}
				}
			}
		}

		else if (operationToBePerformed.getValue().equals(
				Operation.Update.getValue())) {
			Catalog oldCatalogObject = null;

			// The old state is read before updating so the audit can compare before and after; it
			// is audited only when the update succeeded.
			if (auditEnable)
				oldCatalogObject = repository.getCatalogDetails(entitiesToBeProcessed
						.get(0).getId(), null, null, null);
			result = repository.updateCatalogItems(entitiesToBeProcessed);
			if (auditEnable && result.isStatusFlag())
				catalogAudit.audit(oldCatalogObject,
						entitiesToBeProcessed.get(0),
						"UPDATE");
		} else if (operationToBePerformed.getValue().equals(
				Operation.Delete.getValue())) {
			// Deletes are never audited, even for a single item.
			result = repository.deleteCatalogItems(entitiesToBeProcessed);
		}

		// Do post processing
		postProcessSynchronizeCatalog(operationToBePerformed,
				entitiesToBeProcessed);
		return result;

	}
	
	/**
     * This method will perform basic operations like Setting Risk Score and Creation Date
     * before calling the main method of synchronizing catalog
     * 
     * @param operation    :represent the operation to be performed :like Creation,Delete,Update
     * @param entityToProcess    : Entity to be processed e.g (Role or Entitlement)
     * @return <code>void</code> 
     * @see  <code>Catalog</code>
     *
     */
	public void preProcessSynchronizeCatalog(Operation operation,
			Catalog entityToProcess) throws CatalogException {

		/*
		 * Check if Risk score is set, if not then set default risk score
		 */
		if ((operation.getValue().equals(Operation.Create.getValue()) && entityToProcess
				.getItemRisk() == null)
				|| (operation.getValue().equals(Operation.Update.getValue()) && (entityToProcess
						.getItemRisk() == null || (entityToProcess.getItemRisk() == 0)))) {

			/*
			 * Set the default items risk
			 */
			entityToProcess
					.setItemRisk(Utility
							.getDefualtRiskLevelFromOIAConfig(entityToProcess
									.getEntityType()));
			
			// The risk update time is set only when a default risk was applied.
			entityToProcess.setRiskScoreUpdateTime(new Date());
		}

		// Create stamps the creator and any other operation stamps the updater; the logged in user
		// must be a numeric key.
		if (operation.getValue().equals(Operation.Create.getValue())){
			entityToProcess.setCreateBy((Long
					.parseLong(Utility.getLoggedInUser())));
		} else
			entityToProcess.setUpdateBy(Long
					.parseLong(Utility.getLoggedInUser()));

	}

}
