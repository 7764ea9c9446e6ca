package oracle.iam.notification.vo;

/**
 * A notification template found by a search.
 */
public class SearchResult implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
}
