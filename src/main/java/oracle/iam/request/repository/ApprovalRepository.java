package oracle.iam.request.repository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.ApprovalData;
import oracle.iam.request.vo.Request;

/**
 * Stores and reads the approval data of requests: one record for each approval instance that a
 * request starts, with its stage and status.
 */
public class ApprovalRepository {

    private static final ApprovalRepository INSTANCE = new ApprovalRepository();

    private final Map<String, ApprovalData> approvals = new HashMap<String, ApprovalData>();

    public static ApprovalRepository getInstance() {
        return INSTANCE;
    }

    /** Records an approval instance of the request of the given key. */
    public synchronized void createApprovalData(ApprovalData data, long requestKey) throws RequestServiceException {
        // The key is set before the record is stored, so a stored record always points at its
        // request.
        data.setRequestKey(requestKey);
        // A second record with the same instance ID replaces the first in the map, though the
        // request's list keeps both.
        approvals.put(data.getApprovalInstanceID(), data);
        // The record is already in the map when this lookup runs; it throws for an unknown request
        // key.
        Request request = RequestRepository.getInstance().getRequest(requestKey);
        // A request without a list gets one here, on its first approval.
        if (request.getApprovalData() == null) {
            request.setApprovalData(new ArrayList<ApprovalData>());
        }
        request.getApprovalData().add(data);
    }

    public synchronized ApprovalData getApprovalData(String approvalInstanceId) {
        return approvals.get(approvalInstanceId);
    }

    /** Records the outcome of an approval instance as its status. */
    public synchronized void updateApprovalInstanceWithOutcome(String approvalInstanceId, String outcome) {
        ApprovalData data = approvals.get(approvalInstanceId);
        // An unknown instance ID is ignored without any error.
        if (data != null) {
            data.setStatus(outcome);
        }
    }
}
