package oracle.iam.request.approval;

import java.util.HashMap;

/**
 * Plug-in that chooses the approval process of a request; a request model names its methodology.
 */
public interface ApprovalMethodology {

    /**
     * Parameters are strings by name; the request-level methodology reads reqKey and policyLevel.
     */
    String getApprovalProcess(HashMap<String, String> parameters) throws Exception;
}
