// Stand-in for the host platform's ApprovalObligation: an obligation that says whether an action needs approval.
package oracle.iam.platform.authopss.api;

import java.util.List;

import oracle.iam.platform.authopss.vo.Obligation;

/**
 * An obligation that says whether an action needs approval.
 */
public class ApprovalObligation extends Obligation {

    private static final long serialVersionUID = 1L;

    public ApprovalObligation(List<String> values) {
        super(PolicyConstants.Obligations.APPROVAL_REQUIRED.getId(), values);
    }

    public boolean approvalRequired() {
        return getValues() != null && getValues().contains(Boolean.TRUE.toString());
    }
}
