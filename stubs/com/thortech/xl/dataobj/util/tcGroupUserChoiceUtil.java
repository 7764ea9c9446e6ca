// Stand-in for com.thortech.xl.dataobj.util.tcGroupUserChoiceUtil, from the legacy operations API (no registry serves it).
package com.thortech.xl.dataobj.util;

import com.thortech.xl.dataobj.tcDataBase;

/**
 * Picks the user to whom reconciliation work on a resource object goes; the choice rules are
 * the legacy engine's, which belongs to the host platform, and say so when called.
 */
public class tcGroupUserChoiceUtil {

    private final tcDataBase database;

    public tcGroupUserChoiceUtil(tcDataBase database) {
        this.database = database;
    }

    public String getAdminWithLeastReconciliationLoad(String objectKey) {
        throw new UnsupportedOperationException("the assignment rules of the legacy engine");
    }

    public String getAuthorizerWithHighestPriority(String objectKey) {
        throw new UnsupportedOperationException("the assignment rules of the legacy engine");
    }

    public String getAuthorizerWithLeastReconciliationLoad(String objectKey) {
        throw new UnsupportedOperationException("the assignment rules of the legacy engine");
    }
}
