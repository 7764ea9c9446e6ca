package oracle.iam.request.dataset.vo;

import java.io.Serializable;

/**
 * The lookup query of an attribute of a request data set: the query and the fields it shows and saves.
 */
public class LookupQuery implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as text; this class neither parses nor runs the query.
     */
    private String lookupQuery;

    private String displayField;

    /**
     * Both field names are plain strings and are not checked against the query here.
     */
    private String saveField;

    public String getLookupQuery() {
        return lookupQuery;
    }

    public void setLookupQuery(String lookupQuery) {
        this.lookupQuery = lookupQuery;
    }

    public String getDisplayField() {
        return displayField;
    }

    public void setDisplayField(String displayField) {
        this.displayField = displayField;
    }

    public String getSaveField() {
        return saveField;
    }

    public void setSaveField(String saveField) {
        this.saveField = saveField;
    }
}
