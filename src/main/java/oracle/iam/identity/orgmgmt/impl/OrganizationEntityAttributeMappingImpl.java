package oracle.iam.identity.orgmgmt.impl;

import Thor.API.Exceptions.tcAPIException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.AccessDeniedException;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.orgmgmt.api.OrganizationEntityAttributeMapping;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.utils.cache.Cache;

import org.eclipse.persistence.queries.SQLCall;
import org.eclipse.persistence.sessions.DatabaseRecord;
import org.eclipse.persistence.sessions.Session;

/**
 * This class is used for fetching LKV field name for organization entity resource
 *
 */
public class OrganizationEntityAttributeMappingImpl implements OrganizationEntityAttributeMapping
{
    public final String ORG_ENTITY = "Organization";
    public final String LKU_GROUP = "Organizations";
    Cache cache = Cache.getInstance();

    /**
     * This method returns the map with the column code as the key and the entity attribute as the value.
     * It checks if the attribute is a datasource of a legacy field.
     * If it is a lookup then the map key is the legacy LKU code, else the map
     * key is the backend name (and the attribute name is mapped to itself as well).
     *
     * @return Map
     * @throws Exception
     */
    public Map<String, String> getMappingEntityAttrAndColumnCode() throws Exception
    {
        // Keys are column codes, backend names upper-cased, or attribute names; values are always
        // entity attribute names.
        Map<String, String> codeAttrToEntityAttr = new HashMap<String, String>();
        EntityManager m_entityMgr= Platform.getService(EntityManager.class);
        Map<String, String> entityMap = null;
        //calling entityManager
        try
        {
            entityMap = m_entityMgr.getEntityMetadata(ORG_ENTITY).getAttributeMap();
        }
        catch(Exception e)
        {
            Log.LOGGER.logp(Level.SEVERE, getClass().getName(),
                    "getMappingEntityAttrAndColumnCode", "IAM-3056124", e.getMessage());
            throw e;
        }
        HashMap<String, String> legacyColumnCodeMap = null;
        //populating legacy lookup map
        legacyColumnCodeMap = getColumnNameMap(LKU_GROUP);
        //if both entity and lookup map is not null
        if(entityMap != null && legacyColumnCodeMap != null)
        {
            for (String key : entityMap.keySet())
            { 
                //retreiving column name
                String entityColName = entityMap.get(key);
                // Upper-casing matches the keys of the lookup map, which are stored upper-cased by
                // getColumnNameMap.
                String entityColumnName_UC = entityColName.toUpperCase();
                if (legacyColumnCodeMap.containsKey(entityColumnName_UC))
                {
                    String columnCodeFromDB = legacyColumnCodeMap.get(entityColumnName_UC);
                    codeAttrToEntityAttr.put(columnCodeFromDB, key);
                }
                else
                {
                    // Unmapped columns get two entries, so a lookup by either the upper-cased
                    // column or the attribute name finds the attribute.
                    codeAttrToEntityAttr.put(entityColumnName_UC, key);
                    codeAttrToEntityAttr.put(key, key);
                }
            }
        }         
    
        return codeAttrToEntityAttr;
    }
    
    /**
     * This method returns the lookup attribute as the key and column code as the value of for the provided lookup group
     * 
     * It returns empty map if there is no lookup field for a lookup group 
     *
     * @return HashMap
     * @throws Exception
     */
    private HashMap<String, String> getColumnNameMap(String lkuGroup) throws Exception
    {
        HashMap<String, String> moCodeToColumnMap =  null;
        //calling toplink session
        Session session = Platform.getToplinkSession();
        // The group name is concatenated into the SQL, and the full query text doubles as the
        // cache key.
        String msQuery = "select lku_field, lku_type_string_key from lku where lku_type='f' and lku_group ='" + lkuGroup + "'";
        moCodeToColumnMap = (HashMap<String, String>)cache.getFromCache("LookupValues_" + msQuery);
        // The query runs only on a cache miss; later calls share the same cached map instance.
        if (moCodeToColumnMap == null)
        {
            List<DatabaseRecord> result = session.executeSelectingCall(new SQLCall(msQuery.toString()));
            moCodeToColumnMap = new HashMap<String, String>();
            for (int i = 0; i < result.size(); i++)
            {
                String msLKUColumnCode = (String)((DatabaseRecord)result.get(i)).getValues("LKU_TYPE_STRING_KEY");
                String columnName = (String)((DatabaseRecord)result.get(i)).getValues("LKU_FIELD");
                // Column names are upper-cased so callers can match them without regard to case.
                moCodeToColumnMap.put(columnName.toUpperCase(), msLKUColumnCode);
            }
            cache.putInCache("LookupValues_" + msQuery, moCodeToColumnMap, "LookupValues");
        }
        return moCodeToColumnMap;
    }

    /**
     * Inverts the column-code map; because unmapped attributes have two keys pointing at the same
     * name, the later key wins for that attribute.
     */
    public Map<String, String> getMappedColumnCodeFromEntityAttr() throws Exception
    {
        Map<String, String> columnCodeAndEntity = getMappingEntityAttrAndColumnCode();
        Map<String, String> columnCode = new HashMap<String, String>(columnCodeAndEntity.size());
        for(String key : columnCodeAndEntity.keySet())
        {
            columnCode.put(columnCodeAndEntity.get(key), key);
        }
        return columnCode;
    }

    /*
     * (non-Javadoc)
     * @see oracle.iam.identity.orgmgmt.api.OrganizationEntityAttributeMapping#getBackEndNames()
     */
    @Override
    public Map<String, String> getBackEndNames() throws Exception
    {
        // Maps each organization attribute's upper-cased backend name to its attribute name;
        // config-service failures are rethrown as tcAPIException.
        ConfigManagerInternal configMgr = Platform.getService(ConfigManagerInternal.class);
        Map<String, AttributeDefinition> attrs;
		try {
			attrs = configMgr.getAttributes(Constants.Entity.ORGANIZATION);
		} catch (NoSuchEntityException e) {
			throw new tcAPIException(e.getMessage());
		} catch (AccessDeniedException e) {
			throw new tcAPIException(e.getMessage());
		} catch (ConfigManagerException e) {
			throw new tcAPIException(e.getMessage());
		}
		Map<String, String> columnCode = new HashMap<String, String>();
        String attrName = null;
        for(String attr : attrs.keySet())
        {
            attrName = attr;
            AttributeDefinition ad = attrs.get(attrName);
            columnCode.put(ad.getBackendName().toUpperCase(), ad.getName()); 
        }
        return columnCode;
    }

}
