/*
 * Checks RequestEngine.updateRequestStageAndStatus on requests stored directly through
 * RequestRepository at a chosen stage. A request awaiting approval moves to the given stage and
 * status. A withdrawn request keeps its stage.
 */
package oracle.iam.request.impl;

import static org.junit.Assert.assertEquals;

import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.vo.BasicRequest;
import oracle.iam.request.vo.Request;

import org.junit.Test;

public class RequestEngineTest {

    /**
     * Stores a Create User request after setting its initial stage, then overwrites stage and
     * status with the given text, using the key that the stored request object holds after
     * createRequest.
     */
    private static Request storedRequest(String stage) throws Exception {
        RequestRepository repository = RequestRepository.getInstance();
        Request request = new BasicRequest();
        request.setRequestModelName("Create User");
        repository.setInitialRequestStage(request);
        repository.createRequest(request);
        repository.updateRequestStageAndStatus(request.getRequestKey(), stage, stage);
        return request;
    }

    @Test
    public void statusChangeMovesTheRequestToTheNewStage() throws Exception {
        Request request = storedRequest("Request Awaiting Approval");

        // Only the request key and the new status are passed; the stage is expected to follow the
        // status.
        RequestEngine.updateRequestStageAndStatus(request.getRequestKey(), "Request Completed");

        RequestRepository repository = RequestRepository.getInstance();
        assertEquals("Request Completed", repository.getRequestStageByKey(request.getRequestKey()));
        assertEquals("Request Completed", repository.getRequest(request.getRequestKey()).getRequestStatus());
    }

    @Test
    public void withdrawnRequestKeepsItsStage() throws Exception {
        Request request = storedRequest("Request Withdrawn");

        RequestEngine.updateRequestStageAndStatus(request.getRequestKey(), "Request Completed");

        // For the withdrawn case only the stage is checked, not the status.
        assertEquals("Request Withdrawn", RequestRepository.getInstance().getRequestStageByKey(request.getRequestKey()));
    }
}
