/*
 * Reads CATALOG rows by entity key, by policy or by single entity, and writes default item risk
 * and risk dates back to the same table. The three key-list lookups share one pattern: split the
 * keys into batches, build an IN list of numbered placeholders, add a fixed ENTITY_TYPE filter and
 * map rows through the "catalogMap" result mapping. Single-entity lookups run named queries and
 * turn a numeric result into a Long. The two update methods go through the JdbcTemplate rather
 * than the entity manager and stamp RISK_UPDATE_DATE with the current time.
 */
package oracle.iam.oimcommon.impl.dao.jpa;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.persistence.Query;

import oracle.iam.certification.dao.jpa.DaoUtils;
import oracle.iam.oimcommon.impl.dao.CatalogDao;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.platform.utils.logging.SuperLogger;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementSetter;

public class CatalogDaoImpl extends BaseDaoImpl implements CatalogDao
{
    static final Logger LOGGER = SuperLogger.getLogger();

    /**
     * Column list of CATALOG with a WHERE on CATALOG_ID, ending with an open parenthesis so a
     * caller must append the values and the closing bracket.
     */
    private static String sqlComm = "SELECT CATALOG_ID,\n"+
    "ENTITY_TYPE,\n"+
    "ENTITY_KEY,\n"+
    "PARENT_ENTITY_TYPE,\n"+
    "PARENT_ENTITY_KEY,\n"+
    "ENTITY_DISPLAY_NAME,\n"+
    "ENTITY_NAME,\n"+
    "ENTITY_DESCRIPTION,\n"+
    "IS_REQUESTABLE,\n"+
    "IS_DELETED,\n"+
    "USER_DEFINED_TAGS,\n"+
    "TAGS,\n"+
    "CATEGORY,\n"+
    "AUDIT_OBJECTIVE,\n"+
    "CERTIFIER_USER,\n"+
    "CATALOG_CREATEBY,\n"+
    "CATALOG_CREATE,\n"+
    "CATALOG_UPDATE,\n"+
    "CATALOG_UPDATEBY,\n"+
    "ITEM_RISK,\n"+
    "RISK_UPDATE_DATE,\n"+
    "CERTIFIABLE\n" +
    "FROM CATALOG\n" +
    "WHERE CATALOG_ID IN (";

    /**
     * Same column list, filtered on ENTITY_KEY; the key-list methods append placeholders, ")" and
     * an ENTITY_TYPE condition to this prefix.
     */
    private static String sqlGetCatalogsByEntityKeys = "SELECT CATALOG_ID,\n"+
                    "ENTITY_TYPE,\n"+
                    "ENTITY_KEY,\n"+
                    "PARENT_ENTITY_TYPE,\n"+
                    "PARENT_ENTITY_KEY,\n"+
                    "ENTITY_DISPLAY_NAME,\n"+
                    "ENTITY_NAME,\n"+
                    "ENTITY_DESCRIPTION,\n"+
                    "IS_REQUESTABLE,\n"+
                    "IS_DELETED,\n"+
                    "USER_DEFINED_TAGS,\n"+
                    "TAGS,\n"+
                    "CATEGORY,\n"+
                    "AUDIT_OBJECTIVE,\n"+
                    "CERTIFIER_USER,\n"+
                    "CATALOG_CREATEBY,\n"+
                    "CATALOG_CREATE,\n"+
                    "CATALOG_UPDATE,\n"+
                    "CATALOG_UPDATEBY,\n"+
                    "ITEM_RISK,\n"+
                    "RISK_UPDATE_DATE,\n"+
                    "CERTIFIABLE\n" +
                    "FROM CATALOG\n" +
                    "WHERE ENTITY_KEY IN (";

    /**
     * Despite the parameter name, the values are matched against ENTITY_KEY, not CATALOG_ID, and
     * only rows of type Role are returned; results of every batch are concatenated in batch order.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<Catalog> getRoleCatalogsByEntityKeys( List<Long> catalogIds)
    {
        List<Catalog> catalogs = new ArrayList<Catalog>();

        // The batcher is built with a size of 1000; each loop pass queries only the values it
        // currently exposes, then next() advances it, so the IN list stays within that bound.
        ListBatcher<Long> batcher = new ListBatcher<Long>(catalogIds, 1000);

        while(batcher.hasValues())
        {
            StringBuilder sb = new StringBuilder();
            List params = new ArrayList();

            sb.append(sqlGetCatalogsByEntityKeys);
            for (int i=0; i<batcher.getValues().size(); i++)
            {
                // Placeholders are numbered from zero within each batch, e.g. three keys give
                // "?0,?1,?2,", and the matching names "0", "1", "2" are bound below.
                sb.append("?").append(i).append(",");
                params.add(batcher.getValues().get(i));
            }

            // Drops the trailing comma left by the loop, so "?0,?1,?2," becomes "?0,?1,?2" before
            // the closing parenthesis.
            sb.setLength(sb.length()-1);
            sb.append(") AND ENTITY_TYPE='Role'");
            Query query = getEntityManager().createNativeQuery(sb.toString(), "catalogMap");
            DaoUtils.setQueryHints(query);

            // Binds each value by the string form of its index, matching the numbered placeholders
            // built above.
            for (int i=0; i<params.size(); i++)
               query.setParameter(Integer.toString(i), params.get(i));

            List<Catalog> cats = query.getResultList();

            catalogs.addAll(cats);

            batcher.next();
        }

        return catalogs;
    }

    /**
     * Same batched lookup as the role variant, restricted to ENTITY_TYPE 'Entitlement'.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<Catalog> getEntitlementCatalogsByEntityKeys(List<Long> entityKeys)
    {
        List<Catalog> catalogs = new ArrayList<Catalog>();

        ListBatcher<Long> batcher = new ListBatcher<Long>(entityKeys, 1000);

        while(batcher.hasValues())
        {
            StringBuilder sb = new StringBuilder();
            List params = new ArrayList();

            sb.append(sqlGetCatalogsByEntityKeys);
            for (int i=0; i<batcher.getValues().size(); i++)
            {
                sb.append("?").append(i).append(",");
                params.add(batcher.getValues().get(i));
            }

            sb.setLength(sb.length()-1);
            sb.append(") AND ENTITY_TYPE='Entitlement'");
            Query query = getEntityManager().createNativeQuery(sb.toString(), "catalogMap");
            DaoUtils.setQueryHints(query);

            for (int i=0; i<params.size(); i++)
            {
               query.setParameter(Integer.toString(i), params.get(i));
            }

            List<Catalog> cats = query.getResultList();

            catalogs.addAll(cats);

            batcher.next();
        }

        return catalogs;
    }

    /**
     * Same batched ENTITY_KEY lookup, restricted to ENTITY_TYPE 'ApplicationInstance'; the values
     * are matched against ENTITY_KEY.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<Catalog> getAppInstanceCatalogsByEntityKeys(List<Long> catalogIds)
    {
        List<Catalog> catalogs = new ArrayList<Catalog>();

        ListBatcher<Long> batcher = new ListBatcher<Long>(catalogIds, 1000);

        while(batcher.hasValues())
        {
            StringBuilder sb = new StringBuilder();
            List params = new ArrayList();

            sb.append(sqlGetCatalogsByEntityKeys);
            for (int i=0; i<batcher.getValues().size(); i++)
            {
                sb.append("?").append(i).append(",");
                params.add(batcher.getValues().get(i));
            }

            sb.setLength(sb.length()-1);
            sb.append(") AND ENTITY_TYPE='ApplicationInstance'");
            Query query = getEntityManager().createNativeQuery(sb.toString(), "catalogMap");
            DaoUtils.setQueryHints(query);

            for (int i=0; i<params.size(); i++)
               query.setParameter(Integer.toString(i), params.get(i));

            List<Catalog> cats = query.getResultList();

            catalogs.addAll(cats);

            batcher.next();
        }

        return catalogs;
    }

	/**
	 * Returns Entitlement catalog rows whose ENTITY_NAME equals a POC_FIELD_VALUE recorded for the
	 * given policy key and object key.
	 */
	@Override
	public List<Catalog> getEntitlementCatalogsByPolicyId(Long policyId,
			Long resourceTypeId) throws DataAccessException {
		
		String sql =
                "select * from catalog where entity_name in \n"+
                "( select poc_field_value from poc where pol_key = ? and obj_key= ? )\n" +
                "and catalog.entity_type = 'Entitlement'";

        Query query = getEntityManager().createNativeQuery(sql, "catalogMap");
        // Positional parameters are 1-based: 1 is the policy key, 2 the resource object key, in
        // the order they appear in the subquery.
        query.setParameter(1, policyId);
        query.setParameter(2, resourceTypeId);
        DaoUtils.setQueryHints(query);

        @SuppressWarnings("unchecked")
        List<Catalog> items = (List<Catalog>)query.getResultList();

        LOGGER.fine("catalog items for policy id:" + policyId + " and resource object:" + resourceTypeId + " are:" + items);
        
        return items;
		
	}
	/**
	 * Uses the same POC subquery as the method above but matches its values against ENT_CODE and
	 * returns ENT_LIST_KEY values as Longs.
	 */
	@Override
	public List<Long> getEntitlementIdsForPolicy(Long policyId, Long resourceTypeId) {
		String sql = "select ent_list_key from ent_list where ent_code in \n " +
				"( select poc_field_value from poc where pol_key = ? and obj_key = ? )";
		
		Query query = getEntityManager().createNativeQuery(sql);
		query.setParameter(1, policyId);
		query.setParameter(2, resourceTypeId);
		
		return DaoUtils.getListOfLongFromResultList(query.getResultList());
	}
	
	@Override
	public Long getAppInstanceIDByEntityId(Long id)
	{
		Query query = getEntityManager().createNamedQuery("getAppinstanceByEntityId");
		query.setParameter(1, id);
		// Under JPA getSingleResult throws when no row or more than one row comes back, so null is
		// returned only when the single row holds a null value.
		Object result = query.getSingleResult();

		// The non-null result is cast to BigDecimal, so the named query must yield a numeric
		// column in that type.
		if (result != null)
			return ((BigDecimal)result).longValue();
		else
			return null;
	}
	
	/**
	 * Same single-value pattern as the application-instance lookup, using the
	 * "getAttributeIdByEntityId" named query.
	 */
	public Long getAttributeIdByEntityId(Long id)
	{
		Query query = getEntityManager().createNamedQuery("getAttributeIdByEntityId");
		query.setParameter(1, id);
		Object result = query.getSingleResult();

		if (result != null)
			return ((BigDecimal)result).longValue();
		else
			return null;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Integer getItemRiskByEntityId(Long id)
	{
		Query query = getEntityManager().createNamedQuery("getCatalogByEntityId");
		query.setParameter(1, id);
		// Results are copied into a list so the count can be checked; the risk is returned only
		// when exactly one catalog row matches, and zero or several rows give null.
		List<Catalog> catalogs = new ArrayList<Catalog>();
		catalogs.addAll(query.getResultList());
		if (catalogs.size()==1)
			return catalogs.get(0).getItemRisk();
		else
			return null;
	}
	
	@Override
	public List<Long> getEntityIdsByDataOwnerId(Long id)
	{
		Query query = getEntityManager().createNamedQuery("getEntityIdsByDataOwnerId");
		query.setParameter(1, id);
		List<Long> ids = new LinkedList<Long>();
		List list = query.getResultList();
		// Entries that are not BigDecimal, nulls included, are skipped; with no rows the result is
		// an empty list.
		if ( (list != null) && (list.size() > 0))
			for (int i = 0; i < list.size(); i++)
				if ( list.get(i)instanceof BigDecimal)
					ids.add( ((BigDecimal)list.get(i)).longValue());
		return ids;
	}
	
	@Override
	public Long getDataOwnerIdByEntityId(Long id)
	{
		Query query = getEntityManager().createNamedQuery("getDataOwnerIdByEntityId");
		query.setParameter(1, id);
		Object result = query.getSingleResult();

		if (result != null)
			return ((BigDecimal)result).longValue();
		else
			return null;
	}
	
	@Override
	public void setItemRisks(final Integer itemRisk, final String entityType)
	{
		// A null or empty entity type returns at once without touching the database.
		if(entityType == null || entityType.isEmpty() ) {
	           return;
		}
		
		// Only rows whose ITEM_RISK is still null are filled, so risks already set are kept; the
		// type is compared case-insensitively, e.g. "role" matches 'Role'.
		String qStr = "UPDATE CATALOG SET ITEM_RISK = ?, RISK_UPDATE_DATE=?  WHERE ITEM_RISK IS NULL AND UPPER(ENTITY_TYPE)=UPPER(?)";
		JdbcTemplate jTemplate = getJdbcTemplate();
		// The setter binds the risk as NUMERIC, the current time as the update date and the type
		// as VARCHAR, in the order of the three placeholders.
		jTemplate.update(qStr, new PreparedStatementSetter(){
			public void setValues(PreparedStatement ps) throws SQLException {
				ps.setObject(1, itemRisk, java.sql.Types.NUMERIC );
				ps.setTimestamp(2, getSQLTimestamp(new java.util.Date()));
				ps.setObject(3,entityType, java.sql.Types.VARCHAR);
			}});
	}
	
	@Override
	public void setItemRiskUpdateDates()
	{
		// Stamps the current time only on rows that have no risk date yet; rows with a date keep
		// it.
		String qStr = "UPDATE CATALOG SET RISK_UPDATE_DATE=? WHERE RISK_UPDATE_DATE IS NULL";
		JdbcTemplate jTemplate = getJdbcTemplate();
		jTemplate.update(qStr, new PreparedStatementSetter(){
			public void setValues(PreparedStatement ps) throws SQLException {
				ps.setTimestamp(1, getSQLTimestamp(new java.util.Date()));
			}});
	}
}
