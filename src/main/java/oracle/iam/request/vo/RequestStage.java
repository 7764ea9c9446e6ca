package oracle.iam.request.vo;

import java.io.Serializable;

/**
 * A stage of the request life cycle: its key and name.
 */
public class RequestStage implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The statuses that end a request: nothing more happens to a request in one of them. */
    public enum RequestClosedStatusEnum {
        /**
         * Each constant carries its stage text, and isRequstEndStatus matches on that text alone.
         */
        CLOSED("Request Closed"),
        WITHDRAWN("Request Withdrawn"),
        COMPLETED("Request Completed"),
        COMPLETED_WITH_ERRORS("Request Completed with Errors"),
        FAILED("Request Failed"),
        PARTIALLY_FAILED("Request Partially Failed"),
        REJECTED("Request Rejected");

        private final String requestStage;

        RequestClosedStatusEnum(String requestStage) {
            this.requestStage = requestStage;
        }

        public String getRequestStage() {
            return requestStage;
        }

        /** Whether the given status is one that ends a request. */
        public static boolean isRequstEndStatus(String status) {
            // Compares with the stage texts, not the constant names: "Request Closed" matches,
            // "CLOSED" does not. Case matters, and a null status matches nothing.
            for (RequestClosedStatusEnum value : values()) {
                if (value.requestStage.equals(status)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The statuses of a request that still waits on approval, fulfillment or other requests. */
    public enum RequestPendingStageEnum {
        /**
         * Pending stages are kept apart from the closed ones, so isRequstEndStatus is false for
         * each of them.
         */
        CREATED("Request Created"),
        AWAITING_APPROVAL("Request Awaiting Approval"),
        AWAITING_CHILD_REQUESTS("Request Awaiting Child Requests Completion"),
        AWAITING_DEPENDENT_REQUEST("Request Awaiting Dependent Request Completion"),
        AWAITING_COMPLETION("Request Awaiting Completion"),
        FULFILLMENT_PENDING("Request Approved Fulfillment Pending");

        private final String requestStage;

        RequestPendingStageEnum(String requestStage) {
            this.requestStage = requestStage;
        }

        public String getRequestStage() {
            return requestStage;
        }
    }

    /**
     * stageKey and stageName are set independently; nothing checks that they belong together.
     */
    private Long stageKey;

    private String stageName;

    public Long getStageKey() {
        return stageKey;
    }

    public void setStageKey(Long stageKey) {
        this.stageKey = stageKey;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }
}
