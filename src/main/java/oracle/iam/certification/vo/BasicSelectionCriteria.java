/*
 * Carries the choice of users or roles for a certification in a serializable bean, either as a
 * list of ids or as a search. The nested SearchFilter wraps a SearchCriteria, and the outer class
 * also holds a SearchCriteria of its own, so a selection can carry a search in two places. The
 * setters store references as given, without checks.
 */
package oracle.iam.certification.vo;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import java.util.List;
import java.io.Serializable;

/**
 * BasicSelectionCriteria.
 */
public class BasicSelectionCriteria implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The search that picks the users or roles of a selection.
     */
    public static class SearchFilter implements Serializable {

        private static final long serialVersionUID = 1L;

        private SearchCriteria searchCriteria;

        public SearchCriteria getSearchCriteria() {
            return searchCriteria;
        }

        public void setSearchCriteria(SearchCriteria searchCriteria) {
            this.searchCriteria = searchCriteria;
        }
    }

    /**
     * Boxed, so it reads null until set.
     */
    private Integer criteriaType;

    private Integer searchType;

    /**
     * The list is stored and returned as the same object, so changes a caller makes to it after
     * setIds show through getIds.
     */
    private List<Long> ids;

    private SearchFilter searchFilter;

    private SearchCriteria searchCriteria;

    public Integer getCriteriaType() {
        return criteriaType;
    }

    public void setCriteriaType(Integer criteriaType) {
        this.criteriaType = criteriaType;
    }

    public Integer getSearchType() {
        return searchType;
    }

    public void setSearchType(Integer searchType) {
        this.searchType = searchType;
    }

    public List<Long> getIds() {
        return ids;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }

    public SearchFilter getSearchFilter() {
        return searchFilter;
    }

    public void setSearchFilter(SearchFilter searchFilter) {
        this.searchFilter = searchFilter;
    }

    public SearchCriteria getSearchCriteria() {
        return searchCriteria;
    }

    public void setSearchCriteria(SearchCriteria searchCriteria) {
        this.searchCriteria = searchCriteria;
    }
}
