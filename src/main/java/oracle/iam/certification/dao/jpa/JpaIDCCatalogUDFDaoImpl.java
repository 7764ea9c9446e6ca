/*
 * Stores and reads user-defined attribute values for catalog entities in CERTS_CATALOG_UDF, with
 * one row per attribute name, value, entity key and entity type. insertCatalogUDFs turns a
 * name-to-value map into wrapper rows, drops null values, stores the rest as text and hands the
 * rows to the batched JDBC insert. The two read methods go the other way: they select rows for an
 * entity type and one or many keys and rebuild name-to-value maps, appending UDF_SUFFIX to each
 * stored name. Values come back as stored strings, not in the types that were written.
 */
package oracle.iam.certification.dao.jpa;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import oracle.iam.certification.dao.IDCCatalogUDFDao;
import oracle.iam.certification.dao.domain.IDCUDFCatalogWrapper;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.oimcommon.utils.ListBatcher;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class JpaIDCCatalogUDFDaoImpl extends BaseJpaDao implements
		IDCCatalogUDFDao {

	/**
	 * Added to every attribute name on read, so a row stored as "dept" is returned under
	 * "dept__c"; the insert paths store names exactly as given.
	 */
	public static final String UDF_SUFFIX = "__c";

	/**
	 * Inserts a single row and ignores a null wrapper. Parameters bind by position in column
	 * order, and the key is passed without an explicit SQL type, unlike the batched overload,
	 * which binds it as NUMERIC.
	 */
	@Override
	public void inserCatalogUDFJDBC(final IDCUDFCatalogWrapper udfWrapper) throws DataAccessException {
		if (udfWrapper != null) {
			final String queryString = "INSERT INTO CERTS_CATALOG_UDF\n"
					+ "            (\n"
   				    + "                UDF_ATTR_NAME,\n"
					+ "                UDF_VALUE,\n"
					+ "                IDC_ENTITY_KEY, \n"
					+ "                ENTITY_TYPE\n"
					+ "            ) \n" 
					+ "            VALUES\n" 
					+ "            (\n"
					+ "               ?,?,?,?\n"
					+ "            )";
			JdbcTemplate jdbcTemplate = getJdbcTemplate();
			jdbcTemplate
					.update(queryString,
							new Object[] { udfWrapper.getUdfAttributeName(),
									       udfWrapper.getUdfValue(),
									       udfWrapper.getIdcEntityKey(),
									       udfWrapper.getEntityType() });
		}
	}

	/**
	 * Batched insert used by insertCatalogUDFs; a null or empty list does nothing. Each pass sends
	 * the batcher's current slice as one JDBC batch, and next() advances to the following slice
	 * before hasValues() is checked again.
	 */
	public void inserCatalogUDFJDBC(final List<IDCUDFCatalogWrapper> udfWrappers) throws DataAccessException {

		if (udfWrappers != null) {
			final String queryString = "INSERT INTO CERTS_CATALOG_UDF\n"
					+ "            (\n" 
					+ "                UDF_ATTR_NAME,\n"
					+ "                UDF_VALUE,\n"
					+ "                IDC_ENTITY_KEY, \n"
					+ "                ENTITY_TYPE\n"
					+ "            ) \n" 
					+ "            VALUES\n" 
					+ "            (\n"
					+ "               ?,?,?,?\n" 
					+ "            )";
			final JdbcTemplate jdbcTemplate = getJdbcTemplate();
			if (udfWrappers != null && !udfWrappers.isEmpty()) {
				List<?> rowsList = udfWrappers;
				ListBatcher<?> batcher = new ListBatcher(rowsList,
						JDBC_BATCH_SIZE);
				while (batcher.hasValues()) {
					// Final so the anonymous setter can read it; the batcher is raw-typed, so this
					// cast is unchecked.
					final List<IDCUDFCatalogWrapper> udfWrapperBatch = (List<IDCUDFCatalogWrapper>) batcher
							.getValues();
					jdbcTemplate.batchUpdate(queryString,
							new BatchPreparedStatementSetter() {

								public void setValues(PreparedStatement ps,
										int i) throws SQLException {
									IDCUDFCatalogWrapper udfWrapper = udfWrapperBatch
											.get(i);
									ps.setString(1,
											udfWrapper.getUdfAttributeName());
									ps.setString(2, udfWrapper.getUdfValue());
									// The explicit NUMERIC type lets a null key still get a typed
									// bind.
									ps.setObject(3,
											udfWrapper.getIdcEntityKey(),
											Types.NUMERIC);
									ps.setObject(4,
											udfWrapper.getEntityType());
								}

								// Tells Spring how many times to call setValues for this slice,
								// with i running from 0 to size-1.
								public int getBatchSize() {
									return udfWrapperBatch.size();
								}
							});
					batcher.next();
				}
			}
		}
	}

	/**
	 * Builds one wrapper per map entry, all sharing the same entity key and type code; a null
	 * entityType stores a null type. Strings are stored as given, while Dates and other objects go
	 * through toString(), so a Date keeps its default text form. Example:
	 * {"dept":"HR","start":null} writes only the dept row.
	 */
	@Override
	public void insertCatalogUDFs(Long entityKey, CertificationConstants.EntityType entityType,
			Map<String,Object> udfMap) throws DataAccessException {
		if (udfMap != null && udfMap.size() > 0) {
			List<IDCUDFCatalogWrapper> udfCatalogWrappers = new ArrayList<IDCUDFCatalogWrapper>();
			Iterator<Map.Entry<String, Object>> iter =
					udfMap.entrySet().iterator();
			Map.Entry<String, Object> mapEntry;
			while (iter.hasNext()) {
				mapEntry = iter.next();
				IDCUDFCatalogWrapper udfCatalogWrapper = new IDCUDFCatalogWrapper();
				udfCatalogWrapper
						.setEntityType(entityType != null ? entityType.key() : null);
				udfCatalogWrapper.setIdcEntityKey(entityKey);
				udfCatalogWrapper.setUdfAttributeName(mapEntry.getKey());
				Object udfValue = mapEntry.getValue();
				if (udfValue != null) {
					if (udfValue instanceof String) {
						udfCatalogWrapper.setUdfValue((String)udfValue);
					} else if (udfValue instanceof Date) {
					    Date udfDate = (Date)udfValue;
						udfCatalogWrapper.setUdfValue(udfDate.toString());
					} else {
					    udfCatalogWrapper.setUdfValue(udfValue.toString());
					}
				    // Only entries with a value are added; if every value is null, an empty list
				    // is passed on and the batched insert does nothing.
				    udfCatalogWrappers.add(udfCatalogWrapper);
				}
			}
			this.inserCatalogUDFJDBC(udfCatalogWrappers);
		}

	}
	
    /**
     * Reads every row for one entity through the IDCUDFCatalogWrapper result mapping; a null
     * entityType binds null for ENTITY_TYPE. If two rows share a name, the later one overwrites
     * the earlier. No rows gives an empty map, not null.
     */
    @Override
	@SuppressWarnings("unchecked")
	public Map<String, Object> getEntityUDFMap(Long entityKey,
			CertificationConstants.EntityType entityType) throws DataAccessException {
  		Map<String,Object> udfMap = new HashMap<String,Object>();
  		EntityManager em = getEntityManager();
  		StringBuilder q = new StringBuilder(
  			"SELECT *" +
  			" FROM CERTS_CATALOG_UDF" + 
  			" WHERE CERTS_CATALOG_UDF.ENTITY_TYPE = ? "+
  			"AND IDC_ENTITY_KEY = ? ");
  		Query nativeQuery = em.createNativeQuery(q.toString(), "IDCUDFCatalogWrapper");
  		nativeQuery.setParameter(1, entityType!=null?entityType.key():null);
  		nativeQuery.setParameter(2, entityKey);
  		DaoUtils.setQueryHints(nativeQuery);
  		List<IDCUDFCatalogWrapper> idcUDFCatalogs = nativeQuery.getResultList();
  		if (idcUDFCatalogs!=null && idcUDFCatalogs.size() > 0) {
  			for (IDCUDFCatalogWrapper idcUDFCatalog : idcUDFCatalogs) {
  				String udfAttr = idcUDFCatalog.getUdfAttributeName() + UDF_SUFFIX;
  				String udfValue = idcUDFCatalog.getUdfValue();
  				udfMap.put(udfAttr, udfValue);
  			}
  		}
  		return udfMap;
	}
    
    /**
     * Bulk read that queries the key set in batches, so each IN list stays bounded, and groups
     * rows into one inner map per key. entityType must be non-null because key() is called on it
     * directly. Keys with no rows are absent from the result.
     */
    @Override
    public Map<Long, Map<String, Object>> getEntityUDFMapByEntityDefnKeys(
        CertificationConstants.EntityType entityType, Set<Long> catalogEntityKeys) throws DataAccessException {
        
      Map<Long, Map<String, Object>> entityUDFMap = new HashMap<Long, Map<String, Object>>();
      String q = "SELECT IDC_ENTITY_KEY,UDF_ATTR_NAME,UDF_VALUE FROM CERTS_CATALOG_UDF " +
                 "WHERE ENTITY_TYPE = :entityType and IDC_ENTITY_KEY in (:catalogEntityKeys) " +
                 "order by IDC_ENTITY_KEY";
      
      NamedParameterJdbcTemplate jTemplate = getNamedParameterJDBCTemplate();
      Long key = 0L;
      String attrName = null;
      Object attrValue = null;
      Map<String, Object> keyValueMap = null;
      ListBatcher<Long> batcher = new ListBatcher<Long>(catalogEntityKeys, JDBC_BATCH_SIZE);
      while(batcher.hasValues()) {
        List<Long> idBatch = batcher.getValues();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("entityType", entityType.key());
        params.put("catalogEntityKeys", idBatch);
        List<Map<String, Object>> rows = jTemplate.queryForList(q, params);
        if (rows != null) {
          for (Map row : rows) {
            // Requires the driver to return the key column as BigDecimal; any other type fails
            // this cast.
            key = ((BigDecimal)row.get("IDC_ENTITY_KEY")).longValue();
            attrName = (String)row.get("UDF_ATTR_NAME") + UDF_SUFFIX;
            attrValue = row.get("UDF_VALUE");
            // Creates the inner map the first time a key appears. Example: rows (5,a), (5,b),
            // (7,a) give {5:{a__c,b__c}, 7:{a__c}}.
            keyValueMap = entityUDFMap.get(key);
            if (keyValueMap == null) {
              keyValueMap = new HashMap<String, Object>();
              entityUDFMap.put(key, keyValueMap);
            }
            keyValueMap.put(attrName, attrValue);
          }
        }
        batcher.next();
      }
      return entityUDFMap;
    }
}
