package oracle.iam.certification.dao.jpa;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchCriteria.Operator;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The filters that the certification searches add to their queries from a search criteria tree:
 * wildcards, "no value", unknown filters and the grouping of OR'd conditions.
 */
public class DaoUtilsTest {

    @Test
    public void aCriteriaTreeFiltersAsItReads() {
        // The table lives on the platform's non-XA data source and is created only if absent.
        JdbcTemplate jdbc = new JdbcTemplate(Platform.getNonXADataSource());
        jdbc.execute("CREATE TABLE IF NOT EXISTS DAO_UTILS_USR (LOGIN VARCHAR(32), RISK NUMBER(10))");
        jdbc.update("INSERT INTO DAO_UTILS_USR VALUES ('john', NULL), ('jon', 5), ('johan', 3), ('ann', NULL), ('JOAN', 3)");
        Map<String, QueryParam> filters = new HashMap<String, QueryParam>();
        // Filter names map to column expressions. Criteria on any other name, like "title", are
        // dropped.
        filters.put("login", new QueryParam("login", " LOGIN "));
        filters.put("risk", new QueryParam("risk", " RISK "));
        // login begins with jo*n, and (no risk, or risk 3, or a filter the query doesn't know)
        SearchCriteria risk = new SearchCriteria(new SearchCriteria("risk", -1, Operator.EQUAL),
            new SearchCriteria(new SearchCriteria("risk", 3, Operator.EQUAL), new SearchCriteria("title", "x", Operator.EQUAL),
                Operator.OR), Operator.OR);
        // "jo*n" with * as a wildcard matches john, jon, johan and JOAN, regardless of case. Risk
        // -1 means no value and keeps john, and risk 3 keeps johan and JOAN. jon, at risk 5, is
        // left out, which holds only if the OR'd risk terms are grouped.
        SearchCriteria criteria = new SearchCriteria(new SearchCriteria("login", "jo*n", Operator.BEGINS_WITH), risk, Operator.AND);
        List<ResolvedQueryParam> params = new ArrayList<ResolvedQueryParam>();
        String sql = DaoUtils.getQueryString("SELECT LOGIN FROM DAO_UTILS_USR WHERE 1=1 ", null, null, criteria, filters, params,
            null, null);
        Object[] values = new Object[params.size()];
        for (ResolvedQueryParam param : params) {
            // Positions are one-based and follow the order of the placeholders in the text.
            values[param.getPosition() - 1] = param.getValue();
        }
        assertEquals(Arrays.asList("JOAN", "johan", "john"), jdbc.queryForList(sql + " ORDER BY LOGIN", String.class, values));
    }
}
