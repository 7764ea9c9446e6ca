// Stand-in for the host platform's lookup query (oracle.iam.platform.utils.lookup.vo.AbstractLookupQueryVO).
package oracle.iam.platform.utils.lookup.vo;

/**
 * The query of a lookup field, with the column whose value is saved and the one that is shown.
 */
public abstract class AbstractLookupQueryVO {

    private final String lookupQueryString;
    private final String saveFieldName;
    private final String displayFieldName;

    protected AbstractLookupQueryVO(String lookupQueryString, String saveFieldName, String displayFieldName) {
        this.lookupQueryString = lookupQueryString;
        this.saveFieldName = saveFieldName;
        this.displayFieldName = displayFieldName;
    }

    public String getLookupQueryString() {
        return lookupQueryString;
    }

    public String getSaveFieldName() {
        return saveFieldName;
    }

    public String getDisplayFieldName() {
        return displayFieldName;
    }
}
