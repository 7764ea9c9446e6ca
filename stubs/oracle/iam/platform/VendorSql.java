// Stand-in for the host's vendor database: the parts of its SQL that the platform's embedded database takes in another form.
package oracle.iam.platform;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The vendor's statements that the embedded database refuses, carried out as the vendor's database
 * would: its numbered binds (:1), a bind in a select list, a collection bound as an array and read as a
 * table (TABLE(?) tab, whose one column is COLUMN_VALUE), and a hierarchical query of one table
 * (START WITH ... CONNECT BY [NOCYCLE] ... PRIOR ... [ORDER BY LEVEL]) as a recursive query.
 */
final class VendorSql {

    private static final Pattern BIND = Pattern.compile("'[^']*'|(?<![:\\w]):\\d+");

    private static final Pattern SELECTED_BIND = Pattern.compile("(?i)(?<!\\()\\?(\\s+AS\\s+\\w+)");

    private static final Pattern COLLECTION = Pattern.compile("(?i)\\bTABLE\\s*\\(\\s*\\?\\s*\\)\\s+(?!WHERE\\b)(\\w+)");

    private static final Pattern HIERARCHY = Pattern.compile("(?is)SELECT\\s+((?:(?!\\bSELECT\\b|\\bFROM\\b).)+?)\\s+FROM\\s+(\\w+)"
        + "(?:\\s+(?!START\\b)(\\w+))?\\s+START\\s+WITH\\s+(.+?)\\s*CONNECT\\s+BY\\s+(NOCYCLE\\s+)?(PRIOR\\s+)?([\\w.]+)\\s*=\\s*"
        + "(PRIOR\\s+)?([\\w.]+)(\\s+ORDER\\s+BY\\s+LEVEL\\b)?");

    private VendorSql() {
    }

    static String of(Connection connection, String sql) throws SQLException {
        StringBuffer out = new StringBuffer();
        Matcher bind = BIND.matcher(sql);
        while (bind.find()) {
            bind.appendReplacement(out, bind.group().startsWith("'") ? Matcher.quoteReplacement(bind.group()) : "? ");
        }
        sql = SELECTED_BIND.matcher(bind.appendTail(out).toString()).replaceAll("CAST(? AS VARCHAR)$1");
        sql = COLLECTION.matcher(sql).replaceAll("UNNEST(?) $1(COLUMN_VALUE)");
        Matcher hierarchy = HIERARCHY.matcher(sql);
        if (!sql.toUpperCase().contains("CONNECT")) {
            return sql;
        }
        out = new StringBuffer();
        for (int n = 1; hierarchy.find(); n++) {
            hierarchy.appendReplacement(out, Matcher.quoteReplacement(recursive(connection, hierarchy, "H" + n + "_")));
        }
        return hierarchy.appendTail(out).toString();
    }

    /**
     * The hierarchical query as a recursive one: its start rows at level 1, then each row whose column
     * equals the PRIOR column of a row of the level before; a row whose key the path above it holds
     * is left out, so a cycle ends.
     */
    private static String recursive(Connection connection, Matcher q, String name) throws SQLException {
        String table = q.group(2);
        String alias = q.group(3) == null ? table : q.group(3);
        boolean priorFirst = q.group(6) != null;
        String prior = column(priorFirst ? q.group(7) : q.group(9));
        String current = column(priorFirst ? q.group(9) : q.group(7));
        List<String> columns = new ArrayList<String>();
        ResultSet rs = connection.getMetaData().getColumns(null, connection.getSchema(), table.toUpperCase(), null);
        try {
            while (rs.next()) {
                columns.add(rs.getString("COLUMN_NAME"));
            }
        } finally {
            rs.close();
        }
        StringBuilder list = new StringBuilder();
        StringBuilder next = new StringBuilder();
        for (String c : columns) {
            list.append(c).append(", ");
            next.append("T_.").append(c).append(", ");
        }
        // Every cycle is cut here, with NOCYCLE or without it. Given a loop without NOCYCLE, the
        // vendor's database fails the query with an error instead.
        return "WITH RECURSIVE " + name + "(" + list + "LEVEL_, PATH_) AS (SELECT " + list + "1, CAST('/' || " + current
            + " || '/' AS VARCHAR) FROM " + table + " " + alias + " WHERE " + q.group(4) + " UNION ALL SELECT " + next + "P_.LEVEL_ + 1, P_.PATH_ || T_."
            + current + " || '/' FROM " + name + " P_, " + table + " T_ WHERE T_." + current + " = P_." + prior
            + " AND P_.PATH_ NOT LIKE '%/' || T_." + current + " || '/%') SELECT " + q.group(1) + " FROM " + name + " " + alias
            + (q.group(10) == null ? "" : " ORDER BY LEVEL_");
    }

    private static String column(String name) {
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
