package oracle.iam.catalog.repository;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.CatalogSearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.provisioning.util.SearchCriteriaSql;

/**
 * The catalog items on the operational database (table CATALOG): one row an item of a role,
 * application instance or entitlement, found by its id, by its entity, or by search criteria on
 * its columns.
 */
public class DBRepository {

    /** The columns of an item, each searchable and sortable under its own name. */
    private static final Map<String, String> COLUMNS = new LinkedHashMap<String, String>();

    static {
        for (String column : new String[] { "CATALOG_ID", "ENTITY_TYPE", "ENTITY_KEY", "ENTITY_NAME", "ENTITY_DISPLAY_NAME",
                "ENTITY_DESCRIPTION", "CATEGORY", "AUDIT_OBJECTIVE", "USER_DEFINED_TAGS", "CERTIFIER_USER", "IS_REQUESTABLE",
                "IS_DELETED", "CERTIFIABLE", "ITEM_RISK", "RISK_UPDATE_DATE", "CATALOG_UPDATE" }) {
            COLUMNS.put(column, column);
        }
    }

    private static final String SELECT = "SELECT " + String.join(", ", COLUMNS.keySet()) + " FROM CATALOG";

    private static QueryProcessor<List<Catalog>> items(final int lowerBound, final int higherBound) {
        return new QueryProcessor<List<Catalog>>() {
            public List<Catalog> process(ResultSet rs) throws Exception {
                List<Catalog> items = new ArrayList<Catalog>();
                for (int row = 1; row <= higherBound && rs.next(); row++) {
                    if (row >= lowerBound) {
                        items.add(item(rs));
                    }
                }
                return items;
            }
        };
    }

    private static Catalog item(ResultSet rs) throws Exception {
        Catalog item = new Catalog();
        item.setId(rs.getLong("CATALOG_ID"));
        item.setEntityType(OIMType.valueOf(rs.getString("ENTITY_TYPE")));
        item.setEntityKey(rs.getString("ENTITY_KEY"));
        item.setEntityName(rs.getString("ENTITY_NAME"));
        item.setEntityDisplayName(rs.getString("ENTITY_DISPLAY_NAME"));
        item.setEntityDescription(rs.getString("ENTITY_DESCRIPTION"));
        item.setCategoryName(rs.getString("CATEGORY"));
        item.setAuditObjectives(rs.getString("AUDIT_OBJECTIVE"));
        item.setUserDefinedTags(rs.getString("USER_DEFINED_TAGS"));
        item.setCertifierUser(rs.getString("CERTIFIER_USER"));
        item.setRequestable("1".equals(rs.getString("IS_REQUESTABLE")));
        item.setDeleted("1".equals(rs.getString("IS_DELETED")));
        item.setCertifiable("1".equals(rs.getString("CERTIFIABLE")));
        int risk = rs.getInt("ITEM_RISK");
        item.setItemRisk(rs.wasNull() ? null : Integer.valueOf(risk));
        item.setRiskScoreUpdateTime(rs.getTimestamp("RISK_UPDATE_DATE"));
        item.setUpdateDate(rs.getTimestamp("CATALOG_UPDATE"));
        return item;
    }

    /** The item of the entity, or null when the catalog has none. */
    public Catalog getCatalog(String entityType, long entityKey) {
        List<Catalog> items = new DBAccessTemplate().executeQuery(SELECT + " WHERE ENTITY_TYPE = ? AND ENTITY_KEY = ?",
                new Object[] { entityType, String.valueOf(entityKey) }, items(1, Integer.MAX_VALUE));
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * The items that match the criteria, sorted by the sort field (ascending unless descending is
     * asked), from the lower to the higher bound of the result (both counted from 1).
     */
    public List<Catalog> findCatalogInternal(SearchCriteria searchCriteria, int lowerBound, int higherBound,
            String sortField, CatalogSearchCriteria.SortCriteria sortCriteria, List<String> returnAttributes)
            throws CatalogException {
        List<Object> values = new ArrayList<Object>();
        String sortColumn = COLUMNS.get(sortField == null ? "CATALOG_ID" : sortField.toUpperCase());
        String condition;
        try {
            condition = new SearchCriteriaSql(COLUMNS).toSql(searchCriteria, values);
        } catch (IllegalArgumentException e) {
            throw new CatalogException(e.getMessage(), e);
        }
        if (sortColumn == null) {
            throw new CatalogException("Unknown sort field " + sortField);
        }
        return new DBAccessTemplate().executeQuery(SELECT + " WHERE " + condition + " ORDER BY " + sortColumn
                + (sortCriteria == CatalogSearchCriteria.SortCriteria.DESCENDING ? " DESC" : ""), values.toArray(),
                items(lowerBound, higherBound));
    }

    /** The items of the given ids, and of the given entity keys and types, each list that is given. */
    public List<Catalog> getCatalogDetailsInBulkInternal(List<Long> catalogIDs, List<String> entityKeys,
            List<OIMType> entityTypes, List<String> returnAttributes) {
        List<Object> values = new ArrayList<Object>();
        StringBuilder sql = new StringBuilder(SELECT).append(" WHERE 1=1");
        if (catalogIDs != null) {
            in(sql, "CATALOG_ID", new ArrayList<Object>(catalogIDs), values);
        }
        if (entityKeys != null && !entityKeys.isEmpty()) {
            in(sql, "ENTITY_KEY", new ArrayList<Object>(entityKeys), values);
        }
        if (entityTypes != null && !entityTypes.isEmpty()) {
            List<Object> types = new ArrayList<Object>();
            for (OIMType type : entityTypes) {
                types.add(type.getValue());
            }
            in(sql, "ENTITY_TYPE", types, values);
        }
        return new DBAccessTemplate().executeQuery(sql.append(" ORDER BY CATALOG_ID").toString(), values.toArray(),
                items(1, Integer.MAX_VALUE));
    }

    private static void in(StringBuilder sql, String column, List<Object> items, List<Object> values) {
        sql.append(" AND ").append(new SearchCriteriaSql(COLUMNS).toSql(
                new SearchCriteria(column, items, SearchCriteria.Operator.IN), values));
    }
}
