/*
 * Declares segregation-of-duties operations keyed by request id, from the enablement checks
 * through starting a check to reporting its result.
 */
package oracle.iam.sod.api;

import java.sql.SQLException;

/**
 * Service for segregation-of-duties checks on requests and provisioning.
 */
public interface SODCheckService {

    boolean isSODCheckEnabled();

    boolean isSODCheckApplicableForRequest(String requestId);

    void initiateSODCheck(String requestId);

    /**
     * Its SQLException lets database failures reach callers.
     */
    void putBPELCallbackStringToDB(String messageID, String url, String reqID) throws SQLException;

    void callbackBPEL(String mid, String url, String requestId, String sod_status);

    String getResultForSynchronousSoDCheck(String requestId);
}
