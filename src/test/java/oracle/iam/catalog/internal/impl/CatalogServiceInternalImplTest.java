/*
 * Seeds three rows in the CATALOG table through a plain connection from the platform's non-XA data
 * source. It then reads them back through the internal catalog service: by entity type and key,
 * and by a search tree with one-based paging and sorting. Finally it checks that a bulk read given
 * no selector fails with its error code.
 */
package oracle.iam.catalog.internal.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.util.List;

import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.internal.api.CatalogServiceInternal;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.CatalogSearchCriteria.SortCriteria;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchCriteria.Operator;

import org.junit.Test;

/**
 * Reading catalog items through the internal catalog service, on the operational database.
 */
public class CatalogServiceInternalImplTest {

    @Test
    public void itemsAreFoundByEntityByCriteriaAndPageAndABulkReadNeedsASelector() throws Exception {
        // JDBC connections autocommit by default, so the inserted rows are in place for the
        // service after this connection closes.
        Connection con = Platform.getNonXADataSource().getConnection();
        try {
            con.createStatement().execute("CREATE TABLE IF NOT EXISTS CATALOG (CATALOG_ID NUMBER, ENTITY_TYPE VARCHAR(32), "
                    + "ENTITY_KEY VARCHAR(32), ENTITY_NAME VARCHAR(64), ENTITY_DISPLAY_NAME VARCHAR(64), ENTITY_DESCRIPTION VARCHAR(64), "
                    + "CATEGORY VARCHAR(32), AUDIT_OBJECTIVE VARCHAR(64), USER_DEFINED_TAGS VARCHAR(64), CERTIFIER_USER VARCHAR(32), "
                    + "IS_REQUESTABLE VARCHAR(1), IS_DELETED VARCHAR(1), CERTIFIABLE VARCHAR(1), ITEM_RISK NUMBER, "
                    + "RISK_UPDATE_DATE TIMESTAMP, CATALOG_UPDATE TIMESTAMP)");
            con.createStatement().execute("INSERT INTO CATALOG (CATALOG_ID, ENTITY_TYPE, ENTITY_KEY, ENTITY_DISPLAY_NAME, CERTIFIABLE) "
                    + "VALUES (1401, 'ApplicationInstance', '11', 'Mail', '1'), (1402, 'ApplicationInstance', '12', 'Files', '0'), "
                    + "(1403, 'Role', '1413', 'Auditors', '1')");
        } finally {
            con.close();
        }
        CatalogServiceInternal service = Platform.getService(CatalogServiceInternal.class);
        // The entity key is passed as the number 1413, although the ENTITY_KEY column is VARCHAR.
        assertEquals("Auditors", service.getCatalog("Role", 1413).getEntityDisplayName());

        SearchCriteria certifiableInstances = new SearchCriteria(new SearchCriteria("ENTITY_TYPE", "ApplicationInstance",
                Operator.EQUAL), new SearchCriteria("CERTIFIABLE", "1", Operator.EQUAL), Operator.AND);
        // Rows 1 to Integer.MAX_VALUE take every match. Of the two ApplicationInstance rows, only
        // 1401 has CERTIFIABLE '1'.
        List<Catalog> found = service.findCatalogInternal(certifiableInstances, 1, Integer.MAX_VALUE, "CATALOG_ID", null, null);
        assertEquals(1, found.size());
        assertEquals(1401, found.get(0).getId());

        // 14* matches 1401, 1402 and 1403. Sorted descending they are 1403, 1402, 1401, and the
        // one-based range 2 to 2 keeps only 1402.
        found = service.findCatalogInternal(new SearchCriteria("CATALOG_ID", "14*", Operator.EQUAL), 2, 2, "CATALOG_ID",
                SortCriteria.DESCENDING, null);
        assertEquals(1, found.size());
        assertEquals(1402, found.get(0).getId());

        try {
            // All four selectors are null, so the service must refuse with IAM-7130221 rather than
            // return an empty list.
            service.getCatalogItemDetailsInBulkInternal(null, null, null, null);
            fail("a bulk read without ids, keys or types");
        } catch (CatalogException e) {
            assertEquals("IAM-7130221", e.getErrorCode());
        }
    }
}
