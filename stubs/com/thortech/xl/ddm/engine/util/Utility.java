// Stand-in for com.thortech.xl.ddm.engine.util.Utility, from the legacy operations API (no registry serves it).
package com.thortech.xl.ddm.engine.util;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/** Helpers of the deployment manager's import. */
public class Utility {

    /** The search for objects whose field equals the value given. */
    public static SearchCriteria getSearchCriteriaFromSearchString(String field, String value) {
        return new SearchCriteria(field, value, SearchCriteria.Operator.EQUAL);
    }
}
