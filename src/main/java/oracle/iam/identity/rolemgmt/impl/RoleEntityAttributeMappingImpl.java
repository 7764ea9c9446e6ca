/*
 * Builds a lookup from column codes to Role entity attribute names, plus the reverse lookup. It
 * joins two sources: the Role entity metadata, which maps attribute names to database columns, and
 * the lku table rows for the "Groups" group, which map field names to legacy codes. The lku rows
 * are read once per query text and then served from the shared cache.
 */
package oracle.iam.identity.rolemgmt.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.api.RoleEntityAttributeMapping;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.utils.cache.Cache;

import org.eclipse.persistence.queries.SQLCall;
import org.eclipse.persistence.sessions.DatabaseRecord;
import org.eclipse.persistence.sessions.Session;

public class RoleEntityAttributeMappingImpl	implements RoleEntityAttributeMapping 
{
	public final String 		ORGANIZATION_KEY_COL_CODE = "Organizations.Key";  //$NON_NLS_1$
	public final String 		ORGKEY = "act_key";							          //$NON_NLS_1$
	public final String			LKU_GROUP = "Groups"; 							  //$NON_NLS_1$
	public final String			ROLE_ENTITY = "Role";							  //$NON_NLS_1$
	/**
	 * Shared cache: lookup rows are stored under "LookupValues_" followed by the full query text,
	 * so each group has its own entry.
	 */
	Cache cache =  Cache.getInstance(); 
	
	@Override
	public Map<String, String> map_columnCode_to_entityName() throws Exception
	{
		Map<String, String> codeAttrToEntityAttr = new HashMap<String, String>();
		
		EntityManager m_entityMgr = Platform.getService(EntityManager.class);
		
		//get list of entity attribute name vs database column name mapping from the metadata
		Map<String, String> entityMap_11g = null;
		try
		{
			// The map runs from entity attribute name to database column name.
			entityMap_11g = m_entityMgr.getEntityMetadata(ROLE_ENTITY).getAttributeMap();
		}
		
		catch(Exception e)
		{
			// The failure is logged and then rethrown unchanged, so callers get no partial map.
			LogSupport.LOGGER.logp(Level.SEVERE, getClass().getName(), "getMappingEntityAttrAndColumnCode", //$NON-NLS-1$
                    "IAM-3056124", e.getMessage()); //$NON-NLS-1$
			throw e;
		}		

		//get list of LKU fieldname vs LKU code mapping from LKU table 
		HashMap<String, String> legacyColumnCodeMap = null;
		legacyColumnCodeMap = map_fieldname_to_9x_name(LKU_GROUP);
		
		// If either source is null, the result is an empty map.
		if (entityMap_11g != null && legacyColumnCodeMap != null)
		{
			for ( String key : entityMap_11g.keySet() )
			{
				String entityColName = entityMap_11g.get(key);
				String entityColumnName_UC = entityColName.toUpperCase();
				// Keys in the legacy map are upper-cased column names, so the column is
				// upper-cased before the lookup. Example: attribute X on column "col_x" with a
				// legacy code C gives C -> X.
				if (legacyColumnCodeMap.containsKey(entityColumnName_UC))
				{
					String columnCodeFromDB = legacyColumnCodeMap.get(entityColumnName_UC);
					codeAttrToEntityAttr.put( columnCodeFromDB, key);
				}
				else
				{
					// With no legacy code, both "COL_X" -> X and X -> X are added, so a lookup by
					// column name or by attribute name finds the attribute.
					codeAttrToEntityAttr.put(entityColumnName_UC, key);
					codeAttrToEntityAttr.put(key, key);
				}
			}
		}
		return codeAttrToEntityAttr;
	}
	
	/**
	 * Returns a map from each upper-cased lku_field to its lku_type_string_key, for rows of type
	 * 'f' in the given group. The database is queried only on a cache miss.
	 */
	private HashMap<String, String> map_fieldname_to_9x_name(String lkuGroup)	throws Exception 
	{
		HashMap<String, String> codeToColumnMap = null;
		
		Session session=Platform.getToplinkSession();
		
		String msQuery= "select lku_field, lku_type_string_key from lku where lku_type='f' and lku_group ='" + lkuGroup + "'"; //$NON-NLS-1$ //$NON-NLS-2$
		
		//check for map value in cache
		codeToColumnMap = (HashMap<String, String>) cache.getFromCache("LookupValues_"+msQuery);  //$NON-NLS-1$
			
		if (codeToColumnMap == null)
		{
		
	       // Execute query
			List<DatabaseRecord> result = session.executeSelectingCall(new SQLCall(msQuery.toString()));

			// Fill the hashmap
			codeToColumnMap = new HashMap<String, String>();
			for (int i=0; i<result.size(); i++)
			{
				// Get values from resultset
				String msLKUColumnCode  = (String)result.get(i).getValues("LKU_TYPE_STRING_KEY"); //$NON-NLS-1$
				String columnName       = (String)result.get(i).getValues("LKU_FIELD"); //$NON-NLS-1$
	
				// If two rows share a field name, the later row's code replaces the earlier one.
				codeToColumnMap.put( columnName.toUpperCase(), msLKUColumnCode);
			}
			
			// PutInCache
			cache.putInCache("LookupValues_" +msQuery, codeToColumnMap, "LookupValues");	  //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return codeToColumnMap;
	}
	
		
	@Override
	
	public Map<String, String> map_entityName_to_columnCode() throws Exception
	{
		// Inverts the forward map. An attribute reached by several codes, such as X from both
		// "COL_X" and X, keeps only the code visited last in HashMap iteration order.
		Map<String, String> columnCodeAndEntity = map_columnCode_to_entityName();
		Map<String, String> columnCode = new HashMap<String, String>(columnCodeAndEntity.size());
		for ( String key : columnCodeAndEntity.keySet() )
		{
			columnCode.put(  columnCodeAndEntity.get(key),key);
		}
		return columnCode;
	}	
}
