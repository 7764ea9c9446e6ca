// Stand-in for com.thortech.xl.dataobj.APIUtils, from the legacy operations API (no registry serves it).
package com.thortech.xl.dataobj;

import com.thortech.xl.crypto.tcCryptoException;
import com.thortech.xl.crypto.tcCryptoUtil;

import java.util.Set;

import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.orb.dataaccess.tcDataAccessException;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.vo.Request;

/** Helpers of the legacy operations. */
public class APIUtils {

    /** The context value that holds the signed-in user, encrypted, for legacy operations run on the user's behalf. */
    private static final String ENCRYPTED_USER_KEY = "encryptedUserKey";

    public static void setEncryptedUserKeyInContext() {
        try {
            ContextManager.setValue(ENCRYPTED_USER_KEY,
                new ContextAwareString(tcCryptoUtil.encrypt(ContextManager.getOIMUser(), "DBSecretKey")), true);
        } catch (tcCryptoException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void clearEncryptedUserKeyFromContext() {
        ContextManager.setValue(ENCRYPTED_USER_KEY, null, true);
    }

    /** An SQL condition " column IN ('v1','v2')" for the values given. */
    public static String getInClauseFromSet(Set<String> values, String column) {
        StringBuilder clause = new StringBuilder(" ").append(column).append(" IN (");
        String separator = "";
        for (String value : values) {
            clause.append(separator).append('\'').append(value.replace("'", "''")).append('\'');
            separator = ",";
        }
        return clause.append(")").toString();
    }

    public static Request getRequestVOFromRequestKey(String requestKey) {
        try {
            return Platform.getService(RequestService.class).getBasicRequestData(requestKey);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hands the request status kept for the orchestration's process on to the orchestration. The stand-in keeps no
     * request status (nothing sets "RequestStatus"), so there is none to hand on.
     */
    public static void updateOrchestrationParamForRequestStatus(long processKey, Orchestration orchestration) {
    }

    /** The name of the IT resource lookup field of a form, or "" when it has none. */
    public static String getITResourceFieldOnForm(tcDataBase database, long formKey) {
        PreparedStatementUtil statement = new PreparedStatementUtil();
        statement.setStatement(database,
            "select sdc_name from sdc where sdk_key = ? and sdc_field_type = 'ITResourceLookupField'");
        statement.setLong(1, formKey);
        try {
            statement.execute();
            tcDataSet rows = statement.getDataSet();
            return rows.isEmpty() ? "" : rows.getString(0);
        } catch (tcDataAccessException | tcDataSetException e) {
            throw new IllegalStateException(e);
        }
    }
}
