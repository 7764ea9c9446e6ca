package oracle.iam.request.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.api.RequestDataSetService;
import oracle.iam.request.exception.RequestServiceException;

import org.junit.Test;

public class RequestDataSetServiceImplTest {

    @Test
    public void userDataSetsAreListedAndAResourceNeedsItsSubType() throws Exception {
        RequestDataSetService service = Platform.getService(RequestDataSetService.class);
        assertTrue(service.getRequestDataSets(OIMType.User, null).isEmpty());
        try {
            service.getRequestDataSets(OIMType.Resource, null);
            fail("listed without a sub type");
        } catch (RequestServiceException e) {
            assertEquals("IAM-2050311", e.getErrorCode());
        }
    }
}
