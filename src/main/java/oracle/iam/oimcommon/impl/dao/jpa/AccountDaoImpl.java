/*
 * Reads a user's provisioned accounts, joined with their order, status, application instance,
 * catalog entry and IT resource type, and writes risk and separation-of-duties flags back to the
 * account and entitlement-assignment tables. Each read method appends status and id filters to a
 * shared base select, runs it once per batch of ids through a Spring JDBC template or a JPA native
 * query, and builds Account objects from the rows. Every read then passes its accounts through
 * setAccountNamesAndProvMechJDBC. That step converts the provisioning mechanism and copies each
 * account name from the account's form table. Accounts it cannot name are left out.
 */
package oracle.iam.oimcommon.impl.dao.jpa;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Query;

import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.certification.dao.jpa.DaoUtils;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.oimcommon.impl.dao.AccountDao;
import oracle.iam.oimcommon.impl.dao.jpa.vo.JpaAttribute;
import oracle.iam.oimcommon.resources.LRB;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.oimcommon.utils.RiskUtils;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.SdkTableColumn;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.provisioning.api.ProvisioningConstants;
import oracle.iam.provisioning.vo.Grant;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * Templates and the entity manager come from BaseDaoImpl accessors; the class keeps no per-call
 * state in fields, so every method builds its SQL and parameter maps locally.
 */
public class AccountDaoImpl extends BaseDaoImpl
  implements AccountDao
{
  private Logger logger = SuperLogger.getLogger();
  /**
   * Passed to logp as the source class of the SEVERE messages logged while naming accounts.
   */
  private static final String CLASSNAME = AccountDaoImpl.class.getName();

  /**
   * Base select shared by the list methods; it ends in WHERE 1=1 so callers can append any number
   * of clauses that each start with AND. AccountRowMapper reads these columns by their aliases, so
   * renaming an alias here breaks the mapper. The CATALOG join limits entries to application
   * instances, which is what gives APP_INSTANCE_NAME and the CERTIFIABLE column their meaning.
   */
  private String selectAccountsQuery = "SELECT OIU.OIU_KEY, \n  OIU.ORC_KEY, \n  OIU.APP_INSTANCE_KEY APP_INSTANCE_KEY,\n  CATALOG.ENTITY_NAME APP_INSTANCE_NAME, \n  CATALOG.ENTITY_DISPLAY_NAME APP_INSTANCE_DISPLAY_NAME,\n  OIU.ACCOUNT_TYPE, \n  OIU.REQUEST_KEY, \n  OIU.USR_KEY, \n  ORC.ORC_CREATE, \n  ORC.ORC_UPDATE, \n  OST_STATUS, \n  TOS.SDK_KEY, \n  OIU.OIU_ITEM_RISK, \n  OIU.OIU_OPEN_SOD_VIOLATION, \n  OIU.OIU_SOD_RISK, \n  OIU.OIU_LAST_CERT_DECISION, \n  OIU.OIU_LAST_CERT_RISK, \n  OIU.OIU_SUMMARY_RISK, \n  OIU.OIU_RISK_UPDATE_DATE, \n  OIU.OIU_PROV_MECHANISM, \n  OIU.OIU_PROV_MECH_RISK, \n  OIU.OIU_PROV_BY, \n  SVD.SVD_KEY IT_RESOURCE_TYPE_ID, \n  SVD.SVD_SVR_TYPE IT_RESOURCE_TYPE_NAME \nFROM OIU \n  JOIN ORC ON OIU.orc_key=ORC.orc_key \n  JOIN TOS ON ORC.TOS_KEY=TOS.TOS_KEY \n  JOIN OST ON OIU.OST_KEY=OST.OST_KEY \n  JOIN APP_INSTANCE APP ON OIU.APP_INSTANCE_KEY=APP.APP_INSTANCE_KEY \n  JOIN CATALOG ON OIU.APP_INSTANCE_KEY = CATALOG.ENTITY_KEY AND CATALOG.ENTITY_TYPE='ApplicationInstance' \n  JOIN SVR ON APP.ITRESOURCE_KEY = SVR.SVR_KEY \n  JOIN SVD ON SVD.SVD_KEY = SVR.SVD_KEY \nWHERE 1=1 ";

  /**
   * Uses status mode 2, so only accounts in the PROVISIONED or ENABLED state are returned, and,
   * when a context is given, only those whose application instance is certifiable.
   */
  @Override
  public List<Account> getAccountsByUserIds(List<Long> userIds, CertificationCreationContext context)
  {
    return getAccountsByUserIdsJDBC(userIds, 2, context);
  }

  /**
   * Returns an empty list at once for null or empty input. Mode 1 excludes REVOKED accounts, mode
   * 2 keeps only PROVISIONED and ENABLED ones, and any other value applies no status filter. The
   * user ids go in one named IN list per batch of up to 1000, so 2500 users give three queries
   * whose results are concatenated before naming.
   */
  @Override
  public List<Account> getAccountsByUserIdsJDBC(List<Long> userIds, int accountStatus, CertificationCreationContext context) {
    List accounts = new ArrayList();

    if ((userIds == null) || (userIds.isEmpty())) {
      return accounts;
    }
    NamedParameterJdbcTemplate jTemplate = getNamedParameterJDBCTemplate();
    ListBatcher batcher = new ListBatcher(userIds, 1000);
    while (batcher.hasValues()) {
      List userIdsBatch = (List) batcher.getValues();
      Map paramMap = new HashMap();
      paramMap.put("userIds", userIdsBatch);

      StringBuilder sql = new StringBuilder();
      sql.append(this.selectAccountsQuery);

      // Status ids are pasted in as quoted literals, not bound, so the status clause is identical
      // for every batch.
      if (accountStatus == 1) {
        sql.append("AND OST.OST_STATUS NOT IN ( ");
        sql.append("'");
        sql.append(ProvisioningConstants.ObjectStatus.REVOKED.getId());
        sql.append("' ");
        sql.append(" ) \n");
      }
      if (accountStatus == 2) {
        sql.append("AND OST.OST_STATUS IN ( ");
        sql.append("'");
        sql.append(ProvisioningConstants.ObjectStatus.PROVISIONED.getId());
        sql.append("'  , '");
        sql.append(ProvisioningConstants.ObjectStatus.ENABLED.getId());
        sql.append("' ");
        sql.append(" ) \n");
        // A non-null context restricts the result to certifiable application instances; this extra
        // filter exists only in mode 2.
        if (context != null)
        {
          sql.append("AND CATALOG.CERTIFIABLE=1 ");
          this.logger.log(Level.FINEST, "AccountDaoImpl.getAccountsByUserIds certOnly true.");
        }
      }
      sql.append("AND OIU.USR_KEY IN ( :userIds )");
      // NamedParameterJdbcTemplate expands the list bound to :userIds into one placeholder per
      // element.
      List accountsBatch = jTemplate.query(sql.toString(), paramMap, new AccountRowMapper());
      accounts.addAll(accountsBatch);
      batcher.next();
    }
    // The returned list can be shorter than the rows fetched, because accounts without a
    // resolvable name are left out.
    accounts = setAccountNamesAndProvMechJDBC(accounts, context);
    return accounts;
  }

  /**
   * JPA variant that queries every pairing of a user-id batch with an app-instance batch. For
   * example, 2500 users and 1500 app instances give 3 user batches times 2 app batches, so six
   * native queries. It has no empty-input shortcut, and unlike the user-only query it adds no
   * certifiable filter.
   */
  @Override
  public List<Account> getAccountsByUserIdsAndAppInstanceIds(List<Long> userIds, List<Long> appInstanceIds, CertificationCreationContext context, int accountStatus)
  {
    this.logger.log(Level.FINEST, "AccountDaoImpl.getAccountsByUserIdsAndAppInstanceIds Start - userIds:" + userIds + ", appInstanceIds:" + appInstanceIds);
    List accounts = new ArrayList();
    String appInstanceCondition = " AND APP.APP_INSTANCE_KEY IN ( ";
    ListBatcher batcher = new ListBatcher(userIds, 1000);
    while (batcher.hasValues()) {
      this.logger.log(Level.FINE, "AccountDaoImpl.getAccountsByUserIdsAndAppInstanceIds fetching accounts for batch# :" + batcher.getCurrentBatchNumber());
      StringBuilder sb = new StringBuilder();
      List params = new ArrayList();
      sb.append(this.selectAccountsQuery);
      if (accountStatus == 1) {
        sb.append("AND OST.OST_STATUS NOT IN ( ");
        sb.append("'");
        sb.append(ProvisioningConstants.ObjectStatus.REVOKED.getId());
        sb.append("' ");
        sb.append(" ) \n");
      }
      if (accountStatus == 2) {
        sb.append("AND OST.OST_STATUS IN ( ");
        sb.append("'");
        sb.append(ProvisioningConstants.ObjectStatus.PROVISIONED.getId());
        sb.append("'  , '");
        sb.append(ProvisioningConstants.ObjectStatus.ENABLED.getId());
        sb.append("'");
        sb.append(" ) \n");
      }
      // Placeholders are numbered from zero, so a batch of three users yields ?0,?1,?2 and the
      // values are kept in params in the same order.
      sb.append("AND OIU.USR_KEY IN ( ");
      for (int i = 0; i < batcher.getValues().size(); i++) {
        sb.append("?").append(i).append(",");
        params.add(batcher.getValues().get(i));
      }
      // Drops the trailing comma left by the loop before the list is closed.
      sb.setLength(sb.length() - 1);
      sb.append(")");
      ListBatcher appBatch = new ListBatcher(appInstanceIds, 1000);
      while (appBatch.hasValues()) {
        List appParams = new ArrayList();
        StringBuilder sql = new StringBuilder();
        // Starts from a copy of the per-user-batch text so every app batch appends its own IN list
        // to the same prefix.
        sql.append(sb);
        sql.append(appInstanceCondition);
        this.logger.log(Level.FINEST, "AccountDaoImpl.getAccountsByUserIdsAndAppInstanceIds app instance ids=" + appBatch.getValues());
        // App placeholders continue numbering after the user ones: with three users and two apps
        // they become ?3 and ?4, bound from appParams at index i minus start.
        int start = params.size();
        for (int i = start; i < start + appBatch.getValues().size(); i++) {
          sql.append("?").append(i).append(",");
          appParams.add(appBatch.getValues().get(i - start));
        }
        sql.setLength(sql.length() - 1);
        sql.append(")");
        // Rows are turned into Account objects by the result-set mapping named accountMap rather
        // than by AccountRowMapper.
        Query query = getEntityManager().createNativeQuery(sql.toString(), "accountMap");
        // Parameters are bound by the string form of their number, matching the ?N names written
        // into the SQL.
        for (int i = 0; i < params.size(); i++) {
          query.setParameter(Integer.toString(i), params.get(i));
        }
        int end = params.size() + appParams.size();
        for (int i = start; i < end; i++) {
          query.setParameter(Integer.toString(i), appParams.get(i - start));
        }
        DaoUtils.setQueryHints(query);
        List acc = query.getResultList();
        accounts.addAll(acc);
        appBatch.next();
      }

      batcher.next();
    }

    accounts = setAccountNamesAndProvMechJDBC(accounts, context);
    this.logger.log(Level.FINE, "AccountDaoImpl.getAccountsByUserIdsAndAppInstanceIds End - accounts :" + accounts);
    return accounts;
  }

  /**
   * Same filtering and batch pairing as the JPA variant, but both id lists are bound as named
   * collection parameters and rows go through AccountRowMapper. For each user batch, the inner
   * loop issues one query per batch of up to 1000 app instance ids.
   */
  @Override
  public List<Account> getAccountsByUserIdsAndAppInstanceIdsJDBC(List<Long> userIds, List<Long> appInstanceIds, CertificationCreationContext context, int accountStatus)
  {
    this.logger.log(Level.FINEST, "AccountDaoImpl.getAccountsByUserIdsAndAppInstanceIdsJDBC Start - userIds:" + userIds + ", appInstanceIds:" + appInstanceIds);
    List accounts = new ArrayList();
    String appInstanceCondition = " AND APP.APP_INSTANCE_KEY IN ( :appInstanceIds ) ";
    ListBatcher batcher = new ListBatcher(userIds, 1000);
    while (batcher.hasValues()) {
      this.logger.log(Level.FINEST, "AccountDaoImpl.getAccountsByUserIdsAndAppInstanceIdsJDBC fetching accounts for batch# :" + batcher.getCurrentBatchNumber());
      StringBuilder sb = new StringBuilder();
      List params = new ArrayList();
      sb.append(this.selectAccountsQuery);
      if (accountStatus == 1) {
        sb.append("AND OST.OST_STATUS NOT IN ( ");
        sb.append("'");
        sb.append(ProvisioningConstants.ObjectStatus.REVOKED.getId());
        sb.append("' ");
        sb.append(" ) \n");
      }
      if (accountStatus == 2) {
        sb.append("AND OST.OST_STATUS IN ( ");
        sb.append("'");
        sb.append(ProvisioningConstants.ObjectStatus.PROVISIONED.getId());
        sb.append("'  , '");
        sb.append(ProvisioningConstants.ObjectStatus.ENABLED.getId());
        sb.append("'");
        sb.append(" ) \n");
      }
      sb.append("AND OIU.USR_KEY IN ( :userIds )");
      ListBatcher appBatch = new ListBatcher(appInstanceIds, 1000);
      while (appBatch.hasValues()) {
        StringBuilder sql = new StringBuilder();
        sql.append(sb);
        sql.append(appInstanceCondition);
        this.logger.log(Level.FINEST, "AccountDaoImpl.getAccountsByUserIdsAndAppInstanceIdsJDBC app instance ids=" + appBatch.getValues());
        // A fresh map per query binds the current user batch and the current app batch; both
        // change between iterations, so the map cannot be shared.
        Map paramMap = new HashMap();
        paramMap.put("userIds", batcher.getValues());
        paramMap.put("appInstanceIds", appBatch.getValues());
        List accts = getNamedParameterJDBCTemplate().query(sql.toString(), paramMap, new AccountRowMapper());
        accounts.addAll(accts);
        appBatch.next();
      }

      batcher.next();
    }

    accounts = setAccountNamesAndProvMechJDBC(accounts, context);
    this.logger.log(Level.FINEST, "AccountDaoImpl.getAccountsByUserIdsAndAppInstanceIdsJDBC End - accounts :" + accounts);
    return accounts;
  }

  /**
   * Returns accounts of one application instance (endPointId) that hold an assignment of the
   * entitlement whose catalog key is attributeValueId. No status or certifiable filter is applied.
   */
  @Override
  public List<Account> getAccountsByAttributeValue(Long attributeValueId, Long endPointId, CertificationCreationContext context)
  {
    StringBuilder sb = new StringBuilder();
    sb.append(this.selectAccountsQuery);
    sb.append("AND OIU.APP_INSTANCE_KEY = ? \n");
    // The subquery collects the distinct account keys that have an assignment of the given
    // entitlement, matching catalog entries of the entitlement type case-insensitively.
    sb.append("AND OIU.OIU_KEY IN (SELECT DISTINCT EA.OIU_KEY\nFROM ENT_LIST EL \n    JOIN ENT_ASSIGN EA ON EA.ENT_LIST_KEY = EL.ENT_LIST_KEY \n    JOIN CATALOG ON UPPER(CATALOG.ENTITY_TYPE)= ");
    sb.append("'" + OIMType.Entitlement.getValue().toUpperCase() + "' \n");
    sb.append(" AND CATALOG.ENTITY_KEY=EL.ENT_LIST_KEY \nWHERE CATALOG.ENTITY_KEY= ? )");
    Query query = getEntityManager().createNativeQuery(sb.toString(), "accountMap");
    // Parameter 1 fills the first ? (the app instance) and parameter 2 the second (the entitlement
    // catalog key), so the two calls must stay in SQL order.
    query.setParameter("1", endPointId);
    query.setParameter("2", attributeValueId);
    DaoUtils.setQueryHints(query);
    List acc = query.getResultList();
    List accounts = new ArrayList();
    accounts.addAll(acc);
    accounts = setAccountNamesAndProvMechJDBC(accounts, context);
    return accounts;
  }

  /**
   * Mutates the given accounts and returns a new list holding only those that got a name. An
   * account is left out when its form has no ACCOUNTNAME column, when no form row has its order
   * key, or when that row's name is null. The returned order follows the grouping by form, so it
   * need not match the input order.
   */
  private List<Account> setAccountNamesAndProvMechJDBC(List<Account> accounts, CertificationCreationContext context)
  {
	  String METHODNAME = "setAccountNamesAndProvMechJDBC";
    for (Account acct : accounts) {
      // Converts the mechanism text read from OIU_PROV_MECHANISM into the integer form for every
      // account, including ones later left out.
      Integer provMechAsInt = RiskUtils.provMethToInteger(acct.getProvisioningMethodString());
      acct.setProvisioningMethod(provMechAsInt);
    }

    Map sdkMap = new HashMap();

    // For each form's active version, finds the column carrying the ACCOUNTNAME property, with the
    // property name matched case-insensitively. The form key, form table name and that column name
    // are kept together per row.
    String findAccountNameColumnNamesForUDTablesQuery = "SELECT\n              SDK.SDK_KEY,\n              SDK.SDK_NAME,\n              UPPER(SDP.SDP_PROPERTY_NAME) AS PROPERTY_NAME,\n              SDC_NAME AS COLUMN_NAME\n          FROM SDK\n              JOIN SDC ON SDK.SDK_KEY=SDC.SDK_KEY AND SDK.SDK_ACTIVE_VERSION=SDC.SDC_VERSION \n              JOIN SDP ON SDC.SDC_KEY=SDP.SDC_KEY\n          WHERE UPPER(SDP.SDP_PROPERTY_NAME) IN ('ACCOUNTNAME')";

    List<SdkTableColumn> sdkOs = getJdbcTemplate().query(findAccountNameColumnNamesForUDTablesQuery, new SDKRowMapper());

    // One entry per form key; if a form had several ACCOUNTNAME columns, the last row read wins.
    for (SdkTableColumn o : sdkOs) {
      sdkMap.put(o.getId(), o);
    }

    Map<Long, List<Account>> sdkIdAccountMap = new HashMap();

    // Groups accounts by form key so each form table is queried only for its own accounts.
    for (Account account : accounts) {
      List accs = (List)sdkIdAccountMap.get(account.getSdkId());
      if (accs == null) {
        accs = new ArrayList();
        sdkIdAccountMap.put(account.getSdkId(), accs);
      }
      accs.add(account);
    }

    List accountsWithName = new ArrayList();

    for (Map.Entry entry2 : sdkIdAccountMap.entrySet()) {
      SdkTableColumn sdk = (SdkTableColumn)sdkMap.get(entry2.getKey());

      // Without a form or column name there is nothing to query, so the whole group is logged once
      // with its form key and dropped from the result.
      if ((sdk == null) || ((sdk != null) && (sdk.getColumnName() == null))) {
        String[] logArgs = { ((Long)entry2.getKey()).toString() };
        this.logger.logp(Level.SEVERE, CLASSNAME, "setAccountNamesAndProvMechJDBC", "IAM-8020026", logArgs);
      } else {
        ListBatcher batcher = new ListBatcher((List)entry2.getValue(), 1000);
        while (batcher.hasValues()) {
          StringBuilder sb = new StringBuilder();
          // The table and column names come from the metadata query rather than bound parameters,
          // because SQL cannot bind identifiers.
          sb.append("SELECT ORC_KEY, ").append(sdk.getColumnName()).append(", REQUEST_KEY");
          sb.append(" FROM ").append(sdk.getName());
          sb.append(" WHERE ORC_KEY IN ( :param )");
          List parameters = new ArrayList();
          for (int i = 0; i < batcher.getValues().size(); i++) {
            parameters.add(((Account)batcher.getValues().get(i)).getOrcId());
          }

          Map paramMap = new HashMap();
          paramMap.put("param", parameters);

          // Reads the name by position 2 because its column name differs per form; ORC_KEY and
          // REQUEST_KEY are read by name.
          List<Map<String, Object>> resultList = getNamedParameterJDBCTemplate().query(sb.toString(), paramMap, new RowMapper()
          {
            public Object mapRow(ResultSet rs, int i) throws SQLException {
              Map map = new HashMap();
              map.put("ORC_KEY", Long.valueOf(rs.getLong("ORC_KEY")));
              map.put("accountName", rs.getString(2));
              map.put("REQUEST_KEY", Long.valueOf(rs.getLong("REQUEST_KEY")));
              return map;
            }
          });
          // Maps order key to account for the current batch, so each returned form row finds its
          // account in constant time.
          Map idAccountMap = new HashMap();
          for (Account account : (List<Account>)batcher.getValues()) {
            idAccountMap.put(account.getOrcId(), account);
          }
          for (Map map : resultList) {
            Account acc = (Account)idAccountMap.get(map.get("ORC_KEY"));
            if (acc != null) {
              // Only accounts with a non-null name are added to the result; a null name adds a
              // localized message to the context, when there is one, and is always logged.
              if (map.get("accountName") != null) {
                acc.setName((String)map.get("accountName"));
                accountsWithName.add(acc);
              } else {
                String[] logArgs = { acc.getAppInstanceName() };
                if (context != null) {
                  LRB lrb = null;
                  context.addMessage(LRB.getLocalizedStringByServerLocale("IAM-8020029", logArgs));
                }
                this.logger.logp(Level.SEVERE, CLASSNAME, "setAccountNamesAndProvMechJDBC", "IAM-8020029", logArgs);
              }
              // getLong yields 0 for SQL NULL, so this value is never null and the request key is
              // set to the form's value, or 0, whenever a row matched.
              if (map.get("REQUEST_KEY") != null) {
                acc.setRequestKey((Long)map.get("REQUEST_KEY"));
              }
            }
          }
          batcher.next();
        }
      }
    }
    return accountsWithName;
  }

  /**
   * Writes eight risk and SoD columns for each account, keyed by OIU_KEY, as JDBC batches of up to
   * 100 statements. A null or empty list returns without touching the database. Every account must
   * have a non-null open-SoD flag, since it is unboxed with booleanValue().
   */
  @Override
  public void updateAccountsRiskAttributes(List<Account> accounts)
  {
    this.logger.log(Level.FINEST, "AccountDaoImpl.updateAccountsRiskAttributes Start updateAccountsRiskAttributes:" + accounts);
    if ((accounts == null) || (accounts.isEmpty())) {
      return;
    }
    String qStr = "UPDATE OIU SET OIU_ITEM_RISK = ?,      OIU_SUMMARY_RISK = ?,      OIU_LAST_CERT_DECISION = ?,      OIU_LAST_CERT_RISK = ?,      OIU_PROV_MECH_RISK = ?,      OIU_OPEN_SOD_VIOLATION = ?,      OIU_SOD_RISK = ?,      OIU_RISK_UPDATE_DATE = ?  WHERE OIU_KEY = ?";

    JdbcTemplate jTemplate = getJdbcTemplate();
    ListBatcher batcher = new ListBatcher(accounts, 100);

    while (batcher.hasValues()) {
      // Final so the anonymous setter can read it; getBatchSize returns its size, so Spring calls
      // setValues once per account with the index i.
      final List accountBatch = (List)batcher.getValues();

      jTemplate.batchUpdate(
        qStr, 
        new BatchPreparedStatementSetter()
      {
        public void setValues(PreparedStatement ps, int i)
          throws SQLException
        {
          Account account = (Account)accountBatch.get(i);
          AccountDaoImpl.this.logger.log(Level.FINEST, "AccountDaoImpl.updateAccountsRiskAttributes BatchPreparedStatementSetter-account.Id:" + account.getId() + ",account.ItemRisk:" + account.getItemRisk() + ",account.SummaryRisk:" + account.getSummaryRisk() + ",account.RiskUpdateDate:" + account.getRiskUpdateDate());
          // Bind positions follow the order of the ? markers in qStr: six values, then the
          // open-SoD flag as a boolean, then the update timestamp, with the account key last.
          ps.setObject(1, account.getItemRisk(), Types.NUMERIC);
          ps.setObject(2, account.getSummaryRisk(), Types.NUMERIC);
          ps.setObject(3, account.getLastCertificationDecision(), Types.NUMERIC);
          ps.setObject(4, account.getLastCertificationRisk(), Types.NUMERIC);
          ps.setObject(5, account.getProvisioningMethodRisk(), Types.NUMERIC);
          ps.setBoolean(6, account.getOpenSod().booleanValue());
          ps.setObject(7, account.getSodRisk(), Types.NUMERIC);
          ps.setTimestamp(8, AccountDaoImpl.this.getSQLTimestamp(account.getRiskUpdateDate()));
          ps.setObject(9, account.getId(), Types.NUMERIC);
        }
        public int getBatchSize() {
          return accountBatch.size();
        }
      });
      batcher.next();
    }

    this.logger.log(Level.FINEST, "AccountDaoImpl.updateAccountsRiskAttributes End updateAccountsRiskAttributes");
  }

  /**
   * Sets the open-SoD flag on one account and nulls its risk update date. Matching on both user
   * and account key means nothing changes when the account does not belong to that user.
   */
  @Override
  public void updateAccountOpenSod(final long userId, final long acctId, final boolean openSod)
  {
    String qStr = "UPDATE OIU SET OIU_OPEN_SOD_VIOLATION = ?, OIU_RISK_UPDATE_DATE = null WHERE USR_KEY = ? AND OIU_KEY = ?";

    this.logger.fine("EXECUTING SQL: " + qStr + " WITH ARGS: " + openSod + ", " + userId + ", " + acctId);
    JdbcTemplate jTemplate = getJdbcTemplate();
    jTemplate.update(qStr, new PreparedStatementSetter() {
      public void setValues(PreparedStatement ps) throws SQLException {
        ps.setBoolean(1, openSod);
        ps.setLong(2, userId);
        ps.setLong(3, acctId);
      }
    });
  }

  /**
   * Sets the open-SoD flag on one entitlement assignment and nulls its risk update date. The row
   * must match user, account and assignment keys together or no row is updated.
   */
  @Override
  public void updateEntAsgnOpenSod(final long userId, final long acctId, final long entAsgnId, final boolean openSod)
  {
    String qStr = "UPDATE ENT_ASSIGN SET ENT_ASSIGN_OPEN_SOD_VIOLATION = ?, ENT_ASSIGN_RISK_UPDATE_DATE = null WHERE USR_KEY = ? AND OIU_KEY = ? AND ENT_ASSIGN_KEY = ?";

    this.logger.fine("EXECUTING SQL: " + qStr + " WITH ARGS: " + openSod + ", " + userId + ", " + acctId + ", " + entAsgnId);
    JdbcTemplate jTemplate = getJdbcTemplate();
    jTemplate.update(qStr, new PreparedStatementSetter() {
      public void setValues(PreparedStatement ps) throws SQLException {
        ps.setBoolean(1, openSod);
        ps.setLong(2, userId);
        ps.setLong(3, acctId);
        ps.setLong(4, entAsgnId);
      }
    });
  }

  /**
   * Delegates with no user filter, so accounts of every user are considered.
   */
  @Override
  public Map<String, List<Account>> getAccountsMap(List<Long> entitlementIds, Long appInstanceId, int accountStatus, CertificationCreationContext context)
  {
    return getAccountsMap(entitlementIds, appInstanceId, accountStatus, null, context);
  }

  /**
   * Returns accounts of one application instance keyed "entitlementId@appInstanceId", such as
   * "42@7" for entitlement 42 in instance 7. Each value lists the accounts with a provisioned
   * assignment of that entitlement. Entitlement ids are processed in batches of up to 1000; user
   * ids, when given, are batched inside each entitlement batch.
   */
  @Override
  public Map<String, List<Account>> getAccountsMap(List<Long> entitlementIds, Long appInstanceId, int accountStatus, Set<Long> setOfUserIds, CertificationCreationContext context)
  {
    this.logger.log(Level.FINEST, "AccountDaoImpl.getAccountsMap Start getAccountsMap-entitlementIds:[" + entitlementIds + "]," + "appInstanceId:" + appInstanceId + ",accountStatus:" + accountStatus + ",setOfUserIds:[" + setOfUserIds + "]");
    Map accounts = new HashMap();

    // Local copy of the base select with the same columns and joins; it shadows the field, so an
    // edit to one does not reach the other.
    String selectAccountsQuery = "SELECT OIU.OIU_KEY, \n  OIU.ORC_KEY, \n  OIU.APP_INSTANCE_KEY APP_INSTANCE_KEY,\n  CATALOG.ENTITY_NAME APP_INSTANCE_NAME, \n  CATALOG.ENTITY_DISPLAY_NAME APP_INSTANCE_DISPLAY_NAME,\n  OIU.ACCOUNT_TYPE, \n  OIU.REQUEST_KEY, \n  OIU.USR_KEY, \n  ORC.ORC_CREATE, \n  ORC.ORC_UPDATE, \n  OST_STATUS, \n  TOS.SDK_KEY, \n  OIU.OIU_ITEM_RISK, \n  OIU.OIU_OPEN_SOD_VIOLATION, \n  OIU.OIU_SOD_RISK, \n  OIU.OIU_LAST_CERT_DECISION, \n  OIU.OIU_LAST_CERT_RISK, \n  OIU.OIU_SUMMARY_RISK, \n  OIU.OIU_RISK_UPDATE_DATE, \n  OIU.OIU_PROV_MECHANISM, \n  OIU.OIU_PROV_MECH_RISK, \n  OIU.OIU_PROV_BY, \n  SVD.SVD_KEY IT_RESOURCE_TYPE_ID, \n  SVD.SVD_SVR_TYPE IT_RESOURCE_TYPE_NAME \nFROM OIU \n  JOIN ORC ON OIU.orc_key=ORC.orc_key \n  JOIN TOS ON ORC.TOS_KEY=TOS.TOS_KEY \n  JOIN OST ON OIU.OST_KEY=OST.OST_KEY \n  JOIN APP_INSTANCE APP ON OIU.APP_INSTANCE_KEY=APP.APP_INSTANCE_KEY \n  JOIN CATALOG ON OIU.APP_INSTANCE_KEY = CATALOG.ENTITY_KEY AND CATALOG.ENTITY_TYPE='ApplicationInstance'\n  JOIN SVR ON APP.ITRESOURCE_KEY = SVR.SVR_KEY \n  JOIN SVD ON SVD.SVD_KEY = SVR.SVD_KEY \nWHERE 1=1 ";

    StringBuilder sb = new StringBuilder();
    sb.append(selectAccountsQuery);
    // Only mode 2 filters on status here; any other value, including 1, leaves status unfiltered.
    if (accountStatus == 2) {
      sb.append("AND OST.OST_STATUS IN ( ");
      sb.append("'");
      sb.append(ProvisioningConstants.ObjectStatus.PROVISIONED.getId());
      sb.append("'  , '");
      sb.append(ProvisioningConstants.ObjectStatus.ENABLED.getId());
      sb.append("'");
      sb.append(" ) \n");
      if (context != null) {
        sb.append("AND CATALOG.CERTIFIABLE=1 \n");
        this.logger.log(Level.FINEST, "AccountDaoImpl.getAccountsMap certOnly true.");
      }
    }
    sb.append("AND OIU.APP_INSTANCE_KEY = :appInstanceId \n");
    // The subquery limits accounts to those holding a Provisioned assignment of one of the
    // entitlements in the current batch.
    sb.append("AND OIU.OIU_KEY IN (SELECT DISTINCT EA.OIU_KEY\nFROM ENT_LIST EL \n    JOIN ENT_ASSIGN EA ON EA.ENT_LIST_KEY = EL.ENT_LIST_KEY \n    JOIN CATALOG ON UPPER(CATALOG.ENTITY_TYPE)= ");
    sb.append("'" + OIMType.Entitlement.getValue().toUpperCase() + "' \n");
    sb.append(" AND CATALOG.ENTITY_KEY=EL.ENT_LIST_KEY  WHERE 1=1 ");
    sb.append(" AND EA.ENT_STATUS = ");
    sb.append("'");
    sb.append("Provisioned");
    sb.append("'");
    sb.append("  \n");
    // A null context applies no access-policy filter, matching the status filter above, which
    // treats null as "not certification only".
    if ((context != null) && (!context.isIncludeAccessPolicyGrants())) {
      sb.append(" AND EA.ENT_ASSIGN_PROV_MECHANISM != ");
      sb.append("'");
      sb.append(Grant.GrantMechanism.ACCESS_POLICY.getDisplayString().toUpperCase());
      sb.append("'");
    }
    // Left open on purpose: each batch appends its :entIds list and two closing parentheses, one
    // for this IN list and one for the subquery.
    sb.append(" AND CATALOG.ENTITY_KEY in (");

    List accountList = new ArrayList();

    Map<Long, Account> accountIdToAccountMap = new HashMap();

    ListBatcher batcher = new ListBatcher(entitlementIds, 1000);
    while (batcher.hasValues()) {
      String query = sb.toString() + " :entIds " + " ) ) ";

      Map params = new HashMap();
      params.put("entIds", batcher.getValues());
      params.put("appInstanceId", appInstanceId);
      if ((setOfUserIds != null) && (setOfUserIds.size() > 0))
      {
        // Appended outside the subquery, so it filters the outer account rows; the params map is
        // reused and its userIds entry is replaced for each user batch.
        query = query + " AND OIU.USR_KEY IN ( :userIds )";
        ListBatcher userIdBatcher = new ListBatcher(setOfUserIds, 1000);
        while (userIdBatcher.hasValues()) {
          List userIds = (List)userIdBatcher.getValues();
          params.put("userIds", userIds);
          List<Account> batch = getNamedParameterJDBCTemplate().query(query, params, 
            new AccountRowMapper());
          if ((batch != null) && (!batch.isEmpty()))
          {
            for (Account a : batch) {
              accountList.add(a);
              // An account fetched again in a later entitlement batch is a new object, and this
              // map then points at the newer one.
              accountIdToAccountMap.put(a.getId(), a);
            }
          }
          userIdBatcher.next();
        }
      } else {
        List<Account> batch = getNamedParameterJDBCTemplate().query(query, params, 
          new AccountRowMapper());
        if ((batch != null) && (!batch.isEmpty())) {
          for (Account a : batch) {
            accountList.add(a);
            accountIdToAccountMap.put(a.getId(), a);
          }
        }

      }

      String entityType = OIMType.Entitlement.getValue().toUpperCase();
      // Second query lists every (entitlement, account, app instance) assignment for the batch
      // under the same Provisioned and access-policy filters, but without the user or status
      // filters.
      query = new StringBuilder().append(" SELECT EL.ENT_LIST_KEY, EA.OIU_KEY, OIU.APP_INSTANCE_KEY \nFROM ENT_LIST EL \n    JOIN ENT_ASSIGN EA ON EA.ENT_LIST_KEY = EL.ENT_LIST_KEY \n JOIN OIU ON OIU.OIU_KEY = EA.OIU_KEY     JOIN CATALOG ON UPPER(CATALOG.ENTITY_TYPE)='").append(entityType).append("' AND CATALOG.ENTITY_KEY=EL.ENT_LIST_KEY \n").append(" WHERE CATALOG.ENTITY_KEY in ( :entIds ) ").append(" AND OIU.APP_INSTANCE_KEY = :appInstanceId ").toString();

      StringBuilder sb1 = new StringBuilder();
      sb1.append(" AND EA.ENT_STATUS = ");
      sb1.append("'");
      sb1.append("Provisioned");
      sb1.append("'");
      sb1.append("  \n");
      if ((context != null) && (!context.isIncludeAccessPolicyGrants())) {
        sb1.append("  AND EA.ENT_ASSIGN_PROV_MECHANISM != ");
        sb1.append("'");
        sb1.append(Grant.GrantMechanism.ACCESS_POLICY.getDisplayString().toUpperCase());
        sb1.append("'");
        sb1.append(" \n");
      }
      query = query + sb1.toString();

      List<JpaAttribute> values = getNamedParameterJDBCTemplate().query(query, params, new AttributeValueMapper());

      if ((values != null) && (!values.isEmpty())) {
        for (JpaAttribute v : values) {
          // A key gets a list even when the assignment's account was not loaded by the first
          // query, so some lists in the result can be empty.
          String key = v.getEntitlementDefinitionId() + "@" + v.getApplicationInstanceId();

          List accs = (List)accounts.get(key);
          if (accs == null) {
            accs = new ArrayList();
            accounts.put(key, accs);
          }
          // The account key was read into the attribute id slot by AttributeValueMapper.
          Account a = accountIdToAccountMap.get(v.getAttributeId());
          if (a != null) {
            accs.add(a);
            this.logger.log(Level.FINEST, "AccountDaoImpl.getAccountsMap getAccountsMap Add Account : " + key + ", account:" + a);
          }

        }

      }

      batcher.next();
    }

    // Accounts are named by mutation, so names show up on the same objects held in the returned
    // map; the map itself is not filtered by this step.
    accountList = setAccountNamesAndProvMechJDBC(accountList, context);
    this.logger.log(Level.FINEST, "AccountDaoImpl.getAccountsMap End getAccountsMap : " + accounts);
    return accounts;
  }

  /**
   * Reads the three columns by position: entitlement key, account key (stored as the attribute id)
   * and application instance key. The positions must match the select order in getAccountsMap.
   */
  private static final class AttributeValueMapper
    implements RowMapper
  {
    public Object mapRow(ResultSet resultSet, int rowNum)
      throws SQLException
    {
      JpaAttribute v = new JpaAttribute();
      v.setEntitlementDefinitionId(resultSet.getLong(1));
      v.setAttributeId(resultSet.getLong(2));
      v.setApplicationInstanceId(resultSet.getLong(3));
      return v;
    }
  }

  /**
   * Builds an Account from the aliases of the base select. Numeric columns read with getLong or
   * getInt become 0 when NULL, except the last certification decision.
   */
  private class AccountRowMapper
    implements RowMapper
  {
    public Object mapRow(ResultSet rs, int rowNum)
      throws SQLException
    {
      Account account = new Account();
      account.setId(Long.valueOf(rs.getLong("OIU_KEY")));
      account.setOrcId(Long.valueOf(rs.getLong("ORC_KEY")));
      account.setAppInstanceId(Long.valueOf(rs.getLong("APP_INSTANCE_KEY")));
      account.setAppInstanceName(rs.getString("APP_INSTANCE_NAME"));
      account.setAppInstanceDisplayName(rs.getString("APP_INSTANCE_DISPLAY_NAME"));
      account.setAccountType(rs.getString("ACCOUNT_TYPE"));
      account.setRequestKey(Long.valueOf(rs.getLong("REQUEST_KEY")));
      account.setUserId(Long.valueOf(rs.getLong("USR_KEY")));
      account.setCreateDate(rs.getTimestamp("ORC_CREATE"));
      account.setUpdateDate(rs.getTimestamp("ORC_UPDATE"));
      account.setStatus(rs.getString("OST_STATUS"));
      account.setSdkId(Long.valueOf(rs.getLong("SDK_KEY")));
      account.setItemRisk(Integer.valueOf(rs.getInt("OIU_ITEM_RISK")));
      account.setOpenSod(Boolean.valueOf(rs.getBoolean("OIU_OPEN_SOD_VIOLATION")));
      account.setSodRisk(Integer.valueOf(rs.getInt("OIU_SOD_RISK")));
      int certLastDecision = rs.getInt("OIU_LAST_CERT_DECISION");
      // wasNull must be checked right after the getInt of the same column; a NULL decision becomes
      // STATUS_NEVER_ACTED_ON instead of 0.
      account.setLastCertificationDecision(Integer.valueOf(rs.wasNull() ? CertificationConstants.STATUS_NEVER_ACTED_ON.intValue() : certLastDecision));
      account.setLastCertificationRisk(Integer.valueOf(rs.getInt("OIU_LAST_CERT_RISK")));
      account.setRiskUpdateDate(rs.getTimestamp("OIU_RISK_UPDATE_DATE"));
      account.setSummaryRisk(Integer.valueOf(rs.getInt("OIU_SUMMARY_RISK")));
      account.setProvisioningMethodString(rs.getString("OIU_PROV_MECHANISM"));
      account.setProvisioningMethodRisk(Integer.valueOf(rs.getInt("OIU_PROV_MECH_RISK")));

      account.setProvisionedBy(Long.valueOf(rs.getLong("OIU_PROV_BY")));
      account.setItResourceTypeId(Long.valueOf(rs.getLong("IT_RESOURCE_TYPE_ID")));
      account.setItResourceTypeName(rs.getString("IT_RESOURCE_TYPE_NAME"));

      return account;
    }
  }

  /**
   * Maps one row of the ACCOUNTNAME metadata query to a form key, form table name, property name
   * and column name.
   */
  private class SDKRowMapper
    implements RowMapper
  {
    public Object mapRow(ResultSet rs, int i)
      throws SQLException
    {
      SdkTableColumn sdkTableColumn = new SdkTableColumn();
      sdkTableColumn.setId(Long.valueOf(rs.getLong("SDK_KEY")));
      sdkTableColumn.setName(rs.getString("SDK_NAME"));
      sdkTableColumn.setPropertyName(rs.getString("PROPERTY_NAME"));
      sdkTableColumn.setColumnName(rs.getString("COLUMN_NAME"));
      return sdkTableColumn;
    }
  }
}
