package oracle.iam.certification.manager.impl;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.certification.manager.RemediationManager;
import oracle.iam.certification.vo.RemediationRequestData;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.impl.RequestServiceImplTest;

import org.junit.Test;

/**
 * The remediation of a certification's revocation: a request on behalf of the certifier revokes the item.
 */
public class RemediationRequestTest {

    @Test
    public void aUserRevokedWholeIsDisabledThroughARequest() throws Exception {
        String requester = RequestServiceImplTest.signIn("REMEDIATOR", true);
        try {
            Map<String, Object> attrs = new HashMap<String, Object>();
            attrs.put("User Login", "REVOKED1");
            attrs.put("Last Name", "REVOKED1");
            attrs.put("Status", "Active");
            attrs.put("act_key", Long.valueOf(Utils.getEntityId("Organization", "Xellerate Users", true)));
            String user = Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
            RemediationRequestData data = new RemediationRequestData();
            data.setUserId(Long.valueOf(user));
            data.setEntityKey(Long.valueOf(user));
            data.setEntityType("User");
            data.setCertificationId(1L);
            data.setCertificationName("Branch review");
            data.setRequesterKey(requester);
            data.setComments("Left");
            OIMInternalClient client = new OIMInternalClient();
            client.loginAsOIMInternal();
            String id = Platform.getService(RemediationManager.class).processRevokeRequest(data, client);
            RequestService requests = Platform.getService(RequestService.class);
            assertEquals("Disable User Request Completed", requests.getBasicRequestData(id).getRequestModelName() + " "
                + requests.getBasicRequestData(id).getRequestStatus());
            assertEquals("Disabled", Platform.getService(EntityManager.class).findEntity("User", user)
                .getAttribute("Status"));
        } finally {
            ContextManager.clearContext();
        }
    }
}
