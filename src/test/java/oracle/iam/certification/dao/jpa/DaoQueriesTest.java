/*
 * Checks query constants held in DaoQueries, and the named-parameter maps that go with them,
 * through DaoUtils.getQueryString, and runs one update against an in-memory database.
 * getQueryString takes the query, fixed values with their parameter map, a search criteria tree
 * with its filter map, and a list that it fills with the resolved binds. The tests compare the
 * count of ? placeholders before and after, and the values bound.
 */
package oracle.iam.certification.dao.jpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.junit.Test;

/**
 * The certification queries that the static initializer builds: the task forms bind what their
 * callers hand them, a search filters on the user columns it names, the task-free forms don't
 * name the task table, and a reassignment moves the items of one phase only.
 */
public class DaoQueriesTest {

    private static int placeholders(String query) {
        // Counts ? characters by the length lost when they are removed, so a ? inside a string
        // literal counts too.
        return query.length() - query.replace("?", "").length();
    }

    /** Builds the query as the DAOs do: the fixed values of the map, then no filters. */
    private static void assertBindsEachValue(String query, Map<String, QueryParam> fixedMap, String... keys) {
        Map<String, Object> fixed = new HashMap<String, Object>();
        for (String key : keys) {
            // taskUid gets a String value and every other key the Long 7.
            fixed.put(key, key.equals("taskUid") ? "task-1" : (Object) 7L);
        }
        List<ResolvedQueryParam> bound = new ArrayList<ResolvedQueryParam>();
        // With no search criteria and an empty filter map, only the fixed values produce binds.
        String sql = DaoUtils.getQueryString(query, fixed, fixedMap, null, new HashMap<String, QueryParam>(), bound, null, null);
        assertEquals(query, keys.length, bound.size());
        // Each key must add exactly one ? to the query; with three keys, for example, the SQL
        // holds three more than the template.
        assertEquals(query, placeholders(query) + keys.length, placeholders(sql));
    }

    @Test
    public void theTaskFormsBindTheCertificationTheItemAndTheTask() {
        assertBindsEachValue(DaoQueries.FLAT_BY_ROLE_AND_TASK_UID, DaoQueries.FLAT_PREDEF_ROLE_MAP_NEW, "certificationId", "userId", "taskUid");
        assertBindsEachValue(DaoQueries.FLAT_BY_ACCOUNT_ATTRS_AND_TASK_UID_LITE, DaoQueries.FLAT_PREDEF_ACCOUNT_ATTR_MAP_NEW, "certificationId", "taskUid");
        assertBindsEachValue(DaoQueries.GET_IDCACCOUNTS_FLAT_BY_ENDPOINT_AND_TASK_UID, DaoQueries.FLAT_PREDEF_APP_INSTANCE_ACCOUNT_MAP,
                             "certificationId", "parentEntityId", "taskUid");
        assertBindsEachValue(DaoQueries.QUERY_GET_ENT_DEF_PH2PG2_TASKUID, DaoQueries.PREDEF_ENT_DEF_MAP_PH2PG2_NEW,
                             "certificationId", "entDefnId", "taskUid", "entityType");
        assertBindsEachValue(DaoQueries.QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_APP_INSTANCES_WITH_TASK_UID, DaoQueries.FLAT_PREDEF_ACCOUNT_MAP_NEW,
                             "certificationId", "taskUid");
    }

    @Test
    public void aUserSearchFiltersOnTheColumnsItNamesAndIgnoresOtherNames() {
        SearchCriteria byLogin = new SearchCriteria("userName", "jdo", SearchCriteria.Operator.BEGINS_WITH);
        // shoeSize has no entry in the filter map, so it must add neither a bind nor a
        // placeholder.
        SearchCriteria search = new SearchCriteria(byLogin, new SearchCriteria("shoeSize", "9", SearchCriteria.Operator.EQUAL),
                                                   SearchCriteria.Operator.AND);
        List<ResolvedQueryParam> bound = new ArrayList<ResolvedQueryParam>();
        // The base query is empty, so the returned SQL is only the filter text.
        String sql = DaoUtils.getQueryString("", null, null, search, DaoQueries.IDC_USER_ATTRIBUTE_FILTER_MAP_NEW, bound, null, null);
        assertEquals(1, bound.size());
        // BEGINS_WITH turns jdo into the bound value jdo%.
        assertEquals("jdo%", bound.get(0).getValue());
        assertEquals(1, placeholders(sql));
        // Whitespace is stripped before comparing, so the check holds whatever spacing the filter
        // map puts around the upper-cased column.
        assertTrue(sql, sql.replaceAll("\\s+", "").contains("UPPER(CERTS_USER.USERNAME)LIKEUPPER(?)"));
    }

    @Test
    public void theTaskFreeSecondPhaseFormsReadTheLastActionFromTheDecisionRow() {
        String[] queries = { DaoQueries.QUERY_GET_IDC_ROLE_MEMBERS_PH2PG2, DaoQueries.QUERY_GET_IDC_ROLE_MEMBERS_PH2PG2_WITH_UDF,
                             DaoQueries.QUERY_GET_IDC_ROLE_MEMBERS_COUNT_PH2PG2_WITH_UDF, DaoQueries.QUERY_GET_APP_INSTANCE_ACCOUNTS_PH2PG2_WITH_UDF,
                             DaoQueries.QUERY_GET_APP_INSTANCE_ACCOUNTS_COUNT_PH2PG2, DaoQueries.QUERY_GET_ENT_DEF_PH2PG2_WITH_UDF,
                             DaoQueries.QUERY_GET_ENT_DEF_COUNT_PH2PG2 };
        for (String query : queries) {
            // None of these phase-two queries may name CERT_TASK_ACTION, in any letter case.
            assertFalse(query, query.toUpperCase().contains("CERT_TASK_ACTION"));
            // Rejects a comma followed only by whitespace before WHERE, a leftover list entry;
            // (?s) lets the dot match across newlines.
            assertFalse(query, query.matches("(?s).*,\\s*WHERE.*"));
        }
    }

    @Test
    public void aReassignmentMovesTheActionsOfTheItemAndItsChildrenInTheirPhaseOnly() throws Exception {
        // An in-memory database with its own name, opened in the compatibility mode given in the
        // URL.
        Connection db = DriverManager.getConnection("jdbc:h2:mem:certdaoqueries;MODE=Oracle");
        Statement ddl = db.createStatement();
        ddl.execute("CREATE TABLE CERT_TASK_ACTION (ENTITY_ID NUMBER, ENTITY_TYPE NUMBER, TASK_UID VARCHAR(40), CERT_STATE NUMBER,"
                    + " REVIEWER_ID NUMBER, REVIEWER_TYPE NUMBER, ACTION NUMBER, PARENT_ENTITY_ID NUMBER, PARENT_ENTITY_TYPE NUMBER)");
        // The entity type numbers come from the enum keys, so the rows hold the same values the
        // query compares.
        int role = EntityType.ROLE.key();
        // the role, its two members (one already decided), another role, and the role in phase 2
        ddl.execute("INSERT INTO CERT_TASK_ACTION VALUES (1, " + role + ", 'old', 11, 5, 1, NULL, NULL, NULL), (11, "
                    + EntityType.ROLE_USER.key() + ", 'old', 11, 5, 1, NULL, 1, " + role + "), (12, " + EntityType.ROLE_USER.key()
                    + ", 'old', 11, 5, 1, 1, 1, " + role + "), (2, " + role + ", 'old', 11, 5, 1, NULL, NULL, NULL), (1, " + role
                    + ", 'p2', 21, 6, 1, NULL, NULL, NULL)");
        PreparedStatement update = db.prepareStatement(DaoQueries.QUERY_UPDATE_PHASE1_TASK_ACTION_REVIEWER_INFO_BY_ENTITIES);
        // Seven binds are set by position. Reviewer 9 and task uid 'new' are what the check below
        // looks for.
        Object[] binds = { 9L, "new", role, 1, role, 1L, 1L };
        for (int i = 0; i < binds.length; i++) {
            update.setObject(i + 1, binds[i]);
        }
        // Three rows move: role 1 and its members 11 and 12 among the 'old' rows, the already
        // decided member included. Role 2 and the 'p2' row of role 1 stay.
        assertEquals(3, update.executeUpdate());
        ResultSet moved = ddl.executeQuery("SELECT ENTITY_ID FROM CERT_TASK_ACTION WHERE TASK_UID = 'new' AND REVIEWER_ID = 9 ORDER BY ENTITY_ID");
        List<Long> ids = new ArrayList<Long>();
        while (moved.next()) {
            ids.add(moved.getLong(1));
        }
        assertEquals("[1, 11, 12]", ids.toString());
        // Closing the only connection lets the in-memory database go away.
        db.close();
    }
}
