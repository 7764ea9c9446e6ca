/*
 * Calls StringType.getWhereClause with a column, a value and an operator, then checks both the SQL
 * fragment it returns and the bind values it appends to the shared binds list. Each appended entry
 * is a map keyed by the data type, so bound(i) reads the value that the i-th placeholder gets.
 */
package oracle.iam.catalog.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria.Operator;

import org.junit.Test;

/**
 * The SQL that a catalog search makes of a condition on a string column.
 */
public class StringTypeTest {

    private final StringType type = new StringType();

    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty list.
     */
    private final List<HashMap<DataType, Object>> binds = new ArrayList<HashMap<DataType, Object>>();

    private Object bound(int index) {
        return binds.get(index).get(type);
    }

    @Test
    public void equalIgnoresCaseExceptOnFlagAndOwnerColumns() throws Exception {
        assertEquals("upper(ENTITY_NAME) = upper(?)", type.getWhereClause("ENTITY_NAME", "Payroll", Operator.EQUAL, binds));
        assertEquals("ENTITY_TYPE = ?", type.getWhereClause("ENTITY_TYPE", "Role", Operator.EQUAL, binds));
        assertEquals("ENTITY_TYPE like ?", type.getWhereClause("ENTITY_TYPE", "Ro", Operator.BEGINS_WITH, binds));
        // One bind per clause, three in all; bound(1) holds Role and isn't checked.
        assertEquals(3, binds.size());
        assertEquals("Payroll", bound(0));
        // BEGINS_WITH adds the % to the bound value, not to the SQL.
        assertEquals("Ro%", bound(2));
    }

    @Test
    public void inGivesOneTermPerCommaSeparatedValue() throws Exception {
        String sql = type.getWhereClause("ENTITY_NAME", "a,b", Operator.IN, binds);
        // Two comma-separated values give two parenthesized terms joined by OR, each with its own
        // placeholder.
        assertEquals("( (upper(ENTITY_NAME) IN upper (?)) OR  (upper(ENTITY_NAME) IN upper (?)))", sql);
        assertEquals("a", bound(0));
        assertEquals("b", bound(1));
    }

    @Test
    public void tagsBecomeAnEscapedPrefixTextQuery() throws Exception {
        assertEquals(" CONTAINS(TAGS,?)>0    ", type.getWhereClause("TAGS", "*a.b*", Operator.EQUAL, binds));
        // The leading * is dropped, the dot is escaped with a backslash, and the trailing * stays
        // as a prefix wildcard inside the text query.
        assertEquals("<query> <textquery grammar=\"CTXCAT\">a\\.b*</textquery></query>", bound(0));
        // A bare * on TAGS gives an empty clause and binds nothing, so the size stays at the one
        // bind from the line above.
        assertEquals("", type.getWhereClause("TAGS", "*", Operator.EQUAL, binds));
        assertEquals(1, binds.size());
    }

    @Test
    public void otherOperatorsAreRejected() {
        try {
            type.getWhereClause("ENTITY_NAME", "x", Operator.CONTAINS, binds);
            fail();
        } catch (CatalogException e) {
            assertEquals("IAM-7130127", e.getErrorCode());
            // The rejection comes before anything is appended to binds.
            assertTrue(binds.isEmpty());
        }
    }
}
