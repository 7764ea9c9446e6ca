/*
 * Supplies entitlement-specific catalog behavior: auto-tags read straight from the operational
 * database, security filtering through the entitlement service, and per-catalog pre-processing
 * before synchronization. getAutoTag builds a SELECT over the configured auto-tag columns, binds
 * one entitlement key, and copies the first row's columns into a list in the same order.
 * filterSearchResultOnSecurity narrows the caller's key list in place to the keys the entitlement
 * service returns.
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
import oracle.iam.provisioning.api.EntitlementService;
import oracle.iam.provisioning.exception.GenericEntitlementServiceException;
import oracle.iam.provisioning.vo.Entitlement;

public class EntitlementCatalogable extends CatalogableEntity {
    
	   @Override
		public List<Catalog> getRequestableEntities(List<Long> entityIds, String loggedInUserId) {
			return null;
		}

@Override
public List<String> getAutoTag(String entityKey) throws CatalogException{
	List<String> tags = new ArrayList();

	Connection con = null;
	PreparedStatement querystmt = null;
	ResultSet result = null;

	try {
		con = Platform.getOperationalDS().getConnection();

		String sql = getSQlWithAutoTaggingList();

		querystmt = con.prepareStatement(sql);
		querystmt.setString(1, entityKey);


		result = querystmt.executeQuery();
		String columnValue;
		if (null != result)
		{
			// Only the first matching row is read, and no match leaves the list empty. The column
			// count comes from the same auto-tag list that built the SELECT, so three configured
			// attributes yield three tags, which may be null.
			if (result.next()){
				int totalAttrs = getAutoTaggingList().size();
				for (int i=1; i<=totalAttrs;i++){
					columnValue = result.getString(i);
					tags.add(columnValue);
				}
			}
		}
	} catch (Exception e) {
		// Any failure, including the RuntimeException raised for a null auto-tag list, becomes a
		// CatalogException with this message key, and the cause is not attached.
		throw new CatalogException(LRB.DEFAULT.getString("IAM-7130605"), "IAM-7130605");
	} finally {
		
		// The statement and result set are closed only when a connection was obtained. A failure
		// while closing is logged, not thrown.
		if (con != null) {
			try {
				con.close();
				if (null != querystmt){
					querystmt.close();
				}
				if (null != result){
					result.close();
				}
			} catch (SQLException sqlE) {
				__.LOGGER.log(Level.SEVERE, sqlE.getMessage(), sqlE);
			}
		}
	}

	return tags;
}

// Builds a query selecting the configured auto-tag columns for one entitlement key
private String getSQlWithAutoTaggingList(){
	// The order of this list fixes the column order in the query and therefore the order of the
	// returned tags.
	List<String> listOfAutoTagAttrs = getAutoTaggingList();

	if (null != listOfAutoTagAttrs){
		StringBuffer stringBuffer = new StringBuffer("SELECT ");       
		String tokenSeparatedByComma = Utility.getStringFromListSeparetdByDelimiter(listOfAutoTagAttrs, ",");
		stringBuffer.append(tokenSeparatedByComma);
		stringBuffer.append("  FROM ENT_LIST, OBJ, SVR, APP_INSTANCE"+
        									" WHERE ENT_LIST.OBJ_KEY = OBJ.OBJ_KEY AND ENT_LIST.OBJ_KEY = APP_INSTANCE.OBJECT_KEY AND ENT_LIST.SVR_KEY = APP_INSTANCE.ITRESOURCE_KEY"+
        									" AND ENT_LIST.ENT_LIST_KEY=?");

		
		return stringBuffer.toString();
	}  else {
		throw new RuntimeException("Auto Tag list is null");
	}
}

@Override
public List<Long> filterSearchResultOnSecurity(List<Long> catalogSerachRoleKeys) {
	List<Long> apiReturnedEntitlementKeys = new ArrayList<Long>();
	EntitlementService entService = Platform.getService(EntitlementService.class);
	// The key is never -1, so this criteria asks the service for every entitlement it exposes to
	// the caller.
	SearchCriteria searchCriteria = new SearchCriteria("ENT_LIST_KEY", "-1", SearchCriteria.Operator.NOT_EQUAL);
	try {
		@SuppressWarnings("unchecked")
		List<Entitlement> entitlements = entService.findEntitlements(searchCriteria, null);
		for (Entitlement entitlement : entitlements) {
			apiReturnedEntitlementKeys.add(Long.valueOf(entitlement.getEntitlementKey()));
		}
	} catch (GenericEntitlementServiceException e) {
		// On service failure the key list stays empty, so the retainAll below empties the caller's
		// list.
		__.LOGGER.log(Level.SEVERE, e.getMessage(), e);
	}
	// The argument is changed in place; the returned value is the full service list, not the
	// intersection.
	catalogSerachRoleKeys.retainAll(apiReturnedEntitlementKeys);
	return apiReturnedEntitlementKeys;
}

@Override
public Result synchronizeCatalog(Catalog catalog, String syncOperationType) throws CatalogException {
                return null;
}

@Override
public void preProcessSynchronizeCatalog(Operation operation, List<Catalog> requesterIds)throws CatalogException {
	// Catalogs are pre-processed one at a time, in list order. The first exception stops the rest.
	for (Catalog catalog : requesterIds) {
		super.preProcessSynchronizeCatalog(operation, catalog);
	}
}

@Override
public void postProcessSynchronizeCatalog(Operation operation, List<Catalog> requesterIds) throws CatalogException {
	//Do nothing
}

@Override
public Result synchronizeCatalog(Operation operation, List<Catalog> catalogs)throws CatalogException {
	return super.synchronizeCatalog(operation, catalogs);
}

}
