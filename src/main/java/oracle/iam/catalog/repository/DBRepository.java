/*
 * Every item read goes through the one SELECT, the items() pager and the item() row mapper.
 * Lookups by id or by entity include soft-deleted rows, while getCatalogDetails and findCatalog
 * filter them out. Metadata definitions are both rows of CATALOG_METADATA and extra CATALOG
 * columns that addMetadataDefinition creates; these columns are read one at a time by
 * getCatalogDetailsAsMetadata and written through metadataColumn. Search criteria become SQL
 * through SearchCriteriaSql, checked against a name-to-column map, and all values are bound by
 * position. The class keeps no instance state; the static COLUMNS map is shared and never changed
 * after loading.
 */
package oracle.iam.catalog.repository;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.resources.LRB;
import oracle.iam.catalog.util.Utility;
import oracle.iam.catalog.vo.CatalogSearchCriteria;
import oracle.iam.catalog.vo.CatalogSearchResult;
import oracle.iam.catalog.vo.Category;
import oracle.iam.catalog.vo.CategoryTally;
import oracle.iam.catalog.vo.HierarchicalAttributeDetails;
import oracle.iam.catalog.vo.HierarchicalAttributes;
import oracle.iam.catalog.vo.MetaData;
import oracle.iam.catalog.vo.MetaDataDefinition;
import oracle.iam.catalog.vo.Result;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.provisioning.util.SearchCriteriaSql;

/**
 * The catalog items on the operational database (table CATALOG): one row an item of a role,
 * application instance or entitlement, found by its id, by its entity, or by search criteria on
 * its columns; the definitions of their metadata (table CATALOG_METADATA), each a column of
 * CATALOG; the hierarchical attribute data of their entities (table CATALOG_HIERARCHICAL_ATTR).
 */
public class DBRepository implements Repository {

    /** The columns of an item, each searchable and sortable under its own name. */
    private static final Map<String, String> COLUMNS = new LinkedHashMap<String, String>();

    static {
        // Sixteen columns, each mapped to itself. The map's order is the column order of SELECT,
        // and SearchCriteriaSql checks criteria against it, so a column missing here can be
        // neither selected, searched nor sorted on.
        for (String column : new String[] { "CATALOG_ID", "ENTITY_TYPE", "ENTITY_KEY", "ENTITY_NAME", "ENTITY_DISPLAY_NAME",
                "ENTITY_DESCRIPTION", "CATEGORY", "AUDIT_OBJECTIVE", "USER_DEFINED_TAGS", "CERTIFIER_USER", "IS_REQUESTABLE",
                "IS_DELETED", "CERTIFIABLE", "ITEM_RISK", "RISK_UPDATE_DATE", "CATALOG_UPDATE" }) {
            COLUMNS.put(column, column);
        }
    }

    /**
     * Lists only the fixed columns, so metadata columns added to CATALOG are never read by item().
     */
    private static final String SELECT = "SELECT " + String.join(", ", COLUMNS.keySet()) + " FROM CATALOG";

    /**
     * Pages in memory. Rows are counted from 1, rows before lowerBound are read and dropped, and
     * reading stops after row higherBound. With bounds 11 and 20, a 50-row result gives rows 11 to
     * 20, ten items; a higherBound below lowerBound gives an empty list.
     */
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

    /**
     * A flag reads true only for the text '1'; anything else, null included, is false. ENTITY_TYPE
     * must be the name of an OIMType constant, or the enum's valueOf throws
     * IllegalArgumentException.
     */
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
        // getInt gives 0 for SQL NULL, so wasNull is what tells no risk (null) from a risk of 0.
        int risk = rs.getInt("ITEM_RISK");
        item.setItemRisk(rs.wasNull() ? null : Integer.valueOf(risk));
        item.setRiskScoreUpdateTime(rs.getTimestamp("RISK_UPDATE_DATE"));
        item.setUpdateDate(rs.getTimestamp("CATALOG_UPDATE"));
        return item;
    }

    /** The item of the entity, or null when the catalog has none. */
    public Catalog getCatalog(String entityType, long entityKey) {
        // The key is bound as text to match ENTITY_KEY. Deleted items are not excluded, and only
        // the first row of the entity is returned.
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
        // A null sort field sorts by CATALOG_ID. A fixed column matches in any case, so
        // entity_name becomes ENTITY_NAME; anything else must equal a searchable metadata display
        // name exactly.
        String sortColumn = COLUMNS.get(sortField == null ? "CATALOG_ID" : sortField.toUpperCase());
        if (sortColumn == null) {
            sortColumn = getCollectionOfSortableColumnsForCatalog().get(sortField);
        }
        String condition;
        // SearchCriteriaSql appends the bound values to values in the order of its placeholders.
        // Its IllegalArgumentException becomes a CatalogException, and this happens before the
        // unknown-sort check, so a bad criterion is reported ahead of a bad sort field.
        try {
            condition = new SearchCriteriaSql(COLUMNS).toSql(searchCriteria, values);
        } catch (IllegalArgumentException e) {
            throw new CatalogException(e.getMessage(), e);
        }
        if (sortColumn == null) {
            throw new CatalogException("Unknown sort field " + sortField);
        }
        // The sort column comes only from the two lookups above, never straight from the caller's
        // text. Any sortCriteria other than DESCENDING, null included, sorts ascending.
        return new DBAccessTemplate().executeQuery(SELECT + " WHERE " + condition + " ORDER BY " + sortColumn
                + (sortCriteria == CatalogSearchCriteria.SortCriteria.DESCENDING ? " DESC" : ""), values.toArray(),
                items(lowerBound, higherBound));
    }

    /** The items of the given ids, and of the given entity keys and types, each list that is given. */
    public List<Catalog> getCatalogDetailsInBulkInternal(List<Long> catalogIDs, List<String> entityKeys,
            List<OIMType> entityTypes, List<String> returnAttributes) {
        List<Object> values = new ArrayList<Object>();
        // WHERE 1=1 lets each optional condition start with AND; with no list given, every item is
        // returned, deleted ones too.
        StringBuilder sql = new StringBuilder(SELECT).append(" WHERE 1=1");
        // The id list is applied whenever it is non-null, even when empty, while the key and type
        // lists are skipped when empty.
        if (catalogIDs != null) {
            in(sql, "CATALOG_ID", new ArrayList<Object>(catalogIDs), values);
        }
        if (entityKeys != null && !entityKeys.isEmpty()) {
            in(sql, "ENTITY_KEY", new ArrayList<Object>(entityKeys), values);
        }
        // The conditions are ANDed, so keys and types filter together: keys 5 and 7 with type Role
        // give only the role items of 5 or 7.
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

    /**
     * Each call appends its SQL and its values together, keeping placeholders and values in step
     * across the conditions.
     */
    private static void in(StringBuilder sql, String column, List<Object> items, List<Object> values) {
        sql.append(" AND ").append(new SearchCriteriaSql(COLUMNS).toSql(
                new SearchCriteria(column, items, SearchCriteria.Operator.IN), values));
    }

    /**
     * A definition's DB_COLUMN_NAME names the CATALOG column that holds its value for every item.
     */
    private static final String DEFINITIONS = "SELECT ID, DB_COLUMN_NAME, DISPLAY_NAME, DESCRIPTION, DATA_TYPE, SEARCHABLE, "
            + "UDF, CERTIFIABLE FROM CATALOG_METADATA";

    /**
     * A shared row mapper that keeps no state. Flags read true only for '1', and DATA_TYPE must be
     * the name of a MetaDataDefinition.Type constant.
     */
    private static final QueryProcessor<List<MetaDataDefinition>> DEFINITION_ROWS = new QueryProcessor<List<MetaDataDefinition>>() {
        public List<MetaDataDefinition> process(ResultSet rs) throws Exception {
            List<MetaDataDefinition> definitions = new ArrayList<MetaDataDefinition>();
            while (rs.next()) {
                MetaDataDefinition definition = new MetaDataDefinition();
                definition.setId(rs.getLong("ID"));
                definition.setDbColumnName(rs.getString("DB_COLUMN_NAME"));
                definition.setDisplayName(rs.getString("DISPLAY_NAME"));
                definition.setDescription(rs.getString("DESCRIPTION"));
                definition.setDataType(MetaDataDefinition.Type.valueOf(rs.getString("DATA_TYPE")));
                definition.setSearchable("1".equals(rs.getString("SEARCHABLE")));
                definition.setUdf("1".equals(rs.getString("UDF")));
                definition.setCertifiable("1".equals(rs.getString("CERTIFIABLE")));
                definitions.add(definition);
            }
            return definitions;
        }
    };

    /** The batch size of the enrichment of entitlements from a file (system property Catalog.EnrichmentBatchSize, 100 unset). */
    public static int getEnrichmentBatchSizeSystemPropertyValue() {
        // Surrounding spaces are trimmed. A non-numeric value makes parseInt throw
        // NumberFormatException, and zero or negative values are returned unchanged.
        String value = Utils.getSystemProperty("Catalog.EnrichmentBatchSize");
        return value == null ? 100 : Integer.parseInt(value.trim());
    }

    /** Whether searchable metadata values join an item's tags (system property Catalog.SearchableUdfPartOfTags). */
    public boolean isSearchableUdfPartOfTags() {
        // Only 'true', in any case, gives true; an unset property or any other text gives false.
        return Boolean.parseBoolean(Utils.getSystemProperty("Catalog.SearchableUdfPartOfTags"));
    }

    /** The entity key and type of the item of the id; the given ones when no item has it. */
    public List<Object> setEntityKeyAndTypeForCatalogid(Long catalogID, String entityKey, OIMType entityType,
            List<String> returnAttributes) throws CatalogException {
        // A null catalogID binds NULL to ENTITY_KEY = ?, which matches no row, so the given key
        // and type come back unchanged.
        Catalog item = getCatalogDetailsForDeletedItemsAsWell(catalogID, null, null);
        return item == null ? Arrays.<Object>asList(entityKey, entityType)
                : Arrays.<Object>asList(item.getEntityKey(), item.getEntityType());
    }

    /** The id of the item of the entity, null when there is none. */
    public Long getCatalogIdForEntityKeyAndType(String entityKey, OIMType entityType) throws CatalogException {
        // Deleted items count here, so an entity whose item was soft-deleted still yields its id.
        Catalog item = getCatalogDetailsForDeletedItemsAsWell(null, entityKey, entityType);
        return item == null ? null : Long.valueOf(item.getId());
    }

    /** The item of the id, or of the entity key and type, deleted or not; null when there is none. */
    public Catalog getCatalogDetailsForDeletedItemsAsWell(Long catalogID, String entityKey, OIMType entityType)
            throws CatalogException {
        // The id wins: when it is non-null, the key and type are ignored. Only the first matching
        // row is read.
        List<Catalog> items = catalogID != null
                ? new DBAccessTemplate().executeQuery(SELECT + " WHERE CATALOG_ID = ?", new Object[] { catalogID },
                        items(1, 1))
                : new DBAccessTemplate().executeQuery(SELECT + " WHERE ENTITY_KEY = ? AND ENTITY_TYPE = ?",
                        new Object[] { entityKey, entityType == null ? null : entityType.getValue() }, items(1, 1));
        return items.isEmpty() ? null : items.get(0);
    }

    public Catalog getCatalogDetails(Long catalogID, String entityKey, OIMType entityType, OperationContext opContext)
            throws CatalogException {
        Catalog item = getCatalogDetailsForDeletedItemsAsWell(catalogID, entityKey, entityType);
        // Soft-deleted items are reported as absent.
        return item == null || item.isDeleted() ? null : item;
    }

    public Result createCatalogItem(Catalog catalog) throws CatalogException {
        return createCatalogItems(Arrays.asList(catalog));
    }

    public Result createCatalogItems(List<Catalog> catalogs) throws CatalogException {
        Result result = new Result();
        for (Catalog item : catalogs) {
            // Deleted items count as existing, so a soft-deleted entity cannot be created again
            // here (IAM-7130507). Items earlier in the list stay inserted, as this method undoes
            // nothing.
            if (getCatalogDetailsForDeletedItemsAsWell(null, item.getEntityKey(), item.getEntityType()) != null) {
                throw new CatalogException(LRB.DEFAULT.getString("IAM-7130507"), "IAM-7130507");
            }
            // Item ids come from CATALOG_SEQ, the sequence that also supplies metadata definition
            // ids.
            long id = new DBAccessTemplate().executeQuery("SELECT NEXT VALUE FOR CATALOG_SEQ", new QueryProcessor<Long>() {
                public Long process(ResultSet rs) throws Exception {
                    rs.next();
                    return rs.getLong(1);
                }
            });
            Timestamp now = new Timestamp(System.currentTimeMillis());
            // IS_DELETED is fixed to '0' and RISK_UPDATE_DATE is left unset. Create and update
            // times are the same instant, and createBy fills both creator and updater.
            new DBAccessTemplate().executeUpdate("INSERT INTO CATALOG (CATALOG_ID, ENTITY_TYPE, ENTITY_KEY, ENTITY_NAME, "
                    + "ENTITY_DISPLAY_NAME, ENTITY_DESCRIPTION, CATEGORY, AUDIT_OBJECTIVE, USER_DEFINED_TAGS, CERTIFIER_USER, "
                    + "IS_REQUESTABLE, IS_DELETED, CERTIFIABLE, ITEM_RISK, CATALOG_CREATE, CATALOG_CREATEBY, CATALOG_UPDATE, "
                    + "CATALOG_UPDATEBY) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, '0', ?, ?, ?, ?, ?, ?)", new Object[] { id,
                    item.getEntityType().getValue(), item.getEntityKey(), item.getEntityName(), item.getEntityDisplayName(),
                    item.getEntityDescription(), item.getCategoryName(), item.getAuditObjectives(), item.getUserDefinedTags(),
                    item.getCertifierUser(), flag(item.isRequestable()), flag(item.isCertifiable()), item.getItemRisk(), now,
                    user(item.getCreateBy()), now, user(item.getCreateBy()) });
            // The given object gets its new id. The result keeps the id of the last item, so for
            // several items only the last key is returned.
            item.setId(id);
            result.setKey(id);
        }
        result.setStatusFlag(true);
        return result;
    }

    /** The given user key, else the logged-in user's. */
    private static String user(long userKey) {
        // Keys of 0 or below, such as an unset long, fall back to the logged-in user.
        return userKey > 0 ? String.valueOf(userKey) : Utility.getLoggedInUser();
    }

    private static String flag(boolean value) {
        return value ? "1" : "0";
    }

    public Result updateCatalogItems(Catalog catalog, boolean updateEntityFields) throws CatalogException {
        // A positive id locates the item; otherwise the entity key and type do. Deleted items are
        // found too.
        Catalog stored = catalog.getId() > 0 ? getCatalogDetailsForDeletedItemsAsWell(catalog.getId(), null, null)
                : getCatalogDetailsForDeletedItemsAsWell(null, catalog.getEntityKey(), catalog.getEntityType());
        if (stored == null) {
            throw new CatalogException(LRB.DEFAULT.getString("IAM-7130224"), "IAM-7130224");
        }
        // Every listed column is overwritten with the object's value, nulls included, so callers
        // must pass a fully filled item. IS_DELETED is set from isDeleted(), so an update can
        // bring back a deleted item.
        StringBuilder sql = new StringBuilder("UPDATE CATALOG SET CATEGORY = ?, AUDIT_OBJECTIVE = ?, USER_DEFINED_TAGS = ?, "
                + "CERTIFIER_USER = ?, IS_REQUESTABLE = ?, CERTIFIABLE = ?, ITEM_RISK = ?, IS_DELETED = ?, CATALOG_UPDATE = ?, "
                + "CATALOG_UPDATEBY = ?");
        List<Object> values = new ArrayList<Object>(Arrays.<Object>asList(catalog.getCategoryName(),
                catalog.getAuditObjectives(), catalog.getUserDefinedTags(), catalog.getCertifierUser(),
                flag(catalog.isRequestable()), flag(catalog.isCertifiable()), catalog.getItemRisk(),
                flag(catalog.isDeleted()), new Timestamp(System.currentTimeMillis()), user(catalog.getUpdateBy())));
        // The entity fields come after the fixed ones and the id always last, the order the
        // placeholders need; the entity key and type are never changed.
        if (updateEntityFields) {
            sql.append(", ENTITY_NAME = ?, ENTITY_DISPLAY_NAME = ?, ENTITY_DESCRIPTION = ?");
            values.addAll(Arrays.<Object>asList(catalog.getEntityName(), catalog.getEntityDisplayName(),
                    catalog.getEntityDescription()));
        }
        values.add(Long.valueOf(stored.getId()));
        new DBAccessTemplate().executeUpdate(sql.append(" WHERE CATALOG_ID = ?").toString(), values.toArray());
        Result result = new Result();
        result.setKey(stored.getId());
        result.setStatusFlag(true);
        return result;
    }

    public Result updateCatalogItems(List<Catalog> catalogs) throws CatalogException {
        Result result = new Result();
        result.setStatusFlag(true);
        for (Catalog item : catalogs) {
            // Each update replaces the result, so the last item's key is returned. An empty list
            // gives only a true status, and an exception stops the loop with earlier items already
            // updated.
            result = updateCatalogItems(item, true);
        }
        return result;
    }

    public Result deleteCatalogItems(List<Catalog> catalogs) throws CatalogException {
        for (Catalog item : catalogs) {
            // Soft delete by entity key and type. Item ids are ignored, and an entity with no item
            // changes zero rows without error.
            new DBAccessTemplate().executeUpdate("UPDATE CATALOG SET IS_DELETED = '1', CATALOG_UPDATE = ?, CATALOG_UPDATEBY = ? "
                    + "WHERE ENTITY_KEY = ? AND ENTITY_TYPE = ?", new Object[] { new Timestamp(System.currentTimeMillis()),
                    Utility.getLoggedInUser(), item.getEntityKey(), item.getEntityType().getValue() });
        }
        Result result = new Result();
        result.setStatusFlag(true);
        return result;
    }

    /** Nothing: the search criteria hold no condition that the code names (not joined). */
    public CatalogSearchResult search(CatalogSearchCriteria searchCriteria, int lowerBound, int higherBound,
            String sortField, CatalogSearchCriteria.SortCriteria sortCriteria) throws CatalogException {
        return null;
    }

    private static SearchCriteria notDeleted() {
        // Compares against the text '0', the form the flags are stored in.
        return new SearchCriteria("IS_DELETED", "0", SearchCriteria.Operator.EQUAL);
    }

    private int count(SearchCriteria searchCriteria) throws CatalogException {
        // Reads every matching row and counts them in memory; they are sorted by CATALOG_ID
        // because no sort field is given.
        return findCatalogInternal(searchCriteria, 1, Integer.MAX_VALUE, null, null, null).size();
    }

    public List<Catalog> getCatalogDetailsInBulk(List<Long> catalogIDs, List<String> entityKeys, List<OIMType> entityTypes)
            throws CatalogException {
        // Deleted items are not filtered out here.
        return getCatalogDetailsInBulkInternal(catalogIDs, entityKeys, entityTypes, null);
    }

    public List<Catalog> getCatalogDetailsInBulkWithOpContext(List<Long> catalogIDs, List<String> entityKeys,
            List<OIMType> entityTypes) throws CatalogException {
        return getCatalogDetailsInBulkInternal(catalogIDs, entityKeys, entityTypes, null);
    }

    /**
     * The column of an item that a metadata value names: a column of the item other than its keys,
     * or the column of a metadata definition (by column or display name).
     */
    private String metadataColumn(String name) throws CatalogException {
        // Key columns are excluded so that a metadata value can never move an item: 'item_risk'
        // resolves to ITEM_RISK, while 'entity_key' falls through to the definitions.
        if (COLUMNS.containsKey(name.toUpperCase()) && !name.toUpperCase().matches("CATALOG_ID|ENTITY_TYPE|ENTITY_KEY")) {
            return name.toUpperCase();
        }
        // A definition matches by column name in any case or by exact display name; a name that
        // matches neither is IAM-7130127.
        for (MetaDataDefinition definition : populateMetadataDefinition(null, false)) {
            if (definition.getDbColumnName().equalsIgnoreCase(name) || name.equals(definition.getDisplayName())) {
                return definition.getDbColumnName();
            }
        }
        throw new CatalogException(LRB.DEFAULT.getString("IAM-7130127"), "IAM-7130127");
    }

    /**
     * Stores the metadata values of each item, found by its id or else by its entity key and type;
     * a risk update date is the time of the update.
     */
    public Result updateCatalogWithMetadata(List<Catalog> catalogs) {
        Result result = new Result();
        try {
            for (Catalog item : catalogs) {
                // Goes through getCatalogDetails, so a deleted item is treated as missing
                // (IAM-7130224).
                Catalog stored = getCatalogDetails(item.getId() > 0 ? Long.valueOf(item.getId()) : null,
                        item.getEntityKey(), item.getEntityType(), null);
                if (stored == null) {
                    throw new CatalogException(LRB.DEFAULT.getString("IAM-7130224"), "IAM-7130224");
                }
                for (MetaData value : item.getMetadata()) {
                    String column = metadataColumn(value.getMetaDataDefinition().getDbColumnName());
                    // The column comes from metadataColumn, never from raw input. For
                    // RISK_UPDATE_DATE the given value is dropped in favour of the current time.
                    // One UPDATE runs per value.
                    new DBAccessTemplate().executeUpdate("UPDATE CATALOG SET " + column + " = ? WHERE CATALOG_ID = ?",
                            new Object[] { "RISK_UPDATE_DATE".equals(column) ? new Timestamp(System.currentTimeMillis())
                                    : value.getValue(), Long.valueOf(stored.getId()) });
                }
            }
            result.setStatusFlag(true);
        } catch (CatalogException e) {
            result.setException(e);
            result.setMessage(e.getMessage());
        }
        return result;
    }

    public List<MetaData> getCatalogDetailsAsMetadata(Long catalogID, String entityKey, OIMType entityType)
            throws CatalogException {
        // A missing or deleted item gives an empty list, not an error.
        final Catalog item = getCatalogDetails(catalogID, entityKey, entityType, null);
        List<MetaData> values = new ArrayList<MetaData>();
        if (item == null) {
            return values;
        }
        // Every definition is included, user defined or not. Each value is read by its own query
        // as text, and is null when the column is empty.
        for (MetaDataDefinition definition : populateMetadataDefinition(null, false)) {
            MetaData value = new MetaData();
            value.setMetaDataDefinition(definition);
            value.setValue(new DBAccessTemplate().executeQuery("SELECT " + definition.getDbColumnName()
                    + " FROM CATALOG WHERE CATALOG_ID = ?", new Object[] { Long.valueOf(item.getId()) },
                    new QueryProcessor<String>() {
                        public String process(ResultSet rs) throws Exception {
                            return rs.next() ? rs.getString(1) : null;
                        }
                    }));
            values.add(value);
        }
        return values;
    }

    /** Nothing: the search criteria hold no condition that the code names (not joined). */
    public CategoryTally getCategoryWithCount(CatalogSearchCriteria searchCriteria) throws CatalogException {
        return null;
    }

    public List<Catalog> findCatalog(SearchCriteria searchCriteria, int lowerBound, int higherBound, String sortField,
            CatalogSearchCriteria.SortCriteria sortCriteria) throws CatalogException {
        // The caller's criteria are ANDed with IS_DELETED = '0', so deleted items never appear.
        return findCatalogInternal(new SearchCriteria(searchCriteria, notDeleted(), SearchCriteria.Operator.AND),
                lowerBound, higherBound, sortField, sortCriteria, null);
    }

    public List<Catalog> findCertifiableCatalog(SearchCriteria searchCriteria, int lowerBound, int higherBound,
            String sortField, CatalogSearchCriteria.SortCriteria sortCriteria) throws CatalogException {
        // Adds CERTIFIABLE = '1'; findCatalog then adds the not-deleted condition.
        return findCatalog(new SearchCriteria(searchCriteria, new SearchCriteria("CERTIFIABLE", "1",
                SearchCriteria.Operator.EQUAL), SearchCriteria.Operator.AND), lowerBound, higherBound, sortField,
                sortCriteria);
    }

    /** Nothing: a category holds no member that the code names (not joined). */
    public List<Category> findAvailableCategories(SearchCriteria searchCriteria) throws CatalogException {
        return null;
    }

    public CategoryTally getCategoryWithCountForComplexSearchCriteria(SearchCriteria searchCriteria)
            throws CatalogException {
        CategoryTally tally = new CategoryTally();
        // Only the total is set: the number of non-deleted matches.
        tally.setTotalCount(count(new SearchCriteria(searchCriteria, notDeleted(), SearchCriteria.Operator.AND)));
        return tally;
    }

    /** Fails when the item has no hierarchical data. */
    public void getHierarchicalDataForXpath(HierarchicalAttributes attributes, Long catalogId, String xpath,
            int startIndex, int endIndex) throws CatalogException {
        // Runs the existence check of getDetailsOfHierarchicalData for the item's id.
        getDetailsOfHierarchicalData(null, catalogId, xpath);
    }

    /** Fails when the item has no hierarchical data. */
    public void getDetailsOfHierarchicalData(HierarchicalAttributeDetails details, Long catalogId, String xpath)
            throws CatalogException {
        // Counts the item's rows in CATALOG_HIERARCHICAL_ATTR; any positive count passes.
        int rows = new DBAccessTemplate().executeQuery("SELECT COUNT(*) FROM CATALOG_HIERARCHICAL_ATTR WHERE CATALOG_ID = ?",
                new Object[] { catalogId }, new QueryProcessor<Integer>() {
                    public Integer process(ResultSet rs) throws Exception {
                        rs.next();
                        return rs.getInt(1);
                    }
                });
        if (rows == 0) {
            throw new CatalogException(LRB.DEFAULT.getString("IAM-7130321"), "IAM-7130321");
        }
    }

    /** Adds the definition and its column of CATALOG. */
    public Result addMetadataDefinition(MetaDataDefinition definition) throws CatalogException {
        String column = definition.getDbColumnName();
        // A column name must start with a letter and hold only letters, digits and underscores. It
        // must not be a fixed item column in any case, and must not be defined already.
        // 'costCenter' passes and is kept as COSTCENTER; '1cost' fails.
        if (column == null || !column.matches("[A-Za-z][A-Za-z0-9_]*") || COLUMNS.containsKey(column.toUpperCase())
                || new DBAccessTemplate().executeQuery("SELECT COUNT(*) FROM CATALOG_METADATA WHERE DB_COLUMN_NAME = ?",
                        new Object[] { column.toUpperCase() }, new QueryProcessor<Integer>() {
                            public Integer process(ResultSet rs) throws Exception {
                                rs.next();
                                return rs.getInt(1);
                            }
                        }) > 0) {
            throw new CatalogException(LRB.DEFAULT.getString("IAM-7130127"), "IAM-7130127");
        }
        long id = new DBAccessTemplate().executeQuery("SELECT NEXT VALUE FOR CATALOG_SEQ", new QueryProcessor<Long>() {
            public Long process(ResultSet rs) throws Exception {
                rs.next();
                return rs.getLong(1);
            }
        });
        // Searchable columns get 256 characters, others 2000. IF NOT EXISTS keeps a column already
        // in CATALOG, such as one left after its definition was deleted, and leaves its width
        // unchanged.
        new DBAccessTemplate().executeUpdate("ALTER TABLE CATALOG ADD COLUMN IF NOT EXISTS " + column + " VARCHAR("
                + (definition.isSearchable() ? 256 : 2000) + ")", new Object[0]);
        // The column name is stored upper-cased, which the duplicate check above relies on.
        new DBAccessTemplate().executeUpdate("INSERT INTO CATALOG_METADATA (ID, DB_COLUMN_NAME, DISPLAY_NAME, DESCRIPTION, "
                + "DATA_TYPE, SEARCHABLE, UDF, CERTIFIABLE) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { id,
                column.toUpperCase(), definition.getDisplayName(), definition.getDescription(),
                String.valueOf(definition.getDataType()), flag(definition.isSearchable()), flag(definition.isUdf()),
                flag(definition.isCertifiable()) });
        definition.setId(id);
        Result result = new Result();
        result.setKey(id);
        result.setStatusFlag(true);
        return result;
    }

    public Result updateMetaDataDefinition(MetaDataDefinition definition) throws CatalogException {
        Result result = new Result();
        // The column name, data type and UDF flag cannot change here. The status is true only when
        // exactly one row had the id. A change of the searchable flag does not resize the column.
        result.setStatusFlag(new DBAccessTemplate().executeUpdate("UPDATE CATALOG_METADATA SET DISPLAY_NAME = ?, "
                + "DESCRIPTION = ?, SEARCHABLE = ?, CERTIFIABLE = ? WHERE ID = ?", new Object[] { definition.getDisplayName(),
                definition.getDescription(), flag(definition.isSearchable()), flag(definition.isCertifiable()),
                Long.valueOf(definition.getId()) }) == 1);
        result.setKey(definition.getId());
        return result;
    }

    /** Deletes a user defined definition; the values of its column are cleared. */
    public Result deleteMetaDataDefinition(MetaDataDefinition definition) throws CatalogException {
        Result result = new Result();
        // Only user defined definitions are considered, so a built-in id deletes nothing and
        // leaves the status unset.
        for (MetaDataDefinition stored : populateMetadataDefinition(null, true)) {
            if (stored.getId() == definition.getId()) {
                // The column stays in CATALOG but is cleared for every item before its definition
                // row is removed.
                new DBAccessTemplate().executeUpdate("UPDATE CATALOG SET " + stored.getDbColumnName() + " = NULL",
                        new Object[0]);
                new DBAccessTemplate().executeUpdate("DELETE FROM CATALOG_METADATA WHERE ID = ?",
                        new Object[] { Long.valueOf(stored.getId()) });
                result.setStatusFlag(true);
                result.setKey(stored.getId());
            }
        }
        return result;
    }

    public List<MetaDataDefinition> populateMetadataDefinition(String metadataType, boolean udfOnly)
            throws CatalogException {
        List<MetaDataDefinition> definitions = new ArrayList<MetaDataDefinition>();
        for (MetaDataDefinition definition : new DBAccessTemplate().executeQuery(DEFINITIONS + " ORDER BY ID",
                DEFINITION_ROWS)) {
            // Filters in memory: udfOnly keeps only UDF definitions, and metadataType matches the
            // data type's text in any case; a null metadataType keeps all types.
            if ((!udfOnly || definition.isUdf())
                    && (metadataType == null || String.valueOf(definition.getDataType()).equalsIgnoreCase(metadataType))) {
                definitions.add(definition);
            }
        }
        return definitions;
    }

    /** The columns of an item and the searchable metadata columns, by display name for the latter. */
    public Map<String, String> getCollectionOfSortableColumnsForCatalog() throws CatalogException {
        // Works on a copy, so the static map is not changed. A display name equal to a fixed
        // column name replaces that entry.
        Map<String, String> columns = new LinkedHashMap<String, String>(COLUMNS);
        for (MetaDataDefinition definition : populateMetadataDefinition(null, false)) {
            if (definition.isSearchable()) {
                columns.put(definition.getDisplayName(), definition.getDbColumnName());
            }
        }
        return columns;
    }

    public List<MetaDataDefinition> searchMetadata(SearchCriteria searchCriteria) throws CatalogException {
        Map<String, String> columns = new LinkedHashMap<String, String>();
        // The columns of CATALOG_METADATA, each under its own name, for SearchCriteriaSql to check
        // the criteria against.
        for (String column : new String[] { "ID", "DB_COLUMN_NAME", "DISPLAY_NAME", "DESCRIPTION", "DATA_TYPE", "SEARCHABLE",
                "UDF", "CERTIFIABLE" }) {
            columns.put(column, column);
        }
        List<Object> values = new ArrayList<Object>();
        String condition;
        try {
            condition = new SearchCriteriaSql(columns).toSql(searchCriteria, values);
        } catch (IllegalArgumentException e) {
            throw new CatalogException(e.getMessage(), e);
        }
        return new DBAccessTemplate().executeQuery(DEFINITIONS + " WHERE " + condition + " ORDER BY ID", values.toArray(),
                DEFINITION_ROWS);
    }
}
