/*
 * Exercises the role SOD service's storage of conflicts per request. Requests are created directly
 * in the request repository, and the signed-in user is set through the context manager. A conflict
 * stored for a request by its requester is read back. When a batch mixes requests of two
 * requesters, the other requester's conflict is not found afterwards. An @After method clears the
 * context after each test.
 */
package oracle.iam.rolesod.impl;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.vo.BasicRequest;
import oracle.iam.request.vo.Request;
import oracle.iam.rolesod.api.RoleSODService;
import oracle.iam.rolesod.vo.RoleSODConflict;

import org.junit.After;
import org.junit.Test;

public class RoleSODServiceImplTest {

    @After
    public void logOut() {
        ContextManager.clearContext();
    }

    @Test
    public void storedConflictIsFoundForItsRequestByItsRequester() throws Exception {
        // This is the same sign-in as user 7 that the signIn helper performs.
        Map<String, Object> details = new HashMap<String, Object>();
        details.put(ContextManager.USERDETAILS.KEY.getKey(), "7");
        ContextManager.clearContext();
        ContextManager.pushContext();
        ContextManager.setUserDetails(details);
        Request request = new BasicRequest();
        request.setRequestModelName("Assign Roles");
        request.setRequesterKey("7");
        // The repository assigns the request ID that the conflict is linked to below.
        RequestRepository.getInstance().createRequest(request);

        RoleSODConflict conflict = new RoleSODConflict();
        conflict.setRequestID(request.getRequestID());
        conflict.setIssueID("ISSUE-1");
        RoleSODService service = Platform.getService(RoleSODService.class);
        // The conflict is stored by user 7, the requester of its request.
        service.storeSODConflicts(new RoleSODConflict[] { conflict });

        // Conflicts are looked up by request ID, and exactly the one stored comes back.
        RoleSODConflict[] found = service.getSODConflicts(request.getRequestID());
        assertEquals(1, found.length);
        assertEquals("ISSUE-1", found[0].getIssueID());
    }

    @Test
    public void conflictsOfAnotherUsersRequestAreNotStoredBesideHisOwn() throws Exception {
        signIn("7");
        RoleSODConflict[] conflicts = new RoleSODConflict[2];
        for (int i = 0; i < 2; i++) {
            Request request = new BasicRequest();
            request.setRequestModelName("Assign Roles");
            // The first request belongs to user 7, who is signed in, and the second to user 8.
            request.setRequesterKey(i == 0 ? "7" : "8");
            RequestRepository.getInstance().createRequest(request);
            conflicts[i] = new RoleSODConflict();
            conflicts[i].setRequestID(request.getRequestID());
            conflicts[i].setIssueID("ISSUE-" + i);
        }
        RoleSODService service = Platform.getService(RoleSODService.class);
        // The batch may be refused with an exception or not; either outcome passes, since only the
        // read below is checked.
        try {
            service.storeSODConflicts(conflicts);
        } catch (RuntimeException refused) {
        }

        signIn("8");
        // Even the owner of the second request finds no conflict for it, so the batch stored by
        // user 7 left none for user 8's request.
        assertEquals(0, service.getSODConflicts(conflicts[1].getRequestID()).length);
    }

    /**
     * Clears the thread's context first, so only the given user key is signed in.
     */
    private static void signIn(String userKey) {
        Map<String, Object> details = new HashMap<String, Object>();
        details.put(ContextManager.USERDETAILS.KEY.getKey(), userKey);
        ContextManager.clearContext();
        ContextManager.pushContext();
        ContextManager.setUserDetails(details);
    }
}
