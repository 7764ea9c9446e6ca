package oracle.iam.request.vo;

import java.io.Serializable;

/**
 * The restriction that a request template holds: the approval process that its requests go through.
 */
public class RequestTemplateData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set; template data without it names no approval process.
     */
    private ApprovalProcess approvalProcess;

    public ApprovalProcess getApprovalProcess() {
        return approvalProcess;
    }

    public void setApprovalProcess(ApprovalProcess approvalProcess) {
        this.approvalProcess = approvalProcess;
    }
}
