/*
 * Builds native SQL queries over the certification tables through a JPA EntityManager, reads
 * scalar and list values out of native result lists and JDBC result sets, and copies value objects
 * property by property. Most query builders follow one pattern. A StringBuilder grows from a base
 * SELECT, and each filter appends a fragment with ? placeholders and records its value with a
 * 1-based position. After the Query is created, a second pass binds each recorded value at its
 * position. For map-driven certification search, bldParamQueryStr must run before fillQueryParams,
 * which reads only the keys the build step left in its returned map, while SearchCriteria trees
 * are walked recursively by resolveParams into ResolvedQueryParam fragments that carry their own
 * AND or OR connectors and parentheses.
 */
package oracle.iam.certification.dao.jpa;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import oracle.iam.certification.exception.ParameterParsingException;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttribute;
import oracle.iam.certification.vo.IDCAccountAttributeWrapper;
import oracle.iam.certification.vo.IDCApplicationInstance;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IDCUserAccountAttribute;
import oracle.iam.certification.vo.LastCertDecision;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.certification.vo.UserCertificationFilters;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.logging.SuperLogger;

import org.springframework.beans.BeanUtils;
import org.springframework.util.StringUtils;

/**
 * Holds no per-call state: every builder works on its own StringBuilder and on the lists and maps
 * passed in, and the static fields are only the logger and fixed SQL text.
 */
public class DaoUtils {

  // Default Logger
  private static Logger logger = SuperLogger.getLogger();

  /**
   * Prefix of the ParameterParsingException message raised by bldSortAttrStr when sortAttribute
   * names no known column; the rejected value is appended after it.
   */
  private static final String PARSE_ERR_MSG = "Invalid sortAttribute value: ";

  /**
   * Selects each certification joined with its CERTD_STATS summary row (LINE_ITEM_ID 0), plus
   * LI_TOT, a correlated count of that certification's stats rows whose LINE_ITEM_TYPE is
   * non-zero. It already ends in a WHERE condition, so every fragment added by bldParamQueryStr
   * starts with AND.
   */
  private static final String PARAMS_BASE_Q =
    "select CERT_CERTS.*, CERTD_STATS.*, "
      + " (select count(CERT_ID) from CERTD_STATS where LINE_ITEM_TYPE != 0 and CERT_CERTS.ID = CERTD_STATS.CERT_ID) LI_TOT"
      + " from CERT_CERTS join CERTD_STATS on CERT_CERTS.ID = CERTD_STATS.CERT_ID"
      + " where CERTD_STATS.LINE_ITEM_ID=0 ";

  /**
   * Count counterpart used by countIdentityCertifications; WHERE 1=1 gives the appended AND
   * fragments a condition to attach to.
   */
  private static final String PARAMS_BASE_QCNT =
    "SELECT COUNT(CERT_CERTS.ID) FROM CERT_CERTS  WHERE 1=1 ";

  /**
   * Base text for every last-decision lookup; each caller appends its own WHERE and reads rows
   * through the lastDecision result mapping.
   */
  private static final String LAST_DECISION_Q =
    "SELECT * FROM CERT_LAST_DECISION";

  /**
   * The where-clause openers here and below end in an open parenthesis, which bldQuery completes
   * with one ? per batch element and a closing parenthesis.
   */
  private static final String IAM_USERID_WHERE_CLAUSE =
    " WHERE IAM_USER_ID IN (";

  private static final String IAM_ROLEID_WHERE_CLAUSE =
    " WHERE IAM_ROLE_ID IN (";

  private static final String ACCOUNT_BASE_Q =
    "SELECT * FROM CERTS_ACCOUNT";

  private static final String NAME_WHERE_CLAUSE = " WHERE ACCOUNT_NAME IN (";

  private static final String CERT_BU_BASE_Q =
    "SELECT CERT_CERTS.*  FROM CERT_CERTS";

  private static final String BU_WHERE_CLAUSE =
    " AND CERT_CERTS.BUSINESSUNIT_ID IN (";

  private static final String CERT_ID_BASE_Q =
    "SELECT CERT_CERTS.* FROM CERT_CERTS";

  private static final String ID_WHERE_CLAUSE =
    " WHERE CERT_CERTS.ID IN (";

  /**
   * Shared by the endpoint and application-instance lookups, which differ only in the result
   * mapping they read rows through.
   */
  private static final String IDC_ENDPOINT_BASE_Q =
    "SELECT * FROM CERTS_APP_INST ";

  private static final String IDC_ENDPOINT_NAME_WHERE_CLAUSE =
    " WHERE ENDPOINT_NAME IN (";

  /**
   * @param em
   * @param fromDate
   * @param toDate
   *
   * @return Query
   */
  public static Query findDecisions(EntityManager em,
                                    Date fromDate,
                                    Date toDate) {

    // Both dates are optional: a null bound adds neither a condition nor a parameter, and the
    // strict > and < leave out decisions signed off exactly on a bound.
    StringBuilder blder = new StringBuilder(LAST_DECISION_Q);
    blder.append(" WHERE 1=1 ");

    if (fromDate != null) {
      blder.append("AND SIGN_OFF_DATE > ?");
    }

    if (toDate != null) {
      blder.append(" AND SIGN_OFF_DATE < ?");
    }

    Query q = em.createNativeQuery(blder.toString(),
                                   "lastDecision");
    // Positions follow whichever conditions were appended, so binding must mirror the order above:
    // with only toDate set it binds at 1, with both set fromDate takes 1 and toDate 2.
    int pos = 1;

    if (fromDate != null) {
      q.setParameter(pos++, fromDate);
    }

    if (toDate != null) {
      q.setParameter(pos++, toDate);
    }

    setQueryHints(q);
    return q;
  }


  /**
   * Fetches the exact decision rows matching each element's five ids; bldConjuctiveQuery builds
   * the OR of parenthesised equality groups and binds them.
   */
  public static Query readDecisions(EntityManager em,
                                    List<LastCertDecision> batch) {
    return bldConjuctiveQuery(em, LAST_DECISION_Q, batch,
                              "lastDecision");
  }

  /**
   * Looks up decisions whose IAM_USER_ID is any batch value; the elements are bound as they are,
   * one per placeholder.
   */
  public static Query findDecisionsByUserIds(EntityManager em,
                                             List<?> batch) {
    return bldQuery(em, LAST_DECISION_Q, IAM_USERID_WHERE_CLAUSE,
                    batch, "lastDecision");
  }

  public static Query findDecisionsByRoleIds(EntityManager em,
                                             List<?> batch) {
    return bldQuery(em, LAST_DECISION_Q, IAM_ROLEID_WHERE_CLAUSE,
                    batch, "lastDecision");
  }

  /**
   * Reads CERTS_ACCOUNT rows whose ACCOUNT_NAME is in the batch, mapped through idcAccount.
   */
  public static Query getIDCAccountsByAccountNames(EntityManager em,
                                                   List<?> batch) {
    return bldQuery(em, ACCOUNT_BASE_Q, NAME_WHERE_CLAUSE,
                    batch, "idcAccount");
  }

  public static Query getCertificationsByIds(EntityManager em,
                                             List<?> batch) {
    return bldQuery(em, CERT_ID_BASE_Q, ID_WHERE_CLAUSE,
                    batch, "identityCertification");
  }

  /**
   * Finds certifications whose BUSINESSUNIT_ID is in the batch, mapped as identityCertification.
   */
  public static Query getCertificationsByBusinessUnits(EntityManager em,
                                                       List<?> batch) {
    return bldQuery(em, CERT_BU_BASE_Q, BU_WHERE_CLAUSE,
                    batch, "identityCertification");
  }

  /**
   * Selects role-level policy decisions for one role: a non-zero IAM_POLICY_ID with user, account
   * and attribute-value ids all 0, so decisions tied to a particular user, account or attribute
   * value are left out.
   */
  public static Query getDecisionsByRoleIdForPolicies(EntityManager em,
                                                      Long roleId) {
    StringBuilder sb = new StringBuilder(LAST_DECISION_Q);
    sb.append(" WHERE IAM_ROLE_ID = ?");
    sb.append(" AND IAM_POLICY_ID <> 0");
    sb.append(" AND IAM_USER_ID = 0");
    sb.append(" AND IAM_ACCOUNT_ID = 0");
    sb.append(" AND IAM_ATTR_VAL_ID = 0");
    Query q =
      em.createNativeQuery(sb.toString(),
                           "lastDecision");
    q.setParameter(1, roleId);
    setQueryHints(q);
    return q;
  }

  /**
   * Narrows to one role and policy and keeps only attribute-value decisions (non-zero
   * IAM_ATTR_VAL_ID) not tied to a user or account; roleId binds at 1 and policyId at 2, matching
   * the order of the placeholders.
   */
  public static Query getDecisionsForPolicyAttributes (EntityManager em,
                                                       Long roleId,
                                                       Long policyId) {
    StringBuilder sb = new StringBuilder(LAST_DECISION_Q);
    sb.append(" WHERE IAM_ROLE_ID=? AND IAM_POLICY_ID=?");
    sb.append(" AND IAM_USER_ID = 0 AND IAM_ACCOUNT_ID = 0 AND IAM_ATTR_VAL_ID <> 0 ");

    Query q =
      em.createNativeQuery(sb.toString(),
                           "lastDecision");

    q.setParameter(1, roleId);
    q.setParameter(2, policyId);
    setQueryHints(q);
    return q;
  }

  /**
   * Writes one parenthesised five-column equality group per LastCertDecision, joined with OR, then
   * binds five values per element in the same column order. Example: a batch of two yields ten
   * placeholders, with the second element's ids at positions 6 to 10. The batch is expected to
   * hold at least one element, since WHERE is appended before the loop.
   */
  private static Query bldConjuctiveQuery(EntityManager em,
                                          String baseQ,
                                          List<LastCertDecision> batch,
                                          String entity) {
    StringBuilder blder = new StringBuilder(baseQ);
    blder.append(" WHERE ");

    int c = 0;

    for (LastCertDecision b: batch) {
      blder.append("(IAM_USER_ID=? AND IAM_ROLE_ID=? AND IAM_ACCOUNT_ID=? AND IAM_POLICY_ID=? AND IAM_ATTR_VAL_ID=?)");
      // The counter puts OR only between groups, so no OR trails the last group.
      c++;

      if (c < batch.size()) {
        blder.append(" OR ");
      }
    }
    Query q = em.createNativeQuery(blder.toString(), entity);
    int pos = 1;

    for (LastCertDecision b: batch) {
      q.setParameter(pos++, b.getIamUserId());
      q.setParameter(pos++, b.getIamRoleId());
      q.setParameter(pos++, b.getIamAccountId());
      q.setParameter(pos++, b.getIamPolicyId());
      q.setParameter(pos++, b.getIamAttributeValueId());
    }
    setQueryHints(q);
    return q;
  }


  /**
   * Generic IN-list lookup: appends one "?," per batch element after the open parenthesis in
   * whereQ, drops the final comma, closes the list and binds elements in iteration order from
   * position 1. A batch of three gives IN (?,?,?). The batch is expected to be non-empty, because
   * the deleted last character is taken to be the trailing comma.
   */
  private static Query bldQuery(EntityManager em,
                                String baseQ,
                                String whereQ,
                                List<?> batch,
                                String entity) {
    StringBuilder blder = new StringBuilder(baseQ);
    blder.append(whereQ);

    for (Object b: batch) {
      blder.append("?,");
    }

    int l = blder.length();
    blder = blder.deleteCharAt(l - 1);
    blder.append(")");

    Query q = em.createNativeQuery(blder.toString(), entity);
    int pos = 1;

    for (Object b: batch) {
      q.setParameter(pos++, b);
    }

    setQueryHints(q);
    return q;
  }


  /**
   * @param params: search parameters; "sortAttribute" names the attribute for the
   *        order by clause, "sortOrder" is Asc(0) or Desc(1)
   * @returns Query
   */
  public static Query searchIdentityCertifications(EntityManager em,
                                                   Map<String, Object> params) {

    // The build step returns a map holding the StringBuilder under queryString plus a
    // ParamWrapper, or a list of them, for each filter that added a placeholder. fillQueryParams
    // reads that map rather than the caller's params, so it binds only what was actually appended.
    Map<String, Object> m = bldParamQueryStr(PARAMS_BASE_Q, params);
    StringBuilder b = (StringBuilder) m.get("queryString");
    Query q = em.createNativeQuery(b.toString(),
                                   "identityCertification");
    fillQueryParams(q, m);
    setQueryHints(q);
    logger.log(Level.FINE, "Searching Certifications: Query:" +
               m.get("queryString") + " parameters:" + params);
    return q;
  }

  public static Query countIdentityCertifications(EntityManager em,
                                                  Map<String, Object> params) {

    // Runs the same filters over PARAMS_BASE_QCNT without a result mapping, so the query yields a
    // scalar count; unlike the search it sets no refresh hint.
    Map<String, Object> m = bldParamQueryStr(PARAMS_BASE_QCNT, params);
    StringBuilder b = (StringBuilder) m.get("queryString");
    Query q = em.createNativeQuery(b.toString());
    fillQueryParams(q, m);
    return q;
  }


  /**
   * Applies each recognised filter in a fixed order, threading the next free 1-based position
   * through every helper; each helper returns the position after its own placeholders. Example: a
   * name search (one ?) then state 3 (one ?) then startDate (two ?) puts the dates at 3 and 4.
   * Keys absent from params add nothing.
   */
  public static Map<String, Object> bldParamQueryStr(String baseQuery,
                                                     Map<String, Object> params) {

    StringBuilder blder = new StringBuilder(baseQuery);

    // Set the indexes of the query parameters so that they can be
    // filled in during query building
    int pos = 1;
    Map<String, Object> queryMap = new HashMap<String, Object>();
    queryMap.put("queryString", blder);

    // A name search needs both keys; the raw value is copied into the returned map because
    // fillParamNameQuery reads it from there to build the bound pattern.
    if (params.containsKey("searchParameterValue") && params.containsKey("searchParameterName")) {
      queryMap.put("searchParameterValue", params.get("searchParameterValue"));
      pos = bldParamNameQueryStr(params, queryMap, pos);
    }

    if (params.containsKey("state")) {
      pos = bldParamStateStr(params, queryMap, pos);
    }

    if (params.containsKey("startDate")) {
      pos = bldStartDateStr(params, queryMap, pos);
    }

    if (params.containsKey("remediationStartedFrom")) {
      pos = bldRemediationStr(params, queryMap, pos);
    }

    if (params.containsKey("certIds")) {
      pos = bldCertIds(params, queryMap, pos);
    }

    if (params.containsKey("certificationId")) {
      pos = bldCertificationId(params, queryMap, pos);
    }

    if (params.containsKey("remediationStatuses")) {
      pos = bldRemediationStatusStr(params, queryMap, pos);
    }

    if (params.containsKey("primary_reviewer_id")) {
      pos = bldPrimaryReviewerStr(params, queryMap, pos);
    }
    if (params.containsKey("type")) {
      pos = bldCertificationType(params, queryMap, pos);
    }
    // Sorting goes last because it appends ORDER BY, which must follow every WHERE fragment; it
    // takes no position since the column name is written into the SQL text.
    if (params.containsKey("sortAttribute")) {
      bldSortAttrStr(params, queryMap);
    }

    return queryMap;
  }

  /**
   * Maps a sort key to a fixed column, so only listed columns reach ORDER BY. Keys match
   * case-insensitively except type, which must be exactly lower case; any other key raises
   * ParameterParsingException with the key in its message.
   */
  private static void bldSortAttrStr(Map<String, Object> params,
                                     Map<String, Object> qm) {
    StringBuilder blder = (StringBuilder) qm.get("queryString");
    blder.append(" ORDER BY ");
    String compareValue =
      (String) params.get("sortAttribute");

    if (compareValue.equalsIgnoreCase("state")) {
      blder.append("CERT_CERTS.STATE");
    } else if (compareValue.equalsIgnoreCase("certificationName") ||
               compareValue.equalsIgnoreCase("name")) {
      blder.append("CERT_CERTS.CERT_NAME");
    } else if (compareValue.equalsIgnoreCase("businessunitname")) {
      blder.append("CERT_CERTS.ORGANIZATION_NAME");
    } else if (compareValue.equals("type")) {
      blder.append("CERT_CERTS.CERT_TYPE");
    } else if (compareValue.equalsIgnoreCase("startdate")) {
      blder.append("CERT_CERTS.PERIOD");
    } else if (compareValue.equalsIgnoreCase("enddate")) {
      blder.append("CERT_CERTS.END_DATE");
    } else if (compareValue.equalsIgnoreCase("updatedby")) {
      blder.append("CERT_CERTS.UPDATEUSER");
    } else if (compareValue.equalsIgnoreCase("createdby")) {
      blder.append("CERT_CERTS.CREATEUSER");
    } else if (compareValue.equalsIgnoreCase("lastModifiedDate")) {
      blder.append("CERT_CERTS.UPDATEDATE");
    } else if (compareValue.equalsIgnoreCase("createdate")) {
      blder.append("CERT_CERTS.CREATEDATE");
    } else if (compareValue.equalsIgnoreCase("remediationStatus")) {
      blder.append("CERT_CERTS.REMEDIATION_STATUS");
    } else if (compareValue.equalsIgnoreCase("certificationId")) {
      blder.append("CERT_CERTS.ID");
    } else if (compareValue.equalsIgnoreCase("percentComplete")){
      blder.append("PERCENT_COMPLETE");
    }
    else {
      throw new ParameterParsingException(PARSE_ERR_MSG + compareValue);
    }
    // sortOrder must be an Integer: 0 appends ASC, 1 DESC, and any other value adds no direction,
    // which SQL reads as ascending.
    if (params.containsKey("sortOrder")) {
      Integer order = (Integer) params.get("sortOrder");
      if (order.intValue() == 0) {
        blder.append(" ASC");
      } else if (order.intValue() == 1) {
        blder.append(" DESC");
      }
    }

  }

  /**
   * Adds an IN list with one placeholder per status and stores a ParamWrapper per status at
   * consecutive positions. Example: statuses [2, 4] starting at 3 give IN (?,?) with 2 at 3 and 4
   * at 4, returning 5. An empty list appends nothing and stores no key, so
   * fillRemediationStatusQuery is then skipped.
   */
  private static int bldRemediationStatusStr(Map<String, Object> params,
                                             Map<String, Object> qm,
                                             int pos) {

    int newPos = pos;
    StringBuilder blder = (StringBuilder) qm.get("queryString");
    List<Integer> statuses =
      (List<Integer>)params.get("remediationStatuses");

    if (!statuses.isEmpty()) {
      blder.append(" AND CERT_CERTS.REMEDIATION_STATUS IN (");

      List<ParamWrapper> wrappers =
        new LinkedList<ParamWrapper>();

      for (Integer status: statuses) {
        wrappers.add(new ParamWrapper(status, newPos++));
        blder.append("?,");
      }

      int l = blder.length();
      blder = blder.deleteCharAt(l - 1);
      blder.append(")");
      qm.put("remediationStatuses", wrappers);
    }
    return newPos;
  }

  /**
   * Same shape as bldRemediationStatusStr for certification ids; an empty list leaves both the SQL
   * and the returned map untouched and the position unchanged.
   */
  private static int bldCertIds(Map<String, Object> params,
                                Map<String, Object> qm, int pos) {

    int newPos = pos;
    StringBuilder blder = (StringBuilder) qm.get("queryString");
    List<Long> certIds =
      (List<Long>) params.get("certIds");

    if (!certIds.isEmpty()) {
      blder.append(" AND CERT_CERTS.ID IN (");
      List<ParamWrapper> wrappers =
        new LinkedList<ParamWrapper>();

      for (Long l: certIds) {
        wrappers.add(new ParamWrapper(l, newPos++));
        blder.append("?,");
      }

      int l = blder.length();
      blder = blder.deleteCharAt(l - 1);
      blder.append(")");
      qm.put("certIds", wrappers);
    }
    return newPos;
  }

  /**
   * A remediation range applies only when remediationStartedTo is present as well; a lone
   * remediationStartedFrom adds nothing and stores no key, so fillQueryParams skips it. BETWEEN
   * includes both bounds.
   */
  private static int bldRemediationStr(Map<String, Object> params,
                                       Map<String, Object> qm,
                                       int pos) {

    int newPos = pos;
    StringBuilder blder = (StringBuilder) qm.get("queryString");
    Date from = (Date) params.get("remediationStartedFrom");
    Date fromTo = (Date) params.get("remediationStartedTo");

    if (params.containsKey("remediationStartedTo")) {
      qm.put("remediationStartedFrom", new ParamWrapper(from,
                                                        newPos++));

      qm.put("remediationStartedTo", new ParamWrapper(fromTo,
                                                      newPos++));
      blder.append(" AND CERT_CERTS.REMEDIATION_START_DATE BETWEEN ? AND ?");
    }

    return newPos;
  }

  /**
   * Accepts the reviewer id as a Long or as anything whose toString parses as a long, so Integer
   * 42 or the string "42" both become 42L; other text throws NumberFormatException while building.
   */
  private static int bldPrimaryReviewerStr(Map<String, Object> params,
                                           Map<String, Object> qm,
                                           int pos) {

    int newPos = pos;
    StringBuilder blder = (StringBuilder) qm.get("queryString");

    Object id = params.get("primary_reviewer_id");
    if (!(id instanceof Long)) {
      id =
        new Long(id.toString());
    }
    qm.put("primary_reviewer_id", new ParamWrapper(id, newPos++));

    // Restricts to certifications in which the reviewer has a task whose certification state is
    // one of the two phase constants; the constants are written into the SQL, so the reviewer id
    // is the only placeholder.
    blder.append(" AND ID IN (SELECT CERT_ID FROM CERT_TASK_INFO WHERE CERT_TASK_INFO.REVIEWER_ID = ? AND CERT_TASK_INFO.CERT_STATE IN ( "
                 + CertificationConstants.STATE_PHASE_1 + ", " + CertificationConstants.STATE_PHASE_2 + ") )");
    return newPos;
  }

  /**
   * Creation-date window: startDate is required and must be a Date. Without endDate the end is
   * startDate plus 86,400,000 ms, one day, so a start at midnight covers the day up to and
   * including the next midnight, since BETWEEN includes both ends. An endDate wrapper is stored in
   * both branches, so fillStartDateQuery binds two positions.
   */
  private static int bldStartDateStr(Map<String, Object> params,
                                     Map<String, Object> qm,
                                     int pos) {
    int newPos = pos;
    StringBuilder blder = (StringBuilder) qm.get("queryString");
    Date startDate = (Date) params.get("startDate");
    qm.put("startDate", new ParamWrapper(startDate, newPos));
    newPos++;

    if (!params.containsKey("endDate")) {
      Date endDate = new Date(startDate.getTime() + 86400000);
      qm.put("endDate", new ParamWrapper(endDate, newPos));
      newPos++;
    } else {
      qm.put("endDate", new ParamWrapper(params.get("endDate"), newPos));
      newPos++;
    }

    blder.append(" AND CERT_CERTS.CREATEDATE BETWEEN ? AND ?");
    return newPos;
  }

  /**
   * Accepts any value whose toString parses as a long and binds it as a Long at one position;
   * non-numeric text throws NumberFormatException while building.
   */
  private static int bldCertificationId(Map<String, Object> params,
                                        Map<String, Object> qm,
                                        int pos) {
    int newPos = pos;
    StringBuilder blder = (StringBuilder) qm.get("queryString");
    Object certificationId = params.get("certificationId");
    qm.put("certificationId", new ParamWrapper(new
                                                 Long(certificationId.toString()),
                                               newPos));
    newPos++;
    blder.append(" AND CERT_CERTS.ID = ?");
    return newPos;
  }

  /**
   * Parses the type through toString into an Integer for one equality placeholder; non-numeric
   * text throws NumberFormatException.
   */
  private static int bldCertificationType(Map<String, Object> params,
                                          Map<String, Object> qm,
                                          int pos) {
    int newPos = pos;
    StringBuilder blder = (StringBuilder) qm.get("queryString");
    Object certType = params.get("type");
    qm.put("type", new ParamWrapper(new Integer(certType.toString()),
                                    newPos));
    newPos++;
    blder.append(" AND CERT_CERTS.CERT_TYPE = ?");
    return newPos;
  }

  /**
   * state may be an Integer or a String read with Integer.decode, so "3" and "0x3" both give 3.
   * Values 1 to 5 and negatives bind as an exact match; 6 appends a literal STATE < 3 and 0 a
   * literal STATE < 6, neither with a placeholder; values above 6 add nothing. Only the
   * exact-match case stores a wrapper and advances the position.
   */
  private static int bldParamStateStr(Map<String, Object> params,
                                      Map<String, Object> qm,
                                      int pos) {

    int newPos = pos;
    Integer state = null;

    StringBuilder blder = (StringBuilder) qm.get("queryString");
    Object o = params.get("state");

    if (o instanceof String) {
      state = Integer.decode((String) o);
    } else {
      state = (Integer) o;
    }

    if (state < 6 && state != 0) {
      blder.append(" AND CERT_CERTS.STATE = ?");
      ParamWrapper w = new ParamWrapper(state, newPos++);
      qm.put("state", w);
    } else if (state == 6) {
      blder.append(" AND CERT_CERTS.STATE  < 3");
    } else if (state == 0) {
      blder.append(" AND CERT_CERTS.STATE  < 6");
    }

    return newPos;
  }


  /**
   * Appends the comparison for one of four searchable columns, matched case-insensitively, and
   * reserves one position for it. The wrapper stores the search type rather than the value,
   * because fillParamNameQuery needs the type to decide where % goes; the value is read from
   * searchParameterValue in the same map.
   */
  private static int bldParamNameQueryStr(Map<String, Object> params,
                                          Map<String, Object> qm,
                                          int pos) {

    int newPos = pos;
    StringBuilder blder = (StringBuilder) qm.get("queryString");
    String compareValue = (String) params.get("searchParameterName");
    String searchType = (String) params.get("searchType");
    String searchVal = (String) params.get("searchParameterValue");

    if (compareValue.equalsIgnoreCase("certificationname")) {
      blder.append(bldLikeClause("CERT_CERTS.CERT_NAME",
                                 searchType, searchVal));
    } else if (compareValue.equalsIgnoreCase("businessunitname")) {
      blder.append(bldLikeClause("CERT_CERTS.ORGANIZATION_NAME",
                                 searchType, searchVal));
    } else if (compareValue.equalsIgnoreCase("createdby")) {
      blder.append(bldLikeClause("CERT_CERTS.CREATEUSER",
                                 searchType, searchVal));
    } else if (compareValue.equalsIgnoreCase("updatedby")) {
      blder.append(bldLikeClause("CERT_CERTS.UPDATEUSER",
                                 searchType, searchVal));
    }

    ParamWrapper w = new ParamWrapper(searchType, newPos++);
    qm.put("searchParameterName", compareValue);
    qm.put("searchType", w);

    return newPos;
  }

  /**
   * Returns true when the value holds an underscore; any value containing the backslash-underscore
   * pair also contains an underscore, so the second test decides. An underscore is a LIKE
   * wildcard, and the ESCAPE clause lets a value such as a\_b match a literal underscore.
   */
  private static boolean addEscapeClause(String v) {
    if (v.indexOf("\\_") == -1 && v.indexOf("_") == -1) {
      return false;
    }
    return true;
  }

  /**
   * For the four LIKE types both the column and the bound pattern go through UPPER, making the
   * match case-insensitive, and ESCAPE is added when the value has an underscore. equalsto
   * compares the raw column with =, so it follows the column's own case. An unknown search type
   * returns an empty string and adds no condition.
   */
  private static String bldLikeClause(String value,
                                      String searchType,
                                      String searchVal) {

    StringBuilder blder = new StringBuilder();
    String upperCaseValue = "UPPER(" + value + ")";

    if (searchType.equalsIgnoreCase("beginswith") ||
        searchType.equalsIgnoreCase("endswith") ||
        searchType.equalsIgnoreCase("contains")) {
      blder.append(" AND ").append(upperCaseValue).append(" LIKE UPPER(?)");

      if (addEscapeClause(searchVal)) {
        blder.append(" ESCAPE '\\' ");
      }
    } else if (searchType.equalsIgnoreCase("doesnotcontain")) {
      blder.append(" AND ").append(upperCaseValue)
        .append(" NOT LIKE UPPER(?)");

      if (addEscapeClause(searchVal)) {
        blder.append(" ESCAPE '\\' ");
      }
    } else if (searchType.equalsIgnoreCase("equalsto")) {
      blder.append(" AND ").append(value)
        .append(" = ?");
    }

    return blder.toString();
  }

  /**
   * Filling Named Search Parameters may contain %,_.
   * @param q
   * @param params
   */
  private static void fillParamNameQuery(Query q,
                                         Map<String, Object> params) {

    // Turns the stored type into the bound pattern: value ab becomes ab% for beginswith, %ab for
    // endswith, %ab% for contains and doesnotcontain, and ab for equalsto. The negation for
    // doesnotcontain is already in the SQL, so its pattern is the same as for contains.
    ParamWrapper w = (ParamWrapper) params.get("searchType");
    int pos = w.getPos();
    String searchType = (String) w.getParam();
    String value = (String) params.get("searchParameterValue");

    if (searchType.equalsIgnoreCase("beginswith")) {
      q.setParameter(pos, value + "%");
    } else if (searchType.equalsIgnoreCase("endswith")) {
      q.setParameter(pos, "%" + value);
    } else if (searchType.equalsIgnoreCase("contains")) {
      q.setParameter(pos, "%" + value + "%");
    } else if (searchType.equalsIgnoreCase("doesnotcontain")) {
      q.setParameter(pos, "%" + value + "%");
    } else if (searchType.equalsIgnoreCase("equalsto")) {
      q.setParameter(pos, value);
    }
  }


  /**
   * Binds by the positions recorded while building, so the order of calls here need not match the
   * build order; type and primary_reviewer_id, for instance, run in the opposite order. It must
   * receive the map returned by bldParamQueryStr, where each key exists only if its builder
   * recorded a value.
   */
  public static void fillQueryParams(Query q,
                                     Map<String, Object> params) {


    if (params.containsKey("searchParameterValue") && params.containsKey("searchParameterName")) {
      fillParamNameQuery(q, params);
    }

    if (params.containsKey("state")) {
      fillParamStateQuery(q, params);
    }

    if (params.containsKey("startDate")) {
      fillStartDateQuery(q, params);
    }

    if (params.containsKey("remediationStartedFrom")) {
      fillRemediationQuery(q, params);
    }

    if (params.containsKey("certIds")) {
      fillCertIdQuery(q, params);
    }

    if (params.containsKey("certificationId")) {
      fillCertificationIdQuery(q, params);
    }

    if (params.containsKey("remediationStatuses")) {
      fillRemediationStatusQuery(q, params);
    }

    if (params.containsKey("type")) {
      fillCertificationTypeQuery(q, params);
    }

    if (params.containsKey("primary_reviewer_id")) {
      fillParamPrimaryReviewerQuery(q, params);
    }
  }


  /**
   * The state key exists only for the exact-match states, so this binds the decoded Integer at its
   * reserved position.
   */
  private static void fillParamStateQuery(Query q,
                                          Map<String, Object> params) {
    ParamWrapper w = (ParamWrapper) params.get("state");
    int pos = w.getPos();
    q.setParameter(pos, w.getParam());
  }

  private static void fillParamPrimaryReviewerQuery(Query q,
                                                    Map<String, Object> params) {
    ParamWrapper w =
      (ParamWrapper) params.get("primary_reviewer_id");
    int pos = w.getPos();
    q.setParameter(pos, w.getParam());
  }

  private static void
  fillCertificationIdQuery(Query q, Map<String, Object> params) {
    ParamWrapper w =
      (ParamWrapper) params.get("certificationId");
    int pos = w.getPos();
    q.setParameter(pos, w.getParam());
  }

  /**
   * bldStartDateStr stores endDate in both of its branches, so the two-bound branch is the one
   * that runs; both dates bind as TIMESTAMP so the time of day takes part in BETWEEN.
   */
  private static void fillStartDateQuery(Query q, Map<String,
                                         Object> params) {

    ParamWrapper w = (ParamWrapper) params.get("startDate");
    int startPos = w.getPos();

    if (params.containsKey("endDate")) {
      ParamWrapper w1 = (ParamWrapper) params.get("endDate");
      q.setParameter(startPos, (Date) w.getParam(),
                     TemporalType.TIMESTAMP);

      q.setParameter(w1.getPos(), (Date) w1.getParam(),
                     TemporalType.TIMESTAMP);
    } else {
      q.setParameter(startPos, (Date) w.getParam(),
                     TemporalType.TIMESTAMP);
    }
  }

  /**
   * The guard mirrors bldRemediationStr, which stores the two wrappers only as a pair; both bind
   * as TIMESTAMP.
   */
  private static void fillRemediationQuery(Query q,
                                           Map<String, Object> params) {

    if (params.containsKey("remediationStartedTo")) {
      ParamWrapper w =
        (ParamWrapper) params.get("remediationStartedFrom");
      ParamWrapper wTo =
        (ParamWrapper) params.get("remediationStartedTo");
      q.setParameter(w.getPos(), (Date) w.getParam(),
                     TemporalType.TIMESTAMP);
      q.setParameter(wTo.getPos(), (Date) wTo.getParam(),
                     TemporalType.TIMESTAMP);
    }
  }

  /**
   * Each id binds at the position assigned when its ? was appended, so list order need not match
   * anything else.
   */
  private static void fillCertIdQuery(Query q,
                                      Map<String, Object> params) {

    List<ParamWrapper> certIdsWrappers =
      (List<ParamWrapper>) params.get("certIds");

    for (ParamWrapper w: certIdsWrappers) {
      q.setParameter(w.getPos(), w.getParam());
    }
  }

  private static void fillRemediationStatusQuery(Query q,
                                                 Map<String, Object> params) {

    List<ParamWrapper> certIdsWrappers =
      (List<ParamWrapper>) params.get("remediationStatuses");

    for (ParamWrapper w: certIdsWrappers) {
      q.setParameter(w.getPos(), w.getParam());
    }
  }

  private static void fillCertificationTypeQuery(Query q,
                                                 Map<String, Object> params) {
    ParamWrapper w = (ParamWrapper) params.get("type");
    int pos = w.getPos();
    q.setParameter(pos, w.getParam());
  }


  /**
   * Builds a filtered native query from a resolver map. predefinedParams fill positions 1 to n,
   * each resolvable entry of params takes the next position, and ANY_ATTRIBUTE values come last.
   * ANY_ATTRIBUTE, sortAttribute and sortOrder are handled apart from the loop, and a key without
   * a resolver or with a null value is ignored.
   */
  @Deprecated
  public static Query prepareQueryWithParams(EntityManager em,
                                             String query,
                                             Object[] predefinedParams,
                                             Map<String, Object> params,
                                             Map<String, QueryParam> paramResolverMap,
                                             Map<String, QueryParam> sortAttributeResolverMap,
                                             String resultSetMapping,
                                             Class resultClass) {

    StringBuilder queryString = new StringBuilder();
    queryString.append(query);

    int predefinedParamsLength = 0;
    if (predefinedParams != null) {
      predefinedParamsLength = predefinedParams.length;
    }
    List<ResolvedQueryParam> resolvedQueryParams =
      new ArrayList<ResolvedQueryParam>();
    if (paramResolverMap != null) {
      for (String param: params.keySet()) {
        if (!"ANY_ATTRIBUTE".equalsIgnoreCase(param) &&
            !"sortAttribute".equalsIgnoreCase(param) &&
            !"sortOrder".equalsIgnoreCase(param)) {
          if (paramResolverMap.get(param) != null &&
              params.get(param) != null) {
            QueryParam queryParam = paramResolverMap.get(param);
            // A null-typed resolver writes its fragment at once, followed by a literal NULL or NOT
            // NULL read from params, with no placeholder. These fragments therefore land ahead of
            // every placeholder fragment appended after the loop, and any other value leaves just
            // the fragment text.
            if (queryParam.getTypeNull()) {
              queryString.append(queryParam.getQueryString());
              if ("NULL".equals(params.get(queryParam.getParameter()))) {
                queryString.append(" NULL");
              } else if ("NOT NULL".equals(params.get(queryParam.getParameter()))) {
                queryString.append(" NOT NULL");
              }
            } else {
              // The position counts the predefined params and every value resolved so far: with 2
              // predefined params the first resolved value binds at 3, the next at 4.
              int nextParamPosition =
                predefinedParamsLength + resolvedQueryParams.size() +
                1;
              ResolvedQueryParam resolvedQueryParam =
                new ResolvedQueryParam(paramResolverMap.get(param),
                                       params.get(param),
                                       nextParamPosition);
              resolvedQueryParams.add(resolvedQueryParam);
            }
          }
        }
      }
    }
    for (ResolvedQueryParam rqp: resolvedQueryParams) {
      queryString.append(rqp.getQueryString());
      // A fragment that carries its own ? is written as is; one without gets a trailing
      // placeholder for its value.
      if (!rqp.getQueryString().contains("?")) {
        queryString.append(" ?");
      }
      queryString.append(" \n");
    }
    // ANY_ATTRIBUTE binds the same value once per ? in its fragment. Example: a fragment with 3
    // placeholders after 2 predefined and 1 resolved param binds positions 4, 5 and 6.
    int noOfAnyAttributeParams = 0;
    if (params != null &&
        params.containsKey("ANY_ATTRIBUTE")) {
      QueryParam anyAttributeQueryParam =
        paramResolverMap.get("ANY_ATTRIBUTE");
      noOfAnyAttributeParams =
          StringUtils.countOccurrencesOf(anyAttributeQueryParam.getQueryString(),
                                         "?");
      queryString.append(anyAttributeQueryParam.getQueryString());
    }

    // The sort key is looked up in sortAttributeResolverMap and its fragment written as SQL; a key
    // missing from that map throws NullPointerException. sortOrder 0 appends asc, 1 desc, and
    // other values add nothing.
    if (params != null &&
        params.containsKey("sortAttribute") &&
        params.get("sortAttribute") != null &&
        sortAttributeResolverMap != null) {
      queryString.append(" order by ");
      queryString.append(sortAttributeResolverMap.get(params.get("sortAttribute")).getQueryString());
      if (params != null &&
          params.containsKey("sortOrder") &&
          params.get("sortOrder") != null) {
        int sortOrder = (Integer) params.get("sortOrder");
        if (sortOrder == 0) {
          queryString.append(" asc ");
        } else if (sortOrder == 1) {
          queryString.append(" desc ");
        }
      }
    }

    // prepare the Native Query
    Query nativeQuery;
    // With a result mapping or class, rows map to entities and get the refresh hint; the plain
    // form returns raw rows or scalars without it.
    if (resultSetMapping != null) {
      nativeQuery =
          em.createNativeQuery(queryString.toString(), resultSetMapping);
      setQueryHints(nativeQuery);
    } else if (resultClass != null) {
      nativeQuery =
          em.createNativeQuery(queryString.toString(), resultClass);
      setQueryHints(nativeQuery);
    } else {
      nativeQuery = em.createNativeQuery(queryString.toString());
    }

    // Set the predefined query parameters
    if (predefinedParams != null) {
      for (int i = 0; i < predefinedParams.length; i++) {
        nativeQuery.setParameter(i + 1, predefinedParams[i]);
      }
    }
    // Set the resolved query parameters
    for (ResolvedQueryParam rqp: resolvedQueryParams) {
      //if the param values type is date typecast as date and set it.
      if (rqp.getTypeDate()) {
        // Values flagged as dates bind as TIMESTAMP so the time part is kept; the cast throws
        // ClassCastException if such a value is not a Date.
        nativeQuery.setParameter(rqp.getPosition(),
                                 (Date) rqp.getValue(),
                                 TemporalType.TIMESTAMP);
      } else {
        nativeQuery.setParameter(rqp.getPosition(), rqp.getValue());
      }
    }
    // Set any attribute values
    for (int j = 0; j < noOfAnyAttributeParams; j++) {
      nativeQuery.setParameter(predefinedParamsLength +
                               resolvedQueryParams.size() + 1 + j,
                               params.get("ANY_ATTRIBUTE"));
    }

    return nativeQuery;
  }

  /**
   * Reads a scalar count. Some drivers return a number (a BigDecimal, a Long), others a one-element
   * row list. An empty or null result reads as 0.
   */
  public static Long getLongFromResultList(List list) {
    if (list != null && list.size() > 0) {
      if (list.get(0) instanceof Number) {
        return ((Number) list.get(0)).longValue();
      } else {
        // A first element that is neither a Number nor a List makes this cast throw
        // ClassCastException; a row list reads its first column through its string form, so [[7]]
        // gives 7.
        List vlist = (List) list.get(0);

        if (vlist != null) {
          return Long.parseLong(String.valueOf(vlist.get(0)));
        } else {
          return 0l;
        }
      }
    } else {
      return 0l;
    }
  }

  /**
   * Unlike getLongFromResultList, only a BigDecimal is read directly; any other first element is
   * treated as a row list whose first column is parsed from its string form, so [[12]] gives 12.
   * An empty list or a null row gives null, not 0.
   */
  public static Integer getIntegerFromResultList(List list) {
    if (list != null && list.size() > 0) {
      if (list.get(0) instanceof BigDecimal) {
        return ((BigDecimal) list.get(0)).intValue();
      } else {
        List vlist = (List) list.get(0);

        if (vlist != null) {
          return Integer.parseInt(String.valueOf(vlist.get(0)));
        } else {
          return null;
        }
      }
    } else {
      return null;
    }
  }

  /**
   * Returns a new java.util.Date with the same millisecond value, so the caller does not share the
   * driver's object and a Timestamp comes back as a plain Date. A non-Date first element or an
   * empty list gives null.
   */
  public static Date getDateFromResultList(List list) {
    if (list != null && list.size() > 0) {
      if (list.get(0) instanceof Date) {
        Date date = (Date) list.get(0);
        return new Date(date.getTime());
      } else {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Produces a comma-separated run of placeholders, one per element: three elements give ?,?,? and
   * an empty collection gives the empty string, since the single ? in sql is replaced by whatever
   * inClause holds.
   */
  public static String getQuestionMarks(Collection params) {

    String sql = "?";

    StringBuilder inClause = new StringBuilder();

    for (Object item: params) {
      inClause.append('?');
      inClause.append(',');
    }

    if (inClause.length() > 0) {
      inClause =
          inClause.replace(inClause.lastIndexOf(","), inClause.lastIndexOf(",") +
                           1, "");
    }

    sql = sql.replace("?", inClause);

    return sql;
  }

  /**
   * Keeps only BigDecimal elements, converting each with longValue; elements of any other type are
   * dropped without notice. A null list returns null and an empty one an empty list.
   */
  public static List<Long> getListOfLongFromResultList(List list) {

    List<Long> result = null;

    if (list != null) {

      result = new ArrayList<Long>();

      for (Object o: list) {
        if (o instanceof BigDecimal) {
          result.add(((BigDecimal) o).longValue());
        }
      }

      return result;

    } else {
      return result;
    }
  }

  /**
   * Same filtering as getListOfLongFromResultList, but into a HashSet, so duplicate ids collapse
   * and order is lost.
   */
  public static Set<Long> getSetOfLongFromResultList(List list) {
    Set<Long> result = null;
    if (list != null) {
      result = new HashSet<Long>();
      for (Object o: list) {
        if (o instanceof BigDecimal) {
          result.add(((BigDecimal) o).longValue());
        }
      }
      return result;
    } else {
      return result;
    }
  }

  /**
   * Reads a String first element directly, or else the first column of a first-row list through
   * String.valueOf, which turns a null column into the text "null". An empty list or a null row
   * gives null.
   */
  public static String getStringFromResultList(List list) {
    if (list != null && list.size() > 0) {
      if (list.get(0) instanceof String) {
        return (String) list.get(0);
      } else {
        List vlist = (List) list.get(0);

        if (vlist != null) {
          return String.valueOf(vlist.get(0));
        } else {
          return null;
        }
      }
    } else {
      return null;
    }
  }

  /**
   * type is only a sample that picks the return type: an Integer sample yields an Integer, a Long
   * sample a Long, and any other Number type yields null even when the column has a value. The
   * column object is cast to BigDecimal, so a driver returning another numeric class makes this
   * throw ClassCastException.
   */
  public static <T extends Number> T getNullableNumber(T type,
                                                       ResultSet rs,
                                                       String columnName) throws SQLException {
    BigDecimal number = (BigDecimal) rs.getObject(columnName);
    if (number != null) {
      if (type instanceof Integer) {
        return (T) new Integer(number.intValue());
      } else if (type instanceof Long) {
        return (T) new Long(number.longValue());
      }
    }
    return null;
  }

  /**
   * Returns null for a null result set, a null column name or an SQL NULL; otherwise intValue
   * drops any fraction, so 7.9 gives 7.
   */
  public static Integer getNullableInteger(ResultSet rs,
                                    String columnName) throws SQLException {
    if (rs != null && columnName != null) {
      BigDecimal number = rs.getBigDecimal(columnName);
      return (number != null ) ? number.intValue() : null;
    } else {
      return null;
    }
  }

  /**
   * Same null rules as getNullableInteger, converting with longValue, so 12.5 gives 12.
   */
  public static Long getNullableLong(ResultSet rs,
                                    String columnName) throws SQLException {
    if (rs != null && columnName != null) {
      BigDecimal number = rs.getBigDecimal(columnName);
      return (number != null ) ? number.longValue() : null;
    } else {
      return null;
    }
  }

  /**
   * Creates the query from text already built, typically by getParamStr, and binds the resolved
   * params at their stored positions. There are no predefined params here, so ANY_ATTRIBUTE values
   * start right after the resolved ones; with 4 resolved params and 2 such placeholders they bind
   * at 5 and 6. noOfAnyAttributeParams is unboxed and must not be null.
   */
  public static Query getNativeQuery(EntityManager em,
                                     String queryString,
                                      List<ResolvedQueryParam> resolvedQueryParams,
                                      Map<String, Object> params,
                                      Integer noOfAnyAttributeParams,
                                      String resultSetMapping,
                                      Class resultClass) {

    Query nativeQuery;
    if (resultSetMapping != null) {
      nativeQuery =
          em.createNativeQuery(queryString.toString(), resultSetMapping);
      setQueryHints(nativeQuery);
    } else if (resultClass != null) {
      nativeQuery =
          em.createNativeQuery(queryString.toString(), resultClass);
      setQueryHints(nativeQuery);
    } else {
      nativeQuery = em.createNativeQuery(queryString.toString());
    }
    logger.log(Level.FINE, "-----------------" +
               "<JPANativeQueryString>"+"----------------");
    logger.log(Level.FINE, queryString.toString());
    logger.log(Level.FINE, "-----------------" +
               "</JPANativeQueryString>"+"----------------");

    for (ResolvedQueryParam rqp: resolvedQueryParams) {
      //if the param values type is date typecast as date and set it.
      if (rqp.getTypeDate()) {
        nativeQuery.setParameter(rqp.getPosition(),
                                 (Date) rqp.getValue(),
                                 TemporalType.TIMESTAMP);
      } else {
        nativeQuery.setParameter(rqp.getPosition(), rqp.getValue());
      }
    }
    // Set any attribute values
    for (int j = 0; j < noOfAnyAttributeParams; j++) {
      nativeQuery.setParameter(resolvedQueryParams.size() + 1 + j,
                               params.get("ANY_ATTRIBUTE"));
    }

    return nativeQuery;
  }

  /**
   * Appends to the caller's queryString and resolvedQueryParams, numbering new params after those
   * already in the list, and returns how many ANY_ATTRIBUTE placeholders the caller must bind.
   * Predefined entries come first, then caller params; tmp holds only this call's params, so
   * fragments from earlier calls are not written again.
   */
  @Deprecated
  public static int getParamStr(String query, Map<String,Object> preDefinedMap, Map<String, QueryParam>  preDefinedResolvMap, Map<String,Object> params, 
                                Map<String, QueryParam> paramResolverMap, Map<String, QueryParam> sortAttributeResolverMap, List<ResolvedQueryParam> resolvedQueryParams, StringBuilder queryString) {
    
    queryString.append(query);
    int noOfAnyAttributeParams = 0;
    List<ResolvedQueryParam> tmp = new LinkedList<ResolvedQueryParam>();
    if(preDefinedMap != null && preDefinedMap.size() > 0) {
      int pos = resolvedQueryParams.size();
      for (String key: preDefinedMap.keySet()) {
        pos++;
        ResolvedQueryParam p = new ResolvedQueryParam(preDefinedResolvMap.get(key), preDefinedMap.get(key), pos);
        resolvedQueryParams.add(p);
        tmp.add(p);
      }
    }
    
    if (paramResolverMap != null) {
      for (String param: params.keySet()) {
        if (!"ANY_ATTRIBUTE".equalsIgnoreCase(param) &&
            !"sortAttribute".equalsIgnoreCase(param) &&
            !"sortOrder".equalsIgnoreCase(param)) {
          if (paramResolverMap.get(param) != null &&
              params.get(param) != null) {
            String paramString = param;
            Object paramValue = params.get(param);
            Integer val = null;
            // A value whose text parses as a negative integer switches to the resolver stored
            // under the key plus Null when one exists, so status -1 with a statusNull resolver
            // uses that fragment. Non-numeric values leave val null and keep the normal resolver.
            try {
              val = new Integer(paramValue.toString());
            } catch (NumberFormatException e) {
              
            }
            if (val != null && val < 0 && paramResolverMap.containsKey(param+"Null")) {
              paramString = paramString + "Null";
            }
              int nextParamPosition = resolvedQueryParams.size() + 1;
              ResolvedQueryParam resolvedQueryParam =
                new ResolvedQueryParam(paramResolverMap.get(paramString),
                                       params.get(param),
                                       nextParamPosition);
              resolvedQueryParams.add(resolvedQueryParam);
              tmp.add(resolvedQueryParam);
            }
        }
      }
    }
    
    for (ResolvedQueryParam rqp: tmp) {
      queryString.append(rqp.getQueryString());
      if (!rqp.getQueryString().contains("?")) {
        // String values without their own placeholder compare against UPPER(?); other values get a
        // plain ?.
        if (rqp.getValue() instanceof String) {
          queryString.append(" UPPER(?)");
        }
        else {
          queryString.append(" ?");
        }
      }
      queryString.append(" \n");
    }

    if (params.containsKey("ANY_ATTRIBUTE")) {
      QueryParam anyAttributeQueryParam =
        paramResolverMap.get("ANY_ATTRIBUTE");
      noOfAnyAttributeParams =
          StringUtils.countOccurrencesOf(anyAttributeQueryParam.getQueryString(),
                                         "?");
      queryString.append(anyAttributeQueryParam.getQueryString());
    }

    // The two sort checks are independent: a sortOrder of 0 or 1 appends asc or desc even when
    // sortAttribute is absent, and a sortAttribute missing from the resolver map throws
    // NullPointerException.
    if (params.containsKey("sortAttribute") &&
        sortAttributeResolverMap != null &&
        sortAttributeResolverMap.size() > 0) {
      queryString.append(" order by ");
      queryString.append(sortAttributeResolverMap.get(params.get("sortAttribute")).getQueryString());
    }

    if (params.containsKey("sortOrder") &&
        sortAttributeResolverMap != null &&
        sortAttributeResolverMap.size() > 0) {
      int sortOrder = (Integer) params.get("sortOrder");
      if (sortOrder == 0) {
        queryString.append(" asc ");
      } else if (sortOrder == 1) {
        queryString.append(" desc ");
      }
    }
    
    return noOfAnyAttributeParams;
  }

  /**
   * Returns a new builder holding query plus an order-by clause, following the same rules as the
   * end of getParamStr; the input string is left as it is.
   */
  public static StringBuilder appendSort(String query, Map<String,Object> params,
                                Map<String, QueryParam> sortAttributeResolverMap) {
    
    StringBuilder queryString = new StringBuilder(query);
      
      if (params.containsKey("sortAttribute") &&
          sortAttributeResolverMap != null &&
          sortAttributeResolverMap.size() > 0) {
        queryString.append(" order by ");
        queryString.append(sortAttributeResolverMap.get(params.get("sortAttribute")).getQueryString());
      }

      if (params.containsKey("sortOrder") &&
          sortAttributeResolverMap != null &&
          sortAttributeResolverMap.size() > 0) {
        int sortOrder = (Integer) params.get("sortOrder");
        if (sortOrder == 0) {
          queryString.append(" asc ");
        } else if (sortOrder == 1) {
          queryString.append(" desc ");
        }
      }
    return queryString;
  }

  /**
   * lastCertificationDecision may be an Integer or a decodable String: -1 filters for a null
   * decision without a placeholder, 0 and above add an equality at the position after the list's
   * current size, and values below -1 add nothing. The bound value is the original object, so a
   * String "2" is bound as a String.
   */
  public static String
  buildPolicyClause(Map<String, Object> params,
                    List<ResolvedQueryParam> resolvedQueryParams) {
    StringBuilder blder = new StringBuilder();
    int pos = resolvedQueryParams.size();

    if (params.containsKey("lastCertificationDecision")) {

      Object o =
        params.get("lastCertificationDecision");
      Integer val;

      if (o instanceof String) {
        val = Integer.decode((String) o);
      } else {
        val = (Integer) o;
      }

      if (val == -1) {
        blder.append(" and certs_policy.last_certification_decision is null");
      } else if (val > -1) {

        blder.append(" and certs_policy.last_certification_decision= ?");
        QueryParam p =
          new QueryParam("lastCertificationDecision",
                         " and certs_policy.last_certification_decision= ",
                         false);
        ResolvedQueryParam rParam =
          new ResolvedQueryParam(p,
                                 params.get("lastCertificationDecision"),
                                 ++pos);
        resolvedQueryParams.add(rParam);
      }
    }

    // Any attribute filter appends 1!=1, which is never true, so the clause then matches no rows.
    if (params.containsKey("attributeName") ||
        params.containsKey("attributeLabel") ||
        params.containsKey("attributeValue") ||
        params.containsKey("glossaryDefinition")) {
      blder.append(" and 1!=1 ");
    }
    return blder.toString();
  }

  /**
   * Same decision handling as buildPolicyClause, applied to certs_pol_ent_defn, with no
   * attribute-filter check.
   */
  public static String
  buildPolicyAttributeClause(Map<String, Object> params,
                    List<ResolvedQueryParam> resolvedQueryParams) {
    StringBuilder blder = new StringBuilder();
    int pos = resolvedQueryParams.size();

    if (params.containsKey("lastCertificationDecision")) {

      Object o =
        params.get("lastCertificationDecision");
      Integer val;

      if (o instanceof String) {
        val = Integer.decode((String) o);
      } else {
        val = (Integer) o;
      }

      if (val == -1) {
        blder.append(" and certs_pol_ent_defn.last_certification_decision is null");
      } else if (val > -1) {

        blder.append(" and certs_pol_ent_defn.last_certification_decision= ?");
        QueryParam p =
          new QueryParam("lastCertificationDecision",
                         " and certs_pol_ent_defn.last_certification_decision= ",
                         false);
        ResolvedQueryParam rParam =
          new ResolvedQueryParam(p,
                                 params.get("lastCertificationDecision"),
                                 ++pos);
        resolvedQueryParams.add(rParam);
      }
    }
    return blder.toString();
  }

  /**
   * Shallow copies: BeanUtils.copyProperties copies each readable property onto a new instance, so
   * nested objects and collections stay shared with the source. A null source gives null and an
   * empty one an empty list.
   */
  public static List<CertificationTaskAction> cloneCertificationTaskAction(List<CertificationTaskAction> sourceCertTaskActions) {
    List<CertificationTaskAction> clonedCertTaskActions = null;
    if (sourceCertTaskActions != null) {
      clonedCertTaskActions = new ArrayList<CertificationTaskAction>();
      for (CertificationTaskAction sourceCertTaskAction : sourceCertTaskActions) {
        CertificationTaskAction clonedCertTaskAction = new CertificationTaskAction();
        BeanUtils.copyProperties(sourceCertTaskAction, clonedCertTaskAction);
        clonedCertTaskActions.add(clonedCertTaskAction);
      }
    }
    return clonedCertTaskActions;
  }

  /**
   * Same shallow copy and null handling as cloneCertificationTaskAction.
   */
  public static List<IDCAccountAttribute> cloneAccountAttributes(List<IDCAccountAttribute> sourceAccountAttributes) {
    List<IDCAccountAttribute> clonedAccountAttributes = null;
    if (sourceAccountAttributes != null) {
      clonedAccountAttributes = new ArrayList<IDCAccountAttribute>();
      for (IDCAccountAttribute sourceAccountAttribute : sourceAccountAttributes) {
        IDCAccountAttribute clonedAccountAttribute = new IDCAccountAttribute();
        BeanUtils.copyProperties(sourceAccountAttribute, clonedAccountAttribute);
        clonedAccountAttributes.add(clonedAccountAttribute);
      }
    }
    return clonedAccountAttributes;
  }

  public static List<IDCUserAccountAttribute> cloneIDCUserAccountAttributes(List<IDCUserAccountAttribute> sourceAccountAttributes) {
    List<IDCUserAccountAttribute> clonedAccountAttributes = null;
    if (sourceAccountAttributes != null) {
      clonedAccountAttributes = new ArrayList<IDCUserAccountAttribute>();
      for (IDCUserAccountAttribute sourceAccountAttribute : sourceAccountAttributes) {
        IDCUserAccountAttribute clonedAccountAttribute = new IDCUserAccountAttribute();
        BeanUtils.copyProperties(sourceAccountAttribute, clonedAccountAttribute);
        clonedAccountAttributes.add(clonedAccountAttribute);
      }
    }
    return clonedAccountAttributes;
  }

  /**
   * A null source yields a new empty object rather than null.
   */
  public static IDCEndPointAttributeValue cloneIDCEndPointAttributeValue(IDCEndPointAttributeValue src) {
    IDCEndPointAttributeValue dest = new IDCEndPointAttributeValue();
    if (src != null) {
      BeanUtils.copyProperties(src, dest);
    }
    return dest;
  }

  /**
   * Null or empty input gives a new empty LinkedList, so callers never get null back.
   */
  public static List<IDCEndPointUser> cloneIDCEndPointUserList(List<IDCEndPointUser> s) {
    List<IDCEndPointUser> cloned = new LinkedList<IDCEndPointUser>();
    if (s != null && !s.isEmpty()) {
      for (IDCEndPointUser _u: s) {
        IDCEndPointUser u = new IDCEndPointUser();
        BeanUtils.copyProperties(_u, u);
        cloned.add(u);
      }
    }
    return cloned;
  }

  /**
   * Creates each copy through clz.newInstance, so T needs an accessible no-argument constructor; a
   * failure there propagates as InstantiationException or IllegalAccessException.
   */
  public static <T> List<T> cloneIDCObjects(List<T> s,
                                          Class<T> clz) throws InstantiationException,
                                                IllegalAccessException {

    List<T> cloned = new LinkedList<T>();

    if (s != null && !s.isEmpty()) {
      for (T _u: s) {
        T u = clz.newInstance();
        BeanUtils.copyProperties(_u, u);
        cloned.add(u);
      }
    }

    return cloned;
  }

  /**
   * Shallow property copies into a LinkedList; null or empty input returns an empty list.
   */
  public static List<IDCUser> cloneIDCUserList(List<IDCUser> s) {

    List<IDCUser> cloned = new LinkedList<IDCUser>();

    if (s != null && !s.isEmpty()) {
      for (IDCUser _u: s) {
        IDCUser u = new IDCUser();
        BeanUtils.copyProperties(_u, u);
        cloned.add(u);
      }
    }

    return cloned;
  }

  /**
   * Same shape as cloneIDCUserList for roles.
   */
  public static List<IDCRole> cloneIDCRoleList(List<IDCRole> s) {

    List<IDCRole> cloned = new LinkedList<IDCRole>();

    if (s != null && !s.isEmpty()) {
      for (IDCRole _r: s) {
        IDCRole r = new IDCRole();
        BeanUtils.copyProperties(_r, r);
        cloned.add(r);
      }
    }

    return cloned;
  }

  /**
   * Null input gives null; otherwise each value is shallow-copied into a new ArrayList.
   */
  public static List<IDCEndPointAttributeValue> cloneIDCEndPointAttributeValueList(List<IDCEndPointAttributeValue> sourceAttributeValues) {
    List<IDCEndPointAttributeValue> clonedAttributeValues = null;
    if (sourceAttributeValues != null) {
      clonedAttributeValues = new ArrayList<IDCEndPointAttributeValue>();
      for (IDCEndPointAttributeValue sourceAttributeValue : sourceAttributeValues) {
        IDCEndPointAttributeValue clonedAttributeValue = new IDCEndPointAttributeValue();
        BeanUtils.copyProperties(sourceAttributeValue, clonedAttributeValue);
        clonedAttributeValues.add(clonedAttributeValue);
      }
    }
    return clonedAttributeValues;
  }

  /**
   * Null input gives null; each instance is shallow-copied, sharing any nested objects.
   */
  public static List<IDCApplicationInstance>
  cloneIDCApplicationInstanceList(List<IDCApplicationInstance> appInstList) {
    List<IDCApplicationInstance> clonedAppInsts = null;
    if (appInstList != null) {
      clonedAppInsts = new ArrayList<IDCApplicationInstance>();
      for (IDCApplicationInstance srcAppInst : appInstList) {
        IDCApplicationInstance destAppInst = new IDCApplicationInstance();
        BeanUtils.copyProperties(srcAppInst, destAppInst);
        clonedAppInsts.add(destAppInst);
      }
    }
    return clonedAppInsts;
  }

  /**
   * Null input gives null; each wrapper is shallow-copied, so the objects it holds are shared.
   */
  public static List<IDCAccountAttributeWrapper>
  cloneIDCAccountAttributeWrapper(List<IDCAccountAttributeWrapper> srcWrapperList) {
    List<IDCAccountAttributeWrapper> clonedwrappers = null;
    if (srcWrapperList != null) {
      clonedwrappers = new ArrayList<IDCAccountAttributeWrapper>();
      for (IDCAccountAttributeWrapper srcWrapper : srcWrapperList) {
        IDCAccountAttributeWrapper destWrapper =
          new IDCAccountAttributeWrapper();
        BeanUtils.copyProperties(srcWrapper, destWrapper);
        clonedwrappers.add(destWrapper);
      }
    }
    return clonedwrappers;
  }

  /**
   * Null or empty input returns Collections.emptyList(), which is immutable, so a caller cannot
   * add to the result in that case.
   */
  public static List<IDCAccount> cloneIDCAccounts(List<IDCAccount> srcAccounts) {
    List<IDCAccount> clonedAccounts = Collections.emptyList();
    if (srcAccounts != null && srcAccounts.size() > 0) {
      clonedAccounts = new ArrayList<IDCAccount>();
      for (IDCAccount srcAccount: srcAccounts) {
        IDCAccount dstAccount = new IDCAccount();
        BeanUtils.copyProperties(srcAccount, dstAccount);
        clonedAccounts.add(dstAccount);
      }
    }
    return clonedAccounts;
  }

  @Deprecated
  /**
   * Reads the CERTS_APP_INST table with the idcEndPoint result mapping.
   * @see DaoUtils#getIDCApplicationInstancesByNames(javax.persistence.EntityManager, java.util.List)
   */
  static Query getIDCEndPointsByEndPointNames(EntityManager entityManager,
                                              List<String> batch) {
    return bldQuery(entityManager, IDC_ENDPOINT_BASE_Q,
                    IDC_ENDPOINT_NAME_WHERE_CLAUSE, batch,
                    "idcEndPoint");
  }

  /**
   * Same SQL as getIDCEndPointsByEndPointNames, read through the idcApplicationInstance mapping
   * instead of idcEndPoint.
   */
  static Query getIDCApplicationInstancesByNames(EntityManager entityManager,
                                              List<String> batch) {
    return bldQuery(entityManager, IDC_ENDPOINT_BASE_Q,
                    IDC_ENDPOINT_NAME_WHERE_CLAUSE,
                    batch,
                    "idcApplicationInstance");
  }

  /**
   * Builds a WHERE clause for user entitlement rows and registers each bound value in
   * resolvedQueryParams at the position after the list's current size, so the caller binds the
   * whole list in order after any params already in it. Each present key adds one AND condition;
   * absent keys add nothing.
   */
  public static String
  bldUserWhereClause(Map<String, Object> params,
                     List<ResolvedQueryParam> resolvedQueryParams) {

    StringBuilder blder = new StringBuilder();
    int pos = resolvedQueryParams.size();
    blder.append(" WHERE 1=1 ");

    if (params.containsKey("status")) {

      Object o = params.get("status");
      Integer val;

      if (o instanceof String) {
        val = Integer.decode((String) o);
      } else {
        val = (Integer) o;
      }

      // For status, -1 means certified is null and every other value, including those below -1,
      // becomes an equality; provisioningMethod and lastCertificationDecision below ignore values
      // under -1 instead.
      if (val == -1) {
        blder.append(" and certds_ent_asgn.certified is null");
      } else if (val != -1) {
        blder.append(" and certds_ent_asgn.certified = ?");
        QueryParam p =
          new QueryParam("status",
                         " and certds_ent_asgn.certified = ",
                         false);
        ResolvedQueryParam rParam =
          new ResolvedQueryParam(p, params.get("status"),
                                 ++pos);
        resolvedQueryParams.add(rParam);
      }
    }

    if (params.containsKey("provisioningMethod")) {

      Object o = params.get("provisioningMethod");
      Integer val;

      if (o instanceof String) {
        val = Integer.decode((String) o);
      } else {
        val = (Integer) o;
      }

      if (val == -1) {
        blder.append(" and certds_ent_asgn.provisioned_by_mech IS NULL");
      } else if (val > -1) {
        blder.append(" and certds_ent_asgn.provisioned_by_mech = ?");
        QueryParam p =
          new QueryParam("provisioningMethod",
                         " and certds_ent_asgn.provisioned_by_mech = ",
                         false);
        ResolvedQueryParam rParam =
          new ResolvedQueryParam(p,
                                 params.get("provisioningMethod"),
                                 ++pos);
        resolvedQueryParams.add(rParam);
      }
    }

    if (params.containsKey("lastCertificationDecision")) {

      Object o =
        params.get("lastCertificationDecision");
      Integer val;

      if (o instanceof String) {
        val = Integer.decode((String) o);
      } else {
        val = (Integer) o;
      }

      if (val == -1) {
        blder.append(" and certds_ent_asgn.last_certification_decision is null");
      } else if (val > -1) {

        blder.append(" and certds_ent_asgn.last_certification_decision= ?");
        QueryParam p =
          new QueryParam("lastCertificationDecision",
                         " and certds_ent_asgn.last_certification_decision= ",
                         false);
        ResolvedQueryParam rParam =
          new ResolvedQueryParam(p,
                                 params.get("lastCertificationDecision"),
                                 ++pos);
        resolvedQueryParams.add(rParam);
      }
    }

    blder.append(bldFragNotNull("openSodViolation",
                                " AND certds_ent_asgn.open_sod_violation = ?",
                                params,
                                resolvedQueryParams));

    blder.append(bldFragNotNull("summaryRisk",
                                " AND certds_ent_asgn.summary_risk = ?",
                                params,
                                resolvedQueryParams));

    blder.append(bldFragNotNull("itemRisk",
                                " AND certds_ent_asgn.item_risk = ?",
                                params,
                                resolvedQueryParams));

    blder.append(bldFragNotNull("lastDecisionRisk",

                                " AND CERTS_ACCOUNT.LAST_CERT_RISK = ?",
                                params,
                                resolvedQueryParams));

    blder.append(bldFragNotNull("provisioningMethodRisk",
                                " AND CERTS_ACCOUNT.PROV_MECH_RISK = ?",
                                params,
                                resolvedQueryParams));


    // anyAttribute ORs fifteen CERTS_USER column tests inside one parenthesis and binds the same
    // value at fifteen consecutive positions. The first three use LIKE, so wildcards in the value
    // apply there, while the rest need an exact match.
    if (params.containsKey("anyAttribute")) {
      // positions continue after the parameters added by bldFragNotNull
      pos = resolvedQueryParams.size();
      QueryParam dummyParam = new QueryParam("dummy", "dummy");
      Object anyAttr = params.get("anyAttribute");

      blder.append(" AND ( ");
      blder.append("CERTS_USER.USERNAME LIKE ? OR ");
      ResolvedQueryParam rParam =
        new ResolvedQueryParam(dummyParam, anyAttr, ++pos);
      resolvedQueryParams.add(rParam);
      blder.append("CERTS_USER.FIRSTNAME LIKE ? OR ");
      rParam =
          new ResolvedQueryParam(dummyParam, anyAttr, ++pos);
      resolvedQueryParams.add(rParam);

      blder.append("CERTS_USER.LASTNAME LIKE ? OR ");
      rParam =
          new ResolvedQueryParam(dummyParam, anyAttr, ++pos);
      resolvedQueryParams.add(rParam);

      blder.append("CERTS_USER.LOCATION = ? OR ");
      rParam = new ResolvedQueryParam(dummyParam, anyAttr, ++pos);
      resolvedQueryParams.add(rParam);

      blder.append("CERTS_USER.JOBCODES = ? OR ");
      rParam = new ResolvedQueryParam(dummyParam, anyAttr, ++pos);
      resolvedQueryParams.add(rParam);

      blder.append("CERTS_USER.MANAGER = ? OR ");
      rParam = new ResolvedQueryParam(dummyParam, anyAttr, ++pos);
      resolvedQueryParams.add(rParam);

      blder.append("CERTS_USER.OFFICENAME = ? OR ");
      rParam = new ResolvedQueryParam(dummyParam, anyAttr, ++pos);
      resolvedQueryParams.add(rParam);

      blder.append("CERTS_USER.EMPLOYEETYPE = ? OR ");
      rParam = new ResolvedQueryParam(dummyParam, anyAttr, ++pos);
      resolvedQueryParams.add(rParam);

      blder.append("CERTS_USER.TITLE = ? OR ");
      rParam = new ResolvedQueryParam(dummyParam, anyAttr, ++pos);
      resolvedQueryParams.add(rParam);

      blder.append("CERTS_USER.COUNTRYORREGION = ? OR ");
      rParam = new ResolvedQueryParam(dummyParam, anyAttr, ++pos);
      resolvedQueryParams.add(rParam);

      blder.append("CERTS_USER.STATEORPROVINCE = ? OR ");
      rParam = new ResolvedQueryParam(dummyParam, anyAttr, ++pos);
      resolvedQueryParams.add(rParam);

      blder.append("CERTS_USER.CITY = ? OR ");
      rParam = new ResolvedQueryParam(dummyParam, anyAttr, ++pos);
      resolvedQueryParams.add(rParam);

      blder.append("CERTS_USER.BUSINESSAPPROVER = ? OR ");
      rParam = new ResolvedQueryParam(dummyParam, anyAttr, ++pos);
      resolvedQueryParams.add(rParam);

      blder.append("CERTS_USER.DELEGATE = ? OR ");
      rParam = new ResolvedQueryParam(dummyParam, anyAttr, ++pos);
      resolvedQueryParams.add(rParam);

      blder.append("CERTS_USER.TECHNICALAPPROVER = ? ");
      rParam = new ResolvedQueryParam(dummyParam, anyAttr, ++pos);
      resolvedQueryParams.add(rParam);

      blder.append(")");
    }

    // Only userName wraps both the column and the value in UPPER; firstName, lastName, employeeId
    // and phone use LIKE on the value as given, wildcards included.
    blder.append(bldFragNotNull("userName",
                                " AND UPPER(CERTS_USER.USERNAME) LIKE UPPER(?)", params,
                                resolvedQueryParams));

    blder.append(bldFragNotNull("firstName",
                                " AND CERTS_USER.FIRSTNAME LIKE ?", params,
                                resolvedQueryParams));

    blder.append(bldFragNotNull("lastName",
                                " AND CERTS_USER.LASTNAME LIKE ?", params,
                                resolvedQueryParams));

    blder.append(bldFragNotNull("location",
                                " AND CERTS_USER.LOCATION = ?",
                                params, resolvedQueryParams));

    blder.append(bldFragNotNull("jobCode",
                                " AND CERTS_USER.JOBCODES = ?", params,
                                resolvedQueryParams));

    blder.append(bldFragNotNull("manager",
                                " AND CERTS_USER.MANAGER = ?", params,
                                resolvedQueryParams));

    blder.append(bldFragNotNull("officeName",
                                " AND CERTS_USER.OFFICENAME = ?",
                                params, resolvedQueryParams));

    blder.append(bldFragNotNull("employeeType",
                                " AND CERTS_USER.EMPLOYEETYPE = ?",
                                params, resolvedQueryParams));

    blder.append(bldFragNotNull("title",
                                " AND CERTS_USER.TITLE = ?", params,
                                resolvedQueryParams));

    blder.append(bldFragNotNull("countryOfRegion",
                                " AND CERTS_USER.COUNTRYORREGION = ?",
                                params, resolvedQueryParams));

    blder.append(bldFragNotNull("stateOrProvince",
                                " AND CERTS_USER.STATEORPROVINCE = ?", params,
                                resolvedQueryParams));
    blder.append(bldFragNotNull("city",
                                " AND CERTS_USER.CITY = ?", params,
                                resolvedQueryParams));

    blder.append(bldFragNotNull("businessApprover",
                                " AND CERTS_USER.BUSINESSAPPROVER = ?",
                                params, resolvedQueryParams));

    blder.append(bldFragNotNull("delegate",
                                " AND CERTS_USER.DELEGATE = ?",
                                params, resolvedQueryParams));

    blder.append(bldFragNotNull("technicalApprover",
                                " AND CERTS_USER.TECHNICALAPPROVER = ?",
                                params, resolvedQueryParams));
    blder.append(bldFragNotNull("employeeId",
                                " AND CERTS_USER.EMPLOYEEID LIKE ?",
                                params, resolvedQueryParams));
    blder.append(bldFragNotNull("phone",
                                " AND CERTS_USER.PHONE LIKE ?",
                                params, resolvedQueryParams));
    return blder.toString();
  }

  /**
   * When key is present, even with a null value, it registers the value at the next position and
   * returns the fragment; otherwise it returns an empty string and registers nothing. The
   * placeholder QueryParam carries no SQL because the fragment is returned separately.
   */
  private static String
  bldFragNotNull(String key, String sqlFrag,
                 Map<String, Object> params,
                 List<ResolvedQueryParam> resolvedQueryParams) {

    if (params.containsKey(key)) {
      int pos = resolvedQueryParams.size();
      QueryParam dummyParam = new QueryParam("dummy", "dummy");
      Object obj = params.get(key);
      ResolvedQueryParam rParam =
        new ResolvedQueryParam(dummyParam, obj, ++pos);
      resolvedQueryParams.add(rParam);
      return sqlFrag;
    }
    return "";

  }

  /**
   * The eclipselink.refresh hint makes EclipseLink refresh cached entities from the rows this
   * query returns instead of keeping cached state; a null query is ignored.
   */
  public static void setQueryHints(Query query) {
    if (query != null) {
      query.setHint("eclipselink.refresh","true");
    }
  }
  
    /**
     * SearchCriteria-driven form: predefinedParams take positions 1 to n, resolveParams turns the
     * criteria tree into fragments numbered from n+1, and an optional sort clause and queryTrailer
     * follow in that order. Query text and each bound value are logged at FINE.
     */
    public static Query prepareQueryWithParams(EntityManager em,
                                               String query,
                                               Object[] predefinedParams,
                                               List<String> udfFieldNames,
                                               Map<String, String> udfToColumnNameMap,
                                               SearchCriteria sc,
                                               PaginationContext context,
                                               Map<String, QueryParam> paramResolverMap,
                                               Map<String, QueryParam> sortAttributeResolverMap,
                                               String resultSetMapping,
                                               Class resultClass,
                                               String queryTrailer) { // NO PMD SqlInjection
  
      StringBuilder queryString = new StringBuilder();
      queryString.append(query);
  
      int predefinedParamsLength = 0;
      if (predefinedParams != null) {
        predefinedParamsLength = predefinedParams.length;
      }
      List<ResolvedQueryParam> resolvedQueryParams =
        resolveParams(sc, predefinedParamsLength, udfFieldNames, udfToColumnNameMap, paramResolverMap);
    
      for (ResolvedQueryParam rqp: resolvedQueryParams) {
        queryString.append(rqp.getQueryString());
        // A fragment lacking ? gets one appended unless it is null-typed; the null-typed form
        // written by processCondition already ends in -1 = ?.
        if (!rqp.getQueryString().contains("?") && !rqp.getTypeNull()) {
          queryString.append(" ?");
        }
        queryString.append(" \n");
      }
    
      // The sort key must be present in sortAttributeResolverMap; direction is asc only for
      // sortOrder 0 and desc for every other value.
      if (context != null && context.getSortAttribute() != null &&
          sortAttributeResolverMap != null) {
        queryString.append(" order by ");
        queryString.append(sortAttributeResolverMap.get(context.getSortAttribute()).getQueryString());
        if (context.getSortOrder() == 0) {
          queryString.append(" asc ");
        } else {
          queryString.append(" desc ");
        }
      }
      
      // The trailer goes after the order by, so it is the last text in the query.
      if(queryTrailer != null) {
        queryString.append(queryTrailer);
      }
      
      logger.log(Level.FINE, "---------------------<Query>---------------------");
      logger.log(Level.FINE, queryString != null ? queryString.toString() : "NULL");
      logger.log(Level.FINE, "---------------------</Query>---------------------");
    
      Query nativeQuery;
      if (resultSetMapping != null) {
        nativeQuery =
            em.createNativeQuery(queryString.toString(), resultSetMapping);
        setQueryHints(nativeQuery);
      } else if (resultClass != null) {
        nativeQuery =
            em.createNativeQuery(queryString.toString(), resultClass);
        setQueryHints(nativeQuery);
      } else {
        nativeQuery = em.createNativeQuery(queryString.toString());
      }
    
      // Set the predefined query parameters
      if (predefinedParams != null) {
        for (int i = 0; i < predefinedParams.length; i++) {
          nativeQuery.setParameter(i + 1, predefinedParams[i]);
        }
      }

      logger.log(Level.FINE,"---------------------<QueryParams>---------------------");
      
      for (ResolvedQueryParam rqp: resolvedQueryParams) {

        if (rqp.getTypeDate()) {
          nativeQuery.setParameter(rqp.getPosition(),
                                   (Date) rqp.getValue(),
                                   TemporalType.TIMESTAMP);
        } else {
          nativeQuery.setParameter(rqp.getPosition(), rqp.getValue());
        }
        logger.log(Level.FINE,"---------->> Param: " + rqp.getParameter() + " - " + rqp.getQueryString() + " | Value " + (rqp.getValue() != null ? rqp.getValue().toString() : "NULL"));
      }

      logger.log(Level.FINE,"---------------------</QueryParams>---------------------");
      
    
      return nativeQuery;
    }
  
    /**
     * Returns an empty list for a null criteria or one lacking either argument; otherwise
     * processes the tree with positions starting at length + 1, right after the predefined params.
     */
    private static List<ResolvedQueryParam>
    resolveParams(SearchCriteria sc, int length,
                  List<String> udfFieldNames,
                  Map<String, String> udfToColumnNameMap,
                  Map<String, QueryParam> map) {
    
      List<ResolvedQueryParam> params =
        new ArrayList<ResolvedQueryParam>();
    
      if (sc == null) {
        return params;
      }
    
      if (sc != null && sc.getFirstArgument() != null &&
          sc.getSecondArgument() != null) {
        
        SearchCriteria.Operator topOp = sc.getOperator();

        params.addAll(processCriteria(sc, topOp, map,
                                      udfFieldNames,
                                      udfToColumnNameMap,
                                      length + 1));

      }

      // The first fragment joins the base query's own conditions, so a leading OR is turned into
      // AND; left as OR, it would join the filter to the base conditions by OR. A single-leaf tree
      // reaches here with an OR prefix, because getLogicalOperator maps any non-AND operator, such
      // as EQUAL, to OR.
      if (params.size() > 0) {
        ResolvedQueryParam firstParam = params.get(0);
        String queryString = firstParam.getQueryString();
        if (queryString != null && queryString.startsWith(" OR")) {
          queryString = queryString.replaceFirst("OR", "AND");
          firstParam.setQueryString(queryString);
        }
      }
    
      return params;
    
    }

    /**
     * Recursively flattens one node into fragments: the left subtree's, then the right subtree's,
     * or the single condition of a leaf. Children receive this node's operator as topOp, so each
     * leaf fragment starts with its parent's AND or OR.
     */
    private static List<ResolvedQueryParam>
    processCriteria(SearchCriteria c, SearchCriteria.Operator topOp,
                    Map<String, QueryParam> map,
                    List<String> udfFieldNames,
                    Map<String, String> udfToColumnNameMap,
                    int position) {
    
      List<ResolvedQueryParam> params =
        new ArrayList<ResolvedQueryParam>();
      if (c.getFirstArgument() instanceof SearchCriteria) {
        params.addAll(processCriteria((SearchCriteria) c.getFirstArgument(),
                                      c.getOperator(), map,
                                      udfFieldNames,
                                      udfToColumnNameMap,
                                      position));
      }

      boolean leftBracketAdded = false;
      
      // When the left subtree's first fragment contains this node's connector, an opening
      // parenthesis goes after its first occurrence and a closing one after the last fragment. For
      // (a OR b) AND c, the OR node wraps a and b; the AND node finds no AND in a's fragment, so
      // the result reads roughly AND ( (a) OR (b) ) AND (c) once resolveParams turns the leading
      // OR into AND.
      if (params.size() > 0) {
        String topOpStr = getLogicalOperator(c.getOperator());
        ResolvedQueryParam p = params.get(0);
        if (p.getQueryString().contains(topOpStr)) {
          String queryString =
            p.getQueryString().replaceFirst(topOpStr,
                                            topOpStr + " ( ");
          p.setQueryString(queryString);
          
          leftBracketAdded = true;
        }
      }
    
      // Right-subtree positions begin after the left subtree's placeholders.
      position += params.size();

      int rightStart = params.size();
      if (c.getSecondArgument() instanceof SearchCriteria) {
        params.addAll(processCriteria((SearchCriteria) c.getSecondArgument(),
                                      c.getOperator(), map,
                                      udfFieldNames,
                                      udfToColumnNameMap,
                                      position));

      }
      // A right subtree joins the left one with this node's operator, not with its own.
      if (rightStart > 0 && params.size() > rightStart) {
        ResolvedQueryParam p = params.get(rightStart);
        p.setQueryString(p.getQueryString().replaceFirst("^ (AND|OR) ", getLogicalOperator(c.getOperator())));
      }

      if (params.size() > 0 && leftBracketAdded)  {
        ResolvedQueryParam p = params.get(params.size() - 1);
        String queryString = p.getQueryString() + " ) ";
        p.setQueryString(queryString);
      }
    
      // A node with a subtree does not read this value again; for a leaf the list is still empty
      // here, so the position passed to processCondition is unchanged.
      position += params.size();

      if (!(c.getFirstArgument() instanceof SearchCriteria) &&
          !(c.getSecondArgument() instanceof SearchCriteria)) {
        SearchCriteria c1 = c;
        String filterName = (String) c.getFirstArgument();
        // For the percent-complete filter a String value is parsed to a Long so it compares
        // numerically; text that does not parse is logged at INFO and used as given.
        if(filterName != null && filterName.equals(UserCertificationFilters.PERCENT_COMPLETE.getId())){
          //Check if argument is String and convert to long, else continue
          Object scVal2 = c.getSecondArgument();
          if(scVal2 instanceof String){
            String scValStr = (String) c.getSecondArgument();
            try{
              Long scVal = Long.parseLong(scValStr.trim());
            c1 = new SearchCriteria(c.getFirstArgument(), scVal, c.getOperator());
            }catch(NumberFormatException nfe){
              logger.info("Could not parse string as Long during processing of SearchCriteria. Critera: " + filterName + " String: " + scValStr.trim());
            }
          }
        }
        params.addAll(processCondition(c1, topOp, map,
                                       udfFieldNames,
                                       udfToColumnNameMap,
                                       position));
      }
    
      return params;
    
    }

    /**
     * Turns one leaf into fragments. A filter with no resolver that is not a UDF field yields an
     * empty list, so an unknown field drops out of the query.
     */
    private static List<ResolvedQueryParam>
    processCondition(SearchCriteria c, SearchCriteria.Operator topOp,
                    Map<String, QueryParam> map,
                    List<String> udfFieldNames,
                    Map<String, String> udfToColumnNameMap,
                    int position) {
    
      List<ResolvedQueryParam> list =
        new ArrayList<ResolvedQueryParam>();
      String filterName = (String) c.getFirstArgument();
      QueryParam qp = map.get(filterName);
      String operator = getSQLOperator(c.getOperator());
      String prefixOperator = getLogicalOperator(topOp);

      if (qp == null && (udfFieldNames == null || !udfFieldNames.contains(filterName))) {
        return list;
      }
    
      Object value = c.getSecondArgument();

      // The marker operators from getSQLOperator become LIKE or NOT LIKE with % placed by type,
      // after any * in the value is turned into %. Example: BEGINS_WITH on jo*n binds jo%n%, and
      // CONTAINS on ab binds %ab%.
      if (operator.equals("s%")) {
        value = replaceWildCardCharacters((String) value) + "%";
        operator = " LIKE ";
      }
      else if (operator.equals("%s")) {
        value = "%" + replaceWildCardCharacters((String) value);
        operator = " LIKE ";
      }
      else if (operator.equals("%")) {
        value = "%" + replaceWildCardCharacters((String) value) + "%";
        operator = " LIKE ";
      }
      else if (operator.equals("!%")) {
        value = "%" + replaceWildCardCharacters((String) value) + "%";
        operator = " NOT LIKE ";
      }
      // An EQUAL value that ends in "*" matches by its beginning: ResolvedQueryParam binds that "*"
      // as "%".
      else if (operator.equals(" = ") && value instanceof String && ((String) value).endsWith("*")) {
        operator = " LIKE ";
      }
    
      // The UDF pair sits inside one parenthesis preceded by the parent's connector: the field
      // name binds at position p against the attribute-key column, and the value binds at p+1
      // against the upper-cased attribute-value column.
      if (udfFieldNames != null && udfFieldNames.contains(filterName)) {
      
        //Check for filterName in the UDF list. If it is, then we want to add the
        //column name restriction first, then the value restriction.
        QueryParam qp1 = new QueryParam(filterName, "", false, false);
        qp1.setQueryString(prefixOperator + " ( " + udfToColumnNameMap.get(DaoQueries.UDF_ATTR_KEY) + " = "+ " ? ");
        ResolvedQueryParam rp = new ResolvedQueryParam(qp1, filterName, position++);
        list.add(rp);
        QueryParam qp2 = new QueryParam(filterName, "", false, false);
        qp2.setQueryString(" AND UPPER(" + udfToColumnNameMap.get(DaoQueries.UDF_ATTR_VALUE_KEY) + ") " + operator +
                             " UPPER(?) )");
        ResolvedQueryParam rp2 =
          new ResolvedQueryParam(qp2, value, position);
        list.add(rp2);

      } else if (filterName.equals("ANY_ATTRIBUTE")) {
      
        // ANY_ATTRIBUTE expands to one fragment per entry of DaoQueries.ANY_ATTRIBUTE_PARAMS, each
        // with the same operator and value at its own position. The first gets an opening
        // parenthesis after its connector and the last a closing one, so the group reads as one
        // term.
        int start = list.size();
        for (QueryParam aqp: DaoQueries.ANY_ATTRIBUTE_PARAMS) {
        
          QueryParam qp1 =
            new QueryParam(aqp.getParameter(),
                           aqp.getQueryString(),
                           aqp.getTypeDate(),
                           aqp.getTypeNull());
        
          qp1.setQueryString(prefixOperator + aqp.getQueryString() + operator +
                               " ? ");
          ResolvedQueryParam rp =
            new ResolvedQueryParam(qp1, value, position++);
          list.add(rp);
        }
      
        if (list.size() > start) {
          ResolvedQueryParam leftMostParam = list.get(start);
          String str =
            leftMostParam.getQueryString().replaceFirst(prefixOperator,
                                                        prefixOperator +
                                                        " ( ");
          leftMostParam.setQueryString(str);
          ResolvedQueryParam rightMostParam =
            list.get(list.size() - 1);
          str = rightMostParam.getQueryString() + " ) ";
          rightMostParam.setQueryString(str);
        }
      }
      else {

        QueryParam qp1 = new QueryParam(qp.getParameter(),
                                        qp.getQueryString(),
                                        qp.getTypeDate(),
                                        qp.getTypeNull());
        //If value is an Integer (or Long) we need to check to see if it is -1. if
        //it is then we must check for null condition in this column as well, if not, add in the
        //original restriction
        if (value != null && ((value instanceof Integer && value.equals(-1)) ||
            (value instanceof Long && value.equals(-1l)) )) {
          
          // With -1 as the value, = becomes is null and <> becomes is not null. The -1 = ? tail
          // keeps one placeholder, and binding -1 there makes it true, so positions stay in step:
          // status EQUAL -1 reads AND ( col is null and -1 = ? ) with -1 bound.
          if (operator != null && operator.equals(" = "))
            operator = " is null and -1 = ? ";
          else if (operator != null && operator.equals(" <> "))
            operator = " is not null and -1 = ? ";
          
          qp1.setQueryString(prefixOperator + " ( " + qp.getQueryString() +
                               operator + " ) ");
          qp1.setTypeNull(true);
        }
        else {
          
          String rhs = null;
          
          // String values compare against UPPER(?); when the resolver fragment holds no =, the
          // column is also wrapped in UPPER, making the match case-insensitive, while fragments
          // containing = keep their text as given.
          if (value instanceof String) {
            rhs = "UPPER(?)";
          } else
            rhs = "?";
          
          if (qp.getQueryString() != null &&
              !qp.getQueryString().contains("=") && value instanceof String) {
            qp1.setQueryString(prefixOperator + " ( UPPER( " +
                               qp.getQueryString() + ") " +
                               operator + " " + rhs + " )");
          }
          else {
            qp1.setQueryString(prefixOperator + " (" + qp.getQueryString() +
                               operator + " " + rhs + " )");
          }
          qp1.setTypeNull(false);
        }
        ResolvedQueryParam rp =
          new ResolvedQueryParam(qp1, value, position);
        // The null flag travels to the ResolvedQueryParam so prepareQueryWithParams does not
        // append a second ?.
        if (qp1.getTypeNull() != null &&
            qp1.getTypeNull().equals(Boolean.TRUE))
          rp.setTypeNull(true);
        list.add(rp);
      }
    
      return list;
    }


    /**
     * Maps the user-facing * wildcard to SQL %; null passes through.
     */
    private static String replaceWildCardCharacters(String value) {
      if(value != null){
        value = value.replace('*', '%');
      }
      return value;
    }

    /**
     * BEGINS_WITH, ENDS_WITH, CONTAINS and DOES_NOT_CONTAIN return marker strings rather than SQL,
     * which processCondition replaces with LIKE or NOT LIKE and a padded value. Any operator
     * without a case here, such as AND, yields =.
     */
    private static String getSQLOperator(SearchCriteria.Operator operator) {
    
      String op = " = ";
      switch(operator){
        case BEGINS_WITH:
          op = "s%";
          break;
        case ENDS_WITH:
          op = "%s";
          break;
        case EQUAL:
          op = " = ";
          break;
        case NOT_EQUAL:
          op = " <> ";
          break;
        case LESS_THAN:
          op = " < ";
          break;
        case LESS_EQUAL:
          op = " <= ";
          break;
        case GREATER_THAN:
          op = " > ";
          break;
        case GREATER_EQUAL:
          op = " >= ";
          break;
        case CONTAINS:
          op = "%";
          break;
        case DOES_NOT_CONTAIN:
          op = "!%";
          break;
      }
    
      return op;
    }

    /**
     * Only AND maps to AND; every other operator, including the comparison operators found on
     * leaves, maps to OR.
     */
    private static String getLogicalOperator(SearchCriteria.Operator topOp) {
    
      String op = " OR ";
    
      if (topOp.equals(SearchCriteria.Operator.AND)) {
        op = " AND ";
      }
    
      return op;
    }
    
  /**
   * Collects UDF leaves from the whole tree as field name to value plus %, so dept = Sales gives
   * Sales%. If a field appears twice, the later leaf in left-to-right order wins, since the right
   * subtree is merged after the left.
   */
  @SuppressWarnings({"unchecked", "rawtypes","unused"}) //checkstyle:disable
    public static Map<String, Object>
    getUDFsFromSearchCriteria(SearchCriteria sc, List<String> udfFieldNames) {

      Map<String, Object> udfMap = new HashMap<String, Object>();

      if (sc != null) {

        if (sc.getFirstArgument() instanceof SearchCriteria) {
          udfMap.putAll(getUDFsFromSearchCriteria((SearchCriteria) sc.getFirstArgument(),
                                                  udfFieldNames));
        }

        if (sc.getSecondArgument() instanceof SearchCriteria) {
          udfMap.putAll(getUDFsFromSearchCriteria((SearchCriteria) sc.getSecondArgument(),
                                                  udfFieldNames));
        }

        if (!(sc.getFirstArgument() instanceof SearchCriteria) &&
            !(sc.getSecondArgument() instanceof SearchCriteria)) {

          String fieldName = (String) sc.getFirstArgument();

          if (udfFieldNames != null && udfFieldNames.contains(fieldName)) {
            String value = (String) sc.getSecondArgument() + "%";
            udfMap.put(fieldName, value);
          }
        }
      }

      return udfMap;
    }

  /**
   * Appends fixed params first, then criteria fragments, numbering them after whatever
   * resolvedQueryParams already holds, and adds all of them to that list for later binding. udfMap
   * contributes only its keys, which mark the criteria fields treated as UDFs.
   */
  public static String getQueryString(String queryStr,
                                      Map<String, Object> fixedParams, 
                                      Map<String, QueryParam> fixedParamResolverMap,
                                      SearchCriteria sc,
                                      Map<String, QueryParam> paramResolverMap,
                                      List<ResolvedQueryParam> resolvedQueryParams,
                                      Map<String, Object> udfMap, 
                                      Map<String, String> udfToColumnNameMap) {
    
      if (resolvedQueryParams == null) {
        resolvedQueryParams = new ArrayList<ResolvedQueryParam>();
      }
    
      List<String> udfFieldNames = new ArrayList<String>();
      if (udfMap != null) {
        udfFieldNames.addAll(udfMap.keySet());
      }
    
      List<ResolvedQueryParam> newlyResolvedParams =
        new ArrayList<ResolvedQueryParam>();
      StringBuilder builder = new StringBuilder();
      builder.append(queryStr);

      int position = resolvedQueryParams.size() + 1;

      if(fixedParams != null && !fixedParams.isEmpty()){
        for(String key : fixedParams.keySet()){
          QueryParam p = fixedParamResolverMap.get(key);
          ResolvedQueryParam rp =
              new ResolvedQueryParam(p,
                                     fixedParams.get(key),
                                     position++);
          newlyResolvedParams.add(rp);
        }
      }

      // resolveParams starts at its length argument plus one, so passing position - 1 continues
      // where the fixed params stopped. Example: 2 existing params and 1 fixed param put the fixed
      // one at 3 and the first criteria placeholder at 4.
      newlyResolvedParams.addAll(resolveParams(sc, position - 1,
                                               udfFieldNames,
                                               udfToColumnNameMap,
                                               paramResolverMap));
    
      for (ResolvedQueryParam r: newlyResolvedParams) {
        builder.append(r.getQueryString() + " \n");
      }
    
      resolvedQueryParams.addAll(newlyResolvedParams);
    
      return builder.toString();
    }

    /**
     * Returns a single space when there is no sort attribute or it has no mapping, so the result
     * can be concatenated without a check; sortOrder 0 means asc, anything else desc.
     */
    public static String getSortClause(String sortAttribute, int sortOrder, Map<String, QueryParam> sortableAttributeMap) {

      String sortClause = " ";

      if(sortAttribute != null){
        QueryParam qp = sortableAttributeMap.get(sortAttribute);
        if(qp != null && qp.getQueryString() != null){
          String sortOrderStr = ((sortOrder == 0) ? " asc " : " desc ");
          sortClause = " order by " + qp.getQueryString() + sortOrderStr;
        }
      }

      return sortClause;
    }

    /**
     * Searches depth-first, left before right, and returns the Integer value of the first
     * CONTENT_TYPE leaf. A null criteria yields 0, while a tree with no such leaf yields null, so
     * callers must tell these apart.
     */
    @SuppressWarnings("unchecked") //NOPMD
    public static Integer getContentTypeFromCriteria(SearchCriteria sc) {
      Integer contentType = null;
    
      if(sc == null){
        contentType = 0;
        return contentType;
      }

      if(sc != null){
        if(sc.getFirstArgument() instanceof SearchCriteria){
          contentType = getContentTypeFromCriteria((SearchCriteria) sc.getFirstArgument());
        }
      
        if(contentType == null){
          if(sc.getSecondArgument() instanceof SearchCriteria){
            contentType = getContentTypeFromCriteria((SearchCriteria) sc.getSecondArgument());
          }
        }
      
        if(contentType == null && !(sc.getFirstArgument() instanceof SearchCriteria) &&
                                  !(sc.getSecondArgument() instanceof SearchCriteria)){
    
          String fieldName = (String) sc.getFirstArgument();
          if(fieldName != null && fieldName.equalsIgnoreCase(UserCertificationFilters.CONTENT_TYPE.getId())){
            contentType = (Integer) sc.getSecondArgument();
          }
        }
      }

      return contentType;
    }

  /**
   * Returns true, allowing the lite query, when there are no UDF values or no criteria, or when
   * every criteria field is a key of USER_SNAPSHOT_FILTER_MAP; a single field outside that map
   * makes it false.
   */
  public static boolean checkUseLiteQueryForUserUDF(SearchCriteria sc, Map<String, Object> udfMap){
    boolean liteQueryBufFieldsOnly = true;

    if(udfMap == null || udfMap.isEmpty() || sc == null || (sc != null && sc.getFirstArgument() == null
        && sc.getSecondArgument() == null)){
      //NO UDF search criteria used
      liteQueryBufFieldsOnly = true;
    }else{
      List<String> scList = getSearchCriteriaList(sc);
      for(String scItem : scList){
        if(!DaoQueries.USER_SNAPSHOT_FILTER_MAP.keySet().contains(scItem)){
          liteQueryBufFieldsOnly = false;
          break;
        }
      }
    }

    return liteQueryBufFieldsOnly;
  }

  /**
   * Lists leaf field names left to right, so (a OR b) AND c gives [a, b, c]; sc must not be null.
   */
  @SuppressWarnings("unchecked") //NOPMD
  public static List<String> getSearchCriteriaList(SearchCriteria sc){
    List<String> scList = new ArrayList<String>();

    if (sc.getFirstArgument() instanceof SearchCriteria) {
        scList.addAll(getSearchCriteriaList((SearchCriteria) sc.getFirstArgument()));
      }

      if (sc.getSecondArgument() instanceof SearchCriteria) {
        scList.addAll(getSearchCriteriaList((SearchCriteria) sc.getSecondArgument()));
      }

  if (!(sc.getFirstArgument() instanceof SearchCriteria)
      && !(sc.getSecondArgument() instanceof SearchCriteria)) {
    scList.add((String)sc.getFirstArgument());
  }

    return scList;
  }

  /**
   * Builds colName IN (...) with one ? per entity, starting a new IN group after every 1000
   * placeholders and joining groups with OR, so 2500 entities give groups of 1000, 1000 and 500.
   * Because the groups are ORed, a caller combining the result with AND should wrap it in
   * parentheses. Zero or fewer entities give an empty string.
   */
  static String getInClause(int numEntities, String colName){

    if(numEntities <= 0){
      return "";
    }

    StringBuilder sb = new StringBuilder();
    sb.append(colName);
    sb.append(" IN ");
    sb.append(" ( ");

    for (int i = 1; i <= numEntities; i++) {
      sb.append("?");

      // No comma follows a group's thousandth ? or the last one; the final group's closing
      // parenthesis is added after the loop.
      if (i % 1000 != 0 && (i != numEntities)) {
        sb.append(",");
      }
      if(i % 1000 == 0 && i < numEntities){
        sb.append(" ) ");
        sb.append(" OR ");
        sb.append(colName);
        sb.append(" IN ");
        sb.append(" ( ");
      }
    }
    sb.append(" ) ");

    return sb.toString();
  }
}
