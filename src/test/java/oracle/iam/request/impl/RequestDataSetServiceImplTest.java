/*
 * Exercises the request data set service for a signed-in administrator. The User listing must
 * include a shipped set and one the test creates, and the Role listing must not include the
 * created one. A shipped set, fetched through the request service by model name, is deleted and
 * checked gone. A delete by a set name instead of a model name removes nothing, and the fetched
 * set is created again. Listing Resource data sets with a null sub type is refused with error
 * IAM-2050311.
 */
package oracle.iam.request.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.api.RequestDataSetService;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;

import org.junit.Test;

public class RequestDataSetServiceImplTest {

    /**
     * Collects names in list order so that membership can be checked with contains.
     */
    private static List<String> names(List<RequestDataSet> dataSets) {
        List<String> names = new ArrayList<String>();
        for (RequestDataSet dataSet : dataSets) {
            names.add(dataSet.getName());
        }
        return names;
    }

    @Test
    public void shippedAndCreatedDataSetsAreListedUntilDeletedAndAResourceNeedsItsSubType() throws Exception {
        RequestServiceImplTest.signIn("DATASETADMIN", true);
        RequestDataSetService service = Platform.getService(RequestDataSetService.class);
        assertTrue(names(service.getRequestDataSets(OIMType.User, null)).contains("CreateUserDataSet"));
        RequestDataSet dataSet = new RequestDataSet();
        dataSet.setName("LockUserDataSet");
        dataSet.setEntity("User");
        dataSet.setOperation("LOCK");
        service.createRequestDataSet(dataSet);
        assertTrue(names(service.getRequestDataSets(OIMType.User, null)).contains("LockUserDataSet"));
        assertFalse(names(service.getRequestDataSets(OIMType.Role, null)).contains("LockUserDataSet"));
        // Fetched before the delete so that the same object can be created again at the end.
        RequestDataSet disable = Platform.getService(RequestService.class).getRequestDataSet("Disable User", "User");
        service.deleteRequestDataSet("Disable User", "User");
        // The check uses the fetched set's own name, since the delete was given the model name
        // 'Disable User'.
        assertFalse(names(service.getRequestDataSets(OIMType.User, null)).contains(disable.getName()));
        // The count is taken just before the delete that matches no model, so an unchanged count
        // shows that nothing was removed.
        int left = service.getRequestDataSets(OIMType.User, null).size();
        service.deleteRequestDataSet("DisableUserDataSet", "User"); // a data set's name is no model: none is deleted
        assertEquals(left, service.getRequestDataSets(OIMType.User, null).size());
        // Recreates the shipped set from the object fetched earlier, so it is listed again.
        service.createRequestDataSet(disable);
        try {
            // Resource needs a sub type, so a null one must raise RequestServiceException instead
            // of returning a list.
            service.getRequestDataSets(OIMType.Resource, null);
            fail("listed without a sub type");
        } catch (RequestServiceException e) {
            assertEquals("IAM-2050311", e.getErrorCode());
        }
    }
}
