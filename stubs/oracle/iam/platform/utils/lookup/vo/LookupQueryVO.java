// Stand-in for the host platform's lookup query (oracle.iam.platform.utils.lookup.vo.LookupQueryVO).
package oracle.iam.platform.utils.lookup.vo;

/**
 * A lookup field's query, as a form defines it.
 */
public class LookupQueryVO extends AbstractLookupQueryVO {

    public LookupQueryVO(String lookupQueryString, String saveFieldName, String displayFieldName) {
        super(lookupQueryString, saveFieldName, displayFieldName);
    }
}
