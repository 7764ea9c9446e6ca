// Stand-in for the host platform's ScopeObligation: an obligation that limits an action to the entities in a scope.
package oracle.iam.platform.authopss.api;

import java.util.List;

import oracle.iam.platform.authopss.vo.Obligation;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * An obligation that limits an action to the entities in a scope.
 */
public class ScopeObligation extends Obligation {

    private static final long serialVersionUID = 1L;

    public ScopeObligation(String name, List<String> values) {
        super(name, values);
    }

    /**
     * The criteria that keep a search to this scope: the scope attribute named like the
     * obligation, in this scope.
     */
    public SearchCriteria getSearchCriteria() {
        return new SearchCriteria(getName(), this, SearchCriteria.Operator.SCOPE);
    }
}
