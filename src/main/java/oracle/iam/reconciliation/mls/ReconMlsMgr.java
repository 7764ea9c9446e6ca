package oracle.iam.reconciliation.mls;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.utils.DBAccessTemplate;
import oracle.iam.reconciliation.utils.QueryProcessor;

/**
 * The values by locale of a profile's multi-language attributes, kept in the rows of its
 * multi-language staging table.
 */
public class ReconMlsMgr {

    private final Profile profile;

    public ReconMlsMgr(Profile profile) {
        this.profile = profile;
    }

    /**
     * The rows of the multi-language staging table that have the key values given (such as
     * re_key): each the locale (LOCALE_CODE) and the values of the attributes by their names.
     */
    public List<Map<String, Serializable>> getMLSAttributes(HashMap<String, Long> keys) {
        final TargetAttribute[] attrs = profile.getForm().getMlsTargetAttributes();
        String table = profile.getForm().getMlsStagingTable();
        // WHERE 1 = 1 lets every key add the same AND clause; with no keys, every row is returned.
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table).append(" WHERE 1 = 1");
        for (String key : keys.keySet()) {
            sql.append(" AND ").append(key).append(" = ?");
        }
        // The parameters follow keys.values(), and the clauses follow keySet(); both walk the same
        // unchanged map, so they line up.
        return new DBAccessTemplate().executeQuery(sql.toString(), keys.values().toArray(),
                                                   new QueryProcessor<List<Map<String, Serializable>>>() {
                public List<Map<String, Serializable>> process(ResultSet rs) throws Exception {
                    List<Map<String, Serializable>> rows = new ArrayList<Map<String, Serializable>>();
                    while (rs.next()) {
                        Map<String, Serializable> row = new HashMap<String, Serializable>();
                        row.put("LOCALE_CODE", rs.getString("LOCALE_CODE"));
                        for (TargetAttribute attr : attrs) {
                            // Each value is read by its staging column and stored under the
                            // attribute name; a value that is not Serializable fails the cast.
                            row.put(attr.getName(), (Serializable) rs.getObject(attr.getStagingField().getName()));
                        }
                        rows.add(row);
                    }
                    return rows;
                }
            });
    }
}
