package oracle.iam.request.vo;

import oracle.iam.platform.authopss.vo.OperationContext;

/**
 * The operation context of a request that its readers are authorized by: the request, and the login
 * user with the role that user holds on the request. The request engine hands it out encrypted.
 */
public class RequestContext extends OperationContext {

    private static final long serialVersionUID = 1L;

    /**
     * Identifies the request. The user and role fields that follow describe the reader on that
     * request.
     */
    private String requestId;

    private String loginUserId;

    /**
     * Set apart from loginUserId, so nothing here makes the role match the user.
     */
    private String loginUserRole;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }

    public String getLoginUserRole() {
        return loginUserRole;
    }

    public void setLoginUserRole(String loginUserRole) {
        this.loginUserRole = loginUserRole;
    }
}
