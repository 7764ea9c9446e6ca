// Stand-in for the host platform's oracle.iam.platform.utils.vo.Query.
package oracle.iam.platform.utils.vo;

import java.util.ArrayList;

/**
 * A query text with its bound values.
 */
public class Query {
    private String query;
    private ArrayList<String> values;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }
}
