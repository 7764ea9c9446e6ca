/*
 * Base for the certification DAOs, giving them one EntityManagerFactory, DataSource, JdbcTemplate
 * and NamedParameterJdbcTemplate held in static fields and so shared by every instance. The data
 * source comes from Platform.getOperationalDS on first use unless one was set before, and both
 * templates are built lazily on top of it. The helpers append user-defined-field filters to SQL
 * text, turn query rows into IDCUser objects with a decision-conflict flag, look up entity names
 * in batches of IN-list bindings, and cut an in-memory page from a result list.
 */
package oracle.iam.certification.dao.jpa;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import oracle.iam.certification.dao.SequenceDao;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.platform.Platform;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.orm.jpa.EntityManagerFactoryUtils;

public class BaseJpaDao 
{

  protected int batchSize = 100;  
  protected int JDBC_BATCH_SIZE = 999;
  protected static final int IN_LIST_BATCH_SIZE = 1000;
  private String encoding = "UTF-8";
    
  /**
   * Static, so setting it through any instance replaces it for all DAOs.
   */
  private static EntityManagerFactory emf;
  private static DataSource dataSource;
  private static JdbcTemplate jdbcTemplate;
  private static NamedParameterJdbcTemplate namedParameterJdbcTemplate;
    
  protected SequenceDao seqDao;

  /**
   * Adds one pair of conditions per map entry, matching the attribute name exactly and the value
   * with LIKE; a trailing '*' becomes the SQL wildcard, so 'smi*' turns into LIKE 'smi%'. Every
   * value must be a non-empty String, since the cast and charAt fail on anything else, while a
   * null or empty map leaves the query untouched.
   */
  protected StringBuilder appendUDFParam(StringBuilder totQuery , Map<String, Object> udfMap) {
    if ((udfMap != null) && (udfMap.size() > 0)) {
      for (Map.Entry<String, Object> e : udfMap.entrySet()) {
        String k = e.getKey();
        String val = (String) e.getValue();
        char ca = val.charAt(val.length() - 1);
        if (ca == '*') {
          val = val.substring(0, val.length() - 1);
          val = val + "%";
        }
        // escape single quotes so the values cannot break out of the SQL literals
        String safeKey = (k != null) ? k.replace("'", "''") : k;
        String safeVal = val.replace("'", "''");
        totQuery.append(" AND CERTS_CATALOG_UDF.UDF_ATTR_NAME='" + safeKey + "' AND CERTS_CATALOG_UDF.UDF_VALUE LIKE '" + safeVal + "'");
      }
    }
    return totQuery;
  }

  /**
   * Each row holds an IDCUser at index 0 and a nullable BigDecimal flag at index 1; a flag of 1
   * marks the user DECISION_CONFLICT, while 0, any other value or null gives NO_CONFLICT. A null
   * list yields an empty list.
   */
  protected List<IDCUser> getIDCUserList(List<Object[]> list) {
    List<IDCUser> userList = new ArrayList<IDCUser>();
    if (list != null) {
      for (Object[] o : list) {
        IDCUser user = (IDCUser)o[0];
        userList.add(user);
        Object pdcConflict = o[1];
        if (pdcConflict != null) {
          Integer value = ((BigDecimal)o[1]).intValue(); 
          if (value.intValue() == 1)
            user.setPhaseDecisionConflict(CertificationConstants.PhaseDecisionConflict.DECISION_CONFLICT);
          else
            user.setPhaseDecisionConflict(CertificationConstants.PhaseDecisionConflict.NO_CONFLICT);                      
        } else {
          user.setPhaseDecisionConflict(CertificationConstants.PhaseDecisionConflict.NO_CONFLICT);                      
        }
      }
    }
    return userList;
  }
    
  public Timestamp getSQLTimestamp(Date originalDate) {
    return (originalDate != null)?(new java.sql.Timestamp(originalDate.getTime())):null;
  }
    
  /**
   * The query template must end where the IN list belongs, such as '... WHERE ID IN', since a
   * parenthesised list of placeholders is appended to it; its first column is read as the id and
   * its second as the name. Ids with no matching row are simply absent from the returned map.
   */
  public Map<Long, String> getEntityIdToNameMap(String queryTemplate, Set<Long> entityIds)
  {
      JdbcTemplate jdbcTemplate = getJdbcTemplate();

      Map<Long, String> entityIdNameMap = new HashMap<Long,String>();
      
      /* The ids are processed in batches to limit the number of bindings per query:
       *     (1) get a subset of the entity ids to be processed in this single query
       *     (2) generate the correct number of question mark bindings necessary for all the ids
       *     (3) execute the query to retrieve the entityId/name pairs for this subset
       *     (4) put the entityId/name pairs for this subset into the resulting entityIdNameMap
       */
      int IN_CLAUSE_BATCH_SIZE = 900; // must be less than IN_LIST_BATCH_SIZE
      ListBatcher batcher = new ListBatcher(entityIds, IN_CLAUSE_BATCH_SIZE);
      while(batcher.hasValues())
      {
          // The placeholder count and the bound values both come from this one copy, so they
          // always agree in number.
          Set<Long> entityIdBatch = new HashSet<Long>(batcher.getValues());

          String queryString = queryTemplate + " ( "
                  + DaoUtils.getQuestionMarks(entityIdBatch) + " ) "; 
          Map<Long, String> entityIdNameMapBatch = 
              (Map<Long, String>) jdbcTemplate.query(queryString, entityIdBatch.toArray(), new ResultSetExtractor(){
                  public Object extractData(ResultSet rs) throws SQLException
                  {
                      final Map<Long, String> entIdNameMap = new HashMap<Long, String>();

                      if(rs != null)
                      {
                          while (rs.next())
                          {
                              // getLong gives 0 for a SQL NULL, and an id returned on several rows
                              // keeps the name from its last row.
                              Long entId = rs.getLong(1);
                              String entName = rs.getString(2);
                              entIdNameMap.put(entId, entName);
                          }
                      }
                      return entIdNameMap;
                  }
              });
          entityIdNameMap.putAll(entityIdNameMapBatch);              
          batcher.next();
      }

      return entityIdNameMap;
  }
    
  /**
   * The string must parse as an int, or NumberFormatException is thrown and batchSize keeps its
   * old value.
   */
  public void setBatchSize(String batch) {
    batchSize = Integer.parseInt(batch);
  }

  public void setEncoding(String encoding) {
    this.encoding = encoding;
  }

  public String getEncoding() {
    return encoding;
  }

  public void setSequenceDao(SequenceDao seqDao) {
    this.seqDao = seqDao;
  }

  public void setEntityManagerFactory(EntityManagerFactory emf) {
    BaseJpaDao.emf = emf;
  }

  public EntityManager getEntityManager() {
    return EntityManagerFactoryUtils.getTransactionalEntityManager(emf, null);
  }

  public DataSource getDataSource() {
    // A data source set through setDataSource beforehand is kept; otherwise the platform's
    // operational one is fetched once and shared.
    if (null == dataSource) {
      dataSource = Platform.getOperationalDS();
    }
    return dataSource;
  }

  public JdbcTemplate getJdbcTemplate() {
    // Built on whatever getDataSource returns at first use; a later setDataSource does not rebuild
    // an existing template.
    if (null == jdbcTemplate) {
      jdbcTemplate = new JdbcTemplate(getDataSource());
    }
    return jdbcTemplate;
  }

  public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
    BaseJpaDao.jdbcTemplate = jdbcTemplate;
  }

  public NamedParameterJdbcTemplate getNamedParameterJDBCTemplate() {
    if (null == namedParameterJdbcTemplate) {
      namedParameterJdbcTemplate = new NamedParameterJdbcTemplate(getDataSource());
    }
    return namedParameterJdbcTemplate;
  }

  public static void setDataSource(DataSource dataSource) {
    BaseJpaDao.dataSource = dataSource;
  }

  /** The page of rows a pagination context asks for (all of them where it asks for no row count). */
  protected static <T> List<T> page(List<T> rows, PaginationContext context) {
    // Without a context or row count the original list itself comes back; otherwise a copy. With
    // 10 rows, skip 8 and fetch 5, from is 8 and the end is min(10, 13) = 10, giving 2 rows; a
    // skip of 15 is clamped to 10 and gives an empty page.
    if (context == null || context.getRowsToFetch() == null) {
      return rows;
    }
    int from = Math.min(rows.size(), context.getRowsToSkip() == null ? 0 : context.getRowsToSkip());
    return new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + context.getRowsToFetch())));
  }
}
