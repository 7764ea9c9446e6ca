// Stand-in for the host platform's SearchRule: search criteria with a search base and depth.
package oracle.iam.platform.entitymgr.vo;

/**
 * A search rule: search criteria with the search base and the depth a directory search runs at.
 */
public class SearchRule extends SearchCriteria {

    private static final long serialVersionUID = 1L;

    /**
     * How deep below the search base a search looks.
     */
    public enum SearchDepth {
        OBJECT_SCOPE, ONELEVEL_SCOPE, SUBTREE_SCOPE
    }

    private String searchBase;
    private SearchDepth searchDepth;

    public SearchRule(Object firstArgument, Object secondArgument, Operator operator) {
        super(firstArgument, secondArgument, operator);
    }

    public SearchRule(Object firstArgument, Object secondArgument, Operator operator, String searchBase,
            SearchDepth searchDepth) {
        super(firstArgument, secondArgument, operator);
        this.searchBase = searchBase;
        this.searchDepth = searchDepth;
    }

    public String getSearchBase() {
        return searchBase;
    }

    public void setSearchBase(String searchBase) {
        this.searchBase = searchBase;
    }

    public SearchDepth getSearchDepth() {
        return searchDepth;
    }

    public void setSearchDepth(SearchDepth searchDepth) {
        this.searchDepth = searchDepth;
    }
}
