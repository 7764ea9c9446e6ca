/*
 * Reads provisioned entitlement assignments of accounts into AccountAttributeValue objects and
 * writes their risk columns back, using JPA native queries for some lookups and Spring JDBC
 * templates for others. The shared select in sqlComm stops before any WHERE clause, so each lookup
 * appends its own filter: either numbered placeholders bound through the entity manager with the
 * accountAttributeMap result mapping, or named parameters bound through the named-parameter
 * template with AccountAttributeValueMapper. List inputs are walked in slices from ListBatcher,
 * and the rows from every slice are merged into maps keyed by account or entitlement id.
 * Provisioning method text read from the database is turned into an integer by RiskUtils after
 * mapping, and updateAccountsAttributeValueRiskAttributes stores computed risk values back by
 * ENT_ASSIGN_KEY.
 */
package oracle.iam.oimcommon.impl.dao.jpa;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Query;

import oracle.iam.certification.dao.jpa.DaoUtils;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.oimcommon.impl.dao.AccountAttributeDao;
import oracle.iam.oimcommon.impl.dao.jpa.vo.JpaAttribute;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.oimcommon.utils.RiskUtils;
import oracle.iam.oimcommon.vo.AccountAttributeValue;
import oracle.iam.platform.utils.logging.SuperLogger;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Holds no per-call state: its only fields are the fixed SQL text and the logger, so calls share
 * nothing else between them.
 */
public class AccountAttributeDaoImpl extends BaseDaoImpl
  implements AccountAttributeDao
{
  static final Logger LOGGER = SuperLogger.getLogger();

  // Common select over provisioned entitlement assignments; callers append their own WHERE clause
  String sqlComm = 
      "SELECT SDC.SDC_LABEL, SDC.SDC_NAME, EA.ENT_ASSIGN_KEY, EA.USR_KEY,"
       + "EA.OIU_KEY, SDC.SDC_KEY, SDK.SDK_NAME,EA.UD_CHILD_KEY,"
       + "EL.ENT_LIST_KEY, CATALOG.ENTITY_DISPLAY_NAME, EA.ENT_ASSIGN_SUMMARY_RISK, "
       + "EA.ENT_ASSIGN_ITEM_RISK, EA.ENT_ASSIGN_OPEN_SOD_VIOLATION, EA.ENT_ASSIGN_SOD_RISK, "
       + "EA.ENT_ASSIGN_LAST_CERT_DECISION, EA.ENT_ASSIGN_LAST_CERT_RISK, EA.ENT_ASSIGN_RISK_UPDATE_DATE, "
       + "EA.ENT_ASSIGN_PROV_MECHANISM, EA.ENT_ASSIGN_PROV_BY,EA.ENT_ASSIGN_PROV_MECH_RISK "
       + "FROM SVR RIGHT JOIN ENT_LIST EL ON"
       + " (SVR.SVR_KEY = SUBSTR(EL.ENT_CODE,1,INSTR(EL.ENT_CODE,'~')-1)) "
       + "JOIN OBJ ON EL.OBJ_KEY=OBJ.OBJ_KEY "
       + "JOIN SDK ON SDK.SDK_KEY=EL.SDK_KEY "
       + "JOIN SDC ON SDK.SDK_KEY=SDC.SDK_KEY AND SDC.SDC_VERSION=SDK.SDK_ACTIVE_VERSION "
       + "JOIN SDP ON SDC.SDC_KEY=SDP.SDC_KEY AND UPPER(SDP.SDP_PROPERTY_NAME) = 'ENTITLEMENT' "
       + "                                   AND UPPER(SDP.SDP_PROPERTY_VALUE) = 'TRUE' "
       + "JOIN ENT_ASSIGN EA ON EA.ENT_LIST_KEY = EL.ENT_LIST_KEY "
       + " AND EA.ENT_STATUS = 'Provisioned' "
       + "JOIN CATALOG ON CATALOG.ENTITY_TYPE='Entitlement' AND CATALOG.ENTITY_KEY=EL.ENT_LIST_KEY ";
  
  /**
   * Delegates with certOnly false, so catalog entries are returned whether or not they are marked
   * certifiable.
   */
  @Override
  public Map<Long, List<AccountAttributeValue>> getAccountIdCertifiableAccountAttributesMap( List<Long> accountIds ){
    return getAccountIdCertifiableAccountAttributesMap( accountIds, false );
  }
  
  /**
   * Runs the shared select through JPA once per slice of account ids, then converts provisioning
   * methods and groups all collected rows by account id. With certOnly true, only catalog entries
   * whose CERTIFIABLE column is 1 are kept. An account with no matching provisioned rows gets no
   * key in the returned map.
   */
  @Override
  public Map<Long, List<AccountAttributeValue>> getAccountIdCertifiableAccountAttributesMap( List<Long> accountIds, boolean certOnly ){
    LOGGER.log(Level.FINEST, "AccountAttributeDaoImpl.getAccountIdCertifiableAccountAttributesMap in getAccountIdCertifiableAccountAttributesMap");
    List<AccountAttributeValue> accountAttributeValues = new ArrayList<AccountAttributeValue>();
    // Capping each slice at 1000 ids keeps every IN list within the 1000-expression limit that
    // Oracle places on such lists.
    ListBatcher<Long> batcher = new ListBatcher(accountIds, 1000);
    while (batcher.hasValues()) {
      StringBuilder sb = new StringBuilder();
      List params = new ArrayList();      
     
      sb.append( sqlComm );
      sb.append( "WHERE EA.OIU_KEY IN (" );
      // Each id gets its own numbered placeholder: three ids produce "?0,?1,?2," and the same
      // index string is used as the parameter name when binding below.
      for (int i = 0; i < batcher.getValues().size(); i++)
      {
        sb.append("?").append(i).append( "," );  
        params.add(batcher.getValues().get(i));
      }
      // Drops the trailing comma the loop leaves, turning the example into "?0,?1,?2" before the
      // closing parenthesis.
      sb.setLength(sb.length() - 1);
      sb.append(")");
      // Appended after the IN list closes, so it is ANDed with the account filter.
      if ( certOnly ) { 
        sb.append(" AND CATALOG.CERTIFIABLE=1 "); 
        LOGGER.log(Level.FINEST, "AccountAttributeDaoImpl.getAccountIdCertifiableAccountAttributesMap CertOnly true");
      }
      
      // accountAttributeMap names the SQL result set mapping for the shared select; the rows it
      // yields are treated as AccountAttributeValue objects by the loops below.
      Query query = getEntityManager().createNativeQuery(sb.toString(), "accountAttributeMap");
      // Binds each id under the index text used in its placeholder, so placeholder ?1 receives
      // params.get(1).
      for (int i = 0; i < params.size(); i++)
        query.setParameter(Integer.toString(i), params.get(i));
      
      LOGGER.log(Level.FINEST, "AccountAttributeDaoImpl.getAccountIdCertifiableAccountAttributesMap Query:" + sb.toString());
      LOGGER.log(Level.FINEST, "AccountAttributeDaoImpl.getAccountIdCertifiableAccountAttributesMap Params:" + params);
      
      DaoUtils.setQueryHints(query);
      List aa = query.getResultList();
      accountAttributeValues.addAll( aa );
      LOGGER.log(Level.FINE, "AccountAttributeDaoImpl.getAccountIdCertifiableAccountAttributesMap Result:" + aa );
      
      batcher.next();
    }

    Map<String, List<AccountAttributeValue>> udtNameUdIdsMap = new HashMap();
    for (AccountAttributeValue accountAttributeValue : accountAttributeValues)
    {
      List<AccountAttributeValue> accAtts = udtNameUdIdsMap.get(accountAttributeValue.getUdChildName());
      if (accAtts == null)
      {
        accAtts = new ArrayList();
        udtNameUdIdsMap.put(accountAttributeValue.getUdChildName(), accAtts);
      }
      accAtts.add(accountAttributeValue);
    }

    for (AccountAttributeValue accountAttributeValue : accountAttributeValues)
    {
      // Derives the integer provisioning method from the ENT_ASSIGN_PROV_MECHANISM text for every
      // row collected across all slices.
      Integer provMechAsInt = RiskUtils.provMethToInteger(accountAttributeValue.getProvisioningMethodString());
      accountAttributeValue.setProvisioningMethod(provMechAsInt);
    }

    // Groups rows by account id; rows for accounts 7, 7 and 8 give {7:[a,b], 8:[c]}, keeping query
    // order within each list.
    Map<Long, List<AccountAttributeValue>> accountIdAccountAttributesMap = new HashMap<Long, List<AccountAttributeValue>>();
    for (AccountAttributeValue accountAttributeValue : accountAttributeValues)
    {
        // The enhanced for keeps iterating the full collected list even though this variable is
        // reassigned to each account's bucket, because its iterator was created from the original
        // list before the loop began.
        accountAttributeValues = accountIdAccountAttributesMap.get(accountAttributeValue.getAccountId());
      if (accountAttributeValues == null)
      {
        accountAttributeValues = new ArrayList();
        accountIdAccountAttributesMap.put(accountAttributeValue.getAccountId(), accountAttributeValues);
      }
      accountAttributeValues.add(accountAttributeValue);
    }
    LOGGER.log(Level.FINEST, "AccountAttributeDaoImpl.getAccountIdCertifiableAccountAttributesMap Return:" + accountIdAccountAttributesMap );

    return accountIdAccountAttributesMap;
  }
  
  @Override
  public Map<Long, List<AccountAttributeValue>> getAccountIdCertifiableAccountAttributesMapJDBC( List<Long> accountIds ){
    return getAccountIdCertifiableAccountAttributesMapJDBC( accountIds, false );
  }
  
  @Override
  public Map<Long, List<AccountAttributeValue>> getAccountIdCertifiableAccountAttributesMapJDBC( List<Long> accountIds, boolean certOnly ){
    LOGGER.log(Level.FINEST, "AccountAttributeDaoImpl.getAccountIdCertifiableAccountAttributesMapJDBC in getAccountIdCertifiableAccountAttributesMap");
    List<AccountAttributeValue> accountAttributeValues = new ArrayList<AccountAttributeValue>();
    ListBatcher<Long> batcher = new ListBatcher(accountIds, 1000);
    while (batcher.hasValues()) {
      StringBuilder sb = new StringBuilder();
      List<Long> params = new ArrayList();      
     
      sb.append( sqlComm );
      // :params is bound to a List, which the named-parameter template expands into one
      // placeholder per element, so no placeholders are built by hand here.
      sb.append( "WHERE EA.OIU_KEY IN ( :params ) " );
      // Added after the IN clause and before execution, so the SQL text is the same for every
      // slice when certOnly is fixed.
      if ( certOnly ) {
        sb.append("AND CATALOG.CERTIFIABLE=1 "); 
        LOGGER.log(Level.FINEST, "AccountAttributeDaoImpl.getAccountIdCertifiableAccountAttributesMapJDBC CertOnly true");
      } 
      for (int i = 0; i < batcher.getValues().size(); i++)
      {
        params.add(batcher.getValues().get(i));
      }
      
      Map<String, List<Long>> paramMap = 
          new HashMap<String, List<Long>>();
      paramMap.put("params", params);
      
      LOGGER.log(Level.FINEST, "AccountAttributeDaoImpl.getAccountIdCertifiableAccountAttributesMapJDBC Query:" + sb.toString());
      LOGGER.log(Level.FINEST, "AccountAttributeDaoImpl.getAccountIdCertifiableAccountAttributesMapJDBC Params:" + params);
      
      // AccountAttributeValueMapper fills every field except the integer provisioning method,
      // which the loop further down sets.
      List aa = getNamedParameterJDBCTemplate().query(sb.toString(), paramMap, new AccountAttributeValueMapper());
      accountAttributeValues.addAll( aa );
      LOGGER.log(Level.FINEST, "AccountAttributeDaoImpl.getAccountIdCertifiableAccountAttributesMapJDBC  Result:" + aa );
      
      batcher.next();
    }
    Map<String, List<AccountAttributeValue>> udtNameUdIdsMap = new HashMap();
    for (AccountAttributeValue accountAttributeValue : accountAttributeValues)
    {
      List<AccountAttributeValue> accAtts = udtNameUdIdsMap.get(accountAttributeValue.getUdChildName());
      if (accAtts == null)
      {
        accAtts = new ArrayList();
        udtNameUdIdsMap.put(accountAttributeValue.getUdChildName(), accAtts);
      }
      accAtts.add(accountAttributeValue);
    }
    
    for (AccountAttributeValue accountAttributeValue : accountAttributeValues)
    {
      Integer provMechAsInt = RiskUtils.provMethToInteger(accountAttributeValue.getProvisioningMethodString());
      accountAttributeValue.setProvisioningMethod(provMechAsInt);
    }
    Map<Long, List<AccountAttributeValue>> accountIdAccountAttributesMap = new HashMap<Long, List<AccountAttributeValue>>();
    for (AccountAttributeValue accountAttributeValue : accountAttributeValues)
    {
        // Same reassignment pattern as the JPA variant: iteration continues over the full
        // collected list while this variable holds each account's bucket.
        accountAttributeValues = accountIdAccountAttributesMap.get(accountAttributeValue.getAccountId());
      if (accountAttributeValues == null)
      {
        accountAttributeValues = new ArrayList();
        accountIdAccountAttributesMap.put(accountAttributeValue.getAccountId(), accountAttributeValues);
      }
      accountAttributeValues.add(accountAttributeValue);
    }
    LOGGER.log(Level.FINE, "AccountAttributeDaoImpl.getAccountIdCertifiableAccountAttributesMapJDBC Return:" + accountIdAccountAttributesMap ); 
    
    return accountIdAccountAttributesMap;
  }
  
  /**
   * Finds the accounts that hold one entitlement (ENT_LIST_KEY equal to attributeValueId) on one
   * application instance (APP_INSTANCE_KEY equal to endPointId), keyed by account id. Rows whose
   * SDC_KEY differs from attributeId are dropped, and a null attributeId keeps them all. If one
   * account yields two kept rows, the later one replaces the earlier in the map.
   */
  public Map<Long, AccountAttributeValue> getAccountAttributesJPA( Long attributeId, Long attributeValueId, Long endPointId )
  {
    LOGGER.log(Level.FINEST, "AccountAttributeDaoImpl.getAccountAttributesJPA Start - attributeId:" + attributeId + ", attributeValueId:" + attributeValueId + ",endPointId:" + endPointId);
    StringBuilder sb = new StringBuilder();
    sb.append( sqlComm );    
    sb.append("JOIN OIU ON EA.OIU_KEY=OIU.OIU_KEY\n");
    sb.append("WHERE OIU.APP_INSTANCE_KEY = ?\n");
    sb.append("AND EL.ENT_LIST_KEY = ?\n");
    // The subquery matches CATALOG.ENTITY_TYPE case-insensitively and has no status filter; the
    // outer joins still restrict rows to Provisioned assignments.
    sb.append("AND OIU.OIU_KEY IN (SELECT DISTINCT EA.OIU_KEY\nFROM ENT_LIST EL \n    JOIN ENT_ASSIGN EA ON EA.ENT_LIST_KEY = EL.ENT_LIST_KEY \n    JOIN CATALOG ON UPPER(CATALOG.ENTITY_TYPE)='ENTITLEMENT' AND CATALOG.ENTITY_KEY=EL.ENT_LIST_KEY \nWHERE CATALOG.ENTITY_KEY=? )" );
    
    Query query = getEntityManager().createNativeQuery(sb.toString(), "accountAttributeMap");
    // Parameters 1 to 3 follow the three ? marks in order: the application instance, then the
    // entitlement key twice, once for EL.ENT_LIST_KEY and once for the subquery.
    query.setParameter("1", endPointId );
    query.setParameter("2", attributeValueId );
    query.setParameter("3", attributeValueId );
    
    LOGGER.log(Level.FINEST, "AccountAttributeDaoImpl.getAccountAttributesJPA Query:" + sb.toString());
    LOGGER.log(Level.FINEST, "AccountAttributeDaoImpl.getAccountAttributesJPA Params:" + endPointId + "," + attributeValueId + "," + attributeValueId);

    DaoUtils.setQueryHints(query);
    List aas = query.getResultList();
    LOGGER.log(Level.FINEST, "AccountAttributeDaoImpl.getAccountAttributesJPA Result:" + aas);
    
    Map<Long, AccountAttributeValue> accountIdaccountAttributeValueMap = new HashMap<Long, AccountAttributeValue>();
    
    for (Object obj : aas)
    {
      // Result entries that are not AccountAttributeValue instances are skipped instead of failing
      // the cast.
      if ((obj instanceof AccountAttributeValue))
      {
        AccountAttributeValue aav = (AccountAttributeValue)obj;
        if (attributeId == null || attributeId.equals(aav.getAttributeId())) {
          accountIdaccountAttributeValueMap.put(aav.getAccountId(), aav);

          // Only rows kept by the attributeId filter get their provisioning method converted.
          Integer provMechAsInt = RiskUtils.provMethToInteger(aav.getProvisioningMethodString());

          aav.setProvisioningMethod(provMechAsInt);      
        } 
      }
    }
    LOGGER.log(Level.FINEST, "AccountAttributeDaoImpl.getAccountAttributesJPA End - accountIdaccountAttributeValueMap:" + accountIdaccountAttributeValueMap );
    
    return accountIdaccountAttributeValueMap;
  }
  
  /**
   * Same lookup and filtering as getAccountAttributesJPA, run through the named-parameter JDBC
   * template. :entitlementKey appears twice in the SQL but needs only one map entry, because every
   * occurrence of a name takes the same value.
   */
  @Override
  public Map<Long, AccountAttributeValue> getAccountAttributes( Long attributeId, Long attributeValueId, Long endPointId )
  {
    LOGGER.log(Level.FINEST, "AccountAttributeDaoImpl.getAccountAttributes Start - attributeId:" + attributeId + ", attributeValueId:" + attributeValueId + ",endPointId:" + endPointId);
    
    StringBuilder sb = new StringBuilder();
    sb.append( sqlComm );    
    sb.append("JOIN OIU ON EA.OIU_KEY=OIU.OIU_KEY\n");
    sb.append("WHERE OIU.APP_INSTANCE_KEY = :appInstanceKey\n");
    sb.append("AND EL.ENT_LIST_KEY = :entitlementKey \n");
    sb.append("AND OIU.OIU_KEY IN (SELECT DISTINCT EA.OIU_KEY\nFROM ENT_LIST EL \n    JOIN ENT_ASSIGN EA ON EA.ENT_LIST_KEY = EL.ENT_LIST_KEY \n    JOIN CATALOG ON UPPER(CATALOG.ENTITY_TYPE)='ENTITLEMENT' AND CATALOG.ENTITY_KEY=EL.ENT_LIST_KEY \nWHERE CATALOG.ENTITY_KEY= :entitlementKey )" );
    
    
    LOGGER.log(Level.FINEST, "AccountAttributeDaoImpl.getAccountAttributes Query:" + sb.toString() );
        
    Map<String, Long> params = 
        new HashMap<String, Long>();
    params.put("entitlementKey", attributeValueId);
    params.put("appInstanceKey", endPointId);
    
   // AccountAttributeValueMapper produces typed rows here, so no instanceof check is needed in the
   // loop below.
   List<AccountAttributeValue> aas = getNamedParameterJDBCTemplate().query(sb.toString(), params, 
                                                                             new AccountAttributeValueMapper());
                                                                            
    LOGGER.log(Level.FINEST, "AccountAttributeDaoImpl.getAccountAttributes Result:" + aas);
    
    Map<Long, AccountAttributeValue> accountIdaccountAttributeValueMap = new HashMap<Long, AccountAttributeValue>();

    for ( AccountAttributeValue aav : aas ){
      // A null attributeId disables the filter; otherwise only rows whose SDC_KEY equals it reach
      // the map, and a later row for the same account overwrites an earlier one.
      if (attributeId == null || attributeId.equals(aav.getAttributeId())) { 
        accountIdaccountAttributeValueMap.put(aav.getAccountId(), aav);             
        Integer provMechAsInt = RiskUtils.provMethToInteger(aav.getProvisioningMethodString());
        aav.setProvisioningMethod(provMechAsInt);      
      } 
    }
    
    LOGGER.log(Level.FINEST, "AccountAttributeDaoImpl.getAccountAttributes End - accountIdaccountAttributeValueMap:" + accountIdaccountAttributeValueMap );
    
    return accountIdaccountAttributeValueMap;
  }
  
  /**
   * Returns the first row as text: a String row is returned as is, and a row that is a List yields
   * String.valueOf of its first element. A null or empty list, or a null first row, returns null.
   */
  public static String getStringFromResultList(List list)
  {
    if ((list != null) && (list.size() > 0))
    {
      if ((list.get(0) instanceof String))
      {
        return (String)list.get(0);
      }
      // Any first row that is not a String is cast to List, so another type throws
      // ClassCastException, and an empty inner list throws IndexOutOfBoundsException.
      List vlist = (List)list.get(0);
      if (vlist != null)
      {
        return String.valueOf(vlist.get(0));
      }
      return null;
    }
    return null;
  }
  
  /**
   * Writes eight risk columns of each ENT_ASSIGN row identified by getId(), sending the statements
   * as JDBC batches. Null or empty input returns before any SQL runs.
   */
  @Override
  public void updateAccountsAttributeValueRiskAttributes( List<AccountAttributeValue> accountAttributeValuesToUpdate ){
    LOGGER.log(Level.FINEST, "AccountAttributeDaoImpl.updateAccountsAttributeValueRiskAttributes Start updateAccountsAttributeValueRiskAttributes:" + accountAttributeValuesToUpdate);
    
    if ( accountAttributeValuesToUpdate == null || accountAttributeValuesToUpdate.isEmpty() ) return;           
    
     String qStr = 
       "UPDATE ENT_ASSIGN SET ENT_ASSIGN_ITEM_RISK = ?, "
       + "     ENT_ASSIGN_SUMMARY_RISK = ?, "
       + "     ENT_ASSIGN_LAST_CERT_DECISION = ?, "
       + "     ENT_ASSIGN_LAST_CERT_RISK = ?, "
       + "     ENT_ASSIGN_PROV_MECH_RISK = ?, "
       + "     ENT_ASSIGN_OPEN_SOD_VIOLATION = ?, "
       + "     ENT_ASSIGN_SOD_RISK = ?, "
       + "     ENT_ASSIGN_RISK_UPDATE_DATE = ? "
       + " WHERE ENT_ASSIGN_KEY = ?";       
         
     JdbcTemplate jTemplate = getJdbcTemplate();
     // With slices capped at 100, 250 values lead to three batchUpdate calls of 100, 100 and 50
     // statements.
     ListBatcher<AccountAttributeValue> batcher = 
       new ListBatcher(accountAttributeValuesToUpdate, 100);
     
     while ( batcher.hasValues() ){
       // Held in a final local so the anonymous setter can capture it; it is read before next(),
       // so each batch binds only its own slice.
       final List<AccountAttributeValue> attributeBatch = batcher.getValues();       
       jTemplate.batchUpdate(qStr,
         new BatchPreparedStatementSetter(){

             // Called once per index from 0 to getBatchSize()-1; the nine bindings follow the
             // placeholder order, with the ENT_ASSIGN_KEY for the WHERE clause last.
             public void setValues(PreparedStatement ps, int i) throws SQLException {
               AccountAttributeValue attributeValue = attributeBatch.get(i);
               
               LOGGER.log(Level.FINEST, "AccountAttributeDaoImpl.updateAccountsAttributeValueRiskAttributes.BatchPreparedStatementSetter-attributeValue.Id:" + attributeValue.getId() + ",attributeValue.ItemRisk:" + attributeValue.getItemRisk() + ",attributeValue.SummaryRisk:" + attributeValue.getSummaryRisk() + ",attributeValue.RiskUpdateDate:" + attributeValue.getRiskUpdateDate());
                 ps.setObject(1, attributeValue.getItemRisk(),java.sql.Types.NUMERIC);
                 ps.setObject(2, attributeValue.getSummaryRisk(),java.sql.Types.NUMERIC);
                 ps.setObject(3, attributeValue.getLastCertificationDecision(),java.sql.Types.NUMERIC);
                 ps.setObject(4, attributeValue.getLastCertificationRisk(),java.sql.Types.NUMERIC);
                 ps.setObject(5, attributeValue.getProvisioningMethodRisk(),java.sql.Types.NUMERIC);
                 // The open-violation flag is sent with type NUMERIC, the same column
                 // AccountAttributeValueMapper reads back with getBoolean.
                 ps.setObject(6, attributeValue.isOpenSodViolations(),java.sql.Types.NUMERIC);
                 ps.setObject(7, attributeValue.getSodRisk(),java.sql.Types.NUMERIC);
                 ps.setTimestamp(8, AccountAttributeDaoImpl.this.getSQLTimestamp( attributeValue.getRiskUpdateDate() ));
                 ps.setObject(9, attributeValue.getId(),java.sql.Types.NUMERIC);     
               }
               
               // Tells the template how many times to call setValues for this slice.
               public int getBatchSize()
               {
                 return attributeBatch.size();
               }
             });     
       
         batcher.next();
     }
     LOGGER.log(Level.FINEST, "AccountAttributeDaoImpl.updateAccountsAttributeValueRiskAttributes End updateAccountsAttributeValueRiskAttributes");
  }
  
    /**
     * Maps each entitlement key (ENT_LIST_KEY) to its SDC_KEY. Because JpaAttributeMapper reads by
     * position, the select must list sdc_key first and ent_list_key second. Ids with no ENT_LIST
     * row get no entry.
     */
    @Override
    @Deprecated
    public Map<Long, Long> getAttributeIdMap(List<Long> entitlementIds){
        String sql = " select sdc_key,ent_list_key from ent_list where ent_list_key in ";
        Map<Long, Long> map = new HashMap<Long, Long>();
        ListBatcher<Long> batcher = new ListBatcher(entitlementIds, 1000);
        while (batcher.hasValues()){
            String queryString =
                new StringBuilder().append(sql).append(" ( ").append(" :entIds ").append(" ) ").toString();
            Map<String, List<Long>> params =
                new HashMap<String, List<Long>>();
            params.put("entIds", batcher.getValues());

            List<JpaAttribute> values =
                getNamedParameterJDBCTemplate().query(queryString, params, new JpaAttributeMapper());
            if (values != null && !values.isEmpty()){
                for (JpaAttribute v : values){
                    map.put(v.getEntitlementDefinitionId(), v.getAttributeId());
                }
            }
            batcher.next();
        }
        return map;
    }
  
    /**
     * Maps each entitlement key to a lightweight value that carries only the SDC key, label, name
     * and the entitlement key itself; ids with no matching row are absent.
     */
    @Override
    public Map<Long, AccountAttributeValue> getAttributesMap(List<Long> entitlementIds){
        String sql =
            "SELECT ENT_LIST.SDC_KEY, SDC.SDC_LABEL, SDC.SDC_NAME, ENT_LIST.ENT_LIST_KEY FROM ENT_LIST " +
            "INNER JOIN SDC ON " +
            " SDC.SDC_KEY = ENT_LIST.SDC_KEY " +
            "WHERE ENT_LIST.ENT_LIST_KEY IN ";
        Map<Long, AccountAttributeValue> map = new HashMap<Long, AccountAttributeValue>();
        // One parameter map serves every slice; each put replaces the previous slice's id list
        // before the query runs.
        Map<String, List<Long>> params = new HashMap<String, List<Long>>();
        ListBatcher<Long> batcher = new ListBatcher(entitlementIds, 1000);
        while (batcher.hasValues()){
            String queryString =
                new StringBuilder().append(sql).append(" ( ").append(" :entIds ").append(" ) ").toString();
            params.put("entIds", batcher.getValues());

            List<AccountAttributeValue> values =
                getNamedParameterJDBCTemplate().query(queryString, params, new AccountAttributeValueLiteMapper());
            if (values != null && !values.isEmpty()){
                for (AccountAttributeValue v : values){
                    map.put(v.getAttributeValueId(), v);
                }
            }
            batcher.next();
        }
        return map;
    }
  
    /**
     * Maps each entitlement key to the application instance whose IT resource and object keys
     * match the entitlement's, leaving out instances whose soft-delete flag is 1. When several
     * instances match one entitlement, the last row returned wins.
     */
    @Override
    public Map<Long, Long> getAppInstanceMap(List<Long> entitlementIds){
        String sql =
            "select app_instance.app_instance_key,ent_list.ent_list_key from app_instance \n" +
            "join ent_list on\n" +
            "app_instance.itresource_key = ent_list.svr_key and\n" +
            "app_instance.object_key = ent_list.obj_key\n" +
            "where  app_instance.app_instance_is_soft_delete != 1 and ent_list.ent_list_key in ";
        Map<Long, Long> map = new HashMap<Long, Long>();

        ListBatcher<Long> batcher = new ListBatcher(entitlementIds, 1000);
        while (batcher.hasValues()){
            String queryString =
                new StringBuilder().append(sql).append(" ( ").append(" :entIds ").append(" ) ").toString();
            Map<String, List<Long>> params =
                new HashMap<String, List<Long>>();
            params.put("entIds", batcher.getValues());

            List<JpaAttribute> values =
                getNamedParameterJDBCTemplate().query(queryString, params, new JpaAttributeMapper());
            if (values != null && !values.isEmpty()){
                for (JpaAttribute v : values){
                    // Here the attributeId field holds app_instance_key, because
                    // JpaAttributeMapper reads the first selected column into it.
                    map.put(v.getEntitlementDefinitionId(), v.getAttributeId());
                }
            }
            batcher.next();
        }
        return map;
    }
  
    /**
     * Reads columns by position, so it fits any query that selects a key value first and
     * ENT_LIST_KEY second, as both getAttributeIdMap and getAppInstanceMap do.
     */
    private final static class JpaAttributeMapper implements RowMapper{

        public Object mapRow(ResultSet resultSet, int rowNum) throws SQLException{
            JpaAttribute v = new JpaAttribute();
            v.setAttributeId(resultSet.getLong(1));
            v.setEntitlementDefinitionId(resultSet.getLong(2));
            return v;
        }
    }
  
    /**
     * Reads by column name, so its query must select SDC_KEY, ENT_LIST_KEY, SDC_LABEL and SDC_NAME
     * under those names.
     */
    private class AccountAttributeValueLiteMapper implements RowMapper{

        public Object mapRow(ResultSet rs, int i) throws SQLException{
            AccountAttributeValue aa = new AccountAttributeValue();

            aa.setAttributeId(rs.getLong("SDC_KEY"));
            aa.setAttributeValueId(rs.getLong("ENT_LIST_KEY"));
            aa.setAttributeLabel(rs.getString("SDC_LABEL"));
            aa.setAttributeName(rs.getString("SDC_NAME"));

            return aa;
        }
    }
  
    /**
     * Builds a full AccountAttributeValue from the columns of the shared select by name, so any
     * query using it must keep those column names.
     */
    private class AccountAttributeValueMapper implements RowMapper{

        public Object mapRow(ResultSet rs, int i) throws SQLException{
            AccountAttributeValue aa = new AccountAttributeValue();

            aa.setId(rs.getLong("ENT_ASSIGN_KEY"));
            aa.setUserId(rs.getLong("USR_KEY"));
            aa.setAccountId(rs.getLong("OIU_KEY"));

            aa.setAttributeId(rs.getLong("SDC_KEY"));
            aa.setAttributeValueId(rs.getLong("ENT_LIST_KEY"));
            aa.setAttributeValue(rs.getString("ENTITY_DISPLAY_NAME"));

            // getInt and getLong return 0 for SQL NULL, so a missing risk, key or provisioner
            // reads as 0, and a NULL violation flag reads as false.
            aa.setSummaryRisk(rs.getInt("ENT_ASSIGN_SUMMARY_RISK"));
            aa.setItemRisk(rs.getInt("ENT_ASSIGN_ITEM_RISK"));
            aa.setOpenSodViolations(rs.getBoolean("ENT_ASSIGN_OPEN_SOD_VIOLATION"));
            aa.setSodRisk(rs.getInt("ENT_ASSIGN_SOD_RISK"));
            // wasNull must be called directly after this getInt, since it reports on the last
            // column read; a NULL decision becomes STATUS_NEVER_ACTED_ON instead of 0.
            int certLastDecision = rs.getInt("ENT_ASSIGN_LAST_CERT_DECISION");
            aa.setLastCertificationDecision(rs.wasNull() ? CertificationConstants.STATUS_NEVER_ACTED_ON :
                                            certLastDecision);
            aa.setLastCertificationRisk(rs.getInt("ENT_ASSIGN_LAST_CERT_RISK"));
            aa.setRiskUpdateDate(rs.getTimestamp("ENT_ASSIGN_RISK_UPDATE_DATE"));
            // Only the raw text is stored here; the integer provisioning method is derived by the
            // calling methods through RiskUtils.
            aa.setProvisioningMethodString(rs.getString("ENT_ASSIGN_PROV_MECHANISM"));
            aa.setProvisionedBy(rs.getLong("ENT_ASSIGN_PROV_BY"));
            aa.setProvisioningMethodRisk(rs.getInt("ENT_ASSIGN_PROV_MECH_RISK"));

            // SDK_NAME becomes the UD child name that rows are grouped by, while SDC_NAME fills
            // both the value column name and the attribute name.
            aa.setUdChildName(rs.getString("SDK_NAME"));
            aa.setUdChildKey(rs.getLong("UD_CHILD_KEY"));
            aa.setUdChildValueColumnName(rs.getString("SDC_NAME"));
            aa.setAttributeLabel(rs.getString("SDC_LABEL"));
            aa.setAttributeName(rs.getString("SDC_NAME"));
            return aa;
        }
    }
  
}
