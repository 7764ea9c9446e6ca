/*
 * Reads and writes the entitlements of a certification through Spring's JdbcTemplate: the snapshot
 * rows, the per-certification decision rows, and lookups in the assignment tables. Inserts bind
 * value-object getters in the column order of the DaoQueriesJDBC statements. Reads append the
 * certification condition to a DaoQueries base query and map each row through
 * AttributeValueMapper. The filtered count and the filtered page share the filter helper, which
 * builds the SQL tail and the bind list together so that placeholders and values stay aligned.
 */
package oracle.iam.certification.dao.jpa;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.iam.certification.dao.EndpointAttrValDao;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.PaginationContext;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;

/**
 * <code>JpaEndpointAttrValDaoImpl</code> keeps the entitlements (endpoint attribute values) of
 * the entitlement certifications: their snapshots in CERTS_ENT_DEFN and the decision on each in a
 * certification in CERTD_ENT_DEFN, through the queries of <code>DaoQueries</code> and
 * <code>DaoQueriesJDBC</code>.
 */
@SuppressWarnings("deprecation")
public class JpaEndpointAttrValDaoImpl extends BaseJpaDao implements EndpointAttrValDao {

    /**
     * Appended after a base query that already has its WHERE clause; its single placeholder always
     * takes the certification id.
     */
    private static final String AND_CERT = " AND CERTD_ENT_DEFN.CERT_ID = ?";

    @Override
    public void insertIDCEndPointAttributeValueJDBC(IDCEndPointAttributeValue v) throws DataAccessException {
        // The arguments follow the column order of INSERT_IDC_ENDPOINT_ATTRIBUTE_VALUE, so moving
        // one getter shifts every later value into the wrong column; dates pass through
        // getSQLTimestamp first.
        getJdbcTemplate().update(DaoQueriesJDBC.INSERT_IDC_ENDPOINT_ATTRIBUTE_VALUE, v.getId(), v.getAttributeId(),
            v.getEndPointId(), v.getNamespaceId(), v.getValue(), v.getIamAttributeValueId(), getSQLTimestamp(v.getCreateDate()),
            v.getCreateUser(), getSQLTimestamp(v.getUpdateDate()), v.getUpdateUser(), v.getItemRisk(), v.getAuditObjective(),
            v.getEntityDisplayName(), v.getEntityDescription(), v.getEntityType(), v.getCategory(), v.getDataOwnerId(),
            v.getAttributeName(), v.getAttributeLabel(), v.getAppInstanceDisplayName(), v.getNamespaceName());
    }

    @Override
    public void insertIDCertEndPointAttributeValuesJDBC(List<IDCEndPointAttributeValue> entitlements) throws DataAccessException {
        // One bind array per entitlement, all sent as a single JDBC batch; an empty list gives an
        // empty batch and inserts nothing.
        List<Object[]> rows = new ArrayList<Object[]>();
        for (IDCEndPointAttributeValue v : entitlements) {
            // HIGH_PRIVILEGED: the value object holds no such flag
            rows.add(new Object[] { v.getCertificationId(), v.getId(), v.getBelongsToMe(), getSQLTimestamp(v.getCertificationDate()),
                v.getCertified(), v.getCertificationComments(), v.getGlossaryDefinition(), v.getTechnicalDescription(), null,
                v.getGlossaryShortDescription(), v.getEntityId(), v.getLastAction(), v.getCertifiedBy() });
        }
        getJdbcTemplate().batchUpdate(DaoQueriesJDBC.INSERT_IDCERT_ATTRIBUTE_VALUES, rows);
    }

    @Override
    public List<IDCEndPointAttributeValue> getIDCEndPointAttributeValues(Long certificationId) throws DataAccessException {
        // Returns every entitlement of the certification at once, with no paging or filters.
        return getJdbcTemplate().query(DaoQueries.QUERY_EP_ATTR_VALS_BY_CERT + AND_CERT, new AttributeValueMapper(), certificationId);
    }

    @Override
    public Long getFilteredEndPointAttributeValueCountByCertification(Long certificationId, Map<String, Object> filterMap)
        throws DataAccessException {
        List<Object> args = new ArrayList<Object>();
        // The SQL is built before the query runs, so args holds exactly the values filter
        // appended, in placeholder order.
        String sql = DaoQueries.QUERY_EP_COUNT_FILTERED_ATTR_VAL_BYCERT + filter(certificationId, filterMap, args);
        return getJdbcTemplate().queryForObject(sql, Long.class, args.toArray());
    }

    @Override
    public List<IDCEndPointAttributeValue> getBatchIDCEndPointAttributeValues(Long certificationId, PaginationContext pageContext,
                                                                              Map<String, Object> filterMap) throws DataAccessException {
        List<Object> args = new ArrayList<Object>();
        String sql = DaoQueries.QUERY_EP_FILTERED_ATTR_VAL_BYCERT + filter(certificationId, filterMap, args);
        // The query has no row limit of its own; the full filtered list is fetched and then handed
        // to page with the context.
        return page(getJdbcTemplate().query(sql, new AttributeValueMapper(), args.toArray()), pageContext);
    }

    @Override
    public IDCEndPointAttributeValue getIDCEndPointAttributeValue(Long certificationId, Long entityId) throws DataAccessException {
        // Narrows the certification's rows to one snapshot ID. When no row matches the method
        // returns null rather than throwing, and when several match only the first is used.
        List<IDCEndPointAttributeValue> values = getJdbcTemplate().query(DaoQueries.QUERY_EP_ATTR_VALS_BY_CERT + AND_CERT
            + " AND CERTS_ENT_DEFN.ID = ?", new AttributeValueMapper(), certificationId, entityId);
        return values.isEmpty() ? null : values.get(0);
    }

    @Override
    public void certifyEndPointAttributeValue(IDCEndPointAttributeValue v) throws DataAccessException {
        // Writes only the decision columns of the CERTD_ENT_DEFN row for this certification and
        // value id, leaving the snapshot as it was. When no row matches, nothing changes and no
        // error is raised.
        getJdbcTemplate().update("UPDATE CERTD_ENT_DEFN SET CERTIFIED = ?, BELONGS_TO_ME = ?, COMMENTS = ?, CERTIFICATION_DATE = ?,"
            + " CERTIFIED_BY = ?, STATUS_END_DATE = ? WHERE CERT_ID = ? AND ATTR_VAL_ID = ?", v.getCertified(), v.getBelongsToMe(),
            v.getCertificationComments(), getSQLTimestamp(v.getCertificationDate()), v.getCertifiedBy(),
            getSQLTimestamp(v.getStatusEndDate()), v.getCertificationId(), v.getId());
    }

    @Override
    public List<Long> getEndpointAttributeValueIdsByCertifiedStatus(Long certificationId, Integer certificationStatus)
        throws DataAccessException {
        // DISTINCT folds a value that several user assignments carry into one id. Because it is
        // bound with = ?, a null status matches no row, since SQL never finds NULL equal to
        // anything.
        return getJdbcTemplate().queryForList("SELECT DISTINCT ATTR_VALUE_ID FROM CERTDS_ENT_ASGN WHERE CERT_ID = ? AND CERTIFIED = ?",
            Long.class, certificationId, certificationStatus);
    }

    @Override
    public Long getEntitlementAssignmentKey(Long userKey, Long endPointAttributeValueKey, Long accountKey) throws DataAccessException {
        // Keyed by user, entitlement and account; returns null when there is no assignment and the
        // first key when there are several.
        List<Long> keys = getJdbcTemplate().queryForList("SELECT ENT_ASSIGN_KEY FROM ENT_ASSIGN WHERE USR_KEY = ? AND ENT_LIST_KEY = ?"
            + " AND OIU_KEY = ?", Long.class, userKey, endPointAttributeValueKey, accountKey);
        return keys.isEmpty() ? null : keys.get(0);
    }

    /**
     * The certification's condition and the filters: "status" is the decision (-1: none yet),
     * "belongsToMe" the reviewer's claim.
     */
    private static String filter(Long certificationId, Map<String, Object> filterMap, List<Object> args) {
        // The certification condition always comes first, so its id is the first bind value
        // whatever filters follow.
        StringBuilder sql = new StringBuilder(AND_CERT);
        args.add(certificationId);
        // Only these two keys are read and other map entries are ignored; only values, never
        // column names, come from the caller.
        String[][] columns = { { "status", "CERTD_ENT_DEFN.CERTIFIED" }, { "belongsToMe", "CERTD_ENT_DEFN.BELONGS_TO_ME" } };
        for (String[] column : columns) {
            Object value = filterMap == null ? null : filterMap.get(column[0]);
            if (value == null) {
                continue;
            }
            // A String goes through Integer.decode, so "1" and "0x1" both give 1 and a non-number
            // throws NumberFormatException; any type other than String or Integer throws
            // ClassCastException.
            Integer val = value instanceof String ? Integer.decode((String) value) : (Integer) value;
            // For example, status "-1" with belongsToMe 1 yields CERTIFIED IS NULL and
            // BELONGS_TO_ME = ?, with args [certificationId, 1]; the -1 adds no bind value.
            if (val.intValue() == -1) {
                sql.append(" AND ").append(column[1]).append(" IS NULL");
            } else {
                sql.append(" AND ").append(column[1]).append(" = ?");
                args.add(val);
            }
        }
        return sql.toString();
    }

    /**
     * Maps a CERTS_ENT_DEFN snapshot with its CERTD_ENT_DEFN decision, as the certification
     * queries select them.
     */
    private static class AttributeValueMapper implements RowMapper<IDCEndPointAttributeValue> {

        /**
         * Reads every column by label, so the getString and getTimestamp reads throw SQLException
         * if the select list lacks one of their columns.
         */
        public IDCEndPointAttributeValue mapRow(ResultSet r, int rowNum) throws SQLException {
            IDCEndPointAttributeValue v = new IDCEndPointAttributeValue();
            v.setId(DaoUtils.getNullableLong(r, "ID"));
            v.setAttributeId(DaoUtils.getNullableLong(r, "ATTRIBUTE_ID"));
            v.setEndPointId(DaoUtils.getNullableLong(r, "ENDPOINT_ID"));
            v.setNamespaceId(DaoUtils.getNullableLong(r, "NAMESPACE_ID"));
            v.setValue(r.getString("ATTR_VALUE"));
            v.setIamAttributeValueId(DaoUtils.getNullableLong(r, "IAM_ATTR_VAL_ID"));
            v.setCreateDate(r.getTimestamp("CREATEDATE"));
            v.setCreateUser(r.getString("CREATEUSER"));
            v.setUpdateDate(r.getTimestamp("UPDATEDATE"));
            v.setUpdateUser(r.getString("UPDATEUSER"));
            v.setItemRisk(DaoUtils.getNullableInteger(r, "ITEM_RISK"));
            v.setAuditObjective(r.getString("AUDIT_OBJECTIVE"));
            v.setEntityDisplayName(r.getString("ENTITY_DISPLAY_NAME"));
            v.setEntityDescription(r.getString("ENTITY_DESCRIPTION"));
            v.setEntityType(r.getString("ENTITY_TYPE"));
            v.setCategory(r.getString("CATEGORY"));
            v.setDataOwnerId(DaoUtils.getNullableLong(r, "DATA_OWNER_ID"));
            // The data owner gets the same id as dataOwnerId; no separate column is read for it.
            v.setDataOwner(v.getDataOwnerId());
            v.setAttributeName(r.getString("ATTRIBUTE_NAME"));
            v.setAttributeLabel(r.getString("ATTRIBUTE_LABEL"));
            v.setAppInstanceDisplayName(r.getString("APP_INSTANCE_DISPLAY_NAME"));
            v.setNamespaceName(r.getString("NAMESPACE_NAME"));
            v.setCertificationId(DaoUtils.getNullableLong(r, "CERT_ID"));
            v.setGlossaryDefinition(r.getString("GLOSSARY_DEF"));
            v.setGlossaryShortDescription(r.getString("SHORT_DESCRIPTION"));
            v.setCertificationComments(r.getString("CERT_COMMENTS"));
            v.setBelongsToMe(DaoUtils.getNullableInteger(r, "BELONGS_TO_ME"));
            v.setTechnicalDescription(r.getString("TECH_DESCRIPTION"));
            v.setStatusEndDate(r.getTimestamp("STATUS_END_DATE"));
            v.setCertified(DaoUtils.getNullableInteger(r, "CERTIFIED"));
            v.setCertificationDate(r.getTimestamp("CERTIFICATION_DATE"));
            v.setCertifiedBy(r.getString("CERTIFIED_BY"));
            return v;
        }
    }
}
